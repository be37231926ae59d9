/*
 * Loads home-screen data (recommended owners, needs, banners, machine lists and machine filter
 * menus) through the Retrofit service, composing each call with SchedulerUtils.ioToMain() and
 * delivering results to an IDataBack. The methods are independent and share no state; each
 * subscribes once and hands the callback either part of the response body or a fallback. The
 * owner, need and banner loaders fall back to an empty ArrayList. The machine list and filter
 * loaders fall back to null, take a nullable callback and call it only when one is given.
 */
package com.solvotro.net

import com.quasaren.qhddonation.net.RetrofitManager
import com.quasaren.qhddonation.rx.scheduler.SchedulerUtils
import com.calvilix.manager.datamodel.home.HomeBannerInfo
import com.calvilix.manager.datamodel.home.HomeMachineListInfo
import com.calvilix.manager.datamodel.home.HomeNeedListInfo
import com.calvilix.manager.datamodel.home.HomeOwnerListInfo
import com.calvilix.manager.datamodel.home.MachineTypeMenu
import com.solvotro.common.nxinterface.IDataBack

object HomeModel : CommonModel() {

    fun getRecommendOwnerList(result: IDataBack<List<HomeOwnerListInfo>>) {
        RetrofitManager.getService()
                .getRecommandOwnerList()
                .compose(SchedulerUtils.ioToMain())
                .subscribe({
                    if (it.success()) {
                        result.take(it.body!!.result!!)
                    } else {
                        // On a failed response or a stream error the owner list falls back to an
                        // empty list, so callers can bind it without a null check.
                        result.take(ArrayList())
                    }
                }, { result.take(ArrayList()) })
    }

    fun getNeedList(result: IDataBack<List<HomeNeedListInfo>>) {
        RetrofitManager.getService()
                .getSeekNeedList()
                .compose(SchedulerUtils.ioToMain())
                .subscribe({
                    if (it.success()) {
                        result.take(it.body!!.result!!)
                    } else {
                        result.take(ArrayList())
                    }
                }, { result.take(ArrayList()) })
    }


    /**
     * 获取轮播图列表
     */
    fun getBannerList(result: IDataBack<List<HomeBannerInfo>>) {
        RetrofitManager.getService()
                .getBannerList()
                .compose(SchedulerUtils.ioToMain())
                .subscribe({
                    if (it.success()) {
                        result.take(it.body!!.list)
                    } else {
                        result.take(ArrayList())
                    }
                }, { result.take(ArrayList()) })
    }

    /**
     * 获取首页推荐机型列表
     */
    fun getRecommandMachineList(result: IDataBack<ResponseList<HomeMachineListInfo>>? = null, type: String = "",page:Int=1) {
        RetrofitManager.getService()
                .getHomeMachineList(type,page)
                .compose(SchedulerUtils.ioToMain())
                .subscribe({
                    // The whole ResponseList body is passed on, not just its list, and only when
                    // both the body and its list are non-null; for example, type="" and page=2 are
                    // sent unchanged to getHomeMachineList.
                    if (it.success() && it.body != null && it.body!!.list != null) {
                        result?.take(it.body)
                    } else {
                        result?.take(null)
                    }
                }, {result?.take(null)})
    }

    /**
     * 获取首页machine筛选条件
     */
    fun getMachineTypeInfo(result: IDataBack<List<MachineTypeMenu>>? = null) {
        RetrofitManager.getService()
                .getHomeMachineFilter()
                .compose(SchedulerUtils.ioToMain())
                .subscribe({
                    // Only the body is checked here, so typeList itself may still reach the
                    // callback as null.
                    if (it.success() && it.body != null) {
                        result?.take(it.body!!.typeList)
                    } else {
                        result?.take(null)
                    }
                }, {result?.take(null)})
    }

}
