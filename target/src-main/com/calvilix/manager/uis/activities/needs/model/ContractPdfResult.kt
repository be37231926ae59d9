package com.calvilix.manager.uis.activities.needs.model

/**
 * The only field is a nullable url, so check it before use.
 */
data class ContractPdfResult(
    var url: String?
)
