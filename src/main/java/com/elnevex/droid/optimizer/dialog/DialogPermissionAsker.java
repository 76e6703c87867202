/*
 * Guides the user through granting usage access and runtime permissions, one step at a time. The
 * askWhat mode given to the constructor decides, in onCreate, which rows show and what Next does.
 * Each step restyles rows through changeTextViewLook and binds one listener to both Next and the
 * permissions row through setUpNextAction. Permissions come from the shared PermissionUtils list
 * and are requested on the context cast to Activity. The context must therefore be an Activity,
 * and the answer comes back there under MainActivity's request code.
 */
package com.elnevex.droid.optimizer.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.main.MainActivity;
import com.elnevex.droid.optimizer.utils.PermissionUtils;
import com.elnevex.droid.optimizer.utils.VersionUtils;
import com.elnevex.droid.optimizer.utils.ViewUtils;

public class DialogPermissionAsker extends Dialog {

	private TextView tvUsageStats,tvPermissions;
	private ImageView imgAllDone,imgPermissionsActive,imgUsageStatsActive;
	private Button btnNext;
	private LinearLayout liLaPermissions;
	/**
	 * Row states for changeTextViewLook. They are separate from the public mode constants below
	 * even though the values overlap.
	 */
	private static final int ACTIVE = 0;
	private static final int INACTIVE = 1;
	private static final int DONE = 2;
	/**
	 * One of ASK_BOTH, USAGE_STATS or PERMISSIONS. Any other value leaves Next and the permissions
	 * row without a listener.
	 */
	int askWhat;
	public View.OnClickListener clickBtnNextAction;
	public static final int ASK_BOTH = 0;
	public static final int USAGE_STATS = 1;
	public static final int PERMISSIONS = 2;
	Context context;
	
