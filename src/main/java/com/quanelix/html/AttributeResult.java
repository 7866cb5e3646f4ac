package com.quanelix.html;

/**
 * What the attributes of one tag ask of the table row: a width and how spanned cells take it.
 */
class AttributeResult
    {
    int width;
    boolean hasWidth;
    /**
     * Passed to applyRowHeight as its context: 1 after COLSPAN, otherwise 0.
     */
    int spanMode;
    }
