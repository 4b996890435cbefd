package org.zoolu.net;

/**
 * The service sets {@link #b} true before the operator's MESSAGE requests and for operator
 * accounts, false for plain SIP accounts; what it changes on the wire is not known.
 */
public final class UdpSocket {
    public static boolean b;
}
