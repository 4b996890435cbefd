package sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import address.NameAddress;
import address.SipUri;
import app.hash.ByteMixer;
import dialog.RequestContext;
import headers.RouteEntry;
import message.SipMessage;
import sdp.SessionDescription;
import transport.UdpTransport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 22: the SIP factory of SipMessageUtils, each message read back as the text that goes on the wire. */
public class SipMessageUtilsFactoryTest {
    private static final NameAddress ALICE = new NameAddress(new SipUri("alice", "example.org"));
    private static final NameAddress BOB = new NameAddress(new SipUri("bob", "example.org"));
    private static final String LOCAL_SDP = "v=0\r\no=alice 1 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
            + "m=audio 4000 RTP/AVP 0 18 101\r\na=rtpmap:0 PCMU/8000\r\na=rtpmap:18 G729/8000\r\na=fmtp:18 annexb=no\r\na=rtpmap:101 telephone-event/8000\r\na=sendrecv\r\n"
            + "m=video 4002 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n";
    private static UdpTransport transport;

    @BeforeClass
    public static void bind() {
        transport = new UdpTransport("127.0.0.1", 0);
    }

    @AfterClass
    public static void halt() {
        transport.halt();
    }

    private static SipMessage wire(SipMessage message) {
        return new SipMessage(message.toString());
    }

    private static String firstLine(SipMessage message) {
        return message.text.substring(0, message.text.indexOf("\r\n"));
    }

    private static RequestContext dialog() {
        RequestContext context = new RequestContext();
        context.remoteParty = BOB;
        context.localParty = ALICE;
        context.remoteTarget = new NameAddress("<sip:bob@phone.example.org:5070>");
        context.transport = transport;
        context.callId = "call-1";
        context.localTag = "a1";
        context.remoteTag = "b2";
        context.localSequence = 4;
        return context;
    }

