package com.quanelix.office.officex.pptx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;

/**
 * abstract class to render slide object ({@link com.quanelix.office.officex.pptx.parse.slides.SlideObject})
 * 
 *
 */
public abstract class PptxSlideObjectRender {
   /**
    * Each slide object renderer draws itself onto the given page render info.
    */
   public abstract void draw( OfficePageRenderInfo renderInfo);
}
