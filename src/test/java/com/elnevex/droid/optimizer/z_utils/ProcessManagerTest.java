/*
 * Builds a fake /proc tree in a temporary folder and checks that ProcessManager.getRunningApps
 * reads it. Each process gets a numbered folder with a NUL-separated cmdline and a status file
 * holding a Uid line. Only one entry may be reported as a running app.
 */
package com.elnevex.droid.optimizer.z_utils;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class ProcessManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void onlyAppProcessesWithAPackageNameCount() throws IOException {
		// Arguments follow the first NUL are dropped from the reported name.
		process("1200", "com.example.app\0--arg\0", 10050);
		process("1300", "com.example.app:remote\0", 10050); // a second process of an app
		process("400", "system_server\0", 1000);
		process("500", "com.android.phone\0", 1001); // a system uid
		process("1400", "/system/bin/sh\0", 10060);
		process("1500", "", 10070); // a zombie
		// A non-numeric folder like /proc/self must be skipped, not parsed as a pid.
		new File(tmp.getRoot(), "self").mkdir();

		List<ProcessManager.Process> apps = ProcessManager.getRunningApps(tmp.getRoot());

		// The second process of the same app, the low uids, the shell binary path and the empty
		// cmdline all leave just one entry.
		assertEquals(1, apps.size());
		assertEquals("com.example.app", apps.get(0).name);
		assertEquals(1200, apps.get(0).pid);
		assertEquals(10050, apps.get(0).uid);
	}

	private void process(String pid, String cmdline, int uid) throws IOException {
		File dir = new File(tmp.getRoot(), pid);
		dir.mkdir();
		write(new File(dir, "cmdline"), cmdline);
		// The four identical uid columns mirror the real, effective, saved and filesystem ids of a
		// status file.
		write(new File(dir, "status"), "Name:\tx\nState:\tS (sleeping)\nUid:\t" + uid + "\t" + uid + "\t" + uid + "\t" + uid + "\n");
	}

	private static void write(File file, String text) throws IOException {
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}
}
