package cn.jiguang.commons.bluetooth;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import cn.jiguang.commons.bean.Peripheral;

/** Fills a peripheral with what the system knows of the device: class, bond state and service UUIDs. */
public final class PeripheralEnricher {
    private PeripheralEnricher() {}

    public static void enrich(Peripheral peripheral, BluetoothDevice device, BluetoothClass bluetoothClass) {
        if (bluetoothClass != null) peripheral.setDeviceClass(bluetoothClass.getDeviceClass());
        peripheral.setBondState(device.getBondState());
        if (device.getUuids() != null) {
            for (ParcelUuid uuid : device.getUuids()) peripheral.addUuid(uuid.toString());
        }
    }
}
