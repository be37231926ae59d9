/*
 * Bottom dialog that picks one string from data, or, when subdata is given, a second string from
 * the list that subdata maps the first choice to. The main wheel's scroll listener reloads the sub
 * wheel through onMainItemChanged, and onConfirmClicked passes the final string to result.
 */
package com.solvotro.common.widget

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.calvilix.manager.R
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.widget.loopview.LoopScrollListener
import com.solvotro.common.widget.loopview.LoopView
import java.util.HashMap

open class LoopSelectionDialog(
    context: Context,
    var title:String,
    var data : List<String>,
    var result: IDataBack<String>,
    var subdata : HashMap<String,List<String>>?=null
) : DialogFromBottomBase (context){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val content: View = LayoutInflater.from(context).inflate(R.layout.dialog_two_selection_loop_view, null)

        mContentLayout?.addView(content)

        // Without subdata the second wheel is hidden, and confirm returns the main choice
        // directly.
        if (subdata==null){
            findViewById<LoopView>(R.id.sub_loop).visibility=View.GONE
        }

        mTitleView?.setText(title)

        initData()


    }


    /**
     * Needs the inflated content in place, so it runs from onCreate after addView.
     */
    fun initData(){
        findViewById<LoopView>(R.id.main_loop).items=data
        findViewById<LoopView>(R.id.main_loop).listener=
            LoopScrollListener { onMainItemChanged() }
        onMainItemChanged()
    }

    private fun onMainItemChanged() {
        if (subdata==null) return
       val selectItem =  data[findViewById<LoopView>(R.id.main_loop).selectedItem]
       // Every item of data needs a key in subdata; a missing key gives null here and makes the !!
       // in onConfirmClicked throw.
       val subData = subdata!![selectItem]
        findViewById<LoopView>(R.id.sub_loop).items=subData
    }

    override fun onConfirmClicked() {
        dismiss()

        // The wheel's selectedItem index picks the string from data, and for subdata that string
        // is the key.
        val selectItem =  data[findViewById<LoopView>(R.id.main_loop).selectedItem]
        if (subdata==null){
            result.take(selectItem)
        }else{
            val subData = subdata!![selectItem]
            result.take(subData!![findViewById<LoopView>(R.id.sub_loop).selectedItem])
        }
    }
}
