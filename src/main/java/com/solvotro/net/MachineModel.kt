/*
 * A singleton that sends machine, upload, user-information and need requests through
 * RetrofitManager.service. Each request runs through SchedulerUtils.ioToMain() and reports its
 * outcome to an IDataBack-style callback rather than returning a value. Base info and the machine
 * type list are kept in memory after the first successful load, so later calls answer at once from
 * that cache. Every other method goes to the network on each call. Most failures arrive as null,
 * false or an empty default object, and error text is passed as a string where the callback has
 * room for it.
 */
package com.solvotro.net

import com.quasaren.qhddonation.net.RetrofitManager
import com.quasaren.qhddonation.rx.scheduler.SchedulerUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.calvilix.manager.datamodel.ImageResult
import com.calvilix.manager.datamodel.auth.MyInformation
import com.calvilix.manager.datamodel.machine.AllMachineTypeData
import com.calvilix.manager.datamodel.machine.MachineCountInfo
import com.calvilix.manager.datamodel.machine.MachineDetailInfo
import com.calvilix.manager.datamodel.machine.MachineResponseData
import com.calvilix.manager.datamodel.machine.MachineType
import com.calvilix.manager.datamodel.machine.NeedUnitInfo
import com.calvilix.manager.datamodel.machine.UnitData
import com.calvilix.manager.datamodel.needs.NeedResult
import com.calvilix.manager.datamodel.needs.NeedSubmitInfo
import com.calvilix.manager.uis.activities.machines.vm.MachineEditInfo
import com.calvilix.manager.uis.activities.machines.vm.MachineSubmitInfo
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.nxinterface.IDataBackThree
import com.solvotro.common.nxinterface.IDataBackTwo
import okhttp3.MediaType
import okhttp3.RequestBody

object MachineModel : CommonModel() {

    /**
     * Cached base info. It is null until the first successful getAppBaseInfo and is never reset in
     * this object.
     */
    private var mBasicInfo: AllMachineTypeData? = null

    /**
     * Cached machine types. Empty means not loaded yet, so a server that returns zero types
     * triggers a new request on every call.
     */
    private val machineList = ArrayList<MachineType>()

    private val unitList = ArrayList<NeedUnitInfo>()

    /**
     * Reads the units from the shared base-info cache or a fresh load. If that load fails, this
     * callback is never called.
     */
    fun loadUnitInfo(result: IDataBack<List<NeedUnitInfo>>) {
        loadDeviceBaseInfo(object : IDataBack<AllMachineTypeData> {
            override fun take(t: AllMachineTypeData) {
                result.take(t.units)
            }
        })
    }

    /**
     * The callback is optional, so a caller can pass nothing just to fill the cache. On a cache
     * hit the callback runs synchronously before this method returns; otherwise it runs later on
     * the main thread.
     */
    fun loadDeviceBaseInfo(result: IDataBack<AllMachineTypeData>? = null) {
        val info = mBasicInfo
        if (info != null) {
            result?.take(info)
            return
        }
        // The error handler is empty: on a network failure no callback fires and mBasicInfo stays
        // null, so the next call tries the request again.
        RetrofitManager.service.getAppBaseInfo()
            .compose(SchedulerUtils.ioToMain())
            .subscribe({
                mBasicInfo = it.body!!
                result?.take(it.body!!)
            }, {

            })
    }

    /**
     * The same list instance is handed out from the cache and after a load, so callers see later
     * changes to it and should not modify it themselves.
     */
    fun loadAllMachineType(dataBack: IDataBack<List<MachineType>>) {

        if (machineList.isNotEmpty()) {
            dataBack.take(machineList)
            return
        }

        RetrofitManager.service.getMachineTypeList()
            .compose(SchedulerUtils.ioToMain())
            .subscribe({
                if (it.success()) {
                    // Clearing before adding keeps entries from doubling when two calls start
                    // while the cache is empty and both responses arrive.
                    machineList.clear()
                    machineList.addAll(it.body!!.types)
                }
                // A failed response still delivers the current list, which is empty on a first
                // load, so callers cannot tell a failure from an empty type list.
                dataBack.take(machineList)
            }, {
                dataBack.take(machineList)
            })
    }


    /**
     * The callback gets null both when success() is false and on a network error.
     */
    fun loadUserInformation(dataBack: IDataBack<MyInformation>) {
        RetrofitManager.service.getUserInformation()
            .compose(SchedulerUtils.ioToMain())
            .subscribe({
                if (it.success()) {
                    dataBack.take(it.body)
                } else {
                    dataBack.take(null)
                }
            }, {
                dataBack.take(null)
            })
    }

    /**
     * The body is passed without checking success(), so a failed response delivers whatever body
     * it carried, possibly null.
     */
    fun loadPriceModelList(size: Int, dataBack: IDataBack<UnitData>) {
        RetrofitManager.service.getModelMenuList(size)
            .compose(SchedulerUtils.ioToMain())
            .subscribe({
                dataBack.take(it.body)
            }, {
                dataBack.take(null)
            })
    }

    fun loadRecommendName(type: Int, size: Int, dataBack: IDataBack<UnitData>) {
        RetrofitManager.service.getRecommendMachineName(type, size)
            .compose(SchedulerUtils.ioToMain())
            .subscribe({
                dataBack.take(it.body)
            }, {
                dataBack.take(null)
            })
    }

    /**
     * createFilePart comes from CommonModel. Images are sent without an extension argument through
     * uploadImage, while the video and PDF methods below pass "mp4" or "pdf" to uploadFile.
     */
    fun uploadMachineImage(file: String, dataBack: IDataBack<ImageResult>) {
        RetrofitManager.service.uploadImage(createFilePart(file))
            .compose(SchedulerUtils.ioToMain())
            .subscribe({
                if (it.success()) {
                    dataBack.take(it.body)
                } else {
                    dataBack.take(null)
                }
            }, {
                dataBack.take(null)
            })
    }

