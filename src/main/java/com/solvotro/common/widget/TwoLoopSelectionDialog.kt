/*
 * Shows a bottom dialog with two linked wheels: the main wheel holds the keys of data, and the sub
 * wheel holds the list stored under the selected key. onCreate inflates the layout before initData
 * runs, because initData looks up both wheels by id. Confirming closes the dialog and passes the
 * chosen key and sub item to result.
 */
package com.solvotro.common.widget

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater

import com.calvilix.manager.R
import com.solvotro.common.nxinterface.IDataBackTwo
import com.solvotro.common.widget.loopview.LoopView

import java.text.Collator
import java.util.Locale

class TwoLoopSelectionDialog(
    context: Context,
    var title: String,var data:HashMap<String,List<String>>,
                             var result:IDataBackTwo<String,String>
                             ) : DialogFromBottomBase(context) {

    private var mainKey:String = ""
    private var mainList = ArrayList<String>()
    private var subList = ArrayList<String>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val viewContent = LayoutInflater.from(context).inflate(R.layout.dialog_two_selection_loop_view, null)
        mContentLayout?.addView(viewContent)
        mTitleView?.text = title
        initData()
    }


    fun initData(){
        var comparator = Collator.getInstance(Locale.CHINA)
        mainList.addAll(data.keys.sortedDescending())
        // The collator sets the final order using Chinese-locale rules. data must hold at least
        // one key, because the first onMainItemChanged reads the selected index straight away.
        mainList.sortWith(comparator)
        findViewById<LoopView>(R.id.main_loop).setItems(mainList)
        findViewById<LoopView>(R.id.main_loop).setListener {
            onMainItemChanged()
        }
        onMainItemChanged()

    }



    private fun onMainItemChanged(){
        val thisKey = mainList.get(findViewById<LoopView>(R.id.main_loop).selectedItem)
        mainKey = thisKey
        val data = data.get(thisKey)!!
         // The list is cleared and refilled in place, so the confirm step indexes the same list
         // the sub wheel is showing.
         subList.clear()
        subList.addAll(data)
        findViewById<LoopView>(R.id.sub_loop).setItems(subList)
     }


    override fun onConfirmClicked() {
        dismiss()

        val subSelectText = subList[findViewById<LoopView>(R.id.sub_loop).selectedItem]

        result.take(mainKey,subSelectText)


    }


}
