/*
 * Hosts the dialer's main screen and ties it to the bound SIP service. onCreate loads stored
 * account settings into static fields, binds the service and registers two receivers. The service
 * connection then picks a transport from the network type and carrier code and configures the SIP
 * account. Registration outcomes come back through MainSignalReceiver and SignalTask, which call
 * the static helpers here to update status, balance and error state, or to log out. Much state is
 * static (instance, appContext, prefs, the feedback views) so those helpers and other classes can
 * reach the activity, which means onCreate must run before any of them.
 */
package com.prirara.zeo.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.view.MenuItem;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.prirara.zeo.otp.otpScreenActivity;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ProgressDialogs;
import androidx.drawerlayout.widget.DrawerLayout;

import adapter.TabPagerAdapter;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zayan.ui2.R;
import com.prirara.zeo.generic.CustomViewPager;
import com.prirara.zeo.generic.PagerSlidingTabStrip;
import com.prirara.zeo.service.SipService;
import com.prirara.zeo.ui.notification.NotificationActivity;

import common.AppSettings;
import common.BaseActivity;

import app.calllog.DialpadFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.log.core.ContactsLogDao;
import app.log.core.SessionLogDao;

import org.json.JSONException;
import org.json.JSONObject;

import app.otp.PhoneHintDialogListener;
import app.otp.UserAccountStore;

import ru.nikartm.support.ImageBadgeView;

import sipipc.SipServiceInterface;

import app.dialer.AppState;
import app.dialer.DialerHelper;
import app.dialer.LogDispatcher;
import app.dialer.NetworkHelper;
import app.dialer.NetworkInfo2;

/**
 * Only one live screen is assumed: instance is overwritten by each onCreate, and the static
 * helpers below act on whichever activity set it last.
 */
