package app.dialer;

/** What the app learns about the network and the session it runs on. */
public final class NetworkInfo2 {
    public static NetworkInfo2 instance;
    /** How the login was started: 1 = a click, 2 = a programmatic submit. */
    public int port;
    /** The ad switch of the settings fetch (isadsfrom_oms). */
    public boolean enabled;
    public String countryCode;
    public String operatorName;
    public String natIp;
    public String outIp;
    public String mediaIp;
    /** The public IP / ASN info. */
    public String networkType;
    public int callMode;
}
