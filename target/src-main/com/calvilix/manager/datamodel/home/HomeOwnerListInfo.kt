package com.calvilix.manager.datamodel.home

/**
 * 首页的业主列表数据
 */
data class HomeOwnerListInfo( var address: String= "",

                              var card_id: String = "",

                              var logo: String = "",

                              var company_name: String = "",

                              var brief: String = "")
