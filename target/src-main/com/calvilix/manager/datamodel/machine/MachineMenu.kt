package com.calvilix.manager.datamodel.machine

data class MachineMenu(
    var name: String,//第一层
    var size: List<MachineSize>,
) {
    /**
     * Built once from size at construction and outside the constructor, so it is left out of
     * equals, hashCode and copy, and is not rebuilt when size is reassigned.
     */
    var subList: List<String>

    init {

        subList = size.map {
            it.name
        }
    }
}
