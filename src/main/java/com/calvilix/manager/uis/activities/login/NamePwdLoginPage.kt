/*
 * Logs in with a username and password. Both fields must be non-empty before
 * LoginModel.userNamePwd is called, with one callback for success and one for failure. On success
 * the user is stored through ManagerData.onLogin, a LoginEvent is posted and the page finishes
 * with RESULT_OK, so LoginPage closes as well.
 */
package com.calvilix.manager.uis.activities.login

import android.app.Activity
import android.widget.Button

import com.calvilix.manager.ManagerData
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.events.LoginEvent
import com.calvilix.manager.datamodel.login.UserInfo
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.utils.showToast
import com.solvotro.common.utils.StringExt
import com.solvotro.common.widget.ClearEditText
import com.solvotro.net.LoginModel

import org.greenrobot.eventbus.EventBus

class NamePwdLoginPage : BaseActivity() {

    override fun getLayoutId(): Int
        = R.layout.activity_name_pwd_login_page

    /**
     * Created on the first login attempt and reused for later attempts.
     */
    val loginModel by lazy { LoginModel() }

    override fun initView() {
        findViewById<Button>(R.id.btn_phone_login).setOnClickListener {
            onLoginClick()
        }
    }

    private fun onLoginClick() {
        val name = findViewById<ClearEditText>(R.id.tv_name).text.toString()
        // Each empty field gets its own toast, and no request is sent.
        if (StringExt.isNullOrEmpty(name)) {
            showToast(this, "用户名不能为空")
            return
        }
        val pwd = findViewById<ClearEditText>(R.id.tv_pwd).text.toString()
        if (StringExt.isNullOrEmpty(pwd)) {
            showToast(this, "密码不能为空")
            return
        }
        showLoadingDialog("正在登录...")
        // Both callbacks hide the loading dialog shown just above. The failure callback gets a
        // message string and shows it as a toast, which leaves the page open for another try.
        loginModel.userNamePwd(name, pwd, object : IDataBack<UserInfo> {
            override fun take(t: UserInfo) {
                hideLoadingDialog()
                ManagerData.onLogin(t)
                EventBus.getDefault().post(LoginEvent())
                setResult(Activity.RESULT_OK)
                finish()
            }
        }, object : IDataBack<String> {
            override fun take(t: String) {
                hideLoadingDialog()
                showToast(this@NamePwdLoginPage, t)
            }
        })

    }

    override fun initViewData() {

    }
}
