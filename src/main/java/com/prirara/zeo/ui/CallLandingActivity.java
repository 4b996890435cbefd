package com.prirara.zeo.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zayan.ui2.R;

import app.calls.CallLogManager;
import app.dialer.AppState;
import app.dialer.CdrReporter;
import app.log.core.ContactsLogDao;
import app.log.core.SessionLogDao;
import common.AppSettings;

/**
 * The call screen of an outgoing SIP call: it dials AppSettings.dialedNumber through SipService,
 * shows the status broadcasts that SignalIntentHandler hands it, offers hang-up, mute, speaker and
 * headset, and at the end writes the call-log row and the CDR.
 */
public class CallLandingActivity extends AppCompatActivity {
    public static CallLandingActivity instance;

    public int sigStatus = -1;
    public String sigReason = "";
    public String lastReason = "";
    public String mediaIp = "";
    public String errorCode = "";
    public boolean timeRecorded = false;
    public long callStartTime;
    public long inviteTime;
    public boolean proximityStarted = false;
    public SharedPreferences.Editor prefsEditor;

    public String number;
    public SignalReceiver signalReceiver;
    public TextView statusText;
    public Chronometer callTimer;
    public boolean timerRunning = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_landing);
        instance = this;
        prefsEditor = getSharedPreferences("user_acc_pref", MODE_PRIVATE).edit();
        number = AppSettings.dialedNumber;
        statusText = findViewById(R.id.callStatus);
        callTimer = findViewById(R.id.callTimer);
        ((TextView) findViewById(R.id.callNumber)).setText(number);

        signalReceiver = new SignalReceiver(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(signalReceiver, new IntentFilter("com.prirara.ua.incallreceiver"), null, null, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(signalReceiver, new IntentFilter("com.prirara.ua.incallreceiver"));
        }
        inviteTime = CdrReporter.nowUtcMillis();
        try {
            AppSettings.sipService.connect(number);
        } catch (RemoteException e) {
            showStatus(e.toString());
        }
    }

    /** After a fresh outbound host:port: ask for the operator's settings again (the 3025 reply). */
    public static void proceedWithCall() {
        String opcode = instance.getSharedPreferences("user_acc_pref", MODE_PRIVATE).getString("PREF_OPCODE", "");
        try {
            AppSettings.sipService.fetchOpcodeSettings(AppState.outboundPrefKey.trim().replace(" ", ""), opcode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void showStatus(String status) {
        statusText.setText(status);
        // 3015: the call was answered, the timer runs from here
        if (sigStatus == 3015 && !timerRunning) {
            timerRunning = true;
            callTimer.setBase(SystemClock.elapsedRealtime());
            callTimer.start();
        }
    }

    public void onHangUp(View view) {
        try {
            AppSettings.sipService.reset();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void onMute(View view) {
        try {
            AppSettings.sipService.setMuted(((CompoundButton) view).isChecked());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void onSpeaker(View view) {
        try {
            AppSettings.sipService.setSpeakerOn(((CompoundButton) view).isChecked());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** Routes the call's audio to the connected headset. */
    public void onBluetooth(View view) {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(signalReceiver);
        if (instance == this) {
            instance = null;
        }
        callTimer.stop();
        saveRecords();
        super.onDestroy();
    }

    /** The call-log row of this number and the call's CDR. */
    public final void saveRecords() {
        if (number == null || number.isEmpty()) {
            return;
        }
        long seconds = timeRecorded ? (CdrReporter.nowUtcMillis() - callStartTime) / 1000 : 0;
        String duration = (seconds / 60) + ":" + String.format("%02d", seconds % 60);
        ContactsLogDao log = new ContactsLogDao(this);
        int count = log.getCallCount(number);
        String name = contactName();
        if (count < 0) {
            log.insertMasterContact(number, name == null ? "Unknown" : name);
        } else {
            log.updateMasterContact(count + 1, number, name);
        }
        log.insertChildCall(number, duration);
        CallLogManager.instance.refresh();
        SharedPreferences prefs = getSharedPreferences("user_acc_pref", MODE_PRIVATE);
        String opcode = prefs.getString("PREF_OPCODE", "");
        String outbound = AppState.locationInfo == null ? null : AppState.locationInfo.outIp;
        if (prefs.getBoolean("PREF_OFF_KEBANA_LOG", false)) {
            // the session log's INVITE row: 3014 (session progress) is when callStartTime is taken;
            // mediaIp is "ip:port,Call-ID", as CdrReporter reads it
            String[] media = mediaIp.split(",");
            String[] peer = media[0].split(":");
            new SessionLogDao(this).insertInvite(inviteTime, number, String.valueOf(sigStatus), errorCode.isEmpty() ? 0 : Integer.parseInt(errorCode),
                    media.length > 1 ? media[1] : null, null, peer.length > 1 ? Integer.parseInt(peer[1]) : 0,
                    AppState.locationInfo == null ? null : AppState.locationInfo.natIp, media[0], lastReason, callStartTime, CdrReporter.nowUtcMillis());
        }
        new CdrReporter(this).sendCdr(number, opcode, mediaIp, outbound, lastReason, "kam", duration);
    }

    /** The display name of the contact that has this number, or null when none has it. */
    private String contactName() {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (SecurityException e) {
            // contacts not allowed: the row keeps "Unknown"
            return null;
        }
    }
}
