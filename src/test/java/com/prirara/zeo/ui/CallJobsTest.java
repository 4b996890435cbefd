package com.prirara.zeo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.media.AudioManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.IntentSenderRequest;

import app.calllog.DialpadFragment;
import app.dialer.AppState;
import app.log.core.ContactsLogDao;
import common.AppSettings;
import app.dialer.NetworkHelper;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.prirara.zeo.service.SipService;
import com.prirara.zeo.service.TestHost;
import com.zayan.ui2.R;

import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.OperatorServer;
import stubs.server.SipText;

/** Jobs 14, 15 and 18: calls placed from the dial pad, through the call screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
    private OperatorServer server;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        // what a fresh process holds: no call session, no SIP clients of an earlier service
        SipService.callSession = null;
        SipService.opcodeClient = null;
        SipService.smoutClient = null;
        SipService.balanceClient = null;
        SipService.udpClient = null;
        AppSettings.statusCode = 0;
        AppSettings.sipService = null;
        TestHost.bindSipService(app);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        TestHost.waitFor(done, 300);
    }

    /** The main screen after an opcode login on the login screen. */
    private MainActivity loggedIn(OperatorServer operator) throws Exception {
        return loggedIn(operator, "{\"klog\":\"false\"}");
    }

    private MainActivity loggedIn(OperatorServer operator, String omsSettings) throws Exception {
        server = operator.account("alice", "secret").opcode("101", "127.0.0.1", "Nova Phone", "Welcome", omsSettings, "3", "{\"m\":\"kam\",\"swu\":\"$u,$p\"}").start();
        app.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE).edit().putString("PREF_SM_FETCH_OUT_FROM_TING", server.sipAddress()).commit();
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        waitFor(() -> login.serviceBound && SipService.opcodeClient != null);
        ((EditText) login.findViewById(R.id.opTxt)).setText("101");
        ((EditText) login.findViewById(R.id.username)).setText("alice");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.opButton).performClick();
        waitFor(login::isFinishing);
        screen.pause().stop().destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        waitFor(() -> AppSettings.sipService != null);
        return main;
    }

    private ActivityController<CallLandingActivity> dial(String number) {
        DialpadFragment.numberView.setText(number);
        MainActivity.instance.findViewById(R.id.phone_dial).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CallLandingActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CallLandingActivity.class, next).setup();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The call screen's control with this label. */
    private static View control(CallLandingActivity call, String label) {
        ArrayList<View> found = new ArrayList<>();
        call.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static String latestDialogMessage() {
        return text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message));
    }

    /** Job 14: dial, ring, answer, mute, speaker, timer, hang up (BYE); then the call-log row and the CDR. */
    @Test
    public void outgoingCallFromTheDialPadIsAnsweredAndHungUp() throws Exception {
        loggedIn(new OperatorServer().ringFor(300));
        ActivityController<CallLandingActivity> screen = dial("555 1234");
        CallLandingActivity call = screen.get();
        assertEquals("5551234", text(call.findViewById(R.id.callNumber)));
        waitFor(() -> call.timeRecorded);
        assertEquals("Session in progress", text(call.findViewById(R.id.callStatus)));
        assertTrue(call.proximityStarted);
        waitFor(() -> call.sigStatus == 3015);
        assertEquals("Connected", text(call.findViewById(R.id.callStatus)));
        assertTrue(call.timerRunning);
        assertTrue(AppSettings.sipService.getUptime() > 0);
        assertEquals(2, MainActivity.viewPager.getCurrentItem());
        SipText invite = server.received("INVITE").get(0);
        assertEquals("sip:5551234@127.0.0.1", invite.requestUri());
        assertEquals("786101", invite.header("opcode"));
        assertEquals("4101", invite.header("build"));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        control(call, "Mute").performClick();
        assertTrue(audio.isMicrophoneMute());
        control(call, "Speaker").performClick();
        assertTrue(audio.isSpeakerphoneOn());

        control(call, "Hang up").performClick();
        waitFor(call::isFinishing);
        assertEquals("Call Closed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.received("BYE").size());
        screen.pause().stop().destroy();
        assertEquals(1, new ContactsLogDao(app).getCallCount("5551234"));
        waitFor(() -> !server.posts("/cdr").isEmpty());
        JSONObject cdr = new JSONObject(server.posts("/cdr").get(0)).getJSONObject("cdr");
        assertEquals("5551234 Call Closed 127.0.0.1", cdr.getString("dn") + " " + cdr.getString("st") + " " + cdr.getString("mip"));
    }

    /** Hang-up while the INVITE rings sends CANCEL; the 487 ends the screen. */
    @Test
    public void hangUpWhileRingingCancelsTheCall() throws Exception {
        loggedIn(new OperatorServer().ringFor(10000));
        CallLandingActivity call = dial("5551234").get();
        waitFor(() -> call.timeRecorded);
        control(call, "Hang up").performClick();
        waitFor(call::isFinishing);
        assertEquals(487, call.sigStatus);
        assertEquals("Request Terminated", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.received("CANCEL").size());
    }

    /** The operator's refusals: 522 closes the screen with its dialog, 523 asks for the update. */
    @Test
    public void operatorRefusalsShowTheirDialogs() throws Exception {
        loggedIn(new OperatorServer().status("alice", 522, "Limit Exceed"));
        CallLandingActivity limited = dial("5551234").get();
        waitFor(limited::isFinishing);
        assertEquals("Your Opcode Call Limit Exceeds , pls try after sometimes !", latestDialogMessage());

        server.status("alice", 523, "New version available,please update");
        CallLandingActivity outdated = dial("5551234").get();
        waitFor(outdated::isFinishing);
        assertEquals("New version available", latestDialogMessage());
    }

    /** 521 (server reset): the screen stays, asks SMOUT for an outbound, fetches the settings again and closes. */
    @Test
    public void serverResetFetchesANewOutbound() throws Exception {
        loggedIn(new OperatorServer());
        waitFor(() -> AppSettings.statusCode == 3010); // registered before the operator's state turns 521
        server.status("alice", 521, "server reset");
        // the settings fetched again come without the operator's settings: their defaults are stored
        server.opcode("101", "127.0.0.1", "Nova Phone", "Welcome", null, "3", "{\"m\":\"kam\",\"swu\":\"$u,$p\"}");
        ActivityController<CallLandingActivity> screen = dial("5551234");
        CallLandingActivity call = screen.get();
        // 521 asks SMOUT (the fetch after it may already have replaced sigStatus)
        waitFor(() -> server.received("MESSAGE").stream().anyMatch(m -> m.text.contains("SMOUT")));
        assertEquals(3, AppState.locationInfo.callMode);
        waitFor(call::isFinishing);
        screen.pause().stop().destroy();
        waitFor(() -> !server.posts("/cdr").isEmpty());
        assertEquals(1, server.received("MESSAGE").stream().filter(m -> m.text.contains("SMOUT")).count());
        assertEquals(2, server.received("MESSAGE").stream().filter(m -> m.text.contains("OPCODE")).count());
        assertTrue(app.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE).getBoolean("PREF_OFF_KEBANA_LOG", false));
    }

    /** The place-call intent of the dial pad, and the number then stored and posted to /register/user. */
    private void assertCallPlacedWithNumber(String stored) throws Exception {
        assertEquals(CallLandingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(stored, app.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE).getString("PREF_DISPLAY_NAME", null));
        waitFor(() -> server.posts("/register/user").stream().anyMatch(p -> p.contains("\"mobileno\":\"" + stored + "\"")));
    }

    /** The play-services number picker (not on this host) answers the launched hint request. */
    private void pickerAnswers(MainActivity main, Intent answer) throws Exception {
        Intent picker = new Intent(app, LoginActivity.class);
        main.phoneHintLauncher.launch(new IntentSenderRequest.Builder(PendingIntent.getActivity(app, 0, picker, PendingIntent.FLAG_IMMUTABLE)).build());
        shadowOf(app).getNextStartedActivity();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Job 18: with "dn" set by the operator and no number stored, dialing asks play-services for the
     * phone-number hint. Without Play services the request fails and the call goes on with "0"; a
     * picked number is stored and posted; a dismissed picker brings the ALERT dialog, whose
     * "proceed" asks again.
     */
    @Test
    public void dialingAsksForTheValidatedNumberFirst() throws Exception {
        MainActivity main = loggedIn(new OperatorServer(), "{\"klog\":\"false\",\"dn\":\"t\"}");
        DialpadFragment.numberView.setText("5551234");
        main.findViewById(R.id.phone_dial).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertCallPlacedWithNumber("0");

        Intent hint = new Intent().putExtra("phone_number_hint_result", "+91 98765 43210");
        SafeParcelableSerializer.serializeToIntentExtra(Status.RESULT_SUCCESS, hint, "status");
        pickerAnswers(main, hint);
        assertCallPlacedWithNumber("919876543210");

        pickerAnswers(main, null);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("ALERT", shadowOf(alert).getTitle().toString());
        // the button shows: not white on the dialog's white
        assertNotEquals(Color.WHITE, alert.getButton(AlertDialog.BUTTON_POSITIVE).getCurrentTextColor());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertCallPlacedWithNumber("0");
    }
}
