/*
 * Extension functions on NeedAddActivity drive the project section of the need form: a collapsible
 * extra panel, a PDF picker, pickers for settlement cycle, estimate unit and end date, address
 * entry by page or by GPS, and an image grid. Picked values go into submitInfo, into the bound
 * TextViews, or both. The file, address and picture pickers are started for result under
 * REQUEST_PROJ_FILE, REQUEST_PROJ_LOCATION and Machine_ListImage. The image grid keeps one Add
 * tile at the end of addImageList, and images are inserted in front of it. ProjectActionInit
 * creates addImageAdapter, so it must run before any image is added.
 */
package com.calvilix.manager.uis.activities.needs.addext

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.hjq.permissions.XXPermissions
import com.calvilix.manager.ManagerData
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.ImageResult
import com.calvilix.manager.uis.activities.machines.vm.ImageType
import com.calvilix.manager.uis.activities.machines.vm.SelectionEnum
import com.calvilix.manager.uis.activities.needs.NeedAddActivity
import com.calvilix.manager.uis.activities.needs.NeedAddActivity.ImageViewAdapter
import com.solvotro.base.AddressSelectionPage
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.utils.showToast
import com.solvotro.common.widget.LoopSelectionDialog
import com.solvotro.common.widget.datetime.DateTimePickerUtil
import com.wildma.pictureselector.PictureSelector

fun NeedAddActivity.ProjectActionInit() {
    findViewById<LinearLayout>(R.id.project_ext_switch).setOnClickListener {
        // Only GONE counts as hidden, so a panel in any other state is collapsed to GONE.
        if (findViewById<LinearLayout>(R.id.project_ext_view).visibility == View.GONE) {
            findViewById<LinearLayout>(R.id.project_ext_view).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.project_ext_view).visibility = View.GONE
        }
    }
    findViewById<TextView>(R.id.tv_upload_file).setOnClickListener {

        uploadFile()

    }
    findViewById<TextView>(R.id.need_pay_type).setOnClickListener {

        // The chosen cycle is shown on the label and also stored in submitInfo.payType.
        LoopSelectionDialog(this,"请选择结算周期", ManagerData.payType.toList(), object : IDataBack<String> {
            override fun take(t: String) {
                findViewById<TextView>(R.id.need_pay_type).text = t
                submitInfo.payType = t
            }
        }
        ).show()


    }
    findViewById<TextView>(R.id.need_end_date).setOnClickListener {
        // The picker gets the end-date TextView itself, and nothing here copies the date into
        // submitInfo.
        DateTimePickerUtil(this)
            .DateTimePickerUtil(findViewById<TextView>(R.id.need_end_date))
            .show()
    }


    findViewById<TextView>(R.id.need_work_location).setOnClickListener {
        startActivityForResult(Intent(this,
            AddressSelectionPage::class.java),
            REQUEST_PROJ_LOCATION)
    }
    findViewById<ImageView>(R.id.btn_location).setOnClickListener {
        onAddressClicked()
    }
    initAddImageList()

    findViewById<TextView>(R.id.need_estimate_unit).setOnClickListener {
        val ss = arrayOf("天","月")
        // The chosen unit only updates the TextView and is not written to submitInfo here.
        LoopSelectionDialog(this, "请选择单位:", ss.toList(),object: IDataBack<String>{
            override fun take(t: String) {
                findViewById<TextView>(R.id.need_estimate_unit).text = t
            }
        }).show()
    }
}

fun NeedAddActivity.onAddressClicked() {
    // Location starts only when every requested permission is granted; any refusal shows a warning
    // instead.
    XXPermissions.with(this)
        .permission("android.permission.ACCESS_FINE_LOCATION")
        .request { permissions, all ->
            if (!all) {
                showWarningMsg("请开启定位权限")
            }else{
                startLocation()
            }
        }
}

fun NeedAddActivity.startLocation() {
    // The client and its listener are built once and reused, so later taps only restart locating.
    if (locationClient == null) {
        locationClient = AMapLocationClient(this)
        locationClient!!.setLocationListener { location ->
            if(location.errorCode!=0 ){
                showToast(this, location.errorInfo )
            }else{
                submitInfo.address = location.address
                // xax holds latitude and yax holds longitude, both stored as strings.
                submitInfo.xax = location.latitude.toString()
                submitInfo.yax = location.longitude.toString()
                // The label shows only province, city and district, while submitInfo.address keeps
                // the full address.
                findViewById<TextView>(R.id.need_work_location).text = "" + location.province + location.city + location.district

            }
        }
        val option = AMapLocationClientOption()
        // This is a one-shot fix, so each tap triggers one new lookup, which may come from the
        // cache.
        option.setOnceLocation(true)
        option.setLocationCacheEnable(true)
        locationClient!!.setLocationOption(option)
    }
    locationClient!!.startLocation()
}



fun NeedAddActivity.uploadFile(){
    // 创建文件选择器的 Intent
    val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
        // The chooser offers only PDF documents.
        type = "application/pdf"
    }

    // 启动文件选择器
    startActivityForResult(
        Intent.createChooser(intent, "选择招投标文件"),
        REQUEST_PROJ_FILE
    )
}

fun NeedAddActivity.initAddImageList() {
    val type = ImageType()
    // The Add tile goes in first, and because later images are inserted at index 0, it stays last.
    type.type = SelectionEnum.Add
    addImageList.add(type)
    // The grid has three columns.
    findViewById<RecyclerView>(R.id.work_img_list).layoutManager = GridLayoutManager(this, 3)
    addImageAdapter = ImageViewAdapter(addImageList)
    findViewById<RecyclerView>(R.id.work_img_list).adapter = addImageAdapter
}

fun NeedAddActivity.recoverImageList(){
    if(detailInfo?.need_img?.isNotEmpty() == true){
        val list = detailInfo?.need_img
        // The list is reversed and each item is inserted at 0, which keeps the stored order: [a,
        // b] becomes b, then a, giving [a, b, Add].
        list?.reversed()?.forEach {
            val type = ImageType()
            type.type = SelectionEnum.Image
            type.preview_url = it
            type.url = it
            addImageList.add(0,type)
        }
        addImageAdapter?.notifyDataSetChanged()
    }
}
fun NeedAddActivity.onImageRemove(
    adpater: ImageViewAdapter,
    item: ImageType
) {
    // The Add tile itself cannot be removed.
    if(item.type == SelectionEnum.Add){
        return
    }
    adpater.data.remove(item)
    var o = adpater.data.firstOrNull {
        it.type == SelectionEnum.Add
    }
    // The Add tile is put back at the end if the list no longer has one.
    if(o == null){
        val type = ImageType()
        type.type = SelectionEnum.Add
        adpater.data.add(type)
    }
    adpater.notifyDataSetChanged()
}

fun NeedAddActivity.onImageAddClick(
    adpater: ImageViewAdapter
) {
    // The adapter is kept so that onNewImageSelected adds the picked image to this same list.
    addImageAdapter = adpater
    PictureSelector.create(this, Machine_ListImage)
        .selectPicture(false)
}

fun NeedAddActivity.onNewImageSelected(imageResult: ImageResult) {
    val type = ImageType()
    type.type = SelectionEnum.Image
    type.preview_url = imageResult.thumb_url
    type.url = imageResult.url
    // This needs addImageAdapter to be set already, either by initAddImageList or by
    // onImageAddClick.
    addImageAdapter!!.data.add(0, type)
    addImageAdapter!!.notifyDataSetChanged()
}
