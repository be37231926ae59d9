/*
 * Runs personal real-name verification from an ID-card front photo. A photo is picked with
 * PictureSelector and uploaded through the inherited authModel, which returns the recognized card
 * info. That info is stored in personInfo, fills the name and number fields, and reveals the
 * submit view. On confirm, the possibly edited fields are written back into personInfo before it
 * is submitted. If the incoming status says verification already succeeded, the page instead loads
 * and shows the saved details.
 */
package com.calvilix.manager.uis.activities.auth

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.calvilix.manager.R
import com.calvilix.manager.datamodel.auth.PersonAuthData
import com.calvilix.manager.datamodel.personal.AuthStatus
import com.calvilix.manager.datamodel.personal.IDCardFrontInfo
import com.calvilix.manager.datamodel.personal.PersonUserInfo
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.nxinterface.IResultDataBack
import com.solvotro.common.utils.showToast
import com.wildma.pictureselector.PictureBean
import com.wildma.pictureselector.PictureSelector

/**
 * 个人用户实名认证信息填写
 */
class RealPersonAuthPage : AuthTypeBasePage() {

    /**
     * This request code ties the picker's result to the upload branch in onActivityResult.
     */
    private val REQUEST_IMG_PERSON_FRONT = 21
    /**
     * This holds the card data between the recognition callback and onConfirmClicked, and stays
     * for the activity's lifetime.
     */
    var personInfo = PersonAuthData()

    override fun getLayoutId(): Int {
        return R.layout.activity_auth_personal_input_page
    }


    override fun initView() {
        findViewById<View>(R.id.id_img_person).findViewById<TextView>(R.id.tv_input_hint).text = "上传身份证正面照"
        findViewById<View>(R.id.id_img_person).findViewById<ImageView>(R.id.image_value).setImageResource(R.mipmap.ic_idcard_front_default)
        findViewById<View>(R.id.auth_property_name).findViewById<TextView>(R.id.tv_pre).text = "真实姓名"
        findViewById<View>(R.id.auth_property_id).findViewById<TextView>(R.id.tv_pre).text = "身份证号"
        findViewById<View>(R.id.auth_property_name).findViewById<EditText>(R.id.tv_value).hint = ""
        findViewById<View>(R.id.auth_property_id).findViewById<EditText>(R.id.tv_value).hint = ""

        findViewById<View>(R.id.id_img_person).setOnClickListener {
            // The picker's result comes back through onActivityResult with request code 21.
            PictureSelector.create(this@RealPersonAuthPage, REQUEST_IMG_PERSON_FRONT).selectPicture(false)
        }

        findViewById<Button>(R.id.btn_to_auth).setOnClickListener { onConfirmClicked() }
    }

    override fun initViewData() {
        // A missing extra reads as 0, and the value is compared with the ordinal of SUCCESS, so
        // callers must pass the enum's ordinal as an Int.
        if (intent.getIntExtra("status", 0) != AuthStatus.SUCCESS.ordinal) {
            findViewById<LinearLayout>(R.id.img_view_container).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_title).text = "实名认证详情"
            authModel.loadPersonAuthInfo(object :IResultDataBack<PersonUserInfo>{
                override fun resultTake(result: Boolean, t: PersonUserInfo?) {
                    // Both the name and sfzh must be non-empty to show the details view. Anything
                    // else, including a failed load, falls back to the photo-upload container.
                    if(result && t != null && t.name.isNotEmpty() && t.sfzh.isNotEmpty()){
                        findViewById<LinearLayout>(R.id.auth_success_view).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_mask_name).text = t.name
                        findViewById<TextView>(R.id.tv_mask_id).text = t.sfzh
                    }else{
                        findViewById<LinearLayout>(R.id.img_view_container).visibility = View.VISIBLE
                    }
                }
            })
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick returns early, so the image, fields and personInfo are left as they
        // were.
        if (resultCode != Activity.RESULT_OK) return
        // The chosen picture's path is what gets uploaded, and its uri is used later for the
        // preview.
        val pictureBean: PictureBean = data!!.getParcelableExtra(PictureSelector.PICTURE_RESULT)
        if (requestCode == REQUEST_IMG_PERSON_FRONT) {
            authModel.uploadIDCardFrontFile(pictureBean.path, object : IDataBack<IDCardFrontInfo> {
                override fun take(t: IDCardFrontInfo?) {
                    // A null result means recognition failed, so only a toast is shown and the
                    // submit view stays hidden.
                    if (t == null) {
                        showToast("身份证识别失败")
                        return
                    }
                    // The preview changes only after a successful recognition, so a failed upload
                    // keeps the previous image.
                    findViewById<View>(R.id.id_img_person).findViewById<ImageView>(R.id.image_value).setImageURI(pictureBean.uri)
                    findViewById<LinearLayout>(R.id.img_info_container).visibility = View.VISIBLE
                    personInfo.updateData(t)
                    // The fields are filled after updateData, so they show whatever updateData
                    // stored in personInfo.
                    findViewById<View>(R.id.auth_property_name).findViewById<EditText>(R.id.tv_value).setText(personInfo.id_card_name)
                    findViewById<View>(R.id.auth_property_id).findViewById<EditText>(R.id.tv_value).setText(personInfo.id_card_number)
                    // The submit button is revealed here, only after a recognized card.
                    findViewById<LinearLayout>(R.id.submit_view).visibility = View.VISIBLE
                }

            })

        }
    }

    //认证真实个人信息提交
    private fun onConfirmClicked() {
        // The fields are re-read at submit time, so manual corrections override the recognized
        // values. For example, if recognition returned a misspelled name and the user fixed it,
        // the fixed text is what gets submitted.
        personInfo.id_card_name = findViewById<View>(R.id.auth_property_name).findViewById<EditText>(R.id.tv_value).text.toString()
        personInfo.id_card_number = findViewById<View>(R.id.auth_property_id).findViewById<EditText>(R.id.tv_value).text.toString()


        authModel.personAuthSubmit(personInfo, object : IResultDataBack<String> {
            override fun resultTake(result: Boolean, t: String?) {
                if (!result) {
                    // On failure, the callback's string is used as the toast message.
                    showToast(t!!)
                    return
                }
                showToast("提交成功")
                // Sets RESULT_OK with no data, so the caller only learns that the submission
                // succeeded.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }
}
