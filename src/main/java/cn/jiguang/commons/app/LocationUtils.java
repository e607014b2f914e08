/*
 * Returns a device location without blocking the caller. fetchLocation checks the location
 * manager, the permission and the service state, then returns an in-memory fix younger than 40
 * seconds, else the fix stored in preferences, else null, and schedules a background refresh in
 * each of these three cases. The refresh runs on a thread pool and picks an enabled provider. It
 * registers a listener on a dedicated handler thread and waits on a latch with a per-provider
 * timeout; if no new fix arrives, it compares last-known locations or retries once with another
 * provider. The singleton's state lives in atomic references and flags shared by the calling, pool
 * and handler threads.
 */
package cn.jiguang.commons.app;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import cn.jiguang.commons.report.StatusReporter;
import cn.jiguang.commons.model.LocationInfo;
import cn.jiguang.commons.event.EventBus;
import cn.jiguang.commons.config.FeatureSwitch;
import cn.jiguang.commons.threadpool.ThreadPoolManager;
import cn.jiguang.commons.log.Logger;

public class LocationUtils {
    private final LocationManager locationManager;
    /**
     * Order matters: getBestProvider returns the first enabled entry in this order, so passive
     * wins once it is allowed, then network, then GPS.
     */
    private static final String[] providers = {
            LocationManager.PASSIVE_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.GPS_PROVIDER
    };

    /**
     * Created lazily by ensureHandlerThread and recreated if the thread has died; volatile so the
     * unlocked first check there sees a fully published value.
     */
    private volatile HandlerThread handlerThread;
    private volatile Handler handler;
    /**
     * Latest fix, set by the listener or by a preferences hit; getCachedLocation only returns it
     * while its fix time is under 40 seconds old.
     */
    private final AtomicReference<LocationInfo> lastLocation = new AtomicReference<>();
    /**
     * Per-request state: requestLocation fills these before requestUpdates reads them, and cleanup
     * clears them after each attempt.
     */
    private final AtomicReference<String> currentProvider = new AtomicReference<>();
    private final AtomicReference<CountDownLatch> latchRef = new AtomicReference<>();
    private final AtomicReference<LocationListener> listenerRef = new AtomicReference<>();
    /**
     * Set by the first listener fix and never reset; until then the passive provider is skipped.
     */
    private final AtomicBoolean cacheReady = new AtomicBoolean(false);
    /**
     * Guards scheduleBackgroundRefresh so at most one refresh task is queued or running at a time.
     */
    private final AtomicBoolean backgroundRunning = new AtomicBoolean(false);

    // Short-lived per-provider cache of getLastKnownLocation results
    private final ConcurrentHashMap<String, CachedLocation> providerCache = new ConcurrentHashMap<>();

    /**
     * The manager stays null when no context is available; each path that uses it checks for null
     * first.
     */
    private LocationUtils() {
        Context context = AppContext.getContext();
        this.locationManager = context != null
                ? (LocationManager) context.getSystemService(Context.LOCATION_SERVICE)
                : null;
    }

    /**
     * Holder idiom: the instance is built on first access to getInstance, and class initialization
     * makes that thread-safe without locking.
     */
    private abstract static class SingletonHolder {
        private static final LocationUtils INSTANCE = new LocationUtils();
    }

    public static LocationUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Never waits for a fix: it returns null after a failed check, or when neither memory nor
     * preferences hold data, and a fresh fix only arrives on a later call.
     */
    public LocationInfo fetchLocation() {
        if (!checkLocationAvailable()) {
            return null;
        }
        return getLocationOnce();
    }

    public boolean isGpsEnabled() {
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * On Android 12 and above this uses the system-wide location switch; below, it is true if any
     * one of the three providers is enabled. Any exception is logged and gives false.
     */
    public boolean isLocationServiceEnabled() {
        try {
            if (locationManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    return locationManager.isLocationEnabled();
                } else {
                    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                        || locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
                }
            }
        } catch (Exception e) {
            Logger.error("LocationUtils", "gps:err:check:" + e.getMessage());
        }
        return false;
    }

