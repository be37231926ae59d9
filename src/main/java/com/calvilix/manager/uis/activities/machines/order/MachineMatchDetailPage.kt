/*
 * Shows one equipment need and the machine quotes matched to it, and lets the user accept a quote,
 * open the re-quote field or confirm a rejection. initViewData fetches the need header through
 * bindDetail and calls loadOrderList. loadOrderList flattens each requirement, its machine orders
 * and their optional action and tip objects into the shared dataList. MultiItemTypeAdapter then
 * picks one of the four inner delegates for each row by the row's runtime type. Changing the radio
 * selection changes status and reloads the list, and accepting or re-quoting a price reloads the
 * header and list through initViewData.
 */
package com.calvilix.manager.uis.activities.machines.order

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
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
import com.solvotro.net.MachineMatchModel
import kotlinx.android.synthetic.main.activity_machine_match_detail_info_page.*

class MachineMatchDetailPage : BaseActivity() {

    var needId="91e2f6b4a5c74b64ab144908a865db0e"
    // The adapter is built over this same list object, so clearing or adding to dataList and then
    // calling notifyDataSetChanged is what redraws the rows.
    lateinit var adapter: MultiItemTypeAdapter<Any>
    var dataList = arrayListOf<Any>()

    // Selects which list is requested; the value 1 also switches the empty image and the price
    // title in machine rows.
    var status = 3

    override fun getLayoutId(): Int {
        return R.layout.activity_machine_match_detail_info_page
    }

    override fun initView() {

        // The default needId is kept only when the launching intent carries no "need_id" extra.
        if(intent.hasExtra("need_id")){
            needId = intent.getStringExtra("need_id")!!
        }

        adapter = MultiItemTypeAdapter(this, dataList)
        adapter.addItemViewDelegate(MatchResultNeedInfoView())
        adapter.addItemViewDelegate(MatchResultMachineInfoView())
        adapter.addItemViewDelegate(MatchResultOfferPriceView())
        adapter.addItemViewDelegate(MatchResultTipView())
        order_list.layoutManager = LinearLayoutManager(this)
        order_list.adapter = adapter

        // Each radio button's tag must hold an integer string; it becomes the new status, and the
        // list is reloaded for it.
        rg_group_view.setOnCheckedChangeListener { radioGroup, i ->
            status = findViewById<RadioButton>(i).tag.toString().toInt()
            loadOrderList()
        }
    }

