/*
 * Base class for slide drawing objects, holding the name of the slide they came from and an
 * optional placeholder marker. The static overlay merges a lower-level object with a higher one by
 * runtime type. It hands off to the subtype overlay methods and turns a shape into a picture when
 * a picture sits on top.
 */
package com.quanelix.office.officex.pptx.parse.slides;

import com.quanelix.office.officex.pptx.parse.shapes.PlaceholderData;
import com.quanelix.office.officex.pptx.parse.shapes.PptxGroupShape;
import com.quanelix.office.officex.pptx.parse.shapes.PptxShape;
import com.quanelix.office.officex.pptx.parse.shapes.PptxShapeProperties;

public abstract class SlideObject
{
	/**
	 * Null for objects that are not placeholders; slide overlay pairs objects only when this is
	 * set.
	 */
	protected PlaceholderData placeholder;
	private String slideName;

	/**
	 * @return the placeholder
	 */
	public PlaceholderData getPlaceholder()
	{
		return placeholder;
	}

	/**
	 * @param placeholder
	 *            the placeholder to set
	 */
	public void setPlaceholder(PlaceholderData placeholder)
	{
		this.placeholder = placeholder;
	}

	/**
	 * @return the slideName
	 */
	public String getSlideName()
	{
		return slideName;
	}

	/**
	 * @param slideName
	 *            the slideName to set
	 */
	protected void setSlideName(String slideName)
	{
		this.slideName = slideName;
	}

	protected SlideObject(String slideName)
	{
		this.slideName = slideName;
	}

	/**
	 * Subclasses return a new object, and slide copy relies on this to duplicate its object list.
	 */
	public abstract SlideObject copy();

	/**
	 * Picture over picture goes to PptxPicture.overlay, picture over shape builds a new picture,
	 * and shape over shape and group over group use their own overlay. Any other pairing returns
	 * top itself and drops bottom.
	 */
	public static SlideObject overlay(SlideObject bottom, SlideObject top)
	{
		if (top instanceof PptxPicture && (bottom instanceof PptxPicture || bottom instanceof PptxShape))
		{
			if (bottom instanceof PptxPicture)
			{
				return PptxPicture.overlay((PptxPicture)bottom, (PptxPicture)top);
			}
			else
				if (bottom instanceof PptxShape)
				{
					PptxShape bottomShape = (PptxShape)bottom;
					PptxPicture topPicture = (PptxPicture)top;

					// The picture is built from scratch: the bottom shape's properties are merged
					// with the top picture's, and the image fields come only from top.
					PptxPicture ret = new PptxPicture(topPicture.getSlideName());

					if (bottomShape.shapeProps != null)
					{
						if (topPicture.getShapeProperties() != null)
						{
							ret.setShapeProperties(PptxShapeProperties.overlay(bottomShape.shapeProps,
									topPicture.getShapeProperties()));
						}
						else
						{
							// The bottom shape's properties object is used directly, not copied,
							// so ret and bottomShape share it.
							ret.setShapeProperties(bottomShape.shapeProps);
						}
					}
					else
					{
						if (topPicture.getShapeProperties() != null)
						{
							ret.setShapeProperties(topPicture.getShapeProperties().copy());
						}
					}
					ret.embedID = topPicture.embedID;
					ret.id = topPicture.id;
					if (topPicture.srcRect != null)
						ret.srcRect = topPicture.srcRect.copy();
					if (topPicture.sourcePath != null)
						ret.sourcePath = topPicture.sourcePath;

					return ret;
				}
		}
		else
			if (top instanceof PptxShape && bottom instanceof PptxShape)
			{
				return PptxShape.overlay((PptxShape)bottom, (PptxShape)top);
			}
			else
				if (top instanceof PptxGroupShape && bottom instanceof PptxGroupShape)
				{
					return PptxGroupShape.overlay((PptxGroupShape)bottom, (PptxGroupShape)top);
				}
		return top;
	}

}
