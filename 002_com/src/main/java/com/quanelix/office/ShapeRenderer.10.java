package com.quanelix.office;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

// Draws preset shapes with Graphics2D. The rectangle's width and height hold the right and
// bottom edges, not the extent; colours are packed as 0x00BBGGRR.
final class ShapeRenderer {

    static int drawRingOval(Graphics2D g2, Rectangle r, int i, int j, int k, int l, int i1) {
        Color color = new Color(k & 0xff, k >> 8 & 0xff, k >> 16 & 0xff);
        Color color1 = new Color(j & 0xff, j >> 8 & 0xff, j >> 16 & 0xff);
        // The inset i is scaled by the height-to-width ratio so the white ring keeps an even look
        // on a non-circular oval; e.g. width extent 200, height extent 100, i 10 gives j1 =
        // 10*50/100 = 5. A width extent below 2 makes the divisor zero and throws
        // ArithmeticException.
        int j1 = (i * (Math.abs(r.height - r.y) / 2)) / (Math.abs(r.width - r.x) / 2);
        g2.setColor(color1);
        g2.fillOval(r.x, r.y, r.width - r.x, r.height - r.y);
        g2.setColor(Color.white);
        g2.fillOval(r.x + i, r.y + j1, (r.width - r.x) - i * 2, (r.height - r.y) - j1 * 2);
        g2.setColor(color);
        g2.drawOval(r.x, r.y, r.width - r.x, r.height - r.y);
        g2.drawOval(r.x + i, r.y + j1, (r.width - r.x) - i * 2, (r.height - r.y) - j1 * 2);
        return 0;
    }

    static int drawFramedRect(Graphics2D g2, Rectangle r, int i, int j, int k, int l, int i1) {
        Color color = new Color(k & 0xff, k >> 8 & 0xff, k >> 16 & 0xff);
        Color color1 = new Color(j & 0xff, j >> 8 & 0xff, j >> 16 & 0xff);
        g2.setColor(color1);
        g2.fillRect(r.x, r.y, r.width - r.x, r.height - r.y);
        g2.setColor(color);
        g2.drawRect(r.x, r.y, r.width - r.x, r.height - r.y);
        g2.drawLine(r.x + i, r.y, r.x + i, r.height);
        g2.drawLine(r.width - i, r.y, r.width - i, r.height);
        return 0;
    }

    static int drawCornerRect(Graphics2D g2, Rectangle r, int i, int j, int k, int l, int i1, int j1) {
        int k1 = 0;
        Color color = new Color(l & 0xff, l >> 8 & 0xff, l >> 16 & 0xff);
        Color color1 = new Color(k & 0xff, k >> 8 & 0xff, k >> 16 & 0xff);
        g2.setColor(color1);
        g2.fillRect(r.x, r.y, r.width - r.x, r.height - r.y);
        g2.setColor(color);
        g2.drawRect(r.x, r.y, r.width - r.x, r.height - r.y);
        g2.drawLine(r.x + i, r.y, r.x + i, r.height);
        g2.drawLine(r.x, r.y + j, r.width, r.y + j);
        return k1;
    }

