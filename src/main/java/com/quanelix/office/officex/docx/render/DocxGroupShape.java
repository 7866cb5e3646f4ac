/*
 * Lays out the children of a parsed group shape. Each present child may get its text rendered into
 * a text box, is sized from its shape properties unless it is a line, is registered with the page
 * if it is a picture, and is moved by an offset before joining the group. Rendering text
 * temporarily swaps the render's current container, style and list level and restores them
 * afterwards.
 */
package com.quanelix.office.officex.docx.render;

import com.quanelix.office.officex.docx.parse.run.runContent.DocxGroupShapeContent;
import com.quanelix.office.officex.docx.parse.run.runContent.ShapeContent;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.shapes.GroupShape;
import com.quanelix.office.officex.drawing.render.shapes.Line;
import com.quanelix.office.officex.drawing.render.shapes.PictureFrame;
import com.quanelix.office.officex.helper.Point;

import java.util.ArrayList;

public class DocxGroupShape extends GroupShape
{

	public DocxGroupShape(DocxGroupShapeContent groupShapeContent, DocxRender render) throws InterruptedException
	{
		super(groupShapeContent.groupProperties);
		
		setPosition(new Point(0, 0));
		
		addChildShapes(groupShapeContent, render);
	}
	
	public void addChildShapes(DocxGroupShapeContent content, DocxRender render) throws InterruptedException
	{
		for(ShapeContent shapeContent : content.shapeContentList)
		{
			Shape shape = shapeContent.getShape();
			if(shape != null)
			{
				// The offset reads only the shape properties, so the later reset of the position
				// in applyShapeSize does not change it.
				Point shapeOffset = computeShapeOffset(shape, render);
				
				if(shape.hasTextBox())
				{
					renderShapeContent(shape, render);
				}
				
				// Lines keep their existing size and position and are only shifted by the offset.
				if(!(shape instanceof Line))
				{
					applyShapeSize(shape);
				}

				if(shape instanceof PictureFrame)
				{
					((PictureFrame)shape).setGraphicContentKey(render.getPictureFrameUrl(shapeContent));
					render.currPage.getGraphics().add((PictureFrame)shape);
				}
				shape.move(shapeOffset);
				
				addShape(shape);
			}
		}
	}

	private void applyShapeSize(Shape shape) throws InterruptedException
	{
		shape.setWidth(shape.sp.width);
		shape.setHeight(shape.sp.height);
		
		shape.setPosition(new Point(0, 0));
	}

	private void renderShapeContent(Shape shape, DocxRender render) throws InterruptedException
	{
		DocxTextBox textBox = new DocxTextBox(render, shape);
		// The text box tops the container stack while its content is laid out; after the pop the
		// stack must still hold an outer container.
		render.containerDepth.add(textBox);
		render.currContainer = textBox;
		DocxActiveStyle activeStyle = render.activeStyle.copy();
		ArrayList currLvlList = render.currLvlBlc;
		// The style is saved as a copy, since this resets the render's style object in place.
		render.activeStyle.reset();
		render.iterateThroughBLC(shape.getContent());
		render.containerDepth.remove(render.containerDepth.size() - 1);
		render.currContainer = render.containerDepth.get(render.containerDepth.size() - 1);
		render.currLvlBlc = currLvlList;
		render.activeStyle = activeStyle;
		
		shape.addContainer(textBox);
	}
	
	private Point computeShapeOffset(Shape shape, DocxRender render)
	{
		Point shapeOffset = new Point(0, 0);
		
		if(!shape.isRelativeToOtherShapesInGroup())
		{
			// With a right margin of 72, a top margin of 72 and a height of 20 the offset is (72,
			// 52); a top of 10 and left of 5 make it (77, 62).
			shapeOffset.moveRight(render.currPage.getMargins().getRight());
			shapeOffset.moveDown(render.currPage.getMargins().getTop() - shape.sp.height);
		}
		
		if(shape.sp.top != null)
			shapeOffset.moveDown(shape.sp.top);
		if(shape.sp.left != null)
			shapeOffset.moveRight(shape.sp.left);
		
		return shapeOffset;
	}

}
