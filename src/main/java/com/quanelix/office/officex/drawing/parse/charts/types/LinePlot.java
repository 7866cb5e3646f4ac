/*
 * Parses a line chart node into axis ids, series, data labels and grouping. It then scans the
 * series for the smallest and largest category and value numbers and for the longest series. The
 * spreads computed at the end depend on that scan finishing first.
 */
package com.quanelix.office.officex.drawing.parse.charts.types;

import com.quanelix.office.officex.drawing.parse.charts.ChartSeries;
import com.quanelix.office.officex.drawing.parse.charts.DataLabelSet;
import com.quanelix.office.officex.drawing.parse.charts.GenericPlot;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class LinePlot extends GenericPlot {

    public LinePlot(Node node, Hashtable<String, OfficeRelData> docFormat, int himetric)
    {
        // A null node returns before any field is set. The plot is left without series, axes or
        // the cartesian flag from this constructor.
        if(node == null) return;
        isCartesian	= true;
        for (Node child : OfficeHelper.listChildren(node))
        {
            String name = OfficeHelper.getNodeName(child);
            if (name.equals("axId")){	   //NOI18N
                // The first two axId values go to axisid1 and axisid2 while each is below zero,
                // and any further one overwrites axisid3.
                if (axisid1 < 0)
                    axisid1 = OfficeHelper.getAttributeInt(child, "val"); //NOI18N
                else if (axisid2 < 0)
                    axisid2 = OfficeHelper.getAttributeInt(child, "val"); //NOI18N
                else
                    axisid3 = OfficeHelper.getAttributeInt(child, "val"); //NOI18N
            }else if (name.equals("ser")){ //NOI18N
                addSeries(new ChartSeries(child, docFormat, himetric));
            }else if (name.equals("dLbls")){ //NOI18N
                dataLabels = new DataLabelSet(child.getChildNodes(), docFormat, himetric);
            }else if(name.equals("grouping")){ //NOI18N
                grouping		= OfficeHelper.getVal(child);
            }
        }

        for (ChartSeries ser : series)
        {
            xMaxSeriesNumber	= Math.max(xMaxSeriesNumber, ser.maxCatNum);
            yMaxSeriesNumber	= Math.max(yMaxSeriesNumber, ser.maxValNum);
            xMinSeriesNumber	= Math.min(xMinSeriesNumber, ser.minCatNum);
            yMinSeriesNumber	= Math.min(yMinSeriesNumber, ser.minValNum);
            // Keeps the point count of the longest series, so series of 5 and 12 points give
            // maxSeriesLen of 12 or more.
            maxSeriesLen		= Math.max(maxSeriesLen, ser.dataPoints.size());
        }

        // Computed only after the loop, so both spreads reflect every series.
        xSeriesSpread	= xMaxSeriesNumber - xMinSeriesNumber;
        ySeriesSpread	= yMaxSeriesNumber - yMinSeriesNumber;
    }
}
