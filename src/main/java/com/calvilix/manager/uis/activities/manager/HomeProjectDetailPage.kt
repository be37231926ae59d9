/*
 * Activity that loads one need's details by the "need_id" extra and fills the page with them.
 * initViewData fetches asynchronously through NeedModel. On a non-null result it stores the data
 * in detailInfo, then calls bindDetail and bindMachine, which both read that field. The machine
 * rows come from dataList, which the inner adapter holds by reference. A null result shows a
 * warning and closes the page.
 */
package com.calvilix.manager.uis.activities.manager

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.calvilix.manager.R
import com.calvilix.manager.datamodel.needs.HomeNeedDetailInfo
import com.calvilix.manager.datamodel.needs.HomeNeedMachineDetail
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.utils.StringExt
import com.solvotro.common.widget.recyclerview.XRecyclerView
import com.solvotro.common.widget.recyclerview.adapter.CommonAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder
import com.solvotro.net.NeedModel

class HomeProjectDetailPage : BaseActivity() {
    /**
     * The adapter reads this same list, so clearing and refilling it changes the rows shown.
     */
    var dataList = ArrayList<HomeNeedMachineDetail>()
    /**
     * Assigned only in the take callback. Reading it before a non-null result arrives throws
     * UninitializedPropertyAccessException.
     */
    lateinit var detailInfo: HomeNeedDetailInfo

    override fun initView() {
        // Both included rows reuse the tv_pre and tv_value ids, so each is looked up inside its
        // own container.
        val payType = findViewById<View>(R.id.home_project_detail_pay)
        val workInfo = findViewById<View>(R.id.home_project_detail_work)
        payType.findViewById<TextView>(R.id.tv_pre).text = "结算周期"
        workInfo.findViewById<TextView>(R.id.tv_pre).text = "施工说明"
        findViewById<Button>(R.id.btn_to_auth).setOnClickListener {
            dialTo("4001234567")
        }

    }

    override fun initViewData() {
        // This may be null if the extra is missing; it is passed unchanged to NeedModel.
        val needId = intent.getStringExtra("need_id")
        NeedModel.getHomeNeedDetailInfo(needId, object : IDataBack<HomeNeedDetailInfo> {
            override fun take(t: HomeNeedDetailInfo?) {
                // A null result means the load failed, so the page warns and finishes, leaving
                // detailInfo unset.
                if (t == null) {
                    showWarningMsg("加载详情出错")
                    finish()
                    return
                } else {
                    // This must be assigned before both bind calls, because they read the field
                    // and not the parameter.
                    detailInfo = t
                    bindDetail()
                    bindMachine()
                }
            }
        })
    }

    fun bindDetail() {
        val detailInfo = this.detailInfo
        findViewById<TextView>(R.id.need_name).text = detailInfo.need_name
        findViewById<TextView>(R.id.need_addr).text = detailInfo.need_address
        findViewById<TextView>(R.id.need_time).text = detailInfo.need_time
        // need_type is a collection, and only its first entry becomes the tag. For example, two
        // entries show only the first, and a null or empty collection hides the tag.
        if (detailInfo.need_type == null || detailInfo.need_type.isEmpty()) {
            findViewById<TextView>(R.id.need_tag_tv).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.need_tag_tv).text = detailInfo.need_type.first()
        }
        findViewById<View>(R.id.home_project_detail_pay)
            .findViewById<TextView>(R.id.tv_value).text = detailInfo.need_paytype

        findViewById<View>(R.id.home_project_detail_work)
            .findViewById<TextView>(R.id.tv_value).text =
            if (StringExt.isNullOrEmpty(detailInfo.need_otherexplain)) "暂无" else detailInfo.need_otherexplain

        findViewById<XRecyclerView>(R.id.machine_list).layoutManager =
            LinearLayoutManager(this@HomeProjectDetailPage)
        // The list is cleared first so that binding again does not duplicate rows.
        dataList.clear()
        dataList.addAll(detailInfo.detail_list)
        findViewById<XRecyclerView>(R.id.machine_list).adapter = MachineInfoAdapter()
    }



    /**
     * This repeats bindDetail's list setup and runs after it, so these settings are the ones that
     * stay. It also turns off nested scrolling, load-more and pull-to-refresh.
     */
    private fun bindMachine() {
        findViewById<XRecyclerView>(R.id.machine_list).layoutManager =
            LinearLayoutManager(this@HomeProjectDetailPage)
        dataList.clear()
        dataList.addAll(detailInfo.detail_list)
        findViewById<XRecyclerView>(R.id.machine_list).isNestedScrollingEnabled = false
        findViewById<XRecyclerView>(R.id.machine_list).adapter = MachineInfoAdapter()
        findViewById<XRecyclerView>(R.id.machine_list).isLoadingMoreEnabled = false
        findViewById<XRecyclerView>(R.id.machine_list).isPullRefreshEnabled = false
    }

    /**
     * This class is inner so it can pass the activity as context and share its dataList. Each row
     * binds one HomeNeedMachineDetail.
     */
    inner class MachineInfoAdapter :
        CommonAdapter<HomeNeedMachineDetail>(
            this@HomeProjectDetailPage,
            dataList,
            R.layout.project_item_machine_info
        ) {


        override fun convert(
            holder: ViewHolder,
            machine: HomeNeedMachineDetail,
            position: Int,
            payloads: MutableList<Any>
        ) {
            holder.setText(R.id.tv_project_machine_name, machine.machine_type_size)
            holder.setText(R.id.tv_project_machine_enter_time, "进场日期: ${machine.machine_start_time}")
            holder.setText(R.id.tv_project_machine_spec, "设备规格: ${machine.machine_norm}")
            holder.setText(R.id.tv_project_work_count, machine.machine_unit_total)
            holder.setText(R.id.tv_project_work_unit, machine.machine_unit_total_name)
            // machine_num is converted with toString, unlike the other fields, which are passed as
            // they are.
            holder.setText(R.id.tv_project_machine_count, machine.machine_num.toString())
            holder.setText(R.id.tv_project_machine_unit, machine.machine_num_name)
        }

    }

    /**
     * Every id looked up in this page must exist in this layout, otherwise setting its text
     * throws.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_home_project_detail_info_page
    }

}
