/*
 * Replaces NumberAxis tick generation for horizontal axes so major tick labels can be rotated by
 * angle, with an anchor picked from the rotation. It also takes label text from the number format
 * override when one is set, which is how JFChart turns positions into category names. Ticks are
 * produced in order: minor ticks below the lowest major tick, then for each major tick a labelled
 * tick followed by the minor ticks up to the next one.
 */
package com.quanelix.office.officex.drawing.render.charts;

import com.quanelix.office.officex.helper.OfficeHelper;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTick;
import org.jfree.chart.axis.TickType;
import org.jfree.chart.axis.TickUnit;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.TextAnchor;

public class NumberAxisOverride extends NumberAxis {
    /**
     * Label rotation in degrees, any sign or size. It is reduced to 0–359 to pick the anchor and
     * used as given for the rotation itself.
     */
    public double angle;


    /**
     * JFreeChart calls this only for axes on top or bottom edges. Axes on vertical edges keep the
     * inherited tick logic and ignore angle.
     */
    protected List refreshTicksHorizontal(Graphics2D g2, Rectangle2D dataArea, RectangleEdge edge) {
        List ticks = new ArrayList();

        // The tick font is set first so any automatic tick-unit selection measures labels in that
        // font.
        g2.setFont(this.getTickLabelFont());

        if (this.isAutoTickUnitSelection()) {
            this.selectAutoTickUnit(g2, dataArea, edge);
        }

        TickUnit tu = this.getTickUnit();
        double size = tu.getSize();
        int count = this.calculateVisibleTickCount();
        double lowestTickValue = this.calculateLowestVisibleTickValue();
        // With more than 500 visible ticks the list is returned empty and no ticks are drawn. For
        // example, a 0–1000 range with unit 1 gives 1001 ticks.
        if (count <= 500) {
            int minorTickCount = this.getMinorTickCount();
            // A non-positive axis minor count falls back to the tick unit's own count.
            if (minorTickCount <= 0) {
                minorTickCount = tu.getMinorTickCount();
            }

            int minorTickSpaces;
            double minorTickValue;
            for(minorTickSpaces = 1; minorTickSpaces < minorTickCount; ++minorTickSpaces) {
                // Fills the gap below the lowest major tick. With lowest 2, size 1 and 4 minor
                // steps this tries 1.75, 1.5 and 1.25, keeping only those in range.
                minorTickValue = lowestTickValue - size * (double)minorTickSpaces / (double)minorTickCount;
                if (this.getRange().contains(minorTickValue)) {
                    ticks.add(new NumberTick(TickType.MINOR, minorTickValue, "", TextAnchor.TOP_CENTER, TextAnchor.CENTER, 0.0D));
                }
            }

            int angleDegrees;
            double currentTickValue;
            for(minorTickSpaces = 0; minorTickSpaces < count; ++minorTickSpaces) {
                currentTickValue = lowestTickValue + (double)minorTickSpaces * size;
                String tickLabel;
                // An override formatter takes precedence; for category axes it maps a position to
                // its category label.
                NumberFormat formatter = this.getNumberFormatOverride();
                if (formatter != null) {
                    tickLabel = formatter.format(currentTickValue);
                } else {
                    tickLabel = this.getTickUnit().valueToString(currentTickValue);
                }

                // The int cast truncates and the modulo keeps the sign. For example, -45 becomes
                // 315 (TOP_RIGHT), and 29.9 becomes 29, which falls outside every sector and keeps
                // TOP_CENTER.
                angleDegrees = (int)(this.angle % 360.0D);
                if (angleDegrees < 0) {
                    angleDegrees += 360;
                }

                // Pick the label anchor according to the rotation sector
                TextAnchor anchor = TextAnchor.TOP_CENTER;
                TextAnchor direction = TextAnchor.CENTER;
                if (angleDegrees >= 30 && angleDegrees < 75) {
                    anchor = TextAnchor.TOP_LEFT;
                    direction = TextAnchor.TOP_LEFT;
                } else if (angleDegrees >= 75 && angleDegrees <= 105) {
                    anchor = TextAnchor.CENTER_LEFT;
                    direction = TextAnchor.CENTER_LEFT;
                } else if (angleDegrees > 105 && angleDegrees <= 150) {
                    anchor = TextAnchor.BOTTOM_LEFT;
                    direction = TextAnchor.BOTTOM_LEFT;
                } else if (angleDegrees > 150 && angleDegrees < 210) {
                    anchor = TextAnchor.BOTTOM_CENTER;
                    direction = TextAnchor.BOTTOM_CENTER;
                } else if (angleDegrees >= 210 && angleDegrees < 255) {
                    anchor = TextAnchor.BOTTOM_RIGHT;
                    direction = TextAnchor.BOTTOM_RIGHT;
                } else if (angleDegrees >= 255 && angleDegrees <= 285) {
                    anchor = TextAnchor.CENTER_RIGHT;
                    direction = TextAnchor.CENTER_RIGHT;
                } else if (angleDegrees > 285 && angleDegrees <= 330) {
                    anchor = TextAnchor.TOP_RIGHT;
                    direction = TextAnchor.TOP_RIGHT;
                }

                // The unreduced angle is used here, which is equivalent modulo a full turn.
                double radians = OfficeHelper.degreesToRadians(this.angle);
                ticks.add(new NumberTick(currentTickValue, tickLabel, anchor, direction, radians));
                // This is computed for the last major tick too, so minor ticks past it are added
                // only where the range check allows.
                double nextTickValue = lowestTickValue + (double)(minorTickSpaces + 1) * size;

                for(int minorIndex = 1; minorIndex < minorTickCount; ++minorIndex) {
                    double minorTickValue2 = currentTickValue + (nextTickValue - currentTickValue) * (double)minorIndex / (double)minorTickCount;
                    if (this.getRange().contains(minorTickValue2)) {
                        ticks.add(new NumberTick(TickType.MINOR, minorTickValue2, "", TextAnchor.TOP_CENTER, TextAnchor.CENTER, 0.0D));
                    }
                }
            }
        }

        return ticks;
    }

}
