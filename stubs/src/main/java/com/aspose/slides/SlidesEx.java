/*
 * Stand-in for Aspose.Slides' slide list (PPTX) (com.aspose.slides.SlidesEx). Aspose is not part of
 * this SDK: every use fails as it does when the Aspose jar is absent, with NoClassDefFoundError,
 * which the OOXML filter answers with its code for a missing optional library (-24).
 */
package com.aspose.slides;

public class SlidesEx {
    public int getCount() {
        throw new NoClassDefFoundError("com/aspose/slides/SlidesEx");
    }

    public SlideEx get_Item(int index) {
        throw new NoClassDefFoundError("com/aspose/slides/SlidesEx");
    }
}
