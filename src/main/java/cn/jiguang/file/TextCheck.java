package cn.jiguang.file;

/** Whether a text is null or empty. */
public final class TextCheck {
    private TextCheck() {}

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
