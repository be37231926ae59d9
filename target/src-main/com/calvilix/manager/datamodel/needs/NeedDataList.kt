package com.calvilix.manager.datamodel.needs

/**
 * Read-only list type; replace the whole list to change its contents.
 */
data class NeedDataList(var list: List<NeedInfoData>)
