package fl.aliyun.number.auth;

import android.content.Context;
import android.content.res.Resources;

/**
 * 状态栏工具类
 */
public class TitleBarUtils {

    /**
     * The status bar's height in pixels, from the system's status_bar_height dimension; 0 when the
     * system has none.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
