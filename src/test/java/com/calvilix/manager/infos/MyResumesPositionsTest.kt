/*
 * Takes one user through their own resume or position from start to finish. It starts at an empty
 * list, then makes a create that is refused because one field is empty, then a create that
 * succeeds. It then opens the record to find edit instead of favourite, changes the salary, and
 * deletes the record after a confirm dialog. Each child's result is handed to its parent with
 * InfoKit.back, as the system would on finish, and the parent is polled until it shows the change.
 */
package com.calvilix.manager.infos

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.calvilix.manager.R
import com.calvilix.manager.StandIn
import com.calvilix.manager.infos.InfoKit.back
import com.calvilix.manager.infos.InfoKit.fill
import com.calvilix.manager.infos.InfoKit.loaded
import com.calvilix.manager.infos.InfoKit.next
import com.calvilix.manager.infos.InfoKit.open
import com.calvilix.manager.infos.InfoKit.pick
import com.calvilix.manager.infos.InfoKit.rows
import com.calvilix.manager.infos.InfoKit.text
import com.calvilix.manager.uis.activities.infos.FindJobDetailPage
import com.calvilix.manager.uis.activities.infos.FindPersonDetailPage
import com.calvilix.manager.uis.activities.myposition.MyPositionInputPage
import com.calvilix.manager.uis.activities.myposition.MyPositionListPage
import com.calvilix.manager.uis.activities.myresumes.MyResumeInputPage
import com.calvilix.manager.uis.activities.myresumes.MyResumeListPage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MyResumesPositionsTest {
    private val standIn = StandIn()

    @After
    fun tearDown() = standIn.stop()

    /** J49: create (a required field left empty is refused), edit and delete my resume. */
    @Test
    fun myResumeCreateEditDelete() = createEditDelete(MyResumeListPage::class.java, MyResumeInputPage::class.java,
        FindJobDetailPage::class.java, R.id.tv_job_project_tag, "请选择项目类型", "求职 挖掘机司机")

    /** J50: the same for my position. */
    @Test
    fun myPositionCreateEditDelete() = createEditDelete(MyPositionListPage::class.java, MyPositionInputPage::class.java,
        FindPersonDetailPage::class.java, R.id.tv_job_phone, "请输入联系方式", "招聘 挖掘机司机")

    /**
     * skip names the field emptied before the first submit, and refusal is the toast that must
     * follow. title is the detail header for the filled form.
     */
    private fun createEditDelete(listCls: Class<out Activity>, formCls: Class<out Activity>, detailCls: Class<out Activity>,
                                 skip: Int, refusal: String, title: String) {
        InfoKit.login(standIn, "zhao")
        val list = open(listCls)
        val rv = list.findViewById<RecyclerView>(R.id.data_list_view)
        // A new user has nothing saved, so the empty view marks the end of the first load.
        StandIn.idleUntil { list.findViewById<View>(R.id.empty_view).visibility == View.VISIBLE }

        list.findViewById<View>(R.id.btn_to_add).performClick()
        val form = next(list, formCls)
        loaded(form)
        fill(form)
        // The phone is a typed field and is cleared as text. The wheel fields are cleared through
        // their tag, because the refusal below depends on the submit check reading that tag.
        if (skip == R.id.tv_job_phone) form.findViewById<android.widget.TextView>(skip).text = ""
        else form.findViewById<View>(skip).tag = null
        form.findViewById<View>(R.id.btn_to_submit).performClick()
        // A refused submit shows a toast and keeps the form open.
        assertEquals(refusal, ShadowToast.getTextOfLatestToast())
        assertFalse(form.isFinishing)
        // A second fill restores the cleared field and picks the other fields again with the same
        // values.
        fill(form)
        form.findViewById<View>(R.id.btn_to_submit).performClick()
        StandIn.idleUntil { form.isFinishing }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        // The form's result is handed to the list as the system would hand it, and the list is
        // then expected to show the new record.
        back(list, form)
        StandIn.idleUntil { rv.adapter!!.itemCount == 1 }
        // The row's first text is the work type chosen in fill.
        assertEquals("挖掘机司机", rows(rv)[0][0])

        rv.getChildAt(0).performClick()
        val detail = next(list, detailCls)
        StandIn.idleUntil { text(detail, R.id.tv_find_job_title) == title }
        // The owner sees edit and not favourite, the reverse of what another user sees on the
        // boards.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.edit_view_layout).visibility)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.fav_view_layout).visibility)
        detail.findViewById<View>(R.id.edit_view_layout).performClick()
        val edit = next(detail, formCls)
        loaded(edit)
        // The edit form comes back filled with the saved values.
        assertEquals("8000-12000", text(edit, R.id.tv_job_salary))
        pick(edit.findViewById(R.id.tv_job_salary), "12000以上")
        edit.findViewById<View>(R.id.btn_to_submit).performClick()
        StandIn.idleUntil { edit.isFinishing }
        back(detail, edit)
        // The detail content joins experience and salary with a bar, so the new salary appears
        // once the detail reloads.
        StandIn.idleUntil { text(detail, R.id.tv_find_job_content) == "3-5年|12000以上" }

        detail.findViewById<View>(R.id.del_view_layout).performClick()
        // btn_pos on the confirm dialog is what sends the delete.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_pos).performClick()
        StandIn.idleUntil { detail.isFinishing }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        back(list, detail)
        // Both the empty adapter and the visible empty view are awaited, so the list has finished
        // reloading rather than just clearing.
        StandIn.idleUntil { rv.adapter!!.itemCount == 0 && list.findViewById<View>(R.id.empty_view).visibility == View.VISIBLE }
    }
}
