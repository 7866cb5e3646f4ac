package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;
import java.awt.Graphics2D;
import java.awt.Rectangle;

final class ShapeRenderer {

    static int paintRectangleStrips(Graphics2D g, Rectangle rectangle, ColorFill fill, SNBD_EXTSTREAM extstream, boolean flag) {
        int i = 0;
        Vertex[] vertices = new Vertex[4];
        for (int j = 0; j < vertices.length; j++) {
            vertices[j] = new Vertex();
        }
        int colorA = fill.colorA;
        int colorB = fill.colorB;
        int flags = fill.flags;
        short style = (short) (int) fill.style;
        int mode = fill.mode;
        int steps = fill.steps;
        // Rectangle width and height are used here as right and bottom edges, so (width - x) is
        // the span. Dividing by (steps - 1) throws ArithmeticException when steps is 1. Example: x
        // 10, width 110, steps 5 gives strips 25 wide.
        int stripWidth = (rectangle.width - rectangle.x) / (steps - 1);
        int stripHeight = (rectangle.height - rectangle.y) / (steps - 1);
        if (8 == (fill.flags & 8)) colorA = 0;
        switch (mode) {
            case 100:
                switch (style) {
                    case -45:
                        int stepX = (rectangle.width - rectangle.x) / (steps - 1);
                        int stepY = (rectangle.height - rectangle.y) / (steps - 1);
                        // The weight signs pick the corner the strips grow from.
                        if (fill.weightA > 0.0D && fill.weightB > 0.0D && fill.weightC > 0.0D && fill.weightD > 0.0D)
                            if (steps > 0) {
                                for (int step = 0; step < steps - 1; step++) {
                                    vertices[0].x = rectangle.x + stepX * step;
                                    vertices[0].y = rectangle.y + stepY * step;
                                    vertices[1].x = rectangle.x + stepX * step;
                                    vertices[1].y = rectangle.height;
                                    vertices[2].x = rectangle.x + stepX * (step + 1);
                                    vertices[2].y = rectangle.height;
                                    vertices[3].x = rectangle.x + stepX * (step + 1);
                                    vertices[3].y = rectangle.y + stepY * (step + 1);
                                    // The colours array is read at even indices only, so each stop
                                    // takes two slots. The check covers only the higher index.
                                    // When step is steps - 1 the lower index would be -2, but the
                                    // loop stops one short of that, so the lowest index read is 0.
                                    if ((steps - step - 1) * 2 < fill.colors.length) {
                                        colorB = fill.colors[(steps - step - 1) * 2];
                                        // Stops are walked from the far end: with steps 4, step 0
                                        // blends colors[6] into colors[4], step 1 colors[4] into
                                        // colors[2], step 2 colors[2] into colors[0].
                                        colorA = fill.colors[(steps - step - 2) * 2];
                                    }
                                    // One Vertex array is reused for every strip, so it has to be
                                    // fully rewritten before each fillBoundsGradient call.
                                    // Changing only some corners would leave coordinates from the
                                    // previous strip.
                                    fillBoundsGradient(g, vertices, colorB, colorA, 0);
                                }
                                // The second pass covers the triangle on the other side of the
                                // diagonal. Together the two passes tile the whole rectangle, one
                                // pair of strips per step.
                                for (int step = 0; step < steps - 1; step++) {
                                    vertices[0].x = rectangle.width;
                                    vertices[0].y = rectangle.y + stepY * step;
                                    vertices[1].x = rectangle.x + stepX * step;
                                    vertices[1].y = rectangle.y + stepY * step;
                                    vertices[2].x = rectangle.x + stepX * (step + 1);
                                    vertices[2].y = rectangle.y + stepY * (step + 1);
                                    vertices[3].x = rectangle.width;
                                    vertices[3].y = rectangle.y + stepY * (step + 1);
                                    if ((steps - step - 1) * 2 < fill.colors.length) {
                                        colorB = fill.colors[(steps - step - 1) * 2];
                                        colorA = fill.colors[(steps - step - 2) * 2];
                                    }
                                    fillBoundsGradient(g, vertices, colorB, colorA, 0);
                                }
                            } else {
                                // This path runs only for steps of 0 or less. Steps of 0 still
                                // gets here without failing, because (steps - 1) is -1 and the
                                // divisions above succeed. Steps of 1 has already thrown.
                                fillRectGradient(g, rectangle, colorA, colorB, 2, 0, extstream, flag);
                            }
                        // The four weight tests are independent ifs, not else-ifs. At most one
                        // matches, because each fixes the sign of weightA and weightC differently.
                        // Mixed signs such as A > 0 with B <= 0 match none, and nothing is drawn.
                        if (fill.weightA <= 0.0D && fill.weightB <= 0.0D && fill.weightC <= 0.0D && fill.weightD <= 0.0D)
                            if (steps > 0) {
                                // This mirrors the first case, stepping inward from the
                                // bottom-right corner (width, height) instead of outward from (x,
                                // y).
                                for (int step = 0; step < steps - 1; step++) {
                                    vertices[0].x = rectangle.x;
                                    vertices[0].y = rectangle.height - stepY * step;
                                    vertices[1].x = rectangle.width - stepX * step;
                                    vertices[1].y = rectangle.height - stepY * step;
                                    vertices[2].x = rectangle.width - stepX * (step + 1);
                                    vertices[2].y = rectangle.height - stepY * (step + 1);
                                    vertices[3].x = rectangle.x;
                                    vertices[3].y = rectangle.height - stepY * (step + 1);
                                    if ((steps - step - 1) * 2 < fill.colors.length) {
                                        colorB = fill.colors[(steps - step - 1) * 2];
                                        colorA = fill.colors[(steps - step - 2) * 2];
                                    }
                                    fillBoundsGradient(g, vertices, colorB, colorA, 0);
                                }
                                for (int step = 0; step < steps - 1; step++) {
                                    vertices[0].x = rectangle.width - stepX * step;
                                    vertices[0].y = rectangle.y;
                                    vertices[1].x = rectangle.width - stepX * step;
                                    vertices[1].y = rectangle.height - stepY * step;
                                    vertices[2].x = rectangle.width - stepX * (step + 1);
                                    vertices[2].y = rectangle.height - stepY * (step + 1);
                                    vertices[3].x = rectangle.width - stepX * (step + 1);
                                    vertices[3].y = rectangle.y;
                                    if ((steps - step - 1) * 2 < fill.colors.length) {
                                        colorB = fill.colors[(steps - step - 1) * 2];
                                        colorA = fill.colors[(steps - step - 2) * 2];
                                    }
                                    fillBoundsGradient(g, vertices, colorB, colorA, 0);
                                }
                            } else {
                                // Colours are passed in reverse order compared with the
                                // all-positive case, so the gradient runs the other way.
                                fillRectGradient(g, rectangle, colorB, colorA, 2, 0, extstream, flag);
                            }
                        if (fill.weightA > 0.0D && fill.weightB > 0.0D && fill.weightC <= 0.0D && fill.weightD <= 0.0D)
                            if (steps > 0) {
                                for (int step = 0; step < steps - 1; step++) {
                                    vertices[0].x = rectangle.x + stepX * step;
                                    vertices[0].y = rectangle.y;
                                    vertices[1].x = rectangle.x + stepX * step;
                                    vertices[1].y = rectangle.height - stepY * step;
                                    vertices[2].x = rectangle.x + stepX * (step + 1);
                                    vertices[2].y = rectangle.height - stepY * (step + 1);
                                    vertices[3].x = rectangle.x + stepX * (step + 1);
                                    vertices[3].y = rectangle.y;
                                    if ((steps - step - 1) * 2 < fill.colors.length) {
                                        colorB = fill.colors[(steps - step - 1) * 2];
                                        colorA = fill.colors[(steps - step - 2) * 2];
                                    }
                                    fillBoundsGradient(g, vertices, colorB, colorA, 0);
                                }
                                for (int step = 0; step < steps - 1; step++) {
                                    vertices[0].x = rectangle.x + stepX * step;
                                    vertices[0].y = rectangle.height - stepY * step;
                                    vertices[1].x = rectangle.width;
                                    vertices[1].y = rectangle.height - stepY * step;
                                    vertices[2].x = rectangle.width;
                                    vertices[2].y = rectangle.height - stepY * (step + 1);
                                    vertices[3].x = rectangle.x + stepX * (step + 1);
                                    vertices[3].y = rectangle.height - stepY * (step + 1);
                                    if ((steps - step - 1) * 2 < fill.colors.length) {
                                        colorB = fill.colors[(steps - step - 1) * 2];
                                        colorA = fill.colors[(steps - step - 2) * 2];
                                    }
                                    fillBoundsGradient(g, vertices, colorB, colorA, 0);
                                }
                            } else {
                                // The trailing 1, rather than 0, selects a different gradient
                                // direction in fillRectGradient. The colour order matches the
                                // all-positive case.
                                fillRectGradient(g, rectangle, colorA, colorB, 2, 1, extstream, flag);
                            }
                        if (fill.weightA <= 0.0D && fill.weightB <= 0.0D && fill.weightC > 0.0D && fill.weightD > 0.0D)
                            if (steps > 0) {
                                for (int step = 0; step < steps - 1; step++) {
                                    vertices[0].x = rectangle.x;
                                    vertices[0].y = rectangle.y + stepY * step;
                                    vertices[1].x = rectangle.width - stepX * step;
                                    vertices[1].y = rectangle.y + stepY * step;
                                    vertices[2].x = rectangle.width - stepX * (step + 1);
                                    vertices[2].y = rectangle.y + stepY * (step + 1);
                                    vertices[3].x = rectangle.x;
                                    vertices[3].y = rectangle.y + stepY * (step + 1);
                                    if ((steps - step - 1) * 2 < fill.colors.length) {
                                        colorB = fill.colors[(steps - step - 1) * 2];
                                        colorA = fill.colors[(steps - step - 2) * 2];
                                    }
                                    fillBoundsGradient(g, vertices, colorB, colorA, 0);
                                }
                                for (int step = 0; step < steps - 1; step++) {
                                    vertices[0].x = rectangle.width - stepX * step;
                                    vertices[0].y = rectangle.height;
                                    vertices[1].x = rectangle.width - stepX * step;
                                    vertices[1].y = rectangle.y + stepY * step;
                                    vertices[2].x = rectangle.width - stepX * (step + 1);
                                    vertices[2].y = rectangle.y + stepY * (step + 1);
                                    vertices[3].x = rectangle.width - stepX * (step + 1);
                                    vertices[3].y = rectangle.height;
                                    if ((steps - step - 1) * 2 < fill.colors.length) {
                                        colorB = fill.colors[(steps - step - 1) * 2];
                                        colorA = fill.colors[(steps - step - 2) * 2];
                                    }
                                    fillBoundsGradient(g, vertices, colorB, colorA, 0);
                                }
                            } else {
                                fillRectGradient(g, rectangle, colorB, colorA, 2, 1, extstream, flag);
                            }
                    // There is no break after case -45, so once a weight case has drawn, control
                    // falls into default and returns 0. Any other style returns 0 without drawing.
                    default:
                        return 0;
                }
            // Mode 0 does nothing here. The nested switch only has a default.
            case 0:
                switch (style) {
                    default:
                        break;
                }
                break;
        }
        return 0;
    }

