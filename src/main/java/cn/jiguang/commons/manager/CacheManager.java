package cn.jiguang.commons.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Cached records by type; a query may take them out of the cache. */
public final class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();
    private final Map<Integer, List<Object>> cache = new HashMap<>();

    private CacheManager() {}

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addCache(int type, Object record) {
        cache.computeIfAbsent(type, k -> new ArrayList<>()).add(record);
    }

    public synchronized List queryCache(int type, boolean remove) {
        List<Object> records = cache.get(type);
        List<Object> copy = records == null ? new ArrayList<>() : new ArrayList<>(records);
        if (remove) cache.remove(type);
        return copy;
    }
}
