/*
 * Sends the login request straight through the SIP service when the lookup reply could not be
 * used. It rebuilds the prefixed opcode from the form and builds request parameters from it, the
 * port set by submit and the attempt count. It then picks one server from
 * PREF_SM_FETCH_OUT_FROM_TING.
 */
package com.prirara.zeo.ui;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;

import app.dialer.AppState;
import app.dialer.DialerHelper;
import app.dialer.NetworkHelper;

public final class SipConnectRunnable implements Runnable {
    public final RetryFetchRunnable retry;

    public SipConnectRunnable(RetryFetchRunnable retry) {
        this.retry = retry;
    }

    @Override
    public void run() {
        LoginActivity activity = retry.task.activity;
        try {
            String opcode = "786" + activity.opcodeField.getText().toString().replace(" ", "").trim();
            String params = NetworkHelper.buildRequestParams(opcode, activity.getApplicationContext(), AppState.locationInfo.port, NetworkHelper.attempts);
            // The preference holds comma-separated host:port entries, with a built-in pair as the
            // default.
            String endpoints = activity.prefs.getString("PREF_SM_FETCH_OUT_FROM_TING", "203.0.113.10:3008,203.0.113.10:3008");
            ArrayList<String> endpointList = new ArrayList<>(Arrays.asList(endpoints.split(",")));
            // pick one of the configured endpoints at random
            String host = endpointList.size() == 1 ? endpointList.get(0) : endpointList.get(DialerHelper.randomInRange(0, endpointList.size() - 1)).trim().replace(" ", "");
            // With one entry, that entry is used as it is. With several, the index from
            // randomInRange(0, size - 1) selects one, which is trimmed and stripped of spaces.
            activity.sipService.sendRequest(host, params, opcode, activity.lastLoginNetwork);
        } catch (RemoteException e) {
            // A RemoteException from the service is rethrown as an unchecked exception.
            throw new RuntimeException(e);
        }
    }
}
