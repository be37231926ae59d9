/*
 * Runs the job and candidate search, detail, favourite, delete and submit requests, handing each
 * outcome to an IDataBack callback. Every method takes an observable from RetrofitManager.service,
 * composes it with SchedulerUtils.ioToMain(), and subscribes with one consumer for results and one
 * for errors. On the list, detail and common-data calls, a server-reported failure and a thrown
 * error both reach the callback as null, so callers cannot tell them apart. The object keeps no
 * state and does not keep the subscriptions, so each call stands alone and cannot be cancelled
 * from here.
 */
package com.solvotro.net

import com.quasaren.qhddonation.net.RetrofitManager
import com.quasaren.qhddonation.rx.scheduler.SchedulerUtils
import com.google.gson.Gson
import com.calvilix.manager.datamodel.home.TopFavDesc
import com.calvilix.manager.datamodel.home.TopJobDesc
import com.calvilix.manager.datamodel.infos.FindCommonData
import com.calvilix.manager.datamodel.infos.FindJobDetail
import com.calvilix.manager.datamodel.infos.FindPersonDetail
import com.calvilix.manager.datamodel.infos.InfoFavStatus
import com.calvilix.manager.datamodel.infos.MyPositionDetailData
import com.calvilix.manager.datamodel.infos.MyResumeDetailData
import com.solvotro.common.nxinterface.IDataBack
import io.reactivex.functions.Consumer

object InfosModel : CommonModel() {

    /**
     * Parameters are declared as area, work, salary, but the service receives them as salary,
     * work, area, so callers who pass arguments by position must follow this declared order. The
     * defaults ask for page 1 with empty filter strings.
     */
    fun getFindPersonList(
        page: Int = 1,
        area: String = "",
        work: String = "",
        salary: String = "",
        result: IDataBack<ResponseList<TopJobDesc>>
    ) {
        RetrofitManager.service
            .getFindPersonList(page, salary, work, area)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(Consumer {
                // an empty list is reported the same way as a failure
                if (it.success() && it.body != null && it.body!!.list != null && it.body!!.list.isNotEmpty()) {
                    result.take(it.body)
                } else {
                    result.take(null)
                }
            }, Consumer {
                result.take(null)
            })

    }


    /**
     * Unlike getFindPersonList, an empty list is passed through as a non-null body. The callback
     * is optional, so the request can be sent with nothing listening.
     */
    fun getFindPositionList(
        page: Int,
        salary: String,
        post: String,
        area: String,
        result: IDataBack<ResponseList<TopJobDesc>>? = null
    ) {
        RetrofitManager.service.getFindPosition(page, salary, post, area)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(Consumer {
                // Only the success flag and a non-null body are checked here; the list inside the
                // body may still be null or empty.
                if (it.success() && it.body != null) {
                    result?.take(it.body)
                } else {
                    result?.take(null)
                }

            }, Consumer {
                result?.take(null)
            })

    }

    /**
     * Loads shared data for the job search; the callback receives the body, or null if the call
     * fails or returns no body.
     */
    fun getFindJobCommon(result: IDataBack<FindCommonData>? = null) {
        RetrofitManager.service.getFindJobCommonInfo()
            .compose(SchedulerUtils.ioToMain())
            .subscribe(Consumer {
                if (it.success() && it.body != null) {
                    result?.take(it.body)
                } else {
                    result?.take(null)
                }
            }, Consumer {
                result?.take(null)
            })

    }

    /**
     * The callback is required here. The body is re-read with !! after the null check, so it is
     * delivered as a non-null value.
     */
    fun getFindPersonDetail(id: String, result: IDataBack<FindPersonDetail>) {
        RetrofitManager.service.getFindPersonDetail(id)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(Consumer {
                if (it.success() && it.body != null) {
                    result.take(it.body!!)
                } else {
                    result.take(null)
                }
            }, Consumer {
                result.take(null)
            })
    }

    /**
     * Same shape as getFindPersonDetail, but it fetches the job record for the given id.
     */
    fun getFindJobDetail(id: String, result: IDataBack<FindJobDetail>) {
        RetrofitManager.service.getFindJobDetail(id)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(Consumer {
                if (it.success() && it.body != null) {
                    result.take(it.body)
                } else {
                    result.take(null)
                }
            }, Consumer {
                result.take(null)
            })
    }

    /**
     * Loads shared data for the person search; it follows the same null-on-failure rule as
     * getFindJobCommon.
     */
    fun getFindPersonCommon(result: IDataBack<FindCommonData>? = null) {
        RetrofitManager.service.getFindPersonCommonInfo()
            .compose(SchedulerUtils.ioToMain())
            .subscribe(Consumer {
                if (it.success() && it.body != null) {
                    result?.take(it.body)
                } else {
                    result?.take(null)
                }
            }, Consumer {
                result?.take(null)
            })

    }


