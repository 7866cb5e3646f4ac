/*
 * Reads the d and sp attributes of one element into the float fields delta and spread, from either
 * a DOM Node or a SnowReader, after removing any percent sign. An attribute that is absent leaves
 * its field at 0. A value that is still not a number after stripping makes Float.parseFloat throw
 * NumberFormatException.
 */
package com.quanelix.office.officex.drawing.parse.shapes;

import com.quanelix.office.officex.helper.SnowReader;

import org.w3c.dom.Node;

// Class to handle attributes "sp" and "d"
class PercentAttrs
{
    float delta;
    float spread;

    /**
     * @param node The Node this object is built from
     */
    public PercentAttrs(final Node node) {
        for (int i = 0; i < node.getAttributes().getLength(); i++) {
            final Node a = node.getAttributes().item(i);
            if (a.getNodeName().equals("d")) {
                // The number stays on the percent scale rather than becoming a fraction: "50%"
                // gives 50.0f, not 0.5f.
                this.delta = Float.parseFloat(a.getNodeValue().replace("%",""));
            } else if (a.getNodeName().equals("sp")) {
                this.spread = Float.parseFloat(a.getNodeValue().replace("%",""));
            }
        }
    }

    public PercentAttrs(final SnowReader reader) {
        reader.forEachAttribute((name, value) -> {
            switch (name) {
                case "d":
                    this.delta = Float.parseFloat(value.replace("%",""));
                    break;
                case "sp":
                    this.spread = Float.parseFloat(value.replace("%",""));
                    break;
                default:
                    break;
            }
        });
    }
}
