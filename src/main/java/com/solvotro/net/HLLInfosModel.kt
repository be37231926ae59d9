/*
 * Fetches a news list and a show flag through the Retrofit service from RetrofitManager, composes
 * each call with SchedulerUtils.ioToMain(), and reports every outcome to an IDataBack callback
 * instead of returning a value.
 */
package com.solvotro.net

import com.quasaren.qhddonation.net.RetrofitManager
import com.quasaren.qhddonation.rx.scheduler.SchedulerUtils
import com.calvilix.manager.datamodel.infos.NewsModel
import com.solvotro.common.nxinterface.IDataBack

object HLLInfosModel : CommonModel() {


    fun getNewsInfo(type: Int, result: IDataBack<List<NewsModel>>) {
        RetrofitManager.getService()
                .getNewsList(type)
                .compose(SchedulerUtils.ioToMain())
                .subscribe({
                    if (it.success()) {
                        result.take(it.body!!.list)
                    } else {
                        // A failed news response is delivered as null, so callers must tell null
                        // apart from an empty list.
                        result.take(null)
                    }
                }, { result.take(null) })
    }

    fun getShowQz(result: IDataBack<Boolean>) {
        RetrofitManager.getService()
                .getShowQzInfo()
                .compose(SchedulerUtils.ioToMain())
                .subscribe({
                    if (it.success() && it.body != null) {
                        result.take(it.body!!.show)
                    } else {
                        // Both a failed response and a stream error become false, so callers
                        // cannot tell a hidden flag from a failed request.
                        result.take(false)
                    }
                }, { result.take(false) })
    }
}
