/*
 * Plain holder of public fields that the clean-up code fills and ResultInfo.setUpResultInfo reads;
 * the two lists start empty, so their sizes can be read without a null check.
 */
package com.elnevex.droid.optimizer.main.resultinfo;

import android.content.pm.ApplicationInfo;

import java.util.ArrayList;

/**
 * What a clean-up (or a look at the running apps) found, handed to the result panel.
 */
public class ResultInfoContainer {

	public ArrayList<String> closedApps = new ArrayList<String>();
	public ArrayList<ApplicationInfo> appsInfos = new ArrayList<ApplicationInfo>();
	/**
	 * Already formatted text that is shown as it is, like clearedCache and deletedFilesSize.
	 */
	public String newFreeRAM;
	public String clearedCache;
	public ArrayList<String> alDeletedFiles;
	public int deletedFiles;
	public String deletedFilesSize;
	/** Storage in bytes (MemoryUtils.setSpaceInfo). */
	public long internalStorageFree;
	public long internalStorageTotal;
	public long externalStorageFree;
	public long externalStorageTotal;
}
