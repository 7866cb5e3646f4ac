/*
 * Parses a DrawingML pattern fill. The prst attribute gives the preset name, and the a:fgClr and
 * a:bgClr children give the foreground and background colours, each built from the child's first
 * node. copy deep-copies both colours.
 */
package com.quanelix.office.officex.drawing.parse.fills;

import com.quanelix.office.officex.helper.Color;

import org.w3c.dom.Node;

public class PatternFill implements Fill {

    String preset;
    public Color foreground;
    public Color background;

    public Color getBackground() {
        return background;
    }

    /**
     * Used only by copy.
     */
    private PatternFill() {
    }

    public PatternFill(Node node) {
        // preset stays null when prst is absent.
        if (node.getAttributes().getNamedItem("prst") != null) {
            preset = node.getAttributes().getNamedItem("prst").getNodeValue();
        }
        // When a colour element appears more than once, the last one wins.
        for (int i = 0; i < node.getChildNodes().getLength(); i++) {
            Node current = node.getChildNodes().item(i);
            if (current.getNodeName().equals("a:fgClr")) {
                foreground = new Color(current.getFirstChild());
            }
            else if (current.getNodeName().equals("a:bgClr")) {
                background = new Color(current.getFirstChild());
            }
        }
    }

    @Override
    public Fill copy() {
        final PatternFill copy = new PatternFill();
        copy.preset = this.preset;
        if (this.foreground != null) {
            copy.foreground = this.foreground.copy();
        }
        if (this.background != null) {
            copy.background = this.background.copy();
        }
        return copy;
    }
}
