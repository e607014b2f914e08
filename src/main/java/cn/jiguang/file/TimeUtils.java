package cn.jiguang.file;

import java.util.Date;

/** The current time. */
public final class TimeUtils {
    private TimeUtils() {}

    public static Date currentDate() {
        return new Date();
    }
}
