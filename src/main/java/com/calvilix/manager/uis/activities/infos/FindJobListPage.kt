/*
 * Shows a paged list of job postings filtered by salary, post and area. initView sets up the list,
 * fetches the salary and post options from the server, reads area options from a bundled JSON
 * asset, and loads page one. Each filter choice stores a key_id, resets page to 1 and reloads,
 * while load-more advances page. loadDataList shares the page counter with all of these callers
 * and drops replies that arrive after the counter has moved on. Returning from the detail screen
 * reloads from page one.
 */
package com.calvilix.manager.uis.activities.infos

import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.home.TopJobDesc
import com.calvilix.manager.datamodel.infos.AreaCommonData
import com.calvilix.manager.datamodel.infos.CommonKeyValue
import com.calvilix.manager.datamodel.infos.FindCommonData
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.utils.getFromAssets
import com.solvotro.common.widget.LoopSelectionDialog
import com.solvotro.common.widget.recyclerview.XRecyclerView
import com.solvotro.common.widget.recyclerview.adapter.CommonAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder
import com.solvotro.net.InfosModel
import com.solvotro.net.ResponseList
import kotlinx.android.synthetic.main.activity_info_find_work_list_page.*

class FindJobListPage : BaseActivity() {

  // The adapter holds this same list instance, so it is only changed in place with clear and
  // addAll; assigning a new list would leave the adapter showing the old rows.
  var dataList = ArrayList<TopJobDesc>()
  var commonData: FindCommonData? = null
  var areaList = AreaCommonData()
  // These hold the selected key_id values sent with every list request, and they start empty.
  var salary = ""
  var post = ""
  var area = ""

  // The page number starts at 1 and is reset to 1 by each filter change and by returning from the
  // detail screen.
  var page = 1

  override fun getLayoutId(): Int {
    return R.layout.activity_info_find_work_list_page
  }

  override fun initView() {
    info_data_list.layoutManager = LinearLayoutManager(this)
    info_data_list.adapter = FindJobAdapter()
    // Load-more stays off until a reply shows that more rows exist, and pull-to-refresh stays off,
    // which is why onRefresh is empty.
    info_data_list.setLoadingMoreEnabled(false)
    info_data_list.setPullRefreshEnabled(false)
    // The filter buttons get listeners only after the options request calls back, so taps made
    // before that do nothing.
    loadCommonData(object : IDataBack<Boolean> {
      override fun take(t: Boolean) {
        btn_area.setOnClickListener { onAreaClicked() }
        btn_salary.setOnClickListener { onSalaryClicked() }
        btn_work.setOnClickListener { onWorkClicked() }
      }
    })
    info_data_list.setLoadingListener(object : XRecyclerView.LoadingListener {
      override fun onRefresh() {
      }

      override fun onLoadMore() {
        page++
        loadDataList()
      }

    })

    val body = getFromAssets(this, "area.json")
    val gson = Gson()
    // A null asset body throws here.
    areaList = gson.fromJson(body!!, AreaCommonData::class.java)

    loadDataList()
  }

  private fun onWorkClicked() {
    // If the options are not loaded yet, a tap only starts the fetch again, so the user has to tap
    // once more.
    if (commonData == null || commonData!!.post == null) {
      loadCommonData()
      return
    }
    val posts = commonData!!.post
    showLoopSelction("请选择岗位", posts.map { it.name }, object : IDataBack<String> {
      override fun take(t: String) {
        // The "全部" entry added by loadCommonData has an empty key_id, so the button goes back to
        // its default label.
        findViewById<Button>(R.id.btn_work).text = if ("全部" == t) "岗位" else t
        // The dialog names come from this same list, so a match exists; if two names are the same,
        // the first one wins.
        val item = commonData!!.post.first { e -> e.name == t }
        post = item.key_id
        page = 1
        loadDataList()
      }
    })
  }

  private fun onSalaryClicked() {
    if (commonData == null || commonData!!.salary == null) {
      loadCommonData()
      return
    }
    val salaries = commonData!!.salary
    showLoopSelction("请选择薪资", salaries.map { it.name }, object : IDataBack<String> {
      override fun take(t: String) {
        findViewById<Button>(R.id.btn_salary).text = if ("全部" == t) "薪资" else t
        val item = commonData!!.salary.first { e -> e.name == t }
        salary = item.key_id
        page = 1
        loadDataList()
      }
    })
  }

