package com.calvilix.manager.datamodel.home

/**
 * Every property has a default, so a no-argument constructor exists and unset fields stay empty or
 * 0.
 */
data class TopJobDesc(
    var area:String="",
    var need_id:String="",
    var adcode:String="",
    var created_at:String="",
    var create_time:String="",
    var access_count:Int=0,
    var source:Int=0,
    var salary:String="",
    var work_demand:String="",
    var tag_img:String="",
    var img:String="",
    var need_name:String="",
    var updated_at:String="",
    var status_action:Int=0,
    var top:Int=0,
    var phone:String="",
    var name:String="",
    var vip:Int=0,
)