    static int paintDiagonalStrips(Graphics2D g, Rectangle rectangle, ColorFill fill, SNBD_EXTSTREAM extstream, boolean flag) {
        int i = 0;
        Vertex[] vertices = new Vertex[4];
        for (int j = 0; j < vertices.length; j++) {
            vertices[j] = new Vertex();
        }
        int colorA = fill.colorA;
        int colorB = fill.colorB;
        int flags = fill.flags;
        short style = (short) (int) fill.style;
        int mode = fill.mode;
        int steps = fill.steps;
        if (8 == (fill.flags & 8)) colorA = 0;
        // The half-span is split into (steps - 1) rings, so each step moves half as far as in
        // paintRectangleStrips. Example: x 0, width 200, steps 5 gives stepX 25. Steps of 1
        // divides by zero.
        int stepX = (rectangle.width - rectangle.x) / (2 * (steps - 1));
        int stepY = (rectangle.height - rectangle.y) / (2 * (steps - 1));
        // The centre is the midpoint of the left and right edges, since width and height act as
        // coordinates. Example: x 0, width 200 gives centerX 100.
        int centerX = (rectangle.x + rectangle.width) / 2;
        int centerY = (rectangle.y + rectangle.height) / 2;
        // Each step draws four bands (top, left, right, bottom) around the centre.
        switch (mode) {
            case 100:
                switch (style) {
                    case -45:
                        if (steps > 0) {
                            for (int step = 0; step < steps - 1; step++) {
                                // At step 0 the inner edge collapses to the centre point, so the
                                // first band of each side is a triangle.
                                vertices[0].x = centerX - stepX * step;
                                vertices[0].y = centerY - stepY * step;
                                vertices[1].x = centerX + stepX * step;
                                vertices[1].y = centerY - stepY * step;
                                vertices[2].x = centerX + stepX * (step + 1);
                                vertices[2].y = centerY - stepY * (step + 1);
                                vertices[3].x = centerX - stepX * (step + 1);
                                vertices[3].y = centerY - stepY * (step + 1);
                                // Unlike the rectangle strips, this indexes forward: step 0 blends
                                // colors[0] into colors[2]. The check only guards the higher
                                // index. If the array is too short, the last colours loaded are
                                // kept for the remaining rings.
                                if ((step + 1) * 2 < fill.colors.length) {
                                    colorB = fill.colors[step * 2];
                                    colorA = fill.colors[(step + 1) * 2];
                                }
                                fillBoundsGradient(g, vertices, colorB, colorA, 0);
                                // The left, right and bottom bands reuse the colours chosen for
                                // the top band, so all four sides of a ring match.
                                vertices[0].x = centerX - stepX * step;
                                vertices[0].y = centerY - stepY * step;
                                vertices[1].x = centerX - stepX * step;
                                vertices[1].y = centerY + stepY * step;
                                vertices[2].x = centerX - stepX * (step + 1);
                                vertices[2].y = centerY + stepY * (step + 1);
                                vertices[3].x = centerX - stepX * (step + 1);
                                vertices[3].y = centerY - stepY * (step + 1);
                                fillBoundsGradient(g, vertices, colorB, colorA, 0);
                                vertices[0].x = centerX + stepX * step;
                                vertices[0].y = centerY - stepY * step;
                                vertices[1].x = centerX + stepX * step;
                                vertices[1].y = centerY + stepY * step;
                                vertices[2].x = centerX + stepX * (step + 1);
                                vertices[2].y = centerY + stepY * (step + 1);
                                vertices[3].x = centerX + stepX * (step + 1);
                                vertices[3].y = centerY - stepY * (step + 1);
                                fillBoundsGradient(g, vertices, colorB, colorA, 0);
                                vertices[0].x = centerX - stepX * step;
                                vertices[0].y = centerY + stepY * step;
                                vertices[1].x = centerX + stepX * step;
                                vertices[1].y = centerY + stepY * step;
                                vertices[2].x = centerX + stepX * (step + 1);
                                vertices[2].y = centerY + stepY * (step + 1);
                                vertices[3].x = centerX - stepX * (step + 1);
                                vertices[3].y = centerY + stepY * (step + 1);
                                fillBoundsGradient(g, vertices, colorB, colorA, 0);
                            }
                        } else {
                            // The trailing 7 selects the centred gradient in fillRectGradient for
                            // non-positive step counts.
                            fillRectGradient(g, rectangle, colorB, colorA, 2, 7, extstream, flag);
                        }
                    // Case -45 falls into default on purpose. The default only breaks, so this has
                    // no effect.
                    default:
                        break;
                }
                break;
            // Mode 0 recomputes the same steps under new names. Its values are identical to stepX
            // and stepY.
            case 0:
                switch (style) {
                    case -45:
                        int ringStepX = (rectangle.width - rectangle.x) / (2 * (steps - 1));
                        int ringStepY = (rectangle.height - rectangle.y) / (2 * (steps - 1));
                        if (steps > 0) {
                            for (int step = 0; step < steps - 1; step++) {
                                vertices[0].x = centerX - ringStepX * step;
                                vertices[0].y = centerY - ringStepY * step;
                                vertices[1].x = centerX + ringStepX * step;
                                vertices[1].y = centerY - ringStepY * step;
                                vertices[2].x = centerX + ringStepX * (step + 1);
                                vertices[2].y = centerY - ringStepY * (step + 1);
                                vertices[3].x = centerX - ringStepX * (step + 1);
                                vertices[3].y = centerY - ringStepY * (step + 1);
                                // This is indexed from the far end like paintRectangleStrips,
                                // which reverses the colour order compared with mode 100.
                                if ((steps - step - 1) * 2 < fill.colors.length) {
                                    colorB = fill.colors[(steps - step - 1) * 2];
                                    colorA = fill.colors[(steps - step - 2) * 2];
                                }
                                fillBoundsGradient(g, vertices, colorB, colorA, 0);
                                vertices[0].x = centerX - ringStepX * step;
                                vertices[0].y = centerY - ringStepY * step;
                                vertices[1].x = centerX - ringStepX * step;
                                vertices[1].y = centerY + ringStepY * step;
                                vertices[2].x = centerX - ringStepX * (step + 1);
                                vertices[2].y = centerY + ringStepY * (step + 1);
                                vertices[3].x = centerX - ringStepX * (step + 1);
                                vertices[3].y = centerY - ringStepY * (step + 1);
                                fillBoundsGradient(g, vertices, colorB, colorA, 0);
                                vertices[0].x = centerX + ringStepX * step;
                                vertices[0].y = centerY - ringStepY * step;
                                vertices[1].x = centerX + ringStepX * step;
                                vertices[1].y = centerY + ringStepY * step;
                                vertices[2].x = centerX + ringStepX * (step + 1);
                                vertices[2].y = centerY + ringStepY * (step + 1);
                                vertices[3].x = centerX + ringStepX * (step + 1);
                                vertices[3].y = centerY - ringStepY * (step + 1);
                                fillBoundsGradient(g, vertices, colorB, colorA, 0);
                                vertices[0].x = centerX - ringStepX * step;
                                vertices[0].y = centerY + ringStepY * step;
                                vertices[1].x = centerX + ringStepX * step;
                                vertices[1].y = centerY + ringStepY * step;
                                vertices[2].x = centerX + ringStepX * (step + 1);
                                vertices[2].y = centerY + ringStepY * (step + 1);
                                vertices[3].x = centerX - ringStepX * (step + 1);
                                vertices[3].y = centerY + ringStepY * (step + 1);
                                fillBoundsGradient(g, vertices, colorB, colorA, 0);
                            }
                        } else {
                            // The colour order here is the opposite of the mode 100 fallback.
                            fillRectGradient(g, rectangle, colorA, colorB, 2, 7, extstream, flag);
                        }
                    default:
                        break;
                }
        }
        return 0;
    }

    static int paintByStyle(Graphics2D g, Rectangle rectangle, ColorFill fill, SNBD_EXTSTREAM extstream, boolean flag) {
        // Patterns 7 and 4 share a painter. Any other pattern value draws nothing. The painters'
        // return values are discarded, and this method always returns 0.
        switch (fill.pattern) {
            case 6:
                paintDiagonalStrips(g, rectangle, fill, extstream, flag);
                break;
            case 7:
            case 4:
                paintPattern(g, rectangle, fill, extstream, flag);
                break;
            case 5:
                paintRectangleStrips(g, rectangle, fill, extstream, flag);
                break;
        }
        return 0;
    }
}