    static int drawCurvedShape(Graphics2D g2, Rectangle r, int i, int j, int k, int l, int i1, int j1) {
        int ai[] = new int[1000];
        int ai1[] = new int[1000];
        int k1 = 20;
        int l1 = r.width - r.x;
        Color color = new Color(l & 0xff, l >> 8 & 0xff, l >> 16 & 0xff);
        Color color1 = new Color(k & 0xff, k >> 8 & 0xff, k >> 16 & 0xff);
        // Cubic coefficients over the width extent l1, so that the curve's offset from j is 0 at
        // x=0 and i-j at x=l1; e.g. i-j 16, l1 100 gives 8-15+6 = -1 times 16, so the end offset
        // is -16, which is 2*(j-i) on top of the j term... the shape depends on l1 being non-zero,
        // else the division yields infinity or NaN.
        double d = (8D * (double)(i - j)) / (double)l1 / (double)l1 / (double)l1;
        double d1 = (-15D * (double)(i - j)) / (double)l1 / (double)l1;
        double d2 = (6D * (double)(i - j)) / (double)l1;
        double d3 = j;
        // Sample points are spaced k1 = 20 pixels apart; a width extent under 20 yields i2 = 0 and
        // the curve collapses to a single point. The arrays hold 1000 entries, so i2 + 3 must stay
        // below 1000, which limits the width extent to about 19940.
        int i2 = l1 / k1;
        ai[0] = r.x;
        ai1[0] = r.height - j;
        ai[i2] = r.width;
        ai1[i2] = r.height - i;
        // j2 is the curve's value at a quarter of the width (l1/4), used as the baseline shift so
        // the sampled curve is placed relative to the bottom edge.
        int j2 = (int)((d * (double)l1 * (double)l1 * (double)l1) / 64D + (d1 * (double)l1 * (double)l1) / 16D + (d2 * (double)l1) / 4D + d3);
        for(int k2 = 0; k2 <= i2; k2++)
        {
            // The last sample lands at r.x + i2*20, which can fall short of r.width when the width
            // extent is not a multiple of 20; the entry is overwritten with r.width after the
            // loop.
            ai[k2] = r.x + k2 * k1;
            int l2 = (int)((d * (double)k2 * (double)k1 * (double)k2 * (double)k1 * (double)k2 * (double)k1 + d1 * (double)k2 * (double)k1 * (double)k2 * (double)k1 + d2 * (double)k2 * (double)k1 + d3));
            ai1[k2] = (r.height - j2) + l2;
        }

        // Closing points run up the right edge, across the top and back down the left edge. Only
        // i2 + 3 points are passed to fillPolygon and drawPolygon, so the last entry set here is
        // never used.
        ai[i2] = r.width;
        ai[i2 + 1] = r.width;
        ai1[i2 + 1] = r.y;
        ai[i2 + 2] = r.x;
        ai1[i2 + 2] = r.y;
        ai[i2 + 3] = r.x;
        ai1[i2 + 3] = r.height - j;
        g2.setColor(color1);
        g2.fillPolygon(ai, ai1, i2 + 3);
        g2.setColor(color);
        g2.drawPolygon(ai, ai1, i2 + 3);
        return 0;
    }

    /**
     * Draws three copies of the curved shape, each offset by a sixth of the width, the back copy
     * first so that later copies paint over it.
     */
    static int drawLayeredShape(Graphics2D g2, Rectangle r, int i, int j, int k, int l, int i1, int j1) {
        Rectangle rectangle = new Rectangle();
        int k1 = 0;
        // l1 and i2 are both a sixth of the width extent; the vertical step is derived from the
        // width as well, not from the height.
        int l1 = (r.width - r.x) / 6;
        int i2 = (r.width - r.x) / 6;
        rectangle.x = r.x + l1;
        rectangle.width = r.width;
        rectangle.y = r.y;
        rectangle.height = r.height - i2;
        // The same Rectangle is reused for every copy, so each field set before a call has to be
        // set again before the next one. Only the last call's result is returned.
        drawCurvedShape(g2, rectangle, i, j, k, l, i1, j1);
        rectangle.x = r.x + l1 / 2;
        rectangle.width = r.width - l1 / 2;
        rectangle.y = r.y + i2 / 2;
        rectangle.height = r.height - i2 / 2;
        drawCurvedShape(g2, rectangle, i, j, k, l, i1, j1);
        rectangle.x = r.x;
        rectangle.width = r.width - l1;
        rectangle.y = r.y + i2;
        rectangle.height = r.height;
        k1 = drawCurvedShape(g2, rectangle, i, j, k, l, i1, j1);
        return k1;
    }

    static int drawRoundedRect(Graphics2D g2, Rectangle r, int i, int j, int k, int l, int i1) {
        Color color = new Color(k & 0xff, k >> 8 & 0xff, k >> 16 & 0xff);
        Color color1 = new Color(j & 0xff, j >> 8 & 0xff, j >> 16 & 0xff);
        g2.setColor(color1);
        // The middle rectangle stops i short of each side, leaving room for the half-ellipse ends,
        // each 2*i wide. A 2*i larger than the width extent makes the middle width negative, so
        // nothing is filled there.
        g2.fillRect(r.x + i, r.y, (r.width - r.x) - 2 * i, r.height - r.y);
        g2.fillArc(r.x, r.y, 2 * i, r.height - r.y, 90, 180);
        g2.fillArc(r.width - 2 * i, r.y, 2 * i, r.height - r.y, 90, -180);
        g2.setColor(color);
        g2.drawArc(r.x, r.y, 2 * i, r.height - r.y, 90, 180);
        g2.drawArc(r.width - 2 * i, r.y, 2 * i, r.height - r.y, 90, -180);
        g2.drawLine(r.x + i, r.y, r.width - i, r.y);
        g2.drawLine(r.x + i, r.height, r.width - i, r.height);
        return 0;
    }

