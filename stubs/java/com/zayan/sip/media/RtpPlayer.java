// Stand-in for the voice codec behind com.zayan.sip.media.RtpPlayer (the G.729 frames of the calls,
// 10 bytes per 80 samples), which no served package encodes. It keeps the frame sizes, one byte per
// 8 samples (the high byte of their mean), and is not G.729.
package com.zayan.sip.media;

import codec.Codec;

public final class RtpPlayer {
    public static final int SAMPLES_PER_BYTE = 8;

    private RtpPlayer() {
    }

    /**
     * Encodes {@code samples} samples of pcm from pcmOffset into out from outOffset (callers pass
     * the count read for both counts); returns the bytes written.
     */
    public static int encode(Codec codec, short[] pcm, int pcmOffset, byte[] out, int samples, int frameSamples, int outOffset) {
        int length = Math.max(samples, 0) / SAMPLES_PER_BYTE;
        for (int i = 0; i < length; i++) {
            int sum = 0;
            for (int j = 0; j < SAMPLES_PER_BYTE; j++) {
                sum += pcm[pcmOffset + i * SAMPLES_PER_BYTE + j];
            }
            out[outOffset + i] = (byte) ((sum / SAMPLES_PER_BYTE) >> 8);
        }
        return length;
    }

    /** Decodes length bytes of data from offset into pcm (16-bit little-endian); returns the bytes written. */
    public static int decode(Codec codec, byte[] data, int offset, int length, byte[] pcm) {
        for (int i = 0; i < length * SAMPLES_PER_BYTE; i++) {
            pcm[2 * i + 1] = data[offset + i / SAMPLES_PER_BYTE];
        }
        return length * SAMPLES_PER_BYTE * 2;
    }
}
