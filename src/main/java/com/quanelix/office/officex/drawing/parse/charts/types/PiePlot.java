/*
 * Parses a pie chart node into series, data labels, color variation and first slice angle, which
 * are exposed through two read-only accessors. It derives no axes or ranges.
 */
package com.quanelix.office.officex.drawing.parse.charts.types;

import com.quanelix.office.officex.drawing.parse.charts.ChartSeries;
import com.quanelix.office.officex.drawing.parse.charts.DataLabelSet;
import com.quanelix.office.officex.drawing.parse.charts.GenericPlot;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class PiePlot extends GenericPlot {

    private boolean varyColors;
    public boolean varyColors() {
    	return varyColors;
    }

    private float firstSliceAngle;
    public float getFirstSliceAngle() {
    	return firstSliceAngle;
    }

    public PiePlot(Node node, Hashtable<String, OfficeRelData> docFormat, int himetric){
        for (Node child1 : OfficeHelper.listChildren(node)) {
            String name = OfficeHelper.getNodeName(child1);
            if (name.equals("varyColors")) {
                // A varyColors element without a val attribute counts as true. When the element is
                // missing entirely, the field stays false.
                if (child1.getAttributes().getNamedItem("val") != null) {
                    varyColors = OfficeHelper.stringToBool(child1.getAttributes().getNamedItem("val").getNodeValue());
                } else {
                    varyColors = true;
                }
            }else if (name.equals("ser")) {
                series.add(new ChartSeries(child1, docFormat, himetric));
            }else if (name.equals("dLbls")) {
                dataLabels = new DataLabelSet(child1.getChildNodes(),docFormat, himetric);
            }else if (name.equals("firstSliceAng")) {
            	// Float parsing accepts fractional angles such as 45.5, while non-numeric text
            	// throws NumberFormatException. The angle stays 0 if the element is absent.
            	firstSliceAngle = Float.parseFloat(OfficeHelper.getVal(child1));
            }
        }
    }
}
