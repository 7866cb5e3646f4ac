package Snow;

import java.awt.Color;
import java.awt.Font;
import java.awt.TextArea;

public class AwtEdithWnd extends TextArea {
		

	/**
	 * Creates a new text area for editing annotation text and adds it to the container.
	 */
   public AwtEdithWnd(java.awt.Container c, SANN_RECT rc, ANN_GRAPHIC_STRUCT par, Font font, int wndstyle)
   {
      super("", 100, 100, wndstyle);
		// Calls the superclass directly because this class's own setBounds does nothing.
		super.setBounds(rc.left, rc.top, rc.right-rc.left, rc.bottom-rc.top);
      setEditable(true);
      setForeground(new Color(par.fred,par.fgreen, par.fblue));
      setBackground(new Color(par.bred,par.bgreen, par.bblue));
      setFont(font);
      c.add(this);
   }
   
	/**
	 * Always returns 0.
	 */
	public int sgetLineCount(){
   	return 0; 
   }


	/**
	 * Always returns 0.
	 */
	public int sgetLineEndOffset(int line){
   	return 0; 
   }
   
   /* bounds are only changed through setAnnBounds */
   public void setBounds(int x, int y, int w, int h){
   }
   
   public void setSize(int w, int h){
   }
   
	public int setAnnBounds(int x, int y, int w, int h){
      super.setBounds(x, y, w, h);
      return 0;
   }
}
