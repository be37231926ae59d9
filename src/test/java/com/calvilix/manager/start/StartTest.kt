/*
 * Checks the launch flow under Robolectric: the start page's privacy warning until it is
 * confirmed, a tab bar and pager that follow each other, and an update check that downloads a
 * newer APK and hands it to the installer. Each test gets a fresh StandIn with
 * ManagerData.onLogout() already called, and stops it in tearDown. Repeated Screens.opened calls
 * on one activity give the intents it started, in the order they were started.
 */
package com.calvilix.manager.start

import android.content.Intent
import android.os.*
import android.provider.Settings
import android.view.*
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.calvilix.manager.*
import com.calvilix.manager.start.Screens.opened
import com.calvilix.manager.start.Screens.settle
import com.calvilix.manager.uis.activities.common.SingleTBWebViewActivity
import com.calvilix.manager.uis.fragment.MineFragment
import com.calvilix.normal.dialog.*
import com.calvilix.normal.update.UpdateManager
import java.io.File
import java.time.Duration
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val standIn = StandIn().also { ManagerData.onLogout() }

    @After
    fun tearDown() = standIn.stop()

    // setup() runs create, start, postCreate, resume and visible, so the returned page can be
    // clicked at once.
    private fun launch(): StartConfirmPage = Robolectric.buildActivity(StartConfirmPage::class.java).setup().get()

    @Test
    fun firstLaunchWarnsAcceptOpensTabsNextLaunchGoesOn() {
        val first = launch()
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.warning_view).visibility)
        first.findViewById<View>(R.id.tv_agreement).performClick()
        assertEquals("隐私政策", opened(first).getStringExtra(SingleTBWebViewActivity.EXTRA_TITLE))
        first.findViewById<View>(R.id.btn_confirm).performClick()
        assertTrue(first.isFinishing)
        assertEquals(MainActivity::class.java.name, opened(first).component!!.className)

        // The confirm tap above stored the acceptance, so this second page skips the warning and
        // opens MainActivity by itself after a delay.
        val next = launch()
        assertEquals(View.GONE, next.findViewById<View>(R.id.warning_view).visibility)
        assertNull(shadowOf(next).nextStartedActivity)
        // idleFor moves the paused main looper's clock on by one second and runs every task that
        // falls due, including that delayed forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(MainActivity::class.java.name, opened(next).component!!.className)
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun tabBarAndPagerStayInStep() {
        val main = Screens.main()
        val tabs = main.findViewById<ViewGroup>(R.id.tab_layout)
        assertEquals(listOf("首页", "项目管理", "机械管理", "我的"), (0 until 4).map { (tabs.getChildAt(it) as TextView).text.toString() })
        tabs.getChildAt(3).performClick()
        settle()
        val pager = main.findViewById<ViewPager>(R.id.main_viewpager)
        assertEquals(3, pager.currentItem)
        assertTrue(main.supportFragmentManager.fragments.first { it is MineFragment }.isResumed)
        // ViewPager reports the new page from inside setCurrentItem, so the tab selection is
        // checked without settle().
        pager.currentItem = 1
        assertTrue(tabs.getChildAt(1).isSelected)
        assertFalse(tabs.getChildAt(3).isSelected)
    }

    @Test
    fun newerVersionIsDownloadedAndHandedToTheInstallerLatestDoesNothing() {
        standIn.platform("platform/release?ver=1.1.0&info=修复已知问题")
        // With the notice already accepted, the start page opens MainActivity after its delay
        // instead of showing the warning.
        com.solvotro.common.utils.SharePrefManager.setBoolean("is_confirm", true)
        val start = launch()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val controller = Robolectric.buildActivity(MainActivity::class.java, opened(start)).setup()
        val main = controller.get()
        StandIn.idleUntil { ShadowDialog.getLatestDialog() is DialogForUpdateInfo }
        val notice = ShadowDialog.getLatestDialog()
        assertEquals("V1.1.0", notice.findViewById<TextView>(R.id.tv_show_ver).text.toString())
        assertEquals("修复已知问题", notice.findViewById<TextView>(R.id.update_content).text.toString())

        // installing apps is off: the settings round trip turns it on, and the download goes on
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        notice.findViewById<View>(R.id.btn_to_confirm).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_pos).performClick()
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, opened(main).action)
        // Granting the permission and then pausing and resuming MainActivity stands for coming
        // back from that settings screen.
        shadowOf(main.packageManager).setCanRequestPackageInstalls(true)
        controller.pause().resume()
        // peekNextStartedActivity leaves the intent queued, so opened(main) below still gets it.
        StandIn.idleUntil { shadowOf(main).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        assertTrue(ShadowDialog.getShownDialogs().any { it is DialogForUpgradeProgressInfo })
        val install = opened(main)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.calvilix.manager.fileprovider", install.data!!.authority)
        // Only lengths are compared: the saved APK against the uploaded file behind the url that a
        // ver=1.0.0 release query returns.
        val apk = File(main.externalCacheDir, "download/honglonglong_apk.apk")
        assertEquals(standIn.server.uploadPath(standIn.platform("platform/release?ver=1.0.0")["url"].asString).toFile().length(), apk.length())

        ShadowDialog.reset()
        val again = Screens.main()
        // mUpdateInfo is private, so it is read by reflection; once it is set, the new screen's
        // check has its reply, so the missing dialog is not just a reply still on its way.
        val reply = UpdateManager::class.java.getDeclaredField("mUpdateInfo").apply { isAccessible = true }
        StandIn.idleUntil { reply.get(again.mUpdateManager) != null }
        assertNull(ShadowDialog.getLatestDialog())
    }
}
