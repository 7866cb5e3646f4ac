/*
 * Parses one fill element by looking at its first child element. A patternFill child sets
 * patternType and the foreground and background colors. A gradientFill child sets the gradient
 * type, degree and edge values, plus parallel lists of stop positions and stop colors. Fields that
 * belong to the other kind of fill stay at their defaults, null or 0.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.SnowReader;

import java.util.ArrayList;

public class XlsxFill {

    public String patternType;
    public String type;
    public double degree;
    public double top;
    public double left;
    public double right;
    public double bottom;
    public XlsxColor fgColor;
    public XlsxColor bgColor;
    public ArrayList<XlsxColor> colors;
    public ArrayList<Double> stops;
    public String fillType;

    public XlsxFill(SnowReader reader) {

        reader.onFirstChildElement((tag) -> {
            // endsWith lets a tag carrying a prefix before patternFill match too, whereas the
            // child tags below must match exactly.
            if (tag.endsWith("patternFill")) {
                // Set before the attributes are read, so a patternFill with no patternType
                // attribute still ends up with the non-null value "none".
                this.patternType = "none";
                reader.forEachAttribute((attrName, attrValue) -> {
                    if (attrName.equals("patternType")) {
                        this.patternType = attrValue;
                    }
                });
                reader.forEachChildElement((childTag) -> {
                    if (childTag.equals("fgColor")) {
                        this.fgColor = new XlsxColor(reader);
                    } else if (childTag.equals("bgColor")) {
                        this.bgColor = new XlsxColor(reader);
                    }
                });

            } else if(tag.endsWith("gradientFill")) {

                // The lists are created only for gradient fills, so for a pattern fill colors and
                // stops stay null and callers must check before iterating.
                stops = new ArrayList<Double>();
                colors = new ArrayList<XlsxColor>();

                reader.forEachAttribute((attrName, attrValue) -> {
                    switch (attrName) {
                        case "top":
                            // Double.parseDouble throws NumberFormatException on a non-numeric
                            // value, which aborts the whole fill.
                            this.top = Double.parseDouble(attrValue);
                            break;
                        case "bottom":
                            this.bottom = Double.parseDouble(attrValue);
                            break;
                        case "left":
                            this.left = Double.parseDouble(attrValue);
                            break;
                        case "right":
                            this.right = Double.parseDouble(attrValue);
                            break;
                        case "degree":
                            this.degree = Double.parseDouble(attrValue);
                            break;
                        case "type":
                            this.type = attrValue;
                            break;
                        default:
                            break;
                    }
                });

                // Each child is taken as a gradient stop: its position attribute is appended to
                // stops, and the stop's first child element is read as a color and appended to
                // colors. The two lists line up by index only while every stop has both a position
                // and a color child.
                reader.forEachChildElement((childTag) -> {
                    reader.forEachAttribute((attr, val) -> {
                        if (attr.equals("position")) {
                            double position = Double.parseDouble(val);
                            stops.add(Double.valueOf(position));
                        }
                    });
                    reader.onFirstChildElement(()-> {
                        this.colors.add(new XlsxColor(reader));
                    });
                });

            }
        });
    }
}
