/*
 * Lists the user's own resumes or their favourited positions, chosen by the rb_type0 radio button,
 * in a paged XRecyclerView. Changing the radio selection, scrolling to load more, and returning
 * from any child activity all go through loadStatusData, which sends the request to the matching
 * InfosModel call. Each callback converts TopFavDesc items to TopJobDesc and writes them into
 * dataList, which is the same list the adapter reads. The page field is shared state: callers set
 * it before loading, and callbacks read it to decide between replacing and appending.
 */
package com.calvilix.manager.uis.activities.myresumes

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.home.TopFavDesc
import com.calvilix.manager.datamodel.home.TopJobDesc
import com.calvilix.manager.uis.activities.infos.FindJobDetailPage
import com.calvilix.manager.uis.activities.infos.FindPersonDetailPage
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.widget.recyclerview.XRecyclerView
import com.solvotro.common.widget.recyclerview.adapter.CommonAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder
import com.solvotro.net.InfosModel
import com.solvotro.net.ResponseList

import kotlinx.android.synthetic.main.activity_my_resume_list_page.*

class MyResumeListPage : BaseActivity() {
    // One-based page number of the next request; a value of 1 makes the callback clear dataList
    // before it adds the new items.
    var page = 1
    // The adapter holds this same list instance, so it is cleared and filled in place and never
    // reassigned.
    var dataList = ArrayList<TopJobDesc>()

    override fun initView() {
        btn_to_add.setOnClickListener { onAddClicked() }
        // Any change of checked button restarts from the first page of the newly selected source.
        rb_type_view.setOnCheckedChangeListener { _, _ ->
            page = 1
            loadStatusData()
        }
        data_list_view.layoutManager = LinearLayoutManager(this)
        data_list_view.adapter = MyResumeAdapter()

        // Pull-to-refresh stays off, and load-more is switched on only by the own-resume callback
        // when the server reports more items.
        data_list_view.isPullRefreshEnabled = false
        data_list_view.isLoadingMoreEnabled = false
        data_list_view.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                page = 1
                loadStatusData()
            }

            override fun onLoadMore() {
                page++
                loadStatusData()
            }
        })
    }

    // Hides the empty view before the request; the callback shows it again if the list ends up
    // empty.
    private fun loadStatusData() {
        empty_view.visibility = View.GONE
        if (rb_type0.isChecked)
            loadMyResume()
        else
            loadMyFavResume()
    }

    // The target page and request code depend on the radio button checked at click time, not on
    // the list that was loaded.
    private fun toDetailPage(t: TopJobDesc) {
        if (rb_type0.isChecked) {
            val intent = Intent(this, FindJobDetailPage::class.java)
            intent.putExtra("dataId", t.need_id)
            startActivityForResult(intent, 101)
        } else {
            val intent = Intent(this, FindPersonDetailPage::class.java)
            intent.putExtra("dataId", t.need_id)
            startActivityForResult(intent, 1002)
        }
    }

    private fun onAddClicked() {
        val intent = Intent(this, MyResumeInputPage::class.java)
        startActivityForResult(intent, 100)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_resume_list_page
    }

    // The first load always fetches own resumes without checking the radio button.
    override fun initViewData() {
        loadMyResume()
    }

    private fun loadMyResume() {
        InfosModel.getMyResumeList(page, object : IDataBack<ResponseList<TopFavDesc>> {
            override fun take(t: ResponseList<TopFavDesc>?) {
                data_list_view.loadMoreComplete()
                data_list_view.refreshComplete()
                if (t == null) return
                // Results for later pages are appended to the rows already shown.
                if (page == 1) dataList.clear()
                dataList.addAll(t.list.map { it.toJobDesc() })
                data_list_view.adapter?.notifyDataSetChanged()
                // With count 25 and 10 items per page, load-more stays on after pages 1 and 2 (10
                // and 20 items) and turns off after page 3 brings the list to 25.
                data_list_view.isLoadingMoreEnabled = t.count > dataList.size
                empty_view.visibility = if (dataList.size != 0) View.GONE else View.VISIBLE
            }
        })
    }

    private fun loadMyFavResume() {
        InfosModel.getMyFavPositionList(page, object : IDataBack<ResponseList<TopFavDesc>> {
            override fun take(t: ResponseList<TopFavDesc>?) {
                data_list_view.loadMoreComplete()
                data_list_view.refreshComplete()
                if (t == null) return
                if (page == 1) dataList.clear()
                dataList.addAll(t.list.map { it.toJobDesc() })
                data_list_view.adapter?.notifyDataSetChanged()
                // The favourites list is loaded as a single page.
                data_list_view.isLoadingMoreEnabled = false
                empty_view.visibility = if (dataList.size != 0) View.GONE else View.VISIBLE
            }
        })
    }

    // Inner class, so convert can reach the activity for Glide and toDetailPage.
    inner class MyResumeAdapter : CommonAdapter<TopJobDesc>(this, dataList, R.layout.position_item_data_item){
        override fun convert(holder: ViewHolder, t: TopJobDesc, position: Int, payloads: MutableList<Any>) {
            holder.setText(R.id.position_title, t.need_name)
            holder.setText(R.id.position_location, t.area)
            // Shows only the first ten characters of updated_at.
            holder.setText(R.id.position_date, t.updated_at.substring(0, 10))
            holder.setText(R.id.vip_acount, "${t.access_count}人关注")
            Glide.with(this@MyResumeListPage).load(t.img).into(holder.getView(R.id.position_data_image))
            holder.itemView.setOnClickListener {
                toDetailPage(t)
            }
        }
    }

    // Reloads from page 1 after any child activity returns, whatever the request or result code.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        page = 1
        loadStatusData()
    }

}
