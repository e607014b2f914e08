package cn.jiguang.commons.bean;

import java.util.List;

/** What a device advertises: mesh, flags, services, name, power and PHYs. */
public class EddystoneData {
    private int mesh;
    private int flags;
    private List<Integer> services;
    private String deviceName;
    private int txPowerLevel;
    private int primaryPhy;
    private int secondaryPhy;
    private int txPower;

    public int getMesh() {
        return mesh;
    }

    public void setMesh(int mesh) {
        this.mesh = mesh;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public List<Integer> getServices() {
        return services;
    }

    public void setServices(List<Integer> services) {
        this.services = services;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getTxPowerLevel() {
        return txPowerLevel;
    }

    public void setTxPowerLevel(int txPowerLevel) {
        this.txPowerLevel = txPowerLevel;
    }

    public int getPrimaryPhy() {
        return primaryPhy;
    }

    public void setPrimaryPhy(int primaryPhy) {
        this.primaryPhy = primaryPhy;
    }

    public int getSecondaryPhy() {
        return secondaryPhy;
    }

    public void setSecondaryPhy(int secondaryPhy) {
        this.secondaryPhy = secondaryPhy;
    }

    public int getTxPower() {
        return txPower;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }
}
