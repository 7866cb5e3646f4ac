/*
 * Builds a chart legend description from a legend XML node. It walks the node's direct children
 * once and copies the position, overlay flag, layout and text properties into public fields. Other
 * children are ignored, and a field keeps its default when its child is absent.
 */
package com.quanelix.office.officex.drawing.parse.charts;

import com.quanelix.office.officex.drawing.parse.shapes.TextBodyData;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class Legend{

    private Legend(){}

    public Legend(Node legendNode, Hashtable<String, OfficeRelData> rels, int maxResolution){this();

        for(Node legendItem : OfficeHelper.listChildren(legendNode)){

            switch(OfficeHelper.getNodeName(legendItem)){
                case "legendPos":
                    position = OfficeHelper.getVal(legendItem);
                    break;
                case "overlay":
                    // The parsed overlay flag is inverted, so an overlay that parses true leaves
                    // isFloating false. Title stores the same flag without inverting it.
                    isFloating = !OfficeHelper.parseBool(legendItem);
                    break;
                case "layout":
                    layout = new LayoutProperties(legendItem);
                    break;
                case "txPr":
                    txPr = new TextBodyData(legendItem, rels, maxResolution);
                    break;
            }

        }

    }

    /**
     * Kept when no legendPos child is present; otherwise it is replaced by that child's value as
     * written.
     */
    public String position = "r";
    public boolean isFloating;
    public LayoutProperties layout;
    public TextBodyData txPr;

}
