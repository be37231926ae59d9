package com.calvilix.manager.uis.activities.needs.model

/**
 * The list reference is non-null, but the list may be empty.
 */
data class SeekNeedInfoData(
    var detailjsons : List<SeekNeedInfoListModel>
)
