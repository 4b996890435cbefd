/*
 * Sends microphone audio over UDP like DirectRtpStream, but capture and sending run on separate
 * threads joined by frameQueue. QueueFeederTask fixes samplesPerPacket, starts runSendLoop on
 * another thread, then keeps encoding 160-sample blocks and queueing each as one frame.
 * runSendLoop polls the queue, groups a fixed or random number of frames into a packet and hands
 * it to sendFrame. sendFrame sends it, rebinds the socket every rebindInterval calls and sends
 * keepalives every keepAliveInterval calls. stopStreaming clears running, which ends both loops.
 */
package app.rtp2;

import android.content.Context;
import android.media.AudioRecord;
import android.media.AudioTrack;

import com.zayan.sip.media.RtpPlayer;
import com.prirara.zeo.service.ServiceInstance;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import call.CallBase;
import codec.CodecRegistry;
import app.dialer.DialerHelper;
import common.AppSettings;

public final class QueuedRtpStream extends CallBase {
   public volatile boolean running = true;
   public int samplesPerPacket = 1760;
   /**
    * Counts sendFrame calls since the last rebind; runSendLoop resets it to 0 on start.
    */
   public int rebindCounter = 0;
   /**
    * Counts sendFrame calls since the last keepalive; unlike rebindCounter, it is not reset when
    * the loop starts.
    */
   public int keepAliveCounter = 0;
   /**
    * Created lazily by runSendLoop; until then the capture loop skips reading and only checks
    * running. Volatile so the capture thread sees the assignment.
    */
   public volatile LinkedBlockingQueue<byte[]> frameQueue = null;
   /**
    * Shared by sendFrame and the current receiver, and replaced on each rebind.
    */
   public DatagramSocket socket = null;
   public PacketReceiver receiver = null;
   public PacketReceiver previousReceiver = null;
   public static final int START_OFFSET;

   static {
      START_OFFSET = 0;
   }

   public QueuedRtpStream(Context context, String host, int port, int localPort, CodecRegistry.CodecMatch codecMatch) {
      super(context, host, port, localPort, codecMatch);
   }

   @Override
   public final void startStreaming() {
      // The session begins before the recorder and track start; a recorder start failure is
      // ignored so playback still begins.
      this.audioSession.begin();

      try {
         this.audioRecord.startRecording();
      } catch (Exception e) {
      }

      this.audioTrack.play();
      (new Thread(new QueuedRtpStream.QueueFeederTask())).start();
      String tag = AppSettings.TAG;
   }

