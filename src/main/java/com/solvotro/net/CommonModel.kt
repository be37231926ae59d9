package com.solvotro.net

import com.quasaren.qhddonation.net.RetrofitManager
import com.quasaren.qhddonation.rx.scheduler.SchedulerUtils
import com.google.gson.Gson
import com.calvilix.normal.update.UpdateInfo
import com.solvotro.common.nxinterface.IDataBack

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

/**
 * Base for the network models. It builds request bodies and multipart parts, flattens objects into
 * field maps, and holds two requests that subclasses share. Each request reports through
 * IDataBack, with the body or response on success and null otherwise.
 */
open class CommonModel {

    protected fun createJsonBody(content: String): RequestBody {
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), content)
    }

    /**
     * The form field is always file, and the uploaded name is file.<ext> whatever the real name
     * is. For example, /tmp/a.jpg with the default ext goes up as file.png.
     */
    fun createFilePart(fileName: String, ext: String = "png"): MultipartBody.Part {
        val file = File(fileName)
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file)
        return MultipartBody.Part.createFormData("file", "file.$ext", requestBody)
    }
    /**
     * Serializes obj with Gson and copies each top-level key into the map. Nested objects stay as
     * JSONObject or JSONArray values, and null fields that Gson omits never appear.
     */
    fun objToFiledMap(obj:Any):HashMap<String,Any>{
        val json = Gson().toJson(obj)
        val jsonOb = JSONObject(json)
        val it = jsonOb.keys()
        val entity = HashMap<String,Any>()
        while (it.hasNext()){
            val key  =it.next()
            val value = jsonOb.get(key)
            entity[key]=value
        }
        return entity
    }

    fun getAppUpdateInfo(result:IDataBack<UpdateInfo>) {
        RetrofitManager.service.getAppUpInfo().compose(SchedulerUtils.ioToMain())
                .subscribe({
                    if (it.success()) {
                        result.take(it.body)
                    } else {
                        result.take(null)
                    }
                }, {
                    result.take(null)
                })
    }
    // 注销提交
    fun  submitCancelInfo(result: IDataBack<ResponseBase<Any>>){
        // Unlike getAppUpdateInfo, this passes the whole response rather than its body.
        RetrofitManager.service.submitCancelInfo()
                .compose(SchedulerUtils.ioToMain())
                .subscribe({
                    if(it.success()) result.take(it)
                    else result.take(null)
                },{
                    result.take(null)
                })
    }
}
