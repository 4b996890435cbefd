package app.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialerHelperTest {
    @Test
    public void bothPatternsAcceptTheSameHostPortAnswers() {
        for (String ok : new String[]{"127.0.0.1:5060", "sip.acmevoice.example:3008"}) {
            assertTrue(DialerHelper.hostPortPattern.matcher(ok).matches());
            assertTrue(DialerHelper.ipPortPattern.matcher(ok).matches());
        }
        for (String bad : new String[]{"127.0.0.1", "[\"127.0.0.1:5060\"]", "ka,op.example", "service not reachable !"}) {
            assertFalse(DialerHelper.ipPortPattern.matcher(bad).matches());
        }
    }

    @Test
    public void jsonTestTakesObjectsAndArraysOnly() {
        assertTrue(DialerHelper.isValidJson("{\"Answer\":[{\"data\":\"x\"}]}"));
        assertTrue(DialerHelper.isJson("[\"12.50\"]"));
        assertFalse(DialerHelper.isValidJson("127.0.0.1:5060"));
        assertEquals("[{\"desc\":\"24 hour support\",\"n\":1}]", DialerHelper.removeUnquotedSpaces("[ {\"desc\": \"24 hour support\", \"n\": 1} ]"));
    }

    @Test
    public void transportComesFromTheOperatorSettingsPerNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        DialerHelper.applyAccountSettings();
        assertEquals("udp", DialerHelper.getTransportFor("wifi"));
        app.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE).edit()
                .putString(DialerHelper.TRANSPORT_KEY, "{\"dudata\":\"tcp\",\"etdata\":\"tls\",\"wifi\":\"udp\"}").commit();
        assertEquals("tcp", DialerHelper.getTransportFor("dudata"));
        assertEquals("tls", DialerHelper.getTransportFor("etdata"));
    }

    @Test
    public void permissionCheckAsksWithCode106UntilAllThreeAreGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(DialerHelper.checkPermissions(activity, activity));
        assertEquals(106, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        assertTrue(DialerHelper.checkPermissions(activity, activity));
    }

    @Test
    public void udpBalanceRequestSendsTheAccountQueryAndReadsTheAnswer() throws Exception {
        try (DatagramSocket server = new DatagramSocket(0)) {
            Thread peer = new Thread(() -> {
                try {
                    DatagramPacket query = new DatagramPacket(new byte[100], 100);
                    server.receive(query);
                    String text = new String(query.getData(), 0, query.getLength(), StandardCharsets.UTF_8);
                    byte[] answer = (text.equals("alice,secret") ? "12.50" : "unknown").getBytes(StandardCharsets.UTF_8);
                    server.send(new DatagramPacket(answer, answer.length, query.getSocketAddress()));
                } catch (Exception ignored) {
                }
            });
            peer.start();
            assertEquals("12.50", DialerHelper.request("udp", "alice,secret", "127.0.0.1", server.getLocalPort()));
        }
    }
}
