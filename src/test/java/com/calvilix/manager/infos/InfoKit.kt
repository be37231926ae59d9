/*
 * Every helper reads Robolectric's record of what happened last: the latest dialog, the next
 * started intent, or a child's result. Each one must therefore run right after the click that
 * caused it and before another click replaces it. Login state is set once through SharePrefManager
 * and ManagerData, and every page opened afterwards shares it.
 */
package com.calvilix.manager.infos

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvilix.manager.ManagerData
import com.calvilix.manager.R
import com.calvilix.manager.StandIn
import com.quasaren.qhddonation.net.RetrofitManager
import com.solvotro.common.utils.SharePrefManager
import com.solvotro.common.widget.loopview.LoopView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Steps shared by the infos tests: log in, open a page, pick in a wheel dialog, read list rows, fill a resume/position form. */
object InfoKit {
    fun login(s: StandIn, name: String) {
        // Initialised on every login so that SharePrefManager is bound to the Robolectric
        // application before onLogin runs.
        SharePrefManager.init(RuntimeEnvironment.getApplication(), "com.calvilix.manager")
        // Creates the account through the StandIn platform. The phone suffix comes from the name's
        // hashCode: a hashCode of 12345 gives 12345 % 9000 = 3345, plus 1000, which is 4345.
        s.platform("platform/account?username=$name&pwd=pw&phone=1380000${name.hashCode() % 9000 + 1000}")
        // Blocks on the first reply. body!! fails the test when the reply carries no body.
        ManagerData.onLogin(RetrofitManager.service.userLogin(name, "pw").blockingFirst().body!!)
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views exist and
     * its first requests have started when this returns.
     */
    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(cls, intent).setup().get()

    /** The activity the page started last, opened with the intent it was given. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // Reading the next started intent removes it from the queue, so a second call returns the
        // intent started after it.
        val i = shadowOf(from).nextStartedActivity
        // If the page started a different class, the check fails and shows the intent.
        check(i.component!!.className == cls.name) { i.toString() }
        return open(cls, i)
    }

    /** Hands [child]'s result back to [parent], as the system does when the child finishes. */
    fun back(parent: Activity, child: Activity) =
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)

    /** Taps [view], then chooses [name] in the wheel dialog it opens and confirms. */
    fun pick(view: View, name: String) {
        view.performClick()
        // This assumes the click showed its dialog synchronously. getLatestDialog returns
        // whichever dialog was shown last.
        val d = ShadowDialog.getLatestDialog()
        val wheel = d.findViewById<LoopView>(R.id.main_loop)
        // A name missing from the wheel fails with the wheel's items listed, instead of setting
        // position -1.
        wheel.currentPosition = wheel.items.indexOf(name).also { check(it >= 0) { "$name not in ${wheel.items}" } }
        d.findViewById<View>(R.id.confirm_btn).performClick()
    }

    /** The list's rows, laid out, each as the texts of its TextViews. */
    fun rows(rv: RecyclerView): List<List<String>> {
        // A fixed 1080 by 4000 frame makes RecyclerView create its children. Without a layout,
        // childCount stays 0, and only rows that fit in 4000 pixels are returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { texts(rv.getChildAt(it)) }
    }

    /**
     * Walks the tree depth first, so texts come in layout order. Views that are neither TextViews
     * nor groups add nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** The choices of one resume/position form, by field view. */
    val choices = listOf(R.id.tv_job_work to "挖掘机司机", R.id.tv_job_machine_size to "挖掘机", R.id.tv_job_salary to "8000-12000",
        R.id.tv_job_pay_type to "月结", R.id.tv_job_work_nature to "全职", R.id.tv_job_jyyq to "3-5年",
        R.id.tv_job_need_number to "2-5人", R.id.tv_job_project_tag to "土方工程", R.id.tv_job_valid_date to "30天")

    /** Fills a loaded input page: every choice but [skip], an address picked on the map page, contact and phone. */
    fun fill(form: Activity, skip: Int = 0) {
        // Fields whose view is absent on this form are skipped. A skip of 0 matches no id, so
        // every choice is picked.
        for ((id, name) in choices) if (id != skip) form.findViewById<View>(id)?.let { pick(it, name) }
        form.findViewById<View>(R.id.other_cb1).performClick()
        form.findViewById<View>(R.id.tv_job_location).performClick()
        // The location field starts the map page for a result. Here the result is fed straight
        // back without running that page.
        val map = shadowOf(form).nextStartedActivityForResult
        shadowOf(form).receiveResult(map.intent, Activity.RESULT_OK, Intent().putExtra("lat", "22.54").putExtra("lng", "113.93")
            .putExtra("addr", "广东省深圳市南山区科技园").putExtra("adcode", "440305"))
        // Contact and phone are set directly as text rather than typed.
        form.findViewById<TextView>(R.id.tv_job_contact).text = "王师傅"
        form.findViewById<TextView>(R.id.tv_job_phone).text = "13912345678"
    }

    /** Waits for an input page's option lists, the point its submit button shows. */
    fun loaded(form: Activity) = StandIn.idleUntil { form.findViewById<View>(R.id.btn_to_submit).visibility == View.VISIBLE }
}
