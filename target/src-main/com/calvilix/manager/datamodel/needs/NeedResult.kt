package com.calvilix.manager.datamodel.needs

class NeedResult {
    var need_id: String = ""
    private var is_projectsStatus: Int = 0
    private var is_pmStatus: Int = 0

    /**
     * The private fields are reachable only through these is_/set_ functions.
     */
    fun is_projectsStatus(): Int {
        return is_projectsStatus
    }

    fun set_projectsStatus(is_projectsStatus: Int) {
        this.is_projectsStatus = is_projectsStatus
    }

    fun is_pmStatus(): Int {
        return is_pmStatus
    }

    fun set_pmStatus(is_pmStatus: Int) {
        this.is_pmStatus = is_pmStatus
    }
}
