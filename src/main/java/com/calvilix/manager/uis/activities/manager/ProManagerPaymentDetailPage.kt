/*
 * Shows one contract's payment records as a single scrolling list in which each SeekPayDetailModel
 * header is followed by the PayDetailList rows from its pay_list. initView builds a
 * MultiItemTypeAdapter over the shared dataList. initViewData then reads the contract id and asks
 * ProManagerDetailModel.getPaymentDetail for the records. The callback flattens the result into
 * dataList and refreshes the adapter, so the adapter must be built before the callback runs. Each
 * of the two inner delegates claims items by their runtime type.
 */
package com.calvilix.manager.uis.activities.manager

import androidx.recyclerview.widget.LinearLayoutManager
import com.calvilix.manager.R
import com.calvilix.manager.uis.activities.needs.model.PayDetailList
import com.calvilix.manager.uis.activities.needs.model.SeekPayDetailModel
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.utils.showToast
import com.solvotro.common.widget.recyclerview.MultiItemTypeAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ItemViewDelegate
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder
import com.solvotro.net.ProManagerDetailModel
import kotlinx.android.synthetic.main.activity_promanager_payment_detail_info_page.*

class ProManagerPaymentDetailPage : BaseActivity() {

    var contractId: String = ""
    // Flat mixed list that the adapter reads by reference; for example, two records with 2 and 3
    // payments give 7 items: header, 2 rows, header, 3 rows.
    var dataList = arrayListOf<Any>()
    lateinit var dataAdapter: MultiItemTypeAdapter<Any>

    override fun getLayoutId(): Int = R.layout.activity_promanager_payment_detail_info_page

    override fun initView() {
        data_list_view.layoutManager = LinearLayoutManager(this)
        // The adapter asks each delegate's isForViewType for every item, so each item class needs
        // exactly one matching delegate.
        dataAdapter = MultiItemTypeAdapter(this, dataList).apply {
            addItemViewDelegate(PayTitleItemViewDelegate())
            addItemViewDelegate(PayContentItemViewDelegate())
        }
        data_list_view.adapter = dataAdapter
    }

    override fun initViewData() {
        // If the extra is absent, assigning the null result to this non-null field throws.
        contractId = intent.getStringExtra("contractId")
        loadDataDetail()
    }

    private fun loadDataDetail() {
        ProManagerDetailModel.getPaymentDetail(contractId, object : IDataBack<List<SeekPayDetailModel>> {
            override fun take(data: List<SeekPayDetailModel>?) {
                // A null or empty reply adds nothing, shows a toast and closes the page.
                if (data == null || data.isEmpty()) {
                    showToast(this@ProManagerPaymentDetailPage, "没有数据")
                    finish()
                    return
                }
                data.forEach { model ->
                    dataList.add(model)
                    // Rows are appended right after their header to keep the grouping; a record
                    // whose pay_list is null throws here.
                    dataList.addAll(model.pay_list!!)
                }
                // A single full refresh after all items are appended.
                dataAdapter.notifyDataSetChanged()

            }

        })
    }

    //收款信息标题
    inner class PayTitleItemViewDelegate : ItemViewDelegate<Any> {
        override fun isForViewType(item: Any, position: Int): Boolean {
            return (item is SeekPayDetailModel)
        }

        override fun getItemViewLayoutId(): Int {
            return R.layout.pro_manager_item_paydetail_title_view
        }

        override fun convert(holder: ViewHolder, t: Any, position: Int, payloads: List<Any>) {
            val model = t as SeekPayDetailModel
            holder.setText(R.id.detail_title_name, model.name)
            holder.setText(R.id.detail_title_money, model.money.toString())
            // The separator above a header is hidden only when that header is the first item in
            // the list.
            holder.setVisible(R.id.top_sep_view, position != 0)
        }
    }

    //收款信息内容
    inner class PayContentItemViewDelegate : ItemViewDelegate<Any> {
        override fun isForViewType(item: Any, position: Int): Boolean {
            return (item is PayDetailList)
        }

        override fun getItemViewLayoutId(): Int {
            return R.layout.pro_manager_item_paydetail_data_view
        }

        /**
         * The pay type and pay date get fixed text prefixes, while the amount is shown as the bare
         * number.
         */
        override fun convert(holder: ViewHolder, t: Any, position: Int, payloads: List<Any>) {
            val model = t as PayDetailList
            holder.setText(R.id.detail_paytype, "付款类型: ${model.pay_type}")
            holder.setText(R.id.detail_paytime, "付款日期: ${model.pay_time}")
            holder.setText(R.id.detail_paymoney, model.money.toString())
        }
    }

}
