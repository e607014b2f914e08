package cn.jiguang.commons.bean;

import java.util.ArrayList;
import java.util.List;

/** A Bluetooth device seen nearby or bonded. */
public class Peripheral {
    private String address;
    private String name;
    private int bondState;
    private int deviceClass;
    private int type;
    private int rssi;
    private EddystoneData eddystoneData;
    private List<String> uuids = new ArrayList<>();

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBondState() {
        return bondState;
    }

    public void setBondState(int bondState) {
        this.bondState = bondState;
    }

    public int getDeviceClass() {
        return deviceClass;
    }

    public void setDeviceClass(int deviceClass) {
        this.deviceClass = deviceClass;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public EddystoneData getEddystoneData() {
        return eddystoneData;
    }

    public void setEddystoneData(EddystoneData eddystoneData) {
        this.eddystoneData = eddystoneData;
    }

    public List<String> getUuids() {
        return uuids;
    }

    public void addUuid(String uuid) {
        if (!uuids.contains(uuid)) uuids.add(uuid);
    }
}
