/*
 * Shows a paged list of TopJobDesc entries that can be filtered by area, post and salary. initView
 * sets up the list, fetches the post and salary options from InfosModel.getFindJobCommon, reads
 * the area options from the area.json asset and loads page 1. Choosing a filter in a
 * LoopSelectionDialog stores its key_id, resets page to 1 and reloads; scrolling to the end raises
 * page and appends. dataList is the adapter's own list, so every load mutates it in place. Tapping
 * an item opens FindPersonDetailPage with the item as JSON, and coming back reloads from page 1.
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

class FindPersonListPage : BaseActivity() {

    /**
     * Post and salary options from the server, each with an extra leading entry added by
     * loadCommonData; null until that request answers.
     */
    var commonData : FindCommonData?=null

    /**
     * Handed to FindPersonAdapter by reference, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    var dataList = arrayListOf<TopJobDesc>()

    var areaList : AreaCommonData = AreaCommonData()
    /**
     * Current filter key_id values sent with every list request; each is empty until the user
     * picks an option.
     */
    var salary = ""
    var post = ""
    var area = ""

    /**
     * Page most recently requested, starting at 1; filter changes and returns from the detail page
     * reset it to 1.
     */
    var page =1
    override fun getLayoutId(): Int {
        return  R.layout.activity_info_find_person_list_page
    }

    override fun initView() {
        findViewById<XRecyclerView>(R.id.info_data_list).apply {
            layoutManager = LinearLayoutManager(this@FindPersonListPage)
            adapter = FindPersonAdapter()
            // Load-more starts off and is switched on by loadDataList once a reply reports more
            // items than are loaded.
            isLoadingMoreEnabled = false
            isPullRefreshEnabled = false
            setLoadingListener(object : XRecyclerView.LoadingListener {
                override fun onRefresh() {
                }

                override fun onLoadMore() {
                    page = page + 1
                    loadDataList()
                }
            })
        }
        // The filter buttons get listeners only after the first common-data reply, and that
        // callback runs even when the reply is null.
        loadCommonData {
            findViewById<Button>(R.id.btn_area).setOnClickListener {
                onAreaClicked()
            }
            findViewById<Button>(R.id.btn_salary).setOnClickListener {
                onSalaryClicked()
            }
            findViewById<Button>(R.id.btn_work).setOnClickListener {
                onWorkClicked()
            }
        }
        // Area options come from the bundled asset, not the server; the !! below throws if the
        // read returns null, before any list load.
        var dataStr = getFromAssets(this,"area.json")
        var gson = Gson()
        areaList = gson.fromJson(dataStr!!,AreaCommonData::class.java)
        loadDataList()
    }

    private fun onWorkClicked() {
        // Without common data the click only starts another fetch; the dialog opens on a later
        // click once the data has arrived.
        if(commonData==null||commonData!!.post==null){
            loadCommonData()
        }else{
            val listStr = commonData!!.post.map { it.name  }
            showLoopSelction("请选择岗位",listStr){ selected ->
                findViewById<Button>(R.id.btn_work).setText(if("全部"==selected)"岗位" else selected)
                // The key is found by matching the picked name, so with duplicate names the first
                // wins; the prepended entry has an empty key_id, which clears the filter.
                post = commonData!!.post.first { it.name == selected }.key_id
                page = 1
                loadDataList()
            }
        }
    }

    private fun onSalaryClicked() {
        if(commonData==null||commonData!!.salary==null){
            loadCommonData()
        }else{
            val listStr = commonData!!.salary.map { it.name  }
            showLoopSelction("请选择薪资",listStr){ selected ->
                findViewById<Button>(R.id.btn_salary).setText(if("全部"==selected)"薪资" else selected)
                salary = commonData!!.salary.first { it.name == selected }.key_id
                page = 1
                loadDataList()
            }
        }
    }

    private fun onAreaClicked() {
        val listStr = areaList.adcodeList.map { it.name  }
        showLoopSelction("请选择地区",listStr){ selected ->
            findViewById<Button>(R.id.btn_area).setText(selected)
            area = areaList.adcodeList.first { it.name == selected }.key_id
            page = 1
            loadDataList()
        }
    }

    /**
     * Each reply gets its own entry with an empty key_id and the name 全部 prepended to salary and
     * post, so choosing it sends an empty key. result receives true whether or not data arrived.
     */
    fun loadCommonData(result:IDataBack<Boolean>?=null){
        InfosModel.getFindJobCommon(object :IDataBack<FindCommonData>{
            override fun take(t: FindCommonData?) {
                commonData = t
                if(commonData!=null){
                    val postValue = CommonKeyValue("","全部")
                    val salaryValue = CommonKeyValue("","全部")
                    commonData!!.salary.add(0,salaryValue)
                    commonData!!.post.add(0,postValue)

                }
                result?.take(true)
            }
        })
    }
    /**
     * Passes the string picked in LoopSelectionDialog straight on to result.
     */
    fun showLoopSelction(title:String, data:List<String>, result:IDataBack<String>){
        LoopSelectionDialog(this , title ,data = data,
            object : IDataBack<String> {
                override fun take(t: String) {
                    result.take(t)
                }
            }).show()
    }

    fun loadDataList(){
        // A first-page load empties the list at once, so old rows vanish before the reply arrives.
        if(page==1){
            dataList.clear()
            findViewById<XRecyclerView>(R.id.info_data_list).adapter?.notifyDataSetChanged()
        }
        // Records which page this request is for, so the reply can be compared with the current
        // page.
        val requested = page
        InfosModel.getFindPersonList(page,area,post,salary,object :IDataBack<ResponseList<TopJobDesc>>{
            override fun take(t: ResponseList<TopJobDesc>?) {
                findViewById<XRecyclerView>(R.id.info_data_list).loadMoreComplete()
                findViewById<XRecyclerView>(R.id.info_data_list).refreshComplete()
                // A reply for a page since reset is dropped; a failed load-more gives its page back.
                if(requested!=page)return
                if(t==null){ if(page>1) page--; return }
                // Cleared again so that if two page-1 requests are in flight, the later reply
                // replaces the earlier one's rows instead of appending to them.
                if(page==1){
                    dataList.clear()
                }
                dataList.addAll(t.list)
                findViewById<XRecyclerView>(R.id.info_data_list).adapter?.notifyDataSetChanged()
                // Load-more stays on while the server count exceeds the loaded size. For
                // example, count 25 with 20 loaded keeps it on; count 25 with 25 loaded turns it
                // off.
                findViewById<XRecyclerView>(R.id.info_data_list).isLoadingMoreEnabled = t.count > dataList.size
            }
        })
    }

    override fun initViewData() {

    }

    private fun toDetailPage(t: TopJobDesc) {
        var intent = Intent(this , FindPersonDetailPage::class.java)
        intent.putExtra("data",Gson().toJson(t))
        // Request code 1002 ties this launch to the reload in onActivityResult.
        startActivityForResult(intent,1002)

    }

    override fun onActivityResult(requestCode : Int, resultCode:Int, data : Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any return from the detail page reloads from page 1, whatever resultCode is.
        if (requestCode == 1002) {
            page = 1
            loadDataList()
        }
    }

    inner class FindPersonAdapter : CommonAdapter<TopJobDesc>(this , dataList , R.layout.position_item_data_item){

        override fun convert(holder: ViewHolder, t: TopJobDesc, position: Int, payloads: MutableList<Any>?) {
            holder.setText(R.id.position_title,t.need_name)
            holder.setText(R.id.position_location,t.area)
            // Shows only the first ten characters of updated_at, so that field must be at least
            // ten characters long.
            holder.setText(R.id.position_date,t.updated_at.substring(0,10))
            holder.setText(R.id.vip_acount,"${t.access_count}人关注")
            val holdImage = holder.getView<ImageView>(R.id.position_data_image)
            // Glide is bound to the activity, so image loads follow its lifecycle.
            Glide.with(this@FindPersonListPage).load(t.tag_img).into(holdImage)
            holder.itemView.setOnClickListener(){
                toDetailPage(t)
            }
        }
    }
}
