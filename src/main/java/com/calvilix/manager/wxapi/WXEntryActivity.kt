/*
 * The WeChat API's handleIntent receives every intent, whether the page is new or reused, and
 * calls back onReq or onResp. The page finishes on every path, so it never stays on screen.
 */
package com.calvilix.manager.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.calvilix.manager.AppApplication
import com.calvilix.manager.datamodel.events.WxLoginEvent
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

/**
 * WeChat calls this page back with its answer; an accepted auth request is handed to LoginPage as WxLoginEvent.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that getIntent() returns the newest callback, not the
        // first one.
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent) {
        // If the API object is null or handleIntent does not return true, no callback will arrive,
        // so the page closes at once.
        if (AppApplication.instance.api?.handleIntent(intent, this) != true) finish()
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // Only a successful auth response posts its code. Cancelled, denied or other response
        // types just close the page.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(WxLoginEvent().apply { token = resp.code })
        }
        finish()
    }
}
