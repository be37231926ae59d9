/*
 * Requests the duty work list from the Retrofit service and passes the body to the callback, with
 * null on a stream error.
 */
package com.solvotro.net

import com.quasaren.qhddonation.net.RetrofitManager
import com.quasaren.qhddonation.rx.scheduler.SchedulerUtils
import com.calvilix.manager.datamodel.personal.MyFillTaxInfo
import com.solvotro.common.nxinterface.IDataBack

object MineInfoModel : CommonModel() {
    /**
     * success() is not checked, so a failed response's body, which may be null, still reaches the
     * callback.
     */
    fun getMyDutyList(dataBack: IDataBack<List<MyFillTaxInfo>>) {
        RetrofitManager.getService()
            .getMyDutyWorkList()
            .compose(SchedulerUtils.ioToMain<ResponseBase<List<MyFillTaxInfo>>>())
            .subscribe({ value -> dataBack.take(value.body) }, { dataBack.take(null) })
    }
}
