/*
 * Checks the Encryption helper's two static calls. Encrypt followed by Decrypt with the same key
 * gives back the plain text, and a constant cipher string decrypts to the same text. Decrypting
 * that constant with another key fails with BadPaddingException.
 */
package com.braradex.braradex.webtv.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import javax.crypto.BadPaddingException;

import org.junit.Test;

public class EncryptionTest {

    /** "username=u;password=p" encrypted with the key "key". */
    private static final String CIPHER = "WmhAd5xhzb/3I2L0kJ67/gnxin8IHpzUVChq7/oqK/HOfq5Y8BTRMaiKCHLva0T3";

    @Test
    public void roundTripWithTheSameKey() throws Exception {
        String cipher = Encryption.Encrypt("username=u;password=p", "key");
        assertNotEquals("username=u;password=p", cipher);
        assertEquals("username=u;password=p", Encryption.Decrypt(cipher, "key"));
        // Decrypting the constant cipher, not only a fresh one, holds Encrypt's output format
        // steady across changes to the class.
        assertEquals("username=u;password=p", Encryption.Decrypt(CIPHER, "key"));
    }

    @Test
    public void anotherKeyIsRefused() {
        assertThrows(BadPaddingException.class, () -> Encryption.Decrypt(CIPHER, "other"));
    }
}
