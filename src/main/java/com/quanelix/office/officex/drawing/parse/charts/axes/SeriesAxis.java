/*
 * Adds tick label and tick mark skip counts to the shared axis parsing by walking the same
 * children a second time.
 */
package com.quanelix.office.officex.drawing.parse.charts.axes;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class SeriesAxis extends Axis {

    public SeriesAxis(Node seriesAxisNode, Hashtable<String, OfficeRelData> rels, int maxResolution) {
        super(seriesAxisNode, rels, maxResolution);

        for (Node n : OfficeHelper.listChildren(seriesAxisNode)) {
            String sName = OfficeHelper.getNodeName(n);
            switch (sName) {
                case "tickLblSkip":
                    // Integer.parseInt throws NumberFormatException on a non-integer value such as
                    // 2.0. CategoryAxis instead reads the same element names as doubles.
                    tickLabelSkipCount = Integer.parseInt(OfficeHelper.getVal(n));
                    break;
                case "tickMarkSkip":
                    tickMarkSkipCount = Integer.parseInt(OfficeHelper.getVal(n));
                    break;
            }

        }

    }

    private int tickLabelSkipCount;
    private int tickMarkSkipCount;

}
