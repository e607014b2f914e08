package cn.jiguang.commons.manager;

/** The app key and user id the library reports with; the caller sets them. */
public final class UserInfoProvider {
    private static final UserInfoProvider INSTANCE = new UserInfoProvider();
    private String appKey = "";
    private long uid;

    private UserInfoProvider() {}

    public static UserInfoProvider getInstance() {
        return INSTANCE;
    }

    public void set(String appKey, long uid) {
        this.appKey = appKey;
        this.uid = uid;
    }

    public String getAppKey() {
        return appKey;
    }

    public long getUid() {
        return uid;
    }
}
