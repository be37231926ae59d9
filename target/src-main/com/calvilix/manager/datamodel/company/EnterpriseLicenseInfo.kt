package com.calvilix.manager.datamodel.company

/**营业执照信息
 *
 */
data class EnterpriseLicenseInfo(
    var file_url: String,       //营业执照图片url
    var reg_num: String,        //注册号/统一社会信用代码
    var address: String,        //地址
    var business: String,       //经营范围
    var person: String,         //法人
    var name: String,           //单位名称
    var type: String,           //类型
    var establish_date: String, //成立时间
    var company_name: String,    //公司名称
    var bank_name: String, //开户行
    var bank_num: String //银行账号

)
