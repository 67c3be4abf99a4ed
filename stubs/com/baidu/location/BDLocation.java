// Stand-in for the Baidu location SDK (a device): reports the position set by the system property
// homehelper.location ("latitude,longitude"), by default 22.5431,114.0579 (Futian, Shenzhen).
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeOffLineLocationNetworkFail = 68;
    public static final int TypeNetWorkLocation = 161;
    private final double latitude;
    private final double longitude;
    private final String coorType;
    private final int locType;

    BDLocation(double latitude, double longitude, String coorType, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.coorType = coorType;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Always 10 here, whatever the fix, unlike the SDK, which reports the fix's accuracy radius.
     */
    public float getRadius() {
        return 10f;
    }

    public String getCoorType() {
        return coorType;
    }

    public int getLocType() {
        return locType;
    }
}
