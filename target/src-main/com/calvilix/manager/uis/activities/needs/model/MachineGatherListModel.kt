package com.calvilix.manager.uis.activities.needs.model

/**
 * The list is nullable, so an absent list differs from an empty one.
 */
data class MachineGatherListModel(var list: List<MechinelGatherModel>?)
