package com.quanelix.common.components.annotationdialog;

import com.quanelix.common.components.base.JFramedPanel;
import com.quanelix.common.utils.AssetManager;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * Frame used within AnnotationPropertiesDialog for choosing colors
 */
public class ColorFrame
    extends JFramedPanel
{
    /**
     * Palette panel: 27 fixed color swatches plus the foreground/background picker; a click on a
     * swatch sets whichever radio is selected.
     */
    private static final int DARK_LVL = 2;
    private static final Color GRAY_COLOR = new Color(40, 40, 40);

    private AssetManager mAssets;
    private ColorRadioPanel colorRadio = new ColorRadioPanel();

    // The basic colors offered by this dialog
    private final static Color[] CONSTANT_COLORS = {Color.black,
                                                    new Color(0, 0, 102),
                                                    new Color(0, 102, 102),
                                                    new Color(0, 102, 0),
                                                    new Color(102, 102, 0),
                                                    new Color(255, 102, 102),
                                                    new Color(102, 0, 0),
                                                    new Color(102, 0, 102),
                                                    Color.magenta,
                                                    Color.darkGray,
                                                    Color.blue,
                                                    new Color(0, 202, 202),
                                                    new Color(0, 202, 0),
                                                    new Color(202, 202, 0),
                                                    Color.orange,
                                                    new Color(202, 0, 0),
                                                    new Color(102, 0, 202),
                                                    new Color(0, 0, 202),
                                                    Color.gray,
                                                    new Color(102, 155, 255),
                                                    Color.cyan,
                                                    Color.green,
                                                    Color.yellow,
                                                    Color.pink,
                                                    Color.red,
                                                    new Color(102, 102, 255),
                                                    Color.white};

    /** Creates a ColorFrame - with a title */
    public ColorFrame()
    {
        super("Color");
        mAssets = AssetManager.getInstance();
        setTitle(mAssets.getString("color-properties.title", "Color"));
        generateColorPanel();
    }

    /**
     * Method setForeColor
     * MethodSetter - Sets predefined colors
     * @param color as Color
     */
    public void setForeColor(Color color)
    {
        // Passing false makes the picker also rewrite its hex text field to match the new color.
        colorRadio.setForegroundColor(color, false);
    }

    /**
     * Method setForeColor
     * MethodSetter - Sets colors based on rgb values
     * @param r as int
     * @param g as int
     * @param b as int
     */
    public void setForeColor(int r, int g, int b)
    {
        // Each of r, g, b must be in 0-255 or the Color constructor throws
        // IllegalArgumentException.
        setForeColor(new Color(r, g, b));
    }

    /**
     * Method getForeColor
     * methodGetter
     * @return Color
     */
    public Color getForeColor()
    {
        return colorRadio.getForegroundColor();
    }

    /**
     * Method setBackColor
     * MethodSetter - Sets Predefined Colors
     * @param color as Color
     */
    public void setBackColor(Color color)
    {
        colorRadio.setBackgroundColor(color, false);
    }

    /**
     * Method setBackColor
     * MethodSetter - Sets Colors based on rgb values
     * @param r as int
     * @param g as int
     * @param b as int
     */
    public void setBackColor(int r, int g, int b)
    {
        setBackColor(new Color(r, g, b));
    }

    /**
     * Method getBackColor
     * methodGetter
     * @return Color
     */
    public Color getBackColor()
    {
        return colorRadio.getBackgroundColor();
    }

    /**
     * Method setForegroundEnabled
     * MethodSetter - Enables or disables the foreground
     * @param tf as boolean
     */
    public void setForegroundEnabled(boolean tf)
    {
        colorRadio.setForegroundEnabled(tf);
    }

    /**
     * Method setBackgroundEnabled
     * MethodSetter - Enables or disables the background
     * @param tf as boolean
     */
    public void setBackgroundEnabled(boolean tf)
    {
        colorRadio.setBackgroundEnabled(tf);
    }

    /**
     * Method resetRadio
     * Description - Sets the default settings
     */
    public void resetRadio()
    {
        colorRadio.reset();
    }

    /**
     * Method hexToColor
     * Description - Converts hex strings to a color
     * @param color as String
     * @return Color
     */
    public static final Color hexToColor(String color)
    {
        // Parses "RRGGBB" or "#RRGGBB", e.g. "#FF8000" gives (255, 128, 0). Anything else that
        // fails, including null, empty, too short or non-hex text, gives black instead of
        // throwing.
        try
        {
            // ignore hex indicator prefix
            if (color.charAt(0) == '#')
                color = color.substring(1, 7);

            int[] col = new int[3];
            for (int i = 0; i < 3; i++)
                col[i] = Integer.parseInt(color.substring(i * 2, i * 2 + 2), 16);

            return new Color(col[0], col[1], col[2]);
        }
        catch (Exception e)
        {
            return Color.black;
        }
    }

    /**
     * Method GenerateColorPanel
     * Description - Generates the preFormed color panels
     */
    public void generateColorPanel()
    {
        JPanel dispPanel = new JPanel();

        setLayout(new GridLayout());
        // Hidden while swatches are added and shown again at the end, so the panel appears only
        // once it is complete.
        dispPanel.setVisible(false);

        // Set up the color panel with colors of ColorFrame.CONSTANT_COLORS
        FlowLayout layout = new FlowLayout();
        layout.setHgap(3);
        layout.setVgap(3);
        layout.setAlignment(FlowLayout.LEFT);
        dispPanel.setLayout(layout);

        for (int colorIndex = 0; colorIndex < CONSTANT_COLORS.length; colorIndex++)
        {
            Color swatchColor = CONSTANT_COLORS[colorIndex];

            // Customize each panel with a new color
            final SplotchPanel colPanel = new SplotchPanel();

            // Add a mouse listener to the panel which will grab the color of the panel when clicked
            colPanel.addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    // Reads the swatch's color at click time, and only the radio selected then
                    // receives it; if neither is selected the click does nothing.
                    Color pColor = colPanel.getColor();

                    if (colorRadio.foregroundSelected())
                    {
                        colorRadio.setForegroundColor(pColor, false);
                    }
                    else if (colorRadio.backgroundSelected())
                    {
                        colorRadio.setBackgroundColor(pColor, false);
                    }
                }
            });
            colPanel.setColor(swatchColor);

            // Add our new customized panel to the main ColorFrame window
            dispPanel.add(colPanel);
        }
        // The picker is added after the 27 swatches, so in the left-aligned flow it comes last.
        dispPanel.add(colorRadio);
        add(dispPanel);
        dispPanel.setVisible(true);

        validate();
    }
}
