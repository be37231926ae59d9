/*
 * Shows the user's machines with a status filter, a summary panel, four login-gated entry links
 * and three order-status badges. loadAllMachine copies the fetched machines into machineList, then
 * starts a separate request that fills the summary panel, then calls showFilterData, which refills
 * showDataList with the machines matching subType and notifies the adapter. The adapter was built
 * on showDataList itself, so that list is only cleared and refilled, never reassigned. onResume
 * refreshes the badges through reloadCount, then either reloads the machine list or, when logged
 * out, empties it.
 */
package com.calvilix.manager.uis.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.machine.MachineCountInfo
import com.calvilix.manager.datamodel.machine.MachineListInfo
import com.calvilix.manager.datamodel.machine.MachineResponseData
import com.calvilix.manager.datamodel.needs.NeedListCountInfo
import com.calvilix.manager.uis.activities.machines.MachineAddPage
import com.calvilix.manager.uis.activities.machines.MachineDetailPage
import com.calvilix.manager.uis.activities.machines.MachineListPage
import com.calvilix.manager.uis.activities.machines.MachineProjectListPage
import com.calvilix.manager.uis.activities.machines.order.MachineOrderListPage
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.widget.recyclerview.adapter.CommonAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder
import com.solvotro.net.MachineModel
import com.solvotro.net.MachineOrderModel
import com.solvotro.net.UrlConstant

/**
 * 功能描述：首页 机械 一级入口
 */
