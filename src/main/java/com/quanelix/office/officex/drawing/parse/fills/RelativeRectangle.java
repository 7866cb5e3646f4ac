/*
 * Reads the l, r, t and b attributes of a DrawingML rectangle element into four edge values in
 * percent. These serve as the crop, stretch, fill-to and tile rectangles. An absent attribute
 * leaves its edge at 0, and copy makes an independent copy of the values.
 */
package com.quanelix.office.officex.drawing.parse.fills;

import org.w3c.dom.Node;

public class RelativeRectangle {

    public float left;
    public float right;
    public float top;
    public float bottom;

    /**
     * Used only by copy.
     */
    private RelativeRectangle() {
    }

    public RelativeRectangle(Node node) {
        for (int i = 0; i < node.getAttributes().getLength(); i++) {
            Node current = node.getAttributes().item(i);
            if (current.getNodeName().equals("l")) {
                // Both notations give percent: "25%" becomes 25, and "25000" becomes 25000 / 1000
                // = 25. A value that is not a number makes Float.parseFloat throw
                // NumberFormatException.
                if (current.getNodeValue().endsWith("%")) {
                    left = Float.parseFloat(current.getNodeValue().replace("%", ""));
                }
                else {
                    left = Float.parseFloat(current.getNodeValue()) / 1000f;
                }
            }
            else if (current.getNodeName().equals("r")) {
                if (current.getNodeValue().endsWith("%")) {
                    right = Float.parseFloat(current.getNodeValue().replace("%", ""));
                }
                else {
                    right = Float.parseFloat(current.getNodeValue()) / 1000f;
                }
            }
            else if (current.getNodeName().equals("t")) {
                if (current.getNodeValue().endsWith("%")) {
                    top = Float.parseFloat(current.getNodeValue().replace("%", ""));
                }
                else {
                    top = Float.parseFloat(current.getNodeValue()) / 1000f;
                }
            }
            else if (current.getNodeName().equals("b")) {
                if (current.getNodeValue().endsWith("%")) {
                    bottom = Float.parseFloat(current.getNodeValue().replace("%", ""));
                }
                else {
                    bottom = Float.parseFloat(current.getNodeValue()) / 1000f;
                }
            }
        }
    }

    public RelativeRectangle copy() {
        RelativeRectangle copy = new RelativeRectangle();
        copy.left = this.left;
        copy.right = this.right;
        copy.top = this.top;
        copy.bottom = this.bottom;
        return copy;
    }
}
