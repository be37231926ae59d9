package com.calvilix.manager.datamodel.needs

/**
 * Every count is 0 until set.
 */
class NeedListCountInfo {
    var preOrderCount: Int = 0

    var prePayCount: Int = 0
    var preRefundCount: Int = 0
    var preContractCount: Int = 0
    var preAppraiseCount: Int = 0
}
