/*
 * Lets the signed-in user ask to join a company. Their name is shown read-only, and the company
 * name field asks authModel for matches as the user types, listing them in a dropdown. dataList
 * holds the latest search response and is the only list that submit consults, so the field text
 * must exactly equal a name from the last response. A separate search screen can also fill the
 * field through the result for request code 201. Submit sends the matched company's id with an
 * optional reason, and on success the activity finishes with RESULT_OK.
 */
package com.calvilix.manager.uis.activities.auth

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.calvilix.manager.ManagerData
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.company.CompanySimpleInfo
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.utils.showToast

class AttendCompanyPage : AuthTypeBasePage() {

    /**
     * Latest search response; emptied when the field becomes empty and replaced as a whole on each
     * response.
     */
    var dataList: ArrayList<CompanySimpleInfo> = ArrayList()
    /**
     * Backing list for the dropdown adapter, rebuilt in the same order as dataList.
     */
    var nameList = ArrayList<String>()
    /**
     * Filled from the search screen's result; onSubmitClick picks the company from dataList
     * instead.
     */
    var companyId = ""

    override fun initView() {
        findViewById<View>(R.id.attend_user_name).findViewById<TextView>(R.id.tv_pre).text = "姓名"
        findViewById<View>(R.id.attend_user_name)
            .findViewById<EditText>(R.id.tv_value).isEnabled = false
        findViewById<View>(R.id.attend_user_name).findViewById<EditText>(R.id.tv_value)
            .setText(ManagerData.userInfo.name)

        findViewById<View>(R.id.attend_company_reason).findViewById<TextView>(R.id.tv_pre).text =
            "加入原因(选填)"
        findViewById<View>(R.id.attend_company_reason).findViewById<EditText>(R.id.tv_value)
            .setHint("加入原因")

        findViewById<Button>(R.id.btn_to_auth).setOnClickListener {
            onSubmitClick()
        }
        findViewById<Button>(R.id.btn_search_company).setOnClickListener {
            startActivityForResult(Intent(this, CompanySearchPage::class.java), 201)
        }

        // A threshold of 1 lets the dropdown appear after a single typed character.
        findViewById<AutoCompleteTextView>(R.id.company_name_input).threshold = 1

        findViewById<AutoCompleteTextView>(R.id.company_name_input).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // This fires on every edit, including the setText in onActivityResult, so a name
            // picked on the search screen also starts a search.
            override fun afterTextChanged(s: Editable?) {
                onTextChanged()
            }
        })
    }

    /**
     * Each edit starts at most one request, so typing "ab" sends a search for "a" and then one for
     * "ab". An empty field clears dataList and returns without a request, which makes a later
     * submit fail to find a company. Each response replaces dataList and nameList, builds a new
     * adapter and opens the dropdown.
     */
    fun onTextChanged() {
        val searchName = findViewById<AutoCompleteTextView>(R.id.company_name_input).text.toString()
        if (searchName.isEmpty()) {
            dataList.clear()
            return
        }

        authModel.getSearchCompany(searchName, object : IDataBack<List<CompanySimpleInfo>> {
            override fun take(t: List<CompanySimpleInfo>) {
                dataList.clear()
                dataList.addAll(t)

                // This local nameList shadows the field, so the lines below qualify the field with
                // this@AttendCompanyPage.
                val nameList = dataList.map({
                    it.name
                })
                this@AttendCompanyPage.nameList.clear()
                this@AttendCompanyPage.nameList.addAll(nameList)

                val adapter = ArrayAdapter<String>(
                    this@AttendCompanyPage,
                    android.R.layout.simple_dropdown_item_1line,
                    this@AttendCompanyPage.nameList
                )
                findViewById<AutoCompleteTextView>(R.id.company_name_input).setAdapter(adapter)
                findViewById<AutoCompleteTextView>(R.id.company_name_input).showDropDown()

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are dropped before the request code is checked.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == 201) {
            if (data == null) {
                return
            }
            // The setText below triggers the TextWatcher, so it also starts a search for the
            // returned name.
            companyId = data.getStringExtra("company_id")!!
            findViewById<AutoCompleteTextView>(R.id.company_name_input).setText(data.getStringExtra("name"))
        }
    }

    private fun onSubmitClick() {
        // Exact string match of the field text against each result name; if names repeat, find
        // returns the first.
        val findCompany = dataList.find({
            it.name == findViewById<AutoCompleteTextView>(R.id.company_name_input).text.toString()
        })
        if (findCompany == null) {
            showToast(this, "请先选择要加入的公司")
            return
        }
        // The reason is optional, so an empty string is sent as is.
        val content = findViewById<View>(R.id.attend_company_reason)
            .findViewById<EditText>(R.id.tv_value).text.toString()
        authModel.submitAttendInfo(
            findCompany.company_id,
            content,
            object : IDataBack<Boolean> {
                override fun take(t: Boolean) {
                    // On false the page stays open so the user can submit again.
                    if (t.not()) {
                        showToast(this@AttendCompanyPage, "提交失败，请稍候再试")
                        return
                    }
                    showToast(this@AttendCompanyPage, "提交成功")
                    // The caller learns of success through RESULT_OK before the page closes.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
    }


    override fun initViewData() {

    }

    override fun getLayoutId(): Int = R.layout.activity_auth_enter_attend_input_page
}