    @Test
    public void inviteMessageInDialogRequestResponseAndSdpAnswer() {
        SipMessage invite = wire(SipMessageUtils.createInvite(transport, BOB.uri, BOB, ALICE, null, LOCAL_SDP));
        assertEquals("INVITE sip:bob@example.org SIP/2.0", firstLine(invite));
        assertTrue(invite.getViaHeader().body.matches("SIP/2\\.0/UDP 127\\.0\\.0\\.1:" + transport.port + ";rport;branch=z9hG4bK\\w+"));
        assertEquals("70", invite.getHeader("Max-Forwards").body);
        assertEquals("<sip:bob@example.org>", invite.getTo().body);
        assertTrue(invite.getFrom().body.matches("<sip:alice@example\\.org>;tag=\\d{12}"));
        assertEquals("1 INVITE", invite.getHeader("CSeq").body);
        assertEquals("<sip:127.0.0.1:" + transport.port + ">", invite.getHeader("Contact").body);
        assertEquals("application/sdp", invite.getHeader("Content-Type").body);
        assertEquals(LOCAL_SDP, invite.getBody());

        SipMessage message = wire(SipMessageUtils.createMessage(transport, BOB, ALICE, "OPCODE", "opcode"));
        assertEquals("MESSAGE sip:bob@example.org SIP/2.0", firstLine(message));
        assertEquals("OPCODE", message.getHeader("Subject").body);
        assertEquals("1 MESSAGE", message.getHeader("CSeq").body);
        assertEquals("text/plain", message.getHeader("Content-Type").body);
        assertEquals("opcode", message.getBody());
        assertFalse(message.hasHeader("Contact"));

        SipMessage bye = wire(SipMessageUtils.createInDialogRequest(dialog(), "BYE"));
        assertEquals("BYE sip:bob@phone.example.org:5070 SIP/2.0", firstLine(bye));
        assertEquals("5 BYE", bye.getHeader("CSeq").body);
        assertEquals("<sip:bob@example.org>;tag=b2", bye.getTo().body);
        assertEquals("<sip:alice@example.org>;tag=a1", bye.getFrom().body);
        assertEquals("call-1", bye.getCallId().body);

        NameAddress contact = new NameAddress("<sip:bob@127.0.0.1:5080>");
        SipMessage ok = wire(SipMessageUtils.createResponse(invite, 200, contact));
        assertEquals("SIP/2.0 200 OK", firstLine(ok));
        assertEquals(invite.getViaHeader().body, ok.getViaHeader().body);
        assertEquals("<sip:bob@example.org>;tag=" + SipMessageUtils.toHex(new ByteMixer(invite.toString()).digest()), ok.getTo().body);
        assertEquals(invite.getFrom().body, ok.getFrom().body);
        assertEquals(invite.getCallId().body, ok.getCallId().body);
        assertEquals("1 INVITE", ok.getHeader("CSeq").body);
        assertEquals(contact.toString(), ok.getHeader("Contact").body);
        assertNull(ok.getBody());

        String remote = "v=0\r\no=bob 2 2 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                + "m=audio 5000 RTP/SAVP 18 8 0\r\na=rtpmap:18 G729/8000\r\n";
        SessionDescription answer = SipMessageUtils.intersectMedia(new SessionDescription(LOCAL_SDP), new SessionDescription(remote));
        assertEquals("v=0\r\no=alice 1 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                + "m=audio 4000 RTP/AVP 18 0\r\na=rtpmap:18 G729/8000\r\na=fmtp:18 annexb=no\r\na=rtpmap:0 PCMU/8000\r\n", answer.toString());
    }

    @Test
    public void theTransportNameComesFromASecureDialogOrUriThenTheUriParameter() {
        assertTrue(SipMessageUtils.createInvite(transport, new SipUri("sips:bob@example.org"), BOB, ALICE, null, null).toString().contains("Via: SIP/2.0/TLS "));
        assertTrue(SipMessageUtils.createInvite(transport, new SipUri("sip:bob@example.org;transport=tcp"), BOB, ALICE, null, null).toString().contains("Via: SIP/2.0/TCP "));
        RequestContext secure = dialog();
        secure.secure = true;
        assertTrue(SipMessageUtils.createInDialogRequest(secure, "BYE").toString().contains("Via: SIP/2.0/TLS "));
    }

    @Test
    public void ackAndCancelKeepTheSequenceAndAStrictRouterBecomesTheRequestUri() {
        RequestContext context = dialog();
        assertEquals("4 ACK", wire(SipMessageUtils.createInDialogRequest(context, "ACK")).getHeader("CSeq").body);
        assertEquals(4, context.localSequence);
        context.routeSet = new Vector();
        context.routeSet.addElement(new RouteEntry("<sip:proxy.example.org;lr>"));
        SipMessage loose = wire(SipMessageUtils.createInDialogRequest(context, "INFO"));
        assertEquals("INFO sip:bob@phone.example.org:5070 SIP/2.0", firstLine(loose));
        assertEquals("<sip:proxy.example.org;lr>", loose.getHeader("Route").body);
        context.routeSet.setElementAt(new RouteEntry("<sip:proxy.example.org>"), 0);
        SipMessage strict = wire(SipMessageUtils.createInDialogRequest(context, "INFO"));
        assertEquals("INFO sip:proxy.example.org SIP/2.0", firstLine(strict));
        assertEquals("<sip:bob@phone.example.org:5070>", strict.getHeader("Route").body);
        assertEquals("6 INFO", strict.getHeader("CSeq").body);
    }

    @Test
    public void onlyA2xxToANewDialogGetsAToTagAndRecordRouteStaysWithin180To299() {
        String text = SipMessageUtils.createInvite(transport, BOB.uri, BOB, ALICE, null, null).toString();
        SipMessage invite = new SipMessage(text.replace("Max-Forwards: 70\r\n", "Max-Forwards: 70\r\nRecord-Route: <sip:proxy.example.org;lr>\r\n"));
        SipMessage ringing = wire(SipMessageUtils.createResponse(invite, 180, null));
        assertFalse(ringing.getTo().hasParameter("tag"));
        assertEquals("<sip:proxy.example.org;lr>", ringing.getHeader("Record-Route").body);
        SipMessage busy = wire(SipMessageUtils.createResponse(invite, 486, null));
        assertEquals("SIP/2.0 486 Busy Here", firstLine(busy));
        assertFalse(busy.hasHeader("Record-Route"));
        assertEquals(wire(SipMessageUtils.createResponse(invite, 200, null)).getTo().body, wire(SipMessageUtils.createResponse(invite, 200, null)).getTo().body);
        SipMessage message = SipMessageUtils.createMessage(transport, BOB, ALICE, "BALANCE", "balance");
        assertFalse(wire(SipMessageUtils.createResponse(message, 200, null)).getTo().hasParameter("tag"));
    }
}
