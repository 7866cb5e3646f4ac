/*
 * Stand-in for Aspose.Slides' slide size (PPTX) (com.aspose.slides.SlideSizeEx). Aspose is not part
 * of this SDK: every use fails as it does when the Aspose jar is absent, with NoClassDefFoundError,
 * which the OOXML filter answers with its code for a missing optional library (-24).
 */
package com.aspose.slides;

import java.awt.geom.Dimension2D;

public class SlideSizeEx {
    public Dimension2D getSize() {
        throw new NoClassDefFoundError("com/aspose/slides/SlideSizeEx");
    }
}
