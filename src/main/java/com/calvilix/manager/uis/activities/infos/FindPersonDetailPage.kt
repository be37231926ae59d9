/*
 * Shows the full details of one recruitment post and lets the viewer call the contact, open the
 * map location, favorite the post, or edit or delete it. The page takes a post id from the
 * launching intent, either inside a JSON preview object or on its own. It then fetches the full
 * record through InfosModel, keeps it in detalInfo and fills the views from it. The favorite, edit
 * and delete handlers all depend on that loaded record. A successful edit in the input page
 * triggers the same fetch again, so the views are refreshed.
 */
package com.calvilix.manager.uis.activities.infos

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.home.TopJobDesc
import com.calvilix.manager.datamodel.infos.FindPersonDetail
import com.calvilix.manager.datamodel.infos.InfoFavStatus
import com.calvilix.manager.uis.activities.myposition.MyPositionInputPage
import com.solvotro.base.BaseActivity
import com.solvotro.base.LocationViewPage
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.utils.showToast
import com.solvotro.common.widget.AlertDialog
import com.solvotro.net.InfosModel
import com.solvotro.net.ResponseBase

class FindPersonDetailPage : BaseActivity() {

    /**
     * Full record from the server; stays null until the first loadDetailData callback succeeds, so
     * the dial button does nothing before then.
     */
    var detalInfo: FindPersonDetail? = null
    /**
     * Preview object passed by the caller as JSON; used only to fill the header before the full
     * record arrives.
     */
    var listData: TopJobDesc? = null
    /**
     * Id sent to the detail request; taken from either the preview's need_id or the plain "dataId"
     * extra.
     */
    var findPersonItemId: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_info_find_person_detail_page
    }

    override fun initViewData() {

    }

    override fun initView() {

        // Each work_* row is an included layout that shares the line_key/line_value ids, so the
        // row must be found first and the label looked up inside it.
        findViewById<View>(R.id.work_kv1).findViewById<TextView>(R.id.line_key).text = "招聘岗位"
        findViewById<View>(R.id.work_kv2).findViewById<TextView>(R.id.line_key).text = "机械类型"
        findViewById<View>(R.id.work_kv3).findViewById<TextView>(R.id.line_key).text = "工作性质"
        findViewById<View>(R.id.work_kv4).findViewById<TextView>(R.id.line_key).text = "行业经验"
        findViewById<View>(R.id.work_kv5).findViewById<TextView>(R.id.line_key).text = "项目类型"
        findViewById<View>(R.id.work_1_kv1).findViewById<TextView>(R.id.line_key).text = "结薪周期"
        findViewById<View>(R.id.work_1_kv2).findViewById<TextView>(R.id.line_key).text = "薪资待遇"
        findViewById<View>(R.id.work_1_kv3).findViewById<TextView>(R.id.line_key).text = "福利待遇"
        findViewById<View>(R.id.work_2_kv1).findViewById<TextView>(R.id.line_key).text = "招聘人数"
        findViewById<View>(R.id.work_2_kv2).findViewById<TextView>(R.id.line_key).text = "有效日期"
        findViewById<View>(R.id.work_2_kv3).findViewById<TextView>(R.id.line_key).text = "其他说明"

        // A "data" extra takes priority over "dataId"; with "data" the header shows preview text
        // at once, and bindDetail overwrites it later.
        if (intent.hasExtra("data")) {
            listData = Gson().fromJson<TopJobDesc>(intent.getStringExtra("data"),
                    TopJobDesc::class.java)
            findPersonItemId = listData!!.need_id
            findViewById<TextView>(R.id.tv_find_job_title).setText(listData!!.name)
            findViewById<TextView>(R.id.tv_find_job_content).setText(listData!!.work_demand)
            findViewById<TextView>(R.id.tv_find_job_attent).setText(
                    "关注度: " + listData!!.access_count)

        } else if (intent.hasExtra("dataId")) {
            findPersonItemId = intent.getStringExtra("dataId")!!
        }

        findViewById<Button>(R.id.btn_dial).setOnClickListener {
            if (detalInfo != null) {
                dialTo(detalInfo!!.contact_phone)
            }
        }

        // Must run after findPersonItemId is set above, because the request reads it at call time.
        loadDetailData()

        findViewById<RelativeLayout>(R.id.location_view).setOnClickListener {
            toLocationDetail()
        }

        findViewById<LinearLayout>(R.id.fav_view_layout).setOnClickListener {
            onFavClicked()
        }
        findViewById<LinearLayout>(R.id.edit_view_layout).setOnClickListener {
            onEditClicked()
        }
        findViewById<LinearLayout>(R.id.del_view_layout).setOnClickListener {
            onDelClicked()
        }
    }

    /**
     * Hands the loaded record to the input page as JSON; onActivityResult reloads the details when
     * that page returns RESULT_OK.
     */
    private fun onEditClicked() {
        val intent = Intent(this, MyPositionInputPage::class.java)
        intent.putExtra("data", Gson().toJson(detalInfo))
        startActivityForResult(intent, 2002)
    }

    /**
     * Deletion needs an explicit confirmation; the negative button does nothing, and only the
     * positive button sends the request.
     */
    private fun onDelClicked() {
        AlertDialog(this).builder().setTitle("提示").setMsg("确认删除吗？")
                .setNegativeButton("取消") {
                }.setPositiveButton("确定") {
                    onConfirmDel()
                }.show()
    }

    /**
     * Expects detalInfo to be loaded already; it deletes by key_id, not by findPersonItemId.
     */
    private fun onConfirmDel() {
        InfosModel.onFindPersonDel(detalInfo!!.key_id,
                object : IDataBack<ResponseBase<Any>> {
                    override fun take(response: ResponseBase<Any>?) {
                        if (response == null) {
                            showToast(this@FindPersonDetailPage, "请求出错，请稍候重试")
                            return
                        }
                        if (!response.success()) {
                            showToast(this@FindPersonDetailPage, response.message)
                            return
                        }
                        showToast(this@FindPersonDetailPage, "删除成功")
                        // Reports RESULT_OK to the caller before closing, so a list that started
                        // this page can refresh.
                        setResult(RESULT_OK)
                        finish()
                    }
                })
    }

    /**
     * Checks login locally before any request, so a logged-out user only sees a toast.
     */
    private fun onFavClicked() {
        if (!isLogin) {
            showToast(this, "尚未登录")
            return
        }
        InfosModel.onFindPersonKeep(detalInfo!!.key_id,
                object : IDataBack<ResponseBase<InfoFavStatus>> {
                    override fun take(response: ResponseBase<InfoFavStatus>?) {
                        if (response == null) {
                            showToast(this@FindPersonDetailPage, "请求出错，请稍候重试")
                            return
                        }
                        // A failed result and a success with no body are handled the same way, by
                        // showing the server message.
                        if (!response.success() || response.body == null) {
                            showToast(this@FindPersonDetailPage, response.message)
                            return
                        }
                        showToast(this@FindPersonDetailPage, "处理成功")
                        // The server's answer sets the icon state, not a local flip: keep == 1
                        // means selected, and any other value means not selected.
                        findViewById<ImageView>(R.id.fav_image).setSelected(
                                response.body!!.keep == 1)
                        // Marks the result as changed but keeps the page open, unlike deletion.
                        setResult(RESULT_OK)
                    }
                })
    }

    private fun toLocationDetail() {
        // Does nothing until the detail record has loaded.
        val info = detalInfo ?: return
        // point is stored as "lat,lng"; both parts must be numbers
        val strs = info.point.split(",")
        // Only exactly two numeric parts pass; for example "31.2,121.5" passes, while "31.2" (one
        // part) and "a,b" (not numbers) show the toast. The isEmpty test is already covered by the
        // size check.
        if (strs.isEmpty() || strs.size != 2 || strs.any { it.toDoubleOrNull() == null }) {
            showToast(this, "没有合法的坐标信息")
            return
        }
        // Safe to convert without a guard here, since the check above rejected any part that does
        // not parse.
        val lat = strs[0].toDouble()
        val lng = strs[1].toDouble()
        val intent = Intent(this, LocationViewPage::class.java)
        intent.putExtra(LocationViewPage.LAT, lat)
        intent.putExtra(LocationViewPage.LNG, lng)
        intent.putExtra(LocationViewPage.ADDR, info.address)
        startActivity(intent)
    }

    /**
     * Used both for the first load and for the reload after editing; each success replaces
     * detalInfo and rebinds every view.
     */
    private fun loadDetailData() {
        InfosModel.getFindPersonDetail(findPersonItemId,
                object : IDataBack<FindPersonDetail> {
                    override fun take(data: FindPersonDetail?) {
                        // A missing record closes the page, so no view is left showing partial
                        // data.
                        if (data == null) {
                            showToast(this@FindPersonDetailPage, "获取详情失败")
                            finish()
                            return
                        }
                        detalInfo = data
                        bindDetail(data)
                    }
                })
    }

    /**
     * Overwrites the header that may have come from the preview. The content line joins experience
     * and salary with "|", so "3 years" and "8000" become "3 years|8000".
     */
    private fun bindDetail(t: FindPersonDetail) {
        findViewById<TextView>(R.id.tv_find_job_title).setText(
                "招聘 " + t.post_val)
        findViewById<TextView>(R.id.tv_find_job_content).setText(
                t.experience_val + "|" + t.salary_val)
        findViewById<TextView>(R.id.tv_find_job_attent).setText(
                "关注度: " + t.access_count)
        findViewById<TextView>(R.id.tv_find_job_date).setText(
                "发布日期: " + t.update_time)

        findViewById<View>(R.id.work_kv1).findViewById<TextView>(R.id.line_value).setText(
                t.post_val)
        findViewById<View>(R.id.work_kv2).findViewById<TextView>(R.id.line_value).setText(
                t.machine_type_val)
        findViewById<View>(R.id.work_kv3).findViewById<TextView>(R.id.line_value).setText(
                t.work_nature_val)
        findViewById<View>(R.id.work_kv4).findViewById<TextView>(R.id.line_value).setText(
                t.experience_val)
        findViewById<View>(R.id.work_kv5).findViewById<TextView>(R.id.line_value).setText(
                t.need_type_val)
        findViewById<View>(R.id.work_1_kv1).findViewById<TextView>(R.id.line_value).setText(
                t.statement_val)
        findViewById<View>(R.id.work_1_kv2).findViewById<TextView>(R.id.line_value).setText(
                t.salary_val)
        // Falls back to the placeholder when the welfare text is null, empty, or the literal
        // string "null".
        findViewById<View>(R.id.work_1_kv3).findViewById<TextView>(R.id.line_value).setText(
                if ("null" != t.welfare_val && !t.welfare_val.isNullOrEmpty())
                    t.welfare_val
                else
                    "暂无")
        findViewById<View>(R.id.work_2_kv1).findViewById<TextView>(R.id.line_value).setText(
                t.people_number_val)
        findViewById<View>(R.id.work_2_kv2).findViewById<TextView>(R.id.line_value).setText(
                t.deadline_val)
        findViewById<View>(R.id.work_2_kv3).findViewById<TextView>(R.id.line_value).setText(
                t.info)
        findViewById<TextView>(R.id.tv_location).setText(t.short_address)
        // The dial button shows the contact name; its click handler dials contact_phone.
        findViewById<Button>(R.id.btn_dial).setText(
                t.contact_name)
        findViewById<ImageView>(R.id.fav_image).setSelected(
                t.keep == 1)

        // Hides all three actions first, so a rebind after an edit never leaves a stale mix
        // visible; the branch below then shows either favorite alone or edit plus delete.
        findViewById<LinearLayout>(R.id.edit_view_layout).setVisibility(View.GONE)
        findViewById<LinearLayout>(R.id.del_view_layout).setVisibility(View.GONE)
        findViewById<LinearLayout>(R.id.fav_view_layout).setVisibility(View.GONE)

        // The publisher may edit or delete; everyone else may only favorite
        if (!isLogin || userInfo.userid != t.userid) {
            findViewById<LinearLayout>(R.id.fav_view_layout).setVisibility(View.VISIBLE)
        } else {
            findViewById<LinearLayout>(R.id.edit_view_layout).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.del_view_layout).setVisibility(View.VISIBLE)
        }
    }

    /**
     * requestCode is not checked, so any child activity that returns RESULT_OK triggers a fresh
     * fetch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            loadDetailData()
        }
    }
}
