/*
 * Stand-in for ByteDance's conversion SDK (an ad service, not served here): logs its start.
 */
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class BDConvert {
    private BDConvert() {
    }

    public static void init(Context context, Activity activity) {
        Log.d("BDConvert", "init with " + activity.getClass().getSimpleName());
    }
}
