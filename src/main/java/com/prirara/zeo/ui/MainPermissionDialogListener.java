/*
 * Dialog click handler that asks DialerHelper to check permissions, using MainActivity's static
 * context and instance.
 */
package com.prirara.zeo.ui;

import android.content.DialogInterface;

import app.dialer.DialerHelper;

public final class MainPermissionDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface di, int i) {
        // Negative and neutral buttons do nothing.
        if (i == DialogInterface.BUTTON_POSITIVE) {
            DialerHelper.checkPermissions(MainActivity.appContext, MainActivity.instance);
        }
    }
}
