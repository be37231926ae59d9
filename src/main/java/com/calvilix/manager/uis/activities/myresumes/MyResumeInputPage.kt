/*
 * A form for creating or editing a job-seeking record. On start it fetches shared option lists. It
 * then fills the form from a JSON record passed in the launching intent, or else from a draft
 * stored in shared preferences. Each picker TextView keeps its chosen CommonKeyValue in its tag,
 * the location view keeps "lat,lng" in its tag and each welfare checkbox keeps an option id in its
 * tag; bindValueBack reads these tags and texts into detailData. Submit validates detailData and
 * sends it through InfosModel, while the temp button stores it as JSON under MY_RESUME_SAVE_KEY.
 */
package com.calvilix.manager.uis.activities.myresumes

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import com.google.gson.Gson
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.infos.CommonKeyValue
import com.calvilix.manager.datamodel.infos.FindCommonData
import com.calvilix.manager.datamodel.infos.FindJobDetail
import com.calvilix.manager.datamodel.infos.MyResumeDetailData
import com.solvotro.base.AddressSelectionPage
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.utils.SharePrefManager
import com.solvotro.common.utils.showToast
import com.solvotro.common.widget.LoopSelectionDialog
import com.solvotro.net.InfosModel
import kotlinx.android.synthetic.main.activity_my_resume_input_page.*

class MyResumeInputPage : BaseActivity() {

    // Option lists for the pickers and welfare checkboxes; null until getFindJobCommon answers,
    // and a null answer closes the page.
    var commonData: FindCommonData? = null
    // The record being edited; it comes from the intent, from the saved draft, or is created in
    // bindValueBack, and it is the submit payload.
    var detailData: MyResumeDetailData? = null
    // Preference key for the single saved draft; each temp save replaces it, and a successful
    // submit of a record without job_id clears it.
    var MY_RESUME_SAVE_KEY = "MyResumeInputPage.MY_RESUME_SAVE_KEY"

    // Request code that onActivityResult matches to accept the address picker result.
    val REQUEST_PROJ_LOCATION = 101
    // Sent as job_adcode together with the address; replaced by the picker result or by a loaded
    // record's non-null job_adcode.
    var adCode = "000000"

    override fun getLayoutId(): Int {
        return R.layout.activity_my_resume_input_page
    }

    // Holds six checkboxes; after bindCheckData their tags hold welfare key_ids, and their checked
    // states are joined into job_welfare.
    var welfareList = ArrayList<CheckBox>()
    override fun initView() {
        // Each picker opens a dialog over its matching list in commonData, so these clicks rely on
        // the options having loaded.
        findViewById<TextView>(R.id.tv_job_work).setOnClickListener {
            onSingleSelectionItemClicked(
                tv_job_work,
                commonData!!.post
            )
        }
        findViewById<TextView>(R.id.tv_job_machine_size).setOnClickListener {
            onSingleSelectionItemClicked(
                tv_job_machine_size,
                commonData!!.machine_type
            )
        }
        findViewById<TextView>(R.id.tv_job_salary).setOnClickListener {
            onSingleSelectionItemClicked(
                tv_job_salary,
                commonData!!.salary
            )
        }
        findViewById<TextView>(R.id.tv_job_pay_type).setOnClickListener {
            onSingleSelectionItemClicked(
                tv_job_pay_type,
                commonData!!.statement
            )
        }
        findViewById<TextView>(R.id.tv_job_work_nature).setOnClickListener {
            onSingleSelectionItemClicked(
                tv_job_work_nature,
                commonData!!.work_nature
            )
        }
        findViewById<TextView>(R.id.tv_job_jyyq).setOnClickListener {
            onSingleSelectionItemClicked(
                tv_job_jyyq,
                commonData!!.experience
            )
        }
        findViewById<TextView>(R.id.tv_job_project_tag).setOnClickListener {
            onSingleSelectionItemClicked(
                tv_job_project_tag,
                commonData!!.need_tag
            )
        }
        findViewById<TextView>(R.id.tv_job_valid_date).setOnClickListener {
            onSingleSelectionItemClicked(
                tv_job_valid_date,
                commonData!!.deadline
            )
        }

        // The chosen address returns through onActivityResult under REQUEST_PROJ_LOCATION.
        findViewById<TextView>(R.id.tv_job_location).setOnClickListener {
            startActivityForResult(Intent(this, AddressSelectionPage::class.java), REQUEST_PROJ_LOCATION)
        }

        welfareList.add(findViewById<CheckBox>(R.id.other_cb1))
        welfareList.add(findViewById<CheckBox>(R.id.other_cb2))
        welfareList.add(findViewById<CheckBox>(R.id.other_cb3))
        welfareList.add(findViewById<CheckBox>(R.id.other_cb4))
        welfareList.add(findViewById<CheckBox>(R.id.other_cb5))
        welfareList.add(findViewById<CheckBox>(R.id.other_cb6))

        findViewById<Button>(R.id.btn_to_temp).setOnClickListener {
            onTempClicked()
        }
        findViewById<Button>(R.id.btn_to_submit).setOnClickListener {
            onSubmitClicked()
        }
    }

