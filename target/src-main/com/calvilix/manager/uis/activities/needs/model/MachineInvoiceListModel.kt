package com.calvilix.manager.uis.activities.needs.model

/**
 * A null list and an empty one are distinct states here.
 */
data class MachineInvoiceListModel(var list: List<SeekInvoiceCellModel>?)
