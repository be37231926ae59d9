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
        assertFalse(open<AppSettingPage>().findViewById<Switch>(R.id.open_personal_info).isChecked)
        val qian = loginAs("qian")
        settings = open()
        assertTrue(settings.findViewById<Switch>(R.id.open_personal_info).isChecked)

        settings.click(R.id.layout_to_unregister)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_neg).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(0, cancellations(qian.userid))
        settings.click(R.id.layout_to_unregister)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_pos).performClick()
        StandIn.idleUntil { toast() == "申请提交成功" }
        assertEquals(1, cancellations(qian.userid))
    }

    @Test
    fun j13_myAccountPageOpens() {
        loginAs("wu")
        assertFalse(open<MyAccountInfoPage>().isFinishing)
    }
}
