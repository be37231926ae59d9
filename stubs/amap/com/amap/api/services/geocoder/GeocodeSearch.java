// Stand-in for the AMap search SDK (com.amap.api.services.geocoder.GeocodeSearch): reverse geocoding
// without network; the region names and adcode come from system properties standin.location.*.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.services.core.LatLonPoint;
import java.util.Locale;

public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread with an address for the query's point (rCode 1000 = success). */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        // Always answers 1000, building the address from properties plus the point's coordinates;
        // the SDK looks the point up online and can fail.
        LatLonPoint p = query.point;
        String address = String.format(Locale.US, "%s%s%s (%.6f, %.6f)",
                System.getProperty("standin.location.province", "北京市"),
                System.getProperty("standin.location.city", "北京市"),
                System.getProperty("standin.location.district", "东城区"),
                p.getLatitude(), p.getLongitude());
        RegeocodeResult result = new RegeocodeResult(
                new RegeocodeAddress(address, System.getProperty("standin.location.adcode", "110101")));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onRegeocodeSearched(result, 1000);
        });
    }
}
