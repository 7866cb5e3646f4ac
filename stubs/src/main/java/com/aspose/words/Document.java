/*
 * Stand-in for Aspose.Words' document (com.aspose.words.Document). Aspose is not part of this SDK:
 * every use fails as it does when the Aspose jar is absent, with NoClassDefFoundError, which the
 * OOXML filter answers with its code for a missing optional library (-24).
 */
package com.aspose.words;

import java.io.InputStream;
import java.io.OutputStream;

public class Document {
    public Document(InputStream stream) throws Exception {
        throw new NoClassDefFoundError("com/aspose/words/Document");
    }

    public void acceptAllRevisions() {
        throw new NoClassDefFoundError("com/aspose/words/Document");
    }

    public int getPageCount() {
        throw new NoClassDefFoundError("com/aspose/words/Document");
    }

    public void save(OutputStream stream, int saveFormat) {
        throw new NoClassDefFoundError("com/aspose/words/Document");
    }

    public int getOriginalLoadFormat() {
        throw new NoClassDefFoundError("com/aspose/words/Document");
    }
}
