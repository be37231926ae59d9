/*
 * Activity that only supplies its layout resource; both setup hooks are left empty.
 */
package com.calvilix.manager.uis.activities.mine

import com.calvilix.manager.R
import com.solvotro.base.BaseActivity

class MyAccountInfoPage : BaseActivity() {
    override fun initView() {

    }

    override fun initViewData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_account_list_page
    }

}
