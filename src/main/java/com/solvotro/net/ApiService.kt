/*
 * Declares the HTTP contract for the app's backend as a Retrofit interface. Retrofit turns each
 * method into a request: the path is resolved against the base URL, and the parameters become URL
 * query values (@Query), url-encoded form fields (@Field/@FieldMap), multipart parts (@Part) or a
 * raw body (@Body). Nearly every method returns an RxJava Observable of ResponseBase or
 * ResponseListBase, which needs an RxJava call adapter registered on the Retrofit instance;
 * downloadFile alone returns a plain Call. Kotlin default arguments are filled in at the call
 * site, so empty strings are still sent, as in "type=&page=1".
 */
package com.solvotro.net

import com.calvilix.manager.datamodel.ImageResult
import com.calvilix.manager.datamodel.auth.MyInformation
import com.calvilix.manager.datamodel.company.CompanyList
import com.calvilix.manager.datamodel.company.EnterBaseResponse
import com.calvilix.manager.datamodel.company.EnterpriseAttendShowData
import com.calvilix.manager.datamodel.company.EnterpriseLicenseInfo
import com.calvilix.manager.datamodel.home.HomeBannerBody
import com.calvilix.manager.datamodel.home.HomeMachineListInfo
import com.calvilix.manager.datamodel.home.HomeNeedListData
import com.calvilix.manager.datamodel.home.HomeOwnerListData
import com.calvilix.manager.datamodel.home.TopFavDesc
import com.calvilix.manager.datamodel.home.TopJobDesc
import com.calvilix.manager.datamodel.home.TypeMenuBody
import com.calvilix.manager.datamodel.infos.FindCommonData
import com.calvilix.manager.datamodel.infos.FindJobDetail
import com.calvilix.manager.datamodel.infos.FindPersonDetail
import com.calvilix.manager.datamodel.infos.InfoFavStatus
import com.calvilix.manager.datamodel.infos.NewsModel
import com.calvilix.manager.datamodel.infos.QZModelControl
import com.calvilix.manager.datamodel.login.UserInfo
import com.calvilix.manager.datamodel.login.WxLoginData
import com.calvilix.manager.datamodel.machine.AllMachineTypeData
import com.calvilix.manager.datamodel.machine.MachineCountInfo
import com.calvilix.manager.datamodel.machine.MachineDetailInfo
import com.calvilix.manager.datamodel.machine.MachineResponseData
import com.calvilix.manager.datamodel.machine.MachineSubmitData
import com.calvilix.manager.datamodel.machine.SaveBackData
import com.calvilix.manager.datamodel.machine.UnitData
import com.calvilix.manager.datamodel.machine.orders.MachineOrderListDataBody
import com.calvilix.manager.datamodel.needs.HomeNeedDetailResult
import com.calvilix.manager.datamodel.needs.NeedDataList
import com.calvilix.manager.datamodel.needs.NeedDetailInfo
import com.calvilix.manager.datamodel.needs.NeedListCountInfo
import com.calvilix.manager.datamodel.needs.NeedListResponse
import com.calvilix.manager.datamodel.needs.NeedResult
import com.calvilix.manager.datamodel.needs.RentOrderResponse
import com.calvilix.manager.datamodel.personal.AuthStatusInfo
import com.calvilix.manager.datamodel.personal.IDCardFrontInfo
import com.calvilix.manager.datamodel.personal.MyFillTaxInfo
import com.calvilix.manager.datamodel.personal.PersonUserInfo
import com.calvilix.manager.uis.activities.machines.vm.MachineEditInfo
import com.calvilix.manager.uis.activities.needs.model.ContractPdfResult
import com.calvilix.manager.uis.activities.needs.model.MachineGatherListModel
import com.calvilix.manager.uis.activities.needs.model.MachineInvoiceListModel
import com.calvilix.manager.uis.activities.needs.model.MachineListInfoModel
import com.calvilix.manager.uis.activities.needs.model.MachinePMContractInfoModel
import com.calvilix.manager.uis.activities.needs.model.MachinePaymentListModel
import com.calvilix.manager.uis.activities.needs.model.MachineStatementListModel
import com.calvilix.manager.uis.activities.needs.model.MatchConfirmNeedDetailInfo
import com.calvilix.manager.uis.activities.needs.model.MatchedBodyInfo
import com.calvilix.manager.uis.activities.needs.model.PreNeedInfo
import com.calvilix.manager.uis.activities.needs.model.ProjectNeedResponse
import com.calvilix.manager.uis.activities.needs.model.SeekNeedInfoData
import com.calvilix.manager.uis.activities.needs.model.SeekPayDetailResponse
import com.calvilix.manager.uis.activities.needs.model.StatementDetailModel
import com.calvilix.normal.update.UpdateInfo
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * The annotation sits on the interface, so it covers every member, and methods added here later
 * need no annotation of their own.
 */
