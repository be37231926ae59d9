package com.calvilix.manager.uis.activities.needs.model

interface IShowViewType {
    /**
     * Implementations return an Int code for their view type.
     */
    fun getViewType(): Int
}
