/*
 * Fetches the user's tax records, lists them, and lets the user narrow the list to one year.
 * loadMyData fills listData with every record and copies it into showData, which is the list the
 * adapter was built over. It also collects the distinct years for a picker that stays hidden until
 * bindData finds at least one year. Picking a year in the dialog rebuilds showData from listData
 * in place, so the adapter still holds the same list.
 */
package com.calvilix.manager.uis.activities.mine

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.personal.MyFillTaxInfo
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.widget.LoopSelectionDialog
import com.solvotro.common.widget.recyclerview.adapter.CommonAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder
import com.solvotro.net.MineInfoModel
import kotlinx.android.synthetic.main.activity_my_fill_tax_list_page.*

class MyFillTaxPage : BaseActivity() {

    override fun initView() {
        data_list_view.layoutManager = LinearLayoutManager(this)
        // The adapter keeps a reference to showData, so later filtering must change that list's
        // contents rather than replace the list.
        data_list_view.adapter = FillAdapter()

        selction_view.setOnClickListener {
            onYearSelectionClicked()
        }

    }

    private fun onYearSelectionClicked() {
        // The dialog offers yearList, and the chosen string comes back through take.
        LoopSelectionDialog(this, "请选择年份:", yearList, object : IDataBack<String> {
            override fun take(t: String) {
                onNewYearSelected(t)
            }

        }).show()
    }

    private fun onNewYearSelected(t: String) {
        selectedYear = t
        selected_year.text = t
        // Clearing and refilling keeps the list instance the adapter holds. For example, records
        // from 2021, 2022 and 2021 leave two rows after picking "2021".
        showData.clear()
        showData.addAll(listData.filter {
            it.year == t
        })
        data_list_view.adapter?.notifyDataSetChanged()
    }

    override fun initViewData() {
        loadMyData()
    }

    var listData = ArrayList<MyFillTaxInfo>()
    var showData = ArrayList<MyFillTaxInfo>()
    var yearList = ArrayList<String>()
    var selectedYear = ""

    fun loadMyData() {
        MineInfoModel.getMyDutyList(object : IDataBack<List<MyFillTaxInfo>> {
            override fun take(t: List<MyFillTaxInfo>?) {
                // A null or empty reply shows a warning and leaves every list untouched, so the
                // year picker stays hidden.
                if (t.isNullOrEmpty()) {
                    showWarningMsg("没有获取到数据")
                } else {
                    listData.addAll(t)
                    showData.addAll(listData)
                    // distinct years in order of first appearance
                    yearList.addAll(listData.groupBy {
                        it.year
                    }.keys)
                    bindData()
                }
            }
        })

    }

    private fun bindData() {

        data_list_view.adapter?.notifyDataSetChanged()

        // This runs only after a non-empty reply, so grouping has produced at least one year here.
        if (yearList.isNotEmpty()) {
            selction_view.visibility = View.VISIBLE
        }
    }

    inner class FillAdapter : CommonAdapter<MyFillTaxInfo>(
        this@MyFillTaxPage,
        showData,
        R.layout.my_fill_taxi_info
    ) {

        override fun convert(holder: ViewHolder, t: MyFillTaxInfo, position: Int, payloads: List<Any>) {
            holder.setText(R.id.tv_company_name, t.company)
            holder.setText(R.id.tv_year, "年份：  ${t.year}")
            holder.setText(R.id.tv_quarter, "季度：  ${t.quarter}")
            holder.itemView.setOnClickListener {

                val url = t.url
                // Rows without a url ignore taps; the others open the document in a PDF web view.
                if (!url.isNullOrEmpty()){
                    gotoPDFWebView("完税证明",url)
                }
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_fill_tax_list_page
    }

}
