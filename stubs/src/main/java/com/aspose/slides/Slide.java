/*
 * Stand-in for Aspose.Slides' slide (PPT) (com.aspose.slides.Slide). Aspose is not part of this
 * SDK: every use fails as it does when the Aspose jar is absent, with NoClassDefFoundError, which
 * the OOXML filter answers with its code for a missing optional library (-24).
 */
package com.aspose.slides;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

public class Slide {
    public int getSlidePosition() {
        throw new NoClassDefFoundError("com/aspose/slides/Slide");
    }

    public BufferedImage getThumbnail(Dimension size) {
        throw new NoClassDefFoundError("com/aspose/slides/Slide");
    }
}
