/*
 * Measures the durations of TCP operations and keeps running statistics that persist to a file.
 * beginTiming hands out an id and stores the start time in a map shared by every instance.
 * endTiming or endWithCode then removes that entry, records the elapsed time into TimeStats, or
 * into CodeStats together with the error code, and schedules a debounced save. A static cleanup
 * task runs every five minutes while the map is non-empty and drops starts older than ten minutes.
 * getExtraJson serializes the totals, and loadSavedData reads the same keys back, with error-code
 * counts flattened into code:count pairs joined by a bar.
 */
package cn.jiguang.tcpmonitor;

import android.content.Context;

import cn.jiguang.file.FileUtils;
import cn.jiguang.file.TaskScheduler;
import cn.jiguang.log.Logger;
import cn.jiguang.monitor.Monitor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TcpBaseMonitor extends Monitor {
    /**
     * Start time in epoch millis for each open timing id; static, so an id begun on one instance
     * can be ended through another. Guarded by synchronizing on the map itself.
     */
    private static final Map<Long, Long> startTimeMap = new HashMap<>();
    /**
     * Last id handed out; it only advances inside the startTimeMap lock, so ids are unique across
     * instances and the first one is 1.
     */
    private static long nextId = 0;
    /**
     * Serves as the monitor name and as the file name for save, load and delete.
     */
    protected String name;
    private TimeStats timeStats;
    private CodeStats codeStats;
    /**
     * Total of all recorded endings, counting both plain timings and coded endings.
     */
    private int count;
    /**
     * Guards the statistics updates and the walk over the error-code map in getExtraJson.
     */
    protected final Object lock = new Object();
    /**
     * Adds the identity hash so that monitors sharing a name normally get separate save task keys
     * and do not cancel each other's pending save.
     */
    private String saveTaskKey;

    /**
     * Count, integer running average, minimum and maximum of the elapsed milliseconds for plain
     * timings; the outer class updates the fields directly.
     */
    public static class TimeStats {

        private int count;

        private long average;

        private long max;

        private long min;

        public TimeStats() {
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setAverage(long average) {
            this.average = average;
        }

        public long getAverage() {
            return average;
        }

        public void setMin(long min) {
            this.min = min;
        }

        public long getMin() {
            return min;
        }

        public void setMax(long max) {
            this.max = max;
        }

        public long getMax() {
            return max;
        }
    }

    /**
     * The same statistics as TimeStats, but for coded endings, plus how often each error code was
     * seen, keyed by the code's decimal string.
     */
    public static class CodeStats {
        private int count;

        private long average;

        private long max;

        private long min;

        private Map<String, Integer> codes = new HashMap<>();

        public CodeStats() {
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setAverage(long average) {
            this.average = average;
        }

        public void recordCode(String code) {
            // 记录特定错误码的发生次数
            if (codes == null) {
                codes = new HashMap<>();
            }
            // A code seen for the first time starts from 0, so its count becomes 1.
            Integer errorCodeCount = codes.get(code);
            if (errorCodeCount == null) {
                errorCodeCount = 0;
            }
            errorCodeCount++;
            codes.put(code, errorCodeCount);
        }

        /**
         * Copies the given map, so later changes to the caller's map do not reach these stats;
         * null gives an empty map.
         */
        public void setCodes(Map<String, Integer> types) {
            if (types != null) {
                this.codes = new HashMap<>(types);
            } else {
                this.codes = new HashMap<>();
            }
        }

        public long getAverage() {
            return average;
        }

        public void setMin(long min) {
            this.min = min;
        }

        public long getMin() {
            return min;
        }

        public void setMax(long max) {
            this.max = max;
        }

        public long getMax() {
            return max;
        }

        public Map<String, Integer> getCodes() {
            return codes;
        }
    }

    /**
     * Prefixes the type with time when time is positive, e.g. time 1700 and type conn give
     * 1700_conn; a zero or negative time leaves just the type.
     */
    public TcpBaseMonitor(Context context, String name, String type, long time) {
        super(context, name);
        if (time > 0) {
            this.name = time + "_" + type;
        } else {
            this.name = type;
        }
        this.saveTaskKey = "tcp_save_" + this.name + "_" + System.identityHashCode(this);
    }

    /**
     * Replaces any pending cleanup task, then schedules one that runs after 300000 ms (five
     * minutes). That task reschedules itself while entries remain, so it stops on its own once the
     * map empties.
     */
    private static void startCleanupTask() {
        TaskScheduler scheduler = TaskScheduler.getInstance();
        if (scheduler.hasTask("tcp_start_time_map_cleanup")) {
            scheduler.cancel("tcp_start_time_map_cleanup");
        }
        scheduler.schedule("tcp_start_time_map_cleanup", new Runnable() {
            @Override
            public void run() {
                cleanupExpiredStartTimes();

                // The emptiness check and the reschedule happen under the map lock, so they see
                // the same map state as a concurrent beginTiming, which starts a task when the
                // size reaches 1.
                synchronized (startTimeMap) {
                    if (!startTimeMap.isEmpty()) {
                        scheduler.schedule("tcp_start_time_map_cleanup", this, 300000);
                    } else {
                        Logger.debug("TCPBaseMoniter", "startTimeMap is empty, cleanup task will stop");
                    }
                }
            }
        }, 300000);
        Logger.debug("TCPBaseMoniter", "Started cleanup task for startTimeMap");
    }

    /**
     * The ending methods call this with the map lock held, once the map has become empty.
     */
    private static void stopCleanupTask() {
        TaskScheduler scheduler = TaskScheduler.getInstance();
        if (scheduler.hasTask("tcp_start_time_map_cleanup")) {
            scheduler.cancel("tcp_start_time_map_cleanup");
            Logger.debug("TCPBaseMoniter", "Stopped cleanup task for startTimeMap");
        }
    }

    /**
     * Drops starts older than 600000 ms; e.g. an entry started 700000 ms ago is removed, and
     * endTiming or endWithCode for that id then returns 0.
     */
    private static void cleanupExpiredStartTimes() {
        long now = System.currentTimeMillis();
        int cleanedCount = 0;
        synchronized (startTimeMap) {
            if (startTimeMap.isEmpty()) {
                return;
            }

            Iterator<Map.Entry<Long, Long>> iterator = startTimeMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, Long> entry = iterator.next();
                long startTime = entry.getValue();
                long elapsed = now - startTime;

                // Clean up entries that have been running for more than 10 minutes
                if (elapsed > 600000) {
                    // Removing through the iterator avoids a ConcurrentModificationException
                    // during the walk.
                    iterator.remove();
                    cleanedCount++;
                    Logger.debug("TCPBaseMoniter", "Cleaned expired startTime entry: id=" + entry.getKey() + ", elapsed=" + elapsed + "ms");
                }
            }
        }
        if (cleanedCount > 0) {
            Logger.debug("TCPBaseMoniter", "Cleaned " + cleanedCount + " expired startTime entries");
        }
    }

    /**
     * Only logs a warning and returns 0; timings on this monitor start through beginTiming.
     */
    public long start2(long startTime) {
        Logger.warn("TCPBaseMoniter", "start(long startTime) is not supported for this monitor type");
        return 0;
    }

    /**
     * Works like endTiming, except the elapsed time goes into the code statistics together with
     * the error code. Returns the elapsed ms, or 0 for a non-positive or unknown id.
     */
    public long endWithCode(long id, int errorCode, String errorMessage) {
        if (id <= 0) {
            Logger.debug("TCPBaseMoniter", "id is invalid, cannot end");
            return 0;
        }

        Long startTime;
        synchronized (startTimeMap) {
            // Removing the entry lets each id be ended once; a second call finds nothing and
            // returns 0.
            startTime = startTimeMap.remove(id);
            if (startTimeMap.isEmpty()) {
                stopCleanupTask(); // 在锁内停止，不会取消之后开始计时所安排的清理任务
            }
        }

        if (startTime == null) {
            Logger.warn("TCPBaseMoniter", "start time not found for id: " + id);
            return 0;
        }
        // Wall-clock difference; e.g. a start stored at 10000 and a current time of 10450 give 450
        // ms.
        long elapsed = System.currentTimeMillis() - startTime;
        recordCodeStats(elapsed, errorCode);
        scheduleSave();
        return elapsed;
    }

    /**
     * Joins the entries as key:value separated by a bar, e.g. {0=2, 5=1} gives 0:2|5:1 in the
     * map's iteration order; null or empty gives an empty string.
     */
    protected String formatCodes(Map<String, Integer> types) {
        if (types == null || types.isEmpty()) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, Integer> entry : types.entrySet()) {
            if (!first) {
                stringBuilder.append("|");
            }
            stringBuilder.append(entry.getKey()).append(":").append(entry.getValue());
            first = false;
        }
        return stringBuilder.toString();
    }

    /**
     * Reverses formatCodes: empty pieces and pieces without exactly one colon are skipped, and a
     * non-numeric count is logged and skipped, so 0:2|5:x|7 yields {0=2}.
     */
    protected Map<String, Integer> parseCodes(String str) {
        Map<String, Integer> map = new HashMap<>();
        if (str == null || str.isEmpty()) {
            return map;
        }
        try {
            String[] pairs = str.split("\\|");
            for (String pair : pairs) {
                if (pair == null || pair.isEmpty()) {
                    continue;
                }
                String[] kv = pair.split(":");
                if (kv.length == 2) {
                    String error = kv[0];
                    try {
                        int count = Integer.parseInt(kv[1]);
                        map.put(error, count);
                    } catch (NumberFormatException e) {
                        Logger.warn("TCPBaseMoniter", "Failed to parse count for code: " + error);
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error("TCPBaseMoniter", "Failed to parse types string: " + str, e);
        }
        return map;
    }

    @Override
    public JSONObject getExtraJson() {
        // With nothing recorded there is no extra data; null is also returned when building the
        // JSON fails.
        if (count <= 0) return null;
        JSONObject ret = new JSONObject();
        try {
            // Keys: c is the total count, s the time stats and f the code stats, with t holding
            // the formatted error codes; loadSavedData reads the same keys.
            ret.put("c", count);

            if (timeStats != null) {
                JSONObject statsObj = new JSONObject();
                statsObj.put("c", timeStats.count);
                statsObj.put("n_avg", timeStats.average);
                statsObj.put("n_min", timeStats.min);
                statsObj.put("n_max", timeStats.max);
                ret.put("s", statsObj);
            }

            if (codeStats != null) {
                JSONObject statsObj = new JSONObject();
                statsObj.put("c", codeStats.count);
                statsObj.put("n_avg", codeStats.average);
                statsObj.put("n_min", codeStats.min);
                statsObj.put("n_max", codeStats.max);
                synchronized (lock) { // 与记录错误码的线程互斥，遍历时不被修改
                    if (codeStats.codes != null && !codeStats.codes.isEmpty()) {
                        statsObj.put("t", formatCodes(codeStats.codes));
                    }
                }
                ret.put("f", statsObj);
            }

            return ret;
        } catch (JSONException e) {
            Logger.warn("TCPBaseMoniter", "build getExtraJson data failed, " + e.getMessage());
        }
        return null;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Updates the code statistics under the lock, keeping an integer running mean; e.g. an average
     * of 100 after one sample, plus a second sample of 151, gives 100 + 51/2 = 125.
     */
    protected void recordCodeStats(long elapsed, int errorCode) {
        synchronized (lock) {
            count++;
            if (codeStats == null) {
                codeStats = new CodeStats();
            }
            codeStats.count++;
            codeStats.average += (elapsed - codeStats.average) / codeStats.count; // 更新平均值
            // The first sample sets both min and max, so the initial zero values never count as
            // real readings.
            if (codeStats.count == 1 || elapsed < codeStats.min) {
                codeStats.min = elapsed;
            }
            if (codeStats.count == 1 || elapsed > codeStats.max) {
                codeStats.max = elapsed;
            }
            codeStats.recordCode(String.valueOf(errorCode));
        }
    }

    public void setCodeStats(CodeStats codeStats) {
        this.codeStats = codeStats;
    }

    public void setTimeStats(TimeStats timeStats) {
        this.timeStats = timeStats;
    }

    /**
     * Ends the timing that beginTiming opened under this id and records it into TimeStats. Returns
     * the elapsed ms, or 0 when the id is non-positive, already ended or removed by cleanup.
     */
    public long endTiming(long id) {
        if (id <= 0) {
            Logger.debug("TCPBaseMoniter", "id is invalid, cannot end");
            return 0;
        }

        Long startTime;
        synchronized (startTimeMap) {
            startTime = startTimeMap.remove(id);
            if (startTimeMap.isEmpty()) {
                stopCleanupTask(); // 在锁内停止，不会取消之后开始计时所安排的清理任务
            }
        }

        if (startTime == null) {
            Logger.warn("TCPBaseMoniter", "start time not found for id: " + id);
            return 0;
        }

        long elapsed = System.currentTimeMillis() - startTime;
        recordTiming(elapsed);
        scheduleSave();
        return elapsed;
    }

    /**
     * The same update as recordCodeStats, without an error code; the outer count grows here too.
     */
    protected void recordTiming(long elapsed) {
        synchronized (lock) {
            count++;
            if (timeStats == null) {
                timeStats = new TimeStats();
            }
            timeStats.count++;
            timeStats.average += (elapsed - timeStats.average) / timeStats.count; // 更新平均值
            if (timeStats.count == 1 || elapsed < timeStats.min) {
                timeStats.min = elapsed;
            }
            if (timeStats.count == 1 || elapsed > timeStats.max) {
                timeStats.max = elapsed;
            }
        }
    }

    /**
     * The id increment, insert and size check share one lock, so only the call that takes the map
     * from empty to one entry starts the cleanup task.
     */
    public long beginTiming() {
        synchronized (startTimeMap) {
            long id = ++nextId;
            long currentTime = System.currentTimeMillis();
            startTimeMap.put(id, currentTime);
            if (startTimeMap.size() == 1) {
                startCleanupTask();
            }
            return id;
        }
    }

    public int getCount() {
        return count;
    }

    public TimeStats getTimeStats() {
        return timeStats;
    }

    public CodeStats getCodeStats() {
        return codeStats;
    }

    /**
     * Schedule an async save task to save monitor data.
     * If a previous save task exists, it will be cancelled first.
     * The actual save operation will be delayed by 2 seconds and executed asynchronously.
     *
     * @return true if save task is scheduled successfully
     */
    public boolean scheduleSave() {
        if (name == null || name.isEmpty()) {
            Logger.warn("TCPBaseMoniter", "fileName is null or empty, cannot save");
            return false;
        }

        TaskScheduler scheduler = TaskScheduler.getInstance();
        // Cancelling first debounces saves, so many endings within 2000 ms produce a single write.
        if (scheduler.hasTask(saveTaskKey)) {
            scheduler.cancel(saveTaskKey);
            Logger.debug("TCPBaseMoniter", "Cancelled existing save task for: " + name);
        }

        Runnable saveTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // The JSON is built when the task runs, not when it is scheduled, so the file
                    // gets the state as of the write.
                    JSONObject json = toJson();
                    if (json == null) {
                        Logger.warn("TCPBaseMoniter", "toJson() returned null, cannot save");
                        return;
                    }
                    boolean success = FileUtils.writeJsonObject(name, json);
                    if (success) {
                        Logger.debug("TCPBaseMoniter", "Successfully saved monitor data to file: " + name);
                    } else {
                        Logger.warn("TCPBaseMoniter", "Failed to save monitor data to file: " + name);
                    }
                } catch (Throwable e) {
                    Logger.error("TCPBaseMoniter", "Exception while saving monitor data: " + e.getMessage(), e);
                }
            }
        };

        scheduler.schedule(saveTaskKey, saveTask, 2000);
        Logger.debug("TCPBaseMoniter", "Scheduled save task for: " + name + " (delay 2s)");
        return true;
    }

    /**
     * Delete the saved monitor data file from disk.
     * This should be called when the monitor data should be cleared.
     *
     * @return true if delete is successful, false otherwise
     */
    public boolean deleteSavedData() {
        if (name == null || name.isEmpty()) {
            Logger.warn("TCPBaseMoniter", "fileName is null or empty, cannot delete");
            return false;
        }
        try {
            boolean success = FileUtils.deleteFile(name);
            if (success) {
                Logger.debug("TCPBaseMoniter", "Successfully deleted monitor data file: " + name);
            } else {
                Logger.warn("TCPBaseMoniter", "Failed to delete monitor data file: " + name);
            }
            return success;
        } catch (Throwable e) {
            Logger.error("TCPBaseMoniter", "Exception while deleting monitor data file: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Load saved monitor data from file.
     * This will restore count, timeStats, and codeStats from the saved file.
     *
     * @return true if load is successful, false otherwise
     */
    public boolean loadSavedData() {
        if (name == null || name.isEmpty()) {
            Logger.warn("TCPBaseMoniter", "fileName is null or empty, cannot load");
            return false;
        }

        try {
            JSONObject json = FileUtils.readJsonObject(name);
            if (json == null) {
                Logger.debug("TCPBaseMoniter", "No data found in file: " + name);
                return false;
            }

            JSONObject extra = json.optJSONObject("extra");
            if (extra == null) {
                Logger.warn("TCPBaseMoniter", "No 'extra' field found in file: " + name);
                return false;
            }

            // Missing keys default to 0; a stats group absent from the file keeps its current
            // in-memory object.
            this.count = extra.optInt("c", 0);

            JSONObject sObj = extra.optJSONObject("s");
            if (sObj != null) {
                // A new object replaces the old one, so stats recorded before the load are
                // discarded for this group.
                this.timeStats = new TimeStats();
                this.timeStats.count = sObj.optInt("c", 0);
                this.timeStats.average = sObj.optLong("n_avg", 0);
                this.timeStats.min = sObj.optLong("n_min", 0);
                this.timeStats.max = sObj.optLong("n_max", 0);
            }

            JSONObject fObj = extra.optJSONObject("f");
            if (fObj != null) {
                this.codeStats = new CodeStats();
                this.codeStats.count = fObj.optInt("c", 0);
                this.codeStats.average = fObj.optLong("n_avg", 0);
                this.codeStats.min = fObj.optLong("n_min", 0);
                this.codeStats.max = fObj.optLong("n_max", 0);
                // 解析 t 字段为 codes 键值对（格式：code1:count1|code2:count2）
                String tStr = fObj.optString("t", "");
                // An absent or empty t field still leaves a non-null empty map, so recordCode and
                // getExtraJson can use it directly.
                if (tStr != null && !tStr.isEmpty()) {
                    this.codeStats.codes = parseCodes(tStr);
                } else {
                    this.codeStats.codes = new HashMap<>();
                }
            }

            Logger.debug("TCPBaseMoniter", "Successfully loaded monitor data from file: " + name);
            return true;
        } catch (Throwable e) {
            Logger.error("TCPBaseMoniter", "Exception while loading monitor data: " + e.getMessage(), e);
            return false;
        }
    }
}
