/*
 * Draws a slide picture as a layout Picture placed at its transform's offset and sized by its
 * extents, with optional cropping from the source rectangle, and keyed to image data by the file
 * name part of its embed target.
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

    public PptxPictureRender(PptxPicture picture, PptxSlide slide){
        this.picture = picture;
        this.slide = slide;
    }

    @Override
    public void draw(OfficePageRenderInfo pageInfo) throws InterruptedException {
        Point pos = new Point(picture.getShapeProperties().transform.offset.getX(), picture.getShapeProperties().transform.offset.getY());
        Picture pict = new Picture(picture.getShapeProperties().transform.extents.getX(), picture.getShapeProperties().transform.extents.getY(), pos, "");
        if(picture.srcRect != null){
            pict.setCropInfo(new CroppingInfo(picture.srcRect));
        }
        // Chop off the front part of embedTarget (i.e. "../media/")
        String key = picture.embedTarget;
        // A picture without an embed target has no image data to look up and is not drawn.
        if (key == null)
            return;
        // For example "img/pic.png" yields "pic.png"; a target with no slash is used whole.
        int slashLoc = key.lastIndexOf('/');
        if (slashLoc >= 0)
            key = key.substring(slashLoc + 1);
        pict.setGraphicContentKey(key);
        pict.draw(pageInfo);
    }
}
