/*
 * Shows a read-only confirmation of a need that arrives as JSON, then lets the user pick a rental
 * type and either submit it or continue to a further form. initView parses the "need_data" extra
 * into submitInfo, copies its machines and image URLs into the lists behind the two inner
 * adapters, and fills the labelled rows. The radio group sets submitInfo.type, and onSaveClicked
 * branches on that value. Both follow-up pages are started with request code 2001, and any result
 * for that code makes this page return RESULT_OK with need_id and close.
 */
package com.calvilix.manager.uis.activities.needs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.needs.NeedMachineInfo
import com.calvilix.manager.datamodel.needs.NeedSubmitInfo
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBackTwo
import com.solvotro.common.utils.StringExt
import com.solvotro.common.utils.showToast
import com.solvotro.common.widget.recyclerview.adapter.CommonAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder
import com.solvotro.net.MachineModel
import kotlinx.android.synthetic.main.activity_need_confirm_layout.*

class NewNeedConfirmPage : BaseActivity() {

    // Backs MachineInfoAdapter by reference, so it must be filled before the adapter is attached
    // in initView.
    var dataList: ArrayList<NeedMachineInfo> = ArrayList()
    var submitInfo: NeedSubmitInfo = NeedSubmitInfo()
    // Sent with the submit call, put into each follow-up intent, and returned in the result
    // extras.
    var needId = ""
    // Holds the URLs split from submitInfo.img and is the list behind ProjectImageAdapter.
    var imageList: ArrayList<String> = ArrayList()


    override fun getLayoutId(): Int {
        return R.layout.activity_need_confirm_layout
    }

    override fun initView() {
        val dataStr = intent.getStringExtra("need_data")
        this.needId = intent.getStringExtra("need_id")
        // Every value the page displays or sends comes from this parsed object.
        this.submitInfo = Gson().fromJson(dataStr, NeedSubmitInfo::class.java)
        // Clearing first means the list holds only the parsed machines, in the same instance the
        // adapter will read.
        dataList.clear()
        dataList.addAll(submitInfo.saveNeedDTOList)

        data_list_view.layoutManager = LinearLayoutManager(this)
        data_list_view.adapter = MachineInfoAdapter()
        // The machine list is a fixed snapshot, so paging, pull-to-refresh and its own nested
        // scrolling are turned off.
        data_list_view.setLoadingMoreEnabled(false)
        data_list_view.setPullRefreshEnabled(false)
        data_list_view.isNestedScrollingEnabled = false

        project_name_detail.text = submitInfo.projectName

        // Each row layout reuses the tv_pre and tv_value ids, so every label and value is found
        // inside its own row.
        layout_name.findViewById<TextView>(R.id.tv_pre).text = "联系方式"
        layout_addr.findViewById<TextView>(R.id.tv_pre).text = "施工地点"
        layout_workday.findViewById<TextView>(R.id.tv_pre).text = "预计工期"
        layout_desc.findViewById<TextView>(R.id.tv_pre).text = "施工说明"
        layout_work_image_text.findViewById<TextView>(R.id.tv_pre).text = "设计图纸及现场照片"


        // The value and hint are blanked for this row because its images appear in the grid below.
        layout_work_image_text.findViewById<TextView>(R.id.tv_value).text = ("")
        layout_work_image_text.findViewById<TextView>(R.id.tv_value).setHint("")


        // Contact and number are joined by a space, for example "A" and "123" give "A 123".
        layout_name.findViewById<TextView>(R.id.tv_value).text =
                submitInfo.contacts + " " + submitInfo.contactsNumber

        layout_addr.findViewById<TextView>(R.id.tv_value).text = submitInfo.address

        layout_workday.findViewById<TextView>(R.id.tv_value).text =
                submitInfo.expectPeriod + " " + submitInfo.expectPeriodUnits

        // A placeholder replaces a null or empty work condition.
        layout_desc.findViewById<TextView>(R.id.tv_value).text =
                if (StringExt.isNullOrEmpty(submitInfo.workCondition)) "暂无" else submitInfo.workCondition

        btn_save_to_next.setOnClickListener {
            onSaveClicked()
        }

        // The save button is enabled only after a choice. rb_rent_type0 sets type 0, and any other
        // button sets type 1, which also changes the button text.
        rb_rent_type.setOnCheckedChangeListener { group: RadioGroup, checkId: Int ->
            btn_save_to_next.isEnabled = true
            if (checkId == R.id.rb_rent_type0) {
                submitInfo.type = 0
                btn_save_to_next.text = "确认提交"
            } else {
                submitInfo.type = 1
                btn_save_to_next.text = "下一步"
            }

        }

        // The string is split on commas, for example "a.jpg,b.jpg" gives two grid cells in three
        // columns. The grid stays hidden when img is empty.
        if (submitInfo.img.isNotEmpty()) {
            val array = submitInfo.img.split(",")
            if (array.isNotEmpty()) {
                imageList.addAll(array)
                image_list_view.layoutManager = GridLayoutManager(this, 3)
                image_list_view.adapter = ProjectImageAdapter()
                image_list_view.visibility = View.VISIBLE
            }
        }
    }

