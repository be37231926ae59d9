/*
 * Finishes a WeChat login by binding a phone number to the open id passed in by LoginPage. The
 * user first asks for an SMS code; when the send succeeds, the send button starts a countdown.
 * Then the phone and code are sent to LoginModel.wxPhoneBind. A successful bind stores the login
 * info, posts a LoginEvent and returns RESULT_OK, and LoginPage closes on that result too.
 */
package com.calvilix.manager.uis.activities.login

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.TextView

import com.calvilix.manager.ManagerData
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.events.LoginEvent
import com.calvilix.manager.datamodel.login.WxLoginData
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.nxinterface.IResultDataBack
import com.solvotro.common.utils.showToast
import com.solvotro.common.utils.StringExt
import com.solvotro.common.widget.ClearEditText
import com.solvotro.common.widget.CountDownButtonHelper
import com.solvotro.net.LoginModel
import com.solvotro.net.ResponseBase

import org.greenrobot.eventbus.EventBus

class PhoneBindPage : BaseActivity() {

    override fun getLayoutId(): Int
        = R.layout.activity_phone_bind_page

    val loginModel by lazy { LoginModel() }

    override fun initView() {
        // The number is checked with isMobileNO before any request. An invalid number only shows a
        // toast.
        findViewById<TextView>(R.id.tv_send_code).setOnClickListener {
            val phone = findViewById<ClearEditText>(R.id.tv_phone).text.toString()
            if (!StringExt.isMobileNO(phone)) {
                showToast(this, "不是手机号")
                return@setOnClickListener
            }
            showLoadingDialog("正在发送...")
            loginModel.sendLoginSms(phone, object : IResultDataBack<String> {
                override fun resultTake(result: Boolean, t: String?) {
                    hideLoadingDialog()
                    if (result) {
                        // The countdown starts only after the server reports that the send worked.
                        // When it ends, the button label goes back to its prompt text.
                        val helper = CountDownButtonHelper(
                            findViewById<TextView>(R.id.tv_send_code),
                            "", 60, 1
                        )
                        helper.setOnFinishListener {
                            findViewById<TextView>(R.id.tv_send_code).text = "获取验证码"
                        }
                        helper.start()
                    } else {
                        // On failure the message from the callback is shown, and the button stays
                        // usable at once.
                        showToast(this@PhoneBindPage, t!!)
                    }
                }
            })
        }
        findViewById<Button>(R.id.btn_phone_login).setOnClickListener {
            onLoginClick()
        }
    }

    private fun onLoginClick() {
        val phone = findViewById<ClearEditText>(R.id.tv_phone).text.toString()
        if (!StringExt.isMobileNO(phone)) {
            showToast(this, "不是手机号")
            return
        }
        val code = findViewById<ClearEditText>(R.id.tv_sms_code).text.toString()
        // Only the length is checked here: any code of at least 6 characters passes, so "1234567"
        // is sent as it is.
        if (code.length < 6) {
            showToast(this, "不是合法的验证码")
            return
        }
        showLoadingDialog("正在绑定...")
        // If the "openid" extra is missing, an empty string is sent in its place.
        loginModel.wxPhoneBind(intent.getStringExtra("openid") ?: "",phone,code, object : IDataBack<ResponseBase<WxLoginData>> {
            override fun take(t: ResponseBase<WxLoginData>?) {
                hideLoadingDialog()
                if (t == null) {
                    showToast(this@PhoneBindPage, "绑定异常，请稍候重试")
                    return
                }
                // The bind counts as a success only when success() is true and the body is
                // non-null. Any other non-null response shows the server's message and leaves the
                // page open.
                if (t.success() && t.body != null) {
                    val login_info = t.body!!.login_info!!
                    ManagerData.onLogin(login_info)
                    EventBus.getDefault().post(LoginEvent())
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    showToast(this@PhoneBindPage, t.message)
                }

            }
        })
    }

    override fun initViewData() {
    }

    /**
     * A RESULT_OK from any child page also finishes this page, whatever the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            finish()
        }
    }
}
