/*
 * This fragment is the signed-in user's profile page. It shows a greeting, an avatar, person and
 * company verification badges, and links to the account, tax, resume, position, auth and settings
 * screens. initView wires the click handlers, and most of them check isLogin() first and send a
 * logged-out user to the login page instead. bindLoginInfo fills the header from the cached
 * userInfo when the view is built and again on each LoginEvent, and onLogout undoes that. Avatar
 * picks come back through onActivityResult to be uploaded and shown, while onResume fetches the
 * auth status again on each return to the page.
 */
package com.calvilix.manager.uis.fragment

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.calvilix.manager.ManagerData
import com.calvilix.manager.R
import com.calvilix.manager.datamodel.ImageResult
import com.calvilix.manager.datamodel.events.LoginEvent
import com.calvilix.manager.datamodel.events.LogoutEvent
import com.calvilix.manager.datamodel.personal.AuthStatus
import com.calvilix.manager.datamodel.personal.AuthStatusInfo
import com.calvilix.manager.uis.activities.auth.AuthEnterPage
import com.calvilix.manager.uis.activities.auth.AuthTypeSelectionPage
import com.calvilix.manager.uis.activities.common.AppSettingPage
import com.calvilix.manager.uis.activities.mine.MyAccountInfoPage
import com.calvilix.manager.uis.activities.mine.MyFillTaxPage
import com.calvilix.manager.uis.activities.myposition.MyPositionListPage
import com.calvilix.manager.uis.activities.myresumes.MyResumeListPage
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.nxinterface.IResultDataBack
import com.solvotro.common.widget.CircleImageView
import com.solvotro.net.AuthModel
import com.solvotro.net.HLLInfosModel
import com.solvotro.net.ResponseBase
import com.wildma.pictureselector.PictureBean
import com.wildma.pictureselector.PictureSelector

import org.greenrobot.eventbus.EventBus

class MineFragment : HLLBaseFragment() {

    /**
     * Built on first use and reused by every onResume refresh; onActivityResult creates its own
     * AuthModel for the avatar upload instead of this one.
     */
    val authModel: AuthModel by lazy {
        AuthModel()
    }

    /**
     * Passed to PictureSelector.create and matched again in onActivityResult, so both places must
     * see the same value.
     */
    val REQUEST_IMG_PERSON_FRONT = 1003//人员头像正面


    override fun initView() {
        // When the user is already logged in, a tap on the greeting does nothing; only logged-out
        // users are sent to login.
        view!!.findViewById<TextView>(R.id.tv_to_login).setOnClickListener {
            if (isLogin()){

            }else{
                toLoginPage()
            }
        }

        view!!.findViewById<LinearLayout>(R.id.auth_enter_layout).setOnClickListener{
            toAuthPage()
        }

        // The contact and customer entries dial the same number, and if no main activity is
        // attached the tap does nothing.
        view!!.findViewById<TextView>(R.id.to_contact).setOnClickListener{
            mMainActivity?.dialTo("4000000000")
        }

        view!!.findViewById<TextView>(R.id.to_customer).setOnClickListener {
            mMainActivity?.dialTo("4000000000")
        }
        view!!.findViewById<TextView>(R.id.to_setting).setOnClickListener {
            if (isLogin()){
                mMainActivity?.startActivity(Intent(activity,AppSettingPage::class.java))
            }else{
                toLoginPage()
            }
        }

        // Hidden by default so logged-out users see no badges; bindLoginInfo makes it visible
        // again once user info exists.
        view!!.findViewById<LinearLayout>(R.id.status_container).visibility = View.GONE

        if (isLogin()){
            bindLoginInfo()
        }

        view!!.findViewById<TextView>(R.id.to_auth).setOnClickListener {
            if (isLogin()){
                mMainActivity?.startActivity(Intent(activity,AuthTypeSelectionPage::class.java))
            }else{
                toLoginPage()
            }
        }

        // Unlike the other entries, a logged-out tap on the avatar is simply ignored rather than
        // redirected to login.
        view!!.findViewById<CircleImageView>(R.id.header_img).setOnClickListener {
            if (!isLogin()){
                return@setOnClickListener
            }
            PictureSelector.create(this, REQUEST_IMG_PERSON_FRONT).selectPicture(false);
        }

        view!!.findViewById<LinearLayout>(R.id.my_resume_view).setOnClickListener {
            if (!isLogin()){
                toLoginPage()
                return@setOnClickListener
            }
            toResumeListPage()
        }
        view!!.findViewById<LinearLayout>(R.id.my_position_view).setOnClickListener {
            if (!isLogin()){
                toLoginPage()
                return@setOnClickListener
            }
            toPostionListPage()
        }

        view!!.findViewById<TextView>(R.id.to_fill_tax).setOnClickListener {
            if (!isLogin()){
                toLoginPage()
                return@setOnClickListener
            }
            toFillTax()
        }
        view!!.findViewById<TextView>(R.id.to_account).setOnClickListener {
            if (!isLogin()){
                toLoginPage()
                return@setOnClickListener
            }
            toMyAccount()
        }

        // The callback may arrive after the view is gone, hence the nullable lookups; a true
        // result only ever shows the section and nothing here hides it again.
        HLLInfosModel.getShowQz(object :IDataBack<Boolean>{
            override fun take(t: Boolean) {
                if (t){
                    view?.findViewById<LinearLayout>(R.id.find_recurit_view)?.visibility = View.VISIBLE
                }
            }
        })

    }



    private fun toMyAccount() {
        startActivity(Intent(activity, MyAccountInfoPage::class.java))
    }

    private fun toFillTax() {
        startActivity(Intent(activity,MyFillTaxPage::class.java))
    }

