package address;

/**
 * A network target "host[:port]" (port 5060 when none is given).
 */
public class SipAddress {
    public final String host;
    public final int port;

    public SipAddress(String hostPort) {
        hostPort = hostPort.trim();
        int colon = hostPort.lastIndexOf(':');
        host = colon < 0 ? hostPort : hostPort.substring(0, colon);
        port = colon < 0 ? 5060 : Integer.parseInt(hostPort.substring(colon + 1).trim());
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
