package tasks;

import androidx.core.view.ProgressDialogs;

import java.util.Timer;
import java.util.TimerTask;

import com.prirara.zeo.ui.SipLoginActivity;

/** Arms the registration timeout of the SIP account screen; any status broadcast cancels it. */
public final class SipLoginTask implements Runnable {
    public static long TIMEOUT_MS = 30000;
    private final SipLoginActivity activity;

    public SipLoginTask(SipLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.timer = new Timer();
        activity.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(() -> {
                    ProgressDialogs.dismiss();
                    activity.showSnackbar("Registration timeout, please check the server address");
                });
            }
        }, TIMEOUT_MS);
    }
}
