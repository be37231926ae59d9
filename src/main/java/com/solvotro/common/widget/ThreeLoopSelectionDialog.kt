/*
 * Bottom dialog for a three-level choice over a nested map. The main wheel lists the outer keys,
 * the sub wheel lists the keys of the chosen inner map, and the third wheel lists the strings
 * under that pair. mainKey, subKey and the three backing lists are state shared by the change
 * handlers. onMainItemChanged must run before onSubItemChanged, because the second one reads
 * mainKey and subList. Confirm reports mainKey, subKey and the chosen third item.
 */
package com.solvotro.common.widget

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.calvilix.manager.R
import com.solvotro.common.nxinterface.IDataBackThree
import com.solvotro.common.widget.loopview.LoopScrollListener
import com.solvotro.common.widget.loopview.LoopView
import java.util.HashMap

open class ThreeLoopSelectionDialog(
    context: Context,
    var title: String,
    var data: HashMap<String, HashMap<String, List<String>>>,
    var result: IDataBackThree<String, String, String>
) : DialogFromBottomBase(context) {

    /**
     * Keys of the current main and sub selections, read again by onSubItemChanged and
     * onConfirmClicked.
     */
    private var mainKey = ""
    private var subKey = ""
    /**
     * Each list is cleared and refilled on change, and the same instance is handed to its wheel.
     */
    private var mainList = arrayListOf<String>()
    private var subList = arrayListOf<String>()
    private var finalList = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val content: View =
            LayoutInflater.from(context).inflate(R.layout.dialog_three_selection_loop_view, null)

        mContentLayout?.addView(content)



        mTitleView?.setText(title)

        initData()


    }


    fun initData() {

        // HashMap keys come in no set order, so the wheel lists them in whatever order the map
        // iterates.
        mainList.addAll(data.keys.toList())
        findViewById<LoopView>(R.id.main_loop).items = mainList
        findViewById<LoopView>(R.id.main_loop).listener =
            LoopScrollListener {
                onMainItemChanged()
                onSubItemChanged()
            }
        onMainItemChanged()
        onSubItemChanged()
        findViewById<LoopView>(R.id.sub_loop).listener = LoopScrollListener { onSubItemChanged() }
    }

    private fun onSubItemChanged() {
        var selectItem = findViewById<LoopView>(R.id.sub_loop).selectedItem
        // the sub list may have shrunk after the main selection changed
        if(selectItem>subList.size-1){
            // For example, if the sub wheel sits at index 4 and the new subList has 3 keys, the
            // index drops to 2. An empty inner map gives -1, and the lookup below throws.
            selectItem=subList.size-1
        }
        subKey = subList[selectItem]
        finalList.clear()
        // Both !! assume that every key pair the wheels can show exists in data.
        val subData = data[mainKey]!![subKey]
        finalList.addAll(subData!!)
        findViewById<LoopView>(R.id.three_loop).items = finalList
    }

    private fun onMainItemChanged() {
        val selectItem = mainList[findViewById<LoopView>(R.id.main_loop).selectedItem]
        mainKey = selectItem
        val subData = data[selectItem]!!
        subList.clear()
        subList.addAll(subData.keys.toList())
        findViewById<LoopView>(R.id.sub_loop).items = subList
        findViewById<LoopView>(R.id.sub_loop).currentPosition = 0
    }

    override fun onConfirmClicked() {
        dismiss()

        // finalList holds the strings for the current mainKey and subKey, so the third wheel's
        // index selects an item from that pair.
        val finalSelectItem = finalList[findViewById<LoopView>(R.id.three_loop).selectedItem]
        result.take(mainKey,subKey,finalSelectItem)
    }
}
