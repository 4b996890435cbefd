/*
 * Handles status 3001 of a 3025 signal: hides the progress dialog, runs InvalidOpcodeFinish to
 * close the landing screen, then shows the "Invalid Opcode !" dialog on MainActivity.instance.
 */
package com.prirara.zeo.ui;

import androidx.core.view.ProgressDialogs;

import app.dialer.DialerHelper;

public final class InvalidOpcodeHandler implements Runnable {
    public final SignalIntentHandler handler;

    public InvalidOpcodeHandler(SignalIntentHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        ProgressDialogs.dismiss();
        // runOnUiThread runs the task at once when already on the UI thread, so the screen is
        // finished before the dialog call; auto-login is left unchanged here.
        CallLandingActivity.instance.runOnUiThread(new InvalidOpcodeFinish(this));
        DialerHelper.showErrorDialog(MainActivity.instance, "Invalid Opcode !");
    }
}
