/*
 * Runs a home screen fragment. initView wires tab, scroll, banner and button listeners on the
 * fragment's views and starts three requests: machine types, a show flag and device base info, the
 * last only when logged in. lazyLoad then sends the main data requests through HomeModel and
 * InfosModel. Each reply clears and refills one of the fragment's lists, then notifies the
 * matching adapter or fills fixed views. A radio group switches between a requirements list and a
 * two-column recommended-machine grid with a horizontal type filter. The grid pages through page,
 * machineType and needLoadMore, which the filter, the scroll listener and loadHomeRecommendData
 * all share.
 */
package com.calvilix.manager.uis.fragment

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.gson.Gson
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.home.HomeBannerInfo
import com.calvilix.manager.datamodel.home.HomeMachineListInfo
import com.calvilix.manager.datamodel.home.HomeNeedListInfo
import com.calvilix.manager.datamodel.home.HomeOwnerListInfo
import com.calvilix.manager.datamodel.home.MachineTypeMenu
import com.calvilix.manager.datamodel.home.TopJobDesc
import com.calvilix.manager.datamodel.needs.NeedMachineImageInfo
import com.calvilix.manager.uis.activities.infos.FindJobListPage
import com.calvilix.manager.uis.activities.infos.FindPersonDetailPage
import com.calvilix.manager.uis.activities.infos.FindPersonListPage
import com.calvilix.manager.uis.activities.infos.NewsInfoPage
import com.calvilix.manager.uis.activities.infos.RecuitInfoPage
import com.calvilix.manager.uis.activities.infos.ServiceInfoPage
import com.calvilix.manager.uis.activities.machines.MachineAddPage
import com.calvilix.manager.uis.activities.machines.SingleMachineDetailPage
import com.calvilix.manager.uis.activities.manager.HomeProjectDetailPage
import com.calvilix.manager.uis.activities.needs.NeedAddActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.widget.FullyLinearLayoutManager
import com.solvotro.common.widget.SmartScrollView
import com.solvotro.common.widget.recyclerview.XRecyclerView
import com.solvotro.common.widget.recyclerview.adapter.CommonAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder
import com.solvotro.net.HLLInfosModel
import com.solvotro.net.HomeModel
import com.solvotro.net.InfosModel
import com.solvotro.net.MachineModel
import com.solvotro.net.ResponseList
import com.solvotro.net.UrlConstant
import com.youth.banner.Banner
import com.youth.banner.loader.ImageLoader

class HomeFragment : HLLBaseFragment() {

