/*
 * A separator row that holds no data and reports ShowType.Seprator.
 */
package com.calvilix.manager.datamodel.needs

//空结构体标记行间分隔
class SeperateData: NeedShowData {
    override fun getType(): ShowType = ShowType.Seprator
}
