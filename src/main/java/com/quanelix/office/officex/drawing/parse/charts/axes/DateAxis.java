/*
 * Adds date-axis time units and the auto flag to the shared axis parsing. After the children are
 * read, it fills in missing major and minor time units from the base time unit.
 */
package com.quanelix.office.officex.drawing.parse.charts.axes;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.xlsx.render.numberformat.XlsxDateTime;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class DateAxis extends Axis {

    public DateAxis(Node dateAxisNode, Hashtable<String, OfficeRelData> rels, int maxResolution) {
        super(dateAxisNode, rels, maxResolution);

        for (Node n : OfficeHelper.listChildren(dateAxisNode)) {
            String sName = OfficeHelper.getNodeName(n);
            switch (sName) {
                case "baseTimeUnit":
                    String baseVal = OfficeHelper.getVal(n);
                    // A null value keeps the days default, so baseTimeUnit is never null.
                    if (baseVal != null) {
                        baseTimeUnit = baseVal;
                    }
                    break;
                case "majorTimeUnit":
                    majorTimeUnit = OfficeHelper.getVal(n);
                    break;
                case "auto":
                    autoCategoryAxis = OfficeHelper.parseBool(n);
                    break;
            }

        }

        // Falls back to the base unit. For example, with baseTimeUnit months and no majorTimeUnit
        // child, both majorTimeUnit and minorTimeUnit become months. minorTimeUnit is not read
        // from any child, so it ends as the base unit unless that unit is empty.
        if (majorTimeUnit == null && !baseTimeUnit.isEmpty()) {
            majorTimeUnit = baseTimeUnit;
        }
        if (minorTimeUnit == null && !baseTimeUnit.isEmpty()) {
            minorTimeUnit = baseTimeUnit;
        }

    }

    /**
     * If a baseTimeUnit node yields null, the default is kept.
     */
    public String baseTimeUnit = "days";
    public String majorTimeUnit;
    public String minorTimeUnit;
    public boolean autoCategoryAxis;
    public int categoryMinBounds;
    public int categoryMaxBounds;
    public int categoryRange;

    public XlsxDateTime dMin;
    public XlsxDateTime dMax;

}
