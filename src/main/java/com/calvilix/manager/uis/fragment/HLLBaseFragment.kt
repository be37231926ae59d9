/*
 * Base fragment that reads login state from ManagerData, offers a guard that opens LoginPage for
 * logged-out users, and provides overridable EventBus hooks for login and logout.
 */
package com.calvilix.manager.uis.fragment

import android.content.Intent

import com.calvilix.manager.MainActivity
import com.calvilix.manager.ManagerData
import com.calvilix.manager.datamodel.events.LoginEvent
import com.calvilix.manager.datamodel.events.LogoutEvent
import com.calvilix.manager.datamodel.login.UserInfo
import com.calvilix.manager.uis.activities.login.LoginPage
import com.solvotro.base.BaseFragment

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class HLLBaseFragment : BaseFragment() {
    var mMainActivity: MainActivity? = null
    open val userInfo: UserInfo
        get() = ManagerData.userInfo

    open fun isLogin(): Boolean {
        return ManagerData.isLogin()
    }

    /**
     * Returns true when logged in; otherwise starts LoginPage and returns false so callers can
     * stop.
     */
    fun loginCheckAndToPage(): Boolean {
        if (!isLogin()) {
            toLoginPage()
            return false
        }
        return true
    }

    fun toLoginPage() {
        val intent = Intent(activity, LoginPage::class.java)
        startActivity(intent)
    }

    /**
     * Empty by default; events arrive on the main thread, and only while this fragment is
     * registered with EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onLogin(login: LoginEvent) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onLogout(logout: LogoutEvent) {
    }
}
