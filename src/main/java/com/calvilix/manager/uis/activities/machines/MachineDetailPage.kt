/*
 * Shows one machine's details and lets the user delete it or open its editor. initViewData takes
 * the machine id from the intent and calls loadMachineDetail, which fetches a MachineDetailInfo
 * through MachineModel and passes it to loadFromDetail. loadFromDetail fills the text views, the
 * quoted-price list, the photo banner, the driver block and the project-type images. The two list
 * adapters are created in initView over unitList and typeList. Because of that, loadFromDetail
 * adds to those same lists and then notifies the adapters, rather than replacing the lists.
 */
package com.calvilix.manager.uis.activities.machines

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.machine.MachineDetailInfo
import com.calvilix.manager.datamodel.machine.MachineListInfo
import com.calvilix.manager.datamodel.machine.MachineQuotedPrice
import com.calvilix.manager.datamodel.needs.MachineTypeBody
import com.calvilix.manager.datamodel.needs.MachineTypeImageInfo
import com.lake.hbanner.HBanner
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.utils.getFromAssets
import com.solvotro.common.utils.showToast
import com.solvotro.common.widget.AlertDialog
import com.solvotro.common.widget.recyclerview.adapter.CommonAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder
import com.solvotro.net.MachineModel
import com.youth.banner.loader.ImageLoader
import kotlinx.android.synthetic.main.activity_machine_detail_page.*

class MachineDetailPage : BaseActivity() {

    // Set only when the intent carries "machine_id" or "machine". Without either, the first read
    // in loadMachineDetail throws because the property was never initialized.
    lateinit var machineId:String

    // Holds the list entry only when the page was opened with the "machine" JSON extra. It stays
    // null when only an id was passed.
    var machineInfo:MachineListInfo?=null

    // Stays null until loadMachineDetail receives a non-null result. Every later read uses `!!`,
    // so those reads depend on the load having finished.
    var machineDetail:MachineDetailInfo?=null

    // DetailUnitAdapter is built over this exact instance. Prices must therefore be added in
    // place; assigning a new list would leave the adapter showing the old one.
    var unitList = ArrayList<MachineQuotedPrice>()

    var unitAdapter:DetailUnitAdapter?=null

    // This is the backing list for ProjectTypeAdapter and has the same in-place rule as unitList.
    // It only receives types that have a match in the assets file.
    var typeList = ArrayList<MachineTypeImageInfo>()
    var hBanner: HBanner? = null

    override fun getLayoutId(): Int = R.layout.activity_machine_detail_page

