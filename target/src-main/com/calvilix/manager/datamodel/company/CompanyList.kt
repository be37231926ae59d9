package com.calvilix.manager.datamodel.company

import java.util.ArrayList

/**
 * A java.util.ArrayList can be changed after construction, and equality compares the list's
 * elements.
 */
data class CompanyList  (
    val coms:ArrayList<CompanySimpleInfo>,
){

}
