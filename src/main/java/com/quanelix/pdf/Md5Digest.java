/*
 * Computes an MD5 digest incrementally over a caller-owned Md5Context. Callers run init, then
 * update any number of times, then finish. finish pads the message, writes the 16-byte digest and
 * zeroes the context, so the context needs init again before reuse. update collects bytes in the
 * context's 64-byte buffer and hands each full block to transform. transform mixes the block into
 * the four state words through the roundF to roundI helpers, with encodeWords and decodeWords
 * converting between ints and little-endian bytes.
 */
package com.quanelix.pdf;

final class Md5Digest {

    // PURPOSE: Contains functions that are used for MD5 hash calculations.

    static byte[] PADDING =
    {
        -128,  0,  0,  0,  0,  0,  0,  0,
           0,  0,  0,  0,  0,  0,  0,  0,
           0,  0,  0,  0,  0,  0,  0,  0,
           0,  0,  0,  0,  0,  0,  0,  0,
           0,  0,  0,  0,  0,  0,  0,  0,
           0,  0,  0,  0,  0,  0,  0,  0,
           0,  0,  0,  0,  0,  0,  0,  0,
           0,  0,  0,  0,  0,  0,  0,  0
    };

    /**
     * Allocates fresh count, state and buffer arrays, so any earlier contents of the context are
     * dropped. The state words take the algorithm's fixed starting values.
     */
    static final void init(Md5Context ctx)
    {
        ctx.count = new int[2];
        ctx.state = new int[4];
        ctx.buffer = new byte[64];

        ctx.count[0] = 0;
        ctx.count[1] = 0;
        ctx.state[0] = 0x67452301;
        ctx.state[1] = 0xefcdab89;
        ctx.state[2] = 0x98badcfe;
        ctx.state[3] = 0x10325476;
    }

    /**
     * Only the first inputLen bytes of inStr are read. count holds the total length in bits as a
     * 64-bit value, low word first, so the buffered byte count is count / 8 mod 64. Example: with
     * count[0] = 80 and inputLen 200, index is 10 and partLen is 54. Those 54 bytes fill the
     * buffer, which is transformed. Blocks at 54 and 118 are transformed straight from inStr, and
     * the last 18 bytes are buffered at index 0.
     */
    static final void update(Md5Context ctx, byte[] inStr,
        int inputLen) {
        int i,
        index,
        partLen;

        /* Compute number of bytes mod 64 */
        index = (ctx.count[0] >> 3) & 0x3F;

        // Adds the new bit count to the low word, and a sum below the amount added is treated as a
        // wrap and carried into the high word.
        if ((ctx.count[0] += (inputLen << 3)) < (inputLen << 3)) {
            ctx.count[1]++;
        }

        // The bits of inputLen pushed out by the << 3 shift belong in the high word.
        ctx.count[1] += (inputLen >> 29);

        partLen = 64 - index;

        // transform as much of the data as possible
        // zero index means we can transform directly
        // from the input buffer
        i = 0;

        // Blocks are transformed only when the input at least completes the partly filled buffer;
        // otherwise the whole input is appended below.
        if (inputLen >= partLen) {
            System.arraycopy(inStr, 0, ctx.buffer, index, partLen);

            transform(ctx.state, ctx.buffer, 0);
            i = partLen;

            // The test i + 63 < inputLen holds exactly when a full 64 bytes remain at i.
            while (i + 63 < inputLen) {
                transform(ctx.state, inStr, i);
                i += 64;
            }

            index = 0;
        }

        // buffer the remaining input
        for (int k = 0; k < (inputLen - i); k++) {
            ctx.buffer[index++] = inStr[k + i];
        }
    }

    /**
     * digest must have room for 16 bytes.
     */
    static final void finish(Md5Context ctx, byte[] digest)
    {
        // The bit length is captured first because the padding update below also advances count.
        byte[] bits = new byte[8];
        int index,
            padLen;

        /* Save number of bits, pad and finish */
        encodeWords(bits, ctx.count, 8);

        index = (ctx.count[0] >> 3) & 0x3f;
        // Pads the buffered length to 56 mod 64 so that the 8 length bytes end the last block,
        // with padLen between 1 and 64. Example: index 10 gives 46 bytes and one block. Index 60
        // gives 60 bytes, and 60 + 60 + 8 = 128 fills two blocks.
        padLen = (index < 56) ? (56 - index) : (120 - index);

        /* Pad out to 56 mod 64
           */
        update(ctx, PADDING, padLen);

        /*
         * Append length (before padding)
           */
        update(ctx, bits, 8);

        // Store digest in result array - group all 16 in one byte array
        encodeWords(digest, ctx.state, 16);

        // Clear out all the instance specific data
        ctx.state[0] = ctx.state[1] = ctx.state[2] = ctx.state[3] = 0;
        ctx.count[0] = ctx.count[1] = 0;

        for (int i = 0; i < 64; i++)
        {
            ctx.buffer[i] = 0;
        }
    }

