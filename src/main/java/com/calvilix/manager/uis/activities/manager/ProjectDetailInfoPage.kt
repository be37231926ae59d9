/*
 * Shows one project need fetched by need_id and lets the user act on it according to the status
 * passed in. initView labels the rows and wires the buttons. initViewData then reads the intent
 * extras and requests the detail through NeedModel. Once the detail arrives it is stored in
 * detailInfo, and the header rows, the machine list and the image strip are filled in that order.
 * The machine and image rows come from dataList and imageList, which the inner adapters are built
 * over. Cancel and edit return RESULT_OK with a marker extra, while confirm saves the price for
 * bagCode through MachineOrderModel and returns RESULT_OK only on success.
 */
package com.calvilix.manager.uis.activities.manager

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.needs.NeedDetailInfo
import com.calvilix.manager.datamodel.needs.NeedDetailMachineInfo
import com.calvilix.manager.datamodel.needs.NeedDetailRequiredMachineInfo
import com.calvilix.manager.uis.activities.machines.MachineDetailPage
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.utils.showToast
import com.solvotro.common.widget.DefaultClickableSpan
import com.solvotro.common.widget.recyclerview.XRecyclerView
import com.solvotro.common.widget.recyclerview.adapter.CommonAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder
import com.solvotro.net.MachineOrderModel
import com.solvotro.net.NeedModel

class ProjectDetailInfoPage : BaseActivity() {

