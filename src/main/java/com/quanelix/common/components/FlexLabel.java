package com.quanelix.common.components;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JLabel;

/**
 * A simple label which has a flexible text display routine.
 */
public class FlexLabel extends JLabel
{
  private static final Font DEFAULT_FONT = new Font("Arial", Font.PLAIN, 12);

  /**
   * Constructs a FlexLabel object.
   * 
   * @param text the text to display
   */
  public FlexLabel(String text)
  {
    super(text);
    setFont(DEFAULT_FONT);
  }

  /**
   * Returns a estimate of the number of characters the field will display.
   *
   * @param label sample text used to measure the average character width
   * @return the estimated number of characters the field can display
   */
  public int getCharacterEstimate(String label)
  {
    Font labelFont = this.getFont();
    FontMetrics fm = getFontMetrics(labelFont);

    // This is the average glyph width of the sample text. An empty label divides by zero, giving
    // NaN or infinity, so the cast returns 0 or Integer.MAX_VALUE.
    double singleCharWidth = fm.stringWidth(label) / (double) label.length();

    int totalWidth = getWidth();

    // The result is 0 until the label has been laid out with a nonzero width.
    return (int) (totalWidth / singleCharWidth);
  }

  /**
   * Constructs a FlexLabel object.
   */
  public FlexLabel()
  {
    super();
    setFont(DEFAULT_FONT);
  }

  public void setText(String text, String description)
  {
    setText(text);
    setToolTipText(description);
  }
}
