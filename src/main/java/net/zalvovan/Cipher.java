/*
 * Holds a cipher kind, a key string and an initial-vector string, and encrypts or decrypts strings
 * with them. A second constructor copies these three values from a com.zalvovan.Cipher, matching
 * the cipher kind by its value. encrypt and decrypt pick RC4_40 or AES_128_CBC by the stored kind.
 * Any other kind, including null, yields null, as does any exception from building the RC4 object
 * or from the SimpleCrypto calls.
 */
package net.zalvovan;

import com.zalvovan.util.CipherOption;
import com.zalvovan.util.CryptoUtil;
import com.zalvovan.util.RC4;
import com.zalvovan.util.SimpleCrypto;

public class Cipher {

	private static final String AES_ALGORITHM = "AES/CBC/PKCS7Padding";
	
	private CipherType cipherType;
	private String secretKey;
	private String aesInitialVector;

	public Cipher(CipherType cipherType, String secretKey, String aesInitialVector) {
		this.cipherType = cipherType;
		this.secretKey = secretKey;
		this.aesInitialVector = aesInitialVector;
	}
	
	/**
	 * A null source leaves all three fields null, so encrypt and decrypt then return null.
	 */
	public Cipher(com.zalvovan.Cipher cipher) {
		if (cipher == null) {
			return;
		}
		
		cipherType = CipherType.valueOf(cipher.getCipherType().getValue());
		secretKey = cipher.getSecretKey();
		aesInitialVector = cipher.getAESInitialVector();
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Cipher{");
		buf.append("CipherType=").append(cipherType != null ? cipherType.getValue() : "null");
		buf.append(", SecretKey=").append(secretKey);
		buf.append(", AESInitialVector=").append(aesInitialVector);
		buf.append("}");

		return buf.toString();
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

	public String encrypt(String plainText) {
		
		String result = null;
		if (cipherType == CipherType.RC4_40) {
			RC4 rc4;
			try {
				rc4 = new RC4(secretKey);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
			// RC4 output is hex-encoded so the result is printable text; decrypt reverses this
			// with hex2Bytes before running RC4 again.
			byte[] resultByte = rc4.rc4(plainText.getBytes());
			result = CryptoUtil.bytes2Hex(resultByte);
		} else if (cipherType == CipherType.AES_128_CBC) {
			
			CipherOption opt = new CipherOption(AES_ALGORITHM, secretKey, aesInitialVector);
			try {
				result = SimpleCrypto.encrypt(plainText, opt);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		
		return result;
	}

	public String decrypt(String encryptedText) {
		
		String result = null;
		if (cipherType == CipherType.RC4_40) {
			RC4 rc4;
			try {
				rc4 = new RC4(secretKey);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
			byte[] resultByte = rc4.rc4(CryptoUtil.hex2Bytes(encryptedText));
			// The decrypted bytes are turned back into text with the platform default charset, the
			// same one getBytes used when encrypting.
			result = new String(resultByte);
		} else if (cipherType == CipherType.AES_128_CBC) {
			
			CipherOption opt = new CipherOption(AES_ALGORITHM, secretKey, aesInitialVector);
			try {
				result = SimpleCrypto.decrypt(encryptedText, opt);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		
		return result;
	}
	
}
