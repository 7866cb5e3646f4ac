package Snow;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * This interface determines the behavior of the TextField, TextArea and
 * ListBox.
 */
public interface EdithWindow
{
	void annpaint(Graphics g);
	/**
	 * Unlike AWT setBounds, this returns an int to the caller.
	 */
	int setAnnBounds(int x, int y, int width, int height);
	Rectangle sgetBounds();
	void append(String s);
	void sshow();
	void shide();
	void ssetFont(Font f);
	void spaint(Graphics g);
	void sremove(Object o);
	void srepaint();
	String getText();
	void requestFocus();
	void selectAll();
}
