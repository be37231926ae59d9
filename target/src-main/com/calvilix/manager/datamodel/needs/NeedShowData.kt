package com.calvilix.manager.datamodel.needs

/**
 * NeedInfoData returns ShowType.Need and NeedListResult returns ShowType.Result, so one list can
 * hold both kinds.
 */
interface NeedShowData {
    fun getType(): ShowType?
}
