package cn.jiguang.commons.core.constants;

/** The key of the cached config's cipher. */
public class CipherConfig {
    public static String key = "cfg:";
}
