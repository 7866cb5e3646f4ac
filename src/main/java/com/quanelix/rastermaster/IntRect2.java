package com.quanelix.rastermaster;

/**
 * MO:DCA End Page record written by ica_save: record length and id, flags and the page name.
 */
class IntRect2 {
    int lengthAndId;
    int idAndFlags;
    /**
     * The page name is split across two ints, with the high four bytes first.
     */
    int nameHigh;
    int nameLow;
}
