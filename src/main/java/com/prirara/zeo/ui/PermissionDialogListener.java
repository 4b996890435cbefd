/*
 * LoginActivity sets this listener on both buttons of the permission rationale dialog. Cancel only
 * closes the dialog and makes no new request.
 */
package com.prirara.zeo.ui;

import android.content.DialogInterface;

import app.dialer.DialerHelper;

/**
 * Runs the permission check again when the positive button is pressed.
 */
public final class PermissionDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            DialerHelper.checkPermissions(LoginActivity.appContext, LoginActivity.activityInstance);
        }
    }
}
