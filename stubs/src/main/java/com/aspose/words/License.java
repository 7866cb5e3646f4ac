/*
 * Stand-in for Aspose.Words' licence loader (com.aspose.words.License). Aspose is not part of this
 * SDK: every use fails as it does when the Aspose jar is absent, with NoClassDefFoundError, which
 * the OOXML filter answers with its code for a missing optional library (-24).
 */
package com.aspose.words;

import java.io.InputStream;

public class License {
    public License() {
        throw new NoClassDefFoundError("com/aspose/words/License");
    }

    public void setLicense(InputStream license) {
        throw new NoClassDefFoundError("com/aspose/words/License");
    }
}
