/*
 * Lists app processes by scanning the numeric directories of a proc tree. For each one it reads
 * the command line and the uid from the status file. It drops system uids and any name that is not
 * a dotted identifier, and returns the name, pid and uid of the rest. A process that ends or can't
 * be read during the scan is skipped, so the result is a best-effort snapshot.
 */
package com.elnevex.droid.optimizer.z_utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reads the running app processes from /proc: those of an app user (uid 10000 and up) whose name
 * looks like a package name.
 */
public class ProcessManager {

	private static final int FIRST_APPLICATION_UID = 10000;
	/**
	 * Needs at least two dot-separated parts, each starting with a letter: "com.app" matches,
	 * while "zygote" and "/system/bin/sh" don't.
	 */
	private static final Pattern PACKAGE_NAME = Pattern.compile("[a-zA-Z][\\w]*(\\.[a-zA-Z][\\w]*)+");

	public static class Process {

		public final String name;
		public final int pid;
		public final int uid;

		Process(String name, int pid, int uid) {
			this.name = name;
			this.pid = pid;
			this.uid = uid;
		}
	}

	public static List<Process> getRunningApps() {
		return getRunningApps(new File("/proc"));
	}

	/**
	 * Takes the directory to scan, so a tree other than /proc can be passed in. A missing or
	 * unlistable directory makes listFiles return null, and the result is an empty list.
	 */
	static List<Process> getRunningApps(File proc) {
		List<Process> processes = new ArrayList<Process>();
		File[] files = proc.listFiles();
		if (files == null) {
			return processes;
		}
		for (File dir : files) {
			// Only numeric names are process IDs; entries such as "self" are skipped.
			if (!dir.getName().matches("\\d+")) {
				continue;
			}
			try {
				String name = readFirstLine(new File(dir, "cmdline"));
				int uid = readUid(new File(dir, "status"));
				// A null name comes from an empty cmdline. The -1 from readUid also falls below
				// the app uid range, so both cases are dropped.
				if (name == null || uid < FIRST_APPLICATION_UID) {
					continue;
				}
				// the command line's arguments are separated by NUL characters
				int end = name.indexOf('\0');
				// For "com.app:remote" followed by a NUL and further arguments, this keeps
				// "com.app:remote", which the pattern then rejects because of the colon.
				name = (end >= 0 ? name.substring(0, end) : name).trim();
				if (PACKAGE_NAME.matcher(name).matches()) {
					processes.add(new Process(name, Integer.parseInt(dir.getName()), uid));
				}
			} catch (IOException e) {
				// the process ended meanwhile or may not be read
			} catch (NumberFormatException e) {
				// a status file without a readable uid
			}
		}
		return processes;
	}

	/**
	 * The real uid from the "Uid:" line of a status file; -1 when there is none.
	 */
	private static int readUid(File status) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(status));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("Uid:")) {
					// The Uid line lists several uids separated by whitespace, and the first one
					// is taken: "Uid:\t10057\t10057..." gives 10057.
					return Integer.parseInt(line.substring(4).trim().split("\\s+")[0]);
				}
			}
		} finally {
			reader.close();
		}
		return -1;
	}

	private static String readFirstLine(File file) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			return reader.readLine();
		} finally {
			reader.close();
		}
	}

}