    static int drawHexagon(Graphics2D g2, Rectangle r, int i, int j, int k, int l, int i1) {
        int ai[] = new int[7];
        int ai1[] = new int[7];
        ai[0] = r.x;
        // The shift applies to the sum, since + binds tighter than >>>, giving the vertical
        // midpoint of the y and bottom edges. The unsigned shift assumes the sum is not negative.
        ai1[0] = r.y + r.height >>> 1;
        ai[1] = r.x + i;
        ai1[1] = r.y;
        ai[2] = r.width - i;
        ai1[2] = r.y;
        ai[3] = r.width;
        ai1[3] = r.y + r.height >>> 1;
        ai[4] = r.width - i;
        ai1[4] = r.height;
        ai[5] = r.x + i;
        ai1[5] = r.height;
        ai[6] = r.x;
        ai1[6] = r.y + r.height >>> 1;
        g2.setColor(new Color(j & 0xff, j >> 8 & 0xff, j >> 16 & 0xff));
        g2.fillPolygon(ai, ai1, 7);
        g2.setColor(new Color(k & 0xff, k >> 8 & 0xff, k >> 16 & 0xff));
        g2.drawPolygon(ai, ai1, 7);
        return 0;
    }

    static int drawPentagon(Graphics2D g2, Rectangle r, int i, int j, int k, int l, int i1) {
        int ai[] = new int[5];
        int ai1[] = new int[5];
        ai[0] = r.x;
        ai1[0] = r.y + i;
        ai[1] = r.width;
        ai1[1] = r.y;
        ai[2] = r.width;
        ai1[2] = r.height;
        ai[3] = r.x;
        ai1[3] = r.height;
        ai[4] = r.x;
        ai1[4] = r.y + i;
        g2.setColor(new Color(j & 0xff, j >> 8 & 0xff, j >> 16 & 0xff));
        g2.fillPolygon(ai, ai1, 5);
        g2.setColor(new Color(k & 0xff, k >> 8 & 0xff, k >> 16 & 0xff));
        g2.drawPolygon(ai, ai1, 5);
        return 0;
    }

    static int drawChamferedRect(Graphics2D g2, Rectangle r, int i, int j, int k, int l, int i1, int j1) {
        int ai[] = new int[5];
        int ai1[] = new int[5];
        ai[0] = r.x;
        ai1[0] = r.y + j;
        ai[1] = r.x + i;
        ai1[1] = r.y;
        ai[2] = r.width;
        ai1[2] = r.y;
        ai[3] = r.width;
        ai1[3] = r.height;
        ai[4] = r.x;
        ai1[4] = r.height;
        g2.setColor(new Color(k & 0xff, k >> 8 & 0xff, k >> 16 & 0xff));
        g2.fillPolygon(ai, ai1, 5);
        g2.setColor(new Color(l & 0xff, l >> 8 & 0xff, l >> 16 & 0xff));
        g2.drawPolygon(ai, ai1, 5);
        return 0;
    }

    static int drawCylinder(Graphics2D g2, Rectangle r, int i, int j, int k, int l, int i1) {
        // j1 is the horizontal centre. The top and bottom ellipses are only half the width wide,
        // placed at the right half on top and the left half at the bottom, with white on the
        // opposite halves.
        int j1 = (r.x + r.width) / 2;
        Color color = new Color(k & 0xff, k >> 8 & 0xff, k >> 16 & 0xff);
        g2.setColor(new Color(j & 0xff, j >> 8 & 0xff, j >> 16 & 0xff));
        // The body is inset by i/2 at top and bottom so it meets the middle of the end ellipses,
        // each i tall.
        g2.fillRect(r.x, r.y + i / 2, r.width - r.x, (r.height - r.y) - i);
        g2.fillArc(j1, r.y, (r.width - r.x) / 2, i, 180, -180);
        g2.fillArc(r.x, r.height - i, (r.width - r.x) / 2, i, 180, 180);
        g2.setColor(Color.white);
        g2.fillArc(r.x, r.y, (r.width - r.x) / 2, i, 180, 180);
        g2.fillArc(j1, r.height - i, (r.width - r.x) / 2, i, 180, -180);
        g2.setColor(color);
        g2.drawArc(j1, r.y, (r.width - r.x) / 2, i, 180, -180);
        g2.drawArc(r.x, r.height - i, (r.width - r.x) / 2, i, 180, 180);
        g2.drawArc(r.x, r.y, (r.width - r.x) / 2, i, 180, 180);
        g2.drawArc(j1, r.height - i, (r.width - r.x) / 2, i, 180, -180);
        g2.drawLine(r.x, r.y + i / 2, r.x, r.height - i / 2);
        g2.drawLine(r.width, r.y + i / 2, r.width, r.height - i / 2);
        return 0;
    }

