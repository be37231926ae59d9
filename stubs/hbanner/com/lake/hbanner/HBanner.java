// Stand-in for the HBanner library (com.lake.hbanner.HBanner); the app only declares a field of this type.
package com.lake.hbanner;

public class HBanner {
}