    /**
     * Checks run in order manager, permission, service; the first failure reports its own status
     * code and skips the rest.
     */
    private boolean checkLocationAvailable() {
        if (null == locationManager) {
            Logger.error("LocationUtils", "loc:err:mgr_null");
            StatusReporter.getInstance().report(3019);
            return false;
        }
        if (!PermissionUtils.hasLocationPermission()) {
            Logger.error("LocationUtils", "loc:err:no_perm");
            StatusReporter.getInstance().report(3018);
            return false;
        }
        if (!isLocationServiceEnabled()) {
            Logger.error("LocationUtils", "loc:err:service_disabled");
            StatusReporter.getInstance().report(3024);
            return false;
        }
        return true;
    }

    /**
     * Each provider's result is cached for 2 seconds, so getFallbackLocation and a retry shortly
     * after do not query the system again. Example: a call at t=1000 ms stores an entry, a call at
     * t=2500 is served from it (1500 < 2000), and a call at t=3000 queries again.
     */
    public Location getLastKnownLocation(LocationManager locationManager, String provider) {
        if (null == locationManager || null == provider) {
            Logger.error("LocationUtils", "get:null_param");
            return null;
        }

        long currentTime = System.currentTimeMillis();
        CachedLocation cached = providerCache.get(provider);
        if (cached != null && cached.isFresh(currentTime)) {
            Logger.debug("LocationUtils", "hit:" + provider);
            return cached.location;
        }

        Location lastLocation = null;
        try {
            // With feature switch 1502 off no system call is made and null is returned, and cached
            // like any other result.
            if (FeatureSwitch.getInstance().isEnabled(1502)) {
                lastLocation = locationManager.getLastKnownLocation(provider);
            }
            Logger.debug("LocationUtils", "call:" + provider + ":ret=" + (lastLocation != null));
        } catch (SecurityException e) {
            Logger.error("LocationUtils", "err:perm:" + provider + ":" + e.getMessage());
        } catch (Exception e) {
            Logger.error("LocationUtils", "err:" + provider + ":" + e.getMessage());
        }

        // Null results and results after an exception are cached too, so a failing provider is not
        // asked again within 2 seconds.
        providerCache.put(provider, new CachedLocation(lastLocation, currentTime));
        return lastLocation;
    }

    private LocationInfo getLocationOnce() {
        Logger.debug("LocationUtils", "loc:start");

        // Tier one: the in-memory fix, only while its own timestamp is under 40 seconds old.
        LocationInfo cached = getCachedLocation();
        if (cached != null) {
            Logger.debug("LocationUtils", "loc:cache_hit:lat=" + cached.latitude + ",lng=" + cached.longitude);
            StatusReporter.getInstance().report(3000);
            scheduleBackgroundRefresh();
            return cached;
        }
        Logger.debug("LocationUtils", "loc:cache_miss");

        // Tier two: the stored fix is returned whatever its age, as long as its coordinates are
        // not both zero.
        LocationInfo fromSp = loadCachedLocation();
        if (fromSp != null) {
            Logger.debug("LocationUtils", "loc:sp_hit:lat=" + fromSp.latitude + ",lng=" + fromSp.longitude);
            StatusReporter.getInstance().report(3000);
            // Putting it in memory lets getCachedLocation serve later calls without parsing JSON,
            // but only if the stored fix time is still within 40 seconds.
            lastLocation.set(fromSp);
            scheduleBackgroundRefresh();
            return fromSp;
        }
        Logger.debug("LocationUtils", "loc:sp_miss");

        Logger.debug("LocationUtils", "loc:no_data:trigger_bg");
        StatusReporter.getInstance().report(3001);
        scheduleBackgroundRefresh();
        return null;
    }

