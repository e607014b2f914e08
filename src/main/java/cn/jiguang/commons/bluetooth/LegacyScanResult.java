package cn.jiguang.commons.bluetooth;

import android.bluetooth.BluetoothDevice;

/** A device found by a classic or pre-Lollipop LE scan, with its signal and advertisement. */
public class LegacyScanResult {
    public final BluetoothDevice device;
    public final int rssi;
    public final byte[] scanRecord;

    public LegacyScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }
}
