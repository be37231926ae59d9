/*
 * Each machine need from the server becomes one flat row list, which the adapter renders through
 * four row delegates chosen by item class. initViewData loads the header and the rows; the two
 * requests run independently of each other. While the rows load, agreedOrders collects the ids
 * that confirm later submits, and the confirm button is enabled only while that list is non-empty.
 * Every row action ends in reload, which fetches both the header and the rows again, so the page
 * always shows the server's state rather than local edits.
 */
package com.calvilix.manager.uis.activities.needs

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.calvilix.manager.R
import com.calvilix.manager.uis.activities.needs.model.MachineListInfoModel
import com.calvilix.manager.uis.activities.needs.model.MachineListInfoSubModel
import com.calvilix.manager.uis.activities.needs.model.MachineTipsModel
import com.calvilix.manager.uis.activities.needs.model.MatchConfirmNeedDetailInfo
import com.calvilix.manager.uis.activities.needs.model.OrderMachineInfoModel
import com.calvilix.manager.uis.activities.needs.model.TakePriceOrderResult
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.nxinterface.IResultDataBack
import com.solvotro.common.utils.showToast
import com.solvotro.common.widget.AlertDialog
import com.solvotro.common.widget.recyclerview.MultiItemTypeAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ItemViewDelegate
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder
import com.solvotro.net.NeedMatchModel
import kotlinx.android.synthetic.main.activity_need_match_detail_info_page.*

/**
 * The project manager's side of a direct-rent need's price talks: the owners' quotes per machine row,
 * refuse, counter-offer or accept each, then rent the accepted machines.
 */
class NeedMatchDetailPage : BaseActivity() {

    // Read from the "need_id" extra; it is "" when the extra is missing, and it is passed as-is to
    // every NeedMatchModel call.
    var needId = ""
    // Built in initView, which BaseActivity runs before initViewData, so loadOrderList always
    // finds it set.
    lateinit var adapter: MultiItemTypeAdapter<Any>
    // Holds need, order, action and tip models side by side; each delegate's isForViewType picks
    // its rows by runtime class.
    var dataList = arrayListOf<Any>()
    // Order ids with yijia_status 1 from the last load; confirm joins them with commas, so ["a",
    // "b"] is sent as "a,b".
    var agreedOrders = arrayListOf<String>()

    override fun getLayoutId(): Int = R.layout.activity_need_match_detail_info_page

    override fun initView() {
        needId = intent.getStringExtra("need_id") ?: ""
        adapter = MultiItemTypeAdapter(this, dataList)
        adapter.addItemViewDelegate(NeedInfoView())
        adapter.addItemViewDelegate(OrderInfoView())
        adapter.addItemViewDelegate(OrderResultView())
        adapter.addItemViewDelegate(TipView())
        order_list.layoutManager = LinearLayoutManager(this)
        order_list.adapter = adapter
        confirm_btn.setOnClickListener { onConfirmClicked() }
    }

    override fun initViewData() {
        // On any failure, or when the body is missing, the page shows a toast and closes.
        // showWarningMsg uses the application context, so the toast survives finish().
        NeedMatchModel.getNeedPriceDetailInfo(needId, IResultDataBack<MatchConfirmNeedDetailInfo> { result, t ->
            if (result && t != null) {
                bindDetail(t)
            } else {
                showWarningMsg("加载详情失败")
                finish()
            }
        })
        loadOrderList()
    }

    private fun bindDetail(t: MatchConfirmNeedDetailInfo) {
        tv_need_name.text = t.name
        tv_need_loc.text = "施工地点: " + t.address
        tv_need_endtime.text = "工期: " + t.expect_period
        // When matchprice is true, the text shows the deadline plus the days left from countdown;
        // otherwise a fixed closed notice is shown.
        tv_need_replyend.text = if (t.matchprice) "报价截止: ${t.replay_end_time} (剩余${t.countdown}天)" else "报价已截止"
        tv_price_count.text = "待机主报价 ${t.match_price_no_count}  待确认 ${t.match_price_yes_count}  已接受 ${t.match_price_ok_count}"
    }

    fun loadOrderList() {
        // Clearing before the request means stale rows and stale agreed ids are gone even if the
        // request fails. The notify stops the RecyclerView from keeping positions in a list that
        // is now empty.
        dataList.clear()
        agreedOrders.clear()
        adapter.notifyDataSetChanged()
        NeedMatchModel.getNeedMatchMachineList(needId, IResultDataBack<MachineListInfoModel> { result, t ->
            if (result && t != null) {
                // Each need is followed by its orders, and each order by its optional action row
                // and then its tip. Need A with o1 (action r1, tip p1) and o2 (neither) gives [A,
                // o1, r1, p1, o2].
                for (detailModel in t.details) {
                    dataList.add(detailModel)
                    for (orderModel in detailModel.orders) {
                        dataList.add(orderModel)
                        orderModel.getOrderResultModel()?.let { dataList.add(it) }
                        orderModel.getTipsModel()?.let { dataList.add(it) }
                        if (orderModel.yijia_status == 1) agreedOrders.add(orderModel.order_id)
                    }
                }
            } else {
                // A failed load leaves the list empty, so the empty view shows and confirm stays
                // disabled.
                showToast("没有订单数据")
            }
            adapter.notifyDataSetChanged()
            empty_view.visibility = if (dataList.isEmpty()) View.VISIBLE else View.GONE
            // Confirm can be pressed only if at least one order id was collected in this load.
            confirm_btn.isEnabled = agreedOrders.isNotEmpty()
        })
    }

    // Refetches both the header and the row list; the action and counter-offer callbacks call this
    // after the server answers.
    private fun reload() {
        initViewData()
    }

