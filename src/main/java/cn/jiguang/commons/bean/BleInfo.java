package cn.jiguang.commons.bean;

import java.util.ArrayList;
import java.util.List;

/** One Bluetooth report: the adapter's name, address, scan mode and state, and the devices found. */
public class BleInfo {
    private String name;
    private String address;
    private int scanMode;
    private int state;
    private List<Peripheral> peripherals = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getScanMode() {
        return scanMode;
    }

    public void setScanMode(int scanMode) {
        this.scanMode = scanMode;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public List<Peripheral> getPeripherals() {
        return peripherals;
    }

    public void addPeripheral(Peripheral peripheral) {
        peripherals.add(peripheral);
    }
}
