/*
 * Shows a user's verification progress in three rows: personal verification, company verification
 * and joining a company. initViewData disables the rows and fetches an AuthStatusInfo through
 * authModel. On success it stores the result in authStatus and calls bindAuthStatus, which redraws
 * each row and re-enables them. Click handlers read the same authStatus to decide whether to open
 * a page and which one. Pull-to-refresh and any child page that returns RESULT_OK both run the
 * fetch again.
 */
package com.calvilix.manager.uis.activities.auth

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.calvilix.manager.R
import com.calvilix.manager.datamodel.personal.AuthStatus
import com.calvilix.manager.datamodel.personal.AuthStatusInfo
import com.solvotro.common.nxinterface.IResultDataBack
import com.solvotro.common.utils.showToast
import com.solvotro.net.ResponseBase

class AuthTypeSelectionPage : AuthTypeBasePage() {

    /**
     * Stays null until a response arrives with a body. While it is null, every row click falls
     * through authStatus?.run and does nothing.
     */
    var authStatus: AuthStatusInfo? = null

    /**
     * All launched pages share this request code. onActivityResult checks only the result code,
     * not this value.
     */
    private val TO_AUTH_PAGE = 21

    override fun initView() {
        findViewById<RelativeLayout>(R.id.person_auth_view).setOnClickListener {
            authStatus?.run {
                // Status fields are ints compared with AuthStatus ordinals, so server values must
                // follow the enum's declaration order. The personal page opens in every state
                // except WAITING, and the current status is passed as the "status" extra.
                if (is_user_status != AuthStatus.WAITING.ordinal) {
                    startActivityForResult(Intent(this@AuthTypeSelectionPage, RealPersonAuthPage::class.java).apply {
                        putExtra("status", is_user_status)
                    }, TO_AUTH_PAGE)
                }
            }
        }
        // The button has no logic of its own; it replays the row's click, so both follow the same
        // status gating.
        findViewById<Button>(R.id.person_auth_btn).setOnClickListener {
            findViewById<RelativeLayout>(R.id.person_auth_view).performClick()
        }
        findViewById<RelativeLayout>(R.id.ent_auth_view).setOnClickListener {
            authStatus?.run {
                // Company verification needs a verified person and nothing pending. For example,
                // with user SUCCESS, company FAILED and is_company NONE, the handler reaches the
                // else branch and opens CompanyAuthPage.
                if (is_user_status != AuthStatus.SUCCESS.ordinal) return@setOnClickListener
                if (is_company_status == AuthStatus.WAITING.ordinal) return@setOnClickListener
                if (is_company == AuthStatus.WAITING.ordinal) return@setOnClickListener
                if(is_company_status == AuthStatus.SUCCESS.ordinal) {
                    startActivityForResult(Intent(this@AuthTypeSelectionPage, CompanyAuthViewPage::class.java), TO_AUTH_PAGE)
                } else {
                    startActivityForResult(Intent(this@AuthTypeSelectionPage, CompanyAuthPage::class.java), TO_AUTH_PAGE)
                }
            }
        }
        // Replays the company row's click so the button and row stay consistent.
        findViewById<Button>(R.id.company_auth_btn).setOnClickListener {
            findViewById<RelativeLayout>(R.id.ent_auth_view).performClick()
        }
        findViewById<RelativeLayout>(R.id.ent_add_view).setOnClickListener {
            authStatus?.run {
                if (is_user_status != AuthStatus.SUCCESS.ordinal) return@setOnClickListener
                if (is_company_status == AuthStatus.WAITING.ordinal) return@setOnClickListener
                // This gate is the same as for the company row, but the branch below picks the
                // page from is_company rather than is_company_status.
                if (is_company == AuthStatus.WAITING.ordinal) return@setOnClickListener
                if(is_company == AuthStatus.SUCCESS.ordinal) {
                    startActivityForResult(Intent(this@AuthTypeSelectionPage, AttendCompanyViewPage::class.java), TO_AUTH_PAGE)
                } else {
                    startActivityForResult(Intent(this@AuthTypeSelectionPage, AttendCompanyPage::class.java), TO_AUTH_PAGE)
                }

            }
        }
        // Replays the join row's click.
        findViewById<Button>(R.id.attend_auth_btn).setOnClickListener {
            findViewById<RelativeLayout>(R.id.ent_add_view).performClick()
        }

        // A pull-to-refresh triggers a full reload; resultTake later turns off the spinner.
        findViewById<SwipeRefreshLayout>(R.id.swipe_view).setOnRefreshListener {
            initViewData()
        }
    }


