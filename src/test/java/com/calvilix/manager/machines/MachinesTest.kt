/*
 * Runs the machine screens end to end against a StandIn backend. It covers adding a machine with
 * pictures, brand, prices and location; editing a rejected machine; viewing and deleting; and
 * filtering by status, type and search. It also follows a rented machine's project through its
 * contract, statement and payment tabs, and checks the map picker and viewer. Most machines are
 * seeded with save. Reviews, contracts, statements and payments are set up through
 * standIn.platform before the page under test opens. Pages started for a result run in place
 * through answer. Some tests steer behaviour through standin.* system properties, which tearDown
 * clears.
 */
package com.calvilix.manager.machines

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.calvilix.manager.ManagerData
import com.calvilix.manager.R
import com.calvilix.manager.StandIn
import com.calvilix.manager.uis.activities.machines.MachineAddPage
import com.calvilix.manager.uis.activities.machines.MachineDetailPage
import com.calvilix.manager.uis.activities.machines.MachineListPage
import com.calvilix.manager.uis.activities.machines.MachineModelInputPage
import com.calvilix.manager.uis.activities.machines.MachineProjectDetailPage
import com.calvilix.manager.uis.activities.machines.MachineProjectListPage
import com.calvilix.manager.uis.activities.machines.MachineSearchPage
import com.calvilix.manager.uis.activities.machines.vm.MachineSubmitInfo
import com.calvilix.manager.uis.activities.machines.vm.UnitPriceInfo
import com.calvilix.manager.uis.activities.manager.ProManagerStatementDetailPage
import com.google.gson.Gson
import com.quasaren.qhddonation.net.RetrofitManager
import com.solvotro.base.AddressSelectionPage
import com.solvotro.base.LocationViewPage
import com.solvotro.common.utils.SharePrefManager
import com.wildma.pictureselector.PickActivity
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
import standin.server.StandInServer
import standin.server.StandInServer.map
import java.io.File
import java.util.Base64

/**
 * The Base64 text is decoded into a temp file whose path goes to the picker through the
 * standin.picture.path property.
 */
private const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC"

@RunWith(RobolectricTestRunner::class)
class MachinesTest {
    private val standIn = StandIn()

    @After
    fun tearDown() {
        // System properties belong to the whole JVM and outlive the test instance, so they are
        // cleared here or they would affect the next test.
        standIn.stop()
        for (k in listOf("picture.path", "location.province", "location.city", "location.district", "location.adcode"))
            System.clearProperty("standin.$k")
    }

    /**
     * The same steps as InfoKit.login, but for a fixed owner account that is given a name instead
     * of a phone.
     */
    private fun login() {
        SharePrefManager.init(RuntimeEnvironment.getApplication(), "com.calvilix.manager")
        standIn.platform("platform/account?username=owner&pwd=pw&name=owner")
        ManagerData.onLogin(RetrofitManager.service.userLogin("owner", "pw").blockingFirst().body!!)
    }

