package com.prirara.zeo.service;

/** The account and media settings the service and the call classes share (one per process). */
public final class ServiceInstance {
    private static final ServiceInstance instance = new ServiceInstance();

    public String accountId, authId, authName, outboundProxy, localProxy;
    /** The SIP transport ("udp", "tcp", "tls") of the account; the registrar binds it. */
    public String transport = "udp";
    public String serverDomain, serverSettings, operatorCode;
    public Object session;
    public String sipUser, codecInfo, decoderConfig, mediaEncryption, opCode;
    public String packetTimeRange, mediaPacketTime, bluetoothTarget;
    public int port, packetTime, mediaPort, dtmfPayloadType, vocoderRate, packetLostRate, isacFrameSize;
    public int localRtpPort, audioPayloadType;
    public boolean useCng, transportTcp, inviteEnabled;

    public static ServiceInstance getInstance() {
        return instance;
    }
}
