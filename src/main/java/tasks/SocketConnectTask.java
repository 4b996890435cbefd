package tasks;

import android.content.Context;
import android.content.SharedPreferences;

import com.prirara.zeo.ui.CallLandingActivity;

import common.AppSettings;

import app.dialer.AppState;
import app.dialer.DialerHelper;
import app.dialer.NetworkHelper;

/** The call screen's reconnect after 521/525: asks an SMOUT host for a new outbound address (answer 3027). */
public final class SocketConnectTask implements Runnable {
    private final CallLandingActivity landing;

    public SocketConnectTask(CallLandingActivity landing) {
        this.landing = landing;
    }

    @Override
    public void run() {
        SharedPreferences prefs = landing.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE);
        String opcode = prefs.getString("PREF_OPCODE", "");
        String[] hosts = prefs.getString("PREF_SM_FETCH_OUT_FROM_TING", "203.0.113.10:3008").split(",");
        String host = hosts[DialerHelper.randomInRange(0, hosts.length - 1)].trim();
        String params = NetworkHelper.buildRequestParams(opcode, landing.getApplicationContext(), AppState.locationInfo.callMode, NetworkHelper.attempts);
        try {
            AppSettings.sipService.sendRequest(host, params, opcode, prefs.getString("last_login_network", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
