/*
 * Holds read and cancel calls for needs, each a single network request whose outcome reaches the
 * caller through one IDataBack callback. Every method builds the observable from
 * RetrofitManager.getService(), composes SchedulerUtils.ioToMain() and subscribes, and nothing is
 * stored between calls. The two list calls pass the body through without checking the success
 * flag. The count and detail calls pass null unless the reply is successful. Error paths deliver
 * null, or the error text for cancellation.
 */
package com.solvotro.net

import com.quasaren.qhddonation.net.RetrofitManager
import com.quasaren.qhddonation.rx.scheduler.SchedulerUtils
import com.calvilix.manager.datamodel.needs.HomeNeedDetailInfo
import com.calvilix.manager.datamodel.needs.HomeNeedDetailResult
import com.calvilix.manager.datamodel.needs.NeedDataList
import com.calvilix.manager.datamodel.needs.NeedDetailInfo
import com.calvilix.manager.datamodel.needs.NeedListCountInfo
import com.calvilix.manager.datamodel.needs.NeedListResponse
import com.calvilix.manager.uis.activities.needs.model.PreNeedInfo
import com.solvotro.common.nxinterface.IDataBack

object NeedModel {


    /**
     * Whatever body the reply carries is passed on, even when the reply is not successful.
     */
    fun getNeedListData(dataBack: IDataBack<NeedListResponse>) {
        RetrofitManager.getService().getNeedList()
                .compose(SchedulerUtils.ioToMain())
                .subscribe({ baseModel ->
                    dataBack.take(baseModel.body)
                }, { e ->
                    dataBack.take(null)
                })
    }

    fun getNeedByStatus(status: String, dataBack: IDataBack<NeedDataList>) {
        RetrofitManager.getService().getNeedsByStatus(status).compose(SchedulerUtils.ioToMain()).subscribe({ baseModel ->
            dataBack.take(baseModel.body)
        }, { e ->
            dataBack.take(null)
        })
    }

    fun getNeedListCount(dataBack: IDataBack<NeedListCountInfo>) {
        RetrofitManager.getService().getNeedListCount().compose(SchedulerUtils.ioToMain())
                .subscribe({ baseModel ->
                    if (baseModel.success())
                        dataBack.take(baseModel.body)
                    else
                        dataBack.take(null)

                }, { e ->
                    dataBack.take(null)
                })
    }

    /**
     * The callback gets an empty string on success, and the server message or exception text
     * otherwise, so callers must test for emptiness to detect success.
     */
    fun cancelNeedById(needId: String, reason: String, selfreason: String, dataBack: IDataBack<String>) {
        RetrofitManager.getService().cancelNeedById(needId, reason, selfreason).compose(SchedulerUtils.ioToMain())
                .subscribe({ baseModel ->
                    if (!baseModel.success())
                        dataBack.take(baseModel.message)
                    else
                        dataBack.take("")
                }, { e ->
                    dataBack.take(e.localizedMessage)
                })
    }

    //需求详细信息
    fun getNeedDetailInfo(needId: String, dataBack: IDataBack<NeedDetailInfo>) {
        RetrofitManager.getService().getNeedDetailInfo(needId).compose(SchedulerUtils.ioToMain()).subscribe({ baseModel ->
            if (baseModel.success())
                dataBack.take(baseModel.body)
            else
                dataBack.take(null)
        }, { e ->
            dataBack.take(null)
        })
    }

    //修改商务信息时，使用的需求信息
    fun getNeedEditDetailInfo(needId: String, dataBack: IDataBack<PreNeedInfo>) {
        // Sends the same request as NeedMatchModel.getMatchNeedDetailInfo, with the same
        // PreNeedInfo callback and null on any failure.
        RetrofitManager.getService().getProjectNeedDetailInfo(needId).compose(SchedulerUtils.ioToMain()).subscribe({ baseModel ->
            if (baseModel.success())
                dataBack.take(baseModel.body)
            else
                dataBack.take(null)

        }, { e ->
            dataBack.take(null)
        })
    }

    //需求详细信息接口
    fun getHomeNeedDetailInfo(needId: String, dataBack: IDataBack<HomeNeedDetailInfo>) {
        RetrofitManager.getService().getHomeNeedDetailInfo(needId).compose(SchedulerUtils.ioToMain()).subscribe({ baseModel ->
            if (baseModel.success()) {
                // The cast throws when a successful reply has no body.
                val res = baseModel.body as HomeNeedDetailResult
                // Unwraps the result field, so the caller gets HomeNeedDetailInfo rather than the
                // HomeNeedDetailResult wrapper.
                dataBack.take(res.result)
            } else
                dataBack.take(null)
        }, { e ->
            dataBack.take(null)
        })
    }

}
