/*
 * Shows the details of one job-seeker posting and lets the user call the contact, open its map
 * location, and favorite, edit or delete it. The posting id comes from the launching intent. It is
 * either read from a JSON "data" extra, which also fills the header right away, or taken directly
 * from a "dataId" extra. loadDetailData fetches the full record by that id, stores it in detalInfo
 * and passes it to bindDetail. The click handlers all read detalInfo, so they depend on that fetch
 * having completed. Edits come back through onActivityResult, which reloads the detail.
 */
package com.calvilix.manager.uis.activities.infos

import android.app.Activity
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
import com.calvilix.manager.datamodel.infos.FindJobDetail
import com.calvilix.manager.datamodel.infos.InfoFavStatus
import com.calvilix.manager.uis.activities.myresumes.MyResumeInputPage
import com.solvotro.base.BaseActivity
import com.solvotro.base.LocationViewPage
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.utils.showToast
import com.solvotro.common.widget.AlertDialog
import com.solvotro.net.InfosModel
import com.solvotro.net.ResponseBase

/*
* 寻工人详情
* */
class FindJobDetailPage : BaseActivity() {

    /**
     * Set only when the page is opened with the "data" extra; it prefills the header before the
     * detail request returns.
     */
    var listData: TopJobDesc? = null    // 通过列表项获取到的 数据
    /**
     * Null until loadDetailData's callback succeeds; the dial and location handlers return early
     * while it is null.
     */
    var detalInfo: FindJobDetail? = null
    /**
     * Id passed to getFindJobDetail; it stays empty if the intent carries neither extra.
     */
    var findJobItemId: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_info_find_work_detail_page;
    }

    /**
     * Each row layout holds one TextView with id line_key and one with id line_value. Only the
     * keys are set here; bindDetail later fills the values through the same wrapper ids.
     */
    override fun initView() {
        val kv_1_wrapper: View = findViewById(R.id.work_kv1)
        val mKey_1: TextView = kv_1_wrapper.findViewById(R.id.line_key)
        mKey_1.text = "应聘岗位"
        val kv_2_wrapper: View = findViewById(R.id.work_kv2)
        val mKey_2: TextView = kv_2_wrapper.findViewById(R.id.line_key)
        mKey_2.text = "机械类型"
        val kv_3_wrapper: View = findViewById(R.id.work_kv3)
        val mKey_3: TextView = kv_3_wrapper.findViewById(R.id.line_key)
        mKey_3.text = "工作性质"
        val kv_4_wrapper: View = findViewById(R.id.work_kv4)
        val mKey_4: TextView = kv_4_wrapper.findViewById(R.id.line_key)
        mKey_4.text = "行业经验"
        val kv_5_wrapper: View = findViewById(R.id.work_kv5)
        val mKey_5: TextView = kv_5_wrapper.findViewById(R.id.line_key)
        mKey_5.text = "擅长项目"

        val kv_1_1_wrapper: View = findViewById(R.id.work_1_kv1)
        val mKey_1_1: TextView = kv_1_1_wrapper.findViewById(R.id.line_key)
        mKey_1_1.text = "结薪周期"
        val kv_1_2_wrapper: View = findViewById(R.id.work_1_kv2)
        val mKey_1_2: TextView = kv_1_2_wrapper.findViewById(R.id.line_key)
        mKey_1_2.text = "期望薪资"
        val kv_1_3_wrapper: View = findViewById(R.id.work_1_kv3)
        val mKey_1_3: TextView = kv_1_3_wrapper.findViewById(R.id.line_key)
        mKey_1_3.text = "待遇要求"

        val kv_2_1_wrapper: View = findViewById(R.id.work_2_kv1)
        val mKey_2_1: TextView = kv_2_1_wrapper.findViewById(R.id.line_key)
        mKey_2_1.text = "有效日期"
        val kv_2_2_wrapper: View = findViewById(R.id.work_2_kv2)
        val mKey_2_2: TextView = kv_2_2_wrapper.findViewById(R.id.line_key)
        mKey_2_2.text = "其他说明"

        // When both extras are present, "data" wins and "dataId" is ignored.
        if (intent.hasExtra("data")) {
            listData = Gson().fromJson(intent.getStringExtra("data"), TopJobDesc::class.java)
            // The posting id is taken from the list item's need_id field.
            findJobItemId = listData!!.need_id
            findViewById<TextView>(R.id.tv_find_job_title).text = listData!!.name
            findViewById<TextView>(R.id.tv_find_job_content).text = listData!!.work_demand
            findViewById<TextView>(R.id.tv_find_job_date).text =
                "发布日期: ${listData!!.created_at.subSequence(0, 10)}"
            findViewById<TextView>(R.id.tv_find_job_attent).text =
                "关注度: ${listData!!.access_count}"
        } else if (intent.hasExtra("dataId")) {
            findJobItemId = intent.getStringExtra("dataId")
        }

        /*
        * 一键拨号
        * */
        findViewById<Button>(R.id.btn_dial).setOnClickListener {
            // Taps before the detail has loaded do nothing, because the phone number comes from
            // detalInfo.
            if (detalInfo == null) return@setOnClickListener
            dialTo(detalInfo!!.contact_phone)
        }

        // Sends the detail request; the screen is filled asynchronously in its callback.
        loadDetailData()
        findViewById<RelativeLayout>(R.id.location_view).setOnClickListener {
            toLocationDetail()
        }

        findViewById<LinearLayout>(R.id.fav_view_layout).setOnClickListener {
            onFavClicked()
        }
        findViewById<LinearLayout>(R.id.edit_view_layout).setOnClickListener {
            toEditPage()
        }
        findViewById<LinearLayout>(R.id.del_view_layout).setOnClickListener {
            onDelClicked()
        }
    }


    /**
     * The editor receives the current detail serialized as JSON under "data". It is started for a
     * result so that a successful edit triggers a reload in onActivityResult.
     */
    private fun toEditPage() {
        val mIntent = Intent(this, MyResumeInputPage::class.java)
        mIntent.putExtra("data", Gson().toJson(detalInfo))
        startActivityForResult(mIntent, 2002)
    };

    /**
     * The request is sent only from the positive button; the negative button just closes the
     * dialog.
     */
    private fun onDelClicked() {
        val dialog =
            AlertDialog(this).builder()
                .setTitle("提示")
                .setMsg("确认删除吗？")
                .setNegativeButton("取消") {}
                .setPositiveButton("确定") { onConfirmDel() }
        dialog.show()
    }

    private fun onConfirmDel() {
        // A null response is treated as a failed request, and an unsuccessful one shows the
        // server's message. On success the page returns RESULT_OK to its caller and closes.
        InfosModel.onFindJobDel(detalInfo!!.key_id, object : IDataBack<ResponseBase<Any>> {
            override fun take(t: ResponseBase<Any>?) {
                if (t == null) {
                    showToast(this@FindJobDetailPage, "请求出错，请稍候重试")
                    return
                }
                if (!t.success()) {
                    showToast(this@FindJobDetailPage, t.message)
                    return
                }
                showToast(this@FindJobDetailPage, "删除成功")
                setResult(Activity.RESULT_OK, null)
                finish();
            }
        })
    }

    private fun onFavClicked() {
        // Favoriting needs a logged-in user; otherwise the page shows a toast and sends no
        // request.
        if (!isLogin()) {
            showToast(this, "尚未登录")
            return
        }
        InfosModel.onFindJobKeep(
            detalInfo!!.key_id, object :
                IDataBack<ResponseBase<InfoFavStatus>> {
                override fun take(t: ResponseBase<InfoFavStatus>?) {
                    if (t == null) {
                        showToast(this@FindJobDetailPage, "请求出错，请稍候重试")
                        return
                    }
                    // A successful response without a body is treated like a failure, because the
                    // icon state is read from the body.
                    if (!t.success() || t.body == null) {
                        showToast(this@FindJobDetailPage, t.message)
                        return
                    }
                    showToast(this@FindJobDetailPage, "处理成功")
                    // The icon is selected only when the returned keep value is 1; any other value
                    // clears it. The icon mirrors the server's reply rather than flipping locally.
                    findViewById<ImageView>(R.id.fav_image).isSelected = t.body!!.keep == 1
                    // Sets RESULT_OK without finishing, so the caller learns of the change when
                    // the user leaves.
                    setResult(Activity.RESULT_OK, null)
                }
            })
    }

    private fun toLocationDetail() {
        if (detalInfo == null) return
        val point: String = detalInfo!!.point
        val parts: List<String> =
            point.split(",")
        // A point such as "30.5,114.3" splits into lat 30.5 and lng 114.3. An empty point splits
        // into one empty part, so it is rejected here like any value without exactly one comma
        // or with a part that is not a number.
        if (parts.isEmpty() || parts.size != 2 || parts.any { it.toDoubleOrNull() == null }) {
            showToast(this, "没有合法的坐标信息")
            return
        }
        val lat: Double = parts[0].toDouble();
        val lng: Double = parts[1].toDouble();

        // Passes the coordinates and the full address; the row itself shows short_address.
        val mIntent = Intent(this, LocationViewPage::class.java);
        mIntent.putExtra(LocationViewPage.LAT, lat)
        mIntent.putExtra(LocationViewPage.LNG, lng)
        mIntent.putExtra(LocationViewPage.ADDR, detalInfo!!.address)
        startActivity(mIntent);
    }

    private fun loadDetailData() {
        // On a null result the page shows a toast and closes itself, since there is no detail to
        // display.
        InfosModel.getFindJobDetail(findJobItemId, object : IDataBack<FindJobDetail> {
            override fun take(t: FindJobDetail?) {
                if (t == null) {
                    showToast(this@FindJobDetailPage, "获取详情失败")
                    finish()
                } else {
                    detalInfo = t
                    bindDetail(t)
                }
            }
        })
    }

    private fun bindDetail(t: FindJobDetail) {
        // Replaces the header text taken from the list item with values from the fetched detail.
        // For example, the content line becomes experience and salary joined by "|".
        findViewById<TextView>(R.id.tv_find_job_title).text = "求职 ${t.post_val}"
        findViewById<TextView>(R.id.tv_find_job_content).text = "${t.experience_val}|${t.salary_val}"
        findViewById<TextView>(R.id.tv_find_job_attent).text =
            "关注度: ${t.access_count}"
        findViewById<TextView>(R.id.tv_find_job_date).text =
            "发布日期: ${t.update_time}"

        findViewById<View>(R.id.work_kv1).findViewById<TextView>(R.id.line_value).text =
            t.post_val
        findViewById<View>(R.id.work_kv2).findViewById<TextView>(R.id.line_value).text =
            t.machine_type_val
        findViewById<View>(R.id.work_kv3).findViewById<TextView>(R.id.line_value).text =
            t.work_nature_val
        findViewById<View>(R.id.work_kv4).findViewById<TextView>(R.id.line_value).text =
            t.experience_val
        findViewById<View>(R.id.work_kv5).findViewById<TextView>(R.id.line_value).text =
            t.need_type_val

        findViewById<View>(R.id.work_1_kv1).findViewById<TextView>(R.id.line_value).text =
            t.statement_val
        findViewById<View>(R.id.work_1_kv2).findViewById<TextView>(R.id.line_value).text =
            t.salary_val
        findViewById<View>(R.id.work_1_kv3).findViewById<TextView>(R.id.line_value).text =
            if (t.welfare_val == "null" || t.welfare_val.isNullOrEmpty()) "暂无" else t.welfare_val

        findViewById<View>(R.id.work_2_kv1).findViewById<TextView>(R.id.line_value).text =
            t.deadline_val
        findViewById<View>(R.id.work_2_kv2).findViewById<TextView>(R.id.line_value).text =
            t.info

        findViewById<TextView>(R.id.tv_location).text = t.short_address
        // The dial button is labelled with the contact's name; the number is read again from
        // detalInfo when it is tapped.
        findViewById<Button>(R.id.btn_dial).text = t.contact_name
        findViewById<ImageView>(R.id.fav_image).isSelected = t.keep == 1

        // All three action bars are hidden first, so a reload after login or after an edit never
        // leaves a stale one visible.
        findViewById<LinearLayout>(R.id.edit_view_layout).visibility =
            View.GONE
        findViewById<LinearLayout>(R.id.del_view_layout).visibility =
            View.GONE
        findViewById<LinearLayout>(R.id.fav_view_layout).visibility =
            View.GONE

        // Edit and delete are shown only when a logged-in user's id matches the posting's userid.
        // Everyone else sees only the favorite bar.
        if (isLogin() && getUserInfo().userid == t.userid) {
            findViewById<LinearLayout>(R.id.edit_view_layout).visibility =
                View.VISIBLE
            findViewById<LinearLayout>(R.id.del_view_layout).visibility =
                View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.fav_view_layout).visibility =
                View.VISIBLE
        }
    }

    override fun initViewData() {

    }

    /**
     * Any child activity that returns RESULT_OK triggers a reload, because the request code is not
     * checked. Here only the edit page is started for a result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            loadDetailData()
        }
    }
}