    private fun toResumeListPage() {
        startActivity(Intent(activity,MyResumeListPage::class.java))
    }

    private fun toPostionListPage(){
        startActivity(Intent(activity, MyPositionListPage::class.java))
    }


    private fun toAuthPage() {
        startActivity(Intent(activity,AuthEnterPage::class.java))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine_view_layout
    }


    override fun onLogin(login: LoginEvent) {
        bindLoginInfo()
    }

    /**
     * Returns early when there is no userInfo or the view (or its greeting) is not there yet,
     * which can happen when a LoginEvent arrives before initView has run.
     */
    fun bindLoginInfo(){
        var userInfo = this.userInfo?:return
        if (view==null || view!!.findViewById<View>(R.id.tv_to_login)==null){
            return
        }
        view!!.findViewById<TextView>(R.id.tv_to_login).text = "Hi, " + userInfo?.name
        // A null or empty name falls back to the phone, so a name of "" with phone "138" yields
        // "Hi, 138"; a null name briefly writes "Hi, null" before this overwrites it.
        if (userInfo.name == null || userInfo.name.length == 0) {
            view!!.findViewById<TextView>(R.id.tv_to_login).text = "Hi, " + userInfo?.phone
        }

        view!!.findViewById<LinearLayout>(R.id.status_container).visibility = View.VISIBLE
        // These badges come from the cached userInfo; onResume later replaces them with the
        // server's current auth status.
        if (userInfo.isPersonAuth()){
            view!!.findViewById<ImageView>(R.id.person_img).setImageResource(R.mipmap.ic_auth_person_yes)
        }else{
            view!!.findViewById<ImageView>(R.id.person_img).setImageResource(R.mipmap.ic_auth_person_no)
        }
        if (userInfo.isCompanyAuth()){
            view!!.findViewById<ImageView>(R.id.company_img).setImageResource(R.mipmap.ic_auth_company_yes)
        }else{
            view!!.findViewById<ImageView>(R.id.company_img).setImageResource(R.mipmap.ic_auth_company_no)

        }
        // The default header stays visible until img_url loads, and it also remains if img_url is
        // null or the load fails.
        Glide.with(this).load(userInfo.img_url)
                .placeholder(R.mipmap.ic_mine_default_header)
                .into(
                        view!!.findViewById(R.id.header_img)
                )
    }

    /**
     * Every lookup is nullable, so a logout broadcast that arrives while the view is destroyed
     * changes nothing and does not crash.
     */
    override fun onLogout(logout: LogoutEvent) {
        view?.findViewById<TextView>(R.id.tv_to_login)?.text = "立即登录"
        view?.findViewById<LinearLayout>(R.id.status_container)?.visibility = View.GONE
        view?.findViewById<CircleImageView>(R.id.header_img)?.setImageResource(R.mipmap.ic_mine_default_header)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and results for other request codes fall through untouched.
        if (requestCode == REQUEST_IMG_PERSON_FRONT && resultCode == Activity.RESULT_OK) {
            // Assumes a successful pick always returns an intent holding a PictureBean under
            // PICTURE_RESULT; otherwise this line throws.
            var pictureBean = data!!.getParcelableExtra<Parcelable>(PictureSelector.PICTURE_RESULT) as PictureBean
            AuthModel().updatePersonHeader(pictureBean.path,object :IDataBack<ImageResult>{
                override fun take(t: ImageResult?) {
                    // A failed upload or a missing URL keeps the current header image; with the view
                    // gone meanwhile there is none to change.
                    if (t==null || t.img_url==null || view==null){
                        return
                    }
                    // The fragment is passed to Glide so the load is bound to its lifecycle.
                    Glide.with(this@MineFragment).load(t!!.img_url).into(view!!.findViewById<ImageView>(R.id.header_img))
                }

            })
        }
    }

    /**
     * Runs on every return to the page so the badges pick up verification that was completed on
     * other screens; logged-out users are skipped.
     */
    override fun onResume() {
        super.onResume()
        if (!isLogin()){
            return
        }
        authModel.getAuthResultInfo(object :IResultDataBack<ResponseBase<AuthStatusInfo>>{
            override fun resultTake(result: Boolean, t: ResponseBase<AuthStatusInfo>?) {
                if (t!=null){
                    // The 401 check comes before the result flag, so an expired session logs out
                    // even when the call reports failure. ManagerData.onLogout runs before
                    // LogoutEvent is posted, so subscribers such as this fragment's onLogout react
                    // after that step.
                    if (t!!.result==401){
                        ManagerData.onLogout()
                        EventBus.getDefault().post(LogoutEvent())
                        return
                    }
                    // Other failures leave the current badges as they are.
                    if (!result) return

                    var body = t.body
                    // Only an exact match with AuthStatus.SUCCESS.status counts as verified; any
                    // other status, pending included, shows the "no" badge.
                    if (body!!.is_user_status==AuthStatus.SUCCESS.status){
                        view?.findViewById<ImageView>(R.id.person_img)?.setImageResource(R.mipmap.ic_auth_person_yes)
                    }else{
                        view?.findViewById<ImageView>(R.id.person_img)?.setImageResource(R.mipmap.ic_auth_person_no)
                    }
                    if (body!!.is_company_status==AuthStatus.SUCCESS.status){
                        view?.findViewById<ImageView>(R.id.company_img)?.setImageResource(R.mipmap.ic_auth_company_yes)
                    }else{
                        view?.findViewById<ImageView>(R.id.company_img)?.setImageResource(R.mipmap.ic_auth_company_no)
                    }


                }
            }

        })
    }

    /**
     * Intentionally empty, as all loading happens in initView and onResume.
     */
    override fun lazyLoad() {

    }


}
