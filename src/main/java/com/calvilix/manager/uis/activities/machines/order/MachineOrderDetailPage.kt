/*
 * Shows a machine rental order and lets the user confirm its quote. The order summary arrives as
 * JSON in the "list_data" intent extra. initViewData parses it into listData, fills the labelled
 * rows and the header, and shows the confirm bar only for status "1". It then fetches the machine
 * details by order_machine_id to fill machine_list. initView gives the six rows their captions and
 * wires the confirm button, whose click sends listData's total to savePrice, so that click depends
 * on listData already being parsed. Tapping a machine row opens MachineDetailPage for that
 * machine.
 */
package com.calvilix.manager.uis.activities.machines.order

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.machine.orders.MachineOrderListData
import com.calvilix.manager.datamodel.needs.RentOrderDetailInfo
import com.calvilix.manager.datamodel.needs.RentOrderMachineDetail
import com.calvilix.manager.uis.activities.machines.MachineDetailPage
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.utils.showToast
import com.solvotro.common.widget.DefaultClickableSpan
import com.solvotro.common.widget.recyclerview.adapter.CommonAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder
import com.solvotro.net.MachineOrderModel
import kotlinx.android.synthetic.main.activity_machine_order_detail_info_page.*

class MachineOrderDetailPage : BaseActivity() {
    // Shared with MachineOrderDetailAdapter by reference; it is cleared and refilled on each
    // successful detail load.
    var dataList = arrayListOf<RentOrderMachineDetail>()
    // Set only in initViewData; onConfirmClicked and loadDetailData both read it, so neither may
    // run before it is parsed.
    lateinit var listData : MachineOrderListData

    override fun initView() {
        // Each row container holds its own tv_pre and tv_value, so the ids are looked up inside
        // the row; a lookup on the activity alone could not tell the six rows apart.
        findViewById<View>(R.id.view_addr).findViewById<TextView>(R.id.tv_pre).text = "施工地点"
        findViewById<View>(R.id.view_type).findViewById<TextView>(R.id.tv_pre).text = "工程类型"
        findViewById<View>(R.id.view_period).findViewById<TextView>(R.id.tv_pre).text = "结算周期"
        findViewById<View>(R.id.view_desc).findViewById<TextView>(R.id.tv_pre).text = "施工说明"
        findViewById<View>(R.id.view_time).findViewById<TextView>(R.id.tv_pre).text = "创建时间"
        findViewById<View>(R.id.view_order_id).findViewById<TextView>(R.id.tv_pre).text = "订单号"

        // Values stay blank until initViewData fills them from listData.
        findViewById<View>(R.id.view_addr).findViewById<TextView>(R.id.tv_value).text = ""
        findViewById<View>(R.id.view_type).findViewById<TextView>(R.id.tv_value).text = ""
        findViewById<View>(R.id.view_period).findViewById<TextView>(R.id.tv_value).text = ""
        findViewById<View>(R.id.view_desc).findViewById<TextView>(R.id.tv_value).text = ""
        findViewById<View>(R.id.view_time).findViewById<TextView>(R.id.tv_value).text = ""
        findViewById<View>(R.id.view_order_id).findViewById<TextView>(R.id.tv_value).text = ""
        tv_need_name.text = ""
        tv_status.text = ""

        setConfirmTips(confirm_tips)
        confirm_btn.setOnClickListener {
            onConfirmClicked()
        }
    }

    private fun onConfirmClicked() {
        // Sends the order's summed amount as a string. On success, RESULT_OK tells the caller the
        // quote was confirmed before the page closes; on failure the page stays open so the user
        // can retry.
        MachineOrderModel.savePrice(listData.order_machine_id,listData.allNeedMoneySum.toString(),object :IDataBack<Boolean>{
            override fun take(info: Boolean) {
                if (info) {
                    showToast("确认报价成功")
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    showToast("确认报价失败")
                }
            }
        })
    }

