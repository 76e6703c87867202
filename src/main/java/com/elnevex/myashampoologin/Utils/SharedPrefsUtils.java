/*
 * Keeps the sign-in values in a private preferences file named after the package plus a suffix, so
 * they stay apart from the general library's preferences. Every setter uses commit, which writes
 * synchronously before returning.
 */
package com.elnevex.myashampoologin.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login library's stored values: the sign-in token, the ad-free answer and the sign-in
 * service's address. The general library's (privacy flag) are shared through the super class.
 */
public class SharedPrefsUtils extends com.elnevex.general.Components.Utils.SharedPrefsUtils {

    /**
     * For a package "com.app" the file is "com.app.loginprefs".
     */
    private static final String PREF_LOGIN = ".loginprefs";
    private static final String PREF_TOKEN = "token";
    private static final String PREF_AD_FREE = "adFree";
    private static final String PREF_SERVICE_ADDRESS = "serviceAddress";
    /**
     * The sign-in service, used until the setting points elsewhere.
     */
    public static final String DEFAULT_SERVICE_ADDRESS = "https://login.vendor.example";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + PREF_LOGIN, Context.MODE_PRIVATE);
    }

    public static String getToken(Context context) {
        // Null until a login answer has stored a token.
        return getPrefs(context).getString(PREF_TOKEN, null);
    }

    public static void setToken(Context context, String token) {
        getPrefs(context).edit().putString(PREF_TOKEN, token).commit();
    }

    public static boolean isAdFree(Context context) {
        // False until a login answer says otherwise.
        return getPrefs(context).getBoolean(PREF_AD_FREE, false);
    }

    public static void setAdFree(Context context, boolean adFree) {
        getPrefs(context).edit().putBoolean(PREF_AD_FREE, adFree).commit();
    }

    public static String getServiceAddress(Context context) {
        // The login and register tasks read this once, in their onPreExecute overloads, so a
        // change takes effect from the next task on.
        return getPrefs(context).getString(PREF_SERVICE_ADDRESS, DEFAULT_SERVICE_ADDRESS);
    }

    public static void setServiceAddress(Context context, String address) {
        getPrefs(context).edit().putString(PREF_SERVICE_ADDRESS, address).commit();
    }
}
