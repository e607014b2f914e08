/*
 * Reads device identifiers, cell data and radio state through one cached TelephonyManager and
 * hands back values callers can use directly. Failures become fixed fallbacks such as an empty
 * string, null, 0 or "Unknown", with a short tagged log line instead of an exception. Two helpers
 * gate access. One checks location permission and reports status codes; it is used for cell info.
 * The other checks read-phone permission and can also refuse outright on API 29 and later; IMEI,
 * IMSI, MEID, neighboring cells and slot counting go through it. getSimInfo combines two feature
 * switches, the slot count and per-slot IMEI and IMSI lookups into a JSON array, while two switch
 * tables turn raw network type codes into generation labels or radio family names.
 */
package cn.jiguang.commons.app;

import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.jiguang.commons.config.FeatureSwitch;
import cn.jiguang.commons.log.Logger;
import cn.jiguang.commons.report.StatusReporter;

/**
 * 电话工具类
 */
public abstract class TelephonyUtils {

    /**
     * Filled by the first successful lookup in getTelephonyManager and reused afterwards; while it
     * is null, every call tries the lookup again.
     */
    private static TelephonyManager telephonyManager = null;

    // 获取 TelephonyManager，并检查定位权限，失败时上报状态码
    private static TelephonyManager getTelephonyManagerForLocation() {
        // Each failure here sends its own status code (3020 for no manager, 3018 for no location
        // permission), so the two cases stay distinguishable; read-phone permission is not
        // checked.
        TelephonyManager tm = getTelephonyManager();
        if (tm == null) {
            Logger.warn("TelephonyUtils", "tm:null");
            StatusReporter.getInstance().report(3020);
            return null;
        }
        if (!PermissionUtils.hasLocationPermission()) {
            Logger.warn("TelephonyUtils", "perm:denied:location");
            StatusReporter.getInstance().report(3018);
            return null;
        }
        return tm;
    }

    /**
     * 通用的 TelephonyManager 获取方法，添加权限检查
     * @param op 操作名称，用于日志记录
     * @param checkSdk29Limit 是否检查API 29+限制
     * @return TelephonyManager 或 null
     */
    private static TelephonyManager getTelephonyManagerChecked(String op, boolean checkSdk29Limit) {
        // Checks run as manager, then API level, then permission. With checkSdk29Limit true on API
        // 29 (Q) or later, it returns null before permission is examined. The op text appears only
        // in that restriction log.
        TelephonyManager tm = getTelephonyManager();
        if (tm == null) {
            Logger.warn("TelephonyUtils", "tm:null");
            return null;
        }

        if (checkSdk29Limit && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Logger.warn("TelephonyUtils", op + ":restricted:api29+");
            return null;
        }

        if (!PermissionUtils.hasReadPhonePermission()) {
            Logger.warn("TelephonyUtils", "perm:denied:read_phone");
            return null;
        }

        return tm;
    }




    /**
     * 根据 slot 获取 IMEI
     *
     * @param slot SIM卡槽索引
     */
    public static String getImeiForSlot(int slot) {
        // Passing true means that on API 29+ this returns an empty string without calling getImei.
        TelephonyManager tm = getTelephonyManagerChecked("imei", true);
        if (tm == null) {
            return "";
        }

        try {
            String imei = tm.getImei(slot);
            if (!TextUtils.isEmpty(imei)) {
                Logger.debug("TelephonyUtils", "imei:success:slot" + slot + ":api26_getImei");
            } else {
                Logger.warn("TelephonyUtils", "imei:empty:slot" + slot + ":api26_getImei");
            }
            // A null from the platform and any exception both become an empty string, so callers
            // only need an emptiness test.
            return imei != null ? imei : "";
        } catch (Exception e) {
            Logger.error("TelephonyUtils", "imei:err:slot" + slot + ":" + e.getMessage());
            return "";
        }
    }

    /**
     * The list is returned as the platform gives it, so it may be empty or null. Null is also
     * returned when the manager or location permission is missing. Any exception, security or
     * otherwise, reports the same code, 3002.
     */
    public static List getCellInfo() {
        try {
            TelephonyManager tm = getTelephonyManagerForLocation();
            if (tm == null) {
                return null;
            }
            List<CellInfo> cells = tm.getAllCellInfo();
            Logger.debug("TelephonyUtils", "cell:count:" + (cells != null ? cells.size() : 0));
            return cells;
        } catch (SecurityException e) {
            Logger.warn("TelephonyUtils", "cell:err:security:" + e.getMessage());
            StatusReporter.getInstance().report(3002);
            return null;
        } catch (Exception e) {
            Logger.warn("TelephonyUtils", "cell:err:" + e.getMessage());
            StatusReporter.getInstance().report(3002);
            return null;
        }
    }

    public static String getImei() {
        return getImeiForSlot(0);
    }



