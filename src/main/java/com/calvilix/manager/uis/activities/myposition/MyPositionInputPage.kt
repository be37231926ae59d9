/*
 * Provides the screen for creating or editing a recruitment posting, with a draft that can be
 * saved and restored when creating a new one. initViewData loads the shared option lists into
 * commonData. loadTempData then fills detailData either from the "data" intent extra (edit) or
 * from the stored draft (new), and bindEditData pushes it into the views. Each single-choice view
 * keeps its chosen CommonKeyValue in its tag, the location view keeps "lat,lng" in its tag, and
 * bindValueBack reads all of this back into detailData before a draft save or a submit. Submit
 * validates the fields, sends them through InfosModel, clears the draft for new postings and
 * finishes with RESULT_OK.
 */
package com.calvilix.manager.uis.activities.myposition

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.infos.CommonKeyValue
import com.calvilix.manager.datamodel.infos.FindCommonData
import com.calvilix.manager.datamodel.infos.FindJobDetail
import com.calvilix.manager.datamodel.infos.MyPositionDetailData
import com.solvotro.base.AddressSelectionPage
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.utils.SharePrefManager
import com.solvotro.common.utils.showToast
import com.solvotro.common.widget.ClearEditText
import com.solvotro.common.widget.LoopSelectionDialog
import com.solvotro.net.InfosModel
import android.content.Intent

/**
 * 招聘信息的发布与编辑界面，新增时支持临时保存
 */
class MyPositionInputPage : BaseActivity() {

    /**
     * Stays null until the option lists arrive in initViewData; the selector click handlers and
     * the binding methods dereference it with !!, so they rely on that load having finished.
     */
    var commonData: FindCommonData? = null
    /**
     * The record being edited: built from the intent extra, replaced wholesale by a parsed draft,
     * or created empty on the first bindValueBack.
     */
    var detailData: MyPositionDetailData? = null
    /**
     * Shared-preference key for the draft JSON; writing an empty string there is how the draft is
     * discarded.
     */
    var MY_POSITION_SAVE_KEY = "MyPositionInputPage.MY_POSITION_SAVE_KEY"

    /**
     * Request code matched in onActivityResult to recognise the address picker's reply.
     */
    val REQUEST_PROJ_LOCATION: Int = 101;

    /**
     * Overwritten by the address picker or by a loaded record; only copied into detailData when
     * the location view has a tag.
     */
    var adCode = "000000"

    /**
     * Order follows the six checkboxes added in initView; bindCheckData gives each one its welfare
     * key as a tag.
     */
    var welfareList = ArrayList<CheckBox>()

    override fun getLayoutId(): Int {
        return R.layout.activity_my_position_input_page
    }

    override fun initView() {
        // Each selector opens a single-choice dialog over its own option list from commonData; the
        // choice lands in the view's text and tag.
        findViewById<TextView>(R.id.tv_job_work).setOnClickListener {
            onSingleSelectionItemClicked(findViewById(R.id.tv_job_work), commonData!!.post)
        }
        findViewById<TextView>(R.id.tv_job_machine_size).setOnClickListener {
            onSingleSelectionItemClicked(findViewById(R.id.tv_job_machine_size), commonData!!.machine_type)
        }
        findViewById<TextView>(R.id.tv_job_salary).setOnClickListener {
            onSingleSelectionItemClicked(findViewById(R.id.tv_job_salary), commonData!!.salary)
        }
        findViewById<TextView>(R.id.tv_job_pay_type).setOnClickListener {
            onSingleSelectionItemClicked(findViewById(R.id.tv_job_pay_type), commonData!!.statement)
        }
        findViewById<TextView>(R.id.tv_job_work_nature).setOnClickListener {
            onSingleSelectionItemClicked(findViewById(R.id.tv_job_work_nature), commonData!!.work_nature)
        }
        findViewById<TextView>(R.id.tv_job_jyyq).setOnClickListener {
            onSingleSelectionItemClicked(findViewById(R.id.tv_job_jyyq), commonData!!.experience)
        }
        findViewById<TextView>(R.id.tv_job_need_number).setOnClickListener {
            onSingleSelectionItemClicked(findViewById(R.id.tv_job_need_number), commonData!!.people_number)
        }
        findViewById<TextView>(R.id.tv_job_project_tag).setOnClickListener {
            onSingleSelectionItemClicked(findViewById(R.id.tv_job_project_tag), commonData!!.need_tag)
        }
        findViewById<TextView>(R.id.tv_job_valid_date).setOnClickListener {
            onSingleSelectionItemClicked(findViewById(R.id.tv_job_valid_date), commonData!!.deadline)
        }
        // The picked address comes back through onActivityResult under REQUEST_PROJ_LOCATION.
        findViewById<TextView>(R.id.tv_job_location).setOnClickListener {
            startActivityForResult(Intent(this, AddressSelectionPage::class.java), REQUEST_PROJ_LOCATION)
        }
        welfareList.add(findViewById(R.id.other_cb1))
        welfareList.add(findViewById(R.id.other_cb2))
        welfareList.add(findViewById(R.id.other_cb3))
        welfareList.add(findViewById(R.id.other_cb4))
        welfareList.add(findViewById(R.id.other_cb5))
        welfareList.add(findViewById(R.id.other_cb6))

        findViewById<Button>(R.id.btn_to_temp).setOnClickListener {
            onTempClicked()
        }
        findViewById<Button>(R.id.btn_to_submit).setOnClickListener {
            onSubmitClicked()
        }
    }

