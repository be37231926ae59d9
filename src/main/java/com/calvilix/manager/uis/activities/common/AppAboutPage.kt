/*
 * Shows the about screen by inflating its layout and filling the version text view with the string
 * SystemUtil.GetVersion returns for this activity.
 */
package com.calvilix.manager.uis.activities.common

import android.widget.TextView
import com.calvilix.manager.R
import com.solvotro.base.BaseActivity
import com.solvotro.common.utils.SystemUtil

class AppAboutPage : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_setting_about_us
    }

    override fun initView() {

    }

    override fun initViewData() {
        findViewById<TextView>(R.id.tv_version_info).text = SystemUtil.GetVersion(this)
    }
}
