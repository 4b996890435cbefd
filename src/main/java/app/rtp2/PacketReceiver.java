/*
 * Receives UDP packets on one socket and passes their audio to the owning CallBase until stopped
 * or until no packet arrives for 30 seconds. Each packet first goes to inspectPacket; unless that
 * returns 1, the bytes between an operator-dependent header and an optional trailer go to
 * writeAudio. A trailer, when present, sets the static announcedPort that senders adopt on their
 * next rebind. Receivers form a chain: a new one retires its predecessor on its first packet.
 */
package app.rtp2;

import com.prirara.zeo.service.ServiceInstance;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import call.CallBase;
import app.dialer.AppState;

public final class PacketReceiver extends Thread {
   public CallBase owner;
   public final DatagramSocket socket;
   public final int headerLength;
   public boolean running = true;
   public PacketReceiver previousReceiver;
   public InetAddress remoteHost;
   /**
    * Static, so all receivers and both stream classes share the latest value; it stays 0 until a
    * trailer is seen.
    */
   public static int announcedPort;

   public PacketReceiver(DatagramSocket sock, CallBase owner) {
      String operatorCode = ServiceInstance.getInstance().operatorCode;
      this.socket = sock;
      // Drops the last four characters of operatorCode; a code shorter than four characters throws
      // here.
      String prefix = operatorCode.substring(0, operatorCode.length() - 4);
      boolean debug = AppState.debug;
      if (prefix.equals("nnrrsg")) {
         this.headerLength = 12;
      } else {
         this.headerLength = 0;
      }

      try {
         sock.setSoTimeout(30000);
         InetAddress.getByName("localhost");
         // owner is set only if setting the timeout succeeds; otherwise it stays null.
         this.owner = owner;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public final void run() {
      int header = this.headerLength;
      CallBase handler = this.owner;
      DatagramSocket sock = this.socket;
      byte[] buffer = new byte[4024];
      DatagramPacket packet = new DatagramPacket(buffer, 4024);

      try {
         while (this.running) {
            sock.receive(packet);
            int status = handler.inspectPacket(buffer);
            // The first packet on this socket retires the receiver it replaced
            PacketReceiver previous = this.previousReceiver;
            if (previous != null && previous.running) {
               previous.running = false;
            }

            // The next receiver may clear running while this one waits in receive, so the check
            // follows a packet; a retired receiver closes its socket and ends on the first packet
            // after that.
            if (!this.running) {
               sock.close();
               return;
            }

            // Packets whose length is not a multiple of 10 carry a two-byte value at the end
            int trailer = packet.getLength() % 10;
            if (trailer != 0) {
               InetAddress expected = this.remoteHost;
               if (expected == null || expected.equals(packet.getAddress())) {
                  byte[] data = packet.getData();
                  int offset = packet.getLength() - trailer;
                  announcedPort = data[offset + 1] & 255 | (data[offset] << 8 & '\uff00');
               }
            }

            // A packet shorter than the operator's header (a filler) carries no voice
            if (status != 1 && packet.getLength() - trailer >= header) {
               byte[] payload = Arrays.copyOfRange(packet.getData(), header, packet.getLength() - trailer);
               handler.writeAudio(packet.getLength() - trailer - header, payload);
            }
         }
      } catch (SocketTimeoutException e) {
         // A timeout closes the socket and ends the thread without notifying the owner.
         sock.close();
         StringBuilder message = new StringBuilder();
         message.append("Socket Timeout");
         System.out.println(message.toString());
      } catch (IOException e) {
         e.printStackTrace();
      }
   }
}
