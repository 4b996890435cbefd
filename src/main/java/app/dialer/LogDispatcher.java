package app.dialer;

import android.content.Context;

import org.json.JSONObject;

import app.log.core.SessionLogDao;

/** Sends a lifecycle event with the SIP session log to the log server; the log screen shows the last one sent. */
public final class LogDispatcher {
    private final SessionLogDao sessions;

    public LogDispatcher(Context context) {
        this.sessions = new SessionLogDao(context);
    }

    public void sendAsync(Context context, String event, String opcode, String appId) {
        new Thread(() -> {
            try {
                JSONObject log = new JSONObject().put("ev", event).put("op", opcode).put("appid", appId)
                        .put("did", NetworkHelper.getDeviceId(context)).put("ti", CdrReporter.nowUtcMillis())
                        .put("sess", sessions.getSessionsJson());
                AppState.pendingJson = new JSONObject().put("klog", log);
                new ApiClient().post("/log", AppState.pendingJson.toString());
                sessions.clearOldSessions();
            } catch (Exception ignored) {
            }
        }).start();
    }
}
