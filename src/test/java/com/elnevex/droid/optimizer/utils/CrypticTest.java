/*
 * Checks that Cryptic.encrypt hides the plain text, that its output still reads back as one line
 * written to and read from a file, and that decrypt restores the original text and passes null
 * through as null.
 */
package com.elnevex.droid.optimizer.utils;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class CrypticTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void encryptedTextSurvivesAFileLineAndDecryptsBack() throws Exception {
		// The sample holds a newline, non-ASCII letters and 200 extra characters. The encrypted
		// form must still come back in full from a single readLine.
		String text = "com.example.app#com.android.vending;\nüß" + new String(new char[200]).replace('\0', 'x');
		String encrypted = Cryptic.encrypt(text);
		assertFalse(encrypted.contains("com.example"));

		File file = tmp.newFile("remapp.s");
		BufferedWriter writer = new BufferedWriter(new FileWriter(file));
		writer.write(encrypted);
		writer.newLine();
		writer.close();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String line = reader.readLine();
		reader.close();

		assertEquals(text, Cryptic.decrypt(line));
		// Decrypting null returns null and does not throw.
		assertNull(Cryptic.decrypt(null));
	}
}
