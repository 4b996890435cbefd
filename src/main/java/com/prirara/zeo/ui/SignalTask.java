/*
 * Handles one broadcast from the SIP service on behalf of MainSignalReceiver, which passes in
 * itself and the intent. Signal_type 3026 carries only a balance for the dialpad. Type 3024
 * carries a registration result: its extras update MainActivity's balance, footer, IPs and
 * optional session log before sig_status selects the status text, error handling or logout. Every
 * run first dismisses the progress dialog that registerSip opened.
 */
package com.prirara.zeo.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ProgressDialogs;

import com.zayan.ui2.R;

import common.AppSettings;

import app.dialer.AppState;
import app.dialer.DialerHelper;

public final class SignalTask implements Runnable {
    private final MainSignalReceiver receiver;
    private final Intent intent;

    public SignalTask(MainSignalReceiver receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public void run() {
        Intent i = intent;
        // Both extras default to -1 when absent, which matches no branch or case, so nothing
        // changes beyond the dialog dismissal.
        int signal_status = i.getIntExtra("sig_status", -1);
        int signal_type = i.getIntExtra("Signal_type", -1);
        MainActivity activity;

        try {
            ProgressDialogs.dismiss();
        } catch (Exception e) {
        }
        String balance = "";
        // The balance is shown only with status 4000 and a non-empty value, trimmed into
        // balanceTxt.
        if (signal_type == 3026) {
            balance = i.getStringExtra("Signal_sip_bal");
            if (signal_status == 4000) {
                if (!balance.equals("")) {
                    ((TextView) AppSettings.dialpadView.findViewById(R.id.balanceTxt)).setText(balance.trim());
                }
            }
        } else if (signal_type == 3024) {
            // The activity comes from the receiver, while the footer lookups go through
            // MainActivity.instance.
            activity = receiver.activity;
            MainActivity.balance = i.getStringExtra("Signal_sip_bal");
            AppSettings.statusCode = signal_status;

            // The footer, IPs and session logging share one try, so a missing view or logger skips
            // the rest of this block but not the status switch below.
            try {
                ((TextView) MainActivity.instance.findViewById(R.id.footer_header)).setText(MainActivity.footerData);
                ((TextView) MainActivity.instance.findViewById(R.id.footer_header)).setSelected(true);


                String public_ip = i.getStringExtra("out_bound_ip");
                AppState.locationInfo.outIp = public_ip;
                AppState.locationInfo.natIp = i.getStringExtra("nat_or_recv_ip");
                String res_status = i.getStringExtra("REG_STATUSCODE");
                // Sessions are logged when PREF_OFF_KEBANA_LOG is true at this moment, read fresh
                // rather than taken from the activity's cached flag.
                boolean booleanFlag = MainActivity.prefs.getBoolean("PREF_OFF_KEBANA_LOG", false);
                if (booleanFlag) {
                    activity.kebanaLogger.insertSession(i.getStringExtra("out_bound_ip"), AppState.locationInfo.natIp, res_status, MainActivity.userName, null);
                }

            } catch (Exception e) {
                e.getMessage();
            }

            SharedPreferences pref = MainActivity.prefs;
            String presentMode = pref.getString("PREF_ACCOUNT_MODE", "");
            if (presentMode.equals("sip")) {
                AppSettings.dialpadView.findViewById(R.id.balanceTxt).setVisibility(View.GONE);
            }

            switch (signal_status) {
                case 3010:         // if registered, update app status text
                    AppSettings.errorFlag = false;
                    activity.logPanel.updateStatus("Connected");
                    // An empty balance extra makes updateBalance request a new balance; a
                    // non-empty one is displayed.
                    MainActivity.updateBalance(MainActivity.balance);
                    break;

                case 3011:
                    activity.logPanel.updateStatus("password wrong");
                    MainActivity.handleSipError(activity, 3011, "password wrong");
                    break;

                case 3012:
                    activity.logPanel.updateStatus("Timeout");
                    MainActivity.handleSipError(activity, 3012, "Timeout");
                    // After the error report, a timeout always logs out to LoginActivity with the
                    // timeout extra.
                    activity.logoutOnTimeout();
                    break;

                case 3021:
                    activity.logPanel.updateStatus("Unknown Error");
                    MainActivity.handleSipError(activity, 3021, "Unknown Error");
                    break;
                // 521 logs out without recording an error.
                case 521:
                    activity.logPanel.updateStatus("server reset");
                    activity.logoutOnTimeout();
                    break;
                case 522:
                    activity.logPanel.updateStatus("Limit Exceed");
                    MainActivity.handleSipError(activity, 522, "Limit Exceed");
                    break;
                case 520:
                    activity.logPanel.updateStatus("Contact Admin");
                    MainActivity.handleSipError(activity, 520, "Contact Admin");
                    break;
                case 523:
                    // 523 opens the store page for this package and keeps an update message as the
                    // error.
                    DialerHelper.showUpdateDialog(MainActivity.instance, "Please Update Nova , New Version Available !", "market://details?id=" + MainActivity.instance.getPackageName() + "&hl=en");
                    AppSettings.errorFlag = true;
                    AppSettings.errorMessage = "Please Update Nova , New Version Available !";
                    activity.logPanel.updateStatus("Update Dialer");
                    break;
                case 3020:
                    activity.logPanel.updateStatus("Connected");
                    // 3020 shows Connected but still passes through handleSipError, which sets the
                    // error flag and toasts only if the service reports not registered.
                    MainActivity.handleSipError(activity, 3020, "Connected");
                    break;
                default:
                    break;
            }
        }
    }
}
