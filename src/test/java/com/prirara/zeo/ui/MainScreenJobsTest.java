package com.prirara.zeo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.prirara.zeo.otp.otpScreenActivity;
import com.prirara.zeo.service.SipService;
import com.prirara.zeo.service.TestHost;
import com.prirara.zeo.ui.notification.NotificationActivity;
import com.zayan.ui2.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import app.dialer.AppState;
import app.dialer.NetworkHelper;
import common.AppSettings;
import ru.nikartm.support.ImageBadgeView;
import stubs.server.OperatorServer;

/** Jobs 7-10: the main screen, its balance, the notification badge and list, the drawer's screens, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    private OperatorServer server;
    private Application app;
    private SharedPreferences prefs;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new OperatorServer().account("alice", "secret").balance("alice", "12.50").start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        AppState.appContext = app; // set by LoginActivity, the launcher, before the main screen opens
        TestHost.bindSipService(app);
        // what an opcode login stores (SignalHandlerRunnable), the outbound host pointed at the stand-in
        prefs = app.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE);
        prefs.edit().putString("PREF_USER_NAME", "alice").putString("PREF_USER_PASSWORD", "secret").putString("PREF_OPCODE", "786101")
                .putString("PREF_SIP_HOST", NetworkHelper.transformText("127.0.0.1", "encrypt"))
                .putString("PREF_OUTBOUND_HOST", NetworkHelper.toByteArrayString(server.sipAddress()))
                .putString("PREF_HEADER_DATA", "Nova Phone").putString("PREF_FOOTER_DATA", "Welcome to Nova")
                .putString("PREF_ACCOUNT_MODE", "enc").putBoolean("user_autologin", true).commit();
        balanceSetup("{\"m\":\"kam\",\"swu\":\"$u,$p\"}");
    }

    @After
    public void tearDown() {
        close();
        server.close();
    }

    private void balanceSetup(String json) {
        prefs.edit().putString("PREF_OMS_BALANCE_SETUP", NetworkHelper.transformText(json, "encrypt")).commit();
    }

    private MainActivity open() {
        close();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private void close() {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        controller = null;
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        TestHost.waitFor(done, 500);
    }

    private static String status() {
        return ((TextView) AppSettings.dialpadView.findViewById(R.id.statusTxt)).getText().toString();
    }

    private static TextView balanceView() {
        return AppSettings.dialpadView.findViewById(R.id.balanceTxt);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void setNetwork(NetworkInfo info) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenRegistersShowsItsStatusReRegistersAndAsksBeforeExit() throws Exception {
        shadowOf(app).denyPermissions("android.permission.POST_NOTIFICATIONS");
        prefs.edit().remove("PREF_OPCODE_FIREBASE_subscibe").commit();
        MainActivity main = open();
        assertEquals("[android.permission.POST_NOTIFICATIONS]", Arrays.toString(nextStarted().getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
        assertTrue(FirebaseMessaging.getInstance().topics.containsAll(Arrays.asList("alaramservice", "dailerupdate", "sessionlog")));
        assertEquals("updated", prefs.getString("PREF_OPCODE_FIREBASE_subscibe", null));
        Toolbar toolbar = main.findViewById(R.id.tool_bar);
        assertEquals("Nova Phone", toolbar.getTitle().toString());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("Contacts", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Dial pad", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("History", ((TextView) tabs.getChildAt(2)).getText().toString());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());

        // binding SipService registers the account; SignalTask puts the answer on the dial pad
        waitFor(() -> status().equals("Connected"));
        assertTrue(server.received("REGISTER").get(1).header("Authorization").contains("username=\"alice\""));
        assertEquals("Welcome to Nova", ((TextView) main.findViewById(R.id.footer_header)).getText().toString());
        assertFalse(AppSettings.errorFlag);

        // the toggle opens the drawer; back closes it
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick(); // the toggle's button
            }
        }
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // the dial pad's refresh item registers again; the answer closes the "Registering" progress
        int registers = server.received("REGISTER").size();
        shadowOf(main).clickMenuItem(R.id.action_refersh);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> server.received("REGISTER").size() > registers && !progress.isShowing());
        assertEquals("Connected", status());

        // back with the drawer closed asks before exit
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Exit ?", shadowOf(exit).getMessage().toString());

        // a network change after a loss logs out to the login screen
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        setNetwork(wifi);
        setNetwork(wifi);
        assertFalse(main.isFinishing());
        setNetwork(null);
        assertFalse(main.isFinishing());
        setNetwork(wifi);
        assertTrue(main.isFinishing());
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("timeout", false));
        assertFalse(prefs.getBoolean("user_autologin", true));

        // opened offline: the toast asks for a connection
        setNetwork(null);
        open();
        assertEquals("Please Check your Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    /** Runs the drawer's slide as the drawn frames would (Robolectric draws none). */
    private static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** Registers with the stand-in's answer for this account and waits for that status on the dial pad. */
    private MainActivity registerAnswered(int code, String reason, String dialPadStatus) throws Exception {
        if (code != 0) {
            server.status("alice", code, reason);
        }
        MainActivity main = open();
        waitFor(() -> status().equals(dialPadStatus));
        return main;
    }

    @Test
    public void registrationRefusalsShowTheirStatusAndLogOutOnTimeoutResetAndContactAdmin() throws Exception {
        prefs.edit().putString("PREF_USER_PASSWORD", "wrong").commit();
        MainActivity main = registerAnswered(0, null, "password wrong");
        assertEquals("password wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(AppSettings.errorFlag);
        assertFalse(main.isFinishing());
        prefs.edit().putString("PREF_USER_PASSWORD", "secret").commit();

        main = registerAnswered(522, "Limit Exceed", "Limit Exceed");
        assertEquals("Limit Exceed", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        for (int code : new int[]{487, 521, 520}) {
            nextStarted();
            main = registerAnswered(code, "Refused", code == 487 ? "Timeout" : code == 521 ? "server reset" : "Contact Admin");
            assertTrue(main.isFinishing());
            Intent login = nextStarted();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals(code != 520, login.getBooleanExtra("timeout", false));
            assertFalse(prefs.getBoolean("user_autologin", true));
        }

        // 523: the update dialog leads to the app's own store page
        main = registerAnswered(523, "Update", "Update Dialer");
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please Update Nova , New Version Available !", shadowOf(update).getMessage().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + app.getPackageName() + "&hl=en", nextStarted().getDataString());
    }

    @Test
    public void balanceShowsOverTheBalanceMessageOrTheRequestTaskAndIsHiddenInSipMode() throws Exception {
        int port = server.sipPort();
        String[] setups = {
                "{\"m\":\"kam\",\"swu\":\"$u,$p\"}",
                "{\"m\":\"udp\",\"swu\":\"$u,$p\",\"pb\":\"127.0.0.1\",\"up\":\"" + port + "\",\"tp\":\"0\",\"hp\":\"0\"}",
                "{\"m\":\"tcp\",\"swu\":\"$u,$p\",\"pb\":\"127.0.0.1\",\"up\":\"0\",\"tp\":\"" + port + "\",\"hp\":\"0\"}",
                "{\"m\":\"http\",\"swu\":\"balance?u=$u&p=$p\",\"pb\":\"127.0.0.1\",\"up\":\"0\",\"tp\":\"0\",\"hp\":\"" + OperatorServer.HTTP_PORT + "\"}"};
        for (String setup : setups) {
            balanceSetup(setup);
            open();
            waitFor(() -> status().equals("Connected"));
            waitFor(() -> balanceView().getText().toString().equals("12.50"));
            balanceView().setText("");
        }
        assertEquals(1, server.received("MESSAGE").size()); // only kam mode asks over BALANCE

        // an account the server has no balance for: the refusal leaves the balance empty
        server.account("bob", "pw");
        prefs.edit().putString("PREF_USER_NAME", "bob").putString("PREF_USER_PASSWORD", "pw").commit();
        balanceSetup(setups[0]);
        open();
        waitFor(() -> server.received("MESSAGE").size() == 2);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", balanceView().getText().toString());

        // sip mode: registered against the SIP account's server, no balance
        prefs.edit().putString("PREF_ACCOUNT_MODE", "sip").putString("PREF_SIP_SIPIP", server.sipAddress()).commit();
        open();
        waitFor(() -> status().equals("Connected"));
        assertEquals(View.GONE, balanceView().getVisibility());
        assertEquals(2, server.received("MESSAGE").size());
    }

    @Test
    public void badgeCountsUnseenVersionsAndOpensTheNotificationList() throws Exception {
        server.ads("{\"version\":\"3\",\"notify\":[{\"img\":\"https://adserver.example/a.png\",\"desc\":\"Cheap calls\",\"act\":\"https://adserver.example/offer\",\"date\":\"1st May 2024\"}]}");
        prefs.edit().putBoolean("PREF_OFF_NOTIFICATION", true).putInt("PREF_NOTIFY_BADGE", 1).putBoolean("user_autologin", false).commit();
        // the login screen fetches the notifications (AdsFetcher)
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitFor(() -> prefs.getString("PREF_NOTIFICATION_JSON", "").contains("Cheap calls"));

        MainActivity main = open();
        ImageBadgeView badge = main.findViewById(R.id.notifymenu);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(2, badge.getBadgeValue());
        nextStarted();
        badge.performClick();
        assertEquals(0, badge.getBadgeValue());
        assertEquals(3, prefs.getInt("PREF_NOTIFY_BADGE", 0));
        Intent list = nextStarted();
        assertEquals(NotificationActivity.class.getName(), list.getComponent().getClassName());

        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, list).setup().get();
        RecyclerView rows = screen.findViewById(R.id.notificationsList);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        View row = rows.getChildAt(0);
        assertEquals("Cheap calls", ((TextView) row.findViewById(R.id.adDescriptionTextView)).getText().toString());
        assertEquals("1st May 2024", ((TextView) row.findViewById(R.id.date)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.adImageView)).getDrawable());
        row.findViewById(R.id.adActionButton).performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://adserver.example/offer", link.getDataString());

        // a list that is not JSON shows the empty text; notifications off hide the badge
        screen = Robolectric.buildActivity(NotificationActivity.class, new Intent(app, NotificationActivity.class).putExtra("jsonArray", "none")).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
        screen = Robolectric.buildActivity(NotificationActivity.class, new Intent(app, NotificationActivity.class).putExtra("jsonArray", "{\"notify\":[{\"desc\":\"Cheap calls\"}]}")).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
        prefs.edit().putBoolean("PREF_OFF_NOTIFICATION", false).commit();
        assertEquals(View.GONE, open().findViewById(R.id.notifymenu).getVisibility());
    }

    @Test
    public void drawerOpensLogFeedbackDeviceInfoAndOtpScreens() throws Exception {
        MainActivity main = open();
        NavigationView nav = main.findViewById(R.id.navigation);
        assertFalse(nav.getMenu().findItem(R.id.nav_log).isVisible());

        nav.getMenu().performIdentifierAction(R.id.nav_info, 0);
        Intent info = nextStarted();
        assertEquals(deviceInfo.class.getName(), info.getComponent().getClassName());
        deviceInfo device = Robolectric.buildActivity(deviceInfo.class, info).setup().get();
        assertEquals(Build.BRAND, ((TextView) device.findViewById(R.id.brand)).getText().toString());
        assertEquals(Build.MODEL, ((TextView) device.findViewById(R.id.model)).getText().toString());

        nav.getMenu().performIdentifierAction(R.id.nav_otp, 0);
        assertEquals(otpScreenActivity.class.getName(), nextStarted().getComponent().getClassName());

        // the feedback dialog's Submit sends the JSON to the server
        waitFor(() -> status().equals("Connected"));
        nav.getMenu().performIdentifierAction(R.id.nav_feedback, 0);
        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        assertNotEquals(Color.WHITE, feedback.getButton(DialogInterface.BUTTON_POSITIVE).getCurrentTextColor());
        MainActivity.feedbackRatingBar.setRating(4);
        MainActivity.feedbackComments.setText("clear voice");
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !server.posts("/feedback").isEmpty());
        JSONObject sent = new JSONObject(server.posts("/feedback").get(0)).getJSONObject("feedback");
        assertEquals("786101", sent.getString("op"));
        assertEquals("alice", sent.getString("un"));
        assertEquals("4.0", sent.getString("rat"));
        assertEquals("clear voice", sent.getString("cmd"));
        assertEquals(MainActivity.feedbackSpinner.getSelectedItem().toString(), sent.getString("qty"));
        assertEquals("127.0.0.1", sent.getString("nat"));
        assertEquals(server.sipAddress(), sent.getString("out"));

        // with logging on, the drawer shows the log screen, which shows the last log sent
        prefs.edit().putBoolean("PREF_OFF_KEBANA_LOG", true).commit();
        main = open();
        nav = main.findViewById(R.id.navigation);
        assertTrue(nav.getMenu().findItem(R.id.nav_log).isVisible());
        controller.pause(); // the session log goes out with the pause event
        waitFor(() -> !server.posts("/log").isEmpty());
        nav.getMenu().performIdentifierAction(R.id.nav_log, 0);
        Intent log = nextStarted();
        assertEquals(logActivity.class.getName(), log.getComponent().getClassName());
        logActivity logScreen = Robolectric.buildActivity(logActivity.class, log).setup().get();
        assertTrue(((TextView) logScreen.findViewById(R.id.logtext)).getText().toString().contains("onpause"));
    }
}
