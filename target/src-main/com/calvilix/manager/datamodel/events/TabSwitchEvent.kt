package com.calvilix.manager.datamodel.events

class TabSwitchEvent {
    /**
     * Stays 0 unless the sender sets it; no range check is applied.
     */
    var tabIndex: Int = 0
}
