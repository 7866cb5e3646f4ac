/*
 * Wraps an AWT Scrollbar so a Snowbnd host can scroll its image: a user move calls
 * IMG_scroll_bitmap on the host, then repaints the host's getSff component. The host's
 * scroll_repaint flag is shared state, and adjustment events are ignored while it is 1.
 * addAdjustmentListener must run before setValues or any event, since it is what sets host.
 */
package Snow;

import java.awt.Adjustable;
import java.awt.Graphics;

class AWTScrollbar implements SnowScrollbar{
	java.awt.Scrollbar scrollbar;
   Snowbnd	host;
	public AWTScrollbar(int orientation,
					int value,
					int visible,
					int minimum,
					int maximum,
					java.awt.Container c) {
		scrollbar = new java.awt.Scrollbar(orientation,value,visible,minimum,maximum);
	}
	public void setLineIncrement(int inc){
		scrollbar.setLineIncrement(inc);
	}
	public void setPageIncrement(int inc){
		scrollbar.setPageIncrement(inc);
	}
	public void reshape(int X, int Y, int W, int H){
		scrollbar.setBounds(X,Y,W,H);
	}
	public java.awt.Dimension getPreferredSize(){
		return scrollbar.getPreferredSize();
	}
	public java.awt.Dimension size(){
		return scrollbar.getSize();
	}
	/**
	 * Raises the flag around the update so that any adjustment event it fires is ignored, then
	 * lowers it again so user moves are handled.
	 */
	public void setValues(int val,int vis,int min,int max){
		host.setScroll_repaint(1);
		scrollbar.setValues(val,vis,min,max);
		host.setScroll_repaint(0);
	}
	public int getValue(){
		return scrollbar.getValue();
	}
	public void addAdjustmentListener(Snowbnd host){
	   this.host = host;
		scrollbar.addAdjustmentListener(this);
      this.host.setScroll_repaint(0);
	}
	public void removeAdjustmentListener(){
		scrollbar.removeAdjustmentListener(this);
	}
	public void remove(java.awt.Container c){
		c.remove(scrollbar);
	}
	public void add(String param,int position,java.awt.Container c){
		c.add(scrollbar,param,position);
	}
	public void adjustmentValueChanged(java.awt.event.AdjustmentEvent ae){
		if (host.getScroll_repaint()==1)
			return;
	       
      host.IMG_scroll_bitmap(host.getSff(), this);
      host.setScroll_repaint(1);
		Graphics g = host.getSff().getGraphics();
		host.getSff().paint(g);
		g.finalize();
	}
	public void repaint(){
		scrollbar.repaint();
	}
	public Adjustable getScrollbar(){
		return scrollbar;
	}
}
