/*
 * Base for the app's dialogs. The constructor applies a custom style. onCreate inflates the
 * subclass layout from getViewLayout, then calls initViewData, then stretches the window over the
 * whole display. A tap on dialog_top_container dismisses the dialog only while cancel-on-outside
 * is enabled, which is tracked through the overridden setter. The key and show listeners do
 * nothing.
 */
package com.solvotro.base

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.media.AudioManager
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.calvilix.manager.R

/**
 * 弹出对话框基类
 */
abstract class DialogExBase(protected var mContext: Context) :
	Dialog(mContext, R.style.NXCustomDialogStyle), DialogInterface.OnKeyListener, DialogInterface.OnShowListener {



	/**
	 * This mirrors the last setCanceledOnTouchOutside value, with a default of true, because the
	 * full-window layout covers the real outside area.
	 */
	private var mCanCancelFromToachOutside = true

	constructor(context: Context, fullScreen: Boolean) : this(context) {

		if (fullScreen) {
			val window = window
			// requestFeature has to come before setContentView; here it runs in the constructor,
			// ahead of onCreate.
			window.requestFeature(Window.FEATURE_NO_TITLE)
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
			window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
		}
	}

	protected abstract
	fun getViewLayout(): Int

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		volumeControlStream = AudioManager.STREAM_MUSIC

		val window = window
		val wl = window.attributes


		setContentView(getViewLayout())
		// initViewData runs after setContentView so that subclasses can find their views.
		initViewData()
		window.setGravity(Gravity.CENTER)

		// The window takes the display's full size, so the layout's dialog_top_container stands in
		// for the area outside the dialog.
		wl.width = window.windowManager.defaultDisplay.width
		wl.height = window.windowManager.defaultDisplay.height

		window.attributes = wl

		val top = findViewById<View>(R.id.dialog_top_container)
		// The safe call lets layouts leave out the top container.
		top?.setOnClickListener {

			if (mCanCancelFromToachOutside) {
				dismiss()
			}
		}

		setOnKeyListener(this)
		setOnShowListener(this)
	}

	override fun setCanceledOnTouchOutside(cancel: Boolean) {
		super.setCanceledOnTouchOutside(cancel)

		mCanCancelFromToachOutside = cancel
	}

	protected abstract
	fun initViewData()


	override    fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {

		// Returning false leaves key handling to Dialog, so Back cancels only when the dialog is
		// cancelable.
		return false
	}

	override    fun onShow(dialog: DialogInterface?) {

	}

}
