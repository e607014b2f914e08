package cn.jiguang.commons.app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

/** Whether the app holds the runtime permissions a collector needs. */
public final class PermissionUtils {
    private PermissionUtils() {}

    private static boolean granted(String permission) {
        return AppContext.getContext() != null
            && AppContext.getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasBluetoothPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? granted(Manifest.permission.BLUETOOTH_SCAN) && granted(Manifest.permission.BLUETOOTH_CONNECT)
            : granted(Manifest.permission.BLUETOOTH);
    }

    public static boolean hasLocationPermission() {
        return granted(Manifest.permission.ACCESS_FINE_LOCATION) || granted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean hasReadPhonePermission() {
        return granted(Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean hasRequiredPermissions() {
        return granted(Manifest.permission.INTERNET);
    }
}
