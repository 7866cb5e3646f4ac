package com.quanelix.office.officex.drawing.parse;

import com.quanelix.office.officex.helper.Point;

/** A drawing element that knows where it is: its offset and its extents, in pixels. */
public interface LocationalFunctions
{
	public Point getOffset();

	/**
	 * Width and height are carried in a Point, with x as the width and y as the height.
	 */
	public Point getExtents();
}
