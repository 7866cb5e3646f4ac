/*
 * Builds a cartesian bar plot from a DOM chart node. One pass over its children fills the axis
 * ids, series and bar settings. A second pass over the collected series then derives the category
 * and value ranges and their spreads. Both passes run inside the constructor, so the range fields
 * are ready once it returns.
 */
package com.quanelix.office.officex.drawing.parse.charts.types;

import com.quanelix.office.officex.drawing.parse.charts.ChartSeries;
import com.quanelix.office.officex.drawing.parse.charts.GenericPlot;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class BarPlot extends GenericPlot {

    private String varyColors;
    /**
     * Stays null when the node has no overlap child; gapWidth below behaves the same way.
     */
    public Float overlap;
    public Float gapWidth;
    private String barDirection; //col, bar
    public boolean is3d;

    public BarPlot(Node node, Hashtable<String, OfficeRelData> docFormat, int chart)
    {
        isCartesian	= true;
        for (Node child : OfficeHelper.listChildren(node)) {
            String name = OfficeHelper.getNodeName(child);
            switch (name) {
            case "axId":	   //NOI18N
                // Axis ids fill the slots in order, and a slot counts as free only while it is
                // below zero. So a third or later axId lands in axisid3, each one overwriting the
                // last.
                if (axisid1 < 0)          axisid1     = OfficeHelper.getAttributeInt(child, "val");  //NOI18N
                else if (axisid2 < 0)     axisid2     = OfficeHelper.getAttributeInt(child, "val");  //NOI18N
                else                      axisid3     = OfficeHelper.getAttributeInt(child, "val");  //NOI18N
                break;
            case "ser":  //NOI18N
                addSeries(new ChartSeries(child, docFormat, chart));
                break;
            case "grouping":	  //NOI18N
                grouping		= OfficeHelper.getVal(child);
                break;
            case "barDir":	  //NOI18N
                barDirection	= OfficeHelper.getVal(child);
                break;
            case "varyColors":  //NOI18N
                varyColors		= OfficeHelper.getVal(child);
                break;
            case "gapWidth":  //NOI18N
                // Text that is not a number makes Float.parseFloat throw NumberFormatException,
                // and the plot is not built.
                gapWidth		= Float.parseFloat(OfficeHelper.getVal(child));
                break;
            case "overlap":  //NOI18N
                overlap		= Float.parseFloat(OfficeHelper.getVal(child));
                break;
            }
        }

        for (ChartSeries ser : series)
        {
            // The ranges take the widest extent over all series. For example, series whose values
            // reach 8 and 15 leave yMaxSeriesNumber at 15 or more.
            xMaxSeriesNumber	= Math.max(xMaxSeriesNumber, ser.maxCatNum);
            yMaxSeriesNumber	= Math.max(yMaxSeriesNumber, ser.maxValNum);
            xMinSeriesNumber	= Math.min(xMinSeriesNumber, ser.minCatNum);
            yMinSeriesNumber	= Math.min(yMinSeriesNumber, ser.minValNum);
        }

        // The spread is max minus min, so values from -2 up to 10 give a ySeriesSpread of 12.
        xSeriesSpread	= xMaxSeriesNumber - xMinSeriesNumber;
        ySeriesSpread	= yMaxSeriesNumber - yMinSeriesNumber;
    }
}
