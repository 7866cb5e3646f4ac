/*
 * Holds one border edge's color, width and spacing, built either from parsed border data or from
 * explicit values; a width of 0 forces the color to white.
 */
package com.quanelix.office.officex.layout;

import com.quanelix.office.officex.docx.parse.paragraph.DocxBorderData;
import com.quanelix.office.officex.helper.Color;

public class Border
{
    public float getSpacing()
    {
        return spacing;
    }

    public void setSpacing(float spacing)
    {
        this.spacing = spacing;
    }

    public float width;

    public float getWidth()
    {
        return width;
    }

    public void setWidth(float width)
    {
        this.width = width;
        // Because this runs after the color is applied in both constructors, a zero width always
        // ends with white, whatever color was given.
        if (width == 0)
        {
            setColor(new Color(255, 255, 255));
        }
    }

    public Color color;

    public Color getColor()
    {
        return color;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }

    public float spacing;

    public Border(DocxBorderData bData)
    {
        this.applyColor(bData);
        // The size is truncated to a whole number, so 4.9 becomes 4.
        this.setWidth(bData.size.intValue());
        // An absent space value gives a spacing of 1.
        this.applySpacing(bData);
    }

    public Border(Color color, float width, float spacing)
    {
        this.setColor(color);
        this.setWidth(width);
        this.setSpacing(spacing);
    }

    /**
     * Spacing is not compared, so borders differing only in spacing are equal.
     */
    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof Border))
        {
            return false;
        }
        Border otherD = (Border) other;
        return (otherD.getWidth() == this.getWidth() && otherD.getColor()
                .equals(this.getColor()));
    }

    public Border copy()
    {
        return new Border(this.color.copy(), width, spacing);
    }

    /**
     * Missing color data falls back to black.
     */
    private void applyColor(DocxBorderData bData)
    {
        if (bData.color != null)
        {
            this.setColor(bData.color);
        }
        else
        {
            this.setColor(new Color(0, 0, 0));
        }
    }

    private void applySpacing(DocxBorderData bData)
    {
        if (bData.space == null)
        {
            this.setSpacing(1);
        }
        else
        {
            this.setSpacing(bData.space.intValue());
        }
    }

}
