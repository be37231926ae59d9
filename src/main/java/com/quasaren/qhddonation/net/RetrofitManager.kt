/*
 * One ApiService is cached over a lazily built OkHttpClient that all rebuilds share. The setters
 * and the public userid and serverT fields only store values, which the interceptor reads at send
 * time. Changes therefore apply to the next request without rebuilding the service.
 */
package com.quasaren.qhddonation.net

import com.solvotro.net.ApiService
import com.solvotro.net.UrlConstant
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The Retrofit client on UrlConstant.BASE_URL. Every request carries, as HTTP headers, the common
 * parameters and the session (userid, t) as they stand when it is sent.
 */
object RetrofitManager {
    var userid = ""
    var serverT = ""
    private var mVer = ""
    private var mDid = ""
    private var mM = ""
    private var mB = ""
    private var mV = ""
    private var mS = ""
    private var baseUrl = ""
    private var api: ApiService? = null

    /**
     * The JvmName keeps this getter from clashing on the JVM with the getService() function, which
     * would have the same signature.
     */
    val service: ApiService
        @JvmName("currentService") get() = getService()

    /**
     * Synchronized so that two threads cannot build at once, and baseUrl and api always change
     * together.
     */
    @Synchronized
    fun getService(): ApiService {
        // BASE_URL is a var: build again when it has been pointed elsewhere.
        if (api == null || baseUrl != UrlConstant.BASE_URL) {
            baseUrl = UrlConstant.BASE_URL
            // Only the Retrofit instance and the ApiService are recreated; the lazy client, with
            // its interceptor, is reused.
            api = Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(ApiService::class.java)
        }
        return api!!
    }

    /**
     * Connect times out after 15 seconds and read after 30. header() replaces any same-named
     * header the call already set, and unset values go out as empty strings.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder()
                    .header("userid", userid).header("t", serverT)
                    .header("ver", mVer).header("did", mDid).header("m", mM)
                    .header("b", mB).header("v", mV).header("s", mS).build())
            }.build()
    }

    /**
     * These setters only store values, with no rebuild; the interceptor picks up the new value on
     * the next request.
     */
    fun setVer(ver: String) { mVer = ver }
    fun setDid(did: String) { mDid = did }
    fun setM(m: String) { mM = m }
    fun setB(b: String) { mB = b }
    fun setV(v: String) { mV = v }
    fun setS(s: String) { mS = s }
}
