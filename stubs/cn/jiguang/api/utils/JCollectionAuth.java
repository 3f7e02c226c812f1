/*
 * Stand-in for JPush core's JCollectionAuth (a push SDK, not served here): it keeps whether the SDK
 * may collect data.
 */
package cn.jiguang.api.utils;

import android.content.Context;
import android.util.Log;

public final class JCollectionAuth {
    private static boolean auth = true;

    private JCollectionAuth() {
    }

    public static void setAuth(Context context, boolean auth) {
        JCollectionAuth.auth = auth;
        Log.d("JCollectionAuth", "setAuth " + auth);
    }

    public static boolean getAuth(Context context) {
        return auth;
    }
}
