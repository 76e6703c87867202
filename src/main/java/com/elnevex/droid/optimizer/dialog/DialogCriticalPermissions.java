/*
 * Shows one app's icon, name and critical-permissions text in a title-less dialog whose layout
 * follows the dark-design setting. The layout is set only in onCreate, so the caller must show or
 * create the dialog before calling setUpViews. A tap on the root layout or outside the dialog
 * closes it.
 */
package com.elnevex.droid.optimizer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.utils.SharedPrefsUtils;

public class DialogCriticalPermissions extends Dialog {
	
	private ImageView ivAppIcon;
	private TextView tvAppName;
	private TextView tvPermissions;
	private RelativeLayout reLaAll;
	private Context context;
	
	public DialogCriticalPermissions(Context context) {
		super(context);
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (SharedPrefsUtils.isDarkDesignActive(context))
			setContentView(R.layout.dialog_critical_permissions_dark);
		else
			setContentView(R.layout.dialog_critical_permissions);
		setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Looks the views up again on every call, so calling it again refills the dialog. findViewById
	 * returns null until onCreate has set the content view.
	 */
	public void setUpViews(Drawable appIcon,String appName,String sCriticalPermissions){
		ivAppIcon = (ImageView) findViewById(R.id.ivAppIcon);
		tvAppName = (TextView) findViewById(R.id.tvAppName);
		tvPermissions = (TextView) findViewById(R.id.tvPermissions);
		reLaAll = (RelativeLayout) findViewById(R.id.reLaAll);
		// App icon
		ivAppIcon.setImageDrawable(appIcon);
		tvAppName.setText(appName);
		tvPermissions.setText(sCriticalPermissions);
		reLaAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through onBackPressed, which cancels the dialog because it is cancelable.
				onBackPressed();
			}
		});
	}

	private Dialog getInstance(){
		return this;
	}
}
