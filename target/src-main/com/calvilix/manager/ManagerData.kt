package com.calvilix.manager

import com.quasaren.qhddonation.net.RetrofitManager
import com.google.gson.Gson
import com.calvilix.manager.datamodel.login.UserInfo
import com.solvotro.common.utils.SharePrefManager

object ManagerData {
	fun isLogin(): Boolean {
		return userInfo.isLogin()
	}

	private var user_info_save_key = "user_info_save_key"
	var userInfo = UserInfo()
	var payType = arrayOf("日结", "周结", "半月结", "月结", "季结", "完工结", "其他")
	/**
	 * Each id sits at the same index as its name in payType.
	 */
	var payIdList = arrayOf(1, 2, 3, 4, 5, 6, 7)

	fun onInit() {
		val string = SharePrefManager.getString(user_info_save_key, "")
		// An empty value means no saved login; onLogout writes "" on purpose.
		if (string.isNullOrEmpty()) {
			return
		}
		// Gson throws on malformed JSON, and nothing here catches it.
		userInfo = Gson().fromJson(string, UserInfo::class.java)
		setHttpHeaderInfo()
	}

	private fun setHttpHeaderInfo() {
		RetrofitManager.userid = userInfo.userid
		RetrofitManager.serverT = userInfo.t
	}

	fun onLogin(t: UserInfo) {
		// The user is saved before the in-memory copy changes, so the login survives a restart.
		SharePrefManager.setString(user_info_save_key, Gson().toJson(t))
		userInfo = t
		setHttpHeaderInfo()
	}

	fun onLogout() {
		// Writing "" makes the next onInit skip restoring a user.
		SharePrefManager.setString(user_info_save_key, "")
		userInfo = UserInfo()
		RetrofitManager.userid = ""
		RetrofitManager.serverT = ""
	}

}
