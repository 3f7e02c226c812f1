/*
 * Stand-in for ByteDance's attribution SDK (an ad service, not served here). Nothing is sent: each
 * call is logged with what it received. With no service to ask, the device id is empty.
 */
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import org.json.JSONObject;

public final class AppLog {
    private static final String TAG = "AppLog";

    private AppLog() {
    }

    public static void setEncryptAndCompress(boolean enable) {
        Log.d(TAG, "setEncryptAndCompress " + enable);
    }

    public static void addDataObserver(IDataObserver observer) {
        Log.d(TAG, "addDataObserver");
    }

    public static void init(Context context, InitConfig config) {
        Log.d(TAG, "init " + config);
    }

    public static void init(Context context, InitConfig config, Activity activity) {
        Log.d(TAG, "init " + config + " with " + activity.getClass().getSimpleName());
    }

    public static void setHeaderInfo(String key, Object value) {
        Log.d(TAG, "setHeaderInfo " + key + "=" + value);
    }

    public static void onEventV3(String event, JSONObject params) {
        Log.d(TAG, "onEventV3 " + event + " " + params);
    }

    public static String getDid() {
        return "";
    }
}
