/*
 * Worker-thread step that parses the raw lookup reply into a JSON array and picks the next step. A
 * host:port first element goes to processOpcodeArray; any other array goes to
 * InvalidOpcodeToastRunnable; short, "exception" or unparsable replies go to RetryFetchRunnable on
 * the UI thread.
 */
package com.prirara.zeo.ui;

import org.json.JSONArray;

import app.dialer.AppState;
import app.dialer.DialerHelper;
import app.dialer.NetworkHelper;

public final class OpcodeFetchTask implements Runnable {

    public final LoginActivity activity;
    public final String response;
    /**
     * Starts as an empty array and is replaced by the parsed reply; InvalidOpcodeToastRunnable
     * reads its first element.
     */
    public JSONArray parsedResponse;

    public OpcodeFetchTask(LoginActivity activity, String response) {
        this.activity = activity;
        this.response = response;
        this.parsedResponse = new JSONArray();
    }

    @Override
    public void run() {
        try {

            // Clears the outbound key and counts the attempt before each try; SipConnectRunnable
            // sends that count with its request.
            AppState.outboundPrefKey = "";
            NetworkHelper.attempts = NetworkHelper.attempts + 1;
            // Example: "[]" has length 2 and "exception" matches the contains check, so both skip
            // parsing and take the retry path.
            if (response.length() >= 5 && !response.contains("exception")) {
                parsedResponse = new JSONArray(response.trim());
                if (parsedResponse.length() >= 1 && DialerHelper.hostPortPattern.matcher(parsedResponse.get(0).toString().trim()).matches()) {
                    activity.processOpcodeArray(parsedResponse);
                } else {
                    LoginActivity.activityInstance.runOnUiThread(new InvalidOpcodeToastRunnable(this));
                }
            } else {
                LoginActivity.activityInstance.runOnUiThread(new RetryFetchRunnable(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoginActivity.activityInstance.runOnUiThread(new RetryFetchRunnable(this));
        }
    }
}
