/*
 * Turns bytes into single-line Base64 text and back; NO_WRAP keeps line breaks out, and decode
 * throws IllegalArgumentException on malformed text.
 */
package com.tapsdk.tapad.internal.cipher;

import android.util.Base64;

/**
 * Bytes to text and back, as Base64.
 */
public class ByteCodec {
    private static final ByteCodec INSTANCE = new ByteCodec();

    public static ByteCodec getInstance() {
        return INSTANCE;
    }

    public String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
