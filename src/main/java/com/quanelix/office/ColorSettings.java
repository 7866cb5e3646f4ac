package com.quanelix.office;

import java.awt.Color;

/**
 * An RGB colour of the RTF colour table and font settings. The two defaults follow the renderer's
 * reset of the font layout: the foreground default is white and the background default is black.
 */
class ColorSettings extends Color
{
    ColorSettings(Color color)
    {
        // Only red, green and blue are taken, so the result is always opaque even when the source
        // has alpha.
        super(color.getRed(), color.getGreen(), color.getBlue());
    }

    ColorSettings(int red, int green, int blue)
    {
        super(red, green, blue);
    }

    static Color foreground()
    {
        return Color.white;
    }

    static Color background()
    {
        return Color.black;
    }
}
