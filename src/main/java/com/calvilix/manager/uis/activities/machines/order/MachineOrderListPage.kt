/*
 * Shows the user's machine orders, filtered by a status tab, with per-tab count badges, and lets
 * them confirm a quote or open an order's detail or project page. The status comes from the
 * launching intent or the checked radio button, and each change clears the list and calls
 * loadListData. loadListData fetches the filtered orders and then refreshes the badge counts
 * through reloadCount. Responses land in listData, are filtered into mlistData and shown by
 * MOrderAdapter. Confirming a quote, or a RESULT_OK return from a detail page opened with request
 * code 2002, triggers another load.
 */
package com.calvilix.manager.uis.activities.machines.order

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.machine.orders.MachineOrderListData
import com.calvilix.manager.datamodel.machine.orders.MachineOrderListDataBody
import com.calvilix.manager.datamodel.needs.NeedListCountInfo
import com.calvilix.manager.uis.activities.machines.MachineDetailPage
import com.calvilix.manager.uis.activities.manager.ProManagerProjectDetailPage
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.utils.StringExt
import com.solvotro.common.utils.showToast
import com.solvotro.common.widget.DefaultClickableSpan
import com.solvotro.common.widget.recyclerview.XRecyclerView
import com.solvotro.common.widget.recyclerview.adapter.CommonAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder
import com.solvotro.net.MachineOrderModel

class MachineOrderListPage : BaseActivity() {

    /**
     * Current status filter sent with every list request; it stays empty unless the intent
     * supplies one or a tab is picked.
     */
    var status = ""

    /**
     * The adapter is built over this same list, so it is cleared and refilled in place and never
     * reassigned.
     */
    var mlistData = arrayListOf<MachineOrderListData>()
    lateinit var mAdapter: MOrderAdapter
    /**
     * Set only when a response arrives that is not null, and read only by bindData after that.
     */
    lateinit var listData: MachineOrderListDataBody

    override fun getLayoutId(): Int {
        return R.layout.activity_machine_order_list_page
    }

    override fun initView() {
        findViewById<XRecyclerView>(R.id.data_view).run {
            layoutManager = LinearLayoutManager(this@MachineOrderListPage)
            mAdapter = MOrderAdapter()
            adapter = mAdapter
            // Pull refresh starts off and is turned on only after the first response arrives.
            setPullRefreshEnabled(false)
            setLoadingMoreEnabled(false)
            setLoadingListener(object : XRecyclerView.LoadingListener {
                override fun onRefresh() {
                    loadListData()
                }

                override fun onLoadMore() {
                }

            })
        }
        // Read before initViewData so the matching tab can be checked there.
        if (intent.hasExtra("status")) {
            status = intent.getStringExtra("status")!!
        }

    }

    override fun initViewData() {
        if (!StringExt.isNullOrEmpty(status)) {
            // Only "1", "3" and "4" map to tabs, to the first, second and third button in that
            // order; any other value leaves no tab checked but is still sent as the filter.
            if (status == "1") {
                findViewById<RadioGroup>(R.id.rg_group_view).check(R.id.rb_type_1)
            }else if (status == "3"){
                findViewById<RadioGroup>(R.id.rg_group_view).check(R.id.rb_type_2)
            }else if (status == "4"){
                findViewById<RadioGroup>(R.id.rg_group_view).check(R.id.rb_type_3)
            }
        }
        // The listener is attached after the initial check so that check does not fire
        // clearAndReload; the single first load happens below. Each button's tag holds the status
        // value it stands for.
        findViewById<RadioGroup>(R.id.rg_group_view).setOnCheckedChangeListener { group, i ->
            status = findViewById<RadioButton>(i).tag.toString()
            clearAndReload()
        }
        loadListData()
    }

    private fun clearAndReload() {
        // Badges are hidden here until the counts are fetched again.
        findViewById<TextView>(R.id.tv_view_1_count).visibility = View.GONE
        findViewById<TextView>(R.id.tv_view_2_count).visibility = View.GONE
        findViewById<TextView>(R.id.tv_view_3_count).visibility = View.GONE

        // Emptying the list right away keeps the old tab's rows from showing while the new request
        // is pending.
        mlistData.clear()
        mAdapter.notifyDataSetChanged()

        loadListData()

    }

    fun loadListData() {
        // Disabling pull refresh until the callback re-enables it keeps a second pull from
        // starting while this request is in flight.
        findViewById<XRecyclerView>(R.id.data_view).setPullRefreshEnabled(false)
        MachineOrderModel.getMachineOrderList(
            status,
            object : IDataBack<MachineOrderListDataBody> {
                override fun take(t: MachineOrderListDataBody?) {
                    findViewById<XRecyclerView>(R.id.data_view).refreshComplete()
                    findViewById<XRecyclerView>(R.id.data_view).setPullRefreshEnabled(true)
                    // A null body is treated as a failed request, and the whole page closes after
                    // the warning.
                    if (null == t) {
                        showWarningMsg("请求出错")
                        finish()
                        return
                    }
                    listData = t
                    bindData()
                }
            })
        // Counts are requested at the same moment as the list, without waiting for it, so the two
        // callbacks may arrive in either order.
        reloadCount()
    }

