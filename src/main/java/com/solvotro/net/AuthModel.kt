/*
 * Wraps the identity, company and profile endpoints of RetrofitManager.service. Each method starts
 * one request, applies SchedulerUtils.ioToMain(), and reports the outcome once through the
 * callback it is given. IDataBack callbacks get the response body on success, and null on an
 * unsuccessful response or an error. IResultDataBack callbacks get a success flag plus a message
 * or payload. Request bodies come from the inherited objToFiledMap or createFilePart helpers.
 */
package com.solvotro.net

import com.quasaren.qhddonation.net.RetrofitManager
import com.quasaren.qhddonation.rx.scheduler.SchedulerUtils
import com.google.gson.Gson
import com.calvilix.manager.datamodel.ImageResult
import com.calvilix.manager.datamodel.auth.PersonAuthData
import com.calvilix.manager.datamodel.company.CompanyList
import com.calvilix.manager.datamodel.company.CompanySimpleInfo
import com.calvilix.manager.datamodel.company.EnterBaseResponse
import com.calvilix.manager.datamodel.company.EnterpriseAttendShowData
import com.calvilix.manager.datamodel.company.EnterpriseLicenseInfo
import com.calvilix.manager.datamodel.personal.AuthStatusInfo
import com.calvilix.manager.datamodel.personal.IDCardFrontInfo
import com.calvilix.manager.datamodel.personal.PersonUserInfo
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.nxinterface.IResultDataBack

class AuthModel :CommonModel(){


    /**
     * filePath must name a readable local file. The part always goes up with the filename
     * file.png, because the default ext is used.
     */
    fun  uploadIDCardFrontFile(filePath:String,result:IDataBack<IDCardFrontInfo> ){
        RetrofitManager.service.uploadIdCardFrontFile(createFilePart(filePath)).compose(SchedulerUtils.ioToMain())
                .subscribe({
                    if(it.success()){
                        result.take(it.body)
                    }else{
                        result.take(null)
                    }
                },{
                    result.take(null)
                })

    }

    /**
     * Follows the same upload flow as the ID card front, against the license endpoint, and returns
     * EnterpriseLicenseInfo or null.
     */
    fun  uploadEnterpriseFile(filePath:String,result:IDataBack<EnterpriseLicenseInfo> ){
        RetrofitManager.service.uploadEnterpriseLisenseFile(createFilePart(filePath)).compose(SchedulerUtils.ioToMain())
                .subscribe({
                    if(it.success()){
                        result.take(it.body)
                    }else{
                        result.take(null)
                    }
                },{
                    result.take(null)
                })
    }
    /**
     * Flattens personData to its top-level fields. On a transport error the throwable's message is
     * passed back, and that message may be null.
     */
    fun  personAuthSubmit(personData:PersonAuthData , result:IResultDataBack<String> ){
        RetrofitManager.service.personalSubmit(objToFiledMap(personData)).compose(SchedulerUtils.ioToMain())
                .subscribe({
                    result.resultTake(it.success(),it.message)
                },{
                    result.resultTake(false,it.message)
                })
    }
    fun  loadPersonAuthInfo( result:IResultDataBack<PersonUserInfo> ){
        RetrofitManager.service.getUserInfo().compose(SchedulerUtils.ioToMain())
                .subscribe({
                    // The body is passed even when success() is false, so callers must check the
                    // flag before trusting it.
                    result.resultTake(it.success(),it.body)
                },{
                    result.resultTake(false,null)
                })
    }

    fun getAuthResultInfo(result:IResultDataBack<ResponseBase<AuthStatusInfo>>){
        RetrofitManager.service.getUserAuthStatus().compose(SchedulerUtils.ioToMain())
                .subscribe({
                    // Passes the whole response rather than just its body, so a caller can read
                    // status fields alongside the flag. On error the payload is null.
                    result.resultTake(it.success(),it)
                },{
                    result.resultTake(false,null)
                })
    }

    /**
     * Never reports null: an unsuccessful, bodiless or failed search yields an empty list, so
     * callers cannot tell "no matches" apart from a failure.
     */
    fun  getSearchCompany(key:String, result:IDataBack<List<CompanySimpleInfo>>){
        RetrofitManager.service.searchCompanyByName(key) .compose(SchedulerUtils.ioToMain())
                .subscribe({
                    if(it.success() && it.body!=null){
                        result.take((it.body as CompanyList).coms)
                    }else{
                        result.take(arrayListOf())
                    }
                },{
                    result.take(arrayListOf())
                })
    }

    fun  submitAttendInfo(companyId:String,reason:String, result:IDataBack<Boolean>){
        RetrofitManager.service.submitAttendInfo(companyId,reason) .compose(SchedulerUtils.ioToMain())
                .subscribe({
                    // Reports only the success flag, and errors become false.
                    result.take(it.success())
                },{
                    result.take(false)
                })
    }

    fun  submitNewCompanyInfo(company:EnterpriseLicenseInfo, result:IResultDataBack<String>){
        // The Gson round trip yields a plain map. Gson reads JSON numbers in an untyped map as
        // Double, so an int field holding 3 arrives as 3.0, unlike objToFiledMap, which keeps
        // JSONObject's numeric types.
        val json = Gson().toJson(company)
        val resultMap =  Gson().fromJson(json,HashMap::class.java) as HashMap<String, Any>
        RetrofitManager.service.submitCompnayAuth(resultMap) .compose(SchedulerUtils.ioToMain())
                .subscribe({
                    result.resultTake(it.success(),it.message)
                },{
                    // The error text here is localizedMessage, whereas personAuthSubmit uses
                    // message.
                    result.resultTake(false,it.localizedMessage)
                })
    }
    fun  loadCompanyAuthInfo( result:IDataBack<EnterBaseResponse>){
        RetrofitManager.service.getCompanyShowInfo().compose(SchedulerUtils.ioToMain())
               .subscribe({
                   if(it.success()){
                      result.take(it.body)
                   }else{
                       result.take(null)
                   }
               },{
                   result.take(null)
               })
    }



    fun  loadAttendShowInfo( result:IDataBack<EnterpriseAttendShowData>){
        RetrofitManager.service.getAttendShowInfo().compose(SchedulerUtils.ioToMain())
                .subscribe({
                    if(it.success()){
                        result.take(it.body)
                    }else{
                        result.take(null)
                    }
                },{
                    result.take(null)
                })
    }


    fun  updatePersonHeader(file:String,dataBack:IDataBack<ImageResult>){
        // Builds the part through MachineModel.createFilePart instead of the inherited helper,
        // then delivers the uploaded ImageResult or null.
        RetrofitManager.service.submitHeaderImage(MachineModel.createFilePart(file)) .compose(SchedulerUtils.ioToMain())
                .subscribe({
                    if(it.success()){
                        dataBack.take(it.body)
                    }else{
                        dataBack.take(null)
                    }
                },{
                    dataBack.take(null)
                })
    }
}
