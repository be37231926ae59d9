/*
 * Base for clickable text spans that draw in one fixed color without an underline; subclasses
 * supply onClick.
 */
package com.solvotro.common.widget

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan

abstract class DefaultClickableSpan:ClickableSpan (){
    override fun updateDrawState(ds: TextPaint) {
        ds.color= Color.parseColor("#0262FF")
        ds.isUnderlineText = false
    }
}
