/*
 * Shows one project's details: a header of summary fields and, below it, a single list whose
 * contents follow the checked radio button (contracts, machines, statements, invoices or
 * payments). initView reads the project id and makes every check change call loadData.
 * initViewData then starts the list load and the header load; both are asynchronous, so either
 * reply may arrive first. Each tab keeps its own cached list: a non-empty cache is shown at once,
 * and otherwise ProManagerDetailModel is queried. The reply's adapter is installed only if that
 * tab is still checked. Contract, statement and payment rows lead on to a PDF view or to detail
 * pages.
 */
package com.calvilix.manager.uis.activities.manager

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calvilix.manager.R
import com.calvilix.manager.uis.activities.needs.model.ContractInfoModel
import com.calvilix.manager.uis.activities.needs.model.ContractMechineInfo
import com.calvilix.manager.uis.activities.needs.model.MachineStatementModel
import com.calvilix.manager.uis.activities.needs.model.ProjectNeedInfo
import com.calvilix.manager.uis.activities.needs.model.SeekInvoiceCellModel
import com.calvilix.manager.uis.activities.needs.model.SeekNeedInfoListModel
import com.calvilix.manager.uis.activities.needs.model.SeekPayListModel
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.nxinterface.IResultDataBack
import com.solvotro.common.utils.showToast
import com.solvotro.common.widget.recyclerview.adapter.CommonAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder
import com.solvotro.net.ProManagerDetailModel

/**
 * 项目详情信息界面
 */
class ProManagerProjectDetailPage : BaseActivity() {

    /**
     * Key for every ProManagerDetailModel request on this page; it is filled in initView, so no
     * loader may run before initView.
     */
    var needId: String = ""

    /**
     * Per-tab caches that live as long as the activity; a loader skips the network whenever its
     * list already holds rows.
     */
    var machineList = ArrayList<SeekNeedInfoListModel>()
    var contractList = ArrayList<ContractInfoModel>()
    var statmentList = ArrayList<MachineStatementModel>()
    var receiptList = ArrayList<SeekInvoiceCellModel>()
    var paymentList = ArrayList<SeekPayListModel>()


    override fun getLayoutId(): Int {
        return R.layout.activity_promanager_project_detail_info_page
    }

    override fun initView() {
        // The project id arrives through the "need_id" intent extra.
        needId = intent.getStringExtra("need_id")
        // All five tabs share this one RecyclerView; switching tabs only swaps its adapter, so the
        // layout manager is set once here.
        findViewById<RecyclerView>(R.id.data_list_view).layoutManager = LinearLayoutManager(this)

        // The lambda's arguments are unused; loadData reads the checked id itself, so each check
        // change reloads or reshows the newly checked tab.
        findViewById<RadioGroup>(R.id.rg_group_view).setOnCheckedChangeListener { group, checkedId ->
            loadData()
        }
    }

    override fun initViewData() {
        // The list load is started before the header load, but since both reply through callbacks,
        // the header may still fill in first.
        loadData()
        loadDetail()

    }

    /**
     * A null reply is treated as fatal for the page: a toast is shown and the activity closes,
     * leaving any list already shown.
     */
    private fun loadDetail() {
        ProManagerDetailModel.getProjectDetail(needId, object : IDataBack<ProjectNeedInfo> {
            override fun take(t: ProjectNeedInfo?) {
                // finish() is followed by return so bindDetailData never receives null.
                if (t == null) {
                    showToast(this@ProManagerProjectDetailPage,"加载失败")
                    finish()
                    return
                }
                bindDetailData(t)
            }

        })
    }

