/*
 * UI-thread step of the timeout path: it closes the progress dialog and stores user_autologin as
 * false, reaching the activity through TimeoutRunnable's handler and that handler's receiver.
 */
package com.prirara.zeo.ui;

import android.content.Context;
import android.content.SharedPreferences.Editor;

import androidx.core.view.ProgressDialogs;

public final class TimeoutClearAutoLoginRunnable implements Runnable {
    public final TimeoutRunnable timeout;

    public TimeoutClearAutoLoginRunnable(TimeoutRunnable timeout) {
        this.timeout = timeout;
    }

    @Override
    public void run() {
        ProgressDialogs.dismiss();
        final Editor edtpref = timeout.handler.receiver.activity.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE).edit();
        edtpref.putBoolean("user_autologin", false);
        edtpref.commit();
    }
}
