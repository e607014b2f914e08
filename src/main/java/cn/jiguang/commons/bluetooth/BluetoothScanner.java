package cn.jiguang.commons.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import cn.jiguang.commons.app.AppContext;
import cn.jiguang.commons.app.ReceiverRegistrar;
import cn.jiguang.commons.log.Logger;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class BluetoothScanner {

    private final AtomicBoolean scanning = new AtomicBoolean(false);
    private final AtomicInteger collectedTypes = new AtomicInteger(0);
    private final ConcurrentLinkedQueue<Object> results = new ConcurrentLinkedQueue<>();
    private final AtomicReference<BroadcastReceiver> receiver = new AtomicReference<>();
    private final AtomicReference<BluetoothAdapter> adapter = new AtomicReference<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private CountDownLatch collectLatch;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (!scanning.get() || collectedTypes.get() == 0x03 || result == null || result.getDevice() == null) {
                return;
            }

            BluetoothDevice device = result.getDevice();
            String address = device.getAddress();
            String name = device.getName();
            int rssi = result.getRssi();
            int txPower = result.getTxPower();

            Logger.debug("BluetoothScanner", String.format(
                "BLE device found: addr=%s, name=%s, rssi=%d, txPower=%d",
                address,
                name == null ? "null" : name,
                rssi,
                txPower
            ));
            
            boolean added = results.offer(result);
            Logger.debug("BluetoothScanner", String.format("BLE result added: %b, current size=%d", 
                added, results.size()));
        }

        @Override
        public void onBatchScanResults(List<ScanResult> batchResults) {
            if (!scanning.get() || collectedTypes.get() == 0x03) {
                return;
            }

            if (batchResults == null) {
                Logger.error("BluetoothScanner", "batch scan received null results");
                return;
            }

            Logger.debug("BluetoothScanner", String.format("batch scan received %d results", batchResults.size()));
            
            int addedCount = 0;
            for (ScanResult result : batchResults) {
                if (result != null && result.getDevice() != null) {
                    if (results.offer(result)) {
                        addedCount++;
                    }
                }
            }
            
            Logger.debug("BluetoothScanner", String.format("batch scan processed: total=%d, added=%d, current size=%d", 
                batchResults.size(), addedCount, results.size()));
            markCollected(0x01);
        }

        @Override
        public void onScanFailed(int errorCode) {
            String error;
            switch (errorCode) {
                case ScanCallback.SCAN_FAILED_ALREADY_STARTED:
                    error = "scan already started";
                    break;
                case ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                    error = "app registration failed";
                    break;
                case ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED:
                    error = "feature unsupported";
                    break;
                case ScanCallback.SCAN_FAILED_INTERNAL_ERROR:
                    error = "internal error";
                    break;
                default:
                    error = "unknown error: " + errorCode;
            }
            Logger.error("BluetoothScanner", "BLE scan failed: " + error);
            markCollected(0x01);
            BluetoothAdapter bt = adapter.get();
            if (bt != null) {
                stopScan(bt);
            }
        }
    };

    private final BluetoothAdapter.LeScanCallback legacyScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (!scanning.get() || collectedTypes.get() == 0x03) {
                return;
            }

            if (device != null) {
                boolean added = results.offer(new LegacyScanResult(device, rssi, scanRecord));
                Logger.debug("BluetoothScanner", String.format("legacy device found: %s, added=%b", 
                    device.getAddress(), added));
            }
        }
    };

    private void markCollected(int type) {
        if ((collectedTypes.get() & type) != 0) {
            return;
        }

        int current = collectedTypes.get() | type;
        collectedTypes.set(current);
        Logger.debug("BluetoothScanner", String.format("data collected: type=0x%02X, total=0x%02X", type, current));

        if (current == 0x03) {
            Logger.debug("BluetoothScanner", "all data types collected");
            CountDownLatch latch = collectLatch;
            if (latch != null) {
                latch.countDown();
            }
        }
    }

    private void registerReceiver(BluetoothAdapter bluetoothAdapter) {
        Context context = AppContext.getContext();
        if (context == null) return;

        BroadcastReceiver existing = receiver.get();
        if (existing != null) {
            Logger.debug("BluetoothScanner", "broadcast receiver already registered");
            return;
        }

        BroadcastReceiver newReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0);
                    if (device != null) {
                        boolean added = results.offer(new LegacyScanResult(device, rssi, null));
                        Logger.debug("BluetoothScanner", String.format("classic device found: %s, added=%b", 
                            device.getAddress(), added));
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    Logger.debug("BluetoothScanner", "classic scan finished");
                    markCollected(0x02);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        
        try {
            ReceiverRegistrar.register(context, newReceiver, filter, false);
            receiver.set(newReceiver);
        } catch (Exception e) {
            Logger.error("BluetoothScanner", "register receiver failed: " + e.getMessage());
        }
    }

    private void unregisterReceiver() {
        Context context = AppContext.getContext();
        if (context == null) return;

        BroadcastReceiver r = receiver.getAndSet(null);
        if (r != null) {
            context.unregisterReceiver(r);
            Logger.debug("BluetoothScanner", "broadcast receiver unregistered");
        }
    }

    public ConcurrentLinkedQueue<Object> getResults() {
        return results;
    }

    public boolean awaitCollected(long timeoutMs) {
        try {
            CountDownLatch latch = collectLatch;
            return latch != null && latch.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public boolean startScan(BluetoothAdapter bluetoothAdapter, long timeoutMs) {
        if (!scanning.compareAndSet(false, true)) {
            Logger.error("BluetoothScanner", "scan already in progress");
            return false;
        }

        try {
            adapter.set(bluetoothAdapter);
            collectedTypes.set(0);
            results.clear();
            collectLatch = new CountDownLatch(1);

            registerReceiver(bluetoothAdapter);

            // BLE扫描（新API）
            BluetoothLeScanner bleScanner = bluetoothAdapter.getBluetoothLeScanner();
            if (bleScanner != null) {
                ScanSettings settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .setReportDelay(1000)
                        .build();
                bleScanner.startScan(null, settings, scanCallback);
                Logger.debug("BluetoothScanner", "BLE scan started (new API)");
            }

            // 传统蓝牙发现
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            bluetoothAdapter.startDiscovery();
            Logger.debug("BluetoothScanner", "classic scan started");

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (scanning.get()) {
                        Logger.error("BluetoothScanner", "scan timeout after " + timeoutMs + "ms");
                        stopScan(bluetoothAdapter);
                    }
                }
            }, timeoutMs);

            return true;
        } catch (Exception e) {
            Logger.error("BluetoothScanner", "start scan failed: " + e.getMessage());
            stopScan(bluetoothAdapter);
            return false;
        }

    }

    public void stopScan(BluetoothAdapter bluetoothAdapter) {
        if (!scanning.compareAndSet(true, false)) return;
        handler.removeCallbacksAndMessages(null);

        try {
            // 停止BLE扫描
            BluetoothLeScanner bleScanner = bluetoothAdapter.getBluetoothLeScanner();
            if (bleScanner != null) {
                bleScanner.stopScan(scanCallback);
                bleScanner.flushPendingScanResults(scanCallback);
            }

            // 停止传统蓝牙发现
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }

            unregisterReceiver();

            Logger.debug("BluetoothScanner", "all scans stopped");
        } catch (Exception e) {
            Logger.error("BluetoothScanner", "stop scan failed: " + e.getMessage());
        } finally {
            CountDownLatch latch = collectLatch;
            if (latch != null) {
                latch.countDown();
            }
        }

    }

}
