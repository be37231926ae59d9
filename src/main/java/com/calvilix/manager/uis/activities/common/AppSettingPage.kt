/*
 * Settings screen whose rows lead to the about page, a web page opened through gotoWebView,
 * logout, a per-user stored switch and an account cancellation request. Logout calls
 * ManagerData.onLogout, posts a LogoutEvent on the default EventBus and closes the screen.
 * Cancellation first asks for confirmation in a dialog, and only its positive button calls
 * onConfirmRegister, which sends the request through CommonModel.
 */
package com.calvilix.manager.uis.activities.common

import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Switch
import com.calvilix.manager.ManagerData
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.events.LogoutEvent
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.utils.SharePrefManager
import com.solvotro.common.utils.showToast
import com.solvotro.common.widget.AlertDialog
import com.solvotro.net.CommonModel
import com.solvotro.net.ResponseBase
import org.greenrobot.eventbus.EventBus

class AppSettingPage : BaseActivity() {
    /**
     * Only a key prefix: initView appends the current user id, so user id 42 reads and writes
     * share_key42 and each user keeps a separate switch value.
     */
    var openSaveKey = "share_key"
    override fun getLayoutId(): Int {
        return R.layout.activity_setting_page
    }

    override fun initView() {
        findViewById<LinearLayout>(R.id.layout_to_about_us).setOnClickListener {
            startActivity(Intent(this, AppAboutPage::class.java))
        }
        findViewById<LinearLayout>(R.id.layout_to_privacy).setOnClickListener {
            gotoWebView("隐私政策", "https://files.app-site.example/static/privacy.html")
        }
        findViewById<Button>(R.id.btn_login_out).setOnClickListener {
            ManagerData.onLogout()
            // The event is posted only after ManagerData.onLogout has been called, so subscribers
            // react once that call has returned.
            EventBus.getDefault().post(LogoutEvent())
            finish()
        }
        openSaveKey += ManagerData.userInfo.userid
        // Falls back to true when nothing is stored under the key yet, so the switch starts on for
        // a user who has never touched it.
        val isOpen: Boolean? = SharePrefManager.getBoolean(openSaveKey, true);
        findViewById<Switch>(R.id.open_personal_info).isChecked = isOpen!!
        findViewById<Switch>(R.id.open_personal_info).setOnCheckedChangeListener { _, isChecked ->
            SharePrefManager.setBoolean(openSaveKey, isChecked)
        }

        findViewById<LinearLayout>(R.id.layout_to_unregister)
                .setOnClickListener {
                    onUnRegisterClicked()
                }
    }

    private fun onUnRegisterClicked() {
        // The dialog collects the user's confirmation before anything is sent; the negative
        // button's block does nothing.
        AlertDialog(this)
                .builder()
                .setTitle("提示")
                .setMsg("确认注销当前账号吗,审核成功后将不可登录？")
                .setNegativeButton("取消") {

                }
                .setPositiveButton("确定") {
                    onConfirmRegister()
                }
                .show()
    }

    private fun onConfirmRegister() {
        // The success toast appears only when take gets a response (a failure gives null).
        CommonModel().submitCancelInfo(object : IDataBack<ResponseBase<Any>> {
            override fun take(t: ResponseBase<Any>?) {
                if (t != null) showToast(this@AppSettingPage, "申请提交成功")
            }
        })
    }

    override fun initViewData() {

    }
}
