/*
 * Encrypts and decrypts strings with AES-CBC, using a key made from the first 16 bytes of the
 * SHA-256 of the constructor's string. encrypt draws a fresh random 16-byte IV on each call and
 * puts it before the cipher text ahead of Base64, so the same text encrypts differently each time.
 * decrypt splits the IV back off the decoded bytes, which only works with an instance built from
 * the same key string.
 */
package com.tech.bridgebetweencolleges.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * AES (CBC, PKCS5) keyed by the given string; text out is Base64 of IV + cipher text.
 */
public class UserKeyUtils {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private final SecretKeySpec key;

	public UserKeyUtils(String strKey) {
		// 128-bit key from the SHA-256 of the string
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("SHA-256").digest(strKey.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		// Keeping 16 of the 32 digest bytes gives an AES-128 key.
		key = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}

	public String encrypt(String text) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] enc = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		byte[] out = new byte[IV_LENGTH + enc.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(enc, 0, out, IV_LENGTH, enc.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	/** Nothing stored ("" or null) gives ""; text that was not made by encrypt throws. */
	public String decrypt(String text) throws Exception {
		if (text == null || text.length() == 0) {
			return "";
		}
		byte[] in = Base64.decode(text, Base64.NO_WRAP);
		// With PKCS5 padding the cipher text is at least one 16-byte block, so a decoded length of
		// 16 or less holds only an IV or less.
		if (in.length <= IV_LENGTH) {
			throw new IllegalArgumentException("not an encrypted text");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, IV_LENGTH));
		byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
		return new String(plain, StandardCharsets.UTF_8);
	}
}
