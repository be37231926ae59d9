package com.calvilix.manager

import android.webkit.WebView
import android.widget.TextView
import com.calvilix.manager.uis.activities.common.AppAboutPage
import com.calvilix.manager.uis.activities.common.SingleTBWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BasePagesTest {
    @Test
    fun aboutPageShowsVersionAndWebPageShowsTitleAndLoadsUrl() {
        val about = Robolectric.buildActivity(AppAboutPage::class.java).setup().get()
        assertEquals(BuildConfig.VERSION_NAME, about.findViewById<TextView>(R.id.tv_version_info).text.toString())

        about.gotoWebView("用户协议", "https://www.appsite.example/agreement.html")
        val opened = shadowOf(about).nextStartedActivity
        assertEquals(SingleTBWebViewActivity::class.java.name, opened.component!!.className)
        val web = Robolectric.buildActivity(SingleTBWebViewActivity::class.java, opened).setup().get()
        assertEquals("用户协议", web.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("https://www.appsite.example/agreement.html", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }
}
