/*
 * Shows a fixed location. It reads the LAT and LNG doubles and the ADDR text from the intent,
 * shows the address, and animates the camera to that point at zoom 16. The MapView receives each
 * lifecycle callback.
 */
package com.solvotro.base

import android.os.Bundle
import android.widget.TextView
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.calvilix.manager.R

class LocationViewPage : BaseActivity() {
    /**
     * These are the intent extra keys; callers must put LAT and LNG as doubles.
     */
    companion object {
        val LAT = "LAT"
        val LNG = "LNG"
        var ADDR = "ADDR"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<MapView>(R.id.map_view).onCreate(savedInstanceState)
    }

    override fun initView() {
        // If the layout has no map view, the activity finishes before any extras are read.
        findViewById<MapView>(R.id.map_view) ?: return finish()

        // Missing or non-double extras fall back to 0.0, which sends the camera to latitude 0,
        // longitude 0.
        val lat = intent.getDoubleExtra(LAT, 0.0)
        val lng = intent.getDoubleExtra(LNG, 0.0)

        // Without an ADDR extra this is null, and the address view shows empty text.
        val addr = intent.getStringExtra(ADDR)

        findViewById<TextView>(R.id.tv_desc).text = addr

        findViewById<MapView>(R.id.map_view).map.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(lat, lng), 16f
            )
        )

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_location_view_page
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.map_view).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.map_view).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.map_view).onDestroy()
    }

    override fun initViewData() {

    }


}
