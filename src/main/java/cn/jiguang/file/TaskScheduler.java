package cn.jiguang.file;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Delayed tasks by key: one pending task a key; a running task may schedule its own key again. */
public final class TaskScheduler {
    private static final TaskScheduler INSTANCE = new TaskScheduler();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final Map<String, ScheduledFuture<?>> tasks = new HashMap<>();

    private TaskScheduler() {}

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    public synchronized boolean hasTask(String key) {
        ScheduledFuture<?> task = tasks.get(key);
        return task != null && !task.isDone();
    }

    public synchronized void cancel(String key) {
        ScheduledFuture<?> task = tasks.remove(key);
        if (task != null) task.cancel(false);
    }

    public synchronized void schedule(final String key, final Runnable task, long delayMs) {
        cancel(key);
        final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
        self[0] = executor.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (TaskScheduler.this) {
                    if (tasks.get(key) == self[0]) tasks.remove(key);
                }
                task.run();
            }
        }, delayMs, TimeUnit.MILLISECONDS);
        tasks.put(key, self[0]);
    }
}
