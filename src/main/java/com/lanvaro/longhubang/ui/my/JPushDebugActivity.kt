/*
 * Debug screen for push setup: each of four buttons calls one JPushDebugUtil helper or checks a
 * permission, and shows the returned text in tvDebugResult. Alias and reinit results also appear
 * in a long toast. On Android 13 and above, the notification permission is requested through a
 * launcher registered when the activity is constructed. Its callback reports the result and then
 * re-runs the status check, so the screen shows the new state. Views are looked up once in
 * onCreate, and every handler relies on them being assigned by then.
 */
package com.lanvaro.longhubang.ui.my

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.content.pm.PackageManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.MaterialToolbar
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.push.JPushDebugUtil

class JPushDebugActivity : AppCompatActivity() {

    private lateinit var toolbar: MaterialToolbar
    private lateinit var btnCheckStatus: Button
    private lateinit var btnRequestPermission: Button
    private lateinit var btnSetAlias: Button
    private lateinit var btnReinit: Button
    private lateinit var tvDebugResult: TextView

    /**
     * The AndroidX result API requires registration before the activity reaches STARTED, so the
     * launcher is created as a property initializer and not inside a click handler.
     */
    private val requestNotificationPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        val result = if (isGranted) "通知权限已开启" else "通知权限被拒绝，请在设置中手动开启"
        // This callback only fires after a launch from a button click, so tvDebugResult has
        // already been assigned in onCreate.
        tvDebugResult.text = result
        Toast.makeText(this, result, Toast.LENGTH_LONG).show()
        
        // 权限状态变化后刷新状态
        checkStatus()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jpush_debug)

        // initViews must run before setupListeners, because the listeners touch lateinit views;
        // reading one before it is assigned throws UninitializedPropertyAccessException.
        initViews()
        setupListeners()
    }

    private fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        btnCheckStatus = findViewById(R.id.btn_check_status)
        btnRequestPermission = findViewById(R.id.btn_request_permission)
        btnSetAlias = findViewById(R.id.btn_set_alias)
        btnReinit = findViewById(R.id.btn_reinit)
        tvDebugResult = findViewById(R.id.tv_debug_result)

        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    private fun setupListeners() {
        btnCheckStatus.setOnClickListener {
            checkStatus()
        }

        btnRequestPermission.setOnClickListener {
            requestPermission()
        }

        btnSetAlias.setOnClickListener {
            setAlias()
        }

        btnReinit.setOnClickListener {
            reinit()
        }
    }

    private fun checkStatus() {
        val statusInfo = JPushDebugUtil.printJPushStatus(this)
        tvDebugResult.text = statusInfo
    }

    private fun requestPermission() {
        // The POST_NOTIFICATIONS runtime permission exists only from API 33. On older versions the
        // else branch reports that the permission is granted without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permission = Manifest.permission.POST_NOTIFICATIONS
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                val result = "通知权限已开启"
                tvDebugResult.text = result
                Toast.makeText(this, result, Toast.LENGTH_SHORT).show()
            } else {
                // The outcome arrives asynchronously in the launcher callback above, not here.
                requestNotificationPermissionLauncher.launch(permission)
            }
        } else {
            val result = "Android 12 及以下系统，默认已有通知权限"
            tvDebugResult.text = result
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show()
        }
    }

    private fun setAlias() {
        // The helper's returned string is shown both on screen and in a toast.
        val result = JPushDebugUtil.manualSetAlias(this)
        tvDebugResult.text = result
        Toast.makeText(this, result, Toast.LENGTH_LONG).show()
    }

    private fun reinit() {
        val result = JPushDebugUtil.reinitJPush(this)
        tvDebugResult.text = result
        Toast.makeText(this, result, Toast.LENGTH_LONG).show()
    }
}
