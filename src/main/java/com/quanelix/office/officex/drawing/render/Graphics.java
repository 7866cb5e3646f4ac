package com.quanelix.office.officex.drawing.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.layout.Barrier;
import com.quanelix.office.officex.layout.LineContent;

/**
 * A drawing on the page (shape, picture, chart, frame). It is placed inline on a text line or
 * floats, anchored to the paragraph or to the page on each axis; a floating drawing that text
 * wraps around gets a barrier. Drawings are painted in zIndex order.
 */
public abstract class Graphics extends LineContent
{
	public String wrapType;
	public int zIndex;
	public boolean inLine;
	public boolean behindText;
	public boolean allowOverlap;
	/** Whether the x (y) position is relative to the paragraph rather than to the page. */
	public boolean paraAnchX = true;
	/**
	 * Both anchors default to true, so a drawing is placed against its paragraph on each axis
	 * unless told otherwise.
	 */
	public boolean paraAnchY = true;
	public Barrier barrier;

	@Override
	public abstract void draw(OfficePageRenderInfo renderInfo) throws InterruptedException;

	/** Builds the barrier that keeps text off the area this drawing takes. */
	public void createBarrierFromGraphic(int dpi)
	{
		// The barrier is built from the position and size as they are at this call, so call it
		// only after the drawing has its final place and size.
		barrier = new Barrier(getPosition().copy(), getWidth(), getHeight());
		// The GRAPHIC type marks this barrier as coming from a drawing rather than another kind of
		// barrier.
		barrier.type = Barrier.Type.GRAPHIC;
	}

	public Barrier getBarrier() { return barrier; }
	public void setBarrier(Barrier barrier) { this.barrier = barrier; }
	public boolean getParaAnchX() { return paraAnchX; }
	public void setParaAnchX(boolean paraAnchX) { this.paraAnchX = paraAnchX; }
	public boolean getParaAnchY() { return paraAnchY; }
	public void setParaAnchY(boolean paraAnchY) { this.paraAnchY = paraAnchY; }
	public boolean isInLine() { return inLine; }
	public void setInLine(boolean inLine) { this.inLine = inLine; }
	public boolean isBehindText() { return behindText; }
	public void setBehindText(boolean behindText) { this.behindText = behindText; }
	public void setAllowOverlap(boolean allowOverlap) { this.allowOverlap = allowOverlap; }
}
