/*
 * Receives the broadcasts LoginActivity registers it for and hands each intent to a new
 * SignalHandlerRunnable on the activity's UI thread. This receiver is passed along as that
 * runnable's route back to the activity.
 */
package com.prirara.zeo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class UdpResponseReceiver extends BroadcastReceiver {
    public final LoginActivity activity;

    public UdpResponseReceiver(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.activity.runOnUiThread(new SignalHandlerRunnable(this, intent));
    }
}
