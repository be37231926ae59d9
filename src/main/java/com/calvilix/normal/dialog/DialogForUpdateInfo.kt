/*
 * Shows an update prompt with the new version, package size and release notes, and reports the
 * user's choice through IOnUpadateAction. DialogExBase inflates the layout and then calls
 * initViewData, which blocks cancelling and wires both buttons. Confirm reports index 1 and cancel
 * reports index 0, each with the never-remind checkbox state. In force mode the checkbox is
 * hidden, the cancel button reads as exit, and confirm leaves the dialog open.
 */
package com.calvilix.normal.dialog

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.calvilix.manager.R
import com.solvotro.base.DialogExBase
import java.text.DecimalFormat

class DialogForUpdateInfo(
    val dContext: Activity,
    var mCallBack: IOnUpadateAction?,
    var isForce: Boolean,
    var showCheckBox: Boolean,
    var packageSize: Int,
    var showVer: String,
    var content: String
) : DialogExBase(dContext) {
    override fun getViewLayout(): Int {
        return R.layout.dialog_for_update_info_layout
    }

    override fun initViewData() {
        // Back and outside taps are disabled, so the dialog only closes through the two buttons.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initView()
    }

    private fun initView() {
        if (isForce) {
            findViewById<CheckBox>(R.id.never_remind).visibility = View.GONE
            findViewById<Button>(R.id.btn_to_cancel).text = "退出应用"
        } else {
            findViewById<Button>(R.id.btn_to_cancel).text = "稍后再说"
            findViewById<CheckBox>(R.id.never_remind).visibility = if (showCheckBox) View.VISIBLE else View.GONE
        }
        // The size is divided by 1024 with the fraction kept, then grouped with two decimals; for
        // example, 1536000 shows as 1,500.00.
        val size = packageSize * 1.0 / 1024
        val format = DecimalFormat("#,##0.00")
        findViewById<TextView>(R.id.package_size).text = format.format(size)
        findViewById<TextView>(R.id.update_content).text = content
        findViewById<TextView>(R.id.tv_show_ver).text = ("V$showVer")
        findViewById<Button>(R.id.btn_to_confirm).setOnClickListener { v: View ->
            onConfirmClick(
                v
            )
        }
        findViewById<Button>(R.id.btn_to_cancel).setOnClickListener { v: View ->
            onCancelClick(
                v
            )
        }
    }

    private fun onConfirmClick(v: View?) {
        if (mCallBack != null) {
            // The checkbox is read even when it is GONE, so its current isChecked value is always
            // passed along.
            mCallBack!!.onClick(1, findViewById<CheckBox>(R.id.never_remind).isChecked)
        }
        // A forced update never dismisses on confirm, so the prompt stays up while the caller
        // handles index 1.
        if (!isForce) {
            dismiss()
        }
    }

    private fun onCancelClick(v: View?) {
        if (mCallBack != null) {
            mCallBack!!.onClick(0, findViewById<CheckBox>(R.id.never_remind).isChecked)
        }
        // Cancel dismisses in every mode, including force mode, where the caller receives index 0
        // to act on.
        dismiss()
    }

    interface IOnUpadateAction {
        fun onClick(idx: Int, checked: Boolean)
    }
}
