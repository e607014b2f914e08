package cn.jiguang.commons.core.constants;

/** The file the active config is cached in. */
public class CacheConfig {
    public static String fileName = "active_config.dat";
}
