/*
 * Reads a series marker XML node's children into the symbol, size and shape-property fields and
 * ignores any other child. The size is converted from points to pixels against maxResolution.
 */
package com.quanelix.office.officex.drawing.parse.charts;

import com.quanelix.office.officex.drawing.parse.shapes.ShapePropertiesData;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class SeriesMarker{

    private SeriesMarker(){}

    public SeriesMarker(Node markerNode, Hashtable<String, OfficeRelData> rels, int maxResolution){this();

        for(Node markerItem : OfficeHelper.listChildren(markerNode)){

            switch(OfficeHelper.getNodeName(markerItem)){
                case "symbol":
                    symbol = OfficeHelper.getVal(markerItem);
                    break;
                case "size":
                    // Float.parseFloat throws NumberFormatException on a non-numeric value, so
                    // such a size stops construction of the marker.
                    size = OfficeHelper.pointsToPixF(Float.parseFloat(OfficeHelper.getVal(markerItem)), maxResolution);
                    break;
                case "spPr":
                    spPr = new ShapePropertiesData(markerItem, rels, maxResolution);
                    break;
            }

        }

    }

    public String symbol;
    /**
     * Used as-is when no size child exists; a parsed size replaces it only after point-to-pixel
     * conversion.
     */
    public float size = 5;
    public ShapePropertiesData spPr;

}
