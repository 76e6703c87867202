/*
 * Sends a registration to the register path through the login task's post helper and reports back
 * on the main thread. The onPreExecute overload stores the views and the success callback and
 * reads the service address. onPostExecute then either runs the callback or shows the error
 * through the login task's showError.
 */
package com.elnevex.myashampoologin.Communication;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.elnevex.myashampoologin.Utils.SharedPrefsUtils;

import org.json.JSONObject;

/**
 * Registers an account at the sign-in service with address, password, repeated password, locale,
 * API key and customer category (the execute arguments in this order). On success it runs the
 * success runnable; otherwise the service's or a connection error shows in tvError.
 */
public class AsyncRegisterTask extends AsyncTask<String, Void, JSONObject> {

    private View progressView;
    private Runnable onSuccess;
    private TextView tvError;
    private String serviceAddress;

    public void onPreExecute(Activity activity, View progressView, Runnable onSuccess, TextView tvError) {
        this.progressView = progressView;
        this.onSuccess = onSuccess;
        this.tvError = tvError;
        serviceAddress = SharedPrefsUtils.getServiceAddress(activity);
        tvError.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // Values are matched to these names by position. Fewer execute arguments than names make
        // post return an empty object, and the connection error text is shown.
        return AsyncLoginTask.post(serviceAddress, "register", new String[]{"email", "password", "passwordRepeat",
                "locale", "apiKey", "customerCategoryName"}, params);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        progressView.setVisibility(View.GONE);
        if (result.optBoolean("success")) {
            onSuccess.run();
        } else {
            AsyncLoginTask.showError(tvError, result);
        }
    }
}
