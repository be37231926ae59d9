/*
 * Lists certification categories read from a bundled JSON asset and lets the user pick one or more
 * before starting real-person verification. mAuthItem holds every category. showItemList holds
 * only those whose mainType matches the radio choice, and it is the list the adapter renders.
 * Tapping a row toggles its selection. Submitting gathers the required type names of the selected
 * visible rows into AuthConfirmDialog, and confirming opens RealPersonAuthPage with request code
 * 200. mListAdapter must exist before initViewData calls showItemAsType, because that call
 * notifies it.
 */
package com.calvilix.manager.uis.activities.auth

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.auth.AuthListClass
import com.calvilix.manager.datamodel.auth.AuthTypeItem
import com.calvilix.manager.uis.dialogs.AuthConfirmDialog
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.utils.getFromAssets
import com.solvotro.common.utils.showToast
import com.solvotro.common.widget.FlowLayout
import com.solvotro.common.widget.recyclerview.XRecyclerView
import com.solvotro.common.widget.recyclerview.adapter.CommonAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder

class AuthEnterPage : BaseActivity() {

    /**
     * lateinit, so any access before initView assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mListAdapter: AuthListAdapter

    var mAuthItem = ArrayList<AuthTypeItem>()
    var showItemList = ArrayList<AuthTypeItem>()

    override fun initView() {
        mListAdapter = AuthListAdapter()
        // Paging and pull-to-refresh are turned off because the whole list comes from the local
        // asset.
        findViewById<XRecyclerView>(R.id.data_view).layoutManager = LinearLayoutManager(this)
        findViewById<XRecyclerView>(R.id.data_view).adapter = mListAdapter
        findViewById<XRecyclerView>(R.id.data_view).setLoadingMoreEnabled(false)
        findViewById<XRecyclerView>(R.id.data_view).setPullRefreshEnabled(false)

        // Any checked id other than the enterprise button maps to type 1.
        findViewById<RadioGroup>(R.id.auth_type_change).setOnCheckedChangeListener { _, i ->
            if (i == R.id.auth_type_enterprise) {
                showItemAsType(0)
            } else {
                showItemAsType(1)
            }
        }

        findViewById<Button>(R.id.btn_to_auth).setOnClickListener { toAuthClick() }

    }

    override fun initViewData() {
        val fromAssets = getFromAssets(this, "authcontent.json")
        val gson = Gson()
        // The parsed authList becomes the full pool, and the screen opens on type 0.
        val alc = gson.fromJson(fromAssets!!, AuthListClass::class.java)
        mAuthItem.addAll(alc.authList!!)
        showItemAsType(0)
    }

    fun showItemAsType(type: Int) {
        // The list is cleared and refilled in place instead of being reassigned, because the
        // adapter was built on this same list object.
        showItemList.clear()
        // mainType is a string, so the number is turned into text first; for example, type 1 keeps
        // items whose mainType is "1".
        val filter = mAuthItem.filter { it.mainType == type.toString() }
        showItemList.addAll(filter)
        mListAdapter.notifyDataSetChanged()
    }

    private fun toAuthClick() {
        // selected_status lives on the shared item objects, so a choice survives switching tabs,
        // but only rows of the current type count here.
        val selectedItems = showItemList.filter({ it.selected_status })
        if (selectedItems.isEmpty()) {
            showToast(this, "请至少选择一个类别")
            return
        }
        val tempList = ArrayList<String>()

        // One entry per required item with no de-duplication, so two selected categories that each
        // require "X" give ["X", "X"].
        selectedItems.forEach({ item ->
            item.authRequired!!.forEach({ require ->
                tempList.add(require.typeName)
            })
        })
        val dialog = AuthConfirmDialog(this, tempList, object : IDataBack<Boolean> {
            // The Boolean is ignored, so any callback from the dialog goes on to verification.
            override fun take(t: Boolean) {
                onConfirmed()
            }
        })
        dialog.show()


    }

    private fun onConfirmed() {
        val intent = Intent(this, RealPersonAuthPage::class.java)
        startActivityForResult(intent, 200)
    }

    /**
     * Renders showItemList directly, so every change to that list needs a notify call to appear.
     */
    inner class AuthListAdapter : CommonAdapter<AuthTypeItem>(
        this@AuthEnterPage,
        showItemList,
        R.layout.auth_item_view
    ) {
        override fun convert(holder: ViewHolder, t: AuthTypeItem, position: Int, payloads: List<Any>) {
            holder.setText(R.id.auth_type_name, t.authType)
            holder.setText(R.id.auth_type_content, t.authContent)

            // Toggles the detail panel on the item itself and redraws the whole list, so the state
            // follows the item rather than the recycled holder.
            holder.setOnClickListener(R.id.auth_type_expand_click, View.OnClickListener {
                t.expandStatus = !t.expandStatus
                mListAdapter.notifyDataSetChanged()
            })

            holder.setVisible(R.id.expand_view, t.expandStatus)

            (holder.getView(R.id.main_back_type) as LinearLayout).setBackgroundResource(
                if (t.mainType == "1")
                    R.mipmap.ic_auth_comp_background
                else
                    R.mipmap.ic_auth_main_background
            )

            // The selected state on the background marks type "1" rows, in line with the
            // background image chosen above.
            holder.setSelected(R.id.main_back_type, t.mainType == "1")
            // A row tap flips selection on the item and redraws the list, and the two cover views
            // below show the flag.
            holder.itemView.setOnClickListener {
                t.selected_status = !t.selected_status
                mListAdapter.notifyDataSetChanged()
            }
            holder.setSelected(R.id.main_item_cover, t.selected_status)
            holder.setSelected(R.id.auth_type_selected, t.selected_status)

            (holder.getView(R.id.item_container) as FlowLayout).let {
                // Recycled holders still carry the tags of their previous item, so the layout is
                // emptied before this item's authClass names are added.
                it.removeAllViews()
                it.setHorizontalSpacing(20)
                it.setVerticalSpacing(10)
                t.authClass.forEach { typeName ->
                    val view = layoutInflater.inflate(R.layout.auth_detail_item, null)
                    view.findViewById<TextView>(R.id.auth_type_detail_name).text = typeName
                    it.addView(view)
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_auth_enter_page
}
