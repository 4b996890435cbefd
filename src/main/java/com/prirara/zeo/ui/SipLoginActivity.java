package com.prirara.zeo.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.i_2;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ProgressDialogs;

import com.google.android.material.snackbar.BaseTransientBottomBar$c;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.material.snackbar.j_2;
import com.zayan.ui2.R;
import com.prirara.zeo.service.SipService;

import app.dialer.AppState;
import config.SipConfig;
import common.AppSettings;
import sipipc.SipServiceInterface;
import tasks.SipLoginTask;

import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SipLoginActivity extends i_2 {
    public static final Pattern DOMAIN_PATTERN = Pattern.compile(
            "^(?:(?:(?:[a-zA-z\\-]+)\\:\\/{1,3})?(?:[a-zA-Z0-9])(?:[a-zA-Z0-9\\-\\.]){1,61}(?:\\.[a-zA-Z]{2,})+|\\[(?:(?:(?:[a-fA-F0-9]){1,4})(?::(?:[a-fA-F0-9]){1,4}){7}|::1|::)\\]|(?:(?:[0-9]{1,3})(?:\\.[0-9]{1,3}){3}))(?:\\:[0-9]{1,5})?$");

    public SipServiceInterface sipBinder;
    public boolean bound = false;
    public Timer timer;
    public View rootView;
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
            sipBinder = SipServiceInterface.SipServiceStub.asInterface(service);
            try {
                sipBinder.init();
                sipBinder.hangUp();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            bound = true;
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            sipBinder = null;
            bound = false;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sip_login);
        getSupportActionBar().n(true);

        // UI setup
        usernameField = findViewById(R.id.username);
        passwordField = findViewById(R.id.password);
        displayNameField = findViewById(R.id.displayName);
        domainField = findViewById(R.id.domain);
        policyLink = findViewById(R.id.policydetails);
        transportGroup = findViewById(R.id.transport);
        termsCheck = findViewById(R.id.termscheck);

        // 1 matches the UDP radio button; the listener below maps TCP to 2 and TLS to 3.
        transportMode = 1;
        prefsEditor = getSharedPreferences("user_acc_pref", MODE_PRIVATE).edit();
        rootView = findViewById(android.R.id.content);

        // Load saved preferences
        prefs = getSharedPreferences("user_acc_pref", MODE_PRIVATE);
        savedUsername = prefs.getString("PREF_USER_NAME", "");
        savedPassword = prefs.getString("PREF_USER_PASSWORD", "");
        savedDisplayName = prefs.getString("PREF_DISPLAY_NAME", "");
        savedSipIp = prefs.getString("PREF_SIP_SIPIP", "");
        savedTransport = prefs.getString("PREF_SIP_TRANS_MODE", "udp");
        String accountMode = prefs.getString("PREF_ACCOUNT_MODE", "");
        savedPolicyAccepted = prefs.getBoolean("PREF_ACCEPTE_POLICY", false);

        // Saved values are restored only when a SIP server was stored earlier.
        if (!savedSipIp.equals("")) {
            domainField.setText(savedSipIp);
            displayNameField.setText(savedDisplayName.trim());
            usernameField.setText(savedUsername.trim());
            passwordField.setText(savedPassword.trim());
            transportGroup.check(transportGroup.getChildAt(SipConfig.getNumber(SipConfig.transportNumber(savedTransport))).getId());
            termsCheck.setChecked(savedPolicyAccepted);
        }

        Intent serviceIntent = new Intent(this, SipService.class);
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(statusReceiver, new IntentFilter("com.prirara.ua.homereceiver"), null, null, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(statusReceiver, new IntentFilter("com.prirara.ua.homereceiver"));
        }

        policyLink.setOnClickListener(v -> startActivity(new Intent(this, privacypolicyActivity.class)));

        transportGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.transportUdp) transportMode = 1;
            else if (checkedId == R.id.transportTcp) transportMode = 2;
            else if (checkedId == R.id.transportTls) transportMode = 3;
        });
    }

    @Override
    public final void onDestroy() {
        // After a successful login the status receiver has already unregistered itself.
        // unregisterReceiver then throws here, and the catch absorbs it.
        try {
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
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * Reads the form, validates it, saves the account and starts login on a background thread.
     */
    public void submit(View view) {
        // Every space is removed from all four fields, not just the leading and trailing ones.
        String domain = domainField.getText().toString().trim().replace(" ", "");
        String displayName = displayNameField.getText().toString().trim().replace(" ", "");
        String username = usernameField.getText().toString().trim().replace(" ", "");
        String password = passwordField.getText().toString().trim().replace(" ", "");

        Matcher matcher = DOMAIN_PATTERN.matcher(domain);

        // Only the first failing check is reported. The order is terms box, domain, user name,
        // password.
        if (!termsCheck.isChecked()) {
            showSnackbar("Please accept that you have read and agree to the Terms and Conditions and Policy");
        } else if (domain.equals("") || !matcher.matches()) {
            domainField.setError("Please enter valid domain details");
        } else if (username.equals("")) {
            usernameField.setError("Please enter valid user name");
        } else if (password.equals("")) {
            passwordField.setError("Please enter valid password");
        } else {
            // A display name shorter than 6 characters, including an empty one, is replaced by the
            // user name. For example, "bob" becomes the user name.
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
            prefsEditor.putString("PREF_SIP_TRANS_MODE", SipConfig.transportName(mode));
            boolean dbFlag = AppState.DbFlag;
            // Autologin stays off until the status receiver reports a successful login.
            prefsEditor.putBoolean("user_autologin", false);
            prefsEditor.putString("PREF_ACCOUNT_MODE", "sip");
            prefsEditor.putBoolean("PREF_ACCEPTE_POLICY", true);
            prefsEditor.commit();
            prefsEditor.apply();

            ProgressDialogs.showProgress(this, "Loading", false);

            Handler handler = new Handler();
            try {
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

                // The login task runs off the UI thread. A RemoteException from configureAccount
                // is rethrown unchecked instead of being shown.
                Thread thread = new Thread(new SipLoginTask(this));
                thread.start();
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Shows a message in a Snackbar attached to the nearest CoordinatorLayout or content frame
     * above rootView.
     */
    public final void showSnackbar(String message) {
        View contentView = rootView;
        ViewGroup contentParent = null;
        int[] CONTENT_IDS = Snackbar.s;
        // Climbs from rootView toward the root. A CoordinatorLayout or the android content frame
        // ends the search; any other FrameLayout is kept only as a fallback while climbing
        // continues.
        do {
            if (contentView instanceof CoordinatorLayout) {
                contentParent = (ViewGroup) contentView;
                break;
            }
            if (contentView instanceof FrameLayout) {
                if (contentView.getId() == android.R.id.content) {
                    contentParent = (ViewGroup) contentView;
                    break;
                } else {
                    contentParent = (ViewGroup) contentView;
                }
            }
            if (contentView != null) {
                ViewParent parent = contentView.getParent();
                contentView = parent instanceof View ? (View) parent : null;
            }
        } while (contentView != null);

        // With no CoordinatorLayout or FrameLayout above rootView, no Snackbar can be attached.
        if (contentParent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }

        Context context = contentParent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        TypedArray a = context.obtainStyledAttributes(Snackbar.s);
        int contentLayoutId = a.getResourceId(0, -1);
        int actionTextColorAlphaId = a.getResourceId(1, -1);
        // The mtrl layout is chosen only when both styled attributes resolve to a resource.
        boolean hasCustomLayout = ((contentLayoutId != -1 ? 1 : 0) & (actionTextColorAlphaId != -1 ? 1 : 0)) != 0;
        a.recycle();

        SnackbarContentLayout contentLayout = (SnackbarContentLayout) inflater.inflate(
                hasCustomLayout ? R.layout.mtrl_layout_snackbar_include : R.layout.design_layout_snackbar_include,
                contentParent, false);
        Snackbar snackbar = new Snackbar(context, contentParent, contentLayout, contentLayout);
        SnackbarContentLayout snackbarLayout = (SnackbarContentLayout) snackbar.c.getChildAt(0);
        snackbarLayout.getMessageView().setText(message);
        snackbar.e = 0;

        int actionColor = getResources().getColor(android.R.color.holo_red_light);
        snackbarLayout = (SnackbarContentLayout) snackbar.c.getChildAt(0);
        snackbarLayout.getActionView().setTextColor(actionColor);

        ColorStateList backgroundColor = ColorStateList.valueOf(getResources().getColor(R.color.actionbar_color));
        snackbar.c.setBackgroundTintList(backgroundColor);

        j_2 queue = j_2.b();
        int duration = snackbar.g();
        BaseTransientBottomBar$c callback = snackbar.n_2;
        synchronized (queue.a) {
            // If this callback already holds the c slot, only its duration changes and it is
            // rescheduled. Otherwise the d entry is reused for the same callback or replaced.
            if (queue.c(callback)) {
                j_2.c_2 current = queue.c;
                current.b = duration;
                queue.b.removeCallbacksAndMessages(current);
                queue.f(queue.c);
            } else {
                j_2.c_2 next = queue.d;
                if (next != null && callback != null && next.a.get() == callback) {
                    queue.d.b = duration;
                } else {
                    queue.d = new j_2.c_2(duration, callback);
                }
                j_2.c_2 current = queue.c;
                // d moves into c only when c is empty or queue.a(current, 4) returns false.
                if (current == null || !queue.a(current, 4)) {
                    queue.c = null;
                    j_2.c_2 nextItem = queue.d;
                    if (nextItem != null) {
                        queue.c = nextItem;
                        queue.d = null;
                        j_2.b_2 callbackItem = nextItem.a.get();
                        if (callbackItem != null) {
                            callbackItem.b();
                        } else {
                            // d was already cleared, so a null callback leaves both slots empty.
                            queue.c = null;
                        }
                    }
                }
            }
        }
    }

    final class SipStatusReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("sig_status", -1);
            String reason = intent.getStringExtra("sig_reason");
            int signalType = intent.getIntExtra("Signal_type", -1);
            ProgressDialogs.dismiss();
            String sipMode = AppSettings.sipMode;

            // Any broadcast cancels the pending timer, even one that is not a login result.
            if (timer != null) {
                timer.purge();
                timer.cancel();
            }

            boolean dbFlag = AppState.DbFlag;

            // Signal 3024 carries the login result; 3010 means success
            if (signalType == 3024) {
                if (status == 3010) {
                    prefsEditor.putBoolean("user_autologin", true);
                    prefsEditor.commit();
                    prefsEditor.apply();
                    // The receiver is unregistered before leaving, so later broadcasts no longer
                    // reach this finishing activity.
                    unregisterReceiver(statusReceiver);
                    startActivity(new Intent(SipLoginActivity.this, MainActivity.class));
                    finish();
                } else {
                    showSnackbar(reason.trim());
                }
            }
        }
    }
}
