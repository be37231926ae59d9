/*
 * Shows one project's detail for the need id passed in the launching intent: a header filled from
 * one request, and a single RecyclerView that switches among three tabs for contract, statements
 * and received payments. Each tab keeps its rows in its own list field, so a revisited tab reuses
 * what was loaded and only a tab with an empty list requests again. Changing the radio group calls
 * loadData, which picks the loader for the checked button, and each loader's callback sets the
 * adapter only if that tab is still checked. The adapters are inner classes that read the
 * activity's list fields directly, and their rows open a contract PDF or a statement or payment
 * detail page.
 */
package com.calvilix.manager.uis.activities.machines

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvilix.manager.R
import com.calvilix.manager.uis.activities.manager.ProManagerPaymentDetailPage
import com.calvilix.manager.uis.activities.manager.ProManagerStatementDetailPage
import com.calvilix.manager.uis.activities.needs.model.ContractInfoModel
import com.calvilix.manager.uis.activities.needs.model.ContractMechineInfo
import com.calvilix.manager.uis.activities.needs.model.MachineStatementModel
import com.calvilix.manager.uis.activities.needs.model.MechinelGatherModel
import com.calvilix.manager.uis.activities.needs.model.ProjectNeedInfo
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.utils.showToast
import com.solvotro.common.widget.recyclerview.adapter.CommonAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder
import com.solvotro.net.MachineProjectDetailModel
import com.solvotro.net.ProManagerDetailModel
import kotlinx.android.synthetic.main.activity_machine_project_detail_info_page.*

//机主的项目详情页面
class MachineProjectDetailPage : BaseActivity() {


