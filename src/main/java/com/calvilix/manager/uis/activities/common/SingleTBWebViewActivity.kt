package com.calvilix.manager.uis.activities.common

import com.calvilix.manager.R
import com.solvotro.base.BaseActivity

/**
 * Only supplies activity_tb_web_view; both setup hooks do nothing here.
 */
class SingleTBWebViewActivity: BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_tb_web_view
    }

    override fun initView() {

    }

    override fun initViewData() {
    }

}
