/*
 * Drives the app's rental order pages against a StandIn backend. It follows one priced need from
 * the manager's offer, through the owner's confirmation, to a finished order and its project page,
 * and it also follows an owner's quote on a matched need. Each test gets its own StandIn from the
 * field initialiser. setUp seeds accounts, machines and a priced need through backend posts and
 * logs the app in as the owner, and tearDown stops that backend. Pages are built with Robolectric
 * and read only after StandIn.idleUntil sees the awaited rows or badges, because replies arrive
 * asynchronously.
 */
package com.calvilix.manager.orders

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvilix.manager.ManagerData
import com.calvilix.manager.R
import com.calvilix.manager.StandIn
import com.calvilix.manager.uis.activities.machines.order.MachineMatchDetailPage
import com.calvilix.manager.uis.activities.machines.order.MachineOrderDetailPage
import com.calvilix.manager.uis.activities.machines.order.MachineOrderListPage
import com.calvilix.manager.uis.activities.manager.ProManagerProjectDetailPage
import com.google.gson.JsonObject
import com.quasaren.qhddonation.net.RetrofitManager
import com.solvotro.common.utils.SharePrefManager
import com.solvotro.common.widget.recyclerview.XRecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The h1200dp qualifier gives a tall screen, so the lists lay out enough rows for
 * findViewHolderForAdapterPosition to return them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class RentOrdersTest {
    /**
     * JUnit makes a new instance for every test, so each test starts its own StandIn, and tearDown
     * stops it.
     */
    private val standIn = StandIn()
    private lateinit var pm: JsonObject
    private lateinit var needId: String
    /**
     * Filled in setUp with the owner's two approved machine ids. Index 0 is the machine the
     * manager prices, and index 1 is the one the third test has the platform match.
     */
    private val machines = mutableListOf<String>()

    /** An owner with two approved machines; a project manager's need with one row, priced for the first machine. */
    @Before
    fun setUp() {
        val owner = standIn.account("owner")
        // Kept as a field because later posts, in the second test too, act as the manager.
        pm = standIn.account("pm")
        machines += standIn.approvedMachines(owner, 2)
        // The need has a single row with number 2, unit 1 and total 10. The need_id that
        // saveneedparams returns ties every later call together.
        needId = standIn.post("cloud/project/v5.0/need/saveneedparams", pm, mapOf("project_name" to "南京地铁", "address" to "南京",
            "replay_end_time" to "2099-12-31", "expect_period" to "30", "expect_period_units" to "天", "dtolist" to
            """[{"type_id":1,"type_size":51,"number":2,"norm":"20吨","start_time":"2030-01-01","unit":1,"total":"10"}]"""))["need_id"].asString
        // needinfo is read back only to learn the generated needs_detail_id of that row, which
        // submitpricepost needs.
        val row = standIn.post("cloud/project/v5.0/need/needinfo", pm, mapOf("need_id" to needId))["need_detail"].asJsonArray[0].asJsonObject
        // Prices the row with machines[0] at money 900 for unit 1. The pages later show this as
        // the 900.0 unit price.
        standIn.post("cloud/project/v5.0/need/submitpricepost", pm, mapOf("need_id" to needId, "dtolist" to
            """[{"need_detail_id":"${row["needs_detail_id"].asString}","machine_id":"${machines[0]}","money":"900","unit":"1"}]"""))
        // SharePrefManager is initialised on the Robolectric application before the login below
        // hands its result to ManagerData.
        SharePrefManager.init(RuntimeEnvironment.getApplication(), "com.calvilix.manager")
        // The app logs in as the owner through its own userLogin call, so every page here shows
        // the owner's side. body!! fails setUp if the reply carries no body.
        ManagerData.onLogin(RetrofitManager.service.userLogin("owner", "pw").blockingFirst().body!!)
    }

    /**
     * Runs after every test, pass or fail, so no backend outlives its test.
     */
    @After
    fun tearDown() = standIn.stop()

    @Test
    fun managersPriceShowsUnderItsStatusWithTheBadgeCount() {
        // Opens the list with status "1", under which the manager's priced order appears, as the
        // assertions below show.
        val page = Robolectric.buildActivity(MachineOrderListPage::class.java, Intent().putExtra("status", "1")).setup().get()
        val list = page.findViewById<XRecyclerView>(R.id.data_view)
        // Waits for both the first bound row and the badge reading "1" before either is read.
        StandIn.idleUntil { list.findViewHolderForAdapterPosition(0) != null && badge(page, R.id.tv_view_1_count) == "1" }
        assertEquals("待确认报价", text(row(list, 0), R.id.tv_machine_order_status))
        assertEquals("单价￥: 900.0元/天", text(row(list, 0), R.id.tv_machine_price))
        assertEquals("确认报价", text(row(list, 0), R.id.btn_two_func))

        // Switching to rb_type_2 reloads the list. It holds none of the owner's orders, its own
        // badge stays hidden (null), and the first badge still reads 1.
        page.findViewById<RadioButton>(R.id.rb_type_2).performClick()
        // The wait also requires isPullRefreshEnabled alongside the badge before the item count is
        // read.
        StandIn.idleUntil { list.isPullRefreshEnabled && badge(page, R.id.tv_view_1_count) == "1" }
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(null, badge(page, R.id.tv_view_2_count))
        // 全部 can be chosen again
        page.findViewById<RadioButton>(R.id.rb_type_0).performClick()
        // Going back to rb_type_0 brings the one order back, and rb_type_2 must no longer be
        // checked.
        StandIn.idleUntil { list.isPullRefreshEnabled && list.adapter!!.itemCount == 1 }
        assertFalse(page.findViewById<RadioButton>(R.id.rb_type_2).isChecked)
    }

    @Test
    fun confirmingThePriceMovesTheOrderOn() {
        // An empty status opens the unfiltered list, so the order stays at row 0 after its status
        // changes later.
        val page = Robolectric.buildActivity(MachineOrderListPage::class.java, Intent().putExtra("status", "")).setup().get()
        val list = page.findViewById<XRecyclerView>(R.id.data_view)
        StandIn.idleUntil { list.findViewHolderForAdapterPosition(0) != null }
        row(list, 0).performClick()
        // The row starts the detail page for a result. The started intent is kept so the result
        // can be fed back to the list below.
        val opened = shadowOf(page).nextStartedActivityForResult
        // The detail page is built from that same intent, so it reads the order extras the list
        // put in.
        val detail = Robolectric.buildActivity(MachineOrderDetailPage::class.java, opened.intent).setup().get()
        val machines = detail.findViewById<RecyclerView>(R.id.machine_list)
        StandIn.idleUntil { machines.findViewHolderForAdapterPosition(0) != null }
        // The detail row shows the need's total of 10 and the 900.0 price from setUp.
        assertEquals("总工作量: 10天", text(row(machines, 0), R.id.tv_need_machine_total))
        assertEquals("￥900.0", text(row(machines, 0), R.id.tv_machine_price))

        // On success the detail page finishes, and that is what the wait watches.
        detail.findViewById<View>(R.id.confirm_btn).performClick()
        StandIn.idleUntil { detail.isFinishing }
        assertEquals("确认报价成功", ShadowToast.getTextOfLatestToast())
        // Activities built separately by Robolectric do not pass results to each other, so the
        // detail's resultCode is handed to the list by hand. The reload that the wait below
        // expects follows from it.
        shadowOf(page).receiveResult(opened.intent, shadowOf(detail).resultCode, null)
        // After the reload the order counts under tv_view_2_count, and the first badge is hidden.
        StandIn.idleUntil { list.isPullRefreshEnabled && badge(page, R.id.tv_view_2_count) == "1" }
        assertEquals("报价推送中", text(row(list, 0), R.id.tv_machine_order_status))
        assertEquals("提示：已确认报价，等待工程方反馈。", text(row(list, 0), R.id.tv_warning))
        assertEquals(null, badge(page, R.id.tv_view_1_count))

        // the manager chooses it and confirms the rental, the platform issues the contract: done, and on to the project
        val order = standIn.server.store.first("orders", "need_id", needId)!!["id"].toString()
        // As the manager, chooses this order for the need.
        standIn.post("cloud/project/v5.0/directrent/matchprice/p/submit", pm, mapOf("need_id" to needId, "order_ids" to order))
        // The bag_code is "BG" followed by the need id; for example, need id 42 gives BG42.
        standIn.post("cloud/project/v5.0/projectseek/saveprice", pm, mapOf("bag_code" to "BG$needId"))
        // The platform side issues the contract for the order.
        standIn.platform("platform/contract?order_id=$order")
        // The backend changed without the page taking part, so loadListData is called directly to
        // reload.
        page.loadListData()
        // The wait reads the status without row()'s !!, since a row may be unbound while the list
        // reloads.
        StandIn.idleUntil { list.findViewHolderForAdapterPosition(0)?.let { text(it.itemView, R.id.tv_machine_order_status) } == "订单完成" }
        assertEquals("进入项目管理", text(row(list, 0), R.id.btn_two_func))
        row(list, 0).findViewById<View>(R.id.btn_two_func).performClick()
        // The project page is built from the intent that the button started.
        val project = Robolectric.buildActivity(ProManagerProjectDetailPage::class.java, shadowOf(page).nextStartedActivity).setup().get()
        StandIn.idleUntil { project.findViewById<RecyclerView>(R.id.data_list_view).adapter?.itemCount == 1 }
        // 9000.0 equals the 900 price times the row's total of 10.
        assertEquals("9000.0", project.findViewById<TextView>(R.id.tv_total_money).text.toString())
    }

    @Test
    fun ownersQuoteReachesTheManagerAndAnEmptyPriceIsRefused() {
        // The platform matches the need with machines[1], which gives the owner a second order
        // that is still waiting for a quote.
        standIn.platform("platform/rent/match?need_id=$needId&machine_id=${machines[1]}")
        // Built with no extras, so the default list holds both orders.
        val orders = Robolectric.buildActivity(MachineOrderListPage::class.java).setup().get()
        val rows = orders.findViewById<XRecyclerView>(R.id.data_view)
        // Waiting for position 1 makes sure both rows are bound.
        StandIn.idleUntil { rows.findViewHolderForAdapterPosition(1) != null }
        assertEquals("报价中", text(row(rows, 0), R.id.tv_machine_order_status))
        row(rows, 0).performClick()
        // Unlike the priced order, this row starts its page without asking for a result, so
        // nextStartedActivity is read.
        val opened = shadowOf(orders).nextStartedActivity
        assertEquals(MachineMatchDetailPage::class.java.name, opened.component!!.className)
        val page = Robolectric.buildActivity(MachineMatchDetailPage::class.java, opened).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.order_list)
        // There are three rows before quoting: row 1 carries the detail status, and row 2 carries
        // the quote actions.
        StandIn.idleUntil { list.adapter!!.itemCount == 3 && list.findViewHolderForAdapterPosition(2) != null }
        assertEquals("南京地铁", page.findViewById<TextView>(R.id.tv_need_name).text.toString())
        assertEquals("等待报价", row(list, 1).findViewById<TextView>(R.id.tv_detail_status).text.toString())

        val actions = row(list, 2)
        // center_btn opens the price input. Confirming it while empty is refused with a toast.
        actions.findViewById<View>(R.id.center_btn).performClick()
        assertEquals(View.VISIBLE, actions.findViewById<View>(R.id.offer_money_view).visibility)
        actions.findViewById<View>(R.id.img_price_confirm).performClick()
        assertEquals("请填写价格", ShadowToast.getTextOfLatestToast())

        // With 950 entered, the confirm goes through. The list drops to two rows, and the detail
        // row then shows the owner's price.
        actions.findViewById<EditText>(R.id.offer_price_edit).setText("950")
        actions.findViewById<View>(R.id.img_price_confirm).performClick()
        StandIn.idleUntil { list.adapter!!.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null }
        assertEquals("等待工程方确认报价", row(list, 1).findViewById<TextView>(R.id.tv_detail_status).text.toString())
        assertEquals("950", row(list, 1).findViewById<TextView>(R.id.tv_price).text.toString())
        // What the manager's side (p/*) reads: the owner's quote, now the manager's turn.
        val quote = standIn.server.store.first("quotes", "need_id", needId)!!
        // owner_money is stored as the string "950", and yijia_status as the number 3.
        assertEquals("950", quote["owner_money"])
        assertEquals(3, quote["yijia_status"])
        // 最新报价, then 全部 again
        val latest = page.findViewById<RadioGroup>(R.id.rg_group_view).getChildAt(2) as RadioButton
        latest.performClick()
        // rb_type_0 is clicked at once, before the first filter's reply is in, so the two loads
        // overlap.
        page.findViewById<RadioButton>(R.id.rb_type_0).performClick()
        assertFalse(latest.isChecked)
        // both asked for before either answers: 全部's rows, once
        StandIn.idleUntil { list.adapter!!.itemCount > 0 }
        // Exactly 2, not more, shows that the two replies' rows were not added together.
        assertEquals(2, list.adapter!!.itemCount)
    }

    /**
     * Fails with an exception if the id is absent from v.
     */
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** A badge's count, null while it is hidden. */
    private fun badge(page: Activity, id: Int) = page.findViewById<TextView>(id).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    /**
     * The !! fails the test when the row is not bound yet, which is why callers wait for its view
     * holder first.
     */
    private fun row(list: RecyclerView, i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
}
