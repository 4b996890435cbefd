package transport;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import address.SipAddress;
import address.SipUri;
import message.SipMessage;
import util.RandomHolder;

/**
 * A SIP endpoint on a local port: sends over UDP, or over TCP or TLS when its transport name says
 * so, and hands each message it receives to the transaction (by Via branch and CSeq method) or
 * the dialog (by Call-ID) that waits for it.
 */
public class UdpTransport {
    public static final ConnectionManager connections = new ConnectionManager();

    public String host;
    public int port;
    public boolean useRport = true;
    public String transportName = "udp";
    /** The outbound proxy every request goes to; the Request-URI's host when null. */
    public SipAddress serverAddress;

    private final DatagramSocket socket;
    private volatile boolean running = true;
    private final Map<String, Consumer<SipMessage>> transactions = new ConcurrentHashMap<>();
    private final Map<String, Consumer<SipMessage>> dialogs = new ConcurrentHashMap<>();

    public UdpTransport(String localIp, int port, String[] transports) {
        this(localIp, port);
        transportName = transports[0];
    }

    public UdpTransport(String localIp, int port) {
        host = localIp;
        DatagramSocket bound;
        try {
            bound = new DatagramSocket(port);
        } catch (SocketException inUse) {
            try {
                bound = new DatagramSocket();
            } catch (SocketException e) {
                throw new IllegalStateException(e);
            }
        }
        socket = bound;
        this.port = socket.getLocalPort();
        Thread receiver = new Thread(this::receive, "sip-udp-" + this.port);
        receiver.setDaemon(true);
        receiver.start();
    }

    private void receive() {
        byte[] buffer = new byte[65535];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                SipMessage message = new SipMessage(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                message.remoteHost = packet.getAddress().getHostAddress();
                message.remotePort = packet.getPort();
                dispatch(message);
            } catch (Exception e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    /** Hands a received message to its transaction, else to its dialog; drops it otherwise. */
    void dispatch(SipMessage message) {
        if (!message.hasFirstLine() || !message.hasHeader("Call-ID")) {
            return;
        }
        Consumer<SipMessage> target = null;
        if (!message.isRequest() && message.hasHeader("Via")) {
            target = transactions.get(message.getViaHeader().getParameter("branch") + " " + message.getCSeq().method);
        }
        if (target == null) {
            target = dialogs.get(message.getCallId().getValue());
        }
        if (target != null) {
            target.accept(message);
        }
    }

    public void addTransaction(String branch, Consumer<SipMessage> handler) {
        transactions.put(branch, handler);
    }

    public void removeTransaction(String branch) {
        transactions.remove(branch);
    }

    public void addDialog(String callId, Consumer<SipMessage> handler) {
        dialogs.put(callId, handler);
    }

    public void removeDialog(String callId) {
        dialogs.remove(callId);
    }

    /**
     * Sends a request to the outbound proxy (or its Request-URI's host, port 5060 by default), a
     * response back to where its request came from.
     */
    public void send(SipMessage message) throws IOException {
        String toHost;
        int toPort;
        if (!message.isRequest()) {
            toHost = message.remoteHost;
            toPort = message.remotePort;
        } else if (serverAddress != null) {
            toHost = serverAddress.host;
            toPort = serverAddress.port;
        } else {
            SipUri uri = message.getRequestLine().uri;
            toHost = uri.host;
            toPort = uri.port > 0 ? uri.port : 5060;
        }
        if (!running) {
            throw new IOException("transport halted");
        }
        byte[] data = message.toString().getBytes(StandardCharsets.UTF_8);
        if ("tcp".equalsIgnoreCase(transportName) || "tls".equalsIgnoreCase(transportName)) {
            connections.send(this, transportName.toLowerCase(), toHost, toPort, data);
        } else {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(toHost), toPort));
        }
    }

    /** Whether messages go over UDP, the one transport that retransmits. */
    public boolean isUnreliable() {
        return !"tcp".equalsIgnoreCase(transportName) && !"tls".equalsIgnoreCase(transportName);
    }

    public String newCallId() {
        return Long.toHexString(RandomHolder.RANDOM.nextLong() & Long.MAX_VALUE) + "@" + host;
    }

    public static String newBranch() {
        return "z9hG4bK" + Long.toHexString(RandomHolder.RANDOM.nextLong() & Long.MAX_VALUE);
    }

    /** "user@host:port" of this endpoint. */
    public String completeAddress(String user) {
        return user + "@" + host + ":" + port;
    }

    /** Closes the socket and the connections; nothing is received afterwards. */
    public void halt() {
        running = false;
        socket.close();
        connections.close(this);
    }
}
