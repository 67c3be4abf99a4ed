// Stand-in for MobSDK (not served; a sharing service is not rebuilt): initialising it does nothing here.
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void init(Context context) {
    }
}
