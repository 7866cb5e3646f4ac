/*
 * Parses an A1 reference into top-left and bottom-right corners, from a node's "ref" attribute or
 * from a string. A single-cell reference gives both corners the same cell.
 */
package com.quanelix.office.officex.xlsx.parse;

import org.w3c.dom.Node;

public class XlsxRange {

    public XlsxA1Ref topLeft;
    public XlsxA1Ref bottomRight;

    public XlsxRange(Node node) {

        // Without a "ref" attribute, both corners stay null.
        if (node.getAttributes().getNamedItem("ref") != null) {
            String ref = node.getAttributes().getNamedItem("ref").getNodeValue();
            if (ref.contains(":")) {
                // XlsxRange
                topLeft = new XlsxA1Ref(ref.substring(0, ref.indexOf(":")));
                // "B2:D5" is split at the first colon into "B2" and "D5".
                bottomRight = new XlsxA1Ref(ref.substring(ref.indexOf(":") + 1));
            } else {
                // XlsxA1Ref
                topLeft = new XlsxA1Ref(ref);
                bottomRight = new XlsxA1Ref(ref);
            }
        }
    }

    /**
     * Same splitting as the node constructor, but a null string makes contains throw.
     */
    public XlsxRange(String ref) {
        if (ref.contains(":")) {
            // XlsxRange
            topLeft = new XlsxA1Ref(ref.substring(0, ref.indexOf(":")));
            bottomRight = new XlsxA1Ref(ref.substring(ref.indexOf(":")+1));
        } else {
            //XlsxA1Ref
            topLeft = new XlsxA1Ref(ref);
            bottomRight = new XlsxA1Ref(ref);            
        }
    }
}
