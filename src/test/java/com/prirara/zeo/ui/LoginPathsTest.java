package com.prirara.zeo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import app.dialer.DialerHelper;
import app.dialer.NetworkHelper;
import com.prirara.zeo.service.SipService;
import com.prirara.zeo.service.TestHost;
import com.zayan.ui2.R;
import helpers.HashHelper;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.OperatorServer;
import transport.SipConfig;

/** Jobs 2 to 4 and 6 on the login screen: the opcode login's error paths, the SIP-address shortcut, auto-login, permissions. */
@RunWith(RobolectricTestRunner.class)
public class LoginPathsTest {
    static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
    private OperatorServer server;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = new OperatorServer().account("alice", "secret")
                .opcode("101", "127.0.0.1", "Nova Phone", "Welcome to Nova", "{\"klog\":\"false\"}", "3", "{\"m\":\"kam\",\"swu\":\"$u,$p\"}")
                .start();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE);
        // a fresh process: no SIP clients of an earlier test's service
        SipService.opcodeClient = null;
        SipService.smoutClient = null;
        TestHost.bindSipService(app);
    }

    @After
    public void tearDown() {
        SipConfig.transactionTimeout = 32000;
        server.close();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        TestHost.waitFor(done, 600);
    }

    static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private LoginActivity start() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> login.serviceBound && SipService.opcodeClient != null && SipService.smoutClient != null);
        return login;
    }

    private static void submit(LoginActivity login, String opcode, String user, String password) {
        ((EditText) login.findViewById(R.id.opTxt)).setText(opcode);
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.opButton).performClick();
    }

    private String startedActivity() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private void grantAll() {
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    @Test
    public void emptyFieldsAskForCredentials() throws Exception {
        grantAll();
        LoginActivity login = start();
        submit(login, "", "alice", "secret");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please enter credentials !", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        submit(login, "101", "alice", "");
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Please enter credentials !", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(prefs.getString("PREF_OPCODE", null));
        assertTrue(server.received("MESSAGE").isEmpty());
    }

    @Test
    public void opcodeErrorsGiveTheirToasts() throws Exception {
        grantAll();
        server.dns("786201", "TXT", "[\"Invalid\"]").dns("786202", "TXT", "[\"Inactive\"]").outbound("203", server.sipAddress());
        prefs.edit().putString("PREF_SM_FETCH_OUT_FROM_TING", server.sipAddress()).putBoolean("user_autologin", true).commit();
        LoginActivity login = start();
        submit(login, "201", "alice", "secret");
        waitForToast("Opcode Not Found !");
        submit(login, "202", "alice", "secret");
        waitForToast("Your Opcode Is Inactive !");
        // the DoH answer names an outbound host, which refuses the OPCODE MESSAGE (3001)
        submit(login, "203", "alice", "secret");
        waitForToast("Invalid Opcode !");
        assertFalse(prefs.getBoolean("user_autologin", true));
        // no host list over DoH, or an answer that is no list: SMOUT answers the opcode's state
        server.dns("786205", "TXT", "0").outbound("205", "Invalid").dns("786206", "TXT", "not a list").outbound("206", "Inactive");
        submit(login, "205", "alice", "secret");
        waitForToast("Opcode Not Found !");
        submit(login, "206", "alice", "secret");
        waitForToast("Your Opcode Is Inactive !");
        // no DoH answer, and SMOUT refused twice: the plans are fetched again between the two
        submit(login, "204", "alice", "secret");
        waitForToast("service not reachable !");
        assertEquals(2, server.received("MESSAGE").stream().filter(m -> m.text.contains("786204,")).count());
        submit(login, "12345678", "alice", "secret");
        waitForToast("Invalid Opcode !!");
        assertEquals("78612345678", prefs.getString("PREF_OPCODE", null));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit(login, "101", "alice", "secret");
        waitForToast("Please Check your Internet Connection");
        assertFalse(login.isFinishing());
    }

    @Test
    public void sipTimeoutFetchesThePlansThatTheSmoutPathThenTakesToTheMainScreen() throws Exception {
        grantAll();
        SipConfig.transactionTimeout = 2000;
        int deadPort;
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            deadPort = socket.getLocalPort();
        }
        server.outbound("102", "127.0.0.1:" + deadPort).dns("786101", "TXT", "0");
        LoginActivity login = start();
        submit(login, "102", "alice", "secret");
        waitForToast("Timeout !");
        waitFor(() -> server.sipAddress().equals(prefs.getString("PREF_SM_FETCH_OUT_FROM_TING", null)));
        // "0" is no host list: SMOUT asks the stored endpoint for the outbound host; inner spaces are dropped
        submit(login, "1 01", "alice", "secret");
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), startedActivity());
        assertTrue(server.received("MESSAGE").get(0).text.contains("smo: 786101,"));
        assertEquals(server.sipAddress(), NetworkHelper.parseByteArray(prefs.getString("PREF_OUTBOUND_HOST", null)));
        assertEquals(HashHelper.compute(DialerHelper.getCarrierCode(app), DialerHelper.getNetworkType(app)), prefs.getString("last_login_network", null));
    }

    @Test
    public void settingsThatCannotBeReadRefuseTheLogin() throws Exception {
        grantAll();
        server.opcode("105", "127.0.0.1", "Nova Phone", "Welcome to Nova", "{\"values\":\"5\"}", "3", "{\"m\":\"kam\",\"swu\":\"$u,$p\"}");
        LoginActivity login = start();
        submit(login, "105", "alice", "secret");
        waitForToast("Invalid Opcode !");
        assertFalse(login.isFinishing());
        assertNull(startedActivity());
        assertFalse(prefs.getBoolean("user_autologin", true));
    }

    @Test
    public void kaAnswerNamesTheRecordOfTheOutboundHosts() throws Exception {
        grantAll();
        server.dns("786101", "TXT", "ka,ops.acmevoice.example").dns("ops.acmevoice.example", "TXT", "[\"" + server.sipAddress() + "\"]");
        LoginActivity login = start();
        submit(login, "101", "alice", "secret");
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), startedActivity());
        assertEquals("ops.acmevoice.example&type=CNAME", NetworkHelper.parseByteArray(prefs.getString("PREF_SM_DNS_URL", null)));
    }

    @Test
    public void sipAddressInTheOpcodeFieldOpensTheMainScreenInSipMode() throws Exception {
        grantAll();
        LoginActivity login = start();
        submit(login, server.sipAddress(), "alice", "secret");
        assertTrue(login.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("sip", prefs.getString("PREF_ACCOUNT_MODE", null));
        assertEquals(server.sipAddress(), prefs.getString("PREF_SIP_SIPIP", null));
        Robolectric.buildActivity(MainActivity.class, next).setup();
        waitFor(() -> server.received("REGISTER").stream().anyMatch(r -> r.text.contains("username=\"alice\"")));
        assertTrue(server.received("MESSAGE").isEmpty());
    }

    @Test
    public void savedEncAccountLogsInOnStart() throws Exception {
        grantAll();
        prefs.edit().putString("PREF_OPCODE", "786101").putString("PREF_USER_NAME", "alice").putString("PREF_USER_PASSWORD", "secret")
                .putString("PREF_ACCOUNT_MODE", "enc").putBoolean("user_autologin", true)
                .putString("PREF_OUTBOUND_HOST", NetworkHelper.toByteArrayString(server.sipAddress())).commit();
        LoginActivity login = start();
        assertEquals("101", login.opcodeField.getText().toString());
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), startedActivity());
        assertTrue(server.received("MESSAGE").get(0).text.contains("OPCODE"));
    }

    @Test
    public void savedSipAccountOpensTheMainScreenAtOnceUnlessTheNetworkChanged() throws Exception {
        grantAll();
        String network = HashHelper.compute(DialerHelper.getCarrierCode(app), DialerHelper.getNetworkType(app));
        prefs.edit().putString("PREF_OPCODE", "786786").putString("PREF_USER_NAME", "alice").putString("PREF_USER_PASSWORD", "secret")
                .putString("PREF_ACCOUNT_MODE", "sip").putString("PREF_SIP_SIPIP", server.sipAddress()).putBoolean("user_autologin", true)
                .putString("last_login_network", network).commit();
        LoginActivity same = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(same.isFinishing());
        assertEquals(MainActivity.class.getName(), startedActivity());

        prefs.edit().putString("last_login_network", "another network").commit();
        LoginActivity changed = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(changed.isFinishing());
        assertNull(startedActivity());
        // the login runs again a second later, from the stored SIP address
        assertEquals(server.sipAddress(), changed.opcodeField.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(changed.isFinishing());
        assertEquals(MainActivity.class.getName(), startedActivity());
    }

    @Test
    public void permissionsAreAskedWithTheRationaleOrTheSettingsToastAndTheLoginGoesOnOnceGranted() throws Exception {
        LoginActivity login = start();
        ShadowActivity.PermissionsRequest first = shadowOf(login).getLastRequestedPermission();
        assertEquals(106, first.requestCode);
        assertEquals(3, first.requestedPermissions.length);
        submit(login, "101", "alice", "secret");
        assertEquals("786101", prefs.getString("PREF_OPCODE", null));
        assertTrue(server.received("MESSAGE").isEmpty());

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        login.onRequestPermissionsResult(106, PERMISSIONS, denied);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Contacts,Audio,PhoneState Permission required for this app", shadowOf(rationale).getMessage().toString());
        ShadowActivity.PermissionsRequest before = shadowOf(login).getLastRequestedPermission();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(before, shadowOf(login).getLastRequestedPermission());
        assertEquals(106, shadowOf(login).getLastRequestedPermission().requestCode);

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        login.onRequestPermissionsResult(106, PERMISSIONS, denied);
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());

        grantAll();
        login.onRequestPermissionsResult(106, PERMISSIONS, new int[3]);
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), startedActivity());
    }
}