    private fun bindDetailData(detail: ProjectNeedInfo) {
        findViewById<TextView>(R.id.need_title).text = detail.project_name

        findViewById<TextView>(R.id.need_address).text = detail.adcode_city

        findViewById<TextView>(R.id.need_time).text = detail.create_time

        // Shows only the first demand tag; for ["A", "B"] the label reads "A", and for a null or
        // empty list it reads "暂无".
        findViewById<TextView>(R.id.need_tag_0).text = detail.work_demand?.takeIf { it.isNotEmpty() }?.get(0) ?: "暂无"
        // The four amounts are shown through toString(), with no currency or digit formatting
        // added here.
        findViewById<TextView>(R.id.tv_total_money).text = detail.contract_money.toString()
        findViewById<TextView>(R.id.tv_work_money).text = detail.statement_money.toString()
        findViewById<TextView>(R.id.tv_receipt_money).text = detail.title_money.toString()
        findViewById<TextView>(R.id.tv_pay_money).text = detail.paya_money.toString()
        findViewById<TextView>(R.id.tv_pay_period).text = detail.pay_type
        findViewById<TextView>(R.id.tv_relate_order_id).text = detail.order_num
        // A null or empty description falls back to "暂无"; any other text is shown as is.
        findViewById<TextView>(R.id.tv_work_desc).text = detail.work_condition?.takeIf { it.isNotEmpty() } ?: "暂无"

    }

    /**
     * 预加载数据
     */
    fun loadData() {
        // When no button is checked the id is -1, which matches no branch, so nothing is loaded
        // and the list keeps its current adapter.
        when (findViewById<RadioGroup>(R.id.rg_group_view).checkedRadioButtonId) {
            //加载合同列表
            R.id.rb_contract_id -> {
                loadContractList()
            }
            //加载机械信息
            R.id.rb_type_00 -> {
                loadMachineList()
            }
            //加载结算信息
            R.id.rb_work_view -> {
                loadStatmentList()
            }
            //发票信息
            R.id.rb_type_2 -> {
                loadReciptList()
            }
            //加载付款信息
            R.id.rb_type_3 -> {
                loadPaymentList()
            }
        }
    }

