package sshtunnel;

import com.jcraft.jsch.Session;

/** The SSH tunnel session the service closes when it stops. */
public final class SshTunnel {
    public static Session session;
}
