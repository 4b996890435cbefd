/*
 * Login screen for the dialer: it restores saved credentials, binds the SIP service and turns an
 * entered opcode, user name and password into stored settings. A server address that matches
 * SipLoginActivity.DOMAIN_PATTERN is saved as a sip account and opens MainActivity with no lookup.
 * Otherwise submit looks up the "786"-prefixed opcode by DNS TXT on a worker thread, and the reply
 * flows through requestOpcodeInfo, OpcodeFetchTask and processOpcodeArray to connectIfOnline and
 * ServerNotifyTask, which ask the bound service for settings. Broadcasts reach
 * UdpResponseReceiver, whose SignalHandlerRunnable stores the settings and opens MainActivity.
 * Static fields such as activityInstance and appContext let those helpers reach this activity, so
 * onCreate must run before any of them.
 */
package com.prirara.zeo.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.os.StrictMode;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ProgressDialogs;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zayan.ui2.R;
import com.prirara.zeo.games.UI.GameListActivity;
import com.prirara.zeo.service.SipService;
import com.prirara.zeo.utils.zeoinstance;

import app.dialer.AdsFetcher;
import app.dialer.AppState;
import app.dialer.DialerHelper;
import app.dialer.LogDispatcher;
import app.dialer.NetworkHelper;
import app.dialer.NetworkInfo2;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import tasks.SipRegisterTask;
import tasks.StartupTask;

import sipipc.ShortTable;
import sipipc.SipServiceInterface;

import helpers.HashHelper;

import org.json.JSONArray;

import common.AppSettings;

public class LoginActivity extends Activity {
    /**
     * Holds the delayed login action posted from onCreate. A second assignment replaces only the
     * reference; both actions stay posted.
     */
    public Runnable pendingRunnable;
    /**
     * True only when bindService succeeded. onDestroy unbinds and unregisters only when it is set,
     * and NotifyServiceRunnable checks it before calling the service.
     */
    public boolean serviceBound = false;
    /**
     * Receives the service's broadcasts for this activity. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    public final UdpResponseReceiver signalReceiver = new UdpResponseReceiver(this);
    public SharedPreferences prefs;
    public EditText opcodeField;
    public TextView versionView;
    /**
     * Mirrors the is_workMger_sceduled_already preference; while it is false, onCreate calls
     * NetworkHelper.scheduleWorkJob.
     */
    public boolean workScheduled = false;
    public static Context appContext;
    /**
     * Remote service proxy, null until onServiceConnected and again after a disconnect, so callers
     * must check it before use.
     */
    public SipServiceInterface sipService;
    public boolean autoLogin = false;
    /**
     * Current instance, set in onCreate; the helper runnables use it to reach the UI thread,
     * preferences and views.
     */
    public static LoginActivity activityInstance;
    /**
     * Reset to false by every submit and set by ErrorToastRunnable, so the unreachable-service
     * fallback runs at most once per attempt.
     */
    public static Boolean progressDialogShown = false;
    public static String savedUserName;
    public static String firebaseOpCode;
    public EditText usernameField;
    /**
     * Opcode with the "786" prefix, built by submit from the trimmed field text.
     */
    public static String opCode;
    public static String savedPassword;
    /**
     * Saved opcode including its three-character prefix. onCreate removes the first three
     * characters to refill the field, and submit compares it with the new opcode.
     */
    public static String storedOpCode;
    public EditText displayNameField;
    public EditText passwordField;
    /**
     * Hash of carrier code and network type saved after the last successful login, or empty if
     * there was none. It decides whether auto-login is cancelled and a fresh login is posted.
     */
    public String lastLoginNetwork;