    private fun bindData() {
        mlistData.clear()
        // Orders with no detailjson entries are dropped so that convert can call first() and
        // last() on detailjson without it being empty.
        mlistData.addAll(listData.list.filter {
            !it.detailjson.isNullOrEmpty()
        })

        mAdapter.notifyDataSetChanged()
    }

    inner class MOrderAdapter :
        CommonAdapter<MachineOrderListData>(this, mlistData, R.layout.machine_order_list_item_view) {
        override fun convert(
            holder: ViewHolder,
            t: MachineOrderListData,
            position: Int,
            payloads: MutableList<Any>
        ) {
            (holder.getView(R.id.need_type_img) as ImageView).setImageResource(if (t.type == 0) R.mipmap.ic_need_machine_g else R.mipmap.ic_need_machine_z)
            holder.setText(R.id.ll_title_tv, t.name)
            holder.setText(R.id.tv_machine_order_status, t.statusStr)
            holder.setText(R.id.tv_company, "订单号: ${t.advance_order_num}")

            // Holders are recycled, so every optional view is hidden first and then shown again
            // only by the branches that need it.
            holder.setVisible(R.id.single_view, false)
            holder.setVisible(R.id.multi_view, false)
            holder.setVisible(R.id.warning_tips, false)
            //单个机械
            if (t.machinelistCount == 1) {
                val detailItem = t.detailjson.first()
                holder.setVisible(R.id.single_view, true)
                val firstMachine = detailItem.machinelist.first()

                val topView = holder.getView(R.id.single_view) as ViewGroup
                Glide.with(this@MachineOrderListPage).load(firstMachine.jxzj_thumb)
                    .into(topView.findViewById<ImageView>(R.id.machine_image))
                topView.findViewById<TextView>(R.id.tv_title).text = firstMachine.name
                topView.findViewById<TextView>(R.id.tv_content_msg).text =
                    firstMachine.brands_model
                topView.findViewById<TextView>(R.id.tv_machine_price).text = "单价￥: ${
                    firstMachine.money
                }元/${detailItem.unitname}"
            } else {
                //多个机械
                val detailItem = t.detailjson.first()
                holder.setVisible(R.id.multi_view, true)
                (holder.getView(R.id.multi_machine_1) as ViewGroup?)?.let { oneView ->
                    val firstMachine = detailItem.machinelist.first()
                    Glide.with(this@MachineOrderListPage).load(firstMachine.jxzj_thumb)
                        .into(oneView.findViewById<ImageView>(R.id.machine_image))
                    oneView.findViewById<TextView>(R.id.tv_title).text = firstMachine.name
                }
                val detailItem2nd = t.detailjson.last()
                (holder.getView(R.id.multi_machine_2) as ViewGroup?)?.let { twoView ->
                    val lastMachine = detailItem2nd.machinelist.last()
                    Glide.with(this@MachineOrderListPage).load(lastMachine.jxzj_thumb)
                        .into(twoView.findViewById<ImageView>(R.id.machine_image))
                    twoView.findViewById<TextView>(R.id.tv_title).text = lastMachine.name
                }

                holder.setText(R.id.tv_machine_count, "共" + t.machinelistCount + "台")

            }

            holder.setVisible(R.id.price_view, false)
            holder.setVisible(R.id.action_layout, false)
            holder.setVisible(R.id.tv_warning, false)

            // Status "1" shows the confirm-quote button with its agreement note. The
            // completed-order branch below runs afterwards, so if both match, its label and click
            // listener replace these.
            if ("1" == t.status) {
                holder.setVisible(R.id.price_view, false)
                holder.setVisible(R.id.action_layout, true)
                holder.setText(R.id.tv_action_msg, "")
                holder.setVisible(R.id.tv_none_msg, false)
                holder.setVisible(R.id.btn_two_func, true)
                holder.setText(R.id.btn_two_func, "确认报价")
                holder.setVisible(R.id.warning_tips, true)
                val warnTips = holder.getView(R.id.warning_tips) as TextView
                setConfirmTips(warnTips)
                holder.setOnClickListener(R.id.btn_two_func) {
                    onConfirmPrice(t)
                }
            }
            val warningMsg = t.warningMsg
            if (warningMsg.isNotEmpty()) {
                holder.setVisible(R.id.tv_warning, true)
                holder.setText(R.id.tv_warning, warningMsg)
            }

            if ("订单完成" == t.statusStr) {
                holder.setVisible(R.id.action_layout, true)
                holder.setText(R.id.tv_action_msg, "")
                holder.setVisible(R.id.tv_none_msg, false)
                holder.setVisible(R.id.btn_two_func, true)
                holder.setText(R.id.btn_two_func, "进入项目管理")
                holder.setOnClickListener(R.id.btn_two_func) {
                    toProjectDetailPage(t)
                }
            }
            holder.itemView.setOnClickListener {
                toDetailPage(t)
            }
        }
    }

    /**
     * Span offsets index into the fixed text. Characters 2 to 8 (end exclusive) cover the
     * bracketed button label, and 18 to the end cover the bracketed rules title. That title is
     * both coloured and clickable and opens the rules page.
     */
    private fun setConfirmTips(tv: TextView) {

        val text = "点击「确认报价」则表示您已阅读并同意《青禾田平台机械预订报价原则》"
        var ssb = SpannableString(text)
        ssb.setSpan(
            ForegroundColorSpan(Color.parseColor("#0262FF")),
            2,
            8,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ssb.setSpan(object : DefaultClickableSpan() {
            override fun onClick(widget: View) {
                gotoWebView("报价原则", "https://files.example/static/yuleh5.html")
            }
        }, 18, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        ssb.setSpan(
            ForegroundColorSpan(Color.parseColor("#0262FF")),
            18,
            ssb.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv.setText(ssb)
        // LinkMovementMethod is what makes the clickable span respond to taps.
        tv.movementMethod = LinkMovementMethod.getInstance()

    }


    private fun toMachineDetail(machineId: String) {
        var intent = Intent(this, MachineDetailPage::class.java)
        intent.putExtra("machine_id", machineId)
        startActivity(intent)
    }

    private fun toProjectDetailPage(t: MachineOrderListData) {
        var intent = Intent(this, ProManagerProjectDetailPage::class.java)
        intent.putExtra("need_id", t.needs_id)
        startActivity(intent)
    }

    private fun toDetailPage(t: MachineOrderListData) {
        // Only type 1 orders whose status text shows quoting open the match page, which receives
        // just needs_id. Every other order passes the whole item serialised to JSON with Gson.
        if (t.type == 1 && "报价中" == t.statusStr) {
            var intent = Intent(this, MachineMatchDetailPage::class.java)
            intent.putExtra("need_id", t.needs_id)
            // Both targets use request code 2002, so a RESULT_OK return from either reloads the
            // list in onActivityResult.
            startActivityForResult(intent, 2002)
        } else {
            var intent = Intent(this, MachineOrderDetailPage::class.java)
            intent.putExtra("list_data", Gson().toJson(t))
            startActivityForResult(intent, 2002)
        }
    }

    private fun onConfirmPrice(t: MachineOrderListData) {

        // The total is sent as a string together with the order's machine id. The callback's own t
        // parameter hides the order argument inside take.
        MachineOrderModel.savePrice(
            t.order_machine_id,
            t.allNeedMoneySum.toString(),
            object : IDataBack<Boolean> {
                override fun take(t: Boolean) {
                    if (t) {
                        this@MachineOrderListPage.showToast("确认报价成功")

                        // A successful confirmation reloads the current tab, which also refreshes
                        // the badge counts.
                        loadListData()
                    } else {
                        this@MachineOrderListPage.showToast("确认报价失败")
                    }
                }
            })
    }

    fun reloadCount() {
        MachineOrderModel.getRentOrderCount(object : IDataBack<NeedListCountInfo> {
            override fun take(t: NeedListCountInfo?) {
                // If the counts are missing, all three badges are hidden rather than left showing
                // stale numbers.
                if (null == t) {
                    findViewById<TextView>(R.id.tv_view_1_count).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_view_2_count).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_view_3_count).visibility = View.GONE
                    return
                }
                // A badge shows a positive count and is hidden at zero.
                if (t.preOrderCount > 0) {
                    findViewById<TextView>(R.id.tv_view_1_count).text = t.preOrderCount.toString()
                    findViewById<TextView>(R.id.tv_view_1_count).visibility = View.VISIBLE

                } else findViewById<TextView>(R.id.tv_view_1_count).visibility = View.GONE
                if (t.preContractCount > 0) {
                    findViewById<TextView>(R.id.tv_view_2_count).text =
                        t.preContractCount.toString()
                    findViewById<TextView>(R.id.tv_view_2_count).visibility = View.VISIBLE
                } else findViewById<TextView>(R.id.tv_view_2_count).visibility = View.GONE
                if (t.prePayCount > 0) {
                    findViewById<TextView>(R.id.tv_view_3_count).text = t.prePayCount.toString()
                    findViewById<TextView>(R.id.tv_view_3_count).visibility = View.VISIBLE
                } else findViewById<TextView>(R.id.tv_view_3_count).visibility = View.GONE
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK leave the list as it is.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == 2002) {
            //从详情返回
            clearAndReload()
        }
    }


}
