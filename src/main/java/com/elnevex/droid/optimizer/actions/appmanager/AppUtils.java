package com.elnevex.droid.optimizer.actions.appmanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppUtils {

	/**
	 * Opens the system's uninstall dialog for the package. The user decides there, so the app may
	 * still be installed afterwards (CleanUtils.checkIfReallyDeleted looks later).
	 */
	public static void deleteApp(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		context.startActivity(intent);
	}
}
