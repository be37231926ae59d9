/*
 * Robolectric tests that drive the project manager's screens end to end against data seeded
 * through StandIn. Each test seeds a need with standIn.post, called as the manager or owner
 * account, and with standIn.platform. It then builds the real activities with open() and waits for
 * their replies with StandIn.idleUntil. Screen contents are read by forcing layout in rows() and
 * flattening text with texts(), where one row's texts are joined with "|". Page-to-page navigation
 * is followed by taking the next started intent from the launching page's shadow, building the
 * target page from it, and handing that page's result back with receiveResult.
 */
package com.calvilix.manager.manager

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvilix.manager.ManagerData
import com.calvilix.manager.R
import com.calvilix.manager.StandIn
import com.calvilix.manager.uis.activities.common.SingleTBWebViewActivity
import com.calvilix.manager.uis.activities.machines.order.MachineMatchDetailPage
import com.calvilix.manager.uis.activities.manager.ProManagerPaymentDetailPage
import com.calvilix.manager.uis.activities.manager.ProManagerProjectDetailPage
import com.calvilix.manager.uis.activities.manager.ProManagerStatementDetailPage
import com.calvilix.manager.uis.activities.manager.ProjectCancelInputPage
import com.calvilix.manager.uis.activities.manager.ProjectDetailInfoPage
import com.calvilix.manager.uis.activities.manager.ProjectListPage
import com.calvilix.manager.uis.activities.needs.NeedAddActivity
import com.calvilix.manager.uis.activities.needs.NeedMatchDetailPage
import com.google.gson.JsonObject
import com.quasaren.qhddonation.net.RetrofitManager
import com.solvotro.common.utils.SharePrefManager
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProjectManagementTest {
    /**
     * A fresh StandIn comes with each test, because JUnit makes a new instance of the class for
     * every test method; tearDown stops it.
     */
    private val standIn = StandIn()
    /**
     * The manager's account object, passed as the caller to standIn.post for the manager-side
     * requests.
     */
    private lateinit var pm: JsonObject
    /**
     * The owner's account object, used to post the owner's quotes and to read the owner's view of
     * the orders.
     */
    private lateinit var owner: JsonObject
    /**
     * Ids of the owner's two approved machines, filled in setUp. machines[0] is the one quoted()
     * picks by default; machines[1] is matched directly in the counter-offer test.
     */
    private val machines = mutableListOf<String>()

    /** An owner with two approved machines (800 a day); the app logged in as a project manager. */
    @Before
    fun setUp() {
        // Both accounts are created before the machines so the machines can be registered under
        // the owner.
        owner = standIn.account("owner")
        pm = standIn.account("pm")
        machines += standIn.approvedMachines(owner, 2)
        // Preferences are initialised before loginAs, and setUp keeps that order.
        SharePrefManager.init(RuntimeEnvironment.getApplication(), "com.calvilix.manager")
        loginAs("pm")
    }

    @After
    fun tearDown() = standIn.stop()

    /**
     * A pending need is listed once on the first tab with a count of 1. Its detail page returns a
     * result that makes the list open the edit form, and the need never shows on the second tab.
     */
    @Test
    fun needShowsUnderItsStatusWithBadgeAndOpensItsDetailWhichHandsEditBack() {
        // The need is only saved, so its row carries the pending status text asserted below.
        val id = need()
        // default_status "1" opens the list on its first tab.
        val list = open(ProjectListPage::class.java, Intent().putExtra("default_status", "1"))
        val rv = list.findViewById<RecyclerView>(R.id.data_view)
        // to another tab and back before the replies come: the need shows once
        list.findViewById<RadioGroup>(R.id.rg_group_view).check(R.id.rb_type_2)
        list.findViewById<RadioGroup>(R.id.rg_group_view).check(R.id.rb_type_1)
        // Waits for both the badge and the rows, so the asserts below read a settled screen.
        StandIn.idleUntil { list.findViewById<View>(R.id.tv_view_1_count).visibility == View.VISIBLE && rows(rv).isNotEmpty() }
        // Exactly one matching row is expected: a reply from the earlier tab switch added on top
        // would make it 2.
        assertEquals(1, rows(rv).count { texts(it).contains("南京地铁") })
        assertEquals("1", list.findViewById<TextView>(R.id.tv_view_1_count).text.toString())
        val row = rows(rv).first { texts(it).contains("南京地铁") }
        assertTrue(texts(row).contains("待提交"))

        row.performClick()
        // nextStartedActivity removes the intent from the shadow's queue, so the call after
        // receiveResult sees only the edit launch.
        val ask = shadowOf(list).nextStartedActivity
        val page = open(ProjectDetailInfoPage::class.java, ask)
        StandIn.idleUntil { page.findViewById<TextView>(R.id.tv_need_name).text.toString() == "南京地铁" }
        assertTrue(texts(page.findViewById(R.id.machine_list)).contains("挖掘机械 履带挖掘机"))
        page.findViewById<View>(R.id.edit_btn).performClick()
        // The list receives the detail page's result and starts NeedAddActivity itself, carrying
        // the same need_id.
        shadowOf(list).receiveResult(ask, Activity.RESULT_OK, shadowOf(page).resultIntent)
        val edit = shadowOf(list).nextStartedActivity
        assertEquals(NeedAddActivity::class.java.name, edit.component!!.className)
        assertEquals(id, edit.getStringExtra("need_id"))

        // The need is still pending, so the second tab must come up empty.
        list.findViewById<RadioGroup>(R.id.rg_group_view).check(R.id.rb_type_2)
        StandIn.idleUntil { rows(rv).isEmpty() }
    }

    /**
     * Cancelling from the list needs a reason; with one ticked, the need leaves the first tab and
     * shows as cancelled under the empty status.
     */
    @Test
    fun cancelWithAReasonMovesTheNeedOutAndAnEmptyReasonIsRefused() {
        need()
        val list = open(ProjectListPage::class.java, Intent().putExtra("default_status", "1"))
        val rv = list.findViewById<RecyclerView>(R.id.data_view)
        StandIn.idleUntil { rows(rv).any { texts(it).contains("南京地铁") } }
        // `?.` skips rows that have no cancel button; the first row whose button is visible is the
        // one tapped.
        rows(rv).first { it.findViewById<View>(R.id.status_cancel_btn)?.visibility == View.VISIBLE }
            .findViewById<View>(R.id.status_cancel_btn).performClick()
        val ask = shadowOf(list).nextStartedActivity
        val cancel = open(ProjectCancelInputPage::class.java, ask)
        // Submitting with nothing ticked gives the refusal toast, and the page stays open.
        cancel.findViewById<View>(R.id.btn_to_submit).performClick()
        assertEquals("原因不能为空", ShadowToast.getTextOfLatestToast())
        assertFalse(cancel.isFinishing)

        (cancel.findViewById<ViewGroup>(R.id.reason_container).getChildAt(3) as CheckBox).isChecked = true
        cancel.findViewById<View>(R.id.btn_to_submit).performClick()
        // The cancel page's result is passed back to the list, and the success toast and the row's
        // removal are awaited only after that.
        shadowOf(list).receiveResult(ask, Activity.RESULT_OK, shadowOf(cancel).resultIntent)
        StandIn.idleUntil { ShadowToast.getTextOfLatestToast() == "取消成功" && rows(rv).none { texts(it).contains("南京地铁") } }

        // An empty default_status opens the list that still shows cancelled needs.
        val all = open(ProjectListPage::class.java, Intent().putExtra("default_status", ""))
        StandIn.idleUntil { rows(all.findViewById(R.id.data_view)).any { texts(it).contains("已取消") } }
    }

    /**
     * A quoted need shows its machine at 800 on the detail page. Confirming there closes the page
     * and moves the need to the second tab with a count of 1.
     */
    @Test
    fun detailShowsTheQuotedMachineAndConfirmingMovesTheNeedToSigning() {
        quoted()
        val list = open(ProjectListPage::class.java, Intent().putExtra("default_status", "1"))
        val rv = list.findViewById<RecyclerView>(R.id.data_view)
        // Rows of a quoted need offer the confirm text, and the tapped button is
        // status_resubmit_btn on that row.
        StandIn.idleUntil { rows(rv).any { texts(it).contains("确认租机") } }
        assertTrue(rows(rv).any { texts(it).contains("挖机0") })
        rows(rv).first { texts(it).contains("确认租机") }.findViewById<View>(R.id.status_resubmit_btn).performClick()
        val ask = shadowOf(list).nextStartedActivity
        val page = open(ProjectDetailInfoPage::class.java, ask)
        StandIn.idleUntil { texts(page.findViewById(R.id.machine_list)).contains("挖机0") }
        // ￥800 is the money=800 that quoted() sends for each row.
        assertTrue(texts(page.findViewById(R.id.machine_list)).contains("￥800"))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.action_view).visibility)

        page.findViewById<View>(R.id.confirm_btn).performClick()
        StandIn.idleUntil { page.isFinishing }
        assertEquals("确认成功", ShadowToast.getTextOfLatestToast())
        // An empty OK result is enough for the list to reload, which drops the confirmed need from
        // the first tab.
        shadowOf(list).receiveResult(ask, Activity.RESULT_OK, Intent())
        StandIn.idleUntil { rows(rv).isEmpty() }
        list.findViewById<RadioGroup>(R.id.rg_group_view).check(R.id.rb_type_2)
        StandIn.idleUntil { rows(rv).any { texts(it).contains("订单待生成") } }
        assertEquals("1", list.findViewById<TextView>(R.id.tv_view_2_count).text.toString())
    }

    /**
     * Prices travel between manager and owner: the owner quotes 1800, the manager counters with
     * 1600, the owner answers 1700, the manager accepts, and the owner's order shows the
     * acceptance.
     */
    @Test
    fun ownersQuoteShowsAndTheManagersCounterOfferAndAgreementReachTheOwner() {
        val id = need()
        // Reads the first detail row of the need, whose needs_detail_id ties the manager's price
        // to that row.
        val row = standIn.post("cloud/project/v5.0/need/needinfo", pm, mapOf("need_id" to id))["need_detail"].asJsonArray[0].asJsonObject
        // The manager's own price of 900 at unit 1 for machines[0] shows below as the "900元/天|待反馈"
        // row.
        standIn.post("cloud/project/v5.0/need/submitpricepost", pm, mapOf("need_id" to id, "dtolist" to
            """[{"need_detail_id":"${row["needs_detail_id"].asString}","machine_id":"${machines[0]}","money":"900","unit":"1"}]"""))
        // A direct match of machines[1] creates the order that the owner then quotes at 1800,
        // giving the "1800元/天|待确认" row.
        val order = standIn.platform("platform/rent/match?need_id=$id&machine_id=${machines[1]}")["order_id"].asString
        standIn.post("cloud/project/v5.0/directrent/matchprice/m/bj", owner, mapOf("order_id" to order, "money" to "1800"))

        var page = open(NeedMatchDetailPage::class.java, Intent().putExtra("need_id", id))
        var rv = page.findViewById<RecyclerView>(R.id.order_list)
        StandIn.idleUntil { rows(rv).any { texts(it).contains("1800元/天") } }
        assertTrue(rows(rv).any { texts(it).contains("1800元/天|待确认") })
        assertTrue(rows(rv).any { texts(it).contains("900元/天|待反馈") })
        // The first row that has a center_btn is the one carrying the price actions.
        val actions = rows(rv).first { it.findViewById<View>(R.id.center_btn) != null }
        actions.findViewById<View>(R.id.center_btn).performClick()
        actions.findViewById<EditText>(R.id.offer_price_edit).setText("1600")
        actions.findViewById<View>(R.id.price_confirm).performClick()
        // After the counter-offer, the row shows 1600 awaiting the owner's reply.
        StandIn.idleUntil { rows(rv).any { texts(it).contains("1600元/天|待反馈") } }

        // Switches the logged-in user so the owner's page loads the manager's counter-offer.
        loginAs("owner")
        val ownerPage = open(MachineMatchDetailPage::class.java, Intent().putExtra("need_id", id))
        StandIn.idleUntil { rows(ownerPage.findViewById(R.id.order_list)).any { texts(it).contains("工程方重新报价: 1600元/天") } }
        standIn.post("cloud/project/v5.0/directrent/matchprice/m/bj", owner, mapOf("order_id" to order, "money" to "1700"))

        // After logging back in, a new page is built to load the owner's 1700 answer.
        loginAs("pm")
        page = open(NeedMatchDetailPage::class.java, Intent().putExtra("need_id", id))
        rv = page.findViewById(R.id.order_list)
        StandIn.idleUntil { rows(rv).any { texts(it).contains("1700元/天") } }
        rows(rv).first { it.findViewById<View>(R.id.right_btn) != null }.findViewById<View>(R.id.right_btn).performClick()
        // Accepting goes through a confirmation dialog; btn_pos is its positive button.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_pos).performClick()
        // confirm_btn becomes enabled only once the acceptance has gone through.
        StandIn.idleUntil { page.findViewById<View>(R.id.confirm_btn).isEnabled }
        // The owner's order list at status "3" must carry yijia_status 1 and the acceptance
        // message.
        val seen = standIn.post("cloud/project/v5.0/directrent/matchprice/m/orders", owner, mapOf("need_id" to id, "status" to "3"))
        val quote = seen["details"].asJsonArray[0].asJsonObject["orders"].asJsonArray[0].asJsonObject
        assertEquals(1, quote["yijia_status"].asInt)
        assertEquals("工程方已接受报价", quote["yijia_msg"].asString)

        page.findViewById<View>(R.id.confirm_btn).performClick()
        StandIn.idleUntil { page.isFinishing }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
    }

    /**
     * The project detail tabs show one contract with both machines and a PDF attachment, then
     * machines, statements, invoices and payments in turn.
     */
    @Test
    fun projectTabsShowTheContractWithItsPdfStatementsInvoicesAndPayments() {
        // c is the first order's contract as the platform call returned it; its need_id,
        // contract_num and id are used below.
        val c = underContract()
        val page = open(ProManagerProjectDetailPage::class.java, Intent().putExtra("need_id", c["need_id"].asString))
        val rv = page.findViewById<RecyclerView>(R.id.data_list_view)
        StandIn.idleUntil { page.findViewById<TextView>(R.id.need_title).text.toString() == "南京地铁" && rows(rv).isNotEmpty() }
        assertEquals("48000.0", page.findViewById<TextView>(R.id.tv_total_money).text.toString())
        assertEquals("1500.0", page.findViewById<TextView>(R.id.tv_pay_money).text.toString())
        // one contract for the need: both owners' machines, the header's money, the platform's attachment
        assertTrue(texts(rows(rv)[0]).contains("合同编号: ${c["contract_num"].asString}"))
        assertEquals("48000.0", rows(rv)[0].findViewById<TextView>(R.id.tv_fee_total_money).text.toString())
        // The contract row's nested list holds two machine rows, one for each order in
        // underContract.
        assertEquals(2, rows(rows(rv)[0].findViewById(R.id.item_machine_data_view)).size)
        assertEquals(View.VISIBLE, rows(rv)[0].findViewById<View>(R.id.contract_to_view).visibility)
        rows(rv)[0].findViewById<View>(R.id.contract_to_view).performClick()
        StandIn.idleUntil { shadowOf(page).peekNextStartedActivity() != null }
        val pdf = shadowOf(page).nextStartedActivity.getStringExtra(SingleTBWebViewActivity.EXTRA_URL)!!
        // The URL handed to SingleTBWebViewActivity is fetched directly, and the body must start
        // with the PDF signature "%PDF".
        assertTrue(OkHttpClient().newCall(Request.Builder().url(pdf).build()).execute().body()!!.string().startsWith("%PDF"))
        // invoices asked for twice and left before they come stay off the contract tab, and show once
        val group = page.findViewById<RadioGroup>(R.id.rg_group_view)
        // Flips between the invoice and contract tabs twice and ends on the contract tab, so two
        // invoice requests are still pending.
        for (tab in listOf(R.id.rb_type_2, R.id.rb_contract_id, R.id.rb_type_2, R.id.rb_contract_id)) group.check(tab)
        // receiptList filling shows that the invoice replies have arrived.
        StandIn.idleUntil { page.receiptList.isNotEmpty() }
        assertTrue(texts(rows(rv)[0]).contains("合同编号"))
        group.check(R.id.rb_type_2)
        // The invoice tab lists one row, not one for each request.
        assertEquals(1, rows(rv).size)

        // Each tab is paired with text only its rows show. The invoice row shows the prefix of the
        // codes sent in underContract, and the payment row names its statement by the contract's
        // id.
        for ((tab, shown) in listOf(R.id.rb_type_00 to "挖掘机械 履带挖掘机", R.id.rb_work_view to "结算单号: JS",
                R.id.rb_type_2 to "纳税人识别号: 91320100MA1X", R.id.rb_type_3 to "所属结算单: ${c["id"].asString}")) {
            page.findViewById<RadioGroup>(R.id.rg_group_view).check(tab)
            StandIn.idleUntil { rows(rv).any { texts(it).contains(shown) } }
        }
    }

    /**
     * The statement detail page shows the penalty and the machine's line, and the payment detail
     * page shows two lines, including the payment type.
     */
    @Test
    fun statementAndPaymentDetailsShowTheirLines() {
        val c = underContract()
        val page = open(ProManagerProjectDetailPage::class.java, Intent().putExtra("need_id", c["need_id"].asString))
        val rv = page.findViewById<RecyclerView>(R.id.data_list_view)
        page.findViewById<RadioGroup>(R.id.rg_group_view).check(R.id.rb_work_view)
        StandIn.idleUntil { rows(rv).any { texts(it).contains("结算单号") } }
        rows(rv)[0].findViewById<View>(R.id.to_attach_detail).performClick()
        val statement = open(ProManagerStatementDetailPage::class.java, shadowOf(page).nextStartedActivity)
        StandIn.idleUntil { statement.findViewById<TextView>(R.id.statement_title).text.toString() == "南京地铁" }
        // 100.0 is the penalty_money=100 from underContract's statement.
        assertEquals("100.0", statement.findViewById<TextView>(R.id.statement_kq_money).text.toString())
        assertTrue(texts(statement.findViewById(R.id.data_list_name)).contains("挖机0"))
        // 1500.0 equals 2 days × 800 − 100.
        assertTrue(texts(statement.findViewById(R.id.data_list_value)).contains("1500.0"))

        page.findViewById<RadioGroup>(R.id.rg_group_view).check(R.id.rb_type_3)
        StandIn.idleUntil { rows(rv).any { texts(it).contains("所属结算单") } }
        rows(rv)[0].findViewById<View>(R.id.to_attach_detail).performClick()
        val payment = open(ProManagerPaymentDetailPage::class.java, shadowOf(page).nextStartedActivity)
        val pays = payment.findViewById<RecyclerView>(R.id.data_list_view)
        // The payment detail list must hold exactly two rows before its texts are read.
        StandIn.idleUntil { rows(pays).size == 2 }
        // texts() joins each row's texts with "|", so this is the machine name next to its amount.
        assertTrue(texts(pays).contains("挖机0|1500.0"))
        assertTrue(texts(pays).contains("付款类型: 银行转账"))
    }

    /** A saved need (待提交) of the manager with [rows] rows of two crawler excavators. */
    private fun need(rows: Int = 1): String = standIn.post("cloud/project/v5.0/need/saveneedparams", pm, mapOf("project_name" to "南京地铁",
        "address" to "南京", "contacts" to "王工", "contacts_number" to "13800000001", "replay_end_time" to "2099-12-31",
        "expect_period" to "30", "expect_period_units" to "天", "dtolist" to (1..rows).joinToString(",", "[", "]") {
        """{"type_id":1,"type_size":51,"number":2,"norm":"20吨","start_time":"2030-01-01","unit":1,"total":"30"}""" }))["need_id"].asString

    /** A need handed to the platform, approved and quoted at 800 a day, a row for each of [picked] (待确认). */
    private fun quoted(picked: List<String> = machines.take(1)): String {
        // Asks for one detail row per picked machine, so the zip below pairs them one to one.
        val id = need(picked.size)
        // Rows are read before submitting, because their needs_detail_id is what each quote refers
        // to.
        val rows = standIn.post("cloud/project/v5.0/need/needinfo", pm, mapOf("need_id" to id))["need_detail"].asJsonArray
        standIn.post("cloud/project/v5.0/need/submit", pm, mapOf("need_id" to id))
        standIn.platform("platform/need/review?need_id=$id&pass=1")
        // Each picked machine is quoted at 800 against its own row.
        picked.zip(rows) { m, row ->
            standIn.platform("platform/need/quote?need_id=$id&need_detail_id=${row.asJsonObject["needs_detail_id"].asString}&machine_id=$m&money=800")
        }
        return id
    }

    /**
     * A confirmed rental of the first machine and a second owner's, each under its owner's contract (the first with an
     * attachment), with a statement of the first (2 days, 100 off), its payment and an invoice; gives the first contract.
     */
    private fun underContract(): JsonObject {
        // The second machine belongs to a new account, owner2, so each order falls under a
        // different owner's contract.
        val id = quoted(listOf(machines[0], standIn.approvedMachines(standIn.account("owner2"), 1)[0]))
        // Confirming the rental uses the bag code "BG" followed by the need id.
        standIn.post("cloud/project/v5.0/projectseek/saveprice", pm, mapOf("bag_code" to "BG$id"))
        // Destructuring takes the first two orders of the need. List.component2 throws if fewer
        // than two are found.
        val (order, other) = standIn.server.store.find("orders", "need_id", id).map { it["id"].toString() }
        // Only the first order's contract gets an attachment; its reply is what this method
        // returns.
        val contract = standIn.platform("platform/contract?order_id=$order&attachment_name=contract.pdf")
        standIn.platform("platform/contract?order_id=$other")
        // A statement covering 2 days with a penalty of 100, the source of the 100.0 and 1500.0
        // asserted in the statement test.
        standIn.platform("platform/statement?order_id=$order&count=2&penalty_money=100&penalty_msg=late")
        standIn.platform("platform/payment?order_id=$order")
        // The invoice's codes are the ones whose prefix the invoice tab is checked for.
        standIn.platform("platform/invoice?order_id=$order&codes=91320100MA1XY")
        return contract
    }

    /**
     * setup() takes the activity through create, start and resume, so views exist and first
     * requests have started when it returns.
     */
    private fun <T : Activity> open(page: Class<T>, intent: Intent): T = Robolectric.buildActivity(page, intent).setup().get()

    private fun rows(rv: RecyclerView): List<View> {
        // A RecyclerView has no children until it is measured and laid out. This gives it an exact
        // 1080 width and at most 20000 height, so only items that fit in that height are returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, 20000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * The RecyclerView branch must come before ViewGroup, since every RecyclerView is a ViewGroup.
     * TextView also covers EditText and CheckBox. Empty parts are dropped so the "|" separators
     * never double up.
     */
    private fun texts(v: View): String = when (v) {
        is RecyclerView -> rows(v).joinToString("|") { texts(it) }
        is TextView -> v.text.toString()
        is ViewGroup -> (0 until v.childCount).map { texts(v.getChildAt(it)) }.filter { it.isNotEmpty() }.joinToString("|")
        else -> ""
    }

    /**
     * Logs in with the app's own call and password "pw", blocking for the first reply; body!!
     * throws on a reply without a body.
     */
    private fun loginAs(name: String) = ManagerData.onLogin(RetrofitManager.service.userLogin(name, "pw").blockingFirst().body!!)
}
