/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding under a key built from
 * KEY's UTF-8 bytes. encrypt goes text, UTF-8 bytes, cipher, hex; decrypt reverses each step, so
 * only output of encrypt decrypts cleanly.
 */
package com.ralnenix.lib;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密解密，用于把自动登录的密码加密后存入SharedPreferences。密文为十六进制字符串。
 */
public class DES {
	// 8字节密钥
	private static final String KEY = "rlx#car8";
	private static final String ALGORITHM = "DES/ECB/PKCS5Padding";

	private SecretKey getKey() throws Exception {
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		return keyFactory.generateSecret(new DESKeySpec(KEY.getBytes("UTF-8")));
	}

	public String encrypt(String str) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, getKey());
		// Padding rounds up to whole 8-byte blocks: a 3-byte input gives one block, 16 hex
		// characters.
		return byte2hex(cipher.doFinal(str.getBytes("UTF-8")));
	}

	public String decrypt(String str) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, getKey());
		return new String(cipher.doFinal(hex2byte(str)), "UTF-8");
	}

	private static String byte2hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF turns a negative byte into 0 to 255, so -1 becomes "ff"; a single
			// digit gets a leading 0 ("0a"), keeping two characters per byte.
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	private static byte[] hex2byte(String s) {
		// Two hex characters make each byte; an odd trailing character is dropped, and non-hex
		// text throws NumberFormatException.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}
}
