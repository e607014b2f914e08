package com.lanvaro.longhubang.ui.my

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.IntentCompat
import com.google.android.material.appbar.MaterialToolbar
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.model.Notification

/**
 * 通知详情：标题、内容、时间
 */
class NotificationDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_detail)

        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        val notification = IntentCompat.getParcelableExtra(intent, "extra_notification", Notification::class.java)
        if (notification == null) {
            finish()
            return
        }
        findViewById<TextView>(R.id.tv_notification_title).text = notification.title
        findViewById<TextView>(R.id.tv_notification_content).text = notification.content
        findViewById<TextView>(R.id.tv_notification_time).text = notification.time
    }
}
