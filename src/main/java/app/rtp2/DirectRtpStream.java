/*
 * Streams microphone audio to a remote peer as UDP packets while a PacketReceiver thread plays
 * what comes back. startStreaming begins the audio session, recorder and track, then starts a
 * ConnectTask on a new thread. That task picks the packet size from the network type and
 * frameSizes, opens a socket with a receiver, optionally sends three keepalive payloads, then
 * loops reading 160-sample blocks, encoding them and sending one packet per pass. stopStreaming
 * clears the volatile running flag that ends the loop, then stops and releases the track, the
 * recorder and the session. Every rebindInterval packets the loop moves to a fresh socket and
 * receiver and adopts the port last announced to any receiver.
 */
package app.rtp2;

import android.content.Context;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zayan.sip.media.RtpPlayer;
import com.prirara.zeo.service.ServiceInstance;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

import call.CallBase;
import codec.CodecRegistry;
import app.dialer.AppState;
import app.dialer.DialerHelper;
import app.rtp.RtpCall;

public final class DirectRtpStream extends CallBase {
   /**
    * Volatile because stopStreaming sets it from the caller's thread while the send loop polls it
    * on its own; once false, the loop exits and closes its current socket.
    */
   public volatile boolean running = true;
   /**
    * Number of PCM samples read per outgoing packet, a multiple of 160 when derived from
    * frameSizes; 1760 is eleven 160-sample blocks and is also the fallback when the derived value
    * is zero.
    */
   public int samplesPerPacket = 1760;

   public DirectRtpStream(Context context, String host, int port, int localPort, CodecRegistry.CodecMatch codecMatch) {
      super(context, host, port, localPort, codecMatch);
   }

   @Override
   public final void startStreaming() {
      // The session begins before the recorder and track start and ends in stopStreaming after
      // both are released; a failure starting the recorder is swallowed so playback still starts.
      this.audioSession.begin();

      try {
         this.audioRecord.startRecording();
      } catch (Exception e) {
      }

      this.audioTrack.play();
      (new Thread(new DirectRtpStream.ConnectTask())).start();
   }

   @Override
   public final void stopStreaming() {
      // Cleared first so the send loop stops reading from the recorder around the time it is
      // stopped and released below.
      this.running = false;
      AudioTrack track = this.audioTrack;
      Exception error;

      try {
         // A failure stopping the track is ignored so the recorder is still handled; if any step
         // in the second block throws, the steps after it, including audioSession.end, are
         // skipped.
         track.stop();
      } catch (Exception e) {
         error = e;
         error.toString();
      }

      AudioRecord record = this.audioRecord;

      try {
         record.stop();
         record.release();
         track.release();
         this.audioSession.end();
         return;
      } catch (Exception e) {
         error = e;
      }

      error.toString();
   }