    static int drawCrossedCircle(Graphics2D g2, Rectangle r, int i, int j, int k, int l) {
        int i1 = (r.width - r.x) / 2;
        int j1 = (r.height - r.y) / 2;
        int k1 = (r.x + r.width) / 2;
        int l1 = (r.y + r.height) / 2;
        Color color = new Color(j & 0xff, j >> 8 & 0xff, j >> 16 & 0xff);
        g2.setColor(new Color(i & 0xff, i >> 8 & 0xff, i >> 16 & 0xff));
        g2.fillOval(r.x, r.y, r.width - r.x, r.height - r.y);
        g2.setColor(color);
        g2.drawOval(r.x, r.y, r.width - r.x, r.height - r.y);
        // 0.707 is about 1/sqrt(2), so each diagonal ends on the oval at 45 degrees from its
        // centre.
        g2.drawLine((int)((double)k1 - (0.70699999999999996D * (double)i1)), (int)((double)l1 - (0.70699999999999996D * (double)j1)), (int)((double)k1 + (0.70699999999999996D * (double)i1)), (int)((double)l1 + (0.70699999999999996D * (double)j1)));
        g2.drawLine((int)((double)k1 + (0.70699999999999996D * (double)i1)), (int)((double)l1 - (0.70699999999999996D * (double)j1)), (int)((double)k1 - (0.70699999999999996D * (double)i1)), (int)((double)l1 + (0.70699999999999996D * (double)j1)));
        return 0;
    }

    static int drawPlusCircle(Graphics2D g2, Rectangle r, int i, int j, int k, int l) {
        int i1 = r.x + r.width >>> 1;
        int j1 = r.y + r.height >>> 1;
        Color color = new Color(j & 0xff, j >> 8 & 0xff, j >> 16 & 0xff);
        g2.setColor(new Color(i & 0xff, i >> 8 & 0xff, i >> 16 & 0xff));
        g2.fillOval(r.x, r.y, r.width - r.x, r.height - r.y);
        g2.setColor(color);
        g2.drawOval(r.x, r.y, r.width - r.x, r.height - r.y);
        g2.drawLine(i1, r.y, i1, r.height);
        g2.drawLine(r.x, j1, r.width, j1);
        return 0;
    }

    static int drawBowtie(Graphics2D g2, Rectangle r, int i, int j, int k, int l) {
        int ai[] = new int[3];
        int ai1[] = new int[3];
        int i1 = r.x + r.width >>> 1;
        int j1 = r.y + r.height >>> 1;
        ai[0] = r.x;
        ai1[0] = r.y;
        ai[1] = r.width;
        ai1[1] = r.y;
        ai[2] = i1;
        ai1[2] = j1;
        Color color = new Color(j & 0xff, j >> 8 & 0xff, j >> 16 & 0xff);
        Color color1 = new Color(i & 0xff, i >> 8 & 0xff, i >> 16 & 0xff);
        g2.setColor(color1);
        g2.fillPolygon(ai, ai1, 3);
        g2.setColor(color);
        g2.drawPolygon(ai, ai1, 3);
        ai[0] = r.x;
        ai1[0] = r.height;
        ai[1] = r.width;
        ai1[1] = r.height;
        ai[2] = i1;
        ai1[2] = j1;
        g2.setColor(color1);
        g2.fillPolygon(ai, ai1, 3);
        g2.setColor(color);
        g2.drawPolygon(ai, ai1, 3);
        return 0;
    }

    static int drawSplitDiamond(Graphics2D g2, Rectangle r, int i, int j, int k, int l) {
        int ai[] = new int[3];
        int ai1[] = new int[3];
        int i1 = r.x + r.width >>> 1;
        int j1 = r.y + r.height >>> 1;
        ai[0] = i1;
        ai1[0] = r.y;
        ai[1] = r.x;
        ai1[1] = j1;
        ai[2] = r.width;
        ai1[2] = j1;
        Color color = new Color(j & 0xff, j >> 8 & 0xff, j >> 16 & 0xff);
        Color color1 = new Color(i & 0xff, i >> 8 & 0xff, i >> 16 & 0xff);
        g2.setColor(color1);
        g2.fillPolygon(ai, ai1, 3);
        g2.setColor(color);
        g2.drawPolygon(ai, ai1, 3);
        ai[0] = i1;
        ai1[0] = r.height;
        ai[1] = r.x;
        ai1[1] = j1;
        ai[2] = r.width;
        ai1[2] = j1;
        g2.setColor(color1);
        g2.fillPolygon(ai, ai1, 3);
        g2.setColor(color);
        g2.drawPolygon(ai, ai1, 3);
        return 0;
    }

