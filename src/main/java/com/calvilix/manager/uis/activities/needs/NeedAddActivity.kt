/*
 * Collects a machinery requirement (contacts, project name, deadline, estimated period, address,
 * work conditions, images, a tender file and a list of machines) and submits it. initViewData
 * first loads every machine type into allMachineList; then it either adds one default machine from
 * the "type" extra or, for "need_id", fetches an existing requirement and fills the form through
 * convertToLocal. Machine rows live in machineList, which NeedMachineAdapter shows and edits in
 * place. currentMachine marks which row a type or unit choice applies to. onSaveClick copies the
 * views into submitInfo, validates it, submits it and opens NewNeedConfirmPage; an OK result from
 * that page closes this screen with OK too.
 */
package com.calvilix.manager.uis.activities.needs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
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

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.location.AMapLocationClient
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.ImageResult
import com.calvilix.manager.datamodel.auth.MyInformation
import com.calvilix.manager.datamodel.machine.MachineType
import com.calvilix.manager.datamodel.machine.NeedUnitInfo
import com.calvilix.manager.datamodel.needs.NeedMachineInfo
import com.calvilix.manager.datamodel.needs.NeedResult
import com.calvilix.manager.datamodel.needs.NeedSubmitInfo
import com.calvilix.manager.uis.activities.machines.vm.ImageType
import com.calvilix.manager.uis.activities.machines.vm.SelectionEnum
import com.calvilix.manager.uis.activities.needs.addext.ProjectActionInit
import com.calvilix.manager.uis.activities.needs.addext.onImageAddClick
import com.calvilix.manager.uis.activities.needs.addext.onImageRemove
import com.calvilix.manager.uis.activities.needs.addext.onNewImageSelected
import com.calvilix.manager.uis.activities.needs.addext.recoverImageList
import com.calvilix.manager.uis.activities.needs.model.PreNeedInfo
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.nxinterface.IDataBackTwo
import com.solvotro.common.utils.FileUtils
import com.solvotro.common.utils.StringExt
import com.solvotro.common.utils.showToast
import com.solvotro.common.widget.LoopSelectionDialog
import com.solvotro.common.widget.ScrollViewEx
import com.solvotro.common.widget.datetime.DateTimePickerUtil
import com.solvotro.common.widget.recyclerview.adapter.CommonAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder
import com.solvotro.net.MachineModel
import com.solvotro.net.NeedModel
import com.wildma.pictureselector.PictureBean

class NeedAddActivity : BaseActivity() {
    /**
     * Request codes for startActivityForResult; onActivityResult tells the returning screens apart
     * by these values and by the literal 201 used for the confirm page.
     */
    var REQUEST_NEW_MACHINE = 2002
    var REQUEST_PROJ_LOCATION = 2003
    val Machine_ListImage = 1002
    val REQUEST_PROJ_FILE = 1004
    /**
     * Cache of machine types from the server. addMachineByType and showSubMenuSelection look types
     * up here, so both do nothing until the load in initViewData has finished.
     */
    private val allMachineList = arrayListOf<MachineType>()
    /**
     * Built up across the screen's life: the location result and convertToLocal write address
     * fields, and onSaveClick overwrites the rest just before it submits.
     */
    var submitInfo = NeedSubmitInfo()
    var locationClient: AMapLocationClient? = null
    /**
     * Null means a chosen machine type is appended as a new row; otherwise the type replaces this
     * row, and a unit choice is written to it.
     */
    var currentMachine: NeedMachineInfo? = null
    var machineList = arrayListOf<NeedMachineInfo>()
    var machineAdapter: NeedMachineAdapter? = null
    var unitList = arrayListOf<NeedUnitInfo>()
    /**
     * Only set on the edit path in loadDefaultNeedInfo; convertToLocal must not run before that.
     */
    lateinit var detailInfo: PreNeedInfo
    /**
     * May hold a SelectionEnum.Add entry as the add tile; onSaveClick filters it out when building
     * the image list.
     */
    var addImageList: ArrayList<ImageType> = arrayListOf()
    var addImageAdapter: ImageViewAdapter? = null
    var needId: String = ""
    /**
     * URL of the uploaded tender file; set by the upload result or loaded from an existing
     * requirement, and sent with submitInfo.
     */
    var tenders_url: String? = null

