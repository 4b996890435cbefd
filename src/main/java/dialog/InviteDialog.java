package dialog;

import java.io.IOException;
import java.util.Collections;
import java.util.Vector;
import java.util.logging.Logger;

import address.NameAddress;
import address.SipAddress;
import headers.AddressHeader;
import headers.CSeqHeader;
import headers.GenericHeader;
import headers.RequestLine;
import message.ReasonPhrases;
import message.SipMessage;
import session.SipCall;
import transaction.SipTransaction;
import transaction.SipTransportListener;
import transport.UdpTransport;

/**
 * The dialog of an outgoing INVITE: sends it, acknowledges its final response, and ends the call
 * by CANCEL (before the answer) or BYE; answers the far end's BYE.
 */
public class InviteDialog extends RequestContext implements SipTransportListener {
    private static final Logger LOG = Logger.getLogger("sip");
    private static final SipTransportListener IGNORE = new SipTransportListener() {
        public void onFailureResponse(SipTransaction t, SipMessage r) {}
        public void onSuccessResponse(SipTransaction t, SipMessage r) {}
        public void onProvisionalResponse(SipTransaction t, SipMessage r) {}
        public void onSendFailed(SipTransaction t) {}
    };

    private final SipCall call;
    public boolean withSdp = true;
    private SipMessage invite, lastRequest, ack;
    private boolean answered;

    public InviteDialog(UdpTransport provider, SipCall call) {
        this.transport = provider;
        this.call = call;
    }

    /** Sends every request of the call to that outbound host and port. */
    public InviteDialog(UdpTransport provider, String outboundAddress, int outboundPort, SipCall call) {
        this(provider, call);
        provider.serverAddress = new SipAddress(outboundAddress + ":" + outboundPort);
    }

    public void log(int level, String text) {
        LOG.fine(text);
    }

    public void invite(SipMessage request) {
        invite = request;
        callId = request.getCallId().getValue();
        AddressHeader from = request.getFrom();
        localParty = from.getAddress();
        localTag = from.getParameter("tag");
        remoteParty = request.getTo().getAddress();
        localSequence = request.getCSeq().number;
        secure = request.getRequestLine().uri.secure;
        if (request.hasHeader("Contact")) {
            localContact = new NameAddress(request.getHeader("Contact").body);
        }
        transport.addDialog(callId, this::onRequest);
        new SipTransaction(transport, request, this).start();
    }

    /** Stops the INVITE before it is answered. */
    public void cancel() {
        if (invite == null || answered) {
            return;
        }
        new SipTransaction(transport, inviteTransactionRequest("CANCEL", invite.getTo()), IGNORE).start();
    }

    /** CANCEL, or the ACK of a refused INVITE: the INVITE's Via branch, Call-ID and CSeq number. */
    private SipMessage inviteTransactionRequest(String method, AddressHeader to) {
        SipMessage request = new SipMessage();
        request.setRequestLine(new RequestLine(method, invite.getRequestLine().uri));
        request.addHeader("Via: " + invite.getVias().getFirst() + "\r\n", true);
        request.setHeader(new GenericHeader(70, 1));
        request.setHeader(to);
        request.setHeader(invite.getFrom());
        request.setHeader(invite.getCallId());
        request.setHeader(new CSeqHeader(method, invite.getCSeq().number));
        request.setBody(null, null);
        return request;
    }

    /** Ends the answered call. */
    public void bye() {
        if (!answered) {
            return;
        }
        new SipTransaction(transport, newRequest("BYE"), IGNORE).start();
        transport.removeDialog(callId);
        call.onStatus(0, "Call Closed", null);
    }

    /** Answers the last request the far end sent in this dialog. */
    public void respond(int code, String reason, String body) {
        SipMessage request = lastRequest != null ? lastRequest : invite;
        SipMessage response = new SipMessage();
        response.text = "SIP/2.0 " + code + " " + (reason != null ? reason : ReasonPhrases.forCode(code)) + "\r\n";
        response.addHeader(request.getVias().toString(), false);
        response.setHeader(request.getFrom());
        response.setHeader(request.getTo());
        response.setHeader(request.getCallId());
        response.setHeader(request.getCSeq());
        response.setBody("application/sdp", body);
        response.remoteHost = request.remoteHost;
        response.remotePort = request.remotePort;
        send(response);
    }

    private void send(SipMessage message) {
        try {
            transport.send(message);
        } catch (IOException e) {
            log(1, e.toString());
        }
    }

    /** A request of the far end, or a repeated 2xx that the ACK has to answer again. */
    private void onRequest(SipMessage message) {
        if (!message.isRequest()) {
            if (ack != null && message.getStatusCode() < 300) {
                send(ack);
            }
            return;
        }
        lastRequest = message;
        if ("BYE".equals(message.getRequestLine().method)) {
            respond(200, null, null);
            transport.removeDialog(callId);
            call.onStatus(0, "bye", null);
        }
    }

    private void confirm(SipMessage response) {
        remoteTag = response.getTo().getParameter("tag");
        remoteParty = response.getTo().getAddress();
    }

    @Override
    public void onProvisionalResponse(SipTransaction transaction, SipMessage response) {
        call.onStatus(response.getStatusCode(), reason(response), response.getBody());
    }

    @Override
    public void onSuccessResponse(SipTransaction transaction, SipMessage response) {
        answered = true;
        confirm(response);
        if (response.hasHeader("Contact")) {
            remoteTarget = new NameAddress(response.getHeader("Contact").body);
        }
        Vector routes = response.getRecordRoutes().entries;
        Collections.reverse(routes);
        routeSet = routes;
        ack = newRequest("ACK");
        send(ack);
        call.onStatus(response.getStatusCode(), reason(response), response.getBody());
    }

    /** A refused INVITE: acknowledged in its own transaction (same branch). */
    @Override
    public void onFailureResponse(SipTransaction transaction, SipMessage response) {
        send(inviteTransactionRequest("ACK", response.getTo()));
        transport.removeDialog(callId);
        call.onStatus(response.getStatusCode(), reason(response), null);
    }

    @Override
    public void onSendFailed(SipTransaction transaction) {
        transport.removeDialog(callId);
        call.onStatus(408, "Request Timeout", null);
    }

    private static String reason(SipMessage response) {
        return response.getStatus().substring(4);
    }
}