    static int drawUpTriangle(Graphics2D g2, Rectangle r, int i, int j, int k, int l) {
        int ai[] = new int[3];
        int ai1[] = new int[3];
        ai[0] = r.x + r.width >>> 1;
        ai1[0] = r.y;
        ai[1] = r.x;
        ai1[1] = r.height;
        ai[2] = r.width;
        ai1[2] = r.height;
        Color color = new Color(j & 0xff, j >> 8 & 0xff, j >> 16 & 0xff);
        g2.setColor(new Color(i & 0xff, i >> 8 & 0xff, i >> 16 & 0xff));
        g2.fillPolygon(ai, ai1, 3);
        g2.setColor(color);
        g2.drawPolygon(ai, ai1, 3);
        return 0;
    }

    static int drawDownTriangle(Graphics2D g2, Rectangle r, int i, int j, int k, int l) {
        int ai[] = new int[3];
        int ai1[] = new int[3];
        int i1 = r.x + r.width >>> 1;
        ai[0] = r.x;
        ai1[0] = r.y;
        ai[1] = r.width;
        ai1[1] = r.y;
        ai[2] = i1;
        ai1[2] = r.height;
        Color color = new Color(j & 0xff, j >> 8 & 0xff, j >> 16 & 0xff);
        g2.setColor(new Color(i & 0xff, i >> 8 & 0xff, i >> 16 & 0xff));
        g2.fillPolygon(ai, ai1, 3);
        g2.setColor(color);
        g2.drawPolygon(ai, ai1, 3);
        return 0;
    }

    static int drawCapsule(Graphics2D g2, Rectangle r, int i, int j, int k, int l, int i1) {
        Color color = new Color(k & 0xff, k >> 8 & 0xff, k >> 16 & 0xff);
        g2.setColor(new Color(j & 0xff, j >> 8 & 0xff, j >> 16 & 0xff));
        g2.fillRect(r.x + i / 2, r.y, (r.width - r.x) - i, r.height - r.y);
        // Only the left end is filled with the fill colour. The right end is filled white, and
        // both ends get an outline drawn in the line colour.
        g2.fillArc(r.x, r.y, i, r.height - r.y, -90, -180);
        g2.setColor(Color.white);
        g2.fillArc(r.width - i, r.y, i, r.height - r.y, -90, -180);
        g2.setColor(color);
        g2.drawArc(r.x, r.y, i, r.height - r.y, -90, -180);
        g2.drawArc(r.width - i, r.y, i, r.height - r.y, -90, -180);
        g2.drawLine(r.x + i / 2, r.y, r.width - i / 2, r.y);
        g2.drawLine(r.x + i / 2, r.height, r.width - i / 2, r.height);
        return 0;
    }

    static int drawSplitPanel(Graphics2D g2, Rectangle r, int i, int j, int k, int l) {
        Color color = new Color(j & 0xff, j >> 8 & 0xff, j >> 16 & 0xff);
        Color color1 = new Color(i & 0xff, i >> 8 & 0xff, i >> 16 & 0xff);
        g2.setColor(color1);
        // Handles a mirrored rectangle where x lies to the right of the right edge: the panel then
        // covers the right half of the span, and the arc bulges the other way.
        if(r.x <= r.width)
            g2.fillRect(r.x, r.y, (r.width - r.x) / 2, r.height - r.y);
        else
            g2.fillRect((r.x + r.width) / 2, r.y, (r.x - r.width) / 2, r.height - r.y);
        g2.setColor(color);
        if(r.x <= r.width)
            g2.drawRect(r.x, r.y, (r.width - r.x) / 2, r.height - r.y);
        else
            g2.drawRect((r.width + r.x) / 2, r.y, (r.x - r.width) / 2, r.height - r.y);
        g2.setColor(color1);
        if(r.x <= r.width)
            g2.fillArc(r.x, r.y, r.width - r.x, r.height - r.y, 90, -180);
        else
            g2.fillArc(r.width, r.y, r.x - r.width, r.height - r.y, 90, 180);
        g2.setColor(color);
        if(r.x <= r.width)
            g2.drawArc(r.x, r.y, r.width - r.x, r.height - r.y, 90, -180);
        else
            g2.drawArc(r.width, r.y, r.x - r.width, r.height - r.y, 90, 180);
        return 0;
    }

}