@JvmSuppressWildcards // Retrofit rejects the wildcard Kotlin gives Map<String, Any> (@FieldMap)
interface ApiService {
    /**
     * Because the method is form-encoded, username and pwd travel as url-encoded body fields, not
     * in the URL. The result is the same UserInfo type that smsLogin returns, so both logins can
     * feed one handler.
     */
    @FormUrlEncoded
    @POST("cloud/uc/v5.0/userpwdlogin")
    fun userLogin(@Field("username") name: String, @Field("pwd") pwd: String):
            Observable<ResponseBase<UserInfo>>

    /**
     * Sends only the phone field. The NormalRes result has no user data, so a logged-in state can
     * only come from the login calls that return UserInfo or WxLoginData.
     */
    @FormUrlEncoded
    @POST("cloud/uc/v5.0/sendCode")
    fun sendSMSCode(@Field("phone") phone: String): Observable<ResponseBase<NormalRes>>

    /**
     * Takes the phone plus the code the user received, both as form fields, and yields the same
     * UserInfo wrapper as password login.
     */
    @FormUrlEncoded
    @POST("cloud/uc/v5.0/phoneLogin")
    fun smsLogin(
        @Field("phone") phone: String,
        @Field("code") code: String
    ): Observable<ResponseBase<UserInfo>>

    /**
     * The Kotlin parameter is named key, but the value is sent as the query parameter code. The
     * result type matches wxPhoneBind's, so both replies can be read the same way.
     */
    @GET("cloud/uc/v5.0/wx/logintoapp")
    fun wxLogin(@Query("code") key: String): Observable<ResponseBase<WxLoginData>>

    /**
     * Unlike smsLogin, the phone and code are put into the URL query string here rather than into
     * a form body; all three values are URL-encoded by Retrofit.
     */
    @GET("cloud/uc/v5.0/wx/bind")
    fun wxPhoneBind(
        @Query("open_id") open_id: String,
        @Query("phone") phone: String,
        @Query("code") code: String
    ): Observable<ResponseBase<WxLoginData>>

    @Streaming//大文件需要加入这个判断，防止下载过程中写入到内存中
    @GET
    fun downloadFile(@Url url: String): Call<ResponseBody>

    // 检查更新
    @GET("cloud/common/v5.0/app/up")
    fun getAppUpInfo(): Observable<ResponseBase<UpdateInfo>>

    // 获取首页数据
    @GET("cloud/uc/v5.0/web/mc/machinetypemenu")
    fun getAppBaseInfo(): Observable<ResponseBase<AllMachineTypeData>>

    // 获取机型列表
    @GET("cloud/machine/v5.0/machinetraces/machinetypemenu")
    fun getHomeMachineFilter(): Observable<ResponseBase<TypeMenuBody>>

    // 获取首页车辆列表
    @GET("cloud/machine/v5.0/official/machineList")
    fun getHomeMachineList(
        @Query("type") type: String = "", @Query("page") page: Int = 1
    ): Observable<ResponseListBase<HomeMachineListInfo>>

    // 获取首页找资金
    @GET("cloud/project/v5.0/need/rentseekingneed")
    fun getSeekNeedList(): Observable<ResponseBase<HomeNeedListData>>

    // 首页求租需求信息
    @GET("cloud/project/v5.0/need/rentseekingneeddetails")
    fun getHomeNeedDetailInfo(@Query("need_id") needId: String): Observable<ResponseBase<HomeNeedDetailResult>>

