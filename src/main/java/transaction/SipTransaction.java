package transaction;

import java.io.IOException;

import message.SipMessage;
import transport.SipConfig;
import transport.UdpTransport;

/**
 * A client transaction: sends a request, resends it over UDP (after T1, doubling up to T2) until a
 * response comes, and reports the responses, or a timeout after 64 x T1. An INVITE stops resending
 * and timing out at its first provisional response.
 */
public class SipTransaction {
    public final UdpTransport transport;
    public final SipMessage request;
    private final SipTransportListener listener;
    private final String branch;
    private boolean provisional, done;

    public SipTransaction(UdpTransport transport, SipMessage request, SipTransportListener listener) {
        this.transport = transport;
        this.request = request;
        this.listener = listener;
        this.branch = request.getViaHeader().getParameter("branch") + " " + request.getRequestLine().method;
    }

    public void start() {
        transport.addTransaction(branch, this::onReceived);
        try {
            transport.send(request);
        } catch (IOException e) {
            fail();
            return;
        }
        Thread timer = new Thread(this::retransmit, "sip-transaction");
        timer.setDaemon(true);
        timer.start();
    }

    private void retransmit() {
        long deadline = System.currentTimeMillis() + SipConfig.transactionTimeout;
        long interval = SipConfig.retransmissionTimeout;
        boolean invite = "INVITE".equals(request.getRequestLine().method);
        while (true) {
            synchronized (this) {
                long now = System.currentTimeMillis();
                if (done || (invite && provisional)) {
                    return;
                }
                if (now >= deadline) {
                    break;
                }
                try {
                    wait(Math.min(interval, deadline - now));
                } catch (InterruptedException e) {
                    return;
                }
                if (done || (invite && provisional)) {
                    return;
                }
                if (System.currentTimeMillis() >= deadline) {
                    break;
                }
                interval = provisional ? SipConfig.maxRetransmissionTimeout : Math.min(interval * 2, SipConfig.maxRetransmissionTimeout);
            }
            if (transport.isUnreliable()) {
                try {
                    transport.send(request);
                } catch (IOException e) {
                    break;
                }
            }
        }
        fail();
    }

    private void onReceived(SipMessage response) {
        int code = response.getStatusCode();
        synchronized (this) {
            if (done) {
                return;
            }
            if (code >= 200) {
                done = true;
                transport.removeTransaction(branch);
            } else {
                provisional = true;
            }
            notifyAll();
        }
        if (code < 200) {
            listener.onProvisionalResponse(this, response);
        } else if (code < 300) {
            listener.onSuccessResponse(this, response);
        } else {
            listener.onFailureResponse(this, response);
        }
    }

    private void fail() {
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            transport.removeTransaction(branch);
            notifyAll();
        }
        listener.onSendFailed(this);
    }
}
