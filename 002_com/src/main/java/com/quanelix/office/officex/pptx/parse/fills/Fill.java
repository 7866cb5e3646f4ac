package com.quanelix.office.officex.pptx.parse.fills;

/**
 * Common type for shape fills; copy must return an independent instance.
 */
public interface Fill {
    Fill copy();
}
