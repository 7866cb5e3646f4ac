/*
 * Holds the settings shared by every chart axis type, read from an axis XML node in one pass over
 * its direct children. These include the id and crossing axis, scaling bounds and orientation,
 * tick and gridline options, number format, and shape and text properties. Subclasses call this
 * constructor first and then walk the same children again for their own elements. The helper
 * methods turn the parsed shape and text properties into a colour, a stroke width, a rotation and
 * a jFreeChart axis location.
 */
package com.quanelix.office.officex.drawing.parse.charts.axes;

import com.quanelix.office.officex.drawing.parse.charts.Title;
import com.quanelix.office.officex.drawing.parse.fills.NoFill;
import com.quanelix.office.officex.drawing.parse.fills.SolidFill;
import com.quanelix.office.officex.drawing.parse.shapes.ShapePropertiesData;
import com.quanelix.office.officex.drawing.parse.shapes.TextBodyData;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.Point;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Hashtable;

import org.jfree.chart.axis.AxisLocation;
import org.w3c.dom.Node;

public abstract class Axis {

    /**
     * Delegates to the private no-arg constructor so that field initialisers run, then lets each
     * recognised child overwrite its field. Repeated children leave the last value.
     */
    protected Axis(Node axisNode, Hashtable<String, OfficeRelData> rels, int maxResolution) {
        this();

        for (Node n : OfficeHelper.listChildren(axisNode)) {
            String sName = OfficeHelper.getNodeName(n);

            switch (sName) {
                case "axId":
                    axisId = OfficeHelper.tryInt(OfficeHelper.getVal(n));
                    break;
                case "scaling":
                    for (Node n2 : OfficeHelper.listChildren(n)) {
                        sName = OfficeHelper.getNodeName(n2);
                        switch (sName) {
                            case "max":
                                double d = OfficeHelper.tryDouble(OfficeHelper.getVal(n2));
                                // The bound is rounded to 10 decimal places with HALF_UP to drop
                                // binary noise. For example, 0.30000000000000004 becomes
                                // 0.3000000000 and is stored as 0.3.
                                maxBounds = BigDecimal.valueOf(d).setScale(10, RoundingMode.HALF_UP).doubleValue();
                                break;
                            case "min":
                                d = OfficeHelper.tryDouble(OfficeHelper.getVal(n2));
                                minBounds = BigDecimal.valueOf(d).setScale(10, RoundingMode.HALF_UP).doubleValue();
                                break;
                            case "orientation":
                                // Only the exact value maxMin reverses numbering; any other
                                // orientation leaves it false.
                                flipNumbering = OfficeHelper.getVal(n2).equals("maxMin");
                                break;
                        }
                    }
                    break;
                case "delete":
                    deleted = OfficeHelper.parseBool(n);
                    break;
                case "axPos":
                    axisPos = OfficeHelper.getVal(n);
                    break;
                case "numFmt":
                    numFmt = OfficeHelper.getAttribute(n, "formatCode");
                    break;
                case "majorTickMark":
                    majorTickMarkType = OfficeHelper.getVal(n);
                    break;
                case "minorTickMark":
                    minorTickMarkType = OfficeHelper.getVal(n);
                    break;
                case "majorGridlines":
                    // The presence of the element alone turns gridlines on; its content is not
                    // read.
                    majorGridlines = true;
                    break;
                case "minorGridlines":
                    minorGridlines = true;
                    break;
                case "tickLblPos":
                    tickLabelPos = OfficeHelper.getVal(n);
                    break;
                case "crossAx":
                    crossAxisId = OfficeHelper.tryInt(OfficeHelper.getVal(n));
                    break;
                case "crosses":
                    crossLocation = OfficeHelper.getVal(n);
                    break;
                case "crossesAt":
                    crossesAt = OfficeHelper.getVal(n);
                    break;
                case "crossBetween":
                    // True only for the value between; any other crossBetween value sets it false.
                    labelOnCategory = OfficeHelper.getVal(n).equals("between");
                    break;
                case "minorUnit":
                    minorUnit = OfficeHelper.tryDouble(OfficeHelper.getVal(n));
                    break;
                case "majorUnit":
                    majorUnit = OfficeHelper.tryDouble(OfficeHelper.getVal(n));
                    break;
                case "lblAlgn":
                    labelAlign = OfficeHelper.getVal(n);
                    break;
                case "spPr":
                    sp = new ShapePropertiesData(n, rels, maxResolution);
                    break;
                case "txPr":
                    txPr = new TextBodyData(n, rels, maxResolution);
                    break;
            }
        }

    }

