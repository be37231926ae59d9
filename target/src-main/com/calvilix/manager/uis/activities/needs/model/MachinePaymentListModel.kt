package com.calvilix.manager.uis.activities.needs.model

/**
 * The list may be null; check before iterating or counting entries.
 */
data class MachinePaymentListModel(var list: List<SeekPayListModel>?)
