package com.prirara.zeo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import app.dialer.NetworkHelper;
import com.zayan.ui2.R;

import com.prirara.zeo.service.SipService;
import com.prirara.zeo.service.TestHost;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.OperatorServer;

/** Jobs 1 and 2: the login screen starts, and an opcode login reaches the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private OperatorServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new OperatorServer().account("alice", "secret").balance("alice", "12.50")
                .opcode("101", "127.0.0.1", "Nova Phone", "Welcome to Nova", "{\"klog\":\"false\",\"notify\":\"false\"}", "3",
                        "{\"m\":\"kam\",\"swu\":\"$u,$p\"}")
                .start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        // the app binds SipService; Robolectric hands the bound connection the real service's binder
        TestHost.bindSipService(app);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        TestHost.waitFor(done, 1000);
    }

    @Test
    public void startBindsSipServiceAndListensForItsBroadcasts() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.serviceBound);
        assertNotNull(login.sipService);
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(login.serviceConnection));
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("com.prirara.ua.startreceiver")).size());
        waitFor(() -> SipService.opcodeClient != null);
    }

    @Test
    public void opcodeLoginGoesOverDohAndTheOpcodeMessageToTheMainScreen() throws Exception {
        // the SMOUT endpoints default to a fixed address: pointed at the stand-in
        app.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE).edit().putString("PREF_SM_FETCH_OUT_FROM_TING", server.sipAddress()).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> login.serviceBound && SipService.opcodeClient != null);
        ((EditText) login.findViewById(R.id.opTxt)).setText("101");
        ((EditText) login.findViewById(R.id.username)).setText("alice");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.opButton).performClick();
        waitFor(login::isFinishing);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(server.received("MESSAGE").get(0).text.contains("OPCODE"));
        SharedPreferences prefs = app.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE);
        assertEquals("786101", prefs.getString("PREF_OPCODE", null));
        assertEquals("127.0.0.1", NetworkHelper.transformText(prefs.getString("PREF_SIP_HOST", null), "decrypt"));
        assertEquals(server.sipAddress(), NetworkHelper.parseByteArray(prefs.getString("PREF_OUTBOUND_HOST", null)));
        assertEquals("Nova Phone", prefs.getString("PREF_HEADER_DATA", null));
        assertEquals("Welcome to Nova", prefs.getString("PREF_FOOTER_DATA", null));
        assertEquals("{\"m\":\"kam\",\"swu\":\"$u,$p\"}", NetworkHelper.transformText(prefs.getString("PREF_OMS_BALANCE_SETUP", null), "decrypt"));
        assertEquals("3", prefs.getString("oms_db_version", null));
        assertFalse(prefs.getBoolean("PREF_OFF_KEBANA_LOG", true));
        assertTrue(prefs.getBoolean("user_autologin", false));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildCount());
    }
}
