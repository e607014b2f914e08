package cn.jiguang.commons.config;

import java.util.HashSet;
import java.util.Set;

/** Collection switches by id; all on unless the caller turns one off. */
public final class FeatureSwitch {
    private static final FeatureSwitch INSTANCE = new FeatureSwitch();
    private final Set<Integer> disabled = new HashSet<>();

    private FeatureSwitch() {}

    public static FeatureSwitch getInstance() {
        return INSTANCE;
    }

    public synchronized void setEnabled(int id, boolean enabled) {
        if (enabled) disabled.remove(id); else disabled.add(id);
    }

    public synchronized boolean isEnabled(int id) {
        return !disabled.contains(id);
    }
}
