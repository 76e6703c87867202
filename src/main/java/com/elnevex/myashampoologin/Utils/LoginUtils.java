/*
 * Validates the sign-in forms rule by rule and stops at the first rule that fails, so only one
 * message is ever shown. Registration runs the login checks first, then length and match.
 * showError always returns false, which lets every failing branch return its result directly.
 */
package com.elnevex.myashampoologin.Utils;

import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.elnevex.myashampoologin.R;

/**
 * Checks of the sign-in input. Each check writes its error into tvError and shows it.
 */
public class LoginUtils {

    /**
     * A five-character password is refused; six or more pass.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;

    /**
     * Registration input: a valid address, an acceptable password and the same password twice.
     */
    public static boolean isValidInput(Context context, String email, String password, String passwordRepeat, TextView tvError) {
        if (!validEmailAddressCheck(context, email, password, tvError)) {
            return false;
        }
        if (password.length() < MIN_PASSWORD_LENGTH) {
            return showError(context, tvError, R.string.login_error_password_short);
        }
        // Compared exactly, including case and spaces.
        if (!password.equals(passwordRepeat)) {
            return showError(context, tvError, R.string.login_error_passwords_differ);
        }
        return true;
    }

    /**
     * Login input: both fields filled and a valid address.
     */
    public static boolean validEmailAddressCheck(Context context, String email, String password, TextView tvError) {
        // Only empty strings fail here; a password made of spaces passes.
        if (email.isEmpty() || password.isEmpty()) {
            return showError(context, tvError, R.string.login_error_empty);
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return showError(context, tvError, R.string.login_error_email_invalid);
        }
        return true;
    }

    private static boolean showError(Context context, TextView tvError, int textId) {
        tvError.setText(context.getString(textId));
        tvError.setVisibility(View.VISIBLE);
        return false;
    }
}
