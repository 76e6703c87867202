/*
 * Adds keyboard and locale helpers on top of the general helpers, so callers reach both through
 * this one class.
 */
package com.elnevex.myashampoologin.Utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

/**
 * The login library's general helpers; the general library's (isOnline, getDpSize, ...) are
 * shared through the super class.
 */
public class GeneralUtils extends com.elnevex.general.Components.Utils.GeneralUtils {

    /**
     * Hides the soft keyboard shown for the given view. A null view (nothing focused) is ignored.
     */
    public static void hideKeyboard(Context context, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 puts no condition on hiding; the window token ties the request to the view's
        // window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The user's language (e.g. "en"), sent with a registration.
     */
    public static String getLocale() {
        // Returns only the language code, so a region such as the GB in en_GB is dropped.
        return Locale.getDefault().getLanguage();
    }
}
