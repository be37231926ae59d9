/*
 * Runs the company verification flow: tapping the image view opens a picture picker, the picked
 * photo's path is uploaded through authModel for licence recognition, and the returned
 * EnterpriseLicenseInfo is shown in editable fields. entInfo is the shared state that links these
 * steps. It stays null until a recognition succeeds, and confirming is refused until then. On
 * confirm, the edited fields and the bank account fields are written back into that same object
 * and submitted. A successful submit sets RESULT_OK and closes the page.
 */
package com.calvilix.manager.uis.activities.auth

import android.app.Activity
import android.content.Intent
import android.view.View
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.company.EnterpriseLicenseInfo
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.nxinterface.IResultDataBack
import com.solvotro.common.utils.showToast
import com.wildma.pictureselector.PictureBean
import com.wildma.pictureselector.PictureSelector
import kotlinx.android.synthetic.main.activity_auth_company_input_page.*
import kotlinx.android.synthetic.main.activity_auth_company_input_page.view.*

class CompanyAuthPage : AuthTypeBasePage() {
    // Tags the picker launch so that onActivityResult uploads only results that come back with
    // this code.
    private val REQUEST_IMG_LICENSE = 21

    // Filled only by a successful recognition callback; the same instance is later edited in place
    // and submitted, so the submitted values are the user's corrections laid over the recognized
    // ones.
    private var entInfo: EnterpriseLicenseInfo? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_auth_company_input_page
    }

    override fun initView() {
        //选择图片的view
        id_img_person.tv_input_hint.text = ""
        // Placeholder picture shown until a recognized licence photo replaces it in the upload
        // callback.
        id_img_person.image_value.setImageResource(R.mipmap.ic_ent_auth_default_bg)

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
        company_info_addr.area_value.hint = ""

        //基本信息 经营范围
        company_info_area.tv_pre.text = "经营范围"
        company_info_area.area_value.hint = ""

        //基本信息 成立日期
        company_info_date.tv_pre.text = "成立日期"
        company_info_date.tv_value.hint = ""

        //对公账户信息
        other_info_name.tv_pre.text = "开户名称"
        other_info_name.tv_value.hint = "需与主体证件机构名称一致"

        other_info_bank.tv_pre.text = "开户银行"
        other_info_bank.tv_value.hint = "请输入开户银行"


        other_info_card.tv_pre.text = "银行账户"
        other_info_card.tv_value.hint = "请输入银行账户"


        // The picker's result comes back through onActivityResult tagged with REQUEST_IMG_LICENSE.
        id_img_person.setOnClickListener {
            PictureSelector.create(this@CompanyAuthPage, REQUEST_IMG_LICENSE)
                .selectPicture(false)
        }


        //确认按钮
        btn_to_auth.setOnClickListener {
            onConfirmClicked()
        }

    }

    // Copies recognized values into the editable fields; it dereferences entInfo, so it may run
    // only after entInfo has been assigned.
    private fun bindRecData() {
        company_info_name.tv_value.setText(entInfo!!.name)
        company_info_socialid.tv_value.setText(entInfo!!.reg_num)
        company_info_type.tv_value.setText(entInfo!!.type)
        company_info_refer.tv_value.setText(entInfo!!.person)
        company_info_addr.area_value.setText(entInfo!!.address)
        company_info_area.area_value.setText(entInfo!!.business)
        company_info_date.tv_value.setText(entInfo!!.establish_date)

    }

    // Reverse of bindRecData: it overwrites entInfo's fields with whatever the user left in the
    // inputs, including empty strings.
    private fun bindValueBack() {
        entInfo!!.name = company_info_name.tv_value.text.toString()
        entInfo!!.reg_num = company_info_socialid.tv_value.text.toString()
        entInfo!!.type = company_info_type.tv_value.text.toString()
        entInfo!!.person = company_info_refer.tv_value.text.toString()
        entInfo!!.address = company_info_addr.area_value.text.toString()
        entInfo!!.business = company_info_area.area_value.text.toString()
        entInfo!!.establish_date = company_info_date.tv_value.text.toString()
    }

    override fun initViewData() {
        // The recognized-info section stays hidden until an upload returns a licence.
        img_info_container.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick stops here, so data is only read, and a file only uploaded,
        // for RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        //添加图片回传
        val pictureBean: PictureBean =
            data!!.getParcelableExtra(PictureSelector.PICTURE_RESULT)
        if (requestCode == REQUEST_IMG_LICENSE) {
            authModel.uploadEnterpriseFile(
                pictureBean.path,
                object : IDataBack<EnterpriseLicenseInfo> {
                    override fun take(t: EnterpriseLicenseInfo?) {

                        // A null result means recognition failed; entInfo, the image and the
                        // visible sections keep whatever an earlier attempt left.
                        if (t == null) {
                            showToast(this@CompanyAuthPage, "营业执照识别失败")
                            return
                        }
                        // Assigned before bindRecData because that method reads entInfo.
                        this@CompanyAuthPage.entInfo = t
                        id_img_person.image_value.setImageURI(pictureBean.uri)
                        img_info_container.visibility = View.VISIBLE
                        submit_view.visibility = View.VISIBLE
                        bindRecData()
                    }
                })
        }

    }

    private fun onConfirmClicked() {
        // Blocks submission until a licence has been recognized at least once.
        if (entInfo == null) {
            showToast(this, "请先上传合法的营业执照")
            return
        }
        // The edits must be written back before the account fields are set and the object is
        // submitted; otherwise the stale recognized values would be sent.
        bindValueBack()
        entInfo!!.company_name = other_info_name.tv_value.text.toString()
        entInfo!!.bank_name = other_info_bank.tv_value.text.toString()
        entInfo!!.bank_num = other_info_card.tv_value.text.toString()
        authModel.submitNewCompanyInfo(entInfo!!, object : IResultDataBack<String> {
            // On failure the server message t is shown and the page stays open, so the user can
            // correct the fields and confirm again.
            override fun resultTake(result: Boolean, t: String) {
                if (!result) {
                    showToast(this@CompanyAuthPage, t)
                } else {
                    showToast(this@CompanyAuthPage, "提交成功")
                    // Tells the launching screen that the submission went through.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        })
    }

}