public class MainActivity extends BaseActivity {
    /**
     * The credentials and opcode are copied from user_acc_pref in onCreate. The feedback payload
     * reads userName from here, while both account setup paths reread preferences into locals that
     * shadow these fields.
     */
    public static String userName = "";
    public static String userPassword = "";
    public static String opcode = "";
    /**
     * This is the toolbar title and the footer text: onResume reapplies the title, and SignalTask
     * writes the footer once a registration signal arrives.
     */
    public static String headerData;
    public static String footerData;
    /**
     * Set in onCreate and read by the static helpers and SignalTask, which therefore assume
     * onCreate has already run.
     */
    public static SharedPreferences prefs;
    /**
     * Null until the topic subscriptions in onCreate succeed once; after that it holds the stored
     * marker and the subscription step is skipped.
     */
    public static String firebaseSubscribeOpcode;
    /**
     * The feedback views and builder are static so the Submit lambda can read the rating, comment
     * and spinner of the dialog built in showFeedbackDialog; each call replaces them.
     */
    public static RatingBar feedbackRatingBar;
    public static EditText feedbackComments;
    public static AlertDialog.Builder feedbackDialogBuilder;
    public static Spinner feedbackSpinner;
    /**
     * Set in onCreate; showFeedbackDialog, registerSip, showNotificationBadge, the logout methods
     * and SignalTask all act through it.
     */
    public static MainActivity instance;
    /**
     * Status text sink: handleSipError and SignalTask write registration states such as Connected
     * or Timeout to it.
     */
    public final DialpadFragment logPanel = new DialpadFragment();
    public static Context appContext;
    /**
     * Guards teardown so unbindService and unregistering signalReceiver happen at most once across
     * confirmExit, logoutAndGoToLogin and onDestroy; each path clears it after unbinding.
     */
    public boolean serviceBound = false;
    /**
     * Latest balance string from a 3024 signal, which SignalTask stores here before passing it to
     * updateBalance.
     */
    public static String balance = "";
    /**
     * Written only by sipConnection; the feedback payload reports it under nw.
     */
    public static String networkType = "";
    /**
     * Set when a connectivity broadcast reports no active network; the next Wi-Fi or mobile
     * connection that finds it true forces logoutOnTimeout.
     */
    public boolean networkLost = false;
    public static CustomViewPager viewPager;
    public Intent sipServiceIntent;
    /**
     * Read once in onCreate from PREF_OFF_KEBANA_LOG; when true, onPause, onDestroy and
     * confirmExit send lifecycle events through LogDispatcher.
     */
    public boolean kebanaLogEnabled;
    public static DrawerLayout drawerLayout;
    public Toolbar toolbar;
    public ActionBarDrawerToggle drawerToggle;
    public NavigationView navigationView;
    /**
     * Runs the first registration as soon as the bind from onCreate completes. It publishes the
     * service stub, then does the same account setup as registerSip, except that it records the
     * network type in the static networkType field.
     */
    public final ServiceConnection sipConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Every other method reaches the service through AppSettings.sipService, so it must be
            // set before init and configureAccount are called below.
            AppSettings.sipService = SipServiceInterface.SipServiceStub.asInterface(binder);
            try {
                AppSettings.sipService.init();
                AppSettings.sipService.showCallScreen();
                SharedPreferences pref = getSharedPreferences("user_acc_pref", MODE_PRIVATE);
                String userName = pref.getString("PREF_USER_NAME", "testacc");
                String userPassword = pref.getString("PREF_USER_PASSWORD", "password@1");
                String usingOpcode = pref.getString("PREF_OPCODE", "786786");
                AppSettings.opCode = usingOpcode;
                // Update network type
                networkType = DialerHelper.getNetworkType(appContext);
                // Determine account settings
                DialerHelper.applyAccountSettings();

                // Update application header and fetch user-specific data
                getSupportActionBar().setTitle(headerData);
                // headerData is refreshed after the title call above, so the title shown now is
                // the value loaded in onCreate; the refreshed value appears at the next onResume.
                headerData = pref.getString("PREF_HEADER_DATA", "Nova");
                String outboundHost = pref.getString("PREF_OUTBOUND_HOST", "203.0.113.11");
                // The SIP host is stored transformed and passes through
                // NetworkHelper.transformText in decrypt mode; the outbound host instead goes
                // through parseByteArray below.
                String sipHost = NetworkHelper.transformText(pref.getString("PREF_SIP_HOST", "203.0.113.11"), "decrypt");
                // The carrier code and network type together choose the key given to
                // DialerHelper.getTransportFor and the wifiPrefKey stored in AppState.
                String carrierCode = DialerHelper.getCarrierCode(appContext);
                boolean etisalat = carrierCode.equals("42402");
                boolean du = carrierCode.equals("405869");
                String transportMode;
                // Mobile data with neither carrier flag uses dudata, and mobile data with either
                // flag uses etdata. Any other non-Wi-Fi type with a flag also uses etdata.
                // Everything else, including Wi-Fi whatever the carrier, uses wifi with REG_WIFI.
                // For example, networkType wifi with carrier code 42402 falls to the last branch.
                if (networkType.equals("mobileData") && !etisalat && !du) {
                    outboundHost = pref.getString("PREF_OUTBOUND_HOST", "203.0.113.11");
                    AppState.wifiPrefKey = "mobileData";
                    transportMode = DialerHelper.getTransportFor("dudata");
                } else if (networkType.equals("mobileData") && (etisalat || du)) {
                    outboundHost = pref.getString("PREF_OUTBOUND_HOST", "203.0.113.11");
                    AppState.wifiPrefKey = "mobileData";
                    transportMode = DialerHelper.getTransportFor("etdata");
                } else if (!networkType.equals("wifi") && (etisalat || du)) {
                    AppState.wifiPrefKey = "mobileData";
                    transportMode = DialerHelper.getTransportFor("etdata");
                } else {
                    AppState.wifiPrefKey = "REG_WIFI";
                    transportMode = DialerHelper.getTransportFor("wifi");
                }

                // Configure SIP account
                int wifiIprReg = 4101;
                // The realm starts from the stored outbound host, is converted by parseByteArray
                // and is then resolved via resolveDns with the app context.
                String realm = NetworkHelper.parseByteArray(outboundHost);
                realm = NetworkHelper.resolveDns(realm, appContext);
                String accountMode = "kam";
                // In sip mode, the stored plain transport and a single SIP IP, used as both realm
                // and host, replace the values computed above; any other stored mode keeps kam.
                if (pref.getString("PREF_ACCOUNT_MODE", "enc").equals("sip")) {
                    accountMode = "sip";
                    transportMode = pref.getString("PREF_SIP_TRANS_MODE", "udp");
                    realm = pref.getString("PREF_SIP_SIPIP", "127.0.0.1");
                    sipHost = realm;
                }
                AppSettings.sipService.configureAccount(userName, userPassword, usingOpcode, "", realm, sipHost, String.valueOf(wifiIprReg),
                        transportMode, networkType, accountMode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared when the service connection drops, so onBackPressed treats a null stub as
            // not registered and onRestart skips release.
            AppSettings.sipService = null;
        }
    };
    public SessionLogDao kebanaLogger;
    /**
     * Given this activity so that SignalTask can reach it through receiver.activity.
     */
    public final MainSignalReceiver signalReceiver = new MainSignalReceiver(this);

    /**
     * Records the failure in AppSettings, then reports it only if the service says it is not
     * registered: a toast plus the status panel, and for status 520 a full logout to
     * LoginActivity. A RemoteException from isRegistered skips the report but leaves the error
     * flag and message set.
     */
    public static void handleSipError(MainActivity mainActivity, int statusCode, String noteMsg) {
        AppSettings.errorFlag = true;
        AppSettings.errorMessage = noteMsg;
        try {
            boolean registered = AppSettings.sipService.isRegistered();
            if (!registered) {
                Toast.makeText(appContext, AppSettings.errorMessage, Toast.LENGTH_LONG).show();
                mainActivity.logPanel.updateStatus(AppSettings.errorMessage);
                if (statusCode == 520) {
                    mainActivity.logoutAndGoToLogin();
                }
            }
        } catch (RemoteException ignored) {
        }
    }

