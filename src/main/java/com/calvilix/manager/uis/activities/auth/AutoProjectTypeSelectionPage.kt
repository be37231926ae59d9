package com.calvilix.manager.uis.activities.auth

import com.solvotro.base.BaseActivity

class AutoProjectTypeSelectionPage: BaseActivity() {
    override fun initView() {
        TODO("Not yet implemented")
    }

    override fun initViewData() {
        TODO("Not yet implemented")
    }

    override fun getLayoutId(): Int {
        return TODO("Not yet implemented")
    }
}
