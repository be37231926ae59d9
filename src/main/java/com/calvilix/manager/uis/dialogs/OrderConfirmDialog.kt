/*
 * Confirmation dialog that shows a message and an optional title, and reports the user's choice as
 * a Boolean through IDataBack.
 */
package com.calvilix.manager.uis.dialogs

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.calvilix.manager.R
import com.solvotro.base.DialogExBase
import com.solvotro.common.nxinterface.IDataBack

class OrderConfirmDialog(context: Context, var msg: String, var result: IDataBack<Boolean>,var msg2:String="") :
    DialogExBase(context) {
    override fun getViewLayout(): Int
        = R.layout.dialog_order_confirm_page

    override fun initViewData() {
        setCanceledOnTouchOutside(true)
        // Each button dismisses first, then reports false for cancel or true for confirm; tapping
        // outside closes the dialog without calling result.
        findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            dismiss()
            result.take(false)
        }
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            dismiss()
            result.take(true)
        }
        findViewById<TextView>(R.id.tv_msg).text = msg
        findViewById<TextView>(R.id.tv_title).text=msg2
        // An empty msg2, the default, hides the title view.
        if (msg2.isEmpty()){
            findViewById<TextView>(R.id.tv_title).visibility=View.GONE
        }
    }
}
