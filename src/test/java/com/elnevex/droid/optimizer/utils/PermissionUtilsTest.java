/*
 * Checks that PermissionUtils.checkPermissionsToBeAsked collects the dangerous permissions the app
 * has not been granted into the static list alPermissionsToBeAsked, leaves out normal and granted
 * ones, and returns whether anything is left to ask.
 */
package com.elnevex.droid.optimizer.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PermissionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

	@Test
	public void asksForTheManifestsDangerousPermissionsNotGrantedYet() {
		Application app = RuntimeEnvironment.getApplication();
		// The storage permissions are registered as dangerous and INTERNET as normal, so INTERNET
		// must never be asked for.
		for (String name : new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.INTERNET }) {
			PermissionInfo info = new PermissionInfo();
			info.name = name;
			info.protectionLevel = name.equals(Manifest.permission.INTERNET) ? PermissionInfo.PROTECTION_NORMAL
					: PermissionInfo.PROTECTION_DANGEROUS;
			shadowOf(app.getPackageManager()).addPermissionInfo(info);
		}
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

		assertTrue(PermissionUtils.checkPermissionsToBeAsked(app));
		// READ_EXTERNAL_STORAGE is already granted and INTERNET is normal, which leaves only
		// WRITE_EXTERNAL_STORAGE.
		assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), PermissionUtils.alPermissionsToBeAsked);

		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertFalse(PermissionUtils.checkPermissionsToBeAsked(app));
		// The static list is rebuilt on each call, so once everything is granted it is empty and
		// the method returns false.
		assertTrue(PermissionUtils.alPermissionsToBeAsked.isEmpty());
	}
}
