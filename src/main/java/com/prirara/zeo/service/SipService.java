/*
 * Runs an Android bound service that holds the SIP client state for a dialer. Clients get the
 * binder from onBind and use it to configure an account, pick an outbound address, register
 * through a SipRegistrar, place INVITE calls through a SipCallSession, and send OPCODE, SMOUT and
 * BALANCE requests through handler clients built by init. Results come back through the one
 * SipCallBack field, which turns them into broadcasts scoped to this package for the home, start
 * and in-call receivers, and raises or removes a foreground notification. State is split between
 * instance fields, static fields and the ServiceInstance singleton. configureAccount fills the
 * fields that connect, requestBalance and each registrar read, and init must have created the
 * handlers that the request methods use. Blocking network work runs on fresh threads that the
 * binder methods start.
 */
package com.prirara.zeo.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;

import com.jcraft.jsch.Session;
import com.zayan.ui2.R;
import com.prirara.zeo.sip.SipCallBack;
import com.prirara.zeo.ui.CallLandingActivity;
import com.prirara.zeo.ui.CallLandingActivity_SIP;

import headers.Header;

import transport.UdpTransport;

import transaction.SipTransaction;

import app.sip.SipCallSession;
import app.sip.SipRegistrar;
import app.sip.ConfigFetchHandler;
import app.sip.BalanceCallbackHandler;
import app.sip.SmsBalanceHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zoolu.net.UdpSocket;

import media.AudioRouter;
import bluetooth.BluetoothHelper;
import call.CallBase;

import app.dialer.AppState;
import app.dialer.DialerHelper;
import app.dialer.NetworkHelper;

import sipipc.SipServiceInterface;
import sipipc.ShortTable;

import common.AppSettings;

import callstate.CallFlags;

import sip.SipMessageUtils;

import address.NameAddress;
import address.SipUri;

import session.SipCall;

import dialog.InviteDialog;

import message.SipMessage;
import message.ReasonPhrases;

import sshtunnel.SshTunnel;


import udpclient.UdpFetchClient;

public class SipService extends Service {

    /**
     * Editor on the "user_acc_pref_service" preferences. It is null until configureAccount creates
     * it, and the failover path in registrationCallback builds a new one each time it advances.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * Read from NetworkHelper in configureAccount and sent as the "ipv" header of each INVITE. A
     * failed read keeps the previous value, which starts at 0.
     */
    public static int networkType = 0;
    /**
     * Account values copied into each new SipRegistrar and SipCallSession. configureAccount sets
     * accountId from accId, authName from authId, outboundProxy from localProxy and mediaServer
     * from mediaAddr.
     */
    public String accountId, authName, outboundProxy, mediaServer;
    /**
     * The outbound address in use. It starts as the raw outboundProxy string from
     * configureAccount; when that string is JSON, one entry of ipList replaces it. It is passed to
     * every registrar and call session and sent as "out_bound_ip" in broadcasts.
     */
    public String activeIp = null;
    /**
     * Set from configureAccount's marketUrl argument. requestBalance copies it into
     * ServiceInstance and uses it to pick the balance transport.
     */
    public String transport = "udp";
    /**
     * Built from ShortTable.keyTable in onCreate and passed to the native c before super.onCreate
     * runs.
     */
    public static short[] keyTable;

    /**
     * "random" walks ipList in order, moving on after registration code 3012 and saving the
     * position. "fixed" picks one entry from the device identity. Being static, the mode outlives
     * a service instance within the process.
     */
    public static String ipSelectionMode = "random";
    /**
     * Entries of the "ip" array of a JSON outbound configuration. It stays null until
     * configureAccount sees a JSON value.
     */
    public ArrayList ipList = null;
    /**
     * ipIndex is the position of activeIp in ipList, and in random mode it is saved as
     * PREF_OUTLIST_CURRENT_POSITION. ipVersion holds the JSON "v" value; when it differs from the
     * stored one, the saved position is reset.
     */
    public int ipIndex = 0, ipVersion =0;
    public SharedPreferences prefs;

    static {
        // -1 means no answered call. The field initializer further down sets -1 again, because
        // static initializers run in text order.
        callTimestamp = -1L;
        // Loading the library in the static block makes the native methods bindable before any
        // instance exists. A missing library throws UnsatisfiedLinkError and the class fails to
        // initialize.
        System.loadLibrary("hello-jniV5");
    }

    /**
     * localAddress comes from realm and goes only to SipRegistrar. serverAddress holds the user
     * part of OPCODE and BALANCE request URIs; configureAccount sets it and fetchOpcodeSettings
     * overwrites it.
     */
    public String localAddress, serverAddress;
    /**
     * The current outgoing call session. Only connect assigns it, replacing the previous one, so
     * isRegistered, reset, setMuted and setSpeakerOn act on the last session that connect built.
     */
    public static SipCallSession callSession = null;

    /**
     * The handlers are static and built by init only while null, so they are shared by every
     * binder in the process and kept across rebinds until the process ends.
     */
    public static ConfigFetchHandler opcodeClient;
    public static UdpFetchClient udpClient;
    public static BalanceCallbackHandler balanceClient;
    public static SmsBalanceHandler smoutClient;
    /**
     * The running registrar. configureAccount and each failover step stop it, mark it inactive,
     * halt its socket and replace it.
     */
    public static SipRegistrar registrationTask;
    /**
     * Wall-clock milliseconds of the 3015 status, or -1. connect resets it and getUptime returns
     * it.
     */
    public static long callTimestamp = -1;

    /**
     * Null until showChannelNotification fills it; showNotification uses the field as it finds it.
     */
    public NotificationManager notificationManager = null;

    /**
     * Ties each binder to its service and holds the direct media call that setMuted, setSpeakerOn
     * and shutdown fall back to when no SIP session exists.
     */
    public abstract static class SipServiceBinder extends SipServiceInterface.SipServiceStub {
        /** The service this binder belongs to. */
        public SipService sipService;
        /** The direct media call that sendMessage started. */
        public CallBase call;

        /**
         * The transport profile (transport:001:code:16:151) the next registration uses, and the
         * operator code of the direct call: the uri after its transport ("cxxxxx0001" of
         * "usp:cxxxxx0001"), which the media receivers read.
         */
        public void applyTransportProfile(String uri, String profile) {
            // The profile is stored whole. The operator code is everything after the first ':'; a
            // uri without ':' gives indexOf -1, so the whole uri is kept.
            ServiceInstance.getInstance().serverSettings = profile;
            ServiceInstance.getInstance().operatorCode = uri.substring(uri.indexOf(':') + 1);
        }
    }

