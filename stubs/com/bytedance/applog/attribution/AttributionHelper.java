/*
 * Stand-in for ByteDance's attribution SDK (an ad service, not served here): logs its start.
 */
package com.bytedance.applog.attribution;

import android.util.Log;

public final class AttributionHelper {
    private AttributionHelper() {
    }

    public static void init() {
        Log.d("AttributionHelper", "init");
    }
}
