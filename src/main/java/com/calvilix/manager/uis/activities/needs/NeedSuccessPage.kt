/*
 * Shown after a successful match submit. Either button sets RESULT_OK and closes the page; the
 * order button also opens ProjectListPage.
 */
package com.calvilix.manager.uis.activities.needs

import android.app.Activity
import android.content.Intent

import com.calvilix.manager.R
import com.calvilix.manager.uis.activities.manager.ProjectListPage
import com.solvotro.base.BaseActivity
import kotlinx.android.synthetic.main.activity_need_success_layout.*

class NeedSuccessPage :BaseActivity() {

    override fun initView() {
        intent.getStringExtra("need_id")
    }

    override fun initViewData() {
        btn_view_order.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()

            val intent = Intent(this, ProjectListPage::class.java)
            // ProjectListPage receives default_status "1" through this extra.
            intent.putExtra("default_status", "1")
            startActivity(intent)
        }

        btn_to_home.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_need_success_layout
    }
}
