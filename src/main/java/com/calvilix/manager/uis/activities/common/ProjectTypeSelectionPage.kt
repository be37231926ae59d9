/*
 * Lets the user pick project types from a three-column grid. initViewData loads projectType.json
 * from assets, parses it with Gson into ProjectTypeData and appends the entries to dataList, which
 * the adapter created in initView displays. Each tap toggles one item's selected flag, redraws all
 * cells and updates the count label. Confirming with no selection is refused with a toast.
 */
package com.calvilix.manager.uis.activities.common

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.auth.ProjectTypeInfo
import com.solvotro.base.BaseActivity
import com.solvotro.common.utils.getFromAssets
import com.solvotro.common.utils.showToast
import com.solvotro.common.widget.recyclerview.XRecyclerView
import com.solvotro.common.widget.recyclerview.adapter.CommonAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder

class ProjectTypeSelectionPage : BaseActivity() {

    override fun getLayoutId(): Int {

        return R.layout.activity_auth_project_type_selction_page
    }

    lateinit var mAdapter: ProjectTypeAdapter

    override fun initView() {
        // Loading-more and pull-to-refresh are both turned off, so the grid changes only through
        // cell taps.
        findViewById<XRecyclerView>(R.id.data_view).loadingMoreEnabled = false
        findViewById<XRecyclerView>(R.id.data_view).pullRefreshEnabled = false
        findViewById<XRecyclerView>(R.id.data_view).layoutManager = GridLayoutManager(this, 3)
        mAdapter = ProjectTypeAdapter()
        findViewById<XRecyclerView>(R.id.data_view).adapter = mAdapter

        findViewById<Button>(R.id.btn_to_confirm).setOnClickListener {
            toConfirm()
        }
    }

    var dataList: ArrayList<ProjectTypeInfo> = arrayListOf()

    private fun toConfirm() {
        // Stops with a toast when nothing is selected; otherwise the chosen projectType values are
        // joined with commas, so picks B and D give B,D.
        val selectedList = dataList.filter { it.selected }
        if (selectedList.isEmpty()) {
            showToast(this, "请至少选择一种类型")
            return
        }
        val selectData = selectedList.map {
            it.projectType
        }.joinToString(",")

    }

    override fun initViewData() {
        val rawJson = getFromAssets(this, "projectType.json")
        val gson = Gson()
        // The !! throws if the asset lookup returns null, and the JSON needs a top-level data
        // array to fill ProjectTypeData.
        val data = gson.fromJson(rawJson!!, ProjectTypeData::class.java)
        dataList.addAll(data.data)
    }

    inner class ProjectTypeData {
        var data: List<ProjectTypeInfo> = arrayListOf()
    }

    inner class ProjectTypeAdapter :
            CommonAdapter<ProjectTypeInfo>(this, dataList, R.layout.project_type_selection_item) {
        override fun convert(holder: ViewHolder, t: ProjectTypeInfo, position: Int, payloads: MutableList<Any>?) {
            val imgView = holder.getView<ImageView>(R.id.type_img)
            Glide.with(holder.convertView.context)
                    .load(if (t.selected) t.img2 else t.img).into(imgView)
            holder.convertView.setOnClickListener {
                // After the flag flips, notifyDataSetChanged redraws every cell so this one
                // switches between img and img2, and updateCount recounts dataList, for example
                // from 2 to 3.
                t.selected = !t.selected
                mAdapter.notifyDataSetChanged()
                updateCount()
            }
        }
    }

    fun updateCount() {
        val count = dataList.filter { it.selected }.count()
        findViewById<TextView>(R.id.tv_type_count).text = "已选择 $count 种类型"
    }

}
