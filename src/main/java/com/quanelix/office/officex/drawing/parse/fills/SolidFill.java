/*
 * Holds one colour for a solid fill, built either from a copied Color or from the first child node
 * of a solid fill element; copy deep-copies the colour.
 */
package com.quanelix.office.officex.drawing.parse.fills;

import com.quanelix.office.officex.helper.Color;

import org.w3c.dom.Node;

public class SolidFill implements Fill {
    
    private Color color;
    
    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * Leaves color null, a case copy handles.
     */
    public SolidFill() {
    }

    public SolidFill(final Color color) {
        this.color = color.copy();
    }
    
    public SolidFill(Node node) {
        color = new Color(node.getFirstChild());
    }

    @Override
    public Fill copy() {
        final SolidFill copy = new SolidFill();
        if (this.color != null) {
            copy.color = this.color.copy();
        }
        return copy;
    }   
}
