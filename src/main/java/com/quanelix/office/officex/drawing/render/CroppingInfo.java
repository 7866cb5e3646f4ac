package com.quanelix.office.officex.drawing.render;

import com.quanelix.office.officex.drawing.parse.graphics.SourceRect;

import java.awt.Rectangle;

/** The part of a picture that is shown: the fractions (0..1) cut off at each edge. */
public class CroppingInfo
{
	public final float left;
	public final float top;
	public final float right;
	public final float bottom;

	public CroppingInfo(SourceRect rect)
	{
		left = rect.left / 100f;
		top = rect.top / 100f;
		right = rect.right / 100f;
		bottom = rect.bottom / 100f;
	}

	/** The part of a width by height image that is shown. */
	public Rectangle shownPart(int width, int height)
	{
		return new Rectangle(Math.round(width * left), Math.round(height * top),
				Math.round(width * (1 - left - right)), Math.round(height * (1 - top - bottom)));
	}

	/** True when something is cut off. */
	public boolean crops()
	{
		return left != 0 || top != 0 || right != 0 || bottom != 0;
	}
}
