package com.calvilix.manager.datamodel.personal

/**
 * There are no defaults and all types are non-null, so every field must be supplied when
 * constructing.
 */
data class Driversmap(
    val driver_district: String,
    val driver_experience: String,
    val driver_pic: String,
    val driver_type: List<String>,
    val drivers_address: String,
    val is_driver_status: String
)
