package com.quanelix.office.officex.drawing.parse;

/**
 * A VML v:shapetype that shapes refer to. Shapes that do not say whether they are stroked take
 * it from their type; VML strokes a shape unless told otherwise.
 */
public class ShapeType
{
	private boolean stroked = true;

	public ShapeType()
	{
	}

	public boolean isStroked()
	{
		return stroked;
	}
}
