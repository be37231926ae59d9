// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClient): the device's fix
// comes from system properties standin.location.* (lat, lng, province, city, district, error).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.Locale;

public class AMapLocationClient {
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Every startLocation gives one fix, as the once option the app sets asks for. */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    /** Delivered on the main thread, as a device fix would be. */
    public void startLocation() {
        // One fix per call whatever the option says; the SDK's client, unless onceLocation is set,
        // keeps sending fixes at the option's interval until stopped.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onLocationChanged(fix());
        });
    }

    private static AMapLocation fix() {
        AMapLocation l = new AMapLocation("lbs");
        l.errorCode = Integer.getInteger("standin.location.error", 0);
        if (l.errorCode != 0) {
            l.errorInfo = "stand-in location error " + l.errorCode;
            return l;
        }
        l.setLatitude(Double.parseDouble(System.getProperty("standin.location.lat", "39.90923")));
        l.setLongitude(Double.parseDouble(System.getProperty("standin.location.lng", "116.397428")));
        l.province = System.getProperty("standin.location.province", "北京市");
        l.city = System.getProperty("standin.location.city", "北京市");
        l.district = System.getProperty("standin.location.district", "东城区");
        l.address = String.format(Locale.US, "%s%s%s (%.6f, %.6f)",
                l.province, l.city, l.district, l.getLatitude(), l.getLongitude());
        return l;
    }
}
