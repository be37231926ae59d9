/*
 * Loads the machines matched to one need, lets the user pick some and enter a price for each, then
 * submits the picks. The server result is flattened into showList, where each title row is
 * followed by the machines it currently shows, and the two item delegates draw those rows.
 * Selection and typed prices live on the Machine objects themselves, so counts and submission read
 * dataResult rather than the visible rows. initView must run before the load callback, because
 * generateData and onCheckChanged use the adapter and views it sets up.
 */
package com.calvilix.manager.uis.activities.needs

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.calvilix.manager.R
import com.calvilix.manager.uis.activities.needs.model.IShowViewType
import com.calvilix.manager.uis.activities.needs.model.Machine
import com.calvilix.manager.uis.activities.needs.model.MatchDetailInfo
import com.calvilix.manager.uis.activities.needs.model.MatchSubmitData
import com.calvilix.manager.uis.activities.needs.model.MatchTitleModel
import com.calvilix.manager.uis.activities.needs.model.MatchedBodyInfo
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IResultDataBack
import com.solvotro.common.utils.showToast
import com.solvotro.common.widget.recyclerview.MultiItemTypeAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ItemViewDelegate
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder
import com.solvotro.net.NeedMatchModel
import kotlinx.android.synthetic.main.activity_need_match_layout.*

class NeedMatchPage : BaseActivity() {
    var needId = ""
    // Set only after a successful, non-empty load; every later use unwraps it with !!.
    var dataResult: MatchedBodyInfo? = null
    // Suppresses the check-all listener while its state is changed from code
    var fromDataChanges = false

    var matchAdapter: MultiItemTypeAdapter<IShowViewType> ?= null

    // The adapter is built on this very list, so changes to it appear only after
    // notifyDataSetChanged.
    var showList = ArrayList<IShowViewType>()

    override fun initView() {
        var context = this
        matchAdapter = MultiItemTypeAdapter(context, showList)
        // Rows are routed by getViewType: 0 goes to the title delegate and 1 to the machine
        // delegate.
        matchAdapter!!.addItemViewDelegate(MatchMachineTitleView())
        matchAdapter!!.addItemViewDelegate(MatchMachineDetailView())

        data_list.layoutManager = LinearLayoutManager(context)
        data_list.adapter = matchAdapter

        cb_check_all.setOnCheckedChangeListener { _, _ ->
            if(fromDataChanges) {
                return@setOnCheckedChangeListener
            }
            onCheckAllClicked()
        }

        confirm_btn.setOnClickListener { onConfirmClicked() }
    }

    // Copies the check-all state onto every machine in machine_list, including machines not
    // currently shown. For example, with two titles holding 3 and 2 machines, checking the box
    // selects all 5 and the count shows 5.
    private fun onCheckAllClicked() {
        val checked = cb_check_all.isChecked
        dataResult!!.detail.forEach { title ->
            title.machine_list.forEach {
                it.isSelected = checked
            }
        }
        matchAdapter?.notifyDataSetChanged()
        // The recount then finds every machine selected, so it leaves the box as it is and does
        // not call back here.
        onCheckChanged()
    }

    override fun initViewData() {
        if (intent.hasExtra("need_id")) {
            this.needId = intent.getStringExtra("need_id")
        }
        loadMatchData()
    }

    // On a failed load or an empty detail list, a warning is shown and the page closes.
    fun loadMatchData() {
        NeedMatchModel.getMatchMachines(needId, object : IResultDataBack<MatchedBodyInfo> {
            override fun resultTake(result: Boolean, t: MatchedBodyInfo?) {
                if (!result) {
                    showWarningMsg("获取匹配机械出错，请重试")
                    finish()
                    return
                }
                if (t?.detail.isNullOrEmpty()) {
                    showWarningMsg("没有获取到有效的机械，请重试")
                    finish()
                    return
                }
                dataResult = t
                generateData()
            }
        })
    }

    // onRefresh runs before showedList is read, so each title's first batch is chosen before it is
    // inserted. Rows are appended after any existing ones.
    private fun generateData() {
        dataResult!!.detail.forEach {
            val m = it.getMachineTilteView()
            showList.add(m)
            m.onRefresh()
            showList.addAll(m.showedList)
        }
        matchAdapter?.notifyDataSetChanged()
    }

    private fun onRefreshClicked(titleInfo: MatchTitleModel) {
        titleInfo.onRefresh()
        // The position is read before removal; this works because a title sits before its own
        // machines, so removing them does not shift it. For example, a title at 4 with rows 5 and
        // 6 loses those rows, and the new batch goes in from 5.
        val position = showList.indexOf(titleInfo)
        showList.removeAll(titleInfo.totalMachine)
        showList.addAll(position + 1, titleInfo.showedList)
        matchAdapter?.notifyDataSetChanged()

        onCheckChanged()
    }

    // Counts over machine_list and not showList, so selected machines that are hidden by a refresh
    // still count.
    private fun onCheckChanged() {
        var checkCount = 0
        var totalCount = 0
        dataResult!!.detail.forEach { title ->
            totalCount += title.machine_list.size
            checkCount += title.machine_list.filter { it.isSelected }.size
        }
        selected_count.text = checkCount.toString()
        confirm_btn.isEnabled = checkCount > 0

        var checkBox = cb_check_all
        // If nothing is selected while the box is checked, the next branch unchecks it (when there
        // are any machines).
        if(checkCount == 0 && checkBox.isChecked == false) {
            return
        } else if (checkCount < totalCount) {
            if (checkBox.isChecked) {
                // The flag stops the check-all listener from running onCheckAllClicked, which
                // would overwrite every machine's selection with this state.
                fromDataChanges = true
                checkBox.isChecked = false
                fromDataChanges = false
            }
        } else if(checkCount == totalCount) {
            if (checkBox.isChecked == false) {
                fromDataChanges = true
                checkBox.isChecked = true
                fromDataChanges = false
            }
        }
    }

