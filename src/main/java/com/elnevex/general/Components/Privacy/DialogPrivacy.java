/*
 * Shows a privacy dialog that stays open until the user checks a confirmation box and presses
 * accept. setUpDialog must run before show(). It inflates the layout and wires two buttons: one
 * opens PrivacyPolicyActivity, and the other stores the acceptance through SharedPrefsUtils,
 * closes the dialog and runs the caller's callback.
 */
package com.elnevex.general.Components.Privacy;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.Toast;

import com.elnevex.general.Components.Utils.SharedPrefsUtils;
import com.elnevex.general.Components.Utils.ViewUtils;
import com.elnevex.general.R;

public class DialogPrivacy extends Dialog{

    private Context context;
    private CheckBox checkBoxConfirm;

    public DialogPrivacy(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Call this before show(). requestWindowFeature must run before setContentView, or Android
     * throws. The callback, if not null, runs only after an accept with the box checked.
     */
    public void setUpDialog(final Runnable callback){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy_policy);
        // With back press and outside taps both disabled, a checked accept is the only way this
        // class closes the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        checkBoxConfirm = (CheckBox) findViewById(R.id.checkBoxConfirm);

        findViewById(R.id.btnOpenPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                context.startActivity(intent);
            }
        });

        findViewById(R.id.btnAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkBoxConfirm.isChecked()){
                    // The flag is committed before dismiss and the callback run, so
                    // hasAcceptedPrivacyPolicy already returns true inside the callback.
                    SharedPrefsUtils.setAcceptedPrivacyPolicy(context, true);
                    getThis().dismiss();
                    if (callback != null) {
                        callback.run();
                    }
                }else{
                    // With the box unchecked the dialog stays open, a toast is shown and
                    // ViewUtils.bump is applied to the checkbox.
                    Toast.makeText(context, context.getString(R.string.not_confirmed_age), Toast.LENGTH_LONG).show();
                    ViewUtils.bump(context, checkBoxConfirm);
                }
            }
        });
    }

    /**
     * Returns this dialog, for use inside the listeners.
     */
    private Dialog getThis(){
        return this;
    }

}
