/*
 * Fill with no state; copy returns a new empty instance.
 */
package com.quanelix.office.officex.drawing.parse.fills;

public class GroupFill implements Fill {

    @Override
    public Fill copy() {
        return new GroupFill();
    }
}
