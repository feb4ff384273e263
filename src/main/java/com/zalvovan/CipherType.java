/*
 * Names the two cipher types; getValue gives the constant's name, e.g. "RC4_40".
 */
package com.zalvovan;

public enum CipherType {
	RC4_40,
	AES_128_CBC;

	public String getValue() {
		return name();
	}
}
