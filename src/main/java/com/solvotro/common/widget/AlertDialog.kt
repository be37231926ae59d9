/*
 * The view and the dialog are lateinit and created only in builder(), so any setter called before
 * builder() throws. Each builder() call inflates a fresh layout.
 */
package com.solvotro.common.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.calvilix.manager.R

/**
 * Confirm box with a title, a message and two buttons; each button runs its listener and closes
 * the box. Call builder() first, then the setters, then show().
 */
class AlertDialog(private val context: Context) {
    private lateinit var dialog: Dialog
    private lateinit var view: View

    fun builder(): AlertDialog {
        // Inflated with no parent, so the dialog's window supplies the layout parameters.
        view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null)
        dialog = Dialog(context, R.style.NXCustomDialogStyle)
        dialog.setContentView(view)
        return this
    }

    fun setTitle(title: String?): AlertDialog {
        view.findViewById<TextView>(R.id.tv_title).text = title
        return this
    }

    fun setMsg(msg: String?): AlertDialog {
        view.findViewById<TextView>(R.id.tv_msg).text = msg
        return this
    }

    fun setNegativeButton(text: String?, listener: View.OnClickListener?): AlertDialog = button(R.id.btn_neg, text, listener)

    fun setPositiveButton(text: String?, listener: View.OnClickListener?): AlertDialog = button(R.id.btn_pos, text, listener)

    private fun button(id: Int, text: String?, listener: View.OnClickListener?): AlertDialog {
        val btn = view.findViewById<Button>(id)
        btn.text = text
        // Forced visible here, so a button that is never set keeps whatever visibility the layout
        // gives it.
        btn.visibility = View.VISIBLE
        // A null listener is allowed; the button then only closes the dialog.
        btn.setOnClickListener {
            listener?.onClick(it)
            // The dialog closes after the listener runs, so the listener still sees it showing.
            dialog.dismiss()
        }
        return this
    }

    fun show() {
        dialog.show()
    }
}