    //将当前页面数据绑定
    private fun bindValueBack() {
        // Creates a record if neither an intent record nor a draft was loaded, so submit and temp
        // save both see the current input.
        if (detailData == null)
            detailData = MyResumeDetailData()

        detailData!!.job_post = getSelectedId(tv_job_work)
        detailData!!.job_machine_type = getSelectedId(tv_job_machine_size)
        detailData!!.job_salary = getSelectedId(tv_job_salary)
        detailData!!.job_statement = getSelectedId(tv_job_pay_type)
        detailData!!.job_work_nature = getSelectedId(tv_job_work_nature)
        detailData!!.job_experience = getSelectedId(tv_job_jyyq)
        detailData!!.job_need_type = getSelectedId(tv_job_project_tag)
        detailData!!.job_deadline = getSelectedId(tv_job_valid_date)

        // For example, if the checked boxes carry tags "7" and "9", job_welfare becomes "7,9";
        // with none checked it becomes an empty string.
        detailData!!.job_welfare = welfareList.filter { x ->
            x.isChecked
        }.map { x ->
            x.tag.toString()
        }.joinToString(",")

        // The address fields are written only when the location view has a tag, meaning after a
        // pick or after bindEditData set job_point.
        if (tv_job_location.tag != null) {
            detailData!!.job_address = tv_job_location.text.toString()
            detailData!!.job_point = tv_job_location.tag.toString()
            detailData!!.job_adcode = adCode
        }
        detailData!!.job_info = tv_job_other_info.text.toString()
        detailData!!.job_contact_name = tv_job_contact.text.toString()
        detailData!!.job_contact_phone = tv_job_phone.text.toString()
    }

    // Returns the key_id of the CommonKeyValue in the tag, or "" when nothing is picked, and that
    // "" then fails checkValidInput.
    private fun getSelectedId(tv: TextView): String {
        if (tv.tag == null) return ""
        return (tv.tag as CommonKeyValue?)?.key_id ?: ""
    }

