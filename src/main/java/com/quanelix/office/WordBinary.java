package com.quanelix.office;

/**
 * Little-endian reads from the byte buffers of Word binary files, shared by the reader and its
 * records. Out-of-range byte reads yield -38 instead of throwing; a short or int read
 * past the buffer yields 0.
 */
class WordBinary
{
    public static byte buff2Byte(byte[] buffer, int index) {
        return buff2Byte(buffer, index, true);
    }

    // Out-of-range reads yield -38 instead of throwing
    public static byte buff2Byte(byte[] buffer, int index, boolean flag) {
        if (index < 0 || index >= buffer.length) {
            return -38;
        }

        return buffer[index];
    }

    public static short byte2Short(byte[] buffer, int index) {
        if (index < 0 || index >= buffer.length) {
            return 0;
        }

        return byte2Short(buffer, index, true);
    }

    // Little-endian 16-bit read
    public static short byte2Short(byte[] buffer, int index, boolean flag) {
        short r = 0;

        try {
            if (index < 0 || index + 1 >= buffer.length) {
                return 0;
            }

            r = (short)((short)(buffer[index] & 255) | 256 * (short)(buffer[index+1] & 255));
        } catch (NullPointerException ignored) {
        }

        return r;
    }

    // Little-endian 32-bit read
    public static int byte2Int(byte[] buffer, int index) {
        int r = 0;
        if (index < 0 || index >= buffer.length) {
            return 0;
        }

        try {
            r = (short)(buffer[index + 3] & 255) << 24;
            r += (short)(buffer[index + 2] & 255) << 16;
            r += (short)(buffer[index + 1] & 255) << 8;
            r += (short)(buffer[index] & 255);
        } catch (ArrayIndexOutOfBoundsException ignored) {
        }

        return r;
    }
}
