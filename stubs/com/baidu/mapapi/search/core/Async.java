// Small working replacement for the Baidu search SDK (not served): answers from the place list in places.txt beside it.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

/** Results are delivered on the main thread after the call returns, as the SDK does. */
public class Async {
    private static Handler handler;

    public static synchronized void post(Runnable task) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(task);
    }
}