   public final class ConnectTask implements Runnable {
      @Override
      public final void run() {
         DirectRtpStream stream = DirectRtpStream.this;
         // The network type is sampled once per connection and decides which entry of frameSizes
         // sets the packet size; later network changes do not affect it.
         ConnectivityManager manager = (ConnectivityManager) stream.context.getSystemService("connectivity");
         NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
         NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
         final String networkType;
         if (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {
            boolean debug = AppState.debug;
            networkType = "wifi";
         } else if (mobileInfo != null && mobileInfo.isConnectedOrConnecting()) {
            boolean debug = AppState.debug;
            networkType = "mobileData";
         } else {
            networkType = "noNetwork";
         }

         (new Thread(new Runnable() {
            @Override
            public final void run() {
               PacketReceiver receiver = null;
               DatagramSocket socket = null;

               try {
                  // frameSizes holds one frame count or two comma-separated ones; with two, the
                  // first applies on wifi and the second otherwise, e.g. "2,4" gives 320 samples
                  // on wifi and 640 on mobile data or no network. The session-based assignment is
                  // always overwritten by the wifi test that follows.
                  if (DirectRtpStream.this.frameSizes.contains(",")) {
                     if (ServiceInstance.getInstance().session != null) {
                        DirectRtpStream.this.samplesPerPacket = Integer.parseInt(DirectRtpStream.this.frameSizes.split(",")[0]) * 160;
                     }

                     if (!networkType.equals("wifi")) {
                        DirectRtpStream.this.samplesPerPacket = Integer.parseInt(DirectRtpStream.this.frameSizes.split(",")[1]) * 160;
                     } else {
                        DirectRtpStream.this.samplesPerPacket = Integer.parseInt(DirectRtpStream.this.frameSizes.split(",")[0]) * 160;
                     }
                  } else {
                     if (ServiceInstance.getInstance().session != null) {
                        DirectRtpStream.this.samplesPerPacket = Integer.parseInt(DirectRtpStream.this.frameSizes) * 160;
                     }

                     // With a single count, wifi ignores it and uses 1760, while any other network
                     // uses count*160, e.g. "3" gives 480.
                     if (!networkType.equals("wifi")) {
                        DirectRtpStream.this.samplesPerPacket = Integer.parseInt(DirectRtpStream.this.frameSizes) * 160;
                     } else {
                        DirectRtpStream.this.samplesPerPacket = 1760;
                     }
                  }

                  int framesPerPacket = DirectRtpStream.this.samplesPerPacket / 160;
                  String tag = CallBase.TAG;
                  byte[] payload = DialerHelper.buildPayload();
                  // An unbound socket takes an ephemeral local port; the receiver listens on this
                  // same socket, so replies to these packets reach it.
                  socket = new DatagramSocket();
                  receiver = new PacketReceiver(socket, DirectRtpStream.this.handler);
                  receiver.remoteHost = DirectRtpStream.this.remoteAddress;
                  receiver.start();
                  // When enabled, three copies of the payload go out 100 ms apart before any
                  // audio.
                  if (DirectRtpStream.this.keepAliveEnabled) {
                     DatagramPacket packet = new DatagramPacket(payload, payload.length, DirectRtpStream.this.remoteAddress, DirectRtpStream.this.remotePort);
                     socket.send(packet);
                     Thread.sleep(100L);
                     socket.send(packet);
                     Thread.sleep(100L);
                     socket.send(packet);
                  }
               } catch (Exception e) {
                  // Any failure above, such as a non-numeric frameSizes or a socket error, is
                  // dropped, and the loop starts with whatever socket and receiver were created.
                  e.getMessage();
               }

               // A zero frame count would leave the read loop below with nothing to read, so it
               // falls back to 1760.
               if (DirectRtpStream.this.samplesPerPacket == 0) {
                  DirectRtpStream.this.samplesPerPacket = 1760;
               }

               int count = 0;

               while (true) {
                  DirectRtpStream current = DirectRtpStream.this;
                  if (!current.running) {
                     break;
                  }

                  // While RtpCall.transmitting is false the loop spins without reading or sending,
                  // checking only running.
                  if (RtpCall.transmitting) {
                     // Periodically move to a fresh local socket and follow the port the peer announced
                     if (count == current.rebindInterval) {
                        // announcedPort is static and set by whichever receiver last saw a
                        // trailer; zero leaves remotePort unchanged. The new receiver gets the old
                        // one as previousReceiver so its first packet stops the old one; the old
                        // socket is not closed here.
                        int port = PacketReceiver.announcedPort;
                        if (port > 0) {
                           current.remotePort = port;
                        }

                        try {
                           socket = new DatagramSocket();
                           PacketReceiver next = new PacketReceiver(socket, DirectRtpStream.this.handler);
                           next.previousReceiver = receiver;
                           next.remoteHost = DirectRtpStream.this.remoteAddress;
                           next.start();
                           receiver = next;
                        } catch (SocketException e) {
                           e.printStackTrace();
                        }

                        count = 0;
                     }

                     // count advances after the check, so starting from 0 the first rebind comes
                     // once rebindInterval packets have gone out.
                     ++count;
                     // Each 160-sample block is encoded separately and appended, so a packet is
                     // samplesPerPacket/160 codec frames in a row, e.g. eleven for 1760.
                     short[] samples = new short[4048];
                     byte[] encoded = new byte[4048];
                     ByteArrayOutputStream buffer = new ByteArrayOutputStream(1000);

                     for (int sample = 0; sample < DirectRtpStream.this.samplesPerPacket; sample += 160) {
                        // The value read is passed to encode as is, whether a short count or a
                        // negative error code.
                        int read = DirectRtpStream.this.audioRecord.read(samples, 0, 160);
                        buffer.write(encoded, 0, RtpPlayer.encode(DirectRtpStream.this.codec, samples, 0, encoded, read, read, 0));
                     }

                     byte[] data = buffer.toByteArray();
                     int length = data.length;

                     try {
                        buffer.close();
                     } catch (IOException e) {
                        e.printStackTrace();
                     }

                     DatagramPacket packet = new DatagramPacket(data, length, DirectRtpStream.this.remoteAddress, DirectRtpStream.this.remotePort);

                     try {
                        // An empty encoding is never sent; send errors are printed and the loop
                        // keeps going.
                        if (length > 0) {
                           socket.send(packet);
                        }
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  }
               }

               // Only the socket in use at exit is closed here; earlier sockets are closed by
               // their receivers on timeout or once stopped.
               if (socket != null) {
                  socket.close();
               }
               synchronized (DirectRtpStream.this) {
               }
            }
         })).start();
      }
   }
}
