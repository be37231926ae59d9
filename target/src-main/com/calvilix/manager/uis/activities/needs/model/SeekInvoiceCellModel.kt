package com.calvilix.manager.uis.activities.needs.model

/**
 * Money fields are Float, so sums can round; every field may be null.
 */
data class SeekInvoiceCellModel(
    var tax_title : String?,
    var invoice_codes : String?,
    var tax_money_rate : Float?,
    var invoice_time : String?,
    var tax_content : String?,
    var tax_money : Float?        // 开票金额
)
