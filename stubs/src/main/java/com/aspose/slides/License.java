/*
 * Stand-in for Aspose.Slides' licence loader (com.aspose.slides.License). Aspose is not part of
 * this SDK: every use fails as it does when the Aspose jar is absent, with NoClassDefFoundError,
 * which the OOXML filter answers with its code for a missing optional library (-24).
 */
package com.aspose.slides;

import java.io.InputStream;

public class License {
    public License() {
        throw new NoClassDefFoundError("com/aspose/slides/License");
    }

    public void setLicense(InputStream license) {
        throw new NoClassDefFoundError("com/aspose/slides/License");
    }
}