class MachineFragment : HLLBaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_machine_view_layout
    }

    /**
     * Created once in initView; null before then, so showFilterData's notify is skipped if it runs
     * earlier.
     */
    private var mMachineAdapter: MainMachineListDataAdapter? = null
    /**
     * Full, unfiltered result of the last successful list load; the source for every filter pass.
     */
    private var machineList = ArrayList<MachineListInfo>()
    /**
     * The adapter holds this exact list instance, so it is changed in place; assigning a new list
     * would leave the adapter showing the old one.
     */
    private var showDataList = ArrayList<MachineListInfo>()
    /**
     * Starts at -1 until a radio button is checked, then holds that button's tag; passed unchanged
     * to hasStatus on each machine.
     */
    private var subType = -1

    override fun initView() {
        // Badges start hidden and are shown only by reloadCount when a count is positive.
        view!!.findViewById<TextView>(R.id.tv_view_1_count).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.tv_view_2_count).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.tv_view_3_count).visibility = View.GONE
        //机械天眼
        view!!.findViewById<TextView>(R.id.to_machine_watch).setOnClickListener {
            if (loginCheckAndToPage()) {
                mMainActivity?.gotoWebView("机械天眼", UrlConstant.getMachineViewUrl())
            }
        }
        //机最工程
        view!!.findViewById<TextView>(R.id.to_machine_proj).setOnClickListener {
            if (loginCheckAndToPage()) {
                startActivity(Intent(activity, MachineProjectListPage::class.java))
            }
        }
        //我的机械
        view!!.findViewById<TextView>(R.id.to_machine_list).setOnClickListener {
            if (loginCheckAndToPage()) {
                startActivity(Intent(activity, MachineListPage::class.java))
            }
        }
        //添加机械
        view!!.findViewById<TextView>(R.id.to_machine_add).setOnClickListener {
            if (loginCheckAndToPage()) {
                startActivity(Intent(activity, MachineAddPage::class.java))
            }
        }
        // 添加搜索条件
        view!!.findViewById<RadioGroup>(R.id.machine_type_check).setOnCheckedChangeListener { _, checkedId ->
            val rb = view?.findViewById<RadioButton>(checkedId) ?: return@setOnCheckedChangeListener
            // Each radio button needs an integer tag, e.g. tag "2" gives subType 2; a null tag
            // becomes "null" through toString and toInt would throw.
            subType = rb.tag.toString().toInt()
            showFilterData()
        }
        view!!.findViewById<RecyclerView>(R.id.main_data_list).layoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.main_data_list).isNestedScrollingEnabled = false
        mMachineAdapter = MainMachineListDataAdapter()
        view!!.findViewById<RecyclerView>(R.id.main_data_list).adapter = mMachineAdapter
        // Initial load; pull-to-refresh below repeats the same load, and onResume loads again.
        loadAllMachine()
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_view).setOnRefreshListener {
            loadAllMachine()
        }

        view!!.findViewById<TextView>(R.id.tv_view_all).setOnClickListener {
            // Each button opens the order list with a fixed status string; the all view passes an
            // empty string.
            toMachineOrderListPage("")
        }
        view!!.findViewById<TextView>(R.id.tv_view_1).setOnClickListener {
            toMachineOrderListPage("1")

        }
        view!!.findViewById<TextView>(R.id.tv_view_2).setOnClickListener {
            toMachineOrderListPage("3")
        }

        view!!.findViewById<TextView>(R.id.tv_view_3).setOnClickListener {
            toMachineOrderListPage("4")
        }
    }
    /*打开订单列表
     */
    fun toMachineOrderListPage(status: String) {
        // Logged-out users are sent to the login page instead of the order list.
        if (!isLogin()) {
            toLoginPage()
            return
        }
        val intent = Intent(
            activity,
            MachineOrderListPage::class.java
        )
        intent.putExtra("status", status)
        startActivity(intent)
    }

    //加载用户所有机械
    fun loadAllMachine() {
        if (!isLogin()) {
            // Stops the refresh spinner here, since no request will be made whose callback would
            // stop it.
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_view).isRefreshing = false
            return
        }
        MachineModel.getMachineList("", "", object : IDataBack<MachineResponseData> {
            override fun take(t: MachineResponseData?) {
                // The callback can arrive after the fragment's view is gone; view?. then skips the
                // UI updates, but machineList is still replaced below.
                view?.findViewById<SwipeRefreshLayout>(R.id.swipe_view)?.isRefreshing = false
                // A null result leaves the previous list and summary on screen; only the spinner
                // is stopped.
                if (t == null) return
                machineList.clear()
                machineList.addAll(t.machines)
                // The summary comes from its own request, so its counts can arrive before or after
                // the filtered list is shown.
                updateSummaryInfo()
                showFilterData()
            }
        })
    }

    //加载汇总数据
    private fun updateSummaryInfo() {
        MachineModel.loadMachineCountInfo(object : IDataBack<MachineCountInfo> {
            override fun take(t: MachineCountInfo) {
                view?.findViewById<View>(R.id.summary_view)?.findViewById<TextView>(R.id.summary_tv_total)?.text =
                    "您目前拥有机械 " + t.machines_count.toString() + " 台"
                // With zero failures the line is blanked rather than showing "0 台审核未通过".
                if (t.machines_fail == 0) {
                    view?.findViewById<View>(R.id.summary_view)
                        ?.findViewById<TextView>(R.id.summary_tv_failed)?.text = ""
                } else {
                    view?.findViewById<View>(R.id.summary_view)
                        ?.findViewById<TextView>(R.id.summary_tv_failed)?.text =
                        t.machines_fail.toString() + " 台审核未通过"
                }
                view?.findViewById<View>(R.id.summary_view)?.findViewById<TextView>(R.id.summary_tv_working)?.text =
                    t.work_machines_count.toString()
                view?.findViewById<View>(R.id.summary_view)?.findViewById<TextView>(R.id.summary_tv_free)?.text =
                    t.free_machines_count.toString()
                view?.findViewById<View>(R.id.summary_view)?.findViewById<TextView>(R.id.summary_tv_lot)?.text =
                    t.iot_machines_count.toString()
            }
        })
    }


    /**
     * Keeps machineList order; e.g. with three machines of which the first and third pass
     * hasStatus(subType), showDataList becomes those two in that order.
     */
    private fun showFilterData() {
        showDataList.clear()
        showDataList.addAll(machineList.filter { it.hasStatus(subType) })
        mMachineAdapter?.notifyDataSetChanged()
    }

    /**
     * Inner class so it can reach showDataList, activity and the fragment's navigation methods;
     * built on showDataList when initView runs.
     */
    inner class MainMachineListDataAdapter : CommonAdapter<MachineListInfo>(
        activity, showDataList,
        R.layout.machine_summay_data_item
    ) {

        /**
         * Binds one machine row; listeners are set again on every bind, so a recycled row always
         * acts on its current item.
         */
        override fun convert(
            holder: ViewHolder,
            t: MachineListInfo,
            position: Int,
            payloads: MutableList<Any>?
        ) {
            holder.setText(R.id.name, t.machine_name)
            holder.setText(R.id.statusTag, t.getStatusString())
            holder.setText(R.id.tv_machine_sn, "设备识别码： " + t.getMCode())
            holder.setText(R.id.size, t.machine_brand_model)
            val machineImage = holder.getView<ImageView>(R.id.machine_image)
            Glide.with(activity!!).load(t.machine_jxzjimg).into(machineImage)
            holder.itemView.setOnClickListener { toDetailPage(t) }
            // The failure hint appears only for machine_status 3, and tapping it shows that
            // machine's machine_fail_msg as a warning.
            holder.setVisible(R.id.tv_failed_reason_hint, t.machine_status == 3)
            holder.setOnClickListener(R.id.tv_failed_reason_hint) {
                mMainActivity?.showWarningMsg(t.machine_fail_msg)
            }
        }
    }

    private fun toDetailPage(detail: MachineListInfo) {
        val intent = Intent(activity, MachineDetailPage::class.java)
        // The whole list item is passed as a JSON string under "machine", and the page is opened
        // with request code 2002.
        intent.putExtra("machine", Gson().toJson(detail))
        startActivityForResult(intent, 2002)
    }

    /**
     * Runs on every return to the fragment, so leaving a detail or add page and coming back
     * reloads both badges and list.
     */
    override fun onResume() {
        super.onResume()
        reloadCount()
        if (!isLogin()) {
            // When logged out the list is emptied locally, the summary request is still issued,
            // and the filter pass clears the displayed rows.
            machineList.clear()
            updateSummaryInfo()
            showFilterData()
        } else
            loadAllMachine()
    }

    /**
     * Badge 1 shows preOrderCount, badge 2 preContractCount and badge 3 prePayCount from one
     * request.
     */
    fun reloadCount() {
        if (!isLogin()) {
            view!!.findViewById<TextView>(R.id.tv_view_1_count).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.tv_view_2_count).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.tv_view_3_count).visibility = View.GONE
            return
        }
        MachineOrderModel.getRentOrderCount(object : IDataBack<NeedListCountInfo> {
            override fun take(t: NeedListCountInfo?) {
                // A null result hides all three badges instead of keeping stale counts.
                if (t == null) {
                    view?.findViewById<TextView>(R.id.tv_view_1_count)?.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.tv_view_2_count)?.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.tv_view_3_count)?.visibility = View.GONE
                    return
                }
                // A badge shows a positive count and is hidden at zero.
                if (t.preOrderCount > 0) {
                    view?.findViewById<TextView>(R.id.tv_view_1_count)?.text = t.preOrderCount.toString()
                    view?.findViewById<TextView>(R.id.tv_view_1_count)?.visibility = View.VISIBLE
                } else view?.findViewById<TextView>(R.id.tv_view_1_count)?.visibility = View.GONE
                if (t.preContractCount > 0) {
                    view?.findViewById<TextView>(R.id.tv_view_2_count)?.text = t.preContractCount.toString()
                    view?.findViewById<TextView>(R.id.tv_view_2_count)?.visibility = View.VISIBLE
                } else view?.findViewById<TextView>(R.id.tv_view_2_count)?.visibility = View.GONE
                if (t.prePayCount > 0) {
                    view?.findViewById<TextView>(R.id.tv_view_3_count)?.text = t.prePayCount.toString()
                    view?.findViewById<TextView>(R.id.tv_view_3_count)?.visibility = View.VISIBLE
                } else view?.findViewById<TextView>(R.id.tv_view_3_count)?.visibility = View.GONE
            }
        })
    }

    /**
     * Left empty; loading is driven by initView and onResume.
     */
    override fun lazyLoad() {
    }
}
