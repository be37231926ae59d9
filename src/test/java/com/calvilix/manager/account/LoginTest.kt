/*
 * Provides a shared account test base and tests the login paths: name and password, phone with SMS
 * code, WeChat followed by phone binding, and a restored login followed by logout. Before each
 * test AccountTest sets ManagerData to logged out and starts recording LoginEvent and LogoutEvent
 * from the default EventBus, so a test can require exactly one event with events.single().
 * Accounts and SMS codes come from standIn.platform. Pages are opened with open and driven by type
 * and click, and results of pages started for a result are fed back with receiveResult.
 */
package com.calvilix.manager.account

import android.app.Activity
import android.content.ContextWrapper
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.calvilix.manager.ManagerData
import com.calvilix.manager.R
import com.calvilix.manager.StandIn
import com.calvilix.manager.datamodel.events.LoginEvent
import com.calvilix.manager.datamodel.events.LogoutEvent
import com.calvilix.manager.datamodel.login.UserInfo
import com.calvilix.manager.uis.activities.common.AppSettingPage
import com.calvilix.manager.uis.activities.login.LoginPage
import com.calvilix.manager.uis.activities.login.NamePwdLoginPage
import com.calvilix.manager.uis.activities.login.PhoneBindPage
import com.calvilix.manager.uis.activities.login.PhoneLoginPage
import com.calvilix.manager.wxapi.WXEntryActivity
import com.quasaren.qhddonation.net.RetrofitManager
import com.solvotro.net.ApiService
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** Account test kit: the stand-in backend, events seen, a fresh logged-out start. */
open class AccountTest {
    val standIn = StandIn()
    /**
     * Filled by watcher only between start and stop, so each test sees only the events it caused.
     */
    val events = mutableListOf<Any>()
    private val watcher = object {
        @Subscribe fun on(e: LoginEvent) { events += e }
        @Subscribe fun on(e: LogoutEvent) { events += e }
    }

    /**
     * Logging out before the watcher is registered keeps any event that the logout may post out of
     * events.
     */
    @Before fun start() { ManagerData.onLogout(); EventBus.getDefault().register(watcher) }
    /**
     * The default EventBus is process-wide, so without unregistering, the watcher would stay
     * subscribed into later tests.
     */
    @After fun stop() { EventBus.getDefault().unregister(watcher); standIn.stop() }

