/*
 * Shows loaded machines as a list filtered by two controls: a horizontal row of type chips and a
 * radio group of statuses. Types and machines are loaded once from MachineModel.getMachineList.
 * machineList keeps the full set, while the list adapter draws showDataList, the filtered copy.
 * Both controls go through onItemClicked, which rebuilds showDataList from machineList, and
 * tapping a row opens the detail page.
 */
package com.calvilix.manager.uis.activities.machines

import android.content.Intent
import android.widget.ImageView
import android.widget.RadioButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.machine.MachineListInfo
import com.calvilix.manager.datamodel.machine.MachineResponseData
import com.calvilix.manager.datamodel.machine.MachineTypeInfo
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.widget.recyclerview.adapter.CommonAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder
import com.solvotro.net.MachineModel
import kotlinx.android.synthetic.main.activity_machine_list_page.*

class MachineListPage : BaseActivity() {

    // Label of the catch-all chip, which is put first in typeList before any server types arrive.
    private val all_machine_type = "全部机械"

    private var typeList = ArrayList<MachineTypeInfo>()

    private var machineList = ArrayList<MachineListInfo>()

    // The list adapter holds this same list object, so it must be changed in place (clear/addAll)
    // rather than reassigned, or the adapter keeps drawing the old list.
    private var showDataList = ArrayList<MachineListInfo>()

    private lateinit var topTypeAdapter: MainTopTypeAdapter

    private lateinit var listDataAdapter: MachineListDataAdapter

    // Status value passed to hasStatus; it stays -1 until a radio button is checked, and until
    // then the list shows every loaded machine unfiltered.
    private var subType = -1

    lateinit var selectedType: MachineTypeInfo

    override fun getLayoutId(): Int = R.layout.activity_machine_list_page

    override fun initView() {
    }

    override fun initViewData() {
        // The catch-all entry is built locally and selected by default, so the first chip is
        // highlighted before the network reply arrives.
        val typeInfo = MachineTypeInfo()
        typeInfo.name = all_machine_type
        typeList.add(typeInfo)
        selectedType = typeInfo
        top_type_list.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        topTypeAdapter = MainTopTypeAdapter()
        top_type_list.adapter = topTypeAdapter

        listDataAdapter = MachineListDataAdapter()
        main_data_list.layoutManager = LinearLayoutManager(this)
        main_data_list.adapter = listDataAdapter

        // Both adapters must exist before this call because the callback notifies them.
        loadMachineData()

        machine_type_check.setOnCheckedChangeListener { group, checkedId ->
            val radio = findViewById<RadioButton>(checkedId)
            // Each radio button's tag must hold an integer string, since toInt throws otherwise. A
            // status change reruns the filter with the current type.
            subType = radio.tag.toString().toInt()
            onItemClicked(selectedType)
        }

        img_search.setOnClickListener {
            startActivity(Intent(this, MachineSearchPage::class.java))
        }
    }

    private fun loadMachineData() {
        MachineModel.getMachineList("", "", object : IDataBack<MachineResponseData> {
            override fun take(t: MachineResponseData?) {
                if (t == null) return
                // A reply with a single type adds no chips and leaves only the catch-all entry;
                // with two or more types, all of them are appended after it.
                if (t.type_list.size > 1) {
                    typeList.addAll(t.type_list)
                    topTypeAdapter.notifyDataSetChanged()
                }

                // Rows are appended without clearing or filtering, so the first display holds
                // every machine whatever the checked status.
                machineList.addAll(t.machines)
                showDataList.addAll(t.machines)
                listDataAdapter.notifyDataSetChanged()
            }
        })
    }

    private fun onItemClicked(t: MachineTypeInfo) {
        selectedType = t
        // Redraws all chips so the highlight moves to the new selection.
        topTypeAdapter.notifyDataSetChanged()
        showDataList.clear()
        // Keep machines with the checked status and the selected type (type 0 matches every machine)
        showDataList.addAll(machineList.filter { it.hasStatus(subType) && (selectedType.type == 0 || selectedType.type == it.machine_type) })
        listDataAdapter.notifyDataSetChanged()
    }

    private fun toDetailPage(detail: MachineListInfo) {
        val intent = Intent(this, MachineDetailPage::class.java)
        // The machine is passed as JSON under the key machine, so the detail page must read and
        // parse that same key.
        intent.putExtra("machine", Gson().toJson(detail))
        startActivity(intent)
    }

    inner class MainTopTypeAdapter : CommonAdapter<MachineTypeInfo>(this, typeList, R.layout.machine_list_top_type_item) {

        override fun convert(holder: ViewHolder, t: MachineTypeInfo, position: Int, payloads: MutableList<Any?>?) {

            // Example: a type named X with num 5 shows as "X 5", and a num of 0 shows the name
            // alone.
            if (t.num == 0) {
                holder.setText(R.id.tv_item_name, t.name)
            } else {
                holder.setText(R.id.tv_item_name, "${t.name} ${t.num}")
            }

            // Selection is decided by == against selectedType, which uses MachineTypeInfo's
            // equals.
            holder.setSelected(R.id.tv_item_name, t == selectedType)

            holder.itemView.setOnClickListener {
                onItemClicked(t)
            }

        }
    }

    inner class MachineListDataAdapter : CommonAdapter<MachineListInfo>(this, showDataList, R.layout.machine_list_data_item) {

        override fun convert(holder: ViewHolder, t: MachineListInfo, position: Int, payloads: MutableList<Any?>?) {

            holder.setText(R.id.tv_machine_name, t.machine_name)
            holder.setText(R.id.tv_machine_status, t.getStatusString())
            holder.setText(R.id.tv_machine_location, t.machine_address)

            // Only status 3 shows the hint; tapping the hint displays getFailedReason in a
            // warning.
            holder.setVisible(R.id.tv_failed_reason_hint, t.machine_status == 3)

            val imageView = holder.getView(R.id.machine_image) as ImageView
            Glide.with(this@MachineListPage).load(t.machine_jxzjimg).into(imageView)

            holder.itemView.setOnClickListener {
                toDetailPage(t)
            }

            holder.setOnClickListener(R.id.tv_failed_reason_hint) {
                showWarningMsg(t.getFailedReason())
            }

        }
    }
}
