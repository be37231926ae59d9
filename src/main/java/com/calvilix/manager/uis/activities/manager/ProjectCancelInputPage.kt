/*
 * Lets the user pick preset cancel reasons and/or type their own, then returns both to the calling
 * activity. initViewData turns each preset into a checkbox whose listener adds or removes its text
 * in selectedList. On submit, the selections are joined with commas into "reason" and the trimmed
 * free text goes into "self_reason", sent back with RESULT_OK before the page closes. If both are
 * empty, a warning is shown and the page stays open.
 */
package com.calvilix.manager.uis.activities.manager

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import com.calvilix.manager.R
import com.solvotro.base.BaseActivity
import kotlinx.android.synthetic.main.activity_cancel_reason_input_page.*

class ProjectCancelInputPage : BaseActivity() {


    // Each entry becomes one checkbox, and the entry's text is exactly what gets stored in
    // selectedList.
    var reasonList: ArrayList<String> = arrayListOf(
            "找到其他工程需求",
            "对报价单金额有异议",
            "报价单中的机械有误",
            "不想出租了",
            "不想缴纳价格保证金",
            "其他"
    )

    // Ordered by when boxes were checked, because add appends and unchecking removes.
    var selectedList = arrayListOf<String>()

    override fun getLayoutId(): Int {
        return R.layout.activity_cancel_reason_input_page
    }

    override fun initView() {
        btn_to_submit.setOnClickListener {
           onSubmitClicked()
        }
    }

    private fun onSubmitClicked(){
        val reason = cancel_reason.text.toString()
        val trimReason = reason.trim()
        // Either source is enough; for example, only typed text sends an empty "reason" string.
        if(selectedList.isNotEmpty() || trimReason.isNotEmpty()){
            // For example, checking the third box and then the first gives "third,first" in check
            // order.
            val content = selectedList.joinToString(",")

            val intent = Intent().also {
                it.putExtra("reason", content)
                it.putExtra("self_reason", trimReason)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }else{
            showWarningMsg("原因不能为空")
        }
    }

    override fun initViewData() {

        reason_container.setHorizontalSpacing(25)
        reason_container.setVerticalSpacing(20)

        reasonList.forEach {
            // Inflated without a parent; addView below attaches it to the container.
            val itemView = layoutInflater.inflate(R.layout.cancel_reason_selection_item, null)
            val checkbox = itemView.findViewById(R.id.cb_reason) as CheckBox
            checkbox.text = it
            reason_container.addView(itemView)
            // The listener captures this entry's text, so unchecking removes that same string.
            checkbox.setOnCheckedChangeListener { _, isChecked ->
                if(isChecked){
                    selectedList.add(it)
                }else{
                    selectedList.remove(it)
                }
            }
        }

    }


}