    override fun initViewData() {
        // Rows stay disabled until bindAuthStatus receives a non-null status. After a failed
        // request they remain disabled and only the toast is shown.
        findViewById<RelativeLayout>(R.id.person_auth_view).isEnabled = false
        findViewById<RelativeLayout>(R.id.ent_auth_view).isEnabled = false
        findViewById<RelativeLayout>(R.id.ent_add_view).isEnabled = false
        authModel.getAuthResultInfo(object : IResultDataBack<ResponseBase<AuthStatusInfo>> {

            override fun resultTake(result: Boolean, bean: ResponseBase<AuthStatusInfo>?) {
                // The spinner is stopped on both success and failure so a refresh never stays
                // stuck.
                findViewById<SwipeRefreshLayout>(R.id.swipe_view).isRefreshing = false
                if (result && bean != null) {
                    // A successful response with a null body is stored as null; bindAuthStatus
                    // then only resets the views.
                    authStatus = bean.body
                    bindAuthStatus()
                } else {
                    showToast(this@AuthTypeSelectionPage, "请求失败，请退出页面重试")
                }
            }
        })
    }



    override fun getLayoutId(): Int = R.layout.activity_auth_type_selection_page


    private fun bindAuthStatus() {
        // Every row is first reset to its default look so values from an earlier bind do not
        // survive a status change.
        findViewById<ImageView>(R.id.person_auth_img_status).setImageResource(R.mipmap.ic_auth_result_no_auth)
        findViewById<TextView>(R.id.person_auth_msg).text = ""
        findViewById<Button>(R.id.person_auth_btn).text = "去认证"
        findViewById<Button>(R.id.person_auth_btn).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.company_auth_img_status).setImageResource(R.mipmap.ic_auth_result_no_auth)
        findViewById<TextView>(R.id.company_auth_msg).text = ""
        findViewById<Button>(R.id.company_auth_btn).text = ""
        findViewById<Button>(R.id.company_auth_btn).visibility = View.GONE
        findViewById<ImageView>(R.id.attend_auth_img_status).setImageResource(R.mipmap.ic_auth_result_no_add)
        findViewById<TextView>(R.id.attend_auth_msg).text = ""
        findViewById<Button>(R.id.attend_auth_btn).text = ""
        findViewById<Button>(R.id.attend_auth_btn).visibility = View.GONE

        // With no status the rows keep the enabled state set by initViewData, which is disabled.
        val status = authStatus ?: return
        findViewById<RelativeLayout>(R.id.person_auth_view).isEnabled = true
        findViewById<RelativeLayout>(R.id.ent_auth_view).isEnabled = true
        findViewById<RelativeLayout>(R.id.ent_add_view).isEnabled = true

