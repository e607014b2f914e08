package cn.jiguang.commons.app;

/** A config category name: letters, digits and underscores. */
public final class ValidationUtils {
    private ValidationUtils() {}

    public static boolean isValid(String value) {
        return value != null && value.matches("[A-Za-z0-9_]+");
    }
}