    /**
     * Copies the current view state into detailData, creating it if needed. An untouched selector
     * yields "" through getSelectedId, which checkValidInput then rejects.
     */
    private fun bindValueBack() {
        if (detailData == null) {
            detailData = MyPositionDetailData()
        }
        detailData!!.recruit_post = getSelectedId(findViewById(R.id.tv_job_work))
        detailData!!.recruit_machineType = getSelectedId(findViewById(R.id.tv_job_machine_size))
        detailData!!.recruit_salary = getSelectedId(findViewById(R.id.tv_job_salary))
        detailData!!.recruit_statement = getSelectedId(findViewById(R.id.tv_job_pay_type))
        detailData!!.recruit_needType = getSelectedId(findViewById(R.id.tv_job_project_tag))
        detailData!!.recruit_experience = getSelectedId(findViewById(R.id.tv_job_jyyq))
        detailData!!.recruit_workNature = getSelectedId(findViewById(R.id.tv_job_work_nature))
        detailData!!.recruit_deadline = getSelectedId(findViewById(R.id.tv_job_valid_date))
        detailData!!.recruit_peopleNumber = getSelectedId(findViewById(R.id.tv_job_need_number))

        // Checked boxes tagged "3" and "7" give "3,7"; with none checked the result is "". A box
        // whose tag was never set contributes "null", because toString on a null tag returns that
        // text.
        detailData!!.recruit_welfare = welfareList.filter { it.isChecked }.joinToString(",") { it.tag.toString() }

        val locationView = findViewById<TextView>(R.id.tv_job_location)
        // A tag exists only after a pick or a load, so without one the address, point and adcode
        // already in detailData are left as they are.
        if (locationView.tag != null) {
            detailData!!.recruit_address = locationView.text.toString()
            detailData!!.recruit_point = locationView.tag.toString()
            detailData!!.recruit_adcode = adCode
        }

        detailData!!.recruit_info = findViewById<EditText>(R.id.tv_job_other_info).text.toString()
        detailData!!.recruit_contactName = findViewById<ClearEditText>(R.id.tv_job_contact).text.toString()
        detailData!!.recruit_contactPhone = findViewById<ClearEditText>(R.id.tv_job_phone).text.toString()
    }

    /**
     * Returns the key_id of the CommonKeyValue stored in the view's tag, or "" when nothing has
     * been chosen.
     */
    private fun getSelectedId(tv: TextView): String {
        if (tv.tag == null) {
            return ""
        }
        return (tv.tag as CommonKeyValue?)?.key_id ?: ""
    }

