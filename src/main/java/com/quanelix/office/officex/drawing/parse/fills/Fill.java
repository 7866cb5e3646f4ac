/*
 * Common type of every shape fill; copy returns an independent instance of the same kind.
 */
package com.quanelix.office.officex.drawing.parse.fills;

public interface Fill {
    Fill copy();
}
