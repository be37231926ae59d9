/*
 * Gives each auth page its own AuthModel, created on first use of authModel.
 */
package com.calvilix.manager.uis.activities.auth

import com.solvotro.base.BaseActivity
import com.solvotro.net.AuthModel

abstract class AuthTypeBasePage : BaseActivity() {
    val authModel: AuthModel by lazy {
        AuthModel()
    }
}
