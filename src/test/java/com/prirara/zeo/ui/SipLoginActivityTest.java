package com.prirara.zeo.ui;

import static com.prirara.zeo.ui.LoginPathsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.prirara.zeo.service.SipService;
import com.prirara.zeo.service.TestHost;
import com.zayan.ui2.R;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.OperatorServer;
import tasks.SipLoginTask;

/** Job 5: the SIP account screen registers against the stand-in, or tells why not; its policy link. */
@RunWith(RobolectricTestRunner.class)
public class SipLoginActivityTest {
    private OperatorServer server;
    private Application app;
    private SipLoginActivity screen;

    @Before
    public void setUp() throws Exception {
        server = new OperatorServer().account("alice", "secret").start();
        app = RuntimeEnvironment.getApplication();
        TestHost.bindSipService(app);
        screen = Robolectric.buildActivity(SipLoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.bound);
    }

    @After
    public void tearDown() {
        SipLoginTask.TIMEOUT_MS = 30000;
        server.close();
    }

    private void submit(String domain, String user, String password, boolean terms) {
        screen.domainField.setText(domain);
        screen.usernameField.setText(user);
        screen.passwordField.setText(password);
        screen.termsCheck.setChecked(terms);
        ArrayList<View> buttons = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(buttons, "Login", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
    }

    private boolean shows(String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE);
    }

    @Test
    public void eachFieldCheckGivesItsError() {
        submit("127.0.0.1:5060", "alice", "secret", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows("Please accept that you have read and agree to the Terms and Conditions and Policy"));
        submit("not a domain", "alice", "secret", true);
        assertEquals("Please enter valid domain details", String.valueOf(screen.domainField.getError()));
        submit("127.0.0.1:5060", "", "secret", true);
        assertEquals("Please enter valid user name", String.valueOf(screen.usernameField.getError()));
        submit("127.0.0.1:5060", "alice", "", true);
        assertEquals("Please enter valid password", String.valueOf(screen.passwordField.getError()));
        assertNull(prefs().getString("PREF_SIP_SIPIP", null));
    }

    @Test
    public void registrationOpensTheMainScreenOrShowsTheServersReason() throws Exception {
        submit(server.sipAddress(), "alice", "wrong", true);
        waitFor(() -> shows("Forbidden"));
        assertFalse(screen.isFinishing());
        submit(server.sipAddress(), "alice", "secret", true);
        waitFor(screen::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs().getBoolean("user_autologin", false));
        assertEquals("sip", prefs().getString("PREF_ACCOUNT_MODE", null));
        assertEquals(server.sipAddress(), prefs().getString("PREF_SIP_SIPIP", null));
    }

    @Test
    public void submitWithoutAConnectedServiceShowsThatItIsNotReachable() {
        screen.serviceConnection.onServiceDisconnected(null);
        submit(server.sipAddress(), "alice", "secret", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows("service not reachable !"));
    }

    @Test
    public void unansweredRegistrationTimesOut() throws Exception {
        SipLoginTask.TIMEOUT_MS = 1000;
        int deadPort;
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            deadPort = socket.getLocalPort();
        }
        submit("127.0.0.1:" + deadPort, "alice", "secret", true);
        waitFor(() -> shows("Registration timeout, please check the server address"));
        assertFalse(screen.isFinishing());
        SipService.registrationTask.stop(); // its own timeout would report to later tests
    }

    @Test
    public void policyLinkOpensThePolicyPage() {
        screen.findViewById(R.id.policydetails).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(privacypolicyActivity.class.getName(), next.getComponent().getClassName());
        privacypolicyActivity policy = Robolectric.buildActivity(privacypolicyActivity.class, next).setup().get();
        WebView page = policy.findViewById(R.id.webView);
        assertEquals("https://www.acmevoice.example/Privacy.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
    }
}
