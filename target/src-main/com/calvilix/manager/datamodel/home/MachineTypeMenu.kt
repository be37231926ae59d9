package com.calvilix.manager.datamodel.home

/**
 * 首页九宫格的数据
 */
data class MachineTypeMenu(val id:String = "",
                        val num:Int = 0,
                        val name:String="",
                        val icoUrl:String="",
                        val createTime:String="",
                        val updateTime:String="",
                        val isShow:String="")
