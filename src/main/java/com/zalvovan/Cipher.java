package com.zalvovan;

/**
 * The cipher settings that the core hands on: the type, the secret key and, for AES, the IV.
 */
public class Cipher {

	private CipherType cipherType;
	private String secretKey;
	private String aesInitialVector;

	public Cipher(CipherType cipherType, String secretKey, String aesInitialVector) {
		this.cipherType = cipherType;
		this.secretKey = secretKey;
		this.aesInitialVector = aesInitialVector;
	}

	public CipherType getCipherType() {
		return cipherType;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public String getAESInitialVector() {
		return aesInitialVector;
	}
}
