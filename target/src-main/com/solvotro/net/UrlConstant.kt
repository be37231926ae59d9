package com.solvotro.net

import com.quasaren.qhddonation.net.RetrofitManager
import com.calvilix.manager.BuildConfig

object  UrlConstant {
    var WX_APPID: String = "YOUR_WX_APPID"
    var BASE_URL: String = "http://test.example/"
    var BASE_VIEW_URL: String = "http://test.example/box_h5/#/index?userid="

    /**
     * This runs once, on first access to the object, so the hosts are fixed for the process unless
     * reassigned.
     */
    init {
        // Release builds use the production hosts
        if (!BuildConfig.APP_DEBUG_MODE) {
            BASE_URL = "https://api.example/"
            BASE_VIEW_URL = "https://web.example/jst/#/index?userid="
        }
    }

    fun getMachineViewUrl(): String {
        // BASE_VIEW_URL already ends in "userid=". With userid 42 and serverT 9, the result ends
        // "?userid=42&t=9". These sit after "#", so they go to the page, not the server.
        return "$BASE_VIEW_URL${RetrofitManager.userid}&t=${RetrofitManager.serverT}"
    }
}
