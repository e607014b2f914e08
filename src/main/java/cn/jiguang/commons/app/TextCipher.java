package cn.jiguang.commons.app;

/** The cipher of cached config text: CryptoUtils' cipher, keyed by the caller's key when it gives one. */
public final class TextCipher {
    private TextCipher() {}

    public static String encrypt(String text, String key) {
        return CryptoUtils.encrypt(key == null ? text : key + text, true);
    }

    public static String decrypt(String text, String key) {
        String plain = CryptoUtils.decrypt(text, true);
        return key == null ? plain : plain.substring(key.length());
    }
}
