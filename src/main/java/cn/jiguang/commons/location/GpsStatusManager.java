/*
 * Serves one location request at a time on a dedicated background handler thread and reports each
 * result as a pipe-separated text line through LocationCallback. requestLocation checks the
 * handler, permission and GPS state, then on the handler thread returns the last known GPS
 * position if it is valid, or starts a listening session. A session resets the shared counters,
 * registers a GNSS status callback and arms a 20-second timeout. Each satellite status event makes
 * one attempt. The session ends on success, after three attempts, on the timeout or on an error,
 * and each of these ends goes through stopListening.
 */
package cn.jiguang.commons.location;

import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;

import cn.jiguang.commons.app.AppContext;
import cn.jiguang.commons.app.LocationUtils;
import cn.jiguang.commons.app.PermissionUtils;
import cn.jiguang.commons.config.ConfigReader;
import cn.jiguang.commons.log.Logger;
import cn.jiguang.commons.report.StatusReporter;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * GPS状态管理器
 */
public class GpsStatusManager {
    /**
     * Copy of the last position delivered in the current session. It is cleared to null whenever a
     * session starts and is read by the cached, timeout and max-attempt fallback paths.
     */
    private final AtomicReference<Location> lastLocation = new AtomicReference<>();
    private final AtomicReference<ConfigReader> config = new AtomicReference<>();
    /**
     * Start of the current update window. When more than gps_update_interval milliseconds pass
     * after it, attemptCount goes back to zero.
     */
    private final AtomicLong intervalStartTime = new AtomicLong(0);
    /**
     * Set to 0 on reset, so the first attempt of a session always passes the 2000 ms gate, because
     * the current time minus 0 is far above 2000.
     */
    private final AtomicLong lastAttemptTime = new AtomicLong(0);
    /**
     * Number of GPS reads in the current window. When it reaches 3, the next status event ends the
     * session.
     */
    private final AtomicInteger attemptCount = new AtomicInteger(0);
    /**
     * True while a session is registered. startListening sets it with compare-and-set so that a
     * second concurrent request is refused.
     */
    private final AtomicBoolean listening = new AtomicBoolean(false);
    private final AtomicReference<LocationManager> locationManager = new AtomicReference<>();
    private final HandlerThread handlerThread;
    private Handler handler;
    /**
     * Timeout of the running session, kept so that stopListening can cancel exactly this Runnable.
     */
    private Runnable timeoutTask;
    private GpsStatus.Listener gpsListener;
    private GnssStatus.Callback gnssCallback;

    private GpsStatusManager() {
        // The thread is started at construction, so its Looper exists before the Handler is built
        // on the next lines.
        handlerThread = new HandlerThread("jg_c_v2", 5);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        Logger.d("GpsStatusManager", "gps helper init ok");
    }

    /**
     * 获取GpsStatusManager单例实例。
     */
    public static GpsStatusManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 单例获取类。
     *
     * 保证惰性初始化且线程安全。
     */
    private abstract static class SingletonHolder {
        /**
         * Built on the first getInstance call, because the JVM initialises the holder class lazily
         * and under a lock.
         */
        private static final GpsStatusManager instance = new GpsStatusManager();
    }

    /**
     * Returns the milliseconds left until the update interval ends, measured from the last
     * attempt. For example, an interval of 30000 and a last attempt 12000 ms ago give 18000.
     * Without a config it returns 0.
     */
    private long getRemainingInterval() {
        ConfigReader cfg = config.get();
        if (cfg != null) {
            return cfg.getLong("gps_update_interval")
                    - Math.abs(System.currentTimeMillis() - lastAttemptTime.get());
        }
        return 0;
    }

    private Location getLocationFromProvider(String provider) {
        try {
            // Reads only the last position the system has cached for this provider and does not
            // request a new one. Any exception is logged and becomes null.
            Location location = LocationUtils.getInstance().getLastKnownLocation(getLocationManager(), provider);
            Logger.d("GpsStatusManager", "lk from " + provider);
            if (isValidLocation(location)) {
                logLocation(provider, location);
                return location;
            }
        } catch (Exception e) {
            Logger.e("GpsStatusManager", "get loc err:" + e.getMessage());
        }
        return null;
    }