    // Holds the single contract returned for this project; ContractInfoAdapter is built over this
    // same list object, so clearing and refilling it changes what a new adapter shows.
    var contractList = ArrayList<ContractInfoModel>()
    // Backing list for StatementDataAdapter, filled once per non-null response.
    var statmentList = ArrayList<MachineStatementModel>()
    // Backing list for PaymentDataAdapter, filled only by a non-empty response.
    var paymentList = ArrayList<MechinelGatherModel>()
    // Every request on this page is keyed by this id, so it must be set in initView before
    // initViewData runs the first loads.
    var needId = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_machine_project_detail_info_page
    }

    override fun initView() {
        // The need_id extra identifies the project for the detail, contract, statement and payment
        // requests.
        needId = intent.getStringExtra("need_id")

        data_list_view.layoutManager = LinearLayoutManager(this)

        // Fires on every change of checked button; loadData then reads the current checked id
        // rather than using the callback's arguments.
        rg_group_view.setOnCheckedChangeListener({ radioGroup, i ->
            loadData()
        })

    }

    override fun initViewData() {

        // Loads the contract tab without consulting the radio group; its callback still attaches
        // the adapter only when rb_type_0 is the checked button.
        loadContractList()
        loadDetail()
    }

    private fun loadDetail() {

        MachineProjectDetailModel.getProjectDetail(needId, object : IDataBack<ProjectNeedInfo> {
            override fun take(t: ProjectNeedInfo?) {
                // A missing detail closes the page after a toast, so the tabs are never left
                // showing without a header.
                if (t == null) {
                    showToast(this@MachineProjectDetailPage, "加载失败")
                    finish()
                } else {
                    bindDetailData(t)
                }
            }

        })
    }

    private fun bindDetailData(detail: ProjectNeedInfo) {

        need_title.text = detail.project_name
        need_address.text = detail.adcode_city
        need_time.text = detail.create_time
        // Shows the first work demand entry, or the placeholder text when the list is null or
        // empty.
        need_tag_0.text = if (detail.work_demand.isNullOrEmpty()) "暂无" else detail.work_demand?.get(0)

        tv_relate_order_id.text = detail.order_num

        // The four amounts are shown with plain toString, so no rounding or currency formatting is
        // applied.
        tv_total_money.text = detail.contract_money.toString()
        tv_work_money.text = detail.statement_money.toString()
        tv_receipt_money.text = detail.title_money.toString()
        tv_pay_money.text = detail.paya_money.toString()

        tv_pay_period.text = detail.pay_type
        // takeIf turns a null or empty condition into null, and the elvis operator then supplies
        // the placeholder.
        tv_work_desc.text = detail.work_condition.takeIf { !it.isNullOrEmpty() } ?: "暂无"
    }

    private fun loadData() {
        // An id matching none of the three buttons, such as when nothing is checked, loads nothing
        // and leaves the current adapter in place.
        when (rg_group_view.checkedRadioButtonId) {
            R.id.rb_type_0 -> {
                loadContractList()
            }
            R.id.rb_type_1 -> {
                loadStatmentList()
            }
            R.id.rb_type_2 -> {
                loadPaymentList()
            }
        }
    }

    private fun loadContractList() {

        // A non-empty cache skips the request; a fresh adapter is still created because the
        // previous tab may have replaced the list view's adapter.
        if (!contractList.isEmpty()) {
            data_list_view.adapter = ContractInfoAdapter()
            return
        } else {
            // This call returns a single contract, not a list. A null result adds nothing; the
            // adapter is set only while this tab is still checked.
            MachineProjectDetailModel.getProjectContractDetail(needId, object : IDataBack<ContractInfoModel> {
                override fun take(t: ContractInfoModel?) {
                    t?.apply {
                        contractList.clear()
                        contractList.add(this)
                    }
                    if (rg_group_view.checkedRadioButtonId == R.id.rb_type_0) data_list_view.adapter = ContractInfoAdapter()
                }

            })
        }

    }

    private fun loadStatmentList() {
        if (!statmentList.isEmpty()) {
            data_list_view.adapter = StatementDataAdapter()
            return
        } else {
            // A null result leaves statmentList unchanged; an empty one makes the next visit
            // request again. The adapter is set only while this tab is still checked.
            MachineProjectDetailModel.getProjectStatmentList(needId, object : IDataBack<List<MachineStatementModel>> {
                override fun take(t: List<MachineStatementModel>?) {
                    t?.apply {
                        statmentList.clear()
                        statmentList.addAll(this)
                    }
                    if (rg_group_view.checkedRadioButtonId == R.id.rb_type_1) data_list_view.adapter = StatementDataAdapter()
                }
            })
        }

    }

    private fun loadPaymentList() {
        if (!paymentList.isEmpty()) {
            data_list_view.adapter = PaymentDataAdapter()
            return
        } else {
            MachineProjectDetailModel.getReceivedPaymentList(needId, object : IDataBack<List<MechinelGatherModel>> {
                override fun take(t: List<MechinelGatherModel>?) {
                    t?.apply {
                        if (!isEmpty()) {
                            paymentList.clear()
                            paymentList.addAll(this)
                        }
                    }
                    // As on the other two tabs, the adapter is replaced even when the result is
                    // null or empty, so the rows of the previous tab never stay on screen, but
                    // only while this tab is still checked.
                    if (rg_group_view.checkedRadioButtonId == R.id.rb_type_2) data_list_view.adapter = PaymentDataAdapter()
                }
            })
        }
    }

    // Requests a string for the contract and opens it with gotoPDFWebView under a fixed title; a
    // null or empty result does nothing.
    private fun viewContract(contractId: String) {
        ProManagerDetailModel.getContractPDF(contractId, object : IDataBack<String> {
            override fun take(t: String?) {
                if (t != null && t.length > 0) {
                    gotoPDFWebView("合同详情", t)
                }
            }
        })
    }

    // Binds one row per contract, and each row holds two nested lists built from that contract's
    // machine list.
    inner class ContractInfoAdapter : CommonAdapter<ContractInfoModel>(this@MachineProjectDetailPage, contractList, R.layout.promanager_project_item_contract_info) {
        override fun convert(holder: ViewHolder, data: ContractInfoModel, position: Int, payloads: MutableList<Any>) {
            holder.setText(R.id.tv_contract_id, "合同编号: ${data.contract_num}")

            holder.setText(R.id.tv_contract_date, data.contract_time)
            holder.setText(R.id.tv_contract_man1, data.contract_a_time)
            holder.setText(R.id.tv_contract_man2, data.contract_b_time)
            holder.setText(R.id.tv_fee_total_money, data.contract_money.toString())
            holder.setText(R.id.tv_fee_only_money, data.contract_notax_money.toString())
            holder.setText(R.id.tv_fee_percent, data.contract_tax_rate)

            val nameList = holder.getView<RecyclerView>(R.id.item_machine_names_view)
            val dataList = holder.getView<RecyclerView>(R.id.item_machine_data_view)

            // Each bind gives the nested lists new layout managers and adapters, so a recycled row
            // never keeps another contract's machines.
            nameList.layoutManager = LinearLayoutManager(this@MachineProjectDetailPage)
            dataList.layoutManager = LinearLayoutManager(this@MachineProjectDetailPage)

            // Both nested lists take the same machine list, so position i in the name column and
            // position i in the data column describe the same machine.
            nameList.adapter = ContractMachineNameAdapter(data.machinelist!!)
            dataList.adapter = ContractMachineDataAdapter(data.machinelist!!)

            // hasPdf is true only for a non-null, non-empty attachment name, and only then is the
            // view link shown.
            val hasPdf = data.contract_attachment_name.let {
                it != null && it.length > 0
            }

            holder.setVisible(R.id.contract_to_view, hasPdf)
            // Underlines the link text on every bind, visible or not.
            holder.getView<TextView>(R.id.contract_to_view).paint.isUnderlineText = true

            holder.setOnClickListener(R.id.contract_to_view, {
                // The click fetches the contract's PDF by contract_id instead of using the
                // attachment name checked above.
                viewContract(data.contract_id!!)
            })

        }

    }


    // Fills only the machine-type name column for one contract.
    inner class ContractMachineNameAdapter(var dataList: List<ContractMechineInfo>)
        : CommonAdapter<ContractMechineInfo>(this@MachineProjectDetailPage, dataList, R.layout.pro_manager_item_machine_name_view) {
        override fun convert(holder: ViewHolder, t: ContractMechineInfo, position: Int, payloads: MutableList<Any>) {
            holder.setText(R.id.tv_machine_name, t.mac_type_name)
        }

    }

    // Fills the remaining columns for the same machines, in the same order as
    // ContractMachineNameAdapter.
    inner class ContractMachineDataAdapter(var dataList: List<ContractMechineInfo>)
        : CommonAdapter<ContractMechineInfo>(this@MachineProjectDetailPage, dataList, R.layout.pro_manager_item_machine_data_view) {
        override fun convert(holder: ViewHolder, t: ContractMechineInfo, position: Int, payloads: MutableList<Any>) {
            holder.setText(R.id.tv_machine_brand, t.mac_brands)
            holder.setText(R.id.tv_machine_type, t.mac_model)
            holder.setText(R.id.tv_machine_unit, t.mac_unit)
            holder.setText(R.id.tv_machine_feepercent, t.mac_tax_rate)
            holder.setText(R.id.tv_machine_money, t.mac_money.toString())
            holder.setText(R.id.tv_machine_work, t.mac_quantity)
            holder.setText(R.id.tv_machine_starttime, t.mac_start_time)
        }
    }


    // Binds one row per statement from statmentList, with an expandable container leading to its
    // detail page.
    inner class StatementDataAdapter() : CommonAdapter<MachineStatementModel>(
            this@MachineProjectDetailPage, statmentList, R.layout.promanager_project_item_statement_info) {
        override fun convert(holder: ViewHolder, t: MachineStatementModel, position: Int, payloads: MutableList<Any>) {
            holder.setText(R.id.stat_b_name, t.bname)
            holder.setText(R.id.stat_time, t.statement_time)
            holder.setText(R.id.stat_num, "结算单号: ${t.statement_num}")
            holder.setText(R.id.stat_money, t.statement_money.toString())
            holder.setText(R.id.tv_kq_money, t.penalty_money.toString())

            // A null attachment name falls through the elvis operator to false, and an empty one
            // gives false from the length check.
            val hasAttach = t.attachment_name?.let {
                return@let it.length > 0
            } ?: false

            if (hasAttach) {
                holder.setVisible(R.id.tv_attach_view, true)
            } else {
                holder.setVisible(R.id.tv_attach_view, false)
            }

            // Each bind collapses the container, so an expanded state on a recycled row view does
            // not carry over to another statement.
            holder.setVisible(R.id.to_attach_detail, false)

            // Toggles the container between visible and gone on each tap of the show button.
            holder.setOnClickListener(R.id.to_show_attach, {
                val container = holder.getView<LinearLayout>(R.id.to_attach_detail)
                if (container.visibility == View.VISIBLE) {
                    container.visibility = View.GONE
                } else {
                    container.visibility = View.VISIBLE
                }
            })

            // Collapses the container before leaving, so the row is closed when the user returns,
            // then opens the statement detail with statement_id under the statementid key.
            holder.setOnClickListener(R.id.to_attach_detail, {
                holder.setVisible(R.id.to_attach_detail, false)

                val intent = Intent(this@MachineProjectDetailPage, ProManagerStatementDetailPage::class.java)
                intent.putExtra("statementid", t.statement_id)
                startActivity(intent)
            })
        }
    }

    // Binds one row per received payment from paymentList, with the same expand-then-open pattern
    // as the statement rows.
    inner class PaymentDataAdapter()
        : CommonAdapter<MechinelGatherModel>(this@MachineProjectDetailPage, paymentList, R.layout.promanager_project_item_payment_info) {
        override fun convert(holder: ViewHolder, t: MechinelGatherModel, position: Int, payloads: MutableList<Any>) {
            holder.setText(R.id.payment_name, t.payer)
            holder.setText(R.id.payment_resolve_id, "所属结算单: ${t.contract_id}")
            holder.setText(R.id.payment_money, t.money.toString())
            holder.setText(R.id.payment_time, t.pay_time)

            // Unlike the statement rows, the attachment indicator is shown for every payment
            // without checking any field.
            holder.setVisible(R.id.tv_attach_view, true)

            // Reset to collapsed on every bind for the same recycling reason as the statement
            // rows.
            holder.setVisible(R.id.to_attach_detail, false)

            holder.setOnClickListener(R.id.to_show_attach, {
                val container = holder.getView<LinearLayout>(R.id.to_attach_detail)
                if (container.visibility == View.VISIBLE) {
                    container.visibility = View.GONE
                } else {
                    container.visibility = View.VISIBLE
                }
            })

            holder.setOnClickListener(R.id.to_attach_detail, {
                // Collapses the container, then opens the payment detail page keyed by the
                // payment's contract_id under the contractId key.
                holder.setVisible(R.id.to_attach_detail, false)

                val intent = Intent(this@MachineProjectDetailPage, ProManagerPaymentDetailPage::class.java)
                intent.putExtra("contractId", t.contract_id)
                startActivity(intent)
            })
        }
    }

}
