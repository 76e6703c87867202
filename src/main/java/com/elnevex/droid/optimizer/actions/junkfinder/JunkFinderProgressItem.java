/*
 * Carries one progress report from the junk search to the file loader: the operation, SCANNING or
 * FINISHING, with the running counts of files scanned and junk files found so far.
 */
package com.elnevex.droid.optimizer.actions.junkfinder;

/**
 * Progress of a junk search, handed to the activity's file loader. Operation 0 is the scan (files
 * scanned and found), any other value the finishing step.
 */
public class JunkFinderProgressItem {

	public static final int SCANNING = 0;
	public static final int FINISHING = 1;

	public int currentOperation;
	public int filesScanned;
	public int filesFound;

	public JunkFinderProgressItem(int currentOperation, int filesScanned, int filesFound) {
		this.currentOperation = currentOperation;
		this.filesScanned = filesScanned;
		this.filesFound = filesFound;
	}
}
