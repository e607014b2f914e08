/*
 * Fetches an encrypted configuration from a list of hosts, stores it in encrypted cache files, and
 * keeps request timing and the server sign in preferences. scheduleRequest reloads saved settings,
 * checks RequestThrottle against reqGap, and schedules the shared ConfigRequestTask three seconds
 * out. The task checks shouldRequest, posts encrypted parameters to each host in turn until one
 * gives a non-empty 200 body, then decrypts it and applies the data object only when its code is
 * 2000. Applying updates sign, alIdx, reqGap and tInterval, persists them, and writes the active
 * config into an indexed encrypted cache file. All state is static and shared by every caller.
 */
package cn.jiguang.commons.config;

import android.text.TextUtils;

import cn.jiguang.commons.app.AppContext;
import cn.jiguang.commons.app.CryptoUtils;
import cn.jiguang.commons.app.FileUtils;
import cn.jiguang.commons.app.PermissionUtils;
import cn.jiguang.commons.app.PrefsCache;
import cn.jiguang.commons.app.StringCodec;
import cn.jiguang.commons.app.TextCipher;
import cn.jiguang.commons.app.ValidationUtils;
import cn.jiguang.commons.core.constants.CacheConfig;
import cn.jiguang.commons.core.constants.CipherConfig;
import cn.jiguang.commons.log.Logger;
import cn.jiguang.commons.manager.CacheManager;
import cn.jiguang.commons.manager.FeatureSwitch;
import cn.jiguang.commons.manager.UserInfoProvider;
import cn.jiguang.commons.net.HttpClient;
import cn.jiguang.commons.net.HttpRequest;
import cn.jiguang.commons.net.HttpResponse;
import cn.jiguang.commons.threadpool.ThreadPoolManager;
import cn.jiguang.commons.throttle.RequestThrottle;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

public class ActiveConfigManager {
    private static final String primaryUrl = StringCodec.decodeBytes(new byte[]{});
    private static final String backupUrl = StringCodec.decodeBytes(new byte[]{});
    /**
     * Sent as al_idx in each request and replaced by the server's al_idx; it also picks the cache
     * file name through cacheFileName.
     */
    private static int alIdx = 0;
    /**
     * In-memory copy of the merged decrypted config; while empty, getCachedConfig has to read and
     * decrypt the file on disk.
     */
    private static String cachedConfig = "";
    /**
     * Server-issued sign echoed back on the next request; getSign treats an empty value or the
     * text "null" as absent.
     */
    private static String sign = "";
    /**
     * Milliseconds since the epoch of the last attempt, set by the task whether or not the fetch
     * returned anything.
     */
    private static long lastRequestTime = 0;
    private static long lastAllRequestTime = 0;
    /**
     * Treated as seconds: scheduleRequest multiplies it by 1000, so the default 43200 means
     * 43200000 ms, twelve hours.
     */
    private static long reqGap = 43200;
    private static long tInterval = 172800;
    /**
     * One task instance reused for every scheduled run, so all runs share the static fields above.
     */
    private static final ConfigRequestTask configTask = new ConfigRequestTask();
    /**
     * Tried in insertion order by fetchFromHosts, primary first and backup second.
     */
    private static final java.util.LinkedList<String> hosts = new java.util.LinkedList<>();

    static {
        // Fills the host list once at class load, before any request can iterate it.
        initHosts();
    }

    private ActiveConfigManager() {
    }

    /**
     * A request is needed only when CacheManager returns no entries for 1100 and it is not the
     * case that switch 1110 is on with the required permissions held; any cached entry ends the
     * check with false.
     */
    private static boolean shouldRequest() {
        java.util.List cachedEntries = CacheManager.getInstance().queryCache(1100, false);
        if (cachedEntries == null || cachedEntries.isEmpty()) {
            if (FeatureSwitch.getInstance().isEnabled(1110) && PermissionUtils.hasRequiredPermissions()) {
                Logger.i("ActiveConfigManager", "");
                return false;
            }
            Logger.i("ActiveConfigManager", "need req");
            return true;
        }
        Logger.i("ActiveConfigManager", "");
        return false;
    }

