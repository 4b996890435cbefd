/*
 * Carries the activity and the outbound key; from the UI thread it posts NotifyServiceRunnable,
 * which calls the service 1.5 seconds later.
 */
package com.prirara.zeo.ui;

import android.os.Handler;

public final class ServerNotifyTask implements Runnable {
    public final LoginActivity activity;
    public final String opCode;

    public ServerNotifyTask(LoginActivity activity, String opCode) {
        this.activity = activity;
        this.opCode = opCode;
    }

    @Override
    public void run() {
        new Handler().postDelayed(new NotifyServiceRunnable(this), 1500L);
    }
}
