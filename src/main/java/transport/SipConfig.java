package transport;

/**
 * Settings of the SIP stack: header values it writes and its transaction timers (milliseconds).
 */
public final class SipConfig {
    /** The Expires value of a new request. */
    public static int expires = 3600;
    /** The User-Agent of a request, none when null. */
    public static String requestExtension = null;
    /** Tag every response to a dialog-creating request, not only 2xx. */
    public static boolean tagAllResponses = false;
    /** The Server header of a response, none when null. */
    public static String responseExtension = null;
    /** T1, T2 and the transaction timeout (64 x T1). */
    public static long retransmissionTimeout = 500, maxRetransmissionTimeout = 4000, transactionTimeout = 32000;
}
