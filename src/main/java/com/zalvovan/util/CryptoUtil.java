package com.zalvovan.util;

/**
 * Hex text for bytes: two lower-case digits a byte; hex2Bytes reads either case.
 */
public class CryptoUtil {

	public static String bytes2Hex(byte[] bytes) {
		StringBuilder buf = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			buf.append(Character.forDigit((b >> 4) & 0xF, 16));
			buf.append(Character.forDigit(b & 0xF, 16));
		}
		return buf.toString();
	}

	public static byte[] hex2Bytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
