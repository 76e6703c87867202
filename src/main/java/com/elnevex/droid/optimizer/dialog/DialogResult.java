/*
 * Builds a title-less result dialog that closes on a tap on its root layout or outside it, plus
 * helpers for its views. The static button helper needs no dialog instance: it checks whether any
 * activity can open the site address, then either wires the button to launch it or hides it. The
 * getters look views up in the layout set in onCreate, so they return useful views only once the
 * dialog has been created.
 */
package com.elnevex.droid.optimizer.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevex.droid.optimizer.R;

import java.util.List;

public class DialogResult extends Dialog {

	private static final String ashUrl = "http://www.optimizer-vendor.example/";

	public DialogResult  (Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before the content view is set, so this call has to
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.dialog_result);
		setCanceledOnTouchOutside(true);
		
		RelativeLayout reLaDialog = (RelativeLayout) findViewById(R.id.reLaAll);
		
		reLaDialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * Shows the button only if some activity resolves a view intent for the site. Otherwise it is
	 * set to GONE so it takes no layout space. Returns the same button.
	 */
	public static Button setUpBtnOpenBrowser(final Context context, Button btnOpenBrowser){

		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ashUrl));

		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		// An empty list means no installed activity handles the address, so the button is hidden
		// rather than failing on click.
		boolean browserActivityExists = list.size() > 0;

		if(browserActivityExists){
			btnOpenBrowser.setVisibility(View.VISIBLE);
			btnOpenBrowser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The set of handlers can change between the check and the click, so a missing
					// one still ends in a toast, not a crash.
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(context, context.getString(R.string.toast_no_browser_installed), Toast.LENGTH_LONG).show();
					}
				}
			});
		} else btnOpenBrowser.setVisibility(View.GONE);
		return btnOpenBrowser;
	}
	
	public TextView getTvResultInfoBig(){
		return (TextView) findViewById(R.id.tvInfoBig);
	}
	
	public ImageView getDialogIcon(){
		return (ImageView) findViewById(R.id.dialogIcon);
	}
}
