package com.quanelix.office.officex.docx.render;

import com.quanelix.office.officex.docx.parse.run.runContent.DocxGroupShapeContent;
import com.quanelix.office.officex.docx.parse.run.runContent.ShapeContent;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.shapes.GroupShape;
import com.quanelix.office.officex.drawing.render.shapes.Line;
import com.quanelix.office.officex.drawing.render.shapes.Rectangle;
import com.quanelix.office.officex.helper.Point;

import java.util.ArrayList;

/**
 * A GroupShape built from docx group shape content.
 */
public class DocxGroupShape 
	extends GroupShape 
{
	
	public DocxGroupShape(DocxGroupShapeContent groupContent, DocxRender render) 
	{
		super(groupContent.groupProperties);
		// The group starts at the origin; each child carries its own offset.
		setPosition(new Point(0, 0));
		addChildShapes(groupContent, render);
	}

	public void addChildShapes(DocxGroupShapeContent groupContent, DocxRender render)
   {
      Shape shape;
      Point computedGroupShapeOffset;
      for (ShapeContent shapeContent : groupContent.shapeContentList)
      {
    	  shape = shapeContent.getShape();
    	  if (null == shape)
    	  {
    		  if (null != shapeContent.shpProps.width)
    		  {
    			  // Shapes without a prebuilt shape give their size and left/top in twips.
    			  // Dividing by 1440 and multiplying by the resolution converts them to pixels;
    			  // for example, 1440 twips at 96 gives 96.
    			  shapeContent.shpProps.width = shapeContent.shpProps.width * 
    				  render.getResolution()/1440.0F;
    		  }
    		  if (null != shapeContent.shpProps.height)
    		  {
    			  shapeContent.shpProps.height = shapeContent.shpProps.height * 
    				  render.getResolution()/1440.0F;
    		  }
    		  shape = new Rectangle(shapeContent.shpProps);
    		  shape.setContent(new ArrayList<>());
            // applySize resets the position to 0,0, so it must run before left/top are applied.
            applySize(shape);
    		  if (null != shape.sp.left)
    		  {
               //set the X-coordinate.
               shape.getPosition().setX
               (
                  //convert to pixels.
                  shape.sp.left.floatValue() * render.getResolution()/1440.0F
               );
    		  }
    		  else
    		  {
    			  //set the default X-coordinate.
    			  shape.getPosition().setX(0);
    		  }
    		  if (null != shape.sp.top)
    		  {
               //set the Y-coordinate.
               shape.getPosition().setY
               (
                  //convert to pixels.
                  shape.sp.top.floatValue() * render.getResolution()/1440.0F
               );
    		  }
    		  else
    		  {
    			  //set the default Y-coordinate.
    			  shape.getPosition().setY(0);
    		  }
    	  }//if
    	  else
    	  {
    		  //compute the GroupShape offset.
    		  computedGroupShapeOffset = computeOffset(shape, render);

    		  //do the DocX and the Shape have text?
    		  if (shape.hasTextBox())
    		  {
    			  // The text box is laid out before sizing and moving, so the move carries the
    			  // laid-out box along with the shape.
    			  renderTextBox(shape, render);
    		  }//if

			 //check the shape type.
			 if (!(shape instanceof Line))
			 {
				 // Lines keep their own geometry; they are not resized or reset to the origin.
				 applySize(shape);
			 }

			  //set the shape position.
			  shape.move(computedGroupShapeOffset);
    	  }//else
    	  addShape(shape);
      }//for
   }//method addChildShapes

	/**
	 * Besides setting the size, this resets the position to the origin, discarding any earlier
	 * placement.
	 */
	private void applySize(Shape shape) {
		shape.setWidth(shape.sp.width);
		shape.setHeight(shape.sp.height);
		shape.setPosition(new Point(0,0));
	}
   /**
    * Synchronizes the TextBoxes (Containers) of the
    * DocX with the Shape by doing layout.
    * @param shape Shape to be synchronized.
    * @param render Render layer used while layout.
    */
   private void renderTextBox(Shape shape, DocxRender render)
   {
      //setup.
      DocxTextBox textbox = null;
      // The style is saved as a copy, since reset() below clears the render's style object in
      // place; the level list is kept by reference.
      DocxActiveStyle activeStyle = null;
      ArrayList currLvlBlc = null;
      
      //instantiate the textbox.
      textbox = new DocxTextBox(render, shape);
         
      //update containers.
      render.containerDepth.add(textbox);
      // The text box becomes the current container for the nested layout, and the previous one is
      // popped afterwards.
      render.currContainer = textbox;
      
      //backup layout information.
      activeStyle = render.activeStyle.copy();
      currLvlBlc = render.currLvlBlc;
                
      //reset layout information.
      render.activeStyle.reset();
      
      //do layout.
      render.iterateThroughBLC(shape.getContent());
                
      //restore old container.
      render.containerDepth.remove(
            render.containerDepth.size()-1);
      render.currContainer = 
         render.containerDepth.get(
               render.containerDepth.size()-1);
      
      //restore layout information.
      render.currLvlBlc = currLvlBlc;
      render.activeStyle = activeStyle;
      
      //set the TextBox on the shape.
      shape.addContainer(textbox);       
   }//method renderTextBox
   
   private Point computeOffset(Shape shape, DocxRender render)
   {
      Point offset = new Point(0,0);
      
      // Shapes that are not placed relative to their siblings start from the page's right margin
      // and from the top margin minus their height.
      if (!shape.isRelativeToOtherShapesInGroup())
      {
          offset.moveRight(
             render.currPage.getMargins().getRight());
          offset.moveDown(
             render.currPage.getMargins().getTop()-shape.sp.height);
       
      }//if
      
		//Apply vertical offset of the shape
		if (shape.sp.top != null)
		{
	      offset.moveDown(shape.sp.top);
		}
		
		//Apply horizontal offset of the shape
		if (shape.sp.left != null)
		{
	      offset.moveRight(shape.sp.left);			
		}
		
      return offset;
   }//method computeOffset
}//class DocxGroupShape
