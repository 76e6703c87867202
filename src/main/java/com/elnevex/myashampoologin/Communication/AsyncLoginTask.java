/*
 * Runs the sign-in exchange off the main thread. The caller first passes in the views and activity
 * through the onPreExecute overload, which also reads the service address. execute then posts the
 * form, and onPostExecute handles the JSON answer on the main thread. post and showError are
 * package-level helpers that the register and token tasks reuse, so all three share one request
 * format and one error display.
 */
package com.elnevex.myashampoologin.Communication;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.elnevex.myashampoologin.R;
import com.elnevex.myashampoologin.Utils.SharedPrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Logs in at the sign-in service with address, password and API key (the execute arguments in
 * this order). On success it stores the token and the ad-free answer and finishes the activity;
 * otherwise the service's or a connection error shows in tvError.
 */
public class AsyncLoginTask extends AsyncTask<String, Void, JSONObject> {

    /**
     * In milliseconds, applied to both connecting and reading, so each phase gives up after about
     * 15 s.
     */
    private static final int TIMEOUT = 15000;

    private View progressView;
    private Activity activity;
    private TextView tvError;
    /**
     * Protected so the token-login subclass can post to the same service.
     */
    protected String serviceAddress;

    /**
     * Takes arguments, so the framework never calls it. The caller must call it before execute, or
     * onPostExecute meets null views.
     */
    public void onPreExecute(View progressView, Activity activity, TextView tvError) {
        this.progressView = progressView;
        this.activity = activity;
        this.tvError = tvError;
        serviceAddress = SharedPrefsUtils.getServiceAddress(activity);
        tvError.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        return post(serviceAddress, "login", new String[]{"email", "password", "apiKey"}, params);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        progressView.setVisibility(View.GONE);
        // optBoolean gives false for a missing key, so the empty object returned by a failed
        // request lands in the error branch.
        if (result.optBoolean("success")) {
            SharedPrefsUtils.setToken(activity, result.optString("token"));
            SharedPrefsUtils.setAdFree(activity, result.optBoolean("adFree"));
            activity.finish();
        } else {
            showError(tvError, result);
        }
    }

    static void showError(TextView tvError, JSONObject result) {
        // When there is no error field, as with the empty object from a failed connection, the
        // connection error text is shown.
        tvError.setText(result.optString("error", tvError.getContext().getString(R.string.login_error_connection)));
        tvError.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the named values form-encoded to the service's path and returns its JSON answer; an
     * empty answer when the service can't be reached.
     */
    static JSONObject post(String serviceAddress, String path, String[] names, String[] values) {
        try {
            StringBuilder body = new StringBuilder();
            // Names and values are paired by position: a password "p&q" is sent as
            // "password=p%26q", and a null value is sent empty. More names than values throws
            // inside the try, which returns an empty object.
            for (int i = 0; i < names.length; i++) {
                body.append(i > 0 ? "&" : "").append(names[i]).append('=')
                        .append(URLEncoder.encode(values[i] == null ? "" : values[i], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(serviceAddress + "/" + path).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Statuses of 400 and up are read from the error stream, so the service's JSON error
            // body reaches the caller instead of an IOException.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            // The \A delimiter makes next() return the whole body in one piece; an empty body
            // becomes "{}".
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String answer = scanner.hasNext() ? scanner.next() : "{}";
            scanner.close();
            connection.disconnect();
            return new JSONObject(answer);
        } catch (IOException | JSONException | RuntimeException e) {
            return new JSONObject();
        }
    }
}