    override fun initView() {
        // Pull-to-refresh reloads only the requirements list; banner, owners, jobs and machines
        // are not fetched again.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view).setOnRefreshListener { onSwipeViewRefresh() }
        requireView().findViewById<RecyclerView>(R.id.data_list_view)
            .setLayoutManager(FullyLinearLayoutManager(requireActivity()))
        listAdapter = RequirementInfoAdapter()
        requireView().findViewById<RecyclerView>(R.id.data_list_view)
            .setAdapter(listAdapter)
        // Nested scrolling is off on both lists, and grid paging comes from main_scroll's bottom
        // event instead of XRecyclerView's own load-more, which is turned off just below.
        requireView().findViewById<RecyclerView>(R.id.data_list_view).setNestedScrollingEnabled(false)

        requireView().findViewById<XRecyclerView>(R.id.machine_list_view)
            .setLayoutManager(GridLayoutManager(requireActivity(), 2))
        requireView().findViewById<XRecyclerView>(R.id.machine_list_view).setLoadingMoreEnabled(false)
        requireView().findViewById<XRecyclerView>(R.id.machine_list_view).setPullRefreshEnabled(false)
        requireView().findViewById<XRecyclerView>(R.id.machine_list_view).setNestedScrollingEnabled(false)
        machineAdapter = HomeMachineAdapter()
        requireView().findViewById<XRecyclerView>(R.id.machine_list_view).setAdapter(machineAdapter)
        requireView().findViewById<XRecyclerView>(R.id.machine_list_view)
            .setLoadingListener(object : XRecyclerView.LoadingListener {
                override fun onRefresh() {
                }

                override fun onLoadMore() {
                    page = page + 1
                    loadHomeRecommendData()
                }

            })
        requireView().findViewById<SmartScrollView>(R.id.main_scroll)
            .setScanScrollChangedListener(object : SmartScrollView.ISmartScrollChangedListener {
                // needLoadMore is cleared before the request so repeated bottom events send no
                // more requests until the reply sets it again. Paging only happens while the
                // machine grid is visible, so scrolling the requirements tab never advances page.
                override fun onScrolledToBottom() {
                    if (needLoadMore) {
                        if (requireView().findViewById<XRecyclerView>(R.id.machine_list_view).visibility == View.VISIBLE) {
                            page += 1
                            needLoadMore = false
                            loadHomeRecommendData()
                        }
                    }
                }

                override fun onScrolledToTop() {
                }

            })
        // ownerAdapter is created and refreshed by the owner reply, but it is not attached to any
        // view here.
        ownerAdapter = HomeOwnerAdapter()
        // Auto-play switches banner images every 3000 ms, and DefaulLoader loads each image.
        requireView().findViewById<Banner>(R.id.banner_view).setImageLoader(DefaulLoader())
        requireView().findViewById<Banner>(R.id.banner_view).isAutoPlay(true)
        requireView().findViewById<Banner>(R.id.banner_view).setDelayTime(3000)
        // The position is checked against bannerData because the list is cleared and refilled by
        // each banner reply. Only indexes inside it open a web view with that item's url.
        requireView().findViewById<Banner>(R.id.banner_view).setOnBannerListener { position ->
            if (position in 0 until bannerData.size) {
                mMainActivity?.gotoWebView("详情", bannerData[position].url)
            }
        }
        // checkedId is ignored, and the branch is chosen from rb_type_0's checked state. The first
        // branch shows the requirements list and hides the grid and filter. Any other checked
        // state shows the grid and filter, and each branch also moves the selected state between
        // the two indicator TextViews.
        requireView().findViewById<RadioGroup>(R.id.rg_group_view).setOnCheckedChangeListener { group, checkedId ->
            if (requireView().findViewById<RadioButton>(R.id.rb_type_0).isChecked) {
                requireView().findViewById<RecyclerView>(R.id.data_list_view).visibility = View.VISIBLE
                requireView().findViewById<XRecyclerView>(R.id.machine_list_view).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.rb_type_0_ind_view).isSelected  = true
                requireView().findViewById<TextView>(R.id.rb_type_1_ind_view).isSelected  = false
                requireView().findViewById<RecyclerView>(R.id.machine_type_filter_list_view).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.rb_type_0_ind_view).isSelected = false
                requireView().findViewById<TextView>(R.id.rb_type_1_ind_view).isSelected = true
                requireView().findViewById<RecyclerView>(R.id.machine_type_filter_list_view).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.data_list_view).visibility = View.GONE
                requireView().findViewById<XRecyclerView>(R.id.machine_list_view).visibility = View.VISIBLE
            }
        }
        // The indicator TextViews act as tab headers. Tapping the already selected one does
        // nothing; otherwise toggling its radio button fires the group listener above, which
        // updates visibility and the indicators.
        requireView().findViewById<TextView>(R.id.rb_type_0_ind_view).setOnClickListener {
            if (requireView().findViewById<TextView>(R.id.rb_type_0_ind_view).isSelected) {
                return@setOnClickListener
            }
            requireView().findViewById<RadioButton>(R.id.rb_type_0).toggle()
        }
        requireView().findViewById<TextView>(R.id.rb_type_1_ind_view).setOnClickListener {
            if (requireView().findViewById<TextView>(R.id.rb_type_1_ind_view).isSelected) {
                return@setOnClickListener
            }
            requireView().findViewById<RadioButton>(R.id.rb_type_1).toggle()
        }
        // Sets the starting state to match the requirements tab, because the group listener has
        // not fired yet.
        requireView().findViewById<TextView>(R.id.rb_type_0_ind_view).isSelected = true
        requireView().findViewById<RecyclerView>(R.id.machine_type_filter_list_view).visibility = View.GONE
        // Every Button under main_device_container gets onMachineTypeClicked, found by a recursive
        // walk.
        initSubViewClick(requireView().findViewById<ViewGroup>(R.id.main_device_container))

        if (isLogin()) {
            MachineModel.loadDeviceBaseInfo()
        }

        requireView().findViewById<TextView>(R.id.tv_to_recuit)
            .setOnClickListener { startActivity(Intent(requireActivity(), RecuitInfoPage::class.java)) }
        requireView().findViewById<TextView>(R.id.tv_to_service)
            .setOnClickListener { startActivity(Intent(requireActivity(), ServiceInfoPage::class.java)) }

        initTopButtons()
        loadMachineType()
        loadShowStatus()
    }

    /**
     * Asks for a boolean flag. On true it shows the find-person, find-job and find-machine entries
     * and the two find-person sections; on false it changes nothing, so they keep their layout
     * visibility.
     */
    private fun loadShowStatus ()
    {
        HLLInfosModel.getShowQz(object : IDataBack<Boolean> {
            override fun take(t: Boolean) {
                if ( t ) {
                    requireView().findViewById<TextView>(R.id.tv_find_man).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_find_job).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_find_machine).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.find_person_all_view ).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.find_person_all_data_view ).visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * A null reply is ignored. Otherwise the filter list gets a new horizontal layout manager and
     * a new MachineFilterAdapter over machineItemList on each reply.
     */
    private fun loadMachineType ()
    {
        HomeModel.getMachineTypeInfo(object : IDataBack<List<MachineTypeMenu>> {
            override fun take(t: List<MachineTypeMenu>?) {
                if ( t == null )
                {
                    return
                }
                // Replaces the list, as each new view of the tab asks again.
                machineItemList.clear()
                machineItemList.addAll(t)
                requireView().findViewById<RecyclerView>(R.id.machine_type_filter_list_view)
                    .layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
                requireView().findViewById<RecyclerView>(R.id.machine_type_filter_list_view)
                    .adapter = MachineFilterAdapter()
            }
        })
    }

    /**
     * The find-machine and add-machine buttons act only when loginCheckAndToPage() returns true.
     * The other buttons open their pages with no login check.
     */
    private fun initTopButtons ()
    {
        requireView().findViewById<TextView>(R.id.tv_find_machine)
            .setOnClickListener {
                if (loginCheckAndToPage()) {
                    mMainActivity?.gotoWebView("机械天眼", UrlConstant.getMachineViewUrl())
                }
            }
        requireView().findViewById<TextView>(R.id.tv_up_machine)
            .setOnClickListener {
                if (loginCheckAndToPage()) {
                    startActivity(
                        Intent(
                            requireActivity(),
                            MachineAddPage::class.java
                        )
                    )
                }
            }
        requireView().findViewById<TextView>(R.id.tv_find_man)
            .setOnClickListener {
                startActivity(Intent(requireActivity(), FindPersonListPage::class.java))
            }
        requireView().findViewById<TextView>(R.id.tv_find_job).setOnClickListener {
            startActivity(
                Intent(
                    requireActivity(),
                    FindJobListPage::class.java
                )
            )
        }
        requireView().findViewById<TextView>(R.id.tv_find_news)
            .setOnClickListener { startActivity(Intent(requireActivity(), NewsInfoPage::class.java)) }
        requireView().findViewById<TextView>(R.id.machine_more).setOnClickListener {
            startActivity(
                Intent(
                    requireActivity(),
                    FindPersonListPage::class.java
                )
            )
        }
    }

    private fun onTestClicked() {
        val editTxt = EditText(requireActivity())
        editTxt.setText("http://")
        AlertDialog.Builder(requireActivity())
            .setView(editTxt)
            .setTitle("请输入网址")
            .setNegativeButton("确定") { dialog, which ->
                val value = editTxt.text.toString()
                if (!value.startsWith("http")) {
                    return@setNegativeButton
                }
                mMainActivity?.gotoWebView("测试", value)
            }
            .setPositiveButton("取消", null).show()
    }

    /**
     * 点击事件
     */
    fun initSubViewClick(view: View) {
        // A Button gets the click handler and its subtree is not walked further. Any other
        // ViewGroup is walked child by child, and other leaf views are skipped.
        if (view is Button) {
            view.setOnClickListener { onMachineTypeClicked(it) }
            return
        }
        if (view is ViewGroup) {
            for (child in view.children) {
                initSubViewClick(child)
            }
        }
    }

    /**
     * Buttons without a tag are ignored before the login check. For a tagged button, logged-out
     * users go to the login page. Logged-in users open NeedAddActivity with the tag's string under
     * "type"; a tag of Integer 3, for example, arrives as "3".
     */
    fun onMachineTypeClicked(view: View) {
        if (view.tag == null) {
            return
        }
        if (!isLogin()) {
            toLoginPage()
            return
        }
        val type = view.tag.toString()
        val intent = Intent(requireActivity(), NeedAddActivity::class.java)
        intent.putExtra("type", type)
        startActivity(intent)
    }

    fun onSwipeViewRefresh() {
        HomeModel.getNeedList(object : IDataBack<List<HomeNeedListInfo>> {
            override fun take(t: List<HomeNeedListInfo>) {
                // The safe calls cover a reply that arrives after the fragment's view is gone. The
                // refresh spinner is stopped before the list is replaced.
                view?.findViewById<SwipeRefreshLayout>(R.id.swipe_view)?.isRefreshing = false
                needListData.clear()
                needListData.addAll(t)
                listAdapter?.notifyDataSetChanged()
            }
        })
    }

    /**
     * Sends five requests, each with its own callback that replaces only its own list or views.
     * Replies may arrive in any order without touching one another's data.
     */
    override fun lazyLoad() {
        HomeModel.getNeedList(object : IDataBack<List<HomeNeedListInfo>> {
            override fun take(t: List<HomeNeedListInfo>) {
                needListData.clear()
                needListData.addAll(t)
                listAdapter?.notifyDataSetChanged()
            }
        })
        HomeModel.getRecommendOwnerList(object : IDataBack<List<HomeOwnerListInfo>> {
            override fun take(t: List<HomeOwnerListInfo>) {
                // rb_type_1 is only made visible when at least one owner is returned; an empty
                // reply leaves its visibility as it was.
                if (t.isNotEmpty()) {
                    view?.findViewById<RadioButton>(R.id.rb_type_1)?.visibility = View.VISIBLE
                }
                ownerListData.clear()
                ownerListData.addAll(t)
                ownerAdapter?.notifyDataSetChanged()
            }
        })
        HomeModel.getBannerList(object : IDataBack<List<HomeBannerInfo>> {
            override fun take(t: List<HomeBannerInfo>) {
                bannerData.clear()
                bannerData.addAll(t)
                // bannerData is refilled even when the view is gone, so the position check in the
                // banner click listener stays in step with it. Images are only set and the banner
                // started while the view exists.
                val banner = view?.findViewById<Banner>(R.id.banner_view) ?: return
                val images = bannerData.map { it.pic }
                banner.setImages(images)
                requireView().findViewById<Banner>(R.id.banner_view).start()
            }
        })
        InfosModel.getFindPersonList(1, "", "", "", object : IDataBack<ResponseList<TopJobDesc>> {
            override fun take(t: ResponseList<TopJobDesc>?) {
                // A null reply or a detached view skips binding, so the job cards keep what they
                // showed before.
                if (t == null || view == null) {
                    return
                }
                bindJobList(t.list)
            }
        })
        loadHomeRecommendData()
    }

    /**
     * True only while the last grid reply reported a total count above the number of items held.
     * For example, a count of 25 with 20 items held keeps it true, and once 25 are held it turns
     * false. A null reply leaves it unchanged.
     */
    var needLoadMore = false
    private fun loadHomeRecommendData() {
        // Page 1 means a fresh load after a filter change or lazyLoad, so the grid is emptied
        // before the request and shows no stale items while waiting.
        if (page == 1) {
            recommendMachineData.clear()
            requireView().findViewById<XRecyclerView>(R.id.machine_list_view).adapter?.notifyDataSetChanged()
        }
        HomeModel.getRecommandMachineList(object : IDataBack<ResponseList<HomeMachineListInfo>> {
            override fun take(t: ResponseList<HomeMachineListInfo>?) {
                // loadMoreComplete runs before the null check so the loading footer is stopped
                // even when the reply is null.
                view?.findViewById<XRecyclerView>(R.id.machine_list_view)?.loadMoreComplete()
                if (t == null) {
                    return
                }
                // Clearing again in the reply makes a page-1 result replace the list, even if
                // items were added between the request and the reply. Later pages append.
                if (page == 1) {
                    recommendMachineData.clear()
                }
                recommendMachineData.addAll(t.list)
                view?.findViewById<XRecyclerView>(R.id.machine_list_view)?.adapter?.notifyDataSetChanged()
                needLoadMore = t.count > recommendMachineData.size
            }
        }, machineType, page)
    }

    /**
     * Fills at most three fixed job cards in order. With two items, job_view_1 and job_view_2 are
     * bound and job_view_3 keeps its previous content; items past the third are ignored.
     */
    private fun bindJobList(t: List<TopJobDesc>) {
        if (t.isNotEmpty()) {
            val job = t.first()
            bindJobData(job, requireView().findViewById<View>(R.id.job_view_1))
        }
        if (t.size > 1) {
            val job = t[1]
            bindJobData(job, requireView().findViewById<View>(R.id.job_view_2))
        }
        if (t.size > 2) {
            val job = t[2]
            bindJobData(job, requireView().findViewById<View>(R.id.job_view_3))
        }
    }

    /**
     * Binds one card: image from tag_img, name and salary text, and a click that opens the detail
     * page for this job.
     */
    fun bindJobData(job: TopJobDesc, view: View)
    {
        Glide.with(requireActivity()).load(job.tag_img)
            .into(view .findViewById<ImageView>(R.id.job_image))
        view.findViewById<TextView>(R.id.job_name).setText(job.name)
        view.findViewById<TextView>(R.id.job_salary).setText(job.salary)
        view.setOnClickListener { toJboDetail(job) }
    }

    /**
     * The whole TopJobDesc is passed as a Gson JSON string under "data", not as an id, so the
     * detail page gets every field the record holds.
     */
    private fun toJboDetail(t: TopJobDesc) {
        val intent = Intent(requireActivity(), FindPersonDetailPage::class.java)
        val json = Gson().toJson(t)
        intent.putExtra("data", json)
        startActivity(intent)
    }

    /**
     * 工程需求列表
     */
    var listAdapter: RequirementInfoAdapter? = null
    inner class RequirementInfoAdapter :
        CommonAdapter<HomeNeedListInfo>(requireActivity(), needListData, R.layout.home_need_item_data) {
        /**
         * Each row shows the need's text fields and image; tapping it opens HomeProjectDetailPage
         * with need_id.
         */
        override fun convert(holder: ViewHolder, t: HomeNeedListInfo, position: Int, payloads: MutableList<Any>?) {
            holder.setText(R.id.needTitleSelectorView, t.need_name)
            holder.setText(R.id.need_time, t.need_time)
            holder.setText(R.id.need_address, t.need_address)
            val imageView = holder.getView<ImageView>(R.id.need_leading_image)
            Glide.with(requireActivity()).load(t.need_img)
                .into(imageView)
            holder.setText(R.id.need_type, t.need_type)
            // need_machinenum must be non-null here, because the !! throws otherwise. Its entries
            // are joined with single spaces, so ["A", "B"] is shown as "A B".
            val machineDesc = t.need_machinenum!!.joinToString(" ")
            holder.setText(R.id.machine_desc, machineDesc)
            holder.itemView.setOnClickListener { onProjectClicked(t) }
        }
    }

    /**
     * 推荐业主列表
     */
    var ownerAdapter: HomeOwnerAdapter? = null
    inner class HomeOwnerAdapter :
        CommonAdapter<HomeOwnerListInfo>(requireActivity(), ownerListData, R.layout.home_owner_item_data) {
        /**
         * Binds only text and logo; owner rows have no click handler.
         */
        override fun convert(holder: ViewHolder, t: HomeOwnerListInfo, position: Int, payloads: MutableList<Any>?) {
            holder.setText(R.id.owner_title, t.company_name)
            holder.setText(R.id.owner_address, t.address)
            // The brief is prefixed with a fixed label, and a null brief is shown as the text
            // "null" by string templating.
            holder.setText(R.id.owner_brief, "简介: ${t.brief}")
            val imageView = holder.getView<ImageView>(R.id.owner_leading_image)
            Glide.with(requireActivity()).load(t.logo).into(imageView)
        }

    }

    /**
     * 推荐设备列表
     */
    var machineAdapter: HomeMachineAdapter? = null
    inner class HomeMachineAdapter : CommonAdapter<HomeMachineListInfo>(requireActivity(), recommendMachineData, R.layout.home_machine_recommend_data_item) {
        override fun convert(holder: ViewHolder, t: HomeMachineListInfo, position: Int, payloads: MutableList<Any>?) {
            holder.setText(R.id.machine_name, t.name)
            holder.setText(R.id.tv_machine_area, t.area)
            holder.setText(R.id.tv_machine_standard, "排放标准: ${t.standard}")
            // A null or empty unit_price shows the fixed negotiable-price text and clears the
            // unit. Otherwise only the first price entry is shown; later entries are ignored.
            if (t.unit_price.isNullOrEmpty()) {
                holder.setText(R.id.tv_machine_price, "价格面议")
                holder.setText(R.id.tv_machine_unit, "")
            } else {
                val value = t.unit_price.first()
                holder.setText(R.id.tv_machine_price, value.price)
                holder.setText(R.id.tv_machine_unit, value.unit)
            }
            val imageView = holder.getView<ImageView>(R.id.machine_image)
            // The thumbnail fades in over 200 ms.
            Glide.with(requireActivity()).load(t.jxzj_thumb)
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .into(imageView)
            // Tapping a card opens SingleMachineDetailPage with this machine's machine_id.
            holder.itemView.setOnClickListener {
                val intent = Intent(requireActivity(), SingleMachineDetailPage::class.java)
                intent.putExtra("machine_id", t.machine_id)
                startActivity(intent)
            }
        }
    }

    /**
     * 页面数据
     */
    var needListData = arrayListOf<HomeNeedListInfo>()
    /**
     * Owner rows filled by lazyLoad and drawn by HomeOwnerAdapter.
     */
    var ownerListData = arrayListOf<HomeOwnerListInfo>()
    /**
     * Grid items across all loaded pages; it is emptied whenever page is 1.
     */
    var recommendMachineData = arrayListOf<HomeMachineListInfo>()
    /**
     * Kept in banner order so a banner click position indexes the matching url.
     */
    var bannerData = arrayListOf<HomeBannerInfo>()
    var imgItem = NeedMachineImageInfo()
    /**
     * Filter entries, replaced by each machine-type reply.
     */
    var machineItemList = arrayListOf<MachineTypeMenu>()
    /**
     * Starts as a default MachineTypeMenu, so before any tap a filter item is drawn selected only
     * if it equals that default.
     */
    var selectedTypeMenu = MachineTypeMenu()
    /**
     * Empty until a filter item is tapped; then it holds that item's num as text and is sent with
     * page on every grid request.
     */
    var machineType = ""
    /**
     * Page numbers start at 1. The bottom-scroll listener increases it and a filter tap resets it
     * to 1.
     */
    var page = 1

    private fun onProjectClicked(t: HomeNeedListInfo) {
        val intent = Intent(requireActivity(), HomeProjectDetailPage::class.java)
        intent.putExtra("need_id", t.need_id)
        startActivity(intent)
    }


    /**
     * Banner image loader used by setImageLoader in initView.
     */
    inner class DefaulLoader : ImageLoader() {

        /**
         * context and imageView are asserted non-null, and path is cast to String, so each image
         * passed through setImages must be a String.
         */
        override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
            Glide.with(context!!)
                .load(path as String)
                .into(imageView!!)
        }

    }

    /**
     * Selecting a filter stores it and turns its num into machineType. It redraws the filter list
     * so only the new choice is highlighted, then resets page to 1, which empties the grid and
     * reloads it for that type.
     */
    private fun onItemClicked(t: MachineTypeMenu) {
        selectedTypeMenu = t
        machineType = t.num.toString()
        requireView().findViewById<RecyclerView>(R.id.machine_type_filter_list_view)
            .adapter?.notifyDataSetChanged()
        page = 1
        loadHomeRecommendData()
    }

    inner class MachineFilterAdapter : CommonAdapter<MachineTypeMenu> (requireActivity(), machineItemList, R.layout.home_machine_filter_item) {
        override fun convert(holder: ViewHolder, t: MachineTypeMenu, position: Int, payloads: MutableList<Any>?) {
            val view = holder.getView<TextView>(R.id.tv_text)
            view.text = t.name
            // Only the item equal to selectedTypeMenu is drawn selected.
            view.isSelected = (t == selectedTypeMenu)
            // The tap handler captures this row's item, so the filter is chosen by object, not by
            // adapter position.
            holder.itemView.setOnClickListener { onItemClicked(t) }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_view_layout
    }

}
