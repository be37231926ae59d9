/*
 * Tests for the verification pages: category selection, personal ID verification, company
 * verification, joining a company and company search. Helpers log a user in, upload a small
 * generated PNG as the ID card or licence, and approve or reject submissions through
 * standIn.platform, so each test can put the user in a chosen verification state before opening a
 * page. Pages are built with Robolectric and driven by clicks. List rows are read only after
 * forcing a measure and layout, and activities started for a result get their answer through
 * receiveResult.
 */
package com.calvilix.manager.auth

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvilix.manager.ManagerData
import com.calvilix.manager.R
import com.calvilix.manager.StandIn
import com.calvilix.manager.uis.activities.auth.*
import com.quasaren.qhddonation.net.RetrofitManager
import com.solvotro.common.utils.SharePrefManager
import com.wildma.pictureselector.PickActivity
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VerificationTest {
    private val standIn = StandIn()
    /**
     * An 8 by 5 PNG written once per test instance; it serves as both the picked picture and the
     * helpers' upload, so stored bytes can be compared with it.
     */
    private val photo = File.createTempFile("photo", ".png").apply {
        outputStream().use { Bitmap.createBitmap(8, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    /**
     * A getter, so each use reads RetrofitManager.service at that moment instead of holding one
     * instance.
     */
    private val service get() = RetrofitManager.service

    @After
    fun tearDown() = standIn.stop()

    /**
     * Creates the account only when the store has no user of that name, so a test can switch back
     * to an earlier user; it then logs in through the API and returns the new current user id.
     */
    private fun login(name: String, phone: String = "13900000000"): String {
        SharePrefManager.init(RuntimeEnvironment.getApplication(), "com.calvilix.manager")
        if (standIn.server.store.first("users", "username", name) == null)
            standIn.platform("platform/account?username=$name&pwd=pw&name=$name&phone=$phone")
        ManagerData.onLogin(service.userLogin(name, "pw").blockingFirst().body!!)
        return ManagerData.userInfo.userid
    }

    /**
     * Each call builds a new multipart part named file, typed image/png, with the photo as its
     * body.
     */
    private fun part() = MultipartBody.Part.createFormData("file", "file.png", RequestBody.create(MediaType.parse("image/png"), photo))

    /** The current user's ID card, sent and approved (set-up for the company steps). */
    private fun verifiedPerson(realName: String) {
        // The upload returns the stored image reference that the submit must name; the platform
        // call then approves the submission at once with pass=1.
        val front = service.uploadIdCardFrontFile(part()).blockingFirst().body!!.id_card_front
        service.personalSubmit(mapOf("id_card_name" to realName, "id_card_number" to "11010119900101123X", "id_card_front" to front)).blockingFirst()
        standIn.platform("platform/verify/person?userid=${ManagerData.userInfo.userid}&pass=1")
    }

    private fun company(name: String, pass: Boolean?) {
        // Upload and submit must succeed; pass null leaves the company pending, true approves it
        // and false rejects it with reason x.
        val url = service.uploadEnterpriseLisenseFile(part()).blockingFirst().body!!.file_url
        assertTrue(service.submitCompnayAuth(mapOf("file_url" to url, "name" to name, "reg_num" to "91110000MA01")).blockingFirst().success())
        if (pass != null) standIn.platform("platform/verify/company?userid=${ManagerData.userInfo.userid}&pass=${if (pass) 1 else 0}&reason=x")
    }

    /** Answers the picture request the page just made, through the picture selector's stand-in. */
    private fun pick(page: Activity) {
        // Names the photo for the picker through a system property; this must happen before the
        // picker is created.
        System.setProperty("standin.picture.path", photo.path)
        val asked = shadowOf(page).nextStartedActivityForResult
        // Only create() is run, and the picker's result code and intent are read right after and
        // passed back to the page as its activity result.
        val picker = Robolectric.buildActivity(PickActivity::class.java, asked.intent).create().get()
        shadowOf(page).receiveResult(asked.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /**
     * Finds the row layout first and then the view inside it, because several rows use the same
     * child ids such as tv_value.
     */
    private fun <T : View> Activity.row(row: Int, id: Int): T = findViewById<View>(row).findViewById(id)
    private fun Activity.type(row: Int, text: String, id: Int = R.id.tv_value) = row<EditText>(row, id).setText(text)

    private fun RecyclerView.item(i: Int): View {
        // Exact specs of 1080 by 5000 let the list lay out its rows so that getChildAt returns a
        // view; i counts laid-out children, not adapter positions.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 5000)
        return getChildAt(i)
    }

    private fun opened(page: Activity, id: Int): String? {
        page.findViewById<View>(id).performClick()
        // Returns null when the click starts nothing; otherwise returns the class name after the
        // last dot, for example CompanyAuthPage, whatever package prefix shortClassName keeps.
        return shadowOf(page).nextStartedActivity?.component?.shortClassName?.substringAfterLast('.')
    }

    /**
     * Waits until the page has loaded authStatus, so the labels and click targets reflect the
     * server state.
     */
    private fun overview() = Robolectric.buildActivity(AuthTypeSelectionPage::class.java).setup().get()
        .also { page -> StandIn.idleUntil { page.authStatus != null } }

    @Test
    fun j39_categoriesAreChosenAndTheDocumentListCountsDownBeforeRealNameVerification() {
        val page = Robolectric.buildActivity(AuthEnterPage::class.java).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.data_view)
        // The first tab lists only categories of main type 0, and nothing starts selected.
        assertTrue(page.showItemList.isNotEmpty() && page.showItemList.all { it.mainType == "0" })
        page.findViewById<Button>(R.id.btn_to_auth).performClick()
        assertEquals("请至少选择一个类别", ShadowToast.getTextOfLatestToast())

        // Expanding the first row shows one chip per authClass entry, in the same order; tapping
        // the row itself then selects it.
        list.item(0).findViewById<View>(R.id.auth_type_expand_click).performClick()
        val chips = list.item(0).findViewById<android.view.ViewGroup>(R.id.item_container)
        assertEquals(View.VISIBLE, list.item(0).findViewById<View>(R.id.expand_view).visibility)
        assertEquals(page.showItemList[0].authClass, (0 until chips.childCount).map { (chips.getChildAt(it) as TextView).text.toString() })
        list.item(0).performClick()
        assertTrue(list.item(0).findViewById<View>(R.id.main_item_cover).isSelected)

        page.findViewById<Button>(R.id.btn_to_auth).performClick()
        // Runs the main looper so that the dialog is showing when getLatestDialog looks for it.
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog()
        val confirm = dialog.findViewById<Button>(R.id.btn_confirm)
        // Confirm starts disabled with a countdown label; six seconds of main looper time end the
        // countdown, enable the button and restore the plain label.
        assertFalse(confirm.isEnabled)
        assertTrue(confirm.text.startsWith("知道了 ("))
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS)
        assertTrue(confirm.isEnabled)
        assertEquals("知道了", confirm.text.toString())
        confirm.performClick()
        assertFalse(dialog.isShowing)
        // Confirming closes the dialog and opens personal verification.
        assertEquals(RealPersonAuthPage::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)

        // the other tab shows its own categories; the choice made on the first does not count there
        val tabs = page.findViewById<RadioGroup>(R.id.auth_type_change)
        (tabs.getChildAt(1) as RadioButton).isChecked = true
        assertTrue(page.showItemList.isNotEmpty() && page.showItemList.all { it.mainType == "1" })
        page.findViewById<Button>(R.id.btn_to_auth).performClick()
        assertEquals("请至少选择一个类别", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun j40_overviewOpensPagesByStateAndShowsTheReasonOfARejection() {
        val me = login("li")
        var page = overview()
        // With nothing submitted, the person button offers verification, the company button is
        // hidden, and only the person row opens a page.
        assertEquals("去认证", page.findViewById<Button>(R.id.person_auth_btn).text)
        assertEquals(View.GONE, page.findViewById<View>(R.id.company_auth_btn).visibility)
        assertEquals("RealPersonAuthPage", opened(page, R.id.person_auth_view))
        assertNull(opened(page, R.id.ent_auth_view))

        val front = service.uploadIdCardFrontFile(part()).blockingFirst().body!!.id_card_front
        val card = mapOf("id_card_name" to "李四", "id_card_number" to "110101199001011234", "id_card_front" to front)
        service.personalSubmit(card).blockingFirst()
        // A submitted ID waits for review: the person button is invisible and its row opens
        // nothing.
        page = overview()
        assertEquals(View.INVISIBLE, page.findViewById<View>(R.id.person_auth_btn).visibility)
        assertNull(opened(page, R.id.person_auth_view))

        // A rejection's reason reaches the overview, and the row then opens the personal page with
        // status 2.
        standIn.platform("platform/verify/person?userid=$me&pass=0&reason=照片不清晰")
        page = overview()
        assertEquals("照片不清晰", page.findViewById<TextView>(R.id.person_auth_msg).text)
        assertEquals("重新认证", page.findViewById<Button>(R.id.person_auth_btn).text)
        page.findViewById<View>(R.id.person_auth_view).performClick()
        assertEquals(2, shadowOf(page).nextStartedActivity.getIntExtra("status", 0))

        // Resubmitting and approving switches the person button to viewing and unlocks the company
        // and join rows.
        service.personalSubmit(card).blockingFirst()
        standIn.platform("platform/verify/person?userid=$me&pass=1")
        page = overview()
        assertEquals("去查看", page.findViewById<Button>(R.id.person_auth_btn).text)
        assertEquals("去认证", page.findViewById<Button>(R.id.company_auth_btn).text)
        assertEquals("去加入", page.findViewById<Button>(R.id.attend_auth_btn).text)
        assertEquals("CompanyAuthPage", opened(page, R.id.ent_auth_view))
        assertEquals("AttendCompanyPage", opened(page, R.id.ent_add_view))

        // A pending company opens nothing; once it is approved, the row opens the read-only
        // company view.
        company("李氏机械有限公司", null)
        page = overview()
        assertNull(opened(page, R.id.ent_auth_view))
        standIn.platform("platform/verify/company?userid=$me&pass=1")
        page = overview()
        assertEquals("CompanyAuthViewPage", opened(page, R.id.ent_auth_view))
    }

    @Test
    fun j41_idCardPhotoIsStoredTheTypedDetailsWaitAndTheApprovedViewIsMasked() {
        val me = login("zhao")
        val page = Robolectric.buildActivity(RealPersonAuthPage::class.java).setup().get()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.img_view_container).visibility)
        page.findViewById<View>(R.id.id_img_person).performClick()
        pick(page)
        // The submit area appears only after the picked photo is uploaded; the stored front is
        // then downloaded from its URL and must match the photo byte for byte.
        StandIn.idleUntil { page.findViewById<View>(R.id.submit_view).visibility == View.VISIBLE }
        val stored = OkHttpClient().newCall(Request.Builder().url(page.personInfo.id_card_front).build()).execute().body()!!.bytes()
        assertArrayEquals(photo.readBytes(), stored)
        assertEquals("", page.row<EditText>(R.id.auth_property_name, R.id.tv_value).text.toString())

        page.type(R.id.auth_property_name, "赵云龙")
        page.type(R.id.auth_property_id, "12345")
        page.findViewById<View>(R.id.btn_to_auth).performClick()
        // A five-digit ID fails the check; the 18-character number passes, the page finishes with
        // RESULT_OK and the server reports personal status 1.
        StandIn.idleUntil { ShadowToast.getTextOfLatestToast() == "请输入正确的身份证号" }
        page.type(R.id.auth_property_id, "110101199001011234")
        page.findViewById<View>(R.id.btn_to_auth).performClick()
        StandIn.idleUntil { page.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals(1, service.getUserAuthStatus().blockingFirst().body!!.is_user_status)

        standIn.platform("platform/verify/person?userid=$me&pass=1")
        // After approval, a fresh login reports the person as verified, and status 3 opens the
        // page as read-only details.
        assertTrue(service.userLogin("zhao", "pw").blockingFirst().body!!.isPersonAuth())
        val view = Robolectric.buildActivity(RealPersonAuthPage::class.java, Intent().putExtra("status", 3)).setup().get()
        StandIn.idleUntil { view.findViewById<View>(R.id.auth_success_view).visibility == View.VISIBLE }
        assertEquals("实名认证详情", view.findViewById<TextView>(R.id.tv_title).text)
        // Masking keeps the first character of the name and the first and last four characters of
        // the ID: 18 characters become 4 shown, 10 stars and 4 shown.
        assertEquals("赵**", view.findViewById<TextView>(R.id.tv_mask_name).text)
        assertEquals("1101**********1234", view.findViewById<TextView>(R.id.tv_mask_id).text)
    }

    @Test
    fun j42_companyIsSentOnlyWithALicenceAndShowsReadOnlyOnceApproved() {
        val me = login("qian")
        verifiedPerson("钱多多")
        val page = Robolectric.buildActivity(CompanyAuthPage::class.java).setup().get()
        // Submitting before a licence is picked is refused with a toast, and nothing is sent.
        page.findViewById<View>(R.id.btn_to_auth).performClick()
        assertEquals("请先上传合法的营业执照", ShadowToast.getTextOfLatestToast())

        page.findViewById<View>(R.id.id_img_person).performClick()
        pick(page)
        StandIn.idleUntil { page.findViewById<View>(R.id.submit_view).visibility == View.VISIBLE }
        page.type(R.id.company_info_name, "钱氏工程机械有限公司")
        page.type(R.id.company_info_socialid, "91110000MA0000001X")
        // The address row holds its text in area_value instead of tv_value.
        page.type(R.id.company_info_addr, "北京市海淀区", R.id.area_value)
        page.type(R.id.other_info_name, "钱氏工程机械有限公司")
        page.type(R.id.other_info_bank, "工商银行")
        page.type(R.id.other_info_card, "6222000011112222")
        page.findViewById<View>(R.id.btn_to_auth).performClick()
        StandIn.idleUntil { page.isFinishing }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        // A complete submission finishes the page and leaves company status at 1 until the
        // platform call below approves it.
        assertEquals(1, service.getUserAuthStatus().blockingFirst().body!!.is_company_status)

        standIn.platform("platform/verify/company?userid=$me&pass=1")
        assertTrue(service.userLogin("qian", "pw").blockingFirst().body!!.isCompanyAuth())
        val view = Robolectric.buildActivity(CompanyAuthViewPage::class.java).setup().get()
        // The view loads its fields asynchronously; once the name row is filled, each typed value
        // must come back unchanged.
        StandIn.idleUntil { view.row<TextView>(R.id.company_info_name, R.id.tv_value).text.isNotEmpty() }
        assertEquals("钱氏工程机械有限公司", view.row<TextView>(R.id.company_info_name, R.id.tv_value).text)
        assertEquals("91110000MA0000001X", view.row<TextView>(R.id.company_info_socialid, R.id.tv_value).text)
        assertEquals("北京市海淀区", view.row<TextView>(R.id.company_info_addr, R.id.area_value).text)
        assertEquals("6222000011112222", view.row<TextView>(R.id.other_info_card, R.id.tv_value).text)
    }

    @Test
    fun j43_searchFindsOnlyVerifiedCompaniesAndTheJoinRequestIsShownOnceAccepted() {
        // Three users: boss owns an approved company, other owns a pending one with a similar
        // name, and wu has only personal verification; wu stays logged in for the rest of the
        // test.
        login("boss", "13700000001"); verifiedPerson("孙老板"); company("华建机械租赁有限公司", true)
        login("other", "13700000002"); verifiedPerson("周某"); company("华建测试公司", null)
        val me = login("wu", "13700000003"); verifiedPerson("吴用")

        val page = Robolectric.buildActivity(AttendCompanyPage::class.java).setup().get()
        // The join form comes prefilled with the user's name, which login sets equal to the
        // username.
        assertEquals("wu", page.row<EditText>(R.id.attend_user_name, R.id.tv_value).text.toString())
        page.findViewById<EditText>(R.id.company_name_input).setText("华建")
        StandIn.idleUntil { page.nameList.isNotEmpty() }
        // The partial text matches both company names, but only the approved company is listed.
        assertEquals(listOf("华建机械租赁有限公司"), page.nameList)
        page.findViewById<View>(R.id.btn_to_auth).performClick()
        assertEquals("请先选择要加入的公司", ShadowToast.getTextOfLatestToast())

        // Typing the full name narrows dataList to a single match; after that the submit goes
        // through and the request is recorded as is_company 1.
        page.findViewById<EditText>(R.id.company_name_input).setText("华建机械租赁有限公司")
        page.type(R.id.attend_company_reason, "公司司机")
        StandIn.idleUntil { page.dataList.size == 1 }
        page.findViewById<View>(R.id.btn_to_auth).performClick()
        StandIn.idleUntil { page.isFinishing }
        assertEquals(1, service.getUserAuthStatus().blockingFirst().body!!.is_company)

        // Accepting the request with a department and position makes them show in the join view,
        // together with the verified name and the phone given at login.
        standIn.platform("platform/verify/attend?userid=$me&pass=1&bumen_name=工程部&position_name=机手")
        val view = Robolectric.buildActivity(AttendCompanyViewPage::class.java).setup().get()
        StandIn.idleUntil { view.showData != null }
        assertEquals("华建机械租赁有限公司", view.findViewById<TextView>(R.id.tv_ent_name).text)
        assertEquals("吴用", view.row<TextView>(R.id.attend_info_name, R.id.tv_value).text)
        assertEquals("13700000003", view.row<TextView>(R.id.attend_info_phone, R.id.tv_value).text)
        assertEquals("工程部", view.row<TextView>(R.id.attend_info_dept, R.id.tv_value).text)
        assertEquals("机手", view.row<TextView>(R.id.attend_info_position, R.id.tv_value).text)
    }

    @Test
    fun j44_otherScreensOpenAndCompanySearchHandsItsPickToTheJoinPage() {
        // These pages only need to open; each check reads one row's label.
        val machine = Robolectric.buildActivity(CompanyMachineAuthPage::class.java).setup().get()
        assertEquals("开户银行", machine.row<TextView>(R.id.company_auth_bank_id, R.id.tv_pre).text)
        val owner = Robolectric.buildActivity(MachineOwnerAuthPage::class.java).setup().get()
        assertEquals("机械照片", owner.row<TextView>(R.id.auth_machine_w_image, R.id.main_title).text)
        val project = Robolectric.buildActivity(ProjectOwnerAuthPage::class.java).setup().get()
        assertEquals("施工现场视频", project.row<TextView>(R.id.project_type_live_vedio_view, R.id.tv_picker_pre).text)

        // The search below finds only approved companies, so one is created and approved first.
        login("zheng"); verifiedPerson("郑和"); company("郑和重工有限公司", true)
        val join = Robolectric.buildActivity(AttendCompanyPage::class.java).setup().get()
        join.findViewById<View>(R.id.btn_search_company).performClick()
        val asked = shadowOf(join).nextStartedActivityForResult
        // The join page asks the search page for a company with request code 201.
        assertEquals(201, asked.requestCode)
        val search = Robolectric.buildActivity(CompanySearchPage::class.java, asked.intent).setup().get()
        search.findViewById<EditText>(R.id.edit_hint).setText("重工")
        StandIn.idleUntil { search.dataList.isNotEmpty() }
        // Tapping the first result finishes the search page; its result, fed back to the join
        // page, sets companyId and fills the company name field.
        search.findViewById<RecyclerView>(R.id.company_data_list).item(0).performClick()
        assertTrue(search.isFinishing)
        shadowOf(join).receiveResult(asked.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        assertEquals(search.dataList[0].company_id, join.companyId)
        assertEquals("郑和重工有限公司", join.findViewById<EditText>(R.id.company_name_input).text.toString())
    }
}
