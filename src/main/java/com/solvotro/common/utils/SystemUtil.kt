/*
 * Reads versionName from the PackageManager entry for this app's own package.
 */
package com.solvotro.common.utils

import android.content.Context

object SystemUtil {
    /** The app's versionName, "" if unknown. */
    fun GetVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
