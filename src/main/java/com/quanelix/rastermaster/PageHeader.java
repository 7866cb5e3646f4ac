package com.quanelix.rastermaster;

/**
 * MO:DCA Begin Document record written by ica_save: record length and id, flags, document name
 * and its triplets.
 */
class PageHeader {
    int lengthAndId;
    int idAndFlags;
    /**
     * Raw name bytes; the writer sets their length and encoding.
     */
    byte[] documentName;
    short reserved;
    byte[] firstTriplet;
    byte[] secondTriplet;
    byte[] thirdTriplet;
}
