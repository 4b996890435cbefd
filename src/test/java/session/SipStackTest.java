package session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import address.NameAddress;
import address.SipAddress;
import address.SipUri;
import dialog.InviteDialog;
import dialog.RequestContext;
import headers.CSeqHeader;
import message.SipMessage;
import transaction.SipTransaction;
import transaction.SipTransportListener;
import transport.SipConfig;
import transport.UdpTransport;

/** The SIP stack against a tiny UDP peer that plays the server. */
public class SipStackTest {
    private final DatagramSocket peer = newSocket();
    private final UdpTransport transport = new UdpTransport("127.0.0.1", 0);
    private final BlockingQueue<String> results = new ArrayBlockingQueue<>(10);

    private static DatagramSocket newSocket() {
        try {
            DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
            socket.setSoTimeout(3000);
            return socket;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void tearDown() {
        transport.halt();
        peer.close();
        SipConfig.retransmissionTimeout = 500;
        SipConfig.transactionTimeout = 32000;
    }

    private SipMessage receive() throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[65535], 65535);
        peer.receive(packet);
        SipMessage message = new SipMessage(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
        message.remoteHost = packet.getAddress().getHostAddress();
        message.remotePort = packet.getPort();
        return message;
    }

    private void reply(SipMessage request, String status, String headers, String body) throws Exception {
        String to = request.getHeader("To").body;
        String text = "SIP/2.0 " + status + "\r\n" + request.getVias() + "From: " + request.getHeader("From").body + "\r\n"
                + "To: " + (to.contains("tag=") ? to : to + ";tag=peer") + "\r\nCall-ID: " + request.getCallId().body + "\r\n"
                + "CSeq: " + request.getHeader("CSeq").body + "\r\n" + headers
                + "Content-Length: " + (body == null ? 0 : body.length()) + "\r\n\r\n" + (body == null ? "" : body);
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        peer.send(new DatagramPacket(data, data.length, InetAddress.getByName(request.remoteHost), request.remotePort));
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private SipSession session(String password) {
        transport.serverAddress = new SipAddress("127.0.0.1:" + peer.getLocalPort());
        return new SipSession(transport, new SipAddress("example.net"), new SipUri("alice@example.net"), new SipUri("alice@example.net"),
                "alice", password, (msg, response) -> results.add(msg + "|" + response.getCSeq().number));
    }

    /** The peer challenges once and checks the digest: 200 for the right password, 403 otherwise. */
    private String registerAgainstDigestPeer(String password) throws Exception {
        session(password).register(60);
        SipMessage first = receive();
        assertEquals("REGISTER", first.getRequestLine().method);
        assertEquals("60", first.getHeader("Expires").body);
        reply(first, "401 Unauthorized", "WWW-Authenticate: Digest realm=\"example.net\", nonce=\"n0nce\", qop=\"auth\"\r\n", null);
        SipMessage second = receive();
        String auth = second.getHeader("Authorization").body;
        String cnonce = auth.replaceAll(".*cnonce=\"([^\"]*)\".*", "$1");
        String expected = md5(md5("alice:example.net:secret") + ":n0nce:00000001:" + cnonce + ":auth:" + md5("REGISTER:sip:example.net:5060"));
        assertEquals(first.getCallId().body, second.getCallId().body);
        reply(second, auth.contains("response=\"" + expected + "\"") ? "200 OK" : "403 Forbidden", "", null);
        return results.poll(3, TimeUnit.SECONDS);
    }

    @Test
    public void registerAnswersTheDigestChallenge() throws Exception {
        assertEquals("200 OK|2", registerAgainstDigestPeer("secret"));
    }

    @Test
    public void registerWithAWrongPasswordIsRefused() throws Exception {
        assertEquals("403 Forbidden|2", registerAgainstDigestPeer("wrong"));
    }

    @Test
    public void unansweredRequestIsResentThenTimesOut() throws Exception {
        SipConfig.retransmissionTimeout = 50;
        SipConfig.transactionTimeout = 600;
        session("secret").register(60);
        int copies = 0;
        peer.setSoTimeout(1000);
        try {
            while (true) {
                receive();
                copies++;
            }
        } catch (java.net.SocketTimeoutException end) {
            // the transaction gave up
        }
        assertTrue("copies: " + copies, copies >= 4);
        assertEquals("Timeout|1", results.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void messageReportsTheSuccessResponse() throws Exception {
        RequestContext context = new RequestContext();
        context.transport = transport;
        context.remoteParty = new NameAddress(new SipUri("786101", "127.0.0.1:" + peer.getLocalPort()));
        context.localParty = new NameAddress(new SipUri("me@127.0.0.1"));
        context.callId = transport.newCallId();
        SipMessage request = context.newRequest("MESSAGE");
        request.setHeader(new CSeqHeader("OPCODE"));
        request.setBody("text/plain", "opcode");
        new SipTransaction(transport, request, new SipTransportListener() {
            public void onFailureResponse(SipTransaction t, SipMessage r) { results.add("other " + r.getStatus()); }
            public void onSuccessResponse(SipTransaction t, SipMessage r) { results.add(r.getHeader("balance").body); }
            public void onProvisionalResponse(SipTransaction t, SipMessage r) { results.add("provisional"); }
            public void onSendFailed(SipTransaction t) { results.add("failed"); }
        }).start();
        SipMessage received = receive();
        assertEquals("OPCODE", received.getHeader("Subject").body);
        assertEquals("opcode", received.getBody());
        reply(received, "100 Trying", "", null);
        reply(received, "200 OK", "balance: 12.50\r\n", null);
        assertEquals("provisional", results.poll(3, TimeUnit.SECONDS));
        assertEquals("12.50", results.poll(3, TimeUnit.SECONDS));
    }

    private SipCall call() {
        SipCall call = new SipCall(transport, new NameAddress(new SipUri("alice@127.0.0.1")), transport.port, "127.0.0.1",
                (c, code, reason, body) -> results.add(code + " " + reason + (body != null ? " sdp" : "")));
        call.dialog = new InviteDialog(transport, "127.0.0.1", peer.getLocalPort(), call);
        SipMessage invite = new RequestContext() {{
            transport = SipStackTest.this.transport;
            remoteParty = new NameAddress(new SipUri("5551234", "example.net"));
            localParty = new NameAddress(new SipUri("alice@example.net"));
            callId = transport.newCallId();
            localTag = "123456789012";
        }}.newRequest("INVITE");
        invite.setBody("application/sdp", "v=0\r\nm=audio 4000 RTP/AVP 18\r\n");
        call.dialog.invite(invite);
        call.changeState(2);
        return call;
    }

    @Test
    public void inviteIsCancelledBeforeTheAnswer() throws Exception {
        SipCall call = call();
        SipMessage invite = receive();
        reply(invite, "180 Ringing", "", null);
        assertEquals("180 Ringing", results.poll(3, TimeUnit.SECONDS));
        call.dialog.cancel();
        SipMessage cancel = receive();
        assertEquals("CANCEL", cancel.getRequestLine().method);
        assertEquals(invite.getViaHeader().getParameter("branch"), cancel.getViaHeader().getParameter("branch"));
        reply(cancel, "200 OK", "", null);
        reply(invite, "487 Request Terminated", "", null);
        SipMessage ack = receive();
        assertEquals("ACK", ack.getRequestLine().method);
        assertEquals("487 Request Terminated", results.poll(3, TimeUnit.SECONDS));
        assertTrue(call.isState(9));
    }

    @Test
    public void answeredInviteIsAcknowledgedAndEndedByBye() throws Exception {
        SipCall call = call();
        SipMessage invite = receive();
        reply(invite, "200 OK", "Contact: <sip:peer@127.0.0.1:" + peer.getLocalPort() + ">\r\nContent-Type: application/sdp\r\n", "v=0\r\nm=audio 5000 RTP/AVP 18\r\n");
        assertEquals("200 OK sdp", results.poll(3, TimeUnit.SECONDS));
        assertTrue(call.isState(6));
        SipMessage ack = receive();
        assertEquals("ACK", ack.getRequestLine().method);
        assertEquals("tag=peer", ack.getHeader("To").body.replaceAll(".*;", ""));
        call.dialog.bye();
        SipMessage bye = receive();
        assertEquals("BYE", bye.getRequestLine().method);
        assertEquals(2, bye.getCSeq().number);
        assertEquals("0 Call Closed", results.poll(3, TimeUnit.SECONDS));
    }
}
