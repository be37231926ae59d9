/*
 * Lets the user search companies as they type and pick one, returning the choice to the calling
 * activity. Each text change runs onTextChanged, which asks the inherited authModel for matches
 * and refills dataList. dataList is the same list the adapter renders, so changing it and then
 * notifying the adapter is what updates the screen. Tapping a row calls onCompanySelected, which
 * returns name and company_id with RESULT_OK and closes the page.
 */
package com.calvilix.manager.uis.activities.auth

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calvilix.manager.R
import com.calvilix.manager.datamodel.company.CompanySimpleInfo
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.widget.recyclerview.adapter.CommonAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder

class CompanySearchPage : AuthTypeBasePage() {

    /**
     * The adapter is handed the dataList instance itself, so later clear and addAll calls on that
     * list show up without building a new adapter.
     */
    inner class CompanyAdapter : CommonAdapter<CompanySimpleInfo>(
        this@CompanySearchPage, dataList, R.layout.auth_company_search_item
    ) {
        override fun convert(holder: ViewHolder, t: CompanySimpleInfo, position: Int, payloads: MutableList<Any>) {
            holder.setText(R.id.tv_item_name, t.name)
            // The listener is set again on every bind, so a recycled row view always reports the
            // company it currently shows.
            holder.itemView.setOnClickListener {
                onCompanySelected(t)
            }
        }
    }

    var dataList = arrayListOf<CompanySimpleInfo>()
    /**
     * This is assigned in initView, and onTextChanged uses it, so a text change before initView
     * has run would throw UninitializedPropertyAccessException.
     */
    lateinit var companyAdatper: CompanyAdapter
    override fun getLayoutId(): Int {
        return R.layout.activity_auth_enter_selection_page
    }

    override fun initView() {
        companyAdatper = CompanyAdapter()
        findViewById<RecyclerView>(R.id.company_data_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.company_data_list).adapter = companyAdatper
        val editText = findViewById<EditText>(R.id.edit_hint)
        // Only afterTextChanged does any work, and it sends one search per edit, with no debounce.
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                this@CompanySearchPage.onTextChanged()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun initViewData() {

    }

    /**
     * Empty text clears the list locally without a request; otherwise the list is replaced with
     * the returned results, if the box still holds the text they were searched for.
     */
    fun onTextChanged() {
        // The query text is captured here and later compared with the box's current text when the
        // response arrives.
        val text = findViewById<EditText>(R.id.edit_hint).text.toString()
        if (text.isNotEmpty()) authModel.getSearchCompany(text, object : IDataBack<List<CompanySimpleInfo>> {
            override fun take(t: List<CompanySimpleInfo>) {
                // For example, if the user types "ab" and then "abc", and the "ab" results arrive
                // after the box already shows "abc", those results are dropped.
                if (text != findViewById<EditText>(R.id.edit_hint).text.toString()) return
                dataList.clear()
                dataList.addAll(t)
                companyAdatper.notifyDataSetChanged()
            }
        }) else {
            dataList.clear()
            companyAdatper.notifyDataSetChanged()
        }
    }


    /**
     * The caller reads the extras "name" and "company_id" from the result Intent.
     */
    fun onCompanySelected(company: CompanySimpleInfo) {
        val intent = Intent()
        intent.putExtra("name", company.name)
        intent.putExtra("company_id", company.company_id)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
