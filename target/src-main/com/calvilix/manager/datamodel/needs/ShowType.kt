package com.calvilix.manager.datamodel.needs

/**
 * Row kinds for NeedShowData.type; reordering entries changes their ordinal values.
 */
enum class ShowType {
    Need,  // 需求单信息
    Machine, //机械信息
    Required, //具体需求信息
    Seprator, //item分隔
    Result, //需求状态信息
}
