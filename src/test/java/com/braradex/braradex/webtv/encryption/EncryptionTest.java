package com.braradex.braradex.webtv.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class EncryptionTest {

    @Test
    public void roundTripWithTheSameKey() throws Exception {
        String cipher = Encryption.Encrypt("username=u;password=p", "key");
        assertNotEquals("username=u;password=p", cipher);
        assertEquals("username=u;password=p", Encryption.Decrypt(cipher, "key"));
    }

    @Test
    public void anotherKeyDoesNotGiveThePlainText() {
        String plain = "username=u;password=p";
        String decrypted;
        try {
            decrypted = Encryption.Decrypt(Encryption.Encrypt(plain, "key"), "other");
        } catch (Exception e) {
            return;
        }
        assertNotEquals(plain, decrypted);
    }
}
