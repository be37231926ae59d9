package com.calvilix.manager.uis.activities.needs.model

/**
 * Declares no members, so an instance carries no data.
 */
class MatchConfirmInfo
