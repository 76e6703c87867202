/*
 * Stores privacy-policy acceptance as one boolean in a preferences file named after the package
 * plus a fixed suffix. For example, package com.example.app uses com.example.app.privacyprefs.
 */
package com.elnevex.general.Components.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtils {

    private static final String PREF_PRIVACY_ACCEPTED = "accepted";
    private static final String PREF_PRIVACY = ".privacyprefs";

    public static void setAcceptedPrivacyPolicy(Context context, boolean switchedOn){
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName()+PREF_PRIVACY, context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(PREF_PRIVACY_ACCEPTED, switchedOn);
        // commit writes synchronously, so a read right after sees the new value. A value that was
        // never set reads as false.
        prefsEditor.commit();
    }

    public static boolean hasAcceptedPrivacyPolicy(Context context){
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName()+PREF_PRIVACY, context.MODE_PRIVATE);
        return prefs.getBoolean(PREF_PRIVACY_ACCEPTED, false);
    }

}
