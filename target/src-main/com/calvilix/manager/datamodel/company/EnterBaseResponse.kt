package com.calvilix.manager.datamodel.company

/**
 * A plain class, so there is no generated equals, copy or toString.
 */
class EnterBaseResponse {
    /**
     * Starts null, so readers must handle a missing enterprisemap.
     */
    var enterprisemap: EnterpriseShowData? = null
}
