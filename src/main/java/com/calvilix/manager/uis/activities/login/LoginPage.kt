/*
 * Offers three ways to log in: phone, username/password or WeChat. The page closes itself once a
 * login finishes here or in a child page. The WeChat path has two steps. onWeChatLoginClick sends
 * an auth request through the app-wide api. The token comes back later as a WxLoginEvent on
 * EventBus, and onWXLogin handles it on the main thread through LoginModel.wxLogin. A login counts
 * as done when ManagerData.onLogin stores the info, a LoginEvent is posted and the page returns
 * RESULT_OK. onActivityResult passes a RESULT_OK from a child page on in the same way.
 */
package com.calvilix.manager.uis.activities.login

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import com.calvilix.manager.AppApplication
import com.calvilix.manager.ManagerData
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.events.LoginEvent
import com.calvilix.manager.datamodel.events.WxLoginEvent
import com.calvilix.manager.datamodel.login.WxLoginData
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.utils.showToast
import com.solvotro.net.LoginModel
import com.solvotro.net.ResponseBase
import com.tencent.mm.opensdk.modelmsg.SendAuth

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginPage : BaseActivity() {

    override fun getLayoutId(): Int
        = R.layout.activity_login_page

    override fun initView() {
        findViewById<Button>(R.id.btn_phone_login).setOnClickListener {
            startActivityForResult(Intent(this, PhoneLoginPage::class.java), 200)
            finish()
        }
        findViewById<Button>(R.id.btn_wechat_login).setOnClickListener {

        }

        // The agreement checkbox must be ticked first. Request code 100 is not checked when the
        // result comes back; only resultCode matters.
        findViewById<Button>(R.id.switch_to_namepwd).setOnClickListener {
            if (!findViewById<CheckBox>(R.id.cb_agree).isChecked) {
                showWarningMsg("请先阅读用户协议和隐私协议")
                return@setOnClickListener
            }
            startActivityForResult(Intent(this, NamePwdLoginPage::class.java), 100)
        }
        findViewById<TextView>(R.id.skip_login).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_agree_view).setOnClickListener {
            gotoWebView("用户协议", "https://www.appsite.example/agreement.html")
        }

        findViewById<TextView>(R.id.tv_privacy_view).setOnClickListener {
            gotoWebView("隐私政策", "https://file.appsite.example/static/privacy.html")
        }


        findViewById<Button>(R.id.login_layout_wechat).setOnClickListener {
            onWeChatLoginClick()
        }

    }

    /**
     * The checks run in order: agreement first, then whether the client is installed. sendReq only
     * sends the request, and its reply arrives as a WxLoginEvent handled by onWXLogin.
     */
    private fun onWeChatLoginClick() {
        if (!findViewById<CheckBox>(R.id.cb_agree).isChecked) {
            showWarningMsg("请先阅读用户协议和隐私协议")
            return
        }
        if (!AppApplication.instance.api!!.isWXAppInstalled) {
            showWarningMsg("尚未安装微信客户端，请先安装")
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "hll_proj_wx_login"
        AppApplication.instance.api?.sendReq(req)
    }


    //微信登录的eventbus回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWXLogin(wxLogin: WxLoginEvent){
        // A null response shows a fixed error toast and stops there. Every non-null response,
        // successful or not, ends with a toast of t.message.
        LoginModel().wxLogin(wxLogin.token,object : IDataBack<ResponseBase<WxLoginData>>{
            override fun take(t: ResponseBase<WxLoginData>?) {
                if(t == null){
                    showToast(this@LoginPage, "微信登录异常，请稍候再试")
                    return
                }
                // A result of 101 opens PhoneBindPage with the body's open_id under request code
                // 203. The method then keeps going to the success check and the toast.
                if (t.result == 101) {
                    gotoPhoneBindPage(t.body!!.open_id)
                }
                // The page finishes only when success() is true and both body and login_info are
                // non-null. Otherwise it stays open.
                if (t.success() && t.body != null) {
                    val login_info = t.body!!.login_info
                    if (login_info != null) {
                        ManagerData.onLogin(login_info)
                        EventBus.getDefault().post(LoginEvent())
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
                showToast(this@LoginPage, t.message)
            }
        })
    }

    /**
     * The "openid" extra is read back by PhoneBindPage when it calls wxPhoneBind.
     */
    private fun gotoPhoneBindPage(openId: String?) {
        val intent = Intent(this, PhoneBindPage::class.java)
        intent.putExtra("openid", openId)
        startActivityForResult(intent, 203)
    }

    /**
     * Any child result of RESULT_OK closes this page, whatever the request code. For example, a
     * finished NamePwdLoginPage or PhoneBindPage also dismisses this chooser.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            finish()
        }
    }
}
