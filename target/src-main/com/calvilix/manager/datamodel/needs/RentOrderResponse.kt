package com.calvilix.manager.datamodel.needs

/**
 * list defaults to null, not empty, so callers must handle null.
 */
data class RentOrderResponse(var list: List<RentOrderDetailInfo>? = null)
