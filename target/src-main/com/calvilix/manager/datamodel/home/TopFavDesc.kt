package com.calvilix.manager.datamodel.home

/**
 * 点赞和收藏的资源item
 */
data class TopFavDesc(
    val img :String = "",
    val address :String = "",
    val create_time :String = "",
    val key_id :String = "",
    val name :String = "",
    val need_type :String = "",
    val access_count:Int = 0
){
    /**
     * Builds a TopJobDesc from this favourite item so it can be handled like a job entry.
     */
    fun toJobDesc(): TopJobDesc {
            var topJobDesc = TopJobDesc()
            topJobDesc.img = this.img
            topJobDesc.access_count = this.access_count
            topJobDesc.need_name = this.name
            topJobDesc.created_at = this.create_time
            topJobDesc.need_id = this.key_id
            if (this.need_type != null){
                // The need_type value is stored in area.
                topJobDesc.area = this.need_type
            }
            // updated_at reuses create_time, so both timestamps on the result are equal.
            topJobDesc.updated_at = this.create_time
            return topJobDesc
    }
}