    /**
     * Set only in the detail callback, and the bind methods that read it are called only after
     * that assignment; reading it earlier would throw UninitializedPropertyAccessException.
     */
    lateinit var detailInfo: NeedDetailInfo
    /**
     * Taken from the bagcode extra and sent as the key when the price is confirmed.
     */
    var bagCode: String = ""
    /**
     * Taken from the status extra; bindDetail compares it with exact status texts to decide which
     * button bar becomes visible.
     */
    var statusStr: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_project_detail_info_page
    }

    /**
     * Each row view holds its own tv_pre and tv_value, so the inner ids are looked up within that
     * row rather than on the whole page.
     */
    override fun initView() {
        // init preText
        findViewById<View>(R.id.view_addr).findViewById<TextView>(R.id.tv_pre).text = "施工地点"
        findViewById<View>(R.id.view_type).findViewById<TextView>(R.id.tv_pre).text = "工程类型"
        findViewById<View>(R.id.view_period).findViewById<TextView>(R.id.tv_pre).text = "结算周期"
        findViewById<View>(R.id.view_desc).findViewById<TextView>(R.id.tv_pre).text = "施工说明"
        findViewById<View>(R.id.view_time).findViewById<TextView>(R.id.tv_pre).text = "创建时间"
        findViewById<View>(R.id.view_companyname).findViewById<TextView>(R.id.tv_pre).text = "公司名称"
        findViewById<View>(R.id.view_person).findViewById<TextView>(R.id.tv_pre).text = "联系人"
        findViewById<View>(R.id.view_phone).findViewById<TextView>(R.id.tv_pre).text = "联系方式"

        // format empty view
        findViewById<TextView>(R.id.tv_need_name).text = ""
        // Values are blanked so nothing shows before bindDetail fills them from the loaded detail.
        findViewById<TextView>(R.id.tv_need_id).text = ""
        findViewById<View>(R.id.view_addr).findViewById<TextView>(R.id.tv_value).text = ""
        findViewById<View>(R.id.view_type).findViewById<TextView>(R.id.tv_value).text = ""
        findViewById<View>(R.id.view_period).findViewById<TextView>(R.id.tv_value).text = ""
        findViewById<View>(R.id.view_desc).findViewById<TextView>(R.id.tv_value).text = ""
        findViewById<View>(R.id.view_time).findViewById<TextView>(R.id.tv_value).text = ""
        findViewById<View>(R.id.view_companyname).findViewById<TextView>(R.id.tv_value).text = ""
        findViewById<View>(R.id.view_person).findViewById<TextView>(R.id.tv_value).text = ""
        findViewById<View>(R.id.view_phone).findViewById<TextView>(R.id.tv_value).text = ""


        // Init Action
        findViewById<TextView>(R.id.tv_status).text = statusStr


        // Confirm goes through a server request, while cancel and edit only report back to the
        // caller.
        findViewById<Button>(R.id.confirm_btn).setOnClickListener {
            onConfirmClicked()
        }
        findViewById<Button>(R.id.cancel_btn).setOnClickListener {
            onActionClicked("cancel")
        }
        findViewById<Button>(R.id.edit_btn).setOnClickListener {
            onActionClicked("edit")
        }


        // The agreement line under the confirm button is styled and made tappable here.
        val confirmTips = findViewById<TextView>(R.id.confirm_tips)
        this.setConfirmTips(confirmTips)
    }

    /**
     * Colours the bracketed 「确认租机」 at offsets 2 to 8, and makes the bracketed title from offset 18
     * to the end both coloured and clickable, opening the pricing rules in a web view.
     */
    private fun setConfirmTips(tv: TextView) {
        val content = SpannableString("点击「确认租机」则表示您已阅读并同意《星河平台机械预订报价原则》")
        content.setSpan(
            ForegroundColorSpan(Color.parseColor("#0262FF")),
            2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Offsets are tied to the exact sentence above, so changing its wording means recounting
        // them; for example, 《 sits at index 18.
        content.setSpan(object : DefaultClickableSpan() {
            override fun onClick(widget: View) {
                gotoWebView("报价原则", "https://files.example/static/yuleh5.html")
            }
        }, 18, content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        content.setSpan(
            ForegroundColorSpan(Color.parseColor("#0262FF")),
            18, content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv.text = content
        // Without LinkMovementMethod the TextView would not pass taps on to the clickable span.
        tv.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Returns RESULT_OK with one extra whose key is the action name and whose value is "1", so the
     * caller tells cancel from edit by which key is present; no request is made here.
     */
    private fun onActionClicked(action: String) {
        val resultIntent = Intent()
        resultIntent.putExtra(action, "1")
        setResult(Activity.RESULT_OK, resultIntent)
        this.finish()
    }

    /**
     * Sends bagCode to saveProjectPrice. On true the page closes with RESULT_OK and no data, while
     * false or null keeps the page open with a retry toast so the user can tap again.
     */
    private fun onConfirmClicked() {
        MachineOrderModel.saveProjectPrice(
            bagCode,
            object : IDataBack<Boolean> {
                override fun take(t: Boolean?) {
                    if (t == true) {
                        showToast(this@ProjectDetailInfoPage, "确认成功")
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        showToast(this@ProjectDetailInfoPage, "确认失败，请重试")
                    }
                }
            })
    }

    override fun initViewData() {
        // All three extras are required: status and bagcode are force-unwrapped here and need_id
        // at the request, so a missing one throws NullPointerException.
        val needId = intent.getStringExtra("need_id")
        statusStr = intent.getStringExtra("status")!!
        bagCode = intent.getStringExtra("bagcode")!!
        NeedModel.getNeedDetailInfo(needId!!, object : IDataBack<NeedDetailInfo> {
            override fun take(t: NeedDetailInfo?) {
                // A null result means the detail could not be loaded, so the page warns and closes
                // rather than binding empty data.
                if (t == null) {
                    showWarningMsg("加载详情出错")
                    finish()
                    return
                }
                detailInfo = t
                // bindDetail, bindMachine and bindAttach run in this order, each reading the
                // detailInfo just stored.
                bindDetail()
                bindMachine()
                bindAttach()
            }
        })
    }

    /**
     * Hides the attachment block when imgs is null or empty. Otherwise it splits the
     * comma-separated string into imageList, so "a.jpg,b.jpg" gives two images in a horizontal
     * list.
     */
    private fun bindAttach() {
        if (detailInfo.needjson.imgs.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.image_attach_view).visibility = View.GONE
            return
        } else {
            findViewById<LinearLayout>(R.id.image_attach_view).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.image_attach_list).layoutManager =
                LinearLayoutManager(this, LinearLayout.HORIZONTAL, false)
            // The adapter is attached before imageList is filled, so notifyDataSetChanged is
            // called afterwards to redraw with the new entries.
            findViewById<RecyclerView>(R.id.image_attach_list)
                .adapter = ProjectDetailAttachAdapter()
            imageList.addAll(detailInfo.needjson.imgs.split(","))
            findViewById<RecyclerView>(R.id.image_attach_list).adapter?.notifyDataSetChanged()
        }
    }

    private fun bindMachine() {
        // dataList is filled before the adapter is chosen because the choice looks at its first
        // item.
        findViewById<XRecyclerView>(R.id.machine_list).layoutManager = LinearLayoutManager(this)
        dataList.addAll(detailInfo.needjson.detailjsons)
        // Only the first item picks the adapter for every row; with no items the plain rows are
        // used.
        val first = dataList.firstOrNull()
        if (first != null && !first.machinelist.isNullOrEmpty()) {
            // Every row is then bound with its first machine; a row without one shows no machine.
            findViewById<XRecyclerView>(R.id.machine_list).adapter = NeedOrderMachindeInfoAdapter()
        } else {
            findViewById<XRecyclerView>(R.id.machine_list).adapter = MachineInfoAdapter()
        }
        // Paging and pull-to-refresh are turned off since the whole list comes from the one detail
        // response.
        findViewById<XRecyclerView>(R.id.machine_list).isLoadingMoreEnabled = false
        findViewById<XRecyclerView>(R.id.machine_list).isPullRefreshEnabled = false
    }

    /**
     * Lists handed to the adapters when they are built; the bind methods only add to them.
     */
    var imageList = ArrayList<String>()
    var dataList = ArrayList<NeedDetailMachineInfo>()

    /**
     * Row for a requirement with an offered machine. The requirement's name, spec, workload and
     * start date go on top, and the machine's name, price, model and thumbnail go below.
     */
    inner class NeedOrderMachindeInfoAdapter :
        CommonAdapter<NeedDetailMachineInfo>(
            this@ProjectDetailInfoPage,
            dataList,
            R.layout.need_order_detail_machine_data_item
        ) {
        override fun convert(
            holder: ViewHolder,
            t: NeedDetailMachineInfo,
            position: Int,
            payloads: MutableList<Any>?
        ) {
            val machineData = if (t.machinelist.isNullOrEmpty()) NeedDetailRequiredMachineInfo()
                else t.machinelist.first()
            holder.setText(R.id.tv_need_machine_name, t.type_detail_name.toString())
            holder.setText(R.id.tv_need_machine_norm, "设备规格: ${t.getNormStr()}")
            // Total and unit are joined with no space, so "100" and "方" give 总工作量: 100方.
            holder.setText(R.id.tv_need_machine_total, "总工作量: ${t.total + t.unitname}")
            holder.setText(R.id.tv_need_machine_starttime, "进场日期: ${t.start_time}")
            holder.setText(R.id.tv_machine_name, machineData.name)
            holder.setText(R.id.tv_machine_price, "￥${machineData.money}")
            holder.setText(R.id.tv_machine_type, machineData.brands_model)
            val imageView = holder.getView<ImageView>(R.id.machine_image)
            // Glide loads the machine thumbnail into the row's image view, tied to this activity.
            Glide.with(this@ProjectDetailInfoPage).load(machineData.jxzj_thumb).into(imageView)
            // Tapping the row opens the detail of the machine shown in it.
            holder.itemView.setOnClickListener {
                toMachineDetail(machineData.machine_id)
            }
        }
    }

    /**
     * Shows one thumbnail per entry of imageList, loaded by Glide from the string as given; the
     * row's tap listener does nothing.
     */
    inner class ProjectDetailAttachAdapter :
        CommonAdapter<String>(
            this@ProjectDetailInfoPage,
            imageList,
            R.layout.activity_project_detail_attach_image_item
        ) {
        override fun convert(
            holder: ViewHolder,
            imageFile: String,
            position: Int,
            payloads: MutableList<Any>?
        ) {
            val imageView = holder.getView<ImageView>(R.id.type_img)
            Glide.with(this@ProjectDetailInfoPage).load(imageFile).into(imageView)
            holder.itemView.setOnClickListener {
            }
        }
    }

    /**
     * Row used when the first requirement has no offered machine. It shows name, start date and
     * spec, then workload and machine count, with each value and its unit in separate views.
     */
    inner class MachineInfoAdapter :
        CommonAdapter<NeedDetailMachineInfo>(
            this@ProjectDetailInfoPage,
            dataList,
            R.layout.project_item_machine_info
        ) {
        override fun convert(
            holder: ViewHolder,
            machine: NeedDetailMachineInfo,
            position: Int,
            payloads: MutableList<Any>?
        ) {
            holder.setText(R.id.tv_project_machine_name, machine.type_detail_name)
            holder.setText(R.id.tv_project_machine_enter_time, "进场日期: ${machine.start_time}")
            holder.setText(R.id.tv_project_machine_spec, "设备规格: ${machine.getNormStr()}")
            holder.setText(R.id.tv_project_work_count, machine.total)
            holder.setText(R.id.tv_project_work_unit, machine.unitname)
            holder.setText(R.id.tv_project_machine_count, machine.number)
            holder.setText(R.id.tv_project_machine_unit, machine.number_unit)
        }
    }

    /**
     * Fills the header rows from detailInfo.needjson; the description row always shows 暂无,
     * whatever the data holds.
     */
    fun bindDetail() {
        val needJsons = detailInfo.needjson
        findViewById<TextView>(R.id.tv_need_name).text = needJsons.project_name
        findViewById<TextView>(R.id.tv_need_id).text = "订单号: ${needJsons.advance_order_num}"
        findViewById<View>(R.id.view_addr).findViewById<TextView>(R.id.tv_value).text =
            needJsons.area
        findViewById<View>(R.id.view_type).findViewById<TextView>(R.id.tv_value).text =
            needJsons.work_demand
        findViewById<View>(R.id.view_period).findViewById<TextView>(R.id.tv_value).text =
            needJsons.pay_type
        findViewById<View>(R.id.view_desc).findViewById<TextView>(R.id.tv_value).text = "暂无"
        findViewById<View>(R.id.view_time).findViewById<TextView>(R.id.tv_value).text =
            needJsons.advance_order_time
        findViewById<View>(R.id.view_companyname).findViewById<TextView>(R.id.tv_value).text =
            needJsons.need_company
        findViewById<View>(R.id.view_person).findViewById<TextView>(R.id.tv_value).text =
            needJsons.need_contacts
        findViewById<View>(R.id.view_phone).findViewById<TextView>(R.id.tv_value).text =
            needJsons.need_contacts_number
        findViewById<TextView>(R.id.tv_status).text = statusStr

        // Only 待确认 reveals action_view and only 待提交 reveals confirm_view. Nothing here hides
        // either bar, so any other status leaves both as the layout sets them.
        if ("待确认" == statusStr) {
            findViewById<LinearLayout>(R.id.action_view).visibility = View.VISIBLE
        } else if ("待提交" == statusStr) {
            findViewById<LinearLayout>(R.id.confirm_view).visibility = View.VISIBLE
        }
    }

    /**
     * Opens MachineDetailPage with the id under machine_id; this page stays on the stack, so going
     * back returns here.
     */
    private fun toMachineDetail(machineId: String) {
        val intent = Intent(this, MachineDetailPage::class.java)
        intent.putExtra("machine_id", machineId)
        startActivity(intent)
    }
}