    /**
     * One callback object shared by the registrar, the call session and all four handlers. Each
     * method runs on the caller's thread and ends in a broadcast.
     */
    public final SipCallBack callback = new SipCallBack() {
            @Override
            public void callStatusCallback(int statusCode, int status, String reason, int errorCode, String mediaIp, String marketUrl) {

                if (status == 3026) {
                    try {
                        String opCode = CallBase.opCode;
                    } catch (Exception ignored) {
                    }
                }

                // The call timer (getUptime) runs from the answer.
                if (statusCode == 3015) {
                    // Only 3015 sets it, and no other status clears it, so it keeps the last
                    // answer time until connect resets it to -1.
                    callTimestamp = System.currentTimeMillis();
                }
                boolean appActive = AppState.active;
                // Arguments pass through with signal type 3023 and the current activeIp.
                // broadcastStatus also decides from statusCode and reason whether to show or
                // remove the notification.
                broadcastStatus(SipService.this, statusCode, status, reason, 3023, errorCode, mediaIp, activeIp, marketUrl);
            }

            @Override
            public void registrationCallback(int registrationStatusCode, String statusMessage, String sipBalance, String opCode, int nat) {
                // In random mode, a 3012 result while later addresses remain moves to the next
                // address and re-registers instead of broadcasting. Every other result, and any
                // exception on the way, goes to the home receiver as signal 3024. With three
                // addresses and ipIndex 1, a 3012 saves position 2, makes the third entry activeIp
                // and starts a new registrar. At ipIndex 2, ipIndex < size - 1 fails and that 3012
                // is broadcast.
                try {
                    if (ipSelectionMode.equals("random")) {
                        if (ipList != null && ipList != null && ipIndex < ipList.size() - 1 &&
                                registrationStatusCode == 3012 && ipList.toString().startsWith("[")
                                && ipList.toString().endsWith("]")) {

                            if (ipIndex < ipList.size()) {
                                // The next position is written first and then read back into
                                // ipIndex, so the saved preference, not the field, decides which
                                // address comes next.
                                prefsEditor.putInt("PREF_OUTLIST_CURRENT_POSITION", ipIndex + 1);
                                prefsEditor.commit();
                                prefsEditor.apply();
                            }

                            // Preferences and editor are reopened from the service context. The
                            // read-back just below therefore sees the ipIndex + 1 committed above.
                            prefs = SipService.this.getSharedPreferences("user_acc_pref_service", Context.MODE_PRIVATE);
                            prefsEditor = SipService.this.getApplicationContext().getSharedPreferences("user_acc_pref_service", Context.MODE_PRIVATE).edit();
                            int size = prefs.getInt("PREF_OUTLIST_SIZE", 0);
                            ipIndex = prefs.getInt("PREF_OUTLIST_CURRENT_POSITION", 0);

                            // The bound check keeps get from throwing when the saved position lies
                            // past the end of the list; activeIp is then left unchanged.
                            if (!ipList.isEmpty() && ipList.size() > ipIndex) {
                                activeIp = (ipList.get(ipIndex)).toString();
                            }

                            // The list length is saved alongside the position each time the
                            // address advances.
                            prefsEditor.putInt("PREF_OUTLIST_SIZE", ipList.size());//refresh
                            prefsEditor.commit();
                            prefsEditor.apply();

                            // Re-register against the next outbound address
                            new Thread(new Runnable() {
                                @Override
                                public final void run() {
                                    // The old registrar is stopped, marked inactive and its socket
                                    // halted before the replacement is built, so only one
                                    // registrar works at a time.
                                    if (registrationTask != null) {
                                        registrationTask.stop();
                                        registrationTask.active = false;
                                        registrationTask.socketClient.halt();
                                    }
                                    SipService thisService = SipService.this;
                                    // The fields are read when the thread runs, so the registrar
                                    // gets the activeIp chosen just above along with the current
                                    // account values.
                                    SipService.registrationTask = new SipRegistrar(thisService.accountId, thisService.authName, thisService.outboundProxy, thisService.activeIp, thisService.serverAddress, thisService.localAddress, thisService.callback, thisService.mediaServer, thisService.getApplicationContext());
                                    registrationTask.sipClient.register(60);
                                }
                            }).start();

                        } else {
                            boolean appActive = AppState.active;
                            broadcastHomeStatus(SipService.this, registrationStatusCode, statusMessage, 3024, sipBalance, opCode, nat);
                        }
                    } else {
                        boolean appActive = AppState.active;
                        broadcastHomeStatus(SipService.this, registrationStatusCode, statusMessage, 3024, sipBalance, opCode, nat);
                    }
                } catch (Exception e) {
                    // Any exception on the failover path still delivers the original registration
                    // result to the home receiver.
                    boolean appActive = AppState.active;
                    broadcastHomeStatus(SipService.this, registrationStatusCode, statusMessage, 3024, sipBalance, opCode, nat);
                }
            }

            @Override
            public void udpBalanceCallback(int status, String balance) {
                boolean appActive = AppState.active;
                // Balance results reach the home receiver with the fixed reason "sipbalance",
                // signal type 3026, an empty operator code and nat 0.
                broadcastHomeStatus(SipService.this, status, "sipbalance", 3026, balance,"",0);
            }

            @Override
            public void udpFetchCallback(int status, String sipAddress, String header, String footer, String omsSettings, String dbver, String balSetup) {
                // Status 3000 packs the trimmed fields into a JSON string; any other status sends
                // the placeholder "emptyRes". The same payload goes to the start receiver and then
                // to the in-call receiver.
                String ipResponse = "emptyRes";
                if (status == 3000) {
                    JSONObject udpResponse = new JSONObject();

                    try {
                        // Every field is trimmed, so all must be non-null when status is 3000. A
                        // JSONException stops the remaining puts, but the fields already added are
                        // still sent.
                        udpResponse.put("status", status);
                        udpResponse.put("sip", sipAddress.trim());
                        udpResponse.put("footer", footer.trim());
                        udpResponse.put("header", header.trim());
                        udpResponse.put("dbver", dbver.trim());
                        udpResponse.put("omsSettings", omsSettings.trim());
                        // Spaces are removed from inside balSetup too, so " 1, 2 " becomes "1,2".
                        udpResponse.put("balSetup", balSetup.trim().trim().replace(" ", ""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ipResponse = udpResponse.toString();
                }

                boolean appActive = AppState.active;
                broadcastResponse(SipService.this, status, "", 3025, ipResponse);

                // setAction replaces the action given to the constructor, so the intent is
                // delivered to the in-call receiver's action.
                Intent responseIntent = new Intent("ACTION_FO");
                responseIntent.setPackage(getPackageName());
                responseIntent.setAction("com.prirara.ua.incallreceiver");
                responseIntent.putExtra("sig_status", status);
                responseIntent.putExtra("Signal_type", 3025);
                responseIntent.putExtra("udpresponse", ipResponse);
                responseIntent.putExtra("sig_reason", "");
                // the call screen takes its outbound address from every broadcast but 3027
                responseIntent.putExtra("out_bound_ip", activeIp);
                SipService.this.sendBroadcast(responseIntent);
            }

            @Override
            public void udpSmOutCallback(int status, String response) {
                // A null response, or the text "null", is replaced by the fixed message "service
                // not reachable !".
                String message = response == null || response.equals("null") ? "service not reachable !" : response;
                boolean appActive = AppState.active;
                broadcastResponse(SipService.this, status, "sipsmout", 3027, message);
                // The second broadcast gives the in-call receiver the message with placeholder
                // addresses and market URL. Its key is 0, so broadcastStatus touches the
                // notification only if the message equals one of the reason strings it tests.
                broadcastStatus(SipService.this, 0, 0, message, 3027, status, "1.1.1.1,1.1.1.1", "1.1.1.1:111", "marketUrl");
            }
        };

    @Override
    public final IBinder onBind(Intent intent) {
        // Every client that binds gets the same binder object.
        return binder;
    }

    @Override
    public final void onCreate() {
        // The debug flag and key table are set before super.onCreate, and the table is built
        // before it is handed to c.
        AppSettings.debug = ShortTable.disabled;
        keyTable = NetworkHelper.toShortArray(ShortTable.keyTable);
        c(getApplicationContext(), keyTable);
        super.onCreate();
    }

    @Override
    public final void onDestroy() {
        // Shuts the SSH tunnel session, the call client, the registrar and three of the handlers,
        // then drops the foreground state. killProcess then ends the whole process, so static
        // clients, sessions and settings are lost and init must build them again in the next
        // process.
        String buildName = AppSettings.buildName;
        try {
            // Errors while disconnecting the tunnel session are ignored so that the rest of the
            // shutdown still runs.
            if (SshTunnel.session != null) {
                SshTunnel.session.disconnect();
            }
        } catch (Exception ignored) {
        }

        // The halted client is the static one in SipCallSession, reached only when a session has
        // been created.
        if (callSession != null) {
            SipCallSession.sipClient.halt();
        }
        if (registrationTask != null) {
            registrationTask.stop();
            registrationTask.active = false;
            registrationTask.socketClient.halt();
        }

        if (opcodeClient != null) {
            opcodeClient.provider.halt();
            stopSelf();
        }

        if (udpClient != null) {
            udpClient.provider.halt();
            stopSelf();
        }

        if (balanceClient != null) {
            balanceClient.provider.halt();
            stopSelf();
        }

        stopCallService();
        stopSelf();
        android.os.Process.killProcess(android.os.Process.myPid());
        stopForeground(false);
        super.onDestroy();
    }

    /**
     * The start intent, flags and start id are not read.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY: the system recreates the service after killing it.
        return START_STICKY;
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task only drops the notification and foreground state; errors are
        // ignored and the superclass call still runs.
        try {
            stopCallService();
        } catch (Exception e) {
        }
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Notification path for releases before O. A from value of "call_la" opens
     * CallLandingActivity_SIP on tap, and any other value opens CallLandingActivity. The
     * chronometer flag shows elapsed time in the notification. startForeground and notify share id
     * 12345, so both work on one notification.
     */
    public final void showNotification(String contentText, Boolean isChronometerNotification
            , final String from) {
        try {
            final Intent i;

            if ((from.equals("call_la"))) {
                i = new Intent(getApplicationContext(), CallLandingActivity_SIP.class);
            } else {
                i = new Intent(getApplicationContext(), CallLandingActivity.class);
            }
            // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on. Request code 0 is
            // reused, and intents for the two activities differ by component.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder notificationBuilder = new Notification.Builder(this);
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
            notificationBuilder.setOngoing(true);

            if (isChronometerNotification)
                notificationBuilder.setUsesChronometer(true);
            else
                notificationBuilder.setUsesChronometer(false);

            notificationBuilder.setContentIntent(contentIntent);
            notificationBuilder.setTicker(getResources().getText(R.string.app_name));
            notificationBuilder.setContentText(contentText);
            notificationBuilder.setContentTitle(getResources().getText(R.string.app_name));
            // getNotification is the older name of build.
            Notification notification = notificationBuilder.getNotification();
            startForeground(12345, notification);
            notificationManager.notify(12345, notificationBuilder.getNotification());
        } catch (Exception e) {
        }
    }

    /**
     * Notification path for O and later. It creates a channel named after the app with no sound;
     * creating a channel whose id already exists only updates its name and description. On Q and
     * later the service starts in the foreground with the microphone type, which Android 11 and
     * later need before the service may record while in the background.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public final void showChannelNotification(String contentText, final String from
            , boolean isChronometerNotification) {
        try {
            final Intent notificationIntent;
            if ((from.equals("call_la"))) {
                notificationIntent = new Intent(getApplicationContext(), CallLandingActivity_SIP.class);
            } else {
                notificationIntent = new Intent(getApplicationContext(), CallLandingActivity.class);
            }

            PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_IMMUTABLE);

            // The manager is fetched once and kept in the field for later calls.
            if (notificationManager == null)
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            String channelId = getString(R.string.app_name), channelName = getString(R.string.app_name);
            NotificationChannel channel = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            }

            channel.setDescription(getString(R.string.app_name));
            // Passing a null sound makes the channel silent, so the ongoing call notification
            // plays no tone.
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);

            Notification.Builder noBuilder = new Notification.Builder(getApplicationContext(), channelId);
            noBuilder.setContentTitle(getString(R.string.app_name));
            noBuilder.setContentText(contentText);
            noBuilder.setTicker(getResources().getText(R.string.app_name));
            noBuilder.setContentIntent(pendingNotificationIntent);
            noBuilder.setSmallIcon(R.drawable.ic_launcher);
            noBuilder.setPriority(Notification.PRIORITY_DEFAULT);

            if (isChronometerNotification)
                noBuilder.setUsesChronometer(true);
            else
                noBuilder.setUsesChronometer(false);

            noBuilder.build();

            // The three-argument startForeground with a service type exists from Q; older releases
            // use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(12345,
                        noBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
            } else {
                startForeground(12345,
                        noBuilder.build());
            }

        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Drops the foreground state, removes notification 12345 and calls stopSelf(12345). That
     * stopSelf stops the service only if 12345 is its latest start id, and a service that still
     * has bound clients keeps running anyway. Errors are ignored.
     */
    public final void stopCallService() {
        try {
            stopForeground(true);
            stopForeground(false);
            stopSelf(12345);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(12345);
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Sends the result to the start receiver. setPackage limits delivery to this app, and
     * setAction replaces the constructor action. The response must be non-null because toString is
     * called on it.
     */
    public static void broadcastResponse(SipService sipService, int status, String cause
            , int signalType, String response) {
        Intent responseIntent = new Intent("ACTION_FOO");
        responseIntent.setPackage(sipService.getPackageName());
        responseIntent.setAction("com.prirara.ua.startreceiver");
        responseIntent.putExtra("sig_status", status);
        responseIntent.putExtra("Signal_type", signalType);
        responseIntent.putExtra("udpresponse", response.toString());
        responseIntent.putExtra("sig_reason", cause);
        sipService.sendBroadcast(responseIntent);
    }

    /**
     * Sends the result to the home receiver. The key "nat_or_recv_ip" carries the operator code,
     * and "REG_STATUSCODE" carries nat as text, so nat 1 is sent as "1".
     */
    public static void broadcastHomeStatus(SipService sipService, int status, String cause
            , int signalType, String sipBalance, String opCode, int nat) {
        Intent responseIntent = new Intent("ACTION_FO");
        responseIntent.setPackage(sipService.getPackageName());
        responseIntent.setAction("com.prirara.ua.homereceiver");
        responseIntent.putExtra("sig_status", status);
        responseIntent.putExtra("Signal_type", signalType);
        responseIntent.putExtra("Signal_sip_bal", sipBalance);
        responseIntent.putExtra("sig_reason", cause);
        responseIntent.putExtra("out_bound_ip",  sipService.activeIp);
        responseIntent.putExtra("nat_or_recv_ip",  opCode);
        responseIntent.putExtra("REG_STATUSCODE",  String.valueOf(nat));
        sipService.sendBroadcast(responseIntent);
    }

    /**
     * Makes three separate notification checks, then broadcasts to the in-call receiver.
     * "Connected" or key 3015 shows the notification with a chronometer. "Session in progress" or
     * key 3014 shows it without one. Key 3026 or a closing reason removes it. Because the checks
     * are separate, key 3015 with reason "bye" first shows the notification and then removes it.
     */
    public static void broadcastStatus(SipService sipService, int key, int status, String cause, int signalType, int errorCode, String mediaAddr
            , String outbound, String marketUrl) {
        if ((cause.equals("Connected")) || (key == 3015)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // "kam" is not "call_la", so tapping this notification opens CallLandingActivity.
                sipService.showChannelNotification(cause, "kam", true);
            } else {
                sipService.showNotification(cause, true, "kam");
            }
        }

        if ((cause.equals("Session in progress")) || (key == 3014) || (key == 3014)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sipService.showChannelNotification(cause, "kam", false);
            } else {
                sipService.showNotification(cause, false, "kam");
            }
        }

        if (key == 3026 || (cause.equals("bye")) || cause.equals("Request Terminated") || (cause.equals("Call Closed"))) {
            sipService.stopCallService();
        }

        if ((marketUrl.equals(""))) {
            boolean appActive = AppState.active;
            marketUrl = "market://details?id=" + sipService.getPackageName() + "&hl=en";
        }

        Intent statusIntent = new Intent("ACTION_FO");
        statusIntent.setPackage(sipService.getPackageName());
        statusIntent.setAction("com.prirara.ua.incallreceiver");
        // SIG_CALL_STATUS carries the status key, and sig_status carries the separate status
        // value.
        statusIntent.putExtra("SIG_CALL_STATUS", key);
        statusIntent.putExtra("sig_status", status);
        statusIntent.putExtra("Signal_type", signalType);
        statusIntent.putExtra("status_code_error", errorCode);
        statusIntent.putExtra("out_bound_ip", outbound);
        statusIntent.putExtra("media_ip", mediaAddr);
        statusIntent.putExtra("sig_reason", cause);
        statusIntent.putExtra("sig_marketurl", marketUrl);
        sipService.sendBroadcast(statusIntent);
    }

    // JNI entry points of the hello-jniV5 library
    public static native int c(Object context, short[] keyTable);

    public static native int a(byte[] src_buf, int enc_size, byte[] dest_buf, int add_id);

    public static native int b(byte[] src_buf, int dec_size, byte[] dest_buf, int add_id);

    /**
     * The instance initializer sets sipService as the binder is built, before any client can call
     * it.
     */
    public final SipServiceBinder binder = new SipServiceBinder() {
        {
            sipService = SipService.this;
        }

        // Each handler is built on its own thread, and only while its static field is null, so
        // init returns before the handlers exist. fetchOpcodeSettings, sendRequest and
        // requestBalance dereference them, so those calls need the matching thread to have
        // finished.
        @Override
        public final void init() {

            if (opcodeClient == null) {
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        opcodeClient = new ConfigFetchHandler(SipService.this.callback);
                    }
                }).start();
            }

            if (udpClient == null) {
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        udpClient = new UdpFetchClient(SipService.this.callback);
                    }
                }).start();
            }

            if (smoutClient == null) {
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        smoutClient = new SmsBalanceHandler(SipService.this.callback, SipService.this.getApplicationContext());
                    }
                }).start();
            }

            if (balanceClient == null) {
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        balanceClient = new BalanceCallbackHandler(SipService.this.callback);
                    }
                }).start();
            }
        }

            @Override
            public final void configureAccount(String accId, String authId, String authName, String realm
                    , String outboundProxy, String localProxy, String mediaAddr, String marketUrl
                    , String smsBalance, String mediaAddrs) {

                try {
                    // Preferences and editor are created only once, on the first call, from the
                    // service context.
                    if (prefs == null) {
                        prefs = SipService.this.getSharedPreferences("user_acc_pref_service", Context.MODE_PRIVATE);
                    }
                    if (prefsEditor == null) {
                        prefsEditor = SipService.this.getApplicationContext().getSharedPreferences("user_acc_pref_service", Context.MODE_PRIVATE).edit();
                    }
                } catch (Exception ignored) {
                }


                accountId = ServiceInstance.getInstance().accountId;
                SipService.this.authName = ServiceInstance.getInstance().authId;
                serverAddress = ServiceInstance.getInstance().authName;
                activeIp = ServiceInstance.getInstance().outboundProxy;
                SipService.this.outboundProxy = ServiceInstance.getInstance().localProxy;
                transport = ServiceInstance.getInstance().transport;

                SipService.this.stopCallService();
                // ServiceInstance takes authName as its authName while the service's own authName
                // receives authId. The names cross over and are kept as they are.
                ServiceInstance.getInstance().accountId = accId;
                ServiceInstance.getInstance().authId = authId;
                ServiceInstance.getInstance().authName = authName;
                ServiceInstance.getInstance().outboundProxy = outboundProxy;
                serverAddress = authName;

                if (AppSettings.debug) {
                    String mode = ipSelectionMode;
                }

                // Spaces are stripped before the JSON test, so the parsed object and any plain
                // address are compact.
                activeIp = outboundProxy.trim().replace(" ", "");
                try {
                    // The stored operator code is read before the new authName overwrites it, so
                    // the comparison below still sees the previous account.
                    String storedOpcode = prefs.getString("user_acc_pref_service_opcode", "");
                    int storedIpVersion = prefs.getInt("user_acc_pref_service_ipversion", 0);

                    if (prefsEditor != null) {
                        prefsEditor.putString("user_acc_pref_service_opcode", authName.trim().replace(" ", ""));
                        prefsEditor.commit();
                        prefsEditor.apply();
                    }

                    // In the JSON form, "m" equal to "f" selects fixed mode, and any other value
                    // or a missing "m" selects random mode. For example, {"m":"f","ip":["a","b"]}
                    // is fixed and {"ip":["a","b"]} is random.
                    if (DialerHelper.isJson(activeIp)) {
                        JSONObject jsonObject = new JSONObject(activeIp.trim().replace(" ", ""));
                        if (!jsonObject.has("m") || jsonObject.getString("m").contains("null")
                                || jsonObject.getString("m").equals("") || !jsonObject.getString("m").equals("f")) {

                            ipSelectionMode = "random";
                            if (jsonObject.has("v")) {
                                ipVersion = jsonObject.getInt("v");
                                prefsEditor.putInt("user_acc_pref_service_ipversion", ipVersion);
                            }

                            // The saved position and size drop to 0 when authName differs from the
                            // stored operator code or ipVersion differs from the stored version.
                            // Each new list therefore starts at its first entry, while an
                            // unchanged one resumes where failover left off.
                            if ((prefsEditor != null && !storedOpcode.equals(authName) && DialerHelper.isJson(activeIp)) || (ipVersion != storedIpVersion)) {
                                prefsEditor.putInt("PREF_OUTLIST_SIZE", 0);
                                prefsEditor.putInt("PREF_OUTLIST_CURRENT_POSITION", 0);
                            }

                            prefsEditor.commit();
                            prefsEditor.apply();
                            // A missing "ip" array throws JSONException into the outer catch, and
                            // activeIp keeps the raw JSON text.
                            JSONArray ipcnf = jsonObject.getJSONArray("ip");
                            ipList = new ArrayList<>();
                            ipList.clear();

                            for (int i = 0; i < ipcnf.length(); i++) {
                                ipList.add(ipcnf.get(i));
                            }

                            int size = prefs.getInt("PREF_OUTLIST_SIZE", 0);
                            // The position is read after any reset. If a saved position is past
                            // the end of the new list, the bound check below fails and activeIp
                            // keeps the raw JSON text.
                            ipIndex = prefs.getInt("PREF_OUTLIST_CURRENT_POSITION", 0);

                            if (!ipList.isEmpty() && ipList.size() > ipIndex) {
                                activeIp = (ipList.get(ipIndex)).toString();
                            }
                            // The current list length is saved under PREF_OUTLIST_SIZE.
                            prefsEditor.putInt("PREF_OUTLIST_SIZE", ipList.size());
                            prefsEditor.commit();
                            prefsEditor.apply();
                        } else {
                            // Fixed mode keeps no saved position; the index comes from the device
                            // identity on each call.
                            ipSelectionMode = "fixed";
                            JSONArray ipcnf = jsonObject.getJSONArray("ip");
                            ipList = new ArrayList<>();
                            ipList.clear();

                            if (AppSettings.debug) {
                                Objects.toString(ipcnf);
                            }

                            for (int i = 0; i < ipcnf.length(); i++) {
                                ipList.add(ipcnf.get(i));
                            }

                            if (AppSettings.debug) {
                                String mode = ipSelectionMode;
                                Objects.toString(ipList);
                            }

                            // An empty array leaves activeIp as the raw JSON text.
                            if (ipList.isEmpty()) {
                                // do nothing
                            } else {
                                // Pick a fixed address from the digit sum of the device identity
                                try {
                                    // Each character adds its offset from '0', so identity "1203"
                                    // sums to 6, and with four addresses ipIndex is 6 % 4 = 2. If
                                    // getIdentity throws, ipIndex keeps its previous value.
                                    String phone = NetworkHelper.getIdentity(SipService.this.getApplicationContext());
                                    int sum = 0;
                                    for (int i = 0; i < phone.length(); i++) {
                                        sum += (phone.charAt(i) - '0');
                                    }
                                    ipIndex = sum% ipList.size();
                                } catch (Exception e) {
                                    e.getMessage();
                                }

                                activeIp = (ipList.get(ipIndex)).toString();
                                if (AppSettings.debug) {
                                    String mode = ipSelectionMode;
                                }

                            }
                        }
                    }
                } catch (Exception e) {

                    e.toString();
                }

                if (AppSettings.debug) {
                    String mode = ipSelectionMode;
                    String ip = activeIp;
                }

                // realm becomes localAddress, and ServiceInstance stores localProxy and marketUrl
                // as its localProxy and transport.
                localAddress = realm;
                ServiceInstance.getInstance().localProxy = localProxy;
                ServiceInstance.getInstance().transport = marketUrl;

                SipService.this.accountId = accId;
                SipService.this.authName = authId;
                SipService.this.outboundProxy = localProxy;
                mediaServer = mediaAddr;
                transport = marketUrl;

                // A mediaAddrs value of "sip" clears the static UdpSocket.b, and any other value
                // sets it. fetchOpcodeSettings, sendRequest and requestBalance set it back to
                // true.
                if (mediaAddrs.equals("sip")) {
                    UdpSocket.b = false;
                } else {
                    UdpSocket.b = true;
                }

                try {
                    networkType = NetworkHelper.getNetworkType();
                } catch (Exception ignored) {
                }
                // The registrar is replaced on a background thread, which stops the old one before
                // building the new one from the fields set above.
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        if (registrationTask != null) {
                            registrationTask.stop();
                            registrationTask.active = false;
                            registrationTask.socketClient.halt();
                        }
                        SipService thisService = SipService.this;
                        SipService.registrationTask = new SipRegistrar(thisService.accountId, thisService.authName, thisService.outboundProxy, thisService.activeIp, thisService.serverAddress, thisService.localAddress, thisService.callback, thisService.mediaServer, thisService.getApplicationContext());
                        registrationTask.sipClient.register(60);
                    }
                }).start();

            }

            @Override
            public final boolean isRegistered() {
                // Reports whether the last call session is active, not whether the registrar holds
                // a registration; before the first connect it is false.
                if (SipService.callSession != null) {
                    return SipService.callSession.isActive();
                }
                return false;
            }

            @Override
            public final void registerAccount(String owner, String codecInfo, String localIp, int port, int packetTime, int localRtpPort, int mediaPort, int dtmfPayloadType, int audioPayloadType, int vocoderRate, int isacFrameSize, boolean useCng, String mediaEncryption, String bluetoothTarget, boolean transportTcp, boolean inviteEnabled, int packetLostRate, String decoderConfig, String opCode) {
                ServiceInstance.getInstance().sipUser = owner;
                ServiceInstance.getInstance().codecInfo = codecInfo;
                ServiceInstance.getInstance().packetTimeRange = localIp;
                ServiceInstance.getInstance().mediaPacketTime = localIp;
                ServiceInstance.getInstance().port = port;
                ServiceInstance.getInstance().packetTime = packetTime;
                ServiceInstance.getInstance().localRtpPort = localRtpPort;
                ServiceInstance.getInstance().mediaPort = mediaPort;
                ServiceInstance.getInstance().dtmfPayloadType = dtmfPayloadType;
                ServiceInstance.getInstance().decoderConfig = decoderConfig;
                ServiceInstance.getInstance().audioPayloadType = (audioPayloadType == 0 ? 10 : audioPayloadType);
                ServiceInstance.getInstance().vocoderRate = vocoderRate;
                ServiceInstance.getInstance().packetLostRate = packetLostRate;
                ServiceInstance.getInstance().isacFrameSize = isacFrameSize;
                ServiceInstance.getInstance().useCng = useCng;
                ServiceInstance.getInstance().mediaEncryption = mediaEncryption;
                ServiceInstance.getInstance().bluetoothTarget = bluetoothTarget;
                ServiceInstance.getInstance().transportTcp = transportTcp;
                ServiceInstance.getInstance().inviteEnabled = inviteEnabled;
                ServiceInstance.getInstance().opCode = opCode;
            }

            // Registers from a colon-separated configuration string
            public final void registerFromConfig(String config, String owner) {
                // Config needs at least six ':'-separated fields, and fields 2 to 5 must be
                // integers or parseInt throws. For "x:y:10:14:20:30", localIp is "10,14", port,
                // packetTime, dtmfPayloadType and isacFrameSize get 20, localRtpPort and
                // audioPayloadType get 10, and mediaPort and vocoderRate get 30. The remaining
                // values are fixed: packetLostRate 30 and opCode "-".
                registerAccount(owner, "", config.split(":")[2] + "," + Integer.parseInt(config.split(":")[3]), Integer.parseInt(config.split(":")[4]),
                        Integer.parseInt(config.split(":")[4]), Integer.parseInt(config.split(":")[2]),
                        Integer.parseInt(config.split(":")[5]), Integer.parseInt(config.split(":")[4]),
                        Integer.parseInt(config.split(":")[2]), Integer.parseInt(config.split(":")[5]),
                        Integer.parseInt(config.split(":")[4]), false, "", "", false, false, 30, "", "-");
            }

            @Override
            public final void connect(final String outbound) {
                // Marks the line busy and sets the timestamp to -1, so getUptime returns -1 until
                // a 3015 arrives. The notification is dropped before the worker thread builds the
                // new session.
                CallFlags.busy = true;
                SipService.callTimestamp = -1;
                SipService.this.stopCallService();

                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        if (SipService.callSession != null) {
                            // The static client of the previous session is halted before the new
                            // session replaces it.
                            SipCallSession.sipClient.halt();
                        }

                        SipService thisService = SipService.this;

                        SipCallSession session = new SipCallSession(thisService.accountId, thisService.authName, thisService.outboundProxy, thisService.activeIp, thisService.serverAddress, thisService.callback, thisService.getApplicationContext());
                        SipService.callSession = session;
                        Context context = session.context;
                        BluetoothHelper.init(context);
                        // From comes from the session's own user, and To and Contact use the
                        // dialed number at the session domain; "123" with domain "d" gives contact
                        // "123@d".
                        NameAddress sipUriFrom = new NameAddress(SipCallSession.sipClient.completeAddress(session.localUri.uri.getUserName()));
                        SipUri sipAddressTo = new SipUri(outbound, session.domain);
                        NameAddress sipUriContact = new NameAddress(outbound + "@" + session.domain);
                        // The local SDP is built before createInvite because the INVITE carries
                        // session.localSdp as its body.
                        session.buildLocalSdp(null);
                        SipMessage request = SipMessageUtils.createInvite(SipCallSession.sipClient, sipAddressTo, sipUriContact, session.localUri, sipUriFrom, session.localSdp);
                        session.activeCall = new SipCall(SipCallSession.sipClient, session.localUri, session.localSipPort, session.localIp, session);

                        final String server = session.carrierCode;
                        final int audioPayloadType = ServiceInstance.getInstance().audioPayloadType;
                        final int localRtpPort = ServiceInstance.getInstance().localRtpPort;
                        try {
                            // The packet time comes from packetTimeRange as "min,max". A single
                            // number sets only min, and max stays 14; zeros fall back to 10 and
                            // 14. "20,20" gives 20, "0,0" picks between 10 and 14 with
                            // randomBetween, and a parse error leaves the session's packet time
                            // unchanged.
                            int min= 10,max =14;
                            String range =  ServiceInstance.getInstance().packetTimeRange;
                            min = Integer.parseInt(range.split(",")[0]);
                            if(range.contains(",")){
                                max = Integer.parseInt(range.split(",")[1]);
                            }
                            min = min==0?10:min;
                            max = max==0?14:max;
                            if(min == max){
                                session.packetTime=min;
                            } else {
                                session.packetTime = DialerHelper.randomBetween(min,max);
                            }
                        }catch (Exception e){}
                        // The chosen packet time is written back as a pair, so 20 becomes "20,20".
                        ServiceInstance.getInstance().mediaPacketTime = session.packetTime + "," + session.packetTime;

                        // localPort starts as "4101" and becomes buildDialCode(server). If that
                        // throws, it stays "4101", and the identity is not read, so nId stays
                        // empty.
                        session.localPort = String.valueOf(4101);
                        final String dataVersion = ServiceInstance.getInstance().bluetoothTarget;

                        String nId = "";
                        try {
                            session.localPort = session.buildDialCode(server);
                            nId = (NetworkHelper.getIdentity(context));
                        } catch (Exception e) {
                        }

                        // Transport-specific media parameter header
                        Header mparam;
                        String bld = AppSettings.buildName;
                        String profile = session.transportProfile;

                        // Branches test the profile with contains, so the first match wins. A
                        // profile holding both "tcp" and "tsm" takes the tcp branch. The profile needs
                        // at least 5 ':'-separated fields, because fields 1, 2 and 4 are read.
                        // With localRtpPort 20 the "+tr" part is "+tr400".
                        if (profile.contains("tcp")) {
                            mparam = new Header("mparam", profile.split(":")[1] + ":" + profile.split(":")[2] + "+tr" + (localRtpPort * 20) + ":" + profile.split(":")[4] + ":" + session.transport + ":" + session.localPort);
                        } else if (profile.contains("ssl")) {
                            mparam = new Header("mparam", profile.split(":")[1] + ":" + profile.split(":")[2] + "+tr" + (localRtpPort * 20) + ":" + profile.split(":")[4] + ":" + session.transport + ":" + session.localPort);
                        } else if (profile.contains("ssh")) {
                            mparam = new Header("mparam", profile.split(":")[1] + ":" + profile.split(":")[2] + "+tr" + (localRtpPort * 20) + ":" + profile.split(":")[4] + ":" + session.transport + ":" + session.localPort);
                        } else if (profile.contains("tht")) {
                            // The "tht" rate is 103 + audioPayloadType * 20, so payload type 10
                            // gives "+tr303+ib103+ht50&0".
                            mparam = new Header("mparam", profile.split(":")[1] + ":" + profile.split(":")[2] + "+tr" + (103 + (audioPayloadType * 20)) + "+ib103+ht50&0:" + profile.split(":")[4] + ":" + session.transport + ":" + session.localPort);
                        } else if (profile.contains("asp")) {
                            // "asp" and "aup" use the local RTP rate like tcp and add "+au".
                            mparam = new Header("mparam", profile.split(":")[1] + ":" + profile.split(":")[2] + "+tr" + (localRtpPort * 20) + "+au:" + profile.split(":")[4] + ":" + session.transport + ":" + session.localPort);
                        } else if (profile.contains("aup")) {
                            mparam = new Header("mparam", profile.split(":")[1] + ":" + profile.split(":")[2] + "+tr" + (localRtpPort * 20) + "+au:" + profile.split(":")[4] + ":" + session.transport + ":" + session.localPort);
                        }  else if (profile.contains("tsm")) {
                            // "tsm", "tms", "tcd" and "dsl" base the rate on audioPayloadType, so
                            // 10 gives "+tr200".
                            mparam = new Header("mparam", profile.split(":")[1] + ":" + profile.split(":")[2] + "+tr" + (audioPayloadType * 20) + ":" + profile.split(":")[4] + ":" + session.transport + ":" + session.localPort);
                        } else if (profile.contains("tms")) {
                        mparam = new Header("mparam", profile.split(":")[1] + ":" + profile.split(":")[2] + "+tr" + (audioPayloadType * 20) + ":" + profile.split(":")[4] + ":" + session.transport + ":" + session.localPort);
                        } else if (profile.contains("tcd")) {
                        mparam = new Header("mparam", profile.split(":")[1] + ":" + profile.split(":")[2] + "+tr" + (audioPayloadType * 20) + ":" + profile.split(":")[4] + ":" + session.transport + ":" + session.localPort);
                        } else if (profile.contains("dsl")) {
                        mparam = new Header("mparam", profile.split(":")[1] + ":" + profile.split(":")[2] + "+tr" + (audioPayloadType * 20) + ":" + profile.split(":")[4] + ":" + session.transport + ":" + session.localPort);
                        } else if (profile.contains("usp")) {
                            // "usp" and "unp" put "+sp" in place of a rate.
                            mparam = new Header("mparam", profile.split(":")[1] + ":" + profile.split(":")[2] + "+sp:" + profile.split(":")[4] + ":" + session.transport + ":" + session.localPort);
                        } else if (profile.contains("unp")) {
                            mparam = new Header("mparam", profile.split(":")[1] + ":" + profile.split(":")[2] + "+sp:" + profile.split(":")[4] + ":" + session.transport + ":" + session.localPort);
                        } else if (profile.contains("ccxxpa")) {
                            mparam = new Header("mparam", profile.split(":")[1] + ":" + profile.split(":")[2] + "+pt" + session.packetTime + ":" + profile.split(":")[4] + ":" + session.transport + ":" + session.localPort);
                        } else {
                            // Every header has the shape field1:field2 +
                            // suffix:field4:transport:localPort. Profile "x:001:code:16:151" with
                            // packet time 20, transport "T" and port "4101" gives
                            // "001:code+pt20:151:T:4101".
                            mparam = new Header("mparam", profile.split(":")[1] + ":" + profile.split(":")[2] + "+pt" + session.packetTime + ":" + profile.split(":")[4] + ":" + session.transport + ":" + session.localPort);
                        }

                        // setid repeats field 4 of the profile, the same value that ends the first
                        // part of mparam.
                        final String setId = profile.split(":")[4];
                        final String build = AppSettings.buildName;
                        final String dVer = Build.VERSION.RELEASE;
                        final int networkCode = networkType;


                        // Headers are added as raw "name: value\r\n" text. ipv carries
                        // networkType, opcode carries session.transport, nc the carrier code, idnt
                        // the device identity (empty if it failed) and dv
                        // ServiceInstance.bluetoothTarget.
                        request.addHeader("ipv: " + networkCode + "\r\n", false);
                        request.addHeader("osv: " + dVer + "\r\n", false);
                        request.addHeader("build: " + build + "\r\n", false);
                        request.addHeader("opcode: " + session.transport + "\r\n", false);
                        request.addHeader(mparam.toString(), false);

                        request.addHeader("setid: " + setId + "\r\n", false);
                        request.addHeader("nc: " + server + "\r\n", false);
                        request.addHeader("idnt: " + nId + "\r\n", false);
                        request.addHeader("dv: " + dataVersion + "\r\n", false);

                        SipCall ownC = session.activeCall;
                        ownC.log(3, "calling " + request.getRequestLine().uri);

                        // The dialog targets the call's explicit outbound address and port when it
                        // has one, and otherwise uses the provider's default routing.
                        if (ownC.outboundAddress != null) {
                            ownC.dialog = new InviteDialog(ownC.provider, ownC.outboundAddress, ownC.outboundPort, ownC);
                        } else {
                            ownC.dialog = new InviteDialog(ownC.provider, ownC);
                        }

                        ownC.inviteBody = request.getBody();
                        // State 2 marks an outgoing INVITE, which reset() answers with a cancel. It
                        // is set before the INVITE goes out, so that an early answer's state stays.
                        ownC.changeState(2);

                        // Without a body, the dialog is told there is no SDP before the same
                        // INVITE is sent.
                        if (ownC.inviteBody == null) {
                            ownC.dialog.withSdp = false;
                            ownC.dialog.invite(request);
                        } else {
                            ownC.dialog.invite(request);
                        }

                        try {
                            // The pause only delays this worker thread after the INVITE; the
                            // binder call returned long before.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public final void fetchOpcodeSettings(final String toNumber, final String carrierNumber) {

                ServiceInstance.getInstance().authName = carrierNumber;
                SipService.this.serverAddress = carrierNumber;

                UdpSocket.b = true;

                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        ConfigFetchHandler cfg = SipService.opcodeClient;
                        String address = toNumber.replace(" ", "");
                        String server = SipService.this.serverAddress;
                        if (!DialerHelper.ipPortPattern.matcher(address).matches()) {
                            address = "8.8.8.8:443";
                        }

                        NameAddress sipUriTo = new NameAddress(new SipUri(server.trim(), address.trim().replace(" ", "")));
                        // The request URI puts the carrier number in the user part and the address
                        // in the host part.
                        SipMessage request = SipMessageUtils.createMessage(cfg.provider, sipUriTo, cfg.fromAddress, "OPCODE", "opcode");
                        request.addHeader("obver: sip\r\n", false);
                        new SipTransaction(cfg.provider, request, cfg).start();
                    }
                }).start();
            }

            @Override
            public final void sendMessage(int port, String host, final String remote, final String opCode, int unused) {
                CallFlags.busy = true;
                SipService.this.stopCallService();
                CallBase.opCode = opCode;
                if (AppSettings.debug) {
                    String code = CallBase.opCode;
                }

                new Thread(new SipStartRunnable(this, remote, host, port, opCode)).start();
            }

            @Override
            public final void setAutoAnswer(boolean enabled) {
                // true clears CallFlags.busy and false sets it; connect and sendMessage also set
                // it to true.
                if (enabled)
                    CallFlags.busy = false;
                else
                    CallFlags.busy = true;
            }

            @Override
            public final void reset() {
                // On a worker thread, the call is torn down by state. States 0 and 2 send a
                // cancel, state 1 answers 486 with the reason phrase from ReasonPhrases, and
                // states 6 and 9 send a bye. Any other state gets no message but still moves to
                // state 9.
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        SipService.this.stopCallService();
                        if (SipService.callSession != null) {
                            String code = CallBase.opCode;
                            SipCallSession session = SipService.callSession;
                            SipCall ownC = session.activeCall;

                            if (ownC != null && ownC.dialog != null) {
                                if (ownC.isState(0)) {
                                    ownC.dialog.cancel();
                                } else if (ownC.isState(1)) {
                                    InviteDialog dialog = ownC.dialog;
                                    dialog.log(3, "inside refuse()");
                                    dialog.log(3, "inside refuse(486," + ReasonPhrases.forCode(486) + ")");
                                    dialog.respond(486, null, null);
                                } else if (ownC.isState(2)) {
                                    ownC.dialog.cancel();
                                } else if (ownC.isState(6)) {
                                    ownC.dialog.bye();
                                } else if (ownC.isState(9)) {
                                    ownC.dialog.bye();
                                }

                                // Every call with a dialog ends in state 9, so a second reset
                                // sends another bye.
                                ownC.changeState(9);
                            }
                            // Media is stopped even when there is no call or dialog yet.
                            session.stopMedia();
                        }
                    }
                }).start();
            }

            @Override
            public final void showCallScreen() {
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context;
                // nothing opens unless the last session is active.
                if ((SipService.callSession != null) && SipService.callSession.isActive()) {
                    Context contextSip = SipService.this;
                    Intent dialerIntent = new Intent(contextSip, CallLandingActivity.class);
                    dialerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    contextSip.startActivity(dialerIntent);
                }
            }

            @Override
            public final void setMuted(boolean mute) {

                // The flag mutes or unmutes media. An active session takes priority over call.
                if (SipService.callSession != null) {
                    // The flag is stored on the session even when its media is not running yet.
                    SipService.callSession.muted = mute;
                    CallBase media = SipService.callSession.mediaSession;
                    if (media != null) {
                        media.mute(mute);
                    }
                } else if (call != null) {

                    call.mute(mute);
                }
            }

            @Override
            public final void setSpeakerOn(boolean speakerOn) {
                // The flag switches the speakerphone. An active session takes priority over
                // the direct call.
                if (SipService.callSession != null) {
                    // The flag is kept on the session even before its media session exists.
                    SipService.callSession.speakerOn = speakerOn;
                    CallBase session = SipService.callSession.mediaSession;
                    if (session != null) {
                        AudioRouter audio = session.audio;
                        // setSpeakerphoneOn changes the device-wide audio route, not just this
                        // call.
                        audio.audioManager.setSpeakerphoneOn(speakerOn);
                    }
                } else if (call != null) {
                    AudioRouter audio = call.audio;
                    audio.audioManager.setSpeakerphoneOn(speakerOn);
                }
            }

            @Override
            public final void release() {
                // Only drops the foreground notification; callSession and call keep running.
                SipService.this.stopCallService();
            }

            @Override
            public final void sendRequest(final String toUri, final String carrierNumber, final String referCode, final String from) {

                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        UdpSocket.b = true;
                        // The service transport is copied into ServiceInstance before the request
                        // is built.
                        ServiceInstance.getInstance().transport = SipService.this.transport;
                        SmsBalanceHandler handler = SipService.smoutClient;
                        Pattern pattern = DialerHelper.ipPortPattern;
                        String address = toUri;
                        if (!pattern.matcher(address).matches()) {
                            address = "8.8.8.8:443";
                        }
                        handler.fromAddress = new NameAddress("smout@" + address);
                        NameAddress sipUriTo = new NameAddress(new SipUri("smout", address.trim().replace(" ", "")));
                        NameAddress sipUriFrom = handler.fromAddress;
                        UdpTransport provider = handler.provider;
                        SipMessage request = SipMessageUtils.createMessage(provider, sipUriTo, sipUriFrom, "SMOUT", "smout");
                        request.addHeader("burl: " + carrierNumber.trim().replace(" ", "") + "\r\n", false);
                        request.addHeader("smo: " + referCode + "," + from + ",4101" + "\r\n", false);
                        new SipTransaction(provider, request, handler).start();
                    }
                }).start();
            }

            @Override
            public final void requestBalance(final String removeAccFrom) {

                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        UdpSocket.b = true;
                        SipService thisService = SipService.this;
                        String transportName = thisService.transport;
                        ServiceInstance.getInstance().transport = transportName;
                        BalanceCallbackHandler handler = SipService.balanceClient;
                        String server = thisService.serverAddress;
                        String address = thisService.activeIp;
                        UdpTransport provider = handler.provider;
                        // Fall back to udp when the transport is not supported
                        try {
                            // The service transport is kept only if
                            // BalanceCallbackHandler.transports lists it; otherwise "udp" is used,
                            // so "tls" missing from the list becomes "udp". It is set while
                            // holding the provider's lock.
                            BalanceCallbackHandler.transport = transportName;
                            String[] requested = {transportName};
                            String selected = (!Arrays.asList(BalanceCallbackHandler.transports).contains(BalanceCallbackHandler.transport) ? new String[]{"udp"} : requested)[0];
                            synchronized (provider) {
                                provider.transportName = selected;
                            }
                        } catch (Exception e) {
                        }
                        if (!DialerHelper.ipPortPattern.matcher(address).matches()) {
                            address = "8.8.8.8:443";
                        }
                        // From and To both use serverAddress as the user part at the chosen
                        // address.
                        handler.fromAddress = new NameAddress(server + "@" + address);
                        NameAddress sipUriTo = new NameAddress(new SipUri(server.trim(), address.trim().replace(" ", "")));
                        SipMessage request = SipMessageUtils.createMessage(handler.provider, sipUriTo, handler.fromAddress, "BALANCE", "balance");
                        // burl carries removeAccFrom with its spaces removed.
                        request.addHeader("burl: " + removeAccFrom.trim().replace(" ", "") + "\r\n", false);
                        new SipTransaction(provider, request, handler).start();
                    }
                }).start();
            }

            @Override
            public final void shutdown() {
                try {
                    // The call is stopped and cleared before the notification is released.
                    if (call != null) {
                        call.stop();
                        this.call = null;
                    }
                } catch (Exception e) {
                }
                // release runs even when stopping the direct call throws.
                release();
            }

            @Override
            public final long getUptime() {
                // Wall-clock milliseconds of the last 3015 status, or -1 before it or after
                // connect resets it.
                return SipService.callTimestamp;
            }
        };
}
