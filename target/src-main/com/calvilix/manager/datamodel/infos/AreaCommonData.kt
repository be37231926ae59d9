package com.calvilix.manager.datamodel.infos

/**
 * 地区通用数据
 */
data class AreaCommonData(
    var adcodeList: ArrayList<CommonKeyValue> = ArrayList()
)