    /**
     * Runs on a pool thread and blocks for up to the provider's timeout. oldProvider is null on
     * the first call; the retry passes the provider just tried, which excludes it and stops any
     * further retry, so there are at most two attempts.
     */
    private LocationInfo requestLocation(String oldProvider) {
        String provider = getBestProvider(oldProvider);
        if (provider == null) {
            // No enabled provider: last-known locations first, then the preferences copy.
            LocationInfo fallback = getFallbackLocation(true);
            if (fallback != null) {
                return fallback;
            }
            return loadCachedLocation();
        }
        if (FeatureSwitch.getInstance().isEnabled(1502)) {
            currentProvider.set(provider);
            // A new latch per attempt; it is also stored in latchRef so requestUpdates and cleanup
            // can release it.
            CountDownLatch latch = new CountDownLatch(1);
            latchRef.set(latch);

            LocationListener listener = createListener(latch);
            listenerRef.set(listener);
            try {
                long start = System.currentTimeMillis();
                requestUpdates();
                // The latch is released by a fix, an OUT_OF_SERVICE status, a disabled provider or
                // a registration error; otherwise await times out after 2 s (passive), 8 s (GPS)
                // or 5 s (network).
                boolean success = latch.await(getTimeoutForProvider(provider), TimeUnit.MILLISECONDS);
                // Whole seconds by integer division, so 1999 ms logs as 1; abs keeps a backward
                // clock change from logging a negative value.
                long elapsed = Math.abs(System.currentTimeMillis() - start) / 1000;
                // 提供者停用或停止服务也会放开等待：只有拿到新的定位才算成功
                if (success && getCachedLocation() != null) {
                    Logger.debug("LocationUtils", "loc:req_ok:time=" + elapsed + "s");
                    return lastLocation.get();
                }
                Logger.error("LocationUtils", "loc:req_timeout:" + provider + ":" + elapsed + "s");
                LocationInfo fallback = getFallbackLocation(true);
                if (fallback != null) {
                    return fallback;
                }
                // Retry once with a different provider
                if (oldProvider == null) {
                    Logger.debug("LocationUtils", "loc:req_retry");
                    // Example: with cacheReady false and network enabled, the first attempt uses
                    // network and the retry, excluding it, takes GPS if enabled, else returns null
                    // from getBestProvider and falls back.
                    return requestLocation(provider);
                }
                return null;
            } catch (InterruptedException e) {
                Logger.error("LocationUtils", "loc:err:interrupted:" + e.getMessage());
                // Restores the interrupt flag that await cleared, so the pool thread still sees
                // the interruption.
                Thread.currentThread().interrupt();
                return null;
            } finally {
                // Runs on success, timeout and interruption alike, so the listener is unregistered
                // and the per-request references are cleared before any retry builds new ones.
                removeListener(listener);
                cleanup();
            }
        }
        return null;
    }

    /**
     * Returns the first enabled provider in array order other than exclude, or null when none
     * qualifies.
     */
    private String getBestProvider(String exclude) {
        boolean isCacheEmpty = !cacheReady.get();
        for (String provider : providers) {
            if (provider.equals(exclude)) continue;
            // The passive provider is only useful once a location has been received
            if (isCacheEmpty && LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            if (isProviderAvailable(provider)) {
                Logger.debug("LocationUtils", "loc:best_provider:" + provider);
                return provider;
            }
        }
        Logger.error("LocationUtils", "loc:no_provider");
        return null;
    }

    /**
     * Every callback releases the latch captured here rather than the one in latchRef, so a late
     * callback from a finished attempt only touches its own latch.
     */
    private LocationListener createListener(final CountDownLatch latch) {
        return new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                try {
                    LocationInfo info = toLocationInfo(location);
                    // A null location gives null here: the latch is still released, but with no
                    // fresh cache requestLocation takes the fallback path.
                    if (info != null) {
                        updateCache(info);
                        Logger.debug("LocationUtils", "loc:callback:ok:" + location.getProvider());
                    }
                } catch (Exception e) {
                    Logger.error("LocationUtils", "loc:callback:err:" + e.getMessage());
                } finally {
                    // In finally so the waiting thread is freed even if converting or caching the
                    // fix throws.
                    releaseLatch(latch);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                // Other status values are ignored and leave the wait running.
                if (status == LocationProvider.OUT_OF_SERVICE) {
                    Logger.error("LocationUtils", "loc:provider_out:" + provider);
                    releaseLatch(latch);
                }
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
                Logger.error("LocationUtils", "loc:provider_disabled:" + provider);
                releaseLatch(latch);
            }
        };
    }

