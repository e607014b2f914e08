package cn.jiguang.commons.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * Tells whether a device is part of a Bluetooth mesh: 2 for yes, 1 for no, 0 when not known.
 * A device advertising the mesh proxy service (0x1828) is a mesh node; one on a Silicon Labs
 * address block (00:0B:57) advertising the mesh provisioning service (0x1827) is a Silicon mesh node.
 */
public class DeviceClassifier {
    /** The checks read only the device's address and services: nothing is held between scans. */
    public void init(Context context, BluetoothAdapter adapter) {
    }

    public void release(BluetoothAdapter adapter) {
    }

    private static boolean hasService(BluetoothDevice device, String shortUuid) {
        if (device.getUuids() == null) return false;
        for (android.os.ParcelUuid uuid : device.getUuids()) {
            if (uuid.toString().toLowerCase().startsWith("0000" + shortUuid)) return true;
        }
        return false;
    }

    public int checkMesh(BluetoothDevice device) {
        if (device == null || device.getUuids() == null) return 0;
        return hasService(device, "1828") ? 2 : 1;
    }

    public int checkSiliconMesh(BluetoothDevice device) {
        if (device == null) return 0;
        if (!device.getAddress().toUpperCase().startsWith("00:0B:57")) return 1;
        return device.getUuids() == null ? 0 : hasService(device, "1827") ? 2 : 1;
    }
}
