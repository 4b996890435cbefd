/*
 * Decodes one signal broadcast and applies it to the call landing screen and shared app state. The
 * Signal_type extra picks the route: 3027 checks a reason against DialerHelper.hostPortPattern to
 * continue a call or log out; every other type first copies status, reason, media IP and error
 * code onto the activity. Then 3023 acts on call-progress statuses, and 3025 on account statuses,
 * where 3000 stores the server's JSON settings in "user_acc_pref" and registers SIP. Follow-up UI
 * work goes to small Runnables that close the screen or show errors.
 */
package com.prirara.zeo.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.widget.Toast;

import androidx.core.view.ProgressDialogs;

import app.dialer.AppState;
import app.dialer.CdrReporter;
import app.dialer.DialerHelper;
import app.dialer.NetworkHelper;

import com.prirara.zeo.utils.ProximityService;

import tasks.SocketConnectTask;

import common.AppSettings;

import bluetooth.BluetoothHelper;

import java.util.regex.Matcher;

import org.json.JSONObject;

import sipipc.SipServiceInterface;

/**
 * Runs on the UI thread because SignalReceiver posts it there, so every nested runOnUiThread call
 * below runs its task immediately rather than queuing it.
 */
public final class SignalIntentHandler implements Runnable {

    /**
     * Route to the CallLandingActivity the broadcast was registered for; the helper Runnables
     * reach it through handler.receiver.activity.
     */
    public final SignalReceiver receiver;
    /**
     * The broadcast being handled; only read, never modified.
     */
    public final Intent         intent;

    public SignalIntentHandler(SignalReceiver receiver, Intent intent) {
        this.receiver = receiver;
        this.intent   = intent;
    }

