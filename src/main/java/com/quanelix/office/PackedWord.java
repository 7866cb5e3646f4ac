package com.quanelix.office;

/**
 * A 16-bit word packing a 14-bit value with two single-bit flags.
 */
class PackedWord {
    short flags;
    int low;
    int high;
    short[] data;

    // The low 14 bits hold the value, bits 14 and 15 are single flags.
    public short type() {
        // 16383 is 0x3FFF; the mask drops the flag bits, so the result is always between 0 and
        // 16383.
        return (short)(this.flags & 16383);
    }

    public int lowValue() {
        // Masks with 0x4000 and shifts, so the result is only ever 0 or 1.
        return (this.flags & 16384) >> 14;
    }

    public int highValue() {
        // Masking with 0x8000 first keeps the result at 0 or 1 even when the short's sign bit is
        // set.
        return (this.flags & 32768) >> 15;
    }
}
