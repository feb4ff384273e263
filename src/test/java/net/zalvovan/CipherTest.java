/*
 * Checks Cipher in two modes: RC4 against a fixed key and text, and AES-128-CBC. The AES mode is
 * checked by a round trip, by decrypting its hex output with the JDK's AES/CBC/PKCS5Padding
 * cipher, and with a wrong key.
 */
package net.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.zalvovan.util.CryptoUtil;

import java.nio.charset.StandardCharsets;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CipherTest {

    /**
     * Sixteen ASCII characters give the 16-byte AES key and IV once encoded as UTF-8.
     */
    private static final String KEY = "0123456789abcdef";
    private static final String IV = "fedcba9876543210";

    @Test
    public void rc4GivesLowerCaseHexAndDecryptsBack() {
        // The published RC4 test vector: key "Key", plain text "Plaintext".
        Cipher cipher = new Cipher(CipherType.RC4_40, "Key", null);
        // Encrypt writes lower-case hex, and decrypt accepts the same bytes in upper case.
        assertEquals("bbf316e8d940af0ad3", cipher.encrypt("Plaintext"));
        assertEquals("Plaintext", cipher.decrypt("BBF316E8D940AF0AD3"));
    }

    @Test
    public void aesRoundTripsUtf8AndIsPlainCbcWithPkcs7Padding() throws Exception {
        // The Korean characters take three bytes each in UTF-8, so the text spans more than one
        // 16-byte block.
        String plain = "한글 text, 16+ bytes long";
        Cipher cipher = new Cipher(CipherType.AES_128_CBC, KEY, IV);
        String encrypted = cipher.encrypt(plain);
        assertEquals(plain, cipher.decrypt(encrypted));

        // PKCS5Padding pads to the 16-byte AES block here. A match therefore shows the hex is bare
        // CBC output with no extra framing.
        javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        jdk.init(javax.crypto.Cipher.DECRYPT_MODE,
                new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        byte[] decrypted = jdk.doFinal(CryptoUtil.hex2Bytes(encrypted));
        assertEquals(plain, new String(decrypted, StandardCharsets.UTF_8));
    }

    @Test
    public void aesWithAWrongKeyDoesNotGiveThePlainTextBack() {
        String encrypted = new Cipher(CipherType.AES_128_CBC, KEY, IV).encrypt("secret message");
        String decrypted = new Cipher(CipherType.AES_128_CBC, "ffffffffffffffff", IV).decrypt(encrypted);
        // Only inequality is asserted, so decrypt with the wrong key must return rather than
        // throw.
        assertNotEquals("secret message", decrypted);
    }
}