    @Override
    public final void run() {
        CallLandingActivity landing = receiver.activity;
        // Placeholder text; for every type except 3027 it is replaced by the signal reason at the
        // later showStatus call.
        landing.showStatus("Loading...");

        Intent msg = intent;
        // -1 when the extra is missing, which goes to the generic branch but matches neither 3023
        // nor 3025.
        int    sigType = msg.getIntExtra("Signal_type", -1);

        if (sigType == 3027) {
            String sigReason = msg.getStringExtra("sig_reason");
            // matches needs the whole trimmed reason to fit hostPortPattern; a partial match takes
            // the logout path.
            Matcher m = DialerHelper.hostPortPattern.matcher(sigReason.trim());
            if (m.matches()) {
                // The trimmed value is kept in AppState so a later 3025/3000 reply stores it as
                // PREF_OUTBOUND_HOST.
                AppState.outboundPrefKey = sigReason.trim();
                CallLandingActivity.proceedWithCall();
            } else {
                // Any other reason clears auto-login; fetchTingPlans runs only for the exact text
                // "service not reachable !".
                CallLandingActivity.instance.runOnUiThread(new ServiceUnreachableLogout(this, sigReason));
            }
        } else {
            // -1 when missing; only 3026 is acted on below, ending the call.
            int callStatus = msg.getIntExtra("SIG_CALL_STATUS", -1);
            // Written on every non-3027 signal, null included, replacing any earlier outIp.
            AppState.locationInfo.outIp = msg.getStringExtra("out_bound_ip");

            int    statusError = msg.getIntExtra("status_code_error", -1);
            String marketUrl  = msg.getStringExtra("sig_marketurl");
            // sig_status drives both switches below; a missing extra gives -1, which matches no
            // case.
            landing.sigStatus  = msg.getIntExtra("sig_status", -1);
            landing.sigReason  = msg.getStringExtra("sig_reason");
            String mediaIp    = msg.getStringExtra("media_ip");

            // lastReason keeps the most recent non-empty reason, so a later empty reason does not
            // erase it.
            if (!landing.sigReason.isEmpty()) {
                landing.lastReason = landing.sigReason;
            }
            // A null or empty media IP leaves the previous landing.mediaIp in place.
            if (mediaIp != null && !mediaIp.isEmpty()) {
                landing.mediaIp = mediaIp;
            }
            // Only positive codes are kept, e.g. status_code_error 408 gives errorCode "408",
            // while a missing extra (-1) leaves it unchanged.
            if (statusError > 0) {
                landing.errorCode = String.valueOf(statusError);
            }
            if (AppSettings.debug) {
                String reason  = landing.sigReason;
                String tempIp  = msg.getStringExtra("media_ip");
            }

            // AppState's mediaIp is refreshed only for signals that are not ending the call
            // (callStatus other than 3026), and only with a non-null value.
            try {
                if (callStatus != 3026) {
                    String ip = msg.getStringExtra("media_ip");
                    if (ip != null) {
                        AppState.locationInfo.mediaIp = msg.getStringExtra("media_ip");
                    }
                }
            } catch (Exception ignored) {}

            // 3026 ends the call: short toast with the reason, stop ProximityService, then release
            // the SIP service.
            if (callStatus == 3026) {
                Toast.makeText(landing.getApplicationContext(), landing.sigReason, Toast.LENGTH_SHORT).show();
                Context ctx = CallLandingActivity.instance.getApplicationContext();
                ctx.stopService(new Intent(ctx, ProximityService.class));
                // The screen stays open for 521 and 525, the two statuses for which the 3023
                // switch below starts a SocketConnectTask.
                if (landing.sigStatus != 521 && landing.sigStatus != 525) {
                    landing.finish();
                }
                try {
                    SipServiceInterface svc = AppSettings.sipService;
                    // AppSettings.sipService may be null, in which case release is skipped; a
                    // RemoteException is only printed.
                    if (svc != null) {
                        svc.release();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // For 523 only the text before the first comma is shown and passed to the update
            // dialog, e.g. "New build available,xyz" becomes "New build available".
            if (landing.sigStatus == 523) {
                String[] parts = landing.sigReason.split(",");
                landing.sigReason = parts[0];
            }

            // Status line shows the possibly shortened reason for every non-3027 signal.
            landing.showStatus(landing.sigReason);

            if (sigType == 3023) {

                // Statuses not listed do nothing in this switch.
                switch (landing.sigStatus) {

                    // 521 and 525 differ only in callMode (3 versus 4) and 525 also setting
                    // errorCode "525"; both show a "Loading" progress dialog and start
                    // SocketConnectTask on a new background thread.
                    case 521: {
                        AppState.locationInfo.callMode = 3;
                        ProgressDialogs.showProgress(CallLandingActivity.instance, "Loading", false);
                        new Thread(new SocketConnectTask(landing)).start();
                        break;
                    }
                    case 525: {
                        landing.errorCode    = "525";
                        AppState.locationInfo.callMode = 4;
                        ProgressDialogs.showProgress(CallLandingActivity.instance, "Loading", false);
                        new Thread(new SocketConnectTask(landing)).start();
                        break;
                    }
                    // Shows the call-limit error on MainActivity.instance and closes the landing
                    // screen.
                    case 522: {
                        DialerHelper.showErrorDialog(MainActivity.instance, "Your Opcode Call Limit Exceeds , pls try after sometimes !");
                        landing.finish();
                        break;
                    }
                    // Screen stays open; marketUrl from sig_marketurl is passed through unchanged.
                    case 523: {
                        DialerHelper.showUpdateDialog(MainActivity.instance, landing.sigReason, marketUrl);
                        break;
                    }
                    // Can arrive more than once, but timeRecorded and proximityStarted make the
                    // start time, Bluetooth check and ProximityService start happen once per
                    // landing activity.
                    case 3014: {
                        if (!landing.timeRecorded) {
                            landing.timeRecorded = true;
                            // Start time in UTC milliseconds from CdrReporter, taken only at the
                            // first 3014.
                            landing.callStartTime = CdrReporter.nowUtcMillis();
                        }
                        if (!landing.proximityStarted) {
                            try {
                                // A Bluetooth failure is only printed, so ProximityService still
                                // starts and proximityStarted is still set.
                                BluetoothHelper.init(landing.getApplicationContext());
                                if (BluetoothHelper.isAvailable() && BluetoothHelper.isConnected()) {
                                    // Called only when BluetoothHelper reports both available and
                                    // connected.
                                    landing.onBluetooth(null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Context ctx = CallLandingActivity.instance.getApplicationContext();
                            ctx.startService(new Intent(ctx, ProximityService.class));
                            landing.proximityStarted = true;
                        }
                        break;
                    }
                    case 3015: {
                        try {
                            // Moves MainActivity's pager to index 2; any failure, such as a null
                            // viewPager, is ignored.
                            MainActivity.viewPager.setCurrentItem(2);
                        } catch (Exception ignored) {}
                        break;
                    }
                }

            } else if (sigType == 3025) {

                // Each account outcome hands its UI work to a Runnable; unlisted statuses do
                // nothing.
                switch (landing.sigStatus) {
                    case 3000: {
                        // Cleared before parsing, so it is false even when the response is missing
                        // or invalid.
                        AppSettings.udpPending = false;
                        String udpResp = msg.getStringExtra("udpresponse");
                        // With no udpresponse nothing is stored, but the screen is still closed
                        // below.
                        if (udpResp != null) {
                            try {
                                JSONObject json = new JSONObject(udpResp);
                                SharedPreferences.Editor ed =
                                        landing.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE).edit();

                                // getString throws if any of these five fields is missing, jumping
                                // to the outer catch: nothing is committed and registerSip is not
                                // called.
                                String sip        = json.getString("sip").trim();
                                String header     = json.getString("header").trim();
                                String footer     = json.getString("footer").trim();
                                String dbVersion  = json.getString("dbver").trim();
                                String balSetup   = json.getString("balSetup").trim();
                                // Comes from AppState as set by an earlier 3027 signal, not from
                                // the JSON.
                                String outbound   = AppState.outboundPrefKey;

                                ed.putString("PREF_OUTBOUND_HOST",
                                        NetworkHelper.toByteArrayString(outbound));
                                ed.putString("PREF_OMS_BALANCE_SETUP",
                                        NetworkHelper.transformText(balSetup, "encrypt"));
                                ed.putString("oms_db_version", dbVersion);
                                // Spaces are stripped before transformText, e.g. " ab cd " is
                                // encoded as "abcd".
                                ed.putString("PREF_SIP_HOST",
                                        NetworkHelper.transformText(sip.trim().replace(" ", ""),
                                                "encrypt"));
                                ed.putString("PREF_HEADER_DATA", header);
                                ed.putString("PREF_FOOTER_DATA", footer);
                                ed.putBoolean("user_autologin", true);
                                // First commit stores the core fields and turns auto-login on
                                // before the optional settings are parsed, so a later failure
                                // cannot undo them.
                                ed.commit();

                                try {
                                    // optString yields "" for a missing omsSettings, giving an
                                    // empty object so every key below takes its absent branch.
                                    JSONObject oms = !json.optString("omsSettings").trim().isEmpty()
                                            ? new JSONObject(json.getString("omsSettings").trim())
                                            : new JSONObject();

                                    // These flags are true only for the exact string "true";
                                    // "True" or "1" store false.
                                    if (oms.has("altdp") && !oms.isNull("altdp")) {
                                        boolean altdp = oms.getString("altdp").equals("true");
                                        ed.putBoolean("dualaudio_request_next_port", altdp);
                                    } else {
                                        ed.putBoolean("dualaudio_request_next_port", false);
                                    }
                                    if (oms.has("wifi") && !oms.isNull("wifi")) {
                                        ed.putString("wifi-mode", oms.getString("wifi"));
                                    } else {
                                        // Defaults are written whenever the key is absent or JSON
                                        // null.
                                        ed.putString("wifi-mode", "tcp:001:ccxxxx:16");
                                    }
                                    if (oms.has("data") && !oms.isNull("data")) {
                                        ed.putString("data-mode", oms.getString("data"));
                                    } else {
                                        ed.putString("data-mode", "nnrrsg");
                                    }
                                    if (oms.has("values") && !oms.isNull("values")) {
                                        // Keeps the first two comma parts, e.g. "a,b,c" stores
                                        // "a,b"; fewer than two parts throws and skips the
                                        // remaining settings.
                                        String[] parts = oms.getString("values").split(",");
                                        ed.putString("11", parts[0] + "," + parts[1]);
                                    }
                                    if (oms.has("tcpptime") && !oms.isNull("tcpptime")) {
                                        String[] parts = oms.getString("tcpptime").split(",");
                                        // e.g. "20,40" stores tcp_ptime 20 and spm_http_ptime 40;
                                        // a non-numeric part throws NumberFormatException and
                                        // skips the rest.
                                        ed.putInt("tcp_ptime",     Integer.parseInt(parts[0]));
                                        ed.putInt("spm_http_ptime", Integer.parseInt(parts[1]));
                                    }
                                    if (oms.has("opt") && !oms.isNull("opt")) {
                                        ed.putString("PREF_OPTIONS_CTRL-mode", oms.getString("opt"));
                                    } else {
                                        // An absent opt resets the stored value to the empty
                                        // string.
                                        ed.putString("PREF_OPTIONS_CTRL-mode", "");
                                    }
                                    // isvad and isstun have no else branch, so an absent key
                                    // leaves any earlier stored value in place.
                                    if (oms.has("isvad") && !oms.isNull("isvad")) {
                                        boolean vad = oms.getString("isvad").equals("true");
                                        ed.putBoolean("isvadfrom_oms", vad);
                                    }
                                    if (oms.has("isstun") && !oms.isNull("isstun")) {
                                        boolean stun = oms.getString("isstun").equals("true");
                                        ed.putBoolean("isstunfrom_oms", stun);
                                    }
                                    // The same JSON literal is both the preference key and its
                                    // default value.
                                    if (oms.has("sig") && !oms.isNull("sig")) {
                                        ed.putString("{\"dudata\": \"udp\", \"etdata\": \"udp\", \"wifi\": \"udp\"}",
                                                oms.getString("sig"));
                                    } else {
                                        ed.putString("{\"dudata\": \"udp\", \"etdata\": \"udp\", \"wifi\": \"udp\"}",
                                                "{\"dudata\": \"udp\", \"etdata\": \"udp\", \"wifi\": \"udp\"}");
                                    }
                                    // These counters have no default; absent keys keep what was
                                    // stored before, and non-numeric text skips the remaining
                                    // settings.
                                    if (oms.has("tcpSockInc") && !oms.isNull("tcpSockInc")) {
                                        ed.putInt("tcp_sock_inc", Integer.parseInt(oms.getString("tcpSockInc")));
                                    }
                                    if (oms.has("tcdSockCount") && !oms.isNull("tcdSockCount")) {
                                        ed.putInt("tcd_sock_inc", Integer.parseInt(oms.getString("tcdSockCount")));
                                    }
                                    if (oms.has("spPortCount") && !oms.isNull("spPortCount")) {
                                        ed.putInt("oms_udpsp_count", Integer.parseInt(oms.getString("spPortCount")));
                                    }
                                    if (oms.has("tcpPortCount") && !oms.isNull("tcpPortCount")) {
                                        ed.putInt("oms_tcp_count", Integer.parseInt(oms.getString("tcpPortCount")));
                                    }
                                    if (oms.has("udpPortCount") && !oms.isNull("udpPortCount")) {
                                        ed.putInt("oms_udp_count", Integer.parseInt(oms.getString("udpPortCount")));
                                    }
                                    if (oms.has("stunc") && !oms.isNull("stunc")) {
                                        ed.putInt("oms_stun_send_count", Integer.parseInt(oms.getString("stunc")));
                                    }
                                    // upt writes the same key "11" as values and comes later, so
                                    // when both are present upt's pair is kept.
                                    if (oms.has("upt") && !oms.isNull("upt")) {
                                        String[] parts = oms.getString("upt").split(",");
                                        ed.putString("11", parts[0] + "," + parts[1]);
                                    }
                                    if (oms.has("isad") && !oms.isNull("isad")) {
                                        boolean ad = oms.getString("isad").equals("true");
                                        ed.putBoolean("isadsfrom_oms", ad);
                                    } else {
                                        ed.putBoolean("isadsfrom_oms", false);
                                    }
                                    if (oms.has("n") && !oms.isNull("n")) {
                                        // n and dn use a short form: only "t" means true.
                                        boolean nad = oms.getString("n").equals("t");
                                        ed.putBoolean("PREF_ISNATIVEAD_CTRL", nad);
                                    } else {
                                        ed.putBoolean("PREF_ISNATIVEAD_CTRL", false);
                                    }
                                    if (oms.has("dn") && !oms.isNull("dn")) {
                                        boolean dn = oms.getString("dn").equals("t");
                                        ed.putBoolean("PREF_ASK_DISPLAY_NAME", dn);
                                    } else {
                                        ed.putBoolean("PREF_ASK_DISPLAY_NAME", false);
                                    }
                                    if (oms.has("klog") && !oms.isNull("klog")) {
                                        // klog, ns1 and gdns are the reverse: anything but exactly
                                        // "false" stores true, e.g. "no" stores true, and the
                                        // absent default is true.
                                        boolean klog = !oms.getString("klog").equals("false");
                                        ed.putBoolean("PREF_OFF_KEBANA_LOG", klog);
                                    } else {
                                        ed.putBoolean("PREF_OFF_KEBANA_LOG", true);
                                    }
                                    if (oms.has("reqf") && !oms.isNull("reqf")) {
                                        ed.putString("is_ask_feedback_oms", oms.getString("reqf"));
                                    } else {
                                        ed.putString("is_ask_feedback_oms", "false:20");
                                    }
                                    if (oms.has("ns1") && !oms.isNull("ns1")) {
                                        boolean ns1 = !oms.getString("ns1").equals("false");
                                        ed.putBoolean("PREF_OFF_DOH_NS1", ns1);
                                    } else {
                                        ed.putBoolean("PREF_OFF_DOH_NS1", true);
                                    }
                                    if (oms.has("gdns") && !oms.isNull("gdns")) {
                                        boolean gdns = !oms.getString("gdns").equals("false");
                                        ed.putBoolean("PREF_OFF_GDNS_LOG", gdns);
                                    } else {
                                        ed.putBoolean("PREF_OFF_GDNS_LOG", true);
                                    }
                                    // Reached only when every optional key parsed; otherwise the
                                    // pending optional writes are not committed here and the
                                    // exception is ignored.
                                    ed.commit();

                                } catch (Exception ignored) {}

                                // Runs after the core commit even when the optional settings
                                // failed.
                                MainActivity.registerSip();

                            } catch (Exception e) {
                                // Errors from the core fields are dropped without logging; the
                                // screen is still closed below.
                                e.getMessage();
                            }
                        }

                        // Reached for every 3000 reply, parsed or not, and ends with the landing
                        // activity finished.
                        CallLandingActivity.instance.runOnUiThread(new FinishActivityPoster(this));
                        break;
                    }

                    // 520 clears auto-login, closes the screen and shows "Service Unavailable !.".
                    case 520:
                        CallLandingActivity.instance.runOnUiThread(new ServiceUnavailableHandler(this));
                        break;

                    // 3001 closes the screen without touching auto-login and shows "Invalid Opcode
                    // !".
                    case 3001:
                        CallLandingActivity.instance.runOnUiThread(new InvalidOpcodeHandler(this));
                        break;

                    // 3002 behaves like 520 but shows "Service Unreachable !.".
                    case 3002:
                        CallLandingActivity.instance.runOnUiThread(new ServiceUnreachableHandler(this));
                        break;
                }
            }
        }

        // Queued after every signal whatever its type; the task does nothing.
        landing.runOnUiThread(new NoOpRunnable());
    }
}
