/*
 * Hands each received broadcast intent to a SignalTask run on the held activity's UI thread.
 */
package com.prirara.zeo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class MainSignalReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    /**
     * The activity must be non-null, since onReceive calls runOnUiThread on it.
     */
    public MainSignalReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.runOnUiThread(new SignalTask(this, intent));
    }
}
