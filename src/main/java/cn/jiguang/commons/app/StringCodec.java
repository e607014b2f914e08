package cn.jiguang.commons.app;

import java.nio.charset.StandardCharsets;

/** Turns the bytes of a string constant back into text. */
public final class StringCodec {
    private StringCodec() {}

    public static String decodeBytes(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
