/*
 * Shows a privacy-policy consent dialog that neither the back key nor an outside touch can cancel.
 * The constructor builds the whole layout, so the dialog can be shown right after construction.
 * Within the dialog, it closes only through Accept with the confirmation box ticked, which stores
 * the acceptance in shared preferences and dismisses.
 */
package com.elnevex.droid.optimizer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.Toast;

import com.elnevex.droid.optimizer.R;
import com.elnevex.general.Components.Privacy.PrivacyPolicyActivity;
import com.elnevex.droid.optimizer.utils.SharedPrefsUtils;
import com.elnevex.droid.optimizer.utils.ViewUtils;

public class DialogPrivacy extends Dialog {

    CheckBox checkBoxConfirm;
    Context context;

    public DialogPrivacy(@NonNull Context context) {
        super(context);
        this.context=context;
        setUpDialog();
    }

    public void setUpDialog(){
        // Runs from the constructor, before any content is set, so requestWindowFeature still
        // precedes setContentView as the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy_policy);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        checkBoxConfirm = (CheckBox)findViewById(R.id.checkBoxConfirm);
        findViewById(R.id.btnOpenPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the policy screen on top while the consent dialog stays open behind it.
                Intent intent = new Intent(context,PrivacyPolicyActivity.class);
                context.startActivity(intent);
            }
        });
        findViewById(R.id.btnAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBoxConfirm.isChecked()){
                    SharedPrefsUtils.setAcceptedPrivacyPolicy(context,true);
                    dismiss();
                }else{
                    // With the box unticked, nothing is stored: a long toast shows the
                    // not-confirmed message and ViewUtils.bump is applied to the checkbox.
                    Toast.makeText( context , context.getString(R.string.not_confirmed_age) , Toast.LENGTH_LONG ).show();
                    ViewUtils.bump(context,checkBoxConfirm);
                }
            }
        });
    }

    private Dialog getThis(){
        return this;
    }
}
