/*
 * Collects a brand and a model for the item whose name arrives in the name extra, and returns them
 * to the calling activity. Save shows a toast and stays open if either field is empty. Otherwise
 * it sets RESULT_OK with brand and model extras and closes. Cancel closes without setting a
 * result, so the caller receives RESULT_CANCELED.
 */
package com.calvilix.manager.uis.activities.machines

import android.app.Activity
import android.content.Intent
import com.calvilix.manager.R
import com.solvotro.base.BaseActivity
import com.solvotro.common.utils.showToast
import kotlinx.android.synthetic.main.activity_machine_model_input_page.*

class MachineModelInputPage : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_machine_model_input_page

    override fun initView() {
        btn_cancel.setOnClickListener {
            finish()
        }

        btn_save.setOnClickListener {
            onSaveClick()
        }

        tv_content.text = intent.getStringExtra("name")

    }

    private fun onSaveClick() {
        // Trimming first means input made only of spaces counts as empty.
        val brand = tv_brand.text.trim().toString()
        val model = tv_model.text.trim().toString()
        if (brand.isEmpty()) {
            showToast(this, "品牌不能为空")
            return
        }
        if (model.isEmpty()) {
            showToast(this, "型号不能为空")
            return
        }
        val intent = Intent()
        intent.putExtra("brand", brand)
        intent.putExtra("model", model)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun initViewData() {
    }
}
