package headers;

/** A Via value "SIP/2.0/UDP host:port" with its parameters. */
public class ViaHeader extends Header {
    public ViaHeader(int port, String transport, String host) {
        super("Via", "SIP/2.0/" + transport.toUpperCase() + " " + host + ":" + port);
    }

    public ViaHeader(String body) {
        super("Via", body);
    }
}
