package com.quanelix.office;

/**
 * A style applied through its index, with the property records (sprms) that follow it.
 */
class PropertyBlock
{
    int style;
    /**
     * These are the raw sprm bytes; this class does not parse them.
     */
    byte[] sprmData;
}