    /**
     * Freshness is judged by the fix's own time, not by when it was fetched; abs also lets a
     * timestamp up to 40 seconds in the future count. Example: a fix from 30 s ago is returned,
     * one from 45 s ago gives null.
     */
    private LocationInfo getCachedLocation() {
        LocationInfo info = lastLocation.get();
        if (info != null && Math.abs(System.currentTimeMillis() - info.time) < 40000) {
            return info;
        }
        return null;
    }

    /**
     * Reads the JSON written by saveToPrefs; missing keys take 0, empty text or false. Parse
     * errors and records at exactly 0.0, 0.0 give null.
     */
    public LocationInfo loadCachedLocation() {
        try {
            String json = PrefsCache.getInstance().getString("loc_gps_cache", null);
            if (TextUtils.isEmpty(json)) {
                return null;
            }

            JSONObject obj = new JSONObject(json);
            LocationInfo info = new LocationInfo();
            info.latitude = obj.optDouble("lat", 0.0);
            info.longitude = obj.optDouble("lng", 0.0);
            info.accuracy = obj.optDouble("acc", 0.0);
            info.altitude = obj.optDouble("alt", 0.0);
            info.bearing = obj.optDouble("bearing", 0.0);
            info.speed = obj.optDouble("speed", 0.0);
            info.time = obj.optLong("time", 0);
            info.fetchTime = obj.optLong("fetch", 0);
            info.provider = obj.optString("provider", "");
            info.mock = obj.optBoolean("mock", false);

            if (info.latitude != 0.0 || info.longitude != 0.0) {
                return info;
            }
        } catch (Exception e) {
            Logger.error("LocationUtils", "loc:sp:err:" + e.getMessage());
        }
        return null;
    }

    /**
     * Collects each enabled provider's last-known location through the 2-second cache and keeps
     * the best by isBetterLocation. It accepts that fix if it is under 40 s old, or under 5
     * minutes when allowSP is set. Example: a 90-second-old fix is rejected without allowSP and
     * accepted with it; both callers pass true.
     */
    private LocationInfo getFallbackLocation(boolean allowSP) {
        try {
            Location bestLoc = null;

            for (String provider : providers) {
                try {
                    if (!isProviderAvailable(provider)) {
                        continue;
                    }
                    Location loc = getLastKnownLocation(locationManager, provider);
                    if (loc != null) {
                        Logger.debug("LocationUtils", "loc:lk:" + provider + ":ok");
                    }
                    // A null loc never replaces bestLoc, because isBetterLocation returns false
                    // for a null first argument.
                    if (isBetterLocation(loc, bestLoc)) {
                        bestLoc = loc;
                    }
                } catch (Exception e) {
                    Logger.error("LocationUtils", "loc:lk:" + provider + ":err:" + e.getMessage());
                }
            }

            if (bestLoc != null) {
                long age = Math.abs(System.currentTimeMillis() - bestLoc.getTime());
                boolean isRecent = age < 40000;
                boolean isAcceptableOld = allowSP && age < 300000;
                if (isRecent || isAcceptableOld) {
                    Logger.debug("LocationUtils", "loc:lk:valid:age=" + age + "ms,provider=" + bestLoc.getProvider());
                    return toLocationInfo(bestLoc);
                } else {
                    Logger.debug("LocationUtils", "loc:lk:old:age=" + age + "ms");
                }
            } else {
                Logger.debug("LocationUtils", "loc:lk:null");
            }
        } catch (Exception e) {
            Logger.error("LocationUtils", "loc:lk:err:" + e.getMessage());
        }
        return null;
    }