    private String formatLocation(Location location) {
        if (location == null) {
            return null;
        }
        // Produces "now|provider|longitude|latitude|altitude|bearing|accuracy". The first field is
        // the current time, not the position's own time. Locale.US keeps a dot as the decimal
        // separator, so the pipe split stays unambiguous, and %f prints six decimals.
        return String.format(Locale.US, "%d|%s|%f|%f|%f|%f|%f",
                System.currentTimeMillis(),
                location.getProvider(),
                location.getLongitude(),
                location.getLatitude(),
                location.getAltitude(),
                location.getBearing(),
                location.getAccuracy());
    }

    private void deliverLocation(Location location, LocationCallback callback) {
        // Stores a copy, so the Location instance passed to the caller is not the cached one.
        lastLocation.set(new Location(location));
        callback.onSuccess(formatLocation(location));
        // Success ends the session: the timeout is cancelled and the GNSS callback is
        // unregistered.
        stopListening();
    }

    private void fetchOrUseCachedLocation(LocationCallback callback) {
        long currentTime = System.currentTimeMillis();
        ConfigReader cfg = config.get();
        long interval = cfg.getLong("gps_update_interval");
        Logger.d("GpsStatusManager", "attempt location update");

        // Example: with an interval of 60000, a window that started 61000 ms ago restarts now and
        // the count drops to 0. This runs after the max-attempt check, so it affects the next
        // event, not the current one.
        if (currentTime - intervalStartTime.get() > interval) {
            intervalStartTime.set(currentTime);
            attemptCount.set(0);
            Logger.d("GpsStatusManager", "gps interval reset");
        }

        // Status events can arrive several times a second. Within 2000 ms of the last read, only
        // the cached position is offered and no attempt is counted.
        if (currentTime - lastAttemptTime.get() >= 2000) {
            fetchLocation(cfg, callback);
        } else {
            useCachedLocation(callback);
        }
    }

    private void failAndStop(LocationCallback callback, Exception e) {
        String error = "Error: " + e.getMessage();
        Logger.e("GpsStatusManager", "generic err:" + e.getMessage());
        callback.onError(error);
        stopListening();
    }

    private void resetState(ConfigReader cfg) {
        config.set(cfg);
        intervalStartTime.set(System.currentTimeMillis());
        lastAttemptTime.set(0);
        attemptCount.set(0);
        lastLocation.set(null);
    }

    private void fetchLocation(ConfigReader cfg, LocationCallback callback) {
        // Counted before the read, so a read that fails or gives an invalid position still uses up
        // one of the three attempts.
        attemptCount.incrementAndGet();
        lastAttemptTime.set(System.currentTimeMillis());
        Logger.d("GpsStatusManager", "attempt location, count:" + attemptCount.get());

        Location tempLocation = getGpsLocation();
        if (isValidLocation(tempLocation)) {
            Location lastLoc = lastLocation.get();
            // The configured long is widened to float to compare with distanceTo, which returns
            // metres.
            float distThreshold = cfg.getLong("gps_update_distance");

            // With no stored position, any valid reading is delivered. Otherwise the reading must
            // have moved at least the threshold distance.
            if (lastLoc == null || tempLocation.distanceTo(lastLoc) >= distThreshold) {
                deliverLocation(tempLocation, callback);
            } else {
                Logger.d("GpsStatusManager", "location not updated - distance threshold not met");
            }
        } else {
            Logger.w("GpsStatusManager", "invalid gps location");
        }
    }

    private void logLocation(String provider, Location location) {
        Logger.d("GpsStatusManager", String.format(
                "%s location - lat: %f, lon: %f, acc: %f, time: %d",
                provider,
                location.getLatitude(),
                location.getLongitude(),
                location.getAccuracy(),
                location.getTime()));
    }

