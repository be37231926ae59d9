/*
 * Searches machines by the keyword typed into search_key and lists the matches. initViewData binds
 * the adapter to showDataList, runs one search with the current text, and runs another each time
 * the keyboard's search action fires. A blank keyword clears the list without calling
 * MachineModel. Otherwise the IDataBack callback replaces the list contents and notifies the
 * adapter. Tapping a row opens MachineDetailPage with the item as JSON, and tapping the
 * failed-reason hint shows that machine's failure text.
 */
package com.calvilix.manager.uis.activities.machines

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.machine.MachineListInfo
import com.calvilix.manager.datamodel.machine.MachineResponseData
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.widget.ClearEditText
import com.solvotro.common.widget.recyclerview.adapter.CommonAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder
import com.solvotro.net.MachineModel

class MachineSearchPage : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_machine_search_page
    }

    /**
     * Views are set up in initViewData instead; this override is left empty.
     */
    override fun initView() {
    }

    private lateinit var listDataAdapter : MachineListDataAdapter
    /**
     * Backing list for listDataAdapter, so it is cleared and refilled in place rather than
     * reassigned.
     */
    private var showDataList : ArrayList<MachineListInfo> = ArrayList()

    override fun initViewData() {
        // The adapter is created before loadMachineData runs, because both the blank-keyword path
        // and the callback notify it.
        listDataAdapter = MachineListDataAdapter()
        this.findViewById<RecyclerView>(R.id.main_data_list).layoutManager = LinearLayoutManager(this)
        this.findViewById<RecyclerView>(R.id.main_data_list).adapter = listDataAdapter
        loadMachineData()

        this.findViewById<ClearEditText>(R.id.search_key).setOnEditorActionListener { textView, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                this.loadMachineData()
            }
            // Returning false leaves the editor action unconsumed, so default keyboard handling
            // still runs after the search.
            return@setOnEditorActionListener false
        }
    }

    private fun loadMachineData() {
        val keyword = this.findViewById<ClearEditText>(R.id.search_key).text.toString()
        // Whitespace-only input counts as empty, so the list is cleared without a request.
        if (keyword.trim().isEmpty()) {
            showDataList.clear()
            this.listDataAdapter.notifyDataSetChanged()
            return
        }
        // The untrimmed text is sent, with an empty string as the second argument.
        MachineModel.getMachineList(this.findViewById<ClearEditText>(R.id.search_key).text.toString(), "",
            object : IDataBack<MachineResponseData> {
                override fun take(t: MachineResponseData?) {
                    // A null result leaves the previous matches on screen.
                    if (t == null) return
                    showDataList.clear()
                    showDataList.addAll(t.machines)
                    listDataAdapter.notifyDataSetChanged()
                }
            })
    }

    private fun toDetailPage(detail: MachineListInfo) {
        val intent = Intent(this, MachineDetailPage::class.java)
        intent.putExtra("machine", Gson().toJson(detail))
        startActivity(intent)
    }

    inner class MachineListDataAdapter : CommonAdapter<MachineListInfo>(this@MachineSearchPage, this@MachineSearchPage.showDataList, R.layout.machine_list_data_item) {

        override fun convert(holder: ViewHolder, t: MachineListInfo, position: Int, payloads: List<Any>?) {
            holder.setText(R.id.tv_machine_name, t.machine_name)
            holder.setText(R.id.tv_machine_status, t.getStatusString())
            holder.setText(R.id.tv_machine_location, t.machine_address)
            // The failed-reason hint is visible only when machine_status equals 3.
            holder.setVisible(R.id.tv_failed_reason_hint, t.machine_status == 3)

            val imageView = holder.getView<ImageView>(R.id.machine_image)

            // Glide is bound to the activity, so its image loads follow the activity's lifecycle.
            Glide.with(this@MachineSearchPage)
                .load(t.machine_jxzjimg)
                .into(imageView)

            holder.itemView.setOnClickListener {
                this@MachineSearchPage.toDetailPage(t)
            }

            // The hint's own click listener shows getFailedReason for this row's machine.
            holder.setOnClickListener(R.id.tv_failed_reason_hint) {
                this@MachineSearchPage.showWarningMsg(t.getFailedReason())
            }
        }
    }

}
