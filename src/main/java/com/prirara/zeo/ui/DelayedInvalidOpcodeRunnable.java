/*
 * Posted by LoginActivity.submit three seconds after an opcode of eight or more characters is
 * submitted. It moves to the UI thread, closes the progress dialog and shows an invalid-opcode
 * toast.
 */
package com.prirara.zeo.ui;

import android.widget.Toast;

import androidx.core.view.ProgressDialogs;

public final class DelayedInvalidOpcodeRunnable implements Runnable {
    @Override
    public void run() {
        LoginActivity.activityInstance.runOnUiThread(() -> {
            ProgressDialogs.dismiss();
            try {
                Toast.makeText(LoginActivity.activityInstance, "Invalid Opcode !!", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
