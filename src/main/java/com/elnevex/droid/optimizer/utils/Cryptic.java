/*
 * Encrypts and decrypts one line of text with a repeating XOR key and Base64; decrypt(encrypt(s))
 * returns s, because XOR with the same key undoes itself.
 */
package com.elnevex.droid.optimizer.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Reversible encryption of a short text into one line: the UTF-8 bytes are XORed with a key and
 * written as Base64 without line breaks, so the result survives a write and readLine.
 */
public class Cryptic {

	private static final byte[] KEY = { 0x48, 0x65, 0x57, 0x01, 0x0D, 0x11, 0x24, 0x67 };

	public static String encrypt(String text) {
		try {
			// NO_WRAP keeps line breaks out of the output.
			return Base64.encodeToString(xor(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns null for null, e.g. the readLine of an empty file.
	 */
	public static String decrypt(String encrypted) {
		if (encrypted == null) {
			return null;
		}
		try {
			return new String(xor(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] xor(byte[] bytes) {
		for (int i = 0; i < bytes.length; i++) {
			// Changes the array in place; byte i uses the key byte at i modulo the key length, so
			// byte 9 uses the second key byte.
			bytes[i] ^= KEY[i % KEY.length];
		}
		return bytes;
	}

}
