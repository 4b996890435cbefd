package call;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.prirara.zeo.service.ServiceInstance;
import com.zayan.sip.media.RtpPlayer;

import java.net.InetAddress;

import app.dialer.DialerHelper;
import app.rtp.RtpCall;
import codec.Codec;
import codec.CodecRegistry;
import media.AudioRouter;

/**
 * One voice call to host:port: owns the microphone, the player and the audio routing. start()
 * begins streaming and stop() ends it; the subclasses send and receive the frames, and hand what
 * they receive to inspectPacket and writeAudio.
 */
public abstract class CallBase {
    public static String TAG = "CallBase";
    /** The operator code and outbound address of the direct media call (SipService.sendMessage). */
    public static String opCode, outboundIp;

    public final Context context;
    /** The owner of the receivers: the call itself. */
    public final CallBase handler = this;
    public InetAddress remoteAddress;
    public int remotePort;
    /** The local UDP port (0: any free one). */
    public final int localPort;
    public final Codec codec;
    public final AudioRouter audio, audioSession;
    public AudioRecord audioRecord;
    public AudioTrack audioTrack;
    /** Frames per packet, "a" or "a,b": the account's packet-time range. */
    public String frameSizes;
    public boolean keepAliveEnabled = true;
    public int rebindInterval = 500, keepAliveInterval = 100;

    public CallBase(Context context, String host, int port, int localPort, CodecRegistry.CodecMatch codecMatch) {
        this.context = context;
        try {
            remoteAddress = InetAddress.getByName(host);
        } catch (Exception e) {
            e.printStackTrace();
        }
        remotePort = port;
        this.localPort = localPort;
        codec = codecMatch != null ? codecMatch.codec : CodecRegistry.codecs.firstElement();
        audio = audioSession = new AudioRouter(context);
        String range = ServiceInstance.getInstance().packetTimeRange;
        frameSizes = range != null ? range : "10,14";
        int size = Math.max(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 3200);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
    }

    public void start() {
        ServiceInstance.getInstance().session = this;
        RtpCall.transmitting = true;
        startStreaming();
    }

    public void stop() {
        RtpCall.transmitting = false;
        ServiceInstance.getInstance().session = null;
        stopStreaming();
    }

    public abstract void startStreaming();

    public abstract void stopStreaming();

    public void mute(boolean mute) {
        audio.audioManager.setMicrophoneMute(mute);
    }

    /** 1 for a packet that is not voice: the keep-alive (DialerHelper.buildPayload). */
    public int inspectPacket(byte[] data) {
        byte[] keepAlive = DialerHelper.buildPayload();
        for (int i = 0; i < keepAlive.length; i++) {
            if (data[i] != keepAlive[i]) {
                return 0;
            }
        }
        return 1;
    }

    /** Decodes received frames and plays them. */
    public void writeAudio(int length, byte[] data) {
        byte[] pcm = new byte[length * RtpPlayer.SAMPLES_PER_BYTE * 2];
        audioTrack.write(pcm, 0, RtpPlayer.decode(codec, data, 0, length, pcm));
    }
}
