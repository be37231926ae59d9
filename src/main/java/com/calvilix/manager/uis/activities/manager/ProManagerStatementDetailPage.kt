/*
 * Fetches one statement by its id and fills a set of summary text views plus two side-by-side
 * lists. The id comes from the intent extra "statementid" and is passed to
 * ProManagerDetailModel.getStatementDetail. A successful reply is stored in data and then bindData
 * runs, which sets every view and adapter. initView does nothing, so the lists have no layout
 * manager or adapter until the reply arrives. Both lists are fed the same machine list, so row i
 * in each describes the same machine.
 */
package com.calvilix.manager.uis.activities.manager

import androidx.recyclerview.widget.LinearLayoutManager
import com.calvilix.manager.R
import com.calvilix.manager.uis.activities.needs.model.StatementDetailMachineModel
import com.calvilix.manager.uis.activities.needs.model.StatementDetailModel
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.utils.showToast
import com.solvotro.common.widget.recyclerview.adapter.CommonAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder
import com.solvotro.net.ProManagerDetailModel
import kotlinx.android.synthetic.main.activity_promanager_statement_detail_info_page.*

class ProManagerStatementDetailPage : BaseActivity() {

    var statementId: String = ""
    // Null until a successful reply arrives; bindData depends on it being set first.
    var data: StatementDetailModel? = null


    override fun getLayoutId(): Int = R.layout.activity_promanager_statement_detail_info_page

    override fun initView() {

    }

    override fun initViewData() {
        // The key is all lower case; a missing extra makes this non-null assignment throw.
        statementId = intent.getStringExtra("statementid")
        loadDetailData()
    }

    private fun loadDetailData() {
        ProManagerDetailModel.getStatementDetail(statementId, object : IDataBack<StatementDetailModel> {
            override fun take(t: StatementDetailModel?) {
                // A null reply shows a toast and closes the page without touching the views.
                if (t == null) {
                    showToast(this@ProManagerStatementDetailPage, "获取详情失败")
                    finish()
                    return
                }
                data = t
                bindData()
            }
        })
    }

    private fun bindData() {
        // Safe to unwrap here only because bindData is called just after data is assigned.
        val detailData = data!!
        statement_title.text = detailData.name
        // The statement number gets a text prefix, while the money fields show bare numbers from
        // toString.
        statement_relate_id.text = "结算单号: ${detailData.statement_num}"
        statement_money.text = detailData.statement_money.toString()
        statement_kq_money.text = detailData.penalty_money.toString()
        tv_statement_devices.text = detailData.machine_count.toString()

        statement_num.text = detailData.contract_num
        statement_b.text = detailData.bname
        statement_date.text = detailData.statement_time
        statement_reason.text = detailData.penalty_msg

        // Each RecyclerView needs its own LinearLayoutManager instance.
        data_list_name.layoutManager = LinearLayoutManager(this)
        data_list_value.layoutManager = LinearLayoutManager(this)
        // Both adapters take the same list, so the name column and the data columns line up row by
        // row; a null list throws here.
        data_list_name.adapter = ContractMachineNameAdapter(detailData.list!!)
        data_list_value.adapter = ContractMachineDataAdapter(detailData.list!!)
    }

    // Renders only the machine name for each entry, in the left-hand list.
    inner class ContractMachineNameAdapter(var dataList: List<StatementDetailMachineModel>)
        : CommonAdapter<StatementDetailMachineModel>(this@ProManagerStatementDetailPage, dataList, R.layout.pro_manager_item_machine_name_view) {

        override fun convert(holder: ViewHolder, t: StatementDetailMachineModel, position: Int, payloads: List<Any>) {
            holder.setText(R.id.tv_machine_name, t.name)
        }

    }

    // Renders the remaining per-machine fields for the same entries in the second list.
    inner class ContractMachineDataAdapter(var dataList: List<StatementDetailMachineModel>)
        : CommonAdapter<StatementDetailMachineModel>(this@ProManagerStatementDetailPage, dataList, R.layout.pro_manager_item_statement_data_view) {

        override fun convert(holder: ViewHolder, t: StatementDetailMachineModel, position: Int, payloads: List<Any>) {
            holder.setText(R.id.stat_machine_spec, t.model)
            holder.setText(R.id.stat_price_method, t.unit)
            // machine_count and statement_count go to setText as they are, while prices and
            // amounts are converted with toString.
            holder.setText(R.id.stat_device_num, t.machine_count)
            holder.setText(R.id.stat_start_time, t.start_time)
            holder.setText(R.id.stat_end_time, t.end_time)
            holder.setText(R.id.stat_rent_method, t.pay_type)
            holder.setText(R.id.stat_resolve_count, t.statement_count)
            holder.setText(R.id.stat_rent_price, t.price.toString())
            holder.setText(R.id.stat_money, t.total_money.toString())
            holder.setText(R.id.stat_kq_money, t.penalty_money.toString())
            holder.setText(R.id.stat_final_money, t.pay_money.toString())
        }
    }

}
