/*
 * Tests the mine, manager and machines tabs of MainActivity against StandIn data: greeting,
 * verification badges, avatar upload and expired login; need counts, the contract project list and
 * status links; the machine summary, status filter, order badge and leaving the tab while it
 * loads. Each test gets a fresh StandIn with ManagerData.onLogout() called, sets up users,
 * machines and needs through Screens, standIn.platform and RetrofitManager.service, then opens a
 * tab and reads its fragment's views. Later changes are checked by leaving the tab, coming back
 * and waiting for the new state.
 */
package com.calvilix.manager.start

import android.graphics.drawable.*
import android.view.*
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calvilix.manager.*
import com.calvilix.manager.datamodel.events.LoginEvent
import com.calvilix.manager.start.Screens.click
import com.calvilix.manager.start.Screens.opened
import com.calvilix.manager.start.Screens.page
import com.calvilix.manager.start.Screens.settle
import com.calvilix.manager.start.Screens.text
import com.calvilix.manager.uis.fragment.*
import com.quasaren.qhddonation.net.RetrofitManager
import com.wildma.pictureselector.PickActivity
import io.reactivex.plugins.RxJavaPlugins
import java.io.File
import java.util.Base64
import org.greenrobot.eventbus.EventBus
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TabsTest {
    private val standIn = StandIn().also { ManagerData.onLogout() }

    @After
    fun tearDown() = standIn.stop()

    /**
     * Reads the fill colour of an ImageView's GradientDrawable without its alpha, so 0xFF2E9D4A
     * compares as 0x2E9D4A; any other drawable type fails the cast.
     */
    private fun color(v: View, id: Int) = ((v.findViewById<ImageView>(id).drawable as GradientDrawable).color!!.defaultColor and 0xFFFFFF)

    @Test
    fun mineGreetsUserAndBadgesFollowVerifyStatus() {
        val main = Screens.main(3)
        val tabs = main.findViewById<ViewGroup>(R.id.tab_layout)
        val mine = main.page<MineFragment>()
        assertEquals("立即登录", text(mine, R.id.tv_to_login))
        click(mine, R.id.to_fill_tax)
        assertEquals("LoginPage", opened(main).page)
        click(mine, R.id.to_contact)
        assertEquals("tel:4000000000", opened(main).data.toString())

        val user = Screens.login(standIn, "li")
        // The greeting is asserted straight after this post with no wait, so the tab's refresh
        // must happen during the post.
        EventBus.getDefault().post(LoginEvent())
        assertEquals("Hi, li", text(mine, R.id.tv_to_login))
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.status_container).visibility)
        // Just after login the personal badge is 0xBDBDBD; it changes only after Screens.verify
        // and a revisit.
        assertEquals(0xBDBDBD, color(mine, R.id.person_img))
        click(mine, R.id.to_setting)
        assertEquals("AppSettingPage", opened(main).page)

        Screens.verify(standIn, user, false)
        // Leaving for tab 2 and returning to tab 3 reloads the Mine page; only the personal badge
        // must turn 0x2E9D4A.
        tabs.getChildAt(2).performClick()
        tabs.getChildAt(3).performClick()
        StandIn.idleUntil { color(mine, R.id.person_img) == 0x2E9D4A }
        assertEquals(0xBDBDBD, color(mine, R.id.company_img))

        // a saved login that the backend no longer knows (401) is ended on the next visit
        ManagerData.onLogin(user.apply { t = "expired" })
        // The saved user's t is now "expired"; after this revisit the greeting must fall back to
        // the login prompt.
        tabs.getChildAt(2).performClick()
        tabs.getChildAt(3).performClick()
        StandIn.idleUntil { text(mine, R.id.tv_to_login) == "立即登录" }
    }

    @Test
    fun pickedAvatarIsUploadedAndShown() {
        // Writes the bytes decoded from the Base64 literal to a temp file; their length is what
        // the upload is compared with.
        val png = File.createTempFile("avatar", ".png").apply { writeBytes(Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==")) }
        System.setProperty("standin.picture.path", png.path)
        Screens.login(standIn, "wang")
        val main = Screens.main(3)
        val mine = main.page<MineFragment>()
        click(mine, R.id.header_img)
        // The picker is built from the started intent, and receiveResult hands its result code and
        // data back to the main screen, matched to the request by that same intent.
        val pick = shadowOf(main).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(PickActivity::class.java, pick.intent).setup().get()
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // Logs in again through the service to read the stored img_url, which stays empty until
        // the upload has been saved.
        fun url() = RetrofitManager.service.userLogin("wang", "pw").blockingFirst().body!!.img_url
        StandIn.idleUntil { url().isNotEmpty() }
        assertEquals(png.length(), standIn.server.uploadPath(url()).toFile().length())
        StandIn.idleUntil { mine.findViewById<ImageView>(R.id.header_img).drawable is BitmapDrawable }
        System.clearProperty("standin.picture.path")
    }

    @Test
    fun managerBadgesCountMyNeedsAndListTheProjectsUnderContract() {
        var main = Screens.main(1)
        click(main.page<ManagerFragment>(), R.id.tv_view_1)
        assertEquals("LoginPage", opened(main).page)

        Screens.login(standIn, "owner")
        val machine = Screens.machine(standIn, "挖掘机", 1, 51)
        Screens.login(standIn, "pm")
        val pending = Screens.publishNeed(standIn, "待报价项目", false)
        val signed = Screens.publishNeed(standIn, "合同项目")
        // Quote 900 on the owner's machine, save the price by the need's bag_code from the status
        // 1 list, then make a contract on the quote's order id.
        val order = standIn.platform("platform/need/quote?need_id=$signed&need_detail_id=${Screens.needRow(signed)}&machine_id=$machine&money=900")
        RetrofitManager.service.saveProjectSeekPrice(RetrofitManager.service.getNeedsByStatus("1").blockingFirst()
            .body!!.list.first { it.needs_id == signed }.bag_code).blockingFirst()
        standIn.platform("platform/contract?order_id=${order["id"].asString}")

        // A new MainActivity, so the tab loads only after all this data exists.
        main = Screens.main(1)
        val manager = main.page<ManagerFragment>()
        val list = manager.findViewById<RecyclerView>(R.id.main_data_list)
        Screens.until { text(manager, R.id.tv_view_3_count) == "1" && list.adapter!!.itemCount == 1 }
        assertEquals("1", text(manager, R.id.tv_view_1_count))
        // A zero count hides its badge instead of showing 0.
        assertEquals(View.GONE, manager.findViewById<View>(R.id.tv_view_2_count).visibility)
        assertEquals("合同项目", text(list.getChildAt(0), R.id.need_desc))
        list.getChildAt(0).performClick()
        val detail = opened(main)
        assertEquals("ProManagerProjectDetailPage" to signed, detail.page to detail.getStringExtra("need_id"))
        // All gives an empty default_status; the three count links give 1, 3 and 4.
        for ((id, status) in listOf(R.id.tv_view_all to "", R.id.tv_view_1 to "1", R.id.tv_view_2 to "3", R.id.tv_view_3 to "4")) {
            click(manager, id)
            assertEquals(status, opened(main).getStringExtra("default_status"))
        }

        // the pending need is cancelled, then another manager with no project logs in: badge and rows go
        RetrofitManager.service.cancelNeedById(pending, "", "项目取消").blockingFirst()
        val tabs = main.findViewById<ViewGroup>(R.id.tab_layout)
        // Tab 2 and back to tab 1 reloads the counts, so the cancelled need clears
        // tv_view_1_count.
        tabs.run { getChildAt(2).performClick(); getChildAt(1).performClick() }
        StandIn.idleUntil { manager.findViewById<View>(R.id.tv_view_1_count).visibility == View.GONE }
        Screens.login(standIn, "pm2")
        tabs.run { getChildAt(2).performClick(); getChildAt(1).performClick() }
        StandIn.idleUntil { list.adapter!!.itemCount == 0 }
    }

    @Test
    fun machinesTabFiltersByStatusAndCountsTheSummary() {
        // Three machines with different last arguments; the summary below expects 3 in all, 1
        // failed review, 1 free and 0 working.
        val owner = Screens.login(standIn, "owner")
        val rented = Screens.machine(standIn, "挖掘机A", 1, 51)
        Screens.machine(standIn, "挖掘机B", 1, 52, false)
        Screens.machine(standIn, "装载机C", 2, 61, null)
        Screens.login(standIn, "pm")
        val need = Screens.publishNeed(standIn, "直租项目", false)
        // The manager quotes machine A at 800 with unit 1, which gives the owner the one order
        // counted on tv_view_1_count.
        RetrofitManager.service.submitPriceInfo(need, """[{"need_detail_id":"${Screens.needRow(need)}","machine_id":"$rented","money":"800","unit":"1"}]""").blockingFirst()
        ManagerData.onLogin(owner)
        val main = Screens.main(2)
        val tab = main.page<MachineFragment>()
        val list = tab.findViewById<RecyclerView>(R.id.main_data_list)
        Screens.until { list.adapter!!.itemCount == 3 && text(tab, R.id.summary_tv_total).isNotEmpty() && text(tab, R.id.tv_view_1_count).isNotEmpty() }
        assertEquals("您目前拥有机械 3 台", text(tab, R.id.summary_tv_total))
        assertEquals("1 台审核未通过", text(tab, R.id.summary_tv_failed))
        assertEquals("1", text(tab, R.id.summary_tv_free))
        assertEquals("0", text(tab, R.id.summary_tv_working))
        assertEquals("1", text(tab, R.id.tv_view_1_count))

        // Filter views are found by tag: tag 3 leaves only B, with its failed-review hint, and tag
        // 5 puts A first.
        tab.findViewById<ViewGroup>(R.id.machine_type_check).findViewWithTag<View>("3").performClick()
        settle()
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("挖掘机B", text(list.getChildAt(0), R.id.name))
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.tv_failed_reason_hint).visibility)
        tab.findViewById<ViewGroup>(R.id.machine_type_check).findViewWithTag<View>("5").performClick()
        settle()
        assertEquals("挖掘机A", text(list.getChildAt(0), R.id.name))
        list.getChildAt(0).performClick()
        assertEquals("MachineDetailPage", opened(main).page)

        click(tab, R.id.tv_view_1)
        val orders = opened(main)
        assertEquals("MachineOrderListPage" to "1", orders.page to orders.getStringExtra("status"))

        // the owner confirms the only price: back on the tab, its badge is gone
        val order = RetrofitManager.service.getMachineOrderList("1").blockingFirst().body!!.list[0]
        // The price sent is the order's allNeedMoneySum; tab 3 and back then reloads the tab.
        RetrofitManager.service.saveRentPrice(order.order_machine_id, order.allNeedMoneySum.toString()).blockingFirst()
        main.findViewById<ViewGroup>(R.id.tab_layout).run { getChildAt(3).performClick(); getChildAt(2).performClick() }
        StandIn.idleUntil { tab.findViewById<View>(R.id.tv_view_1_count).visibility == View.GONE }

        // the owner moves to the first tab before this tab's loads answer: their replies raise nothing
        val errors = mutableListOf<Throwable>()
        // RxJava sends errors that no subscriber can take to this handler, so they are collected
        // instead of reaching the thread's uncaught-exception handler; reset() runs before the
        // assert, so the handler is gone even if the assert fails.
        RxJavaPlugins.setErrorHandler { errors += it }
        val fragment = main.supportFragmentManager.fragments.first { it is MachineFragment }
        main.findViewById<ViewGroup>(R.id.tab_layout).run { getChildAt(3).performClick(); getChildAt(2).performClick() }
        // The revisit starts the tab's loads; jumping to page 0 without smooth scroll drops its
        // view before they answer, as the null view check confirms.
        main.findViewById<ViewPager>(R.id.main_viewpager).setCurrentItem(0, false)
        assertNull(fragment.view)
        settle()
        RxJavaPlugins.reset()
        assertEquals(listOf<Throwable>(), errors)
    }
}