    override fun getLayoutId() = R.layout.activity_need_add_layout

    override fun initView() {
        findViewById<RecyclerView>(R.id.need_machine_list)
            .layoutManager = LinearLayoutManager(this)
        machineAdapter = NeedMachineAdapter()
        findViewById<RecyclerView>(R.id.need_machine_list).adapter = machineAdapter
        // Turning off nested scrolling lets the outer ScrollViewEx handle flings, so the machine
        // list scrolls together with the rest of the form.
        findViewById<RecyclerView>(R.id.need_machine_list).isNestedScrollingEnabled = false
        findViewById<Button>(R.id.btn_add_new_machine).setOnClickListener {
            // Clearing the row marker makes the type chosen next get added as a new row instead of
            // replacing one.
            currentMachine = null
            toMachineTypeSelection()
        }

        // Only touch-driven scrolling hides the soft keyboard, so programmatic scrolls leave the
        // keyboard alone; the hide is posted 10 ms later.
        findViewById<ScrollViewEx>(R.id.main_scroll).setOnScrollChangedListener2 { isTouchMove, _, _, _, _, _ ->

            if (isTouchMove) {
                findViewById<ScrollViewEx>(R.id.main_scroll).postDelayed({
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                        window.decorView.windowToken,
                        0
                    )
                }, 10)
            }
        }
        ProjectActionInit()
        // Stays hidden unless loadUserInfo receives a non-empty company name.
        findViewById<LinearLayout>(R.id.ent_name_view).visibility = View.GONE

