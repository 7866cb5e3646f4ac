package com.quanelix.office.officex.layout;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.helper.Point;

/** A block of a text flow, a paragraph or a table. */
public interface BlockLevelContent
{
	public Point getPosition();

	public float getWidth();

	public float getHeight();

	/**
	 * Drawing can be interrupted, so callers must pass on or handle InterruptedException.
	 */
	public void draw(OfficePageRenderInfo renderInfo) throws InterruptedException;
}