    /** A machine saved with the app's own call, as MachineAddPage sends it; returns its id. */
    private fun save(name: String, size: Int = 51, type: Int = 1): String {
        val url = standIn.server.url() + "uploads/"
        val info = MachineSubmitInfo().apply {
            this.name = name; brand = "三一"; model = "SY215C"; address = "北京市东城区"; lat = "39.9"; lon = "116.4"
            this.type = "$type"; this.size = "$size"; jxzj = "${url}a.png,${url}b.png"; jxjb = "${url}c.png"; jxhgz = "${url}h.png"
            machineCode = "C-$name"; machinePurchaseTime = "2020-05"; machineVideo = "${url}v.mp4"; affectQuotation = "含司机"
            otherSupport = "可开发票"; standard = "国四"; driver = "王师傅"; driverPhone = "13900000000"
            // The one starting price is 800 for unit 1. j32 expects it first in the saved list.
            quotedPrice.add(UnitPriceInfo().apply { price = 800.0; unit = 1; unit_String = "天" })
        }
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(info))
        // body!! fails the test when the save returns no body. machine_id is the new record's id.
        return RetrofitManager.service.saveMachine(body).blockingFirst().body!!.machine_id
    }

    /** Row i of a list, laid out. */
    private fun item(rv: RecyclerView, i: Int): View {
        // An unspecified height lets the list grow to hold every row, unlike InfoKit.rows. Any
        // position can then be found, and the !! fails only for a position past the adapter.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * The list is laid out again for each row, and the texts come back in adapter order.
     */
    private fun texts(rv: RecyclerView, id: Int) = (0 until rv.adapter!!.itemCount).map { item(rv, it).findViewById<TextView>(id).text.toString() }

    /** Runs the page [from] started for a result, lets [act] use it, and hands its result back. */
    private fun <T : Activity> answer(from: Activity, cls: Class<T>, act: (T) -> Unit = {}) {
        // Each call takes the next start-for-result, so answers must follow the order in which the
        // page started its children.
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(cls.name, started.intent.component!!.className)
        val page = Robolectric.buildActivity(cls, started.intent).setup().get()
        act(page)
        // The original request intent goes back with the child's code and data, so the page's
        // onActivityResult receives its own request code.
        shadowOf(from).receiveResult(started.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
    }

    private fun pickAddress(page: AddressSelectionPage) {
        // Waits until the confirm button is visible, then confirms the current point.
        StandIn.idleUntil { page.findViewById<View>(R.id.confirm_addr).visibility == View.VISIBLE }
        page.findViewById<View>(R.id.confirm_addr).performClick()
    }

    @Test
    fun j31_fullFormIsSavedAndListedWithItsStatus() {
        login()
        // The temp file is what the picker returns for every pick in this test.
        val png = File.createTempFile("machine", ".png").apply { writeBytes(Base64.getDecoder().decode(PNG)) }
        System.setProperty("standin.picture.path", png.path)
        val page = Robolectric.buildActivity(MachineAddPage::class.java).setup().get()
        val units = page.findViewById<RecyclerView>(R.id.unit_list)
        // Three prices and a filled name show the recommended-name reply has arrived. The name
        // shown is the recommended one.
        StandIn.idleUntil { units.adapter!!.itemCount == 3 && page.findViewById<TextView>(R.id.machine_name).text.isNotEmpty() }
        assertEquals("履带挖掘机", page.findViewById<TextView>(R.id.machine_name).text.toString())
        page.findViewById<View>(R.id.btn_save).performClick()
        // With no front picture, saving is refused first.
        assertEquals("机械正面图片不能为空", ShadowToast.getTextOfLatestToast())

        for (grid in listOf(R.id.machine_image_whole, R.id.machine_image_part)) {
            // Tapping a grid's first cell starts the picker. After the pick, the grid holds the
            // picture plus that cell, hence 2.
            item(page.findViewById(grid), 0).performClick()
            answer(page, PickActivity::class.java)
            StandIn.idleUntil { page.findViewById<RecyclerView>(grid).adapter!!.itemCount == 2 }
        }
        page.findViewById<View>(R.id.btn_save).performClick()
        // With the pictures in place, the next refusal is for missing prices.
        assertEquals("请至少填写一个价格", ShadowToast.getTextOfLatestToast())

        item(units, 0).findViewById<EditText>(R.id.et_price).setText("800")
        page.findViewById<View>(R.id.machine_brand_add).performClick()
        answer(page, MachineModelInputPage::class.java) {
            it.findViewById<EditText>(R.id.tv_brand).setText("三一")
            it.findViewById<EditText>(R.id.tv_model).setText("SY215C")
            it.findViewById<View>(R.id.btn_save).performClick()
        }
        // Values saved on the brand page come back joined with " - ".
        assertEquals("三一 - SY215C", page.findViewById<TextView>(R.id.machine_brand_select).text.toString())
        page.findViewById<View>(R.id.left_image).performClick()
        answer(page, PickActivity::class.java)
        // The certificate picture is done once imageHash holds the Machine_HGZ key.
        StandIn.idleUntil { page.imageHash.containsKey(page.Machine_HGZ) }
        page.findViewById<View>(R.id.machine_location).performClick()
        answer(page, AddressSelectionPage::class.java, ::pickAddress)
        page.findViewById<EditText>(R.id.machine_ids).setText("LZ2020")
        page.findViewById<TextView>(R.id.machine_buy_date).text = "2020-05"
        for (cb in listOf(R.id.cb_g1_0, R.id.cb_g2_2, R.id.cb_s_4)) page.findViewById<CheckBox>(cb).isChecked = true
        page.findViewById<View>(R.id.btn_save).performClick()
        // The page finishing means the save was accepted.
        StandIn.idleUntil { page.isFinishing }

        val list = Robolectric.buildActivity(MachineListPage::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.main_data_list)
        StandIn.idleUntil { rows.adapter!!.itemCount == 1 }
        assertEquals(listOf("履带挖掘机"), texts(rows, R.id.tv_machine_name))
        // A machine that was saved but not submitted shows the not-submitted status.
        assertEquals(listOf("未提交"), texts(rows, R.id.tv_machine_status))
        assertTrue(texts(rows, R.id.tv_machine_location)[0].startsWith("北京市"))

        // A failed recommended-name request still answers: the units fall back to the whole unit list.
        standIn.server.on("cloud/machine/v5.0/create/getname") { throw StandInServer.Fail("没有推荐") }
        // A new page, so the failure applies from its first request. Without a recommendation it
        // shows five prices instead of three.
        val bare = Robolectric.buildActivity(MachineAddPage::class.java).setup().get()
        StandIn.idleUntil { bare.findViewById<RecyclerView>(R.id.unit_list).adapter!!.itemCount == 5 }
    }

    @Test
    fun j32_editKeepsWhatWasSavedAndUpdatesIt() {
        login()
        val id = save("挖机A")
        // The review rejects the machine, so the edit starts from a rejected record.
        standIn.platform("platform/machine/review?machine_id=$id&pass=0&reason=铭牌不清")
        val page = Robolectric.buildActivity(MachineAddPage::class.java, Intent().putExtra("machineid", id)).setup().get()
        val units = page.findViewById<RecyclerView>(R.id.unit_list)
        StandIn.idleUntil { units.adapter!!.itemCount == 3 }
        assertEquals("挖机A", page.findViewById<TextView>(R.id.machine_name).text.toString())
        // Brand and model loaded from the record are joined by a bare dash, unlike the " - " shown
        // after picking in j31.
        assertEquals("三一-SY215C", page.findViewById<TextView>(R.id.machine_brand_select).text.toString())
        // The saved price comes back as a Double's text.
        assertEquals("800.0", item(units, 0).findViewById<EditText>(R.id.et_price).text.toString())
        assertTrue(page.findViewById<CheckBox>(R.id.cb_s_4).isChecked)

        page.findViewById<EditText>(R.id.machine_name).setText("挖机B")
        // The second price row gets a price, so the saved list must then hold both, in unit order.
        item(units, 1).findViewById<EditText>(R.id.et_price).setText("20000")
        page.findViewById<View>(R.id.btn_submit).performClick()
        StandIn.idleUntil { page.isFinishing }
        // Read back through the service, so the check covers what reached the backend and not just
        // what the page shows.
        val saved = RetrofitManager.service.getMachineInfo(id).blockingFirst().body!!
        assertEquals("挖机B", saved.name)
        assertEquals(listOf(800.0 to 1, 20000.0 to 2), saved.quotedPrice.map { it.price to it.unit })
        // Fields set only by save, and not touched here, survive the update.
        assertEquals(listOf("C-挖机A", "2020-05", "含司机", "国四"), listOf(saved.machine_code, saved.machine_purchase_time, saved.affectQuotation, saved.standard))
        assertTrue(saved.machine_video.endsWith("v.mp4") && saved.jxhgz.endsWith("h.png") && saved.jxzj.split(",").size == 2)
        // the rejected machine, saved and submitted again, is back under review (审核中)
        assertEquals(1, standIn.server.store.get("machines", id)!!["status"])
    }

    @Test
    fun j33_detailShowsTheMachineAndDeleteAfterConfirmRemovesIt() {
        login()
        val id = save("挖机A")
        // The detail page takes the id under machine_id, while the add page takes it under
        // machineid.
        val page = Robolectric.buildActivity(MachineDetailPage::class.java, Intent().putExtra("machine_id", id)).setup().get()
        StandIn.idleUntil { page.findViewById<TextView>(R.id.tv_machine_name).text == "挖机A" }
        assertEquals("未提交", page.findViewById<TextView>(R.id.tv_machine_status).text.toString())
        assertEquals("C-挖机A", page.findViewById<TextView>(R.id.tv_machine_no).text.toString())
        // The price row is itself a TextView, and the price prints without decimals here.
        assertEquals("800 天", (item(page.findViewById(R.id.unit_list), 0) as TextView).text.toString())
        assertEquals("机械驾驶人 王师傅", page.findViewById<TextView>(R.id.driver_name).text.toString())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.edit_view).visibility)

        page.findViewById<View>(R.id.btn_to_del).performClick()
        // Confirming the dialog sends the delete.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_pos).performClick()
        StandIn.idleUntil { page.isFinishing }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // The service, queried with empty filters, returns no machines, so the record is gone from
        // the backend.
        assertTrue(RetrofitManager.service.getMachineList("", "").blockingFirst().body!!.machines.isEmpty())
    }

    @Test
    fun j34_statusAndTypeFiltersAndSearchByName() {
        login()
        val a = save("挖机甲")
        val b = save("挖机乙")
        save("挖机丙")
        // Three machines of one type and one of size 91 and type 5. a and d pass review, b is
        // rejected with a reason, and the third stays unreviewed.
        val d = save("自卸车丁", 91, 5)
        standIn.platform("platform/machine/review?machine_id=$a&pass=1")
        standIn.platform("platform/machine/review?machine_id=$b&pass=0&reason=照片不清晰")
        standIn.platform("platform/machine/review?machine_id=$d&pass=1")
        val page = Robolectric.buildActivity(MachineListPage::class.java).setup().get()
        val rows = page.findViewById<RecyclerView>(R.id.main_data_list)
        val chips = page.findViewById<RecyclerView>(R.id.top_type_list)
        StandIn.idleUntil { rows.adapter!!.itemCount == 4 }
        // The chips show the total first, then one count per group: 3 and 1, matching the three
        // saves of type 1 and the one of type 5.
        assertEquals(listOf("全部机械", "机械组 3", "作业 1"), texts(chips, R.id.tv_item_name))
        // The status radio buttons are found by tag. As the asserts below show, tag 3 selects
        // rejected machines and tag 5 selects passed ones.
        val status = { tag: String -> page.findViewById<View>(R.id.machine_type_check).findViewWithTag<RadioButton>(tag).performClick() }

        status("3")
        assertEquals(listOf("挖机乙"), texts(rows, R.id.tv_machine_name))
        // The rejected row's hint shows the review reason as a toast.
        item(rows, 0).findViewById<View>(R.id.tv_failed_reason_hint).performClick()
        assertEquals("照片不清晰", ShadowToast.getTextOfLatestToast())
        status("5")
        // Passed machines are listed in reverse save order: d was saved after a.
        assertEquals(listOf("自卸车丁", "挖机甲"), texts(rows, R.id.tv_machine_name))
        // The third chip narrows the list to the one-machine group.
        item(chips, 2).performClick()
        assertEquals(listOf("自卸车丁"), texts(rows, R.id.tv_machine_name))

        val search = Robolectric.buildActivity(MachineSearchPage::class.java).setup().get()
        val found = search.findViewById<RecyclerView>(R.id.main_data_list)
        val key = search.findViewById<EditText>(R.id.search_key)
        key.setText("挖机")
        // The search runs on the IME search action, not while text is typed.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        StandIn.idleUntil { found.adapter!!.itemCount == 3 }
        key.setText("乙")
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        StandIn.idleUntil { found.adapter!!.itemCount == 1 }
        // Only one name contains the second key, and it shows the rejected status.
        assertEquals(listOf("审核未通过"), texts(found, R.id.tv_machine_status))
    }

    @Test
    fun j35_aRentedMachinesProjectAndItsStatement() {
        login()
        val m = save("挖机A")
        standIn.platform("platform/machine/review?machine_id=$m&pass=1")
        // A project manager's need and the rent order of this machine on it, as the needs and orders flows leave them.
        val store = standIn.server.store
        // Rows go straight into the server store. The order links the need to the machine at 800
        // per day for a quantity of 10.
        val need = store.add("needs", map("userid", "pm", "project_name", "滨河路改造", "address", "上海市黄浦区",
            "work_demand", "市政工程", "pay_type", "4", "work_condition", "包油", "create_time", "2024-06-01 09:00:00"))
        val order = store.add("orders", map("need_id", need["id"], "machine_id", m, "money", 800.0, "unitname", "天",
            "total", "10", "start_time", "2024-06-10", "status", 10))["id"]
        // The contract, the statement with 10 counted and a 200 penalty, and the payment are
        // created in that order, each keyed by the order id.
        standIn.platform("platform/contract?order_id=$order")
        standIn.platform("platform/statement?order_id=$order&count=10&penalty_money=200&penalty_msg=迟到")
        standIn.platform("platform/payment?order_id=$order")

        val list = Robolectric.buildActivity(MachineProjectListPage::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.data_list_view)
        StandIn.idleUntil { rows.adapter!!.itemCount == 1 }
        // One project appears in the total and in its work-demand group.
        assertEquals(listOf("全部项目 1", "市政工程 1"), texts(list.findViewById(R.id.top_type_list), R.id.tv_item_name))
        assertEquals(listOf("滨河路改造"), texts(rows, R.id.tv_project_name))
        item(rows, 0).performClick()
        val started = shadowOf(list).nextStartedActivity
        // Opened with the intent that the row click started.
        val page = Robolectric.buildActivity(MachineProjectDetailPage::class.java, started).setup().get()
        val tabs = page.findViewById<RecyclerView>(R.id.data_list_view)
        StandIn.idleUntil { page.findViewById<TextView>(R.id.need_title).text.isNotEmpty() && tabs.adapter != null }
        // Total and work money are 800 × 10 = 8000. Paid is 8000 − 200 penalty = 7800. The pay
        // period label comes from the need's pay_type.
        assertEquals(listOf("8000.0", "8000.0", "7800.0", "月结"), listOf(R.id.tv_total_money, R.id.tv_work_money, R.id.tv_pay_money, R.id.tv_pay_period)
            .map { page.findViewById<TextView>(it).text.toString() })
        assertTrue(texts(tabs, R.id.tv_contract_id)[0].startsWith("合同编号: HT"))
        // statements asked for twice and left before they come stay off the contract tab, and show once
        for (tab in listOf(R.id.rb_type_1, R.id.rb_type_0, R.id.rb_type_1, R.id.rb_type_0)) page.findViewById<View>(tab).performClick()
        // A filled statmentList means the statement request has finished.
        StandIn.idleUntil { page.statmentList.isNotEmpty() }
        // The last click chose the contract tab, so row 0 is a contract row and has no stat_num
        // view.
        assertEquals(null, item(tabs, 0).findViewById<View>(R.id.stat_num))

        page.findViewById<View>(R.id.rb_type_1).performClick()
        StandIn.idleUntil { item(tabs, 0).findViewById<View>(R.id.stat_num) != null }
        assertEquals(1, tabs.adapter!!.itemCount)
        // The statement money is 800 × 10, and the deduction is the 200 penalty.
        assertEquals(listOf("8000.0", "200.0"), listOf(R.id.stat_money, R.id.tv_kq_money).map { item(tabs, 0).findViewById<TextView>(it).text.toString() })
        item(tabs, 0).findViewById<View>(R.id.to_show_attach).performClick()
        item(tabs, 0).findViewById<View>(R.id.to_attach_detail).performClick()
        // Opened with the intent that the attachment detail link started.
        val statement = Robolectric.buildActivity(ProManagerStatementDetailPage::class.java, shadowOf(page).nextStartedActivity).setup().get()
        StandIn.idleUntil { statement.findViewById<TextView>(R.id.statement_money).text.isNotEmpty() }
        assertEquals(listOf("8000.0", "200.0", "迟到"), listOf(R.id.statement_money, R.id.statement_kq_money, R.id.statement_reason)
            .map { statement.findViewById<TextView>(it).text.toString() })

        page.findViewById<View>(R.id.rb_type_2).performClick()
        StandIn.idleUntil { item(tabs, 0).findViewById<View>(R.id.payment_money) != null }
        // The payment equals the 7800 paid figure: 8000 minus the 200 penalty.
        assertEquals("7800.0", item(tabs, 0).findViewById<TextView>(R.id.payment_money).text.toString())
    }

    @Test
    fun j51_pickerHandsBackThePointChosenAndTheViewerShowsAPoint() {
        val page = Robolectric.buildActivity(AddressSelectionPage::class.java).setup().get()
        // The picker opens without a login and asks only for coarse location.
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION), shadowOf(page).lastRequestedPermission.requestedPermissions.toList())
        StandIn.idleUntil { page.findViewById<View>(R.id.confirm_addr).visibility == View.VISIBLE }
        // These properties supply the area text the page is expected to show once the camera
        // moves.
        mapOf("province" to "上海市", "city" to "上海市", "district" to "黄浦区", "adcode" to "310101")
            .forEach { (k, v) -> System.setProperty("standin.location.$k", v) }
        // The point is chosen by moving the map camera, not by tapping.
        page.findViewById<MapView>(R.id.map_view).map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(31.2304, 121.4737), 16f))
        StandIn.idleUntil { page.findViewById<TextView>(R.id.tv_desc).text.startsWith("上海市上海市黄浦区") }
        page.findViewById<View>(R.id.confirm_addr).performClick()
        val r = shadowOf(page).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // The result carries lat and lng as strings holding the camera's coordinates, plus the
        // adcode from the properties.
        assertEquals(listOf("31.2304", "121.4737", "310101"), listOf("lat", "lng", "adcode").map { r.getStringExtra(it) })
        assertTrue(r.getStringExtra("addr")!!.startsWith("上海市上海市黄浦区"))

        // LocationViewPage reads doubles under its own LAT, LNG and ADDR keys, unlike the picker's
        // string extras.
        val view = Robolectric.buildActivity(LocationViewPage::class.java, Intent().putExtra(LocationViewPage.LAT, 31.2304)
            .putExtra(LocationViewPage.LNG, 121.4737).putExtra(LocationViewPage.ADDR, "上海市黄浦区")).setup().get()
        assertEquals("上海市黄浦区", view.findViewById<TextView>(R.id.tv_desc).text.toString())
        // The viewer centres its camera on the point it is given, checked to within 1e-9.
        assertEquals(121.4737, view.findViewById<MapView>(R.id.map_view).map.cameraPosition.target.longitude, 1e-9)
    }
}
