// Small working replacement for the Baidu search SDK (not served): answers from the place list in places.txt.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.Async;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/** Reverse geocoding: the nearest listed place gives the region and the street address; the places within the radius (the ten nearest at most) are the nearby list. */
public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        List<PoiInfo> sorted = Places.byDistance(option.location);
        PoiInfo nearest = sorted.get(0);
        result.location = option.location;
        result.detail.province = nearest.province;
        result.detail.city = nearest.city;
        result.detail.district = nearest.area;
        result.address = nearest.address;
        result.description = nearest.name + "附近";
        List<PoiInfo> nearby = new ArrayList<>();
        for (PoiInfo p : sorted) {
            if (nearby.size() < 10 && Places.distance(option.location, p.location) <= option.radius) {
                nearby.add(p);
            }
        }
        result.poiList = nearby;
        Async.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
