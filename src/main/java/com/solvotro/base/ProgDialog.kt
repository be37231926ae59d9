/*
 * A loading dialog that cannot be cancelled, with a spinning image and a message. The message is
 * set when the dialog is created and can be replaced later with updateMessage.
 */
package com.solvotro.base

import android.content.Context
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.calvilix.manager.R

/**
 * 进度框
 */
class ProgDialog(context: Context?, private val mMessage: String) : DialogExBase(context!!) {

    override fun getViewLayout(): Int {

        return R.layout.dialog_progress_layout
    }

    override fun initViewData() {

        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // The animation comes from R.anim.loading_animation and starts on the image as soon as the
        // layout is set.
        val loadingAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loading_animation)
        findViewById<ImageView>(R.id.img).startAnimation(loadingAnimation)
        findViewById<TextView>(R.id.text_message).text = mMessage

    }


    /**
     * The new text is set inside a post on the message view, so it is applied on that view's
     * queue; any exception there is swallowed and the old text stays.
     */
    fun updateMessage(msg: String?) {
        findViewById<TextView>(R.id.text_message).post {
            try {
                findViewById<TextView>(R.id.text_message).text = msg
            } catch (e: Exception) {
            }

        }
    }
}