    // 首页banner数据
    @GET("cloud/common/v5.0/banner/bannerlist")
    fun getBannerList(): Observable<ResponseBase<HomeBannerBody>>

    // 首页–优秀业主数据
    @POST("cloud/project/v5.0/need/outstandingOwner")
    fun getRecommandOwnerList(): Observable<ResponseBase<HomeOwnerListData>>

    // 获取登录用户信息
    @GET("cloud/project/v5.0/need/getuserinformation")
    fun getUserInformation(): Observable<ResponseBase<MyInformation>>

    // 保存求租信息
    @POST("cloud/project/v5.0/need/saveneeds")
    fun submitNeeds(@Body requestBody: RequestBody): Observable<ResponseBase<NeedResult>>

    // 获取模板求租需求
    @GET("cloud/machine/v5.0/create/modelmenu")
    fun getModelMenuList(@Query("size") size: Int): Observable<ResponseBase<UnitData>>

    @Multipart
    @POST("cloud/machine/v5.0/create/updateImg")
    fun uploadImage(@Part file: MultipartBody.Part): Observable<ResponseBase<ImageResult>>

    /**
     * Same part rules as uploadImage, and the result uses the same ImageResult type, so callers
     * read the returned reference the same way for images and other files.
     */
    @Multipart
    @POST("cloud/machine/v5.0/create/updatefile")
    fun uploadFile(@Part file: MultipartBody.Part): Observable<ResponseBase<ImageResult>>

    /**
     * A raw RequestBody goes out untouched by any converter, so its own media type sets the
     * Content-Type header; the caller must serialize the payload before the call.
     */
    @POST("cloud/machine/v5.0/create/submit")
    fun submitMachine(@Body requestBody: RequestBody): Observable<ResponseBase<MachineSubmitData>>

    /**
     * Takes the same raw-body contract as submitMachine but returns SaveBackData instead of
     * MachineSubmitData, so the two replies need different parsing.
     */
    @POST("cloud/machine/v5.0/create/savebase")
    fun saveMachine(@Body requestBody: RequestBody): Observable<ResponseBase<SaveBackData>>

    /**
     * A POST whose only parameter is a query value, so machine_id appears in the URL and Retrofit
     * sends an empty request body.
     */
    @POST("cloud/machine/v5.0/create/del")
    fun delMachine(@Query("machine_id") machineId: String): Observable<ResponseBase<Any>>


    // 推荐的求租大类模板
    @GET("cloud/machine/v5.0/create/getname")
    fun getRecommendMachineName(
        @Query("type") type: Int,
        @Query("size") size: Int
    ): Observable<ResponseBase<UnitData>>

    // 获取登录用户专属求租需求
    @GET("cloud/project/v5.0/projectseek/getpreorderlist")
    fun getNeedsByStatus(@Query("status") status: String): Observable<ResponseBase<NeedDataList>>

    /**
     * Reads one need by need_id and returns NeedDetailInfo, the detail type for entries of the
     * status lists returned by getNeedsByStatus.
     */
    @GET("cloud/project/v5.0/projectseek/getpreorderlistdetail")
    fun getNeedDetailInfo(@Query("need_id") needId: String): Observable<ResponseBase<NeedDetailInfo>>

    @FormUrlEncoded
    @POST("cloud/project/v5.0/need/submitpricepost")
    fun submitPriceInfo(
        @Field("need_id") needId: String,
        @Field("dtolist") dtolist: Any
    ): Observable<ResponseBase<Any>>

    // 查询保存的求租信息
    @GET("cloud/project/v5.0/need/needinfo")
    fun getProjectNeedDetailInfo(@Query("need_id") needId: String): Observable<ResponseBase<PreNeedInfo>>

    // 求租需求提交审核
    @POST("cloud/project/v5.0/need/submit")
    fun submitGJNeeds(@Query("need_id") needId: String): Observable<ResponseBase<Any>>

    /**
     * Looks up the machines matched to a need, keyed only by need_id, and returns MatchedBodyInfo.
     */
    @GET("cloud/project/v5.0/need/matchmachines")
    fun getMatchMachine(@Query("need_id") needId: String): Observable<ResponseBase<MatchedBodyInfo>>

