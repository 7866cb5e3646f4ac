/*
 * Draws a slide picture as a layout Picture built from its transform's offset and extents, with
 * crop data when a source rectangle exists.
 */
package com.quanelix.office.officex.pptx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.CroppingInfo;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.Picture;
import com.quanelix.office.officex.pptx.parse.slides.PptxPicture;
import com.quanelix.office.officex.pptx.parse.slides.PptxSlide;

public class PptxPictureRender extends PptxSlideObjectRender {

	PptxPicture picture;
	PptxSlide slide;

	public PptxPictureRender(PptxPicture pic, PptxSlide slide) {

		picture = pic;
		this.slide = slide;
	}

	public void draw(OfficePageRenderInfo info) {
		Point ptOffset = new Point(picture.getShapeProperties().getTransform().offset.getX(), picture.getShapeProperties().getTransform().offset.getY());
		Picture p = new Picture(picture.getShapeProperties().getTransform().extents.getX(), picture.getShapeProperties().getTransform().extents.getY(), ptOffset, "");
		
		if (picture.srcRect != null) {
			p.setCropInfo(new CroppingInfo(picture.srcRect));
		}
		// sourcePath is set by PptxRender.findPic while the slide is built, to the file name after
		// the last '/' of the relationship target.
		p.setGraphicContentKey(picture.sourcePath);

		p.draw(info);
	}
}
