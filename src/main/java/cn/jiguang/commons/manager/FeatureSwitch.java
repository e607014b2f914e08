package cn.jiguang.commons.manager;

/** The manager's view of the collection switches: the same switches as cn.jiguang.commons.config.FeatureSwitch. */
public final class FeatureSwitch {
    private static final FeatureSwitch INSTANCE = new FeatureSwitch();

    private FeatureSwitch() {}

    public static FeatureSwitch getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled(int id) {
        return cn.jiguang.commons.config.FeatureSwitch.getInstance().isEnabled(id);
    }
}
