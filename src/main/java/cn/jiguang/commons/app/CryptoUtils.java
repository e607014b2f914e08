package cn.jiguang.commons.app;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** The request body cipher: the text XORed with a fixed key, then Base64 (or only Base64 when not secure). */
public final class CryptoUtils {
    private static final byte[] KEY = "jiguang".getBytes(StandardCharsets.UTF_8);

    private CryptoUtils() {}

    private static byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }

    public static String encrypt(String text, boolean secure) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(secure ? xor(bytes) : bytes, Base64.NO_WRAP);
    }

    public static String decrypt(String text, boolean secure) {
        byte[] bytes = Base64.decode(text, Base64.NO_WRAP);
        return new String(secure ? xor(bytes) : bytes, StandardCharsets.UTF_8);
    }
}