    private fun onConfirmClicked() {
        for(t in dataResult!!.detail) {
            // Both an empty price and text that failed to parse leave inputPrice at 0.0, so either
            // one blocks submission here.
            val machine = t.machine_list.firstOrNull { it.isSelected && it.inputPrice == 0.0}
            if(machine != null) {
                showWarningMsg("请输入" + machine.machine_name + "的报价")
                return
            }
        }
        // Builds one entry for each selected machine, tagged with its title's needs_detail_id. The
        // unit is fixed at "1", and money is the Double as text, so 1500 is sent as "1500.0".
        var data = MatchSubmitData()
        data.need_id = this.needId
        dataResult!!.detail.forEach { title ->
            val matchInfo = title.machine_list.filter { it.isSelected }.map {
                val matchDetailInfo = MatchDetailInfo()
                matchDetailInfo.machine_id = it.machine_id
                matchDetailInfo.need_detail_id = title.needs_detail_id
                matchDetailInfo.machine_user_id = it.machine_user_id
                matchDetailInfo.unit = "1"
                matchDetailInfo.money = it.inputPrice.toString()
                matchDetailInfo
            }
            data.dtolist.addAll(matchInfo)
        }

        NeedMatchModel.submitMatchInfo(data, object : IResultDataBack<String> {
            override fun resultTake(result: Boolean, t: String?) {
                // On success the page closes and NeedSuccessPage opens with the same need_id. On
                // failure, t is shown as the message.
                if (result) {
                    showToast(this@NeedMatchPage, "提交成功")
                    finish()

                    val intent = Intent(this@NeedMatchPage, NeedSuccessPage::class.java)
                    intent.putExtra("need_id", needId)
                    startActivityForResult(intent, 2001)
                } else {
                    showToast(this@NeedMatchPage, t!!)
                }
            }
        })
    }

    inner class MatchMachineTitleView : ItemViewDelegate<IShowViewType> {
        override fun isForViewType(item: IShowViewType?, position: Int): Boolean {
            // Decides by showList at this position and ignores the item argument.
            return showList[position].getViewType() == 0
        }

        override fun getItemViewLayoutId(): Int {
            return R.layout.need_machine_match_title_view
        }

        override fun convert(holder: ViewHolder, t: IShowViewType?, position: Int, payloads: MutableList<Any>?) {
            val titleInfo = t as MatchTitleModel

            holder.setText(R.id.tv_machine_title, titleInfo.title)
            val refreshView = holder.getView<Button>(R.id.tv_machine_refresh)
            refreshView.visibility = if (titleInfo.showRefresh) View.VISIBLE else View.GONE
            // The listener is rebound on each bind, so a recycled row always refreshes the title
            // it currently shows.
            refreshView.setOnClickListener { onRefreshClicked(titleInfo) }
        }
    }

    inner class MatchMachineDetailView : ItemViewDelegate<IShowViewType> {
        override fun isForViewType(item: IShowViewType?, position: Int): Boolean {
            return showList[position].getViewType() == 1
        }

        override fun getItemViewLayoutId(): Int {
            return R.layout.need_machine_match_machine_view
        }

        override fun convert(holder: ViewHolder, t: IShowViewType?, position: Int, payloads: MutableList<Any>?) {
            var machine = t as Machine
            holder.setText(R.id.tv_machine_name, machine.machine_name)
            holder.setText(R.id.tv_machine_brand, machine.machine_brands + "/" + machine.machine_model)
            holder.setText(R.id.tv_machine_price, machine.getMoneyInfo())
            val imageView = holder.getView<ImageView>(R.id.machine_image)
            Glide.with(this@NeedMatchPage).load(machine.machine_jxzjimg).into(imageView)

            val checkBox = holder.getView<CheckBox>(R.id.machine_checked)
            // The old listener is cleared first. Otherwise setting isChecked on a recycled holder
            // would write into the machine it showed before.
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = machine.isSelected

            val priceInputView = holder.getView<LinearLayout>(R.id.price_input_view)
            priceInputView.visibility = if(machine.isSelected) View.VISIBLE else View.GONE
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                machine.isSelected = isChecked
                // A full refresh lets the price input's visibility follow the new selection.
                matchAdapter?.notifyDataSetChanged()

                onCheckChanged()
            }

            // The tag holds the watcher bound to this recycled input
            val priceInput = holder.getView<EditText>(R.id.tv_machine_input_price)
            // Removing the previous watcher before setText stops the setText below from writing
            // into another machine's price.
            if (priceInput.tag != null) {
                val lastWatcher = priceInput.tag as TextWatcher?
                if (lastWatcher != null)
                    priceInput.removeTextChangedListener(lastWatcher)

                priceInput.tag = null
            }
            // 0.0 means no price, so it is shown as an empty field.
            if(machine.inputPrice == 0.0) {
                priceInput.setText("")
            } else {
                priceInput.setText(machine.inputPrice.toString())
            }

            val watcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    try {
                        // Text that does not parse, including an empty field, stores 0.0, which
                        // onConfirmClicked treats as missing.
                        machine.inputPrice = s.toString().toDouble()
                    } catch (ex: Exception) {
                        machine.inputPrice = 0.0
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            }
            // The watcher is attached after setText, so filling the field from the model does not
            // fire it.
            priceInput.addTextChangedListener(watcher)
            priceInput.tag = watcher
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_need_match_layout
    }
}
