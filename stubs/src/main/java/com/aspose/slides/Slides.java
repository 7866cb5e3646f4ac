/*
 * Stand-in for Aspose.Slides' slide list (PPT) (com.aspose.slides.Slides). Aspose is not part of
 * this SDK: every use fails as it does when the Aspose jar is absent, with NoClassDefFoundError,
 * which the OOXML filter answers with its code for a missing optional library (-24).
 */
package com.aspose.slides;

public class Slides {
    public int getCount() {
        throw new NoClassDefFoundError("com/aspose/slides/Slides");
    }

    public Slide get_Item(int index) {
        throw new NoClassDefFoundError("com/aspose/slides/Slides");
    }

    public int getLastSlidePosition() {
        throw new NoClassDefFoundError("com/aspose/slides/Slides");
    }
}
