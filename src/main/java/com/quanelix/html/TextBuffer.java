package com.quanelix.html;

/**
 * A run of text waiting to be laid out on the current line.
 */
class TextBuffer
    {
    byte [] data;
    int length;
    int width;
    /**
     * Length and width up to the last space, where a line may break.
     */
    int breakLength;
    int breakWidth;
    }