    private fun onSaveClicked() {

        // Only type 0 calls the server. Type 1 opens the fill-in page directly, without
        // submitting.
        if (submitInfo.type == 0) {
            showLoadingDialog("正在提交...")
            MachineModel.submitGJNeed(needId,
                    IDataBackTwo<String, Boolean> { t1, t2 ->
                        hideLoadingDialog()
                        // t2 is the success flag. On failure, the t1 message is shown, or a
                        // generic text if t1 is null.
                        if (t2 == true) {
                            // Reads the radio state when the callback runs. If it is checked, the
                            // success page opens and this page returns RESULT_OK and finishes;
                            // otherwise the fill-in page opens.
                            if (rb_rent_type0.isChecked) {
                                toSuccessPage(needId)
                                setResult(Activity.RESULT_OK)
                                finish()
                            } else {
                                toFillBasicPage(needId)
                            }

                        } else {
                            if (t1 != null) {
                                showToast(this, t1)
                            } else {
                                showToast(this, "提交失败")
                            }

                        }
                    })
        } else {
            toFillBasicPage(needId)
        }

    }

    private fun toFillBasicPage(needId: String?) {
        val intent = Intent(this, NeedFillBasicPage::class.java)
        intent.putExtra("need_id", needId)
        // Shares request code 2001 with the success page, so onActivityResult treats both the same
        // way.
        startActivityForResult(intent, 2001)
    }

    private fun toSuccessPage(needId: String?) {
        val intent = Intent(this, NeedSuccessPage::class.java)
        intent.putExtra("need_id", needId)
        startActivityForResult(intent, 2001)
    }

    override fun initViewData() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so leaving either follow-up page by any means closes this
        // page with RESULT_OK.
        if (requestCode == 2001) {
            val intent = Intent().apply {
                putExtra("need_id", needId)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

    }


    // Binds each machine row; the numeric count is converted to text before it is set.
    inner class MachineInfoAdapter : CommonAdapter<NeedMachineInfo>(
            this@NewNeedConfirmPage,
            dataList,
            R.layout.project_item_machine_info) {
        override fun convert(holder: ViewHolder, machine: NeedMachineInfo, position: Int, payloads: List<Any>?) {
            holder.setText(R.id.tv_project_machine_name, machine.sizeName)
            holder.setText(R.id.tv_project_machine_enter_time, "进场日期: " + machine.startTime)
            holder.setText(R.id.tv_project_machine_spec, "设备规格: " + machine.norm)
            holder.setText(R.id.tv_project_work_count, machine.total)
            holder.setText(R.id.tv_project_work_unit, machine.unitName)
            holder.setText(R.id.tv_project_machine_count, machine.number.toString())
            holder.setText(R.id.tv_project_machine_unit, "台")
        }
    }

    inner class ProjectImageAdapter : CommonAdapter<String>(
            this@NewNeedConfirmPage, imageList, R.layout.image_selection_item) {
        override fun convert(holder: ViewHolder, t: String, position: Int, payloads: List<Any>?) {
            // The delete icon is hidden because the images here are for display only, and Glide
            // loads each URL into the cell.
            holder.setVisible(R.id.del_image, false)
            Glide.with(this@NewNeedConfirmPage).load(t).into(holder.getView(R.id.main_image))
        }
    }
}
