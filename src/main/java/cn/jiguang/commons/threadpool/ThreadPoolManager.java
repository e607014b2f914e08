package cn.jiguang.commons.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** The library's executors: a light one, a network one, and a scheduler for delayed work. */
public final class ThreadPoolManager {
    public enum PoolType { LIGHT_TASK, NETWORK }

    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    private final ExecutorService light = Executors.newSingleThreadExecutor();
    private final ExecutorService network = Executors.newFixedThreadPool(2);
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    private ThreadPoolManager() {}

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task, PoolType type) {
        (type == PoolType.NETWORK ? network : light).execute(task);
    }

    public void schedule(Runnable task, long delayMs) {
        scheduler.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }
}
