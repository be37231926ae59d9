package com.calvilix.manager.datamodel.needs

/**
 * Holds a mutable list, so changes made in place are seen by every holder of this body.
 */
data class MachineTypeBody(
        var data: MutableList<MachineTypeImageInfo>
)
