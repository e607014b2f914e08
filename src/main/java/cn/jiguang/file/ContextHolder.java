package cn.jiguang.file;

import android.content.Context;

/** The application context of the file module; its caller gives it once with init(). */
public final class ContextHolder {
    private static Context context;

    private ContextHolder() {}

    public static void init(Context context) {
        ContextHolder.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
