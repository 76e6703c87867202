/*
 * Reads RAM figures from ActivityManager and /proc/meminfo and storage figures from StatFs, and
 * counts or deletes files on disk. The RAM figures come in different units: getAvailableMemory
 * gives bytes and getTotalRam gives kB, and getFreeMemoryPercentage reconciles the two.
 * setSpaceInfo gathers the four storage numbers into one ResultInfoContainer, and
 * formatSizeToString turns any byte count into display text.
 */
package com.elnevex.droid.optimizer.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.elnevex.droid.optimizer.main.resultinfo.ResultInfoContainer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class MemoryUtils {

	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	/**
	 * Free RAM in bytes.
	 */
	public static long getAvailableMemory(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		return memoryInfo.availMem;
	}

	/**
	 * Total RAM in kB, the MemTotal line of /proc/meminfo; 0 when it cannot be read.
	 */
	public static long getTotalRam() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
			// The finally closes the reader also when the loop returns early on the MemTotal line.
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("MemTotal:")) {
						// Stripping every non-digit keeps only the number, e.g. "MemTotal:
						// 3891240 kB" gives 3891240; a line with no digits throws
						// NumberFormatException and the method returns 0.
						return Long.parseLong(line.replaceAll("[^0-9]", ""));
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Free RAM in percent of the total RAM.
	 */
	public static int getFreeMemoryPercentage(Context context) {
		long totalRam = getTotalRam();
		if (totalRam <= 0) {
			return 0;
		}
		// Bytes are divided by 1024 to match the kB of getTotalRam: 2,097,152 kB free of 4,194,304
		// kB total gives 50.
		return (int) Math.round(getAvailableMemory(context) / 1024d * 100d / totalRam);
	}

	/**
	 * Free bytes of the external (SD) storage.
	 */
	public static long getAvailableStorageSize() {
		return getAvailableSize(Environment.getExternalStorageDirectory());
	}

	public static long getTotalStorageSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The cast to long comes before the multiply so large volumes do not overflow int:
		// 1,000,000 blocks of 4096 bytes is 4,096,000,000, past Integer.MAX_VALUE.
		return (long) stat.getBlockCount() * stat.getBlockSize();
	}

	/**
	 * Free bytes of the internal data storage.
	 */
	public static long getAvailableInternalStorageSize() {
		return getAvailableSize(Environment.getDataDirectory());
	}

	public static long getTotalInternalStorageSize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return (long) stat.getBlockCount() * stat.getBlockSize();
	}

	private static long getAvailableSize(File path) {
		StatFs stat = new StatFs(path.getPath());
		// Available blocks are those an ordinary app may use, which can be fewer than all free
		// blocks.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}

	/**
	 * The storage figures for the storage result: free and total bytes of the internal and the
	 * external storage.
	 */
	public static ResultInfoContainer setSpaceInfo(Context context) {
		ResultInfoContainer resInfCon = new ResultInfoContainer();
		resInfCon.internalStorageFree = getAvailableInternalStorageSize();
		resInfCon.internalStorageTotal = getTotalInternalStorageSize();
		resInfCon.externalStorageFree = getAvailableStorageSize();
		resInfCon.externalStorageTotal = getTotalStorageSize();
		return resInfCon;
	}

	/**
	 * Number of files in a folder and all its subfolders; 1 for a single file, 0 when missing.
	 */
	public static int getFilesCount(File file) {
		// Directories themselves are not counted, only the files inside them; an unreadable
		// folder, where listFiles returns null, counts as 0.
		if (file.isDirectory()) {
			int count = 0;
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					count += getFilesCount(child);
				}
			}
			return count;
		}
		return file.exists() ? 1 : 0;
	}

	/**
	 * Deletes a folder with everything in it, or a single file, and returns the bytes freed. The
	 * paths of the deleted files go into alDeletedFiles unless it is null.
	 */
	public static long deleteDirectory(File path, ArrayList<String> alDeletedFiles) {
		long freed = 0;
		// Children go first because a folder can only be deleted once it is empty.
		if (path.isDirectory()) {
			File[] children = path.listFiles();
			if (children != null) {
				for (File child : children) {
					freed += deleteDirectory(child, alDeletedFiles);
				}
			}
			// The folder's own deletion adds nothing to the freed bytes, and its result is not
			// checked.
			path.delete();
		} else {
			// The length is read before deleting, since a deleted file reports 0; a file that
			// fails to delete is neither counted nor listed.
			long size = path.length();
			if (path.delete()) {
				freed += size;
				if (alDeletedFiles != null) {
					alDeletedFiles.add(path.getPath());
				}
			}
		}
		return freed;
	}

	/**
	 * A size in bytes as text with the biggest fitting unit, e.g. 1536 as "1.5 KB" and 0 as "0 B".
	 */
	public static String formatSizeToString(long size) {
		double value = size;
		int unit = 0;
		// Scaling stops at TB, so larger sizes stay in TB, e.g. "2048 TB"; Math.abs lets negative
		// sizes scale the same way.
		while (Math.abs(value) >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		// "0.##" prints at most two decimals and drops trailing zeros: 5,368,709,120 bytes gives
		// "5 GB".
		return new DecimalFormat("0.##").format(value) + " " + UNITS[unit];
	}

}
