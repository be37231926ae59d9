/*
 * Shows the details of one machine. The machine id comes from the intent, either directly or taken
 * from a machine list item that was passed as JSON. That id is used to fetch a MachineDetailInfo.
 * On success the text fields, the horizontal price list and the images are filled in. On a null
 * result the page shows a toast and closes. unitList is shared by reference with the inner
 * adapter, so the adapter only shows new entries after it is notified.
 */
package com.calvilix.manager.uis.activities.machines

import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.machine.MachineDetailInfo
import com.calvilix.manager.datamodel.machine.MachineListInfo
import com.calvilix.manager.datamodel.machine.MachineQuotedPrice
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.utils.showToast
import com.solvotro.common.widget.recyclerview.adapter.CommonAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder
import com.solvotro.net.MachineModel
import kotlinx.android.synthetic.main.activity_single_machine_detail_page.*

class SingleMachineDetailPage : BaseActivity() {
    // Owned by the page and handed to DetailUnitAdapter by reference; the page only appends to it,
    // and the adapter reads it directly.
    var unitList: ArrayList<MachineQuotedPrice> = arrayListOf()
    var unitAdapter: DetailUnitAdapter? = null
    var machineInfo: MachineListInfo? = null
    var machineDetail: MachineDetailInfo? = null
    // It is set only when the intent has one of the two extras; with neither, the read in
    // loadMachineDetail throws UninitializedPropertyAccessException.
    lateinit var machineId: String
    override fun initView() {
        machine_price_list.layoutManager =
            androidx.recyclerview.widget.LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        unitAdapter = DetailUnitAdapter()
        machine_price_list.adapter = unitAdapter
    }

    override fun initViewData() {
        // When both extras are present, "machine_id" wins and the JSON in "machine" is never
        // parsed.
        if (intent.hasExtra("machine_id")) {
            machineId = intent.getStringExtra("machine_id")
        } else if (intent.hasExtra("machine")) {
            machineInfo =
                Gson().fromJson(intent.getStringExtra("machine"), MachineListInfo::class.java)
            machineId = machineInfo!!.machine_id
        }
        loadMachineDetail()
    }

    private fun loadMachineDetail() {
        MachineModel.loadMachineDetail(machineId, object : IDataBack<MachineDetailInfo> {
            override fun take(info: MachineDetailInfo?) {
                // A null result means the detail could not be loaded, and the page has nothing to
                // show, so it closes after the toast.
                if (info != null) {
                    machineDetail = info
                    loadFromDetail()
                } else {
                    showToast("加载详情失败")
                    finish()
                }
            }
        })
    }

    private fun loadFromDetail() {
        // If no detail has been stored, nothing is filled in.
        val info = machineDetail ?: return

        tv_machine_name.text = info.machine_name
        tv_machine_brand.text = info.brands
        tv_machine_model.text = info.model
        tv_machine_type.text = info.type
        tv_machine_no.text = info.machine_num
        tv_machine_location.text = info.machine_address
        tv_machine_out_standard.text = info.machine_standard
        // Work hours always show a fixed placeholder rather than a value from info.
        tv_machine_work_hour.text = "暂无"
        tv_machine_outdate.text = info.machine_purchase_time
        tv_machine_others.text = info.machine_other_support
        // This appends to the shared list, so the notify on the next line is what makes the new
        // price entries appear.
        unitList.addAll(info.machine_quotedPrice)
        unitAdapter?.notifyDataSetChanged()
        // The same jxzj image fills both the header and the jxzj image view.
        Glide.with(this).load(info.jxzj).into(top_image_view)
        Glide.with(this).load(info.jxzj).into(machine_image_jxzj)
        // Only the first jxjblist entry is shown; a null or empty list leaves machine_image_jxjb
        // untouched.
        if (info.jxjblist != null && info.jxjblist!!.isNotEmpty()) {
            Glide.with(this).load(info.jxjblist!!.first())
                .into(machine_image_jxjb)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_single_machine_detail_page
    }

    // Binds each quoted price to one horizontal item, showing its price and unit text.
    inner class DetailUnitAdapter :
        CommonAdapter<MachineQuotedPrice>(this@SingleMachineDetailPage, unitList, R.layout.activity_single_machine_detail_price_item) {
        override fun convert(
            holder: ViewHolder,
            data: MachineQuotedPrice,
            position: Int,
            payloads: MutableList<Any>?
        ) {
            holder.setText(R.id.machine_price, data.price)
            holder.setText(R.id.machine_price_unit, data.unit)
        }
    }
}
