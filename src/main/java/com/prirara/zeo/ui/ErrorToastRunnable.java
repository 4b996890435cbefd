/*
 * Shows the error text from an outbound lookup whose reply was not a host:port. The words Invalid
 * and Inactive are mapped to longer messages.
 */
package com.prirara.zeo.ui;

import android.widget.Toast;

import androidx.core.view.ProgressDialogs;

import app.dialer.DialerHelper;

public final class ErrorToastRunnable implements Runnable {
    public final String response;

    public ErrorToastRunnable(String response) {
        this.response = response;
    }

    @Override
    public void run() {
        ProgressDialogs.dismiss();
        // For the unreachable-service reply one fallback is tried: plans are refetched, a progress
        // dialog opens and requestOpcodeInfo("exception") starts the direct service request.
        // progressDialogShown limits this to once per attempt, because submit resets it to false.
        if (response.equals("service not reachable !")) {
            DialerHelper.fetchTingPlans(LoginActivity.activityInstance);
            if (!LoginActivity.progressDialogShown) {
                ProgressDialogs.showProgress(LoginActivity.activityInstance, "Loading", false);
                LoginActivity.progressDialogShown = Boolean.TRUE;
                LoginActivity.activityInstance.requestOpcodeInfo("exception");
                return;
            }
        }
        // Reached for every other reply and for a repeated unreachable reply. For example
        // "Inactive" is shown as "Your Opcode Is Inactive !".
        Toast.makeText(LoginActivity.activityInstance, response.replace("Invalid", "Opcode Not Found !").replace("Inactive", "Your Opcode Is Inactive !"), Toast.LENGTH_LONG).show();
    }
}
