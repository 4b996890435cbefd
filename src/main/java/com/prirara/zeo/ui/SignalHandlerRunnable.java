/*
 * Interprets one broadcast from the SIP service on the UI thread, keyed by its Signal_type and
 * sig_status extras. Type 3027 carries the outbound address, which either continues the login
 * through connectIfOnline or is shown as an error. For type 3025, status 3000 stores the returned
 * settings in user_acc_pref and opens MainActivity, 3001 takes the invalid-opcode path and 3002
 * the timeout path. The receiver field is the link back to the activity, and InvalidOpcodeRunnable
 * and TimeoutRunnable reach the activity through this object.
 */
package com.prirara.zeo.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;

import androidx.core.view.ProgressDialogs;

import org.json.JSONObject;

import app.dialer.AppState;
import app.dialer.DialerHelper;
import app.dialer.NetworkHelper;
import helpers.HashHelper;

public final class SignalHandlerRunnable implements Runnable {
    public final UdpResponseReceiver receiver;
    public final Intent intent;

    public SignalHandlerRunnable(UdpResponseReceiver receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public void run() {
        // Missing extras read as -1, which matches no branch, so such intents do nothing.
        final int sigStatus = intent.getIntExtra("sig_status", -1);
        final int signalType = intent.getIntExtra("Signal_type", -1);
        if (signalType == 3027) {
            final String udpresponse = intent.getStringExtra("udpresponse");
            // The reply is trimmed before matching. A host:port becomes the outbound key and
            // connectIfOnline sends it to the service; anything else goes to ErrorToastRunnable.
            if (DialerHelper.hostPortPattern.matcher(udpresponse.trim()).matches()) {
                AppState.outboundPrefKey = udpresponse.trim();
                receiver.activity.connectIfOnline();
            } else {
                LoginActivity.activityInstance.runOnUiThread(new ErrorToastRunnable(udpresponse));
            }

        } else if (signalType == 3025) {
            switch (sigStatus) {
                case 3000:
                    // A missing udpresponse leaves the progress dialog open and changes nothing.
                    final String udpresponse = intent.getStringExtra("udpresponse");
                    final Editor edtpref = receiver.activity.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE).edit();
                    if (udpresponse != null) {
                        try {
                            // The five top-level fields are required: getString throws if any is
                            // missing, and the catch sends that to the invalid-opcode path without
                            // opening MainActivity.
                            JSONObject jObj = new JSONObject(udpresponse);
                            String sip = jObj.getString("sip").trim();
                            String header = jObj.getString("header").trim();
                            String footer = jObj.getString("footer").trim();
                            String dbver = jObj.getString("dbver").trim();
                            String bal_setup = jObj.getString("balSetup").trim();
                            // The outbound key is stored after toByteArrayString, and the balance
                            // setup and SIP host are stored after transformText with "encrypt".
                            edtpref.putString("PREF_OUTBOUND_HOST", NetworkHelper.toByteArrayString(AppState.outboundPrefKey));
                            edtpref.putString("PREF_OMS_BALANCE_SETUP", NetworkHelper.transformText(bal_setup, "encrypt"));
                            edtpref.putString("oms_db_version", dbver);
                            edtpref.putString("PREF_SIP_HOST", NetworkHelper.transformText(sip.trim().replace(" ", ""), "encrypt"));
                            edtpref.putString("PREF_HEADER_DATA", header);
                            edtpref.putString("PREF_FOOTER_DATA", footer);
                            // Auto-login and the current network hash are saved, so the next
                            // onCreate logs in automatically unless the network has changed.
                            edtpref.putBoolean("user_autologin", true);
                            edtpref.putString("last_login_network", HashHelper.compute(DialerHelper.getCarrierCode(receiver.activity), DialerHelper.getNetworkType(receiver.activity)));
                            edtpref.putString("DO_SOMETHING_IN_UPDATE", String.valueOf(4101));
                            // This first commit keeps the core settings even if parsing the
                            // optional omsSettings below fails.
                            edtpref.commit();
                            JSONObject settingsObject = new JSONObject();
                            // omsSettings is itself a JSON string. When it is absent or blank an
                            // empty object is used, so every key below gets its default or is
                            // skipped.
                            if (!jObj.optString("omsSettings").trim().isEmpty()) {

                                settingsObject = new JSONObject(jObj.getString("omsSettings").trim());
                            }
                            // Flags such as altdp, isvad, isstun and isad arrive as text, and only
                            // the exact "true" turns them on; any other value stores false.
                            if (settingsObject.has("altdp") && !settingsObject.isNull("altdp")) {
                                if (settingsObject.getString("altdp").equals("true")) {
                                    edtpref.putBoolean("dualaudio_request_next_port", true);
                                } else {
                                    edtpref.putBoolean("dualaudio_request_next_port", false);
                                }
                            } else {
                                edtpref.putBoolean("dualaudio_request_next_port", false);
                            }
                            // Parse and apply Wi-Fi mode mapping...
                            if (settingsObject.has("wifi") && !settingsObject.isNull("wifi")) {
                                edtpref.putString("wifi-mode", settingsObject.getString("wifi"));
                            } else {
                                // Without a wifi entry, a fixed default mode string is stored.
                                edtpref.putString("wifi-mode", "tcp:001:ccxxxx:16");
                            }
                            // Parse and apply signal sp...
                            if (settingsObject.has("sig") && !settingsObject.isNull("sig")) {
                                // The sig value is stored under the key written here; when sig is
                                // absent, the stored value is the same text as the key.
                                edtpref.putString("{\"dudata\": \"udp\", \"etdata\": \"udp\", \"wifi\": \"udp\"}", settingsObject.getString("sig"));
                            } else {
                                edtpref.putString("{\"dudata\": \"udp\", \"etdata\": \"udp\", \"wifi\": \"udp\"}", "{\"dudata\": \"udp\", \"etdata\": \"udp\", \"wifi\": \"udp\"}");
                            }
                            // Parse and apply DATA sp...
                            if (settingsObject.has("data") && !settingsObject.isNull("data")) {
                                edtpref.putString("data-mode", settingsObject.getString("data"));
                            } else {
                                // Without a data entry, a fixed default data-mode string is
                                // stored.
                                edtpref.putString("data-mode", "nnrrsg");
                            }
                            // Parse and apply Control Other sp...
                            if (settingsObject.has("opt") && !settingsObject.isNull("opt")) {
                                edtpref.putString("PREF_OPTIONS_CTRL-mode", settingsObject.getString("opt"));
                            } else {
                                // Without an opt entry, an empty string is stored, which replaces
                                // any earlier value.
                                edtpref.putString("PREF_OPTIONS_CTRL-mode", "");
                            }
                            // Parse and apply isvad setup...
                            if (settingsObject.has("isvad") && !settingsObject.isNull("isvad")) {
                                if (settingsObject.getString("isvad").equals("true")) {
                                    edtpref.putBoolean("isvadfrom_oms", true);
                                } else {
                                    edtpref.putBoolean("isvadfrom_oms", false);
                                }
                            }
                            // Parse and apply isstun property setup...
                            if (settingsObject.has("isstun") && !settingsObject.isNull("isstun")) {
                                if (settingsObject.getString("isstun").equals("true")) {
                                    edtpref.putBoolean("isstunfrom_oms", true);
                                } else {
                                    edtpref.putBoolean("isstunfrom_oms", false);
                                }
                            }
                            // Both values and upt write their first two comma fields to key "11",
                            // so "5,10,15" stores "5,10"; when both are present, upt runs later
                            // and its value is kept. Fewer than two fields throws and ends in the
                            // invalid-opcode path.
                            if (settingsObject.has("values") && !settingsObject.isNull("values")) {
                                String[] values = settingsObject.getString("values").split(",");
                                edtpref.putString("11", values[0] + "," + values[1]);
                            }
                            // tcpptime holds two integers: "20,40" stores tcp_ptime 20 and
                            // spm_http_ptime 40.
                            if (settingsObject.has("tcpptime") && !settingsObject.isNull("tcpptime")) {
                                String[] values = settingsObject.getString("tcpptime").split(",");
                                edtpref.putInt("tcp_ptime", Integer.parseInt(values[0]));
                                edtpref.putInt("spm_http_ptime", Integer.parseInt(values[1]));
                            }
                            // The counts arrive as decimal strings for Integer.parseInt.
                            // Non-numeric text aborts the remaining keys and takes the
                            // invalid-opcode path, although the first commit has already kept the
                            // core settings.
                            if (settingsObject.has("tcpSockInc") && !settingsObject.isNull("tcpSockInc")) {
                                edtpref.putInt("tcp_sock_inc", Integer.parseInt(settingsObject.getString("tcpSockInc")));
                            }
                            if (settingsObject.has("tcdSockCount") && !settingsObject.isNull("tcdSockCount")) {
                                edtpref.putInt("tcd_sock_inc", Integer.parseInt(settingsObject.getString("tcdSockCount")));
                            }
                            if (settingsObject.has("spPortCount") && !settingsObject.isNull("spPortCount")) {
                                edtpref.putInt("oms_udpsp_count", Integer.parseInt(settingsObject.getString("spPortCount")));
                            }
                            if (settingsObject.has("tcpPortCount") && !settingsObject.isNull("tcpPortCount")) {
                                edtpref.putInt("oms_tcp_count", Integer.parseInt(settingsObject.getString("tcpPortCount")));
                            }
                            if (settingsObject.has("udpPortCount") && !settingsObject.isNull("udpPortCount")) {
                                edtpref.putInt("oms_udp_count", Integer.parseInt(settingsObject.getString("udpPortCount")));
                            }
                            if (settingsObject.has("stunc") && !settingsObject.isNull("stunc")) {
                                edtpref.putInt("oms_stun_send_count", Integer.parseInt(settingsObject.getString("stunc")));
                            }
                            if (settingsObject.has("isad") && !settingsObject.isNull("isad")) {
                                if (settingsObject.getString("isad").equals("true")) {
                                    edtpref.putBoolean("isadsfrom_oms", true);
                                } else {
                                    edtpref.putBoolean("isadsfrom_oms", false);
                                }
                            } else {
                                edtpref.putBoolean("isadsfrom_oms", false);
                            }
                            // n and dn use "t" for true; any other value or a missing entry stores
                            // false.
                            if (settingsObject.has("n") && !settingsObject.isNull("n")) {
                                if (settingsObject.getString("n").equals("t")) {
                                    edtpref.putBoolean("PREF_ISNATIVEAD_CTRL", true);
                                } else {
                                    edtpref.putBoolean("PREF_ISNATIVEAD_CTRL", false);
                                }
                            } else {
                                edtpref.putBoolean("PREF_ISNATIVEAD_CTRL", false);
                            }
                            if (settingsObject.has("upt") && !settingsObject.isNull("upt")) {
                                String[] values = settingsObject.getString("upt").split(",");
                                edtpref.putString("11", values[0] + "," + values[1]);
                            }
                            if (settingsObject.has("reqf") && !settingsObject.isNull("reqf")) {
                                // reqf is stored as given, with "false:20" as the default.
                                edtpref.putString("is_ask_feedback_oms", settingsObject.getString("reqf"));
                            } else {
                                edtpref.putString("is_ask_feedback_oms", "false:20");
                            }
                            if (settingsObject.has("dn") && !settingsObject.isNull("dn")) {
                                if (settingsObject.getString("dn").equals("t")) {
                                    edtpref.putBoolean("PREF_ASK_DISPLAY_NAME", true);
                                } else {
                                    edtpref.putBoolean("PREF_ASK_DISPLAY_NAME", false);
                                }
                            } else {
                                edtpref.putBoolean("PREF_ASK_DISPLAY_NAME", false);
                            }
                            // klog, ns1 and gdns default to true, and only the exact text "false"
                            // turns them off. notify is also true for any value but "false", but
                            // defaults to false when absent.
                            if (settingsObject.has("klog") && !settingsObject.isNull("klog")) {
                                if (settingsObject.getString("klog").equals("false")) {
                                    edtpref.putBoolean("PREF_OFF_KEBANA_LOG", false);
                                } else {
                                    edtpref.putBoolean("PREF_OFF_KEBANA_LOG", true);
                                }
                            } else {
                                edtpref.putBoolean("PREF_OFF_KEBANA_LOG", true);
                            }
                            if (settingsObject.has("notify") && !settingsObject.isNull("notify")) {
                                if (settingsObject.getString("notify").equals("false")) {
                                    edtpref.putBoolean("PREF_OFF_NOTIFICATION", false);
                                } else {
                                    edtpref.putBoolean("PREF_OFF_NOTIFICATION", true);
                                }
                            } else {
                                edtpref.putBoolean("PREF_OFF_NOTIFICATION", false);

                            }
                            if (settingsObject.has("ns1") && !settingsObject.isNull("ns1")) {
                                if (settingsObject.getString("ns1").equals("false")) {
                                    edtpref.putBoolean("PREF_OFF_DOH_NS1", false);
                                } else {
                                    edtpref.putBoolean("PREF_OFF_DOH_NS1", true);
                                }
                            } else {
                                edtpref.putBoolean("PREF_OFF_DOH_NS1", true);
                            }
                            if (settingsObject.has("gdns") && !settingsObject.isNull("gdns")) {
                                if (settingsObject.getString("gdns").equals("false")) {
                                    edtpref.putBoolean("PREF_OFF_GDNS_LOG", false);
                                } else {
                                    edtpref.putBoolean("PREF_OFF_GDNS_LOG", true);
                                }
                            } else {
                                edtpref.putBoolean("PREF_OFF_GDNS_LOG", true);
                            }
                            edtpref.commit();
                        } catch (Exception ex) {
                            // Any failure in parsing or storing goes to InvalidOpcodeRunnable,
                            // which clears auto-login; the break skips opening MainActivity.
                            LoginActivity.activityInstance.runOnUiThread(new InvalidOpcodeRunnable(this));
                            break;
                        }
                        // On success the progress dialog closes and OpenMainRunnable opens
                        // MainActivity.
                        edtpref.commit();
                        ProgressDialogs.dismiss();
                        LoginActivity.activityInstance.runOnUiThread(new OpenMainRunnable());
                    }
                    break;
                case 3001:
                    // Status 3001 takes the same invalid-opcode path as a parse failure.
                    LoginActivity.activityInstance.runOnUiThread(new InvalidOpcodeRunnable(this));
                    break;
                case 3002:
                    ProgressDialogs.dismiss();
                    // Status 3002 closes the progress dialog and runs TimeoutRunnable, which
                    // clears auto-login and refetches plans.
                    LoginActivity.activityInstance.runOnUiThread(new TimeoutRunnable(this));
                    break;
                // Other statuses, like other signal types, are ignored.
                default:
                    break;
            }
        }
    }
}
