// Stand-in for the Baidu Map SDK (not served, native code): a plain map view that keeps what it is given.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Does nothing here; the SDK frees the bitmap.
     */
    public void recycle() {
    }
}
