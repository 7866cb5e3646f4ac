/*
 * Stand-in for Aspose.Slides' slide (PPTX) (com.aspose.slides.SlideEx). Aspose is not part of this
 * SDK: every use fails as it does when the Aspose jar is absent, with NoClassDefFoundError, which
 * the OOXML filter answers with its code for a missing optional library (-24).
 */
package com.aspose.slides;

import java.awt.image.BufferedImage;

public class SlideEx {
    public int getSlideNumber() {
        throw new NoClassDefFoundError("com/aspose/slides/SlideEx");
    }

    public BufferedImage getThumbnail(float scaleX, float scaleY) {
        throw new NoClassDefFoundError("com/aspose/slides/SlideEx");
    }
}