    /** A user the platform created, logged in as the login pages do. */
    fun loginAs(name: String): UserInfo {
        standIn.platform("platform/account?username=$name&pwd=pw&name=$name")
        // Logs in through the API instead of the pages and hands the reply to ManagerData.onLogin;
        // every account made here has password pw, and a reply without a body throws on the
        // non-null assertion.
        return RetrofitManager.service.userLogin(name, "pw").blockingFirst().body!!.also { ManagerData.onLogin(it) }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()
    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    fun Activity.click(id: Int) = findViewById<android.view.View>(id).performClick()
    /**
     * setup() takes the activity through create, start and resume, so views and their listeners
     * are ready when the test clicks.
     */
    inline fun <reified T : Activity> open(intent: android.content.Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()
}

@RunWith(RobolectricTestRunner::class)
class LoginTest : AccountTest() {
    @Test
    fun j05_nameAndPassword() {
        standIn.platform("platform/account?username=zhang&pwd=secret&name=张工")
        val login = open<LoginPage>()
        login.click(R.id.switch_to_namepwd)
        // With the agreement box unchecked, the switch only shows a toast and starts nothing.
        assertEquals("请先阅读用户协议和隐私协议", toast())
        assertNull(shadowOf(login).nextStartedActivity)
        login.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        login.click(R.id.switch_to_namepwd)
        val started = shadowOf(login).nextStartedActivityForResult
        // The name and password page is started for a result with request code 100, and the test
        // then builds it from that same intent.
        assertEquals(100, started.requestCode)

        val page = open<NamePwdLoginPage>(started.intent)
        page.click(R.id.btn_phone_login)
        assertEquals("用户名不能为空", toast())
        page.type(R.id.tv_name, "zhang")
        page.click(R.id.btn_phone_login)
        assertEquals("密码不能为空", toast())
        page.type(R.id.tv_pwd, "guess")
        page.click(R.id.btn_phone_login)
        // The server rejects the wrong password, so the toast arrives asynchronously and must be
        // waited for.
        StandIn.idleUntil { toast() == "用户名或密码错误" }
        page.type(R.id.tv_pwd, "secret")
        page.click(R.id.btn_phone_login)
        StandIn.idleUntil { page.isFinishing }
        assertEquals("张工", ManagerData.userInfo.name)
        assertTrue(ManagerData.isLogin() && events.single() is LoginEvent)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // Returning RESULT_OK for that request makes the login page finish as well.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertTrue(login.isFinishing)

        // The password travels in the form body, not in the URL.
        var sent: Request? = null
        // A separate Retrofit client against the same server, with an interceptor that keeps the
        // last request sent, so the login call's URL can be inspected.
        Retrofit.Builder().baseUrl(standIn.server.url()).addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(OkHttpClient.Builder().addInterceptor { sent = it.request(); it.proceed(it.request()) }.build())
            .build().create(ApiService::class.java).userLogin("zhang", "secret").blockingFirst()
        assertFalse(sent!!.url().toString().contains("secret"))
        // A success without a body fails with a toast and the page stays.
        standIn.server.on("cloud/uc/v5.0/userpwdlogin") { null }
        // Clearing earlier toasts makes the wait below end only on a toast from this attempt.
        ShadowToast.reset()
        val again = open<NamePwdLoginPage>()
        again.type(R.id.tv_name, "zhang")
        again.type(R.id.tv_pwd, "secret")
        again.click(R.id.btn_phone_login)
        StandIn.idleUntil { toast() != null }
        assertFalse(again.isFinishing)
    }

    @Test
    fun j06_phoneAndSmsCode() {
        val page = open<PhoneLoginPage>()
        page.type(R.id.tv_phone, "1380000")
        page.click(R.id.tv_send_code)
        assertEquals("不是手机号", toast())
        page.type(R.id.tv_phone, "13800000006")
        page.click(R.id.tv_send_code)
        // The send button turns disabled once the code request has gone out; waiting for that
        // ensures the server has issued the code read next.
        StandIn.idleUntil { !page.findViewById<TextView>(R.id.tv_send_code).isEnabled }
        val code = standIn.platform("platform/smscode?phone=13800000006")["code"].asString
        // Adding 1 modulo 1,000,000 and padding to six digits gives a wrong code of the same
        // length: 000123 becomes 000124, and 999999 becomes 000000.
        page.type(R.id.tv_sms_code, "%06d".format((code.toInt() + 1) % 1_000_000))
        page.click(R.id.btn_phone_login)
        StandIn.idleUntil { toast() == "验证码错误" }
        page.type(R.id.tv_sms_code, code)
        page.click(R.id.btn_phone_login)
        StandIn.idleUntil { page.isFinishing }
        assertEquals("13800000006", ManagerData.userInfo.phone)
        assertTrue(ManagerData.isLogin() && events.single() is LoginEvent)
    }

    @Test
    fun j07_weChatThenPhoneBinding() {
        val app = RuntimeEnvironment.getApplication()
        // The test plays WeChat: installed, signed with the certificate the served SDK checks for.
        val cert = Regex("308202eb[0-9a-f]+").find(String(javaClass.getResourceAsStream(
            "/com/tencent/mm/opensdk/openapi/WXApiImplComm.class")!!.readBytes(), Charsets.ISO_8859_1))!!.value
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"; signatures = arrayOf(Signature(cert))
        })
        // The user taps WeChat login; WeChat answers the app's WXEntryActivity through the SDK's message channel.
        fun weChatLogin(): LoginPage {
            val login = open<LoginPage>()
            login.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
            login.click(R.id.login_layout_wechat)
            // The login tap starts an activity whose extras are parsed back into the auth request
            // the app sent.
            val req = SendAuth.Req(shadowOf(app).nextStartedActivity.extras)
            assertEquals("snsapi_userinfo", req.scope)
            val resp = Bundle().apply {
                // The reply repeats the request's state and carries a fixed code for the server to
                // exchange.
                SendAuth.Resp().apply { code = "li-wx"; state = req.state }.toBundle(this)
                putString("wx_token_key", "com.tencent.mm.openapi.token")
            }
            // Wrapping the application with another package name makes the message appear to come
            // from that package; the activity the SDK starts is then built as WXEntryActivity from
            // that intent.
            MMessageActV2.send(object : ContextWrapper(app) { override fun getPackageName() = "com.tencent.mm" },
                MMessageActV2.Args().apply { targetPkgName = app.packageName; bundle = resp })
            open<WXEntryActivity>(shadowOf(app).nextStartedActivity)
            return login
        }
        val login = weChatLogin()
        // The bind page is started only after the server has answered, so the test waits by
        // peeking without consuming, then takes the intent.
        StandIn.idleUntil { shadowOf(login).peekNextStartedActivityForResult() != null }
        val started = shadowOf(login).nextStartedActivityForResult
        // A WeChat user with no phone yet is sent to binding, started for a result with request
        // code 203.
        assertEquals(203, started.requestCode)
        assertEquals(PhoneBindPage::class.java.name, started.intent.component!!.className)
        val bind = open<PhoneBindPage>(started.intent)
        bind.type(R.id.tv_phone, "13800000007")
        bind.click(R.id.tv_send_code)
        StandIn.idleUntil { !bind.findViewById<TextView>(R.id.tv_send_code).isEnabled }
        bind.type(R.id.tv_sms_code, standIn.platform("platform/smscode?phone=13800000007")["code"].asString)
        bind.click(R.id.btn_phone_login)
        StandIn.idleUntil { bind.isFinishing }
        assertEquals("13800000007", ManagerData.userInfo.phone)
        assertTrue(ManagerData.isLogin() && events.single() is LoginEvent)
        // Once bound, the same WeChat account logs straight in.
        ManagerData.onLogout()
        // After binding, a second WeChat login finishes the login page without a bind step and
        // keeps the bound phone.
        val again = weChatLogin()
        StandIn.idleUntil { again.isFinishing }
        assertEquals("13800000007", ManagerData.userInfo.phone)
    }

    @Test
    fun j08_restoredAtStartThenLogout() {
        val user = loginAs("wang")
        // A restart: memory is gone, and the app's start (AppApplication.onCreate) restores the saved login.
        ManagerData.userInfo = UserInfo(); RetrofitManager.userid = ""; RetrofitManager.serverT = ""
        ManagerData.onInit()
        assertEquals(user.t, RetrofitManager.serverT)
        // The restored token must be enough for an authenticated call to succeed.
        assertTrue(RetrofitManager.service.getUserInformation().blockingFirst().success())

        val settings = open<AppSettingPage>()
        settings.click(R.id.btn_login_out)
        assertTrue(settings.isFinishing && events.single() is LogoutEvent)
        assertFalse(ManagerData.isLogin())
        // After logout the same call gets 401, and a later onInit restores nothing.
        assertEquals(401, RetrofitManager.service.getUserInformation().blockingFirst().result)
        ManagerData.onInit()
        assertFalse(ManagerData.isLogin())
    }
}