    //完善求租需求信息–保存
    @FormUrlEncoded
    @POST("cloud/project/v5.0/need/completeneedparamspost")
    fun submitCompleteInfo(@FieldMap map: Map<String, Any>): Observable<ResponseBase<Any>>

    /**
     * Fetches a single machine as MachineDetailInfo. Editing data comes from getMachineInfo
     * instead, which returns MachineEditInfo.
     */
    @GET("cloud/machine/v5.0/machinesbutler/getmachine")
    fun getMachineDetail(@Query("machine_id") machineId: String): Observable<ResponseBase<MachineDetailInfo>>

    /**
     * A POST with all of its parameters in the query and an empty body. With the default,
     * getMachineList("", "") sends machine_name=&type=&is_work=0, so empty filters are still sent
     * rather than left out.
     */
    @POST("cloud/machine/v5.0/machinesbutler/getmachineList")
    fun getMachineList(
        @Query("machine_name") name: String,
        @Query("type") type: String,
        @Query("is_work") isWork: Int = 0
    ): Observable<ResponseBase<MachineResponseData>>


    /**
     * Uses the pm route family, unlike getMachineProjectDetail's machinepm route, and returns
     * SeekNeedInfoData, which combines the need with its machine data.
     */
    @GET("cloud/project/v5.0/pm/getneeddetail")
    fun getNeedDetailWithMachine(@Query("need_id") needId: String): Observable<ResponseBase<SeekNeedInfoData>>

    //价格确认-租赁订单-直租项目-查询机型价格是否确认
    @GET("cloud/project/v5.0/directrent/matchprice/m/orders")
    fun getMachinePriceMachineList(
        @Query("need_id") needId: String,
        @Query("status") status: Int = 0
    ): Observable<ResponseBase<MachineListInfoModel>>

    /**
     * A GET that carries only bag_code as a query value and returns an untyped Any payload, so
     * callers can only check the wrapper for success.
     */
    @GET("cloud/project/v5.0/projectseek/saveprice")
    fun saveProjectSeekPrice(@Query("bag_code") bagCode: String):
            Observable<ResponseBase<Any>>

    /**
     * The machinepm routes from here on mirror the pm routes further down and share the same
     * response types: ProjectNeedResponse, MachinePMContractInfoModel, MachineStatementListModel
     * and StatementDetailModel. One model class therefore parses both families.
     */
    @GET("cloud/project/v5.0/machinepm/needdetail")
    fun getMachineProjectDetail(@Query("need_id") needId: String): Observable<ResponseBase<ProjectNeedResponse>>

    /**
     * Contract data for the need in the machinepm family; getProManagerContractDetail is the pm
     * counterpart and uses the same MachinePMContractInfoModel.
     */
    @GET("cloud/project/v5.0/machinepm/needcontranctdetail")
    fun getMachineContractDetail(@Query("need_id") needId: String): Observable<ResponseBase<MachinePMContractInfoModel>>


    /**
     * Returns the statements of one need. Each statement's detail is then fetched by statement_id
     * through getMachineStateDetail.
     */
    @GET("cloud/project/v5.0/machinepm/statementlist")
    fun getMachineStatementList(@Query("need_id") needId: String): Observable<ResponseBase<MachineStatementListModel>>

    /**
     * Keyed by statement_id rather than need_id, unlike the other machinepm reads.
     */
    @GET("cloud/project/v5.0/machinepm/statementdesc")
    fun getMachineStateDetail(@Query("statement_id") stateId: String): Observable<ResponseBase<StatementDetailModel>>

    /**
     * Payments collected for a need, parsed into MachineGatherListModel.
     */
    @GET("cloud/project/v5.0/machinepm/getpaymachinelist")
    fun getMachineReceivedPayList(@Query("need_id") needId: String): Observable<ResponseBase<MachineGatherListModel>>


    @GET("cloud/project/v5.0/machinepm/getpaymachinelist")
    fun getMachineReciptInfo(@Query("need_id") needId: String): Observable<ResponseBase<Any>>


    /**
     * Takes no parameters and returns NeedListCountInfo, the same count type that
     * getMachineOrderListCount uses for rent orders.
     */
    @GET("cloud/project/v5.0/projectseek/needlistcount")
    fun getNeedListCount(): Observable<ResponseBase<NeedListCountInfo>>

