/*
 * Lets the user complete a need identified by the "need_id" extra, then submits it and moves on to
 * the matching page. initView wires the pay-period row, six emission-standard checkboxes and a
 * list of machine lines. initViewData then fills the shared machineList from the server. Tapping a
 * row loads that row's models and opens a brand/model dialog, which writes the choice back into
 * the row remembered in selectInfo. onSaveClicked checks the pay period and standards, builds a
 * NeedFillInfoSubmit with the per-row choices as JSON, and submits it.
 */
package com.calvilix.manager.uis.activities.needs

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.calvilix.manager.ManagerData
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.machine.UnitData
import com.calvilix.manager.uis.activities.needs.model.NeedFillInfoSubmit
import com.calvilix.manager.uis.activities.needs.model.NeedMachineBrandInfo
import com.calvilix.manager.uis.activities.needs.model.PreNeedDetailMachineInfo
import com.calvilix.manager.uis.activities.needs.model.PreNeedInfo
import com.solvotro.base.BaseActivity
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.nxinterface.IDataBackTwo
import com.solvotro.common.nxinterface.IResultDataBack
import com.solvotro.common.utils.showToast
import com.solvotro.common.widget.LoopSelectionDialog
import com.solvotro.common.widget.TwoLoopSelectionDialog
import com.solvotro.common.widget.recyclerview.adapter.CommonAdapter
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder
import com.solvotro.net.MachineModel
import com.solvotro.net.NeedMatchModel

