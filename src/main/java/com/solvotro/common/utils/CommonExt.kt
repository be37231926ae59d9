/*
 * Top-level helpers for toasts, asset text, null-or-empty checks and converting dp to pixels.
 */
package com.solvotro.common.utils

import android.content.Context
import android.view.View
import android.widget.Toast

fun showToast(context: Context, msg: String?) {
    // Uses the application context, so the toast holds no reference to an activity.
    Toast.makeText(context.applicationContext, msg, Toast.LENGTH_SHORT).show()
}

/**
 * The extension compiles to the same (Context, String) JVM signature as the function above, so it
 * needs another JVM name.
 */
@JvmName("showToastOn")
fun Context.showToast(msg: String?) = showToast(this, msg)

/** The text of an asset file, or null if it can't be read. */
fun getFromAssets(context: Context, fileName: String): String? = try {
    context.assets.open(fileName).bufferedReader().use { it.readText() }
} catch (e: Exception) {
    null
}

@JvmName("getFromAssetsOf")
fun Context.getFromAssets(fileName: String): String? = getFromAssets(this, fileName)

fun String?.isNullOrEmpty(): Boolean = this == null || this.isEmpty()

/**
 * Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5 = 5.
 */
fun dip2px(view: View, dp: Float): Int = (dp * view.context.resources.displayMetrics.density + 0.5f).toInt()