    fun uploadMachineVedio(file: String, dataBack: IDataBack<ImageResult>) {
        RetrofitManager.service.uploadFile(createFilePart(file, "mp4"))
            .compose(SchedulerUtils.ioToMain())
            .subscribe({
                if (it.success()) {
                    dataBack.take(it.body)
                } else {
                    dataBack.take(null)
                }
            }, {
                dataBack.take(null)
            })
    }

    fun uploadMachinePdf(file: String, dataBack: IDataBack<ImageResult>) {
        RetrofitManager.service.uploadFile(createFilePart(file, "pdf"))
            .compose(SchedulerUtils.ioToMain())
            .subscribe({
                if (it.success()) {
                    dataBack.take(it.body)
                } else {
                    dataBack.take(null)
                }
            }, {
                dataBack.take(null)
            })
    }

    /**
     * 保存设备信息
     */
    fun saveMachineInfo(info: MachineSubmitInfo, dataBack: IDataBackThree<Boolean, String, String>) {
        // The whole submit object is serialized with Gson and sent as a UTF-8 JSON request body.
        val requestBody = RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"),
            Gson().toJson(info)
        )
        RetrofitManager.service.saveMachine(requestBody)
            .compose(SchedulerUtils.ioToMain())
            .subscribe({
                if (it.success()) {
                    // Even on success, the id may be null when the response has no body.
                    dataBack.take(true, it.body?.machine_id, null)
                } else {
                    dataBack.take(false, null, it.message)
                }
            }, {
                dataBack.take(false, null, it.localizedMessage)
            })
    }

    /**
     * Only the id is sent. For example, machineId "42" becomes the body {"machineId":"42"}.
     */
    fun submitMachineInfo(machineId: String, dataBack: IDataBackTwo<Boolean, String>) {
        val jsonObj = JsonObject().also {
            it.addProperty("machineId", machineId)
        }
        RetrofitManager.service.submitMachine(createJsonBody(jsonObj.toString()))
            .compose(SchedulerUtils.ioToMain())
            .subscribe({
                if (it.success()) {
                    dataBack.take(true, null)
                } else {
                    dataBack.take(false, it.message)
                }
            }, {
                dataBack.take(false, it.localizedMessage)
            })
    }

    fun getMachineInfo(machineId: String, result: IDataBack<MachineEditInfo>) {
        RetrofitManager.service.getMachineInfo(machineId)
            .compose(SchedulerUtils.ioToMain())
            .subscribe({
                result.take(it.body)
            }, {
                result.take(null)
            })
    }

    /**
     * name and type go to the list request unchanged; a network error delivers null.
     */
    fun getMachineList(name: String, type: String, dataBack: IDataBack<MachineResponseData>) {
        RetrofitManager.service.getMachineList(name, type).compose(SchedulerUtils.ioToMain())
            .subscribe({
                dataBack.take(it.body)
            }, {
                dataBack.take(null)
            })
    }

    /**
     * 查询设备的统计数据
     */
    fun loadMachineCountInfo(result: IDataBack<MachineCountInfo>) {
        RetrofitManager.service.getMachineCount()
            .compose(SchedulerUtils.ioToMain())
            .subscribe({
                // Both the success flag and a non-null body are required. Otherwise an empty
                // MachineCountInfo() is delivered, so this callback never receives null.
                if (it.success() && it.body != null) {
                    result.take(it.body!!)
                } else {
                    result.take(MachineCountInfo())
                }
            }, {
                result.take(MachineCountInfo())
            })

    }

    /**
     * 加载设备详情
     */
    fun loadMachineDetail(machineId: String, dataBack: IDataBack<MachineDetailInfo>) {
        RetrofitManager.service.getMachineDetail(machineId)
            .compose(SchedulerUtils.ioToMain())
            .subscribe({
                dataBack.take(it.body)
            }, {
                dataBack.take(null)
            })
    }

    /**
     * 删除设备
     */
    fun deleteMachine(machineId: String, dataBack: IDataBack<Boolean>) {
        RetrofitManager.service.delMachine(machineId)
            .compose(SchedulerUtils.ioToMain())
            .subscribe({
                // Only the success flag is passed on; the server message is dropped.
                dataBack.take(it.success())
            }, {
                dataBack.take(false)
            })
    }

    /**
     * The first callback argument is an error message, null when the request succeeds. The second
     * is the body, which is passed even when success() is false.
     */
    fun submitNeedInfo(info: NeedSubmitInfo, databack: IDataBackTwo<String, NeedResult>) {
        // The info is turned into the map argument of submitNeedsPost through toSubmitJsonData and
        // then objToFiledMap.
        RetrofitManager.service.submitNeedsPost(objToFiledMap(info.toSubmitJsonData()))
            .compose(SchedulerUtils.ioToMain())
            .subscribe({
                databack.take(if (!it.success()) it.message else null, it.body)
            }, {
                databack.take(it.localizedMessage, null)
            })
    }

    fun submitGJNeed(needId: String, databack: IDataBackTwo<String, Boolean>) {
        RetrofitManager.service.submitGJNeeds(needId)
            .compose(SchedulerUtils.ioToMain())
            .subscribe({
                // A success gives (null, true), a server failure gives (message, false), and a
                // network error gives (localizedMessage, false).
                databack.take(if (!it.success()) it.message else null, it.success())
            }, {
                databack.take(it.localizedMessage, false)
            })
    }
}
