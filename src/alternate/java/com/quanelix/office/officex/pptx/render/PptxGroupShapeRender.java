/*
 * Draws each child of a group shape by moving a copy of it into the group's coordinate space and
 * passing it to the renderer for its kind. The group transform is applied to each child through
 * groupAdjust before drawing. Nested groups recurse with their own adjusted transform, so
 * transforms compose down the tree. Hidden shapes and hidden groups are skipped. Pictures and
 * graphic frames have no hidden check, and children of any other type are ignored.
 */
package com.quanelix.office.officex.pptx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.pptx.parse.shapes.PptxGraphicFrame;
import com.quanelix.office.officex.pptx.parse.shapes.PptxGroupShape;
import com.quanelix.office.officex.pptx.parse.shapes.PptxShape;
import com.quanelix.office.officex.pptx.parse.shapes.Transform;
import com.quanelix.office.officex.pptx.parse.slides.PptxPicture;
import com.quanelix.office.officex.pptx.parse.slides.PptxSlide;
import com.quanelix.office.officex.pptx.parse.slides.SlideObject;

import java.util.ArrayList;

public class PptxGroupShapeRender extends PptxSlideObjectRender {
	
	PptxGroupShape groupShape;
	PptxSlide slide;
	
	public PptxGroupShapeRender (PptxGroupShape groupShape, PptxSlide slide)
	{
		this.groupShape = groupShape;
		this.slide = slide;
	}
	
	public void draw(OfficePageRenderInfo info)
	{
		ArrayList<SlideObject> objects = groupShape.getObjects();
		// Read once and reused as the adjustment for every child in the loop.
		Transform groupXfrm = groupShape.getProperties().getTransform();
		
		for(SlideObject obj : objects)
		{
			// Make a copy of the shape to be drawn so that we can adjust its rotation and offset without affecting the original shape info
			SlideObject shp = obj.copy();
			if(shp instanceof PptxShape)
			{
				PptxShape shape = (PptxShape)shp;
				if(!shape.hidden)
				{
					shape.shapeProps.getTransform().groupAdjust(groupXfrm);	
					PptxShapeRender pptxShapeRender = new PptxShapeRender(shape, slide);
					pptxShapeRender.draw(info);
				}	
			}
			else if(shp instanceof PptxPicture)
			{
				PptxPicture p = (PptxPicture)shp;
				p.getShapeProperties().getTransform().groupAdjust(groupXfrm);
				PptxPictureRender pptxPictureRender = new PptxPictureRender(p, slide);
				pptxPictureRender.draw(info);
			}
			else if(shp instanceof PptxGraphicFrame)
			{
				PptxGraphicFrame gf = (PptxGraphicFrame)shp;
				gf.getTransform().groupAdjust(groupXfrm);
				PptxGraphicFrameRender pptxGfxRender = new PptxGraphicFrameRender(gf, slide);
				pptxGfxRender.draw(info);
			}
			else if (shp instanceof PptxGroupShape)
			{
				PptxGroupShape gs = (PptxGroupShape)shp;
				if(!gs.hidden)
				{
					// Adjusting the nested group first means its children are later adjusted
					// against the already combined transform.
					gs.getProperties().getTransform().groupAdjust(groupXfrm);
					PptxGroupShapeRender pptxGrpRender = new PptxGroupShapeRender(gs, slide);
					pptxGrpRender.draw(info);
				}
			}
		}
	}
}
