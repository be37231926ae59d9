/*
 * Carries ready-made status and action labels for one need, reporting itself as ShowType.Result.
 * An empty confirm_str or cancel_str means that action is absent, so hasAction is true when either
 * label has text.
 */
package com.calvilix.manager.datamodel.needs

class NeedListResult : NeedShowData {
    override fun getType(): ShowType {
        return ShowType.Result
    }

    var confirm_str: String = ""
    var cancel_str: String = ""
    var status_action: Int = 0
    var needId: String = ""
    var orderId: String = ""
    var estimated_result: String = ""
    var fail_reason: String = "" //审核失败的原因
    var status_string: String = ""
    var bag_code: String = ""

    fun hasConfirm(): Boolean {
        return confirm_str.isNotEmpty()
    }

    fun hasCancel(): Boolean {
        return cancel_str.isNotEmpty()
    }

    fun hasAction(): Boolean {
        return hasCancel() || hasConfirm()
    }
}
