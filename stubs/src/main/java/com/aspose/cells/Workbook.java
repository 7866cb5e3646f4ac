/*
 * Stand-in for Aspose.Cells' workbook (com.aspose.cells.Workbook). Aspose is not part of this SDK:
 * every use fails as it does when the Aspose jar is absent, with NoClassDefFoundError, which the
 * OOXML filter answers with its code for a missing optional library (-24).
 */
package com.aspose.cells;

import java.io.InputStream;
import java.io.OutputStream;

public class Workbook {
    public Workbook(InputStream stream) {
        throw new NoClassDefFoundError("com/aspose/cells/Workbook");
    }

    public WorksheetCollection getWorksheets() {
        throw new NoClassDefFoundError("com/aspose/cells/Workbook");
    }

    public void getSaveOptions() {
        throw new NoClassDefFoundError("com/aspose/cells/Workbook");
    }

    public void save(OutputStream stream, int saveFormat) {
        throw new NoClassDefFoundError("com/aspose/cells/Workbook");
    }

    public int getFileFormat() {
        throw new NoClassDefFoundError("com/aspose/cells/Workbook");
    }
}
