package cn.jiguang.commons.bluetooth;

import cn.jiguang.commons.bean.Peripheral;

/** Merges a later sighting of a device into the one kept: newer signal, names and data, all UUIDs. */
public final class PeripheralMerger {
    private PeripheralMerger() {}

    public static void merge(Peripheral existing, Peripheral incoming) {
        if (incoming.getRssi() != 0) existing.setRssi(incoming.getRssi());
        if (incoming.getName() != null) existing.setName(incoming.getName());
        if (existing.getType() == 0) existing.setType(incoming.getType());
        if (incoming.getEddystoneData() != null) existing.setEddystoneData(incoming.getEddystoneData());
        for (String uuid : incoming.getUuids()) existing.addUuid(uuid);
    }
}
