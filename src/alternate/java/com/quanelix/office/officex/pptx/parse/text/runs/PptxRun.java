/*
 * Parses a text run element into its run properties and its text, which toString returns.
 */
package com.quanelix.office.officex.pptx.parse.text.runs;

import org.w3c.dom.Node;

public class PptxRun implements TextRun {

    public RunProperties properties;

    public String content;

    public PptxRun(Node node, int charset) {
        for (int i = 0; i < node.getChildNodes().getLength(); i++) {
            Node child = node.getChildNodes().item(i);
            // Drops everything up to the first colon, so rPr and t match under any prefix or none;
            // without a colon, indexOf gives -1 and substring(0) keeps the whole name.
            String nodeName = child.getNodeName().substring(
                    child.getNodeName().indexOf(":") + 1);
            if (nodeName.equals("rPr"))
                properties = new RunProperties(child, charset);
            else if (nodeName.equals("t") && child.getChildNodes().getLength() > 0)
                content = child.getChildNodes().item(0).getNodeValue();
        }
    }

    @Override
    public String toString() {
        return content;
    }

}
