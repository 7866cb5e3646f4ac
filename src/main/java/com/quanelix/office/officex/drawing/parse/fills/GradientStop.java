package com.quanelix.office.officex.drawing.parse.fills;

import com.quanelix.office.officex.helper.Color;

import org.w3c.dom.Node;

public class GradientStop {

    float position;
    Color color;

    /**
     * A position with "%" keeps the number before it; otherwise it is parsed as given. Color stays
     * null without a child.
     */
    public GradientStop(Node node) {
        if (node.getAttributes().getNamedItem("pos") != null) {
            Node temp = node.getAttributes().getNamedItem("pos");
            if (temp.getNodeValue().contains("%")) {
                position = Float.parseFloat(temp.getNodeValue().substring(0, temp.getNodeValue().indexOf("%")));
            }
            else {
                position = Float.parseFloat(temp.getNodeValue());
            }
        }
        if (node.getChildNodes().item(0) != null) {
            color = new Color(node.getFirstChild());
        }
    }
}
