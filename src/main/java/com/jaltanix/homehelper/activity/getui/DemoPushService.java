/*
 * A service that refuses binding: onBind returns null, so it can only be started, not bound.
 */
package com.jaltanix.homehelper.activity.getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推推送服务, 在独立进程中运行推送连接
 */
public class DemoPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