    /**
     * Starts from opaque black and makes it transparent for a NoFill shape fill, or takes the
     * colour of a solid fill. A solid outline fill then overrides either result. For example, a
     * blue solid fill with a red solid outline returns red. With no shape properties, black is
     * returned.
     */
    public Color makeUseableFill() {
        Color color = new Color(0, 0, 0);
        if (sp == null) return color;

        if (sp.getFill() instanceof NoFill) {
            color.setAlpha(0);
        } else if (sp.getFill() instanceof SolidFill) {
            color = ((SolidFill) sp.getFill()).getColor();
        }

        if (sp.outline != null) {
            if (sp.outline.fill instanceof SolidFill) {
                color = ((SolidFill) sp.outline.fill).getColor();
            }
        }

        return color;
    }

    public float getStrokeWeight() {
        // strokeWeight is unboxed before the outline check, so it must be set before this is
        // called. The outline width replaces it whenever shape properties carry an outline.
        float w = strokeWeight.floatValue();
        if (sp != null && sp.outline != null) {
            w = sp.outline.width;
        }
        return w;
    }

    public String getTitleString() {
        // Returns null when there is no title or the title has no tx text. Otherwise it returns
        // the text of the rich content.
        if (title == null) return null;
        if (title.text == null) return null;
        return title.text.getRichContent().toString();
    }

    public AxisLocation asJFreeChartAxisLocation() {
        // Positions b and l map to BOTTOM_OR_LEFT, and every other value, such as t or r, maps to
        // TOP_OR_RIGHT. axisPos must be non-null because equals is called on it.
        return (axisPos.equals("b") || axisPos.equals("l")) ? AxisLocation.BOTTOM_OR_LEFT : AxisLocation.TOP_OR_RIGHT;
    }

    public float getAxisRotation() {
        float r = 0.0f;
        // Returns 0 unless text body properties exist, in which case their rotation is used.
        if (txPr != null && txPr.properties != null) {
            r = txPr.properties.rotation;
        }
        return r;
    }

    public String getTextVertical() {
        // Defaults to horz. Once text body properties exist, their vertical value is returned as
        // it is, even if that value is null.
        String vert = "horz";
        if (txPr != null && txPr.properties != null) {
            vert = txPr.properties.vertical;
        }
        return vert;
    }

    public int axisId = 0;
    public String axisPos;
    public String numFmt = "General";
    public String majorTickMarkType = null;
    public String minorTickMarkType = null;
    public String tickLabelPos;
    /**
     * Holds the axId of the axis this one crosses, read from the crossAx child.
     */
    public int crossAxisId;
    public String crossLocation = "none";
    public String crossesAt = null;
    public Title title;

    public ShapePropertiesData sp = null;
    public TextBodyData txPr;
    public Point start = new Point();
    public Point end = new Point();
    public Double strokeWeight;

    public boolean flipNumbering = false;
    /**
     * Null means the scaling element gave no maximum.
     */
    public Double maxBounds = null;
    public Double minBounds = null;
    public Double rangeBounds;

    public boolean majorGridlines = false;
    public boolean minorGridlines = false;

    /**
     * Null means the corresponding unit element was absent.
     */
    public Double majorUnit = null;
    public Double minorUnit = null;

    public boolean deleted = false;
    public boolean labelOnCategory = false;
    public double crossValue;

    public String labelAlign = "ctr";

    /**
     * Only reachable through the protected constructor, so every axis is built from a node.
     */
    private Axis() {
    }
}
