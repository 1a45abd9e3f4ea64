package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Screen-size conversions and the device details that the report mails carry.
 */
public class DisplayUtils {

    /**
     * Rounds to the nearest whole pixel: 2dp at density 3 gives 6.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * One line each for the device model, the Android version and the app version.
     */
    public static String getDeviceInfo(Context context) {
        String appVersion;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "unknown";
        }
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + "App version: " + appVersion;
    }
}
