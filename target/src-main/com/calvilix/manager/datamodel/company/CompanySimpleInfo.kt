package com.calvilix.manager.datamodel.company

/**
 * Equality and hashing use both company_id and name, not the id alone.
 */
data class CompanySimpleInfo(val company_id:String, val name:String)
