/*
 * Stand-in for Aspose.Cells' worksheet (com.aspose.cells.Worksheet). Aspose is not part of this
 * SDK: every use fails as it does when the Aspose jar is absent, with NoClassDefFoundError, which
 * the OOXML filter answers with its code for a missing optional library (-24).
 */
package com.aspose.cells;

public class Worksheet {
    public boolean isVisible() {
        throw new NoClassDefFoundError("com/aspose/cells/Worksheet");
    }
}
