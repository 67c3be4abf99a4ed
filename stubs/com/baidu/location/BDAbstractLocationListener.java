// Stand-in for the Baidu location SDK (a device): reports the position set by the system property
// homehelper.location ("latitude,longitude"), by default 22.5431,114.0579 (Futian, Shenzhen).
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
