package transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import message.SipMessage;

/**
 * The open TCP and TLS connections of the transports, one per transport and remote address; each
 * reads the messages that arrive on it and hands them to its transport.
 */
public class ConnectionManager {
    private final Map<String, Socket> sockets = new HashMap<>();

    /** Sends on the connection of this transport to host:port, opened on first use. */
    public void send(UdpTransport owner, String proto, String host, int port, byte[] data) throws IOException {
        Socket socket;
        String key = owner.port + ">" + proto + ":" + host + ":" + port;
        synchronized (sockets) {
            socket = sockets.get(key);
            if (socket == null || socket.isClosed()) {
                socket = "tls".equals(proto) ? SSLSocketFactory.getDefault().createSocket(host, port) : new Socket(host, port);
                sockets.put(key, socket);
                final Socket reading = socket;
                Thread reader = new Thread(() -> read(owner, reading, host, port), "sip-" + proto);
                reader.setDaemon(true);
                reader.start();
            }
        }
        socket.getOutputStream().write(data);
        socket.getOutputStream().flush();
    }

    /** Reads "headers CRLF CRLF body" frames, the body being Content-Length bytes long. */
    private void read(UdpTransport owner, Socket socket, String host, int port) {
        try {
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int c, last = 0;
            while ((c = in.read()) >= 0) {
                head.write(c);
                last = (last << 8) | c;
                if (last != 0x0D0A0D0A) {
                    continue;
                }
                String text = head.toString(StandardCharsets.UTF_8.name());
                head.reset();
                if (text.trim().isEmpty()) {
                    continue;
                }
                SipMessage message = new SipMessage(text);
                int length = message.hasHeader("Content-Length") ? Integer.parseInt(message.getHeader("Content-Length").body) : 0;
                byte[] body = new byte[length];
                for (int n = 0; n < length; ) {
                    int r = in.read(body, n, length - n);
                    if (r < 0) {
                        return;
                    }
                    n += r;
                }
                message.body = length == 0 ? null : new String(body, StandardCharsets.UTF_8);
                message.remoteHost = host;
                message.remotePort = port;
                owner.dispatch(message);
            }
        } catch (IOException ignored) {
        }
    }

    /** Closes every connection of this transport. */
    public void close(UdpTransport owner) {
        synchronized (sockets) {
            for (Iterator<Map.Entry<String, Socket>> it = sockets.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Socket> entry = it.next();
                if (entry.getKey().startsWith(owner.port + ">")) {
                    try {
                        entry.getValue().close();
                    } catch (IOException ignored) {
                    }
                    it.remove();
                }
            }
        }
    }
}
