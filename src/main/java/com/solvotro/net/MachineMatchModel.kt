/*
 * A singleton extending CommonModel that loads machine-match data and submits quotes. Each call
 * composes its request with SchedulerUtils.ioToMain. Detail and list calls report success()
 * together with the body, while the quote call reduces the response to a Boolean. In every method,
 * a request error becomes false, with null where a body would go.
 */
package com.solvotro.net

import com.quasaren.qhddonation.net.RetrofitManager
import com.quasaren.qhddonation.rx.scheduler.SchedulerUtils
import com.calvilix.manager.uis.activities.needs.model.MachineListInfoModel
import com.calvilix.manager.uis.activities.needs.model.MatchConfirmNeedDetailInfo
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.nxinterface.IResultDataBack

/**
 * 机械匹配相关数据
 */
object MachineMatchModel: CommonModel(){

    /**
     * 机械匹配，获取确认需求详情
     */
    fun getMatchNeedDetailInfo(needId: String, result: IResultDataBack<MatchConfirmNeedDetailInfo>){
        RetrofitManager.service.getMachinePriceDetailInfo(needId)
            .compose(SchedulerUtils.ioToMain<ResponseBase<MatchConfirmNeedDetailInfo>>())
            .subscribe({
                // The body is passed even when success() is false, so callers should check the
                // flag before using the body.
                result.resultTake(it.success(), it.body)
            },{
                result.resultTake(false, null)
            })
    }

    /**
     * 报价列表
     */
    fun getMachineMatchMachineList(needId: String, result: IResultDataBack<MachineListInfoModel>, status: Int = 1){
        // status defaults to 1 and is forwarded unchanged. Because it comes last, callers can
        // leave it out.
        RetrofitManager.service.getMachinePriceMachineList(needId, status)
            .compose(SchedulerUtils.ioToMain<ResponseBase<MachineListInfoModel>>())
            .subscribe({
                result.resultTake(it.success(), it.body)
            },{
                result.resultTake(false, null)
            })
    }

    /**
     * 报价
     */
    fun machineMatchPrice(orderId: String, money: String, result: IDataBack<Boolean>){
        RetrofitManager.service.machineMatchPrice(orderId, money)
            .compose(SchedulerUtils.ioToMain<ResponseBase<Any>>())
            .subscribe({
                // The response body is typed Any and ignored. Only success() decides the result.
                result.take(it.success())
            },{
                // A network error and a server rejection both give false, so callers cannot tell
                // them apart.
                result.take(false)
            })
    }
}
