package cn.jiguang.commons.bluetooth;

import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;

import cn.jiguang.commons.bean.Peripheral;

/** Fills a peripheral with what an LE scan result adds: the signal and the advertised service UUIDs. */
public final class ScanResultEnricher {
    private ScanResultEnricher() {}

    public static void enrich(ScanResult result, Peripheral peripheral) {
        peripheral.setRssi(result.getRssi());
        if (result.getScanRecord() != null && result.getScanRecord().getServiceUuids() != null) {
            for (ParcelUuid uuid : result.getScanRecord().getServiceUuids()) peripheral.addUuid(uuid.toString());
        }
    }
}
