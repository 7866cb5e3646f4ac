/*
 * Represents a line break run that keeps run properties parsed from its first child node, whatever
 * that child is.
 */
package com.quanelix.office.officex.pptx.parse.text.runs;

import org.w3c.dom.Node;

public class LineBreak implements TextRun {

    RunProperties runProps;

    public LineBreak(Node node, int charset) {
        if (node.getChildNodes().getLength() > 0)
            runProps = new RunProperties(node.getChildNodes().item(0), charset);
    }

    @Override
    public String toString() {
        return " // ";
    }

}
