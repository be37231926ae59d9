/*
 * Adds extension functions to MachineAddPage for the machine form: the two image grids, device
 * location and copying data between the form and its model. imageSetup gives each grid an "add"
 * placeholder tile. Picked images are inserted ahead of that tile, and onImageRemove puts the tile
 * back when a removal leaves none. onImageAddClick must run before onNewImageSelected, because it
 * stores the adapter that the new image goes into. bindEditData fills the views and machineInfo
 * from machineEditInfo, and bindSubmitData checks the views and fills machineInfo back before a
 * submit.
 */
package com.calvilix.manager.uis.activities.machines

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.bumptech.glide.Glide
import com.hjq.permissions.XXPermissions
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.ImageResult
import com.calvilix.manager.uis.activities.machines.vm.ImageType
import com.calvilix.manager.uis.activities.machines.vm.SelectionEnum
import com.solvotro.common.utils.isNullOrEmpty
import com.solvotro.common.utils.showToast
import com.wildma.pictureselector.PictureSelector

/**
 * Each grid starts with one Add-type entry as its only item. Later images go in at index 0, so
 * this tile stays last.
 */
fun MachineAddPage.imageSetup(){
    with(ImageType()){
        type = SelectionEnum.Add
        wholeMachineImgs.add(this)
    }
    // The adapter holds wholeMachineImgs, and onImageRemove and onNewImageSelected change that
    // list through adapter.data.
    wholeAdapter = ImageViewAdapter(wholeMachineImgs)

    findViewById<RecyclerView>(R.id.machine_image_whole).apply {
        layoutManager = GridLayoutManager(this@imageSetup,2)
        adapter = wholeAdapter
    }



    with(ImageType()){
        type = SelectionEnum.Add
        partsMachineImgs.add(this)
    }

    partAdapter = ImageViewAdapter(partsMachineImgs)
    findViewById<RecyclerView>(R.id.machine_image_part).apply {
        layoutManager = GridLayoutManager(this@imageSetup,2)
        adapter = partAdapter
    }

}

/**
 * The placeholder tile can't be removed. Removing an image from a full list of four images leaves
 * three images and no tile, so a new Add entry is appended and the user can pick again.
 */
fun MachineAddPage.onImageRemove(adpater: MachineAddPage.ImageViewAdapter, item: ImageType) {
    if (item.type == SelectionEnum.Add) {
        return
    }
    adpater.data.remove(item)
    // Restore the "add" placeholder when the list no longer has one
    var addTile = adpater.data.find { it.type == SelectionEnum.Add }
    if (addTile == null) {
        val type1 = ImageType()
        type1.type = SelectionEnum.Add
        adpater.data.add(type1)
    }
    adpater!!.notifyDataSetChanged()
}

fun MachineAddPage.onImageAddClick(adpater: MachineAddPage.ImageViewAdapter) {
    // Stores which grid started the pick, so onNewImageSelected knows which list gets the chosen
    // image.
    currentListAdapter = adpater
    // Machine_ListImage is the request code passed to the picker; selectPicture(false) is called
    // with no cropping flag set.
    PictureSelector.create(this, Machine_ListImage).selectPicture(false)

}

/**
 * Needs currentListAdapter to be set already, and the !! calls throw if no add click came first.
 */
fun MachineAddPage.onNewImageSelected(imageResult: ImageResult) {
    val type1 = ImageType()
    type1.type = SelectionEnum.Image
    type1.preview_url = imageResult.thumb_url
    type1.url = imageResult.url

    // Inserting at index 0 keeps the placeholder tile at the end.
    currentListAdapter!!.data.add(0,type1)
    // Keep at most four entries in the list
    if(currentListAdapter!!.data.size>4){
        currentListAdapter!!.data.removeAt(4)
    }
    currentListAdapter!!.notifyDataSetChanged()

}


/**
 * Location starts only when the fine-location permission is granted; otherwise a warning message
 * is shown.
 */
fun MachineAddPage.onAddressClicked() {
    XXPermissions.with(this)
        .permission(
            "android.permission.ACCESS_FINE_LOCATION"
        )
        .request { permissions, all ->
            if (all) {
                startLocation()
            } else {
                showWarningMsg("请开启定位权限")
            }
        }
}


fun MachineAddPage.startLocation(){
    // The client and its listener are built once and reused on later clicks.
    if(locationClient == null){
        locationClient = AMapLocationClient(this)
        locationClient!!.setLocationListener {
            // Hides the loading dialog that is shown just before startLocation, on success and on
            // failure alike.
            hideLoadingDialog()
            // Only errorCode 0 is treated as a fix. On any other code, machineInfo stays unchanged
            // and errorInfo is shown.
            if(it.errorCode == 0){

                machineInfo.address = it.address
                machineInfo.lat = it.latitude.toString()
                machineInfo.lon = it.longitude.toString()


                // The label shows province, city and district joined with no separator, while
                // machineInfo.address keeps the full address string.
                val string = "${it.province}${it.city}${it.district}"
                findViewById<TextView>(R.id.machine_location).setText(string)


            } else {
                showWarningMsg("定位失败: " + it.errorInfo)
            }
        }

        val option = AMapLocationClientOption()
        // The client asks for one fix per startLocation call, with the location cache enabled.
        option.isOnceLocation = true
        option.isLocationCacheEnable = true
        locationClient!!.setLocationOption(option)
    }

    showLoadingDialog("正在定位...")
    locationClient!!.startLocation()
}

