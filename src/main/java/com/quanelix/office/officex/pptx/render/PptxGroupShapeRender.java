/*
 * Draws a group shape by drawing each child in list order, after adjusting the child's transform
 * by the group's transform through groupAdjust. Nested groups recurse through a new
 * PptxGroupShapeRender, so transforms accumulate level by level down the tree.
 */
package com.quanelix.office.officex.pptx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.parse.shapes.Transform;
import com.quanelix.office.officex.pptx.parse.shapes.PptxGraphicFrame;
import com.quanelix.office.officex.pptx.parse.shapes.PptxGroupShape;
import com.quanelix.office.officex.pptx.parse.shapes.PptxShape;
import com.quanelix.office.officex.pptx.parse.slides.PptxPicture;
import com.quanelix.office.officex.pptx.parse.slides.PptxSlide;
import com.quanelix.office.officex.pptx.parse.slides.SlideObject;

import java.util.ArrayList;

public class PptxGroupShapeRender extends PptxSlideObjectRender {

    PptxGroupShape groupShape;
    PptxSlide slide;

    public PptxGroupShapeRender(PptxGroupShape groupShape, PptxSlide slide){
        this.groupShape = groupShape;
        this.slide = slide;
    }

    @Override
    public void draw(OfficePageRenderInfo pageInfo) throws InterruptedException {
        ArrayList<SlideObject> pageDrawObjects = groupShape.getObjects();
        // This transform must be non-null, since every child's groupAdjust receives it; the
        // graphic frame renderer sets one before drawing a diagram as a group.
        Transform currXform = groupShape.getProperties().transform;
        for(SlideObject obj : pageDrawObjects){
            // work on a copy so the group transform is not applied to the shared child
            obj = obj.copy();
            // Children of any type other than shape, picture, graphic frame or group fall through
            // every branch and are not drawn.
            if(obj instanceof PptxShape){
                PptxShape shape = (PptxShape)obj;
                // Hidden shapes and hidden groups are skipped along with everything inside them;
                // pictures and graphic frames are drawn without a hidden check.
                if(shape.hidden)
                    continue;
                shape.shapeProps.transform.groupAdjust(currXform);
                PptxShapeRender renderer = new PptxShapeRender(shape, slide);
                renderer.draw(pageInfo);
            } else if(obj instanceof PptxPicture){
                PptxPicture pic = (PptxPicture)obj;
                pic.getShapeProperties().transform.groupAdjust(currXform);
                PptxPictureRender renderer = new PptxPictureRender(pic, slide);
                renderer.draw(pageInfo);
            }else if(obj instanceof PptxGraphicFrame){
                PptxGraphicFrame graphic = (PptxGraphicFrame)obj;
                // Adjusting the frame's transform also moves any diagram it holds, because the
                // frame renderer combines this transform with the diagram's own.
                graphic.getTransform().groupAdjust(currXform);
                PptxGraphicFrameRender renderer = new PptxGraphicFrameRender(graphic, slide);
                renderer.draw(pageInfo);
            }else if(obj instanceof PptxGroupShape){
                PptxGroupShape shape = (PptxGroupShape)obj;
                if(shape.hidden)
                    continue;
                shape.getProperties().transform.groupAdjust(currXform);
                PptxGroupShapeRender renderer = new PptxGroupShapeRender(shape, slide);
                renderer.draw(pageInfo);
            }
        }
    }
}
