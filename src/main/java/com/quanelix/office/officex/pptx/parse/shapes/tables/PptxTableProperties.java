/*
 * Holds the table-wide settings of an a:tblPr element: the right-to-left, banding and first/last
 * flags from its attributes, a style id from a:tableStyleId, and an optional fill. hasFormatting
 * reports whether any of the special row or column flags is on. copy gives an instance whose fill
 * and style are separate copies.
 */
package com.quanelix.office.officex.pptx.parse.shapes.tables;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.pptx.parse.TableStyles.TableStyle;
import com.quanelix.office.officex.drawing.parse.fills.BlipFill;
import com.quanelix.office.officex.drawing.parse.fills.Fill;
import com.quanelix.office.officex.drawing.parse.fills.GradientFill;
import com.quanelix.office.officex.drawing.parse.fills.GroupFill;
import com.quanelix.office.officex.drawing.parse.fills.NoFill;
import com.quanelix.office.officex.drawing.parse.fills.PatternFill;
import com.quanelix.office.officex.drawing.parse.fills.SolidFill;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class PptxTableProperties {

    /**
     * These flags are public and default to false when their attributes are absent.
     */
    public boolean bandColumns, bandRows, firstColumn, firstRow, lastColumn, lastRow, rtl;
    private Fill fill;
    private String styleId;
    private TableStyle style;

    /**
     * rtl is left out of the test, so properties with only rtl set to true report false, while
     * bandRows alone being true gives true.
     */
    public boolean hasFormatting() {
        boolean result = false;
        result = this.bandColumns || this.bandRows || this.firstColumn || this.firstRow || this.lastColumn
                || this.lastRow;
        return result;
    }

    public String getStyleId() {
        return styleId;
    }

    public TableStyle getStyle() {
        return style;
    }

    public PptxTableProperties(Node n, Hashtable<String, OfficeRelData> rels, int dpi) {
        for (int i = 0, l = n.getAttributes().getLength(); i < l; i++) {
            Node attribute = n.getAttributes().item(i);
            String attributeName = attribute.getNodeName();
            if (attributeName.equals("rtl"))
                rtl = OfficeHelper.stringToBool(attribute.getNodeValue());
            else if (attributeName.equals("bandCol"))
                bandColumns = OfficeHelper.stringToBool(attribute.getNodeValue());
            else if (attributeName.equals("bandRow"))
                bandRows = OfficeHelper.stringToBool(attribute.getNodeValue());
            else if (attributeName.equals("firstCol"))
                firstColumn = OfficeHelper.stringToBool(attribute.getNodeValue());
            else if (attributeName.equals("firstRow"))
                firstRow = OfficeHelper.stringToBool(attribute.getNodeValue());
            else if (attributeName.equals("lastCol"))
                lastColumn = OfficeHelper.stringToBool(attribute.getNodeValue());
            else if (attributeName.equals("lastRow"))
                lastRow = OfficeHelper.stringToBool(attribute.getNodeValue());
        }
        for (int i = 0, len = n.getChildNodes().getLength(); i < len; i++) {
            Node child = n.getChildNodes().item(i);
            // The first two characters are dropped as the prefix, so whitespace "#text" nodes
            // become "ext" and match nothing.
            String childName = child.getNodeName().substring(2);
            if (childName.equals("tableStyleId"))
                styleId = child.getFirstChild().getNodeValue();
            // This is a separate if rather than an else, and a name equal to tableStyleId does not
            // contain Fill, so the two tests never both match. The last matching fill child wins,
            // and a name with Fill but no known prefix leaves fill unchanged.
            if (childName.contains("Fill"))
                if (childName.startsWith("no"))
                    fill = new NoFill();
                else if (childName.startsWith("solid"))
                    fill = new SolidFill(child);
                else if (childName.startsWith("grad"))
                    fill = new GradientFill(child);
                else if (childName.startsWith("blip"))
                    fill = new BlipFill(child, rels, dpi);
                else if (childName.startsWith("patt"))
                    fill = new PatternFill(child);
                else if (childName.startsWith("grp"))
                    fill = new GroupFill();
        }
    }

    private PptxTableProperties() {
    }

    public PptxTableProperties copy() {
        PptxTableProperties copy = new PptxTableProperties();
        copy.bandColumns = bandColumns;
        copy.bandRows = bandRows;
        copy.firstColumn = firstColumn;
        copy.firstRow = firstRow;
        copy.lastColumn = lastColumn;
        copy.lastRow = lastRow;
        copy.rtl = rtl;
        if (fill != null)
            copy.fill = fill.copy();
        // styleId is a String and is shared rather than copied, while fill and style are copied
        // through their own copy methods.
        if (styleId != null)
            copy.styleId = styleId;
        if (style != null)
            copy.style = style.copy();
        return copy;
    }
}
