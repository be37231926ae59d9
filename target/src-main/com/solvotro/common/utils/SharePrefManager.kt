package com.solvotro.common.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * App-wide preferences wrapper. Until init runs, every getter returns its default and every setter
 * is silently dropped.
 */
object SharePrefManager {
    private var sp: SharedPreferences? = null
    fun init(context: Context, name: String) {
        // Calling init again switches all later reads and writes to the newly named file.
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }
    fun getInt(key: String, def: Int): Int {
        return if (sp != null) {
            sp!!.getInt(key, def)
        } else def
    }
    fun setInt(key: String, num: Int) {
        if (sp != null) {
            // apply updates memory at once and writes to disk in the background.
            sp!!.edit().putInt(key, num).apply()
        }
    }


    fun getFloat(key: String, def: Float): Float {
        return if (sp != null) {
            sp!!.getFloat(key, def)
        } else def
    }

    fun setFloat(key: String, num: Float) {
        if (sp != null) {
            sp!!.edit().putFloat(key, num).apply()
        }
    }



    fun getLong(key: String, def: Long): Long {
        return if (sp != null) {
            sp!!.getLong(key, def)
        } else def
    }

    fun setLong(key: String, num: Long) {
        if (sp != null) {
            sp!!.edit().putLong(key, num).apply()
        }
    }

    /**
     * The return is nullable because SharedPreferences.getString is; a missing key yields def.
     */
    fun getString(key: String, def: String): String? {
        return if (sp != null) {
            sp!!.getString(key, def)
        } else def
    }

    fun setString(key: String, value: String) {
        if (sp != null) {
            sp!!.edit().putString(key, value).apply()
        }
    }

    fun getBoolean(key: String, def: Boolean): Boolean? {
        return if (sp != null) {
            sp!!.getBoolean(key, def)
        } else def
    }

    fun setBoolean(key: String, value: Boolean) {
        if (sp != null) {
            sp!!.edit().putBoolean(key, value).apply()
        }
    }
}
