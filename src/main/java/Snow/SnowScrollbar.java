package Snow;

import java.awt.Adjustable;
import java.awt.event.AdjustmentListener;

/**
 * A scroll bar of the Snowbnd viewer. The implementation listens to its own scroll bar and
 * scrolls the host Snowbnd.
 */
public interface SnowScrollbar extends AdjustmentListener {
	public void setLineIncrement(int inc);
	public void setPageIncrement(int inc);
	public void reshape(int X, int Y, int W, int H);
	public java.awt.Dimension getPreferredSize();
	public java.awt.Dimension size();
	public void setValues(int val, int vis, int min, int max);
	public int getValue();
	public void addAdjustmentListener(Snowbnd host);
	public void removeAdjustmentListener();
	public void remove(java.awt.Container c);
	public void add(String param, int position, java.awt.Container c);
	public void repaint();
	public Adjustable getScrollbar();
}
