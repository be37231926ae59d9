package com.calvilix.manager.uis.activities.machines.vm

import java.util.ArrayList

/**
 * Submit form for a machine; every field starts empty, so unset ones are sent as "".
 */
class MachineSubmitInfo{
     var name:String="" //项目名称
     var brand:String="" //品牌
     var model:String="" //型号
     var lat:String=""
     var lon:String=""
     var address:String="" //省市区地址
     var type:String="" //用电形式
     var size:String="" //设备吨位
     var favor:String=""  //配件情况
     var jxzj:String="" //机械总价
     var jxjb:String="" //机械级别
     var cpmp:String="" //参片名牌
     var chargeUserId:String="" //责任人  当前操作员
     var affectQuotation:String=""//是否影响报价
     var otherSupport:String=""  //代维合作
     var machineId:String=""
     var jxhgz:String="" //机械合格证
     var machineCode:String=""
     var machinePurchaseTime:String=""
     var machineVideo:String=""
     var machine_power:String=""
     /**
      * Starts as an empty list; holds one entry per price and unit.
      */
     var quotedPrice=ArrayList<UnitPriceInfo>()
     var driver:String=""
     var driverPhone:String=""
     var userReferrer:String=""
     var standard:String=""
}
