/*
 * Runs a phone-number login by SMS code: one button validates the number and asks the server for a
 * code, and another sends the number and typed code to log in. Both flows share one lazily built
 * LoginModel and show a loading dialog until its callback fires. A successful login stores the
 * user, broadcasts a LoginEvent and closes the page.
 */
package com.calvilix.manager.uis.activities.login

import android.app.Activity
import android.content.Intent
import com.calvilix.manager.ManagerData
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.events.LoginEvent
import com.calvilix.manager.datamodel.login.UserInfo
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.nxinterface.IResultDataBack
import com.solvotro.common.utils.StringExt
import com.solvotro.common.utils.showToast
import com.solvotro.common.widget.ClearEditText
import com.solvotro.common.widget.CountDownButtonHelper
import com.solvotro.net.LoginModel
import kotlinx.android.synthetic.main.activity_phone_login_page.*
import org.greenrobot.eventbus.EventBus

class PhoneLoginPage : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_phone_login_page
    }

    override fun initViewData() {
    }

    /**
     * Created on first click and then reused by both the send-code and login flows.
     */
    val loginModel: LoginModel by lazy {
        LoginModel()
    }

    override fun initView() {
        tv_send_code.setOnClickListener {

            val mobile = tv_phone.text.toString()
            // The number is checked locally, so an invalid entry never reaches the server or opens
            // the loading dialog.
            if (!StringExt.isMobileNO(mobile)) {
                showToast(this@PhoneLoginPage,"不是手机号")
                return@setOnClickListener
            }

            showLoadingDialog("正在发送...")
            loginModel.sendLoginSms(mobile, object : IResultDataBack<String>{
                override fun resultTake(result: Boolean, t: String?) {
                    hideLoadingDialog()
                    if (result) {
                        // A new countdown helper is created on each successful send, and its
                        // finish listener puts the button's prompt text back.
                        val helper = CountDownButtonHelper(tv_send_code, "", 60, 1)
                        helper.setOnFinishListener {
                            tv_send_code.text = "获取验证码"
                        }
                        helper.start()

                    } else {
                        showToast(this@PhoneLoginPage,t!!)
                    }
                }

            })
        }
        btn_phone_login.setOnClickListener {
            onLoginClick()
        }
    }

    private fun onLoginClick() {
        val mobile = tv_phone.text.toString()
        if (!StringExt.isMobileNO(mobile)) {
            showToast(this@PhoneLoginPage,"不是手机号")
            return
        }
        val code = tv_sms_code.text.toString()
        // Only short codes are rejected here: "12345" stops with a toast, while "123456" or a
        // longer "1234567" goes on to the server.
        if (code.length < 6) {
            showToast(this,"不是合法的验证码")
            return
        }

        showLoadingDialog("正在登录...")
        loginModel.smsLogin(mobile, code, object : IDataBack<UserInfo> {
            // ManagerData.onLogin runs before the LoginEvent is posted, so subscribers already see
            // the stored user. The page then finishes.
            override fun take(t: UserInfo) {
                hideLoadingDialog()
                ManagerData.onLogin(t)
                EventBus.getDefault().post(LoginEvent())
                finish()
            }
        },object :IDataBack<String>{
            // The server's failure text is shown as a toast, and the page stays open for another
            // try.
            override fun take(t: String) {
                hideLoadingDialog()
                showToast(this@PhoneLoginPage,t)
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result of RESULT_OK from a started activity closes this page, whatever the
        // requestCode.
        if (resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

}
