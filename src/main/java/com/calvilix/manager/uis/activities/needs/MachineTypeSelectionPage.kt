/*
 * Screen where the user picks a machine type: every ImageView inside main_device_container becomes
 * clickable. A click on an image with a tag sends the tag text back as the "type" extra with
 * RESULT_OK and closes the screen.
 */
package com.calvilix.manager.uis.activities.needs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.view.children

import com.calvilix.manager.R
import com.solvotro.base.BaseActivity

class MachineTypeSelectionPage  : BaseActivity(){
    override fun getLayoutId(): Int {
        return R.layout.activity_new_machine_type_selection
    }

    override fun initView() {
        val mainView = findViewById<ViewGroup>(R.id.main_device_container)
        initSubViewClick(mainView)
    }

    /**
     * Walks the view tree depth-first and attaches the click handler only to ImageView leaves.
     */
    fun initSubViewClick(view: View){
        if(view is ImageView) {
            view.setOnClickListener { onMachineTypeClicked(it) }
        }
        else if(view is ViewGroup){
            view.children.forEach { initSubViewClick(it) }
        }
    }

    fun onMachineTypeClicked(view: View){
        // Images without a tag do nothing, and the screen stays open.
        if(view.tag==null) return
        val type = view.tag.toString()
        val intent = Intent()
        intent.putExtra("type", type)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun initViewData() {

    }
}
