package com.quanelix.office.officex.pptx.parse.shapes.tables;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.drawing.parse.shapes.TextBodyData;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.Hashtable;

import org.w3c.dom.Node;

/**
 * A single a:tc cell. gridSpan and rowSpan start at 1, so a cell with no span attributes covers
 * exactly one grid slot.
 */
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

        // Attributes are read before children. The merge flags, when true, mark this cell as
        // covered by a neighbouring spanning cell.
        for (int i = 0, l = n.getAttributes().getLength(); i < l; i++) {
            Node k = n.getAttributes().item(i);
            String str = k.getNodeName();
            if (str.equals("gridSpan"))
                gridSpan = Integer.parseInt(k.getNodeValue());
            else if (str.equals("hMerge"))
                horizontalMerge = OfficeHelper.stringToBool(k.getNodeValue());
            else if (str.equals("id"))
                cellId = k.getNodeValue();
            else if (str.equals("rowSpan"))
                rowSpan = Integer.parseInt(k.getNodeValue());
            else if (str.equals("vMerge"))
                verticalMerge = OfficeHelper.stringToBool(k.getNodeValue());
        }
        // If a:txBody or a:tcPr is repeated, the last one wins. If either is absent, its field
        // stays null.
        for (int i = 0, len = n.getChildNodes().getLength(); i < len; i++) {
            Node k = n.getChildNodes().item(i);
            String str = k.getNodeName();
            if (str.equals("a:txBody"))
                textBody = new TextBodyData(k, rels, dpi);
            else if (str.equals("a:tcPr"))
                properties = new PptxTableCellProperties(k, rels, dpi);
        }
    }
}
