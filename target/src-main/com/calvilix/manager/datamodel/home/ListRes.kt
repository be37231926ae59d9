package com.calvilix.manager.datamodel.home

import java.util.ArrayList

/**
 * 资源列表
 */
data class ListRes(var count:Int = 0,
                   var current_page:Int = 0,
                   var page_size:Int = 0,
                   var list: ArrayList<HomeMachineListInfo> = arrayListOf())