fun MachineAddPage.bindEditData(){

    // Throws if called when no machine is being edited.
    val target = machineEditInfo!!
    findViewById<TextView>(R.id.machine_type_name).text = "${target.type_name} - ${target.size_name}"
    findViewById<TextView>(R.id.machine_name).text = target.name

    selectMachine.apply {
        size_id = target.size
        type_id = target.type
        name = target.size_name
        subName = target.type_name
        detailName = target.two_menu_name
    }

    machineInfo.apply {
        brand = target.brand
        model = target.model
        lat = target.lat
        lon = target.lon
        address = target.machine_address
    }

    findViewById<TextView>(R.id.machine_brand_select).text = "${target.brand}-${target.model}"

    // jxzj is a comma-separated list of URLs. Each one is inserted at index 0, so "a,b" gives [b,
    // a, placeholder], in reverse order ahead of the tile. No four-item cap is applied here.
    if(target.jxzj != null && target.jxzj!!.isNotEmpty()){
        for(l in target.jxzj!!.split(",")){
            with(ImageType()){
                type = SelectionEnum.Image
                preview_url = l
                url = l
                wholeMachineImgs.add(0,this)
            }
        }

        // The safe call means the list still changes if the adapter has not been set up yet.
        wholeAdapter?.notifyDataSetChanged()
    }

    // jxjb is only used when it is a List at runtime, and its entries are inserted the same way as
    // the whole-machine images.
    if(target.jxjb != null && ""!=target.jxjb && target.jxjb is List<*> ){
        for(l in target.jxjb as List<String>){
            with(ImageType()){
                type = SelectionEnum.Image
                preview_url = l
                url = l
                partsMachineImgs.add(0,this)
            }
        }

        partAdapter?.notifyDataSetChanged()
    }


    findViewById<EditText>(R.id.machine_ids).setText(target.machine_code)


    findViewById<TextView>(R.id.machine_buy_date).setText(target.machine_purchase_time)



    // The nameplate image is only put into imageHash; no preview is loaded for it here.
    if(target.jxcm != null && target.jxcm!!.isNotEmpty()){
        val iResult = ImageResult()
        iResult.url = target.jxcm
        imageHash[Machine_CPMP] = iResult
    }

    // The certificate is stored under Machine_HGZ, which bindSubmitData requires. Its preview is
    // loaded into the left_image of the machine_image_2 view.
    if (target.jxhgz != null && target.jxhgz!!.isNotEmpty()) {
        val iResult = ImageResult()
        iResult.url =target.jxhgz

        imageHash[Machine_HGZ] = iResult

        Glide.with(this)
            .load(target.jxhgz!!)
            .into(findViewById<View>(R.id.machine_image_2).findViewById<ImageView>(R.id.left_image))

    }

    if(target.machine_address != null && target.machine_address!!.isNotEmpty()){
        findViewById<TextView>(R.id.machine_location).setText(target.machine_address)
    }

    // A checkbox is checked only when its text exactly equals one of the comma-separated labels.
    // With a null or empty value, the boxes are left as they are.
    if(target.affectQuotation != null && target.affectQuotation!!.isNotEmpty()){
        val label = target.affectQuotation!!.split(",")
        findViewById<CheckBox>(R.id.cb_g1_0).isChecked =
        findViewById<CheckBox>(R.id.cb_g1_0).text in label
        findViewById<CheckBox>(R.id.cb_g1_1).isChecked =
        findViewById<CheckBox>(R.id.cb_g1_1).text in label
        findViewById<CheckBox>(R.id.cb_g1_2).isChecked =
        findViewById<CheckBox>(R.id.cb_g1_2).text in label
        findViewById<CheckBox>(R.id.cb_g1_3).isChecked =
        findViewById<CheckBox>(R.id.cb_g1_3).text in label
    }
    if(target.otherSupport != null && target.otherSupport!!.isNotEmpty()){
        val label = target.otherSupport!!.split(",")

        findViewById<CheckBox>(R.id.cb_g2_0).isChecked =
            findViewById<CheckBox>(R.id.cb_g2_0).text in label
        findViewById<CheckBox>(R.id.cb_g2_1).isChecked =
            findViewById<CheckBox>(R.id.cb_g2_1).text in label
        findViewById<CheckBox>(R.id.cb_g2_2).isChecked =
            findViewById<CheckBox>(R.id.cb_g2_2).text in label
    }

    if(target.standard != null && target.standard!!.isNotEmpty()){
        // Checkboxes whose text is not found are not unchecked, so earlier states stay.
        standardCBList.forEach {
            if(it.text.toString() in target.standard!!){
                it.isChecked = true
            }
        }
    }

    findViewById<EditText>(R.id.driver_name).setText(target.driver)
    findViewById<EditText>(R.id.driver_phone).setText(target.driver_phone)
    findViewById<EditText>(R.id.driver_recommend).setText(target.user_referrer)
    // Any non-empty video URL becomes vedioFile, and the video container is made visible.
    if (target.machine_video.isNotEmpty()) {
        vedioFile = ImageResult().also { it.url = target.machine_video }
        findViewById<View>(R.id.vedio_top_container).visibility = View.VISIBLE
    }


    // Loads the unit list, with true as its argument, after the other fields are bound.
    loadUnitList(true)

}

