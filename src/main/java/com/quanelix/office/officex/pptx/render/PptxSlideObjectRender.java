package com.quanelix.office.officex.pptx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;

/**
 * Delegate objects for pptx slides.
 * @see PptxShapeRender PptxGroupShapeRender PptxGraphicFrameRender etc.
 */
abstract public class PptxSlideObjectRender 
{
	/**
	 * Draw object
	 * @param info render page information
	 * @throws InterruptedException
	 */
	public abstract void draw(OfficePageRenderInfo info) throws InterruptedException;
}
