/*
 * Fetches project-manager detail data over RetrofitManager.service. Each method is keyed by one id
 * string and answers through a caller-supplied callback rather than a return value. Every call
 * applies SchedulerUtils.ioToMain before subscribing. The object keeps no state, so calls are
 * independent and can be made in any order. A successful response hands one field of its body to
 * the callback, while any stream error hands null, so callers must treat null as meaning both
 * failure and no data.
 */
package com.solvotro.net

import com.quasaren.qhddonation.net.RetrofitManager
import com.quasaren.qhddonation.rx.scheduler.SchedulerUtils
import com.calvilix.manager.uis.activities.needs.model.ContractInfoModel
import com.calvilix.manager.uis.activities.needs.model.ContractPdfResult
import com.calvilix.manager.uis.activities.needs.model.MachineInvoiceListModel
import com.calvilix.manager.uis.activities.needs.model.MachinePMContractInfoModel
import com.calvilix.manager.uis.activities.needs.model.MachinePaymentListModel
import com.calvilix.manager.uis.activities.needs.model.MachineStatementListModel
import com.calvilix.manager.uis.activities.needs.model.MachineStatementModel
import com.calvilix.manager.uis.activities.needs.model.ProjectNeedInfo
import com.calvilix.manager.uis.activities.needs.model.ProjectNeedResponse
import com.calvilix.manager.uis.activities.needs.model.SeekInvoiceCellModel
import com.calvilix.manager.uis.activities.needs.model.SeekNeedInfoData
import com.calvilix.manager.uis.activities.needs.model.SeekNeedInfoListModel
import com.calvilix.manager.uis.activities.needs.model.SeekPayDetailModel
import com.calvilix.manager.uis.activities.needs.model.SeekPayDetailResponse
import com.calvilix.manager.uis.activities.needs.model.SeekPayListModel
import com.calvilix.manager.uis.activities.needs.model.StatementDetailModel
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.nxinterface.IResultDataBack

object ProManagerDetailModel {

    /**
     * Alone among these methods, it also forwards the response's success flag along with
     * body.detailjsons. On error it reports false and null, and a true flag can still come with
     * null data when the body is absent.
     */
    fun getMachineMatchMachineList(needId: String, result: IResultDataBack<List<SeekNeedInfoListModel>>) {
        RetrofitManager.service.getNeedDetailWithMachine(needId)
                .compose(SchedulerUtils.ioToMain())
                .subscribe({
                    result.resultTake(it.success(), it.body?.detailjsons)
                }, {
                    result.resultTake(false, null)
                })
    }

    /**
     * The body's list field is delivered here as a single ProjectNeedInfo, not as a collection.
     */
    fun getProjectDetail(needId: String, result: IDataBack<ProjectNeedInfo>) {
        RetrofitManager.service.getProManagerProjectDetail(needId)
                .compose(SchedulerUtils.ioToMain())
                .subscribe({
                    // What gets passed depends only on whether the body is present, not on the
                    // result code, so a missing body or list arrives as null.
                    result.take(it.body?.list)
                }, {
                    result.take(null)
                })
    }

    fun getProjectContractDetail(needId: String, result: IDataBack<ContractInfoModel>) {
        RetrofitManager.service.getProManagerContractDetail(needId)
                .compose(SchedulerUtils.ioToMain())
                .subscribe({
                    result.take(it.body?.list)
                }, {
                    result.take(null)
                })
    }

    fun getProjectStatmentList(needId: String, result: IDataBack<List<MachineStatementModel>>) {
        RetrofitManager.service.getProManagerStatementList(needId)
                .compose(SchedulerUtils.ioToMain())
                .subscribe({
                    result.take(it.body?.list)
                }, {
                    result.take(null)
                })
    }

    fun getProjectInvoiceList(needId: String, result: IDataBack<List<SeekInvoiceCellModel>>) {
        RetrofitManager.service.getProManagerInvoiceList(needId)
                .compose(SchedulerUtils.ioToMain())
                .subscribe({
                    result.take(it.body?.list)
                }, {
                    result.take(null)
                })
    }

    fun getProjectPaymentList(needId: String, result: IDataBack<List<SeekPayListModel>>) {
        RetrofitManager.service.getProMgrPayList(needId)
                .compose(SchedulerUtils.ioToMain())
                .subscribe({
                    result.take(it.body?.list)
                }, {
                    result.take(null)
                })
    }

    /**
     * Keyed by statement id and, unlike its neighbours, passes the whole body rather than its list
     * field.
     */
    fun getStatementDetail(statementId: String, result: IDataBack<StatementDetailModel>) {
        RetrofitManager.service.getMachineStateDetail(statementId)
                .compose(SchedulerUtils.ioToMain())
                .subscribe({
                    result.take(it.body)
                }, {
                    result.take(null)
                })
    }

    /**
     * Keyed by contract id instead of need id, yielding the payment detail rows for one contract.
     */
    fun getPaymentDetail(contractId: String, result: IDataBack<List<SeekPayDetailModel>>) {
        RetrofitManager.service.getProMgrPayDetail(contractId)
                .compose(SchedulerUtils.ioToMain())
                .subscribe({
                    result.take(it.body?.list)
                }, {
                    result.take(null)
                })
    }

    /**
     * Passes only the body's url string, so null means either an error or a body without a url.
     */
    fun getContractPDF(contractId: String, result: IDataBack<String>) {
        RetrofitManager.service.getNeedContractPDF(contractId)
                .compose(SchedulerUtils.ioToMain())
                .subscribe({
                    result.take(it.body?.url)
                }, {
                    result.take(null)
                })
    }

}
