/*
 * Runs on the UI thread when a 3027 signal's reason does not match DialerHelper.hostPortPattern.
 * It hides the progress dialog and writes user_autologin false into the "user_acc_pref"
 * preferences with a synchronous commit. Unlike the other handlers it does not finish the activity
 * or show a dialog.
 */
package com.prirara.zeo.ui;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.core.view.ProgressDialogs;

import app.dialer.DialerHelper;

public final class ServiceUnreachableLogout implements Runnable {
    public final SignalIntentHandler handler;
    public final String reason;

    public ServiceUnreachableLogout(SignalIntentHandler handler, String reason) {
        this.handler = handler;
        this.reason = reason;
    }

    @Override
    public final void run() {
        ProgressDialogs.dismiss();
        SharedPreferences.Editor editor = handler.receiver.activity
                .getSharedPreferences("user_acc_pref", Activity.MODE_PRIVATE).edit();
        editor.putBoolean("user_autologin", false);
        editor.commit();
        // Exact, case- and space-sensitive comparison: "Service not reachable !" or a missing
        // space would skip fetchTingPlans.
        if (reason.equals("service not reachable !")) {
            DialerHelper.fetchTingPlans(CallLandingActivity.instance);
        }

    }
}
