package com.calvilix.manager

import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.solvotro.net.UrlConstant
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import java.util.concurrent.locks.LockSupport

/** The stand-in backend on a free port, with UrlConstant.BASE_URL pointed at it, for one test. */
class StandIn {
    val server: StandInServer = StandInServer.start(0)

    init {
        UrlConstant.BASE_URL = server.url()
    }

    /** A platform call of the stand-in (a step that staff or another party take); returns its body. */
    fun platform(path: String): JsonObject {
        val text = OkHttpClient().newCall(Request.Builder().url(server.url() + path).build()).execute().body()!!.string()
        val reply = JsonParser.parseString(text).asJsonObject
        check(reply["result"].asInt == 1) { text }
        return reply["body"]?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
    }

    fun stop() = server.stop()

    companion object {
        /** Runs the main looper until [done] holds, while the request runs on its io thread. */
        fun idleUntil(done: () -> Boolean) {
            // Robolectric stands in for Thread.sleep and the clock in test code, so wait by parking; ~30 s at most.
            var left = 3000
            while (!done() && left-- > 0) {
                shadowOf(Looper.getMainLooper()).idle()
                LockSupport.parkNanos(10_000_000)
            }
            shadowOf(Looper.getMainLooper()).idle()
            check(done()) { "timed out" }
        }
    }
}
