/*
 * Runs on the UI thread in the invalid-opcode path. It closes the progress dialog and stores
 * user_autologin as false, reaching the activity through handler.receiver, so the next start does
 * not log in automatically.
 */
package com.prirara.zeo.ui;

import android.content.Context;
import android.content.SharedPreferences.Editor;

import androidx.core.view.ProgressDialogs;

public final class ClearAutoLoginRunnable implements Runnable {
    public final InvalidOpcodeRunnable invalidOpcode;

    public ClearAutoLoginRunnable(InvalidOpcodeRunnable invalidOpcode) {
        this.invalidOpcode = invalidOpcode;
    }

    @Override
    public void run() {
        ProgressDialogs.dismiss();
        final Editor edtpref = invalidOpcode.handler.receiver.activity.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE).edit();
        edtpref.putBoolean("user_autologin", false);
        edtpref.commit();
    }
}
