/*
 * Fetches machine project details, contracts, statements, received payments and payment details
 * from the Retrofit service, each through SchedulerUtils.ioToMain. Unlike the order model, no
 * method here checks success(), so an unsuccessful response that still carries a body reaches the
 * callback. Most methods unwrap the response body's list field. getStatementDetail is the one that
 * passes the body itself. A missing body and a stream error both give the callback null.
 */
package com.solvotro.net

import com.quasaren.qhddonation.net.RetrofitManager
import com.quasaren.qhddonation.rx.scheduler.SchedulerUtils
import com.calvilix.manager.uis.activities.needs.model.ContractInfoModel
import com.calvilix.manager.uis.activities.needs.model.MachineGatherListModel
import com.calvilix.manager.uis.activities.needs.model.MachinePMContractInfoModel
import com.calvilix.manager.uis.activities.needs.model.MachineStatementListModel
import com.calvilix.manager.uis.activities.needs.model.MachineStatementModel
import com.calvilix.manager.uis.activities.needs.model.MechinelGatherModel
import com.calvilix.manager.uis.activities.needs.model.ProjectNeedInfo
import com.calvilix.manager.uis.activities.needs.model.ProjectNeedResponse
import com.calvilix.manager.uis.activities.needs.model.SeekPayDetailModel
import com.calvilix.manager.uis.activities.needs.model.SeekPayDetailResponse
import com.calvilix.manager.uis.activities.needs.model.StatementDetailModel
import com.solvotro.common.nxinterface.IDataBack

object MachineProjectDetailModel {
    /**
     * ProjectNeedResponse's list field is handed on as a single ProjectNeedInfo, not a collection.
     */
    fun getProjectDetail(needId: String, result: IDataBack<ProjectNeedInfo>) {
        RetrofitManager.getService().getMachineProjectDetail(needId)
            .compose(SchedulerUtils.ioToMain<ResponseBase<ProjectNeedResponse>>())
            .subscribe({ value ->
                result.take(value.body?.list)
            }, { result.take(null) })
    }

    /**
     * The contract response's list field is likewise a single ContractInfoModel.
     */
    fun getProjectContractDetail(needId: String, result: IDataBack<ContractInfoModel>) {
        RetrofitManager.getService().getMachineContractDetail(needId)
            .compose(SchedulerUtils.ioToMain<ResponseBase<MachinePMContractInfoModel>>())
            .subscribe({ value -> result.take(value.body?.list) }, { result.take(null) })
    }

    fun getProjectStatmentList(
        needId: String,
        result: IDataBack<List<MachineStatementModel>>
    ) {
        // The statement list is keyed by need id. A null body gives null, not an empty list.
        RetrofitManager.getService().getMachineStatementList(needId)
            .compose(SchedulerUtils.ioToMain<ResponseBase<MachineStatementListModel>>())
            .subscribe({ value -> result.take(value.body?.list) }, { result.take(null) })
    }

    fun getReceivedPaymentList(
        needId: String,
        result: IDataBack<List<MechinelGatherModel>>
    ) {
        // Received payments come back as MechinelGatherModel items inside
        // MachineGatherListModel.list.
        RetrofitManager.getService().getMachineReceivedPayList(needId)
            .compose(SchedulerUtils.ioToMain<ResponseBase<MachineGatherListModel>>())
            .subscribe({ value -> result.take(value.body?.list) }, { result.take(null) })
    }

    fun getStatementDetail(
        statementId: String,
        result: IDataBack<StatementDetailModel>
    ) {
        // Keyed by statement id, and the body is already the StatementDetailModel, so it is passed
        // without unwrapping.
        RetrofitManager.getService().getMachineStateDetail(statementId)
            .compose(SchedulerUtils.ioToMain<ResponseBase<StatementDetailModel>>())
            .subscribe({ value -> result.take(value.body) }, { result.take(null) })
    }

    /**
     * Keyed by contract id rather than need id. The list comes from SeekPayDetailResponse.list.
     */
    fun getPaymentDetail(contractId: String, result: IDataBack<List<SeekPayDetailModel>>) {
        RetrofitManager.getService().getProMgrPayDetail(contractId)
            .compose(SchedulerUtils.ioToMain<ResponseBase<SeekPayDetailResponse>>())
            .subscribe({ value -> result.take(value.body?.list) }, { result.take(null) })
    }
}
