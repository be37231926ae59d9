/*
 * Activity that displays the unregister page layout and registers a click listener on its
 * btn_login_out button.
 */
package com.calvilix.manager.uis.activities.common

import android.widget.Button
import com.calvilix.manager.R
import com.solvotro.base.BaseActivity

class AppUnRegisterPage : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_unregister_page
    }

    override fun initView() {
        findViewById<Button>(R.id.btn_login_out).setOnClickListener {

        }
    }

    override fun initViewData() {
    }
}