    //租赁订单-工地管家需求单列表
    @GET("cloud/project/v5.0/machinepm/needlist")
    fun getMachineProjectList(@Query("search_name") key: String = ""): Observable<ResponseBase<NeedListResponse>>

    //找项目需求需求预租单列表
    @GET("cloud/project/v5.0/pm/needlist")
    fun getNeedList(): Observable<ResponseBase<NeedListResponse>>

    /**
     * Both values are strings in the query. For example, saveRentPrice("42", "1500.00") sends
     * order_machine_id=42&allNeedMoneySum=1500.00, so the amount keeps exactly the formatting the
     * caller gives it.
     */
    @GET("cloud/project/v5.0/rent/saveprice")
    fun saveRentPrice(@Query("order_machine_id") orderId: String, @Query("allNeedMoneySum") money: String):
            Observable<ResponseBase<Any>>


    /**
     * The status filter is a string here, while the matchprice order lists take an Int status with
     * a default of 0.
     */
    @GET("cloud/project/v5.0/rent/getpreorderlist")
    fun getMachineOrderList(@Query("status") status: String): Observable<ResponseBase<MachineOrderListDataBody>>

    /**
     * Counts for the rent order lists, in the same NeedListCountInfo shape as getNeedListCount.
     */
    @GET("cloud/project/v5.0/rent/needlistcount")
    fun getMachineOrderListCount(): Observable<ResponseBase<NeedListCountInfo>>

    //价格确认-租赁订单-直租项目-查询租赁订单详情
    @GET("cloud/project/v5.0/rent/getpreorderlistdetail")
    fun getRentDetailInfo(@Query("order_machine_id") needId: String): Observable<ResponseBase<RentOrderResponse>>

    /**
     * Payment list for a need on the pm side. Each contract's payment detail comes from
     * getProMgrPayDetail by contract_id.
     */
    @GET("cloud/project/v5.0/pm/getpayalist")
    fun getProMgrPayList(@Query("need_id") needId: String): Observable<ResponseBase<MachinePaymentListModel>>

    //项目经理
    @GET("cloud/project/v5.0/pm/machinepaydesc")
    fun getProMgrPayDetail(@Query("contract_id") contractId: String): Observable<ResponseBase<SeekPayDetailResponse>>

    @GET("cloud/project/v5.0/pm/getinvoicelist")
    fun getProMgrInvoiceDetail(@Query("need_id") needId: String): Observable<ResponseBase<Any>>

    /**
     * The matchprice/m and matchprice/p routes form pairs that share MatchConfirmNeedDetailInfo
     * and MachineListInfoModel, so both sides of a price confirmation parse into the same models.
     */
    @GET("cloud/project/v5.0/directrent/matchprice/m/needinfo")
    fun getMachinePriceDetailInfo(@Query("need_id") needId: String): Observable<ResponseBase<MatchConfirmNeedDetailInfo>>

    //直租项目
    @GET("cloud/project/v5.0/directrent/matchprice/p/orders")
    fun getNeedPriceMachineList(
        @Query("need_id") needId: String,
        @Query("status") status: Int = 0
    ): Observable<ResponseBase<MachineListInfoModel>>

    //直租项目
    @GET("cloud/project/v5.0/directrent/matchprice/p/needinfo")
    fun getNeedPriceDetailInfo(@Query("need_id") needId: String): Observable<ResponseBase<MatchConfirmNeedDetailInfo>>

    /**
     * Refuses the price for one order, sent as a single order_id form field.
     */
    @FormUrlEncoded
    @POST("/cloud/project/v5.0/directrent/matchprice/p/refuse")
    fun proManagerRefusePrice(@Field("order_id") orderId: String): Observable<ResponseBase<Any>>

    /**
     * Confirms several orders at once: order_ids carries them in one form field as a single
     * string, and the caller builds that string.
     */
    @FormUrlEncoded
    @POST("cloud/project/v5.0/directrent/matchprice/p/submit")
    fun proManagerConfirmPrice(@Field("order_ids") orders: String, @Field("need_id") needId: String): Observable<ResponseBase<Any>>

