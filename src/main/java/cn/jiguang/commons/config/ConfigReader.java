package cn.jiguang.commons.config;

import java.util.HashMap;
import java.util.Map;

/** Numeric settings by name, as a config request returns them. */
public class ConfigReader {
    private final Map<String, Long> values = new HashMap<>();

    public ConfigReader put(String key, long value) {
        values.put(key, value);
        return this;
    }

    public long getLong(String key) {
        Long value = values.get(key);
        return value == null ? 0L : value;
    }
}
