/*
 * Parses a DrawingML gradient fill element. Flip and rotWithShape come from its attributes, and
 * its children give the stop list, a linear angle or a path type with its fill-to rectangle, and a
 * tile rectangle. averageColor later reduces the stops to one RGB colour, resolving placeholder
 * and theme colours against the render info and a line colour. copy duplicates the fill; it copies
 * the rectangles but shares the stop objects.
 */
package com.quanelix.office.officex.drawing.parse.fills;

import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.pptx.parse.slides.PptxSlide;
import com.quanelix.office.officex.pptx.render.PptxPageRenderInfo;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class GradientFill implements Fill {

    boolean flipX;
    boolean flipY;
    boolean rotWithShape;
    ArrayList<GradientStop> gradientStops;
    /**
     * In degrees: the ang attribute divided by 60000. Stays 0 when no a:lin child is present.
     */
    float angle;
    boolean scaled;
    String path;
    RelativeRectangle fillToRect;
    RelativeRectangle tileRect;

    /**
     * Leaves every field at its default, so gradientStops stays null.
     */
    public GradientFill() {
    }

    public GradientFill(final Node node) {
        for (int i = 0; i < node.getAttributes().getLength(); i++) {
            final Node current = node.getAttributes().item(i);
            if (current.getNodeName().equals("flip")) {
                if (current.getNodeValue().contains("x")) {
                    flipX = true;
                }
                if (current.getNodeValue().contains("y")) {
                    flipY = true;
                }
            }
            else if (current.getNodeName().equals("rotWithShape")) {
                rotWithShape = OfficeHelper.stringToBool(current.getNodeValue());
            }
        }
        for (int i = 0; i < node.getChildNodes().getLength(); i++) {
            final Node current = node.getChildNodes().item(i);
            if (current.getNodeName().equals("a:gsLst")) {
                // A fresh list is made for each a:gsLst, so a later list replaces an earlier one.
                gradientStops = new ArrayList<>();
                for (int j = 0; j < current.getChildNodes().getLength(); j++) {
                    // Every element child becomes a stop; text nodes, such as whitespace the
                    // parser keeps, are skipped.
                    if (current.getChildNodes().item(j).getNodeType() == Node.ELEMENT_NODE) {
                        gradientStops.add(new GradientStop(current.getChildNodes().item(j)));
                    }
                }
            }
            else if (current.getNodeName().equals("a:lin")) {
                for (int j = 0; j < current.getAttributes().getLength(); j++) {
                    final Node gradient = current.getAttributes().item(j);
                    if (gradient.getNodeName().equals("ang")) {
                        // For example, ang="5400000" gives 5400000 / 60000 = 90.
                        angle = Float.parseFloat(gradient.getNodeValue()) / 60000F;
                    }
                    else if (gradient.getNodeName().equals("scaled")) {
                        scaled = OfficeHelper.stringToBool(gradient.getNodeValue());
                    }
                }
            }
            else if (current.getNodeName().equals("a:path")) {
                for (int j = 0; j < current.getAttributes().getLength(); j++) {
                    final Node gradient = current.getAttributes().item(j);
                    if (gradient.getNodeName().equals("path")) {
                        path = gradient.getNodeValue();
                    }
                }
                for (int j = 0; j < current.getChildNodes().getLength(); j++) {
                    final Node gradient = current.getChildNodes().item(j);
                    // Matched with the "a:" prefix, like the other child names here.
                    if (gradient.getNodeName().equals("a:fillToRect")) {
                        fillToRect = new RelativeRectangle(gradient);
                    }
                }
            }
            else if (current.getNodeName().equals("a:tileRect")) {
                tileRect = new RelativeRectangle(current);
            }
        }
    }

    @Override
    public Fill copy() {
        final GradientFill copy = new GradientFill();
        copy.flipX = this.flipX;
        copy.flipY = this.flipY;
        copy.rotWithShape = this.rotWithShape;
        if (this.gradientStops != null) {
            // The list is new but holds the same GradientStop objects, so the copy and this fill
            // see the same stop colours.
            copy.gradientStops = new ArrayList<>(this.gradientStops);
        }
        copy.angle = this.angle;
        copy.scaled = this.scaled;
        copy.path = this.path;
        if (this.fillToRect != null) {
            copy.fillToRect = this.fillToRect.copy();
        }
        if (tileRect != null) {
            copy.tileRect = tileRect.copy();
        }
        return copy;
    }

    /**
     * Returns white when there are no stops. Otherwise each stop's colour is resolved, transformed
     * with getTransformedColor and its channels summed. The sums are then divided by the stop
     * count with integer division, so two stops with red 255 and red 0 give red 127.
     */
    public Color averageColor(final PptxPageRenderInfo pri, Color lineColor, PptxSlide slide) {
        Color color = new Color(255, 255, 255);
        if (gradientStops != null && gradientStops.size() > 0) {
            int r = 0;
            int g = 0;
            int b = 0;
            int j = 0;
            for (int i = 0; i < gradientStops.size(); i++) {
                Color gsColor = gradientStops.get(i).color;
                // Resolution writes the RGB into the stop's own Color object, so the change
                // persists after this call and shows in any copy sharing the stop. phClr takes
                // lineColor's channels, and any other scheme name takes the theme colour from pri.
                if (gsColor.getSchemeName() != null) {
                    if (gsColor.getSchemeName().equals("phClr")) {
                        gsColor.setRed(lineColor.getRed());
                        gsColor.setGreen(lineColor.getGreen());
                        gsColor.setBlue(lineColor.getBlue());
                    }
                    else {
                        Color themeColor = pri.getThemeColor(gsColor);
                        gsColor.setRed(themeColor.getRed());
                        gsColor.setGreen(themeColor.getGreen());
                        gsColor.setBlue(themeColor.getBlue());
                    }
                }
                gsColor = gsColor.getTransformedColor();

                r += gsColor.getRed();
                g += gsColor.getGreen();
                b += gsColor.getBlue();
                j++;
            }
            // j equals the number of stops, which is at least one here, so the division is never
            // by zero.
            r = r / j;
            g = g / j;
            b = b / j;
            color = new Color(r, g, b);
        }
        return (color);
    }
}
