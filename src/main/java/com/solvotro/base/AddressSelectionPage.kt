/*
 * Lets the user choose a place by panning a map. Each time the camera settles, the map centre is
 * reverse-geocoded with GeocodeSearch. The result fills the address text and reveals the confirm
 * button. Confirm returns latitude, longitude, address and adcode with RESULT_OK and finishes. The
 * MapView receives each activity lifecycle callback, and search must exist before the first camera
 * callback runs.
 */
package com.solvotro.base

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.calvilix.manager.R
import com.solvotro.common.utils.showToast

class AddressSelectionPage : BaseActivity(), GeocodeSearch.OnGeocodeSearchListener,
    AMap.OnCameraChangeListener {

    /**
     * This holds the centre last sent for reverse geocoding; it is set in initView before confirm
     * can become visible, which the !! reads rely on.
     */
    var centerP: LatLonPoint? = null

    lateinit var search: GeocodeSearch

    /**
     * This is replaced by each reverse-geocode result, and confirm only appears after one, so a
     * confirmed result carries a looked-up code.
     */
    var adCode = "000000"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The saved state is passed to the MapView; onResume, onPause and onDestroy below do the
        // same.
        findViewById<MapView>(R.id.map_view).onCreate(savedInstanceState)
    }

    override fun initView() {

        // Confirm stays hidden until onRegeocodeSearched has filled in an address.
        findViewById<Button>(R.id.confirm_addr).visibility = View.GONE

        //初始化地理搜索对象
        search = GeocodeSearch(this)
        search.setOnGeocodeSearchListener(this)

        // If the layout has no map view, the activity finishes instead of crashing on the lines
        // below.
        findViewById<MapView>(R.id.map_view) ?: return finish()

        findViewById<MapView>(R.id.map_view).map.setOnCameraChangeListener(this)
        // Runs one lookup for the starting camera position without waiting for a move; null is
        // fine because the method reads the position from the map.
        onCameraChangeFinish(null)
        findViewById<Button>(R.id.confirm_addr).setOnClickListener { onConfirmClicked() }

        // This runs after the first lookup, so the my-location layer it may enable stays on until
        // the next settled move turns it off.
        locationCheckAndStart()
    }

    fun locationCheckAndStart() {
        val allow =
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Only a granted permission enables the my-location layer. Once refused it shows a toast
        // and returns; else the permission is asked for.
        if (allow == PackageManager.PERMISSION_GRANTED) {
            findViewById<MapView>(R.id.map_view).map.isMyLocationEnabled = true
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            showToast("地图选点需要您您的位置权限，请到设置里打开")
            return
        } else {
            // The request uses code 100 for the permission result.
            ActivityCompat.requestPermissions(
                this,
                listOf(Manifest.permission.ACCESS_COARSE_LOCATION).toTypedArray(),
                100
            )
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_map_selection_page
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

    private fun onConfirmClicked() {
        val data = Intent()
        // The coordinates are stored as strings, so a receiver must use getStringExtra and parse
        // them.
        data.putExtra("lat", centerP!!.latitude.toString())
        data.putExtra("lng", centerP!!.longitude.toString())
        data.putExtra("addr", findViewById<TextView>(R.id.tv_desc).text.toString())
        data.putExtra("adcode", adCode)
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * The status code p1 is not checked; any non-null result updates the address, reveals confirm
     * and replaces adCode.
     */
    override fun onRegeocodeSearched(p0: RegeocodeResult?, p1: Int) {
        if (p0 == null) {
            return
        }
        findViewById<TextView>(R.id.tv_desc).text = p0.regeocodeAddress.formatAddress
        findViewById<Button>(R.id.confirm_addr).visibility = View.VISIBLE
        adCode = p0.regeocodeAddress.adCode
    }

    override fun onGeocodeSearched(p0: GeocodeResult?, p1: Int) {
    }

    override fun onCameraChange(p0: CameraPosition?) {
    }

    override fun onCameraChangeFinish(p0: CameraPosition?) {
        // Every settled move turns off the my-location layer enabled in locationCheckAndStart.
        findViewById<MapView>(R.id.map_view).map.isMyLocationEnabled = false
        val target = findViewById<MapView>(R.id.map_view).map.cameraPosition.target
        centerP = LatLonPoint(target.latitude, target.longitude)
        // The query is asynchronous, with a 200-metre radius and the "autonavi" coordinate type;
        // its answer arrives in onRegeocodeSearched. Overlapping moves can therefore finish out of
        // order.
        search.getFromLocationAsyn(
            RegeocodeQuery(
                centerP,
                200f,
                "autonavi"
            )
        )
    }


}
