/*
 * Reuses the whole login flow and changes only the posted path and fields. A successful answer
 * therefore stores the returned token and ad-free flag and finishes the activity.
 */
package com.elnevex.myashampoologin.Communication;

/**
 * Logs in at the sign-in service with a stored token and the API key (the execute arguments in
 * this order); the answer is handled as the login's.
 */
public class AsyncTokenLoginTask extends AsyncLoginTask {

    @Override
    protected org.json.JSONObject doInBackground(String... params) {
        return post(serviceAddress, "tokenlogin", new String[]{"token", "apiKey"}, params);
    }
}
