/*
 * Static helpers on a Context: the app's icon resource and label from its ApplicationInfo,
 * dp-to-pixel conversion using the screen's display metrics, a fixed privacy policy link, and a
 * connectivity check.
 */
package com.elnevex.general.Components.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;

public class GeneralUtils {

    private static final String LINK_PRIVACY_POLICY = "https://www.vendor.example/privacy";

    public static int getApplicationIconResId(Context context) {
        return context.getApplicationInfo().icon;
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Converts dp to pixels of this screen.
     */
    public static float getDpSize(Context context, int dp) {
        // At density 2.0, 16 dp gives 32.0 px. The result is a float, and rounding is left to the
        // caller.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static String getLinkToPrivacyPolicy() {
        return LINK_PRIVACY_POLICY;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo netInfo = cm == null ? null : cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

}