    @FormUrlEncoded
    @POST("cloud/project/v5.0/need/saveneedparams")
    fun submitNeedsPost(@FieldMap map: Map<String, Any>):
            Observable<ResponseBase<NeedResult>>

    //项目管理的合同
    @GET("cloud/project/v5.0/pm/needcontranctdetail")
    fun getProManagerContractDetail(@Query("need_id") needId: String): Observable<ResponseBase<MachinePMContractInfoModel>>

    /**
     * The pm counterpart of getMachineProjectDetail, with the same ProjectNeedResponse model.
     */
    @GET("cloud/project/v5.0/pm/needdetail")
    fun getProManagerProjectDetail(@Query("need_id") needId: String): Observable<ResponseBase<ProjectNeedResponse>>

    /**
     * The pm counterpart of getMachineStatementList; its entries are read in detail by
     * statement_id through getProManagerStateDetail.
     */
    @GET("cloud/project/v5.0/pm/statementlist")
    fun getProManagerStatementList(@Query("need_id") needId: String): Observable<ResponseBase<MachineStatementListModel>>

    /**
     * Statement detail on the pm side, again keyed by statement_id.
     */
    @GET("cloud/project/v5.0/pm/statementdesc")
    fun getProManagerStateDetail(@Query("statement_id") stateId: String): Observable<ResponseBase<StatementDetailModel>>

    /**
     * Invoice list for a need, parsed into MachineInvoiceListModel.
     */
    @GET("cloud/project/v5.0/pm/getinvoicelist")
    fun getProManagerInvoiceList(@Query("need_id") needId: String): Observable<ResponseBase<MachineInvoiceListModel>>

    /**
     * Takes a contract_id, not a need_id, and returns ContractPdfResult for that contract.
     */
    @GET("cloud/project/v5.0/pm/querycontractPDF")
    fun getNeedContractPDF(@Query("contract_id") contractId: String): Observable<ResponseBase<ContractPdfResult>>

    //项目经理，订单取消
    @GET("cloud/project/v5.0/projectseek/cancelpreorder")
    fun cancelNeedById(
        @Query("needs_id") needId: String,
        @Query("item_reason") reason: String,
        @Query("self_reason") selfreason: String
    )
            : Observable<ResponseBase<Any>>


    // 获取用户认证状态
    @GET("cloud/uc/v5.1/verify/status")
    fun getUserAuthStatus(): Observable<ResponseBase<AuthStatusInfo>>

    // 个人，获取用户身份证信息
    @GET("cloud/uc/v5.1/verify/idcard/info")
    fun getUserInfo(): Observable<ResponseBase<PersonUserInfo>>

    // 个人，用户信息提交
    @FormUrlEncoded
    @POST("cloud/uc/v5.1/verify/idcard/submit")
    fun personalSubmit(@FieldMap map: Map<String, Any>): Observable<ResponseBase<String>>

    // 个人，用户信息提交-结束
    // 获取公司信息提交的结果
    @GET("cloud/uc/v5.1/verify/enterprise/info")
    fun getCompanyShowInfo(): Observable<ResponseBase<EnterBaseResponse>>

    /**
     * Returns the state of the user's application to an enterprise (EnterpriseAttendShowData),
     * separate from getCompanyShowInfo's EnterBaseResponse.
     */
    @GET("cloud/uc/v5.1/verify/enterprise/apply/info")
    fun getAttendShowInfo(): Observable<ResponseBase<EnterpriseAttendShowData>>

    /**
     * Unlike most calls here, the payload is a bare List<MyFillTaxInfo> inside ResponseBase rather
     * than a model object.
     */
    @GET("cloud/uc/v5.0/dutypaid/list")
    fun getMyDutyWorkList(): Observable<ResponseBase<List<MyFillTaxInfo>>>


    /**
     * Multipart upload of the licence image. The part needs its own name and filename, and the
     * result is parsed as EnterpriseLicenseInfo rather than ImageResult.
     */
    @Multipart
    @POST("cloud/uc/v5.1/verify/enterprise/license")
    fun uploadEnterpriseLisenseFile(@Part file: MultipartBody.Part): Observable<ResponseBase<EnterpriseLicenseInfo>>

