/*
 * Computes a 16-byte MD5 digest. The constructors reset the state and feed the first input. update
 * fills a 64-byte buffer and compresses each full block into four state words. finish appends
 * padding and the message bit length, then writes the state out little-endian. The fields are
 * shared between update and finish. Once finish sets digestCache, update ignores input until reset
 * clears it.
 */
package app.hash;

public final class Md5Digest extends Digest {
    /**
     * finish uses a prefix of 1 to 64 bytes of this array, so its 64-byte length covers the
     * largest padding case.
     */
    public static final byte[] PADDING = {
        (byte) 0x80, 0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0
    };

    /**
     * These four chaining words start from the values set in reset, and each compressed block adds
     * its result into them.
     */
    public int[] state;
    /**
     * This is non-null only after finish. It holds the result and also blocks update from changing
     * the state.
     */
    public byte[] digestCache;
    /**
     * This holds the unprocessed tail of the input. bufferUsed counts its filled bytes and is
     * always below 64 when update returns.
     */
    public byte[] buffer;
    public int bufferUsed;
    /**
     * This counts every byte passed to update, padding included. finish reads it before padding so
     * that only the message length is encoded.
     */
    public long byteCount;

    public Md5Digest(String input) {
        reset();
        // getBytes with no argument uses the platform default charset, so the same string can give
        // different digests on JVMs with different defaults.
        byte[] inputBytes = input.getBytes();
        update(inputBytes, inputBytes.length);
    }

    /**
     * Only the first len bytes of input are hashed.
     */
    public Md5Digest(byte[] input, int len) {
        reset();
        update(input, len);
    }

    public final byte[] finish() {
        if (digestCache != null) {
            return digestCache;
        }

        // The padding brings the buffered length to 56 mod 64, leaving exactly 8 bytes for the
        // length. For example, bufferUsed 10 gives 64 - 18 = 46. When bufferUsed is 56, (56 + 8) %
        // 64 = 0, so a full 64 bytes of padding is added.
        int paddingLen = 64 - (bufferUsed + 8) % 64;
        long bitCount = byteCount * 8;
        byte[] bitCountBuffer = new byte[8];
        // The bit count is stored least significant byte first.
        for (int i = 0; i < 8; i++) {
            bitCountBuffer[i] = (byte) (bitCount % 256);
            bitCount >>= 8;
        }
        // These calls must come before digestCache is assigned, because update ignores input once
        // digestCache is non-null. After the 8 length bytes the total is a multiple of 64, so
        // bufferUsed ends at 0.
        update(PADDING, paddingLen);
        update(bitCountBuffer, 8);

        digestCache = new byte[16];
        int cacheIdx = 0;
        // Each state word is written low byte first, giving 4 words of 4 bytes in order.
        for (int stateIdx = 0; stateIdx < 4; stateIdx++) {
            digestCache[cacheIdx++] = (byte) (state[stateIdx] & 0xFF);
            digestCache[cacheIdx++] = (byte) ((state[stateIdx] >>> 8) & 0xFF);
            digestCache[cacheIdx++] = (byte) ((state[stateIdx] >>> 16) & 0xFF);
            digestCache[cacheIdx++] = (byte) ((state[stateIdx] >>> 24) & 0xFF);
        }
        return digestCache;
    }

