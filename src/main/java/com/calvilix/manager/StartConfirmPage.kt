/*
 * Gates startup on a stored confirmation flag. When the flag is set, the screen waits a second and
 * moves on. Otherwise it shows the warning view and waits for the user to accept or refuse.
 * Accepting sets RetrofitManager's request values, stores the flag, initializes UMConfigure and
 * opens MainActivity. getDid supplies a device id cached in shared preferences, falling back from
 * the telephony id to a hash of ANDROID_ID, then to a random UUID.
 */
package com.calvilix.manager

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.quasaren.qhddonation.net.RetrofitManager
import com.solvotro.base.BaseActivity
import com.solvotro.common.utils.SharePrefManager
import com.solvotro.common.utils.StringExt
import com.solvotro.common.utils.SystemUtil
import com.umeng.commonsdk.UMConfigure
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.UUID

class StartConfirmPage : BaseActivity(){
    override fun getLayoutId(): Int {
        return R.layout.activity_start_confirm_page
    }

    override fun initView() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only initAndToMainPage writes this flag, so after the first acceptance later launches
        // skip the prompt.
        val isConfirm = SharePrefManager.getBoolean("is_confirm", false)!!
        val warning = findViewById<LinearLayout>(R.id.warning_view)
        if(isConfirm){
            // The post delays navigation by 1000 ms, and the warning view's visibility is left
            // untouched on this path.
            warning.postDelayed({initAndToMainPage()}, 1000)
        }else{
            warning.visibility = View.VISIBLE




        }
    }

    override fun initViewData() {
        findViewById<TextView>(R.id.tv_agreement).setOnClickListener {
            gotoWebView("隐私政策", "https://files.appvendor.example/static/privacy.html")
        }
        findViewById<TextView>(R.id.user_agreement).setOnClickListener {
            gotoWebView("用户协议", "https://www.appvendor.example/agreement.html")
        }
        findViewById<Button>(R.id.btn_refuse).setOnClickListener {
            // Refusing ends the whole process and leaves the flag unset, so the prompt returns on
            // the next launch.
            System.exit(0)
        }
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            initAndToMainPage()
        }
    }

    /**
     * This runs from the delayed post for returning users and from the confirm button, so the
     * RetrofitManager values are set on every launch.
     */
    fun initAndToMainPage(){

            // 初始化请求参数
            RetrofitManager.setVer(SystemUtil.GetVersion(applicationContext));
            RetrofitManager.setDid(getDid());
            RetrofitManager.setM("android");
            RetrofitManager.setB(Build.BRAND);
            RetrofitManager.setV("android" + Build.VERSION.RELEASE);
            // The density becomes its decimal text, e.g. 2.75f gives "2.75".
            RetrofitManager.setS(resources.displayMetrics.density.toString());
            SharePrefManager.setBoolean("is_confirm", true)

            UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null)

            // Finishing first keeps this page out of the back stack, and the startActivity call
            // below still runs.
            finish()
            startActivity(Intent(this, MainActivity::class.java))
    }

    /**
     * 获取did，生成规则：
     *
     * 1. 取设备id
     * 2. 取不到采取 androidid
     * 3. 取不到则采取随机 UUID 生成
     */
    private fun getDid(): String {
        //先拿 cache
        var did = SharePrefManager.getString("app_did", "").toString()
        if (StringExt.isNullOrEmpty(did)) {
            try {
                did = (applicationContext
                    .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).let {
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    // Any exception here skips the ANDROID_ID step and leaves did empty for the
                    // random UUID below.
                    it.deviceId
                }

                if (StringExt.isNullOrEmpty(did)) {
                    val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

                    // 部分设备共用的 androidId，无法用于区分设备
                    if ("9774d56d682e549c" != androidId) {
                        // A name-based UUID maps the same ANDROID_ID to the same id string each
                        // time.
                        did = UUID.nameUUIDFromBytes(androidId.toByteArray(Charset.forName("utf8"))).toString()
                    }
                }

            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            } catch (e: Exception) { }

            // This is reached when both sources gave nothing or when the ANDROID_ID matched the
            // excluded value.
            if (StringExt.isNullOrEmpty(did)) {
                did = UUID.randomUUID().toString()
            }

            SharePrefManager.setString("app_did", did)
        }

        return did
    }
}
