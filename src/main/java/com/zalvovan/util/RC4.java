/*
 * Implements RC4: the constructor runs key scheduling over a 256-entry permutation, and rc4 XORs
 * data with the keystream. Because state, x and y carry over between calls, two 5-byte calls give
 * the same bytes as one 10-byte call. Decrypting needs a fresh instance with the same key, fed the
 * same data in order.
 */
package com.zalvovan.util;

import java.nio.charset.StandardCharsets;

/**
 * The RC4 stream cipher, keyed by the bytes of a text key; the same call encrypts and decrypts.
 */
public class RC4 {

	private final int[] state = new int[256];
	private int x = 0;
	private int y = 0;

	public RC4(String key) {
		byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
		if (keyBytes.length == 0 || keyBytes.length > 256) {
			throw new IllegalArgumentException("RC4 key must be 1 to 256 bytes long");
		}

		for (int i = 0; i < 256; i++) {
			state[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			// Key bytes repeat cyclically and are read unsigned; a 3-byte key uses byte i % 3.
			j = (j + state[i] + (keyBytes[i % keyBytes.length] & 0xFF)) & 0xFF;
			swap(i, j);
		}
	}

	public byte[] rc4(byte[] data) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			x = (x + 1) & 0xFF;
			y = (y + state[x]) & 0xFF;
			swap(x, y);
			out[i] = (byte) (data[i] ^ state[(state[x] + state[y]) & 0xFF]);
		}
		return out;
	}

	private void swap(int i, int j) {
		int t = state[i];
		state[i] = state[j];
		state[j] = t;
	}
}
