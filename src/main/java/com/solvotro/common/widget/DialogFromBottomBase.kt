/*
 * Base dialog that loads a shared layout with a title, a content area and cancel and confirm
 * buttons, and docks itself full width at the bottom edge. Subclasses call super.onCreate first,
 * then add their views to mContentLayout. The view fields stay null until onCreate. Cancel
 * dismisses the dialog, while confirm only calls onConfirmClicked, which must dismiss the dialog
 * itself if it should close.
 */
package com.solvotro.common.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.calvilix.manager.R

abstract class DialogFromBottomBase(context: Context) :
    Dialog(context, R.style.ActionDialogStyle) {

    protected var mCancelBtn: Button? = null
    protected var mConfirmBtn: Button? = null
    protected var mTitleView: TextView? = null
    protected var mContentLayout: LinearLayout? = null

    /**
     * Only works after onCreate has set the layout, because findViewById finds nothing before
     * that.
     */
    protected fun hideTitleView() {
        findViewById<View>(R.id.top_view)?.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_from_bottom_base)

        mCancelBtn = findViewById(R.id.cancel_btn)
        mConfirmBtn = findViewById(R.id.confirm_btn)
        mTitleView = findViewById(R.id.title_view)
        mContentLayout = findViewById(R.id.content_layout)

        val window = window;
        window?.setGravity(Gravity.BOTTOM)
        // The !! throws if the dialog has no window.
        val lp: WindowManager.LayoutParams = window!!.attributes;
        lp.y = 0;//设置Dialog距离底部的距离
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.attributes = lp;

        mCancelBtn?.setOnClickListener {
            dismiss()
        }

        mConfirmBtn?.setOnClickListener {
            onConfirmClicked()
        }


    }
    protected abstract fun onConfirmClicked()
}
