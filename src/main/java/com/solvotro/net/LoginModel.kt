/*
 * Wraps the login-related backend requests. Each method sends one call through
 * RetrofitManager.service, composes it with SchedulerUtils.ioToMain, and reports the outcome
 * through the callbacks it is given. The SMS and password logins unpack ResponseBase into success
 * or failure results. The WeChat methods pass the whole ResponseBase on and use null for a request
 * error. No state is kept, so the methods can be called in any order.
 */
package com.solvotro.net

import com.quasaren.qhddonation.net.RetrofitManager
import com.quasaren.qhddonation.rx.scheduler.SchedulerUtils
import com.calvilix.manager.datamodel.login.UserInfo
import com.calvilix.manager.datamodel.login.WxLoginData
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.nxinterface.IResultDataBack

/**
 * 登录模块相关的数据
 */
class LoginModel {

    /**
     * 发送登录短信
     */
    fun sendLoginSms(phone: String, result: IResultDataBack<String>){

        RetrofitManager.service.sendSMSCode(phone)
            .compose(SchedulerUtils.ioToMain<ResponseBase<NormalRes>>())
            .subscribe({
                // A success is reported with a null message. A server rejection passes on the
                // server's message.
                if(it.success()){
                    result.resultTake(true, null)
                }else{
                    result.resultTake(false, it.message)
                }
            }, {
                // The throwable's message is passed on as it is, so it can be null.
                result.resultTake(false, it.message )
            })

    }

    /**
     * 用户短信登录
     */
    fun smsLogin(phone: String, code: String, success: IDataBack<UserInfo>, fail: IDataBack<String>){

        RetrofitManager.service.smsLogin(phone, code)
            .compose(SchedulerUtils.ioToMain<ResponseBase<UserInfo>>())
            .subscribe({
                if (it.success()){
                    // This relies on every success() response carrying a non-null body.
                    success.take(it.body!!)
                }else{
                    fail.take(it.message)
                }
            },{
                // Falling back to toString() means the fail callback gets text even when the
                // throwable has no message.
                fail.take(it.message ?: it.toString())
            })

    }


    /**
     * 用户名密码登录
     */
    fun userNamePwd(name: String, pwd: String, success: IDataBack<UserInfo>, fail: IDataBack<String>){
        RetrofitManager.service.userLogin(name, pwd)
            .compose(SchedulerUtils.ioToMain<ResponseBase<UserInfo>>())
            .subscribe({
                if (it.success()){
                    success.take(it.body!!)
                }else{
                    fail.take(it.message)
                }
            },{
                fail.take(it.message ?: it.toString())
            })

    }

    /**
     * 微信登录
     */
    fun wxLogin(sxCode: String, result: IDataBack<ResponseBase<WxLoginData>>){
        RetrofitManager.service.wxLogin(sxCode)
            .compose(SchedulerUtils.ioToMain<ResponseBase<WxLoginData>>())
            .subscribe({
                // The caller must check success() itself. Server rejections arrive here as a
                // normal ResponseBase.
                result.take(it)
            },{
                // null means the request itself failed, so every result callback must handle null.
                result.take(null)
            })
    }

    /**
     * 微信绑定用户手机号
     */
    fun wxPhoneBind(openID: String, phone: String, code: String, result: IDataBack<ResponseBase<WxLoginData>>){

        // This uses the same WxLoginData result and the same null-on-error rule as wxLogin.
        RetrofitManager.service.wxPhoneBind(openID, phone, code)
            .compose(SchedulerUtils.ioToMain<ResponseBase<WxLoginData>>())
            .subscribe({
                result.take(it)
            },{
                result.take(null)
            })
    }

}
