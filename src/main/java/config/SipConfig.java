package config;

import java.util.Arrays;
import java.util.List;

/** The SIP account screen's transports: numbers 1..3 stand for udp, tcp and tls. */
public final class SipConfig {
    private static final List<String> TRANSPORTS = Arrays.asList("udp", "tcp", "tls");

    /** The transport number as the index 0..2 of its radio button. */
    public static int transportIndex(int transport) {
        return transport - 1;
    }

    public static int transportNumber(String name) {
        return TRANSPORTS.indexOf(name) + 1;
    }

    public static String transportName(int number) {
        return TRANSPORTS.get(number - 1);
    }
}
