/*
 * Collects SIP account details, validates them, saves them to the "user_acc_pref" preferences and
 * asks the bound SIP service to register the account. onCreate restores any saved account, binds
 * SipService and registers SipStatusReceiver. submit needs sipBinder, which stays null until the
 * connection callback fires. The result arrives as a broadcast with signal type 3024: status 3010
 * sets autologin, opens MainActivity and finishes, while any other status shows the reason in a
 * snackbar.
 */
package com.prirara.zeo.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ProgressDialogs;

import com.google.android.material.snackbar.Snackbar;
import com.zayan.ui2.R;
import com.prirara.zeo.service.SipService;

import config.SipConfig;
import sipipc.SipServiceInterface;
import tasks.SipLoginTask;

import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SipLoginActivity extends AppCompatActivity {
    public static final Pattern DOMAIN_PATTERN = Pattern.compile(
            "^(?:(?:(?:[a-zA-z\\-]+)\\:\\/{1,3})?(?:[a-zA-Z0-9])(?:[a-zA-Z0-9\\-\\.]){1,61}(?:\\.[a-zA-Z]{2,})+|\\[(?:(?:(?:[a-fA-F0-9]){1,4})(?::(?:[a-fA-F0-9]){1,4}){7}|::1|::)\\]|(?:(?:[0-9]{1,3})(?:\\.[0-9]{1,3}){3}))(?:\\:[0-9]{1,5})?$");

    /**
     * Null until onServiceConnected runs and again after a disconnect; submit checks for null
     * before calling it.
     */
    public SipServiceInterface sipBinder;
    /**
     * Holds the bindService result; onDestroy unbinds the service and unregisters the receiver
     * only when this is true.
     */
    public boolean bound = false;
    /**
     * If set, it is purged and cancelled whenever any status broadcast arrives.
     */
    public Timer timer;
    public View rootView;
    /**
     * 1, 2 or 3 for the UDP, TCP and TLS radio buttons. SipConfig.transportName turns it into the
     * stored and sent transport name.
     */
    public int transportMode;
    public EditText usernameField, passwordField, displayNameField, domainField;
    public TextView policyLink;
    public RadioGroup transportGroup;
    public CheckBox termsCheck;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public String savedUsername, savedPassword, savedDisplayName, savedSipIp, savedTransport;
    public Boolean savedPolicyAccepted;

    public final SipServiceConnection serviceConnection = new SipServiceConnection();
    public final SipStatusReceiver statusReceiver = new SipStatusReceiver();

    final class SipServiceConnection implements ServiceConnection {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // asInterface wraps the raw binder; init must run before showCallScreen. A
            // RemoteException is only logged, and sipBinder stays assigned.
            sipBinder = SipServiceInterface.SipServiceStub.asInterface(service);
            try {
                sipBinder.init();
                sipBinder.showCallScreen();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Clearing the binder makes submit report "service not reachable" instead of calling a
            // dead service.
            sipBinder = null;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sip_login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // UI setup
        usernameField = findViewById(R.id.username);
        passwordField = findViewById(R.id.password);
        displayNameField = findViewById(R.id.displayName);
        domainField = findViewById(R.id.domain);
        policyLink = findViewById(R.id.policydetails);
        transportGroup = findViewById(R.id.transport);
        termsCheck = findViewById(R.id.termscheck);

        transportMode = 1;
        // The editor and the reader at the next step use the same "user_acc_pref" file, so values
        // written in submit are what onCreate restores.
        prefsEditor = getSharedPreferences("user_acc_pref", MODE_PRIVATE).edit();
        rootView = findViewById(android.R.id.content);

        // Load saved preferences
        prefs = getSharedPreferences("user_acc_pref", MODE_PRIVATE);
        savedUsername = prefs.getString("PREF_USER_NAME", "");
        savedPassword = prefs.getString("PREF_USER_PASSWORD", "");
        savedDisplayName = prefs.getString("PREF_DISPLAY_NAME", "");
        savedSipIp = prefs.getString("PREF_SIP_SIPIP", "");
        // With no saved transport, "udp" is the fallback name.
        savedTransport = prefs.getString("PREF_SIP_TRANS_MODE", "udp");
        String accountMode = prefs.getString("PREF_ACCOUNT_MODE", "");
        savedPolicyAccepted = prefs.getBoolean("PREF_ACCEPTE_POLICY", false);

        // Saved values are restored only when a SIP address was stored. Otherwise all fields stay
        // empty.
        if (!savedSipIp.equals("")) {
            domainField.setText(savedSipIp);
            displayNameField.setText(savedDisplayName.trim());
            usernameField.setText(savedUsername.trim());
            passwordField.setText(savedPassword.trim());
            // The saved name becomes a transport number, then a child index in the radio group.
            // That child's id is checked.
            transportGroup.check(transportGroup.getChildAt(SipConfig.transportIndex(SipConfig.transportNumber(savedTransport))).getId());
            termsCheck.setChecked(savedPolicyAccepted);
        }

        Intent serviceIntent = new Intent(this, SipService.class);
        // BIND_AUTO_CREATE starts the service if needed. The connection callback arrives later,
        // asynchronously.
        bound = bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // SipStatusReceiver gets the login status broadcasts sent with this action.
            registerReceiver(statusReceiver, new IntentFilter("com.prirara.ua.homereceiver"), null, null, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(statusReceiver, new IntentFilter("com.prirara.ua.homereceiver"));
        }

        policyLink.setOnClickListener(v -> startActivity(new Intent(this, privacypolicyActivity.class)));

        // Any other checked id leaves transportMode unchanged.
        transportGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.transportUdp) transportMode = 1;
            else if (checkedId == R.id.transportTcp) transportMode = 2;
            else if (checkedId == R.id.transportTls) transportMode = 3;
        });
    }

    @Override
    public final void onDestroy() {
        try {
            // Any exception here is swallowed so super.onDestroy always runs. The receiver may
            // already have been unregistered by SipStatusReceiver after a successful login.
            if (bound) {
                unbindService(serviceConnection);
                unregisterReceiver(statusReceiver);
                bound = false;
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation explicitly opens LoginActivity and closes this screen.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * Checks run in a fixed order: terms, domain, username, password. Only the first failure is
     * shown. After that, the account is saved to preferences before any service call.
     */
    public void submit(View view) {
        // Every space is removed from the other three fields, not just the leading and trailing ones.
        String domain = domainField.getText().toString().trim().replace(" ", "");
        String displayName = displayNameField.getText().toString().trim().replace(" ", "");
        String username = usernameField.getText().toString().trim().replace(" ", "");
        String password = passwordField.getText().toString().trim();

        Matcher matcher = DOMAIN_PATTERN.matcher(domain);

        // The terms checkbox is checked first, so field errors appear only after it is ticked.
        if (!termsCheck.isChecked()) {
            showSnackbar("Please accept that you have read and agree to the Terms and Conditions and Policy");
        } else if (domain.equals("") || !matcher.matches()) {
            domainField.setError("Please enter valid domain details");
        } else if (username.equals("")) {
            usernameField.setError("Please enter valid user name");
        } else if (password.equals("")) {
            passwordField.setError("Please enter valid password");
        } else {
            // A display name shorter than six characters is replaced by the username. For example,
            // "alice" becomes the username, while "alice1" is kept.
            String finalDisplayName = (displayName.equals("") || displayName.length() < 6) ? username : displayName;
            int mode = transportMode;

            prefsEditor.putString("PREF_USER_NAME", username);
            prefsEditor.putString("PREF_USER_PASSWORD", password);
            prefsEditor.putString("PREF_OPCODE", "786786");
            prefsEditor.putString("PREF_SIP_SIPIP", domain);
            prefsEditor.putString("out_bound_ip", domain);

            prefsEditor.putString("PREF_DISPLAY_NAME", finalDisplayName);
            prefsEditor.putString("PREF_HEADER_DATA", "ACME VOICE");
            prefsEditor.putString("PREF_FOOTER_DATA", "ACME VOICE");
            // The same transport name is stored here and passed to configureAccount below.
            prefsEditor.putString("PREF_SIP_TRANS_MODE", SipConfig.transportName(mode));
            // Autologin stays false until a success broadcast sets it to true.
            prefsEditor.putBoolean("user_autologin", false);
            prefsEditor.putString("PREF_ACCOUNT_MODE", "sip");
            prefsEditor.putBoolean("PREF_ACCEPTE_POLICY", true);
            prefsEditor.commit();
            prefsEditor.apply();

            // The preferences are already written at this point, so the next onCreate restores
            // these values even if the service is unreachable.
            if (sipBinder == null) {
                // the service is not connected yet
                showSnackbar("service not reachable !");
                return;
            }
            // The receiver dismisses this dialog on any broadcast; the catch below dismisses it if
            // the service call fails.
            ProgressDialogs.showProgress(this, "Loading", false);

            try {
                // The domain is passed twice, and the port is sent as the string "4101".
                sipBinder.configureAccount(

                        username,
                        password,
                        "786101",
                        "opcodeDetails",
                        domain,
                        domain,
                        String.valueOf(4101),
                        SipConfig.transportName(mode),
                        "checkNetwork",
                        "sip");

                // The login task runs off the UI thread. A failed service call is shown instead.
                Thread thread = new Thread(new SipLoginTask(this));
                thread.start();
            } catch (RemoteException e) {
                ProgressDialogs.dismiss();
                showSnackbar("service not reachable !");
            }
        }
    }

    /**
     * Shows a long-duration snackbar on the content root, tinted with the action bar color.
     */
    public final void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
        ColorStateList backgroundColor = ColorStateList.valueOf(getResources().getColor(R.color.actionbar_color));
        snackbar.setBackgroundTintList(backgroundColor);
        snackbar.show();
    }

    final class SipStatusReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Missing extras default to -1, which matches neither 3024 nor 3010.
            int status = intent.getIntExtra("sig_status", -1);
            String reason = intent.getStringExtra("sig_reason");
            int signalType = intent.getIntExtra("Signal_type", -1);
            // Every broadcast dismisses the dialog and stops the timer, including broadcasts that
            // are not signal 3024.
            ProgressDialogs.dismiss();

            if (timer != null) {
                timer.purge();
                timer.cancel();
            }

            // Signal 3024 carries the login result; 3010 means success
            if (signalType == 3024) {
                // On success the flag is saved first, then this receiver unregisters itself before
                // MainActivity opens and this screen finishes.
                if (status == 3010) {
                    prefsEditor.putBoolean("user_autologin", true);
                    prefsEditor.commit();
                    prefsEditor.apply();
                    unregisterReceiver(statusReceiver);
                    startActivity(new Intent(SipLoginActivity.this, MainActivity.class));
                    finish();
                } else {
                    // A failure shows the broadcast's reason text, and the form stays open for
                    // another try.
                    showSnackbar(reason.trim());
                }
            }
        }
    }
}
