/*
 * Implements a panel that acts as an image button by handling its own mouse events to track hover
 * and press state. It forwards tooltip text to registered tooltip listeners and fires action
 * events to every action listener when a press is released inside its bounds. Subclasses do the
 * painting from the protected images and flags. When no disabled image is given, a grayed copy of
 * the enabled one is built and loaded up front.
 */
package com.quanelix.common.components.base;

import com.quanelix.common.utils.ImageUtils;
import com.quanelix.common.utils.ToolTipListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.GrayFilter;
import javax.swing.JPanel;

public class JSimpleImageButton extends JPanel implements MouseListener, MouseMotionListener {

	private static final String ERROR_STRING = "!";
	private static final int DISABLED_DARKNESS = 0xffafafaf;

	protected Image enabledImage;
	protected Image pressedImage;
	protected Image disabledImage;

	protected boolean pressed = false;
	private String helpString;

	protected boolean enabled = true;
	protected boolean mouse_over = false;
	private Vector toolTipListeners;
	private Vector actionListeners;
	private String menuTag;

	/**
	 * Creates button with an image, pressed image, disabled image, and helpstring.
	 */
	public JSimpleImageButton(
		Image enabledSrc,
		Image pressedImageSrc,
		Image disabledSrc,
		String helpstr) {
		// Chains to the no-argument constructor so the mouse listeners are registered before the
		// fields are set.
		this();

		helpString = helpstr;
		enabledImage = enabledSrc;
		pressedImage = pressedImageSrc;
		disabledImage = disabledSrc;

		if (disabledImage == null && enabledImage != null) {
			// createDisabledImage blocks on a MediaTracker until the gray image is loaded, so its
			// size is known at first paint; any exception while waiting is swallowed and the image
			// is returned anyway.
			disabledImage = createDisabledImage(enabledImage, this);
		}
	}

	public static Image createDisabledImage(Image enabledImage, Component mediaTrackerComponent) {

		Image grayImage = GrayFilter.createDisabledImage(enabledImage);

		MediaTracker mt = new MediaTracker(mediaTrackerComponent);
		mt.addImage(grayImage, 0);
		try {
			mt.waitForAll();
		} catch (Exception ex) {
		}

		return grayImage;
	}

	public JSimpleImageButton() {
		String osName = System.getProperty("os.name");
		boolean isMac = (osName.toLowerCase().indexOf("mac") != -1);
		// On macOS the panel is left non-opaque so the parent background shows around the image.
		if (isMac) {
			setOpaque(false);
		}
		addMouseMotionListener(this);
		addMouseListener(this);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public void setPreferredSize(Dimension size) {
		super.setPreferredSize(size);
		// Also sets the current size, so paint code that reads getSize has the intended dimensions
		// before a layout runs.
		this.setSize(size);
	}

	public Dimension getMaximumSize() {
		// Maximum equals preferred, and minimum delegates to preferred, so layouts keep the button
		// at one size.
		Dimension prefSize = super.getPreferredSize();
		return prefSize;
	}

	public Image getImage() {
		return enabledImage;
	}

	public void addToolTipListener(ToolTipListener listener) {
		if (toolTipListeners == null) {
			toolTipListeners = new Vector();
		}
		toolTipListeners.addElement(listener);
	}

	public void addActionListener(ActionListener listener) {
		if (actionListeners == null) {
			actionListeners = new Vector();
		}
		actionListeners.addElement(listener);
	}

	protected void fireActionEvent() {

		if (actionListeners != null) {
			ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "");
			for (int i = 0; i < actionListeners.size(); i++) {
				ActionListener listener = (ActionListener) actionListeners.elementAt(i);
				listener.actionPerformed(ae);
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#getName()
	 */
	public String getName() {
		// The help string given at construction serves as the component name.
		return helpString;
	}

	public void mouseDragged(MouseEvent me) {
	}
	public void mouseMoved(MouseEvent me) {
	}

	public void mouseEntered(MouseEvent me) {
		if (enabled) {

			mouse_over = true;
			// The tooltip is sent only when the button is not pressed, and mouseExited clears it
			// with an empty string under the same condition.
			if (!pressed) {
				fireToolTip(getToolTipText());
			}
			repaint();
		}
	}

	private void fireToolTip(String tip) {
		if (toolTipListeners != null) {
			for (int i = 0; i < toolTipListeners.size(); i++) {
				ToolTipListener toolListener = (ToolTipListener) toolTipListeners.elementAt(i);
				toolListener.fireToolTip(tip);
			}
		}
	}

	public void mouseExited(MouseEvent me) {
		if (!pressed) {
			fireToolTip("");
		}

		mouse_over = false;
		repaint();
	}

	public void mouseClicked(MouseEvent me) {
		if (enabled) {
			// repaint only requests a later paint, so pressed is already false again by the time
			// it runs.
			pressed = true;
			repaint();
			pressed = false;
			repaint();
		}
	}

	public void mousePressed(MouseEvent me) {
		if (enabled) {
			pressed = true;
			repaint();
		}
	}

	public void reset() {
		pressed = false;
		mouse_over = false;
	}

	public void mouseReleased(MouseEvent me) {
		if (enabled) {

			pressed = false;
			repaint();

			// A release outside the button cancels the press: pressed is cleared but no action is
			// fired.
			if (me.getX() >= 0
				&& me.getX() < getSize().width
				&& me.getY() >= 0
				&& me.getY() < getSize().height) {
				fireActionEvent();
			}
		}
	}

	public static void drawError(Graphics g, int offset, Dimension size) {

		int width = size.width;
		int height ;
		height = size.height;
		
		g.setColor(Color.black);
		// The error mark fills the height, so for a 26 pixel button the font is 23 points, the
		// baseline sits at y = offset + 23, and x centers the string width.
		g.setFont(new Font("Arial", Font.BOLD, height - 3));
		g.drawString(
			ERROR_STRING,
			offset
				+ (width
					- ImageUtils.getInstance().getStringWidth(g, ERROR_STRING))
					/ 2,
			offset + height - 3);
	}

	/**
	 * Returns the menuTag.
	 * @return String
	 */
	public String getMenuTag() {
		return menuTag;
	}

	/**
	 * Sets the menuTag.
	 * @param menuTag The menuTag to set
	 */
	public void setMenuTag(String menuTag) {
		this.menuTag = menuTag;
	}

}