    // Builds the agreement line with three spans (two colours and one click) and makes the
    // TextView react to taps on it.
    private fun setConfirmTips(tv:TextView) {
        val tips = "点击「确认报价」则表示您已阅读并同意《示例平台机械预订报价原则》"
        val ss = SpannableString(tips)

        // highlight the button name 「确认报价」
        val jlHtColor = ForegroundColorSpan(Color.parseColor("#0262FF"))
        // In tips, index 2 is 「 and index 8 is 则, so the exclusive range 2..8 colours 「确认报价」
        // including both brackets.
        ss.setSpan(jlHtColor,2,8,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // the rules title from 《 to the end opens the web page
        val ylHtColor = ForegroundColorSpan(Color.parseColor("#0262FF"))
        val ylSpan = object :DefaultClickableSpan(){
            override fun onClick(widget: View) {
                gotoWebView("报价原则","https://file.example/static/yuleh5.html")
            }
        }
        // Index 18 is 《, so both the click span and its colour run from that bracket to the end of
        // the string; both indices must change if the tips text changes.
        ss.setSpan(ylSpan,18,ss.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(ylHtColor,18,ss.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        tv.text = ss
        // Without LinkMovementMethod, taps on the TextView would not reach the clickable span.
        tv.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun initViewData() {
        // The order is parsed once here; every later read of the order, including the confirm
        // request, uses this object.
        listData = Gson().fromJson(intent.getStringExtra("list_data"),MachineOrderListData::class.java)

        findViewById<View>(R.id.view_addr).findViewById<TextView>(R.id.tv_value).text = listData.address
        findViewById<View>(R.id.view_type).findViewById<TextView>(R.id.tv_value).text = listData.work_demand
        // The settlement period and the description are fixed texts, not read from listData.
        findViewById<View>(R.id.view_period).findViewById<TextView>(R.id.tv_value).text = "日结"
        findViewById<View>(R.id.view_desc).findViewById<TextView>(R.id.tv_value).text = "暂无"
        findViewById<View>(R.id.view_time).findViewById<TextView>(R.id.tv_value).text = listData.create_time
        findViewById<View>(R.id.view_order_id).findViewById<TextView>(R.id.tv_value).text = listData.advance_order_num
        tv_need_name.text = listData.name
        tv_status.text = listData.statusStr

        // This is a string comparison, so the confirm bar shows only when status is exactly "1";
        // any other status hides it.
        if ("1" == listData.status) {
            action_view.visibility = View.VISIBLE
        } else {
            action_view.visibility = View.GONE
        }

        loadDetailData()
    }

    private fun loadDetailData() {
        MachineOrderModel.getRentProjectDetail(listData.order_machine_id,object : IDataBack<RentOrderDetailInfo> {
            override fun take(info: RentOrderDetailInfo?) {
                // A null detail leaves nothing to list, so the page closes after the toast; the
                // return keeps the adapter setup below from running.
                if(info==null) {
                    showToast("请求详情出错")
                    finish()
                    return
                }

                dataList.clear()
                dataList.addAll(info.detailjson)
                // The layout manager and a new adapter are set on each successful load, so the
                // list is bound only once its data exists. Pull-to-refresh and load-more are
                // turned off because the whole detail comes from one call.
                machine_list.layoutManager = LinearLayoutManager(this@MachineOrderDetailPage)
                machine_list.adapter = MachineOrderDetailAdapter()
                machine_list.setPullRefreshEnabled(false)
                machine_list.setLoadingMoreEnabled(false)
            }
        })
    }

    inner class MachineOrderDetailAdapter :CommonAdapter<RentOrderMachineDetail>(this@MachineOrderDetailPage,dataList,R.layout.machine_order_detail_data_item) {
        override fun convert(
            holder: ViewHolder,
            data: RentOrderMachineDetail,
            position: Int,
            payloads: MutableList<Any>?
        ) {
            // Each item shows only the first entry of machinelist; first() throws
            // NoSuchElementException if that list is empty.
            val machine = data.machinelist.first()
            holder.setText(R.id.tv_need_machine_name,data.type_detail_name)
            holder.setText(R.id.tv_need_machine_norm,"设备规格: "+data.normStr)
            // total and unitname are joined with no separator, e.g. total 10 and unitname u give
            // "总工作量: 10u".
            holder.setText(R.id.tv_need_machine_total,"总工作量: "+data.total+data.unitname)
            holder.setText(R.id.tv_need_machine_starttime,"进场日期: "+data.start_time)
            holder.setText(R.id.tv_machine_name,machine.name)
            holder.setText(R.id.tv_machine_price,"￥"+machine.money)
            holder.setText(R.id.tv_machine_model,machine.brands_model)

            val machineImg = holder.getView(R.id.machine_image) as ImageView
            Glide.with(this@MachineOrderDetailPage).load(machine.jxzj_thumb).into(machineImg)
            // The row click opens the same first machine whose name, price and image are shown.
            holder.itemView.setOnClickListener {
                toMachineDetail(machine.machine_id)
            }
        }
    }

    private fun toMachineDetail(machineId: String) {
        // Starts MachineDetailPage with the id passed under the "machine_id" extra key.
        val intent = Intent(this,MachineDetailPage::class.java)
        intent.putExtra("machine_id",machineId)
        startActivity(intent)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_machine_order_detail_info_page
    }
}
