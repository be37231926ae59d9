package com.calvilix.manager

import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.solvotro.net.UrlConstant
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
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

    /** A name/password account made by the platform, then logged in: its login info. */
    fun account(name: String): JsonObject {
        platform("platform/account?username=$name&pwd=pw")
        return post("cloud/uc/v5.0/userpwdlogin", null, mapOf("username" to name, "pwd" to "pw"))
    }

    /** A call as the app sends it, with [who]'s session, for the other party's side a test plays; returns its body. */
    fun post(path: String, who: JsonObject?, form: Map<String, String> = mapOf(), json: String? = null): JsonObject {
        val body = json?.let { RequestBody.create(MediaType.parse("application/json"), it) }
            ?: FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v) } }.build()
        val req = Request.Builder().url(server.url() + path).post(body)
        who?.let { req.header("userid", it["userid"].asString).header("t", it["t"].asString) }
        val reply = JsonParser.parseString(OkHttpClient().newCall(req.build()).execute().body()!!.string()).asJsonObject
        check(reply["result"].asInt == 1) { reply }
        return reply["body"]?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
    }

    /** [n] excavators (type 1, size 51, 800 a day) that [owner] saved and the platform approved: their ids. */
    fun approvedMachines(owner: JsonObject, n: Int): List<String> = (0 until n).map {
        val id = post("cloud/machine/v5.0/create/savebase", owner, json = """{"name":"挖机$it","brand":"三一","model":"SY215C",
            "address":"南京","type":"1","size":"51","machineId":"","quotedPrice":[{"price":800,"unit":1}]}""")["machine_id"].asString
        platform("platform/machine/review?machine_id=$id&pass=1")
        id
    }

    fun stop() = server.stop()

    companion object {
        /**
         * Runs the main looper until [done] holds, while requests run on their io threads. It must
         * still hold a moment later, so that a reply still on its way can't undo it unseen.
         */
        fun idleUntil(done: () -> Boolean) {
            // Robolectric stands in for Thread.sleep and the clock in test code, so wait by parking; ~30 s at most.
            var left = 3000
            while (left-- > 0) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) {
                    LockSupport.parkNanos(100_000_000)
                    shadowOf(Looper.getMainLooper()).idle()
                    if (done()) return
                }
                LockSupport.parkNanos(10_000_000)
            }
            throw IllegalStateException("timed out")
        }
    }
}
