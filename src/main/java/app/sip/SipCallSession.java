package app.sip;

import android.content.Context;

import com.prirara.zeo.service.ServiceInstance;
import com.prirara.zeo.sip.SipCallBack;

import java.util.Arrays;

import address.NameAddress;
import address.SipAddress;
import address.SipUri;
import app.dialer.DialerHelper;
import app.dialer.NetworkHelper;
import app.rtp.RtpCall;
import call.CallBase;
import codec.Codec;
import codec.CodecRegistry;
import sdp.MediaDescription;
import sdp.SessionDescriptor;
import session.SipCall;
import session.SipCallListener;
import transport.UdpTransport;

/**
 * The outgoing SIP call of SipService.connect: its transport to the outbound address, the local
 * party and SDP offer, and the listener of the call. Each INVITE response goes to the callback as
 * key and status: 3014 while in progress, 3015 when answered (the media starts), 3026 at the end
 * (with the final SIP code as status, or 3026 for a BYE).
 */
public final class SipCallSession implements SipCallListener {
    public static UdpTransport sipClient;

    public final Context context;
    public final SipCallBack callback;
    public final NameAddress localUri;
    /** The SIP host, the opcode (opcode: header), the carrier code (nc: header). */
    public final String domain, transport, carrierCode;
    /** The transport profile "transport:001:code:16:151" (ServiceInstance.serverSettings). */
    public final String transportProfile;
    public final String localIp;
    public final int localSipPort, localRtpPort;
    public String localSdp, localPort = "4101", mediaIp = "";
    public int packetTime = 20;
    public SipCall activeCall;
    public boolean muted, speakerOn;
    public CallBase mediaSession;

    public SipCallSession(String user, String password, String sipHost, String activeIp, String opcode, SipCallBack callback, Context context) {
        this.context = context;
        this.callback = callback;
        String selected = ServiceInstance.getInstance().transport;
        sipClient = new UdpTransport(NetworkHelper.getLocalIpAddress(), DialerHelper.nextPort(),
                new String[]{Arrays.asList(SipRegistrar.transports).contains(selected) ? selected : "udp"});
        sipClient.serverAddress = new SipAddress(activeIp);
        localIp = sipClient.host;
        localSipPort = sipClient.port;
        localRtpPort = DialerHelper.nextPort();
        domain = sipHost;
        localUri = new NameAddress(new SipUri(user, sipHost));
        transport = opcode;
        carrierCode = DialerHelper.getCarrierCode(context);
        String settings = ServiceInstance.getInstance().serverSettings;
        transportProfile = settings != null && settings.split(":").length >= 5 ? settings : "udp:001:ccxxxx:16:151";
    }

    /** The SDP offer: audio on the local RTP port in each codec of CodecRegistry, at mediaAddress or the local address. */
    public void buildLocalSdp(String mediaAddress) {
        String ip = mediaAddress != null ? mediaAddress : localIp;
        StringBuilder formats = new StringBuilder(), rtpmaps = new StringBuilder();
        for (Codec codec : CodecRegistry.codecs) {
            formats.append(' ').append(codec.getPayloadType());
            rtpmaps.append("a=rtpmap:").append(codec.getPayloadType()).append(' ').append(codec.getEncodingName()).append("/8000\r\n");
        }
        localSdp = "v=0\r\no=" + localUri.uri.user + " 0 0 IN IP4 " + ip + "\r\ns=-\r\nc=IN IP4 " + ip + "\r\nt=0 0\r\n"
                + "m=audio " + localRtpPort + " RTP/AVP" + formats + "\r\n" + rtpmaps + "a=sendrecv\r\n";
    }

    /** The code the INVITE's mparam ends with: the build code (4101) whatever the carrier. */
    public String buildDialCode(String carrierCode) {
        return String.valueOf(4101);
    }

    /** True from the INVITE until the call ends. */
    public boolean isActive() {
        return activeCall != null && !activeCall.isState(0) && !activeCall.isState(9);
    }

    public void stopMedia() {
        if (mediaSession != null) {
            mediaSession.stop();
            mediaSession = null;
        }
    }

    @Override
    public void onCallStatus(SipCall call, int code, String reason, String body) {
        if (code >= 100 && code < 200) {
            callback.callStatusCallback(3014, 3014, "Session in progress", 0, mediaIp, "");
        } else if (code >= 200 && code < 300) {
            startMedia(call, body);
            callback.callStatusCallback(3015, 3015, "Connected", 0, mediaIp, "");
        } else {
            stopMedia();
            callback.callStatusCallback(3026, code == 0 ? 3026 : code, reason, code, mediaIp, "");
        }
    }

    /** RTP to the address of the answer's audio, in the codec CodecRegistry picks from it. */
    private void startMedia(SipCall call, String answer) {
        if (answer == null || mediaSession != null) {
            return;
        }
        SessionDescriptor sdp = new SessionDescriptor(answer);
        MediaDescription media = sdp.getMediaDescriptor();
        if (media == null) {
            return;
        }
        String connection = media.connection;
        for (String line : sdp.sessionLines) {
            if (connection == null && line.startsWith("c=")) {
                connection = line.substring(2);
            }
        }
        String[] address = connection == null ? new String[]{localIp} : connection.trim().split("\\s+");
        String host = address[address.length - 1];
        int port = media.mediaField.getPort();
        mediaIp = host + ":" + port + "," + call.dialog.callId;
        mediaSession = new RtpCall(context, host, port, localRtpPort, CodecRegistry.negotiate(sdp));
        mediaSession.mute(muted);
        mediaSession.audio.audioManager.setSpeakerphoneOn(speakerOn);
        mediaSession.start();
    }
}
