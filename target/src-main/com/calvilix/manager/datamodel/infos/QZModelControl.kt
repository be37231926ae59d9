package com.calvilix.manager.datamodel.infos

/**
 * show has no default, so every construction must supply it.
 */
data class QZModelControl(  val show: Boolean
){
}
