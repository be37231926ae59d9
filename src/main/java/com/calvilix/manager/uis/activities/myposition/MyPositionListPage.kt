/*
 * Shows one of two lists chosen by a radio group. When rb_type0 is checked it shows the user's own
 * postings; otherwise it shows a favourites list. Both loaders write into the same dataList and
 * page counter that the single adapter reads. Any tab switch or return from a started page resets
 * page to 1 and goes through loadStatusData, which picks the loader for the checked button. Each
 * loader drops replies that arrive after the user has switched tabs. Only the own-postings loader
 * can turn on load-more paging.
 */
package com.calvilix.manager.uis.activities.myposition

import android.content.Intent
import android.view.View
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
import kotlinx.android.synthetic.main.activity_my_position_list_page.*

class MyPositionListPage : BaseActivity() {

    override fun initView() {
        btn_to_add.setOnClickListener {
            onAddClicked()
        }

        // A tab switch restarts paging, because page may still hold a value from the other list.
        rb_type_view.setOnCheckedChangeListener { group, checkedId ->

            page = 1

            loadStatusData()
        }

        data_list_view.layoutManager = LinearLayoutManager(this)
        data_list_view.adapter = MyPositionAdapter()

        // Both gestures start off. Only loadMyList can later enable load-more, and nothing in this
        // class enables pull-to-refresh.
        data_list_view.setPullRefreshEnabled(false)
        data_list_view.setLoadingMoreEnabled(false)
        data_list_view.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                this@MyPositionListPage.page = 1
                loadStatusData()
            }

            override fun onLoadMore() {
                // The page number is advanced before fetching, so the loader's page == 1 check
                // sees the new value and appends.
                this@MyPositionListPage.page++
                loadStatusData()
            }

        })
    }

    private fun loadStatusData() {
        // The empty view is hidden before each load and shown again only if a reply leaves
        // dataList empty.
        empty_view.visibility = View.GONE
        if (rb_type0.isChecked) {
            loadMyList()
        } else {
            loadMyFavList()
        }
    }

    private fun toDetailPage(t: TopJobDesc) {

        // Own postings open FindPersonDetailPage; the other tab opens FindJobDetailPage. Both pass
        // need_id as "dataId".
        if (rb_type0.isChecked) {
            val intent = Intent(this, FindPersonDetailPage::class.java)
            intent.putExtra("dataId", t.need_id)
            this.startActivityForResult(intent, 1002)
        } else {
            val intent = Intent(this, FindJobDetailPage::class.java)
            intent.putExtra("dataId", t.need_id)
            this.startActivityForResult(intent, 101)
        }

    }

    private fun onAddClicked() {
        val intent = Intent(this, MyPositionInputPage::class.java)
        this.startActivityForResult(intent, 100)
    }

    override fun initViewData() {
        // The first load always fetches the rb_type0 list, and its reply is dropped unless that
        // button is checked.
        loadMyList()
    }

    var page = 1

    var dataList = ArrayList<TopJobDesc>()

    fun loadMyList() {
        InfosModel.getMyPostionList(page, object : IDataBack<ResponseList<TopFavDesc>> {
            override fun take(t: ResponseList<TopFavDesc>?) {
                // Both indicators are stopped before the checks, so they end even when the reply
                // is null or discarded.
                data_list_view.loadMoreComplete()
                data_list_view.refreshComplete()

                // A reply that comes after the user moved to the other tab is dropped.
                if (t == null || !rb_type0.isChecked) {
                    return
                }

                if (page == 1) {
                    dataList.clear()
                }

                dataList.addAll(t.list.map { it.toJobDesc() })

                data_list_view.adapter?.notifyDataSetChanged()

                // Paging stays on while the server count exceeds what is held. With count 25 and
                // 10 rows loaded, load-more is enabled. Once all 25 are held, it turns off.
                data_list_view.setLoadingMoreEnabled(t.count > dataList.size)

                empty_view.setVisibility(if (dataList.size == 0) View.VISIBLE else View.GONE)
            }
        })
    }

    fun loadMyFavList() {
        InfosModel.getMyFavResumeList(page, object : IDataBack<ResponseList<TopFavDesc>> {
            override fun take(t: ResponseList<TopFavDesc>?) {
                data_list_view.loadMoreComplete()
                data_list_view.refreshComplete()

                // This check mirrors loadMyList: a favourites reply is dropped if the user has
                // switched back to rb_type0.
                if (t == null || rb_type0.isChecked) {
                    return
                }

                if (page == 1) {
                    dataList.clear()
                }

                dataList.addAll(t.list.map { it.toJobDesc() })

                data_list_view.adapter?.notifyDataSetChanged()
                // The favourites tab never enables load-more.
                data_list_view.setLoadingMoreEnabled(false)
                empty_view.setVisibility(if (dataList.size == 0) View.VISIBLE else View.GONE)
            }
        })


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result from the three started pages reloads the checked tab from page 1, whatever
        // the request or result code.
        page = 1
        loadStatusData()
    }

    // The adapter is built over dataList, so both loaders must change that list in place.
    inner class MyPositionAdapter : CommonAdapter<TopJobDesc>(
        this@MyPositionListPage,
        dataList,
        R.layout.position_item_data_item
    ) {

        override fun convert(holder: ViewHolder, t: TopJobDesc, position: Int, payloads: List<Any>) {
            holder.setText(R.id.position_title, t.need_name)
            holder.setText(R.id.position_location, t.area)
            // Only the first ten characters of created_at are shown.
            holder.setText(R.id.position_date, t.created_at.substring(0, 10))
            holder.setText(R.id.vip_acount, "${t.access_count}人关注")
            Glide.with(this@MyPositionListPage)
                .load(t.img)
                .into(holder.getView(R.id.position_data_image))
            holder.itemView.setOnClickListener {
                toDetailPage(t)
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_position_list_page
    }

}
