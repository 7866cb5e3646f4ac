/*
 * Adds the crosses, crossBetween and title elements to the shared axis parsing in a second pass
 * over the same children.
 */
package com.quanelix.office.officex.drawing.parse.charts.axes;

import com.quanelix.office.officex.drawing.parse.charts.Title;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class ValueAxis extends Axis {

    public ValueAxis(Node valueAxisNode, Hashtable<String, OfficeRelData> rels, int maxResolution) {
        super(valueAxisNode, rels, maxResolution);

        for (Node n : OfficeHelper.listChildren(valueAxisNode)) {
            String sName = OfficeHelper.getNodeName(n);
            switch (sName) {
                case "crosses":
                    // Overwrites crossLocation with the same crosses value the base constructor
                    // already stored.
                    crossLocation = OfficeHelper.getVal(n);
                    break;
                case "crossBetween":
                    // Keeps the same between test that the base class stores in labelOnCategory,
                    // in a separate package-private field.
                    crossBetween = OfficeHelper.getVal(n).equals("between");
                    break;
                case "title":
                    title = new Title(n, rels, maxResolution);
                    break;
            }

        }
    }

    /**
     * Package-private, so it is visible only to classes in the axes package.
     */
    boolean crossBetween;

}
