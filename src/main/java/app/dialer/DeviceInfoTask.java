package app.dialer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import org.json.JSONObject;

import com.prirara.zeo.utils.zeoinstance;

/** Sends the device's information to the log server (asked for by the "rooted" push topic). */
public final class DeviceInfoTask extends AsyncTask<Void, Void, Void> {
    private final Context context;

    public DeviceInfoTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... unused) {
        try {
            JSONObject device = new JSONObject().put("brand", Build.BRAND).put("osv", Build.VERSION.RELEASE)
                    .put("model", Build.MODEL).put("mf", Build.MANUFACTURER).put("arch", System.getProperty("os.arch"))
                    .put("did", NetworkHelper.getDeviceId(context))
                    .put("isRoot", zeoinstance.isRooted).put("isEmu", zeoinstance.isEmulator);
            new ApiClient().post("/log", new JSONObject().put("device", device).toString());
        } catch (Exception ignored) {
        }
        return null;
    }
}
