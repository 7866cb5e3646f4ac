/*
 * Reads one table cell element: the span and merge attributes come from the element itself, and
 * the text body and cell properties come from its a:txBody and a:tcPr children. gridSpan and
 * rowSpan default to 1 and the merge flags to false when their attributes are absent.
 */
package com.quanelix.office.officex.pptx.parse.shapes.tables;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.drawing.parse.shapes.TextBodyData;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class PptxTableCellData {

    private TextBodyData textBody;
    private PptxTableCellProperties properties;
    private int gridSpan = 1;
    private boolean horizontalMerge;
    private String cellId;
    private int rowSpan = 1;
    private boolean verticalMerge;

    public TextBodyData getTextBody() {
        return textBody;
    }

    public PptxTableCellProperties getProperties() {
        return properties;
    }

    public int getGridSpan() {
        return gridSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public PptxTableCellData(Node n, Hashtable<String, OfficeRelData> rels, int dpi) {

        for (int i = 0, l = n.getAttributes().getLength(); i < l; i++) {
            Node attribute = n.getAttributes().item(i);
            String attributeName = attribute.getNodeName();
            // Spans are parsed as plain integers, so gridSpan="3" gives getGridSpan() 3, and text
            // that is not a number makes Integer.parseInt throw.
            if (attributeName.equals("gridSpan"))
                gridSpan = Integer.parseInt(attribute.getNodeValue());
            else if (attributeName.equals("hMerge"))
                horizontalMerge = OfficeHelper.stringToBool(attribute.getNodeValue());
            else if (attributeName.equals("id"))
                cellId = attribute.getNodeValue();
            else if (attributeName.equals("rowSpan"))
                rowSpan = Integer.parseInt(attribute.getNodeValue());
            else if (attributeName.equals("vMerge"))
                verticalMerge = OfficeHelper.stringToBool(attribute.getNodeValue());
        }
        // When there is no a:txBody or a:tcPr child, getTextBody or getProperties returns null for
        // that part.
        for (int i = 0, len = n.getChildNodes().getLength(); i < len; i++) {
            Node child = n.getChildNodes().item(i);
            String childName = child.getNodeName();
            if (childName.equals("a:txBody"))
                textBody = new TextBodyData(child, rels, dpi);
            else if (childName.equals("a:tcPr"))
                properties = new PptxTableCellProperties(child, rels, dpi);
        }
    }
}
