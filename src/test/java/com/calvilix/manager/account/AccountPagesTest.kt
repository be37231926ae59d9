/*
 * Robolectric tests for account pages reached after login: app settings, tax certificates and the
 * account info page. Each test logs in through AccountTest.loginAs and seeds server data with
 * standIn.platform. It then opens the page with open, drives it by clicks, and checks toasts,
 * started activities and rows in standIn.server.store. Dialogs are reached with
 * ShadowDialog.getLatestDialog right after the click that shows them.
 */
package com.calvilix.manager.account

import android.view.View
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvilix.manager.R
import com.calvilix.manager.StandIn
import com.calvilix.manager.uis.activities.common.AppSettingPage
import com.calvilix.manager.uis.activities.common.SingleTBWebViewActivity
import com.calvilix.manager.uis.activities.mine.MyAccountInfoPage
import com.calvilix.manager.uis.activities.mine.MyFillTaxPage
import com.solvotro.common.widget.loopview.LoopView
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AccountPagesTest : AccountTest() {
    /**
     * Counts the store's cancellations rows for the user; the unregister steps expect 0 after
     * cancelling the dialog and 1 after confirming it.
     */
    private fun cancellations(userid: String) = standIn.server.store.find("cancellations", "userid", userid).size

    @Test
    fun j11_settings() {
        loginAs("zhao")
        var settings = open<AppSettingPage>()
        settings.click(R.id.layout_to_privacy)
        assertEquals("隐私政策", shadowOf(settings).nextStartedActivity.getStringExtra(SingleTBWebViewActivity.EXTRA_TITLE))
        val switch = settings.findViewById<Switch>(R.id.open_personal_info)
        assertTrue(switch.isChecked)
        switch.isChecked = false
        // Reopening the page as the same user shows the switch off, so the change is kept; the
        // next login as qian sees it on again, so it does not carry over to another user.
        assertFalse(open<AppSettingPage>().findViewById<Switch>(R.id.open_personal_info).isChecked)
        val qian = loginAs("qian")
        settings = open()
        assertTrue(settings.findViewById<Switch>(R.id.open_personal_info).isChecked)

        settings.click(R.id.layout_to_unregister)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_neg).performClick()
        // Runs any work posted by the negative click before checking that no cancellation was
        // stored.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(0, cancellations(qian.userid))
        settings.click(R.id.layout_to_unregister)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_pos).performClick()
        StandIn.idleUntil { toast() == "申请提交成功" }
        assertEquals(1, cancellations(qian.userid))
    }

    @Test
    fun j12_taxCertificates() {
        loginAs("sun")
        open<MyFillTaxPage>()
        StandIn.idleUntil { toast() == "没有获取到数据" }

        val zhou = loginAs("zhou")
        // Three certificates across two companies and two years; the page must list all three and
        // show the year selector.
        standIn.platform("platform/dutypaid?userid=${zhou.userid}&company=华建工程&year=2022&quarter=4")
        standIn.platform("platform/dutypaid?userid=${zhou.userid}&company=华建工程&year=2023&quarter=1")
        standIn.platform("platform/dutypaid?userid=${zhou.userid}&company=东方路桥&year=2023&quarter=2")
        val page = open<MyFillTaxPage>()
        val list = page.findViewById<RecyclerView>(R.id.data_list_view)
        StandIn.idleUntil { list.adapter!!.itemCount == 3 }
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.selction_view).visibility)

        page.click(R.id.selction_view)
        val dialog = ShadowDialog.getLatestDialog()
        // Wheel position 1 selects the year that holds two of the three certificates, so after
        // confirming the list drops from 3 rows to 2 and the second row is the other company's.
        dialog.findViewById<LoopView>(R.id.main_loop).currentPosition = 1
        dialog.findViewById<Button>(R.id.confirm_btn).performClick()
        assertEquals("2023", page.findViewById<TextView>(R.id.selected_year).text.toString())
        // Under Robolectric the list creates no child views until it is measured and laid out, and
        // getChildAt below needs them.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals(2, list.adapter!!.itemCount)
        val row = list.getChildAt(1)
        assertEquals("东方路桥", row.findViewById<TextView>(R.id.tv_company_name).text.toString())
        row.performClick()
        val url = shadowOf(page).nextStartedActivity.getStringExtra(SingleTBWebViewActivity.EXTRA_URL)!!
        // Downloads the URL handed to the web page and checks that it is a PDF naming the chosen
        // quarter.
        val pdf = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body()!!.string()
        assertTrue(pdf.startsWith("%PDF") && "2023 Q2" in pdf)
    }

    @Test
    fun j13_myAccountPageOpens() {
        loginAs("wu")
        assertFalse(open<MyAccountInfoPage>().isFinishing)
    }
}