    private Location getNetworkLocation() {
        return getLocationFromProvider(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Runs on the handler thread for each satellite status event. Exceptions from reading config
     * or from the callback end the session with an error.
     */
    private void attemptLocation(LocationCallback callback) {
        try {
            if (hasReachedMaxAttempts(callback)) {
                Logger.d("GpsStatusManager", "session terminated - max attempts");
                return;
            }

            fetchOrUseCachedLocation(callback);

        } catch (Exception e) {
            failLocating(callback, e);
        }
    }

    private void failLocating(LocationCallback callback, Exception e) {
        Logger.w("GpsStatusManager", "location err:" + e.getMessage());
        callback.onError("Error: " + e.getMessage());
        stopListening();
    }

    /**
     * Treats a position as missing when it is null or when its latitude or its longitude is
     * exactly 0.0.
     */
    private boolean isValidLocation(Location location) {
        return location != null
                && location.getLatitude() != 0.0d
                && location.getLongitude() != 0.0d;
    }

    private Handler getHandler() {
        // Returns null once the thread has quit, and callers report an internal error. Otherwise
        // it rebuilds the Handler lazily if it is null.
        if (!handlerThread.isAlive()) {
            Logger.e("GpsStatusManager", "handler thread not alive");
            return null;
        }
        if (handler == null) {
            handler = new Handler(handlerThread.getLooper());
        }
        return handler;
    }

    private void useFallbackLocation(LocationCallback callback) {
        Location fallbackLocation;
        // On timeout, the stored session position takes priority. Only without one is the network
        // provider's last known position used.
        if (isValidLocation(lastLocation.get())) {
            Logger.d("GpsStatusManager", "use cached location on timeout");
            fallbackLocation = lastLocation.get();
        } else {
            fallbackLocation = getNetworkLocation();
            Logger.d("GpsStatusManager", "use coarse location");

            if (!isValidLocation(fallbackLocation)) {
                callback.onError("No valid location available");
                return;
            }
        }
        callback.onSuccess(formatLocation(fallbackLocation));
    }

    private void startListening(ConfigReader cfg, LocationCallback callback) {
        if (getLocationManager() == null) {
            callback.onError("LocationManager not available");
            StatusReporter.getInstance().report(3019);
            return;
        }

        // Only one session may run at a time. A second caller gets an error instead of replacing
        // the shared listeners and state.
        if (!listening.compareAndSet(false, true)) {
            callback.onError("GPS already listening");
            return;
        }

        try {
            // State is reset before registering, so the first status event already sees a fresh
            // window and a zero count.
            resetState(cfg);
            registerCallback(callback);
            // If registration failed, stopListening has already cleared the flag, so no timeout is
            // armed for a dead session.
            if (listening.get()) {
                scheduleTimeout(callback);
            }

            Logger.d("GpsStatusManager", "gps listening started");
        } catch (Exception e) {
            failAndStop(callback, e);
        }
    }

    private void fallbackAfterMaxAttempts(LocationCallback callback) {
        // Reached only when attemptCount is 3 or more. Success is reported only if an earlier
        // attempt stored a valid position.
        if (isValidLocation(lastLocation.get())) {
            Logger.d("GpsStatusManager", "use cached location after max attempts");
            callback.onSuccess(formatLocation(lastLocation.get()));
        } else {
            callback.onError("Max attempts reached without valid location");
        }
    }

    private LocationManager getLocationManager() {
        LocationManager manager = locationManager.get();
        // The LocationManager is looked up once and cached. It stays null, so it is retried next
        // time, while no application Context exists.
        if (manager == null) {
            Context context = AppContext.getContext();
            if (context != null) {
                manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                locationManager.set(manager);
            }
        }
        return manager;
    }

    private void useCachedLocation(LocationCallback callback) {
        Location cached = lastLocation.get();
        // When there is no valid cached position, the session keeps listening and waits for the
        // next event or the timeout.
        if (isValidLocation(cached)) {
            Logger.d("GpsStatusManager",
                    "use cached location, remaining:" + (getRemainingInterval() / 1000) + "s");
            callback.onSuccess(formatLocation(cached));
            stopListening();
        } else {
            Logger.w("GpsStatusManager", "no valid cached location");
        }
    }

    private Location getGpsLocation() {
        return getLocationFromProvider(LocationManager.GPS_PROVIDER);
    }

    private void registerGnssCallback(LocationCallback callback) {
        gnssCallback = new GnssStatus.Callback() {
            @Override
            public void onFirstFix(int ttffMillis) {
                Logger.d("GpsStatusManager", "gnss first fix:" + ttffMillis);
            }

            @Override
            public void onSatelliteStatusChanged(GnssStatus gnssStatus) {
                // Every satellite status change triggers an attempt, and the 2000 ms gate and the
                // attempt limit throttle them.
                attemptLocation(callback);
            }

            @Override
            public void onStarted() {
                Logger.d("GpsStatusManager", "gnss started");
            }

            @Override
            public void onStopped() {
                Logger.d("GpsStatusManager", "gnss stopped");
            }
        };

        // Passing the handler delivers GNSS events on the background thread, the same one used for
        // the timeout and the request work.
        boolean registered = getLocationManager().registerGnssStatusCallback(gnssCallback, handler);
        if (!registered) {
            callback.onError("Failed to register GNSS callback");
            stopListening();
        } else {
            Logger.d("GpsStatusManager", "gnss callback registered");
        }
    }

    private void registerGpsListener(LocationCallback callback) {
        gpsListener = new GpsStatus.Listener() {
            @Override
            public void onGpsStatusChanged(int event) {
                // The legacy listener reacts only to satellite status events and ignores start,
                // stop and first-position events.
                if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                    attemptLocation(callback);
                }
            }
        };

        try {
            getLocationManager().addGpsStatusListener(gpsListener);
            Logger.d("GpsStatusManager", "gps listener registered");
        } catch (Exception e) {
            callback.onError("Failed to register GPS listener: " + e.getMessage());
            stopListening();
        }
    }

    /**
     * Always true, so registerCallback and stopListening always take the GNSS callback branch.
     */
    private boolean preferGnss() {
        // Always uses the GNSS status callback
        return true;
    }

    private void stopListening() {
        try {
            // removeCallbacks with a null timeoutTask, before any timeout has been armed, removes
            // nothing.
            Handler h = getHandler();
            if (h != null) {
                // 只取消本次会话的超时，不影响其他调用方排队的请求
                h.removeCallbacks(timeoutTask);
            }

            // Nulling the reference lets a later session register a new callback and prevents
            // unregistering it twice.
            if (preferGnss() && gnssCallback != null) {
                getLocationManager().unregisterGnssStatusCallback(gnssCallback);
                gnssCallback = null;
            } else if (gpsListener != null) {
                getLocationManager().removeGpsStatusListener(gpsListener);
                gpsListener = null;
            }
        } catch (Exception e) {
            Logger.w("GpsStatusManager", "stop gps err:" + e.getMessage());
        } finally {
            // Cleared in finally, so an exception during unregistering still allows a new session.
            listening.set(false);
        }
    }

    private void registerCallback(LocationCallback callback) {
        if (preferGnss()) {
            registerGnssCallback(callback);
        } else {
            registerGpsListener(callback);
        }
    }

    private void scheduleTimeout(LocationCallback callback) {
        Handler h = getHandler();
        if (h == null) {
            callback.onError("Internal error");
            return;
        }

        timeoutTask = new Runnable() {
            @Override
            public void run() {
                // A session that already ended through success or max attempts clears the flag, so
                // a late timeout does nothing.
                if (listening.get()) {
                    useFallbackLocation(callback);
                    stopListening();
                }
            }
        };
        // Stays armed for 20000 ms unless stopListening removes it first.
        h.postDelayed(timeoutTask, 20000); // 20秒超时
    }

    private boolean hasReachedMaxAttempts(LocationCallback callback) {
        // With a limit of 3, attempts 1 to 3 read GPS, and the fourth qualifying event ends the
        // session.
        if (attemptCount.get() >= 3) {
            fallbackAfterMaxAttempts(callback);
            stopListening();
            return true;
        }
        return false;
    }

    /**
     * 对外提供的位置请求入口。
     *
     * 会先尝试直接读取缓存，不满足条件再启动监听。
     */
    public void requestLocation(final ConfigReader cfg, final LocationCallback callback) {
        // Checked first because all later work, including the response to a successful cached
        // read, runs on this handler's thread.
        Handler h = getHandler();
        if (h == null) {
            Logger.e("GpsStatusManager", "cannot get gps handler");
            callback.onError("Internal error");
            StatusReporter.getInstance().report(3035);
            return;
        }

        if (!PermissionUtils.hasLocationPermission()) {
            Logger.w("GpsStatusManager", "location permission denied");
            callback.onError("Location permission not granted");
            StatusReporter.getInstance().report(3018);
            return;
        }

        if (!LocationUtils.getInstance().isGpsEnabled()) {
            Logger.w("GpsStatusManager", "gps disabled");
            callback.onError("GPS is disabled");
            StatusReporter.getInstance().report(3024);
            return;
        }

        // The work is posted so that reading the provider and registering listeners happen on the
        // handler thread and not on the caller's thread.
        h.post(new Runnable() {
            @Override
            public void run() {
                // A valid last known GPS position answers at once without starting a session or
                // changing the shared state.
                Location cached = getGpsLocation();
                if (isValidLocation(cached)) {
                    callback.onSuccess(formatLocation(cached));
                } else {
                    startListening(cfg, callback);
                }
            }
        });
    }

    public interface LocationCallback {
        /**
         * Receives the pipe-separated text produced by formatLocation. It is called on the handler
         * thread.
         */
        void onSuccess(String packedLocation);

        void onError(String error);
    }
}
