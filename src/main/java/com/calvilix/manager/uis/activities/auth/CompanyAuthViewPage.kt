/*
 * Shows an already submitted company verification as read-only text. initView sets the labels and
 * clears the picture placeholder. initViewData then asks authModel for the stored record. If the
 * result is null, the page shows a toast and closes. Otherwise the record's enterprisemap is kept
 * in entInfo and bindUIData fills every field and loads the licence image with Glide.
 */
package com.calvilix.manager.uis.activities.auth

import android.view.View
import com.bumptech.glide.Glide
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.company.EnterBaseResponse
import com.calvilix.manager.datamodel.company.EnterpriseShowData
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.utils.showToast
import kotlinx.android.synthetic.main.activity_auth_enter_auth_view_page.*
import kotlinx.android.synthetic.main.activity_auth_enter_auth_view_page.view.*

class CompanyAuthViewPage : AuthTypeBasePage() {
    // Set only inside the load callback; bindUIData dereferences it and is called only right after
    // that assignment.
    private var entInfo: EnterpriseShowData? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_auth_enter_auth_view_page
    }

    override fun initView() {
        //选择图片的view
        id_img_person.tv_input_hint.text = ""
        // Clears the image and hides the hint and top image, so nothing shows until Glide delivers
        // the stored picture.
        id_img_person.image_value.setImageBitmap(null)
        id_img_person.tv_input_hint.visibility = View.INVISIBLE
        id_img_person.top_image.visibility = View.INVISIBLE

        //基本信息 公司名称
        company_info_name.tv_pre.text = "公司名称"
        company_info_name.tv_value.hint = ""

        //基本信息 统一社会信用代码
        company_info_socialid.tv_pre.text = "统一社会信用代码"
        company_info_socialid.tv_value.hint = ""

        //基本信息 类型
        company_info_type.tv_pre.text = "类型"
        company_info_type.tv_value.hint = ""

        //基本信息 法人代表
        company_info_refer.tv_pre.text = "法人代表"
        company_info_refer.tv_value.hint = ""

        //基本信息 经营场所
        company_info_addr.tv_pre.text = "经营场所"
        // These two rows fill area_value, and the text itself is cleared here rather than a hint.
        company_info_addr.area_value.text = ""

        //基本信息 经营范围
        company_info_area.tv_pre.text = "经营范围"
        company_info_area.area_value.text = ""

        //基本信息 成立日期
        company_info_date.tv_pre.text = "成立日期"
        company_info_date.tv_value.hint = ""

        //对公账户信息
        other_info_name.tv_pre.text = "开户名称"
        other_info_name.tv_value.hint = ""

        other_info_bank.tv_pre.text = "开户银行"
        other_info_bank.tv_value.hint = ""

        other_info_card.tv_pre.text = "银行账户"
        other_info_card.tv_value.hint = ""
    }

    override fun initViewData() {
        authModel.loadCompanyAuthInfo(object : IDataBack<EnterBaseResponse> {
            override fun take(t: EnterBaseResponse?) {
                if (t == null) {
                    showToast(this@CompanyAuthViewPage, "加载数据失败")
                    // With no data there is nothing to display, so the page closes instead of
                    // showing empty fields.
                    finish()
                    return
                }
                // Stored first because bindUIData reads every value from entInfo.
                entInfo = t.enterprisemap
                bindUIData()
            }

        })

    }

    private fun bindUIData() {
        company_info_name.tv_value.text = entInfo!!.enterprise_name
        company_info_socialid.tv_value.text = entInfo!!.enterprise_uscc
        company_info_type.tv_value.text = entInfo!!.enterprise_type
        company_info_refer.tv_value.text = entInfo!!.enterprise_corporation

        company_info_addr.area_value.text = entInfo!!.enterprise_area
        company_info_area.area_value.text = entInfo!!.enterprise_scope
        company_info_date.tv_value.text = entInfo!!.enterprise_founded_time

        other_info_name.tv_value.text = entInfo!!.enterprise_account_name
        other_info_bank.tv_value.text = entInfo!!.enterprise_bank_name
        other_info_card.tv_value.text = entInfo!!.enterprise_bank_num


        // Glide loads enterprise_company_yyzz asynchronously and binds the load to this page, so
        // the image appears after the text fields are filled.
        Glide.with(this)
            .load(entInfo!!.enterprise_company_yyzz)
            .into(id_img_person.image_value)
    }

}
