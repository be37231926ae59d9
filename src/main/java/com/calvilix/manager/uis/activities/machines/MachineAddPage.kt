/*
 * Runs an Android form for adding or editing a machine: type, brand and model, per-unit prices,
 * photos, a video, a location and a purchase month. The launching intent picks the mode: a JSON
 * detail, an existing machine id whose saved edit data is fetched, or a blank form that loads
 * units for the default selection. Choosing a type fills selectMachine with names and then ids.
 * loadUnitList turns those ids into brand data and a unit list for the price grid, and the grid's
 * text watchers write typed prices straight back into unitList. Pickers and child pages report
 * back through onActivityResult, which dispatches on the request-code fields, uploads the chosen
 * media and keeps the results in imageHash or vedioFile. Save and submit both go through
 * onSaveClick, which builds machineInfo and hands the server's returned id to the caller.
 */
package com.calvilix.manager.uis.activities.machines

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.location.AMapLocationClient
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.ImageResult
import com.calvilix.manager.datamodel.machine.MachineDetailInfo
import com.calvilix.manager.datamodel.machine.MachineType
import com.calvilix.manager.datamodel.machine.NeedUnitInfo
import com.calvilix.manager.datamodel.machine.SelectedMachineInfo
import com.calvilix.manager.datamodel.machine.UnitData
import com.calvilix.manager.uis.activities.machines.vm.ImageType
import com.calvilix.manager.uis.activities.machines.vm.MachineEditInfo
import com.calvilix.manager.uis.activities.machines.vm.MachineSubmitInfo
import com.calvilix.manager.uis.activities.machines.vm.SelectionEnum
import com.calvilix.manager.uis.activities.machines.vm.UnitPriceInfo
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.solvotro.base.AddressSelectionPage
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.nxinterface.IDataBackThree
import com.solvotro.common.nxinterface.IDataBackTwo
import com.solvotro.common.utils.showToast
import com.solvotro.common.widget.ScrollViewEx
import com.solvotro.common.widget.ThreeLoopSelectionDialog
import com.solvotro.common.widget.TwoLoopSelectionDialog
import com.solvotro.common.widget.datetime.DateTimePickerUtil
import com.solvotro.common.widget.recyclerview.adapter.CommonAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder
import com.solvotro.net.MachineModel
import com.wildma.pictureselector.PictureBean
import com.wildma.pictureselector.PictureSelector

/**
 * Shared form state lives in machineInfo (what is sent to the server), selectMachine (the chosen
 * type path and its ids) and unitList (the price rows the grid edits in place).
 */
class MachineAddPage : BaseActivity(){
    var machineDetail: MachineDetailInfo? = null

    var machineInfo: MachineSubmitInfo = MachineSubmitInfo()

