/*
 * Chooses and starts a call implementation for a SIP account, then posts an ongoing-call
 * notification. run() maps the uri's prefix to one of six transport keys. It passes the uri and a
 * matching profile string to the owner binder's applyTransportProfile, then stores the new call
 * object in the binder's call field before starting it. The tht and ssl branches also publish
 * outboundIp through the static CallBase.outboundIp, which every CallBase user shares.
 */
package com.prirara.zeo.service;

import android.os.Build;

import call.CallBase;
import app.rtp.RtpCall;
import app.rtp2.DirectRtpStream;
import app.rtp2.QueuedRtpStream;
import app.sip.audio.AudioSession;
import app.voip.VoiceCall;

public final class SipStartRunnable implements Runnable {
    public final SipService.SipServiceBinder owner;
    public final String outboundIp;
    public final String account;
    public final String uri;
    public final int port;

    /**
     * The parameter order (uri, account, port, outboundIp) differs from the field order, so
     * callers must pass uri before account.
     */
    public SipStartRunnable(SipService.SipServiceBinder owner, String uri, String account, int port, String outboundIp) {
        this.owner = owner;
        this.uri = uri;
        this.account = account;
        this.port = port;
        this.outboundIp = outboundIp;
    }

    @Override
    public final void run() {
        // The uri prefix selects the transport profile and the call implementation
        String transport = "udp"; // Default fallback

        // A uri that matches none of these prefixes keeps the "udp" default. Both the tcp and ssl
        // prefixes map to the single ssl key.
        if (this.uri.startsWith("udp:cxxxxx")) {
            transport = "udp";
        } else if (this.uri.startsWith("udp:ccstxx")) {
            transport = "udpst";
        } else if (this.uri.startsWith("usp:cxxxxx")) {
            transport = "usp";
        } else if (this.uri.startsWith("unp:cxxxxx")) {
            transport = "unp";
        } else if (this.uri.startsWith("tht:nnarsg")) {
            transport = "tht";
        } else if (this.uri.startsWith("tcp:nnarsg") || this.uri.startsWith("ssl:nnarsg")) {
            transport = "ssl";
        }

        switch (transport) {

            case "udp": {
                this.owner.applyTransportProfile(this.uri, "udp:001:ccxxxx:16:151");
                // Every branch passes the same context, account, port, 0 and null; only the
                // profile string and the call class differ between transports.
                this.owner.call = new RtpCall(owner.sipService.getApplicationContext(), this.account, this.port, 0, null);
                break;
            }

            case "udpst": {
                this.owner.applyTransportProfile(this.uri, "udp:001:ccstxx:16:151");
                this.owner.call = new RtpCall(owner.sipService.getApplicationContext(), this.account, this.port, 0, null);
                break;
            }

            case "tht": {
                this.owner.applyTransportProfile(this.uri, "tht:001:nnarsg:16:151");
                this.owner.call = new AudioSession(owner.sipService.getApplicationContext(), this.account, this.port, 0, null);
                // This is assigned after the constructor returns, so the constructor still sees
                // the previous static value. The udp, usp and unp branches leave whatever value an
                // earlier tht or ssl start stored.
                CallBase.outboundIp = this.outboundIp;
                break;
            }

            case "ssl": {
                this.owner.applyTransportProfile(this.uri, "ssl:001:nnarsg:16:151");
                this.owner.call = new VoiceCall(owner.sipService.getApplicationContext(), this.account, this.port, 0, null);
                CallBase.outboundIp = this.outboundIp;
                break;
            }
            case "usp": {
                this.owner.applyTransportProfile(this.uri, "usp:001:ccxxxx:16:151");
                this.owner.call = new DirectRtpStream(owner.sipService.getApplicationContext(), this.account, this.port, 0, null);
                break;
            }
            case "unp": {
                this.owner.applyTransportProfile(this.uri, "unp:001:ccxxxx:16:151");
                this.owner.call = new QueuedRtpStream(owner.sipService.getApplicationContext(), this.account, this.port, 0, null);
                break;
            }
            default: {
                this.owner.applyTransportProfile(this.uri, "udp:001:ccxxxx:16:151");
                this.owner.call = new RtpCall(owner.sipService.getApplicationContext(), this.account, this.port, 0, null);
                break;
            }
        }

        // Every switch branch assigns owner.call, so here it is non-null and refers to the call
        // built in this run.
        this.owner.call.start();

        // API 26 and later use the channel-based notification method. Older releases use the plain
        // one, which takes the same values in a different argument order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.owner.sipService.showChannelNotification("", "call_la", false);
        } else {
            this.owner.sipService.showNotification("", false, "call_la");
        }
    }
}
