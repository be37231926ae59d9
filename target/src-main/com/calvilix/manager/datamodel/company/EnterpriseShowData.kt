package com.calvilix.manager.datamodel.company

/** 公司认证展示UI所需要用到的
 *
 */
data class EnterpriseShowData(
    var enterprise_account_name: String,   //银行账户名称
    var enterprise_area: String,   //所在地区
    var enterprise_bank_name: String,   //开户行
    var enterprise_bank_num: String,   //银行卡号
    var enterprise_company_yyzz: String,   //营业执照图片地址
    var enterprise_corporation: String,   //法人
    var enterprise_founded_time: String,   //成立时间
    var enterprise_name: String,   //公司名称
    var enterprise_scope: String,   //业务范围
    var enterprise_type: String,   //公司类型
    var enterprise_uscc: String   //信用代码
)
