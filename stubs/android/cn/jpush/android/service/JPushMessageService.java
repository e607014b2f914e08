/*
 * Stand-in for the JPush SDK's JPushMessageService: the service base class whose callbacks the app overrides.
 * The SDK starts the app's declared service for each event; here the event comes in the start intent
 * (extra "event": register, arrived, opened or message) and is handed to the matching callback.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String event = intent == null ? null : intent.getStringExtra("event");
        if ("register".equals(event)) {
            onRegister(this, intent.getStringExtra("cn.jpush.android.REGISTRATION_ID"));
        } else if ("message".equals(event)) {
            CustomMessage message = new CustomMessage();
            message.message = intent.getStringExtra("cn.jpush.android.MESSAGE");
            message.extra = intent.getStringExtra("cn.jpush.android.EXTRA");
            onMessage(this, message);
        } else if ("arrived".equals(event) || "opened".equals(event)) {
            NotificationMessage message = new NotificationMessage();
            message.notificationTitle = intent.getStringExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
            message.notificationContent = intent.getStringExtra("cn.jpush.android.ALERT");
            message.notificationExtras = intent.getStringExtra("cn.jpush.android.EXTRA");
            if ("arrived".equals(event)) {
                onNotifyMessageArrived(this, message);
            } else {
                onNotifyMessageOpened(this, message);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onNotifyMessageArrived(android.content.Context context, NotificationMessage message) {}

    public void onNotifyMessageOpened(android.content.Context context, NotificationMessage message) {}

    public void onMessage(android.content.Context context, CustomMessage message) {}

    public void onRegister(android.content.Context context, String registrationId) {}

    public void onConnected(android.content.Context context, boolean isConnected) {}
}