    // purpose: self contained transform and MD5 digest update
    static void transform(int[] state, byte[] buffer, int baseBufIndex)
    {
        // Works on copies of the state words and adds them back at the end.
        int a = state[0],
            b = state[1],
            c = state[2],
            d = state[3],
            x[] = new int[16];

        // Reads 16 words from 64 bytes at baseBufIndex, which must leave that many bytes in
        // buffer.
        decodeWords(x, buffer, 16, baseBufIndex);

        // round 1
        a = roundF(a, b, c, d, x[0], 7, 0xd76aa478); // 1
        // Each step updates one word from the other three, rotating the roles a, d, c, b, with a
        // fixed message word, shift and constant per step.
        d = roundF(d, a, b, c, x[1], 12, 0xe8c7b756); // 2
        c = roundF(c, d, a, b, x[2], 17, 0x242070db); // 3
        b = roundF(b, c, d, a, x[3], 22, 0xc1bdceee); // 4
        a = roundF(a, b, c, d, x[4], 7, 0xf57c0faf); // 5
        d = roundF(d, a, b, c, x[5], 12, 0x4787c62a); // 6
        c = roundF(c, d, a, b, x[6], 17, 0xa8304613); // 7
        b = roundF(b, c, d, a, x[7], 22, 0xfd469501); // 8
        a = roundF(a, b, c, d, x[8], 7, 0x698098d8); // 9
        d = roundF(d, a, b, c, x[9], 12, 0x8b44f7af); // 10
        c = roundF(c, d, a, b, x[10], 17, 0xffff5bb1); // 11
        b = roundF(b, c, d, a, x[11], 22, 0x895cd7be); // 12
        a = roundF(a, b, c, d, x[12], 7, 0x6b901122); // 13
        d = roundF(d, a, b, c, x[13], 12, 0xfd987193); // 14
        c = roundF(c, d, a, b, x[14], 17, 0xa679438e); // 15
        b = roundF(b, c, d, a, x[15], 22, 0x49b40821); // 16

        // round 2
        a = roundG(a, b, c, d, x[1], 5, 0xf61e2562); // 17
        d = roundG(d, a, b, c, x[6], 9, 0xc040b340); // 18
        c = roundG(c, d, a, b, x[11], 14, 0x265e5a51); // 19
        b = roundG(b, c, d, a, x[0], 20, 0xe9b6c7aa); // 20
        a = roundG(a, b, c, d, x[5], 5, 0xd62f105d); // 21
        d = roundG(d, a, b, c, x[10], 9, 0x2441453); // 22
        c = roundG(c, d, a, b, x[15], 14, 0xd8a1e681); // 23
        b = roundG(b, c, d, a, x[4], 20, 0xe7d3fbc8); // 24
        a = roundG(a, b, c, d, x[9], 5, 0x21e1cde6); // 25
        d = roundG(d, a, b, c, x[14], 9, 0xc33707d6); // 26
        c = roundG(c, d, a, b, x[3], 14, 0xf4d50d87); // 27
        b = roundG(b, c, d, a, x[8], 20, 0x455a14ed); // 28
        a = roundG(a, b, c, d, x[13], 5, 0xa9e3e905); // 29
        d = roundG(d, a, b, c, x[2], 9, 0xfcefa3f8); // 30
        c = roundG(c, d, a, b, x[7], 14, 0x676f02d9); // 31
        b = roundG(b, c, d, a, x[12], 20, 0x8d2a4c8a); // 32

        // round 3
        a = roundH(a, b, c, d, x[5], 4, 0xfffa3942); // 33
        d = roundH(d, a, b, c, x[8], 11, 0x8771f681); // 34
        c = roundH(c, d, a, b, x[11], 16, 0x6d9d6122); // 35
        b = roundH(b, c, d, a, x[14], 23, 0xfde5380c); // 36
        a = roundH(a, b, c, d, x[1], 4, 0xa4beea44); // 37
        d = roundH(d, a, b, c, x[4], 11, 0x4bdecfa9); // 38
        c = roundH(c, d, a, b, x[7], 16, 0xf6bb4b60); // 39
        b = roundH(b, c, d, a, x[10], 23, 0xbebfbc70); // 40
        a = roundH(a, b, c, d, x[13], 4, 0x289b7ec6); // 41
        d = roundH(d, a, b, c, x[0], 11, 0xeaa127fa); // 42
        c = roundH(c, d, a, b, x[3], 16, 0xd4ef3085); // 43
        b = roundH(b, c, d, a, x[6], 23, 0x4881d05); // 44
        a = roundH(a, b, c, d, x[9], 4, 0xd9d4d039); // 45
        d = roundH(d, a, b, c, x[12], 11, 0xe6db99e5); // 46
        c = roundH(c, d, a, b, x[15], 16, 0x1fa27cf8); // 47
        b = roundH(b, c, d, a, x[2], 23, 0xc4ac5665); // 48

        // round 4
        a = roundI(a, b, c, d, x[0], 6, 0xf4292244); // 49
        d = roundI(d, a, b, c, x[7], 10, 0x432aff97); // 50
        c = roundI(c, d, a, b, x[14], 15, 0xab9423a7); // 51
        b = roundI(b, c, d, a, x[5], 21, 0xfc93a039); // 52
        a = roundI(a, b, c, d, x[12], 6, 0x655b59c3); // 53
        d = roundI(d, a, b, c, x[3], 10, 0x8f0ccc92); // 54
        c = roundI(c, d, a, b, x[10], 15, 0xffeff47d); // 55
        b = roundI(b, c, d, a, x[1], 21, 0x85845dd1); // 56
        a = roundI(a, b, c, d, x[8], 6, 0x6fa87e4f); // 57
        d = roundI(d, a, b, c, x[15], 10, 0xfe2ce6e0); // 58
        c = roundI(c, d, a, b, x[6], 15, 0xa3014314); // 59
        b = roundI(b, c, d, a, x[13], 21, 0x4e0811a1); // 60
        a = roundI(a, b, c, d, x[4], 6, 0xf7537e82); // 61
        d = roundI(d, a, b, c, x[11], 10, 0xbd3af235); // 62
        c = roundI(c, d, a, b, x[2], 15, 0x2ad7d2bb); // 63
        b = roundI(b, c, d, a, x[9], 21, 0xeb86d391); // 64

        // These additions wrap modulo 2^32 through int overflow, and they chain each block's
        // result into the next block.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;

        // wipe temp array
        for (int i = 0; i < 16; i++)
        {
            x[i] = 0;
        }
    }

