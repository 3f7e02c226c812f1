/*
 * Stand-in for ByteDance's conversion SDK (an ad service, not served here). Nothing is sent: each
 * report is logged with its fields.
 */
package com.bytedance.ads.convert.event;

import android.util.Log;

public final class ConvertReportHelper {
    private static final String TAG = "ConvertReportHelper";

    private ConvertReportHelper() {
    }

    public static void onEventRegister(String channel, boolean isSuccess) {
        Log.d(TAG, "onEventRegister channel=" + channel + " isSuccess=" + isSuccess);
    }

    public static void onEventPurchase(String type, String name, String id, int number,
            String paymentChannel, String currency, boolean isSuccess, int amount) {
        Log.d(TAG, "onEventPurchase type=" + type + " name=" + name + " id=" + id + " number=" + number
                + " paymentChannel=" + paymentChannel + " currency=" + currency + " isSuccess=" + isSuccess
                + " amount=" + amount);
    }
}
