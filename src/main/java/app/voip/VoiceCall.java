package app.voip;

import android.content.Context;

import app.rtp.RtpCall;
import codec.CodecRegistry;

/** The call of the "tcp"/"ssl" transport profile; it streams as the default UDP call does. */
public final class VoiceCall extends RtpCall {
    public VoiceCall(Context context, String host, int port, int localPort, CodecRegistry.CodecMatch codecMatch) {
        super(context, host, port, localPort, codecMatch);
    }
}
