/*
 * Each helper owns one CountDownTimer created at construction. start() can run it again after it
 * ends, and the listener used is whichever one is set when the timer finishes.
 */
package com.solvotro.common.widget

import android.os.CountDownTimer
import android.widget.TextView

/**
 * Counts down on a button: disabled while counting, showing the seconds left; at the end it is
 * enabled again with defaultString and the finish listener runs.
 */
class CountDownButtonHelper(private val view: TextView, private val defaultString: String, maxSeconds: Int, intervalSeconds: Int) {
    fun interface OnFinishListener {
        fun finish()
    }

    private var mListener: OnFinishListener? = null
    /**
     * The seconds are converted to milliseconds as Long, so large values do not overflow Int.
     */
    private val mTimer = object : CountDownTimer(maxSeconds * 1000L, intervalSeconds * 1000L) {
        override fun onTick(millisUntilFinished: Long) {
            // The seconds are rounded up: 59001 ms shows 60s and 1 ms shows 1s, so 0s never
            // appears before onFinish.
            view.text = "$defaultString${(millisUntilFinished + 999) / 1000}s"
        }

        override fun onFinish() {
            view.isEnabled = true
            view.text = defaultString
            mListener?.finish()
        }
    }

    fun setOnFinishListener(listener: OnFinishListener) {
        mListener = listener
    }

    fun start() {
        view.isEnabled = false
        mTimer.start()
    }
}
