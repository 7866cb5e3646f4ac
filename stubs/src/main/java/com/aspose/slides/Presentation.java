/*
 * Stand-in for Aspose.Slides' presentation (PPT) (com.aspose.slides.Presentation). Aspose is not
 * part of this SDK: every use fails as it does when the Aspose jar is absent, with
 * NoClassDefFoundError, which the OOXML filter answers with its code for a missing optional library
 * (-24).
 */
package com.aspose.slides;

import java.awt.Dimension;
import java.io.InputStream;
import java.io.OutputStream;

public class Presentation {
    public Presentation(InputStream stream) {
        throw new NoClassDefFoundError("com/aspose/slides/Presentation");
    }

    public Slides getSlides() {
        throw new NoClassDefFoundError("com/aspose/slides/Presentation");
    }

    public Dimension getSlideSize() {
        throw new NoClassDefFoundError("com/aspose/slides/Presentation");
    }

    public void save(OutputStream stream, int saveFormat) {
        throw new NoClassDefFoundError("com/aspose/slides/Presentation");
    }
}
