/* Stand-in for the JPush SDK's NotificationMessage: the fields the app reads. */
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;
}