    override fun initView() {
        unit_list.layoutManager = LinearLayoutManager(this)
        unitAdapter = DetailUnitAdapter()
        unit_list.adapter = unitAdapter
        // The project-type section stays hidden unless loadFromDetail finds a non-empty
        // machine_project_type.
        machine_project_type_view.visibility = View.GONE
        project_type_image.layoutManager = LinearLayoutManager(this,RecyclerView.HORIZONTAL,false)
        project_type_image.adapter = ProjectTypeAdapter()

        btn_to_del.setOnClickListener {
            onDelClicked()
        }
        btn_to_edit.setOnClickListener {
            toEditPage()
            // This page closes as soon as the editor is launched.
            finish()
        }
        click_to_call_view.setOnClickListener {
            dialTo(machineDetail!!.machine_driver_phone)
        }
    }
    @SuppressLint("ObsoleteSdkInt")
    private fun checkStoragePermission(){
        // 获取是否有该权限
        val checkStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (checkStorage == PackageManager.PERMISSION_GRANTED) {
        }else if (checkStorage == PackageManager.PERMISSION_DENIED) {
            showToast(this, "图片显示需要访问您的存储权限，请到设置打开")
        } else {
            //申请权限
            ActivityCompat.requestPermissions(this, listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE).toTypedArray(),100)
        }
    }
    private fun toEditPage(){
        val intent = Intent(this,MachineAddPage::class.java)
        // The editor receives the id under "machineid", not under the "machine_id" key this page
        // reads.
        intent.putExtra("machineid",machineId)
        startActivityForResult(intent,2002)
    }
    private fun onDelClicked(){
        // Deletion only runs from the positive button. The negative button's empty lambda just
        // dismisses the dialog.
        AlertDialog(this).builder()
            .setTitle("提示")
            .setMsg("删除后不可恢复，确认删除吗？")
            .setNegativeButton("取消"){}
            .setPositiveButton("确定"){
                deleteMachine()
            }.show()
    }
    // On success the page returns RESULT_OK so the caller can react to the removal. On failure it
    // shows a toast and stays open.
    fun deleteMachine(){
        MachineModel.deleteMachine(machineId,object :IDataBack<Boolean>{
            override fun take(t: Boolean) {
                if(t){
                    showToast(this@MachineDetailPage,"删除成功")
                    setResult(Activity.RESULT_OK)
                    finish()
                }else{
                    showToast(this@MachineDetailPage,"删除失败")
                }
            }
        })
    }
    override fun initViewData() {
        // "machine_id" is checked first, so it wins when both extras are present. "machine"
        // carries a MachineListInfo serialized as JSON.
        if(intent.hasExtra("machine_id")){
            machineId = intent.getStringExtra("machine_id")
        }else if(intent.hasExtra("machine")){
            machineInfo = Gson().fromJson(intent.getStringExtra("machine"),MachineListInfo::class.java)
            machineId = machineInfo!!.machine_id
        }
        loadMachineDetail()
    }
    private fun loadMachineDetail(){
        MachineModel.loadMachineDetail(machineId,object :IDataBack<MachineDetailInfo>{
            override fun take(t: MachineDetailInfo?) {
                // A null result means the detail could not be loaded. In that case the page shows
                // a toast and closes instead of showing empty fields.
                if(t!=null){
                    machineDetail = t
                    loadFromDetail()
                }else{
                    showToast(this@MachineDetailPage,"加载详情失败")
                    finish()
                }
            }
        })
    }
    private fun loadFromList(){
        tv_machine_name.text = machineInfo!!.machine_name
        tv_machine_status.text = machineInfo!!.getStatusString()
        tv_machine_brand.text = machineInfo!!.machine_brand_model
        tv_machine_type.text = machineInfo!!.type
        tv_machine_addr.text = machineInfo!!.machine_address
        tv_machine_no.text = machineInfo!!.machine_code
    }
    private fun loadFromDetail(){
        // This guard makes the later `!!` reads in this method non-failing.
        if(machineDetail==null)return
        tv_machine_name.text = machineDetail!!.machine_name
        tv_machine_status.text = machineDetail!!.getStatusString()
        tv_machine_brand.text = machineDetail!!.brand_model
        tv_machine_type.text = machineDetail!!.type
        tv_machine_addr.text = machineDetail!!.machine_address
        tv_machine_no.text = machineDetail!!.machine_code
        tv_machine_date.text = machineDetail!!.machine_purchase_time
        tv_machine_others.text = machineDetail!!.machine_other_support
        // addAll appends to the existing list. Running this method a second time would therefore
        // list every price twice.
        unitList.addAll(machineDetail!!.machine_quotedPrice)
        unitAdapter?.notifyDataSetChanged()
        // The edit and delete controls appear only when the detail's canEdit() returns true.
        edit_view.visibility = if(machineDetail!!.canEdit()){
            View.VISIBLE
        }else{
            View.GONE
        }
        buildBanner()

        // The driver block is revealed only for a non-empty phone number. If there is no number,
        // it keeps the visibility set in the layout. A missing driver name falls back to the "暂无"
        // text.
        if(machineDetail!!.machine_driver_phone!=null&&machineDetail!!.machine_driver_phone.isNotEmpty()){
            driver_phone.text = "驾驶人手机号: ${machineDetail!!.machine_driver_phone}"
            driver_info_view.visibility = View.VISIBLE
            driver_name.text = if(machineDetail!!.machine_driver!=null&&machineDetail!!.machine_driver.isNotEmpty()){
                "机械驾驶人 ${machineDetail!!.machine_driver}"
            }else {
                "机械驾驶人 暂无"
            }
        }


        // Each listed type string is matched to a projectType entry in the bundled JSON. Types
        // with no match are skipped. For example, types ["A","B"] with only "A" in the file add
        // one image.
        if(machineDetail!!.machine_project_type!=null&&machineDetail!!.machine_project_type.isNotEmpty()){
            machine_project_type_view.visibility = View.VISIBLE
            val data = getFromAssets(this,"machineDetailProjectType.json")
            val pickTypeList = Gson().fromJson(data,MachineTypeBody::class.java)
            machineDetail!!.machine_project_type.forEach { type->
                val typeData = pickTypeList.data.find { info ->
                    info.projectType==type
                }
                if(typeData!=null) typeList.add(typeData)
            }
            project_type_image.adapter?.notifyDataSetChanged()
        }
    }
    // The banner is configured and started with the machine's photos.
    private fun buildBanner(){
        val bannerList = ArrayList<String>()
        main_banner.setImageLoader(DefaulLoader())
        main_banner.isAutoPlay(true)
        // Slides advance every 3000 ms.
        main_banner.setDelayTime(3000)
        // jxzj is read as comma-separated image paths. "u1,u2" gives two slides, and an empty
        // string gives an empty list.
        if(machineDetail!!.jxzj.length>0){
            machineDetail!!.jxzj.split(",").forEach {
                bannerList.add(it)
            }
        }
        main_banner.setImages(bannerList)
        main_banner.start()


    }
    inner class DefaulLoader:ImageLoader(){
        override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
            // The cast holds because buildBanner only passes Strings to setImages.
            Glide.with(context!!).load(path as String).into(imageView!!)

        }
    }

    // Each row shows price and unit joined by a space. For example, price 200 with unit "hour"
    // displays "200 hour".
    inner class DetailUnitAdapter : CommonAdapter<MachineQuotedPrice>(this@MachineDetailPage,unitList, R.layout.activity_machine_detail_unit_item){
        override fun convert(holder: ViewHolder, t: MachineQuotedPrice, position: Int, payloads: MutableList<Any>?) {
            holder.setText(R.id.tv_item_name,"${t.price} ${t.unit}")
        }
    }
    // Each item shows the matched type's name and loads its image from the img field with Glide.
    inner class ProjectTypeAdapter : CommonAdapter<MachineTypeImageInfo>(this@MachineDetailPage,typeList, R.layout.activity_machine_detail_type_image_item){
        override fun convert(holder: ViewHolder, t: MachineTypeImageInfo, position: Int, payloads: MutableList<Any>?) {
            holder.setText(R.id.type_name,t.projectType)
            val img = holder.getView<ImageView>(R.id.type_img)
            Glide.with(this@MachineDetailPage).load(t.img).into(img)
        }
    }
}