    var locationClient: AMapLocationClient? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_machine_add_page
    }

    /**
     * Left empty; all setup happens in initView.
     */
    override fun initViewData() {

    }

    override fun initView() {
        findViewById<Button>(R.id.btn_change_machine_type).setOnClickListener {
            loadMachineTypeList()
        }

        // The unit grid shows two price rows per line, and its adapter must exist before any load
        // callback calls notifyDataSetChanged on unitAdapter.
        findViewById<RecyclerView>(R.id.unit_list).layoutManager = GridLayoutManager(this,2)
        unitAdapter = UnitPriceAdapter()
        findViewById<RecyclerView>(R.id.unit_list).adapter = unitAdapter
        findViewById<TextView>(R.id.machine_brand_select).setOnClickListener {
            onBrandSelectClick()
        }
        findViewById<Button>(R.id.machine_brand_add).setOnClickListener {
            onBrandAddClick()
        }
        imageSetup()

        // The second image block is reused for the nameplate or certificate photo, and its
        // subtitle is cleared.
        findViewById<View>(R.id.machine_image_2).findViewById<TextView>(R.id.main_title).text = "机械铭牌或合格证"
        findViewById<View>(R.id.machine_image_2).findViewById<TextView>(R.id.sub_title).text = ""

        findViewById<View>(R.id.machine_image_2).findViewById<ImageView>(R.id.left_image).setOnClickListener {
            // Machine_HGZ is passed both as the image kind and, through toSelectImage, as the
            // request code the result handler matches against.
            toSelectImage(Machine_HGZ, findViewById<View>(R.id.machine_image_2).findViewById<ImageView>(R.id.left_image))
        }
        findViewById<LinearLayout>(R.id.vedio_upload_view).setOnClickListener {
            toSelectVedio()
        }

        findViewById<TextView>(R.id.machine_vedio).setOnClickListener {
            toSelectVedio()
        }

        // Only scrolls caused by a finger drag hide the keyboard, so programmatic scrolling leaves
        // an open input alone; the 10 ms delay lets the scroll event finish first.
        findViewById<ScrollViewEx>(R.id.main_scroll).setOnScrollChangedListener2 { isTouchMove, l, t, oldl, oldt, clam ->
            if (isTouchMove) {
                findViewById<ScrollViewEx>(R.id.main_scroll).postDelayed({
                    val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(window.decorView.windowToken, 0) //强制隐藏键盘
                }, 10)
            }

        }
        findViewById<TextView>(R.id.machine_buy_date).setOnClickListener {
            onBuyDateClick()
        }
        findViewById<TextView>(R.id.machine_location).setOnClickListener {
            showMapLocation()
        }
        findViewById<ImageView>(R.id.btn_location).setOnClickListener {
            onAddressClicked()
        }

        findViewById<Button>(R.id.btn_save).setOnClickListener {
            // Save just stores the form and closes the page on success.
            onSaveClick(object : IDataBack<String> {
                override fun take(t: String?) {
                    finish()
                }
            })
        }

        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            onSaveClick(object : IDataBack<String> {
                override fun take(t: String?) {
                    // Submit first saves, then submits the id the save returned. Failure keeps the
                    // page open and shows the server message.
                    MachineModel.submitMachineInfo(t!!, IDataBackTwo<Boolean, String> { ok, msg ->
                        if (ok) finish() else showToast(this@MachineAddPage, msg)
                    })
                }
            })
        }

        // Removing the video only hides its preview and forgets the upload result; nothing is
        // deleted on the server.
        findViewById<View>(R.id.vedio_container).findViewById<ImageView>(R.id.del_vedio).setOnClickListener {
            findViewById<LinearLayout>(R.id.vedio_top_container).visibility = View.GONE
            vedioFile = null
        }

        // The six standard checkboxes are collected in layout order, so a checkbox's index in
        // standardCBList is its position among cb_s_1 to cb_s_6.
        standardCBList.add(findViewById<CheckBox>(R.id.cb_s_1))
        standardCBList.add(findViewById<CheckBox>(R.id.cb_s_2))
        standardCBList.add(findViewById<CheckBox>(R.id.cb_s_3))
        standardCBList.add(findViewById<CheckBox>(R.id.cb_s_4))
        standardCBList.add(findViewById<CheckBox>(R.id.cb_s_5))
        standardCBList.add(findViewById<CheckBox>(R.id.cb_s_6))

        // The extras are checked in priority order: a full detail JSON wins over a bare machine
        // id, and with neither the unit list is loaded for the default selectMachine.
        if (intent.hasExtra("machine_info")) {
            val json = intent.getStringExtra("machine_info")
            machineDetail = Gson().fromJson(json, MachineDetailInfo::class.java)
            bindDetailData()
        } else if (intent.hasExtra("machineid")) {
            machineInfo.machineId = intent.getStringExtra("machineid")
            loadTempData()
        } else {
            loadUnitList(false)
        }
    }

    /**
     * Only the machine id is copied from the detail; with no detail parsed it returns without
     * changing anything.
     */
    private fun bindDetailData() {
        val detail = machineDetail ?: return
        machineInfo.machineId = detail.machine_id
    }

    private fun loadTempData() {
        // A null result leaves machineEditInfo unset and the form unbound.
        MachineModel.getMachineInfo(machineInfo.machineId, object : IDataBack<MachineEditInfo>{
            override fun take(t: MachineEditInfo?) {
                machineEditInfo = t ?: return
                bindEditData()
            }
        })
    }

    /**
     * Nothing is sent when bindSubmitData reports the form incomplete, so the caller's callback
     * never runs in that case.
     */
    private fun onSaveClick(result : IDataBack<String>) {
        if (!bindSubmitData()) {
            return
        }
       MachineModel.saveMachineInfo(machineInfo, object : IDataBackThree<Boolean, String, String> {
           override fun take(t: Boolean?, t1: String?, t2: String?) {
               // The saved machine's id is handed on only when the server returns true. A false
               // or null result leaves the page open.
               if (t == true) {
                   result.take(t1)
               }
           }
       })
    }

    private fun showMapLocation() {
        val intent = Intent(this, AddressSelectionPage::class.java)
        startActivityForResult(intent, Machine_ADDR)
    }

    /**
     * The picker writes its result straight into the date TextView; the "NoDay" variant suggests
     * year and month only.
     */
    private fun onBuyDateClick() {
        DateTimePickerUtil(this).DateTimePickerUtilNoDay(findViewById<TextView>(R.id.machine_buy_date)).show()
    }
    /**
     * currentImage holds the request code of the image picker now open, and imageView the view
     * that will show its result; both are overwritten by each new selection.
     */
    private var currentImage = 0
    private var imageView: ImageView? = null

    fun toSelectImage(type : Int, imgView: ImageView) {
        currentImage = type
        imageView = imgView
        PictureSelector.create(this, type).selectPicture(false)
    }

    fun toSelectVedio() {
        // Opens a video-only gallery; the picked media arrives in onActivityResult under
        // Machine_VEDIO.
        com.luck.picture.lib.PictureSelector.create(this).openGallery(PictureMimeType.ofVideo()).forResult(Machine_VEDIO)
    }

    /**
     * Request codes for child pages and pickers. They must stay distinct so onActivityResult can
     * tell results apart, and none may equal currentImage unless it refers to the same image.
     */
    private val BRAND_ADD = 1001;
    val Machine_ListImage = 1002;
    val Machine_CPMP = 1004;
    val Machine_HGZ = 1005;
    val Machine_VEDIO = 1006
    val Machine_ADDR = 1007

    private var brandData : UnitData ? = null
    private fun onBrandAddClick() {
        val intent = Intent(this, MachineModelInputPage::class.java)
        // The current machine name is passed on so the brand page can prefill from it.
        intent.putExtra("name", findViewById<TextView>(R.id.machine_name).text.toString())
        startActivityForResult(intent, BRAND_ADD)
    }

    private fun onBrandSelectClick() {
        // With no brand list loaded, or an empty one, the user goes straight to manual brand entry
        // instead of an empty dialog.
        if (brandData == null || brandData!!.brands.isEmpty()) {
            onBrandAddClick()
            return
        }
        // Builds brand name to model names for the two-level dialog. Two brands with the same name
        // collapse into one key, and the later one's models win.
        val map = HashMap<String, List<String>>()
        for (info in brandData!!.brands) {
            val children = info.models.map {
                it.name
            }
            map[info.brand_name] = children
        }
        val dlg = TwoLoopSelectionDialog(this, "请选择型号:", map, IDataBackTwo<String, String> { t, t2 ->
            findViewById<TextView>(R.id.machine_brand_select).text = t + " - " + t2
            machineInfo.brand = t
            machineInfo.model = t2
        })
        dlg.show()
    }

    /**
     * Copies the selected ids into machineInfo, then chains two calls: price models become
     * brandData, and the recommended-name data becomes unitData, which rebuilds the grid. With
     * unitOnly false it also fetches the recommended name a second time to fill an empty name
     * field and refreshes the type label.
     */
    fun loadUnitList(unitOnly : Boolean) {
        machineInfo.size = selectMachine.size_id.toString()
        machineInfo.type = selectMachine.type_id.toString()
        MachineModel.loadPriceModelList(selectMachine.size_id, object : IDataBack<UnitData> {
            override fun take(t: UnitData?) {
                brandData = t
                MachineModel.loadRecommendName(selectMachine.type_id, selectMachine.size_id, object : IDataBack<UnitData> {
                    override fun take(t: UnitData?) {
                        unitData = t
                        updateUnitList()
                    }
                })
            }
        })
        // unitOnly callers keep the current name and type label and only refresh brands and units.
        if (unitOnly) {
            return
        }
        MachineModel.loadRecommendName(selectMachine.type_id, selectMachine.size_id,object : IDataBack<UnitData>{
            override fun take(t: UnitData?) {
                t?.let { bindNameAndUnit(it) }
            }
        })
        findViewById<TextView>(R.id.machine_type_name).setText(selectMachine.subName + " - " + selectMachine.detailName)

    }

    internal var unitData : UnitData? = null

    /**
     * The recommended name is applied only when the name field is empty, so a name the user typed
     * survives a refresh; showMachineDlg clears the field first so a new type gets its own name.
     */
    private fun bindNameAndUnit(t : UnitData) {
        val oldName = findViewById<TextView>(R.id.machine_name).text.toString()
        if (oldName.isEmpty()) {
            findViewById<TextView>(R.id.machine_name).setText(t.name)
            machineInfo.name = t.name
        }



    }

    internal fun updateUnitList() {
        // Clearing happens before the async fallback, so the grid is empty until the server
        // answers.
        unitList.clear()
        val data = unitData
        // The fallback list is converted with unit_id.toInt(), and saved prices from
        // machineEditInfo are not applied to it.
        if (data == null || data.unitArray == null || data.unitArray.isEmpty()) {
            // no units for the selected size: fall back to the full unit list
            MachineModel.loadUnitInfo(object : IDataBack<List<NeedUnitInfo>> {
                override fun take(t: List<NeedUnitInfo>) {
                    for (tem in t) {
                        val item = UnitPriceInfo()
                        item.unit = tem.unit_id.toInt()
                        item.unit_String = tem.name
                        unitList.add(item)
                    }
                    unitAdapter.notifyDataSetChanged()
                }
            })
            return
        }

        // For example, units [day, hour] with a saved quote of hour = 300 give rows day (no price)
        // and hour = 300. A saved unit with no matching row is dropped.
        for (t in data.unitArray) {
            val item = UnitPriceInfo()
            item.unit = t.unit_id
            item.unit_String = t.name
            unitList.add(item)
        }
        val editInfo = machineEditInfo
        if (editInfo != null) {
            for (old in editInfo.quotedPrice) {
                val temp = unitList.firstOrNull {
                    return@firstOrNull it.unit == old.unit
                }
                if (temp != null) {
                    temp.price = old.price
                }
            }
        }
        unitAdapter.notifyDataSetChanged()
    }

    /**
     * Each time the type button is pressed, the full type tree is fetched again and the dialog
     * opens on arrival.
     */
    fun loadMachineTypeList() {
        MachineModel.loadAllMachineType(object : IDataBack<List<MachineType>>{
            override fun take(t: List<MachineType>) {
                machineList.clear()
                machineList.addAll(t)
                showMachineDlg()
            }
        })
    }

    private var machineList : ArrayList<MachineType> = ArrayList()

    private fun showMachineDlg() {
        // The LinkedHashMap keeps the top level in server order; the second and third levels come
        // from each type's getSubData.
        val data = LinkedHashMap<String, HashMap<String, List<String>>>()
        for (type in machineList) {
            val subMap = HashMap<String, List<String>>(type.getSubData())
            data[type.name] = subMap
        }

        // A selection stores three names, clears the machine name so the new type's recommended
        // name can be applied, and then resolves the names to ids.
        val dlg = ThreeLoopSelectionDialog(this, "请选择类型:", data) { t1, t2, t3 ->
            selectMachine.name = t1
            selectMachine.subName = t2
            selectMachine.detailName = t3

            findViewById<TextView>(R.id.machine_name).text = ""
            updateSelectMachineId()
        }
        dlg.show()
    }

    var unitList : ArrayList<UnitPriceInfo> = ArrayList()
    var machineEditInfo: MachineEditInfo? = null
    /**
     * Walks type, then menu, then size by name to find type_id and size_id, and reloads units when
     * all three match. If the first match at any level has no matching child, it throws
     * NoSuchElementException, which this method does not catch.
     */
    private fun updateSelectMachineId() {
        for (model in machineList) {
            if (model.name == selectMachine.name) {
                selectMachine.type_id = model.type_id

                for (menu in model.menu) {
                    if (menu.name == selectMachine.subName) {
                        for (size in menu.size) {
                            if (size.name == selectMachine.detailName) {
                                selectMachine.size_id = size.size_id
                                loadUnitList(false)
                                return

                            }
                        }
                        throw NoSuchElementException("Collection contains no element matching the predicate.")
                    }
                }
                throw NoSuchElementException("Collection contains no element matching the predicate.")
            }
        }
        throw NoSuchElementException("Collection contains no element matching the predicate.")
    }

    var selectMachine = SelectedMachineInfo()

    /**
     * Cancelled or failed results are ignored. Each branch returns once handled, so only the first
     * matching request code is acted on.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        if (requestCode == BRAND_ADD) {
            // The brand page must return both "brand" and "model"; the label shows them joined by
            // " - ".
            val brand = data!!.getStringExtra("brand")
            val model = data.getStringExtra("model")
            findViewById<TextView>(R.id.machine_brand_select).text = brand + " - " + model
            machineInfo.brand = data.getStringExtra("brand")
            machineInfo.model = data.getStringExtra("model")
            return
        }
        // Images for the list adapters are uploaded first and added through onNewImageSelected
        // only on success. A failed upload shows a toast and adds nothing.
        if(requestCode == Machine_ListImage) {
            val bean = data?.getParcelableExtra<PictureBean>("picture_result");

            MachineModel.uploadMachineImage(bean!!.path, object : IDataBack<ImageResult>{
                override fun take(t: ImageResult?) {
                    if (t == null) {
                        showToast(this@MachineAddPage, "图片上传失败")
                        return
                    }
                    onNewImageSelected(t)
                }
            })


            return
        }
        // The local URI is shown at once as a preview; after upload the server thumbnail replaces
        // it and the result is stored under its request code in imageHash.
        if (requestCode == currentImage) {
            val bean = data?.getParcelableExtra<PictureBean>("picture_result");
            imageView?.setImageURI(bean!!.uri)

            MachineModel.uploadMachineImage(bean!!.path, object : IDataBack<ImageResult>{
                override fun take(t: ImageResult?) {
                    if (t == null) {
                        showToast(this@MachineAddPage, "图片上传失败")
                        return
                    }

                    Glide.with(this@MachineAddPage).load(t.thumb_url).into(imageView!!)
                    imageHash[currentImage] = t
                }
            })
            return
        }
        if (requestCode == Machine_ADDR) {
            // The address page returns its longitude as "lng", which is stored in machineInfo.lon;
            // the address text is also shown in the location field.
            machineInfo.lat = data!!.getStringExtra("lat")
            machineInfo.lon = data.getStringExtra("lng")
            machineInfo.address = data.getStringExtra("addr")
            findViewById<TextView>(R.id.machine_location).text = machineInfo.address
            return
        }

        if (requestCode == Machine_VEDIO) {
            // Only the first picked video is used. An empty result returns before the loading
            // dialog appears.
            val result : List<LocalMedia> = com.luck.picture.lib.PictureSelector.obtainMultipleResult(data)
            if (result.size == 0) {
                return
            }
            showLoadingDialog("正在上传视频...")
            val media = result.first()

            // The original file path is used when the user asked for the original, otherwise the
            // resolved real path.
            if (media.isOriginal) {
                updateVedioFile(media.originalPath)
            } else {
                updateVedioFile(media.realPath)
            }
        }
    }

    /**
     * Uploads the file and, on success, stores the result in vedioFile and shows the preview
     * container. Both branches hide the loading dialog that onActivityResult opened.
     */
    private fun updateVedioFile(filepath : String) {
        MachineModel.uploadMachineVedio(filepath, object : IDataBack<ImageResult>{
            override fun take(t: ImageResult?) {
                // A failed upload keeps the video chosen before, if any.
                if (t == null) {
                    hideLoadingDialog()
                    showToast(this@MachineAddPage, "视频上传失败")
                    return
                }
                vedioFile = t
                findViewById<LinearLayout>(R.id.vedio_top_container).visibility = View.VISIBLE
                hideLoadingDialog()
            }
        })

    }

    var currentListAdapter : ImageViewAdapter? = null
    var partAdapter: ImageViewAdapter? = null
    var wholeAdapter: ImageViewAdapter? = null
    var vedioFile : ImageResult? = null
    /**
     * Renders one image grid. The Add entry shows a placeholder and starts a selection for this
     * adapter, while uploaded entries show their preview and a delete button.
     */
    inner class ImageViewAdapter(var data : ArrayList<ImageType>) : CommonAdapter<ImageType>(this@MachineAddPage, data, R.layout.image_selection_item){
        override fun convert(holder: ViewHolder, t: ImageType, position: Int, payloads: MutableList<Any>?) {
            // The delete listener is bound on every row but is only visible on uploaded images.
            holder.setOnClickListener(R.id.del_image){
                onImageRemove(this, t)
            }
            if (t.type == SelectionEnum.Add) {
                holder.setVisible(R.id.del_image, false)
                holder.setImageResource(R.id.main_image, R.mipmap.ic_auth_small_demo)
                holder.itemView.setOnClickListener {
                    onImageAddClick(this)
                }
            } else {
                holder.setVisible(R.id.del_image, true)
                val imageView = holder.getView<ImageView>(R.id.main_image)
                Glide.with(this@MachineAddPage).load(t.preview_url).into(imageView)
                holder.itemView.setOnClickListener {

                }
            }

        }
    }

    /**
     * imageHash maps an image request code (such as Machine_HGZ) to its upload result, so picking
     * again for the same slot replaces the earlier upload.
     */
    var imageHash = HashMap<Int, ImageResult>()
    var wholeMachineImgs : ArrayList<ImageType> = ArrayList()
    var partsMachineImgs : ArrayList<ImageType> = ArrayList()
    lateinit var unitAdapter : UnitPriceAdapter
    /**
     * The adapter wraps unitList itself, so changes to that list show after notifyDataSetChanged
     * and typed prices land directly in its items.
     */
    inner class UnitPriceAdapter : CommonAdapter<UnitPriceInfo>(this@MachineAddPage, unitList, R.layout.machine_price_item) {
        override fun convert(holder: ViewHolder, t: UnitPriceInfo, position: Int, payloads: MutableList<Any?>?) {
            holder.setText(R.id.tv_unit, t.unit_String)
            val priceEdit = holder.getView<EditText>(R.id.et_price)
            // A recycled EditText still has the previous row's watcher in its tag. Removing it
            // before setText stops the new text from being written into the old row's price.
            if (priceEdit.tag != null) {
                priceEdit.removeTextChangedListener(priceEdit.tag as TextWatcher)
            }

            // Zero or negative prices show as an empty field, so an unpriced unit shows a blank
            // input rather than "0.0".
            if (t.price > 0) {
                priceEdit.setText(t.price.toString())
            } else {
                priceEdit.setText("")
            }

            // keeps the entered price in the item; stored in the tag so a recycled view can drop it
            val cw = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Text that does not parse, such as an empty field or "abc", stores 0.0, while
                    // "12.5" stores 12.5.
                    t.price = s.toString().toDoubleOrNull() ?: 0.0
                }
            }
            priceEdit.addTextChangedListener(cw)
            priceEdit.tag = cw


        }

    }

    /**
     * Filled once in initView, in layout order.
     */
    var standardCBList : ArrayList<CheckBox> = ArrayList()
}
