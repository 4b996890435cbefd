/*
 * Serializes a compact binary request: a fixed 9-byte header of packed bit fields, followed by
 * dataPart. dataPart starts as the opcode bytes and grows as tagged fields are added. Callers set
 * header values with initResponse and initRequest, then add fields through addFields, appendString
 * or appendBytes, and finally call build. initRequest must come before any append, because it
 * resets dataPart and dataCount. Each appended field is one tag byte, with the key in the high
 * nibble and the length minus one in the low nibble, followed by at most 16 value bytes.
 */
package app.dialer;

import common.AppSettings;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;

public class PacketBuilder {
    public byte version;
    public byte type;
    public byte nibble;
    public byte rooted;
    public byte osType;
    public byte imeiSum;
    public byte rsvrd1;
    public byte txnSeq;
    public byte reason;
    public byte attempt;
    public byte intf;
    public byte nw ;
    public byte dataCount;
    public byte dataSize;
    public byte[] dataPart;
    
    public HashMap<String, String> additionalData = new HashMap<String, String>();

    public PacketBuilder() {
    }

    /**
     * Produces lower-case hex with two digits per byte, so {0x0A, 0xFF} becomes "0aff". Masking
     * with 0xFF stops negative bytes from printing as ffffffxx.
     */
    public static String toHex(byte[] out) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < out.length; i++) {
            String hex = Integer.toHexString((int) out[i] & 0xFF);
            if (hex.length() == 1)
                sb.append('0');
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Walks the given map in HashMap order, not insertion order, so field order in the packet is
     * not controlled by the caller, and unknown keys are skipped. Keys map to tags as follows:
     * natip 1, obip 2, reason 3, pwd 4, asn 5, city 6, pin 7, did 8, and var1 to var7 take 9 to
     * 15.
     */
    public void addFields(HashMap<String, String> addData) {
        HashMap<String, String> additionalData = addData;
        for (String key : additionalData.keySet()) {

            // The value is resolved with InetAddress.getByName, giving 4 bytes for IPv4 or 16 for
            // IPv6. A failed lookup leaves address null, and appendBytes then skips the field.
            if (key.equals("natip")) {
                String theValue = additionalData.get(key);
                InetAddress address = null;
                try {
                    address = InetAddress.getByName(theValue);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                this.appendBytes(1, key, address == null ? null : address.getAddress());

            } else if (key.equals("obip")) {
                String theValue = additionalData.get(key);
                InetAddress address = null;
                try {
                    address = InetAddress.getByName(theValue);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                this.appendBytes(2, key, address == null ? null : address.getAddress());

            } else if (key.equals("reason")) {
                this.appendString(3, key, additionalData.get(key));
            } else if (key.equals("pin")) {
                this.appendString(7, key, additionalData.get(key));
            } else if (key.equals("pwd")) {
                this.appendString(4, key, additionalData.get(key));
            } else if (key.equals("asn")) {
                this.appendString(5, key, additionalData.get(key));
            } else if (key.equals("did")) {
                // Keeps at most the first 16 characters, pads an odd count with "0", and packs
                // each pair of hex digits into one byte; "abc" becomes "abc0" and then the bytes
                // 0xAB 0xC0. A null value gives an empty array, which appendBytes ignores.
                byte[] did = null;
                String tstr = additionalData.get(key);
                if (tstr != null && tstr.length() > 16)
                    tstr = tstr.substring(0, 16);
                if (tstr == null) {
                    did = new byte[0];
                } else {
                    int len = tstr.length();
                    if (len % 2 != 0) {
                        tstr += "0"; // make len even
                        len += 1;
                    }
                    did = new byte[len / 2];  // 2 chars in str -> 1 byte in output

                    for (int i = 0; i < len; i += 2) {  // 2 chars each iter to get 1 byte
                        did[i / 2] = (byte) ((Character.digit(tstr.charAt(i), 16) << 4)
                                + Character.digit(tstr.charAt(i+1), 16));
                    }
                }
                this.appendBytes(8, key, did);
            } else if (key.equals("city")) {
                this.appendString(6, key, additionalData.get(key));
            } else if (key.equals("var1")) {
                this.appendString(9, key, additionalData.get(key));
            } else if (key.equals("var2")) {
                this.appendString(10, key, additionalData.get(key));
            } else if (key.equals("var3")) {
                this.appendString(11, key, additionalData.get(key));
            } else if (key.equals("var4")) {
                this.appendString(12, key, additionalData.get(key));
            } else if (key.equals("var5")) {
                this.appendString(13, key, additionalData.get(key));
            } else if (key.equals("var6")) {
                this.appendString(14, key, additionalData.get(key));
            } else if (key.equals("var7")) {
                this.appendString(15, key, additionalData.get(key));
            }
        }
    }

    /**
     * The header bytes are, in order: byte 0 holds version and type nibbles, and byte 1 holds
     * nibble high, rooted at bit 3 and osType in the low 3 bits. Then come imeiSum, rsvrd1 and
     * txnSeq. Next are a byte of reason and attempt nibbles, then intf high with nw in the low 3
     * bits, dataCount in the low 3 bits, and dataSize. Only those low bits survive, so version 2
     * and type 5 give byte 0x25. dataPart must already be set, normally by initRequest.
     */
    public byte[] build() {
        byte vers_type = (byte)( (version & 0x0F) << 4 | (type &0x0F) );
        byte vers = (byte)( (nibble & 0x0f) << 4 | (rooted & 0x1) << 3 | (osType & 0x07) );
        byte[] hdrpart = { vers_type, vers, imeiSum, rsvrd1, txnSeq, 
            (byte)( (reason & 0x0F) << 4 | (attempt &0x0F) ), 
            (byte)( (intf & 0x0F) << 4 | (nw & 0x07) ),
            (byte)(dataCount & 0x07), dataSize
        };
        byte[] finalbytes = null;
        System.out.println("dataPart size:"+dataPart.length+" "+(new String(dataPart)));
        // The 9 header bytes are copied first and dataPart after them unchanged, so the result is
        // exactly 9 + dataPart.length bytes.
        finalbytes = new byte[9 + dataPart.length];
        System.arraycopy(hdrpart, 0, finalbytes, 0, 9);
        System.arraycopy(dataPart, 0, finalbytes, 9, dataPart.length);
        return finalbytes;
    }

    /**
     * Prints only when AppSettings.debug is set. The data line shows just the first dataSize
     * bytes, which is the opcode span from initRequest and not the appended fields.
     */
    public void dump() {
        if (AppSettings.debug) {
            System.out.println("========================================");
            System.out.print("Bits ==> Ver    : " + version);
            System.out.println("| Type   : " + type);
            System.out.print("Bits ==> Nibble : " + nibble);
            System.out.print("| Rooted : " + rooted);
            System.out.println("| OsType : " + osType);
            System.out.println("ImeiSum: " + (imeiSum & 0xff));
            System.out.println("Rsvrd1 : " + rsvrd1);
            System.out.println("TxnSeq : " + (txnSeq & 0xff));
            System.out.println("Reason : " + reason);
            System.out.println("Attempt: " + attempt);
            System.out.println("Bits ==> Intf : " + intf + " ==> [any=0, data=1,wifi=2,hspot=3]");
            System.out.println("         Nw   : " + nw + " ==> [any=0, eti=1, du=2, others=3]");
            System.out.println("Rsvrd3 : " + 0);
            System.out.println("dcount : " + dataCount);
            System.out.println("DataSz : " + dataSize);
            String dp = new String(dataPart, 0, dataSize);
            System.out.println("Data   : ["+dp+"]");
            if (additionalData != null) {
                System.out.println("Additional Data: ");
                System.out.println( additionalData.toString());
            }
        }
    }

    /**
     * Casts keep the low 8 bits, and build later keeps fewer, such as 4 for reason and attempt.
     * Replacing dataPart with the opcode bytes (platform default charset) discards any earlier
     * appended fields. dataSize records the opcode length and stays fixed as fields are appended.
     */
    public void initRequest(int txnSeq, int reason, int attempt, int intf, String opCode, int nw) {
        this.txnSeq = (byte) txnSeq;
        this.reason = (byte) reason;
        this.attempt = (byte) attempt;
        this.intf = (byte) intf;

        this.nw = (byte) nw;

        this.dataCount = (byte) 0;
        this.dataPart = opCode.getBytes();
        this.dataSize = (byte) dataPart.length;
        System.out.println("Opcode:" + opCode + " size:" + dataSize);
    }

    /**
     * Fixes version and nibble at 2 and osType at 1, while type, rooted and imeiSum come from the
     * caller. Clearing additionalData makes dump skip the map.
     */
    public void initResponse(int type, int rooted, int imeiSum) {
        this.version = (byte) 2;
        this.type = (byte) type;
        this.nibble = (byte) this.version;
        this.rooted = (byte) rooted;
        this.osType = (byte) 1;
        this.imeiSum = (byte) imeiSum;
        this.rsvrd1 = (byte) 0;
        this.additionalData = null;
    }

    /**
     * Writes the tag byte as key<<4 | (length-1), so a 4-byte address under key 1 gives tag 0x13.
     * A null or empty value appends nothing and leaves dataCount unchanged. The array grows by
     * value.length, but at most 16 bytes are copied from the value.
     */
    public void appendBytes(int key, String keyStr, byte[] value) {
        byte[] fieldLen = null;
        if (value != null && value.length >= 1) {
            fieldLen = new byte[1];
            fieldLen[0] = (byte)((key << 4) | (value.length - 1));
            if(AppSettings.debug)
                System.out.print("Append: " + keyStr + ":" + toHex(value) + " sz:" + value.length);
            System.out.println(" hdr[0]="+PacketBuilder.toHex(fieldLen));
        } else {
            System.out.println("Key:" + keyStr + " payload is null or 0");
            return;
        }

        // The tag byte goes in before the value, so a reader learns the key and length first.
        byte[] bytes = new byte[dataPart.length + 1];
        System.arraycopy(dataPart, 0, bytes, 0, dataPart.length);
        System.arraycopy(fieldLen, 0, bytes, dataPart.length, 1);
        dataPart = bytes;

        int size4ByteTag = value.length > 16 ? 16 : value.length;
        bytes = new byte[dataPart.length + value.length];
        System.arraycopy(dataPart, 0, bytes, 0, dataPart.length);
        System.arraycopy(value, 0, bytes, dataPart.length, size4ByteTag);
        dataPart = bytes;

        // This count feeds the header's dataCount, which build masks to 3 bits.
        dataCount = (byte) (dataCount + 1);
    }

    /**
     * Cuts the value to 16 characters and then to 16 encoded bytes, and the length nibble follows
     * the byte count. For example, "abcde" under key 6 gives tag 0x64 followed by 5 bytes, while a
     * null or empty value appends nothing.
     */
    public void appendString(int key, String keyStr, String value) {
        byte[] fieldLen = null;

        if (value != null && value.length() >= 1) {
            if (value.length() > 16)
                value = value.substring(0, 16);
            byte[] strBytes = value.getBytes();
            if (strBytes.length > 16)
                strBytes = Arrays.copyOf(strBytes, 16);
            fieldLen = new byte[1];
            // '-1' on the byte count as 0 in len represents field len 1.
            fieldLen[0] = (byte)((key <<4) | (strBytes.length-1));
            if(AppSettings.debug) {
                System.out.print("Append: "+keyStr+":"+value+" sz:"+strBytes.length);
                System.out.println(" hdr[0]=" + PacketBuilder.toHex(fieldLen));
            }
            byte[] bytes = new byte[dataPart.length + 1];
            System.arraycopy(dataPart, 0, bytes, 0, dataPart.length);
            System.arraycopy(fieldLen, 0, bytes, dataPart.length, 1);
            dataPart = bytes;

            int size4ByteTag = strBytes.length > 16 ? 16 : strBytes.length;
            bytes = new byte[dataPart.length + strBytes.length];
            System.arraycopy(dataPart, 0, bytes, 0, dataPart.length);
            System.arraycopy(strBytes, 0, bytes, dataPart.length, size4ByteTag);
            dataPart = bytes;

            dataCount = (byte) (dataCount + 1);
        }else { //value == null || value.length() == 0
            System.out.println("Key:"+keyStr+" data is null or empty");
            return;
        }
    }
}
