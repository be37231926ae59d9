package com.calvilix.manager.uis.activities.needs.model

/**
 * Same fields as TakePriceOrderResult; all nullable and null until assigned.
 */
class TakePriceOfferMoney {
    var order_id: String? = null
    var machine_id: String? = null
    var money: String? = null
    var matchprice: Boolean? = null
    var yijia_status :Int? = null
    var left_btn_str:String? = null
    var center_btn_str:String? = null
    var right_btn_str:String? = null

}
