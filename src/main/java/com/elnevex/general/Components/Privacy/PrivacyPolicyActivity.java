/*
 * Shows the privacy policy page in a WebView, or a no-internet notice while offline, retrying
 * until a connection appears. onResume sets isActive and starts loadPage. onPause clears the flag
 * and removes every pending message on the shared handler, so neither the retry nor the delayed
 * progress-bar hide runs while the activity is paused.
 */
package com.elnevex.general.Components.Privacy;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnevex.general.Components.Utils.GeneralUtils;
import com.elnevex.general.R;

public class PrivacyPolicyActivity extends AppCompatActivity {

    private WebView webView;
    private TextView tvNoInternet;
    private boolean isActive;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_privacy_policy);

        webView = (WebView) findViewById(R.id.webView);
        tvNoInternet = (TextView) findViewById(R.id.tvNoInternet);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // The zoom settings and this listener are applied again on each resume; setting them again
        // replaces the earlier values.
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadPage();

    }

    private void loadPage(){
        // Does nothing while the activity is paused.
        if(isActive){
            if(GeneralUtils.isOnline(this)){
                webView.loadUrl(GeneralUtils.getLinkToPrivacyPolicy());
                tvNoInternet.setVisibility(View.GONE);

                // The progress bar is hidden 300 ms after loadUrl is called, whether or not the
                // page has finished loading.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                    }
                }, 300);
            }else {
                tvNoInternet.setVisibility(View.VISIBLE);
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                // While offline, the check repeats every 1000 ms until a connection appears or
                // onPause clears isActive and drops the pending check.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        loadPage();
                    }
                }, 1000);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
        handler.removeCallbacksAndMessages(null);
    }

}
