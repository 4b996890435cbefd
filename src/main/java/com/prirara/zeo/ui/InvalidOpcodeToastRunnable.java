/*
 * Runs on the UI thread when OpcodeFetchTask parsed a JSON array whose first element is not a
 * host:port. That first element is shown to the user as the message.
 */
package com.prirara.zeo.ui;

import android.widget.Toast;

import androidx.core.view.ProgressDialogs;

import org.json.JSONException;

public final class InvalidOpcodeToastRunnable implements Runnable {
    public final OpcodeFetchTask task;

    public InvalidOpcodeToastRunnable(OpcodeFetchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ProgressDialogs.dismiss();
        try {
            // An empty array makes get(0) throw JSONException, which is only logged; Invalid and
            // Inactive are rewritten as in ErrorToastRunnable.
            Toast.makeText(LoginActivity.activityInstance, task.parsedResponse.get(0).toString().replace("Invalid", "Opcode Not Found !").replace("Inactive", "Your Opcode Is Inactive !"), Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
