/*
 * Builds the list of storages: the primary external storage first, if mounted, then every extra
 * mount found in /proc/mounts. Each StorageInfo carries its path, read-only and removable flags
 * and a number that getDisplayName uses to label SD cards. addSecondaryStorages reads the mount
 * table line by line and numbers each new card from the removable entries already in the list.
 */
package com.elnevex.droid.optimizer.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The storages files can be searched on: the primary external storage and any secondary (SD)
 * storage that the system's mount table (/proc/mounts) holds.
 */
public class StorageUtils {

	public static class StorageInfo {

		public final String path;
		public final boolean readonly;
		public final boolean removable;
		/** 0 for the primary storage, 1, 2, ... for the secondary ones. */
		public final int number;

		StorageInfo(String path, boolean readonly, boolean removable, int number) {
			this.path = path;
			this.readonly = readonly;
			this.removable = removable;
			this.number = number;
		}

		/**
		 * A non-removable storage is always "Internal storage" whatever its number; removable
		 * number 1 is "SD card" and number 3 is "SD card 3".
		 */
		public String getDisplayName() {
			StringBuilder name = new StringBuilder();
			if (!removable) {
				name.append("Internal storage");
			} else if (number > 1) {
				name.append("SD card ").append(number);
			} else {
				name.append("SD card");
			}
			if (readonly) {
				name.append(" (read only)");
			}
			return name.toString();
		}
	}

	public static List<StorageInfo> getStorageList() {
		List<StorageInfo> list = new ArrayList<StorageInfo>();
		String primaryPath = Environment.getExternalStorageDirectory().getPath();
		String state = Environment.getExternalStorageState();
		// A storage in any other state, such as unmounted or removed, is left out of the list.
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			boolean removable = Environment.isExternalStorageRemovable();
			// A removable primary storage takes number 1, so the first secondary card found
			// becomes 2.
			list.add(new StorageInfo(primaryPath, Environment.MEDIA_MOUNTED_READ_ONLY.equals(state), removable,
					removable ? 1 : 0));
		}
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"));
			try {
				addSecondaryStorages(reader, primaryPath, list);
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// If the mount table cannot be read, the list still holds the primary storage.
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * A line of the mount table is a secondary storage when its device is a vold block device or
	 * its mount point lies in /storage/, except the emulated (primary) storage and system mounts.
	 */
	static void addSecondaryStorages(BufferedReader mounts, String primaryPath, List<StorageInfo> list)
			throws IOException {
		String line;
		while ((line = mounts.readLine()) != null) {
			// A mount line holds device, mount point, file system type and options, separated by
			// spaces; lines with fewer than four fields are skipped.
			String[] tokens = line.split(" ");
			if (tokens.length < 4) {
				continue;
			}
			String device = tokens[0];
			String mountPoint = tokens[1];
			if (!device.startsWith("/dev/block/vold/") && !mountPoint.startsWith("/storage/")) {
				continue;
			}
			if (mountPoint.equals(primaryPath) || mountPoint.contains("emulated") || mountPoint.startsWith("/storage/self")
					|| mountPoint.contains("/secure") || mountPoint.contains("/asec") || mountPoint.contains("/obb")
					|| mountPoint.contains("media_rw")) {
				continue;
			}
			// The options field is comma-separated; "ro" among them marks the mount read only, as
			// in "ro,nosuid" but not "rw,nosuid".
			boolean readonly = Arrays.asList(tokens[3].split(",")).contains("ro");
			int number = 1;
			// The number is one more than the removable storages already listed: after a
			// non-removable primary the first card gets 1 and the next 2.
			for (StorageInfo storage : list) {
				if (storage.removable) {
					number++;
				}
			}
			list.add(new StorageInfo(mountPoint, readonly, true, number));
		}
	}

}
