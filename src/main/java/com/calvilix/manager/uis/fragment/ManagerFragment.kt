/*
 * Shows a signed-in manager's summary of needs: a list of projects plus count badges on three
 * status shortcuts. Opening and resuming the screen, and the swipe-refresh gesture through
 * lazyLoad, all call reloadCount and then loadProjectList. Both fetch through NeedModel callbacks
 * and write into views found by id. The rows come from needListData, which the inner adapter reads
 * directly, so each load changes that list and then notifies the adapter. Tapping a shortcut opens
 * the filtered list page, and tapping a row opens that project's detail page; a signed-out user is
 * sent to login instead.
 */
package com.calvilix.manager.uis.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.needs.NeedListCountInfo
import com.calvilix.manager.datamodel.needs.NeedListModel
import com.calvilix.manager.datamodel.needs.NeedListResponse
import com.calvilix.manager.uis.activities.manager.ProManagerProjectDetailPage
import com.calvilix.manager.uis.activities.manager.ProjectListPage
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.widget.recyclerview.XRecyclerView
import com.solvotro.common.widget.recyclerview.adapter.CommonAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder
import com.solvotro.net.NeedModel

class ManagerFragment : HLLBaseFragment() {

    /**
     * Backing list handed by reference to NeedSummaryInfoAdapter, so it must be changed in place
     * (clear/addAll) and never reassigned, or the adapter keeps showing the old list.
     */
    var needListData = ArrayList<NeedListModel>()

    override fun initView() {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_view)!!.setOnRefreshListener { lazyLoad() }

        // The recycler's own paging and pull refresh are turned off because refreshing is done by
        // the surrounding SwipeRefreshLayout.
        view?.findViewById<XRecyclerView>(R.id.main_data_list)!!.setLoadingMoreEnabled(false)
        view?.findViewById<XRecyclerView>(R.id.main_data_list)!!.setPullRefreshEnabled(false)

        view?.findViewById<XRecyclerView>(R.id.main_data_list)!!.setNestedScrollingEnabled(false)

        view?.findViewById<TextView>(R.id.tv_view_all)!!.setOnClickListener { toListView(it) }
        view?.findViewById<TextView>(R.id.tv_view_1)!!.setOnClickListener { toListView(it) }
        view?.findViewById<TextView>(R.id.tv_view_2)!!.setOnClickListener { toListView(it) }
        view?.findViewById<TextView>(R.id.tv_view_3)!!.setOnClickListener { toListView(it) }

        // Badges start hidden until reloadCount has a positive count for them.
        view?.findViewById<TextView>(R.id.tv_view_1_count)!!.visibility = View.GONE
        view?.findViewById<TextView>(R.id.tv_view_2_count)!!.visibility = View.GONE
        view?.findViewById<TextView>(R.id.tv_view_3_count)!!.visibility = View.GONE

