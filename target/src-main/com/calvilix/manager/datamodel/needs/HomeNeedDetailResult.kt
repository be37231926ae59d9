package com.calvilix.manager.datamodel.needs

/**
 * Mutating result changes this wrapper's hashCode, so hashed collections can lose it.
 */
data class HomeNeedDetailResult(var result: HomeNeedDetailInfo)
