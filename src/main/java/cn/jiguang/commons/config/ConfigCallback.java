package cn.jiguang.commons.config;

/** Receives a loaded config, or null when none could be had. */
public interface ConfigCallback {
    void onResult(Object result);
}
