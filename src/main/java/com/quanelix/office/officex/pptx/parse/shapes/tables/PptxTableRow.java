/*
 * Parses one a:tr element into a row height and its cells. The h attribute is required and is
 * converted from EMUs to pixels at dpi. Each a:tc child becomes a PptxTableCellData in document
 * order, and any other child is skipped.
 */
package com.quanelix.office.officex.pptx.parse.shapes.tables;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Node;

public class PptxTableRow {

    private ArrayList<PptxTableCellData> cells = new ArrayList<PptxTableCellData>();
    private float height;

    public float getHeight() {
        return height;
    }

    public ArrayList<PptxTableCellData> getCells() {
        return cells;
    }

    public PptxTableRow(Node n, Hashtable<String, OfficeRelData> rels, int dpi) {
        int h = Integer.parseInt(n.getAttributes().getNamedItem("h").getNodeValue());
        this.height = OfficeHelper.emusToPixf(h, dpi);
        for (int i = 0, len = n.getChildNodes().getLength(); i < len; i++)
            if (n.getChildNodes().item(i).getNodeName().equals("a:tc"))
                cells.add(new PptxTableCellData(n.getChildNodes().item(i), rels, dpi));
    }
}
