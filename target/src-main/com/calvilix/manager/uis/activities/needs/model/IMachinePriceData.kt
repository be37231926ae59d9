package com.calvilix.manager.uis.activities.needs.model

interface IMachinePriceData {

    /**
     * Implementations return an Int price-type code.
     */
    fun priceType(): Int
}
