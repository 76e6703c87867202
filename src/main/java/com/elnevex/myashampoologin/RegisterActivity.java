/*
 * Collects email, password and repeated password, validates them through LoginUtils, and starts
 * AsyncRegisterTask with the locale, API key and customer category from the launching intent.
 * doRegister copies the input into fields before register runs, and those fields feed both
 * validation and the task. The Runnable handed to the task swaps the form for a success panel
 * whose text was filled with the email before the task started.
 */
package com.elnevex.myashampoologin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevex.myashampoologin.Communication.AsyncRegisterTask;
import com.elnevex.myashampoologin.Utils.GeneralUtils;
import com.elnevex.myashampoologin.Utils.LoginUtils;
import com.elnevex.myashampoologin.Utils.ViewUtils;

public class RegisterActivity extends AppCompatActivity {

    private EditText edRegisterEmail, edRegisterPassword, edRegisterPasswordRepeat;
    private TextView tvInfo, tvError;
    private LinearLayout liLaRegister, liLaSuccessInfo;
    private Button btnBack;
    /**
     * email and password start as null; doRegister sets all three input fields before register
     * reads them.
     */
    private String password, passwordRepeat = "", apiKey = "";
    private String email;
    private String customerCategoryName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myashampoo_register);

        if(getIntent().hasExtra("elnevexApiKey")){
            apiKey = getIntent().getStringExtra("elnevexApiKey");
        }
        if(getIntent().hasExtra("customerCategoryName")){
            customerCategoryName = getIntent().getStringExtra("customerCategoryName");
        }

        findViews();
    }

    private void findViews() {
        tvError = (TextView) findViewById(R.id.tvError);

        edRegisterEmail = (EditText) findViewById(R.id.edRegisterEmail);
        edRegisterPassword = (EditText) findViewById(R.id.edRegisterPassword);
        edRegisterPasswordRepeat = (EditText) findViewById(R.id.edRegisterPasswordRepeat);

        liLaRegister = (LinearLayout) findViewById(R.id.liLaRegister);
        liLaSuccessInfo = (LinearLayout) findViewById(R.id.liLaSuccessInfo);

        btnBack = (Button) findViewById(R.id.btnBack);
        tvInfo = (TextView) findViewById(R.id.tvInfo);

        //set color progress bar
        ViewUtils.setColorProgressBar((ProgressBar) findViewById(R.id.progressView), getResources().getColor(R.color.fuchsia));
        //set color editText
        ViewUtils.setColorEditText(this, edRegisterEmail, edRegisterPassword, edRegisterPasswordRepeat);
    }

    public void doRegister(View view) {
        email = edRegisterEmail.getText().toString();
        password = edRegisterPassword.getText().toString();
        passwordRepeat = edRegisterPasswordRepeat.getText().toString();
        // The field itself is passed, so the parameter of register equals customerCategoryName on
        // this path.
        register(customerCategoryName);
    }


    /**
     * Validates the input and starts the registration.
     *
     * @param customerCategoryName
     * @return    whether the input was valid
     */
    public boolean register(String customerCategoryName){
        //hide keyboard
        GeneralUtils.hideKeyboard(this, edRegisterEmail);
        // Validation reads the fields set by doRegister, not the parameter, so calling register
        // directly uses whatever those fields last held.
        if(!isValidInput()) {
            return false;
        }
        // The text is set before the task starts, so it is ready whenever the success panel is
        // shown.
        setUpConfirmationText(email);
        startRegisterTask(customerCategoryName);

        return true;
    }

    private boolean isValidInput(){
        boolean valid = LoginUtils.isValidInput(this, email, password,
                passwordRepeat, tvError);
        if (!valid) {
            return false;
        }
        return true;
    }

    private void setUpConfirmationText(String email) {
        String confirmText = getString(R.string.confirm_email);
        tvInfo.setText(confirmText.replace("USERMAIL", email));
    }

    /**
     * Runs only through the task's Runnable; it also hides tvError, clearing any earlier error.
     */
    private void changeVisibility() {
        tvError.setVisibility(View.GONE);
        liLaRegister.setVisibility(View.GONE);
        btnBack.setVisibility(View.GONE);
        liLaSuccessInfo.setVisibility(View.VISIBLE);
    }

    public void doFinish(View view) {
        finish();
    }

    private void startRegisterTask(final String customerCategoryName) {
        if(com.elnevex.general.Components.Utils.GeneralUtils.isOnline(this)) {
            AsyncRegisterTask async = new AsyncRegisterTask();
            async.onPreExecute(this, findViewById(R.id.reLaProgressView), new Runnable() {
                @Override
                public void run() {
                    changeVisibility();
                }
            }, tvError);
            // Argument order: email, password, repeat, locale, apiKey, category.
            async.execute(email, password, passwordRepeat, GeneralUtils.getLocale(), apiKey, customerCategoryName);
        }else{
            // Offline, no task starts and the form stays as it was, yet register has already
            // returned true.
            Toast.makeText(this, getResources().getString(R.string.offline), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Uses the same extra keys that onCreate reads.
     */
    public static Intent createIntent(Context context, String apiKey, String customerCategory) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("elnevexApiKey", apiKey);
        intent.putExtra("customerCategoryName", customerCategory);
        return intent;
    }

}