    /**
     * Binding callback: after connecting it wraps the binder and calls init and then
     * showCallScreen on the service.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            sipService = SipServiceInterface.SipServiceStub.asInterface(service);
            if (AppSettings.debug) Objects.toString(sipService);
            try {
                sipService.init();
                sipService.showCallScreen();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            sipService = null;
        }
    };

    /**
     * Takes the reply array parsed by OpcodeFetchTask. A host:port first element becomes
     * AppState.outboundPrefKey, which OpcodeFetchTask cleared before parsing. connectIfOnline then
     * runs from a UI-thread Handler after 1 ms, and does so whether or not the element matched.
     */
    public final void processOpcodeArray(JSONArray arr) {
        if (arr.length() >= 1) {
            try {
                String candidate = arr.get(0).toString().trim();
                if (DialerHelper.hostPortPattern.matcher(candidate).matches()) {
                    AppState.outboundPrefKey = arr.get(0).toString().trim();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        activityInstance.runOnUiThread(() -> new Handler().postDelayed(this::connectIfOnline, 1));
    }

    /**
     * Starts OpcodeFetchTask on a new thread. The argument is the raw lookup reply, or "exception"
     * to send OpcodeFetchTask straight to the direct service request.
     */
    public final void requestOpcodeInfo(String param) {
        new Thread(new OpcodeFetchTask(this, param)).start();
    }

    /**
     * Sends the outbound key to the service only when a network is connected and available.
     * Otherwise it closes the progress dialog and asks the user to check the connection.
     */
    public final void connectIfOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected() && ni.isAvailable()) {
            String opcode = AppState.outboundPrefKey;
            runOnUiThread(new ServerNotifyTask(this, opcode));
        } else {
            ProgressDialogs.dismiss();
            Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back press finishes every activity in the task and then kills this process.
     */
    @Override
    public final void onBackPressed() {
        finish();
        finishAffinity();
        Process.killProcess(Process.myPid());
        super.onBackPressed();
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.startactivity);
        // Permits every operation on the calling thread, including network and disk access on the
        // main thread.
        StrictMode.ThreadPolicy policy =
                new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // These static handles must be set before any helper runnable or broadcast tries to use
        // them.
        appContext = getApplicationContext();
        AppState.appContext = getApplicationContext();
        activityInstance = this;
        // Creates the shared NetworkInfo2 once and uses it as AppState.locationInfo; submit later
        // writes its port field.
        if (!(AppState.locationInfo != null)) {
            if (!(NetworkInfo2.instance != null)) {
                NetworkInfo2.instance = new NetworkInfo2();
            }
            AppState.locationInfo = NetworkInfo2.instance;
        }
        if (!AppState.initialized) {
            AppState.initialized = true;
        }
        // StartupTask runs on its own thread, and onCreate does not wait for it.
        new Thread(new StartupTask()).start();
        AppState.pendingRequest = "";
        AppSettings.debug = ShortTable.disabled;
        final Intent svcIntent = new Intent(LoginActivity.this, SipService.class);
        // The result of bindService sets serviceBound; BIND_AUTO_CREATE starts the service if it
        // is not running.
        serviceBound = bindService(svcIntent, serviceConnection, BIND_AUTO_CREATE);
        // The five-argument registerReceiver that takes a flags value exists from API 26; older
        // versions use the plain two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(signalReceiver, new IntentFilter("com.prirara.ua.startreceiver"), null, null, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(signalReceiver, new IntentFilter("com.prirara.ua.startreceiver"));
        }
        prefs = getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE);
        // Forces the default locale and the resource configuration to a locale built from "us" for
        // the rest of the app.
        Locale locale = new Locale("us");
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        LoginActivity.activityInstance.getResources().updateConfiguration(configuration, LoginActivity.activityInstance.getResources().getDisplayMetrics());
        this.usernameField = (EditText) findViewById(R.id.username);
        this.passwordField = (EditText) findViewById(R.id.password);
        CheckBox useridCheck = (CheckBox) findViewById(R.id.autologin);
        this.opcodeField = (EditText) findViewById(R.id.opTxt);
        this.displayNameField = (EditText) findViewById(R.id.dispName);
        CheckBox chkPop = (CheckBox) findViewById(R.id.showpassword);
        Button connect = (Button) findViewById(R.id.opButton);
        this.versionView = (TextView) findViewById(R.id.version);
        // True when the starter asked for a timeout re-login; it is used by the check at the end
        // of onCreate.
        boolean showTimeout = getIntent().getBooleanExtra("timeout", false);
        this.autoLogin = prefs.getBoolean("user_autologin", false);
        this.workScheduled = prefs.getBoolean("is_workMger_sceduled_already", false);
        this.lastLoginNetwork = prefs.getString("last_login_network", "");
        savedUserName = prefs.getString("PREF_USER_NAME", null);
        savedPassword = prefs.getString("PREF_USER_PASSWORD", null);
        storedOpCode = prefs.getString("PREF_OPCODE", null);
        firebaseOpCode = prefs.getString("PREF_OPCODE_FIREBASE", null);
        prefs.getString("DO_SOMETHING_IN_UPDATE", "4077");
        String storedAppId = prefs.getString("PREF_APP_ID", null);
        View tv = findViewById(R.id.advanced);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sipIntent = new Intent(LoginActivity.activityInstance, SipLoginActivity.class);
                startActivity(sipIntent);
                finish();
            }
        });
        // Without phone-state permission, auto-login is switched off and the permission request
        // starts; the answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(AppState.appContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            this.autoLogin = false;
            DialerHelper.checkPermissions(AppState.appContext, LoginActivity.activityInstance);
        }
        // When PREF_OFF_NOTIFICATION is true, the preferences are handed to DialerHelper and
        // AdsFetcher starts on a worker thread.
        if (prefs.getBoolean("PREF_OFF_NOTIFICATION", false)) {
            LoginActivity activity = LoginActivity.activityInstance;
            try {
                DialerHelper.sharedPrefs = activity.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE);
            } catch (Exception ignored) {
            }
            new Thread(new AdsFetcher(activity)).start();
        }
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            String buildNo;
            try {
                buildNo = this.getResources().getString(R.string.buildno);
                // only the last three characters of the build number are shown
                if (buildNo.length() != 3) {
                    // Example: a build number of "20417" becomes "417", while "41" becomes empty,
                    // so the text reads like "1.2 []".
                    if (buildNo.length() > 3) {
                        buildNo = buildNo.substring(buildNo.length() - 3);
                    } else {
                        buildNo = "";
                    }
                }
            } catch (Exception e) {
                buildNo = "";
            }
            versionView.setText(pInfo.versionName + " [" + buildNo + "]");
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Identifies the current network by hashing the carrier code with the network type.
        // SignalHandlerRunnable stores the same value as last_login_network after a successful
        // login.
        String networkId = HashHelper.compute(DialerHelper.getCarrierCode(getApplicationContext()), DialerHelper.getNetworkType(getApplicationContext()));
        // A different network cancels auto-login. An empty stored value means there was no earlier
        // login and is skipped.
        if (!lastLoginNetwork.equals("") && !lastLoginNetwork.equals(networkId)) {
            this.autoLogin = false;
        }
        try {
            if (!workScheduled) {
                NetworkHelper.scheduleWorkJob();
            }
        } catch (Exception ignored) {
        }
        if (storedOpCode != null) {
            if (prefs.getString("PREF_ACCOUNT_MODE", "").equals("sip")) {
                String sipip = prefs.getString("PREF_SIP_SIPIP", "127.0.0.1:5060");
                opcodeField.setText(sipip);
            } else {
                this.opcodeField.setText(storedOpCode.substring(3, storedOpCode.length()));
            }
            displayNameField.setText(null);
            this.usernameField.setText(savedUserName);
            this.passwordField.setText(savedPassword);
        }
        // In sip mode auto-login opens MainActivity at once. Other modes show a progress dialog
        // after one second and start SipRegisterTask on a worker thread.
        if (this.autoLogin && storedOpCode != null) {
            if (prefs.getString("PREF_ACCOUNT_MODE", "").equals("sip")) {
                final Intent mainIntent = new Intent(LoginActivity.activityInstance, MainActivity.class);
                startActivity(mainIntent);
                finish();
            } else {
                pendingRunnable = () -> {
                    ProgressDialogs.showProgress(LoginActivity.activityInstance, "Loading", false);
                    new Thread(new SipRegisterTask(LoginActivity.this)).start();
                };
                new Handler().postDelayed(pendingRunnable, 1000L);
            }
        }
        // log in again when the network changed since the last login or the session timed out
        if ((showTimeout || !this.lastLoginNetwork.equals(networkId)) && !this.lastLoginNetwork.equals("")) {
            // Calling submit(null) here makes it set AppState.locationInfo.port to 2 instead of
            // the 1 used for a button press.
            pendingRunnable = () -> submit(null);
            new Handler().postDelayed(pendingRunnable, 1000L);
        }
    }

    /**
     * Unbinds and unregisters only if binding succeeded. Exceptions from either call are swallowed
     * so that super.onDestroy always runs.
     */
    @Override
    public final void onDestroy() {
        try {
            if (serviceBound) {
                unbindService(serviceConnection);
                unregisterReceiver(signalReceiver);
                serviceBound = false;
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Handles request code 106. If contacts, audio and phone-state permissions are all granted and
     * an opcode is typed, submit(null) starts the login.
     */
    @Override
    public final void onRequestPermissionsResult(int code, @NonNull String[] perms, @NonNull int[] res) {
        if (code == 106) {
            // All three permissions start as granted, so any that are missing from this callback's
            // arrays count as granted; the real results then overwrite them.
            Map<String, Integer> permRes = new HashMap<String, Integer>();
            permRes.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
            permRes.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
            permRes.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && !this.opcodeField.getText().toString().trim().equals("")) {
                    if (storedOpCode != null && savedUserName != null && savedPassword != null && !savedUserName.trim().equals("") && !savedPassword.trim().equals("")) {
                        submit(null);
                    } else {
                        submit(null);
                    }
                }
            }
            if (res.length > 0) {
                // The loop runs over perms and reads res at the same index, relying on the
                // platform giving both arrays the same length.
                for (int i = 0; i < perms.length; i++) permRes.put(perms[i], res[i]);
                // If contacts or audio was denied, a dialog is shown when the system allows a
                // rationale, and its OK asks again; otherwise a toast points the user to settings.
                if (permRes.get(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED || permRes.get(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                        DialogInterface.OnClickListener listener = new PermissionDialogListener();
                        new AlertDialog.Builder(this).setMessage("Contacts,Audio,PhoneState Permission required for this app").setPositiveButton("OK", listener).setNegativeButton("Cancel", listener).create().show();
                    } else {
                        Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }


    /**
     * Opens GameListActivity. The public single-View signature lets a layout attach it as an
     * onClick handler.
     */
    public void openGame(View view){
        Intent intent = new Intent(getApplicationContext(), GameListActivity.class);
        startActivity(intent);
    }

    /**
     * Login entry point, called from the button with a view or from code with null.
     */
    public void submit(View v) {
        LoginActivity.progressDialogShown = false;
        // A field longer than seven characters that matches DOMAIN_PATTERN, together with a user
        // name and password, is stored as a sip account with PREF_OPCODE "786786" and auto-login
        // on, then MainActivity opens without any lookup.
        if (!opcodeField.getText().toString().equals("") && opcodeField.getText().toString().length() > 7 && SipLoginActivity.DOMAIN_PATTERN.matcher(opcodeField.getText().toString().trim()).matches() && !usernameField.getText().toString().equals("") && !passwordField.getText().toString().equals("")) {

            final SharedPreferences pref = getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE);
            final Editor edtPref = pref.edit();
            edtPref.putString("PREF_ACCOUNT_MODE", "sip");
            edtPref.putBoolean("user_autologin", true);
            edtPref.putString("PREF_OPCODE", "786786");
            edtPref.putString("PREF_USER_NAME", this.usernameField.getText().toString().replace(" ", "").trim());
            edtPref.putString("PREF_USER_PASSWORD", this.passwordField.getText().toString().trim());
            edtPref.putString("PREF_SIP_SIPIP", (this.opcodeField.getText().toString().trim()).replace(" ", ""));
            edtPref.commit();
            edtPref.apply();
            final Intent mainIntent = new Intent(LoginActivity.activityInstance, MainActivity.class);
            startActivity(mainIntent);
            finish();
            return;
        }

        // Records how the login started: 2 when there is no view and 1 for a button press.
        // SipConnectRunnable sends this value in its request parameters.
        if (v == null) {
            AppState.locationInfo.port = 2;
        } else {
            AppState.locationInfo.port = 1;
        }

        if (this.opcodeField.getText().toString().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Info");
            builder.setMessage("Please enter credentials !").setCancelable(false)
                    .setPositiveButton("OK", new InfoDialogOkListener());
            builder.create().show();
        } else {
            if (this.usernameField.getText().toString().equals("") || this.passwordField.getText().toString().equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Info");
                builder.setMessage("Please enter credentials !").setCancelable(false)
                        .setPositiveButton("OK", new CredentialsDialogOkListener());
                builder.create().show();
            } else {
                // When DialerHelper.checkPermissions returns false, only the opcode and
                // credentials are saved and no lookup starts. A true result continues to the topic
                // subscriptions and the lookup.
                if (!DialerHelper.checkPermissions(LoginActivity.appContext, LoginActivity.activityInstance)) {
                    opCode = "786" + this.opcodeField.getText().toString().replace(" ", "").trim();
                    final SharedPreferences pref = getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE);
                    final Editor edtPref = pref.edit();
                    edtPref.putString("PREF_OPCODE", opCode.replace(" ", "").trim());
                    edtPref.putString("PREF_USER_NAME", this.usernameField.getText().toString().replace(" ", "").trim());
                    edtPref.putString("PREF_USER_PASSWORD", this.passwordField.getText().toString().trim());
                    edtPref.commit();
                } else {
                    opCode = "786" + this.opcodeField.getText().toString().replace(" ", "").trim();
                    try {
                        // The first login subscribes to the opcode topic. A changed opcode
                        // unsubscribes the old topic before subscribing to the new one, first
                        // sending an opchange log when PREF_OFF_KEBANA_LOG is true. Any failure is
                        // ignored so that the login continues.
                        if (firebaseOpCode == null) {
                            FirebaseMessaging.getInstance().subscribeToTopic(opCode);
                        } else {
                            if (!storedOpCode.equals(opCode)) {
                                if (prefs.getBoolean("PREF_OFF_KEBANA_LOG", false)) {
                                    final LogDispatcher sipInfoLog = new LogDispatcher(getApplicationContext());
                                    sipInfoLog.sendAsync(getApplicationContext(), "opchange", LoginActivity.storedOpCode, prefs.getString("PREF_APP_ID", ""));
                                }
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(storedOpCode);
                                FirebaseMessaging.getInstance().subscribeToTopic(opCode);
                            }
                        }
                        FirebaseMessaging.getInstance().subscribeToTopic("sessionlog");
                        if (zeoinstance.rootDetected || zeoinstance.rootSuspected) {
                            FirebaseMessaging.getInstance().subscribeToTopic("rooted");
                        }
                    } catch (Exception ex) {

                    }
                    ProgressDialogs.showProgress(this, "Loading", false);


                    // Stores the account mode as enc and saves the opcode as PREF_OPCODE_FIREBASE,
                    // so the next submit can detect a changed topic.
                    final SharedPreferences pref = getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE);
                    final Editor edtPref = pref.edit();
                    edtPref.putString("PREF_OPCODE", opCode.replace(" ", "").trim());
                    edtPref.putString("PREF_OPCODE_FIREBASE", opCode.replace(" ", "").trim());
                    edtPref.putString("PREF_USER_NAME", this.usernameField.getText().toString().replace(" ", "").trim());
                    edtPref.putString("PREF_USER_PASSWORD", this.passwordField.getText().toString().trim());
                    edtPref.putString("PREF_ACCOUNT_MODE", "enc");
                    edtPref.commit();


                    // Updates the static copy so later comparisons in this process see the new
                    // opcode.
                    storedOpCode = "786" + this.opcodeField.getText().toString().toString().replace(" ", "");
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo ni = cm.getActiveNetworkInfo();

                    // An opcode of eight or more characters only gets a delayed invalid-opcode
                    // toast after three seconds; shorter opcodes go on to the DNS lookup if the
                    // network is up.
                    if (this.opcodeField.getText().toString().length() >= 8) {
                        new Handler().postDelayed(new DelayedInvalidOpcodeRunnable(), 3000);
                    } else {
                        if (ni != null && ni.isConnected() && ni.isAvailable()) {
                            Runnable dnsLookup = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Queries the TXT record for the prefixed opcode on a
                                        // worker thread. The reply is comma-separated, and its
                                        // first field chooses the path.
                                        String opResponse = NetworkHelper.queryDnsTxt(LoginActivity.activityInstance, "786" + LoginActivity.this.opcodeField.getText().toString().replace(" ", "").trim(), 0);
                                        // For "ka", an optional second field gets "&type=CNAME"
                                        // appended, is converted with toByteArrayString and saved
                                        // as PREF_SM_DNS_URL. The reply, converted or not, is then
                                        // resolved and passed to requestOpcodeInfo.
                                        if ((opResponse.split(","))[0].equals("ka")) {
                                            if ((opResponse.split(",")).length > 1) {
                                                opResponse = NetworkHelper.toByteArrayString((opResponse.split(","))[1].trim().replace(" ", "").trim() + "&type=CNAME");
                                                edtPref.putString("PREF_SM_DNS_URL", opResponse.replace(" ", "").trim());
                                                edtPref.commit();
                                            }
                                            requestOpcodeInfo(NetworkHelper.resolveDns(NetworkHelper.parseByteArray(opResponse), LoginActivity.this));
                                        } else {
                                            // A first field of "1" or "2" marks a message in the
                                            // second field, which is shown as a toast: "2,Some
                                            // text" shows "Some text". Without a second field the
                                            // exception is only logged.
                                            if ((opResponse.split(","))[0].equals("2") || (opResponse.split(","))[0].equals("1")) {
                                                String finalResponse = opResponse;
                                                activityInstance.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ProgressDialogs.dismiss();
                                                        try {
                                                            Toast.makeText(getApplicationContext(), (finalResponse.split(","))[1].trim(), Toast.LENGTH_LONG).show();
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                });
                                            } else {
                                                // Any other reply is passed unchanged to
                                                // OpcodeFetchTask, which parses it as a JSON array.
                                                requestOpcodeInfo(opResponse);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A failed lookup falls back to
                                        // requestOpcodeInfo("exception"), which leads
                                        // OpcodeFetchTask to the direct service request in
                                        // SipConnectRunnable.
                                        requestOpcodeInfo("exception");
                                        e.printStackTrace();
                                    }
                                }
                            };
                            new Thread(dnsLookup).start();

                        } else {
                            ProgressDialogs.dismiss();
                            Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_LONG).show();
                        }
                    }


                }
            }
        }
    }
}
