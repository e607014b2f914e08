package cn.jiguang

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.ParcelUuid
import android.telephony.TelephonyManager
import cn.jiguang.commons.app.AppContext
import cn.jiguang.commons.app.BluetoothUtils
import cn.jiguang.commons.app.LocationUtils
import cn.jiguang.commons.app.TelephonyUtils
import cn.jiguang.commons.bean.BleInfo
import cn.jiguang.commons.bluetooth.ScanListener
import cn.jiguang.commons.config.ConfigReader
import cn.jiguang.commons.location.GpsStatusManager
import cn.jiguang.commons.report.StatusReporter
import com.lanvaro.longhubang.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** The device collectors under Robolectric's telephony, location and Bluetooth shadows. */
class DeviceInfoTest : AppTest() {

    @Before
    fun giveContext() {
        AppContext.init(app)
    }

    @Test
    fun telephony() {
        // 没有权限：取不到
        assertEquals("Unknown", TelephonyUtils.getNetworkType())
        assertEquals(0, TelephonyUtils.getSimSlotCount())
        assertEquals("", TelephonyUtils.getImei())

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val tm = shadowOf(TelephonyUtils.getTelephonyManager())
        tm.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
        tm.setNetworkOperator("46000")
        tm.setNetworkOperatorName("中国移动")
        tm.setPhoneCount(2)
        assertEquals("4G", TelephonyUtils.getNetworkType())
        assertEquals("46000", TelephonyUtils.getNetworkOperator())
        assertEquals("中国移动", TelephonyUtils.getNetworkOperatorName())
        assertEquals(2, TelephonyUtils.getSimSlotCount())
        // Android 10 起 IMEI/IMSI 不再对应用开放：为空，SIM 信息里也没有条目
        assertEquals("", TelephonyUtils.getImei())
        assertEquals(0, TelephonyUtils.getSimInfo().length())
    }

    @Test
    fun location() {
        val manager = app.getSystemService(LocationManager::class.java)
        val gps = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 31.2304; longitude = 121.4737; altitude = 12.0; bearing = 90f; accuracy = 5f; time = System.currentTimeMillis()
        }
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val callbacks = LinkedBlockingQueue<String>()
        val callback = object : GpsStatusManager.LocationCallback {
            override fun onSuccess(packedLocation: String) { callbacks.put(packedLocation) }
            override fun onError(error: String) { callbacks.put("error:$error") }
        }
        val config = ConfigReader().put("gps_update_interval", 1000).put("gps_update_distance", 0)

        // 没有定位权限：错误路径
        StatusReporter.getInstance().drain()
        assertNull(LocationUtils.getInstance().fetchLocation())
        GpsStatusManager.getInstance().requestLocation(config, callback)
        assertEquals("error:Location permission not granted", callbacks.poll(5, TimeUnit.SECONDS))
        assertTrue(StatusReporter.getInstance().drain().contains(3018))

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val last = LocationUtils.getInstance().getLastKnownLocation(manager, LocationManager.GPS_PROVIDER)
        assertEquals(31.2304, last.latitude, 1e-6)
        // 小数点用逗号的语言环境下也用点号
        val locale = java.util.Locale.getDefault()
        java.util.Locale.setDefault(java.util.Locale.GERMANY)
        GpsStatusManager.getInstance().requestLocation(config, callback)
        val packed = callbacks.poll(5, TimeUnit.SECONDS)!!.split("|")
        java.util.Locale.setDefault(locale)
        assertEquals(listOf("gps", "121.473700", "31.230400", "12.000000", "90.000000", "5.000000"), packed.drop(1))
    }

    @Test
    fun bluetoothWithoutPermission() {
        val failures = LinkedBlockingQueue<String>()
        BluetoothUtils.getInstance().startScan(object : ScanListener {
            override fun onResult(info: BleInfo) { failures.put("result") }
            override fun onFailure(reason: String) { failures.put(reason) }
        })
        assertEquals("prerequisites check failed", failures.poll(5, TimeUnit.SECONDS))
    }

    @Test
    fun bluetoothScanReportsDevices() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        adapter.enable()
        val bonded = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(bonded).setName("蓝牙耳机")
        shadowOf(adapter).setBondedDevices(setOf(bonded))

        val found = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF")
        shadowOf(found).setUuids(arrayOf(ParcelUuid.fromString("00001828-0000-1000-8000-00805f9b34fb")))
        // 第二次扫描与第一次一样分类：广播 Mesh Proxy 服务的设备是 Mesh 节点
        repeat(2) {
            val info = scan(found)
            assertEquals(setOf("00:11:22:33:44:55", "AA:BB:CC:DD:EE:FF"), info.peripherals.map { it.address }.toSet())
            val mesh = info.peripherals.first { it.address == "AA:BB:CC:DD:EE:FF" }
            assertEquals(-60, mesh.rssi)
            assertEquals(1, mesh.eddystoneData.mesh)
        }
    }

    private fun scan(found: BluetoothDevice): BleInfo {
        val reports = LinkedBlockingQueue<Any>()
        thread {
            BluetoothUtils.getInstance().startScan(object : ScanListener {
                override fun onResult(info: BleInfo) { reports.put(info) }
                override fun onFailure(reason: String) { reports.put(reason) }
            })
        }
        // 扫描中发现一台设备，然后到了扫描的30秒时限
        Thread.sleep(500)
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found).putExtra(BluetoothDevice.EXTRA_RSSI, (-60).toShort()))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        waitFor { reports.isNotEmpty() }
        return reports.poll() as BleInfo
    }
}
