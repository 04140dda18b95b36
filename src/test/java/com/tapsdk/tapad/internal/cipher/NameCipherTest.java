/*
 * Checks under Robolectric that a NameCipher built from four fixed strings turns a name into text
 * that hides it, and that the same instance restores it.
 */
package com.tapsdk.tapad.internal.cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class NameCipherTest {

    @Test
    public void encryptedNameDecryptsBack() throws Exception {
        NameCipher cipher = new NameCipher("com.example.app", "0123456789abcdef", "group", "name");

        String encrypted = cipher.encryptName("Foo");

        // The ciphertext must not contain the plain name.
        assertFalse(encrypted.contains("Foo"));
        // Decrypting with the same instance must give back the exact input.
        assertEquals("Foo", cipher.decryptSimpleName(encrypted));
    }
}
