package cn.jiguang.commons.throttle;

import java.util.HashSet;
import java.util.Set;

import cn.jiguang.commons.threadpool.ThreadPoolManager;

/** Keeps requests of a tag apart by an interval; a deferred request runs once when the interval has passed. */
public final class RequestThrottle {
    private static final Set<String> deferred = new HashSet<>();

    private RequestThrottle() {}

    public static boolean isIntervalElapsed(String tag, long lastMs, long intervalMs) {
        return System.currentTimeMillis() - lastMs >= intervalMs;
    }

    /** Takes the runnable (true) to run it when the interval has passed, unless one is already waiting for this tag. */
    public static synchronized boolean deferUntilElapsed(final String tag, long lastMs, long intervalMs, final Runnable task) {
        if (isIntervalElapsed(tag, lastMs, intervalMs) || !deferred.add(tag)) return false;
        ThreadPoolManager.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (RequestThrottle.class) {
                    deferred.remove(tag);
                }
                task.run();
            }
        }, lastMs + intervalMs - System.currentTimeMillis());
        return true;
    }

    public static synchronized void recordRequest(String tag) {
        deferred.remove(tag);
    }
}