        // With NONE the defaults stand: the personal button reads "去认证" and the company and join
        // buttons stay hidden.
        if (status.is_user_status == AuthStatus.NONE.ordinal) return
        if (status.is_user_status == AuthStatus.SUCCESS.ordinal) {
            findViewById<ImageView>(R.id.person_auth_img_status).setImageResource(R.mipmap.ic_auth_result_pass)
            findViewById<Button>(R.id.person_auth_btn).text = "去查看"
            // The company and join buttons are shown only once personal verification has
            // succeeded.
            findViewById<Button>(R.id.company_auth_btn).visibility = View.VISIBLE
            when (status.is_company_status) {
                AuthStatus.NONE.ordinal -> {
                    findViewById<Button>(R.id.company_auth_btn).text = "去认证"
                }
                AuthStatus.WAITING.ordinal -> {
                    findViewById<ImageView>(R.id.company_auth_img_status).setImageResource(R.mipmap.ic_auth_result_waiting)
                    // While company verification is pending, the button is hidden, which matches
                    // the click handler ignoring WAITING.
                    findViewById<Button>(R.id.company_auth_btn).visibility = View.GONE
                }
                AuthStatus.FAILED.ordinal -> {
                    findViewById<ImageView>(R.id.company_auth_img_status).setImageResource(R.mipmap.ic_auth_result_failed)
                    // On FAILED, the server's rejection message is shown under the company row.
                    findViewById<TextView>(R.id.company_auth_msg).text = status.company_msg
                    findViewById<Button>(R.id.company_auth_btn).text = "重新认证"
                }
                AuthStatus.SUCCESS.ordinal -> {
                    findViewById<ImageView>(R.id.company_auth_img_status).setImageResource(R.mipmap.ic_auth_result_pass)
                    findViewById<TextView>(R.id.company_auth_msg).text = ""
                    findViewById<Button>(R.id.company_auth_btn).text = "去查看"
                }
            }
            // The join row is drawn from is_company, independently of the company-verification
            // outcome above.
            findViewById<Button>(R.id.attend_auth_btn).visibility = View.VISIBLE
            when (status.is_company) {
                AuthStatus.NONE.ordinal -> {
                    findViewById<Button>(R.id.attend_auth_btn).text = "去加入"
                }
                AuthStatus.WAITING.ordinal -> {
                    findViewById<ImageView>(R.id.attend_auth_img_status).setImageResource(R.mipmap.ic_auth_result_waiting)
                    findViewById<TextView>(R.id.attend_auth_msg).text = ""
                    findViewById<Button>(R.id.attend_auth_btn).visibility = View.GONE
                }
                AuthStatus.FAILED.ordinal -> {
                    findViewById<ImageView>(R.id.attend_auth_img_status).setImageResource(R.mipmap.ic_auth_result_failed)
                    // A failed join shows attend_company_msg and offers "重新加入".
                    findViewById<TextView>(R.id.attend_auth_msg).text = status.attend_company_msg
                    findViewById<Button>(R.id.attend_auth_btn).text = "重新加入"
                }
                AuthStatus.SUCCESS.ordinal -> {
                    findViewById<ImageView>(R.id.attend_auth_img_status).setImageResource(R.mipmap.ic_auth_result_attended)
                    findViewById<TextView>(R.id.attend_auth_msg).text = ""
                    findViewById<Button>(R.id.attend_auth_btn).text = "去查看"
                }
            }
        } else if (status.is_user_status == AuthStatus.WAITING.ordinal) {
            findViewById<ImageView>(R.id.person_auth_img_status).setImageResource(R.mipmap.ic_auth_result_waiting)
            findViewById<Button>(R.id.person_auth_btn).text = ""
            // INVISIBLE rather than GONE keeps the button's space in the layout while the review
            // is pending.
            findViewById<Button>(R.id.person_auth_btn).visibility = View.INVISIBLE
        } else {
            findViewById<ImageView>(R.id.person_auth_img_status).setImageResource(R.mipmap.ic_auth_result_failed)
            findViewById<TextView>(R.id.person_auth_msg).text = status.msg
            findViewById<Button>(R.id.person_auth_btn).text = "重新认证"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A child page returning anything other than RESULT_OK, such as the back button's
        // RESULT_CANCELED, leaves the current data as it is.
        if (resultCode != RESULT_OK) return
        initViewData()
    }
}
