package app.rtp;

import android.content.Context;

import com.zayan.sip.media.RtpPlayer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.Random;

import call.CallBase;
import codec.CodecRegistry;

/**
 * The default UDP call: RTP packets (a 12-byte header and one 20 ms frame of the call's codec)
 * from the local port to host:port, and the packets received there played.
 */
public class RtpCall extends CallBase {
    /** True while a call sends its voice; DirectRtpStream reads it too. */
    public static boolean transmitting;
    public volatile boolean running = true;
    public DatagramSocket socket;

    public RtpCall(Context context, String host, int port, int localPort, CodecRegistry.CodecMatch codecMatch) {
        super(context, host, port, localPort, codecMatch);
    }

    @Override
    public void startStreaming() {
        audioSession.begin();
        try {
            socket = new DatagramSocket(localPort);
            audioRecord.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        audioTrack.play();
        new Thread(this::send, "rtp-send").start();
        new Thread(this::receive, "rtp-receive").start();
    }

    private void send() {
        short[] samples = new short[160];
        byte[] packet = new byte[12 + 160];
        packet[0] = (byte) 0x80;
        packet[1] = (byte) codec.getPayloadType();
        int ssrc = new Random().nextInt();
        for (int i = 0; i < 4; i++) {
            packet[8 + i] = (byte) (ssrc >> (24 - 8 * i));
        }
        try {
            for (int seq = 0; running; seq++) {
                int read = audioRecord.read(samples, 0, 160);
                if (!transmitting || read <= 0) {
                    continue;
                }
                int timestamp = seq * 160;
                packet[2] = (byte) (seq >> 8);
                packet[3] = (byte) seq;
                for (int i = 0; i < 4; i++) {
                    packet[4 + i] = (byte) (timestamp >> (24 - 8 * i));
                }
                int length = RtpPlayer.encode(codec, samples, 0, packet, read, read, 12);
                socket.send(new DatagramPacket(packet, 12 + length, remoteAddress, remotePort));
            }
        } catch (Exception e) {
            // stopped: the socket or the recorder is closed
        }
    }

    private void receive() {
        byte[] buffer = new byte[2048];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
            while (running) {
                socket.receive(packet);
                if (packet.getLength() > 12 && inspectPacket(buffer) != 1) {
                    writeAudio(packet.getLength() - 12, Arrays.copyOfRange(buffer, 12, packet.getLength()));
                }
            }
        } catch (Exception e) {
            // stopped: the socket is closed
        }
    }

    @Override
    public void stopStreaming() {
        running = false;
        if (socket != null) {
            socket.close();
        }
        try {
            audioRecord.stop();
            audioRecord.release();
            audioTrack.stop();
            audioTrack.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        audioSession.end();
    }
}
