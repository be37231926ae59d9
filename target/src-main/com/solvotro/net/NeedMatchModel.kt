package com.solvotro.net

import com.quasaren.qhddonation.net.RetrofitManager
import com.quasaren.qhddonation.rx.scheduler.SchedulerUtils
import com.google.gson.Gson
import com.calvilix.manager.uis.activities.needs.model.MachineListInfoModel
import com.calvilix.manager.uis.activities.needs.model.MatchConfirmNeedDetailInfo
import com.calvilix.manager.uis.activities.needs.model.MatchDetailInfo
import com.calvilix.manager.uis.activities.needs.model.MatchSubmitData
import com.calvilix.manager.uis.activities.needs.model.MatchedBodyInfo
import com.calvilix.manager.uis.activities.needs.model.NeedFillInfoSubmit
import com.calvilix.manager.uis.activities.needs.model.PreNeedInfo
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.nxinterface.IResultDataBack

//项目经理
object NeedMatchModel : CommonModel() {

    /**
     * Both a false success flag and a request error hand null to the callback, so the caller
     * cannot tell them apart.
     */
    fun getMatchNeedDetailInfo(needId: String, dataBack: IDataBack<PreNeedInfo>) {
        RetrofitManager.getService().getProjectNeedDetailInfo(needId).compose(SchedulerUtils.ioToMain()).subscribe({ baseModel ->
            if (baseModel.success())
                dataBack.take(baseModel.body)
            else
                dataBack.take(null)

        }, { e ->
            dataBack.take(null)
        })
    }

    //填充商务信息
    fun submitFillInfo(info: NeedFillInfoSubmit, result: IResultDataBack<String>) {
        // Gson round trip turns the object into a map of its fields. Fields that are null are left
        // out of the map, and numbers come back as Double, so 3 is sent as 3.0.
        val jsonStr = Gson().toJson(info)
        val mapString = Gson().fromJson(jsonStr, HashMap::class.java)
        // Unchecked cast: Gson builds the map with string keys, so the cast holds.
        RetrofitManager.getService().submitCompleteInfo(mapString as HashMap<String, Any>).compose(SchedulerUtils.ioToMain()).subscribe({ baseModel ->
            result.resultTake(baseModel.success(), baseModel.message)
        }, { e ->
            result.resultTake(false, e.localizedMessage)
        })
    }

    //获取项目经理 设计师报价的机器列表
    fun getMatchMachines(needId: String, result: IResultDataBack<MatchedBodyInfo>) {
        // The body is passed even when the success flag is false. On a request error the result is
        // false with null.
        RetrofitManager.getService().getMatchMachine(needId).compose(SchedulerUtils.ioToMain()).subscribe({ baseModel ->
            result.resultTake(baseModel.success(), baseModel.body)
        }, { e ->
            result.resultTake(false, null)
        })
    }

    //项目经理提交订单
    fun submitMatchInfo(info: MatchSubmitData, result: IResultDataBack<String>) {
        val jsArray = ArrayList<String>()
        val gson = Gson()
        for (item in info.dtolist) {
            jsArray.add(gson.toJson(item))
        }
        // The whole list goes as one JSON array string, e.g. [{...},{...}]. An empty list sends
        // "[]".
        val dtoStr = gson.toJson(info.dtolist)
        RetrofitManager.getService().submitPriceInfo(info.need_id, dtoStr).compose(SchedulerUtils.ioToMain()).subscribe({ baseModel ->
            result.resultTake(baseModel.success(), baseModel.message)
        }, { e ->
            result.resultTake(false, e.localizedMessage)
        })
    }

    //获取项目经理待确认's需求详细信息
    fun getNeedPriceDetailInfo(needId: String, result: IResultDataBack<MatchConfirmNeedDetailInfo>) {
        RetrofitManager.getService().getNeedPriceDetailInfo(needId).compose(SchedulerUtils.ioToMain()).subscribe({ baseModel ->
            result.resultTake(baseModel.success(), baseModel.body)
        }, { e ->
            result.resultTake(false, null)
        })
    }

    //获取项目经理待确认's机器报价列表 status =1
    fun getNeedMatchMachineList(needId: String, result: IResultDataBack<MachineListInfoModel>, status: Int = 1) {
        // Status defaults to 1, which selects the pending-confirmation list. Pass another value to
        // query other states.
        RetrofitManager.getService().getNeedPriceMachineList(needId, status).compose(SchedulerUtils.ioToMain()).subscribe({ baseModel ->
            result.resultTake(baseModel.success(), baseModel.body)
        }, { e ->
            result.resultTake(false, null)
        })
    }

    //经理同意报价
    fun proManagerConfirmPrice(orderId: String, result: IDataBack<Boolean>) {
        // Any error, including a network failure, is reported only as false, with no message.
        RetrofitManager.getService().proManagerAgreePrice(orderId).compose(SchedulerUtils.ioToMain()).subscribe({ baseModel ->
            result.take(baseModel.success())
        }, { e ->
            result.take(false)
        })
    }

    //经理议价
    fun proManagerOfferMoney(orderId: String, money: String, result: IDataBack<Boolean>) {
        RetrofitManager.getService().proManagerYj(orderId, money).compose(SchedulerUtils.ioToMain()).subscribe({ baseModel ->
            result.take(baseModel.success())
        }, { e ->
            result.take(false)
        })
    }

    //经理拒绝报价
    fun proMangerRefusePrice(orderId: String, result: IDataBack<Boolean>) {
        RetrofitManager.getService().proManagerRefusePrice(orderId).compose(SchedulerUtils.ioToMain()).subscribe({ baseModel ->
            result.take(baseModel.success())
        }, { e ->
            result.take(false)
        })
    }

    //项目经理决定机器
    fun confirmMachine(needId: String, orders: String, result: IDataBack<Boolean>) {
        // The service receives orders before needId.
        RetrofitManager.getService().proManagerConfirmPrice(orders, needId).compose(SchedulerUtils.ioToMain()).subscribe({ baseModel ->
            result.take(baseModel.success())
        }, { e ->
            result.take(false)
        })
    }

}