   @Override
   public final void stopStreaming() {
      // Both the capture loop and runSendLoop check this flag, so each ends after its current
      // pass; runSendLoop may first wait up to 40 ms in poll.
      this.running = false;
      AudioTrack track = this.audioTrack;
      Exception error;

      try {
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

   /**
    * Sends one packet, then does rebind and keepalive bookkeeping. Counters advance after the
    * checks, so with rebindInterval 50 the rebind happens during the 51st call after a reset and
    * affects the next packet.
    */
   public final void sendFrame(int sequenceNumber, byte[] data) {
      InetAddress address = this.remoteAddress;

      try {
         if (this.socket == null) {
            this.socket = new DatagramSocket();
         }

         DatagramPacket packet = new DatagramPacket(data, data.length, address, this.remotePort);
         // Empty data is not sent, but the counters still advance.
         if (data.length > 0) {
            this.socket.send(packet);
         }
      } catch (Exception e) {
      }

      // Periodically move to a fresh local socket and follow the port the peer announced
      if (this.rebindCounter == this.rebindInterval) {
         int port = PacketReceiver.announcedPort;
         if (port > 0) {
            this.remotePort = port;
         }

         try {
            this.socket = new DatagramSocket();
            // The old receiver keeps running until the new one receives its first packet; the old
            // socket is not closed here.
            this.previousReceiver = this.receiver;
            PacketReceiver next = new PacketReceiver(this.socket, this.handler);
            this.receiver = next;
            next.previousReceiver = this.previousReceiver;
            next.remoteHost = this.remoteAddress;
            next.start();
         } catch (SocketException e) {
            e.printStackTrace();
         }

         this.rebindCounter = 0;
      }

      // The keepalive uses the current socket, which is the new one if a rebind happened in this
      // call; two copies go 100 ms apart, delaying this sending thread.
      if (this.keepAliveCounter == this.keepAliveInterval) {
         DatagramSocket current = this.socket;
         if (this.keepAliveEnabled) {
            byte[] payload = DialerHelper.buildPayload();
            DatagramPacket packet = new DatagramPacket(payload, payload.length, address, this.remotePort);

            try {
               current.send(packet);
               Thread.sleep(100L);
               current.send(packet);
            } catch (IOException e) {
               e.printStackTrace();
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }

         this.keepAliveCounter = 0;
      }

      ++this.rebindCounter;
      ++this.keepAliveCounter;
   }

   // Collects queued frames into packets; after a long silence a short filler packet is sent instead
   public static void runSendLoop(QueuedRtpStream stream, int samples) throws SocketException {
      String frameSizes = stream.frameSizes;
      ByteArrayOutputStream buffer = new ByteArrayOutputStream(1000);
      // These lazily created members let sendFrame and the receiver share one socket; calling
      // runSendLoop again on the same stream would restart an already started receiver thread,
      // which throws.
      if (stream.frameQueue == null) {
         stream.frameQueue = new LinkedBlockingQueue<>();
      }

      if (stream.socket == null) {
         stream.socket = new DatagramSocket();
      }

      if (stream.receiver == null) {
         stream.receiver = new PacketReceiver(stream.socket, stream.handler);
      }

      stream.receiver.remoteHost = stream.remoteAddress;
      stream.receiver.start();
      // Default packet size in frames, e.g. 1760 samples gives 11.
      int framesPerPacket = samples / 160;
      stream.rebindCounter = 0;

      // With "2,6" the loop uses one count from DialerHelper.randomInRange(2, 6) for its whole
      // run; a single value pairs with 15, so "4" draws between 4 and 15; equal values keep
      // samples/160, and parse failures keep that default.
      try {
         int first = Integer.parseInt(frameSizes.split(",")[0]);
         int second;
         if (frameSizes.contains(",")) {
            second = Integer.parseInt(frameSizes.split(",")[1]);
         } else {
            second = 15;
         }

         if (first != second) {
            framesPerPacket = DialerHelper.randomInRange(first, second);
         }
      } catch (Exception e) {
      }

      String tag = AppSettings.TAG;
      int frameCount = 0;
      int emptyPolls = 0;
      int sequenceNumber = 1;

      while (stream.running) {
         byte[] frame;
         try {
            // The 40 ms timeout makes a null frame mark a pause in capture, which flushes the
            // buffer early.
            frame = stream.frameQueue.poll(40L, TimeUnit.MILLISECONDS);
         } catch (InterruptedException e) {
            e.printStackTrace();
            continue;
         }

         if (frame != null) {
            buffer.write(frame, 0, frame.length);
         }

         // frameCount starts at 0 and advances after this check, so with framesPerPacket 11 the
         // first packet gathers 12 frames and later ones 11.
         if (frameCount == framesPerPacket || frame == null) {
            byte[] data = buffer.toByteArray();
            // Only empty flushes count toward emptyPolls; a non-empty flush under 20 bytes stays
            // buffered and grows with later frames.
            if (data.length == 0) {
               ++emptyPolls;
            }

            // Once 20 empty flushes have built up since the last send, roughly 800 ms of 40 ms
            // polls, a zero-filled array sized by randomInRange(2, 7) is sent.
            if (data.length >= 20 || emptyPolls == 20) {
               if (emptyPolls == 20) {
                  data = new byte[DialerHelper.randomInRange(2, 7)];
               }

               stream.sendFrame(sequenceNumber, data);
               ++sequenceNumber;
               // The buffer and emptyPolls reset only after a send.
               buffer.reset();
               emptyPolls = 0;
            }

            frameCount = 0;
         }

         ++frameCount;
      }
   }

   public final class QueueFeederTask implements Runnable {
      @Override
      public final void run() {
         (new Thread(new Runnable() {
            @Override
            public final void run() {
               try {
                  // Only with two frame counts and a live session does the first count set
                  // samplesPerPacket, e.g. "2,4" gives 320; otherwise it stays 1760. The network
                  // type is not consulted here.
                  if (QueuedRtpStream.this.frameSizes.contains(",") && ServiceInstance.getInstance().session != null) {
                     QueuedRtpStream.this.samplesPerPacket = Integer.parseInt(QueuedRtpStream.this.frameSizes.split(",")[0]) * 160;
                  }
               } catch (Exception e) {
               }

               if (QueuedRtpStream.this.samplesPerPacket == 0) {
                  QueuedRtpStream.this.samplesPerPacket = 1760;
               }

               (new Thread() {
                  @Override
                  public final void run() {
                     try {
                        // samplesPerPacket is read once here, so runSendLoop's default packet size
                        // is fixed at start.
                        QueuedRtpStream.runSendLoop(QueuedRtpStream.this, QueuedRtpStream.this.samplesPerPacket);
                     } catch (IOException e) {
                        e.printStackTrace();
                     }
                  }
               }).start();

               while (QueuedRtpStream.this.running) {
                  short[] samples = new short[4048];
                  byte[] encoded = new byte[4048];
                  int offset = QueuedRtpStream.START_OFFSET;

                  if (QueuedRtpStream.this.frameQueue != null) {
                     // Each 160-sample block becomes its own queued frame, copied to its encoded
                     // length so later writes to the reused encoded array do not alter it; the
                     // queue is unbounded, so frames pile up if sending falls behind.
                     for (int sample = 0; sample < QueuedRtpStream.this.samplesPerPacket; sample += 160) {
                        int read = QueuedRtpStream.this.audioRecord.read(samples, 0, 160);
                        int length = RtpPlayer.encode(QueuedRtpStream.this.codec, samples, 0, encoded, read, read, 0);
                        QueuedRtpStream.this.frameQueue.add(Arrays.copyOfRange(encoded, 0, length));
                     }
                  }
               }

               synchronized (QueuedRtpStream.this) {
               }
            }
         })).start();
      }
   }
}
