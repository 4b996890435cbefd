package app.sip.audio;

import android.content.Context;

import app.rtp.RtpCall;
import codec.CodecRegistry;

/** The call of the "tht" transport profile; it streams as the default UDP call does. */
public final class AudioSession extends RtpCall {
    public AudioSession(Context context, String host, int port, int localPort, CodecRegistry.CodecMatch codecMatch) {
        super(context, host, port, localPort, codecMatch);
    }
}