        // Filled at once from the cached userInfo; loadUserInfo may overwrite these fields when
        // the server answers, and on the edit path convertToLocal may overwrite them again.
        findViewById<EditText>(R.id.need_own_name).setText(userInfo.name)
        findViewById<EditText>(R.id.need_own_phone).setText(userInfo.phone)
        findViewById<Button>(R.id.btn_save_to_next).setOnClickListener {
            onSaveClick()
        }
        // Loaded in the background; showUnitSelectionDlg offers whatever units have arrived by the
        // time it opens.
        MachineModel.loadUnitInfo(object : IDataBack<List<NeedUnitInfo>> {
            override fun take(t: List<NeedUnitInfo>) {
                unitList.addAll(t)
            }
        })
        findViewById<TextView>(R.id.need_estimate_unit).setOnClickListener {
            showUnitSelection()
        }
        loadUserInfo()
    }

    /**
     * Refreshes contact name and phone from the server and shows the company row when a company
     * name exists; a null response changes nothing.
     */
    fun loadUserInfo() {
        MachineModel.loadUserInformation(object : IDataBack<MyInformation> {
            override fun take(t: MyInformation?) {
                if (t != null) {
                    findViewById<EditText>(R.id.need_own_name).setText(t.name)
                    findViewById<EditText>(R.id.need_own_phone).setText(t.phone)
                    var ent_name = t.company_name
                    if (ent_name.isNullOrEmpty() == false) {
                        findViewById<LinearLayout>(R.id.ent_name_view).visibility = View.VISIBLE
                        var etv = findViewById<TextView>(R.id.ent_name_text)
                        etv.text = ent_name
                    }

                }

            }
        })

    }

    /**
     * The default machine and the edit data load only after the types arrive, because building
     * rows needs allMachineList. When both extras are present, "type" wins and "need_id" is
     * ignored.
     */
    override fun initViewData() {
        MachineModel.loadAllMachineType(object : IDataBack<List<MachineType>> {
            override fun take(t: List<MachineType>) {
                allMachineList.clear()
                allMachineList.addAll(t)

                if (intent.hasExtra("type")) {//加载默认的机种
                    var defaultType = intent.getStringExtra("type")
                    // The extra is parsed as a decimal type id and looked up in the freshly loaded
                    // allMachineList.
                    addMachineByType(Integer.parseInt(defaultType))
                } else if (intent.hasExtra("need_id")) {
                    loadDefaultNeedInfo()
                }
            }
        })
    }

    /**
     * On a null response it shows a warning and closes the screen; otherwise it keeps the detail
     * and fills the form.
     */
    private fun loadDefaultNeedInfo() {
        needId = intent.getStringExtra("need_id")

        NeedModel.getNeedEditDetailInfo(needId, object : IDataBack<PreNeedInfo> {
            override fun take(t: PreNeedInfo?) {
                if (t == null) {
                    showWarningMsg("加载详情出错")
                    finish()
                } else {
                    detailInfo = t
                    convertToLocal()
                }
            }
        })
    }

    /**
     * 填充本地数据
     */
    private fun convertToLocal() {
        findViewById<EditText>(R.id.need_own_name).setText(detailInfo.contacts)
        findViewById<EditText>(R.id.need_own_phone).setText(detailInfo.contacts_number)

        findViewById<EditText>(R.id.need_input_name).setText(detailInfo.need_name)
        findViewById<TextView>(R.id.need_end_date).text = detailInfo.replay_end_time
        findViewById<EditText>(R.id.need_estimate_period).setText(detailInfo.expect_period)
        findViewById<TextView>(R.id.need_estimate_unit).text = detailInfo.expect_period_units
        findViewById<TextView>(R.id.need_work_location).text = detailInfo.need_address
        // Address and coordinates go straight into submitInfo because onSaveClick never reads them
        // back from the views; only the location result and this method set them.
        submitInfo.address = detailInfo.need_address
        submitInfo.xax = detailInfo.need_address_xax
        submitInfo.yax = detailInfo.need_address_yax
        // Keeping the id makes the later submission carry the existing requirement's id.
        submitInfo.needId = detailInfo.need_id
        // A missing pay type becomes an empty string, so the label shows nothing instead of
        // "null".
        submitInfo.payType = detailInfo.need_pay_type ?: ""
        findViewById<TextView>(R.id.need_pay_type).text = submitInfo.payType
        tenders_url = detailInfo.tenders_url
        // The loaded URL counts as already uploaded and is submitted again unless a new file
        // replaces it.
        if (!tenders_url.isNullOrEmpty()) findViewById<TextView>(R.id.tv_upload_file).text = "已上传"

        detailInfo.need_work_condition?.let { work_condition ->
            if (work_condition.isNotEmpty()) {
                // Each checkbox is checked when its label text appears anywhere in the stored
                // condition string.
                findViewById<CheckBox>(R.id.need_work_type_0).isChecked =
                    work_condition.contains("包油") == true
                findViewById<CheckBox>(R.id.need_work_type_1).isChecked =
                    work_condition.contains("包吃住") == true
                // Reverses the format built in onSaveClick: "labels joined by ',' + space + note".
                // Everything after the first space becomes the note, so saving again adds no
                // space. For example, "A,B extra" gives "extra", and so does " extra" (no box was
                // checked). Without a space the whole string is used as the note.
                val index = work_condition.indexOf(" ")
                if (index >= 0) {
                    findViewById<EditText>(R.id.edit_instruction).setText(work_condition.substring(index + 1))
                } else {
                    findViewById<EditText>(R.id.edit_instruction).setText(work_condition)
                }
            }
        }
        // Each stored detail becomes a fresh NeedMachineInfo appended to machineList, the same
        // list the adapter shows, so a single notify refreshes every row.
        for (proj_info in detailInfo.need_detail) {
            var need_info: NeedMachineInfo = NeedMachineInfo()
            need_info.typeId = proj_info.type_num
            need_info.typeName = proj_info.type_name

            need_info.typeSize = proj_info.type_size_num
            need_info.sizeName = proj_info.type_size_name
            need_info.description = proj_info.description
            need_info.norm = proj_info.machine_norm
            need_info.startTime = proj_info.start_time
            need_info.total = proj_info.total
            need_info.number = proj_info.machine_num
            need_info.unit = proj_info.unit
            need_info.unitName = proj_info.unit_ZH
            machineList.add(need_info)
        }
        machineAdapter?.notifyDataSetChanged()

        // Runs after detailInfo has been assigned, as this method needs.
        recoverImageList()
    }

    /**
     * Picks the unit of the overall estimated period from two fixed choices; onSaveClick reads the
     * label text back as expectPeriodUnits.
     */
    private fun showUnitSelection() {
        var unit: List<String> = arrayListOf("天", "月")

        LoopSelectionDialog(this, "请选择单位", unit, object : IDataBack<String> {
            override fun take(t: String) {
                findViewById<TextView>(R.id.need_estimate_unit).text = t
            }
        }).show()
    }

    /**
     * 保存信息点击
     */
    private fun onSaveClick() {
        // Everything is read from the views at save time, so values typed since the last save are
        // always included.
        submitInfo.contacts = findViewById<EditText>(R.id.need_own_name).text.toString()
        submitInfo.contactsNumber = findViewById<EditText>(R.id.need_own_phone).text.toString()
        submitInfo.projectName = findViewById<EditText>(R.id.need_input_name).text.toString()
        submitInfo.replayEndTime = findViewById<TextView>(R.id.need_end_date).text.toString()
        submitInfo.expectPeriod = findViewById<EditText>(R.id.need_estimate_period).text.toString()
        submitInfo.expectPeriodUnits = findViewById<TextView>(R.id.need_estimate_unit).text.toString()
        //用工情况
        var work_type_list: ArrayList<String> = arrayListOf()
        if (findViewById<CheckBox>(R.id.need_work_type_0).isChecked == true) {
            work_type_list.add(findViewById<CheckBox>(R.id.need_work_type_0).text.toString())
        }
        if (findViewById<CheckBox>(R.id.need_work_type_1).isChecked == true) {
            work_type_list.add(findViewById<CheckBox>(R.id.need_work_type_1).text.toString())
        }
        // Example: both boxes checked with labels A and B and note "x" gives "A,B x"; nothing
        // checked and an empty note gives a single space.
        val work_type = work_type_list.joinToString(",")
        val note = findViewById<EditText>(R.id.edit_instruction).getText()
        submitInfo.workCondition = "$work_type $note"
        // Only real images are kept and their URLs joined with commas; for example u1 and u2 plus
        // the add tile give "u1,u2".
        submitInfo.img = addImageList.filter { it.type != SelectionEnum.Add }.joinToString(",", transform = { it.url })
        submitInfo.tenders_url = tenders_url

        // The list is rebuilt from machineList on each save, so rows deleted since the last
        // attempt are not sent.
        submitInfo.saveNeedDTOList.clear()
        submitInfo.saveNeedDTOList.addAll(machineList)

        // Validation runs after submitInfo has been filled, so a failed check still leaves the
        // copied values in submitInfo.
        if (!checkIsValidSubmitData()) {
            return
        }

        showLoadingDialog("正在提交...")
        MachineModel.submitNeedInfo(submitInfo, object : IDataBackTwo<String, NeedResult> {
            override fun take(t: String?, t1: NeedResult?) {
                hideLoadingDialog()
                // A non-empty first value is an error message to show; otherwise the second value
                // carries the new requirement's id.
                if (t.isNullOrEmpty() == false) {
                    showToast(this@NeedAddActivity, t!!)
                    return
                }
                submitInfo.needId = t1!!.need_id
                var intent = Intent(this@NeedAddActivity, NewNeedConfirmPage::class.java)
                // The whole submission goes to the confirm page as JSON; its OK result, request
                // 201, closes this screen in onActivityResult.
                intent.putExtra("need_data", Gson().toJson(submitInfo))
                intent.putExtra("need_id", t1!!.need_id)
                startActivityForResult(intent, 201)
            }
        })
    }

    /**
     * 检查提交的数据是否有效
     */
    private fun checkIsValidSubmitData(): Boolean {
        // Checks run in a fixed order and stop at the first failure, so the user sees one warning
        // at a time.
        if (submitInfo.contacts.isNullOrEmpty()) {
            showWarningMsg("请填写联系人")
            return false
        }
        if (submitInfo.contactsNumber.isNullOrEmpty()) {
            showWarningMsg("请填写联系方式")
            return false
        }
        if (submitInfo.projectName.isNullOrEmpty()) {
            showWarningMsg("请填写项目名称")
            return false
        }

        if (submitInfo.replayEndTime.isNullOrEmpty()) {
            showWarningMsg("请选择截止时间")
            return false
        }
        // Empty until the location result arrives or an existing requirement is loaded.
        if (submitInfo.address.isNullOrEmpty()) {
            showWarningMsg("请填写项目地址")
            return false
        }

        if (StringExt.isNullOrEmpty(submitInfo.expectPeriod)) {
            showWarningMsg("请填写预估工时")
            return false
        }
        if (submitInfo.saveNeedDTOList.isEmpty()) {
            showWarningMsg("请至少选择一个类型的机械")
            return false
        }

        // Each machine row needs a spec, a nonzero count, an entry date and a workload; the first
        // row that fails stops the check.
        for (singleMachine in submitInfo.saveNeedDTOList) {
            if (singleMachine.norm.isNullOrEmpty()) {
                showWarningMsg("请输入${singleMachine.typeName}的的规格")
                return false
            }
            if (singleMachine.number == 0) {
                showWarningMsg("请输入需要的${singleMachine.typeName}数量")
                return false
            }
            if (singleMachine.startTime.isNullOrEmpty()) {
                showWarningMsg("请选择${singleMachine.typeName}的进场日期")
                return false
            }
            // A blank workload and the exact text "0" are both treated as missing.
            if (singleMachine.total.isNullOrEmpty() || singleMachine?.total == "0") {
                showWarningMsg("请输入${singleMachine.typeName}的预估工作量")
                return false
            }
        }
        return true
    }

    /**
     * Offers the size choices of one row's machine type; if the type is not in the cache, no
     * dialog opens.
     */
    private fun showSubMenuSelection(machine: NeedMachineInfo) {
        val machine_config = allMachineList.firstOrNull {
            it.type_id == machine.typeId
        } ?: return

        val subData = machine_config.getSubData()
        val names = machine_config.menu.map {
            it.name
        }

        LoopSelectionDialog(
            this,
            "请选择类型",
            names,
            object : IDataBack<String> {
                override fun take(t: String) {
                    // Apply the chosen size of this machine type
                    for (menuItem in machine_config.menu) {
                        // The chosen text is matched against the size names of every menu group in
                        // order, and the first group with a match decides the size id and name.
                        val size = menuItem.size.firstOrNull { it.name == t } ?: continue
                        machine.typeSize = size.size_id
                        machine.sizeName = size.name
                        machineAdapter?.notifyDataSetChanged()
                        return
                    }
                }
            }, HashMap<String, List<String>>(subData)
        ).show()
    }

    /**
     * Sets the work unit of the row stored in currentMachine, which the row's unit label sets
     * before it calls this method.
     */
    private fun showUnitSelectionDlg() {
        val m_names = unitList.map {
            it.name
        }

        LoopSelectionDialog(this, "请选择单位", m_names, object : IDataBack<String> {
            override fun take(t: String) {
                currentMachine!!.unitName = t
                // The names shown come from unitList itself, so a matching entry is found for any
                // picked name; the unit id text is stored as an Int.
                val config = unitList.first {
                    it.name == t
                }
                currentMachine!!.unit = config.unit_id.toInt()

                machineAdapter?.notifyDataSetChanged()
            }

        }).show()
    }

    /**
     * Shares machineList with the activity, so changes made anywhere to that list appear after
     * notifyDataSetChanged. The row listeners write edits straight into the bound NeedMachineInfo.
     */
    inner class NeedMachineAdapter : CommonAdapter<NeedMachineInfo>(
        this@NeedAddActivity,
        machineList,
        R.layout.activity_need_new_machine_info_item
    ) {

        override fun convert(
            holder: ViewHolder,
            t: NeedMachineInfo,
            position: Int,
            payloads: MutableList<Any>?,
        ) {
            holder.setText(R.id.machine_info_type, t.typeName)
            holder.setText(R.id.machine_type_sub_name, t.sizeName)
            holder.setText(R.id.machine_info_work_unit, t.unitName)

            holder.setOnClickListener(R.id.machine_info_work_unit) {
                currentMachine = t
                showUnitSelectionDlg()
            }

            val count_tv = holder.getView<TextView>(R.id.tv_mp_value)
            count_tv.setText("${t.number}")
            // The count cannot go below 1; for example 1 minus 1 gives 0, which is clamped back to
            // 1. There is no upper limit.
            holder.setOnClickListener(R.id.machine_count_min) {
                t.number = t.number - 1
                if (t.number < 1) {
                    t.number = 1
                }
                count_tv.setText("${t.number}")
            }
            holder.setOnClickListener(R.id.machine_count_add) {
                t.number = t.number + 1
                count_tv.setText("${t.number}")
            }

            holder.setOnClickListener(R.id.machine_type_sub_name) {
                showSubMenuSelection(t)
            }
            // Marks this row, so the type picked next replaces it at the same position.
            holder.setOnClickListener(R.id.tv_machine_chg_up) {
                currentMachine = t
                toMachineTypeSelection()
            }
            // Removes the first element of the list equal to t, then redraws every row.
            holder.setOnClickListener(R.id.machine_info_del) {
                machineList.remove(t)
                machineAdapter?.notifyDataSetChanged()
            }
            val enterTime = holder.getView<TextView>(R.id.machine_info_enter_time)
            enterTime.setOnClickListener {
                // The picker writes the chosen date into the TextView; the text is copied into
                // startTime when the dialog closes.
                DateTimePickerUtil(this@NeedAddActivity).DateTimePickerUtil(enterTime)
                    .apply {
                        setOnDismissListener { t.startTime = enterTime.text.toString() }
                    }.show()
            }
            enterTime.text = t.startTime
            val est_v = holder.getView<EditText>(R.id.machine_info_est_work)
            // Rows are recycled, so the watcher from the previous binding, kept in the tag, is
            // removed first. Otherwise the setText below would fire it and write this row's text
            // into another row's NeedMachineInfo, and watchers would pile up.
            est_v.tag?.also {
                est_v.removeTextChangedListener(it as TextWatcher)
                est_v.tag = null
            }
            if (t.total.isNotEmpty()) {
                est_v.setText(t.total)
            } else {
                est_v.setText("")
            }
            // Captures this binding's t, so typing updates total on the row shown now.
            val l_watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    t.total = est_v.text.toString()
                }
            }
            est_v.addTextChangedListener(l_watcher)
            // Stored so the next binding of this view can remove it.
            est_v.tag = l_watcher

            // Spec field, handled the same way as the workload field: drop the old watcher, set
            // the text, then attach a watcher for this row.
            val model_v = holder.getView<EditText>(R.id.machine_info_model)
            model_v.tag?.also {
                model_v.removeTextChangedListener(it as TextWatcher)
                model_v.tag = null
            }
            if (t.norm.isNotEmpty()) {
                model_v.setText(t.norm)
            } else {
                model_v.setText("")
            }
            val model_watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    t.norm = model_v.text.toString()
                }
            }
            model_v.addTextChangedListener(model_watcher)
            model_v.tag = model_watcher
        }
    }


    /**
     * The result comes back as REQUEST_NEW_MACHINE; currentMachine decides whether the type is
     * appended or replaces a row.
     */
    private fun toMachineTypeSelection() {
        startActivityForResult(
            Intent(this, MachineTypeSelectionPage::class.java),
            REQUEST_NEW_MACHINE
        )
    }

    /**
     * An unknown type id is ignored. The type needs at least one menu and that menu needs at least
     * one size, because first() throws NoSuchElementException on an empty list.
     */
    private fun addMachineByType(type: Int) {
        val machineType =
            allMachineList.firstOrNull { it.type_id == type } ?: return
        val mm = NeedMachineInfo()
        mm.typeId = machineType.type_id
        // One category name is shown under a different label; all other names are used unchanged.
        if ("铲运机械" == machineType.name) {
            mm.typeName = "装载机械"
        } else
            mm.typeName = machineType.name

        // A new row starts with the first size of the first menu group; showSubMenuSelection can
        // change it later.
        val menu = machineType.menu.first()
        val menu_size = menu.size.first()
        mm.typeSize = menu_size.size_id
        mm.sizeName = menu_size.name
        // Replacement keeps the position: with rows [A, B, C] and B marked, the new row D gives
        // [A, D, C], and the marker is cleared.
        if (currentMachine != null) {
            val index = machineList.indexOf(currentMachine!!)
            machineList.remove(currentMachine!!)
            machineList.add(index, mm)
            currentMachine = null
        } else {
            machineList.add(mm)
        }
        machineAdapter?.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // The confirm page finished, so OK is passed on to this screen's caller and this screen
        // closes.
        if (requestCode == 201) {
            setResult(Activity.RESULT_OK)
            finish()
        } else if (requestCode == REQUEST_PROJ_FILE) {//上传文件
            if (data?.data != null) {
                var filePath = FileUtils.getPath(this, data?.data)
                if (filePath.isNullOrEmpty() == false) {
                    MachineModel.uploadMachinePdf(
                        filePath,
                        object : IDataBack<ImageResult> {
                            override fun take(t: ImageResult?) {
                                // tenders_url and the label change only when the upload returns a
                                // non-empty URL; otherwise nothing changes and no message appears.
                                if (t != null && t.url.isNullOrEmpty() == false) {
                                    tenders_url = t.url
                                    findViewById<TextView>(R.id.tv_upload_file).text =
                                        "已上传"
                                }
                            }
                        })
                }
            }
        } else if (requestCode == REQUEST_NEW_MACHINE) {//选择机械种类返回
            if (data != null) {
                val type = data.getStringExtra("type")
                // The returned type id text is parsed to an Int and added or swapped in through
                // addMachineByType.
                addMachineByType(type.toInt())
            }
        } else if (requestCode == REQUEST_PROJ_LOCATION) {//定位返回
            // Latitude goes into xax and longitude into yax, the same fields convertToLocal fills
            // from a loaded requirement.
            submitInfo.xax = data!!.getStringExtra("lat")
            submitInfo.yax = data!!.getStringExtra("lng")
            submitInfo.address = data!!.getStringExtra("addr")

            findViewById<TextView>(R.id.need_work_location).text = submitInfo.address
        } else if (requestCode == Machine_ListImage) {
            // The picker returns a PictureBean; its local path is uploaded, and only a non-null
            // upload result is added to the image list.
            val result = data!!.getParcelableExtra<Parcelable>("picture_result") as PictureBean

            val image_path = result.path


            MachineModel.uploadMachineImage(image_path, object : IDataBack<ImageResult> {
                override fun take(t: ImageResult?) {
                    if (t == null) {
                        showToast(this@NeedAddActivity, "图片上传失败")
                        return
                    }
                    onNewImageSelected(t)
                }
            })

        }
    }

    /**
     * Shows the images in data. An entry of type SelectionEnum.Add shows a placeholder that opens
     * the picker; every other entry shows its preview and a delete button.
     */
    inner class ImageViewAdapter(var data: ArrayList<ImageType>) : CommonAdapter<ImageType>(
        this@NeedAddActivity, data, R.layout.image_selection_item
    ) {
        override fun convert(
            holder: ViewHolder,
            t: ImageType,
            position: Int,
            payloads: MutableList<Any>?,
        ) {
            // The delete listener is set on every row, but the button is hidden for the add tile.
            holder.setOnClickListener(R.id.del_image) {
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
                Glide.with(this@NeedAddActivity).load(t.preview_url)
                    .into(holder.getView<ImageView>(R.id.main_image))
                // Recycled views keep old listeners, so an empty listener replaces the add action
                // a view may still hold from showing the add tile.
                holder.itemView.setOnClickListener {

                }
            }
        }

    }

}
