package com.quanelix.office.officex.drawing.parse;

import com.quanelix.office.officex.helper.OfficeHelper;

import org.w3c.dom.Node;

/**
 * A VML v:shapetype that shapes refer to. Shapes that do not say whether they are stroked take
 * it from their type; VML strokes a shape unless told otherwise.
 */
public class ShapeType
{
	/**
	 * Defaults to true, so a missing attribute or the no-argument constructor leaves shapes
	 * stroked.
	 */
	private boolean stroked = true;

	public ShapeType()
	{
	}

	/** A v:shapetype element: stroked="f" turns the stroke of its shapes off. */
	public ShapeType(Node shapetype)
	{
		String s = OfficeHelper.getAttribute(shapetype, "stroked");
		if (s != null)
			stroked = OfficeHelper.stringToBool(s);
	}

	public boolean isStroked()
	{
		return stroked;
	}
}