    private fun onSubmitClicked() {
        // Binding must come first because checkValidInput reads only detailData, not the views.
        bindValueBack()
        if (!checkValidInput()) return
        showLoadingDialog("正在提交...")
        InfosModel.onFindJobSubmit(detailData!!, object : IDataBack<Boolean> {
            override fun take(t: Boolean) {
                hideLoadingDialog()
                if (!t) {
                    showToast(this@MyResumeInputPage, "提交失败")
                } else {
                    showToast(this@MyResumeInputPage, "提交成功")
                    // A record without job_id is a new entry, so once it is submitted its draft is
                    // cleared; editing an existing record leaves the draft alone.
                    if (detailData!!.job_id == null || detailData!!.job_id!!.length == 0)
                        SharePrefManager.setString(MY_RESUME_SAVE_KEY, "")
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        })
    }

    // Checks required fields in a fixed order and toasts only the first empty one; welfare, other
    // info and job_point are not checked.
    private fun checkValidInput(): Boolean {
        if (detailData!!.job_post.isNullOrEmpty()) {
            showToast(this, "请选择工作职责")
            return false
        }
        if (detailData!!.job_machine_type.isNullOrEmpty()) {
            showToast(this, "请选择机械类型")
            return false
        }
        if (detailData!!.job_salary.isNullOrEmpty()) {
            showToast(this, "请选择薪资条件")
            return false
        }
        if (detailData!!.job_statement.isNullOrEmpty()) {
            showToast(this, "请选择支付方式")
            return false
        }
        if (detailData!!.job_work_nature.isNullOrEmpty()) {
            showToast(this, "请选择工作方式")
            return false
        }
        if (detailData!!.job_experience.isNullOrEmpty()) {
            showToast(this, "请选择经验要求")
            return false
        }
        if (detailData!!.job_need_type.isNullOrEmpty()) {
            showToast(this, "请选择项目类型")
            return false
        }
        if (detailData!!.job_contact_name.isNullOrEmpty()) {
            showToast(this, "请输入联系人姓名")
            return false
        }
        if (detailData!!.job_contact_phone.isNullOrEmpty()) {
            showToast(this, "请输入联系方式")
            return false
        }
        if (detailData!!.job_address.isNullOrEmpty()) {
            showToast(this, "请选择项目地址")
            return false
        }
        if (detailData!!.job_deadline.isNullOrEmpty()) {
            showToast(this, "请选择有效日期")
            return false
        }
        return true
    }

    private fun onTempClicked() {
        bindValueBack()
        // Saves without validation, so a half-filled form can be resumed later by loadTempData.
        SharePrefManager.setString(MY_RESUME_SAVE_KEY, Gson().toJson(detailData!!))
        finish()
    }

    override fun initViewData() {
        showLoadingDialog("正在加载...")
        // loadTempData runs inside the callback, so binding never starts before commonData is set.
        InfosModel.getFindJobCommon(object : IDataBack<FindCommonData> {
            override fun take(t: FindCommonData?) {
                commonData = t
                loadTempData()
            }
        })
    }

    private fun bindCheckData() {
        // Matches each checkbox to a welfare option by exact label text; a checkbox whose label
        // matches no option keeps its tag unset.
        welfareList.forEach { x ->
            var data =
                commonData!!.welfare.find { y ->
                    y.name == x.text.toString()
                }
            if (data != null) {
                x!!.tag = data.key_id
            }
        }
    }

    private fun loadTempData() {
        // Hidden first so the dialog closes on both the failure path and the success path.
        hideLoadingDialog()
        if (commonData == null) {
            showToast(this, "数据加载失败")
            finish()
            return
        }
        //初始化数据
        bindCheckData()

        // Submit is shown in both modes, while the temp button is shown only when no record was
        // passed in.
        findViewById<Button>(R.id.btn_to_submit).visibility = View.VISIBLE

        // An intent "data" extra means editing: its JSON is parsed as FindJobDetail and copied
        // field by field, with key_id becoming job_id so the submit targets that record.
        if (intent.hasExtra("data")) {
            var data = intent.getStringExtra("data")
            var detail = Gson().fromJson<FindJobDetail>(data, FindJobDetail::class.java)
            if (detailData == null)
                detailData = MyResumeDetailData()

            detailData!!.job_id = detail.key_id
            detailData!!.job_info = detail.info
            detailData!!.job_adcode = detail.adcode
            detailData!!.job_address = detail.address
            detailData!!.job_contact_name = detail.contact_name
            detailData!!.job_contact_phone = detail.contact_phone
            detailData!!.job_deadline = detail.deadline
            detailData!!.job_experience = detail.experience
            detailData!!.job_machine_type = detail.machine_type
            detailData!!.job_need_type = detail.need_type
            detailData!!.job_point = detail.point
            detailData!!.job_post = detail.post
            detailData!!.job_salary = detail.salary
            detailData!!.job_statement = detail.statement
            detailData!!.job_welfare = detail.welfare
            detailData!!.job_work_nature = detail.work_nature
        } else {
            findViewById<Button>(R.id.btn_to_temp).visibility = View.VISIBLE
            var tempData =
                SharePrefManager.getString(MY_RESUME_SAVE_KEY, "")
            // A missing, empty or non-object draft returns before bindEditData, leaving the form
            // blank and detailData null.
            if (tempData.isNullOrEmpty() || !tempData.startsWith("{")) return
            detailData =
                Gson().fromJson<MyResumeDetailData>(
                    tempData,
                    MyResumeDetailData::class.java
                )
        }

        bindEditData()
    }

    // Stores the option whose key_id equals the value, or null, in the tag; the text changes only
    // on a match, so an unknown id keeps the layout text but reads back as "".
    private fun bindTextViewData(
        tv: TextView,
        valueKey: String?,
        list: List<CommonKeyValue>
    ) {
        var data = list.find { x -> x.key_id == valueKey }
        tv.tag = data
        if (data != null)
            tv.text = data!!.name
    }

    private fun bindEditData() {
        bindTextViewData(tv_job_work, detailData!!.job_post, commonData!!.post)
        bindTextViewData(
            tv_job_machine_size,
            detailData!!.job_machine_type,
            commonData!!.machine_type
        )
        bindTextViewData(
            tv_job_salary,
            detailData!!.job_salary,
            commonData!!.salary
        )
        bindTextViewData(
            tv_job_pay_type,
            detailData!!.job_statement,
            commonData!!.statement
        )
        bindTextViewData(
            tv_job_work_nature,
            detailData!!.job_work_nature,
            commonData!!.work_nature
        )
        bindTextViewData(
            tv_job_jyyq,
            detailData!!.job_experience,
            commonData!!.experience
        )
        bindTextViewData(
            tv_job_project_tag,
            detailData!!.job_need_type,
            commonData!!.need_tag
        )
        bindTextViewData(
            tv_job_valid_date,
            detailData!!.job_deadline,
            commonData!!.deadline
        )

        // For example, "7,9" checks exactly the boxes tagged "7" or "9" and unchecks the rest; an
        // empty or null value leaves every box as it is.
        if (detailData!!.job_welfare != null && detailData!!.job_welfare!!.length > 0) {
            welfareList.forEach { x ->
                x!!.isChecked = detailData!!.job_welfare!!.split(",").contains(
                    x.tag.toString()
                )
            }
        }

        tv_job_location.text = detailData!!.job_address
        // Mirrors the "lat,lng" tag that onActivityResult sets, so bindValueBack writes the loaded
        // address back unless the user picks another.
        tv_job_location.tag = detailData!!.job_point
        if (detailData!!.job_adcode != null)
            adCode = detailData!!.job_adcode!!

        tv_job_other_info.setText(detailData!!.job_info)
        tv_job_contact.setText(detailData!!.job_contact_name)
        tv_job_phone.setText(detailData!!.job_contact_phone)
    }

    private fun onSingleSelectionItemClicked(
        tv: TextView,
        items: List<CommonKeyValue>
    ) {
        LoopSelectionDialog(
            this,
            "请选择:",
            items.map { x -> x.name },
            object : IDataBack<String> {
                override fun take(t: String) {
                    // The dialog returns a name, and first finds the item by that name, so two
                    // options sharing a name resolve to the earlier one.
                    tv.text = t
                    tv.tag = items.first { x -> x.name == t }
                }
            }
        ).show()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick leaves the previous address, tag and adCode untouched.
        if (resultCode != Activity.RESULT_OK) return
        //选中了地址
        if (requestCode == REQUEST_PROJ_LOCATION) {
            val lat = data!!.getStringExtra("lat")
            val lng = data!!.getStringExtra("lng")
            tv_job_location.text = data!!.getStringExtra("addr")
            // For example, lat "31.2" and lng "121.5" give "31.2,121.5", which bindValueBack
            // copies into job_point.
            tv_job_location.tag = "$lat,$lng"
            adCode = data!!.getStringExtra("adcode")!!
        }
    }

}
