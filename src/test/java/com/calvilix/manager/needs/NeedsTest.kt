/*
 * Robolectric tests of the needs journey: filling and saving a need, choosing a rent type on the
 * confirm page, filling business info, matching machines and editing a saved need. Data is created
 * with the app's own Retrofit calls (saveNeed, approvedMachine) and with standIn.platform. Each
 * test then opens the real pages and reads standIn.server.store directly to check what was saved.
 * Results between pages are passed by hand: started() takes the next for-result intent from the
 * launching page's shadow, and receiveResult returns an answer to it. Wheel and date dialogs are
 * answered through pick() and pickDate(), which act on the latest dialog shown.
 */
package com.calvilix.manager.needs

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvilix.manager.ManagerData
import com.calvilix.manager.R
import com.calvilix.manager.StandIn
import com.calvilix.manager.datamodel.needs.NeedMachineInfo
import com.calvilix.manager.datamodel.needs.NeedSubmitInfo
import com.calvilix.manager.uis.activities.machines.vm.MachineSubmitInfo
import com.calvilix.manager.uis.activities.machines.vm.UnitPriceInfo
import com.calvilix.manager.uis.activities.needs.MachineTypeSelectionPage
import com.calvilix.manager.uis.activities.needs.NeedAddActivity
import com.calvilix.manager.uis.activities.needs.NeedFillBasicPage
import com.calvilix.manager.uis.activities.needs.NeedMatchPage
import com.calvilix.manager.uis.activities.needs.NeedSuccessPage
import com.calvilix.manager.uis.activities.needs.NewNeedConfirmPage
import com.google.gson.Gson
import com.quasaren.qhddonation.net.RetrofitManager
import com.solvotro.common.utils.SharePrefManager
import com.solvotro.common.widget.TwoLoopSelectionDialog
import com.solvotro.common.widget.loopview.LoopView
import com.solvotro.net.MachineModel
import com.wildma.pictureselector.PictureBean
import okhttp3.MediaType
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NeedsTest {
    /**
     * A new StandIn comes with each test instance; tearDown stops it.
     */
    private val standIn = StandIn()
    /**
     * A getter, so each use reads the current server's store.
     */
    private val store get() = standIn.server.store
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = standIn.stop()

    /**
     * Initialises preferences, creates the account through the platform call, then logs in with
     * the app's own call. The phone stays empty unless given.
     */
    private fun login(name: String, phone: String = "") {
        SharePrefManager.init(app, "com.calvilix.manager")
        standIn.platform("platform/account?username=$name&pwd=pw&name=$name&phone=$phone")
        ManagerData.onLogin(RetrofitManager.service.userLogin(name, "pw").blockingFirst().body!!)
    }

    /**
     * number sets how many machines the single detail row asks for. The other fields are the ones
     * the form and confirm pages read back.
     */
    private fun needInfo(number: Int = 1) = NeedSubmitInfo().apply {
        contacts = "张经理"; contactsNumber = "13800000001"; projectName = "东区道路"; replayEndTime = "2031-05-01"
        address = "北京市东城区"; xax = "39.9"; yax = "116.4"; payType = "周结"; workCondition = "包油 夜间施工"
        // img is a comma-separated list ending with a comma.
        img = standIn.server.url() + "uploads/site.png,"; expectPeriod = "30"; expectPeriodUnits = "天"
        saveNeedDTOList.add(NeedMachineInfo().apply {
            typeId = 1; typeSize = 52; this.number = number; norm = "20吨"; startTime = "2031-05-10"; total = "100" // unit left on the app's default, 台班
        })
    }

    /** A need saved with the app's own call, as NeedAddActivity sends it; returns its id. */
    private fun saveNeed(info: NeedSubmitInfo) =
        RetrofitManager.service.submitNeedsPost(MachineModel.objToFiledMap(info.toSubmitJsonData())).blockingFirst().body!!.need_id

    /** A machine of an owner, saved with the app's own call as MachineAddPage sends it, and approved by the platform. */
    private fun approvedMachine(name: String, size: Int, type: Int, approve: Boolean = true): String {
        // A machine with one daily price of 800, which shows as "800元/天" on the match page.
        val info = MachineSubmitInfo().apply {
            this.name = name; brand = "三一"; model = "SY215C"; address = "北京市东城区"; this.type = "$type"; this.size = "$size"
            jxzj = standIn.server.url() + "uploads/m.png"; quotedPrice.add(UnitPriceInfo().apply { price = 800.0; unit = 1; unit_String = "天" })
        }
        // The body is the Gson JSON of the whole MachineSubmitInfo.
        val id = RetrofitManager.service.saveMachine(RequestBody.create(MediaType.parse("application/json"), Gson().toJson(info))).blockingFirst().body!!.machine_id
        // With approve false the machine is left unreviewed; the matching test checks that such a
        // machine is never offered.
        if (approve) standIn.platform("platform/machine/review?machine_id=$id&pass=1")
        return id
    }

    /**
     * Every extra is put as a String.
     */
    private fun <T : Activity> open(c: Class<T>, vararg extras: Pair<String, String>): T =
        Robolectric.buildActivity(c, Intent(app, c).apply { extras.forEach { putExtra(it.first, it.second) } }).setup().get()

    private fun row(rv: RecyclerView, i: Int): View {
        // An UNSPECIFIED height lets every item be laid out, so any position can be reached.
        // findViewHolderForAdapterPosition then gives that item's view, and !! throws if it is not
        // bound.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Picks item (and sub item) in the latest wheel dialog and confirms it. */
    private fun pick(item: String, sub: String? = null) {
        val d: Dialog = ShadowDialog.getLatestDialog()
        // Turns the main wheel to the position of the item's text in its list.
        d.findViewById<LoopView>(R.id.main_loop).run { currentPosition = items.indexOf(item) }
        if (sub != null) d.findViewById<LoopView>(R.id.sub_loop).run { currentPosition = items.indexOf(sub) }
        d.findViewById<View>(R.id.confirm_btn).performClick()
    }

    /**
     * Confirms the date dialog with whatever date it shows.
     */
    private fun pickDate() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Removes and returns the next for-result launch, so each call sees a newer one.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivityForResult

    /**
     * The add form refuses to go on until each required field is set. It saves pictures, the
     * tender file and the machine row, then an edit saved from the same form updates the need
     * already stored.
     */
    @Test
    fun j19FillAndSaveANeedRefusedWhenIncompleteUpdatedWhenSavedAgain() {
        // logged in during the session: no tab warmed the units, the form's own call fetches them
        MachineModel::class.java.getDeclaredField("mBasicInfo").apply { isAccessible = true }.set(null, null)
        // With a phone on the account, the form prefills the contact name and number.
        login("张经理", "13800000001")
        val a = open(NeedAddActivity::class.java, "type" to "1")
        // Waits for the units, the one default machine row and the prefilled phone before touching
        // the form.
        StandIn.idleUntil { a.unitList.isNotEmpty() && a.machineList.size == 1 && a.findViewById<EditText>(R.id.need_own_phone).text.isNotEmpty() }
        assertEquals("张经理", a.findViewById<EditText>(R.id.need_own_name).text.toString())

        a.findViewById<View>(R.id.btn_save_to_next).performClick()
        assertEquals("请填写项目名称", toast())
        a.findViewById<EditText>(R.id.need_input_name).setText("东区道路")
        a.findViewById<View>(R.id.need_end_date).performClick(); pickDate()
        a.findViewById<EditText>(R.id.need_estimate_period).setText("2")
        a.findViewById<View>(R.id.need_estimate_unit).performClick(); pick("月")
        a.findViewById<View>(R.id.btn_save_to_next).performClick()
        assertEquals("请填写项目地址", toast())
        a.findViewById<View>(R.id.need_work_location).performClick() // the map picker's answer
        // The picker's latitude lands in submitInfo.xax as given.
        shadowOf(a).receiveResult(started(a).intent, Activity.RESULT_OK, Intent().putExtra("lat", "39.91").putExtra("lng", "116.41").putExtra("addr", "王府井"))
        assertEquals(listOf("王府井", "39.91"), listOf(a.findViewById<TextView>(R.id.need_work_location).text.toString(), a.submitInfo.xax))
        // The location button replaces the picked place; the saved xax asserted below is
        // "39.90923", not the picker's 39.91.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION) // or the current location
        a.findViewById<View>(R.id.btn_location).performClick()
        StandIn.idleUntil { a.findViewById<TextView>(R.id.need_work_location).text.isNotEmpty() }

        val rv = a.findViewById<RecyclerView>(R.id.need_machine_list)
        a.findViewById<View>(R.id.btn_add_new_machine).performClick()
        val typeReq = started(a).intent
        val types = Robolectric.buildActivity(MachineTypeSelectionPage::class.java, typeReq).setup().get()
        // The type page's tile tagged "3" adds a second machine type, and its result is handed
        // back unchanged.
        types.findViewById<View>(R.id.main_device_container).findViewWithTag<View>("3").performClick()
        shadowOf(a).receiveResult(typeReq, shadowOf(types).resultCode, shadowOf(types).resultIntent)
        assertEquals(listOf("挖掘机械", "起重机械"), a.machineList.map { it.typeName })
        row(rv, 1).findViewById<View>(R.id.machine_info_del).performClick()
        row(rv, 0).findViewById<View>(R.id.machine_type_sub_name).performClick(); pick("挖掘机械", "轮式挖掘机")
        // Raises the count from 1 to 2, the number asserted in the saved row.
        row(rv, 0).findViewById<View>(R.id.machine_count_add).performClick()
        // The "台班" unit is saved as unit 0.
        row(rv, 0).findViewById<View>(R.id.machine_info_work_unit).performClick(); pick("台班")
        row(rv, 0).findViewById<EditText>(R.id.machine_info_model).setText("20吨")
        a.findViewById<View>(R.id.btn_save_to_next).performClick()
        // Everything else on the row is set except the entry date, so this is the toast that stops
        // the save.
        assertEquals("请选择挖掘机械的进场日期", toast())
        row(rv, 0).findViewById<View>(R.id.machine_info_enter_time).performClick(); pickDate()
        ShadowDialog.getLatestDialog().dismiss()
        row(rv, 0).findViewById<EditText>(R.id.machine_info_est_work).setText("100")

        // A 3-byte temporary file whose bytes are compared with the uploaded copy later.
        val photo = File.createTempFile("site", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Tapping the first tile of the picture list starts the picker.
        row(a.findViewById(R.id.work_img_list), 0).performClick()
        shadowOf(a).receiveResult(started(a).intent, Activity.RESULT_OK, Intent().putExtra("picture_result", PictureBean(photo.path, Uri.fromFile(photo))))
        // Two images means the picked photo plus the Add tile.
        StandIn.idleUntil { a.addImageList.size == 2 }
        val pdf = File.createTempFile("tender", ".pdf").apply { writeText("%PDF") }
        a.findViewById<View>(R.id.tv_upload_file).performClick()
        shadowOf(a).receiveResult(started(a).intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pdf)))
        // tenders_url is set only once the PDF's upload has answered.
        StandIn.idleUntil { a.tenders_url != null }
        a.findViewById<View>(R.id.need_pay_type).performClick(); pick("月结")

        a.findViewById<View>(R.id.btn_save_to_next).performClick()
        StandIn.idleUntil { shadowOf(a).peekNextStartedActivityForResult() != null }
        val confirm = started(a).intent
        assertEquals(NewNeedConfirmPage::class.java.name, confirm.component!!.className)
        // the confirm page shows the one photo picked, not the Add tile
        val c = Robolectric.buildActivity(NewNeedConfirmPage::class.java, confirm).setup().get()
        assertEquals(1, c.findViewById<RecyclerView>(R.id.image_list_view).adapter!!.itemCount)
        val need = store.list("needs").single()
        val row = (need["details"] as List<*>).single() as Map<*, *>
        // type_size 52 and "20吨" come from the wheel and text field, number 2 from the count
        // button, unit 0 from "台班", "100" from the work estimate.
        assertEquals(listOf(52, 2, 0, "20吨", "100"), listOf(row["type_size"], row["number"], row["unit"], row["norm"], row["total"]))
        assertEquals(listOf("东区道路", "月", "2", "月结", "39.90923"), listOf(need["project_name"], need["expect_period_units"], need["expect_period"], need["pay_type"], need["xax"]))
        // The server's copy of the single saved image has the same bytes as the picked photo.
        assertEquals(photo.readBytes().toList(), standIn.server.uploadPath((need["img"] as List<*>).single() as String).toFile().readBytes().toList())
        assertEquals("%PDF", standIn.server.uploadPath(need["tenders_url"] as String).toFile().readText())

        // back from the confirm page, a change saved again updates the same need
        a.findViewById<EditText>(R.id.need_input_name).setText("东区道路二期")
        a.findViewById<View>(R.id.btn_save_to_next).performClick()
        StandIn.idleUntil { shadowOf(a).peekNextStartedActivityForResult() != null }
        // The same single id means the second save updated the need instead of adding one.
        assertEquals(listOf(need["id"]), store.list("needs").map { it["id"] })
        // The map read before the second save now holds the new name, so the store returns its
        // live entries.
        assertEquals("东区道路二期", need["project_name"])
    }

    /**
     * The confirm page's save button stays disabled until a rent type is picked. One choice ends
     * at the success page with type 0; the other goes through business info to matching with type
     * 1.
     */
    @Test
    fun j20ConfirmThenHandToThePlatformOrFillBusinessInfoAndGoOnToMatching() {
        login("张经理")
        // Saves a new need each time and opens the confirm page with its JSON and id. way 0 picks
        // rb_rent_type0, any other value rb_rent_type1, and the method returns the page it starts.
        fun confirm(info: NeedSubmitInfo, way: Int): Intent {
            val c = open(NewNeedConfirmPage::class.java, "need_data" to Gson().toJson(info), "need_id" to saveNeed(info))
            assertEquals("东区道路", c.findViewById<TextView>(R.id.project_name_detail).text.toString())
            assertTrue(!c.findViewById<View>(R.id.btn_save_to_next).isEnabled)
            c.findViewById<RadioButton>(if (way == 0) R.id.rb_rent_type0 else R.id.rb_rent_type1).performClick()
            c.findViewById<View>(R.id.btn_save_to_next).performClick()
            StandIn.idleUntil { shadowOf(c).peekNextStartedActivityForResult() != null }
            return started(c).intent
        }
        assertEquals(NeedSuccessPage::class.java.name, confirm(needInfo(), 0).component!!.className)
        val managed = store.list("needs").single()
        // The first choice stores type 0 and status_action 0.
        assertEquals(listOf(0, 0), listOf(managed["type"], managed["status_action"]))

        val fill = confirm(needInfo(), 1)
        val f = Robolectric.buildActivity(NeedFillBasicPage::class.java, fill).setup().get()
        StandIn.idleUntil { f.machineList.size == 1 }
        val rv = f.findViewById<RecyclerView>(R.id.main_machine_data)
        // typeId 1 with typeSize 52 is shown as the type and sub-type joined by "-".
        assertEquals("挖掘机械-轮式挖掘机", row(rv, 0).findViewById<TextView>(R.id.project_type).text.toString())
        f.findViewById<View>(R.id.btn_save_to_next).performClick()
        assertEquals("请选择结算周期", toast())
        f.findViewById<View>(R.id.type_pay_period).performClick(); pick("月结")
        // Ticking cb_s_4 is what stores the standard asserted below.
        f.findViewById<CheckBox>(R.id.cb_s_4).isChecked = true
        row(rv, 0).findViewById<View>(R.id.tv_selection_view).performClick()
        // The brand wheel is a TwoLoopSelectionDialog that appears only after the brand list
        // arrives.
        StandIn.idleUntil { ShadowDialog.getLatestDialog() is TwoLoopSelectionDialog }
        pick("三一", "SY215C")
        f.findViewById<View>(R.id.btn_save_to_next).performClick()
        StandIn.idleUntil { shadowOf(f).peekNextStartedActivityForResult() != null }
        assertEquals(NeedMatchPage::class.java.name, started(f).intent.component!!.className)
        // The fill page's intent carries the id of the need saved by confirm().
        val direct = store.get("needs", fill.getStringExtra("need_id"))!!
        val d = (direct["details"] as List<*>).single() as Map<*, *>
        // Filling business info leaves type 1 and status_action 6, with the chosen pay period,
        // standard, brand and model.
        assertEquals(listOf(1, 6, "月结", "国四", "三一", "SY215C"),
            listOf(direct["type"], direct["status_action"], direct["pay_type"], direct["standard"], d["brands"], d["model"]))
        // with the network gone the brand list can't be had: said, not a crash
        standIn.stop()
        row(rv, 0).findViewById<View>(R.id.tv_selection_view).performClick()
        StandIn.idleUntil { toast() == "获取型号出错" }
    }

    /**
     * Matching offers only approved machines of the need's type, five at a time, with a refresh
     * that keeps picks. The two picked machines become orders for their owner at the entered
     * prices.
     */
    @Test
    fun j21MatchedMachinesAreApprovedOnesOfTheNeedsTypeAndPicksAndPricesReachTheirOwners() {
        login("机主")
        val owner = ManagerData.userInfo.userid
        // Seven approved excavators of size 51, more than one batch of five.
        val excavators = (1..7).map { approvedMachine("挖掘机$it", 51, 1) }
        approvedMachine("吊车", 71, 3)
        // An unapproved excavator of size 52, the need's own size, still stays out of the match.
        approvedMachine("待审挖掘机", 52, 1, approve = false)
        login("张经理")
        val needId = saveNeed(needInfo())
        // Business info is sent with an empty machine list before the match page opens.
        RetrofitManager.service.submitCompleteInfo(mapOf("need_id" to needId, "work_demand" to "", "pay_type" to "4", "standard" to "国四", "dtolist" to "[]")).blockingFirst()

        val p = open(NeedMatchPage::class.java, "need_id" to needId)
        StandIn.idleUntil { p.dataResult != null }
        // Only the seven approved excavators are matched, in the order they were created; neither
        // the crane nor the unapproved one appears.
        assertEquals(excavators, p.dataResult!!.detail.single().machine_list.map { it.machine_id })
        val rv = p.findViewById<RecyclerView>(R.id.data_list)
        // One header row plus the first batch of five machines.
        assertEquals(1 + 5, rv.adapter!!.itemCount)
        assertEquals("800元/天", row(rv, 1).findViewById<TextView>(R.id.tv_machine_price).text.toString())
        row(rv, 1).findViewById<CheckBox>(R.id.machine_checked).performClick()
        row(rv, 0).findViewById<View>(R.id.tv_machine_refresh).performClick() // the next batch, the picked one kept
        // After the refresh, the kept pick 挖掘机1 comes first, followed by the two machines not
        // shown yet.
        assertEquals(listOf("挖掘机1", "挖掘机6", "挖掘机7"), (1..3).map { row(rv, it).findViewById<TextView>(R.id.tv_machine_name).text.toString() })
        // With all seven shown, the refresh button is hidden.
        assertEquals(View.GONE, row(rv, 0).findViewById<View>(R.id.tv_machine_refresh).visibility)
        row(rv, 3).findViewById<CheckBox>(R.id.machine_checked).performClick()
        assertEquals("2", p.findViewById<TextView>(R.id.selected_count).text.toString())
        p.findViewById<View>(R.id.confirm_btn).performClick()
        // A picked machine without a price stops the confirm, and the toast names the first such
        // machine.
        assertEquals("请输入挖掘机1的报价", toast())
        row(rv, 1).findViewById<EditText>(R.id.tv_machine_input_price).setText("1500")
        row(rv, 3).findViewById<EditText>(R.id.tv_machine_input_price).setText("1600")
        p.findViewById<View>(R.id.confirm_btn).performClick()
        StandIn.idleUntil { shadowOf(p).peekNextStartedActivityForResult() != null }
        assertEquals(NeedSuccessPage::class.java.name, started(p).intent.component!!.className)
        // One order per pick, in pick order, each under the owner's id with its price stored as
        // "1500.0" and "1600.0".
        assertEquals(listOf(listOf(excavators[0], owner, "1500.0"), listOf(excavators[6], owner, "1600.0")),
            store.list("orders").map { listOf(it["machine_id"], it["owner_id"], it["money"]) })
        val need = store.get("needs", needId)!!
        // After matching the need holds type 1, status_action 5 and quoted_status "2".
        assertEquals(listOf(1, 5, "2"), listOf(need["type"], need["status_action"], need["quoted_status"]))
    }

    /**
     * Opening the form with a saved need's id fills every field and the machine row back in, and a
     * change saved from there updates that need.
     */
    @Test
    fun j22EditASavedNeedComesBackFilledAndSavingUpdatesIt() {
        login("张经理", "13800000001") // the user's phone, filled in whichever reply comes last, is the need's contact number
        // Three machines and a tender URL, so the form's count and upload label have values to
        // show.
        val id = saveNeed(needInfo(number = 3).apply { tenders_url = standIn.server.url() + "uploads/t.pdf" })
        val a = open(NeedAddActivity::class.java, "need_id" to id)
        StandIn.idleUntil { a.machineList.size == 1 }
        assertEquals("已上传", a.findViewById<TextView>(R.id.tv_upload_file).text.toString())
        fun text(v: Int) = a.findViewById<TextView>(v).text.toString()
        assertEquals(listOf("东区道路", "2031-05-01", "30", "天", "北京市东城区", "夜间施工", "周结"), listOf(text(R.id.need_input_name),
            text(R.id.need_end_date), text(R.id.need_estimate_period), text(R.id.need_estimate_unit), text(R.id.need_work_location),
            text(R.id.edit_instruction), text(R.id.need_pay_type)))
        // The saved work condition comes back split: only the first work-type box is ticked, and
        // the instruction field holds the rest.
        assertTrue(a.findViewById<CheckBox>(R.id.need_work_type_0).isChecked && !a.findViewById<CheckBox>(R.id.need_work_type_1).isChecked)
        val r = row(a.findViewById(R.id.need_machine_list), 0)
        // The unit shows "台班" even though needInfo never set one.
        assertEquals(listOf("轮式挖掘机", "3", "20吨", "2031-05-10", "100", "台班"), listOf(R.id.machine_type_sub_name, R.id.tv_mp_value,
            R.id.machine_info_model, R.id.machine_info_enter_time, R.id.machine_info_est_work, R.id.machine_info_work_unit).map { r.findViewById<TextView>(it).text.toString() })
        // Two entries: the saved image plus the Add tile.
        assertEquals(2, a.addImageList.size)

        a.findViewById<EditText>(R.id.need_estimate_period).setText("45")
        a.findViewById<View>(R.id.btn_save_to_next).performClick()
        StandIn.idleUntil { shadowOf(a).peekNextStartedActivityForResult() != null }
        val need = store.list("needs").single()
        // The same id holds the new period while the count of 3 and the pay type are kept.
        assertEquals(listOf(id, "45", 3, "周结"), listOf(need["id"], need["expect_period"], ((need["details"] as List<*>).single() as Map<*, *>)["number"], need["pay_type"]))
    }
}
