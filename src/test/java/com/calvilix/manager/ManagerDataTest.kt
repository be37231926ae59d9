package com.calvilix.manager

import org.robolectric.RuntimeEnvironment
import com.calvilix.manager.datamodel.login.UserInfo
import com.quasaren.qhddonation.net.RetrofitManager
import com.solvotro.common.utils.SharePrefManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ManagerDataTest {
    private val standIn = StandIn()

    @After
    fun tearDown() = standIn.stop()

    @Test
    fun savedLoginIsRestoredAfterRestartAndRidesOnRequestsUntilLogout() {
        SharePrefManager.init(RuntimeEnvironment.getApplication(), "com.calvilix.manager")
        standIn.platform("platform/account?username=zhang&pwd=secret&phone=13800000001")
        val login = RetrofitManager.service.userLogin("zhang", "secret").blockingFirst()
        ManagerData.onLogin(login.body!!)

        // A restart: the process forgets the user, then onInit reads it back.
        ManagerData.userInfo = UserInfo()
        RetrofitManager.userid = ""
        RetrofitManager.serverT = ""
        ManagerData.onInit()

        assertTrue(ManagerData.isLogin())
        assertEquals(login.body!!.userid, RetrofitManager.userid)
        assertTrue(RetrofitManager.service.getUserInformation().blockingFirst().success())

        ManagerData.onLogout()
        assertFalse(ManagerData.isLogin())
        assertEquals(401, RetrofitManager.service.getUserInformation().blockingFirst().result)
        ManagerData.onInit()
        assertFalse(ManagerData.isLogin())
    }
}
