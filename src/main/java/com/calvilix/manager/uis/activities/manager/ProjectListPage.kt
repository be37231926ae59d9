/*
 * Shows needs filtered by a status chosen with radio buttons, flattening each reply into one row
 * list that a multi-type adapter renders through five item delegates. loadData clears the list and
 * asks NeedModel for the needs of the current status. It rebuilds the rows as each need, its
 * detail rows, an optional result row and a separator, and it also refreshes the per-tab count
 * badges. Row clicks and result buttons route to detail, match, edit, cancel or project management
 * pages, keeping the ids needed later in tempNeedData and defaultNeedId. Returns under request
 * codes 2002 and 2001 come back through onActivityResult, which chains to another page, sends a
 * cancel request or reloads the list.
 */
package com.calvilix.manager.uis.activities.manager

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.needs.NeedDataList
import com.calvilix.manager.datamodel.needs.NeedInfoData
import com.calvilix.manager.datamodel.needs.NeedListCountInfo
import com.calvilix.manager.datamodel.needs.NeedListResult
import com.calvilix.manager.datamodel.needs.NeedMachineImageInfo
import com.calvilix.manager.datamodel.needs.NeedShowData
import com.calvilix.manager.datamodel.needs.PNeedMachineInfo
import com.calvilix.manager.datamodel.needs.SeperateData
import com.calvilix.manager.datamodel.needs.ShowType
import com.calvilix.manager.uis.activities.needs.NeedAddActivity
import com.calvilix.manager.uis.activities.needs.NeedMatchDetailPage
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.utils.StringExt
import com.solvotro.common.utils.getFromAssets
import com.solvotro.common.utils.showToast
import com.solvotro.common.widget.DefaultClickableSpan
import com.solvotro.common.widget.recyclerview.MultiItemTypeAdapter
import com.solvotro.common.widget.recyclerview.XRecyclerView
import com.solvotro.common.widget.recyclerview.adapter.base.ItemViewDelegate
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder
import com.solvotro.net.NeedModel
import kotlinx.android.synthetic.main.activity_project_list_page.*

class ProjectListPage : BaseActivity() {

    // Built in initView and then used by loadData, which fills dataList and notifies this adapter,
    // so loadData must not run before initView assigns it.
    lateinit var dataAdapter: MultiItemTypeAdapter<NeedShowData>
    // The need whose row was last clicked through toMatchDetailPage; the 2002 result handler reads
    // its needs_id when the detail page asks to cancel or edit.
    var tempNeedData: NeedInfoData? = null

    // Image lookup parsed from the machine_img.json asset by initImage; required-machine rows pick
    // their picture from it by machine number.
    var imgItem = NeedMachineImageInfo()

    // Status code sent with every list request; it starts from the intent extra and is replaced by
    // the tag of whichever radio button the user checks.
    var defaultStatus = ""
    // Id of the need a cancel or result button acted on; the 2001 handler sends it with the cancel
    // request, so it must be set before ProjectCancelInputPage opens.
    var defaultNeedId = ""

    // Flat row list mixing needs, detail rows, results and separators; the adapter holds this same
    // list, so it is cleared and refilled in place rather than reassigned.
    var dataList = arrayListOf<NeedShowData>()

    override fun getLayoutId(): Int {
        return R.layout.activity_project_list_page
    }

    override fun initView() {
        // Runs first so imgItem is ready before any required-machine row can be bound.
        initImage()
        defaultStatus = intent.getStringExtra("default_status")

        data_view.layoutManager = LinearLayoutManager(this)
        dataAdapter = MultiItemTypeAdapter(this, dataList)
        // Each delegate claims rows by comparing getType with one ShowType value, which is how the
        // adapter picks a layout per row.
        dataAdapter.addItemViewDelegate(NeedTypeView())
        dataAdapter.addItemViewDelegate(MachineTypeView())
        dataAdapter.addItemViewDelegate(ResultTypeView())
        dataAdapter.addItemViewDelegate(SeperateTypeView())
        dataAdapter.addItemViewDelegate(MachineRequiredTypeView())
        data_view.adapter = dataAdapter
        // Both loading gestures start off; pull-to-refresh is switched on only after the first
        // reply arrives, so a pull cannot start before the initial load returns.
        data_view.setLoadingMoreEnabled(false)
        data_view.setPullRefreshEnabled(false)

        // The codes "1", "3" and "4" preselect the first, second and third radio buttons; an empty
        // or other value leaves the group as the layout sets it.
        if (!StringExt.isNullOrEmpty(defaultStatus)) {
            if ("1" == defaultStatus) {
                rg_group_view.check(R.id.rb_type_1)
            } else if ("3" == defaultStatus) {
                rg_group_view.check(R.id.rb_type_2)
            } else if ("4" == defaultStatus) {
                rg_group_view.check(R.id.rb_type_3)
            }
        }
        // Set after the preselection above, so that check does not start an extra load; each later
        // change copies the checked button's tag into defaultStatus and reloads.
        rg_group_view.setOnCheckedChangeListener { group, i ->
            findViewById<RadioButton>(i).apply {
                if (isChecked) {
                    defaultStatus = tag.toString()
                    loadData()
                }
            }
        }

        // Initial load for the status passed in the intent.
        loadData()

        // A pull calls loadData again, which clears and rebuilds the list; load more stays empty
        // because it is disabled.
        data_view.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                loadData()
            }

