package com.zalvovan.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Block-cipher encryption of UTF-8 text with a text key and IV; the cipher text travels as hex
 * (CryptoUtil).
 */
public class SimpleCrypto {

	public static String encrypt(String plainText, CipherOption option) throws Exception {
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, option).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
		return CryptoUtil.bytes2Hex(encrypted);
	}

	public static String decrypt(String encryptedText, CipherOption option) throws Exception {
		byte[] decrypted = cipher(Cipher.DECRYPT_MODE, option).doFinal(CryptoUtil.hex2Bytes(encryptedText));
		return new String(decrypted, StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, CipherOption option) throws Exception {
		String transformation = option.getAlgorithm();
		// The JDK's providers know PKCS#7 padding of a 16-byte block only as PKCS5Padding.
		transformation = transformation.replace("PKCS7Padding", "PKCS5Padding");
		String algorithm = transformation.split("/")[0];

		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(mode,
				new SecretKeySpec(option.getKey().getBytes(StandardCharsets.UTF_8), algorithm),
				new IvParameterSpec(option.getInitialVector().getBytes(StandardCharsets.UTF_8)));
		return cipher;
	}
}
