package com.calvilix.manager.datamodel.auth

/**
 * selected is a constructor property, so toggling it changes equals and hashCode. Don't use
 * instances as set or map keys while they can change.
 */
data class ProjectTypeInfo(val id: Int = 0, val img: String = "", val img2: String = "", val projectType: String = "", var selected: Boolean = false)
