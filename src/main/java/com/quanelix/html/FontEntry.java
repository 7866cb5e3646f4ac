package com.quanelix.html;

/**
 * A style sheet rule: the selector it applies to and the font and paragraph settings it gives.
 */
class FontEntry
    {
    byte [] selector;
    byte [] family;
    int size;
    int bold;
    int align;
    int pageBreak;
    }
