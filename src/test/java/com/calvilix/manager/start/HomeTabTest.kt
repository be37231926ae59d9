/*
 * Checks the home tab of MainActivity against a StandIn backend. It covers banners, the
 * published-need list with refresh and scrolling, recommended machines with type filter and
 * paging, the need-form button's login check, and the boards and shortcuts. Each test starts
 * logged out with its own StandIn. It seeds data through Screens helpers and the app's own
 * RetrofitManager calls, then builds MainActivity and waits with Screens.until or
 * StandIn.idleUntil before reading views. What a click opened is read back from the next started
 * intent, by page name and extras.
 */
package com.calvilix.manager.start

import android.graphics.Rect
import android.view.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.calvilix.manager.*
import com.calvilix.manager.start.Screens.click
import com.calvilix.manager.start.Screens.opened
import com.calvilix.manager.start.Screens.page
import com.calvilix.manager.start.Screens.text
import com.calvilix.manager.uis.activities.common.SingleTBWebViewActivity
import com.calvilix.manager.uis.activities.machines.SingleMachineDetailPage
import com.calvilix.manager.uis.activities.manager.HomeProjectDetailPage
import com.calvilix.manager.uis.fragment.HomeFragment
import com.quasaren.qhddonation.net.RetrofitManager
import com.solvotro.common.widget.SmartScrollView
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class HomeTabTest {
    /**
     * Logs out while the instance is built, so every test begins as a visitor, whatever an earlier
     * test left in ManagerData.
     */
    private val standIn = StandIn().also { ManagerData.onLogout() }

    @After
    fun tearDown() = standIn.stop()

    /**
     * Counts adapter items, not laid-out children, so it holds for rows off screen too.
     */
    private fun rows(list: View) = (list as RecyclerView).adapter!!.itemCount

    @Test
    fun bannersComeFromBannerlistAndOpenTheirPage() {
        val main = Screens.main()
        val banner = main.page<HomeFragment>().findViewById<ViewGroup>(R.id.banner_view)
        // Waits for both banners to be in place before clicking the first.
        Screens.until { banner.childCount == 2 }
        banner.getChildAt(0).performClick()
        val page = opened(main)
        assertEquals("详情", page.getStringExtra(SingleTBWebViewActivity.EXTRA_TITLE))
        assertEquals("https://www.appvendor.example/activity/rent.html", page.getStringExtra(SingleTBWebViewActivity.EXTRA_URL))
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    fun publishedNeedsListRefreshAndOpenTheirDetailWithHotline() {
        Screens.login(standIn, "pm")
        repeat(5) { Screens.publishNeed(standIn, "朝阳土方工程$it") }
        val main = Screens.main()
        val home = main.page<HomeFragment>()
        val list = home.findViewById<RecyclerView>(R.id.data_list_view)
        // Five needs are published first, and a sixth only after the list is shown, so only a
        // refresh can reveal it.
        Screens.until { rows(list) == 5 }
        Screens.publishNeed(standIn, "通州市政道路", crane = true)
        val swipe = home.findViewById<SwipeRefreshLayout>(R.id.swipe_view)
        // SwipeRefreshLayout keeps its listener private. It is read by reflection and called as a
        // pull gesture would, so the fragment's own refresh path runs.
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe).let { (it as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        Screens.until { rows(list) == 6 }
        // every row is laid out inside the page, and scrolling the page brings the last one into view
        assertEquals(6, list.childCount)
        // All six rows are children, so the list does not recycle them. The sixth lies below the
        // screen until the scroll view moves.
        assertFalse(list.getChildAt(5).getGlobalVisibleRect(Rect()))
        home.findViewById<SmartScrollView>(R.id.main_scroll).fullScroll(View.FOCUS_DOWN)
        // Lets the scroll and layout run before visibility is checked again.
        Screens.settle()
        assertTrue(list.getChildAt(5).getGlobalVisibleRect(Rect()))
        val row = list.getChildAt(0)
        // The newest need, published last with the crane row, comes first.
        assertEquals("通州市政道路", text(row, R.id.needTitleSelectorView))
        // The ×2 and ×1 match the number fields of that need's two rows.
        assertEquals("履带挖掘机×2 25吨×1", text(row, R.id.machine_desc))
        row.performClick()

        // Built from the intent that the row started.
        val detail = Robolectric.buildActivity(HomeProjectDetailPage::class.java, opened(main)).setup().get()
        StandIn.idleUntil { text(detail.window.decorView, R.id.need_name) == "通州市政道路" }
        assertEquals("月结", text(detail.findViewById(R.id.home_project_detail_pay), R.id.tv_value))
        // Two machine rows, one for each row of the need.
        assertEquals(2, detail.findViewById<RecyclerView>(R.id.machine_list).childCount)
        detail.findViewById<View>(R.id.btn_to_auth).performClick()
        // The hotline button starts a tel: intent, read back from the detail page.
        assertEquals("tel:4001234567", opened(detail).data.toString())

        // a refresh answered after the pager moved to the last tab (this tab's view gone) is kept for the tab's return
        Screens.publishNeed(standIn, "顺义厂房土方")
        // The fragment object is kept, because page() needs a view and this fragment is about to
        // lose its view.
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>()[0]
        // Starts the refresh directly, then moves the pager to item 3 without animation before the
        // reply lands.
        fragment.onSwipeViewRefresh()
        main.findViewById<ViewPager>(R.id.main_viewpager).setCurrentItem(3, false)
        // The fragment stays attached but has no view, so the reply has nothing to draw into.
        assertNull(fragment.view)
        // The reply still lands in needListData: 5 + 1 + 1 = 7 needs.
        StandIn.idleUntil { fragment.needListData.size == 7 }
        // Tapping tab 0 builds a new view, which shows the 7 kept rows.
        main.findViewById<ViewGroup>(R.id.tab_layout).getChildAt(0).performClick()
        Screens.until { rows(main.page<HomeFragment>().findViewById(R.id.data_list_view)) == 7 }
        // the new view asks for the machine types again and lists each once
        val filter = main.page<HomeFragment>().findViewById<RecyclerView>(R.id.machine_type_filter_list_view)
        Screens.until { filter.adapter != null }
        // Five rows, each machine type once, not doubled by the second request.
        assertEquals(5, rows(filter))
    }

    @Test
    fun recommendedMachinesFilterByTypeAndPageOnScroll() {
        // The owner is kept so its company can be verified below.
        val owner = Screens.login(standIn, "owner")
        // Seeds 21 approved machines of type 1, one approved crane and one left unreviewed (pass
        // null), so 22 machines can appear.
        repeat(21) { Screens.machine(standIn, "挖掘机$it", 1, 51) }
        val crane = Screens.machine(standIn, "汽车吊", 3, 71)
        Screens.machine(standIn, "未审核", 1, 52, null)
        // a verified company reveals the machines tab
        Screens.verify(standIn, owner, true)

        val main = Screens.main()
        val home = main.page<HomeFragment>()
        // Waits for rb_type_1 to be shown before clicking its indicator.
        Screens.until { home.findViewById<View>(R.id.rb_type_1).visibility == View.VISIBLE }
        click(home, R.id.rb_type_1_ind_view)
        val machines = home.findViewById<RecyclerView>(R.id.machine_list_view)
        assertEquals(View.VISIBLE, machines.visibility)
        // The first page holds 20 of the 22 approved machines.
        Screens.until { rows(machines) == 20 }
        val scroll = home.findViewById<SmartScrollView>(R.id.main_scroll)
        // Scrolling to the content's full height reaches the bottom, which loads page 2 with the
        // last two: 20 + 2 = 22.
        scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight)
        StandIn.idleUntil { rows(machines) == 22 }
        assertEquals(2, main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>()[0].page)

        val filter = home.findViewById<RecyclerView>(R.id.machine_type_filter_list_view)
        // Five type entries once laid out. The 起重机械 entry is picked by its text.
        Screens.until { filter.childCount == 5 }
        (0 until filter.childCount).map { filter.getChildAt(it) }.first { (it as TextView).text == "起重机械" }.performClick()
        // Only the crane machine remains.
        Screens.until { rows(machines) == 1 }
        machines.getChildAt(0).performClick()
        val open = opened(main)
        // Compared as a pair, so one assertion covers both the page and the machine id.
        assertEquals("SingleMachineDetailPage" to crane, open.page to open.getStringExtra("machine_id"))
        // an approved machine's detail is public: it shows for a visitor too
        ManagerData.onLogout()
        // Built after logout from the same intent.
        val detail = Robolectric.buildActivity(SingleMachineDetailPage::class.java, open).setup().get()
        StandIn.idleUntil { detail.findViewById<TextView>(R.id.tv_machine_name).text == "汽车吊" }
    }

    @Test
    fun machineTypeButtonAsksForLoginThenOpensNeedForm() {
        // The same steps run logged out and then logged in, each with a fresh MainActivity.
        for (login in listOf(false, true)) {
            if (login) Screens.login(standIn, "pm")
            val main = Screens.main()
            // The button is found by its tag "3", which the form then receives as its type extra.
            main.page<HomeFragment>().findViewById<ViewGroup>(R.id.main_device_container).findViewWithTag<Button>("3").performClick()
            val form = opened(main)
            // Logged out, the button opens LoginPage with no type; logged in, it opens
            // NeedAddActivity with type "3".
            assertEquals(if (login) "NeedAddActivity" to "3" else "LoginPage" to null, form.page to form.getStringExtra("type"))
        }
    }

    @Test
    fun featureFlagRevealsBoardsAndShortcutsOpenTheirPages() {
        // An hr account posts one recruit through the app's own service, so the job board has an
        // entry.
        Screens.login(standIn, "hr")
        RetrofitManager.service.addOrUpdateRecuit(mapOf("recruit_post" to "1", "recruit_machineType" to "1",
            "recruit_salary" to "2", "recruit_statement" to "1", "recruit_workNature" to "1", "recruit_experience" to "2",
            "recruit_needType" to "1", "recruit_contactName" to "王经理", "recruit_contactPhone" to "13800000009",
            "recruit_address" to "北京市", "recruit_deadline" to "1")).blockingFirst()
        val main = Screens.main()
        val home = main.page<HomeFragment>()
        // Waits for the boards' container, then each board and shortcut must be visible.
        Screens.until { home.findViewById<View>(R.id.find_person_all_data_view).visibility == View.VISIBLE }
        for (id in listOf(R.id.tv_find_man, R.id.tv_find_job, R.id.tv_find_machine, R.id.find_person_all_view))
            assertEquals(View.VISIBLE, home.findViewById<View>(id).visibility)
        val job = home.findViewById<View>(R.id.job_view_1)
        // Waits for the first job's name before opening it.
        Screens.until { text(job, R.id.job_name).isNotEmpty() }
        job.performClick()
        assertEquals("FindPersonDetailPage", opened(main).page)

        // Each shortcut id with the page it must open; mapOf keeps this order.
        val pages = mapOf(R.id.tv_find_man to "FindPersonListPage", R.id.tv_find_job to "FindJobListPage",
            R.id.tv_find_news to "NewsInfoPage", R.id.tv_to_recuit to "RecuitInfoPage", R.id.tv_to_service to "ServiceInfoPage",
            R.id.tv_up_machine to "MachineAddPage", R.id.tv_find_machine to "SingleTBWebViewActivity")
        for ((id, name) in pages) {
            // opened consumes each intent, so every click is checked against its own page.
            click(home, id)
            assertEquals(name, opened(main).page)
        }
    }
}
