package com.prirara.zeo.ui;

import android.widget.Toast;

import androidx.core.view.f0_2;

public final class InvalidOpcodeRunnable implements Runnable {
    public final SignalHandlerRunnable handler;

    public InvalidOpcodeRunnable(SignalHandlerRunnable handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        f0_2.I();
        LoginActivity.activityInstance.runOnUiThread(new ClearAutoLoginRunnable(this));


        Toast.makeText(LoginActivity.appContext, "Invalid Opcode !", Toast.LENGTH_SHORT).show();
    }
}
