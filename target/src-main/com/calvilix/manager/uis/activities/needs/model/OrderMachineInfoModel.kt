package com.calvilix.manager.uis.activities.needs.model

class OrderMachineInfoModel {
    var order_id = ""
    var machine_id = ""
    var machine_jxzj = ""
    var name = ""
    var brand = ""
    var model = ""
    var address = ""

    var money = ""

    var unit = ""

    var msg = ""
    var matchprice = false
    var yijia_status: Int? = null
    var yijia_msg = ""

    /**
     * 订单状态文字
     */
    fun getOrderStatus(): String {
        // Null or any code outside 1..4 gives an empty string. The same codes read differently in
        // the quote-status text below.
        return when (yijia_status) {
            1 -> "待确认租机"
            2 -> "已拒绝报价"
            3 -> "待确认"
            4 -> "待反馈"
            else -> ""
        }
    }

    /**
     * 报价状态文字
     */
    fun getRentTakePriceOrderStatus(): String {
        return when (yijia_status) {
            0 -> "等待报价"
            1 -> "待确认报价"
            2 -> "报价失败"
            3 -> "等待工程方确认报价"
            4 -> "工程方重新报价"
            else -> ""
        }
    }

    /**
     * yijia_status 为 3 时的订单结果，否则为 null
     */
    fun getOrderResultModel(): TakePriceOrderResult? {
        // Only status 3 yields a result. With matchprice true the left button rejects and the
        // centre re-quotes; otherwise the left is null and the centre rejects.
        return if (yijia_status != null && yijia_status == 3) {
            val tabLeft = getLeftString()
            val tabCenter = getCenterString()
            val resultModel = TakePriceOrderResult().apply {
                order_id = this@OrderMachineInfoModel.order_id
                machine_id = this@OrderMachineInfoModel.machine_id
                money = this@OrderMachineInfoModel.money
                matchprice = this@OrderMachineInfoModel.matchprice
                yijia_status = this@OrderMachineInfoModel.yijia_status
                left_btn_str = tabLeft
                center_btn_str = tabCenter
                right_btn_str = "接受报价 | 待下单"
            }
            resultModel
        } else {
            null
        }
    }

    fun getTipsModel(): MachineTipsModel? {
        // An empty message gives null, so no tips model is built.
        return if (yijia_msg.isNullOrEmpty().not()) {
            MachineTipsModel().apply {
                tips = this@OrderMachineInfoModel.yijia_msg
            }
        } else {
            null
        }
    }

    fun getRentTakePriceOrderResult(): TakePriceOrderResult? {
        // Statuses 0 and 4 share one result with no left button.
        return if (yijia_status == 0 || yijia_status == 4) {
            TakePriceOrderResult().apply {
                order_id = this@OrderMachineInfoModel.order_id
                machine_id = this@OrderMachineInfoModel.machine_id
                money = this@OrderMachineInfoModel.money
                matchprice = this@OrderMachineInfoModel.matchprice
                yijia_status = this@OrderMachineInfoModel.yijia_status
                center_btn_str = "重新报价"
                right_btn_str = "接受报价"
            }
        } else {
            null
        }
    }

    /**
     * Shares the matchprice rule with getCenterString: the reject label moves left only when
     * matchprice is true.
     */
    fun getLeftString(): String? {
        return if (matchprice) "拒绝报价" else null
    }

    fun getCenterString(): String {
        return if (matchprice) "重新报价" else "拒绝报价"
    }
}
