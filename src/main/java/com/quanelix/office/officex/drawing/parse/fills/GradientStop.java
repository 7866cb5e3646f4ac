/*
 * Reads one gradient stop: its position from the pos attribute and its colour from the first child
 * node, leaving either unset when missing.
 */
package com.quanelix.office.officex.drawing.parse.fills;

import com.quanelix.office.officex.helper.Color;

import org.w3c.dom.Node;

public class GradientStop {

    float position;
    Color color;

    public GradientStop(Node node) {
        if (node.getAttributes().getNamedItem("pos") != null) {
            Node posAttr = node.getAttributes().getNamedItem("pos");
            // Only the text before the first "%" is parsed, so "50%" gives 50.
            if (posAttr.getNodeValue().contains("%")) {
                position = Float.parseFloat(posAttr.getNodeValue().substring(0, posAttr.getNodeValue().indexOf("%")));
            }
            else {
                position = Float.parseFloat(posAttr.getNodeValue());
            }
        }
        if (node.getChildNodes().item(0) != null) {
            color = new Color(node.getFirstChild());
        }
    }
}
