/*
 * Extends the shared axis parsing with category-specific options: the auto flag, label alignment
 * and offset, the title, and tick label and tick mark skip intervals. It runs a second pass over
 * the same children after the base constructor has finished.
 */
package com.quanelix.office.officex.drawing.parse.charts.axes;

import com.quanelix.office.officex.drawing.parse.charts.Title;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class CategoryAxis extends Axis {

    public CategoryAxis(Node axisNode, Hashtable<String, OfficeRelData> rels, int maxResolution) {
        super(axisNode, rels, maxResolution);

        // lblAlgn is read again here into this class's own labelAlign, which hides
        // Axis.labelAlign. When lblAlgn is present, both fields end up with the same value.
        for (Node n : OfficeHelper.listChildren(axisNode)) {
            String sName = OfficeHelper.getNodeName(n);
            switch (sName) {
                case "auto":
                    autoCategoryAxis = OfficeHelper.parseBool(n);
                    break;
                case "lblAlgn":
                    labelAlign = OfficeHelper.getVal(n);
                    break;
                case "lblOffest":
                    String sVal = OfficeHelper.getVal(n);
                    if (sVal != null) {
                        // A trailing percent sign is removed before parsing. For example, 100%
                        // becomes 100 and is stored as 100.0.
                        if (sVal.endsWith("%")) {
                            sVal = sVal.substring(0, sVal.length() - 1);
                        }
                        labelOffset = OfficeHelper.tryDouble(sVal);
                    }
                    break;
                case "title":
                    // Stored in the inherited Axis.title, which is the field getTitleString reads.
                    title = new Title(n, rels, maxResolution);
                    break;
                case "tickLblSkip":
                    tickLabelSkip = OfficeHelper.tryDouble(OfficeHelper.getVal(n));
                    break;
                case "tickMarkSkip":
                    tickMarkSkip = OfficeHelper.tryDouble(OfficeHelper.getVal(n));
                    break;
            }

        }

    }

    public Title axisTitle;
    public boolean autoCategoryAxis = true;
    /**
     * Hides Axis.labelAlign. It stays null without a lblAlgn child, while the base field keeps
     * ctr.
     */
    public String labelAlign = null;
    public Double labelOffset = 0D;
    public Double tickLabelSkip = 1D;
    public Double tickMarkSkip = 1D;

}
