package com.solvotro.net

import com.quasaren.qhddonation.net.RetrofitManager
import com.quasaren.qhddonation.rx.scheduler.SchedulerUtils
import com.calvilix.manager.datamodel.machine.orders.MachineOrderListDataBody
import com.calvilix.manager.datamodel.needs.NeedListCountInfo
import com.calvilix.manager.datamodel.needs.RentOrderDetailInfo
import com.calvilix.manager.datamodel.needs.RentOrderResponse
import com.solvotro.common.nxinterface.IDataBack

/**
 * Each call reports to its callback exactly once: the body on success, or null when the response
 * is unsuccessful or the request errors.
 */
object MachineOrderModel : CommonModel() {
    fun getMachineOrderList(status: String, result: IDataBack<MachineOrderListDataBody>) {
        RetrofitManager.getService()
            .getMachineOrderList(status)
            .compose(SchedulerUtils.ioToMain<ResponseBase<MachineOrderListDataBody>>())
            .subscribe({ value ->
                if (value.success()) result.take(value.body) else result.take(null)
            }, { result.take(null) })
    }

    /**
     * Delivers the response's success flag. A request error also reports false, so false covers
     * both rejection and failure.
     */
    fun savePrice(orderId: String, price: String, result: IDataBack<Boolean>) {
        RetrofitManager.getService().saveRentPrice(orderId, price)
            .compose(SchedulerUtils.ioToMain<ResponseBase<Any>>())
            .subscribe({ value -> result.take(value.success()) }, { result.take(false) })
    }

    fun saveProjectPrice(bagCode: String, result: IDataBack<Boolean>) {
        RetrofitManager.getService().saveProjectSeekPrice(bagCode)
            .compose(SchedulerUtils.ioToMain<ResponseBase<Any>>())
            .subscribe({ value -> result.take(value.success()) }, { result.take(false) })
    }

    /**
     * Follows the same null rule as the list call.
     */
    fun getRentOrderCount(result: IDataBack<NeedListCountInfo>) {
        RetrofitManager.getService().getMachineOrderListCount()
            .compose(SchedulerUtils.ioToMain<ResponseBase<NeedListCountInfo>>())
            .subscribe({ value ->
                if (!value.success()) {
                    result.take(null)
                } else {
                    result.take(value.body)
                }
            }, { result.take(null) })
    }

    fun getRentProjectDetail(needId: String, result: IDataBack<RentOrderDetailInfo>) {
        // Only the first entry of the body's list is delivered. A failed call, an absent body, or
        // a null or empty list all yield null.
        RetrofitManager.getService().getRentDetailInfo(needId)
            .compose(SchedulerUtils.ioToMain<ResponseBase<RentOrderResponse>>())
            .subscribe({ value ->
                if (!value.success() || value.body == null || value.body!!.list.isNullOrEmpty()) {
                    result.take(null)
                } else {
                    result.take(value.body!!.list!!.first())
                }
            }, { result.take(null) })
    }
}
