/*
 * Runs the login screen. It reads an API key and customer category from the launching intent and
 * tries a silent token login on each resume. Otherwise the user can log in with email and
 * password, register, skip, or open an about screen. showLogin swaps two panels, the button row
 * and the input form, and the back key closes the form before it leaves the activity. Network work
 * goes to AsyncLoginTask or AsyncTokenLoginTask, each given the progress view, this activity and
 * an error TextView before execute, and only after an online check.
 */
package com.elnevex.myashampoologin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevex.general.Components.Includer;
import com.elnevex.myashampoologin.Communication.AsyncLoginTask;
import com.elnevex.myashampoologin.Communication.AsyncTokenLoginTask;
import com.elnevex.myashampoologin.Utils.GeneralUtils;
import com.elnevex.myashampoologin.Utils.LoginUtils;
import com.elnevex.myashampoologin.Utils.SharedPrefsUtils;
import com.elnevex.myashampoologin.Utils.ViewUtils;

public class LoginActivity extends Activity {

    private LinearLayout liLaLoginInput, liLaLoginButtons;
    private EditText edEmail, edPassword;
    /**
     * Empty unless the launching intent carries the extra; passed to every login and register
     * task.
     */
    private String apiKey = "";
    private String customerCategoryName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myashampoo_login);

        setUpViews();
        if(getIntent().hasExtra("elnevexApiKey"))
            apiKey = getIntent().getStringExtra("elnevexApiKey");

        if(getIntent().hasExtra("customerCategoryName"))
            customerCategoryName = getIntent().getStringExtra("customerCategoryName");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a stored token is tried again each time the screen comes back
        // to the front.
        autoLogin();
    }

    @Override
    public void onBackPressed() {
        // With the form open, back switches to the button row instead of leaving the activity.
        if(liLaLoginInput.getVisibility() == View.VISIBLE) {
          showLogin(null);
        }else{
            super.onBackPressed();
        }
    }

    private void setUpViews(){
        liLaLoginInput = (LinearLayout) findViewById(R.id.liLaLoginInput);
        liLaLoginButtons = (LinearLayout) findViewById(R.id.liLaLoginButtons);

        edEmail = (EditText) findViewById(R.id.edEmail);
        edPassword = (EditText) findViewById(R.id.edPassword);

        findViewById(R.id.btnShowPassword).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // showPassword always returns false, so the touch is not consumed and the button
                // keeps its normal handling.
                return showPassword(event);
            }
        });

        //set color editText
        ViewUtils.setColorEditText(this, edEmail, edPassword);
    }

    public void showLogin(View view){
        boolean inputVisible = liLaLoginInput.getVisibility() == View.VISIBLE;

        if(inputVisible){
            //hide keyboard
            GeneralUtils.hideKeyboard(this, getCurrentFocus());
            //swipe
            liLaLoginInput.setVisibility(View.GONE);
            // The form is hidden first and then both panels are animated; the else branch mirrors
            // this, making the form visible before it slides in.
            ViewUtils.slideOut(this, liLaLoginInput, false, true);
            ViewUtils.slideIn(this, liLaLoginButtons, true, false);
        }else{
            liLaLoginInput.setVisibility(View.VISIBLE);
            ViewUtils.slideIn(this, liLaLoginInput, false, true);
            ViewUtils.slideOut(this, liLaLoginButtons, true, false);
        }
    }

    /**
     * Has the View-parameter shape that android:onClick handlers need, and discards the private
     * method's result.
     */
    public void doLogin(View view){
        doLogin();
    }

    private boolean doLogin(){
        TextView tvError = (TextView) findViewById(R.id.tvErrorLogin);
        String email = edEmail.getText().toString();
        String password = edPassword.getText().toString();
        // Invalid input returns false before any network work starts.
        if(!LoginUtils.validEmailAddressCheck(this, email, password, tvError)){
            return false;
        }

        ViewUtils.setColorProgressBar((ProgressBar)findViewById(R.id.progressView), getResources().getColor(R.color.fuchsia));
        if(com.elnevex.general.Components.Utils.GeneralUtils.isOnline(this)) {
            AsyncLoginTask async = new AsyncLoginTask();
            async.onPreExecute(findViewById(R.id.progressView), this, tvError);
            async.execute(email, password, apiKey);
        }else{
            Toast.makeText(this, getResources().getString(R.string.offline), Toast.LENGTH_SHORT).show();
        }
        // true means only that validation passed, even when offline and no task was started.
        return true;
    }

    public void skipLogin(View view){
        // Skipping stores ad-free as false and closes the screen.
        SharedPrefsUtils.setAdFree(this, false);
        finish();
    }

    private void autoLogin(){
        String token = SharedPrefsUtils.getToken(this);
        TextView tvError = (TextView) findViewById(R.id.tvError);
        // A null or one-character token counts as no saved login, and the screen waits for manual
        // input.
        if(token!=null && token.length() > 1){
            // Offline with a token, the screen closes only if the ad-free flag was saved earlier;
            // otherwise it stays open.
            if(com.elnevex.general.Components.Utils.GeneralUtils.isOnline(this)) {
                AsyncTokenLoginTask async = new AsyncTokenLoginTask();
                async.onPreExecute(findViewById(R.id.progressView), this, tvError);
                async.execute(token, apiKey);
            }else{
                // offline but adFree saved
                if(SharedPrefsUtils.isAdFree(this)){
                    finish();
                }
            }

        }
    }

    private boolean showPassword(MotionEvent event){
        // Pressing shows the password as plain text and release masks it again; other actions,
        // such as ACTION_CANCEL, leave the current type.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            edPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }else if(event.getAction() == MotionEvent.ACTION_UP) {
            edPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        return false;
    }

    public void showInfo(View view){
        String furtherCredits = "";
        // Defaults used when the intent lacks the extras.
        int buildVersion = 1;

        Intent loginIntent = getIntent();
        if(loginIntent.hasExtra("appCredits"))
            furtherCredits = loginIntent.getStringExtra("appCredits");

        if(loginIntent.hasExtra("buildVersion"))
            buildVersion = loginIntent.getIntExtra("buildVersion", 1);

        Includer.showAbout(this, furtherCredits, buildVersion);
    }

    public void showRegister(View view){
        Intent registerIntent = RegisterActivity.createIntent(this, apiKey, customerCategoryName);
        startActivity(registerIntent);
    }

    /**
     * Uses the same extra keys that onCreate and showInfo read; customerCategory is stored under
     * customerCategoryName.
     */
    public static Intent createIntent(Context context, String appCredits, int buildVersion, String apiKey, String customerCategory) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("appCredits", appCredits);
        intent.putExtra("buildVersion", buildVersion);
        intent.putExtra("elnevexApiKey", apiKey);
        intent.putExtra("customerCategoryName", customerCategory);

        return intent;
    }

}
