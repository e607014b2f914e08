package cn.jiguang.commons.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.ParcelUuid;
import android.text.TextUtils;

import cn.jiguang.commons.bean.BleInfo;
import cn.jiguang.commons.bean.EddystoneData;
import cn.jiguang.commons.bean.Peripheral;
import cn.jiguang.commons.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class BluetoothDeviceManager {

    private final ConcurrentHashMap<String, Peripheral> devices = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Integer> discoveryCounts = new ConcurrentHashMap<>();
    private final AtomicBoolean bondedLoaded = new AtomicBoolean(false);
    private final DeviceClassifier detector;

    public BluetoothDeviceManager(DeviceClassifier detector) {
        this.detector = detector;
    }

    private Peripheral createPeripheral(BluetoothDevice device) {
        if (device == null) return null;

        try {
            Peripheral peripheral = new Peripheral();
            peripheral.setAddress(device.getAddress());
            peripheral.setName(device.getName() != null ? device.getName() : "");
            peripheral.setBondState(device.getBondState());

            BluetoothClass bluetoothClass = device.getBluetoothClass();
            if (bluetoothClass != null) {
                peripheral.setDeviceClass(bluetoothClass.getDeviceClass());
                PeripheralEnricher.enrich(peripheral, device, bluetoothClass);
            }

            ParcelUuid[] uuids = device.getUuids();
            if (uuids != null) {
                for (ParcelUuid uuid : uuids) {
                    if (uuid != null) {
                        peripheral.addUuid(uuid.toString());
                    }
                }
            }

            EddystoneData eddystoneData = new EddystoneData();
            int isMesh = detector.checkMesh(device);
            if (isMesh == 2) {
                eddystoneData.setMesh(1);
                if (peripheral.getType() == 0) {
                    peripheral.setType(8);
                }
            }

            int isSiliconMesh = detector.checkSiliconMesh(device);
            if (isSiliconMesh == 2) {
                eddystoneData.setMesh(1);
                if (peripheral.getType() == 0) {
                    peripheral.setType(1);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                eddystoneData.setFlags(device.getAlias() != null ? 1 : 0);
            }

            List<Integer> services = new ArrayList<>();

            if (bluetoothClass != null) {
                if (bluetoothClass.hasService(BluetoothClass.Service.AUDIO)) {
                    services.add(1);
                }
                if (bluetoothClass.hasService(BluetoothClass.Service.TELEPHONY)) {
                    services.add(2);
                }
                if (bluetoothClass.hasService(BluetoothClass.Service.NETWORKING)) {
                    services.add(3);
                }
                if (bluetoothClass.hasService(BluetoothClass.Service.OBJECT_TRANSFER)) {
                    services.add(4);
                }
                if (bluetoothClass.hasService(BluetoothClass.Service.CAPTURE)) {
                    services.add(5);
                }
                if (bluetoothClass.hasService(BluetoothClass.Service.POSITIONING)) {
                    services.add(6);
                }
                if (bluetoothClass.hasService(BluetoothClass.Service.LIMITED_DISCOVERABILITY)) {
                    services.add(7);
                }
                if (bluetoothClass.hasService(BluetoothClass.Service.RENDER)) {
                    services.add(8);
                }
                if (bluetoothClass.hasService(BluetoothClass.Service.INFORMATION)) {
                    services.add(9);
                }
            }

            if (isMesh == 2) {
                services.add(11);
            }
            if (isSiliconMesh == 2) {
                services.add(12);
            }

            eddystoneData.setServices(services);

            peripheral.setEddystoneData(eddystoneData);
            return peripheral;
        } catch (Exception e) {
            Logger.error("BluetoothDeviceManager", "create peripheral failed: " + e.getMessage());
            return null;
        }
    }

    private Peripheral createPeripheralFromScanResult(ScanResult result) {
        if (result == null || result.getDevice() == null) return null;

        try {
            Peripheral peripheral = createPeripheral(result.getDevice());
            if (peripheral != null) {
                peripheral.setRssi(result.getRssi());

                if (result.getScanRecord() != null) {
                    EddystoneData eddystoneData = peripheral.getEddystoneData();
                    if (eddystoneData == null) {
                        eddystoneData = new EddystoneData();
                        peripheral.setEddystoneData(eddystoneData);
                    }

                    eddystoneData.setFlags(result.getScanRecord().getAdvertiseFlags());
                    eddystoneData.setDeviceName(result.getScanRecord().getDeviceName() != null ?
                        result.getScanRecord().getDeviceName() : "");
                    eddystoneData.setTxPowerLevel(result.getScanRecord().getTxPowerLevel());

                    eddystoneData.setPrimaryPhy(result.getPrimaryPhy());
                    eddystoneData.setSecondaryPhy(result.getSecondaryPhy());
                    if (result.getTxPower() != 127) {
                        eddystoneData.setTxPower(result.getTxPower());
                    }

                    ScanResultEnricher.enrich(result, peripheral);
                }
            }
            return peripheral;
        } catch (Exception e) {
            Logger.error("BluetoothDeviceManager", "create peripheral from scan result failed: " + e.getMessage());
            return null;
        }
    }

    private Peripheral createPeripheralFromLegacy(LegacyScanResult result) {
        if (result == null || result.device == null) return null;

        try {
            Peripheral peripheral = createPeripheral(result.device);
            if (peripheral != null) {
                peripheral.setRssi(result.rssi);

                if (result.scanRecord != null && result.scanRecord.length > 2) {
                    int i = 0;
                    // Walk the advertisement structures: length byte, type byte, then data
                    while (i < result.scanRecord.length - 2) {
                        int length = result.scanRecord[i] & 0xFF;
                        if (length == 0) break;

                        int type = result.scanRecord[i + 1] & 0xFF;

                        // 0x08 / 0x09: shortened / complete local name
                        if (type == 0x08 || type == 0x09) {
                            if (length > 1 && (i + length + 1) <= result.scanRecord.length) {
                                byte[] nameBytes = new byte[length - 1];
                                System.arraycopy(result.scanRecord, i + 2, nameBytes, 0, length - 1);
                                String deviceName = new String(nameBytes);
                                if (!TextUtils.isEmpty(deviceName)) {
                                    peripheral.setName(deviceName);
                                    break;
                                }
                            }
                        }
                        i += length + 1;
                    }
                }
            }
            return peripheral;
        } catch (Exception e) {
            Logger.error("BluetoothDeviceManager", "create peripheral from legacy result failed: " + e.getMessage());
            return null;
        }
    }

    public BleInfo buildBleInfo(BluetoothAdapter adapter) {
        BleInfo bleInfo = new BleInfo();

        if (adapter != null) {
            bleInfo.setName(adapter.getName() != null ? adapter.getName() : "");
            bleInfo.setAddress(adapter.getAddress() != null ? adapter.getAddress() : "");
            bleInfo.setScanMode(adapter.getScanMode());
            bleInfo.setState(adapter.getState());
        }

        for (Peripheral peripheral : devices.values()) {
            bleInfo.addPeripheral(peripheral);
        }

        return bleInfo;
    }

    public String getStatistics() {
        StringBuilder stats = new StringBuilder("\nDevice Statistics:\n");
        stats.append(String.format("Total unique devices: %d\n", devices.size()));

        ConcurrentHashMap<Integer, Integer> byType = new ConcurrentHashMap<>();
        for (Peripheral peripheral : devices.values()) {
            int type = peripheral.getType();
            Integer count = byType.get(type);
            if (count == null) {
                count = 0;
            }
            byType.put(type, count + 1);
        }

        stats.append("\nDevice types:\n");
        for (ConcurrentHashMap.Entry<Integer, Integer> entry : byType.entrySet()) {
            stats.append(String.format("  Type %d: %d devices\n", entry.getKey(), entry.getValue()));
        }

        stats.append("\nDiscovery counts:\n");
        for (ConcurrentHashMap.Entry<String, Integer> entry : discoveryCounts.entrySet()) {
            stats.append(String.format("  %s: found %d times\n", entry.getKey(), entry.getValue()));
        }

        double averageDiscoveries = 0.0;
        if (!discoveryCounts.isEmpty()) {
            int total = 0;
            for (int count : discoveryCounts.values()) {
                total += count;
            }
            averageDiscoveries = total / (double) discoveryCounts.size();
        }
        stats.append(String.format("\nAverage discoveries per device: %.2f\n", averageDiscoveries));

        return stats.toString();
    }

    public void processResult(Object result) {
        if (result == null) return;

        try {
            Peripheral peripheral = null;

            if (result instanceof ScanResult) {
                peripheral = createPeripheralFromScanResult((ScanResult) result);
            } else if (result instanceof LegacyScanResult) {
                peripheral = createPeripheralFromLegacy((LegacyScanResult) result);
            } else {
                Logger.error("BluetoothDeviceManager", "unknown result type: " + result.getClass().getName());
                return;
            }

            if (peripheral != null && peripheral.getAddress() != null) {
                String address = peripheral.getAddress();
                Integer discoveryCount = discoveryCounts.get(address);
                if (discoveryCount != null) {
                    discoveryCount = discoveryCount + 1;
                } else {
                    discoveryCount = 1;
                }
                discoveryCounts.put(address, discoveryCount);

                Peripheral existing = devices.get(address);
                if (existing != null) {
                    PeripheralMerger.merge(existing, peripheral);
                    Logger.debug("BluetoothDeviceManager", String.format(
                        "merged device info: %s, type=%d, discoveries=%d",
                        address, existing.getType(), discoveryCount)
                    );
                } else {
                    devices.put(address, peripheral);
                    Logger.debug("BluetoothDeviceManager", String.format(
                        "added new device: %s, type=%d",
                        address, peripheral.getType())
                    );
                }
            }
        } catch (Exception e) {
            Logger.error("BluetoothDeviceManager", "process result failed: " + e.getMessage());
        }
    }

    public void clear() {
        devices.clear();
        discoveryCounts.clear();
        bondedLoaded.set(false);
    }

    public void loadBondedDevices(BluetoothAdapter adapter) {
        if (!bondedLoaded.compareAndSet(false, true)) {
            return;
        }

        if (adapter != null) {
            Set<BluetoothDevice> bonded = adapter.getBondedDevices();
            if (bonded != null) {
                Logger.debug("BluetoothDeviceManager", "processing " + bonded.size() + " bonded devices");

                for (BluetoothDevice device : bonded) {
                    if (device == null) continue;

                    try {
                        Peripheral peripheral = createPeripheral(device);
                        if (peripheral != null) {
                            devices.put(device.getAddress(), peripheral);
                            Logger.debug("BluetoothDeviceManager", "added bonded device: " +
                                device.getName() + ", type: " + peripheral.getType());
                        }
                    } catch (Exception e) {
                        Logger.error("BluetoothDeviceManager", "process bonded device failed: " + e.getMessage());
                    }
                }
            }
        }
    }
}