    override fun initViewData() {
        // The header request and loadOrderList run at the same time; if the header fails or
        // returns null, a warning is shown and the page closes, whatever the list request returns.
        MachineMatchModel.getMatchNeedDetailInfo(needId, IResultDataBack<MatchConfirmNeedDetailInfo> { result, t ->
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
        tv_need_replyend.text = "报价截止:${t.replay_end_time}"
        tv_need_replyend_end.text = "报价截止:${t.replay_end_time}"
        tv_status.text= "报价中"

        // end_view and progress_view are shown one at a time, depending on matchprice.
        end_view.visibility = if (!t.matchprice) View.VISIBLE else View.GONE
        progress_view.visibility = if (t.matchprice) View.VISIBLE else View.GONE

        price_yes.text = t.match_price_no_count.toString()
        price_yes.visibility =  if (t.match_price_no_count == 0) View.GONE else View.VISIBLE
        price_ok.text = t.match_price_yes_count.toString()
        price_ok.visibility =  if (t.match_price_yes_count == 0) View.GONE else View.VISIBLE

        // The countdown is shown as two single-digit views: for example, a countdown of "47" gives
        // num 47, ten 4 and bit 7.
        if (t.matchprice) {
            tv_num_0.text = "0"
            tv_num_1.text = "0"

            var num = 0

            // A null or non-numeric countdown leaves num at 0, so both digits show "0".
            if (t.countdown != null) {
                try {
                    num = (t.countdown!!).toInt()
                } catch (e: Exception) {
                }
            }
            val ten = num / 10
            val bit = num % 10
            tv_num_0.text = ten.toString()
            tv_num_1.text = bit.toString()
        }
    }

    // Clears the rows at once so the previous status's list is not shown while the request is
    // pending.
    fun loadOrderList() {

        offer_price_tip.visibility = View.GONE
        dataList.clear()
        adapter.notifyDataSetChanged()

        // Captured so the reply can be compared with the status selected when it arrives.
        val requestedStatus = status
        MachineMatchModel.getMachineMatchMachineList(needId, IResultDataBack<MachineListInfoModel> { result, t ->
            // A reply for a status no longer selected is dropped; a later reply replaces the rows
            // of an earlier one instead of adding to them.
            if (requestedStatus != status) return@IResultDataBack
            if (result && t != null) {
                this.dataList.clear()
                // Row order is each requirement, then for every one of its orders: the order
                // itself, its action row if any, then its tip if any.
                for(detailModel in t.details){
                    this.dataList.add(detailModel)
                    for(orderModel in detailModel.orders){
                        this.dataList.add(orderModel)
                        orderModel.getRentTakePriceOrderResult()?.let { this.dataList.add(it) }
                        orderModel.getTipsModel()?.let { this.dataList.add(it) }
                    }
                };adapter.notifyDataSetChanged()
                // Called after the rows are built, because onNewData decides between the list and
                // the empty view from dataList's size.
                onNewData()
            } else {
                showToast("没有订单数据")
                onEmptyData()
            }
        },status)
    }

    // The "not offered" image is used only when status is 1; every other status gets the generic
    // no-data image.
    fun onEmptyData() {
        empty_view.visibility = View.VISIBLE
        if(status == 1){
            empty_view.setImageResource(R.mipmap.ic_need_match_notoffer)
        }else{
            empty_view.setImageResource(R.mipmap.ic_need_match_no_data)
        }
    }

    fun onNewData() {
        // A successful reply with no details or orders still ends in the empty view.
        if (dataList.isEmpty()) {
            onEmptyData()
            return
        }
        empty_view.visibility = View.GONE
        offer_price_tip.visibility=View.VISIBLE
    }


    inner class MatchResultNeedInfoView : ItemViewDelegate<Any> {
        override fun isForViewType(item: Any, position: Int): Boolean {
            return (item is MachineListInfoSubModel)
        }
        override fun getItemViewLayoutId(): Int {
            return R.layout.need_order_result_need_item
        }
        /**
         * Binds one requirement row, with its details panel collapsed under an arrow toggle.
         */
        override fun convert(holder: ViewHolder, t: Any, position: Int, payloads: MutableList<Any>) {
            val model = t as MachineListInfoSubModel
            holder.setText(R.id.tv_need_machine_name, model.size_name)
            holder.setText(R.id.tv_need_machine_num, model.number.toString() + "台")
            holder.setText(R.id.tv_need_machine_work_total, "预估工作量：" + model.total)
            holder.setText(R.id.tv_need_machine_norm, "机械规格: " + model.getNormInfo())
            holder.setText(R.id.tv_need_machine_starttime, "预计进场时间: " + model.start_time)
            val arrow_indicator = holder.getView<ImageView>(R.id.arrow_indicator)
            val expand_view = holder.getView<LinearLayout>(R.id.expand_view)
            // Row views are recycled, so the panel and arrow are reset to collapsed on every bind;
            // otherwise a row could inherit another row's expanded state.
            expand_view.visibility = View.GONE
            arrow_indicator.setSelected(false)
            arrow_indicator.setOnClickListener(View.OnClickListener {
                arrow_indicator.setSelected(!arrow_indicator.isSelected())
                expand_view.visibility = if (arrow_indicator.isSelected()) View.VISIBLE else View.GONE
            })
        }

    }

    inner class MatchResultMachineInfoView : ItemViewDelegate<Any> {
        override fun isForViewType(item: Any, position: Int): Boolean {
            return item is OrderMachineInfoModel
        }

        override fun getItemViewLayoutId(): Int {
            return R.layout.need_order_result_machine_item
        }
        override fun convert(holder: ViewHolder, t: Any, position: Int, payloads: MutableList<Any>) {
            val model = t as OrderMachineInfoModel
            // Reads the activity's current status at bind time, so rows bound after a status
            // change get the matching title.
            holder.setText(R.id.price_title_tv,if(status==1) "最新报价" else "预估租赁价格")
            holder.setText(R.id.tv_machine_name, model.name)
            holder.setText(R.id.tv_machine_title, model.brand + " - " + model.model)
            holder.setText(R.id.tv_machine_loc, model.address)
            holder.setText(R.id.tv_detail_status, model.getRentTakePriceOrderStatus())
            holder.setText(R.id.tv_price, model.money)
            holder.setText(R.id.tv_price_unit, model.unit)
            holder.setText(R.id.match_msg, model.msg)
            val iv_v = holder.getView<ImageView>(R.id.machine_image)
            // Loads the machine image into the row's ImageView through Glide, bound to this
            // activity.
            Glide.with(this@MachineMatchDetailPage).load(model.machine_jxzj).into(iv_v)
        }

    }

    inner class MatchResultOfferPriceView : ItemViewDelegate<Any> {
        override fun isForViewType(item: Any, position: Int): Boolean {
            return item is TakePriceOrderResult
        }
        override fun getItemViewLayoutId(): Int {
            return R.layout.need_order_result_takeresult_item
        }

        /**
         * Binds the action row for one order: up to three labelled buttons plus a hidden
         * price-entry panel.
         */
        override fun convert(holder: ViewHolder, t: Any, position: Int, payloads: MutableList<Any>) {
            val item = t as TakePriceOrderResult
            val left_btn = item.left_btn_str
            val center_btn = item.center_btn_str
            val right_btn = item.right_btn_str
            holder.setText(R.id.left_btn, left_btn)
            holder.setText(R.id.center_btn, center_btn)
            holder.setText(R.id.right_btn, right_btn)

            // The entry panel starts hidden on each bind, so a recycled row does not keep it open.
            holder.setVisible(R.id.offer_money_view,false)
            // A button is shown only when its label is non-null and non-empty.
            holder.setVisible(R.id.left_btn,left_btn!=null && left_btn!!.length>0)
            holder.setVisible(R.id.center_btn,center_btn!=null && center_btn!!.length>0)
            holder.setVisible(R.id.right_btn,right_btn!=null && right_btn!!.length>0)

            // Each button passes its own label, and onActionClicked chooses the action from that
            // text.
            holder.setOnClickListener(R.id.left_btn) { _ ->
                onActionClicked(holder,left_btn,item)
            }
            holder.setOnClickListener(R.id.center_btn) { _ ->
                onActionClicked(holder,center_btn,item)
            }
            holder.setOnClickListener(R.id.right_btn) { _ ->
                onActionClicked(holder,right_btn,item)
            }
            holder.setOnClickListener(R.id.img_price_close) { _ ->
                holder.setVisible(R.id.offer_money_view,false)
            }
            // The typed text goes to onNewPriceOffer unchanged; validation happens there.
            holder.setOnClickListener(R.id.img_price_confirm) { _ ->
                var eid = holder.getView<EditText>(R.id.offer_price_edit)
                onNewPriceOffer(holder,eid.text.toString(),item)
            }
        }
        /**
         * Sends a new price for the order and reloads the page when the call returns, whatever the
         * outcome flag.
         */
        fun onNewPriceOffer(holder: ViewHolder, price:String,t:TakePriceOrderResult){
            if(price.length==0){
                showToast("请填写价格")
                return
            }
            // Parsing is only a check: "12.5" passes and is sent as the original string, while
            // "abc" shows a toast and stops.
            try{
                price.toDouble()
            }catch (e:Exception){
                showToast("请填写有效的价格")
                return
            }

            MachineMatchModel.machineMatchPrice(t.order_id!!, price, IDataBack { b ->
                initViewData()
            })
        }
        /**
         * Picks the action by comparing the button label with fixed strings, so the labels sent by
         * the server decide the behavior.
         */
        fun onActionClicked(holder: ViewHolder,type:String?,t:TakePriceOrderResult){

            // For this label, confirming the dialog only calls initViewData to reload the page.
            if("拒绝报价"== type){
                val alertD = AlertDialog(this@MachineMatchDetailPage).builder().setTitle("提示")
                alertD.setMsg("拒绝后不再继续接受此工程的报价，是否确认").setNegativeButton("取消") { }
                alertD.setPositiveButton("确定") {
                    initViewData()
                }.show()
                return
            }
            // Opens the price-entry panel in this row; the actual submission happens through
            // img_price_confirm.
            if("重新报价"== type){
                holder.setVisible(R.id.offer_money_view,true)
                return
            }

            // Any other label, null included, falls through to the accept dialog, which resubmits
            // the order's existing money as the price.
            val alertD = AlertDialog(this@MachineMatchDetailPage).builder().setTitle("提示")
            val re_msg = alertD.setMsg("确认接受此报价吗？").setNegativeButton("取消") { }
            re_msg.setPositiveButton("确定") {
                MachineMatchModel.machineMatchPrice(t.order_id!!, t.money!!, IDataBack { b ->
                    initViewData()
                })
            }.show()
        }

    }

    inner class MatchResultTipView : ItemViewDelegate<Any> {
        override fun isForViewType(item: Any, position: Int): Boolean {
            return item is MachineTipsModel
        }
        override fun getItemViewLayoutId(): Int {
            return R.layout.need_order_result_tip_item
        }
        override fun convert(holder: ViewHolder, t: Any, position: Int, payloads: MutableList<Any>) {
            // Shows the tip text for the order row just above it.
            holder.setText(R.id.tip_info, (t as MachineTipsModel).tips)
        }

    }

}