    /**
     * Returns this so calls can be chained. After finish, input is silently ignored.
     */
    public final Digest update(byte[] input, int len) {
        if (this.digestCache != null) {
            return this;
        }
        this.byteCount += (long) len;
        // space is the room left in the current block. After the first full block it becomes 64.
        int space = this.buffer.length - this.bufferUsed;
        int inputOffset = 0;
        // Process every completed 64-byte block
        for (; len >= space; space = this.buffer.length) {
            // The buffer is topped up to 64 bytes and then compressed. For example, with
            // bufferUsed 60 and len 10, 4 bytes complete the block, len drops to 6, and the loop
            // exits with 6 bytes left over.
            for (int i = 0; i < space; i++) {
                this.buffer[this.bufferUsed + i] = input[inputOffset + i];
            }
            // The original state words are kept so they can be added back after the four rounds.
            byte[] block = this.buffer;
            int origA = this.state[0];
            int origB = this.state[1];
            int origC = this.state[2];
            int origD = this.state[3];
            // Little-endian message words
            int x0 = block[0] & 0xFF | (block[1] & 0xFF) << 8 | (block[2] & 0xFF) << 16 | block[3] << 24;
            // The top byte needs no 0xFF mask: shifting left by 24 pushes any sign-extension bits
            // out of the 32-bit int.
            int x1 = block[4] & 0xFF | (block[5] & 0xFF) << 8 | (block[6] & 0xFF) << 16 | block[7] << 24;
            int x2 = block[8] & 0xFF | (block[9] & 0xFF) << 8 | (block[10] & 0xFF) << 16 | block[11] << 24;
            int x3 = block[12] & 0xFF | (block[13] & 0xFF) << 8 | (block[14] & 0xFF) << 16 | block[15] << 24;
            int x4 = block[16] & 0xFF | (block[17] & 0xFF) << 8 | (block[18] & 0xFF) << 16 | block[19] << 24;
            int x5 = block[20] & 0xFF | (block[21] & 0xFF) << 8 | (block[22] & 0xFF) << 16 | block[23] << 24;
            int x6 = block[24] & 0xFF | (block[25] & 0xFF) << 8 | (block[26] & 0xFF) << 16 | block[27] << 24;
            int x7 = block[28] & 0xFF | (block[29] & 0xFF) << 8 | (block[30] & 0xFF) << 16 | block[31] << 24;
            int x8 = block[32] & 0xFF | (block[33] & 0xFF) << 8 | (block[34] & 0xFF) << 16 | block[35] << 24;
            int x9 = block[36] & 0xFF | (block[37] & 0xFF) << 8 | (block[38] & 0xFF) << 16 | block[39] << 24;
            int x10 = block[40] & 0xFF | (block[41] & 0xFF) << 8 | (block[42] & 0xFF) << 16 | block[43] << 24;
            int x11 = block[44] & 0xFF | (block[45] & 0xFF) << 8 | (block[46] & 0xFF) << 16 | block[47] << 24;
            int x12 = block[48] & 0xFF | (block[49] & 0xFF) << 8 | (block[50] & 0xFF) << 16 | block[51] << 24;
            int x13 = block[52] & 0xFF | (block[53] & 0xFF) << 8 | (block[54] & 0xFF) << 16 | block[55] << 24;
            int x14 = block[56] & 0xFF | (block[57] & 0xFF) << 8 | (block[58] & 0xFF) << 16 | block[59] << 24;
            int x15 = block[60] & 0xFF | (block[61] & 0xFF) << 8 | (block[62] & 0xFF) << 16 | block[63] << 24;

            // a, b, c and d are working copies that the 64 steps overwrite in turn.
            int a = origA;
            int b = origB;
            int c = origC;
            int d = origD;
            int sum;

            // Round 1
            sum = Md5Rounds.sum(~b & d | b & c, x0, -680876936, a);
            // (sum >>> 25 | sum << 7) is a 32-bit left rotation by 7, and the next word in order
            // is then added. The target cycles a, d, c, b, and each round repeats its own four
            // rotation amounts.
            a = (sum >>> 25 | sum << 7) + b;
            sum = Md5Rounds.sum(~a & c | a & b, x1, -389564586, d);
            d = (sum >>> 20 | sum << 12) + a;
            sum = Md5Rounds.sum(~d & b | d & a, x2, 606105819, c);
            c = (sum >>> 15 | sum << 17) + d;
            sum = Md5Rounds.sum(~c & a | c & d, x3, -1044525330, b);
            b = (sum >>> 10 | sum << 22) + c;
            sum = Md5Rounds.sum(~b & d | b & c, x4, -176418897, a);
            a = (sum >>> 25 | sum << 7) + b;
            // The selection function is the same as in the earlier steps, only with its two terms
            // in the other order. OR does not depend on order.
            sum = Md5Rounds.sum(a & b | ~a & c, x5, 1200080426, d);
            d = (sum >>> 20 | sum << 12) + a;
            sum = Md5Rounds.sum(d & a | ~d & b, x6, -1473231341, c);
            c = (sum >>> 15 | sum << 17) + d;
            sum = Md5Rounds.sum(c & d | ~c & a, x7, -45705983, b);
            b = (sum >>> 10 | sum << 22) + c;
            sum = Md5Rounds.sum(b & c | ~b & d, x8, 1770035416, a);
            a = (sum >>> 25 | sum << 7) + b;
            sum = Md5Rounds.sum(a & b | ~a & c, x9, -1958414417, d);
            d = (sum >>> 20 | sum << 12) + a;
            sum = Md5Rounds.sum(d & a | ~d & b, x10, -42063, c);
            c = (sum >>> 15 | sum << 17) + d;
            sum = Md5Rounds.sum(c & d | ~c & a, x11, -1990404162, b);
            b = (sum >>> 10 | sum << 22) + c;
            sum = Md5Rounds.sum(b & c | ~b & d, x12, 1804603682, a);
            a = (sum >>> 25 | sum << 7) + b;
            sum = Md5Rounds.sum(a & b | ~a & c, x13, -40341101, d);
            d = (sum >>> 20 | sum << 12) + a;
            sum = Md5Rounds.sum(d & a | ~d & b, x14, -1502002290, c);
            c = (sum >>> 15 | sum << 17) + d;
            sum = Md5Rounds.sum(c & d | ~c & a, x15, 1236535329, b);
            b = (sum >>> 10 | sum << 22) + c;

            // Round 2
            sum = Md5Rounds.sum(b & d | ~d & c, x1, -165796510, a);
            // Round 2 reads message words at index (1 + 5i) mod 16: x1, x6, x11, x0 and so on. The
            // selection now uses d to choose between b and c.
            a = (sum >>> 27 | sum << 5) + b;
            sum = Md5Rounds.sum(a & c | ~c & b, x6, -1069501632, d);
            d = (sum >>> 23 | sum << 9) + a;
            sum = Md5Rounds.sum(d & b | ~b & a, x11, 643717713, c);
            c = (sum >>> 18 | sum << 14) + d;
            sum = Md5Rounds.sum(c & a | ~a & d, x0, -373897302, b);
            b = (sum >>> 12 | sum << 20) + c;
            sum = Md5Rounds.sum(b & d | ~d & c, x5, -701558691, a);
            a = (sum >>> 27 | sum << 5) + b;
            sum = Md5Rounds.sum(a & c | ~c & b, x10, 38016083, d);
            d = (sum >>> 23 | sum << 9) + a;
            sum = Md5Rounds.sum(d & b | ~b & a, x15, -660478335, c);
            c = (sum >>> 18 | sum << 14) + d;
            sum = Md5Rounds.sum(c & a | ~a & d, x4, -405537848, b);
            b = (sum >>> 12 | sum << 20) + c;
            sum = Md5Rounds.sum(b & d | ~d & c, x9, 568446438, a);
            a = (sum >>> 27 | sum << 5) + b;
            sum = Md5Rounds.sum(a & c | ~c & b, x14, -1019803690, d);
            d = (sum >>> 23 | sum << 9) + a;
            sum = Md5Rounds.sum(d & b | ~b & a, x3, -187363961, c);
            c = (sum >>> 18 | sum << 14) + d;
            sum = Md5Rounds.sum(c & a | ~a & d, x8, 1163531501, b);
            b = (sum >>> 12 | sum << 20) + c;
            sum = Md5Rounds.sum(b & d | ~d & c, x13, -1444681467, a);
            a = (sum >>> 27 | sum << 5) + b;
            sum = Md5Rounds.sum(a & c | ~c & b, x2, -51403784, d);
            d = (sum >>> 23 | sum << 9) + a;
            sum = Md5Rounds.sum(d & b | ~b & a, x7, 1735328473, c);
            c = (sum >>> 18 | sum << 14) + d;
            sum = Md5Rounds.sum(c & a | ~a & d, x12, -1926607734, b);
            b = (sum >>> 12 | sum << 20) + c;

            // Round 3
            sum = Md5Rounds.sum(b ^ c ^ d, x5, -378558, a);
            // Round 3 uses XOR of the three other words and reads words at (5 + 3i) mod 16: x5,
            // x8, x11, x14, x1 and so on.
            a = (sum >>> 28 | sum << 4) + b;
            sum = Md5Rounds.sum(a ^ b ^ c, x8, -2022574463, d);
            d = (sum >>> 21 | sum << 11) + a;
            sum = Md5Rounds.sum(d ^ a ^ b, x11, 1839030562, c);
            // A rotation by 16 swaps the two 16-bit halves of sum.
            c = (sum >>> 16 | sum << 16) + d;
            sum = Md5Rounds.sum(c ^ d ^ a, x14, -35309556, b);
            b = (sum >>> 9 | sum << 23) + c;
            sum = Md5Rounds.sum(b ^ c ^ d, x1, -1530992060, a);
            a = (sum >>> 28 | sum << 4) + b;
            sum = Md5Rounds.sum(a ^ b ^ c, x4, 1272893353, d);
            d = (sum >>> 21 | sum << 11) + a;
            sum = Md5Rounds.sum(d ^ a ^ b, x7, -155497632, c);
            c = (sum >>> 16 | sum << 16) + d;
            sum = Md5Rounds.sum(c ^ d ^ a, x10, -1094730640, b);
            b = (sum >>> 9 | sum << 23) + c;
            sum = Md5Rounds.sum(b ^ c ^ d, x13, 681279174, a);
            a = (sum >>> 28 | sum << 4) + b;
            sum = Md5Rounds.sum(a ^ b ^ c, x0, -358537222, d);
            d = (sum >>> 21 | sum << 11) + a;
            sum = Md5Rounds.sum(d ^ a ^ b, x3, -722521979, c);
            c = (sum >>> 16 | sum << 16) + d;
            sum = Md5Rounds.sum(c ^ d ^ a, x6, 76029189, b);
            b = (sum >>> 9 | sum << 23) + c;
            sum = Md5Rounds.sum(b ^ c ^ d, x9, -640364487, a);
            a = (sum >>> 28 | sum << 4) + b;
            sum = Md5Rounds.sum(a ^ b ^ c, x12, -421815835, d);
            d = (sum >>> 21 | sum << 11) + a;
            sum = Md5Rounds.sum(d ^ a ^ b, x15, 530742520, c);
            c = (sum >>> 16 | sum << 16) + d;
            sum = Md5Rounds.sum(c ^ d ^ a, x2, -995338651, b);
            b = (sum >>> 9 | sum << 23) + c;

            // Round 4
            sum = Md5Rounds.sum((~d | b) ^ c, x0, -198630844, a);
            // Round 4 uses (~d | b) ^ c and reads words at 7i mod 16: x0, x7, x14, x5 and so on.
            a = (sum >>> 26 | sum << 6) + b;
            sum = Md5Rounds.sum((~c | a) ^ b, x7, 1126891415, d);
            d = (sum >>> 22 | sum << 10) + a;
            sum = Md5Rounds.sum((~b | d) ^ a, x14, -1416354905, c);
            c = (sum >>> 17 | sum << 15) + d;
            sum = Md5Rounds.sum((~a | c) ^ d, x5, -57434055, b);
            b = (sum >>> 11 | sum << 21) + c;
            sum = Md5Rounds.sum((~d | b) ^ c, x12, 1700485571, a);
            a = (sum >>> 26 | sum << 6) + b;
            sum = Md5Rounds.sum((~c | a) ^ b, x3, -1894986606, d);
            d = (sum >>> 22 | sum << 10) + a;
            sum = Md5Rounds.sum((~b | d) ^ a, x10, -1051523, c);
            c = (sum >>> 17 | sum << 15) + d;
            sum = Md5Rounds.sum((~a | c) ^ d, x1, -2054922799, b);
            b = (sum >>> 11 | sum << 21) + c;
            sum = Md5Rounds.sum((~d | b) ^ c, x8, 1873313359, a);
            a = (sum >>> 26 | sum << 6) + b;
            sum = Md5Rounds.sum((~c | a) ^ b, x15, -30611744, d);
            d = (sum >>> 22 | sum << 10) + a;
            sum = Md5Rounds.sum((~b | d) ^ a, x6, -1560198380, c);
            c = (sum >>> 17 | sum << 15) + d;
            sum = Md5Rounds.sum((~a | c) ^ d, x13, 1309151649, b);
            b = (sum >>> 11 | sum << 21) + c;
            sum = Md5Rounds.sum((~d | b) ^ c, x4, -145523070, a);
            a = (sum >>> 26 | sum << 6) + b;
            sum = Md5Rounds.sum((~c | a) ^ b, x11, -1120210379, d);
            d = (sum >>> 22 | sum << 10) + a;
            sum = Md5Rounds.sum((~b | d) ^ a, x2, 718787259, c);
            c = (sum >>> 17 | sum << 15) + d;
            sum = Md5Rounds.sum((~a | c) ^ d, x9, -343485551, b);
            b = (sum >>> 11 | sum << 21) + c;

            // Adding the saved words back carries this block's result into the next block. int
            // overflow wraps modulo 2^32, as 32-bit addition requires.
            this.state[0] = origA + a;
            this.state[1] = origB + b;
            this.state[2] = origC + c;
            this.state[3] = origD + d;
            // Moves past the consumed bytes. The emptied buffer then offers a full 64 bytes as
            // space on the next pass.
            inputOffset += space;
            len -= space;
            this.bufferUsed = 0;
        }
        // Fewer than 64 bytes remain here. They wait in the buffer for the next update or for
        // finish.
        for (int i = 0; i < len; i++) {
            this.buffer[this.bufferUsed + i] = input[inputOffset + i];
        }
        this.bufferUsed += len;
        return this;
    }

    /**
     * Restores the four starting words, a fresh empty buffer and a zero byte count. Clearing
     * digestCache lets update accept input again, so one object can hash a new message.
     */
    public final void reset() {
        this.byteCount = 0;
        this.buffer = new byte[64];
        this.bufferUsed = 0;
        this.state = new int[4];
        this.state[0] = 0x67452301;
        this.state[1] = 0xefcdab89;
        this.state[2] = 0x98badcfe;
        this.state[3] = 0x10325476;
        this.digestCache = null;
    }
}
