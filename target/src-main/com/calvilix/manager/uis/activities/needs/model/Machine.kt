package com.calvilix.manager.uis.activities.needs.model

class Machine : IShowViewType {

    val machine_id : String = ""
    val machine_name : String = ""
    val machine_jxzjimg : String = ""
    val machine_brands : String = ""
    val machine_model : String = ""
    val machine_standard : String = ""
    val machine_msg : String = ""
    val machine_user_id : String = ""
    var inputPrice: Double = 0.0
    val day_quoted_price : String = "" //  日租金
    val month_quoted_price : String = "" //  月租金
    val machine_address : String = ""
    /**
     * Readable from outside only through getMachine_status and getDistance.
     */
    private var machine_status = 0
    private var distance: Double = 0.0

    var isSelected: Boolean = false



    fun getDistance() = this.distance

    // Fields may be left null by deserialization, hence the null-safe checks
    fun getMoneyInfo(): String {
        // With both prices set this gives "50元/天 1200元/月". An empty day price uses the month text
        // even when that is empty too, giving "元/月".
        return if (!day_quoted_price.isNullOrEmpty()) {
            if (!month_quoted_price.isNullOrEmpty()) day_quoted_price + "元/天 " + month_quoted_price + "元/月"
            else day_quoted_price + "元/天"
        } else month_quoted_price + "元/月"
    }


    fun getMachine_status() = this.machine_status

    override fun getViewType(): Int {
        // Every Machine reports view type 1.
        return 1
    }

    var create_time: String = ""
}