    /**
     * Binds the views first so that validation and submission both see the latest input.
     */
    private fun onSubmitClicked() {
        bindValueBack()
        if (!checkValidInput()) {
            return
        }
        showLoadingDialog("正在提交...")
        InfosModel.onRecruitSubmit(detailData!!, object : IDataBack<Boolean> {
            override fun take(t: Boolean) {
                hideLoadingDialog()
                if (!t) {
                    this@MyPositionInputPage.showToast("提交失败")
                } else {
                    this@MyPositionInputPage.showToast("提交成功")
                    // The draft is cleared only for a new posting, meaning recruit_id is null or
                    // empty; saving an existing posting leaves any stored draft in place.
                    if (detailData!!.recruit_id != null) {
                        if (detailData!!.recruit_id!!.isEmpty()) {
                            SharePrefManager.setString(MY_POSITION_SAVE_KEY, "")
                        }
                    } else {
                        //为空的时候为新增，直接删掉临时缓存即可
                        SharePrefManager.setString(MY_POSITION_SAVE_KEY, "")
                    }
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        })
    }

    /**
     * Checks fields in a fixed order and toasts only the first one that is missing. People number
     * and the free-text info are not checked.
     */
    private fun checkValidInput(): Boolean {
        if (detailData!!.recruit_post.isNullOrEmpty()) {
            showToast("请选择工作职责")
            return false
        }
        if (detailData!!.recruit_machineType.isNullOrEmpty()) {
            showToast("请选择机械类型")
            return false
        }
        if (detailData!!.recruit_salary.isNullOrEmpty()) {
            showToast("请选择薪资条件")
            return false
        }
        if (detailData!!.recruit_statement.isNullOrEmpty()) {
            showToast("请选择支付方式")
            return false
        }

        if (detailData!!.recruit_workNature.isNullOrEmpty()) {
            showToast("请选择工作方式")
            return false
        }
        if (detailData!!.recruit_experience.isNullOrEmpty()) {
            showToast("请选择经验要求")
            return false
        }
        if (detailData!!.recruit_needType.isNullOrEmpty()) {
            showToast("请选择项目类型")
            return false
        }
        if (detailData!!.recruit_contactName.isNullOrEmpty()) {
            showToast("请输入联系人姓名")
            return false
        }
        if (detailData!!.recruit_contactPhone.isNullOrEmpty()) {
            showToast("请输入联系方式")
            return false
        }
        if (detailData!!.recruit_address.isNullOrEmpty()) {
            showToast("请选择项目地址")
            return false
        }
        if (detailData!!.recruit_deadline.isNullOrEmpty()) {
            showToast("请选择有效日期")
            return false
        }
        return true
    }

    /**
     * Stores the whole record as JSON under MY_POSITION_SAVE_KEY, overwriting any earlier draft,
     * then closes without setting a result, so the caller gets the default cancelled result.
     */
    private fun onTempClicked() {
        bindValueBack()
        SharePrefManager.setString(MY_POSITION_SAVE_KEY, Gson().toJson(detailData!!))
        finish()
    }

    /**
     * The loading dialog opened here is hidden in loadTempData once the callback fires.
     */
    override fun initViewData() {
        showLoadingDialog("正在加载...")
        InfosModel.getFindPersonCommon(object : IDataBack<FindCommonData> {
            override fun take(t: FindCommonData?) {
                // A null result means the load failed; loadTempData then shows a toast and closes
                // the page.
                commonData = t
                loadTempData()

            }
        })
    }

    /**
     * Matches each checkbox's visible label to a welfare option by name and stores that option's
     * key_id as the tag. A label with no matching option leaves its tag unset.
     */
    private fun bindCheckData() {
        welfareList.forEach {
            val value = commonData!!.welfare.firstOrNull { it2 -> it2.name == it.text.toString() }
            if (value != null) {
                it.tag = value.key_id;
            }
        }
    }

    private fun loadTempData() {
        hideLoadingDialog()
        if (commonData == null) {
            showToast("数据加载失败")
            finish()
            return
        }
        bindCheckData()
        findViewById<Button>(R.id.btn_to_submit).visibility = View.VISIBLE
        // The "data" extra is a JSON FindJobDetail; its fields are copied one by one into the
        // recruit_* fields.
        if (intent.hasExtra("data")) {
            //说明是编辑
            val detailJsonStr = intent.getStringExtra("data");
            val detail = Gson().fromJson<FindJobDetail>(detailJsonStr, FindJobDetail::class.java)
            if (detailData == null) {
                detailData = MyPositionDetailData()
            }
            // A non-empty recruit_id marks this as an edit, and onSubmitClicked uses it to leave
            // the draft alone.
            detailData!!.recruit_id = detail.key_id
            detailData!!.recruit_info = detail.info
            detailData!!.recruit_adcode = detail.adcode
            detailData!!.recruit_address = detail.address
            detailData!!.recruit_contactName = detail.contact_name
            detailData!!.recruit_contactPhone = detail.contact_phone
            detailData!!.recruit_deadline = detail.deadline
            detailData!!.recruit_experience = detail.experience
            detailData!!.recruit_machineType = detail.machine_type
            detailData!!.recruit_needType = detail.need_type
            detailData!!.recruit_point = detail.point
            detailData!!.recruit_post = detail.post
            detailData!!.recruit_salary = detail.salary
            detailData!!.recruit_statement = detail.statement
            detailData!!.recruit_welfare = detail.welfare
            detailData!!.recruit_workNature = detail.work_nature
            detailData!!.recruit_peopleNumber = detail.people_number

        } else {
            //说明不是编辑，则显示临时保存按钮
            findViewById<Button>(R.id.btn_to_temp).visibility = View.VISIBLE
            // Only reached for a new posting; an empty value or one not starting with "{" is
            // treated as no draft, so the form stays blank and bindEditData is skipped.
            val tempData = SharePrefManager.getString(MY_POSITION_SAVE_KEY, "")
            if (tempData.isNullOrEmpty() || !tempData.startsWith("{")) {
                return
            }

            // Replaces detailData entirely with the parsed draft.
            detailData = Gson().fromJson<MyPositionDetailData>(tempData, MyPositionDetailData::class.java)
        }

        // Runs after bindCheckData so the welfare tags exist when the checkboxes are matched.
        bindEditData()
    }

    /**
     * Looks up the option whose key_id equals valueKey. If none matches, the view keeps its empty
     * state and reads back as "" on the next bindValueBack.
     */
    private fun bindTextViewData(tv: TextView, valueKey: String?, list: List<CommonKeyValue>) {
        val value = list.firstOrNull() { it.key_id == valueKey }
        if (value != null) {
            tv.tag = value;
            tv.text = value.name
        }
    }

    private fun bindEditData() {
        bindTextViewData(findViewById(R.id.tv_job_work), detailData!!.recruit_post, commonData!!.post)
        bindTextViewData(findViewById(R.id.tv_job_machine_size), detailData!!.recruit_machineType, commonData!!.machine_type)
        bindTextViewData(findViewById(R.id.tv_job_salary), detailData!!.recruit_salary, commonData!!.salary)
        bindTextViewData(findViewById(R.id.tv_job_pay_type), detailData!!.recruit_statement, commonData!!.statement)
        bindTextViewData(findViewById(R.id.tv_job_work_nature), detailData!!.recruit_workNature, commonData!!.work_nature)
        bindTextViewData(findViewById(R.id.tv_job_jyyq), detailData!!.recruit_experience, commonData!!.experience)
        bindTextViewData(findViewById(R.id.tv_job_project_tag), detailData!!.recruit_needType, commonData!!.need_tag)
        bindTextViewData(findViewById(R.id.tv_job_valid_date), detailData!!.recruit_deadline, commonData!!.deadline)
        bindTextViewData(findViewById(R.id.tv_job_need_number), detailData!!.recruit_peopleNumber, commonData!!.people_number)

        // Welfare boxes are only updated when a non-empty key list was stored; otherwise they keep
        // their layout defaults.
        if (detailData!!.recruit_welfare != null && detailData!!.recruit_welfare!!.isNotEmpty()) {
            val checkKeyStr = detailData!!.recruit_welfare!!;
            welfareList.forEach {
                // A box is checked when its key is one of the comma-joined keys, so "2,5" checks
                // the boxes tagged 2 and 5.
                it.isChecked = checkKeyStr.split(",").contains(it.tag.toString())
            }
        }

        // The tag is set even when recruit_point is null, and a null tag stops bindValueBack from
        // overwriting the address fields.
        findViewById<TextView>(R.id.tv_job_location).text = detailData!!.recruit_address
        findViewById<TextView>(R.id.tv_job_location).tag = detailData!!.recruit_point
        // A null adcode keeps the current adCode value rather than clearing it.
        if (detailData!!.recruit_adcode != null) {
            adCode = detailData!!.recruit_adcode!!
        }

        findViewById<EditText>(R.id.tv_job_other_info).setText(detailData!!.recruit_info)
        findViewById<ClearEditText>(R.id.tv_job_contact).setText(detailData!!.recruit_contactName)
        findViewById<ClearEditText>(R.id.tv_job_phone).setText(detailData!!.recruit_contactPhone)
    }

    /**
     * The dialog shows option names only, so the chosen name is mapped back to the first option
     * with that name; with duplicate names, the first one wins.
     */
    private fun onSingleSelectionItemClicked(tv: TextView, items: List<CommonKeyValue>) {
        LoopSelectionDialog(this, "请选择:", items.map { it.name }, object : IDataBack<String> {
            override fun take(t: String) {
                tv.text = t
                tv.tag = items.first { it.name == t }
            }
        }).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int,
                                  data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker leaves the location view and adCode unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        when (requestCode) {
            REQUEST_PROJ_LOCATION -> {

                val lat = data!!.getStringExtra("lat")
                val lng = data!!.getStringExtra("lng")
                findViewById<TextView>(R.id.tv_job_location).text = data!!.getStringExtra("addr")
                // For example, lat "30.5" and lng "114.3" give the tag "30.5,114.3", which
                // bindValueBack stores as recruit_point.
                findViewById<TextView>(R.id.tv_job_location).tag = "$lat,$lng"
                adCode = data!!.getStringExtra("adcode")!!

            }

        }
    }

}