    /**
     * Returns null if any put throws, which fetchConfigBody treats as no request. The sign and
     * al_idx sent here come from the last applied response or from the saved settings.
     */
    private static org.json.JSONObject buildRequestParams(String appKey, long uid) {
        try {
            org.json.JSONObject params = new org.json.JSONObject();
            params.put("appkey", appKey);
            params.put("uid", uid);
            params.put("sign", getSign());
            params.put("", "");
            params.put("", 1);
            params.put("al_idx", alIdx);
            return params;
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Encrypts the parameters once and reuses that body for every host; a host that throws or
     * fails isResponseOk is skipped silently, and null means every host failed.
     */
    private static String fetchFromHosts(org.json.JSONObject params) {
        String encryptedBody = CryptoUtils.encrypt(params.toString(), true);
        java.util.Iterator<String> it = hosts.iterator();
        while (it.hasNext()) {
            try {
                HttpRequest request = createRequest(it.next());
                request.setBody(encryptedBody);
                HttpResponse response = HttpClient.execute(request);
                if (isResponseOk(response)) {
                    return response.getBody();
                }
            } catch (Throwable th) {
            }
        }
        return null;
    }

    /**
     * Sends nothing and returns null when the app key is empty or the uid is 0; any exception on
     * the way also yields null.
     */
    private static String fetchConfigBody() {
        String body = null;
        try {
            String appKey = UserInfoProvider.getInstance().getAppKey();
            long uid = UserInfoProvider.getInstance().getUid();
            if (!TextUtils.isEmpty(appKey) && uid != 0) {
                org.json.JSONObject params = buildRequestParams(appKey, uid);
                if (params == null) {
                    return null;
                }
                body = fetchFromHosts(params);
            }
        } catch (Throwable th) {
            /* ignore */
        }
        return body;
    }

    /**
     * Decrypts, then parses; only code 2000 yields the data object, and decrypt or JSON failures
     * return null like any other rejected reply.
     */
    private static org.json.JSONObject parseResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            String decrypted = CryptoUtils.decrypt(response, true);
            org.json.JSONObject jsonRsp = new org.json.JSONObject(decrypted);
            Logger.i("ActiveConfigManager", "" + jsonRsp);
            if (jsonRsp.optInt("code") == 2000) {
                return jsonRsp.optJSONObject("data");
            }
            return null;
        } catch (Throwable th) {
            /* ignore */
        }
        return null;
    }

    /**
     * Input is records separated by "&&", each "apps&category" with apps joined by "@"; for
     * example "a@b&x&&c&y" gives x to [a, b] and y to [c]. Records with fewer than two parts, an
     * empty field, or a category failing ValidationUtils are counted and dropped, and parts after
     * the second are ignored. The map is returned even on empty input or an exception, never null.
     */
    public static HashMap parseCachedPackages(String input) {
        int total = 0;
        int invalidCount = 0;
        int dupCount = 0;
        int emptyCount = 0;
        int malformedCount = 0;
        HashMap packages = new HashMap();
        try {
            if (TextUtils.isEmpty(input)) {
                return packages;
            }
            String[] tokens = input.split("&&");
            for (String token : tokens) {
                total++;
                String[] parts = token.split("&");
                if (parts.length < 2) {
                    malformedCount++;
                } else {
                    String appsList = parts[0];
                    String category = parts[1];
                    if (TextUtils.isEmpty(appsList) || TextUtils.isEmpty(category)) {
                        emptyCount++;
                    } else if (!ValidationUtils.isValid(category)) {
                        invalidCount++;
                    } else {
                        // Counted as a duplicate, but the put below still replaces the earlier
                        // list, so the last record with a category wins.
                        if (packages.containsKey(category)) {
                            dupCount++;
                        }
                        packages.put(category, Arrays.asList(appsList.split("@")));
                    }
                }
            }
        } catch (Throwable th) {
            /* ignore */
        }
        Logger.i("ActiveConfigManager", "parse pkg: t=" + total + "" + packages.size() + "" + malformedCount + "" + emptyCount + "" + invalidCount + "" + dupCount);
        return packages;
    }

