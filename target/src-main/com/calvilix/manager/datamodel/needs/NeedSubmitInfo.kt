package com.calvilix.manager.datamodel.needs

import com.google.gson.JsonArray
import com.google.gson.JsonObject

class NeedSubmitInfo {


    var type: Int = 0//需求类型
    var needId: String = ""
    var contacts: String = ""
    var contactsNumber: String = ""
    var engineeringName: String = ""
    var engineeringId: String = ""
    var projectName: String = ""
    var address: String = ""
    var xax: String = ""
    var yax: String = ""
    var projectType: String = ""
    var payType: String = ""
    var workCondition: String = ""
    var isTax: String = ""//现场能否开票
    var isSign: String = ""//是否开具合同
    var replayEndTime: String = ""
    var voiceFileUrl: String = ""//语音文件路径
    var img: String = ""//图片
    var expectPeriod: String = ""//期望工期
    var expectPeriodUnits: String = ""//作业周期单位
    var tenders_url: String? = null //标书地址

    var saveNeedDTOList = ArrayList<NeedMachineInfo>()//需求详情数据


    /**
     * Builds the submit body with snake_case keys. type, isTax, isSign and voiceFileUrl are not
     * sent, and empty strings are still sent as "".
     */
    fun toSubmitJsonData(): JsonObject {
        val jsonObj = JsonObject()
        jsonObj.addProperty("contacts", this.contacts)//    联系人
        jsonObj.addProperty("contacts_number", this.contactsNumber)//    联系人电话

        jsonObj.addProperty("engineering_name", this.engineeringName)//    工程名
        jsonObj.addProperty("engineering_id", this.engineeringId)//    工程id
        jsonObj.addProperty("project_name", this.projectName)//    项目名称
        jsonObj.addProperty("address", this.address)//    地址
        jsonObj.addProperty("xax", this.xax)//    地址经度
        jsonObj.addProperty("yax", this.yax)//    地址纬度
        jsonObj.addProperty("project_type", this.projectType)//    项目类型
        jsonObj.addProperty("pay_type", this.payType)//    付款方式
        jsonObj.addProperty("work_condition", this.workCondition)//    施工条件
        jsonObj.addProperty("replay_end_time", this.replayEndTime)//    最晚到场时间
        jsonObj.addProperty("img", this.img)//    图片
        jsonObj.addProperty("expect_period_units", this.expectPeriodUnits)//    作业周期单位
        jsonObj.addProperty("expect_period", this.expectPeriod)//    期望工期
        jsonObj.addProperty("need_id", this.needId)//    需求ID

        // The tenders_url key is left out entirely when it is null or empty, rather than sent
        // blank.
        if (tenders_url != null) {
            if (tenders_url!!.isNotEmpty()) {
                jsonObj.addProperty("tenders_url", this.tenders_url)//    标书地址
            }
        }


        // dtolist is always present: an empty saveNeedDTOList gives [], and entries keep list
        // order.
        val dtolist = JsonArray()
        for (dd in this.saveNeedDTOList) {
            dtolist.add(dd.toJsonData())
        }
        jsonObj.add("dtolist", dtolist)
        return jsonObj
    }


}