    /**
     * Builds the feedback dialog from R.layout.feedback_layout, with spinner entries from
     * R.array.feedback. Submit gathers the rating, comment and choice together with account and
     * network details into JSON and sends it through DialerHelper.SendLogTask. Relies on instance
     * and appContext from onCreate.
     */
    public static void showFeedbackDialog() {
        LayoutInflater inflate = instance.getLayoutInflater();
        View dialogView = inflate.inflate(R.layout.feedback_layout, null);
        TextView hoe_happy = dialogView.findViewById(R.id.hoe_happy);
        feedbackRatingBar = dialogView.findViewById(R.id.ratingBar);
        feedbackComments = dialogView.findViewById(R.id.txtComments);
        LinearLayout linearLayoutForm = dialogView.findViewById(R.id.layoutForm);
        feedbackSpinner = dialogView.findViewById(R.id.feedback_spinner);
        String[] priorityCombo = instance.getResources().getStringArray(R.array.feedback);
        ArrayAdapter<String> dataAdaptor = new ArrayAdapter<>(appContext, android.R.layout.simple_spinner_item, priorityCombo);
        dataAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        feedbackSpinner.setAdapter(dataAdaptor);
        feedbackDialogBuilder = new AlertDialog.Builder(instance, R.style.my_dialog);
        feedbackDialogBuilder.setView(dialogView);
        feedbackDialogBuilder.setCancelable(true);
        feedbackDialogBuilder.setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());

