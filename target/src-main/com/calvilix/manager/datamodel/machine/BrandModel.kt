package com.calvilix.manager.datamodel.machine

/**
 * Name defaults to empty when absent.
 */
class BrandModel {
    var name = ""
}
