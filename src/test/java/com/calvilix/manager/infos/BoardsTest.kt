/*
 * Runs the find-job and find-person boards end to end under Robolectric. One user publishes a
 * resume or position through its input page. A second user finds it through the work, salary and
 * area wheel filters, opens its detail page, checks the dial and map intents and favourites it.
 * The steps go through the InfoKit helpers, and replies are awaited by polling StandIn.idleUntil.
 * Order matters: each InfoKit.login replaces the current user for every later request.
 */
package com.calvilix.manager.infos

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.calvilix.manager.R
import com.calvilix.manager.StandIn
import com.calvilix.manager.infos.InfoKit.fill
import com.calvilix.manager.infos.InfoKit.loaded
import com.calvilix.manager.infos.InfoKit.next
import com.calvilix.manager.infos.InfoKit.open
import com.calvilix.manager.infos.InfoKit.pick
import com.calvilix.manager.infos.InfoKit.rows
import com.calvilix.manager.infos.InfoKit.text
import com.calvilix.manager.uis.activities.infos.FindJobDetailPage
import com.calvilix.manager.uis.activities.infos.FindJobListPage
import com.calvilix.manager.uis.activities.infos.FindPersonDetailPage
import com.calvilix.manager.uis.activities.infos.FindPersonListPage
import com.calvilix.manager.uis.activities.myposition.MyPositionInputPage
import com.calvilix.manager.uis.activities.myresumes.MyResumeInputPage
import com.quasaren.qhddonation.net.RetrofitManager
import com.solvotro.base.LocationViewPage
import com.solvotro.common.widget.recyclerview.XRecyclerView
import com.solvotro.net.UrlConstant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BoardsTest {
    /**
     * JUnit builds a new test instance for every test method, so each test gets its own StandIn
     * and none of the server state carries over.
     */
    private val standIn = StandIn()

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    fun tearDown() = standIn.stop()

    /** J45: a resume saved by one user is found by another through the filters, opened and favourited. */
    @Test
    fun resumeFoundFilteredOpenedAndFavourited() = findOpenFavourite(MyResumeInputPage::class.java,
        FindJobListPage::class.java, FindJobDetailPage::class.java, "求职 挖掘机司机")

    /** J46: the same for a position. */
    @Test
    fun positionFoundFilteredOpenedAndFavourited() = findOpenFavourite(MyPositionInputPage::class.java,
        FindPersonListPage::class.java, FindPersonDetailPage::class.java, "招聘 挖掘机司机")

    /** J45: a load-more that fails (network down) asks for the same page again on the next scroll. */
    @Test
    fun failedLoadMoreAsksForTheSamePageAgain() {
        // The 21 posts are made through the service, not the form, so the board holds one more
        // record than the 20 that the first load is expected to show.
        InfoKit.login(standIn, "qian")
        repeat(21) {
            RetrofitManager.service.addOrUpdateFindjob(mapOf("job_post" to "1", "job_machine_type" to "1", "job_salary" to "2",
                "job_statement" to "1", "job_work_nature" to "1", "job_experience" to "2", "job_need_type" to "1", "job_deadline" to "1",
                "job_contact_name" to "王师傅", "job_contact_phone" to "13912345678", "job_address" to "北京市")).blockingFirst()
        }
        val board = open(FindJobListPage::class.java)
        val rv = board.findViewById<XRecyclerView>(R.id.info_data_list)
        // The first load fills exactly 20 rows, so the 21st can only arrive through a load-more.
        StandIn.idleUntil { rv.adapter!!.itemCount == 20 }
        // Reflection reads XRecyclerView's private loading flag, which is the only sign here that
        // a load-more is in flight.
        val loading = XRecyclerView::class.java.getDeclaredField("mLoadingMore").apply { isAccessible = true }
        // The first pass points the base URL at a local port where nothing listens, so that
        // load-more fails. The second pass points back at the StandIn server. If the failure had
        // moved on to the next page, the retry would fetch an empty later page and the count would
        // stay at 20.
        for (url in listOf("http://127.0.0.1:1/", standIn.server.url())) {
            UrlConstant.BASE_URL = url
            // Scrolling up and then far down brings the list to its end again on each pass, and
            // reaching the end is what starts a load-more.
            rv.scrollBy(0, -200)
            rv.scrollBy(0, 100000)
            // The flag must be set straight after the scroll, which proves a request started on
            // this pass.
            assertTrue(loading.get(rv) as Boolean)
            // The flag clears both when the request fails and when it succeeds.
            StandIn.idleUntil { loading.get(rv) == false }
        }
        // This is the 20 rows of the first page plus the single row of the retried page.
        assertEquals(21, rv.adapter!!.itemCount)
    }

    /** J46: a post whose saved point has no longitude answers the map tap with the invalid-point toast. */
    @Test
    fun postWithHalfAPointRefusesTheMap() {
        InfoKit.login(standIn, "qian")
        // The point string has a latitude before the comma and nothing after it.
        val saved = RetrofitManager.service.addOrUpdateRecuit(mapOf("recruit_post" to "1", "recruit_machineType" to "1",
            "recruit_salary" to "2", "recruit_statement" to "1", "recruit_workNature" to "1", "recruit_experience" to "2",
            "recruit_needType" to "1", "recruit_contactName" to "王经理", "recruit_contactPhone" to "13800000009",
            "recruit_address" to "北京市", "recruit_deadline" to "1", "recruit_point" to "39.9,")).blockingFirst().body as Map<*, *>
        // The detail page is opened straight from the saved id, without going through the board.
        val detail = open(FindPersonDetailPage::class.java, Intent().putExtra("dataId", saved["id"].toString()))
        // Once the title shows, the record has loaded, so the tap below sees its saved point.
        StandIn.idleUntil { text(detail, R.id.tv_find_job_title) == "招聘 挖掘机司机" }
        detail.findViewById<View>(R.id.location_view).performClick()
        assertEquals("没有合法的坐标信息", ShadowToast.getTextOfLatestToast())
    }

    /**
     * The three classes select the form, board and detail pages of one kind. The title is the
     * detail header that the filled form should produce.
     */
    private fun findOpenFavourite(formCls: Class<out Activity>, boardCls: Class<out Activity>, detailCls: Class<out Activity>, title: String) {
        // The second login below makes the viewer a different user from the publisher, and the
        // favourite and edit visibility checks depend on that.
        InfoKit.login(standIn, "qian")
        val form = open(formCls)
        loaded(form)
        fill(form)
        form.findViewById<View>(R.id.btn_to_submit).performClick()
        // Submitting is complete once the form finishes itself.
        StandIn.idleUntil { form.isFinishing }

        InfoKit.login(standIn, "sun")
        val board = open(boardCls)
        val rv = board.findViewById<RecyclerView>(R.id.info_data_list)
        // With no filter set, the board shows the one record just published.
        StandIn.idleUntil { rv.adapter!!.itemCount == 1 }
        // Choosing a work type that the form did not use empties the list, which shows the filter
        // reaches the query.
        pick(board.findViewById(R.id.btn_work), "装载机司机")
        StandIn.idleUntil { rv.adapter!!.itemCount == 0 }
        pick(board.findViewById(R.id.btn_work), "挖掘机司机")
        pick(board.findViewById(R.id.btn_salary), "8000-12000")
        pick(board.findViewById(R.id.btn_area), "广东省")
        // Matching work type, the salary from fill and the province of the address picked in fill
        // bring the record back.
        StandIn.idleUntil { rv.adapter!!.itemCount == 1 }
        // The first two row texts are the work type and the full address returned by the map page
        // in fill.
        assertEquals(listOf("挖掘机司机", "广东省深圳市南山区科技园"), rows(rv)[0].take(2))
        // Moving the area away and back checks that the area filter by itself both removes and
        // restores the row.
        pick(board.findViewById(R.id.btn_area), "北京市")
        StandIn.idleUntil { rv.adapter!!.itemCount == 0 }
        pick(board.findViewById(R.id.btn_area), "广东省")
        StandIn.idleUntil { rv.adapter!!.itemCount == 1 }

        // This call is only for its layout side effect, since getChildAt below needs laid-out
        // children.
        rows(rv)
        rv.getChildAt(0).performClick()
        val detail = next(board, detailCls)
        StandIn.idleUntil { text(detail, R.id.tv_find_job_title) == title }
        // The dial button shows the contact name set in fill.
        assertEquals("王师傅", text(detail, R.id.btn_dial))
        detail.findViewById<View>(R.id.btn_dial).performClick()
        // The tap starts a tel: intent carrying the phone set in fill.
        assertEquals("tel:13912345678", shadowOf(detail).nextStartedActivity.dataString)
        detail.findViewById<View>(R.id.location_view).performClick()
        // The map tap passes the latitude that fill handed back from the map page, carried through
        // the save and the load.
        assertEquals(22.54, shadowOf(detail).nextStartedActivity.getDoubleExtra(LocationViewPage.LAT, 0.0), 0.0)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.fav_view_layout).visibility)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.edit_view_layout).visibility)
        detail.findViewById<View>(R.id.fav_view_layout).performClick()
        // The favourite round trip is done once the image becomes selected.
        StandIn.idleUntil { detail.findViewById<ImageView>(R.id.fav_image).isSelected }
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast())

        // Reopening with the same intent creates a new activity. A selected image here therefore
        // comes from reloaded data, not from view state.
        val again = open(detailCls, detail.intent)
        StandIn.idleUntil { text(again, R.id.tv_find_job_title) == title }
        assertTrue(again.findViewById<ImageView>(R.id.fav_image).isSelected)
    }
}
