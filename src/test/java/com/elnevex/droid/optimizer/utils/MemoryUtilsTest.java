/*
 * Checks how MemoryUtils formats byte counts into the largest fitting unit, and how it deletes a
 * directory tree while summing the freed bytes and listing each deleted file.
 */
package com.elnevex.droid.optimizer.utils;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class MemoryUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void formatSizeToStringTakesTheBiggestFittingUnit() {
		Locale locale = Locale.getDefault();
		// The default locale is forced to US so the decimal separator is '.', and it is restored
		// in finally so other tests are not affected.
		Locale.setDefault(Locale.US);
		try {
			assertEquals("0 B", MemoryUtils.formatSizeToString(0));
			assertEquals("1023 B", MemoryUtils.formatSizeToString(1023));
			// 1536 is 1.5 × 1024, so it prints in KB with one decimal. Whole values such as 5 MB
			// print without decimals.
			assertEquals("1.5 KB", MemoryUtils.formatSizeToString(1536));
			assertEquals("5 MB", MemoryUtils.formatSizeToString(5L * 1024 * 1024));
			// Negative sizes keep their sign and still pick a unit: -2048 gives -2 KB.
			assertEquals("-2 KB", MemoryUtils.formatSizeToString(-2048));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void deleteDirectoryDeletesEverythingAndReturnsTheBytesFreed() throws IOException {
		File dir = tmp.newFolder("junk");
		write(new File(dir, "a"), 10);
		File sub = new File(dir, "sub");
		sub.mkdir();
		write(new File(sub, "b"), 20);
		write(new File(sub, "c"), 5);
		assertEquals(3, MemoryUtils.getFilesCount(dir));

		ArrayList<String> deleted = new ArrayList<String>();
		// The return value is 10 + 20 + 5 = 35 bytes. Every file lands in the list, and the top
		// directory itself is removed.
		assertEquals(35, MemoryUtils.deleteDirectory(dir, deleted));
		assertFalse(dir.exists());
		assertEquals(3, deleted.size());
		// Counting a directory that no longer exists gives 0 rather than an error.
		assertEquals(0, MemoryUtils.getFilesCount(dir));
	}

	/**
	 * Writes the character 'x' the given number of times, so the file's length equals the count.
	 */
	private static void write(File file, int bytes) throws IOException {
		FileWriter writer = new FileWriter(file);
		for (int i = 0; i < bytes; i++) {
			writer.write('x');
		}
		writer.close();
	}
}
