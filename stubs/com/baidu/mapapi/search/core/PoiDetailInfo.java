// Small working replacement for the Baidu search SDK (not served): answers from the place list in places.txt beside it.
package com.baidu.mapapi.search.core;

public class PoiDetailInfo {
    private final PoiInfo poi;

    public PoiDetailInfo(PoiInfo poi) {
        this.poi = poi;
    }

    public String getName() {
        return poi.name;
    }

    public String getAddress() {
        return poi.address;
    }
}
