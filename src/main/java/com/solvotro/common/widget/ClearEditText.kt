/*
 * A text watcher and a focus listener keep the right-hand compound drawable in step with the text
 * and focus. onTouchEvent treats a finger lift over that drawable as a clear.
 */
package com.solvotro.common.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * EditText with a clear icon on the right, shown while it has focus and text; tapping the icon
 * empties it.
 */
class ClearEditText(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = updateIcon()
        })
        setOnFocusChangeListener { _, _ -> updateIcon() }
        // Sets the initial state, so a field created with preset text but no focus shows no icon.
        updateIcon()
    }

    private fun updateIcon() {
        val show = hasFocus() && !text.isNullOrEmpty()
        // Passing 0 for the other three sides also removes any other compound drawables.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, if (show) android.R.drawable.ic_menu_close_clear_cancel else 0, 0)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Index 2 is the right-hand drawable, which is null whenever the icon is hidden.
        val icon = compoundDrawables[2]
        if (icon != null && event.action == MotionEvent.ACTION_UP &&
            event.x >= width - totalPaddingRight && event.x <= width - paddingRight) {
            setText("")
            // The event is consumed so the tap does not also move the cursor.
            return true
        }
        return super.onTouchEvent(event)
    }
}
