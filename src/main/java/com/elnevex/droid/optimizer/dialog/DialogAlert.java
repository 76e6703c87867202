/*
 * Supplies the alert builder used for app dialogs and returns it unshown. With dark design on and
 * a platform that accepts a theme argument, it uses a dark-themed custom layout; otherwise it uses
 * a plain platform builder. The title is set in both cases.
 */
package com.elnevex.droid.optimizer.dialog;

import android.content.Context;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.utils.SharedPrefsUtils;

public class DialogAlert extends AlertDialog.Builder{
	
	public DialogAlert(Context context) {
		super(context);

	}

	
	public static android.app.AlertDialog.Builder getAlertDialogBuilder(Context context, String title, String message) {
		android.app.AlertDialog.Builder alert;
		// The Builder constructor that takes a theme needs Honeycomb, so older platforms keep the
		// default look even with dark design on.
		if (SharedPrefsUtils.isDarkDesignActive(context)&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			 LayoutInflater factory = LayoutInflater.from(context);
	         final View textEntryView = factory.inflate(R.layout.alert_dialog, null);
	         alert = new android.app.AlertDialog.Builder(context, R.style.DialogDark);
		     alert.setView(textEntryView);
		     TextView tvMessage = (TextView) textEntryView.findViewById(R.id.tvAlertDialogMessage);
		     // The message goes into the inflated layout's own TextView rather than through
		     // setMessage.
		     tvMessage.setText(message);
		}else{
			alert = new android.app.AlertDialog.Builder(context);
			alert.setMessage(message);
		}
		alert.setTitle(title);
		
		
		return alert;
		
	}
}
