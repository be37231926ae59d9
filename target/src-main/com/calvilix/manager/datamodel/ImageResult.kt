package com.calvilix.manager.datamodel

/**
 * Each URL starts as an empty string until assigned.
 */
class ImageResult {
    var url = ""
    var img_url = ""
    var thumb_url = ""
}
