/*
 * Runs on the network pool for one callback and chooses between a forced fetch, a cached answer,
 * and a background refresh. A pending forceRefresh is cleared and goes straight to dispatchConfig.
 * Otherwise the cached value, loaded from disk if needed, is delivered at once; when cacheExpireMs
 * has passed since the loader's last request, a refresh follows, maybe deferred by
 * RequestThrottle, and the same callback is notified again.
 */
package cn.jiguang.commons.config;

import cn.jiguang.commons.log.Logger;
import cn.jiguang.commons.throttle.RequestThrottle;

class ConfigDispatchTask implements Runnable {
    final ConfigLoader loader;
    final ConfigCallback callback;

    ConfigDispatchTask(ConfigLoader loader, ConfigCallback callback) {
        this.loader = loader;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The flag is read and then cleared in two steps, so only the task that sees true first is
        // sure to take the forced path.
        if (loader.forceRefresh.get()) {
            loader.forceRefresh.set(false);
            loader.dispatchConfig(callback);
            return;
        }
        Object cachedConfig = loader.cachedValue.get();
        if (cachedConfig == null) {
            loader.loadFromCache();
            cachedConfig = loader.cachedValue.get();
        }
        if (cachedConfig != null) {
            callback.onResult(cachedConfig);
            if (!RequestThrottle.isIntervalElapsed(loader.logTag, loader.lastRequestTime.get(), loader.cacheExpireMs))
                return;
            if (!RequestThrottle.deferUntilElapsed(loader.logTag, loader.lastRequestTime.get(), loader.cacheExpireMs, new Runnable() {
                @Override
                public void run() {
                    loader.dispatchConfig(callback);
                }
            })) {
                loader.dispatchConfig(callback);
            }
        } else {
            Logger.i(loader.logTag, "no cached config, loading from network");
            loader.dispatchConfig(callback);
        }
    }
}
