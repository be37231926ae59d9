/*
 * Shows upgrade download progress: package size, version, a percent bar, a looping frame animation
 * and a rotating line of encouragement. The constructor only stores its arguments.
 * DialogExBase.onCreate inflates viewLayout and calls initViewData, then initView and initData.
 * After that, the caller pushes progress through setNewPercent. The changeText runnable swaps the
 * message every two seconds while the dialog shows. The one button calls onCancel and dismisses.
 */
package com.calvilix.normal.dialog

import android.app.Activity
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.calvilix.manager.R
import com.solvotro.base.DialogExBase
import java.text.DecimalFormat

class DialogForUpgradeProgressInfo(context: Activity, version: String?, size: Int, isForce: Boolean, callback: IOnUpgradeProgressInfo?) :
    DialogExBase(
        context
    ) {

    private var mShowCheckBox: Boolean = false
    private var mRandomIdx = 0
    private var mContent: String? = null
    private var mShowVersion: String? = null
    private var mSize = 0
    private var mIsForce = false
    /**
     * This is returned from getViewLayout, so it decides which layout the base inflates.
     */
    private var viewLayout = R.layout.dialog_for_softupdate_progress

    /**
     * This is filled with three messages in init, and changeText cycles through them by index.
     */
    private val mRandomString = ArrayList<String>()
    private var context: Activity? = null

    interface IOnUpgradeProgressInfo {
        fun onCancel()
    }

    var mCallBack: IOnUpgradeProgressInfo?

    init {
        mIsForce = isForce
        mShowVersion = version
        mSize = size
        mCallBack = callback
        // The constructor parameter is assigned to the base's mContext here, not to the private
        // context field.
        mContext = context
        mRandomString.add("很快就下载好啦")
        mRandomString.add("再等一下下啦")
        mRandomString.add("马上就好喽")
    }

    override fun getViewLayout(): Int {
        return viewLayout
    }

    override fun initViewData() {
        // Back and outside taps are disabled, so only the button can close the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initView()
    }


    private fun initView() {
        // This uses the same conversion as the update prompt: for example, 2048 becomes 2.00.
        val size = mSize * 1.0 / 1024
        val format = DecimalFormat("#,##0.00")
        findViewById<TextView>(R.id.package_size).text = format.format(size)
        findViewById<TextView>(R.id.tv_show_ver).text = mShowVersion
        initData()
    }

    private fun initData() {
        // The button is optional in the layout; when it is absent, the dialog has no way to close
        // itself.
        if (findViewById<Button?>(R.id.btn_to_confirm) != null) {
            if (mIsForce) {
                // Only the label differs between modes; onConfirmClick always calls onCancel.
                findViewById<Button>(R.id.btn_to_confirm).text = "退 出"
            } else {
                findViewById<Button>(R.id.btn_to_confirm).text = "取 消"
            }
            findViewById<Button>(R.id.btn_to_confirm).setOnClickListener { onConfirmClick(it) }
        }
        findViewById<ImageView>(R.id.m_anim_image_view)
            .setBackgroundResource(R.drawable.upgrade_progress_frame)
        // The background was just set to the frame drawable, so it can be cast to
        // AnimationDrawable.
        val mAnimation =
            findViewById<ImageView>(R.id.m_anim_image_view).background as AnimationDrawable
        // Starting is posted so that it runs after the view is attached, rather than inside
        // onCreate.
        findViewById<ImageView>(R.id.m_anim_image_view).post { mAnimation.start() }
        // The first message swap happens 2000 ms after setup, and changeText then reschedules
        // itself.
        findViewById<ImageView>(R.id.m_anim_image_view).postDelayed(changeText, 2000)
    }

    private fun onConfirmClick(v: View?) {
        if (mCallBack != null) {
            mCallBack!!.onCancel()
        }
        dismiss()
    }

    /**
     * Writes percent to the bar and the label; for example, 42 becomes "42%". The ProgressBar
     * limits the value to its own range, but the label shows the raw number. The null checks skip
     * any view the layout does not have.
     */
    public fun setNewPercent(percent: Int) {
        if (findViewById<ProgressBar>(R.id.update_progress) != null) {

            findViewById<ProgressBar>(R.id.update_progress).progress = percent
        }
        if (findViewById<TextView>(R.id.txt_percent_tv) != null) {

            findViewById<TextView>(R.id.txt_percent_tv).text = percent.toString() + "%"

        }
    }

    private val changeText: Runnable = object : Runnable {
        override fun run() {
            if (isShowing && findViewById<TextView?>(R.id.txt_ramdon_view) != null) {
                // The index grows on every run and is taken modulo the list size, 3; so the runs
                // show messages 0, 1, 2, 0, and so on.
                findViewById<TextView>(R.id.txt_ramdon_view).text = mRandomString[(mRandomIdx++) % mRandomString.size]
                // Rescheduling continues only while the dialog shows and txt_ramdon_view is found.
                findViewById<TextView>(R.id.txt_ramdon_view).postDelayed(this, 2000)
            }
        }
    }
}
