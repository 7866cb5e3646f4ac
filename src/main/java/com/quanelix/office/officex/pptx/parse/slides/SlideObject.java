package com.quanelix.office.officex.pptx.parse.slides;

import com.quanelix.office.officex.drawing.parse.shapes.ShapePropertiesData;
import com.quanelix.office.officex.pptx.parse.shapes.PlaceholderData;
import com.quanelix.office.officex.pptx.parse.shapes.PptxGroupShape;
import com.quanelix.office.officex.pptx.parse.shapes.PptxShape;

public abstract class SlideObject
{
	// place holder data
	protected PlaceholderData placeholder;

	public PlaceholderData getPlaceholder()
	{
		return placeholder;
	}

	public void setPlaceholder( PlaceholderData placeholder )
	{
		this.placeholder = placeholder;
	}
	
	// methods
	
	public abstract SlideObject copy();
	
	/** ---- Helper Methods ---- */
	
	/**
	 * overlays one object on to another in a slide
	 * @param bottom - bottom object in heiarchy
	 * @param top - top object in heiarchy
	 * @return overlayed slide object
	 */
	public static SlideObject overlay( SlideObject bottom, SlideObject top )
	{
		// A picture on top of a picture or shape yields a picture; any other type pairing with no
		// overlay returns the top object itself.
		if ( top instanceof PptxPicture && ( bottom instanceof PptxPicture || bottom instanceof PptxShape ) )
		{
			if ( bottom instanceof PptxPicture )
			{
				PptxPicture bottomPic = (PptxPicture)bottom;
				PptxPicture topPic = (PptxPicture)top;
				
				return PptxPicture.overlay( bottomPic, topPic );
			}
			else if ( bottom instanceof PptxShape )
			{
				PptxShape bottomShape = (PptxShape)bottom;
				PptxPicture top1 = (PptxPicture)top;
				// A picture over a shape keeps the picture's image data but takes the shape's
				// properties, merging them when both sides have some.
				PptxPicture ole = new PptxPicture();
				// take the shape properties from the shape
				if ( bottomShape.shapeProps != null )
				{
					if ( top1.getShapeProperties() != null )
						ole.setShapeProperties( ShapePropertiesData.overlay( bottomShape.shapeProps, top1.getShapeProperties() ) );
					else
						ole.setShapeProperties( bottomShape.shapeProps );
				}
				else if ( top1.getShapeProperties() != null )
				{
					ole.setShapeProperties( top1.getShapeProperties().copy() );
				}
				ole.embedTarget = top1.embedTarget;
				ole.id = top1.id;
				if ( top1.srcRect != null )
				{
					ole.srcRect = top1.srcRect.copy();
				}
				return ole;
			}
		}
		else if ( top instanceof PptxShape && bottom instanceof PptxShape )
		{
			return PptxShape.overlay( (PptxShape)bottom, (PptxShape)top );
		}
		else if ( top instanceof PptxGroupShape && bottom instanceof PptxGroupShape )
		{
			// overlay the two group shapes
			return PptxGroupShape.overlay( (PptxGroupShape)bottom, (PptxGroupShape)top );
		}
		// no overlay method, so just return the top object
		return top;
	}

}
