/*
 * Runs one blocking Bluetooth discovery pass and hands its result to a caller's listener.
 * getInstance returns one lazily created instance whose system manager, classifier, collector and
 * scanner are reused by every call. startScan checks BLE support, the adapter, its enabled state
 * and the permission. It then initializes profile listeners, clears the collector and seeds it
 * with bonded devices. Next it starts the scanner, waits for results, feeds each result to the
 * collector and builds a BleInfo from it. Once the prerequisite check has passed, a finally block
 * stops the scan and releases the profiles, so each later call initializes them again.
 */
package cn.jiguang.commons.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import cn.jiguang.commons.bean.BleInfo;
import cn.jiguang.commons.bluetooth.BluetoothDeviceManager;
import cn.jiguang.commons.bluetooth.BluetoothScanner;
import cn.jiguang.commons.bluetooth.DeviceClassifier;
import cn.jiguang.commons.bluetooth.ScanListener;
import cn.jiguang.commons.log.Logger;

/**
 * 蓝牙工具类
 * 整合蓝牙设备扫描功能
 *
 */
public class BluetoothUtils {

    /** 蓝牙管理器 */
    private final BluetoothManager  bluetoothManager;
    /** 设备分类管理器 */
    private final DeviceClassifier   profileManager;
    /** 扫描结果收集器 */
    private final BluetoothDeviceManager           scanCollector;
    /** 蓝牙扫描器 */
    private final BluetoothScanner          scanner;
    /** Profile 初始化状态 */
    private volatile boolean           profileInitialized = false;

    /** 静态内部类实现单例 */
    private static abstract class InstanceHolder {
        /**
         * The holder class loads only on the first getInstance call, so the constructor runs once,
         * lazily, under the JVM's class-initialization lock.
         */
        private static final BluetoothUtils INSTANCE = new BluetoothUtils();
    }

    /** 私有构造函数 */
    private BluetoothUtils() {
        // If no context exists yet, bluetoothManager stays null for the singleton's whole life,
        // and getBluetoothAdapter keeps returning null.
        Context context = AppContext.getContext();
        this.bluetoothManager = (context != null)
                ? (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)
                : null;
        this.profileManager = new DeviceClassifier();
        // The collector shares the classifier that initProfiles later initializes, so
        // classification uses whatever profile state exists at collection time.
        this.scanCollector = new BluetoothDeviceManager(profileManager);
        this.scanner = new BluetoothScanner();
    }

    /**
     * 获取单例实例
     */
    public static BluetoothUtils getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 开始扫描蓝牙设备（带监听器）
     */
    public void startScan(ScanListener listener) {
        Logger.debug("BluetoothUtils", "============= START BLUETOOTH SCAN =============");

        // On this path the method returns before the try block, so releaseResources does not run.
        if (!checkScanPrerequisites()) {
            String message = "prerequisites check failed";
            Logger.debug("BluetoothUtils", message);
            if (listener != null) {
                listener.onFailure(message);
            }
            return;
        }

        try {
            // The adapter is fetched again rather than reused from the prerequisite check, and
            // this second result is checked for null on its own.
            BluetoothAdapter adapter = getBluetoothAdapter();
            if (adapter == null) {
                String message = "bluetooth adapter is null";
                Logger.warn("BluetoothUtils", message);
                if (listener != null) {
                    listener.onFailure(message);
                }
                return;
            }
            // Profiles are set up before collection so the classifier has them; clear drops
            // devices left from the previous call before bonded devices are added ahead of the
            // scan results.
            initProfiles(adapter);
            scanCollector.clear();
            scanCollector.loadBondedDevices(adapter);
            // Both the scan and the wait get 30000 ms; if awaitCollected returns false, the
            // timeout is only logged, and whatever results exist are still processed and reported
            // through onResult.
            if (scanner.startScan(adapter, 30000L)) {
                if (!scanner.awaitCollected(30000L)) {
                    Logger.warn("BluetoothUtils", "scan timeout");
                }
                for (Object result : scanner.getResults()) {
                    scanCollector.processResult(result);
                }
                BleInfo bleInfo = scanCollector.buildBleInfo(adapter);
                Logger.debug("BluetoothUtils", scanCollector.getStatistics());
                if (listener != null) {
                    listener.onResult(bleInfo);
                }
            } else {
                String message = "start scan failed";
                Logger.warn("BluetoothUtils", message);
                if (listener != null) {
                    listener.onFailure(message);
                }
            }
        } catch (Exception e) {
            // The log gets the prefixed text, but the listener receives only the raw exception
            // message, which may be null.
            String message = "scan task failed: " + e.getMessage();
            Logger.warn("BluetoothUtils", message);
            if (listener != null) {
                listener.onFailure(e.getMessage());
            }
        } finally {
            // This runs after success, after every failure inside the try, and after the early
            // adapter-null return.
            releaseResources();
        }
    }

    /**
     * 初始化 Profile 监听器
     */
    private void initProfiles(BluetoothAdapter adapter) {
        // The flag only guards repeat calls within one cycle; releaseResources clears it, so every
        // startScan that gets this far calls init again.
        if (profileInitialized) {
            return;
        }

        try {
            Context context = AppContext.getContext();
            // When the adapter or context is null, the flag stays false and nothing is logged; the
            // scan continues without profile setup.
            if (adapter != null && context != null) {
                profileManager.init(context, adapter);
                profileInitialized = true;
                Logger.debug("BluetoothUtils", "profile manager initialized");
            }
        } catch (SecurityException e) {
            Logger.warn("BluetoothUtils", "init profile failed:perm:" + e.getMessage());
        } catch (Exception e) {
            Logger.warn("BluetoothUtils", "init profile failed:" + e.getMessage());
        }
    }

    /**
     * 检查设备是否支持BLE
     */
    private boolean isBleSupported() {
        Context context = AppContext.getContext();
        if (context == null) {
            return false;
        }
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * 检查扫描前置条件
     */
    private boolean checkScanPrerequisites() {
        // Checks run in order and the first failure picks the logged message; only the permission
        // branch can return true.
        String message;
        
        if (!isBleSupported()) {
            message = "device does not support BLE";
        } else {
            BluetoothAdapter adapter = getBluetoothAdapter();
            if (adapter == null) {
                message = "bluetooth adapter is null";
            } else if (!adapter.isEnabled()) {
                message = "bluetooth is not enabled";
            } else {
                if (PermissionUtils.hasBluetoothPermission()) {
                    return true;
                }
                message = "bluetooth permissions not granted";
            }
        }
        
        Logger.warn("BluetoothUtils", message);
        return false;
    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        try {
            BluetoothAdapter adapter = getBluetoothAdapter();
            if (adapter != null) {
                // Cleanup happens only when an adapter is available; clearing the flag forces
                // initProfiles to run again on the next scan.
                scanner.stopScan(adapter);
                profileManager.release(adapter);
                profileInitialized = false;
            }
            Logger.debug("BluetoothUtils", "all resources cleaned up");
        } catch (Exception e) {
           Logger.warn("BluetoothUtils", "cleanup failed: " + e.getMessage());
        }
    }

    /**
     * 获取 BluetoothAdapter 实例
     */
    private BluetoothAdapter getBluetoothAdapter() {
        // Null when no manager was obtained at construction; getAdapter itself can also return
        // null.
        return bluetoothManager != null ? bluetoothManager.getAdapter() : null;
    }
}