    private fun loadPaymentList() {
        // A cached list is reused without a request; only an empty cache leads to a fetch, so a
        // tab whose fetch came back empty asks again next time.
        if (paymentList.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.data_list_view).adapter = PaymentDataAdapter()
            return
        }
        ProManagerDetailModel.getProjectPaymentList(needId, object : IDataBack<List<SeekPayListModel>> {
            override fun take(t: List<SeekPayListModel>?) {
                t?.let {
                    // Only a non-empty reply replaces the cache, and a fetch only runs when the
                    // cache is empty, so a null or empty reply leaves it empty.
                    if (it.isNotEmpty()) {
                        paymentList.clear()
                        paymentList.addAll(it)
                    }
                }
                // Set even on a null or empty result, so the list shows zero rows instead of the
                // previously selected tab's rows; a reply for a tab no longer checked is only kept.
                if (findViewById<RadioGroup>(R.id.rg_group_view).checkedRadioButtonId == R.id.rb_type_3)
                    findViewById<RecyclerView>(R.id.data_list_view).adapter = PaymentDataAdapter()
            }

        })
    }

    private fun loadReciptList() {
        // Same caching rule as payments: a non-empty cache is shown directly, and an empty one
        // triggers a fetch.
        if (receiptList.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.data_list_view).adapter = ReceiptDataAdapter()
            return
        }

        ProManagerDetailModel.getProjectInvoiceList(needId, object : IDataBack<List<SeekInvoiceCellModel>> {
            override fun take(t: List<SeekInvoiceCellModel>?) {
                // A null or empty reply leaves the cache empty; the adapter below is still set if
                // the invoice tab is checked, so the list shows zero rows.
                t?.let {
                    if (it.isNotEmpty()) {
                        receiptList.clear()
                        receiptList.addAll(it)
                    }
                }
                // Guards against a late reply: if the user has moved to another tab, the data is
                // only kept in the cache.
                if (findViewById<RadioGroup>(R.id.rg_group_view).checkedRadioButtonId == R.id.rb_type_2)
                    findViewById<RecyclerView>(R.id.data_list_view).adapter = ReceiptDataAdapter()
            }

        })
    }

    private fun loadStatmentList() {
        // Reuses cached statements; the fetch below runs only when the cache is empty.
        if (statmentList.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.data_list_view).adapter = StatementDataAdapter()
            return
        }
        ProManagerDetailModel.getProjectStatmentList(needId, object : IDataBack<List<MachineStatementModel>> {
            override fun take(t: List<MachineStatementModel>?) {
                // An empty list is cached as empty, so the next selection fetches again. As with
                // payments, the adapter is set even when nothing came back.
                t?.let {
                    statmentList.clear()
                    statmentList.addAll(it)
                }
                if (findViewById<RadioGroup>(R.id.rg_group_view).checkedRadioButtonId == R.id.rb_work_view)
                    findViewById<RecyclerView>(R.id.data_list_view).adapter = StatementDataAdapter()
            }
        })

    }

    private fun loadContractList() {
        // The contract tab shows a single contract wrapped as a one-element list; once any
        // non-null contract is cached, this tab never asks again.
        if (contractList.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.data_list_view).adapter = ContractInfoAdapter()
            return
        }
        // The reply is one contract object, not a list, which is why the cache is filled with add
        // rather than addAll.
        ProManagerDetailModel.getProjectContractDetail(needId, object : IDataBack<ContractInfoModel> {
            override fun take(t: ContractInfoModel?) {
                t?.let {
                    contractList.clear()
                    contractList.add(it)
                }
                // Only installed when the contract tab is still checked; with a null reply the
                // cache stays empty and the list shows no rows.
                if (findViewById<RadioGroup>(R.id.rg_group_view).checkedRadioButtonId == R.id.rb_contract_id)
                    findViewById<RecyclerView>(R.id.data_list_view).adapter = ContractInfoAdapter()
            }

        })
    }

    /**
     * 加载机械列表
     */
    private fun loadMachineList() {
        // Reuses cached machines; an empty cache means a fetch.
        if (machineList.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.data_list_view).adapter = MachineInfoAdapter()
            return
        }
        ProManagerDetailModel.getMachineMatchMachineList(needId, object : IResultDataBack<List<SeekNeedInfoListModel>> {
            // The result flag is ignored. Only a non-empty list is cached; as with payments, the
            // adapter is set even when nothing came back.
            override fun resultTake(result: Boolean, t: List<SeekNeedInfoListModel>?) {
                t?.let {
                    if (it.isNotEmpty()) {
                        machineList.clear()
                        machineList.addAll(it)
                    }
                }
                if (findViewById<RadioGroup>(R.id.rg_group_view).checkedRadioButtonId == R.id.rb_type_00)
                    findViewById<RecyclerView>(R.id.data_list_view).adapter = MachineInfoAdapter()
            }

        })
    }

    /**
     * Each row describes one matched machine; the count unit is fixed to "台", while the
     * work-quantity unit comes from the data.
     */
    inner class MachineInfoAdapter : CommonAdapter<SeekNeedInfoListModel>(this@ProManagerProjectDetailPage, machineList, R.layout.promanager_project_item_machine_info) {
        override fun convert(holder: ViewHolder, machine: SeekNeedInfoListModel, position: Int, payloads: MutableList<Any>?) {
            holder.setText(R.id.tv_project_machine_name, machine.type_detail_name)
            holder.setText(R.id.tv_project_machine_enter_time, "进场日期: ${machine.start_time}")
            holder.setText(R.id.tv_project_machine_spec, "设备规格: ${machine.norm}")
            holder.setText(R.id.tv_project_work_count, machine.total)
            holder.setText(R.id.tv_project_work_unit, machine.unitname)
            holder.setText(R.id.tv_project_machine_count, machine.number.toString())
            holder.setText(R.id.tv_project_machine_unit, "台")
        }

    }

    /**
     * 合同适配器
     */
    inner class ContractInfoAdapter : CommonAdapter<ContractInfoModel>(this@ProManagerProjectDetailPage, contractList, R.layout.promanager_project_item_contract_info) {

        /**
         * Binds one contract row, including two nested lists built from the same machine list: one
         * for names, one for the remaining columns.
         */
        override fun convert(holder: ViewHolder, data: ContractInfoModel, position: Int, payloads: MutableList<Any>?) {
            holder.setText(R.id.tv_contract_id, "合同编号: ${data.contract_num}")
            holder.setText(R.id.tv_contract_date, data.contract_time)
            holder.setText(R.id.tv_contract_man1, data.contract_a_time)
            holder.setText(R.id.tv_contract_man2, data.contract_b_time)

            holder.setText(R.id.tv_fee_total_money, data.contract_money.toString())
            holder.setText(R.id.tv_fee_only_money, data.contract_notax_money.toString())

            holder.setText(R.id.tv_fee_percent, data.contract_tax_rate)

            val contractView = holder.itemView.findViewById<RecyclerView>(R.id.item_machine_names_view)
            val machineInfoView = holder.itemView.findViewById<RecyclerView>(R.id.item_machine_data_view)

            // The attachment link is shown only when the attachment name has at least one
            // character; a null name counts as length 0 and hides it.
            holder.setVisible(R.id.contract_to_view, (data.contract_attachment_name?.length ?: 0) > 0)


            // Layout managers and adapters for the nested lists are created anew on every bind, so
            // a recycled row never keeps the previous contract's machines.
            contractView.layoutManager = LinearLayoutManager(this@ProManagerProjectDetailPage)
            machineInfoView.layoutManager = LinearLayoutManager(this@ProManagerProjectDetailPage)

            contractView.adapter = ContractMachineNameAdapter(data.machinelist!!)
            machineInfoView.adapter = ContractMachineDataAdapter(data.machinelist!!)
            // The underline is added to the paint's other flags, such as anti-aliasing.
            holder.itemView.findViewById<TextView>(R.id.contract_to_view).paint.isUnderlineText = true
            //设置点击事件
            holder.setOnClickListener(R.id.contract_to_view) {
                // Clicking the link asks for this contract's PDF address through viewContract.
                viewContract(data.contract_id!!)
            }
        }
    }

    /**
     * One row per machine showing only its type name; it pairs with ContractMachineDataAdapter,
     * which takes the same list in the same order, so row i of each list is the same machine.
     */
    inner class ContractMachineNameAdapter(var dataList: List<ContractMechineInfo>) : CommonAdapter<ContractMechineInfo>(this@ProManagerProjectDetailPage, dataList, R.layout.pro_manager_item_machine_name_view) {
        override fun convert(holder: ViewHolder, t: ContractMechineInfo, position: Int, payloads: MutableList<Any>?) {
            holder.setText(R.id.tv_machine_name, t.mac_type_name)
        }
    }

    /**
     * Shows brand, model, unit, tax rate, amount, quantity and start time for each machine; only
     * the amount is converted with toString().
     */
    inner class ContractMachineDataAdapter(var dataList: List<ContractMechineInfo>) : CommonAdapter<ContractMechineInfo>(this@ProManagerProjectDetailPage, dataList, R.layout.pro_manager_item_machine_data_view) {
        override fun convert(holder: ViewHolder, t: ContractMechineInfo, position: Int, payloads: MutableList<Any>?) {
            holder.setText(R.id.tv_machine_brand, t.mac_brands)

            holder.setText(R.id.tv_machine_type, t.mac_model)

            holder.setText(R.id.tv_machine_unit, t.mac_unit)

            holder.setText(R.id.tv_machine_feepercent, t.mac_tax_rate)

            holder.setText(R.id.tv_machine_money, t.mac_money.toString())

            holder.setText(R.id.tv_machine_work, t.mac_quantity)

            holder.setText(R.id.tv_machine_starttime, t.mac_start_time)
        }
    }

    /**
     * One row per statement, with a collapsible panel that opens the statement detail page.
     */
    inner class StatementDataAdapter : CommonAdapter<MachineStatementModel>(this@ProManagerProjectDetailPage, statmentList, R.layout.promanager_project_item_statement_info) {
        override fun convert(holder: ViewHolder, t: MachineStatementModel, position: Int, payloads: MutableList<Any>?) {
            holder.setText(R.id.stat_b_name, t.bname)
            holder.setText(R.id.stat_time, t.statement_time)
            holder.setText(R.id.stat_num, "结算单号: ${t.statement_num}")

            holder.setText(R.id.stat_money, t.statement_money.toString())
            holder.setText(R.id.tv_kq_money, t.penalty_money.toString())

            //判断是否存在附件
            holder.setVisible(R.id.tv_attach_view, (t.attachment_name?.length ?: 0) > 0)
            //隐藏下拉列表
            holder.setVisible(R.id.to_attach_detail, false)
            //设置显示隐藏
            holder.setOnClickListener(R.id.to_show_attach) {
                // Looks the panel up on each click and flips it between VISIBLE and GONE; a panel
                // in any other state, such as INVISIBLE, becomes VISIBLE.
                val container = holder.itemView.findViewById<LinearLayout>(R.id.to_attach_detail)
                if (container.visibility == View.VISIBLE) {
                    container.visibility = View.GONE
                } else {
                    container.visibility = View.VISIBLE
                }
            }
            //跳转到结算详情
            holder.setOnClickListener(R.id.to_attach_detail) {
                // The panel is collapsed before leaving, so the row shows it closed when the user
                // comes back.
                holder.setVisible(R.id.to_attach_detail, false)

                val intent = Intent(this@ProManagerProjectDetailPage, ProManagerStatementDetailPage::class.java)
                // The detail page receives the id under the "statementid" key.
                intent.putExtra("statementid", t.statement_id)
                startActivity(intent)

            }
        }

    }

    /**
     * 查看机械合同
     */
    private fun viewContract(contractId: String) {
        // Fetches the contract's PDF address; a null or empty reply does nothing and shows no
        // message, and otherwise the address opens under the title "合同详情".
        ProManagerDetailModel.getContractPDF(contractId, object : IDataBack<String> {
            override fun take(t: String?) {
                t?.let {
                    if (it.isNotEmpty()) {
                        gotoPDFWebView("合同详情", it)
                    }
                }
            }
        })
    }

    private fun toViewStatmentDetail() {
    }

    /**
     * One row per invoice: title, taxpayer number, amount, tax amount and content.
     */
    inner class ReceiptDataAdapter : CommonAdapter<SeekInvoiceCellModel>(this@ProManagerProjectDetailPage, receiptList, R.layout.promanager_project_item_receipt_info) {

        override fun convert(holder: ViewHolder, t: SeekInvoiceCellModel, position: Int, payloads: MutableList<Any>?) {
            holder.setText(R.id.receipt_b_name, t.tax_title)
            holder.setText(R.id.receipt_num, "纳税人识别号: ${t.invoice_codes}")

            holder.setText(R.id.receipt_pay_money, t.tax_money.toString())
            holder.setText(R.id.receipt_tax_money, t.tax_money_rate.toString())

            holder.setText(R.id.receipt_content, t.tax_content)
        }
    }

    /**
     * One row per payment; unlike statements, the attachment label is always shown here, whatever
     * the data holds.
     */
    inner class PaymentDataAdapter : CommonAdapter<SeekPayListModel>(this@ProManagerProjectDetailPage, paymentList, R.layout.promanager_project_item_payment_info) {

        override fun convert(holder: ViewHolder, t: SeekPayListModel, position: Int, payloads: MutableList<Any>?) {
            holder.setText(R.id.payment_name, t.payee)
            holder.setText(R.id.payment_resolve_id, "所属结算单: ${t.contract_id}")
            holder.setText(R.id.payment_money, t.money.toString())
            holder.setText(R.id.payment_time, t.pay_time)

            holder.setVisible(R.id.tv_attach_view,true)
            //隐藏下拉列表
            holder.setVisible(R.id.to_attach_detail, false)
            //设置显示隐藏
            holder.setOnClickListener(R.id.to_show_attach) {
                // Same toggle as in statements: VISIBLE becomes GONE, and any other state becomes
                // VISIBLE.
                val container = holder.itemView.findViewById<LinearLayout>(R.id.to_attach_detail)
                if (container.visibility == View.VISIBLE) {
                    container.visibility = View.GONE
                } else {
                    container.visibility = View.VISIBLE
                }
            }
            //跳转到付款详情
            holder.setOnClickListener(R.id.to_attach_detail) {
                // The panel is collapsed before leaving, so the row shows it closed when the user
                // comes back.
                holder.setVisible(R.id.to_attach_detail, false)

                val intent = Intent(this@ProManagerProjectDetailPage, ProManagerPaymentDetailPage::class.java)
                // The payment detail page is keyed by the payment's contract_id, passed under the
                // "contractId" extra.
                intent.putExtra("contractId", t.contract_id)
                startActivity(intent)

            }

        }
    }
}
