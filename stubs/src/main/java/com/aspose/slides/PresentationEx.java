/*
 * Stand-in for Aspose.Slides' presentation (PPTX) (com.aspose.slides.PresentationEx). Aspose is not
 * part of this SDK: every use fails as it does when the Aspose jar is absent, with
 * NoClassDefFoundError, which the OOXML filter answers with its code for a missing optional library
 * (-24).
 */
package com.aspose.slides;

import java.io.InputStream;
import java.io.OutputStream;

public class PresentationEx {
    public PresentationEx(InputStream stream) {
        throw new NoClassDefFoundError("com/aspose/slides/PresentationEx");
    }

    public SlidesEx getSlides() {
        throw new NoClassDefFoundError("com/aspose/slides/PresentationEx");
    }

    public SlideSizeEx getSlideSize() {
        throw new NoClassDefFoundError("com/aspose/slides/PresentationEx");
    }

    public void save(OutputStream stream, int saveFormat) {
        throw new NoClassDefFoundError("com/aspose/slides/PresentationEx");
    }
}
