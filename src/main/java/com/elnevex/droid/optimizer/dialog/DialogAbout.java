package com.elnevex.droid.optimizer.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.utils.GeneralUtils;
import com.elnevex.droid.optimizer.utils.SharedPrefsUtils;
import com.elnevex.droid.optimizer.utils.VersionUtils;

public class DialogAbout {
	
	/**
	 * Creates alert dialog
	 * with about details. 
	 * @param context
	 * @return
	 */
	public static boolean createAboutDialog(final Context context){			 
		// The title is the app name that VersionUtils looks up for the current version ID.
		return createAboutDialog(context, VersionUtils.getAppName(context, VersionUtils.getCurrentVersion(context)));
	}
	
	/**
	 * Creates alert dialog
	 * with about details. 
	 * @param context
	 * @param title
	 * @return
	 */
	public static boolean createAboutDialog(final Context context,String title){
		// Set the title and the message.
		AlertDialog.Builder alertDialogBuilder = DialogAlert.getAlertDialogBuilder(context,context.getString(R.string.about),"");
		// The message is empty because the real text goes into a TextView set as the builder's
		// view further down. In dark design the builder already holds an inflated layout, and that
		// later setView replaces it.
		alertDialogBuilder.setIcon(VersionUtils.getAppDrawableResID(VersionUtils.getCurrentVersion(context)));

		// Appended to the installed version name with an underscore; for example, a version name
		// of 5.2 yields "5.2_72".
		int versionID = 72; 
		
		// Kept as a SpannableString so that Linkify can attach URL spans to it in place.
		SpannableString about = new SpannableString(
		title +" "+ 
		getVersion(context)+"_"+versionID+"\n"+
		"Copyright \u00A9 1999-2019 \nVendor GmbH & Co. KG. \n" +
		"Sample Street 1  \n  00000 Sampletown \n Germany\n\n"+ 
		context.getString(R.string.all_rights_reserved)+"\n" +
		"www.vendor.example"+"\n\n"+
		context.getString(R.string.privacy_policy)+"\n"
		+GeneralUtils.getLinkToPrivacyPolicy()+"\n\n"
		+"Developed by: Alex Example \n"
		+"Designed by: Sam Sample "
		);
		TextView text = new TextView(context);
		// 24 dp converted to pixels for the screen density. It is used as left padding, and as
		// padding on all sides on old platforms.
		int padd = (int) GeneralUtils.getDpSize(context, 24);
		// Wraps the web addresses in the text in URL spans. LinkMovementMethod below is what makes
		// those spans react to taps.
		Linkify.addLinks(about, Linkify.WEB_URLS);
		text.setPadding(padd, 0, 0, 0);
		text.setText(about);
		
		text.setMovementMethod(LinkMovementMethod.getInstance());
		// This runs before the dark-design check, so in dark design the light grey colour set
		// below replaces the white text colour.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
	        text.setPadding(padd,padd, padd, padd);
			text.setTextColor(Color.WHITE);
		}
		if (SharedPrefsUtils.isDarkDesignActive(context)){
			text.setTextColor(context.getResources().getColor(R.color.light_grey));
		}
		alertDialogBuilder.setView(text);

		// Set the close button.
		alertDialogBuilder.setPositiveButton(R.string.close_btn_txt, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});                                            
		
		alertDialogBuilder.show();
		
		// The result is always false, whatever happened; the dialog is already showing at this
		// point.
		return false;
	}
	
	/**
	 * Help method to get version of the app.
	 * @param context
	 * @return
	 */
	private static String getVersion(Context context){
	// Reads the installed package's versionName through PackageManager with no extra flags. A
	// NameNotFoundException is only printed.
	PackageInfo pInfo = null;
	try {
	    pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	} catch (PackageManager.NameNotFoundException e) {
	    e.printStackTrace();
	}
	return pInfo.versionName;
	}
}
