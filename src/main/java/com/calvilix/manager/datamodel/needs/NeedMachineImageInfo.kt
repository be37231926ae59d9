/*
 * Returns the minimg of the first imglist entry with a matching id, or an empty string if none
 * matches.
 */
package com.calvilix.manager.datamodel.needs

class NeedMachineImageInfo {
    var imglist: ArrayList<MachineImageInfo> = ArrayList()
    fun getImageByType(type: Int): String? {
        val image = imglist.firstOrNull { type == it.id }
        if (image != null) return image.minimg
        return ""
    }
}
