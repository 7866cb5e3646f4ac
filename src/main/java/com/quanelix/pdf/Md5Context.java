package com.quanelix.pdf;

/**
 * Fields stay null until Md5Digest.init runs, so update or finish would fail before it.
 */
class Md5Context {

    /* set by init function */
    int[] state; /* state (ABCD) */
    int[] count; /* number of bits, modulo 2^64 (lsb first) */
    byte[] buffer;
}
