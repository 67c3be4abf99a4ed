// Stand-in for the Baidu Map SDK (not served, native code): a plain map view that keeps what it is given.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    /**
     * Does nothing here, unlike the SDK, which sets up the map engine.
     */
    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType type) {
    }
}
