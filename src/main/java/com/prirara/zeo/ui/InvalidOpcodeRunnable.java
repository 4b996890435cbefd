/*
 * Handles an invalid-opcode result from SignalHandlerRunnable. It closes the progress dialog,
 * queues ClearAutoLoginRunnable to switch auto-login off, then toasts; the handler field is that
 * runnable's route to the activity.
 */
package com.prirara.zeo.ui;

import android.widget.Toast;

import androidx.core.view.ProgressDialogs;

public final class InvalidOpcodeRunnable implements Runnable {
    public final SignalHandlerRunnable handler;

    public InvalidOpcodeRunnable(SignalHandlerRunnable handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        ProgressDialogs.dismiss();
        LoginActivity.activityInstance.runOnUiThread(new ClearAutoLoginRunnable(this));


        Toast.makeText(LoginActivity.appContext, "Invalid Opcode !", Toast.LENGTH_SHORT).show();
    }
}
