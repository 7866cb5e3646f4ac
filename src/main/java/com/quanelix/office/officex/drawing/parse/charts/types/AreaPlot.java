package com.quanelix.office.officex.drawing.parse.charts.types;

import com.quanelix.office.officex.drawing.parse.charts.ChartSeries;
import com.quanelix.office.officex.drawing.parse.charts.DataLabelSet;
import com.quanelix.office.officex.drawing.parse.charts.GenericPlot;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class AreaPlot extends GenericPlot {

    /**
     * Instancia un nuevo objato de la clase AreaPlot rellenando 
     * series, ejes, rango de x e y.
     * 
     * @param node Nodo DOM que corresponde a la patición grafica
     * @param docFormat Contiene la relación de archivos para un formato en específico
     * @param himetric escala que define el contexto en el EMU
     */
    public AreaPlot(Node node, Hashtable<String, OfficeRelData> docFormat, int himetric)
    {	
        isCartesian	= true;
        grouping	= "standard"; //NOI18N
        for (Node child : OfficeHelper.listChildren(node))
        {
            String name = OfficeHelper.getNodeName(child);
            
            if (name.equals("axId"))		   //NOI18N
            {
                // The first axId fills axisid1, the second axisid2, and every later one overwrites
                // axisid3; this relies on the ids starting below zero.
                if (axisid1 < 0)
                    axisid1 = OfficeHelper.getAttributeInt(child, "val");  //NOI18N
                else if (axisid2 < 0)
                    axisid2 = OfficeHelper.getAttributeInt(child, "val");  //NOI18N
                else axisid3 = OfficeHelper.getAttributeInt(child, "val"); //NOI18N
            }
            else if (name.equals("ser"))  //NOI18N
                addSeries(new ChartSeries(child, docFormat, himetric));
            else if (name.equals("dLbls")) 	   //NOI18N
            {
                dataLabels = new DataLabelSet(child.getChildNodes(), docFormat, himetric);
            }
            else if (name.equals("grouping"))			  //NOI18N
                grouping = OfficeHelper.getVal(child);
        }

        // Stacked areas pile on top of each other, so the y maximum is the sum of the series
        // maxima: maxima 3 and 5 give 8. Every other grouping takes the largest single maximum.
        if (grouping.equals("stacked")) //NOI18N
        {
            for (ChartSeries ser : series)
            {
                xMaxSeriesNumber	= Math.max(xMaxSeriesNumber,	ser.maxCatNum);
                yMaxSeriesNumber	+= Math.max(0, ser.maxValNum);
                xMinSeriesNumber	= Math.min(xMinSeriesNumber,	ser.minCatNum);
                // The minimum stays a plain minimum even when stacked.
                yMinSeriesNumber	= Math.min(yMinSeriesNumber,	ser.minValNum);
                maxSeriesLen		= Math.max(maxSeriesLen,		ser.dataPoints.size());
            }
        }
        else
        {
            for (ChartSeries ser : series)
            {
                xMaxSeriesNumber	= Math.max(xMaxSeriesNumber,	ser.maxCatNum);
                yMaxSeriesNumber	= Math.max(yMaxSeriesNumber,	ser.maxValNum);
                xMinSeriesNumber	= Math.min(xMinSeriesNumber,	ser.minCatNum);
                yMinSeriesNumber	= Math.min(yMinSeriesNumber,	ser.minValNum);
                maxSeriesLen		= Math.max(maxSeriesLen,		ser.dataPoints.size());
            }
        }

        // The spreads are taken only after all series are folded in; with no series they are
        // whatever the inherited starting values give.
        xSeriesSpread	= xMaxSeriesNumber - xMinSeriesNumber;
        ySeriesSpread	= yMaxSeriesNumber - yMinSeriesNumber;
    }
    
    /**
     * Revierte las series para poder ser dibujadas de izquierda 
     * a derecha ó viceversa
     */
    public void reverseSeries(){
    	if(series.size() <= 1)
    		return;
    	
    	// Half the count, rounded down, so a middle series in an odd-sized list keeps its order: 5
    	// series swap pairs 0-4 and 1-3.
    	int deLength	= (int) Math.floor((float)series.size() / 2);
    	for (int i = 0 ; i < deLength ; i++){
    		// Se intercambian las series respectivas longitudinalmente
	    	int en = series.get(i).order;
	    	// Only the order values are swapped; the list positions stay the same.
	    	series.get(i).order = series.get(series.size() - i - 1).order;
	    	series.get(series.size() - i - 1).order = en;
    	}
    }
}