    private fun onConfirmClicked() {
        // Only a true result closes the page. False or null keeps it open with a warning, and the
        // current list is left unchanged.
        NeedMatchModel.confirmMachine(needId, agreedOrders.joinToString(","), IDataBack<Boolean> { ok ->
            if (ok == true) {
                showToast("提交成功")
                finish()
            } else {
                showWarningMsg("提交失败，请为每种机械接受一个报价")
            }
        })
    }

    // Header row for one machine need: type, size and count, then spec, workload and start time.
    inner class NeedInfoView : ItemViewDelegate<Any> {
        override fun isForViewType(item: Any, position: Int): Boolean = item is MachineListInfoSubModel
        override fun getItemViewLayoutId(): Int = R.layout.need_match_detail_need_item
        override fun convert(holder: ViewHolder, t: Any, position: Int, payloads: MutableList<Any>) {
            val model = t as MachineListInfoSubModel
            holder.setText(R.id.tv_need_machine_name, "${model.type_name} ${model.size_name}  ${model.number}台")
            holder.setText(R.id.tv_need_machine_info,
                "机械规格: ${model.getNormInfo()}  预估工作量: ${model.total}  预计进场: ${model.start_time}")
        }
    }

    inner class OrderInfoView : ItemViewDelegate<Any> {
        override fun isForViewType(item: Any, position: Int): Boolean = item is OrderMachineInfoModel
        override fun getItemViewLayoutId(): Int = R.layout.need_match_detail_order_item
        override fun convert(holder: ViewHolder, t: Any, position: Int, payloads: MutableList<Any>) {
            val model = t as OrderMachineInfoModel
            holder.setText(R.id.tv_machine_name, model.name)
            holder.setText(R.id.tv_machine_title, model.brand + " - " + model.model)
            holder.setText(R.id.tv_machine_loc, model.address)
            // money and unit are joined with no separator.
            holder.setText(R.id.tv_price, model.money + model.unit)
            holder.setText(R.id.tv_detail_status, model.getOrderStatus())
            // Glide loads the machine_jxzj image into the row's image view, tied to this
            // activity's lifecycle.
            Glide.with(this@NeedMatchDetailPage).load(model.machine_jxzj).into(holder.getView<ImageView>(R.id.machine_image))
        }
    }

    inner class OrderResultView : ItemViewDelegate<Any> {
        override fun isForViewType(item: Any, position: Int): Boolean = item is TakePriceOrderResult
        override fun getItemViewLayoutId(): Int = R.layout.need_match_detail_action_item
        override fun convert(holder: ViewHolder, t: Any, position: Int, payloads: MutableList<Any>) {
            val item = t as TakePriceOrderResult
            // Holders are recycled, so the counter-offer field is hidden on every bind; a field
            // opened on one row would otherwise appear on another.
            holder.setVisible(R.id.offer_money_view, false)
            // A button whose label is null or empty is hidden. The label text itself later decides
            // which action the click performs.
            for ((id, label) in listOf(R.id.left_btn to item.left_btn_str, R.id.center_btn to item.center_btn_str, R.id.right_btn to item.right_btn_str)) {
                holder.setText(id, label)
                holder.setVisible(id, !label.isNullOrEmpty())
                // The listener is set again on each bind so that it captures this row's item, not
                // the item the holder showed before.
                holder.setOnClickListener(id) { onActionClicked(holder, label, item) }
            }
            holder.setOnClickListener(R.id.price_confirm) {
                onNewPriceOffer(holder.getView<EditText>(R.id.offer_price_edit).text.toString(), item)
            }
        }

        private fun onNewPriceOffer(price: String, t: TakePriceOrderResult) {
            // Only text that parses as a double goes on: "12.5" passes, while "" and "abc" get a
            // toast and no request.
            if (price.toDoubleOrNull() == null) {
                showToast("请填写有效的价格")
                return
            }
            // order_id!! throws if the row has no order id. The list reloads after success and
            // failure alike, so the row shows what the server now holds.
            NeedMatchModel.proManagerOfferMoney(t.order_id!!, price, IDataBack<Boolean> { ok ->
                if (ok != true) showToast("报价失败")
                reload()
            })
        }

        private fun onActionClicked(holder: ViewHolder, type: String?, t: TakePriceOrderResult) {
            // The re-quote label only reveals the price field and opens no dialog. The refuse
            // label leads to refuse, and any other label leads to accept.
            if ("重新报价" == type) {
                holder.setVisible(R.id.offer_money_view, true)
                return
            }
            val refuse = "拒绝报价" == type
            AlertDialog(this@NeedMatchDetailPage).builder().setTitle("提示")
                .setMsg(if (refuse) "拒绝后该机械不再参与此工程，是否确认" else "确认接受此报价吗？")
                .setNegativeButton("取消") { }
                .setPositiveButton("确定") {
                    // The callback ignores the result and always reloads, so a failed refuse or
                    // accept just shows the unchanged row again.
                    val back = IDataBack<Boolean> { reload() }
                    if (refuse) NeedMatchModel.proMangerRefusePrice(t.order_id!!, back)
                    else NeedMatchModel.proManagerConfirmPrice(t.order_id!!, back)
                }.show()
        }
    }

    inner class TipView : ItemViewDelegate<Any> {
        override fun isForViewType(item: Any, position: Int): Boolean = item is MachineTipsModel
        override fun getItemViewLayoutId(): Int = R.layout.need_match_detail_tip_item
        override fun convert(holder: ViewHolder, t: Any, position: Int, payloads: MutableList<Any>) {
            // A tip row shows only the tips text of its MachineTipsModel.
            holder.setText(R.id.tip_info, (t as MachineTipsModel).tips)
        }
    }
}