    @FormUrlEncoded
    @POST("cloud/uc/v5.1/verify/enterprise/submit")
    fun submitCompnayAuth(@FieldMap map: Map<String, Any>): Observable<ResponseBase<Any>>

    /**
     * Sends the chosen company_id and a free-text reason as two form fields.
     */
    @FormUrlEncoded
    @POST("cloud/uc/v5.1/verify/enterprise/apply/submit")
    fun submitAttendInfo(
        @Field("company_id") companyId: String,
        @Field("reason") reason: String
    ): Observable<ResponseBase<Any>>

    /**
     * A GET with no parameters that still submits a request, and only the ResponseBase wrapper
     * tells success apart from failure.
     */
    @GET("cloud/uc/v5.0/cancel/submit")
    fun submitCancelInfo(): Observable<ResponseBase<Any>>

    // 个人，获取用户身份证正面信息提交
    @Multipart
    @POST("cloud/uc/v5.0/verify/idCard/front")
    fun uploadIdCardFrontFile(@Part file: MultipartBody.Part): Observable<ResponseBase<IDCardFrontInfo>>

    /**
     * The search text is sent as the comname query value and URL-encoded, so non-ASCII names are
     * safe to pass as they are.
     */
    @GET("cloud/uc/v5.1/verify/enterprise/apply/search")
    fun searchCompanyByName(@Query("comname") key: String): Observable<ResponseBase<CompanyList>>


    // 获取我的简历
    @GET("cloud/machine/v5.0/findjob/list")
    fun getMyResumeList(@Query("page") page: Int = 1, @Query("size") size: Int = 20): Observable<ResponseListBase<TopFavDesc>>

    // 获取我收藏的简历
    @GET("cloud/machine/v5.0/findjob/favorite")
    fun getMyFavResumeList(@Query("page") page: Int = 1, @Query("size") size: Int = 20): Observable<ResponseListBase<TopFavDesc>>

    // 获取我的职位
    @GET("cloud/machine/v5.0/recruit/list")
    fun getMyPositionList(
        @Query("page") page: Int = 1, @Query("size") size: Int = 20
    ): Observable<ResponseListBase<TopFavDesc>>

    // 获取我收藏的职位
    @GET("cloud/machine/v5.0/recruit/favorite")
    fun getMyFavPositionList(
        @Query("page") page: Int = 1, @Query("size") size: Int = 20
    ): Observable<ResponseListBase<TopFavDesc>>

    // 获取首页列表–找工作的职位
    @GET("cloud/machine/v5.0/findjob/joblist")
    fun getFindPosition(
        @Query("page") page: Int = 1,
        @Query("salary") salary: String = "",
        @Query("post") post: String = "",
        @Query("adcode") adcode: String = "",
        @Query("size") size: Int = 20
    )
            : Observable<ResponseListBase<TopJobDesc>>

    // 找人–获取人员需求列表
    @GET("cloud/machine/v5.0/recruit/recruitlist")
    fun getFindPersonList
                (
        @Query("page") page: Int = 1,
        @Query("salary") salary: String = "",
        @Query("post") post: String = "",
        @Query("adcode") adcode: String = "",
        @Query("size") size: Int = 20
    )
            : Observable<ResponseListBase<TopJobDesc>>

    // 找资金，获取供应商列表
    @GET("cloud/common/v5.0/index/successfulCaseList")
    fun getNewsList(@Query("type") type: Int = 0): Observable<ResponseListBase<NewsModel>>

    // 收藏简历
    @GET("cloud/machine/v5.0/findjob/keep")
    fun keepFindJobInfo(@Query("id") keyId: String): Observable<ResponseBase<InfoFavStatus>>

    /**
     * The recruit-side twin of keepFindJobInfo: it sends the same id query and returns the same
     * InfoFavStatus type.
     */
    @GET("cloud/machine/v5.0/recruit/keep")
    fun keepFindPersonInfo(@Query("id") keyId: String): Observable<ResponseBase<InfoFavStatus>>

    // 获取简历信息
    @GET("cloud/machine/v5.0/findjob/commoninfo")
    fun getFindJobCommonInfo(): Observable<ResponseBase<FindCommonData>>

