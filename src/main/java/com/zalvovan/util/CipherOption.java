package com.zalvovan.util;

/**
 * What SimpleCrypto needs for one call: the transformation, the key and the IV, as text.
 */
public class CipherOption {

	private String algorithm;
	private String key;
	private String initialVector;

	public CipherOption(String algorithm, String key, String initialVector) {
		this.algorithm = algorithm;
		this.key = key;
		this.initialVector = initialVector;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public String getKey() {
		return key;
	}

	public String getInitialVector() {
		return initialVector;
	}
}
