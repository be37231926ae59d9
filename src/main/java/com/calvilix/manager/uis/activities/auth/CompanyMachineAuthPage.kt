/*
 * Sets up the static labels and hints of a company-level machine-owner verification form. initView
 * looks up each included row layout by id and then sets that row's inner children, such as the
 * label, input hint, selection text or image titles. Nothing is loaded or submitted here, so the
 * form starts empty each time.
 */
package com.calvilix.manager.uis.activities.auth

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.calvilix.manager.R
import com.solvotro.base.BaseActivity

/**
 * 公司级、机械所有者认证页
 */
class CompanyMachineAuthPage : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_company_auth_machine_owner_page
    }


    override fun initView() {
        // The top image row's hint text is blanked, so that row shows only its image area.
        findViewById<View>(R.id.company_auth_top_image).findViewById<TextView>(R.id.tv_input_hint).text = ""
        // The three bank rows share one input-row layout, so each is told apart only by its outer
        // id, and each gets its own label and hint on the shared inner ids.
        findViewById<View>(R.id.company_auth_bank_name).findViewById<TextView>(R.id.tv_pre).text = "开户名称"
        findViewById<View>(R.id.company_auth_bank_name).findViewById<EditText>(R.id.tv_value).hint = "需与主体证件机构名称一致"
        findViewById<View>(R.id.company_auth_bank_id).findViewById<TextView>(R.id.tv_pre).text = "开户银行"
        findViewById<View>(R.id.company_auth_bank_id).findViewById<EditText>(R.id.tv_value).hint = "请输入开户银行"
        findViewById<View>(R.id.company_auth_bank_card).findViewById<TextView>(R.id.tv_pre).text = "银行账户"
        findViewById<View>(R.id.company_auth_bank_card).findViewById<EditText>(R.id.tv_value).hint = "请输入银行账户"

        // Selection rows use a different layout from input rows, so their inner ids are
        // tv_selection_pre and tv_selection_value instead of tv_pre and tv_value.
        findViewById<View>(R.id.machine_type_view).findViewById<TextView>(R.id.tv_selection_pre).text = "机械类型"
        findViewById<View>(R.id.machine_type_view).findViewById<TextView>(R.id.tv_selection_value).hint = "请选择机械类型"

        // INVISIBLE hides the right image but keeps its space, so this row stays aligned with the
        // second image row, which keeps its right image.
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

    /**
     * No data is prefilled, so the page never shows earlier submissions.
     */
    override fun initViewData() {

    }

}