    /**
     * Each al_idx value gets its own file name, so replies with different indexes land in
     * different files.
     */
    private static String cacheFileName(int index) {
        return "" + index + ".cache";
    }

    /**
     * Writes the values applyResponse just set so that loadSettings in the next scheduleRequest
     * reads them back.
     */
    private static void saveSettings() {
        PrefsCache.getInstance().putLong("last_time", lastRequestTime);
        PrefsCache.getInstance().putString("sign", sign);
        PrefsCache.getInstance().putInt("al_idx", alIdx);
        PrefsCache.getInstance().putLong("req_gap", reqGap);
        PrefsCache.getInstance().putLong("t_interval", tInterval);
    }

    /**
     * Overwrites the static fields from preferences, with defaults equal to the field
     * initializers, so nothing saved behaves like a first run.
     */
    private static void loadSettings() {
        lastRequestTime = PrefsCache.getInstance().getLong("last_time", 0L);
        lastAllRequestTime = PrefsCache.getInstance().getLong("last_all_time", 0L);
        sign = PrefsCache.getInstance().getString("sign", "");
        alIdx = PrefsCache.getInstance().getInt("al_idx", 0);
        reqGap = PrefsCache.getInstance().getLong("req_gap", 43200L);
        tInterval = PrefsCache.getInstance().getLong("t_interval", 172800L);
    }

    private static void initHosts() {
        hosts.clear();
        hosts.add(primaryUrl);
        hosts.add(backupUrl);
    }

    /**
     * Serves the in-memory copy first, otherwise reads and decrypts the merged cache file.
     * Synchronized together with flushCacheDir so cachedConfig is not read while being replaced.
     */
    public static synchronized String getCachedConfig() {
        if (!TextUtils.isEmpty(cachedConfig)) {
            return cachedConfig;
        }
        String raw = FileUtils.readAppFileText(CacheConfig.fileName);
        if (!TextUtils.isEmpty(raw)) {
            cachedConfig = TextCipher.decrypt(raw, CipherConfig.key);
        }
        if (!TextUtils.isEmpty(cachedConfig)) {
            flushCacheDir("", true);
        }
        return cachedConfig;
    }

    /**
     * Merges the readable files of a subdirectory under the app files directory into one string,
     * re-encrypts it and saves it as CacheConfig.fileName. Returns without writing when subDir is
     * empty, the directory is missing or empty, or nothing decrypted; with isCurrent false
     * appendCacheFiles adds nothing, so that case never writes.
     */
    public static synchronized void flushCacheDir(String subDir, boolean isCurrent) {
        if (TextUtils.isEmpty(subDir)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        File dir = new File(AppContext.getContext().getFilesDir(), subDir);
        try {
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (!(files == null || files.length == 0)) {
                    appendCacheFiles(files, sb, isCurrent);
                    String merged = sb.toString();
                    if (TextUtils.isEmpty(merged)) {
                        return;
                    }
                    if (isCurrent) {
                        cachedConfig = merged;
                    }
                    FileUtils.saveString(CacheConfig.fileName, TextCipher.encrypt(merged, CipherConfig.key));
                }
            }
        } catch (Throwable th) {
            /* ignore */
        }
    }

