package com.calvilix.manager.uis.activities.needs.model

/**
 * All fields default to null, and none is required at construction.
 */
class MachineTipsModel {
    var need_id : String? = null
    var order_machine_id : String? = null
    var tips : String? = null
}