	public DialogPermissionAsker(Context context,int askWhat) {
		super(context);
		this.context=context;
		this.askWhat=askWhat;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_permission);
		// The title always uses the app name looked up for version ID 0.
		this.setTitle(VersionUtils.getAppName(context,0));
		setUpViews();
		setUpAskWhat(askWhat);
	}

	private void setUpViews() {
		tvUsageStats=(TextView) findViewById(R.id.tvUsageStats);
		tvPermissions=(TextView) findViewById(R.id.tvPermissions);
		// For versions other than 0, the fixed app name in the layout's permissions text is
		// replaced by the running application's name.
		if (VersionUtils.getCurrentVersion(context)!=0){
			String text = tvPermissions.getText().toString();
			text = text.replace("Droid Optimizer", VersionUtils.getApplicationName(context));
			tvPermissions.setText(text);
		}
		imgAllDone=(ImageView) findViewById(R.id.imgAllDone);
		imgPermissionsActive=(ImageView) findViewById(R.id.imgPermissionsActive);
		imgUsageStatsActive=(ImageView) findViewById(R.id.imgUsageStatsActive);
		btnNext=(Button) findViewById(R.id.btnNext);
		liLaPermissions=(LinearLayout) findViewById(R.id.liLaPermissions);
		
	}

	/**
	 * To set up what things to ask for.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void setUpAskWhat(int askWhat) {
		// Two-step flow, with usage access first and the permissions row shown as pending. The
		// first tap opens the system usage-access settings and, without waiting for a result,
		// swaps the row styles and rebinds Next. The second tap then requests the permissions and
		// closes the dialog.
		if (askWhat==ASK_BOTH){
			this.changeTextViewLook(ACTIVE, tvUsageStats, imgUsageStatsActive);
			this.changeTextViewLook(INACTIVE, tvPermissions, imgPermissionsActive);
			setUpNextAction(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
					context.startActivity(intent);
						DialogPermissionAsker.this.changeTextViewLook(INACTIVE, DialogPermissionAsker.this.tvUsageStats, DialogPermissionAsker.this.imgUsageStatsActive);
						DialogPermissionAsker.this.changeTextViewLook(ACTIVE, DialogPermissionAsker.this.tvPermissions, DialogPermissionAsker.this.imgPermissionsActive);
						DialogPermissionAsker.this.setUpNextAction(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Copies the shared list into an array of exactly its size. The
								// request code lets the Activity match the answer to this request.
								String[] permissions = new String[PermissionUtils.alPermissionsToBeAsked.size()]; 
								PermissionUtils.alPermissionsToBeAsked.toArray(permissions); 
								((Activity)context).requestPermissions(permissions, MainActivity.REQUEST_PERMISSIONS);
								DialogPermissionAsker.this.dismiss();	
							}
						});
				}
			});
		}else if (askWhat==DialogPermissionAsker.USAGE_STATS){
			// Usage-access-only mode. DONE hides the permissions row, and a single tap opens the
			// usage-access settings and closes the dialog.
			this.changeTextViewLook(ACTIVE, tvUsageStats, imgUsageStatsActive);
			this.changeTextViewLook(DONE, tvPermissions, imgPermissionsActive);
			setUpNextAction(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
					getContext().startActivity(intent);
					DialogPermissionAsker.this.dismiss();	
				}
			});
		}else if (askWhat==DialogPermissionAsker.PERMISSIONS){
			// Permissions-only mode: the usage row and its icon are hidden before the permissions
			// row is made active.
			imgUsageStatsActive.setVisibility(View.GONE);
			tvUsageStats.setVisibility(View.GONE);
			this.changeTextViewLook(ACTIVE, tvPermissions, imgPermissionsActive);
			setUpNextAction(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// When the shared list is null, nothing is requested and only a debug line is
					// logged. The dialog closes in either case.
					if (PermissionUtils.alPermissionsToBeAsked!=null){
					String[] permissions = new String[PermissionUtils.alPermissionsToBeAsked.size()]; 
					PermissionUtils.alPermissionsToBeAsked.toArray(permissions); 
					((Activity)context).requestPermissions(permissions, MainActivity.REQUEST_PERMISSIONS);
					}else{
						Log.d("%%%","asking .. no. is null");
						}
					DialogPermissionAsker.this.dismiss();
				}
			});
		}
		// The all-done image is hidden in every mode, including an unknown askWhat.
		imgAllDone.setVisibility(View.GONE);
	}

	
	/**
	 * To change look according change.
	 * Has done, active or inactive state.
	 * @param active
	 * @param tvChangedLook
	 * @param imgActive
	 */
	private void changeTextViewLook(int active, TextView tvChangedLook,
			ImageView imgActive) {
		// An unrecognised state changes neither colour nor icon, but the two ViewUtils calls below
		// still run.
		switch(active){
		case ACTIVE:
			tvChangedLook.setTextColor(context.getResources().getColor(R.color.black));
			imgActive.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_next_white) );
			break;
		case INACTIVE:
			tvChangedLook.setTextColor(context.getResources().getColor(R.color.white_grey));
			imgActive.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_permission_warning) );
			break;
		case DONE:
			tvChangedLook.setVisibility(View.GONE);
			imgActive.setVisibility(View.GONE);
			break;
		}
		ViewUtils.fadeInOrOutAlphaOnlyVisible(this.getContext(), tvChangedLook, true);// fade in but only if the views is visible 
		ViewUtils.fadeOutAndIn(this.getContext(), imgActive);
	}

	public Button getBtnNext() {
		return btnNext;
	}

	public LinearLayout getLiLaPermissions() {
		return liLaPermissions;
	}
	
	/**
	 * The same listener goes on the whole permissions row and on Next, so tapping either one
	 * advances. Each call replaces the earlier listener on both views.
	 */
	public void setUpNextAction(View.OnClickListener onClickListener){
		ViewUtils.fadeOutAndIn(this.getContext(), btnNext);
		liLaPermissions.setOnClickListener(onClickListener);
		btnNext.setOnClickListener(onClickListener);
		
	}
	
}
