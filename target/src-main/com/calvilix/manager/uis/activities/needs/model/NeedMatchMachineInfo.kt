package com.calvilix.manager.uis.activities.needs.model

/**
 * Declares no properties, so instances carry no data.
 */
class NeedMatchMachineInfo
