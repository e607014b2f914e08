package cn.jiguang.log;

import android.util.Log;

/** The file and monitor modules' log: Android's log under the caller's tag. */
public final class Logger {
    private Logger() {}

    public static void debug(String tag, String msg) { Log.d(tag, msg); }

    public static void i(String tag, String msg) { Log.i(tag, msg); }

    public static void warn(String tag, String msg) { Log.w(tag, msg); }

    public static void error(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
}