    /**
     * 根据SIM卡槽索引获取IMSI（移动用户识别码）
     * 卡槽0使用 getSubscriberId()，其他卡槽通过反射调用 getSubscriberId(int)
     * 在Android 10（API 29）及以上版本返回空字符串
     *
     * @param slot SIM卡槽索引，0表示第一个SIM卡槽，1表示第二个SIM卡槽
     * @return IMSI字符串，如果无法获取则返回空字符串
     */
    public static String getImsiForSlot(int slot) {
        // The same API 29+ cutoff as IMEI applies, so only devices below Q reach the slot logic.
        TelephonyManager tm = getTelephonyManagerChecked("imsi", true);
        if (tm == null) {
            return "";
        }

        try {
            String result = "";

            // Slot 0 uses the no-argument call. Other slots look up the active subscription for
            // that slot index and pass its subscription id, not the slot number, to the int
            // overload through reflection; for example, slot 1 with subscription id 3 calls
            // getSubscriberId(3).
            if (slot == 0) {
                // 卡槽0：使用基础方法
                try {
                    result = tm.getSubscriberId();
                    if (!TextUtils.isEmpty(result)) {
                        Logger.debug("TelephonyUtils", "imsi:success:slot" + slot + ":api22_telephonyManager_getSubscriberId");
                    } else {
                        Logger.warn("TelephonyUtils", "imsi:empty:slot" + slot + ":api22_telephonyManager_getSubscriberId");
                    }
                } catch (SecurityException e) {
                    Logger.warn("TelephonyUtils", "imsi:telephonyManager:security:err:slot" + slot + ":" + e.getMessage());
                    // 安全异常，返回空字符串
                } catch (Exception e) {
                    Logger.warn("TelephonyUtils", "imsi:telephonyManager:err:slot" + slot + ":" + e.getMessage());
                }
            } else {
                // 其他卡槽：取该卡槽的订阅ID，使用反射调用 getSubscriberId(int subId)
                try {
                    // With no active SIM in the slot, info is null, the reflective call is skipped
                    // and the result stays empty.
                    SubscriptionInfo info = SubscriptionManager.from(AppContext.getContext()).getActiveSubscriptionInfoForSimSlotIndex(slot);
                    Object obj = info == null ? null : ReflectUtils.invokeMethod(tm, "getSubscriberId",
                                       new Object[]{info.getSubscriptionId()},
                                       new Class<?>[]{int.class});
                    // Any non-String result, null included, is treated as empty.
                    result = obj instanceof String ? (String) obj : "";
                    if (!TextUtils.isEmpty(result)) {
                        Logger.debug("TelephonyUtils", "imsi:success:slot" + slot + ":api22_telephonyManager_getSubscriberId_slot");
                    } else {
                        Logger.warn("TelephonyUtils", "imsi:empty:slot" + slot + ":api22_telephonyManager_getSubscriberId_slot");
                    }
                } catch (SecurityException e) {
                    Logger.warn("TelephonyUtils", "imsi:telephonyManager:security:err:slot" + slot + ":" + e.getMessage());
                    // 安全异常，返回空字符串
                } catch (Exception e) {
                    Logger.warn("TelephonyUtils", "imsi:telephonyManager:err:slot" + slot + ":" + e.getMessage());
                }
            }

            // 统一处理返回结果
            if (!TextUtils.isEmpty(result)) {
                Logger.debug("TelephonyUtils", "imsi:final:success:slot" + slot + ":length:" + result.trim().length());
                return result;
            } else {
                Logger.warn("TelephonyUtils", "imsi:final:empty:slot" + slot);
                return "";
            }

        } catch (Exception e) {
            Logger.error("TelephonyUtils", "imsi:err:slot" + slot + ":" + e.getMessage());
            return "";
        }
    }

    public static String getImsi() {
        return getImsiForSlot(0);
    }

    public static String getMeid() {
        try {
            TelephonyManager tm = getTelephonyManagerChecked("meid", true);
            // With no manager, the empty string fails isValidMeid and the method returns an empty
            // string.
            String meid = tm == null ? "" : tm.getMeid();
            if (isValidMeid(meid)) {
                return meid;
            }

            Logger.debug("TelephonyUtils", "meid:invalid");
            return "";
        } catch (Exception e) {
            Logger.warn("TelephonyUtils", "meid:err:" + e.getMessage());
            return "";
        }
    }

    private static boolean isValidMeid(String meid) {
        // Only the trimmed length is tested and the characters themselves are not; a 14-character
        // value with a leading space passes and is returned with the space kept.
        return !TextUtils.isEmpty(meid) && meid.trim().length() == 14;
    }

