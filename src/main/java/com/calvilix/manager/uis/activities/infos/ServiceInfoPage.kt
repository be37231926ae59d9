/*
 * Shows two fixed banner images at the top and one bottom image that follows the radio group, all
 * loaded with Glide. The bottom image starts on imgUrl1 in initViewData and is reloaded on every
 * radio change.
 */
package com.calvilix.manager.uis.activities.infos

import android.widget.ImageView
import android.widget.RadioGroup

import com.bumptech.glide.Glide
import com.calvilix.manager.R
import com.solvotro.base.BaseActivity

class ServiceInfoPage : BaseActivity() {

    override fun getLayoutId(): Int
        = R.layout.activity_service_info_page

    val imgUrl1 = "https://assets.appcdn.example/wxcend/newPng/businessBtm1.png"
    val imgUrl2 = "https://assets.appcdn.example/wxcend/newPng/businessBtm2.png"

    /**
     * The check_type_0 button selects imgUrl1. Any other checked id, including -1 when the group
     * is cleared, selects imgUrl2.
     */
    override fun initView() {
        findViewById<RadioGroup>(R.id.type_rg).setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.check_type_0) {
                loadSubImage(imgUrl1)
            } else {
                loadSubImage(imgUrl2)
            }
        }
    }

    override fun initViewData() {
        Glide.with(this).load("https://assets.appcdn.example/wxcend/newPng/businessImg1s.png").into(findViewById<ImageView>(R.id.demo_image_top))
        Glide.with(this).load("https://assets.appcdn.example/wxcend/newPng/businessImg2.png").into(findViewById<ImageView>(R.id.demo_image_top1))
        loadSubImage(imgUrl1)
    }

    /**
     * Each call loads into the same demo_image_bottom view, so the newest URL takes its place.
     */
    fun loadSubImage(url: String) {
        Glide.with(this).load(url).into(findViewById<ImageView>(R.id.demo_image_bottom))
    }
}