  private fun onAreaClicked() {
    // Area names come from the asset, but the tap is still gated on commonData.
    if (commonData == null || commonData!!.work_nature == null) {
      loadCommonData()
      return
    }
    val areas = areaList.adcodeList
    showLoopSelction("请选择地区", areas.map { it.name }, object : IDataBack<String> {
      override fun take(t: String) {
        // The area list gets no prepended entry, so the button shows the chosen name as it is.
        findViewById<Button>(R.id.btn_area).text = t
        val item = areaList.adcodeList.first { e -> e.name == t }
        area = item.key_id
        page = 1
        loadDataList()
      }
    })
  }


  // The callback receives true even when the fetch returns null.
  fun loadCommonData(result: IDataBack<Boolean>? = null) {
    InfosModel.getFindJobCommon(object : IDataBack<FindCommonData> {
      override fun take(t: FindCommonData?) {
        commonData = t
        if (t != null) {
          val postValue = CommonKeyValue("", "全部")
          val salaryValue = CommonKeyValue("", "全部")
          commonData!!.salary.add(0, salaryValue)
          commonData!!.post.add(0, postValue)
        }
        result?.take(true)
      }
    })
  }

  fun showLoopSelction(title: String, data: List<String>, result: IDataBack<String>) {
    LoopSelectionDialog(this, title, data, object : IDataBack<String> {
      override fun take(t: String) {
        result.take(t)
      }
    }).show()
  }

  fun loadDataList() {
    // On page 1 the rows are cleared at once, so the old results vanish while the request is in
    // flight.
    if (page == 1) {
      dataList.clear()
      info_data_list.adapter?.notifyDataSetChanged()
    }
    // Suppose page 2 is loading and a filter change sets page to 1; the page-2 reply then has
    // requested 2 ≠ 1 and is dropped.
    val requested = page
    InfosModel.getFindPositionList(page, salary, post, area, object : IDataBack<ResponseList<TopJobDesc>> {
      override fun take(it: ResponseList<TopJobDesc>?) {
        info_data_list.loadMoreComplete()
        info_data_list.refreshComplete()
        // A reply for a page since reset is dropped; a failed load-more gives its page back.
        if (requested != page) return
        if (it == null) { if (page > 1) page--; return }
        if (page == 1) {
          dataList.clear()
        }
        dataList.addAll(it.list)
        info_data_list.adapter?.notifyDataSetChanged()
        // Load-more stays on while the server's count exceeds the number of rows loaded. For
        // example, count 25 with 20 loaded keeps it on, and count 20 with 20 loaded turns it off.
        info_data_list.setLoadingMoreEnabled(it.count > dataList.size)
      }

    })
  }

  override fun initViewData() {

  }

  inner class FindJobAdapter : CommonAdapter<TopJobDesc>(
      this@FindJobListPage,
      dataList,
      R.layout.position_item_data_item) {

    override fun convert(holder: ViewHolder, t: TopJobDesc, position: Int, payloads: MutableList<Any>?) {
      holder.setText(R.id.position_title, t.need_name)
      holder.setText(R.id.position_location, t.area)
      // This keeps the first ten characters of updated_at, and a shorter string throws.
      holder.setText(R.id.position_date, t.updated_at.substring(0,10))
      holder.setText(R.id.vip_acount,"${t.access_count}人关注")
      val image = holder.getView(R.id.position_data_image) as ImageView
      Glide.with(this@FindJobListPage).load(t.tag_img).into(image)
      holder.itemView.setOnClickListener {
        toDetailPage(t)
      }
    }

  }

  private fun toDetailPage(t: TopJobDesc) {
    val intent = Intent(this@FindJobListPage, FindJobDetailPage::class.java)
    intent.putExtra("data",Gson().toJson(t))
    // Request code 1002 is matched in onActivityResult.
    startActivityForResult(intent,1002)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // The list reloads from page 1 for any result code, including a cancelled return.
    if(requestCode==1002){
      page = 1
      loadDataList()
    }
  }
}
