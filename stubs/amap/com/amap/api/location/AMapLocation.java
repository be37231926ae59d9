// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocation).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /**
     * Unlike the SDK's AMapLocation, this stub has no setters; its fields are package-private.
     */
    int errorCode;
    String errorInfo = "success";
    String address;
    String province;
    String city;
    String district;

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
