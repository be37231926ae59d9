/*
 * Shows one of two news lists from HLLInfosModel.getNewsInfo, switched by a radio group. rb_type_0
 * selects type 1 and any other button selects type 2. Each reply refills the shared dataList that
 * NewsAdapter draws from. Tapping an item opens its detail_url in a web view.
 */
package com.calvilix.manager.uis.activities.infos

import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.infos.NewsModel
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.widget.recyclerview.adapter.CommonAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder
import com.solvotro.net.HLLInfosModel

class NewsInfoPage : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_news_info_page
    }

    /**
     * Shared with NewsAdapter by reference; loadType clears and refills it in place.
     */
    var dataList = arrayListOf<NewsModel>()

    override fun initView() {

        findViewById<RecyclerView>(R.id.info_data_list).apply {
            layoutManager = LinearLayoutManager(this@NewsInfoPage)
            adapter = NewsAdapter()

        }

        // Each change of the checked button starts a fresh load. Replies for the type that is no
        // longer selected are discarded in loadType.
        findViewById<RadioGroup>(R.id.rg_group_view).setOnCheckedChangeListener { _, i ->
            if (i == findViewById<RadioButton>(R.id.rb_type_0).id) {
                loadType(1)
            } else {
                loadType(2)
            }
        }

        // The reply to this first type-1 load is kept only if rb_type_0 is checked when it
        // arrives.
        loadType(1)

    }

    private fun loadType(type: Int) {
        HLLInfosModel.getNewsInfo(type, object : IDataBack<List<NewsModel>> {
            override fun take(t: List<NewsModel>?) {
                // A reply for the type no longer checked is dropped. The list is cleared even when
                // the response is null, so a failed load leaves it empty.
                if (findViewById<RadioButton>(R.id.rb_type_0).isChecked != (type == 1)) return
                dataList.clear()
                t?.let { dataList.addAll(it) }
                findViewById<RecyclerView>(R.id.info_data_list).adapter?.notifyDataSetChanged()
            }
        })
    }

    override fun initViewData() {
    }

    inner class NewsAdapter : CommonAdapter<NewsModel>(this, dataList, R.layout.news_item_data_item) {

        override fun convert(holder: ViewHolder, t: NewsModel, position: Int, payloads: MutableList<Any>?) {
            holder.setText(R.id.news_title, t.title)
            holder.setText(R.id.news_date, t.date)
            val holdImage = holder.getView<ImageView>(R.id.news_image)
            Glide.with(this@NewsInfoPage).load(t.img_thumb).into(holdImage)
            holder.itemView.setOnClickListener() {
                // Opens the item's detail_url through gotoWebView, with the item title as the page
                // title.
                gotoWebView(t.title, t.detail_url)
            }
        }
    }
}
