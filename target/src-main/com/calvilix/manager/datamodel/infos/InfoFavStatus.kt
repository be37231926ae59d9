package com.calvilix.manager.datamodel.infos

/**
 * keep defaults to 0 when the constructor is called without an argument.
 */
data class InfoFavStatus(  var keep: Int=0)
