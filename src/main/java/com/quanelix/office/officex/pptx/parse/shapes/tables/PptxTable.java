/*
 * Builds a table model from an a:tbl element, in document order. An a:tblPr child becomes the
 * table properties, each element under a:tblGrid adds one column width in pixels, and each a:tr
 * adds a PptxTableRow. Other children are ignored, and copy gives a table whose lists can be
 * changed without touching this one's lists.
 */
package com.quanelix.office.officex.pptx.parse.shapes.tables;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Node;

public class PptxTable {

    private ArrayList<Float> gridColumns = new ArrayList<Float>();
    private ArrayList<PptxTableRow> tableRows = new ArrayList<PptxTableRow>();
    private PptxTableProperties properties;

    public ArrayList<Float> getGridColumns() {
        return gridColumns;
    }

    public void setGridColumns(ArrayList<Float> gridColumns) {
        this.gridColumns = gridColumns;
    }

    public ArrayList<PptxTableRow> getTableRows() {
        return tableRows;
    }

    public PptxTableProperties getProperties() {
        return properties;
    }

    public void setProperties(PptxTableProperties props) {
        this.properties = props;
    }

    public PptxTable(Node tbl, Hashtable<String, OfficeRelData> rels, int dpi) {
        for (int i = 0, n = tbl.getChildNodes().getLength(); i < n; i++) {
            Node item = tbl.getChildNodes().item(i);
            String name = item.getNodeName();
            if (name.equals("a:tblPr"))
                setProperties(new PptxTableProperties(item, rels, dpi));
            else if (name.equals("a:tblGrid")) {
                // Every element child of a:tblGrid must carry a "w" attribute in EMUs. Non-element
                // children, such as whitespace text nodes, are skipped.
                for (int j = 0, len = item.getChildNodes().getLength(); j < len; j++) {
                    if (item.getChildNodes().item(j).getNodeType() != Node.ELEMENT_NODE)
                        continue;
                    int grCol = Integer.parseInt(
                            item.getChildNodes().item(j).getAttributes().getNamedItem("w").getNodeValue());
                    // Widths are appended in grid order, so index j of getGridColumns is the width
                    // of grid column j, converted from EMUs to pixels at dpi.
                    getGridColumns().add(OfficeHelper.emusToPixf(grCol, dpi));
                }
            } else if (name.equals("a:tr"))
                tableRows.add(new PptxTableRow(item, rels, dpi));
        }
    }

    /**
     * Used only by copy; the field initializers still run, so tableRows starts as an empty list
     * before it is replaced.
     */
    private PptxTable() {
    }

    public PptxTable copy() {
        PptxTable copy = new PptxTable();
        if (getGridColumns() != null)
            copy.setGridColumns(new ArrayList<>(getGridColumns()));
        if (tableRows != null)
            copy.tableRows = new ArrayList<>(tableRows);
        if (properties != null)
            copy.properties = properties.copy();
        return copy;
    }
}
