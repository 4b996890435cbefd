package tasks;

import com.prirara.zeo.ui.LoginActivity;

import app.dialer.AppState;
import app.dialer.DialerHelper;
import app.dialer.NetworkHelper;

/** Auto-login with the saved opcode: asks the last outbound host for the settings again, else runs the opcode login. */
public final class SipRegisterTask implements Runnable {
    private final LoginActivity activity;

    public SipRegisterTask(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String outbound = NetworkHelper.parseByteArray(activity.prefs.getString("PREF_OUTBOUND_HOST", "")).trim();
        if (DialerHelper.hostPortPattern.matcher(outbound).matches()) {
            AppState.outboundPrefKey = outbound;
            activity.runOnUiThread(activity::connectIfOnline);
        } else {
            activity.runOnUiThread(() -> activity.submit(null));
        }
    }
}
