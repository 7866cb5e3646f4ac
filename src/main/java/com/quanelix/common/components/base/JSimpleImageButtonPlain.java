/*
 * A borderless image button that draws one of its three images at the top-left corner depending on
 * its state. It mirrors the mouse and listener handling of JSimpleImageButton but reads the
 * Component enabled state through isEnabled, and it puts the help string into the Swing tooltip.
 * Action listeners are notified only when a press is released inside the button.
 */
package com.quanelix.common.components.base;

import com.quanelix.common.utils.ToolTipListener;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JPanel;

/**
 *  Image button that draws its images without a border
 */
public class JSimpleImageButtonPlain extends JPanel implements MouseListener, MouseMotionListener {

	protected Image enabledImage;
	protected Image pressedImage;
	protected Image disabledImage;

	protected boolean pressed = false;
	protected boolean mouse_over = false;
	private Vector toolTipListeners;
	private Vector actionListeners;

	/**
	 * Creates button with an image, pressed image, disabled image, and helpstring.
	 */
	public JSimpleImageButtonPlain(
		Image enabledSrc,
		Image pressedImageSrc,
		Image disabledSrc,
		String helpstr) {
		this();
		
		// The help string becomes the Swing tooltip text, which mouseEntered also forwards to
		// tooltip listeners.
		setToolTipText(helpstr);
		enabledImage = enabledSrc;
		
		pressedImage = pressedImageSrc;
		disabledImage = disabledSrc;
		
		// Creates a gray image from the enabled one when that image is present.
		if (disabledSrc == null && enabledImage != null) {
			// Reuses the blocking gray-image builder of JSimpleImageButton.
			disabledImage = JSimpleImageButton.createDisabledImage(enabledImage, this);
		}
	}

	public JSimpleImageButtonPlain() {
		addMouseMotionListener(this);
		addMouseListener(this);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public void setPreferredSize(Dimension size) {
		super.setPreferredSize(size);
		this.setSize(size);
	}

	public Dimension getMaximumSize() {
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

	public void mouseDragged(MouseEvent me) {
	}
	public void mouseMoved(MouseEvent me) {
	}

	public void mouseEntered(MouseEvent me) {
		// Uses the Component enabled flag, so setEnabled(false) stops hover, press and action
		// handling here.
		if (isEnabled()) {

			mouse_over = true;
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
		if (isEnabled()) {
			pressed = true;
			repaint();
			pressed = false;
			repaint();
		}
	}

	public void mousePressed(MouseEvent me) {
		if (isEnabled()) {
			pressed = true;
			repaint();
		}
	}

	/**
	 * Clears hover and press without repainting, so a repaint must follow for the change to show.
	 */
	public void reset() {
		pressed = false;
		mouse_over = false;
	}

	public void mouseReleased(MouseEvent me) {
		if (isEnabled()) {

			pressed = false;
			repaint();

			// A release outside the bounds clears the press without firing, letting the user
			// cancel by dragging off.
			if (me.getX() >= 0
				&& me.getX() < getSize().width
				&& me.getY() >= 0
				&& me.getY() < getSize().height) {
				fireActionEvent();
			}
		}
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		int width; int height; boolean state;
		width = getSize().width;
		height = getSize().height;
		state = false;

		// Images are drawn unscaled at 0,0, so the preferred size should match them; a null image
		// for the current state leaves only the panel background.
		if (isEnabled() && !pressed) {
			// not pressed
			if (enabledImage != null) {
				g.drawImage(enabledImage, 0, 0, null);
			}
			
			return;
		}
		// Checked before the disabled case, so a button disabled while held keeps showing the
		// pressed image; mouseReleased ignores disabled buttons, which leaves reset to clear the
		// press.
		if (pressed) {
			if (pressedImage != null) {
				g.drawImage(pressedImage, 0, 0, null);
			}
			
			return;
		}
		if (!isEnabled()) {
			if (disabledImage != null) {
				g.drawImage(disabledImage, 0, 0, null);
			}
			return;
		}
	}
}
