package com.quanelix.office;

import java.awt.Color;

/**
 * An RGB colour of the RTF colour table and font settings. The foreground default is black, as the
 * renderer's reset of the font layout sets it. The background default is black too: a border edge
 * is drawn in it and the colour table's spare entries hold it.
 */
class ColorSettings extends Color
{
    ColorSettings(Color color)
    {
        super(color.getRed(), color.getGreen(), color.getBlue());
    }

    ColorSettings(int red, int green, int blue)
    {
        super(red, green, blue);
    }

    static Color foreground()
    {
        return Color.black;
    }

    static Color background()
    {
        return Color.black;
    }
}
