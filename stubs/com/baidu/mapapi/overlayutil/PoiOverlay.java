// Small working replacement for the Baidu overlay utility (not served): keeps a search result for a map.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.poi.PoiResult;

public class PoiOverlay {
    private final BaiduMap baiduMap;
    private PoiResult poiResult;

    public PoiOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public PoiResult getPoiResult() {
        return poiResult;
    }

    /** Called with the index of a tapped result; true when handled. */
    public boolean onPoiClick(int index) {
        return false;
    }
}
