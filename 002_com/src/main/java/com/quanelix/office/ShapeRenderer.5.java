package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;
import java.awt.Graphics2D;
import java.awt.Rectangle;

final class ShapeRenderer {

    /**
     * Paints a gradient fill into rect, choosing the layout from the fill's focus (-50, 0, 50 or
     * 100) and angle (-135, -90, -45, 0, and for focus 100 also 90 or 223 to 246). Every path
     * returns 0, including the early exit. A focus or angle outside these values draws nothing.
     */
    static int paintPattern(Graphics2D xx, Rectangle rect, ColorFill colorFill, SNBD_EXTSTREAM extstream, boolean isPrinting) {
        Rectangle r = new Rectangle();
        int status = 0;
        Vertex[] arrVertex = new Vertex[4];
        for (int i = 0; i < arrVertex.length; i++) {
            arrVertex[i] = new Vertex();
        }
        int a = colorFill.foreColor;
        int b = colorFill.backColor;
        int transform = colorFill.flags;
        short type = (short) (int) colorFill.angle;
        int dir = colorFill.focus;
        int subdiv = colorFill.stopCount;
        // Flag 8: both gradient colours come from the back colour
        if (8 == (colorFill.flags & 8)) {
            a = b;
            if (0 > colorFill.backLevel) {
                return 0;
            }
        }
        int stepX;
        int stepY;
        if (subdiv < 0) {
            // Rect is treated as corner coordinates: width and height hold the right and bottom
            // edges, so width - x is the span. For example, x=10 and width=110 give stepX=100.
            stepX = rect.width - rect.x;
            stepY = rect.height - rect.y;
        } else {
            // With colour stops, the span is split into subdiv - 1 equal bands. For example, a
            // span of 100 with 5 stops gives bands of 25. Integer division drops the remainder, so
            // a few pixels at the far edge can stay unpainted.
            stepX = (rect.width - rect.x) / (subdiv - 1);
            stepY = (rect.height - rect.y) / (subdiv - 1);
        }
        // Outer switch picks the focus position, inner switch the gradient angle;
        // with colour stops the area is drawn band by band, else in one call.
        switch (dir) {
            case -50:
                switch (type) {
                    case -135:
                        {
                            int cellW = (rect.width - rect.x) / (subdiv - 1);
                            int cellH = (rect.height - rect.y) / (subdiv - 1);
                            if (subdiv > 0) {
                                for (int i = 0; i < subdiv - 1; i++) {
                                    arrVertex[0].x = rect.x + cellW * i;
                                    arrVertex[0].y = rect.y;
                                    arrVertex[1].x = rect.x;
                                    arrVertex[1].y = rect.y + cellH * i;
                                    arrVertex[2].x = rect.x;
                                    arrVertex[2].y = rect.y + cellH * (i + 1);
                                    arrVertex[3].x = rect.x + cellW * (i + 1);
                                    arrVertex[3].y = rect.y;
                                    // Colour stops sit at even indices of colors, so stop k is
                                    // colors[k * 2]. The length test skips the update when the
                                    // next stop is missing, and the band then reuses the previous
                                    // pair of colours.
                                    if (colorFill.colors != null && (i + 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[i * 2];
                                        a = colorFill.colors[(i + 1) * 2];
                                    }
                                    // Paints a triangle strip along the top-left corner, moving
                                    // outward one band per stop. The second loop paints the
                                    // mirrored strip from the bottom-right side, with the stops
                                    // walked in reverse.
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                }
                                for (int i = 0; i < subdiv - 1; i++) {
                                    arrVertex[0].x = rect.x + cellW * (subdiv - 1);
                                    arrVertex[0].y = rect.y + cellH * i;
                                    arrVertex[1].x = rect.x + cellW * i;
                                    arrVertex[1].y = rect.y + cellH * (subdiv - 1);
                                    arrVertex[2].x = rect.x + cellW * (i + 1);
                                    arrVertex[2].y = rect.y + cellH * (subdiv - 1);
                                    arrVertex[3].x = rect.x + cellW * (subdiv - 1);
                                    arrVertex[3].y = rect.y + cellH * (i + 1);
                                    // Stops are walked from the last one backwards here. For i =
                                    // subdiv - 2 the pair is colors[2] and colors[0], so the last
                                    // band ends on the first stop.
                                    if (colorFill.colors != null && (subdiv - i - 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[(subdiv - i - 1) * 2];
                                        a = colorFill.colors[(subdiv - i - 2) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                }
                                break;
                            }
                            // Without stops, a single gradient covers the whole rect. The two
                            // trailing codes select the gradient style passed to fillRectGradient.
                            fillRectGradient(xx, rect, a, b, 2, 6, extstream, isPrinting);
                            break;
                        }
                    case -90:
                        {
                            // This band is half as wide as in the non-centred case, because two
                            // runs of subdiv - 1 bands each share the span and meet in the middle.
                            // For example, a span of 100 with 5 stops gives bands of 12.
                            int cellW = (rect.width - rect.x) / (2 * (subdiv - 1));
                            int cellH = (rect.height - rect.y) / (2 * (subdiv - 1));
                            if (subdiv > 0) {
                                for (int i = 0; i < subdiv - 1; i++) {
                                    r.x = rect.x + cellW * i;
                                    // Here r.width is set as a right edge, not a width, which
                                    // matches the corner convention used for rect.
                                    r.width = rect.x + cellW * (i + 1);
                                    r.y = rect.y;
                                    r.height = rect.height;
                                    if (colorFill.colors != null && (i + 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[i * 2];
                                        a = colorFill.colors[(i + 1) * 2];
                                    }
                                    fillRectGradient(xx, r, b, a, 0, 2, extstream, isPrinting);
                                }
                                for (int i = 0; i < subdiv - 1; i++) {
                                    // The second run starts where the first one ended, at band
                                    // subdiv - 1, and fills the other half with the stops in
                                    // reverse order. This mirrors the colours about the centre.
                                    r.x = rect.x + cellW * (subdiv - 1 + i);
                                    r.width = rect.x + cellW * (subdiv + i);
                                    r.y = rect.y;
                                    r.height = rect.height;
                                    if (colorFill.colors != null && (subdiv - i - 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[(subdiv - i - 1) * 2];
                                        a = colorFill.colors[(subdiv - i - 2) * 2];
                                    }
                                    fillRectGradient(xx, r, b, a, 0, 2, extstream, isPrinting);
                                }
                                break;
                            }
                            fillRectGradient(xx, rect, a, b, 0, 4, extstream, isPrinting);
                            break;
                        }
                    case -45:
                        {
                            int cellW = (rect.width - rect.x) / (subdiv - 1);
                            int cellH = (rect.height - rect.y) / (subdiv - 1);
                            if (subdiv > 0) {
                                for (int i = 0; i < subdiv - 1; i++) {
                                    // Vertices are anchored at the right and bottom edges
                                    // (rect.width, rect.height), so this strip grows from the
                                    // bottom-right corner. The second loop grows from the opposite
                                    // edges.
                                    arrVertex[0].x = rect.width - cellW * i;
                                    arrVertex[0].y = rect.height;
                                    arrVertex[1].x = rect.x;
                                    arrVertex[1].y = rect.y + cellH * i;
                                    arrVertex[2].x = rect.x;
                                    arrVertex[2].y = rect.y + cellH * (i + 1);
                                    arrVertex[3].x = rect.width - cellW * (i + 1);
                                    arrVertex[3].y = rect.height;
                                    if (colorFill.colors != null && (subdiv - i - 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[(subdiv - i - 1) * 2];
                                        a = colorFill.colors[(subdiv - i - 2) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                }
                                for (int i = 0; i < subdiv - 1; i++) {
                                    arrVertex[0].x = rect.x + cellW * i;
                                    arrVertex[0].y = rect.y;
                                    arrVertex[1].x = rect.width;
                                    arrVertex[1].y = rect.height - cellH * i;
                                    arrVertex[2].x = rect.width;
                                    arrVertex[2].y = rect.height - cellH * (i + 1);
                                    arrVertex[3].x = rect.x + cellW * (i + 1);
                                    arrVertex[3].y = rect.y;
                                    if (colorFill.colors != null && (subdiv - i - 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[(subdiv - i - 1) * 2];
                                        a = colorFill.colors[(subdiv - i - 2) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                }
                                break;
                            }
                            fillRectGradient(xx, rect, a, b, 2, 5, extstream, isPrinting);
                            break;
                        }
                    case 0:
                        {
                            // centerX and centerY are computed but play no part in the band
                            // positions. The bands are placed by cellH alone.
                            int centerX = (rect.x + rect.width) / 2;
                            int centerY = (rect.y + rect.height) / 2;
                            int cellW = (rect.width - rect.x) / (2 * (subdiv - 1));
                            int cellH = (rect.height - rect.y) / (2 * (subdiv - 1));
                            if (subdiv > 0) {
                                for (int i = 0; i < subdiv - 1; i++) {
                                    r.x = rect.x;
                                    r.width = rect.width;
                                    // Horizontal bands run top to bottom with stops reversed. The
                                    // second run continues below with stops in forward order, so
                                    // the colours are mirrored about the vertical middle.
                                    r.y = rect.y + cellH * i;
                                    r.height = rect.y + cellH * (i + 1);
                                    if (colorFill.colors != null && (subdiv - i - 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[(subdiv - i - 1) * 2];
                                        a = colorFill.colors[(subdiv - i - 2) * 2];
                                    }
                                    fillRectGradient(xx, r, b, a, 1, 0, extstream, isPrinting);
                                }
                                for (int i = 0; i < subdiv - 1; i++) {
                                    r.x = rect.x;
                                    r.width = rect.width;
                                    r.y = rect.y + cellH * (subdiv - 1 + i);
                                    r.height = rect.y + cellH * (subdiv + i);
                                    if (colorFill.colors != null && (i + 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[i * 2];
                                        a = colorFill.colors[(i + 1) * 2];
                                    }
                                    fillRectGradient(xx, r, b, a, 1, 0, extstream, isPrinting);
                                }
                                break;
                            }
                            fillRectGradient(xx, rect, b, a, 1, 4, extstream, isPrinting);
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 0:
                switch (type) {
                    case -135:
                        {
                            // Doubling the span makes each triangle band twice as large. Only
                            // (subdiv + 1) / 2 iterations are needed for the two corner strips to
                            // meet. For example, a span of 100 with 5 stops gives cells of 50 and
                            // 3 iterations.
                            int cellW = (rect.width - rect.x) * 2 / (subdiv - 1);
                            int cellH = (rect.height - rect.y) * 2 / (subdiv - 1);
                            if (subdiv > 0) {
                                // The whole striped path is skipped when colors is null, so with
                                // stops but no colour array nothing is drawn for this angle.
                                if (colorFill.colors != null) {
                                    for (int i = 0; i < (subdiv + 1) / 2; i++) {
                                        arrVertex[0].x = rect.x;
                                        arrVertex[0].y = rect.y + cellH * i;
                                        arrVertex[1].x = rect.x + cellW * i;
                                        arrVertex[1].y = rect.y;
                                        arrVertex[2].x = rect.x + cellW * (i + 1);
                                        arrVertex[2].y = rect.y;
                                        arrVertex[3].x = rect.x;
                                        arrVertex[3].y = rect.y + cellH * (i + 1);
                                        // In each iteration the top-left triangle takes the stops
                                        // in reverse, and the bottom-right triangle takes them
                                        // forward. Both are redrawn from the shared arrVertex, so
                                        // the vertex writes must finish before each call.
                                        if ((subdiv - i - 1) * 2 < colorFill.colors.length) {
                                            b = colorFill.colors[(subdiv - i - 1) * 2];
                                            a = colorFill.colors[(subdiv - i - 2) * 2];
                                        }
                                        fillBoundsGradient(xx, arrVertex, b, a, 0);
                                        // arrVertex is reused for the opposite corner. It is safe
                                        // to overwrite because fillBoundsGradient has already been
                                        // called for the first triangle.
                                        arrVertex[0].x = rect.width - cellW * i;
                                        arrVertex[0].y = rect.height;
                                        arrVertex[1].x = rect.width;
                                        arrVertex[1].y = rect.height - cellH * i;
                                        arrVertex[2].x = rect.width;
                                        arrVertex[2].y = rect.height - cellH * (i + 1);
                                        arrVertex[3].x = rect.width - cellW * (i + 1);
                                        arrVertex[3].y = rect.height;
                                        if ((i + 1) * 2 < colorFill.colors.length) {
                                            b = colorFill.colors[i * 2];
                                            a = colorFill.colors[(i + 1) * 2];
                                        }
                                        fillBoundsGradient(xx, arrVertex, b, a, 0);
                                    }
                                }
                                break;
                            }
                            fillRectGradient(xx, rect, a, b, 2, 0, extstream, isPrinting);
                            break;
                        }
                    case -90:
                        {
                            if (subdiv > 0) {
                                for (int i = 0; i < subdiv - 1; i++) {
                                    // This path uses the precomputed stepX, the full span divided
                                    // by subdiv - 1, because no centred mirroring is needed at
                                    // focus 0.
                                    r.x = rect.x + stepX * i;
                                    r.width = rect.x + stepX * (i + 1);
                                    r.y = rect.y;
                                    r.height = rect.height;
                                    if (colorFill.colors != null && (subdiv - i - 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[(subdiv - i - 1) * 2];
                                        a = colorFill.colors[(subdiv - i - 2) * 2];
                                    }
                                    fillRectGradient(xx, r, b, a, 0, 2, extstream, isPrinting);
                                }
                                break;
                            }
                            fillRectGradient(xx, rect, b, a, 0, 3, extstream, isPrinting);
                            break;
                        }
                    case -45:
                        {
                            int cellW = (rect.width - rect.x) * 2 / (subdiv - 1);
                            int cellH = (rect.height - rect.y) * 2 / (subdiv - 1);
                            if (subdiv > 0) {
                                for (int i = 0; i < (subdiv + 1) / 2; i++) {
                                    arrVertex[0].x = rect.x;
                                    // Strips grow from the bottom-left corner, using rect.height
                                    // as the baseline. The second loop grows from the top-right
                                    // corner.
                                    arrVertex[0].y = rect.height - cellH * i;
                                    arrVertex[1].x = rect.x + cellW * i;
                                    arrVertex[1].y = rect.height;
                                    arrVertex[2].x = rect.x + cellW * (i + 1);
                                    arrVertex[2].y = rect.height;
                                    arrVertex[3].x = rect.x;
                                    arrVertex[3].y = rect.height - cellH * (i + 1);
                                    if (colorFill.colors != null && (subdiv - i - 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[(subdiv - i - 1) * 2];
                                        a = colorFill.colors[(subdiv - i - 2) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                }
                                for (int i = 0; i < (subdiv + 1) / 2; i++) {
                                    arrVertex[0].x = rect.width - cellW * i;
                                    arrVertex[0].y = rect.y;
                                    arrVertex[1].x = rect.width;
                                    arrVertex[1].y = rect.y + cellH * i;
                                    arrVertex[2].x = rect.width;
                                    arrVertex[2].y = rect.y + cellH * (i + 1);
                                    arrVertex[3].x = rect.width - cellW * (i + 1);
                                    arrVertex[3].y = rect.y;
                                    if (colorFill.colors != null && (i + 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[i * 2];
                                        a = colorFill.colors[(i + 1) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                }
                                break;
                            }
                            fillRectGradient(xx, rect, a, b, 2, 1, extstream, isPrinting);
                            break;
                        }
                    case 0:
                        {
                            if (subdiv > 0) {
                                for (int i = 0; i < subdiv - 1; i++) {
                                    r.x = rect.x;
                                    r.width = rect.width;
                                    // Horizontal bands use the precomputed stepY. Stops run in
                                    // reverse, so the top band gets the last pair of colours.
                                    r.y = rect.y + stepY * i;
                                    r.height = rect.y + stepY * (i + 1);
                                    if (colorFill.colors != null && (subdiv - i - 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[(subdiv - i - 1) * 2];
                                        a = colorFill.colors[(subdiv - i - 2) * 2];
                                    }
                                    fillRectGradient(xx, r, b, a, 1, 0, extstream, isPrinting);
                                }
                                break;
                            }
                            fillRectGradient(xx, rect, b, a, 1, 1, extstream, isPrinting);
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 50:
                switch (type) {
                    case -135:
                        {
                            int cellW = (rect.width - rect.x) / (subdiv - 1);
                            int cellH = (rect.height - rect.y) / (subdiv - 1);
                            if (subdiv > 0) {
                                for (int i = 0; i < subdiv - 1; i++) {
                                    arrVertex[0].x = rect.x + cellW * i;
                                    arrVertex[0].y = rect.y;
                                    arrVertex[1].x = rect.x;
                                    arrVertex[1].y = rect.y + cellH * i;
                                    arrVertex[2].x = rect.x;
                                    arrVertex[2].y = rect.y + cellH * (i + 1);
                                    arrVertex[3].x = rect.x + cellW * (i + 1);
                                    arrVertex[3].y = rect.y;
                                    // At focus 50 the stop order is the reverse of focus -50 for
                                    // each strip. The layout is the same, and only the colour
                                    // sequence is flipped.
                                    if (colorFill.colors != null && (subdiv - i - 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[(subdiv - i - 1) * 2];
                                        a = colorFill.colors[(subdiv - i - 2) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                }
                                for (int i = 0; i < subdiv - 1; i++) {
                                    arrVertex[0].x = rect.x + cellW * (subdiv - 1);
                                    arrVertex[0].y = rect.y + cellH * i;
                                    arrVertex[1].x = rect.x + cellW * i;
                                    arrVertex[1].y = rect.y + cellH * (subdiv - 1);
                                    arrVertex[2].x = rect.x + cellW * (i + 1);
                                    arrVertex[2].y = rect.y + cellH * (subdiv - 1);
                                    arrVertex[3].x = rect.x + cellW * (subdiv - 1);
                                    arrVertex[3].y = rect.y + cellH * (i + 1);
                                    if (colorFill.colors != null && (i + 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[i * 2];
                                        a = colorFill.colors[(i + 1) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                }
                                break;
                            }
                            // The start and end colours are swapped relative to the same angle at
                            // focus -50, which flips the gradient direction.
                            fillRectGradient(xx, rect, b, a, 2, 6, extstream, isPrinting);
                            break;
                        }
                    case -90:
                        {
                            int cellW = (rect.width - rect.x) / (2 * (subdiv - 1));
                            int cellH = (rect.height - rect.y) / (2 * (subdiv - 1));
                            if (subdiv > 0) {
                                for (int i = 0; i < subdiv - 1; i++) {
                                    r.x = rect.x + cellW * i;
                                    r.width = rect.x + cellW * (i + 1);
                                    r.y = rect.y;
                                    r.height = rect.height;
                                    if (colorFill.colors != null && (subdiv - i - 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[(subdiv - i - 1) * 2];
                                        a = colorFill.colors[(subdiv - i - 2) * 2];
                                    }
                                    fillRectGradient(xx, r, b, a, 0, 2, extstream, isPrinting);
                                }
                                for (int i = 0; i < subdiv - 1; i++) {
                                    r.x = rect.x + cellW * (subdiv - 1 + i);
                                    r.width = rect.x + cellW * (subdiv + i);
                                    r.y = rect.y;
                                    r.height = rect.height;
                                    if (colorFill.colors != null && (i + 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[i * 2];
                                        a = colorFill.colors[(i + 1) * 2];
                                    }
                                    fillRectGradient(xx, r, b, a, 0, 2, extstream, isPrinting);
                                }
                                break;
                            }
                            fillRectGradient(xx, rect, b, a, 0, 4, extstream, isPrinting);
                            break;
                        }
                    case -45:
                        {
                            int cellW = (rect.width - rect.x) / (subdiv - 1);
                            int cellH = (rect.height - rect.y) / (subdiv - 1);
                            if (subdiv > 0) {
                                for (int i = 0; i < subdiv - 1; i++) {
                                    arrVertex[0].x = rect.x + cellW * i;
                                    arrVertex[0].y = rect.y;
                                    // Here the first strip is anchored at the top and right edges,
                                    // and the second at the bottom and left edges. This is the
                                    // opposite corner pair from focus -50.
                                    arrVertex[1].x = rect.width;
                                    arrVertex[1].y = rect.height - cellH * i;
                                    arrVertex[2].x = rect.width;
                                    arrVertex[2].y = rect.height - cellH * (i + 1);
                                    arrVertex[3].x = rect.x + cellW * (i + 1);
                                    arrVertex[3].y = rect.y;
                                    if (colorFill.colors != null && (i + 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[i * 2];
                                        a = colorFill.colors[(i + 1) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                }
                                for (int i = 0; i < subdiv - 1; i++) {
                                    arrVertex[0].x = rect.width - cellW * i;
                                    arrVertex[0].y = rect.height;
                                    arrVertex[1].x = rect.x;
                                    arrVertex[1].y = rect.y + cellH * i;
                                    arrVertex[2].x = rect.x;
                                    arrVertex[2].y = rect.y + cellH * (i + 1);
                                    arrVertex[3].x = rect.width - cellW * (i + 1);
                                    arrVertex[3].y = rect.height;
                                    if (colorFill.colors != null && (i + 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[i * 2];
                                        a = colorFill.colors[(i + 1) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                }
                                break;
                            }
                            fillRectGradient(xx, rect, b, a, 2, 5, extstream, isPrinting);
                            break;
                        }
                    case 0:
                        {
                            int centerX = (rect.x + rect.width) / 2;
                            int centerY = (rect.y + rect.height) / 2;
                            int cellW = (rect.width - rect.x) / (2 * (subdiv - 1));
                            int cellH = (rect.height - rect.y) / (2 * (subdiv - 1));
                            if (subdiv > 0) {
                                for (int i = 0; i < subdiv - 1; i++) {
                                    r.x = rect.x;
                                    r.width = rect.width;
                                    r.y = rect.y + cellH * i;
                                    r.height = rect.y + cellH * (i + 1);
                                    // The first half runs forward through the stops, and the
                                    // second half reverses them. This is the opposite of focus -50
                                    // at angle 0.
                                    if (colorFill.colors != null && (i + 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[i * 2];
                                        a = colorFill.colors[(i + 1) * 2];
                                    }
                                    fillRectGradient(xx, r, b, a, 1, 0, extstream, isPrinting);
                                }
                                for (int i = 0; i < subdiv - 1; i++) {
                                    r.x = rect.x;
                                    r.width = rect.width;
                                    r.y = rect.y + cellH * (subdiv - 1 + i);
                                    r.height = rect.y + cellH * (subdiv + i);
                                    if (colorFill.colors != null && (subdiv - i - 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[(subdiv - i - 1) * 2];
                                        a = colorFill.colors[(subdiv - i - 2) * 2];
                                    }
                                    fillRectGradient(xx, r, b, a, 1, 0, extstream, isPrinting);
                                }
                                break;
                            }
                            fillRectGradient(xx, rect, a, b, 1, 4, extstream, isPrinting);
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 100:
                switch (type) {
                    case -135:
                        {
                            int cellW = (rect.width - rect.x) * 2 / (subdiv - 1);
                            int cellH = (rect.height - rect.y) * 2 / (subdiv - 1);
                            if (subdiv > 0) {
                                // At focus 100 the top-left triangle takes the stops forward and
                                // the bottom-right triangle takes them reversed. This is the
                                // opposite of focus 0.
                                for (int i = 0; i < (subdiv + 1) / 2; i++) {
                                    arrVertex[0].x = rect.x;
                                    arrVertex[0].y = rect.y + cellH * i;
                                    arrVertex[1].x = rect.x + cellW * i;
                                    arrVertex[1].y = rect.y;
                                    arrVertex[2].x = rect.x + cellW * (i + 1);
                                    arrVertex[2].y = rect.y;
                                    arrVertex[3].x = rect.x;
                                    arrVertex[3].y = rect.y + cellH * (i + 1);
                                    if (colorFill.colors != null && (i + 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[i * 2];
                                        a = colorFill.colors[(i + 1) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                    // The second triangle is anchored on rect.width and
                                    // rect.height, mirroring the first through the centre of rect.
                                    arrVertex[0].x = rect.width;
                                    arrVertex[0].y = rect.height - cellH * i;
                                    arrVertex[1].x = rect.width - cellW * i;
                                    arrVertex[1].y = rect.height;
                                    arrVertex[2].x = rect.width - cellW * (i + 1);
                                    arrVertex[2].y = rect.height;
                                    arrVertex[3].x = rect.width;
                                    arrVertex[3].y = rect.height - cellH * (i + 1);
                                    if (colorFill.colors != null && (subdiv - i - 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[(subdiv - i - 1) * 2];
                                        a = colorFill.colors[(subdiv - i - 2) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                }
                                break;
                            }
                            fillRectGradient(xx, rect, b, a, 2, 0, extstream, isPrinting);
                            break;
                        }
                    case -90:
                        {
                            if (subdiv > 0) {
                                for (int i = 0; i < subdiv - 1; i++) {
                                    r.x = rect.x + stepX * i;
                                    r.width = rect.x + stepX * (i + 1);
                                    r.y = rect.y;
                                    r.height = rect.height;
                                    if (colorFill.colors != null && (i + 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[i * 2];
                                        a = colorFill.colors[(i + 1) * 2];
                                    }
                                    fillRectGradient(xx, r, b, a, 0, 2, extstream, isPrinting);
                                }
                                break;
                            }
                            fillRectGradient(xx, rect, b, a, 0, 2, extstream, isPrinting);
                            break;
                        }
                    case -45:
                        {
                            int cellW = (rect.width - rect.x) * 2 / (subdiv - 1);
                            int cellH = (rect.height - rect.y) * 2 / (subdiv - 1);
                            if (subdiv > 0) {
                                // This loop runs (subdiv - 1) / 2 times, one fewer than the -135
                                // case when subdiv is odd. For example, 5 stops give 2 iterations
                                // here and 3 there.
                                for (int i = 0; i < (subdiv - 1) / 2; i++) {
                                    arrVertex[0].x = rect.x;
                                    arrVertex[0].y = rect.height - cellH * i;
                                    arrVertex[1].x = rect.x + cellW * i;
                                    arrVertex[1].y = rect.height;
                                    arrVertex[2].x = rect.x + cellW * (i + 1);
                                    arrVertex[2].y = rect.height;
                                    arrVertex[3].x = rect.x;
                                    arrVertex[3].y = rect.height - cellH * (i + 1);
                                    if (colorFill.colors != null && (i + 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[i * 2];
                                        a = colorFill.colors[(i + 1) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                }
                                // The opposite corner strip, top-right, takes the stops in
                                // reverse.
                                for (int i = 0; i < (subdiv - 1) / 2; i++) {
                                    arrVertex[0].x = rect.width - cellW * i;
                                    arrVertex[0].y = rect.y;
                                    arrVertex[1].x = rect.width;
                                    arrVertex[1].y = rect.y + cellH * i;
                                    arrVertex[2].x = rect.width;
                                    arrVertex[2].y = rect.y + cellH * (i + 1);
                                    arrVertex[3].x = rect.width - cellW * (i + 1);
                                    arrVertex[3].y = rect.y;
                                    if (colorFill.colors != null && (subdiv - i - 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[(subdiv - i - 1) * 2];
                                        a = colorFill.colors[(subdiv - i - 2) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                }
                                break;
                            }
                            fillRectGradient(xx, rect, b, a, 2, 1, extstream, isPrinting);
                            break;
                        }
                    case 0:
                        {
                            if (subdiv > 0) {
                                // Horizontal bands run top to bottom with stops in forward order,
                                // the reverse of focus 0.
                                for (int i = 0; i < subdiv - 1; i++) {
                                    r.x = rect.x;
                                    r.width = rect.width;
                                    r.y = rect.y + stepY * i;
                                    r.height = rect.y + stepY * (i + 1);
                                    if (colorFill.colors != null && (i + 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[i * 2];
                                        a = colorFill.colors[(i + 1) * 2];
                                    }
                                    fillRectGradient(xx, r, b, a, 1, 0, extstream, isPrinting);
                                }
                                break;
                            }
                            fillRectGradient(xx, rect, b, a, 1, 0, extstream, isPrinting);
                            break;
                        }
                    // An angle of 90 at focus 100 is accepted but paints nothing.
                    case 90:
                        break;
                    default:
                        // Angles from 223 to 246 reuse the same two-corner triangle layout as -135
                        // at this focus. Other angles fall through without drawing.
                        if (type > 222 && type < 247) {
                            int cellW = (rect.width - rect.x) * 2 / (subdiv - 1);
                            int cellH = (rect.height - rect.y) * 2 / (subdiv - 1);
                            if (subdiv > 0) {
                                for (int i = 0; i < (subdiv + 1) / 2; i++) {
                                    arrVertex[0].x = rect.x;
                                    arrVertex[0].y = rect.y + cellH * i;
                                    arrVertex[1].x = rect.x + cellW * i;
                                    arrVertex[1].y = rect.y;
                                    arrVertex[2].x = rect.x + cellW * (i + 1);
                                    arrVertex[2].y = rect.y;
                                    arrVertex[3].x = rect.x;
                                    arrVertex[3].y = rect.y + cellH * (i + 1);
                                    if (colorFill.colors != null && (i + 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[i * 2];
                                        a = colorFill.colors[(i + 1) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                    arrVertex[0].x = rect.width;
                                    arrVertex[0].y = rect.height - cellH * i;
                                    arrVertex[1].x = rect.width - cellW * i;
                                    arrVertex[1].y = rect.height;
                                    arrVertex[2].x = rect.width - cellW * (i + 1);
                                    arrVertex[2].y = rect.height;
                                    arrVertex[3].x = rect.width;
                                    arrVertex[3].y = rect.height - cellH * (i + 1);
                                    if (colorFill.colors != null && (subdiv - i - 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[(subdiv - i - 1) * 2];
                                        a = colorFill.colors[(subdiv - i - 2) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                }
                            } else {
                                // Unlike the other cases, this single-call fallback is an explicit
                                // else, and it runs only for the 223 to 246 angle range.
                                fillRectGradient(xx, rect, b, a, 2, 0, extstream, isPrinting);
                            }
                        }
                        break;
                }
                break;
            default:
                break;
        }
        return 0;
    }
}
