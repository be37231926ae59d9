/*
 * A page that only supplies its layout resource; both setup hooks are empty, so it loads nothing.
 */
package com.calvilix.manager.uis.activities.manager

import com.calvilix.manager.R
import com.solvotro.base.BaseActivity

class ProjectMachineInfoPage : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_need_machine_info_page
    }

    override fun initView() {
    }

    override fun initViewData() {
    }
}