        view?.findViewById<XRecyclerView>(R.id.main_data_list)!!.layoutManager = LinearLayoutManager(
            activity
        )
        view?.findViewById<XRecyclerView>(R.id.main_data_list)!!.adapter =
            NeedSummaryInfoAdapter()
    }

    fun toListView(view: View) {
        if (!isLogin()) {
            toLoginPage()
            return
        }

        // The clicked view's tag carries the status filter for the list page
        val tag = view.tag.toString()
        val intent = Intent(activity, ProjectListPage::class.java)
        intent.putExtra("default_status", tag)
        startActivity(intent)
    }

    /**
     * Counts are requested before the list; with no login, reloadCount empties the rows and
     * loadProjectList only stops the spinner.
     */
    override fun lazyLoad() {
        reloadCount()
        loadProjectList()
    }

    /**
     * Every path clears the refresh spinner. A null response leaves the rows already shown in
     * place.
     */
    private fun loadProjectList() {

        if (!isLogin()) {
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_view)!!.isRefreshing = false
            return
        }

        NeedModel.getNeedListData(object : IDataBack<NeedListResponse> {
            override fun take(t: NeedListResponse?) {
                // The callback may run after the view is gone, so these calls use ?. instead of
                // !!.
                view?.findViewById<SwipeRefreshLayout>(R.id.swipe_view)?.isRefreshing = false
                t?.run {
                    // An empty list empties the rows shown, so finished or removed projects go.
                    needListData.clear()
                    needListData.addAll(list)
                    view?.findViewById<XRecyclerView>(R.id.main_data_list)?.adapter?.notifyDataSetChanged()
                }
            }

        })
    }

    override fun onResume() {
        super.onResume()
        reloadCount()
        loadProjectList()
    }

    /**
     * With no login, the badges are hidden and the list is emptied at once without a request.
     * Otherwise a null result hides all three badges.
     */
    fun reloadCount() {
        if (!isLogin()) {
            view?.findViewById<TextView>(R.id.tv_view_1_count)!!.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tv_view_2_count)!!.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tv_view_3_count)!!.visibility = View.GONE

            needListData.clear()
            view?.findViewById<XRecyclerView>(R.id.main_data_list)?.adapter?.notifyDataSetChanged()
            return
        }

        NeedModel.getNeedListCount(object : IDataBack<NeedListCountInfo> {
            override fun take(t: NeedListCountInfo?) {
                if (t == null) {
                    view?.findViewById<TextView>(R.id.tv_view_1_count)?.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.tv_view_2_count)?.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.tv_view_3_count)?.visibility = View.GONE
                    return
                }

                // A badge shows a positive count and is hidden at zero.
                if (t.preOrderCount > 0) {
                    // For example, a preOrderCount of 3 sets the first badge to "3" and shows it.
                    view?.findViewById<TextView>(R.id.tv_view_1_count)?.setText("" + t.preOrderCount)
                    view?.findViewById<TextView>(R.id.tv_view_1_count)?.visibility = View.VISIBLE
                } else view?.findViewById<TextView>(R.id.tv_view_1_count)?.visibility = View.GONE
                if (t.preContractCount > 0) {
                    view?.findViewById<TextView>(R.id.tv_view_2_count)?.setText("" + t.preContractCount)
                    view?.findViewById<TextView>(R.id.tv_view_2_count)?.visibility = View.VISIBLE
                } else view?.findViewById<TextView>(R.id.tv_view_2_count)?.visibility = View.GONE
                if (t.prePayCount > 0) {
                    view?.findViewById<TextView>(R.id.tv_view_3_count)?.setText("" + t.prePayCount)
                    view?.findViewById<TextView>(R.id.tv_view_3_count)?.visibility = View.VISIBLE
                } else view?.findViewById<TextView>(R.id.tv_view_3_count)?.visibility = View.GONE
            }
        })
    }

    /**
     * Passes the row's need_id to the detail page under the key "need_id".
     */
    private fun onProjectClicked(t: NeedListModel) {
        val intent = Intent(activity, ProManagerProjectDetailPage::class.java )
        intent.putExtra("need_id", t.need_id)
        startActivity(intent)
    }


    /**
     * An inner class, so it can reach needListData and onProjectClicked on the enclosing fragment.
     */
    inner class NeedSummaryInfoAdapter
        :
        CommonAdapter<NeedListModel>(
            this@ManagerFragment.activity,
            this@ManagerFragment.needListData,
            R.layout.manager_need_item_data
        ) {

        override fun convert(
            holder: ViewHolder,
            t: NeedListModel,
            position: Int,
            payloads: MutableList<Any>?
        ) {


            holder.setText(R.id.need_desc, t.name)
            // Keeps the first ten characters of create_time. The string must be at least that
            // long, or substring throws.
            holder.setText(R.id.need_desc_time, t.create_time.substring(0, 10))
            holder.setText(R.id.need_desc_city, t.adcode_city)

            val headView = holder.getView<ImageView>(R.id.need_leading_image)!!
            // Glide ties the load to the activity's lifecycle. activity!! throws if the fragment
            // has been detached when a row binds.
            Glide.with(this@ManagerFragment.activity!!).load(t.needimg_url).into(headView)
            // An empty work_demand leaves the line blank.
            holder.setText(R.id.need_detail_desc, t.work_demand.firstOrNull())
            holder.setText(R.id.machine_desc, t.area)

            // The bottom hint is hidden on every row. Each click handler captures its own row's
            // model.
            holder.setVisible(R.id.bottom_hint_view, false)
            holder.itemView.setOnClickListener {
                onProjectClicked(t)
            }
        }

    }

    /**
     * Layout the base fragment inflates before initView looks up these ids.
     */
    override fun getLayoutId(): Int = R.layout.fragment_manage_view_layout
}
