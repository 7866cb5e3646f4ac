/*
 * Parses a scatter chart node into axis ids, series, data labels and grouping. It then widens the
 * category and value bounds over all series and stores their spreads. The longest series length is
 * not tracked here.
 */
package com.quanelix.office.officex.drawing.parse.charts.types;

import com.quanelix.office.officex.drawing.parse.charts.ChartSeries;
import com.quanelix.office.officex.drawing.parse.charts.DataLabelSet;
import com.quanelix.office.officex.drawing.parse.charts.GenericPlot;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class ScatterPlot extends GenericPlot {

    public ScatterPlot(Node node, Hashtable<String, OfficeRelData> docFormat, int himetric)
    {
        isCartesian	= true;
        for (Node child : OfficeHelper.listChildren(node)) {
            String name = OfficeHelper.getNodeName(child);
            if (name.equals("axId")){	   //NOI18N
                // The first two axId values go to axisid1 and axisid2 while each is below zero,
                // and any further one overwrites axisid3.
                if (axisid1 < 0)
                    axisid1 = OfficeHelper.getAttributeInt(child, "val");  //NOI18N
                else if (axisid2 < 0)
                    axisid2 = OfficeHelper.getAttributeInt(child, "val");  //NOI18N
                else axisid3 = OfficeHelper.getAttributeInt(child, "val"); //NOI18N
            }else if (name.equals("ser")){      //NOI18N
                addSeries(new ChartSeries(child, docFormat, himetric));
            }else if (name.equals("dLbls")){ //NOI18N
                dataLabels = new DataLabelSet(child.getChildNodes(), docFormat, himetric);
            }else if (name.equals("grouping")){			 		 //NOI18N
                grouping		= OfficeHelper.getVal(child);
            }
        }

        for (ChartSeries ser : series)
        {
            // Each bound moves only when a series lies strictly beyond it, which has the same
            // effect as max or min; equal values leave it unchanged.
            if (ser.maxCatNum  > xMaxSeriesNumber) xMaxSeriesNumber    = ser.maxCatNum;
            if (ser.maxValNum > yMaxSeriesNumber) yMaxSeriesNumber    = ser.maxValNum;
            if (ser.minCatNum  < xMinSeriesNumber) xMinSeriesNumber    = ser.minCatNum;
            if (ser.minValNum < yMinSeriesNumber) yMinSeriesNumber    = ser.minValNum;
        }

        // The spread is max minus min, so categories running from 2 to 9 give an xSeriesSpread of
        // 7.
        xSeriesSpread = xMaxSeriesNumber - xMinSeriesNumber;
        ySeriesSpread	= yMaxSeriesNumber - yMinSeriesNumber;
    }
}
