/* Stand-in for the JPush SDK's CustomMessage (a pass-through message): the fields the app reads. */
package cn.jpush.android.api;

public class CustomMessage {
    public String message;
    public String extra;
}