        feedbackDialogBuilder.setPositiveButton("Submit", (dialog, id) -> {
            // The rating goes out as its float string, so 4 stars becomes 4.0.
            String rating = String.valueOf(feedbackRatingBar.getRating());
            String desc = feedbackComments.getText().toString().trim();
            JSONObject jsonObject = new JSONObject();
            JSONObject jsonObjectData = new JSONObject();
            try {
                jsonObject.put("op", AppSettings.opCode);
                jsonObject.put("un", userName);
                jsonObject.put("ua", "Nova4101");
                jsonObject.put("rat", rating);
                jsonObject.put("cmd", desc);
                jsonObject.put("qty", feedbackSpinner.getSelectedItem().toString());
                jsonObject.put("st", AppState.locationInfo.operatorName);
                jsonObject.put("nw", networkType);
                // Device and IP details sit in their own try, so if any lookup throws, the fields
                // already added still go out with the feedback.
                try {
                    jsonObject.put("im", NetworkHelper.getDeviceId(AppState.appContext));
                    String natIp = AppState.locationInfo.natIp;
                    // natIp and mediaIp may hold comma-separated lists, and only the first entry
                    // is kept; for example a,b sends a. Without a stored natIp,
                    // NetworkHelper.fetchExternalIp supplies the value.
                    if (natIp != null) {
                        String text = natIp;
                        String[] mp = text.split(",");
                        String network = mp[0];
                        jsonObject.put("nat", network);
                    } else {
                        jsonObject.put("nat", NetworkHelper.fetchExternalIp());
                    }
                    String outIp = AppState.locationInfo.outIp;
                    if (outIp != null) {
                        jsonObject.put("out", outIp);
                    }
                    String mediaIp = AppState.locationInfo.mediaIp;
                    if (mediaIp != null) {
                        String[] mp = mediaIp.split(",");
                        String prop = mp[0];
                        jsonObject.put("mp", prop);
                    }
                } catch (Exception e) {
                    e.toString();
                }
                // The payload is wrapped in an object whose single key is feedback before
                // SendLogTask runs it asynchronously.
                jsonObjectData.put("feedback", jsonObject);
                DialerHelper.SendLogTask sendLog = new DialerHelper.SendLogTask();
                sendLog.execute(jsonObjectData.toString());
                if (AppSettings.debug) {
                    jsonObjectData.toString();
                }
            } catch (Exception e) {
                e.toString();
            }
            // The dialog closes after Submit even when building or sending the payload threw.
            dialog.dismiss();
        });
        feedbackDialogBuilder.show();
    }

    /**
     * Decides what to do with a balance string from a registration signal. In sip mode the balance
     * view is hidden, an empty string triggers a fresh balance request, and anything else is
     * trimmed into balanceTxt. A null balance takes the last branch, where the exception from trim
     * is caught and printed.
     */
    public static void updateBalance(String balance) {
        SharedPreferences pref = prefs;
        String presentMode = pref.getString("PREF_ACCOUNT_MODE", "");
        if (presentMode.equals("sip")) {
            AppSettings.dialpadView.findViewById(R.id.balanceTxt).setVisibility(View.GONE);
        } else if (balance != null && "".equals(balance)) {
            try {
                // PREF_OMS_BALANCE_SETUP holds a transformed JSON setup. After decrypt it must
                // pass isValidJson, otherwise no request is made; the keys read are m for the
                // mode, swu for the URL template, and pb, up, tp and hp.
                String omsbSetup = NetworkHelper.transformText(prefs.getString("PREF_OMS_BALANCE_SETUP", "na"), "decrypt");
                JSONObject jsonObject;
                String mode;
                String url;
                String up;
                String tp;
                String hp;
                String user = prefs.getString("PREF_USER_NAME", "test");
                String pwd = prefs.getString("PREF_USER_PASSWORD", "test");
                if (DialerHelper.isValidJson(omsbSetup)) {
                    jsonObject = new JSONObject(omsbSetup);
                    mode = jsonObject.getString("m").trim().replace(" ", "");
                    // The template has $u and $p replaced by the stored user name and password,
                    // and all spaces removed; for example a/b?u=$u with user 1001 becomes
                    // a/b?u=1001.
                    url = jsonObject.getString("swu").trim().replace(" ", "").replace("$u", user).replace("$p", pwd).replace(" ", "");
                    // kam asks the SIP service for the balance. udp, tcp and http run
                    // DialerHelper.RequestTask with the mode, the URL, the pb value and the field
                    // matching that mode (up, tp or hp). Any other mode sends nothing.
                    if (mode.equals("kam")) {
                        AppSettings.sipService.requestBalance(url);
                    } else {
                        String pbUrl = jsonObject.getString("pb").trim().replace(" ", "");
                        up = jsonObject.getString("up").trim().replace(" ", "");
                        tp = jsonObject.getString("tp").trim().replace(" ", "");
                        hp = jsonObject.getString("hp").trim().replace(" ", "");
                        if (mode.equals("udp")) {
                            DialerHelper.RequestTask requestTask = new DialerHelper.RequestTask();
                            requestTask.execute("udp", url, pbUrl, up);
                        } else if (mode.equals("tcp")) {
                            DialerHelper.RequestTask requestTask = new DialerHelper.RequestTask();
                            requestTask.execute("tcp", url, pbUrl, tp);
                        } else if (mode.equals("http")) {
                            DialerHelper.RequestTask requestTask = new DialerHelper.RequestTask();
                            requestTask.execute("http", url, pbUrl, hp);
                        }
                    }
                }
            } catch (RemoteException | JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                ((TextView) AppSettings.dialpadView.findViewById(R.id.balanceTxt)).setText(balance.trim());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Re-registers through an already bound service. It shows a progress dialog that SignalTask
     * dismisses when the next signal arrives, reinitialises the service, and recomputes transport,
     * realm and host exactly as sipConnection does before configuring the account. Unlike that
     * path, it keeps the network type in a local and leaves networkType untouched. Requires
     * AppSettings.sipService to have been set by sipConnection.
     */
    public static void registerSip() {
        AppState.locationInfo.port = 1;
        ProgressDialogs.showProgress(instance, "Registering", false);
        try {
            AppSettings.sipService.init();
            AppSettings.sipService.showCallScreen();
            DialerHelper.applyAccountSettings();

            // Retrieve application preferences and settings
            SharedPreferences pref = appContext.getSharedPreferences("user_acc_pref", MODE_PRIVATE);
            headerData = pref.getString("PREF_HEADER_DATA", "Nova");
            String userName = pref.getString("PREF_USER_NAME", "testacc");
            String userPassword = pref.getString("PREF_USER_PASSWORD", "password@1");
            String usingOpcode = pref.getString("PREF_OPCODE", "31050971");
            String outboundHost = pref.getString("PREF_OUTBOUND_HOST", "203.0.113.11");
            String sipHost = NetworkHelper.transformText(pref.getString("PREF_SIP_HOST", "203.0.113.11"), "decrypt");
            AppSettings.opCode = usingOpcode;
            String carrierCode = DialerHelper.getCarrierCode(appContext);
            boolean etisalat = carrierCode.equals("42402");
            boolean du = carrierCode.equals("405869");
            String conMode = DialerHelper.getNetworkType(appContext);
            String transportMode;

            // Determine transport mode and adjust settings based on network type and carrier
            if (conMode.equals("mobileData") && !etisalat && !du) {
                outboundHost = pref.getString("PREF_OUTBOUND_HOST", "203.0.113.11");
                AppState.wifiPrefKey = "mobileData";
                transportMode = DialerHelper.getTransportFor("dudata");
            } else if (conMode.equals("mobileData") && (etisalat || du)) {
                outboundHost = pref.getString("PREF_OUTBOUND_HOST", "203.0.113.11");
                AppState.wifiPrefKey = "mobileData";
                transportMode = DialerHelper.getTransportFor("etdata");
            } else if (!conMode.equals("wifi") && (etisalat || du)) {
                AppState.wifiPrefKey = "mobileData";
                transportMode = DialerHelper.getTransportFor("etdata");
            } else {
                AppState.wifiPrefKey = "REG_WIFI";
                transportMode = DialerHelper.getTransportFor("wifi");
            }

            int wifiIprReg = 4101;
            String omsPort = String.valueOf(wifiIprReg);

            String realmHeader = NetworkHelper.parseByteArray(outboundHost);
            realmHeader = NetworkHelper.resolveDns(realmHeader, appContext);

            String mode = "kam";
            String presentMode = pref.getString("PREF_ACCOUNT_MODE", "enc");

            // If the account mode is SIP, apply SIP-specific settings
            if (presentMode.equals("sip")) {
                transportMode = pref.getString("PREF_SIP_TRANS_MODE", "udp");
                // change oms with sip server address
                sipHost = pref.getString("PREF_SIP_SIPIP", "127.0.0.1");
                mode = "sip";
                realmHeader = sipHost;
            }

            // Configure the SIP account with the determined settings
            String officeRegKey = "";
            // The fourth argument is an empty string after the replace, matching what
            // sipConnection passes.
            AppSettings.sipService.configureAccount(userName, userPassword, usingOpcode, officeRegKey.replace(",_REG", ""), realmHeader, sipHost, omsPort, transportMode, conMode, mode);
            // The public IP lookup runs on its own thread after configureAccount and writes its
            // result to locationInfo.networkType; failures are dropped and leave the previous
            // value in place.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppState.locationInfo.networkType = NetworkHelper.fetchPublicIpInfo();
                    } catch (Exception ignored) {
                    }
                }
            }).start();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // Shows the notification badge, or opens the notifications directly for "incall"
    public static void showNotificationBadge(String autoNotify) {
        ImageBadgeView imageBadgeView = instance.findViewById(R.id.notifymenu);
        // Held in a one-element array so the click listener below can read it. When nothing is
        // saved, it defaults to a built-in one-item notification JSON with version 1.
        final String[] notificationJson = {prefs.getString("PREF_NOTIFICATION_JSON", "{\"version\":\"1\",\"notify\":[{\"img\":\"https://ads.example/assets/img/banner_ads.jpg\",\"desc\":\"24-hour live chat support to assist customers with their inquiries, technical issues, or any other concerns with multilingual support you can also try reaching out to us via email or social media\",\"act\":\"https://play.google.com/store/apps/details?id=com.example.vpn&hl=en_US\",\"date\":\"28th November 2023\"}]}")};
        // Badge logic runs only when PREF_OFF_NOTIFICATION is true and a notification string is
        // present; otherwise the badge view is hidden.
        boolean notificationOff = prefs.getBoolean("PREF_OFF_NOTIFICATION", false);
        if (notificationOff && notificationJson[0] != null && !notificationJson[0].equals("")) {
            // incall skips the badge and opens NotificationActivity straight away with the JSON.
            if (autoNotify.equals("incall")) {
                Intent notificationIntent = new Intent(appContext, NotificationActivity.class);
                notificationIntent.putExtra("jsonArray", notificationJson[0]);
                instance.startActivity(notificationIntent);
            } else {
                SharedPreferences sharedPreferences = instance.getSharedPreferences("user_acc_pref", MODE_PRIVATE);
                final SharedPreferences.Editor[] editor = {instance.getSharedPreferences("user_acc_pref", MODE_PRIVATE).edit()};
                // PREF_NOTIFY_BADGE holds the last version the user opened, and the badge shows
                // how many versions are newer, never below zero. For example, version 5 with 3
                // stored shows 2, and version 2 with 3 stored shows 0.
                int notificationBadge = sharedPreferences.getInt("PREF_NOTIFY_BADGE", 0);
                int version = 0;
                try {
                    JSONObject jsonObject = new JSONObject(notificationJson[0]);
                    version = jsonObject.getInt("version");
                    int check = 0;
                    if (version > notificationBadge) {
                        check = version - notificationBadge;
                    }
                    notificationBadge = check;
                    System.out.println("Version: " + version);
                } catch (JSONException e) {
                    imageBadgeView.setVisibility(View.GONE);
                    e.printStackTrace();

                }
                imageBadgeView.setBadgeValue(notificationBadge);
                imageBadgeView.invalidate();
                imageBadgeView.setShowCounter(true);
                imageBadgeView.invalidate();
                imageBadgeView.setBadgeTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, Resources.getSystem().getDisplayMetrics()));
                imageBadgeView.invalidate();
                imageBadgeView.setMaxBadgeValue(999);
                imageBadgeView.invalidate();
                imageBadgeView.setBadgeTextStyle(Typeface.BOLD);
                imageBadgeView.invalidate();
                imageBadgeView.setBadgeColor(instance.getResources().getColor(R.color.red_dark));
                imageBadgeView.invalidate();
                imageBadgeView.setBadgePadding(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3, Resources.getSystem().getDisplayMetrics()));
                imageBadgeView.invalidate();

                final int finalVersion = version;
                // Opening the notifications records the current version as seen, so the badge
                // computes to 0 until the JSON version rises.
                imageBadgeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        imageBadgeView.setBadgeValue(0);
                        imageBadgeView.invalidate();
                        editor[0].putInt("PREF_NOTIFY_BADGE", finalVersion);
                        editor[0].commit();
                        editor[0].apply();
                        Intent notificationIntent = new Intent(appContext, NotificationActivity.class);
                        notificationIntent.putExtra("jsonArray", notificationJson[0]);
                        instance.startActivity(notificationIntent);
                    }
                });


            }
        } else {
            imageBadgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the drawer's log entry exactly when PREF_OFF_KEBANA_LOG is true. The boolean is
     * printed into a string such as true:false, and its first field is compared with true. Unlike
     * kebanaLogEnabled, the preference is read fresh on every call.
     */
    public final void updateLogMenuVisibility() {
        SharedPreferences sharedPreferences = getSharedPreferences("user_acc_pref", MODE_PRIVATE);
        String setValue = sharedPreferences.getBoolean("PREF_OFF_KEBANA_LOG", false) + ":false";
        this.navigationView = findViewById(R.id.navigation);
        String isLogEnabled = setValue.split(":")[0];
        if (isLogEnabled.equals("true")) {
            this.navigationView.getMenu().findItem(R.id.nav_log).setVisible(true);
        } else {
            this.navigationView.getMenu().findItem(R.id.nav_log).setVisible(false);
        }


    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /** Called when the activity is first created. */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Order matters here: prefs and the static account fields load first, instance and
        // appContext are set before showNotificationBadge and the toolbar code use them, and the
        // service bind starts the first registration through sipConnection.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = getSharedPreferences("user_acc_pref", MODE_PRIVATE);

        kebanaLogEnabled = prefs.getBoolean("PREF_OFF_KEBANA_LOG", false);

        headerData = prefs.getString("PREF_HEADER_DATA", "Nova Phone");
        footerData = prefs.getString("PREF_FOOTER_DATA", "www.nova-phone.example");
        userName = prefs.getString("PREF_USER_NAME", "Nova Phone");
        opcode = prefs.getString("PREF_OPCODE", "786");
        userPassword = prefs.getString("PREF_USER_PASSWORD", "Nova Phone");

        // locationInfo is shared with SignalTask and the feedback payload. It reuses the
        // NetworkInfo2 singleton, creating it if needed, so later code can write IPs into it
        // without null checks.
        if (AppState.locationInfo == null) {
            if (NetworkInfo2.instance == null) {
                NetworkInfo2.instance = new NetworkInfo2();
            }
            AppState.locationInfo = NetworkInfo2.instance;
        }
        AppState.locationInfo.enabled = prefs.getBoolean("isadsfrom_oms", false);
        firebaseSubscribeOpcode = prefs.getString("PREF_OPCODE_FIREBASE_subscibe", null);
        AppState.locationInfo.countryCode = prefs.getString("is_ask_feedback_oms", "false:20");
        instance = this;
        appContext = getApplicationContext();
        // The session logger is created once per activity object; SignalTask writes registration
        // sessions to it.
        if (kebanaLogger == null) {
            kebanaLogger = new SessionLogDao(appContext);
        }
        // On Android 13 and later, notification permission is requested only when it is missing
        // and the system would not show a rationale; the launcher's callback ignores the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!(ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED)) {
                if (!shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
                    permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
                }
            }
        }

        sipServiceIntent = new Intent(this, SipService.class);
        // serviceBound keeps the result of bindService, so after a failed bind the teardown paths
        // skip unbinding.
        serviceBound = bindService(sipServiceIntent, sipConnection, Context.BIND_AUTO_CREATE);
        // The app's own signal broadcast is registered not exported on API 26 and later, while the
        // system connectivity broadcast is registered exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(signalReceiver, new IntentFilter("com.prirara.ua.homereceiver"), null, null, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(signalReceiver, new IntentFilter("com.prirara.ua.homereceiver"));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), null, null, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }

        new ContactsLogDao(this);

        AppSettings.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        toolbar = findViewById(R.id.tool_bar);
        // Must follow the assignments of instance and prefs, since showNotificationBadge reads
        // both; main mode shows the badge rather than opening the notifications.
        MainActivity.showNotificationBadge("main");

        try {
            // Action bar setup failures are swallowed so the rest of onCreate still runs.
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(headerData);
        } catch (Exception e) {
        }

        getTitle();

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        final MainActivity context2 = this;

        // Opening or closing the drawer invalidates the options menu so it is rebuilt for the new
        // drawer state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Force update of options menu items
                context2.invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Force update of options menu items
                context2.invalidateOptionsMenu();

            }
        };
        drawerLayout.setDrawerListener(drawerToggle);

        navigationView = findViewById(R.id.navigation);


        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The drawer is the way to the screens nothing else starts
                int id = item.getItemId();
                // Each drawer item starts its screen or opens the feedback dialog, and every
                // selection closes the drawer and is reported as handled.
                if (id == R.id.nav_log) {
                    startActivity(new Intent(MainActivity.this, logActivity.class));
                } else if (id == R.id.nav_feedback) {
                    showFeedbackDialog();
                } else if (id == R.id.nav_info) {
                    startActivity(new Intent(MainActivity.this, deviceInfo.class));
                } else if (id == R.id.nav_otp) {
                    startActivity(new Intent(MainActivity.this, otpScreenActivity.class));
                }
                drawerLayout.closeDrawers();
                return true;
            }
        });
        viewPager = findViewById(R.id.viewpager);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        try {
            // Three off-screen pages stay alive on each side, and the pager opens on the page at
            // index 1.
            viewPager.setOffscreenPageLimit(3);
        } catch (Exception e) {
        }

        PagerSlidingTabStrip tabs = findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);

        try {
            viewPager.setCurrentItem(1);
        } catch (Exception e) {
        }

        // Topic subscription is tried only with a working connection and only while
        // PREF_OPCODE_FIREBASE_subscibe is unset; the marker written afterwards skips it on later
        // launches. Without a connection, only a toast is shown.
        ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable();
        if (isConnected) {
            if (firebaseSubscribeOpcode == null) {
                try {
                    FirebaseMessaging.getInstance().subscribeToTopic("alaramservice");
                    FirebaseMessaging.getInstance().subscribeToTopic("dailerupdate");
                    FirebaseMessaging.getInstance().subscribeToTopic("sessionlog");
                    final SharedPreferences.Editor editor = this.getSharedPreferences("user_acc_pref", MODE_PRIVATE).edit();
                    editor.putString("PREF_OPCODE_FIREBASE_subscibe", "updated");
                    editor.commit();
                    editor.apply();
                } catch (Exception e) {

                }
            }
        } else {
            Toast toast = Toast.makeText(appContext, "Please Check your Internet Connection", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * Activity Result API requires; the grant result is ignored.
     */
    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
    });

    @Override
    public final void setTitle(CharSequence title) {
        // Override setTitle(CharSequence) method to prevent changing the title
        // of our main activity
    }

    /**
     * Asks before exiting. On Yes it sends an onexit log event when enabled, releases the binding
     * and signal receiver, stops SipService, then finishes the task and kills the process. Logging
     * failures are swallowed so shutdown continues.
     */
    public final void confirmExit() {
        new AlertDialog.Builder(this).setTitle("Exit")
                .setMessage("Do you want to Exit ?").setNegativeButton(
                        android.R.string.no, null)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                MainActivity activity = MainActivity.this;
                                try {
                                    if (activity.kebanaLogEnabled) {
                                        LogDispatcher dispatcher = new LogDispatcher(activity.getApplicationContext());
                                        String opcode = MainActivity.opcode;
                                        SharedPreferences prefs = MainActivity.prefs;
                                        String appId = prefs.getString("PREF_APP_ID", "");
                                        dispatcher.sendAsync(activity.getApplicationContext(), "onexit", opcode, appId);
                                    }
                                } catch (Exception e) {
                                }

                                try {
                                    if (activity.serviceBound) {
                                        activity.unbindService(activity.sipConnection);
                                        activity.unregisterReceiver(activity.signalReceiver);
                                        activity.stopService(activity.sipServiceIntent);
                                        activity.serviceBound = false;
                                    }
                                    instance.finish();
                                    instance.finishAffinity();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                } catch (Exception e) {
                                    e.toString();
                                }
                            }
                        }).create().show();


    }

    @Override
    public final void onBackPressed() {
        boolean navbarStatus = drawerLayout.isDrawerOpen(GravityCompat.START);
        if (navbarStatus) {
            drawerLayout.closeDrawers();
        } else {
            try {
                if (AppSettings.sipService == null || !AppSettings.sipService.isRegistered()) {
                    confirmExit();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Turns off auto-login, releases the binding, signal receiver and SipService if bound, then
     * replaces this screen with LoginActivity. handleSipError calls it for status 520.
     */
    public final void logoutAndGoToLogin() {
        final MainActivity context = this;
        final SharedPreferences.Editor editor = context.getSharedPreferences("user_acc_pref", MODE_PRIVATE).edit();
        editor.putBoolean("user_autologin", false);
        editor.commit();
        editor.apply();
        try {
            if (serviceBound) {
                unbindService(sipConnection);
                unregisterReceiver(signalReceiver);
                stopService(sipServiceIntent);
                serviceBound = false;
            }

        } catch (Exception e) {
            e.toString();
        }
        instance.finish();
        instance.startActivity(new Intent(instance, LoginActivity.class));
    }

    /**
     * Like logoutAndGoToLogin, but it leaves the service bound and running and marks the login
     * launch with the timeout extra. It is used for SIP timeouts, server reset and reconnects
     * after a network loss; onDestroy releases the binding later.
     */
    public final void logoutOnTimeout() {
        final MainActivity context = this;
        final SharedPreferences.Editor editor = context.getSharedPreferences("user_acc_pref", MODE_PRIVATE).edit();
        editor.putBoolean("user_autologin", false);
        editor.commit();
        editor.apply();
        instance.finish();
        instance.startActivity(new Intent(instance, LoginActivity.class).putExtra("timeout", true));
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        // syncState runs here, after saved state is restored, so the drawer icon matches a drawer
        // that was left open.
        super.onPostCreate(savedInstanceState);
        // Sync the drawer indicator with the drawer's current state
        drawerToggle.syncState();
    }

    /**
     * Tracks a drop and return of connectivity while the app is in the foreground. No active
     * network sets networkLost, and the next Wi-Fi or mobile network calls logoutOnTimeout so
     * login runs again. Broadcasts during appPaused are ignored, and other network types leave the
     * flag unchanged.
     */
    public final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (!AppSettings.appPaused) {
                if (activeNetwork != null) {
                    // connected to the internet
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        if (networkLost) {
                            logoutOnTimeout();
                        }
                        networkLost = false;
                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        if (networkLost) {
                            logoutOnTimeout();
                        }
                        networkLost = false;
                    }
                } else {
                    networkLost = true;
                }
            }
        }
    };


    @Override
    public final void onResume() {
        // Clears appPaused first so networkReceiver and the next onPause log event act again. It
        // then reapplies the header title, refreshes the log menu entry and restores locationInfo
        // if it was cleared.
        AppSettings.appPaused = false;
        try {
            getSupportActionBar().setTitle(headerData);
        } catch (Exception e) {
        }
        try {
            updateLogMenuVisibility();
            if (AppState.locationInfo == null) {
                if (NetworkInfo2.instance == null) {
                    NetworkInfo2.instance = new NetworkInfo2();
                }
                AppState.locationInfo = NetworkInfo2.instance;
            }
        } catch (Exception e) {
        }

        super.onResume();
    }


    @Override
    public final void onPause() {
        // An onpause event is sent only on the first pause after a resume, because appPaused is
        // checked before it is set. super.onPause runs only when prefs is set.
        if (prefs != null) {
            try {
                if (kebanaLogEnabled) {
                    if (!AppSettings.appPaused) {
                        LogDispatcher dispatcher = new LogDispatcher(getApplicationContext());
                        String opcode = MainActivity.opcode;
                        SharedPreferences prefs = MainActivity.prefs;
                        String appId = prefs.getString("PREF_APP_ID", "");
                        dispatcher.sendAsync(getApplicationContext(), "onpause", opcode, appId);
                    }
                }
            } catch (Exception e) {
            }
            AppSettings.appPaused = true;

            super.onPause();
        }
    }

    @Override
    public final void onDestroy() {
        // Sends an ondestroy event when enabled, then unbinds and drops the signal receiver if
        // still bound, and always unregisters the network receiver. Unlike the exit and logout
        // paths it does not call stopService, and any failure is swallowed.
        try {
            if (prefs != null) {
                if (kebanaLogEnabled) {
                    LogDispatcher dispatcher = new LogDispatcher(getApplicationContext());
                    String opcode = MainActivity.opcode;
                    SharedPreferences prefs = MainActivity.prefs;
                    String appId = prefs.getString("PREF_APP_ID", "");
                    dispatcher.sendAsync(getApplicationContext(), "ondestroy", opcode, appId);
                }
            }
        } catch (Exception e) {
        }

        try {
            if (serviceBound) {
                unbindService(sipConnection);
                unregisterReceiver(signalReceiver);
                serviceBound = false;
            }
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    public final void onRestart() {
        // Returning from the stopped state calls release on the service when a stub is present; a
        // remote failure is only printed.
        super.onRestart();
        try {
            if (AppSettings.sipService != null) {
                AppSettings.sipService.release();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Handles request code 106 for the contacts, audio and phone-state permissions. The map is
        // prefilled as granted, so any of the three missing from the results counts as granted;
        // for example, results with only RECORD_AUDIO denied fail the check.
        if (requestCode == 106) {

            Map<String, Integer> perms = new HashMap<String, Integer>();
            // Initialize the map with all three permissions
            perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for all three permissions
                if (perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                ) {
                } else {
                    // If none of the three may show a rationale, for instance after a permanent
                    // denial, a toast points the user to settings. Otherwise a dialog explains the
                    // need, and MainPermissionDialogListener handles both of its buttons.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                        Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                .show();
                    } else {
                        // permission is denied but may be asked again, so explain the usage of permission
                        MainPermissionDialogListener dialogListener = new MainPermissionDialogListener();
                        new AlertDialog.Builder(this)
                                .setMessage("Contacts,Audio,PhoneState Permission required for this app")
                                .setPositiveButton("OK", dialogListener)
                                .setNegativeButton("Cancel", dialogListener)
                                .create()
                                .show();
                    }
                }
            }
        }
    }

    /**
     * Handles the phone-number hint picker. With a hint, the number is stripped of whitespace and
     * every non-alphanumeric character (for example +1 555-0100 becomes 15550100), saved as the
     * display name, and the call is placed. If extraction throws, 0 is saved and the call still
     * goes ahead.
     */
    public final ActivityResultLauncher<IntentSenderRequest> phoneHintLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getData() != null && result.getData().hasExtra("phone_number_hint_result")) {
                try {
                    Preconditions.checkNotNull(MainActivity.instance);
                    SignInClient hintClient = Identity.getSignInClient(MainActivity.instance);
                    String phonenumber = hintClient.getPhoneNumberFromIntent(result.getData()).replaceAll("\\s", "").replaceAll("[^a-zA-Z0-9]+", "").trim();
                    UserAccountStore.saveDisplayName(appContext, phonenumber);
                    DialerHelper.applyAccountSettings();
                    DialpadFragment.placeCall();
                } catch (Exception e) {
                    UserAccountStore.saveDisplayName(appContext, "0");
                    DialpadFragment.placeCall();
                }
            } else {
                // Without a hint, the regulation alert appears at most once every 4 hours. The
                // stored timestamp defaults to now minus 5 hours, so on the first run the
                // difference is 5 hours and the alert shows; 1 hour after an alert, it dials
                // directly. The new timestamp is saved before the alert appears, and
                // PhoneHintDialogListener handles proceed.
                Context ctx = getApplicationContext();
                SharedPreferences sharedPreferences = ctx.getSharedPreferences("PREFERENCE", MODE_PRIVATE);
                Long tsLong = System.currentTimeMillis();
                Long oldTime = sharedPreferences.getLong("duration", tsLong - TimeUnit.HOURS.toMillis(5));

                Long currentTime = System.currentTimeMillis();
                Long diff = currentTime - oldTime;

                if (diff > TimeUnit.HOURS.toMillis(4)) {
                    SharedPreferences preferences = ctx.getSharedPreferences("PREFERENCE", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("duration", System.currentTimeMillis()).apply();
                    Spanned source = Html.fromHtml("As per new Regulation, calls to +91 has to be from validated mobile number,<b>" + "\n\n" + "we will not share your information or send spam.</b> \n");
                    AlertDialog.Builder builder = new AlertDialog.Builder(instance, R.style.Style_Dialog_Rounded_Corner)
                            .setTitle("ALERT")
                            .setCancelable(false)

                            .setMessage(source)
                            .setPositiveButton("proceed", new PhoneHintDialogListener())
                            .setIcon(android.R.drawable.ic_dialog_alert);
                    builder.show();
                } else {
                    DialpadFragment.placeCall();
                }
            }
        }
    });

}