    /**
     * This method and the three after it share one pattern: request a page of TopFavDesc items and
     * deliver the body, or null when the call fails or has no body. Only the service endpoint
     * differs.
     */
    fun getMyPostionList(page: Int, result: IDataBack<ResponseList<TopFavDesc>>? = null) {
        RetrofitManager.service.getMyPositionList(page)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(Consumer {
                if (it.success() && it.body != null) {
                    result?.take(it.body)
                } else {
                    result?.take(null)
                }

            }, Consumer {
                result?.take(null)
            })

    }

    fun getMyFavPositionList(page: Int, result: IDataBack<ResponseList<TopFavDesc>>? = null) {
        RetrofitManager.service.getMyFavPositionList(page)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(Consumer {
                if (it.success() && it.body != null) {
                    result?.take(it.body)
                } else {
                    result?.take(null)
                }

            }, Consumer {
                result?.take(null)
            })

    }

    fun getMyResumeList(page: Int, result: IDataBack<ResponseList<TopFavDesc>>? = null) {
        RetrofitManager.service.getMyResumeList(page)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(Consumer {
                if (it.success() && it.body != null) {
                    result?.take(it.body)
                } else {
                    result?.take(null)
                }

            }, Consumer {
                result?.take(null)
            })

    }

    fun getMyFavResumeList(page: Int, result: IDataBack<ResponseList<TopFavDesc>>? = null) {
        RetrofitManager.service.getMyFavResumeList(page)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(Consumer {
                if (it.success() && it.body != null) {
                    result?.take(it.body)
                } else {
                    result?.take(null)
                }

            }, Consumer {
                result?.take(null)
            })

    }

    /**
     * The whole ResponseBase is delivered rather than just its body, so the caller must check its
     * success flag and the InfoFavStatus. Null arrives only when the request itself errors.
     */
    fun onFindJobKeep(keyId: String, result: IDataBack<ResponseBase<InfoFavStatus>>) {
        RetrofitManager.service.keepFindJobInfo(keyId)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(Consumer {
                result.take(it)
            }, Consumer {
                result.take(null)
            })
    }

    /**
     * Same contract as onFindJobKeep, applied to a person entry.
     */
    fun onFindPersonKeep(keyId: String, result: IDataBack<ResponseBase<InfoFavStatus>>) {
        RetrofitManager.service.keepFindPersonInfo(keyId)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(Consumer {
                result.take(it)
            }, Consumer {
                result.take(null)
            })
    }

    /**
     * Delivers the raw response so the caller can read the server's result. Null means the request
     * errored before any response came back.
     */
    fun onFindPersonDel(keyId: String, result: IDataBack<ResponseBase<Any>>) {
        RetrofitManager.service.delFindPersonInfo(keyId)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(Consumer {
                result.take(it)
            }, Consumer {
                result.take(null)
            })
    }

    /**
     * Same contract as onFindPersonDel, applied to a job entry.
     */
    fun onFindJobDel(keyId: String, result: IDataBack<ResponseBase<Any>>) {
        RetrofitManager.service.delFindJobInfo(keyId)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(Consumer {
                result.take(it)
            }, Consumer {
                result.take(null)
            })
    }

    fun onFindJobSubmit(data: MyResumeDetailData, result: IDataBack<Boolean>) {

        // the form is sent as a plain key/value map built from its JSON form
        val json= Gson().toJson(data)
        // With Gson's default settings, null fields are left out of the JSON and so are missing
        // from the map. Numbers read back into an untyped map become Double, so a field holding 25
        // is sent as 25.0. Map keys are the JSON field names Gson produces for the data class.
        val map=Gson().fromJson(json,HashMap::class.java) as HashMap<String,Any>


        RetrofitManager.service.addOrUpdateFindjob(map)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(Consumer {
                // True only when the server reports success. A rejected submission and a request
                // error both give false.
                result.take(it.success())
            }, Consumer {
                result.take(false)
            })
    }

    /**
     * Mirrors onFindJobSubmit: a position form is converted to a map the same way and sent through
     * addOrUpdateRecuit. Null-dropping and number-to-Double conversion apply here too.
     */
    fun onRecruitSubmit(data: MyPositionDetailData, result: IDataBack<Boolean>) {

        val json= Gson().toJson(data)
        val map=Gson().fromJson(json,HashMap::class.java) as HashMap<String,Any>

        RetrofitManager.service.addOrUpdateRecuit(map)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(Consumer {
                result.take(it.success())
            }, Consumer {
                result.take(false)
            })
    }

}
