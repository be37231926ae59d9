/*
 * Shows a dialog that lists the given strings and passes true to the IDataBack callback once the
 * user confirms. initViewData fills the list with pull-refresh and load-more turned off and sets
 * its minimum height from the item count. It also starts a countdown that relabels the confirm
 * button each second and enables the button when the countdown ends. Clicking the button dismisses
 * the dialog before the callback runs, and dismiss cancels the countdown before closing.
 */
package com.calvilix.manager.uis.dialogs

import android.content.Context
import android.os.CountDownTimer
import androidx.recyclerview.widget.LinearLayoutManager
import com.calvilix.manager.R
import com.solvotro.base.DialogExBase
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.utils.dip2px
import com.solvotro.common.widget.recyclerview.adapter.CommonAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder
import kotlinx.android.synthetic.main.dialog_auth_reminder_page.*

class AuthConfirmDialog(context: Context, var list: List<String>, var result: IDataBack<Boolean>) : DialogExBase(context) {

    protected override fun getViewLayout(): Int
        = R.layout.dialog_auth_reminder_page

    override fun initViewData() {
        setCanceledOnTouchOutside(true)
        list_view.setPullRefreshEnabled(false)
        list_view.setLoadingMoreEnabled(false)
        list_view.setLayoutManager(LinearLayoutManager(context))
        list_view.setAdapter(StringItemAdpater())
        // Allows 41 dp per item: three items give a 123 dp minimum, which dip2px converts to
        // pixels.
        list_view.setMinimumHeight(dip2px(list_view, 41 * list.size.toFloat()))
        countDown = object : CountDownTimer(6000, 1000) {

            override fun onFinish() {
                btn_confirm.setText("知道了")
                btn_confirm.setEnabled(true)
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 5999 ms left shows 5.
                val seconds = millisUntilFinished / 1000
                btn_confirm.setText("知道了 (" + seconds.toInt() + ")")
            }
        }
        countDown.start()
        btn_confirm.setOnClickListener {
            dismiss()
            result.take(true)
        }
    }

    override fun dismiss() {
        countDown.cancel()
        super.dismiss()
    }

    inner class StringItemAdpater : CommonAdapter<String>(this@AuthConfirmDialog.context, this@AuthConfirmDialog.list, R.layout.auth_required_item) {

        override fun convert(holder: ViewHolder?, t: String?, position: Int, payloads: MutableList<Any>?) {
            holder!!.setText(R.id.tv_name, t!!)
        }
    }

    // Assigned in initViewData and cancelled in dismiss, so it must be assigned before dismiss
    // runs.
    lateinit var countDown: CountDownTimer


}