    // PURPOSE: Encodes input (int) into output (byte[]). Assumes len is a multiple of 4.

    static void encodeWords(byte[] output, int[] input, int len)
    {
        int i,
            j;

        // Writes len bytes from len / 4 ints, low byte first; for example, 0x67452301 becomes 01
        // 23 45 67.
        for (i = 0, j = 0; j < len; i++, j += 4)
        {
            output[j + 0] = (byte)(input[i] & 0xff);
            output[j + 1] = (byte)((input[i] >> 8) & 0xff);
            output[j + 2] = (byte)((input[i] >> 16) & 0xff);
            output[j + 3] = (byte)((input[i] >> 24) & 0xff);
        }
    }

    //PURPOSE: Decodes input (byte[]) into output (int). Assumes len is a multiple of 4.

    static void decodeWords(int[] output, byte[] input, int len, int baseBufIndex)
    {
        // Reverses encodeWords. Each byte is masked with 0xff so that its sign does not spread
        // into the higher bits of the word.
        for (int i = 0, j = 0; i < len; i++, j += 4)
        {
            output[i] = ((int)input[j + baseBufIndex] & 0xff) |
                (((int)input[j + 1 + baseBufIndex] & 0xff) << 8) |
                (((int)input[j + 2 + baseBufIndex] & 0xff) << 16) |
                (((int)input[j + 3 + baseBufIndex] & 0xff) << 24);
        }
    }

    /**
     * Each round helper adds a bitwise mix of b, c and d, the message word and the constant to a,
     * rotates the sum left by s and adds b. The helpers differ only in the mix.
     */
    private static int roundF(int a, int b, int c, int d, int x, int s, int ac)
    {
        // Where b has a 1 bit the mix takes c's bit, elsewhere d's.
        a += ((b & c) | (~b & d)) + x + ac;
        // Rotates left, where the unsigned >>> keeps sign bits out of the wrapped-around low bits.
        a = (a << s) | (a >>> (32 - s));
        a += b;
        return a;
    }

    private static int roundG(int a, int b, int c, int d, int x, int s, int ac)
    {
        // Where d has a 1 bit the mix takes b's bit, elsewhere c's.
        a += ((b & d) | (c & ~d)) + x + ac;
        a = (a << s) | (a >>> (32 - s));
        a += b;
        return a;
    }

    private static int roundH(int a, int b, int c, int d, int x, int s, int ac)
    {
        // The mix is the bitwise parity of b, c and d.
        a += (b ^ c ^ d) + x + ac;
        a = (a << s) | (a >>> (32 - s));
        a += b;
        return a;
    }

    private static int roundI(int a, int b, int c, int d, int x, int s, int ac)
    {
        // The mix is c exclusive-or (b or not d).
        a += (c ^ (b | ~d)) + x + ac;
        a = (a << s) | (a >>> (32 - s));
        a += b;
        return a;
    }
}