/**
 * Checks run in a fixed order, and the first failure shows a toast and returns false. Fields
 * assigned before the failing check are already written to machineInfo.
 */
fun MachineAddPage.bindSubmitData():Boolean {
    // Only real images are joined, so placeholder tiles are skipped. Entries with URLs u1 and u2
    // give "u1,u2", and a grid with only the tile gives "".
    val wholeImages =  wholeMachineImgs.filter { it.type == SelectionEnum.Image }.joinToString(",") {
        it.url
    }
    val partsImages = partsMachineImgs.filter { it.type == SelectionEnum.Image }.joinToString(",") {
        it.url
    }

    machineInfo.jxzj = wholeImages
    machineInfo.jxjb = partsImages

    if (wholeImages.isEmpty()) {
        showToast("机械正面图片不能为空")
        return false
    }

    if (partsImages.isEmpty()) {
        showToast("机械侧面图片不能为空")
        return false
    }

    // Only units with a price above zero are kept, and at least one is needed.
    val tempList = unitList.filter { it.price > 0.0 }

    if (tempList.isEmpty()) {
        showToast("请至少填写一个价格")
        return false
    }

    val machine_ids = findViewById<EditText>(R.id.machine_ids).text.toString()
    if (machine_ids.isEmpty()) {
        showToast("请输入车辆识别代码")
        return false
    }

    val machine_buy_date = findViewById<TextView>(R.id.machine_buy_date).text.toString()
    if (machine_buy_date.isEmpty()) {
        showToast("请选择出厂日期")
        return false
    }


    if(machineInfo.brand.isNullOrEmpty()){
        showToast("请选择品牌型号")
        return false
    }
    if(machineInfo.address.isNullOrEmpty()){
        showToast("请选择机械地址")
        return false
    }


    val affectQuotations = listOf<CheckBox>(
        findViewById<CheckBox>(R.id.cb_g1_0),
        findViewById<CheckBox>(R.id.cb_g1_1),
        findViewById<CheckBox>(R.id.cb_g1_2),
        findViewById<CheckBox>(R.id.cb_g1_3)
    ).filter { a -> a.isChecked }.joinToString(",") { a -> a.text }

    val otherSupport = listOf<CheckBox>(
        findViewById<CheckBox>(R.id.cb_g2_0),
        findViewById<CheckBox>(R.id.cb_g2_1),
        findViewById<CheckBox>(R.id.cb_g2_2)
    ).filter { a -> a.isChecked }.joinToString(",") { a -> a.text }

    // The nameplate image is optional, unlike the certificate below, which returns false when it
    // is missing.
    if(imageHash.containsKey(Machine_CPMP)){
        machineInfo.cpmp = imageHash[Machine_CPMP]!!.url
    }

    if (imageHash.containsKey(Machine_HGZ)) {
        machineInfo.jxhgz = imageHash[Machine_HGZ]!!.url
    } else {
        showToast("机械合格证不能为空")
        return false
    }

    // The list is cleared first so repeated submits don't add the same prices again.
    machineInfo.quotedPrice.clear()
    machineInfo.quotedPrice.addAll(tempList)

    machineInfo.affectQuotation = affectQuotations
    machineInfo.otherSupport = otherSupport
    machineInfo.machineCode = machine_ids
    machineInfo.machinePurchaseTime = machine_buy_date
    machineInfo.name = findViewById<TextView>(R.id.machine_name).text.toString()

    machineInfo.chargeUserId = userInfo.userid


    machineInfo.driver = findViewById<EditText>(R.id.driver_name).text.toString()
    machineInfo.driverPhone = findViewById<EditText>(R.id.driver_phone).text.toString()
    machineInfo.userReferrer = findViewById<EditText>(R.id.driver_recommend).text.toString()

    // Fails when either checkbox group has nothing checked, since each group joins to "" then.
    if (machineInfo.affectQuotation.isNullOrEmpty() || machineInfo.otherSupport.isNullOrEmpty()) {
        showToast("影响报价因素不能为空")
        return false
    }

    // Each checked standard's text gets a "国" prefix before the values are joined with commas.
    machineInfo.standard =  standardCBList.filter {
        it.isChecked
    }.joinToString(",") {
        "国" + it.text.toString()
    }


    // With no video chosen, an empty string is sent.
    if(vedioFile != null){
        machineInfo.machineVideo = vedioFile!!.url
    } else machineInfo.machineVideo = ""


    return true
}
