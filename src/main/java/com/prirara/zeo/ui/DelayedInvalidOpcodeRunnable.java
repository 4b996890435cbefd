package com.prirara.zeo.ui;

import android.widget.Toast;

import androidx.core.view.f0_2;

public final class DelayedInvalidOpcodeRunnable implements Runnable {
    @Override
    public void run() {
        LoginActivity.activityInstance.runOnUiThread(() -> {
            f0_2.I();
            try {
                Toast.makeText(LoginActivity.activityInstance, "Invalid Opcode !!", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
