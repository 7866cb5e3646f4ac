/*
 * Parses a cell's a:tcPr element into text layout settings, margins, borders and a fill.
 * Attributes give the anchor, the overflow and vertical text settings, and four margins, which are
 * converted from EMUs to pixels at the given dpi and stay 0 when absent. Child elements are
 * matched by their name after the first two characters: line elements become border entries, and
 * fill elements set the single fill.
 */
package com.quanelix.office.officex.pptx.parse.shapes.tables;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.drawing.parse.fills.BlipFill;
import com.quanelix.office.officex.drawing.parse.fills.Fill;
import com.quanelix.office.officex.drawing.parse.fills.GradientFill;
import com.quanelix.office.officex.drawing.parse.fills.GroupFill;
import com.quanelix.office.officex.drawing.parse.fills.NoFill;
import com.quanelix.office.officex.drawing.parse.fills.PatternFill;
import com.quanelix.office.officex.drawing.parse.fills.SolidFill;
import com.quanelix.office.officex.drawing.parse.shapes.LineProperties;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class PptxTableCellProperties {

    private float leftMargin, rightMargin, topMargin, bottomMargin;
    private String anchor, horizontalOverflow, vertical;
    private boolean anchorCenter;

    /**
     * Keys are the child names without their prefix, such as "lnL" for a:lnL, and a repeated
     * border name replaces the earlier entry.
     */
    private Hashtable<String, LineProperties> borders = new Hashtable<String, LineProperties>();
    private Fill fill;

    public Hashtable<String, LineProperties> getBorders() {
        return borders;
    }

    public float getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(float leftMargin) {
        this.leftMargin = leftMargin;
    }

    public float getRightMargin() {
        return rightMargin;
    }

    public void setRightMargin(float rightMargin) {
        this.rightMargin = rightMargin;
    }

    public float getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(float topMargin) {
        this.topMargin = topMargin;
    }

    public float getBottomMargin() {
        return bottomMargin;
    }

    public void setBottomMargin(float bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public Fill getFill() {
        return fill;
    }

    public PptxTableCellProperties(Node node, Hashtable<String, OfficeRelData> rels, int dpi) {
        for (int k = 0, n = node.getAttributes().getLength(); k < n; k++) {
            Node attribute = node.getAttributes().item(k);
            String attributeName = attribute.getNodeName();
            if (attributeName.equals("anchor"))
                anchor = attribute.getNodeValue();
            else if (attributeName.equals("anchorCtr"))
                anchorCenter = OfficeHelper.stringToBool(attribute.getNodeValue());
            else if (attributeName.equals("horzOverflow"))
                horizontalOverflow = attribute.getNodeValue();
            else if (attributeName.equals("marL"))
                setLeftMargin(OfficeHelper.emusToPixf(Integer.parseInt(attribute.getNodeValue()), dpi));
            else if (attributeName.equals("marR"))
                rightMargin = OfficeHelper.emusToPixf(Integer.parseInt(attribute.getNodeValue()), dpi);
            else if (attributeName.equals("marT"))
                topMargin = OfficeHelper.emusToPixf(Integer.parseInt(attribute.getNodeValue()), dpi);
            else if (attributeName.equals("marB"))
                bottomMargin = OfficeHelper.emusToPixf(Integer.parseInt(attribute.getNodeValue()), dpi);
            else if (attributeName.equals("vert"))
                vertical = attribute.getNodeValue();
        }
        for (int i = 0, len = node.getChildNodes().getLength(); i < len; i++) {
            Node child = node.getChildNodes().item(i);
            // Dropping two characters assumes the "a:" prefix. Whitespace text nodes, named
            // "#text", become "ext", match neither branch and are skipped, while a node name
            // shorter than two characters would make substring throw.
            String nodeName = child.getNodeName().substring(2);
            // ln is tested first, so a name that starts with ln counts as a border even if it also
            // contains Fill.
            if (nodeName.startsWith("ln"))
                borders.put(nodeName, new LineProperties(child, dpi));
            else if (nodeName.contains("Fill"))
                if (nodeName.startsWith("no"))
                    fill = new NoFill();
                else if (nodeName.startsWith("solid"))
                    fill = new SolidFill(child);
                else if (nodeName.startsWith("grad"))
                    fill = new GradientFill(child);
                else if (nodeName.startsWith("blip"))
                    fill = new BlipFill(child, rels, dpi);
                else if (nodeName.startsWith("patt"))
                    fill = new PatternFill(child);
                else if (nodeName.startsWith("grp"))
                    fill = new GroupFill();
        }
    }
}
