/*
 * A character with no height whose width comes from the inherited width field; its toString gives
 * a single space.
 */
package com.quanelix.office.officex.layout;

import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;

import java.awt.FontMetrics;

public class FillCharacter extends Character
{
    /**
     * Zero height keeps this character from raising the height of the line it is placed in.
     */
    @Override
    public float getHeight()
    {
        return 0;
    }

    @Override
    public float getWidth()
    {
        return this.width;
    }

    // The arguments are not used; the character keeps the defaults of
    // Character().
    public FillCharacter(char character, Point position, OfficeFont font,
            Color color, FontMetrics fontMetrics) throws InterruptedException
    {
    }

    /**
     * Always prints as a space, whatever char is stored.
     */
    @Override
    public String toString()
    {
        return " ";
    }
}
