package cn.jiguang.commons.bluetooth;

import cn.jiguang.commons.bean.BleInfo;

/** Receives the result of a Bluetooth scan. */
public interface ScanListener {
    void onResult(BleInfo info);

    void onFailure(String reason);
}
