package com.calvilix.manager.uis.activities.machines.vm

/**
 * Type defaults to Add, so a new item is an add slot until set to Image.
 */
class ImageType {
    var type = SelectionEnum.Add
    var url = ""
    var preview_url = ""
}
