package com.calvilix.manager.datamodel.needs

/**
 * Order entries are typed Any, so callers must check or cast each element.
 */
data class NeedDetailInfo(
        var needjson: NeedDetailSubInfo,
        var orderjsons: List<Any>
)
