package com.tapsdk.tapad.internal.cipher.impl;

import com.tapsdk.tapad.internal.cipher.ByteCodec;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the key's bytes as given (16, 24 or 32 characters). The cipher text is carried as
 * ByteCodec text, so it holds no '.'.
 */
public class AesCipher {
    public static String encrypt(String text, String key) throws Exception {
        return ByteCodec.getInstance().encode(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String text, String key) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(ByteCodec.getInstance().decode(text)), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
