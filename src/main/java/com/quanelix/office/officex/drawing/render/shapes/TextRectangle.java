/*
 * Builds a shape either from shape properties or from a document frame's size. It draws that shape
 * as a rectangle, then draws each item the shape contains.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficeContainer;
import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.docx.parse.paragraph.DocxFrameProp;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

public class TextRectangle extends Shape
{

    public TextRectangle()
    {
        super();
    }
    
    public TextRectangle(ShapeProperties props)
    {
        super(props);
    }

    /**
     * A zero frame width becomes 5, but the height is kept as given, even when it is zero. The
     * size is stored both on the shape and on a fresh property set that has fill and stroke turned
     * off.
     */
    public TextRectangle(DocxFrameProp np)
    {
        float width, height;
        width = np.getSize().getX();
        height = np.getSize().getY();
        if (width == 0) width = 5;
        sp = new ShapeProperties();
        sp.setFilled(false);
        sp.setStroked(false);
        setWidth(width);
        setHeight(height);
        sp.width = width;
        sp.height = height;
        return;
    }

    // specific draw method for rectangle shapes
    public void draw(OfficePageRenderInfo page) throws InterruptedException
    {
        // Render the text rectangle's bounds
        OfficeGraphics.addRect(page, getPosition(), sp);

        // Draw every container held by this text rectangle; the rectangle
        // itself only acts as a container.

        OfficeContainer container=null;
        // Containers are drawn in list order, and unlike the other shapes this draw method never
        // calls super.draw.
        for(int i=0; i<getContainers().size();i++)
        {
            container=getContainers().get(i);

            container.draw(page);
        }
    }

}