    /**
     * Reads one job-seeking entry by id as FindJobDetail; delFindJobInfo and addOrUpdateFindjob
     * work on the same findjob route family.
     */
    @GET("cloud/machine/v5.0/findjob/info")
    fun getFindJobDetail(@Query("id") id: String): Observable<ResponseBase<FindJobDetail>>

    /**
     * Deletes through a GET with the id in the query, and returns an untyped Any payload.
     */
    @GET("cloud/machine/v5.0/findjob/del")
    fun delFindJobInfo(@Query("id") keyId: String): Observable<ResponseBase<Any>>

    /**
     * Multipart avatar upload with the same part rules as uploadImage, and an ImageResult reply.
     */
    @Multipart
    @POST("cloud/uc/v5.0/head/edit")
    fun submitHeaderImage(@Part file: MultipartBody.Part): Observable<ResponseBase<ImageResult>>

    /**
     * Both adding and editing use this one form; the entries of the map decide which of the two
     * the server performs.
     */
    @FormUrlEncoded
    @POST("cloud/machine/v5.0/findjob/edit")
    fun addOrUpdateFindjob(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseBase<Any>>

    // 获取招人数据
    @GET("cloud/machine/v5.0/recruit/commoninfo")
    fun getFindPersonCommonInfo(): Observable<ResponseBase<FindCommonData>>

    /**
     * Reads QZModelControl with no parameters. The app config route suggests it controls display
     * settings rather than user data.
     */
    @GET("cloud/common/v5.0/appconfig/scc/showqz")
    fun getShowQzInfo(): Observable<ResponseBase<QZModelControl>>

    /**
     * Reads one recruit entry by id; it pairs with delFindPersonInfo and addOrUpdateRecuit on the
     * recruit routes.
     */
    @GET("cloud/machine/v5.0/recruit/info")
    fun getFindPersonDetail(@Query("id") id: String): Observable<ResponseBase<FindPersonDetail>>

    /**
     * A GET delete of a recruit entry, in the same form as delFindJobInfo.
     */
    @GET("cloud/machine/v5.0/recruit/del")
    fun delFindPersonInfo(@Query("id") keyId: String): Observable<ResponseBase<Any>>

    /**
     * The recruit-side equivalent of addOrUpdateFindjob, taking a free-form field map.
     */
    @FormUrlEncoded
    @POST("cloud/machine/v5.0/recruit/edit")
    fun addOrUpdateRecuit(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseBase<Any>>

    //机型管家
    @POST("cloud/machine/v5.0/machinesbutler/getmachinesandcount")
    fun getMachineCount(): Observable<ResponseBase<MachineCountInfo>>

    // 获取机型信息
    @GET("cloud/machine/v5.0/type/menu")
    fun getMachineTypeList(): Observable<ResponseBase<AllMachineTypeData>>

    /**
     * Loads a machine in MachineEditInfo form, as used when editing, unlike getMachineDetail's
     * MachineDetailInfo.
     */
    @GET("cloud/machine/v5.0/create/getmachinegoedit")
    fun getMachineInfo(@Query("machine_id") machineId: String): Observable<ResponseBase<MachineEditInfo>>

    /**
     * Quotes a price for one order on the m side. Order and money are form fields, and money stays
     * a string, so its formatting is up to the caller.
     */
    @FormUrlEncoded
    @POST("cloud/project/v5.0/directrent/matchprice/m/bj")
    fun machineMatchPrice(
        @Field("order_id") orderId: String,
        @Field("money") money: String
    ): Observable<ResponseBase<Any>>

    /**
     * The p-side counterpart of machineMatchPrice, using the same order_id and money form fields.
     */
    @FormUrlEncoded
    @POST("cloud/project/v5.0/directrent/matchprice/p/yj")
    fun proManagerYj(
        @Field("order_id") orderId: String,
        @Field("money") money: String
    ): Observable<ResponseBase<Any>>

    /**
     * Unlike its form-encoded neighbours, this puts order_id in the URL query and posts an empty
     * body.
     */
    @POST("cloud/project/v5.0/directrent/matchprice/p/agree")
    fun proManagerAgreePrice(@Query("order_id") orderId: String): Observable<ResponseBase<Any>>

}
