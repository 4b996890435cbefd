/*
 * BroadcastReceiver tied to one CallLandingActivity: each broadcast is wrapped in a
 * SignalIntentHandler and passed to that activity's runOnUiThread, so all signal handling and the
 * state it touches run on the UI thread.
 */
package com.prirara.zeo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class SignalReceiver extends BroadcastReceiver {

    public final CallLandingActivity activity;

    public SignalReceiver(CallLandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.runOnUiThread(new SignalIntentHandler(this, intent));
    }
}