    /**
     * time keeps the fix's own timestamp, which drives every age check; fetchTime records only
     * when the conversion happened.
     */
    private LocationInfo toLocationInfo(Location loc) {
        if (loc == null) return null;
        LocationInfo info = new LocationInfo();
        info.latitude = loc.getLatitude();
        info.longitude = loc.getLongitude();
        info.accuracy = loc.getAccuracy();
        info.bearing = loc.getBearing();
        info.speed = loc.getSpeed();
        info.altitude = loc.getAltitude();
        info.provider = loc.getProvider();
        info.time = loc.getTime();
        info.fetchTime = System.currentTimeMillis();
        info.mock = loc.isFromMockProvider();
        return info;
    }

    // Prefers clearly newer fixes, otherwise the more accurate one
    private boolean isBetterLocation(Location loc1, Location loc2) {
        // Within two minutes of each other, a smaller accuracy value always wins. A newer fix also
        // wins if it is at most 200 m worse. Example: a fix 60 s newer and 150 m worse replaces
        // the other, 250 m worse does not. With equal time and accuracy the result is false, so
        // the fix found first is kept.
        if (loc1 == null) return false;
        if (loc2 == null) return true;

        long timeDelta = loc1.getTime() - loc2.getTime();
        if (timeDelta > 120000) {
            return true;
        } else if (timeDelta < -120000) {
            return false;
        }

        float accuracyDelta = loc1.getAccuracy() - loc2.getAccuracy();
        if (accuracyDelta < 0) return true;
        return timeDelta > 0 && accuracyDelta <= 200;
    }

    private void removeListener(LocationListener listener) {
        try {
            if (null != locationManager && null != listener) {
                locationManager.removeUpdates(listener);
            }
        } catch (Exception e) {
            Logger.error("LocationUtils", "loc:err:remove_updates:" + e.getMessage());
        }
    }

    /**
     * Also releases the stored latch, so no thread stays blocked in await after this attempt ends.
     */
    private void cleanup() {
        try {
            removeListener(listenerRef.get());
            releaseLatch(latchRef.get());
            latchRef.set(null);
            listenerRef.set(null);
            currentProvider.set(null);
        } catch (Exception e) {
            Logger.error("LocationUtils", "loc:err:cleanup:" + e.getMessage());
        }
    }

    private boolean isProviderAvailable(String provider) {
        try {
            return locationManager != null && locationManager.isProviderEnabled(provider);
        } catch (Exception e) {
            Logger.error("LocationUtils", "loc:provider:err:" + e.getMessage());
            return false;
        }
    }

    private long getTimeoutForProvider(String provider) {
        if (provider == null) {
            return 5000L;
        }
        switch (provider) {
            case LocationManager.PASSIVE_PROVIDER:
                return 2000L;
            case LocationManager.GPS_PROVIDER:
                return 8000L;
            default:
                return 5000L;
        }
    }

    /**
     * Checked again under the lock so two threads cannot both start a thread. getLooper waits
     * until the new thread's looper is ready, so the handler is never built on a null looper.
     */
    private void ensureHandlerThread() {
        if (handlerThread == null || !handlerThread.isAlive()) {
            synchronized (this) {
                if (handlerThread == null || !handlerThread.isAlive()) {
                    handlerThread = new HandlerThread("jg_c_location");
                    handlerThread.start();
                    handler = new Handler(handlerThread.getLooper());
                }
            }
        }
    }

