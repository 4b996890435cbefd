/*
 * Timeout path, run on the UI thread. It queues TimeoutClearAutoLoginRunnable to switch auto-login
 * off, calls DialerHelper.fetchTingPlans with the activity and shows a "Timeout !" toast.
 */
package com.prirara.zeo.ui;

import android.widget.Toast;

import app.dialer.DialerHelper;

public final class TimeoutRunnable implements Runnable {
    public final SignalHandlerRunnable handler;

    public TimeoutRunnable(SignalHandlerRunnable handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        LoginActivity.activityInstance.runOnUiThread(new TimeoutClearAutoLoginRunnable(this));

        DialerHelper.fetchTingPlans(LoginActivity.activityInstance);
        Toast.makeText(LoginActivity.appContext, "Timeout !", Toast.LENGTH_SHORT).show();
    }
}
