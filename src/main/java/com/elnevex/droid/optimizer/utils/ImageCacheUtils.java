/*
 * Turns an app's launcher icon into a fixed-size square bitmap, falling back to the system's
 * default activity icon on any failure. The size comes from GeneralUtils.getDpSize for
 * ICON_SIZE_DP, and the loaded icon is drawn onto a fresh canvas of that size.
 */
package com.elnevex.droid.optimizer.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageCacheUtils {

	private static final int ICON_SIZE_DP = 48;

	/**
	 * The app's icon as a small bitmap, so many of them can be kept in memory; the system's
	 * default icon when the app's icon cannot be loaded.
	 */
	public static Drawable getSaveAppIcon(PackageInfo packageInfo, Context context, PackageManager pm) {
		try {
			Drawable icon = packageInfo.applicationInfo.loadIcon(pm);
			int size = (int) GeneralUtils.getDpSize(context, ICON_SIZE_DP);
			// ARGB_8888 uses 4 bytes a pixel, so a 144-pixel square costs 82,944 bytes whatever
			// the size of the source icon.
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			icon.setBounds(0, 0, size, size);
			icon.draw(new Canvas(bitmap));
			return new BitmapDrawable(context.getResources(), bitmap);
		} catch (Exception e) {
			return pm.getDefaultActivityIcon();
		} catch (OutOfMemoryError e) {
			// OutOfMemoryError is an Error, not an Exception, so the first catch cannot take it; a
			// failed bitmap allocation lands here.
			return pm.getDefaultActivityIcon();
		}
	}

}
