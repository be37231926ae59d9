/*
 * Any exception during the query, open or copy becomes "" instead of being thrown.
 */
package com.solvotro.common.utils

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

object FileUtils {
    /**
     * A readable file path for a picked Uri: file Uris as they are, content Uris copied into the
     * cache folder. "" when the Uri can't be read.
     */
    fun getPath(context: Context, uri: Uri?): String {
        if (uri == null) return ""
        if (uri.scheme == "file") return uri.path ?: ""
        return try {
            // A timestamp name is the fallback when the provider gives no display name.
            var name = "upload_" + System.currentTimeMillis()
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                // File(...).name keeps only the last path segment, so a display name of "a/b.jpg"
                // gives "b.jpg".
                if (it.moveToFirst() && !it.isNull(0)) name = File(it.getString(0)).name
            }
            // A later pick with the same name overwrites the earlier cached copy.
            val file = File(context.cacheDir, name)
            val input = context.contentResolver.openInputStream(uri) ?: return ""
            input.use { i -> file.outputStream().use { i.copyTo(it) } }
            file.absolutePath
        } catch (e: Exception) {
            ""
        }
    }
}