    /**
     * This uses the read-phone permission check without the API 29 limit; "Unknown" comes back
     * both for failures and for codes getNetworkGeneration does not map.
     */
    public static String getNetworkType() {
        try {
            TelephonyManager tm = getTelephonyManager();
            if (tm == null) {
                Logger.warn("TelephonyUtils", "tm:null");
                return "Unknown";
            }

            if (!PermissionUtils.hasReadPhonePermission()) {
                Logger.warn("TelephonyUtils", "perm:denied:read_phone");
                return "Unknown";
            }

            int networkType = tm.getNetworkType();
            return getNetworkGeneration(networkType);
        } catch (SecurityException e) {
            Logger.warn("TelephonyUtils", "net:err:security:" + e.getMessage());
            return "Unknown";
        } catch (Exception e) {
            Logger.warn("TelephonyUtils", "net:err:" + e.getMessage());
            return "Unknown";
        }
    }

    /**
     * GSM counts as 2G, IDEN and TD_SCDMA as 3G and IWLAN as 4G; NETWORK_TYPE_UNKNOWN and any
     * newer code fall to the default branch.
     */
    private static String getNetworkGeneration(int networkType) {
        switch (networkType) {
            // 2G 网络
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";

            // 3G 网络
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";

            // 4G 网络
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";

            // 5G 网络
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";

            // 未知或其他类型
            default:
                return "Unknown";
        }
    }

