/*
 * Helpers shared by the start-area tests. They seed users, verification, needs and machines
 * through the app's own RetrofitManager calls plus StandIn platform requests, build MainActivity
 * on a tab, and read which screen a click opened. login hands the user to ManagerData, and the
 * seeding helpers after it act for that user. settle and until pump the main looper so replies
 * reach the views and layouts run.
 */
package com.calvilix.manager.start

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.*
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.calvilix.manager.*
import com.calvilix.manager.datamodel.login.UserInfo
import com.quasaren.qhddonation.net.RetrofitManager
import java.time.Duration
import java.util.concurrent.locks.LockSupport
import okhttp3.*
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Steps the area's tests share: a logged-in user, the main tabs, what a screen opened. */
object Screens {
    /** A user the platform creates, logged in through the app's own login call. */
    fun login(s: StandIn, name: String): UserInfo {
        // The phone number gets a random four-digit suffix for each account created.
        s.platform("platform/account?username=$name&pwd=pw&name=$name&phone=1380000${(1000..9999).random()}")
        // The login reply's body also goes to ManagerData, so the app runs as this user. body!!
        // fails if the reply has none.
        return RetrofitManager.service.userLogin(name, "pw").blockingFirst().body!!.also { ManagerData.onLogin(it) }
    }

    /** Person (and company) verification the user submits and the platform approves. */
    fun verify(s: StandIn, u: UserInfo, company: Boolean) {
        RetrofitManager.service.personalSubmit(mapOf("id_card_front" to "f.png", "id_card_name" to "张三",
            "id_card_number" to "110101199001011234")).blockingFirst()
        // The platform approves the person check. The company step runs after it, and only when
        // company is true.
        s.platform("platform/verify/person?userid=${u.userid}&pass=1")
        if (!company) return
        RetrofitManager.service.submitCompnayAuth(mapOf("file_url" to "l.png", "name" to "北京三建", "reg_num" to "91110000")).blockingFirst()
        s.platform("platform/verify/company?userid=${u.userid}&pass=1")
    }

    /** MainActivity on tab [tab], after its first loads. */
    fun main(tab: Int = 0): MainActivity {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // tab counts the children of tab_layout, so 0 is the first tab.
        a.findViewById<ViewGroup>(R.id.tab_layout).getChildAt(tab).performClick()
        settle()
        return a
    }

    /**
     * Finds the first fragment of type T. requireView throws once that fragment's view is
     * destroyed.
     */
    inline fun <reified T : Fragment> MainActivity.page(): View =
        supportFragmentManager.fragments.first { it is T }.requireView()

    /** Runs the main looper (and clock) a while, so replies arrive and layouts run. */
    fun settle() = repeat(40) {
        // Each round advances the looper clock by 10 ms and sleeps 15 ms of real time for
        // background replies, so 40 rounds give 400 ms and 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        LockSupport.parkNanos(15_000_000)
    }

    /** Waits for [done] while requests run, then lets layouts run. */
    fun until(done: () -> Boolean) {
        StandIn.idleUntil(done)
        settle()
    }

    /**
     * Robolectric removes the intent it returns, so each call reads the next one.
     */
    fun opened(a: Activity): Intent = shadowOf(a).nextStartedActivity

    /**
     * shortClassName can keep package parts, such as
     * .uis.activities.common.SingleTBWebViewActivity, so only the part after the last dot is kept.
     */
    val Intent.page get() = component!!.shortClassName.substringAfterLast('.')

    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    fun click(v: View, id: Int) = v.findViewById<View>(id).performClick()

    /** A need the logged-in manager saves; with publish, handed to the platform (need/submit), which approves it. */
    fun publishNeed(s: StandIn, name: String, publish: Boolean = true, crane: Boolean = false): String {
        // One row always; with crane, a second row of type 3 and size 71. The closing bracket
        // comes in either branch.
        val dto = """[{"type_id":1,"type_size":51,"number":2,"unit":1,"total":"30","start_time":"2024-06-01","norm":"20吨"}""" +
            (if (crane) """,{"type_id":3,"type_size":71,"number":1,"unit":1,"total":"10","start_time":"2024-06-01"}]""" else "]")
        val id = RetrofitManager.service.submitNeedsPost(mapOf("project_name" to name, "address" to "北京市朝阳区",
            "pay_type" to "4", "work_condition" to "夜间施工", "dtolist" to dto)).blockingFirst().body!!.need_id
        // Without publish, the need is only saved.
        if (!publish) return id
        // Submitted for review, then approved by the platform.
        RetrofitManager.service.submitGJNeeds(id).blockingFirst()
        s.platform("platform/need/review?need_id=$id&pass=1")
        return id
    }

    /** The id of the first machine row of a need of the logged-in manager. */
    fun needRow(needId: String) = RetrofitManager.service.getProjectNeedDetailInfo(needId).blockingFirst().body!!.need_detail[0].needs_detail_id

    /** A machine the owner saves (savebase) and the platform approves (pass) or rejects. */
    fun machine(s: StandIn, name: String, type: Int, size: Int, pass: Boolean? = true): String {
        // trimMargin strips the leading | of the second line. The first line has none and stays as
        // written.
        val json = """{"name":"$name","brand":"三一","model":"SY75C","address":"北京市朝阳区","type":$type,"size":$size,
            |"standard":"国四","quotedPrice":[{"price":800,"unit":1}]}""".trimMargin()
        val id = RetrofitManager.service.saveMachine(RequestBody.create(MediaType.parse("application/json"), json))
            .blockingFirst().body!!.machine_id
        // A null pass skips the review, so the machine stays unapproved. false rejects it with a
        // reason.
        if (pass != null) s.platform("platform/machine/review?machine_id=$id&pass=${if (pass) 1 else 0}&reason=铭牌不清")
        return id
    }
}
