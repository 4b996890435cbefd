package com.prirara.zeo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import com.prirara.zeo.ui.CallLandingActivity_SIP;

import app.rtp2.DirectRtpStream;
import app.rtp2.PacketReceiver;

import sipipc.SipServiceInterface;
import stubs.server.OperatorServer;
import stubs.server.SipText;

/** Jobs 14 (media, far-end hang-up) and 15 through SipService's binder, against the operator server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SipServiceCallTest {
    private final BlockingQueue<Intent> broadcasts = new LinkedBlockingQueue<>();
    private final AtomicInteger played = new AtomicInteger();
    private OperatorServer server;
    private SipService service;
    private SipServiceInterface binder;

    @Before
    public void setUp() {
        // What a fresh process holds: no call session, no transport profile.
        SipService.callSession = null;
        ServiceInstance.getInstance().serverSettings = null;
        // The microphone: a 20 ms frame of a tone per read, as a device paces it.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (i * 300);
                }
                return size;
            }
        });
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        service = Robolectric.buildService(SipService.class).create().get();
        binder = SipServiceInterface.SipServiceStub.asInterface(service.onBind(new Intent()));
        service.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.prirara.ua.incallreceiver"), Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() throws Exception {
        binder.reset();
        binder.shutdown();
        if (server != null) {
            server.close();
        }
    }

    private void dial(OperatorServer operator) throws Exception {
        server = operator.account("alice", "secret").start();
        binder.configureAccount("alice", "secret", "786101", "", server.sipAddress(), "127.0.0.1", "4101", "udp", "wifi", "kam");
        binder.connect("5551234");
    }

    /** The next call-status broadcast with this key (SIG_CALL_STATUS). */
    private Intent awaitKey(int key) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = broadcasts.poll();
            if (intent == null) {
                Thread.sleep(20);
            } else if (intent.getIntExtra("SIG_CALL_STATUS", 0) == key) {
                assertEquals(3023, intent.getIntExtra("Signal_type", 0));
                return intent;
            }
        }
        throw new AssertionError("no call status " + key);
    }

    @Test
    public void outgoingCallRingsIsAnsweredCarriesVoiceAndEndsByBye() throws Exception {
        dial(new OperatorServer().ringFor(300));
        assertEquals("Session in progress", awaitKey(3014).getStringExtra("sig_reason"));
        Intent connected = awaitKey(3015);
        assertEquals(3015, connected.getIntExtra("sig_status", 0));
        assertEquals("Connected", connected.getStringExtra("sig_reason"));
        assertTrue(connected.getStringExtra("media_ip").startsWith("127.0.0.1:"));
        assertTrue(binder.isRegistered());
        assertTrue(binder.getUptime() > 0);

        SipText invite = server.received("INVITE").get(0);
        assertEquals("sip:5551234@127.0.0.1", invite.requestUri());
        assertEquals("786101", invite.header("opcode"));
        assertEquals("001:ccxxxx+pt" + SipService.callSession.packetTime + ":151:786101:4101", invite.header("mparam"));
        assertEquals("151", invite.header("setid"));
        assertTrue(invite.body.contains("RTP/AVP 18"));

        // The stand-in echoes the call's RTP: what comes back is played.
        for (long end = System.currentTimeMillis() + 3000; played.get() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertTrue(played.get() > 0);

        binder.reset();
        Intent ended = awaitKey(3026);
        assertEquals("Call Closed", ended.getStringExtra("sig_reason"));
        assertEquals(1, server.received("BYE").size());
        assertFalse(binder.isRegistered());
    }

    @Test
    public void farEndHangUpEndsTheCall() throws Exception {
        dial(new OperatorServer());
        awaitKey(3015);
        server.hangUp();
        assertEquals("bye", awaitKey(3026).getStringExtra("sig_reason"));
    }

    /** Job 15: the uri picks the stream; it sends voice frames to the peer and plays what comes back. */
    private void directCall(String uri, String profile) throws Exception {
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            peer.setSoTimeout(3000);
            binder.sendMessage(peer.getLocalPort(), "127.0.0.1", uri, "786101", 0);
            int frames = 0;
            while (frames < 3) {
                DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
                peer.receive(packet);
                if (packet.getData()[0] != (byte) 0x80) {
                    assertEquals(0, packet.getLength() % 20);
                    frames++;
                }
                byte[] frame = new byte[40];
                frame[0] = 5;
                peer.send(new DatagramPacket(frame, frame.length, packet.getSocketAddress()));
            }
            for (long end = System.currentTimeMillis() + 3000; played.get() == 0 && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
            assertTrue(played.get() > 0);
            assertEquals(profile, ServiceInstance.getInstance().serverSettings);
            binder.setMuted(true);
            assertTrue(((AudioManager) service.getSystemService(Context.AUDIO_SERVICE)).isMicrophoneMute());
            // the ongoing notification opens this call's screen
            Intent open = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
            assertEquals(CallLandingActivity_SIP.class.getName(), open.getComponent().getClassName());
            Robolectric.buildActivity(CallLandingActivity_SIP.class, open).setup();
        }
    }

    @Test
    public void directMediaCallStreamsVoice() throws Exception {
        directCall("usp:cxxxxx0001", "usp:001:ccxxxx:16:151");
    }

    @Test
    public void queuedMediaCallStreamsVoice() throws Exception {
        directCall("unp:cxxxxx0001", "unp:001:ccxxxx:16:151");
    }

    /** An operator whose packets carry a 12-byte header: the peer's short filler packet does not stop the voice after it. */
    @Test
    public void aFillerPacketLeavesTheHeaderOperatorsReceiverRunning() throws Exception {
        ServiceInstance.getInstance().operatorCode = "nnrrsg0001";
        DirectRtpStream call = new DirectRtpStream(service, "127.0.0.1", 9, 0, null);
        call.audioTrack.play();
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress()); DatagramSocket peer = new DatagramSocket()) {
            new PacketReceiver(socket, call).start();
            peer.send(new DatagramPacket(new byte[5], 5, socket.getLocalSocketAddress()));
            peer.send(new DatagramPacket(new byte[52], 52, socket.getLocalSocketAddress()));
            for (long end = System.currentTimeMillis() + 3000; played.get() == 0 && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
        }
        assertTrue(played.get() > 0);
    }
}
