package com.calvilix.manager.datamodel.personal

/**
 * All seven fields are required non-null Strings, including birth and number.
 */
data class IDCardFrontInfo (
    val address: String,
    val birth: String,
    val id_card_front: String,
    val name: String,
    val nationality: String,
    val number: String,
    val sex: String

)
