/*
 * Fill carrying no data; copy returns a new instance.
 */
package com.quanelix.office.officex.drawing.parse.fills;

public class NoFill implements Fill {

    @Override
    public Fill copy() {
        return new NoFill();
    }
}
