/*
 * Shows machine projects in a vertical list under a horizontal strip of tag filters. loadData
 * fetches the whole list once, on an IO thread with results handled on the main thread. It caches
 * the response, fills tagCountList with the synthetic allType entry followed by the server's
 * countMap, and fills needListData with every project. Tapping a tag filters the cached response
 * with no new request, and tapping a project opens MachineProjectDetailPage. Both adapters wrap
 * lists owned by the activity, so every update clears and refills those lists, then notifies the
 * adapter.
 */
package com.calvilix.manager.uis.activities.machines

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quasaren.qhddonation.net.RetrofitManager
import com.quasaren.qhddonation.rx.scheduler.SchedulerUtils
import com.google.gson.Gson
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.needs.NeedListModel
import com.calvilix.manager.datamodel.needs.NeedListResponse
import com.calvilix.manager.datamodel.needs.NeedTagCountInfo
import com.solvotro.base.BaseActivity
import com.solvotro.common.widget.recyclerview.XRecyclerView
import com.solvotro.common.widget.recyclerview.adapter.CommonAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder

class MachineProjectListPage : BaseActivity() {

    /**
     * Bound to needListData, so that list must be changed in place, never reassigned.
     */
    lateinit var dataAdapter: MachineProjectInfoAdapter
    /**
     * Last successful response; onItemClicked filters its list locally, so changing the tag needs
     * no network call.
     */
    var needResponse : NeedListResponse? = null
    /**
     * Tag that MainTopTypeAdapter draws as selected; each successful load resets it to allType.
     */
    var selectedType : NeedTagCountInfo? = null
    lateinit var typeAdapter: MainTopTypeAdapter
    /**
     * Backing list for typeAdapter; after a load it holds allType at index 0, then the server's
     * countMap entries in their given order.
     */
    var tagCountList : ArrayList<NeedTagCountInfo> = ArrayList()
    /**
     * Synthetic tag not sent by the server; each load overwrites its num with list_count, and
     * onItemClicked recognizes it with == to show the unfiltered list.
     */
    var allType : NeedTagCountInfo = NeedTagCountInfo()
    var needListData : ArrayList<NeedListModel> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.activity_machine_project_list_page
    }

    /**
     * Paging and pull-to-refresh are both turned off on the data list, so loadData is the only
     * fetch this page makes.
     */
    override fun initView() {
        allType.name = "全部项目"
        this.findViewById<RecyclerView>(R.id.top_type_list).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        typeAdapter = MainTopTypeAdapter()
        this.findViewById<RecyclerView>(R.id.top_type_list).adapter = typeAdapter
        this.findViewById<XRecyclerView>(R.id.data_list_view).layoutManager = LinearLayoutManager(this)
        dataAdapter = MachineProjectInfoAdapter()
        this.findViewById<XRecyclerView>(R.id.data_list_view).adapter = dataAdapter
        this.findViewById<XRecyclerView>(R.id.data_list_view).setLoadingMoreEnabled(false)
        this.findViewById<XRecyclerView>(R.id.data_list_view).setPullRefreshEnabled(false)
    }

    override fun initViewData() {
        loadData()
    }

    /**
     * The success path notifies typeAdapter and dataAdapter, so both must already be assigned when
     * it runs.
     */
    fun loadData() {
        RetrofitManager.service.getMachineProjectList()
            .compose(SchedulerUtils.ioToMain())
            .subscribe({
                this.needResponse = it.body
                this.allType.num = this.needResponse!!.list_count
                // Clearing first keeps a repeated load from duplicating tags, and re-adding
                // allType before countMap keeps it first.
                this.tagCountList.clear()
                this.tagCountList.add(this.allType)
                this.selectedType = this.allType
                this.tagCountList.addAll(it.body!!.countMap)
                this.typeAdapter.notifyDataSetChanged()
                // The full list is shown again to match the selection reset to allType above.
                this.needListData.clear()
                this.needListData.addAll(it.body!!.list)
                this.dataAdapter.notifyDataSetChanged()
            }, {
                // On failure, both lists and the selection keep their previous contents and only a
                // warning is shown.
                showWarningMsg("加载失败")
            })
    }

    private fun onProjectClicked(t: NeedListModel) {
        // The detail page receives both the id and the whole model serialized to JSON with Gson.
        val intent = Intent(this, MachineProjectDetailPage::class.java)
        intent.putExtra("need_id", t.need_id)
        intent.putExtra("need_info", Gson().toJson(t))
        startActivity(intent)
    }

    // Shows all projects or only those whose work demand contains the selected tag.
    private fun onItemClicked(tag: NeedTagCountInfo) {
        selectedType = tag
        typeAdapter.notifyDataSetChanged()
        // Example: tapping a tag named X keeps only projects whose work_demand contains X; tapping
        // allType restores every cached project.
        if (tag == allType) {
            needListData.clear()
            needListData.addAll(needResponse!!.list)
        } else {
            val list = needResponse!!.list.filter { it.work_demand.contains(tag.name) }
            needListData.clear()
            needListData.addAll(list)
        }
        dataAdapter.notifyDataSetChanged()
    }

    inner class MainTopTypeAdapter :
        CommonAdapter<NeedTagCountInfo>(this@MachineProjectListPage, tagCountList, R.layout.machine_list_top_type_item) {

        override fun convert(holder: ViewHolder, t: NeedTagCountInfo, position: Int, payloads: List<Any>?) {
            // A zero count shows the bare name; for example, name X with num 5 is shown as "X 5".
            if (t.num == 0) {
                holder.setText(R.id.tv_item_name, t.name)
            } else {
                holder.setText(R.id.tv_item_name, "${t.name} ${t.num}")
            }
            // Only the entry equal to selectedType is marked selected, so onItemClicked notifies
            // this adapter to redraw the highlight.
            holder.setSelected(R.id.tv_item_name, t == this@MachineProjectListPage.selectedType)
            holder.itemView.setOnClickListener {
                this@MachineProjectListPage.onItemClicked(t)
            }
        }
    }

    inner class MachineProjectInfoAdapter :
        CommonAdapter<NeedListModel>(this@MachineProjectListPage, needListData, R.layout.machine_project_list_data) {

        override fun convert(holder: ViewHolder, t: NeedListModel, position: Int, payloads: List<Any>?) {
            holder.setText(R.id.tv_project_name, t.name)
            holder.setText(R.id.tv_project_date, t.create_time)
            holder.setText(R.id.tv_project_location, t.adcode_city)
            // Only the first work_demand entry is shown, even though filtering matches against the
            // whole work_demand.
            holder.setText(R.id.tv_project_type, t.work_demand.first())
            holder.itemView.setOnClickListener {
                this@MachineProjectListPage.onProjectClicked(t)
            }
        }
    }
}