class NeedFillBasicPage:BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_need_basic_fill_layout
    }
    /**
     * Holds the activity's machineList reference itself, so the list must be refilled in place
     * rather than reassigned for the adapter to see new rows.
     */
    inner class MainMachineAdapter : CommonAdapter<PreNeedDetailMachineInfo>(this@NeedFillBasicPage, machineList, R.layout.pre_need_machine_fill_view) {
        override fun convert(holder: ViewHolder, t: PreNeedDetailMachineInfo, position: Int, payloads: MutableList<Any>) {
            // 机型名称
            holder.setText(R.id.project_type,t.type_name+"-"+t.type_size_name)
//            机械数量
            holder.setText(R.id.machine_num,t.machine_num.toString())
            holder.setText(R.id.machine_unit,"台")
            holder.setOnClickListener(R.id.tv_selection_view){
                onBrandSelection(t)
            }
            // Brand and model are shown only as a pair, and the text is cleared otherwise because
            // recycled holders may still show another row's choice.
            if (t.selectBrand!=null&&t.selectModel!=null){
                holder.setText(R.id.brand_name,"${t.selectBrand}/${t.selectModel}")

            }else{
                holder.setText(R.id.brand_name,"")

            }
        }

    }
    private fun onBrandSelection(t:PreNeedDetailMachineInfo){
        // The row is remembered before the asynchronous load so the dialog callback knows which
        // item to update; a second tap before the reply retargets it.
        selectInfo = t
        // A null result only shows a warning; no dialog opens and the row keeps its previous
        // choice.
        MachineModel.loadPriceModelList(t.type_size_num,object :IDataBack<UnitData>{
            override fun take(dataInfo: UnitData?) {
                if (dataInfo == null) {
                    showWarningMsg("获取型号出错")
                    return
                }
                showSelection(dataInfo)
            }


        })

    }
    lateinit var adapter:MainMachineAdapter
    var selectInfo: PreNeedDetailMachineInfo? = null
    var machineList = ArrayList<PreNeedDetailMachineInfo>()
    var needId = ""
    var payPeriod = ""
    /**
     * Filled in initView in the order cb_s_1 to cb_s_6; the order in which checked boxes join the
     * standard string follows this list.
     */
    var cbList = ArrayList<CheckBox>()
    override fun initView() {
        if (intent.hasExtra("need_id")) {
            needId = intent.getStringExtra("need_id")!!
        }
        cbList.add(findViewById(R.id.cb_s_1))
        cbList.add(findViewById(R.id.cb_s_2))
        cbList.add(findViewById(R.id.cb_s_3))
        cbList.add(findViewById(R.id.cb_s_4))
        cbList.add(findViewById(R.id.cb_s_5))
        cbList.add(findViewById(R.id.cb_s_6))

        // type_pay_period is a reusable selection row; its star, label and hint are set through
        // its child views.
        findViewById<View>(R.id.type_pay_period).findViewById<TextView>(R.id.tv_selection_star).visibility = View.VISIBLE
        findViewById<View>(R.id.type_pay_period).findViewById<TextView>(R.id.tv_selection_pre).setText("结算周期")
        findViewById<View>(R.id.type_pay_period).findViewById<TextView>(R.id.tv_selection_value).setHint("请选择")
        findViewById<View>(R.id.type_pay_period).setOnClickListener {
            toPayPeriodSelection()
        }
        findViewById<Button>(R.id.btn_save_to_next).setOnClickListener {
          onSaveClicked()
        }
        adapter = MainMachineAdapter()
        findViewById<RecyclerView>(R.id.main_machine_data).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.main_machine_data).adapter = adapter



    }

    private fun onSaveClicked() {
        // Checks run in a fixed order: pay period first, then at least one standard; each failure
        // warns and stops before anything is sent.
        if (payPeriod.isEmpty()){
            showWarningMsg("请选择结算周期")
            return
        }
        var checkList = cbList.filter { it.isChecked }
        if (checkList.isEmpty()){
            showWarningMsg("请选择排放标准")
            return
        }
        // ManagerData.payType and payIdList are read as parallel lists: if the second label was
        // chosen, payIdx is 1 and payIdList[1] is sent. Passing it through toInt() turns "03" into
        // "3".
        val payIdx = ManagerData.payType.indexOf(payPeriod)
        val needSub = NeedFillInfoSubmit()
        needSub.need_id = needId
        needSub.pay_type=ManagerData.payIdList[payIdx].toInt().toString()
        // Each checked box's text gets the same prefix character, and the results are
        // comma-joined, e.g. boxes "5" and "6" give the prefix plus 5, a comma, then the prefix
        // plus 6.
        needSub.standard = checkList.joinToString(","){"国"+it.text}
        // Every row is sent, including rows with no choice; those get empty brand and model
        // strings.
        val list = machineList.map {
            NeedMachineBrandInfo().apply {
                needs_detail_id=it.needs_detail_id
                brands = if (it.selectBrand!=null) it.selectBrand!! else ""
                model = if (it.selectModel!=null) it.selectModel!! else ""
            }
        }
        needSub.dtolist = Gson().toJson(list)
        NeedMatchModel.submitFillInfo(needSub,object:IResultDataBack<String>{
            override fun resultTake(result: Boolean, t: String?) {
                if (result){
                    showToast("提交成功")
                    toNextPage()
                }else{
                    showWarningMsg(t!!)
                }

            }


        })

    }

    /**
     * The same need_id is passed forward, and this page closes so Back does not return to it.
     */
    private fun toNextPage() {
        val intent = Intent(this,NeedMatchPage::class.java)
        intent.putExtra("need_id",needId)
        startActivityForResult(intent,2001)
        finish()
    }

    private fun toPayPeriodSelection() {
        // The dialog offers ManagerData.payType; the picked label is both stored for submission
        // and shown in the row.
        LoopSelectionDialog(this,"请选择结算周期",ManagerData.payType.toList(),object :IDataBack<String>{
            override fun take(dataInfo: String) {
                payPeriod = dataInfo
                findViewById<View>(R.id.type_pay_period).findViewById<TextView>(R.id.tv_selection_value).setText(dataInfo)
            }


        }).show()
    }

    private fun toProjectTypeSelection() {

    }

    /**
     * Runs after initView, which the lateinit adapter needs. A null detail warns and closes the
     * page; otherwise the list is refilled in place.
     */
    override fun initViewData() {
       NeedMatchModel.getMatchNeedDetailInfo(needId,object : IDataBack<PreNeedInfo>{
           override fun take(dataInfo: PreNeedInfo?) {
               if (dataInfo == null){
                   showWarningMsg("获取详情出错")
                   finish()
               }else{
                   machineList.clear()
                   machineList.addAll(dataInfo!!.need_detail)
                   adapter.notifyDataSetChanged()

               }
           }


       })
    }
    fun showSelection(brandData:UnitData){
        // Maps brand_name to its model names; if a brand name repeats, the later entry replaces
        // the earlier one.
        var map = HashMap<String,List<String>>()
        for (i in brandData!!.brands){
            var list = i.models.map { it.name }
            map.put(i.brand_name,list)

        }
        TwoLoopSelectionDialog(this,"请选择型号:",map,object :IDataBackTwo<String,String>{
            // Left is the brand and right is the model. Both go into the remembered row, and the
            // whole list is redrawn.
            override fun take(left: String, right: String) {
                selectInfo!!.selectBrand=left
                selectInfo!!.selectModel=right
                adapter.notifyDataSetChanged()

            }


        }).show()
    }
}