    /**
     * On API 31 (S) and later this returns null without touching telephony; below that, the call
     * is made by reflection with no API 29 cutoff. The result is cast to a raw List, and a
     * ClassCastException from that cast is caught and gives null.
     */
    public static List getNeighboringCells() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                return null;
            }

            TelephonyManager tm = getTelephonyManagerChecked("ncell", false);
            if (tm == null) {
                return null;
            }
            return (List) ReflectUtils.invokeMethod(tm, "getNeighboringCellInfo", null, null);
        } catch (SecurityException e) {
            Logger.warn("TelephonyUtils", "ncell:err:security:" + e.getMessage());
            return null;
        } catch (Exception e) {
            Logger.warn("TelephonyUtils", "ncell:err:" + e.getMessage());
            return null;
        }
    }

    /**
     * 获取当前注册的网络运营商代码
     * @return 运营商代码字符串（MCC+MNC），失败返回空字符串
     */
    public static String getNetworkOperator() {
        // Unlike the type lookups, this needs no permission check, so an empty string means a
        // missing manager, a null value or an exception.
        try {
            TelephonyManager tm = getTelephonyManager();
            if (tm == null) {
                Logger.warn("TelephonyUtils", "tm:null");
                return "";
            }

            String operator = tm.getNetworkOperator();
            return operator != null ? operator : "";
        } catch (Exception e) {
            Logger.warn("TelephonyUtils", "op:err:" + e.getMessage());
            return "";
        }
    }

    /**
     * 获取当前注册的网络运营商名字
     * @return 运营商名字字符串，失败返回空字符串
     */
    public static String getNetworkOperatorName() {
        try {
            TelephonyManager tm = getTelephonyManager();
            if (tm == null) {
                Logger.warn("TelephonyUtils", "tm:null");
                return "";
            }

            String operatorName = tm.getNetworkOperatorName();
            return operatorName != null ? operatorName : "";
        } catch (Exception e) {
            Logger.warn("TelephonyUtils", "op:name:err:" + e.getMessage());
            return "";
        }
    }

    /**
     * 获取当前使用的网络类型名字
     * @return 网络类型字符串，失败返回空字符串
     */
    public static String getRadioType() {
        // Gating matches getNetworkType, but failures give an empty string, and success gives a
        // radio family name rather than a generation.
        try {
            TelephonyManager tm = getTelephonyManager();
            if (tm == null) {
                Logger.warn("TelephonyUtils", "tm:null");
                return "";
            }

            if (!PermissionUtils.hasReadPhonePermission()) {
                Logger.warn("TelephonyUtils", "perm:denied:read_phone");
                return "";
            }

            int networkType = tm.getNetworkType();
            Logger.debug("TelephonyUtils", "radio:type:" + networkType);

            return getRadioTypeName(networkType);
        } catch (SecurityException e) {
            Logger.warn("TelephonyUtils", "radio:err:security:" + e.getMessage());
            return "";
        } catch (Exception e) {
            Logger.warn("TelephonyUtils", "radio:err:" + e.getMessage());
            return "";
        }
    }
    /**
     * GPRS, EDGE and GSM all map to "GSM", NR to "5G", and NETWORK_TYPE_UNKNOWN to "UNKNOWN"; any
     * other code keeps its number, so code n becomes "UNKNOWN_n".
     */
    private static String getRadioTypeName(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "GSM";

            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "CDMA";

            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "WCDMA";

            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "LTE";

            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "IDEN";

            case TelephonyManager.NETWORK_TYPE_GSM:
                return "GSM";

            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";

            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "UNKNOWN";

            default:
                // 未知的网络类型
                return "UNKNOWN_" + networkType;
        }
    }

    /**
     * 获取SIM卡槽数量
     * @return SIM卡槽数量，失败返回0
     */
    public static int getSimSlotCount() {
        try {
            // The empty op name and the false flag mean only the manager and read-phone permission
            // are checked; without them the result is 0.
            TelephonyManager tm = getTelephonyManagerChecked("", false);
            if (tm == null) {
                return 0;
            }

            int count = 0;

            // 使用反射方案获取SIM卡槽数
            try {
                // getPhoneCount is tried first by reflection, and only a positive Integer is
                // accepted.
                Object obj = ReflectUtils.invokeMethod(tm, "getPhoneCount", null, null);
                if (obj instanceof Integer) {
                    count = (Integer) obj;
                }
            } catch (Exception e) {
                Logger.warn("TelephonyUtils", "sim:slot:reflection:err:" + e.getMessage());
            }

            if (count > 0) {
                Logger.debug("TelephonyUtils", "sim:slot:reflection:" + count);
                return count;
            }

            // 备用方案：通过反射调用 getSimCount
            try {
                // As a fallback, getSimCount is tried; a non-Integer result resets count to 0, so
                // a stale value cannot pass the next check.
                Object obj = ReflectUtils.invokeMethod(tm, "getSimCount", null, null);
                if (obj instanceof Integer) {
                    count = (Integer) obj;
                } else {
                    count = 0;
                }
            } catch (Exception e) {
                Logger.warn("TelephonyUtils", "sim:slot:simcount:err:" + e.getMessage());
            }

            if (count > 0) {
                Logger.debug("TelephonyUtils", "sim:slot:simcount:" + count);
                return count;
            }

            // 默认返回1
            count = 1;
            // When neither call yields a positive count, 1 is assumed, so a device with a working
            // manager and permission always gets at least slot 0 queried.
            Logger.debug("TelephonyUtils", "sim:slot:default:" + count);
            return count;

        } catch (Exception e) {
            Logger.warn("TelephonyUtils", "sim:slot:err:" + e.getMessage());
            return 0;
        }
    }

    public static JSONArray getSimInfo() {
        // The array is created before the try, so callers get it even after an exception, possibly
        // holding some slots already.
        JSONArray simInfoArray = new JSONArray();
        try {
            // The two switches gate IMEI and IMSI separately; with both off, the method returns at
            // once without touching telephony.
            boolean imeiEnabled = FeatureSwitch.getInstance().isEnabled(2004);
            boolean imsiEnabled = FeatureSwitch.getInstance().isEnabled(2005);
            if (!imeiEnabled && !imsiEnabled) {
                return simInfoArray;
            }
            int simSlotCount = getSimSlotCount();
            // A count of 0 comes from a missing manager, missing permission or an exception in
            // getSimSlotCount.
            if (simSlotCount <= 0) {
                Logger.warn("TelephonyUtils", "sl count <= 0 ");
                return simInfoArray;
            }
            // A slot with both values empty is skipped, so array positions need not match slot
            // indexes; if slot 0 yields nothing and slot 1 has an IMSI, index 0 holds slot 1.
            for (int slotIndex = 0; slotIndex < simSlotCount; slotIndex++) {
                JSONObject simInfo = new JSONObject();
                // 获取IMEI
                String imei = imeiEnabled ? getImeiForSlot(slotIndex) : "";
                // 获取IMSI
                String imsi = imsiEnabled ? getImsiForSlot(slotIndex) : "";

                // 只有当IMEI或IMSI至少其中一个不为空时才添加到数组
                if (!TextUtils.isEmpty(imei) || !TextUtils.isEmpty(imsi)) {
                    // Both keys are always written; a disabled or failed value is stored as an
                    // empty string.
                    simInfo.put("imei", imei);
                    simInfo.put("imsi", imsi);
                    simInfoArray.put(simInfo);
                }
            }
        } catch (Exception e) {
            Logger.warn("TelephonyUtils", "siminfo:err:" + e.getMessage());
        }
        return simInfoArray;
    }

    /**
     * 获取TelephonyManager实例，带安全初始化机制
     * 此方法具有容错机制，在TelephonyManager获取失败时返回null，避免应用崩溃
     * @return TelephonyManager实例，失败时返回null
     */
    public static TelephonyManager getTelephonyManager() {
        // If the context is null or the lookup throws, this returns null and the cache stays
        // empty, so the lookup is retried on the next call.
        try {
            if (telephonyManager == null) {
                telephonyManager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            }
            return telephonyManager;
        } catch (Exception e) {
            Logger.warn("TelephonyUtils", "tm:err:init:" + e.getMessage());
            return null;
        }
    }
}
