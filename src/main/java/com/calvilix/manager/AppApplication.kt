/*
 * Sets up process-wide services when the app process starts and exposes the Application and its
 * context through static accessors. onCreate first publishes context and the instance, then
 * creates and registers the IWXAPI and hooks activity lifecycle logging. It then initialises
 * preferences, Umeng and LitePal, and finally restores the saved login through ManagerData.
 */
package com.calvilix.manager

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.solvotro.common.utils.SharePrefManager
import com.solvotro.net.UrlConstant
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import kotlin.properties.Delegates
import org.litepal.LitePal

class AppApplication : Application() {
    var api: IWXAPI? = null
        private set

    override fun onCreate() {
        super.onCreate()
        // Set before LitePal.initialize(context) below reads it; reading context before this
        // assignment throws IllegalStateException from Delegates.notNull.
        context = applicationContext
        mInstance = this
        api = WXAPIFactory.createWXAPI(this, UrlConstant.WX_APPID, true)
        api!!.registerApp(UrlConstant.WX_APPID)
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks)
        // Must come before ManagerData.onInit, which reads the saved user through
        // SharePrefManager.
        SharePrefManager.init(this, "com.calvilix.manager")
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "C0002")
        //友盟日志打印
        UMConfigure.setLogEnabled(true)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)

        LitePal.initialize(context)
        ManagerData.onInit()
    }

    /**
     * Only create, start and destroy are logged with TAG; the other callbacks are empty.
     */
    private val mActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            Log.d(TAG, "onCreated: " + activity.componentName.className)
        }

        override fun onActivityDestroyed(activity: Activity) {
            Log.d(TAG, "onDestroy: " + activity.componentName.className)
        }

        override fun onActivityPaused(activity: Activity) {

        }

        override fun onActivityResumed(activity: Activity) {

        }

        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {

        }

        override fun onActivityStarted(activity: Activity) {
            Log.d(TAG, "onStart: " + activity.componentName.className)
        }

        override fun onActivityStopped(activity: Activity) {

        }
    }

    companion object {
        /**
         * Reading instance before onCreate assigns this throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var mInstance: AppApplication
        val instance: AppApplication
            get() = mInstance
        var context: Context by Delegates.notNull()
            private set
        const val TAG = "MyApplication"
    }
}
