/*
 * Decodes a file info record: a five-byte header, then either a prefix, a body and a capped extra
 * area, or, in classic RIFF mode, a capped tail. MAX_SIZE 105 equals 39 header, prefix and body
 * bytes plus 65 extra plus one.
 */
package com.quanelix.office;

class FileInfoBlock {
    public static int MAX_SIZE = 105;
    byte tag;
    byte version;
    short size;
    byte kind;
    byte mode;
    byte[] prefix = new byte[10];
    byte[] body = new byte[24];
    byte[] extra = new byte[(byte) 0x41];
    byte[] tail = new byte[32];
    
    /**
     * Parse.
     * @param buff Buffer containing data
     * @param offset Pointer to starting location in buff
     * @param length Length of data passed
     * @param classicRiff if set, the data after the header is read into tail
     */
    public void parse(byte[] buff, int offset, int length, boolean classicRiff) {
        // lpos walks from offset and sits at offset + 5 after version, size, kind and mode. parse
        // never sets tag.
        int lpos = offset;
        version = WordBinary.buff2Byte(buff, lpos);
        ++lpos;
        size = WordBinary.byte2Short(buff, lpos);
        lpos += 2;
        kind = WordBinary.buff2Byte(buff, lpos);
        ++lpos;
        mode = WordBinary.buff2Byte(buff, lpos);
        ++lpos;
        if (!classicRiff) {
            for (int i = 0; i < prefix.length; ++i) {
                prefix[i] = WordBinary.buff2Byte(buff, lpos);
                ++lpos;
            }
            for (int i = 0; i < body.length; ++i) {
                body[i] = WordBinary.buff2Byte(buff, lpos);
                ++lpos;
            }
            // Counts what is left after the 39 bytes already read, less one. With length 100, len
            // is 100 - 39 - 1 = 60. At 120 it would be 80 and is cut to 65. Below 40 it is
            // negative and nothing is read.
            int len = length - lpos + offset - 1;
            if (len > extra.length) {
                len = extra.length;
            }
            for (int i = 0; i < len; ++i) {
                extra[i] = WordBinary.buff2Byte(buff, lpos);
                ++lpos;
            }
        } else {
            // Here len is the whole length, not what remains after the header, capped at 32.
            // prefix, body and extra keep their previous contents.
            int len = length;
            if (len > tail.length) {
                len = tail.length;
            }
            for (int i = 0; i < len; ++i) {
                tail[i] = WordBinary.buff2Byte(buff, lpos);
                ++lpos;
            }
        }
    }
}
