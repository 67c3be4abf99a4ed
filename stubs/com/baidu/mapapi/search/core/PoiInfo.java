// Small working replacement for the Baidu search SDK (not served): answers from the place list in places.txt beside it.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String uid;
    public String name;
    public String province;
    public String city;
    public String area;
    public String address;
    public LatLng location;
}
