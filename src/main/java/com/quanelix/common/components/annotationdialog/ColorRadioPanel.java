/*
 * Holds the foreground/background choice for ColorFrame: two grouped radio buttons, plus a color
 * preview panel and a six-hex-digit text field for each. Colors can arrive from ColorFrame through
 * swatch clicks or setForeColor/setBackColor, and these update both the preview and the text.
 * Typing in a text field updates only its preview. The preview panels hold the current colors, and
 * the getters read them back from there.
 */
package com.quanelix.common.components.annotationdialog;

import com.quanelix.common.utils.AssetManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The panel with the radio buttons (background, foreground) and the text fields.
 */
class ColorRadioPanel extends JPanel
{
	private AssetManager mAssets = AssetManager.getInstance();
	/**
	 * Grouping makes the radio buttons exclusive, so at most one of foregroundSelected and
	 * backgroundSelected is true; foreground starts selected.
	 */
	private ButtonGroup cbg = new ButtonGroup();
	private JRadioButton radioButtonForeground;
	private JRadioButton radioButtonBackground;
	private SplotchPanel forePrevPanel = new SplotchPanel();
	private SplotchPanel backPrevPanel = new SplotchPanel();
	private JTextField foreTextField;
	private JTextField backTextField;

    /** Creates a ColorRadioPanel. */
	public ColorRadioPanel()
	{
		radioButtonForeground = new JRadioButton(mAssets.getString("color-properties.foreground", "Foreground"), true);
		radioButtonBackground = new JRadioButton(mAssets.getString("color-properties.background", "Background"), false);
		init();
	}

	/** Initializer. */
	public void init()
	{
		cbg.add(radioButtonForeground);
		cbg.add(radioButtonBackground);

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(layout);

		// Three columns (radio, preview, text) and three rows; row 0 holds no component and only
		// reserves a 7-pixel gap at the top.
		layout.columnWidths = new int[]{90, 20, 55};
		layout.rowHeights = new int[]{7, 20, 20};
		gbc.insets = new Insets(0, 0, 0, 0);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		add(radioButtonForeground, gbc);

		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		add(radioButtonBackground, gbc);

		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		forePrevPanel.setBackground(Color.red);
		add(forePrevPanel, gbc);

		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		backPrevPanel.setBackground(Color.green);
		add(backPrevPanel, gbc);

		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		foreTextField = new JTextField();
		foreTextField.setPreferredSize(new Dimension(55,20));
		foreTextField.addKeyListener(new KeyListener()
		{
			public void keyPressed(KeyEvent e)
			{
			}
			// Each key release re-parses the whole text. hexToColor returns black on any parse
			// error, so the preview shows black until six digits are typed. For example, "FF0"
			// gives black and "FF0000" gives red; a leading '#' is stripped first.
			public void keyReleased(KeyEvent e)
			{
				try
				{
					// Passing true leaves the field's text untouched, so the user's typing is not
					// overwritten.
					setForegroundColor(ColorFrame.hexToColor(foreTextField.getText()), true);
				}
				catch (Exception ex)
				{
				}
				
			}
			public void keyTyped(KeyEvent e)
			{
			}
		});
		add(foreTextField, gbc);

		gbc.gridx = 2;
		gbc.gridy = 2;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		backTextField = new JTextField();
		backTextField.setPreferredSize(new Dimension(55,20));
		backTextField.addKeyListener(new KeyListener()
		{
			public void keyPressed(KeyEvent e)
			{
			}
			public void keyReleased(KeyEvent e)
			{
				try
				{
					setBackgroundColor(ColorFrame.hexToColor(backTextField.getText()), true);
				}
				catch (Exception ex)
				{
				}
			}
			public void keyTyped(KeyEvent e)
			{
			}
		});
		add(backTextField, gbc);
	}

	/** Selects the foreground radio button. */
	public void reset()
	{
		// Only the foreground button is set; the button group clears the background one.
		radioButtonForeground.setSelected(true);
	}

	/** Sets whether the foreground controls are enabled. */
	public void setForegroundEnabled(boolean tf)
	{
		forePrevPanel.setEnabled(tf);
		radioButtonForeground.setEnabled(tf);
	}

	/** Sets whether the background controls are enabled. */
	public void setBackgroundEnabled(boolean tf)
	{
		backPrevPanel.setEnabled(tf);
		radioButtonBackground.setEnabled(tf);
	}

	/** Dimension used in the annotation properties dialog. */
	public Dimension getPrefferedSize()
	{
		return new Dimension(120, 40);
	}
	
	/**
	 * getRGB packs alpha into the top byte, so an opaque color gives eight hex digits, and
	 * dropping the first two leaves RGB. For example, (255, 102, 0) gives "ffff6600", which
	 * becomes "FF6600".
	 */
	private static String getColorString(Color color)
	{
		String textString = Integer.toHexString(color.getRGB());
		return textString.substring(2).toUpperCase();
	}
	
	/** Sets the color of the foreground panel. */
	public void setForegroundColor(Color color, boolean fromTextField)
	{
		if (!fromTextField)
			foreTextField.setText(getColorString(color));
		forePrevPanel.setColor(color); 
		forePrevPanel.repaint();
	}

	/** Sets the color of the background panel. */
	public void setBackgroundColor(Color color, boolean fromTextField)
	{
		if (!fromTextField)
			backTextField.setText(getColorString(color));
		backPrevPanel.setColor(color);
		backPrevPanel.repaint();
	}
	
	/** Returns the color of the background panel. */
	public Color getBackgroundColor()
	{
		return backPrevPanel.getColor();
	}

	/** Returns the color of the foreground panel. */
	public Color getForegroundColor()
	{
		return forePrevPanel.getColor();
	}

	/** Whether or not the foreground radio button is selected. */
	public boolean foregroundSelected()
	{
		return radioButtonForeground.isSelected();
	}

	/** Whether or not the background radio button is selected. */
	public boolean backgroundSelected()
	{
		return radioButtonBackground.isSelected();
	}
}
