/*
 * Stand-in for Aspose.Cells' worksheet list (com.aspose.cells.WorksheetCollection). Aspose is not
 * part of this SDK: every use fails as it does when the Aspose jar is absent, with
 * NoClassDefFoundError, which the OOXML filter answers with its code for a missing optional library
 * (-24).
 */
package com.aspose.cells;

public class WorksheetCollection {
    public int getCount() {
        throw new NoClassDefFoundError("com/aspose/cells/WorksheetCollection");
    }

    public Worksheet get(int index) {
        throw new NoClassDefFoundError("com/aspose/cells/WorksheetCollection");
    }
}
