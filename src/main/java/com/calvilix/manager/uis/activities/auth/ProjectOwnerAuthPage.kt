/*
 * Sets up the labels and hints of the project-owner verification form. initView fills a
 * project-type selection row, input rows for location and company name, and two picker rows for a
 * tender file and a site video. It finds each outer row by id and then sets the shared inner ids.
 * No data is loaded here.
 */
package com.calvilix.manager.uis.activities.auth

import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.calvilix.manager.R
import com.solvotro.base.BaseActivity

/**
 * 项目所有者认证页
 */
class ProjectOwnerAuthPage : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_auth_project_owner_page
    }

    override fun initViewData() {

    }

    override fun initView() {
        findViewById<View>(R.id.project_type_owner_type).findViewById<TextView>(R.id.tv_selection_pre).text = "工程类型"
        findViewById<View>(R.id.project_type_owner_type).findViewById<TextView>(R.id.tv_selection_value).hint = "选择工程类型"
        findViewById<View>(R.id.project_type_owner_location).findViewById<TextView>(R.id.tv_pre).text = "工程地点"
        findViewById<View>(R.id.project_type_owner_location).findViewById<EditText>(R.id.tv_value).hint = "请输入工程地点"

        // Picker rows only get their tv_picker_pre label, with no hint.
        findViewById<View>(R.id.project_type_real_file_view).findViewById<TextView>(R.id.tv_picker_pre).text = "招标文件"
        findViewById<View>(R.id.project_type_live_vedio_view).findViewById<TextView>(R.id.tv_picker_pre).text = "施工现场视频"

        findViewById<View>(R.id.project_type_company_view).findViewById<TextView>(R.id.tv_pre).text = "公司名称"
        findViewById<View>(R.id.project_type_company_view).findViewById<EditText>(R.id.tv_value).hint = "请输入公司名称"
    }

}
