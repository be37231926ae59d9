/*
 * Shows one fixed remote image in demo_image, loaded by Glide in initViewData, while initView does
 * nothing.
 */
package com.calvilix.manager.uis.activities.infos

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.calvilix.manager.R
import com.solvotro.base.BaseActivity

class RecuitInfoPage : BaseActivity() {

    override fun getLayoutId(): Int {
        return  R.layout.activity_recuit_info_page
    }

    override fun initView() {
    }

    override fun initViewData() {
        Glide.with(this).load("https://file.example/newPng/partnet.png").into(findViewById<ImageView>(R.id.demo_image))
    }
}
