package cn.jiguang.monitor;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** The base of a monitor: its name, and its data as JSON with the subclass's part under "extra". */
public abstract class Monitor {
    protected final Context context;
    private final String monitorName;

    protected Monitor(Context context, String name) {
        this.context = context;
        this.monitorName = name;
    }

    public JSONObject getExtraJson() {
        return new JSONObject();
    }

    public JSONObject toJson() {
        try {
            return new JSONObject().put("name", monitorName).put("extra", getExtraJson());
        } catch (JSONException e) {
            return null;
        }
    }
}
