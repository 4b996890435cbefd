package com.prirara.zeo.pushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.prirara.zeo.ui.LoginActivity;
import com.zayan.ui2.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.server.OperatorServer;

/** Job 16: a push message handed to the real service does what its topic says. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private Application app;
    private MyFirebaseMessagingService service;
    private NotificationManager notifications;
    private SharedPreferences user;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        user = app.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE);
        user.edit().putString("PREF_OPCODE", "786101").putString("PREF_USER_NAME", "alice").commit();
    }

    private void receive(String from, String title, String... data) {
        Map<String, String> entries = new HashMap<>();
        for (int i = 0; i < data.length; i += 2) {
            entries.put(data[i], data[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(from, entries, title));
    }

    private String shownText() {
        Notification shown = shadowOf(notifications).getNotification(0);
        return shown == null ? null : shown.extras.getString(Notification.EXTRA_TEXT);
    }

    private Intent shownIntent() {
        return shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
    }

    @Test
    public void opcodeTopicAndNotificationPayloadShowTheirMessageAndOpenTheLoginScreen() {
        receive("/topics/786999", null, "msg", "for another operator");
        assertNull(shownText());

        receive("/topics/786101", null, "msg", "Maintenance tonight");
        assertEquals("Maintenance tonight", shownText());
        assertEquals(app.getString(R.string.app_name), shadowOf(notifications).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(LoginActivity.class.getName(), shownIntent().getComponent().getClassName());

        receive("/topics/news", "New rates");
        assertEquals("New rates", shownText());
    }

    @Test
    public void updateTopicShowsOnlyANewerNumericVersionAndOpensItsUrl() {
        receive("/topics/dailerupdate", null, "appversion", "4101", "msg", "same version");
        receive("/topics/dailerupdate", null, "appversion", "next", "msg", "not a number");
        assertNull(shownText());

        receive("/topics/dailerupdate", null, "appversion", "4102", "msg", "Update available");
        assertEquals("Update available", shownText());
        assertEquals(Intent.ACTION_VIEW, shownIntent().getAction());
        assertEquals("market://details?id=com.zayan.ui2&hl=en", shownIntent().getDataString());

        receive("/topics/dailerupdate", null, "appversion", "4103", "msg", "Get it", "url", "https://play.google.com/x");
        assertEquals("https://play.google.com/x", shownIntent().getDataString());
    }

    @Test
    public void sessionLogFlagFollowsTheMatchingOpcodeAndUser() {
        String flag = "PREF_SEND_SESSIONL0G_TO_KEBANA";
        receive("/topics/sessionlog", null, "sendlog", "true", "flag", "opwithuser", "opcode", "786101", "username", "alice");
        assertEquals("true", user.getString(flag, null));
        receive("/topics/sessionlog", null, "sendlog", "true", "flag", "opwithuser", "opcode", "786101", "username", "bob");
        assertEquals("false", user.getString(flag, null));
        receive("/topics/sessionlog", null, "sendlog", "true", "flag", "oponly", "opcode", "786101", "username", "bob");
        assertEquals("true", user.getString(flag, null));
        receive("/topics/sessionlog", null, "sendlog", "true", "flag", "all", "opcode", "786202", "username", "alice");
        assertEquals("false", user.getString(flag, null));
        receive("/topics/sessionlog", null, "sendlog", "true", "flag", "all", "opcode", "786101", "username", "x");
        receive("/topics/sessionlog", null, "sendlog", "false", "flag", "oponly", "opcode", "786101"); // no username: unchanged
        assertEquals("true", user.getString(flag, null));
        receive("/topics/sessionlog", null, "sendlog", "true", "flag", "some", "opcode", "786101", "username", "alice");
        assertEquals("false", user.getString(flag, null));
    }

    @Test
    public void alarmStoresEachNewVersionOfItsOperatorOrGlobal() {
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
        receive("/topics/alaramservice", null, "versioncode", "5000", "opcode", "786202", "url", "{}");
        receive("/topics/alaramservice", null, "versioncode", "5001", "opcode", "786101");
        assertNull(defaults.getString("fcm_msg_recv_check", null));

        receive("/topics/alaramservice", null, "versioncode", "50 02", "opcode", "786101", "url", "{}");
        assertEquals("5002", defaults.getString("fcm_msg_recv_check", null));
        receive("/topics/alaramservice", null, "versioncode", "5003", "opcode", "global", "url", "https://www.acmevoice.example/alarm");
        assertEquals("5003", defaults.getString("fcm_msg_recv_check", null));
    }

    @Test
    public void rootedSendsTheDeviceInfoOncePerVersion() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try (OperatorServer server = new OperatorServer().start()) {
            receive("/topics/rooted", null, "sendlog", "false", "version", "1");
            assertFalse(user.getBoolean("PREF_ROOTL0G_TO_KEBANA", false));
            receive("/topics/rooted", null, "sendlog", "true", "version", " 1 ");
            receive("/topics/rooted", null, "sendlog", "true", "version", "1");
            assertEquals(1, server.posts("/log").size());
            assertEquals(Build.MODEL, new JSONObject(server.posts("/log").get(0)).getJSONObject("device").getString("model"));
            assertTrue(user.getBoolean("PREF_ROOTL0G_TO_KEBANA", false));
            receive("/topics/rooted", null, "sendlog", "true", "version", "2");
            assertEquals(2, server.posts("/log").size());
            assertEquals("2", user.getString("PREF_ROOTLOG_VERSION", null));
        }
    }
}
