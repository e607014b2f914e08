package cn.jiguang.commons.app;

import android.content.Context;

/** The application context the library works in; its caller gives it once with init(). */
public final class AppContext {
    private static Context context;

    private AppContext() {}

    public static void init(Context context) {
        AppContext.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