    /**
     * Joins decrypted contents with "&&", the record separator parseCachedPackages splits on. File
     * order is whatever listFiles returns, which java.io.File does not guarantee.
     */
    private static void appendCacheFiles(File[] files, StringBuilder sb, boolean isCurrent) {
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.exists() && file.isFile()) {
                String content = FileUtils.readFileContent(file);
                if (!TextUtils.isEmpty(content)) {
                    String decrypted = TextCipher.decrypt(content, CipherConfig.key);
                    if (!TextUtils.isEmpty(decrypted) && isCurrent) {
                        sb.append(decrypted);
                        if (i < files.length - 1) {
                            sb.append("&&");
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps an unset sign, or one stored as the text null, to empty so that literal is never sent.
     */
    private static String getSign() {
        if (!TextUtils.isEmpty(sign) && !"null".equalsIgnoreCase(sign)) {
            return sign;
        }
        return "";
    }

    /**
     * Accepts only HTTP 200 with a non-empty body; anything else makes fetchFromHosts move on to
     * the next host.
     */
    private static boolean isResponseOk(HttpResponse response) {
        return response != null && response.getStatusCode() == 200 && !TextUtils.isEmpty(response.getBody());
    }

    /**
     * Builds a fresh request per host with the same fixed headers; the caller sets the encrypted
     * body.
     */
    private static HttpRequest createRequest(String url) {
        HttpRequest request = new HttpRequest(url);
        request.addHeader("Content-Type", "text/plain");
        request.addHeader("Accept", "application/json");
        request.addHeader("Charset", "UTF-8");
        return request;
    }

    /**
     * The instance is created when SingletonHolder is first loaded, which the JVM does once.
     */
    public static ActiveConfigManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Reloads settings first so reqGap and lastRequestTime reflect earlier runs. Nothing happens
     * until reqGap seconds have passed since lastRequestTime. When deferUntilElapsed returns true,
     * running is left to the runnable handed to it; otherwise the task is scheduled directly, in
     * both cases with a 3000 ms delay.
     */
    public void scheduleRequest() {
        loadSettings();
        if (!RequestThrottle.isIntervalElapsed("ActiveConfigManager", lastRequestTime,
                reqGap * 1000L)) {
            return;
        }
        if (RequestThrottle.deferUntilElapsed("ActiveConfigManager",
                lastRequestTime, reqGap * 1000L,
                new Runnable() {
                    @Override
                    public void run() {
                        ThreadPoolManager.getInstance().schedule(
                                configTask, 3000L);
                    }
                }))
            return;
        ThreadPoolManager.getInstance().schedule(configTask, 3000L);
    }

    private abstract static class SingletonHolder {
        private static final ActiveConfigManager instance = new ActiveConfigManager();
    }

    public static class ConfigRequestTask implements Runnable {
        ConfigRequestTask() {
        }

        @Override
        public void run() {
            try {
                if (!shouldRequest()) {
                    Logger.i("ActiveConfigManager", "Cannot request config");
                    return;
                }
                String response = fetchConfigBody();
                // Stamped and saved right after the fetch, even when it returned nothing, so a
                // failed attempt still waits a full reqGap before the next one.
                lastRequestTime = System.currentTimeMillis();
                PrefsCache.getInstance().putLong("last_time", lastRequestTime);
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                // The throttle records only replies that came back non-empty, before parsing
                // decides whether they are applied.
                RequestThrottle.recordRequest("ActiveConfigManager");
                org.json.JSONObject data = parseResponse(response);
                if (data != null) {
                    applyResponse(data);
                }
            } catch (Throwable th) {
                /* ignore */
            }
        }

        /**
         * Settings are saved before the config check, so a reply without an active config still
         * updates sign, index and timing. Missing keys fall back to the same defaults as
         * loadSettings, so earlier server values are reset.
         */
        private void applyResponse(org.json.JSONObject data) {
            String activeConfig = data.optString("", "");
            sign = data.optString("sign", "");
            alIdx = data.optInt("al_idx", 0);
            reqGap = data.optLong("req_gap", 43200L);
            tInterval = data.optLong("t_interval", 172800L);
            saveSettings();
            if (TextUtils.isEmpty(activeConfig) || "null".equalsIgnoreCase(activeConfig)) {
                return;
            }
            // Stored encrypted under the file named for the alIdx just received, then the cache
            // directory flush is requested.
            String encrypted = TextCipher.encrypt(activeConfig, CipherConfig.key);
            FileUtils.writeToSubDir(ActiveConfigManager.cacheFileName(alIdx), "", encrypted);
            ActiveConfigManager.flushCacheDir("", true);
        }
    }
}
