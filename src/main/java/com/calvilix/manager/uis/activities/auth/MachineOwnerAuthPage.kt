/*
 * Sets up the labels and hints of the machine-owner verification form. initView fills a
 * company-name input row, selection rows for machine type, project type and work area, and two
 * image-upload rows. It finds each outer row by id and then sets the shared inner ids. No data is
 * loaded, so the form starts empty.
 */
package com.calvilix.manager.uis.activities.auth

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.calvilix.manager.R
import com.solvotro.base.BaseActivity

/**
 * 机械类型所有者认证页面
 */
class MachineOwnerAuthPage : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_auth_machine_owner_page
    }

    /**
     * This is left empty, so no saved values are ever prefilled.
     */
    override fun initViewData() {

    }

    override fun initView() {
        // An input row uses tv_pre for its label and an EditText tv_value for its hint, unlike
        // selection rows.
        findViewById<View>(R.id.machine_type_company_view).findViewById<TextView>(R.id.tv_pre).text = "公司名称"
        findViewById<View>(R.id.machine_type_company_view).findViewById<EditText>(R.id.tv_value).hint = "请输入公司名称"
        findViewById<View>(R.id.machine_type_view).findViewById<TextView>(R.id.tv_selection_pre).text = "机械类型"
        findViewById<View>(R.id.machine_type_view).findViewById<TextView>(R.id.tv_selection_value).hint = "请选择机械类型"

        // INVISIBLE keeps the hidden image's space, so both image rows line up.
        findViewById<View>(R.id.auth_machine_w_image).findViewById<ImageView>(R.id.right_image).visibility = View.INVISIBLE
        findViewById<View>(R.id.auth_machine_w_image).findViewById<TextView>(R.id.main_title).text = "机械照片"
        findViewById<View>(R.id.auth_machine_w_image).findViewById<TextView>(R.id.sub_title).text = "请上传任一机械照片"
        findViewById<View>(R.id.auth_machine_s_image).findViewById<TextView>(R.id.main_title).text = "认证信息"
        findViewById<View>(R.id.auth_machine_s_image).findViewById<TextView>(R.id.sub_title).text = "（请上传任一机械铭牌及合格证）"

        findViewById<View>(R.id.machine_type_work_view).findViewById<TextView>(R.id.tv_selection_pre).text = "工程类型"
        findViewById<View>(R.id.machine_type_work_view).findViewById<TextView>(R.id.tv_selection_value).hint = "承接工程类型"
        findViewById<View>(R.id.machine_type_area_view).findViewById<TextView>(R.id.tv_selection_pre).text = "施工范围"
        findViewById<View>(R.id.machine_type_area_view).findViewById<TextView>(R.id.tv_selection_value).hint = "选择可施工范围"
    }

}
