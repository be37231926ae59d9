/*
 * Shows a read-only record of the user's company join. initView clears the hints of four
 * label/value rows, and initViewData asks authModel for the record. A null response shows an error
 * toast and closes the page. A non-null one is stored in showData and then written out by
 * bindData. Because bindData runs only after showData is set, it can use !! on it.
 */
package com.calvilix.manager.uis.activities.auth

import android.view.View
import android.widget.TextView
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.company.EnterpriseAttendShowData
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.utils.showToast

class AttendCompanyViewPage : AuthTypeBasePage() {

    /**
     * Null until the load callback delivers a record.
     */
    var showData: EnterpriseAttendShowData? = null

    override fun initView() {
        // Clearing the hints makes a row with no value show blank instead of placeholder text.
        findViewById<View>(R.id.attend_info_name).findViewById<TextView>(R.id.tv_value).hint = ""
        findViewById<View>(R.id.attend_info_phone).findViewById<TextView>(R.id.tv_value).hint = ""
        findViewById<View>(R.id.attend_info_dept).findViewById<TextView>(R.id.tv_value).hint = ""
        findViewById<View>(R.id.attend_info_position).findViewById<TextView>(R.id.tv_value).hint =
            ""

    }

    override fun initViewData() {

        authModel.loadAttendShowInfo(object : IDataBack<EnterpriseAttendShowData> {
            // The parameter is nullable here, so a failed load arrives as null and is handled
            // below.
            override fun take(t: EnterpriseAttendShowData?) {

                if (t == null) {
                    showToast(this@AttendCompanyViewPage, "加载数据出错")
                    finish()
                } else {
                    showData = t
                    bindData()
                }
            }
        })

    }

    /**
     * Must run only after showData is set. It writes the company name, then the four row labels,
     * then the matching values (name, phone, department, position).
     */
    private fun bindData() {
        findViewById<TextView>(R.id.tv_ent_name).text = showData!!.company_name

        findViewById<View>(R.id.attend_info_name).findViewById<TextView>(R.id.tv_pre).text = "姓名"
        findViewById<View>(R.id.attend_info_phone).findViewById<TextView>(R.id.tv_pre).text =
            "手机号码"
        findViewById<View>(R.id.attend_info_dept).findViewById<TextView>(R.id.tv_pre).text = "所属部门"
        findViewById<View>(R.id.attend_info_position).findViewById<TextView>(R.id.tv_pre).text =
            "职位"


        findViewById<View>(R.id.attend_info_name).findViewById<TextView>(R.id.tv_value).text =
            showData!!.user_name
        findViewById<View>(R.id.attend_info_phone).findViewById<TextView>(R.id.tv_value).text =
            showData!!.user_phone
        findViewById<View>(R.id.attend_info_dept).findViewById<TextView>(R.id.tv_value).text =
            showData!!.bumen_name
        findViewById<View>(R.id.attend_info_position).findViewById<TextView>(R.id.tv_value).text =
            showData!!.position_name
    }

    override fun getLayoutId(): Int = R.layout.activity_auth_enter_attend_view_page
}