    /**
     * Every early exit releases the latch, so requestLocation returns at once instead of waiting
     * out the full timeout.
     */
    private void requestUpdates() {
        try {
            ensureHandlerThread();
            String provider = currentProvider.get();
            LocationListener listener = listenerRef.get();
            if (null == locationManager || null == provider || null == listener) {
                Logger.error("LocationUtils", "loc:req_err:null_param");
                releaseLatch(latchRef.get());
                return;
            }
            if (!isProviderAvailable(provider)) {
                Logger.error("LocationUtils", "loc:req_err:provider_disabled:" + provider);
                releaseLatch(latchRef.get());
                return;
            }
            // Registration runs on the handler thread so listener callbacks arrive on its looper,
            // not on the pool thread blocked in await; updates are asked for at most every 2 s
            // with no distance filter.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        locationManager.requestLocationUpdates(provider, 2000L, 0, listener);
                        Logger.debug("LocationUtils", "loc:req_registered:" + provider);
                    } catch (Exception e) {
                        Logger.error("LocationUtils", "loc:req_err:" + e.getMessage());
                        releaseLatch(latchRef.get());
                    }
                }
            });
        } catch (Exception e) {
            Logger.error("LocationUtils", "loc:req_err:" + e.getMessage());
            releaseLatch(latchRef.get());
        }
    }

    /**
     * Order: memory first so getCachedLocation sees the fix as soon as the latch is released in
     * the listener's finally, then the flag, the event with id 1502, and finally persistence.
     */
    private void updateCache(LocationInfo info) {
        if (info == null) {
            Logger.error("LocationUtils", "loc:err:cache_null");
            return;
        }
        Logger.debug("LocationUtils", "loc:cache:updating");
        lastLocation.set(info);
        cacheReady.set(true);
        EventBus.getInstance().post(1502, info);
        saveToPrefs(info);
        Logger.debug("LocationUtils", "loc:cache:updated");
    }

    /**
     * Keys must match those read by loadCachedLocation; a null provider is stored as empty text.
     */
    private void saveToPrefs(LocationInfo info) {
        if (info == null) {
            Logger.error("LocationUtils", "loc:sp:save:null");
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("lat", info.latitude);
            obj.put("lng", info.longitude);
            obj.put("acc", info.accuracy);
            obj.put("alt", info.altitude);
            obj.put("bearing", info.bearing);
            obj.put("speed", info.speed);
            obj.put("time", info.time);
            obj.put("fetch", info.fetchTime);
            obj.put("provider", info.provider != null ? info.provider : "");
            obj.put("mock", info.mock);
            String data = obj.toString();
            Logger.debug("LocationUtils", "loc:sp:saving:data=" + data);
            PrefsCache.getInstance().putString("loc_gps_cache", data);
            Logger.debug("LocationUtils", "loc:sp:saved");
        } catch (Exception e) {
            Logger.error("LocationUtils", "loc:sp:save:err:" + e.getMessage());
        }
    }

    /**
     * The count check makes repeated releases harmless, since several callbacks and cleanup may
     * all try to release the same latch.
     */
    private void releaseLatch(CountDownLatch latch) {
        try {
            if (latch != null && latch.getCount() > 0) {
                latch.countDown();
            }
        } catch (Exception e) {
            Logger.error("LocationUtils", "loc:signal:err:" + e.getMessage());
        }
    }

    private void scheduleBackgroundRefresh() {
        if (!backgroundRunning.compareAndSet(false, true)) {
            Logger.debug("LocationUtils", "loc:bg:skip:running");
            return;
        }
        // The flag stays set until refreshInBackground finishes, so calls arriving meanwhile are
        // skipped rather than queued.
        ThreadPoolManager.getInstance().execute(backgroundTask, ThreadPoolManager.PoolType.LIGHT_TASK);
    }

    private void refreshInBackground() {
        try {
            Logger.debug("LocationUtils", "loc:bg:start request");
            LocationInfo fresh = requestLocation(null);
            Logger.debug("LocationUtils", fresh != null ? "loc:bg:ok" : "loc:bg:failed");
        } catch (Exception e) {
            Logger.error("LocationUtils", "loc:bg:err:" + e.getMessage());
        } finally {
            // Cleared in finally so an exception cannot block all later refreshes.
            backgroundRunning.set(false);
            Logger.debug("LocationUtils", "loc:bg:done");
        }
    }

    private final Runnable backgroundTask = new Runnable() {
        @Override
        public void run() {
            refreshInBackground();
        }
    };

    /**
     * Holds one provider's last-known result, null included, for 2 seconds; abs makes a backward
     * clock change within that window still count as fresh.
     */
    private static class CachedLocation {
        final Location location;
        final long timeMillis;

        CachedLocation(Location location, long timeMillis) {
            this.location = location;
            this.timeMillis = timeMillis;
        }

        boolean isFresh(long currentTime) {
            return Math.abs(currentTime - timeMillis) < 2000;
        }
    }
}
