/*
 * Base for loaders that fetch a config over HTTP, keep the raw reply in an app file, and hold the
 * parsed value in memory. Subclasses supply init, parameters, request building, parsing,
 * validation and a default. requestAsync hands work to ConfigDispatchTask on the network pool;
 * dispatchConfig lets one caller at a time reach the network through requestInProgress, queues the
 * rest, and answers them with whatever cachedValue holds afterwards. The last request time is kept
 * in preferences under cachePrefix so throttling survives restarts.
 */
package cn.jiguang.commons.config;

import android.text.TextUtils;

import cn.jiguang.commons.app.FileUtils;
import cn.jiguang.commons.app.NetworkUtils;
import cn.jiguang.commons.app.PrefsCache;
import cn.jiguang.commons.log.Logger;
import cn.jiguang.commons.net.HttpClient;
import cn.jiguang.commons.net.HttpRequest;
import cn.jiguang.commons.net.HttpResponse;
import cn.jiguang.commons.threadpool.ThreadPoolManager;
import cn.jiguang.commons.throttle.RequestThrottle;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public abstract class ConfigLoader {
    /**
     * Tried in list order by requestFromNetwork; the base class never adds to it, so subclasses
     * must fill it.
     */
    protected final CopyOnWriteArrayList<String> configUrls = new CopyOnWriteArrayList<>();
    protected final String cacheKey;
    /**
     * Last valid parsed config, or the default once the network is down or a fetch fails; null
     * until one of those happens.
     */
    protected final AtomicReference cachedValue = new AtomicReference();
    protected final AtomicBoolean requestInProgress = new AtomicBoolean(false);
    protected final long cacheExpireMs;
    protected final String cachePrefix;
    /**
     * Set by requestConfig and consumed by the next ConfigDispatchTask run.
     */
    final AtomicBoolean forceRefresh = new AtomicBoolean(false);
    private final ConcurrentLinkedQueue<ConfigCallback> pendingCallbacks = new ConcurrentLinkedQueue<>();
    String logTag;
    protected final AtomicLong lastRequestTime = new AtomicLong(0);

    /**
     * init is called from this constructor, before the subclass constructor body and its field
     * initializers have run, so init must not rely on subclass fields.
     */
    protected ConfigLoader(String logTag, String cacheKey, long cacheExpireMs, String cachePrefix) {
        this.cacheKey = cacheKey;
        this.cacheExpireMs = cacheExpireMs;
        this.cachePrefix = cachePrefix;
        this.logTag = logTag;
        init();
        loadLastRequestTime();
    }

    protected abstract JSONObject buildParams();

    protected abstract HttpRequest buildRequest(String url, JSONObject data);

    protected abstract void init();

    protected abstract boolean isValid(Object object);

    protected abstract Object parseConfig(String response);

    protected abstract Object getDefaultConfig();

    private void loadLastRequestTime() {
        // Prefixing with cachePrefix gives each loader its own stored timestamp.
        String key = this.cachePrefix + "config_last_request_time";
        long timestamp = PrefsCache.getInstance().getLong(key, 0L);
        this.lastRequestTime.set(timestamp);
        Logger.i(this.logTag, "loaded last request time:" + timestamp);
    }

    private void saveLastRequestTime(long timestamp) {
        String key = this.cachePrefix + "config_last_request_time";
        PrefsCache.getInstance().putLong(key, timestamp);
        this.lastRequestTime.set(timestamp);
        Logger.i(this.logTag, "saved last request time:" + timestamp);
    }

    /**
     * Null callbacks are dropped before any work is queued.
     */
    public void requestAsync(ConfigCallback callback) {
        if (callback == null) return;
        ThreadPoolManager.getInstance().execute(
                new ConfigDispatchTask(this, callback),
                ThreadPoolManager.PoolType.NETWORK);
    }

    /**
     * Sets the flag before queueing so the dispatch task skips the cache and goes to the network.
     */
    public void requestConfig(ConfigCallback callback) {
        forceRefresh.set(true);
        requestAsync(callback);
    }

    /**
     * Parses the raw reply saved by requestFromUrl; an invalid one is deleted so it is not parsed
     * again next time. Exceptions are logged and leave cachedValue unchanged.
     */
    protected void loadFromCache() {
        try {
            String content = FileUtils.readAppFileText(cacheKey);
            if (TextUtils.isEmpty(content)) return;
            Logger.i(logTag, "recovering config from cache:" + cacheKey);
            Object parsed = parseConfig(content);
            if (isValid(parsed)) {
                cachedValue.set(parsed);
                Logger.i(logTag, "config recovered from cache successfully");
            } else {
                FileUtils.deleteAppFile(cacheKey);
                Logger.w(logTag, "invalid config recovered from cache");
            }
        } catch (Exception e) {
            Logger.e(logTag, "error recovering config from cache:" + e.getMessage());
        }
    }

    /**
     * Offline, answers with the cached or default config without touching requestInProgress.
     * Online, the thread that wins compareAndSet fetches; requestFromUrl has already stored any
     * new value, so success and failure both read cachedValue, with the default used only when it
     * is empty. Callers losing the race queue their callback and are answered when the winner
     * finishes.
     */
    void dispatchConfig(ConfigCallback callback) {
        boolean requesting = false;
        try {
            if (!NetworkUtils.isNetworkAvailable()) {
                Logger.w(logTag, "network not available, using cached/default config");
                Object config = cachedValue.get();
                if (config == null) {
                    config = getDefaultConfig();
                    cachedValue.set(config);
                }
                notifyCallback(callback, config);
                return;
            }

            if (requestInProgress.compareAndSet(false, true)) {
                requesting = true;
                Logger.i(logTag, "requesting config from network");

                Object config;
                String response = requestFromNetwork();
                if (response != null) {
                    Logger.i(logTag, "network config request successful");
                    RequestThrottle.recordRequest(logTag);
                    config = cachedValue.get();
                } else {
                    config = cachedValue.get();
                    if (config == null) {
                        config = getDefaultConfig();
                        cachedValue.set(config);
                    }
                }
                notifyCallback(callback, config);

            } else {
                Logger.i(logTag, "request already in progress, adding callback to queue");
                if (callback != null) {
                    pendingCallbacks.offer(callback);
                }
            }
        } catch (Exception e) {
            // requesting is still true here for the winner, so the finally below clears the flag
            // and drains the queue even when the fetch threw.
            notifyCallback(callback, null);
        } finally {
            // 只有发出请求的一方结束请求并通知排队的回调
            if (requesting) {
                requestInProgress.set(false);
                // The flag is cleared before draining, so new callers can start their own request
                // instead of queueing.
                dispatchPendingCallbacks();
            }
        }
    }

    private void dispatchPendingCallbacks() {
        ConfigCallback callback;
        while ((callback = pendingCallbacks.poll()) != null) {
            notifyCallback(callback, cachedValue.get());
        }
    }

    private void notifyCallback(ConfigCallback callback, Object result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Returns the first non-null reply across configUrls. The finally stamps and saves the current
     * time on every path, including offline and null parameters, so throttling counts failed
     * attempts too.
     */
    protected String requestFromNetwork() {
        try {
            if (!NetworkUtils.isNetworkAvailable()) {
                Logger.w(logTag, "");
                return null;
            }
            JSONObject requestData = buildParams();
            if (requestData == null) {
                Logger.w(logTag, "");
                return null;
            }
            Logger.i(logTag, "requesting config with params:" + requestData.toString());
            for (String url : configUrls) {
                String response = requestFromUrl(url, requestData);
                if (response != null) {
                    return response;
                }
            }
            return null;
        } catch (Exception e) {
            Logger.e(logTag, "request config failed:" + e.getMessage());
            return null;
        } finally {
            saveLastRequestTime(System.currentTimeMillis());
        }
    }

    /**
     * Only a 200 with a non-empty body that parses to a valid config counts; it is written to
     * cacheKey and set in memory before the raw text is returned. Every other outcome returns null
     * so the next URL is tried.
     */
    private String requestFromUrl(String url, JSONObject requestData) {
        try {
            HttpResponse response = HttpClient.execute(buildRequest(url, requestData));
            int statusCode = response.getStatusCode();
            Logger.i(logTag, "response code from " + url + ":" + statusCode);
            if (statusCode != 200) {
                Logger.w(logTag, "response code is not 200 from " + url + ": " + statusCode);
                return null;
            }
            String responseText = response.getBody();
            Logger.i(logTag, "ori response=" + responseText);
            if (TextUtils.isEmpty(responseText)) {
                Logger.w(logTag, "response body is empty from " + url);
                return null;
            }
            try {
                Object parsed = parseConfig(responseText);
                if (isValid(parsed)) {
                    FileUtils.saveString(cacheKey, responseText);
                    cachedValue.set(parsed);
                    return responseText;
                }
            } catch (Exception e) {
                Logger.e(logTag, "error parsing config from " + url + ":" + e.getMessage());
            }
            return null;
        } catch (Exception e) {
            Logger.e(logTag, "error sending request to " + url + ":" + e.getMessage());
            return null;
        }
    }
}
