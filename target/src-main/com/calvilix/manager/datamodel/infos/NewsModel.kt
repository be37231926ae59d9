package com.calvilix.manager.datamodel.infos

/**
 * Every parameter is non-null with no default; link alone is Int.
 */
data class NewsModel(val date: String,
                     val desc: String,
                     val detail_url: String,
                     val id: String,
                     val img: String,
                     val img_thumb: String,
                     val link: Int,
                     val title: String)
