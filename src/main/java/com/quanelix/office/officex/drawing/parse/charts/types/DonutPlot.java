/*
 * Reads a doughnut chart node into series, data labels, color variation, first slice angle and
 * hole size. No axes or value ranges are derived, and isCartesian is not set here.
 */
package com.quanelix.office.officex.drawing.parse.charts.types;

import com.quanelix.office.officex.drawing.parse.charts.ChartSeries;
import com.quanelix.office.officex.drawing.parse.charts.DataLabelSet;
import com.quanelix.office.officex.drawing.parse.charts.GenericPlot;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class DonutPlot extends GenericPlot {

	public boolean varyColors = true;
	public int firstSliceAngle = 0;
	/**
	 * These defaults remain when the node lacks the matching child: colors vary, the first slice
	 * starts at 0 and the hole is 10.
	 */
	public int holeSize = 10;
	private DonutPlot(){

	}

    public DonutPlot(Node node, Hashtable<String, OfficeRelData> docFormat, int himetric)
    {
    	this();
        for (Node child : OfficeHelper.listChildren(node)) {
            String name = OfficeHelper.getNodeName(child);
            switch (name) {
            case "varyColors":
                varyColors = OfficeHelper.parseBool(child);
                break;
            case "ser":
                series.add(new ChartSeries(child, docFormat, himetric));
                break;
            case "dLbls":
                dataLabels = new DataLabelSet(child.getChildNodes(), docFormat, himetric);
                break;
            case "firstSliceAng":
                // Integer.parseInt rejects fractional or non-numeric text with
                // NumberFormatException, which stops construction.
                firstSliceAngle = Integer.parseInt(OfficeHelper.getVal(child));
                break;
            case "holeSize":
                holeSize = Integer.parseInt(OfficeHelper.getVal(child));
                break;
            }
        }
    }
}
