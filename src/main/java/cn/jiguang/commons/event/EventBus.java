package cn.jiguang.commons.event;

import java.util.ArrayList;
import java.util.List;

/** Hands events (an id and its data) to the listeners the caller registers. */
public final class EventBus {
    public interface Listener {
        void onEvent(int id, Object data);
    }

    private static final EventBus INSTANCE = new EventBus();
    private final List<Listener> listeners = new ArrayList<>();

    private EventBus() {}

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Listener listener) {
        listeners.add(listener);
    }

    public void post(int id, Object data) {
        List<Listener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (Listener listener : copy) listener.onEvent(id, data);
    }
}
