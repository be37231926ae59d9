package com.calvilix.manager.datamodel.infos

/**
 * Declares no properties or body, so its instances carry no data.
 */
class MyResumeSumitData
