/*
 * Checks read-only info screens that need no login. The news list reloads when its type radio
 * buttons change, and its rows open the in-app web page. The service and recruit pages are checked
 * through the model that Glide was asked to load rather than through pixels. Each page reads
 * whatever the StandIn backend serves.
 */
package com.calvilix.manager.infos

import android.widget.ImageView
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.Request
import com.calvilix.manager.R
import com.calvilix.manager.StandIn
import com.calvilix.manager.infos.InfoKit.next
import com.calvilix.manager.infos.InfoKit.open
import com.calvilix.manager.infos.InfoKit.rows
import com.calvilix.manager.uis.activities.common.SingleTBWebViewActivity
import com.calvilix.manager.uis.activities.infos.NewsInfoPage
import com.calvilix.manager.uis.activities.infos.RecuitInfoPage
import com.calvilix.manager.uis.activities.infos.ServiceInfoPage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewsAndServiceTest {
    private val standIn = StandIn()

    @After
    fun tearDown() = standIn.stop()

    /** J47: news of each type from the backend; an article opens in the in-app web page. */
    @Test
    fun newsByTypeAndArticleOpensInWebPage() {
        val page = open(NewsInfoPage::class.java)
        val list = page.findViewById<RecyclerView>(R.id.info_data_list)
        // Waits on the page's own data list, which the first load fills with three articles.
        StandIn.idleUntil { page.dataList.size == 3 }
        // Each news row's texts are the title followed by the date.
        assertEquals(listOf("工程机械行业上半年销量回升", "2024-06-30"), rows(list)[0])
        // Choosing the second type reloads the list, which then holds two articles.
        page.findViewById<RadioButton>(R.id.rb_type_1).performClick()
        StandIn.idleUntil { page.dataList.size == 2 }
        assertEquals("某市政道路项目租用压路机案例", rows(list)[0][0])

        // The second row of the second type. Its title and URL reach the web page through the
        // started intent.
        list.getChildAt(1).performClick()
        val web = next(page, SingleTBWebViewActivity::class.java)
        assertEquals("桥梁工地起重机调度案例", web.findViewById<android.widget.TextView>(R.id.tv_title).text)
        assertEquals("https://news.example/case/5.html", web.intent.getStringExtra(SingleTBWebViewActivity.EXTRA_URL))
    }

    /** J48: the service page's switch changes its bottom image; the recruit info page shows its image. */
    @Test
    fun servicePageSwitchAndRecruitInfoPage() {
        val service = open(ServiceInfoPage::class.java)
        // The default check shows imgUrl1. Switching to check_type_1 and back swaps the model each
        // time.
        assertEquals(service.imgUrl1, model(service, R.id.demo_image_bottom))
        service.findViewById<RadioButton>(R.id.check_type_1).performClick()
        assertEquals(service.imgUrl2, model(service, R.id.demo_image_bottom))
        service.findViewById<RadioButton>(R.id.check_type_0).performClick()
        assertEquals(service.imgUrl1, model(service, R.id.demo_image_bottom))

        val recruit = open(RecuitInfoPage::class.java)
        assertEquals("https://file.example/newPng/partnet.png", model(recruit, R.id.demo_image))
    }

    /** What Glide was asked to load into an image view. */
    private fun model(a: android.app.Activity, id: Int): Any? {
        // Glide keeps its request in the view's tag under this id. The cast fails if no load was
        // started.
        val request = a.findViewById<ImageView>(id).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) as Request
        // The request's private model field holds the object passed to load(), read here by
        // reflection.
        return request.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(request)
    }
}