            override fun onLoadMore() {

            }

        })
    }

    override fun initViewData() {

    }

    private fun initImage() {
        // Reads the asset as text and parses it with Gson; the !! makes a missing asset throw
        // here, during initView.
        val jsonRes = getFromAssets("machine_img.json")
        this.imgItem = Gson().fromJson<NeedMachineImageInfo>(
            jsonRes!!,
            NeedMachineImageInfo::class.java
        )
    }

    // Clearing and notifying first empties the screen at once, so a null or empty reply leaves an
    // empty list instead of stale rows.
    private fun loadData() {
        dataList.clear()
        dataAdapter.notifyDataSetChanged()

        // Captures the status this request was for, so the callback can compare it with
        // defaultStatus when the reply arrives.
        val requestedStatus = defaultStatus
        NeedModel.getNeedByStatus(defaultStatus, object : IDataBack<NeedDataList> {
            override fun take(t: NeedDataList?) {
                // Ends any pull spinner for every reply, including null or empty ones, and from
                // then on lets the user pull to refresh.
                this@ProjectListPage.data_view.refreshComplete()
                this@ProjectListPage.data_view.setPullRefreshEnabled(true)
                // A reply for a status no longer selected is dropped; a later reply replaces the
                // rows of an earlier one instead of adding to them.
                if (t != null && !t.list.isEmpty() && requestedStatus == defaultStatus) {
                    this@ProjectListPage.dataList.clear()
                    // Each need adds its own row, then its details, then a result row if
                    // getResultInfo returns one, then a SeperateData; a need with two details and
                    // a result gives five rows: need, detail, detail, result, separator.
                    t.list.forEach {
                        this@ProjectListPage.dataList.add(it)
                        // Each detail row is stamped with its parent's id, bag code, status string
                        // and the parent itself, which the machine row click handlers read through
                        // needInfo.
                        it.detailjsons.forEach { detail ->
                            detail.need_id = it.needs_id
                            detail.bag_code = it.bag_code
                            detail.status = it.getStatusString()
                            detail.needInfo = it
                        }
                        this@ProjectListPage.dataList.addAll(it.detailjsons)
                        if (it.getResultInfo() != null) {
                            this@ProjectListPage.dataList.add(it.getResultInfo()!!)
                        }
                        this@ProjectListPage.dataList.add(SeperateData())
                    }
                    this@ProjectListPage.dataAdapter.notifyDataSetChanged()
                }
            }
        })
        // Counts are requested on every load, separately from the list reply, so the badges
        // refresh together with the rows.
        reloadCount()
    }

    // Clicks on need and machine rows land here; a need whose status string is "审核未通过" opens
    // nothing and is not recorded.
    private fun toMatchDetailPage(needInfo: NeedInfoData) {
        if ("审核未通过" == needInfo.getStatusString()) {
            return
        }
        // Kept for the 2002 result handler, which reads its id when the detail page asks to cancel
        // or edit.
        tempNeedData = needInfo
        // Only needs with type == 1 whose status mentions 报价 open the match page. Everything
        // else goes to the detail page and reports back via request 2002.
        if (needInfo.type == 1 && needInfo.getStatusString().contains("报价")) {
            val intent = Intent(this, NeedMatchDetailPage::class.java)
            intent.putExtra("need_id", needInfo.needs_id)
            startActivity(intent)
        } else {
            toProjectDetailPage(needInfo.needs_id, needInfo.getStatusString(), needInfo.bag_code)
        }
    }

    // Every detail launch uses request 2002, so its return reaches the same branch of
    // onActivityResult; confirm is true only when coming from the "确认租机" button.
    private fun toProjectDetailPage(
        needId: String,
        status: String,
        bagCode: String,
        confirm: Boolean = false
    ) {
        val intent = Intent(this, ProjectDetailInfoPage::class.java)
        intent.putExtra("status", status)
        intent.putExtra("bagcode", bagCode)
        intent.putExtra("need_id", needId)
        intent.putExtra("confirm", confirm)
        startActivityForResult(intent, 2002)
    }

    // Dispatches the confirm button by its label: "确认租机" opens the detail page in confirm mode,
    // "重新提交" or "编辑" open NeedAddActivity, and "进入项目管理" opens the project management page; any
    // other label only records the id.
    private fun toAddPage(result: NeedListResult) {
        defaultNeedId = result.needId
        if ("确认租机" == result.confirm_str) {
            toProjectDetailPage(
                result.needId, result.status_string, result.bag_code, true
            )
        } else if ("重新提交" == result.confirm_str || "编辑" == result.confirm_str) {
            val intent = Intent(this, NeedAddActivity::class.java)
            intent.putExtra("need_id", result.needId)
            startActivityForResult(intent, 2002)
        } else if ("进入项目管理" == result.confirm_str) {
            val intent = Intent(this, ProManagerProjectDetailPage::class.java)
            intent.putExtra("need_id", result.needId)
            startActivity(intent)
        }
    }

    // Only records the need id and opens the reason input page; the cancel request itself is sent
    // when that page returns under request 2001.
    private fun onCancelClicked(result: NeedListResult) {
        defaultNeedId = result.needId
        val intent = Intent(this, ProjectCancelInputPage::class.java)
        startActivityForResult(intent, 2001)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled returns leave the list as it is.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            2002 -> {
                if (data != null) {
                    // The detail page can ask to cancel or edit instead of just finishing; a
                    // cancel wraps the clicked need's id in a fresh NeedListResult and reuses
                    // onCancelClicked, chaining into the reason page.
                    if (data.hasExtra("cancel")) {
                        val res = NeedListResult()
                        res.needId = tempNeedData!!.needs_id
                        onCancelClicked(res)
                        return
                    }
                    if (data.hasExtra("edit")) {
                        val intent = Intent(this, NeedAddActivity::class.java)
                        intent.putExtra("need_id", tempNeedData!!.needs_id)
                        // Uses 2002 again so returning from the edit page comes back through this
                        // branch and reloads.
                        startActivityForResult(intent, 2002)
                        return
                    }
                }
                // Any other OK return under 2002, including one with no data, reloads the list and
                // counts.
                loadData()
            }
            2001 -> {
                data?.let {
                    // Without a "reason" extra no cancel request is sent.
                    if (it.hasExtra("reason")) {
                        val reason = it.getStringExtra("reason")
                        val selfReason = it.getStringExtra("self_reason")
                        showLoadingDialog("正在取消...")
                        NeedModel.cancelNeedById(
                            defaultNeedId,
                            reason,
                            selfReason,
                            object : IDataBack<String> {
                                override fun take(t: String?) {
                                    hideLoadingDialog()
                                    // A null or empty reply counts as success and reloads; any
                                    // non-empty text is taken as the message to show.
                                    if (t == null || t.isEmpty()) {
                                        showToast("取消成功")
                                        loadData()
                                    } else {
                                        showWarningMsg(t)
                                    }
                                }
                            })
                    }
                }
            }
        }
    }

    // Updates the three badges from one count reply: preOrderCount feeds the first,
    // preContractCount the second and prePayCount the third; a null reply hides all three.
    fun reloadCount() {
        NeedModel.getNeedListCount(object : IDataBack<NeedListCountInfo> {
            override fun take(t: NeedListCountInfo?) {
                if (t == null) {
                    tv_view_1_count.visibility = View.GONE
                    tv_view_2_count.visibility = View.GONE
                    tv_view_3_count.visibility = View.GONE
                    return
                }
                // Badges are shown only for counts above zero and hidden at zero.
                if (t.preOrderCount > 0) {
                    tv_view_1_count.text = t.preOrderCount.toString()
                    tv_view_1_count.visibility = View.VISIBLE
                } else tv_view_1_count.visibility = View.GONE
                if (t.preContractCount > 0) {
                    tv_view_2_count.text = t.preContractCount.toString()
                    tv_view_2_count.visibility = View.VISIBLE
                } else tv_view_2_count.visibility = View.GONE
                if (t.prePayCount > 0) {
                    tv_view_3_count.text = t.prePayCount.toString()
                    tv_view_3_count.visibility = View.VISIBLE
                } else tv_view_3_count.visibility = View.GONE
            }

        })
    }

    // Separator rows carry no data, so convert only inflates the layout and binds nothing.
    inner class SeperateTypeView : ItemViewDelegate<NeedShowData> {
        override fun getItemViewLayoutId(): Int {
            return R.layout.project_item_seperate_info
        }

        override fun isForViewType(item: NeedShowData, position: Int): Boolean {
            return ShowType.Seprator == item.getType()
        }

        override fun convert(
            holder: ViewHolder,
            t: NeedShowData,
            position: Int,
            payloads: MutableList<Any>?
        ) {
        }
    }

    inner class NeedTypeView : ItemViewDelegate<NeedShowData> {
        override fun getItemViewLayoutId(): Int {
            return R.layout.project_item_need_info
        }

        override fun isForViewType(item: NeedShowData, position: Int): Boolean {
            return ShowType.Need == item.getType()
        }

        override fun convert(
            holder: ViewHolder,
            t: NeedShowData,
            position: Int,
            payloads: MutableList<Any>?
        ) {
            // The cast holds because only rows of type ShowType.Need reach this delegate through
            // isForViewType.
            val needInfo = t as NeedInfoData

            val typeImg = holder.getView<ImageView>(R.id.need_type_img)
            // A null type hides the icon. The value 0 picks one icon, and any other value picks
            // the other.
            if (needInfo.type == null) {
                typeImg.visibility = View.GONE
            } else {
                // Visibility is set again here because a recycled holder may still be hidden from
                // a row whose type was null.
                typeImg.visibility = View.VISIBLE
                typeImg.setImageResource(
                    if (needInfo.type == 0)
                        R.mipmap.ic_need_machine_g else
                        R.mipmap.ic_need_machine_z
                )
            }

            holder.setText(R.id.tv_project_name, needInfo.name)
            holder.setText(R.id.tv_project_owner, needInfo.address)
            holder.setText(R.id.tv_project_order, "订单号: ${needInfo.advance_order_num}")
            holder.setText(R.id.tv_project_status, needInfo.getStatusString())
            // Clicking any need row goes through toMatchDetailPage, which also records it as
            // tempNeedData.
            holder.itemView.setOnClickListener {
                toMatchDetailPage(needInfo)
            }
        }

    }

    inner class MachineRequiredTypeView : ItemViewDelegate<NeedShowData> {
        override fun getItemViewLayoutId(): Int {
            return R.layout.project_item_single_require_machine_info
        }

        override fun isForViewType(item: NeedShowData, position: Int): Boolean {
            return ShowType.Required == item.getType()
        }

        override fun convert(
            holder: ViewHolder,
            t: NeedShowData,
            position: Int,
            payloads: MutableList<Any>?
        ) {
            val machine = t as PNeedMachineInfo

            holder.setText(R.id.machine_name, machine.type_detail_name)
            holder.setText(R.id.machine_count, machine.number)
            holder.setText(R.id.machine_unit, machine.number_unit)

            // The picture comes from the asset table loaded in initImage, keyed by machine.num;
            // the !! below throws if the lookup returns null.
            val resId = imgItem.getImageByType(machine.num)
            val imgView = holder.getView<ImageView>(R.id.machine_default_img)
            Glide.with(this@ProjectListPage).load(resId!!).into(imgView)

            holder.itemView.setOnClickListener {
                // needInfo is set by loadData on every detail row, so this !! relies on rows
                // coming only from that loop.
                this@ProjectListPage.toMatchDetailPage(machine.needInfo!!)
            }
        }

    }

    inner class MachineTypeView : ItemViewDelegate<NeedShowData> {
        override fun getItemViewLayoutId(): Int {
            return R.layout.project_item_single_machine_info
        }

        override fun isForViewType(item: NeedShowData, position: Int): Boolean {
            return ShowType.Machine == item.getType()
        }

        override fun convert(
            holder: ViewHolder,
            t: NeedShowData,
            position: Int,
            payloads: MutableList<Any>?
        ) {
            val machine = t as PNeedMachineInfo
            val itemView = holder.itemView as ViewGroup

            val imgView = itemView.findViewById<ImageView>(R.id.machine_image)
            // Passing the activity to Glide ties the image request to this page's lifecycle.
            Glide.with(this@ProjectListPage).load(machine.jxzj_thumb).into(imgView)

            val nameView = itemView.findViewById<TextView>(R.id.tv_machine_name)
            val modelView = itemView.findViewById<TextView>(R.id.tv_machine_model)
            val priceView = itemView.findViewById<TextView>(R.id.tv_machine_price)

            nameView.text = machine.name
            modelView.text = machine.brands_model
            // Joins money and unit name, so money 120 with unitname h gives "单价￥: 120元/h".
            priceView.text = "单价￥: ${machine.money}元/${machine.unitname}"

            holder.itemView.setOnClickListener {
                this@ProjectListPage.toMatchDetailPage(machine.needInfo!!)
            }
        }

    }

    inner class ResultTypeView : ItemViewDelegate<NeedShowData> {
        override fun getItemViewLayoutId(): Int {
            return R.layout.project_item_result_info
        }

        override fun isForViewType(item: NeedShowData, position: Int): Boolean {
            return ShowType.Result == item.getType()
        }

        override fun convert(
            holder: ViewHolder,
            t: NeedShowData,
            position: Int,
            payloads: MutableList<Any>?
        ) {
            // Only rows whose getType is ShowType.Result arrive here, and loadData adds those from
            // getResultInfo.
            val result = t as NeedListResult

            // The estimated result wins over the fail reason; with only fail_reason set the text
            // reads "驳回原因: " plus the reason, and with both empty the view is hidden.
            if (result.estimated_result.isNotEmpty()) {
                holder.setText(R.id.tv_result, result.estimated_result)
                holder.setVisible(R.id.tv_result, true)
            } else if (result.fail_reason.isNotEmpty()) {
                holder.setText(R.id.tv_result, "驳回原因: ${result.fail_reason}")
                holder.setVisible(R.id.tv_result, true)
            } else {
                holder.setVisible(R.id.tv_result, false)
            }

            // The container and both buttons follow the result's own flags, so a row can show the
            // container with one button or none.
            holder.setVisible(R.id.action_container, result.hasAction())
            holder.setVisible(R.id.status_cancel_btn, result.hasCancel())
            holder.setVisible(R.id.status_resubmit_btn, result.hasConfirm())

            holder.setText(R.id.status_cancel_btn, result.cancel_str)
            holder.setText(R.id.status_resubmit_btn, result.confirm_str)

            // Hidden first, since a recycled holder may still show the tips from an earlier "确认租机"
            // row.
            holder.setVisible(R.id.tv_confrim_tips, false)
            if ("确认租机" == result.confirm_str) {
                holder.setVisible(R.id.tv_confrim_tips, true)
                val tv = holder.getView<TextView>(R.id.tv_confrim_tips)
                setConfirmTips(tv)
            }

            // Both handlers are set on every bind, replacing those left from the row this holder
            // showed before.
            holder.setOnClickListener(R.id.status_cancel_btn) {
                this@ProjectListPage.onCancelClicked(result)
            }

            holder.setOnClickListener(R.id.status_resubmit_btn) {
                this@ProjectListPage.toAddPage(result)
            }
        }

        /**
         * Colours two ranges of the fixed sentence and makes its trailing title clickable: 2 to 8
         * covers 「确认租机」 with its brackets (characters 2 through 7), and 18 to the end starts at 《;
         * changing the sentence means recounting these offsets.
         */
        private fun setConfirmTips(tv: TextView) {
            val ss = SpannableString("点击「确认租机」则表示您已阅读并同意《星河云平台机械预订报价原则》")

            ss.setSpan(
                ForegroundColorSpan(Color.parseColor("#0262FF")),
                2,
                8,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The clickable span opens an in-app web view titled "报价原则" on a fixed page address.
            ss.setSpan(object : DefaultClickableSpan() {
                override fun onClick(widget: View) {
                    this@ProjectListPage.gotoWebView(
                        "报价原则",
                        "https://file.portal.example/static/yuleh5.html"
                    )
                }
            }, 18, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ss.setSpan(
                ForegroundColorSpan(Color.parseColor("#0262FF")),
                18,
                ss.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            tv.text = ss
            // LinkMovementMethod is what lets taps on the clickable span reach onClick; without it
            // the text does not respond.
            tv.movementMethod = LinkMovementMethod.getInstance()
        }

    }


}
