package cn.jiguang.commons.model;

/** One location fix. */
public class LocationInfo {
    public double latitude;
    public double longitude;
    public double accuracy;
    public double altitude;
    public double bearing;
    public double speed;
    public long time;
    public long fetchTime;
    public String provider;
    public boolean mock;
}
