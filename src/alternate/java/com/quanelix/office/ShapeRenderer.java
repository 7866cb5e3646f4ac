/*
 * Turns shape property cells into style records, rescales shape point arrays, and draws lines,
 * rectangles, ellipses and arcs through docext calls on an SNBD_EXTSTREAM. Each parse method first
 * resets every field of the record it is given to a default, then scans the first blockSize cells
 * and overwrites the field that matches each cell's property id. For repeated ids the last cell
 * wins, and unknown ids are ignored. scaleCoordinates rewrites a point array in place so that it
 * spans the given bounds. Each drawing helper passes every coordinate and width through toPoints
 * with the stream's resolution before calling docext. All members are static and share no state,
 * and every public method returns 0.
 */
package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;
import com.quanelix.rastermaster.docext;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Holds only static helpers, and no instance state is kept between calls.
 */
final class ShapeRenderer {

    /**
     * Returns false when fillFlags is -1, which the code treats as "not set". Otherwise both
     * branches test the same bit, so the result is simply whether 0x10 is set. For example, flags
     * 0x1C give true and 0x0C give false.
     */
    private static boolean hasFlag16(ShapeStyle shapeStyle) {
        boolean isFilled = false;
        if (-1 != shapeStyle.fill.fillFlags) {
            if (1048576 == (shapeStyle.fill.fillFlags & 1048576)) {
                if (16 == (shapeStyle.fill.fillFlags & 16)) {
                    isFilled = true;
                }
            } else {
                if (16 == (shapeStyle.fill.fillFlags & 16)) {
                    isFilled = true;
                }
            }
        }
        return isFilled;
    }

    /**
     * Integer twin of hasFlag16: it returns 1 exactly where hasFlag16 returns true and 0
     * otherwise, including 0 when fillFlags is -1.
     */
    private static int flagValue16(ShapeStyle shapeStyle) {
        final int isLine = 16;
        int isFilledvalue = 0;
        if (-1 != shapeStyle.fill.fillFlags) {
            if (1048576 == (shapeStyle.fill.fillFlags & 1048576)) {
                if (isLine == (shapeStyle.fill.fillFlags & isLine)) {
                    isFilledvalue = 1;
                }
            } else {
                if (isLine == (shapeStyle.fill.fillFlags & isLine)) {
                    isFilledvalue = 1;
                }
            }
        }
        return isFilledvalue;
    }

    /**
     * fPtCount counts shorts, so fPtCount / 2 is the number of coordinate pairs. ptArray is
     * modified in place and the return value is always 0. The bounds rectangle supplies its width
     * and height fields minus its x and y as the target span.
     */
    public static int scaleCoordinates(Rectangle bounds, short reserved, int fPtCount, short[] ptArray,
            int shapeType) {
        final int i = 0;
        int minfptx = 65535;
        int minfpty = 65535;
        int maxfptx = 0;
        int maxfpty = 0;
        // Example: bounds x=10, width=110, y=10, height=60 give a target span of 100 by 50.
        final int width = bounds.width - bounds.x;
        final int height = bounds.height - bounds.y;
        // Every shape type except 8 stores one short per coordinate as x,y pairs. Type 8 stores
        // 32-bit coordinates split across shorts.
        if (8 != shapeType) {
            // The minimum starts at 65535, which is above any short, so the first point always
            // lowers it. The maximum starts at 0, so it only rises for positive coordinates.
            for (int loop = 0; loop < (fPtCount / 2); loop++) {
                if (maxfptx < ptArray[2 * loop]) {
                    maxfptx = ptArray[2 * loop];
                }
                if (maxfpty < ptArray[2 * loop + 1]) {
                    maxfpty = ptArray[2 * loop + 1];
                }
                if (minfptx > ptArray[2 * loop]) {
                    minfptx = ptArray[2 * loop];
                }
                if (minfpty > ptArray[2 * loop + 1]) {
                    minfpty = ptArray[2 * loop + 1];
                }
            }
            // Each coordinate is mapped linearly from [min,max] onto [0,span]. With points (10,20)
            // and (30,60) and spans 100 by 50, x gives (10-10)*100/20=0 and (30-10)*100/20=100,
            // and y gives 0 and (60-20)*50/40=50.
            for (int loop = 0; loop < (fPtCount / 2); loop++) {
                // When every point has the same x (or the same y), the span is zero and that axis
                // is left untouched, which avoids a division by zero.
                if ((maxfptx - minfptx) > 0) {
                    ptArray[2 * loop] = (short) (((ptArray[2 * loop] - minfptx) * width) / (maxfptx - minfptx));
                }
                if ((maxfpty - minfpty) > 0) {
                    ptArray[2 * loop + 1] = (short) (((ptArray[2 * loop + 1] - minfpty) * height) / (maxfpty - minfpty));
                }
            }
        } else {
            // each point takes four shorts: x as low/high halves, then y as low/high halves
            final int ptcount = fPtCount / 2;
            // The first point seeds minx and miny, so the minimum search does not depend on a
            // sentinel the way the 16-bit branch does.
            int ptx = (((int) ptArray[i + 1] & 0xFFFF) << 16) | ((int) ptArray[i + 0] & 0xFFFF);
            int pty = (((int) ptArray[i + 3] & 0xFFFF) << 16) | ((int) ptArray[i + 2] & 0xFFFF);

            int minx = ptx;
            int miny = pty;
            int orgfptx = 0;
            // orgfptx advances by four shorts per point. Each coordinate is rebuilt from an
            // unsigned low half plus a high half shifted left by 16.
            for (int loop = 0; loop < ptcount; loop++) {
                ptx = (((int) ptArray[orgfptx + i + 1] & 0xFFFF) << 16)
                        | ((int) ptArray[orgfptx + i + 0] & 0xFFFF);
                pty = (((int) ptArray[orgfptx + i + 3] & 0xFFFF) << 16)
                        | ((int) ptArray[orgfptx + i + 2] & 0xFFFF);
                if (maxfptx < ptx) {
                    maxfptx = ptx;
                }
                if (maxfpty < pty) {
                    maxfpty = pty;
                }
                if (minx > ptx) {
                    minx = ptx;
                }
                if (miny > pty) {
                    miny = pty;
                }
                orgfptx += 4;
            }
            // The offset is reset so the second pass walks the same points from the start, now
            // writing scaled values back.
            ptx = pty = orgfptx = 0;
            for (int loop = 0; loop < (fPtCount / 2); loop++) {
                ptx = (((int) ptArray[orgfptx + i + 1] & 0xFFFF) << 16)
                        | ((int) ptArray[orgfptx + i + 0] & 0xFFFF);
                pty = (((int) ptArray[orgfptx + i + 3] & 0xFFFF) << 16)
                        | ((int) ptArray[orgfptx + i + 2] & 0xFFFF);
                if ((maxfptx - minx) > 0) {
                    // The scaled value is narrowed to a short before being split. The high half
                    // written back is therefore the sign extension of that short, which is 0 for
                    // results in 0..32767.
                    ptx = (short) (((ptx - minx) * width) / (maxfptx - minx));
                    ptArray[orgfptx + i + 1] = (short) ((ptx) >> 16);
                    ptArray[orgfptx + i + 0] = (short) ((ptx) & 0xFFFF);
                }
                if ((maxfpty - miny) > 0) {
                    pty = (short) (((pty - miny) * height) / (maxfpty - miny));
                    ptArray[orgfptx + i + 3] = (short) ((pty) >> 16);
                    ptArray[orgfptx + i + 2] = (short) ((pty) & 0xFFFF);
                }
                orgfptx += 4;
            }
        }
        // The status is constant, so callers cannot detect a degenerate or empty point set from
        // it.
        return 0;
    }

    /**
     * Swaps the lowest and third-lowest bytes and drops anything above 24 bits. For example,
     * 0x112233 becomes 0x332211.
     */
    private static int toBgr(int color) {
        int newColor = (((color) & 0xff) << 16) + ((((color) >> 8) & 0xff) << 8)
                + (((color) >> 16) & 0xff);
        return newColor;

    }

    /**
     * Pairs x[i] with y[i] for the first xycount entries, so both arrays must hold at least
     * xycount values.
     */
    private static Point[] toPoints(final int x[], final int y[], final int xycount) {
        Point[] ptArray = new Point[xycount];
        for (int ptCntr = 0; ptCntr < xycount; ptCntr++) {
            ptArray[ptCntr] = new Point(x[ptCntr], y[ptCntr]);
        }
        return ptArray;
    }

    /**
     * Emits a move to the start point followed by a line to the end point. Both points and the
     * width are converted with toPoints using the stream's resolution.
     */
    private static void drawLine(final SNBD_EXTSTREAM pExt, final int x1, final int y1, final int x2,
            final int y2, final int linewidth) {
        docext.snbd_moveto(pExt, (float) toPoints(x1, pExt.getXdpi()), (float) toPoints(y1, pExt.getYdpi()));
        docext.snbd_add_line(pExt, (float) toPoints(x2, pExt.getXdpi()), (float) toPoints(y2, pExt.getYdpi()),
                (float) toPoints(linewidth, pExt.getXdpi()));
    }

    /**
     * isFilled chooses between the filled-rectangle call and the outline call. Both receive the
     * same converted corners and line width.
     */
    private static void drawRectangle(final SNBD_EXTSTREAM pExt, final int x1, final int y1, final int x2,
            final int y2, final int linewidth, final boolean isFilled) {
        if (isFilled) {
            docext.snbd_fill_rectangle(pExt, (float) toPoints(x1, pExt.getXdpi()),
                    (float) toPoints(y1, pExt.getYdpi()), (float) toPoints(x2, pExt.getXdpi()),
                    (float) toPoints(y2, pExt.getYdpi()), (float) toPoints(linewidth, pExt.getXdpi()));
        } else {
            docext.snbd_add_rectangle(pExt, (float) toPoints(x1, pExt.getXdpi()),
                    (float) toPoints(y1, pExt.getYdpi()), (float) toPoints(x2, pExt.getXdpi()),
                    (float) toPoints(y2, pExt.getYdpi()), (float) toPoints(linewidth, pExt.getXdpi()));
        }
    }

    /**
     * A filled ellipse first draws with the BGR fill color and a trailing flag of 1. Every call
     * then draws an outline pass with fill -1 and a flag of 0, so filled shapes are drawn twice.
     */
    private static void drawEllipse(final SNBD_EXTSTREAM pExt, final int x1, final int y1, final int x2,
            final int y2, final int fillcolor, final int linecolor, final int linewidth, final boolean isFilled) {
        if (isFilled) {
            docext.snbd_add_ellipse(pExt, (float) toPoints(x1, pExt.getXdpi()),
                    (float) toPoints(y1, pExt.getXdpi()), (float) toPoints(x2, pExt.getXdpi()),
                    (float) toPoints(y2, pExt.getXdpi()), toBgr(fillcolor), toBgr(linecolor), 0,
                    (float) toPoints(linewidth, pExt.getXdpi()), 1);
        }
        // unfill ellipses
        docext.snbd_add_ellipse(pExt, (float) toPoints(x1, pExt.getXdpi()),
                (float) toPoints(y1, pExt.getXdpi()), (float) toPoints(x2, pExt.getXdpi()),
                (float) toPoints(y2, pExt.getXdpi()), (int) -1, toBgr(linecolor), 0,
                (float) toPoints(linewidth, pExt.getXdpi()), 0);
    }

    /**
     * Works out the arc's start and end points on the ellipse inscribed in width by (height minus
     * margin), then passes them to docext.addArc together with the origin, radii, direction and
     * size flags.
     */
    private static void drawArc(final SNBD_EXTSTREAM ext, int x, int y, int width, int height,
            float startAngle, float sweepAngle, Color fillcolor, Color linecolor, int margin,
            boolean isFilled) {
        Point startpt;
        Point endpt;

        // The margin is taken off the height before the radii and the centre are derived, so the
        // ellipse shrinks vertically by that amount.
        height -= margin;
        float rx = (float) width / 2;
        float ry = (float) height / 2;
        double rx2 = rx * rx;
        double ry2 = ry * ry;
        float xc = (float) width / 2;
        float yc = (float) height / 2;

        // A negative start angle is brought into range by adding 360 once. For example, -90
        // becomes 270.
        float angledeg = startAngle;
        if (angledeg < 0.0f) {
            angledeg = 360.0f + angledeg;
        }
        float angle = angledeg * 0.0174532925f; // radians
        // These formulas give rx*|cos| and ry*sin*sign(cos). With the sign flip below they become
        // rx*cos and ry*sin. At 0 degrees, xfactor=rx and yfactor=0.
        float xfactor = (float) (rx2 / Math.sqrt(rx2 + rx2 * Math.tan(angle) * Math.tan(angle)));
        float yfactor = (float) (ry2 * Math.tan(angle) / Math.sqrt(ry2 + ry2 * Math.tan(angle) * Math.tan(angle)));
        // The tangent-based formulas lose the sign of the cosine, so both offsets are negated in
        // the left half-plane from 90 up to 270 degrees.
        if (((float) 90 <= angledeg) && (angledeg < (float) 270)) {
            xfactor *= -1.0;
            yfactor *= -1.0;
        }

        // y is subtracted because screen y grows downward. At 0 degrees the start point is the
        // right-hand end of the horizontal diameter, at (x+xc+rx, y+yc).
        startpt = new Point((int) Math.round(x + xc + xfactor), (int) Math.round(y + yc - yfactor));

        // Java's % keeps the sign, so a negative end angle is corrected below. For example, start
        // 0 with sweep -90 gives -90, which becomes 270.
        angledeg = (angledeg + sweepAngle) % 360; // degrees
        if (angledeg < 0.0f) {
            angledeg = 360.0f + angledeg;
        }
        angle = angledeg * 0.0174532925f;
        xfactor = (float) (rx2 / Math.sqrt(rx2 + rx2 * Math.tan(angle) * Math.tan(angle)));
        yfactor = (float) (ry2 * Math.tan(angle) / Math.sqrt(ry2 + ry2 * Math.tan(angle) * Math.tan(angle)));
        if (((float) 90 <= angledeg) && (angledeg < (float) 270)) {
            xfactor *= -1.0;
            yfactor *= -1.0;
        }

        endpt = new Point((int) Math.round(x + xc + xfactor), (int) Math.round(y + yc - yfactor));

        // A colour is only set on the stream when one is supplied. A null colour leaves whatever
        // colour the stream already holds.
        if (null != linecolor) {
            docext.snbd_add_linecolor(ext, linecolor.getRGB());
        }
        if (null != fillcolor) {
            docext.snbd_add_fillcolor(ext, fillcolor.getRGB());
        }

        // The first flag is true when the sweep spans at most 180 degrees, and the second is true
        // for a negative sweep. Radii are truncated to int before conversion.
        docext.addArc(ext, (float) toPoints(startpt.x, ext.getXdpi()),
                (float) toPoints(startpt.y, ext.getXdpi()), (float) toPoints(endpt.x, ext.getXdpi()),
                (float) toPoints(endpt.y, ext.getXdpi()), (float) toPoints(x, ext.getXdpi()),
                (float) toPoints(y, ext.getXdpi()), (float) toPoints((int) rx, ext.getXdpi()),
                (float) toPoints((int) ry, ext.getXdpi()),
                ((Math.abs(sweepAngle) <= (float) 180) ? true : false), (sweepAngle < 0),
                (float) toPoints(margin, ext.getXdpi()), isFilled);
    }

    /**
     * Resets every fill field on borderSpec to its default, then applies fill property ids 384 to
     * 412, 443 to 447 and 959 from the first blockSize cells. Because of the reset, fields missing
     * from the cells never keep values from an earlier call.
     */
    public static int parseTextStyle(final int blockSize, final Cell[] cells, BorderSpec borderSpec) {
        final byte[] arrow = new byte[8];
        final int[] textpath = new int[8];
        // 0xFFFFFFFF is -1 as an int, and it is used throughout as the "not given" marker for
        // integer fields.
        borderSpec.fillType = 0xFFFFFFFF;
        borderSpec.fillColor = 16777215;
        borderSpec.fillOpacity = 1.0;
        borderSpec.fillBackColor = 16777215;
        borderSpec.fillBackOpacity = 1.0;
        borderSpec.fillColorMod = 0xFFFFFFFF;
        borderSpec.fillBlip = 0xFFFFFFFF;
        borderSpec.fillBlipName = null;
        borderSpec.fillBlipFlags = 0xFFFFFFFF;
        borderSpec.fillWidth = 0xFFFFFFFF;
        borderSpec.fillHeight = 0xFFFFFFFF;
        borderSpec.fillAngle = 0;
        borderSpec.fillFocus = 0;
        borderSpec.fillToLeft = -1.0;
        borderSpec.fillToTop = -1.0;
        borderSpec.fillRectRight = 0xFFFFFFFF;
        borderSpec.fillRectBottom = 0xFFFFFFFF;
        borderSpec.fillRectLeft = 0xFFFFFFFF;
        borderSpec.fillRectTop = 0xFFFFFFFF;
        borderSpec.fillToRight = -1.0;
        borderSpec.fillToBottom = -1.0;
        borderSpec.fillSizeType = 0xFFFFFFFF;
        borderSpec.fillShadePreset = 0xFFFFFFFF;
        borderSpec.shadeColorCount = 0xFFFFFFFF;
        borderSpec.shadeColors = null;
        borderSpec.fillOriginX = 0xFFFFFFFF;
        borderSpec.fillOriginY = 0xFFFFFFFF;
        borderSpec.shapeOriginX = 0xFFFFFFFF;
        borderSpec.shapeOriginY = 0xFFFFFFFF;
        borderSpec.fillShadeType = 0x400003;
        borderSpec.fillProperty443 = 0xFFFFFFFF;
        borderSpec.fillProperty444 = 0xFFFFFFFF;
        borderSpec.fillProperty445 = 0xFFFFFFFF;
        borderSpec.fillProperty446 = 0xFFFFFFFF;
        borderSpec.fillFlags = 0x1C;
        borderSpec.groupShapeFlag = (byte) 0;
        // The loop indexes cells directly, so the array must hold at least blockSize entries.
        for (int cellcount = 0; cellcount < blockSize; cellcount++) {
            switch (cells[cellcount].propertyId()) {
                case 384:
                    borderSpec.fillType = cells[cellcount].value;
                    break;
                case 385:
                    borderSpec.fillColor = cells[cellcount].value;
                    break;
                // The value is read as unsigned 16.16 fixed point. For example, 0x00018000 gives 1
                // + 32768/65536 = 1.5.
                case 386:
                    // 16.16 fixed-point value
                    borderSpec.fillOpacity = (double) ((cells[cellcount].value >> 16) & 0xffff)
                            + (double) ((cells[cellcount].value & 0xffff)) / 65536;
                    break;
                case 387:
                    borderSpec.fillBackColor = cells[cellcount].value;
                    break;
                case 388:
                    borderSpec.fillBackOpacity = (double) ((cells[cellcount].value >> 16) & 0xffff)
                            + (double) ((cells[cellcount].value & 0xffff)) / 65536;
                    break;
                case 389:
                    borderSpec.fillColorMod = cells[cellcount].value;
                    break;
                case 390:
                    // Blip fields are only taken from cells whose blip-id flag is 1 and whose
                    // complex flag is 0. Other cells with this id are skipped and the default
                    // stays.
                    if ((cells[cellcount].blipIdFlag() == 1) && cells[cellcount].complexFlag() == 0) {
                        borderSpec.fillBlip = cells[cellcount].value;
                    }
                    break;
                case 391:
                    if ((cells[cellcount].blipIdFlag() == 1) && cells[cellcount].complexFlag() == 0) {
                        // Only the low byte of the value is kept, stored in the first slot of an
                        // 8-byte buffer that this call creates once and reuses.
                        arrow[0] = (byte) cells[cellcount].value;
                        borderSpec.fillBlipName = arrow;
                    }
                    break;
                case 392:
                    if ((cells[cellcount].blipIdFlag() == 1) && cells[cellcount].complexFlag() == 0) {
                        borderSpec.fillBlipFlags = cells[cellcount].value;
                    }
                    break;
                case 393:
                    borderSpec.fillWidth = cells[cellcount].value;
                    break;
                case 394:
                    borderSpec.fillHeight = cells[cellcount].value;
                    break;
                case 395:
                    // The high half is cast to short, so it is signed, and the low half is divided
                    // by 32768. For example, 0x005A4000 gives 90 + 16384/32768 = 90.5, and
                    // 0xFFFF0000 gives -1.0.
                    borderSpec.fillAngle = (short) ((cells[cellcount].value >> 16) & 0xffff)
                            + (cells[cellcount].value & 0xffff) / 32768.0;
                    break;
                case 396:
                    borderSpec.fillFocus = cells[cellcount].value;
                    break;
                case 397:
                    // Unlike fillAngle, the high half here is masked without a short cast, so it
                    // is read as unsigned 0..65535.
                    borderSpec.fillToLeft = ((cells[cellcount].value >> 16) & 65535)
                            + (cells[cellcount].value & 0xffff) / 32768;
                    break;
                case 398:
                    borderSpec.fillToTop = ((cells[cellcount].value >> 16) & 65535)
                            + (cells[cellcount].value & 0xffff) / 32768;
                    break;
                case 399:
                    borderSpec.fillToRight = ((cells[cellcount].value >> 16) & 65535)
                            + (cells[cellcount].value & 0xffff) / 32768;
                    break;
                case 400:
                    borderSpec.fillToBottom = ((cells[cellcount].value >> 16) & 65535)
                            + (cells[cellcount].value & 0xffff) / 32768;
                    break;
                case 401:
                    borderSpec.fillRectLeft = cells[cellcount].value;
                    break;
                case 402:
                    borderSpec.fillRectTop = cells[cellcount].value;
                    break;
                case 403:
                    borderSpec.fillRectRight = cells[cellcount].value;
                    break;
                case 404:
                    borderSpec.fillRectBottom = cells[cellcount].value;
                    break;
                case 405:
                    borderSpec.fillSizeType = cells[cellcount].value;
                    break;
                case 406:
                    borderSpec.fillShadePreset = cells[cellcount].value;
                    break;
                case 407:
                    // Shade colours are only read when the cell has a positive size and complex
                    // data is present. Otherwise shadeColorCount stays -1 and shadeColors stays
                    // null.
                    if ((cells[cellcount].value > 0) && (cells[cellcount].complexData != null)) {
                        // The count is capped both by value/8 and by how many four-element groups
                        // fit after a three-element prefix. For example, value 16 with 11 data
                        // elements gives min(2, 2) = 2.
                        final int colorCount = Math.min(cells[cellcount].value / 8,
                                Math.max(0, (cells[cellcount].complexData.length - 3) / 4));
                        borderSpec.shadeColorCount = colorCount;
                        final int[] shadeColors = new int[colorCount * 2];
                        for (int ptcounter = 0; ptcounter < colorCount; ptcounter++) {
                            // Each entry consumes four elements from offset 3 and produces two
                            // ints, each built from a low element plus the next element shifted
                            // left by 16.
                            shadeColors[ptcounter * 2] = cells[cellcount].complexData[3 + ptcounter * 4]
                                    + (cells[cellcount].complexData[4 + ptcounter * 4] << 16);
                            shadeColors[ptcounter * 2 + 1] = cells[cellcount].complexData[5 + ptcounter * 4]
                                    + (cells[cellcount].complexData[6 + ptcounter * 4] << 16);
                        }
                        borderSpec.shadeColors = shadeColors;
                    }
                    break;
                case 408:
                    borderSpec.fillOriginX = cells[cellcount].value;
                    break;
                case 409:
                    borderSpec.fillOriginY = cells[cellcount].value;
                    break;
                case 410:
                    borderSpec.shapeOriginX = cells[cellcount].value;
                    break;
                case 411:
                    borderSpec.shapeOriginY = cells[cellcount].value;
                    break;
                case 412:
                    borderSpec.fillShadeType = cells[cellcount].value;
                    break;
                case 443:
                    borderSpec.fillProperty443 = cells[cellcount].value;
                    break;
                case 444:
                    borderSpec.fillProperty444 = cells[cellcount].value;
                    break;
                case 445:
                    borderSpec.fillProperty445 = cells[cellcount].value;
                    break;
                case 446:
                    borderSpec.fillProperty446 = cells[cellcount].value;
                    break;
                case 447:
                    borderSpec.fillFlags = cells[cellcount].value;
                    break;
                case 959:
                    // Only bit 0x02 is kept, so groupShapeFlag ends up as either 0 or 2.
                    borderSpec.groupShapeFlag = (byte) (cells[cellcount].value & 0x02);
                    break;
            }
        }
        // The status is always 0, so callers cannot learn from it whether any cell matched.
        return 0;
    }

    /**
     * Same reset-then-scan pattern as parseTextStyle, applied to line property ids 448 to 471 and
     * 507 to 511. Each field is written to the ParagraphStyle passed in.
     */
    public static int parseParagraphStyle(final int blockSize, final Cell[] cells,
            ParagraphStyle paragraphStyle) {
        final byte[] arrow = new byte[8];
        // The defaults differ from the fill ones. lineColor starts at 0, lineOpacity at -1.0,
        // lineWidth at 9525 and lineFlags at 46.
        paragraphStyle.lineColor = 0;
        paragraphStyle.lineOpacity = -1.0;
        paragraphStyle.lineBackColor = 0xFFFFFFFF;
        paragraphStyle.lineColorMod = 0xFFFFFFFF;
        paragraphStyle.lineType = 0xFFFFFFFF;
        paragraphStyle.lineFillBlip = 0xFFFFFFFF;
        paragraphStyle.lineFillBlipName = null;
        paragraphStyle.lineFillBlipFlags = 0xFFFFFFFF;
        paragraphStyle.lineFillWidth = 0xFFFFFFFF;
        paragraphStyle.lineFillHeight = 0xFFFFFFFF;
        paragraphStyle.lineFillSizeType = 0xFFFFFFFF;
        paragraphStyle.lineWidth = 9525;
        paragraphStyle.lineMiterLimit = -1.0;
        paragraphStyle.lineStyle = 0xFFFFFFFF;
        paragraphStyle.lineDashing = 0xFFFFFFFF;
        paragraphStyle.lineDashStyle = 0;
        paragraphStyle.lineStartArrowhead = 0xFFFFFFFF;
        paragraphStyle.lineEndArrowhead = 0xFFFFFFFF;
        paragraphStyle.lineStartArrowWidth = 0xFFFFFFFF;
        paragraphStyle.lineStartArrowLength = 0xFFFFFFFF;
        paragraphStyle.lineEndArrowWidth = 0xFFFFFFFF;
        paragraphStyle.lineEndArrowLength = 0xFFFFFFFF;
        paragraphStyle.lineJoinStyle = 0xFFFFFFFF;
        paragraphStyle.lineEndCapStyle = 0xFFFFFFFF;
        paragraphStyle.lineProperty507 = 0xFFFFFFFF;
        paragraphStyle.lineProperty508 = 0xFFFFFFFF;
        paragraphStyle.lineProperty509 = 0xFFFFFFFF;
        paragraphStyle.lineProperty510 = 0xFFFFFFFF;
        paragraphStyle.lineFlags = 46;
        // A repeated property id overwrites the earlier value, because there is no break out of
        // the scan.
        for (int cellcount = 0; cellcount < blockSize; cellcount++) {
            switch (cells[cellcount].propertyId()) {
                case 448:
                    paragraphStyle.lineColor = cells[cellcount].value;
                    break;
                case 449:
                    // This uses signed 16.16 with the low half over 32768. For example, 0x00010000
                    // gives 1.0 and 0x00004000 gives 0.5.
                    paragraphStyle.lineOpacity = (short) ((cells[cellcount].value >> 16) & 0xffff)
                            + (cells[cellcount].value & 0xffff) / 32768.0;
                    break;
                case 450:
                    paragraphStyle.lineBackColor = cells[cellcount].value;
                    break;
                case 451:
                    paragraphStyle.lineColorMod = cells[cellcount].value;
                    break;
                case 452:
                    paragraphStyle.lineType = cells[cellcount].value;
                    break;
                case 453:
                    if ((cells[cellcount].blipIdFlag() == 1) && cells[cellcount].complexFlag() == 0) {
                        paragraphStyle.lineFillBlip = cells[cellcount].value;
                    }
                    break;
                case 454:
                    if ((cells[cellcount].blipIdFlag() == 1) && cells[cellcount].complexFlag() == 0) {
                        // This shares a buffer with the same layout as the fill blip name: only
                        // the low byte of the value is kept, in slot 0.
                        arrow[0] = (byte) cells[cellcount].value;
                        paragraphStyle.lineFillBlipName = arrow;
                    }
                    break;
                case 455:
                    if ((cells[cellcount].blipIdFlag() == 1) && cells[cellcount].complexFlag() == 0) {
                        paragraphStyle.lineFillBlipFlags = cells[cellcount].value;
                    }
                    break;
                case 456:
                    paragraphStyle.lineFillWidth = cells[cellcount].value;
                    break;
                case 457:
                    paragraphStyle.lineFillHeight = cells[cellcount].value;
                    break;
                case 458:
                    paragraphStyle.lineFillSizeType = cells[cellcount].value;
                    break;
                case 459:
                    paragraphStyle.lineWidth = cells[cellcount].value;
                    break;
                case 460:
                    paragraphStyle.lineMiterLimit = (short) ((cells[cellcount].value >> 16) & 0xffff)
                            + (cells[cellcount].value & 0xffff) / 32768.0;
                    break;
                case 461:
                    paragraphStyle.lineStyle = cells[cellcount].value;
                    break;
                case 462:
                    paragraphStyle.lineDashing = cells[cellcount].value;
                    break;
                case 463:
                    paragraphStyle.lineDashStyle = cells[cellcount].value;
                    break;
                case 464:
                    paragraphStyle.lineStartArrowhead = cells[cellcount].value;
                    break;
                case 465:
                    paragraphStyle.lineEndArrowhead = cells[cellcount].value;
                    break;
                case 466:
                    paragraphStyle.lineStartArrowWidth = cells[cellcount].value;
                    break;
                case 467:
                    paragraphStyle.lineStartArrowLength = cells[cellcount].value;
                    break;
                case 468:
                    paragraphStyle.lineEndArrowWidth = cells[cellcount].value;
                    break;
                case 469:
                    paragraphStyle.lineEndArrowLength = cells[cellcount].value;
                    break;
                case 470:
                    paragraphStyle.lineJoinStyle = cells[cellcount].value;
                    break;
                case 471:
                    paragraphStyle.lineEndCapStyle = cells[cellcount].value;
                    break;
                case 507:
                    paragraphStyle.lineProperty507 = cells[cellcount].value;
                    break;
                case 508:
                    paragraphStyle.lineProperty508 = cells[cellcount].value;
                    break;
                case 509:
                    paragraphStyle.lineProperty509 = cells[cellcount].value;
                    break;
                case 510:
                    paragraphStyle.lineProperty510 = cells[cellcount].value;
                    break;
                case 511:
                    paragraphStyle.lineFlags = cells[cellcount].value;
                    break;
            }
        }
        return 0;
    }

    /**
     * Unlike the other parsers, this one stops at the first cell with property id 4, so later
     * duplicates are ignored. rotation stays 0.0 when no such cell exists.
     */
    public static int parseScale(final int blockSize, final Cell[] cells, ScaleRecord scaleRecord) {
        scaleRecord.rotation = 0.0;
        for (int i = 0; i < blockSize; i++) {
            if (cells[i].propertyId() == 0x0004) {
                // Example: 0x005A0000 gives 90.0 and 0xFFA60000 gives -90.0, because the high half
                // is cast to short.
                scaleRecord.rotation = (short) ((cells[i].value >> 16) & 0xffff) + ((cells[i].value & 0xffff) / 32768.0);
                break;
            }
        }
        return 0;
    }

    /**
     * Same reset-then-scan pattern as the other parsers, applied to picture property ids 256 to
     * 319 and written into frameStyle. blipName and printBlipName are set to null here and no case
     * assigns them.
     */
    public static int parseFrameStyle(final int blockSize, final Cell[] cells,
            FrameStyle frameStyle) {
        frameStyle.cropFromTop = 0xFFFFFFFF;
        frameStyle.cropFromBottom = 0xFFFFFFFF;
        frameStyle.cropFromLeft = 0xFFFFFFFF;
        frameStyle.cropFromRight = 0xFFFFFFFF;
        frameStyle.blipId = 0xFFFFFFFF;
        frameStyle.blipName = null;
        frameStyle.blipFlags = 0xFFFFFFFF;
        frameStyle.transparentColor = 0xFFFFFFFF;
        frameStyle.contrast = 0xFFFFFFFF;
        frameStyle.brightness = 0xFFFFFFFF;
        frameStyle.gamma = 0xFFFFFFFF;
        frameStyle.pictureId = 0xFFFFFFFF;
        frameStyle.doubleColorMod = 0xFFFFFFFF;
        frameStyle.fillColorMod = 0xFFFFFFFF;
        frameStyle.lineColorMod = 0xFFFFFFFF;
        frameStyle.printBlipId = 0xFFFFFFFF;
        frameStyle.printBlipName = null;
        frameStyle.printBlipFlags = 0xFFFFFFFF;
        frameStyle.blipProperty316 = 0xFFFFFFFF;
        frameStyle.blipProperty317 = 0xFFFFFFFF;
        frameStyle.blipProperty318 = 0xFFFFFFFF;
        frameStyle.blipBooleans = 0xFFFFFFFF;
        for (int cellcount = 0; cellcount < blockSize; cellcount++) {
            switch (cells[cellcount].propertyId()) {
                case 256:
                    // The arithmetic shift keeps the sign of the high half, and the low half is
                    // divided by 65536. For example, 0x00008000 gives 0.5 and 0xFFFF8000 gives
                    // -0.5.
                    frameStyle.cropFromTop = (cells[cellcount].value >> 16)
                            + ((double) (cells[cellcount].value & 0xffff)) / 65536;
                    break;
                case 257:
                    frameStyle.cropFromBottom = (cells[cellcount].value >> 16)
                            + ((double) (cells[cellcount].value & 0xffff)) / 65536;
                    break;
                case 258:
                    frameStyle.cropFromLeft = (cells[cellcount].value >> 16)
                            + ((double) (cells[cellcount].value & 0xffff)) / 65536;
                    break;
                case 259:
                    frameStyle.cropFromRight = (cells[cellcount].value >> 16)
                            + ((double) (cells[cellcount].value & 0xffff)) / 65536;
                    break;
                case 260:
                    frameStyle.blipId = cells[cellcount].value;
                    break;
                case 262:
                    frameStyle.blipFlags = cells[cellcount].value;
                    break;
                case 263:
                    frameStyle.transparentColor = cells[cellcount].value;
                    break;
                case 264:
                    // contrast, brightness and gamma use a signed high half with the low half over
                    // 32768. For example, 0x00010000 gives 1.0.
                    frameStyle.contrast = (short) ((cells[cellcount].value >> 16) & 0xffff)
                            + ((double) (cells[cellcount].value & 0xffff)) / 32768;
                    break;
                case 265:
                    frameStyle.brightness = (short) ((cells[cellcount].value >> 16) & 0xffff)
                            + ((double) (cells[cellcount].value & 0xffff)) / 32768;
                    break;
                case 266:
                    frameStyle.gamma = (short) ((cells[cellcount].value >> 16) & 0xffff)
                            + ((double) (cells[cellcount].value & 0xffff)) / 32768;
                    break;
                case 267:
                    frameStyle.pictureId = cells[cellcount].value;
                    break;
                case 268:
                    frameStyle.doubleColorMod = cells[cellcount].value;
                    break;
                case 269:
                    frameStyle.fillColorMod = cells[cellcount].value;
                    break;
                case 270:
                    frameStyle.lineColorMod = cells[cellcount].value;
                    break;
                case 271:
                    frameStyle.printBlipId = cells[cellcount].value;
                    break;
                case 273:
                    frameStyle.printBlipFlags = cells[cellcount].value;
                    break;
                case 316:
                    frameStyle.blipProperty316 = cells[cellcount].value;
                    break;
                case 317:
                    frameStyle.blipProperty317 = cells[cellcount].value;
                    break;
                case 318:
                    frameStyle.blipProperty318 = cells[cellcount].value;
                    break;
                case 319:
                    frameStyle.blipBooleans = cells[cellcount].value;
                    break;
            }
        }
        return 0;
    }

    /**
     * A null array or a non-positive length leaves sizeTable unchanged. Otherwise the first three
     * shorts are read as the maximum, a tag and the entry size, so the array needs at least three
     * elements.
     */
    public static int parseSizeTable(final short[] sizeTableData, final int sizeDataLength,
            SizeTable sizeTable) {
        int cellcount = 0;
        int szcount = 0;
        int tabcount = 0;
        if ((null != sizeTableData) && (sizeDataLength > 0)) {
            // Masking with 0xffff and then casting back to short keeps the value signed. A header
            // value of 0x8000 or more therefore reads as negative in the checks below.
            short tablemax = (short) (sizeTableData[0] & 0xffff);
            short tabletag = (short) (sizeTableData[1] & 0xffff);
            short sizeofentries = (short) (sizeTableData[2] & 0xffff);
            // check for inconsistent size table
            if ((sizeofentries > 8) || (tabletag < tablemax)) {
                // ignore the header and treat the data as 4-short entries
                sizeTable.count = sizeDataLength / 2;
                // In this fallback the table keeps a reference to the caller's array, header
                // included, rather than a copy. Later writes to either array show up in both.
                sizeTable.entrySize = 4;
                sizeTable.entries = sizeTableData;
            } else {
                // In the consistent case the count and entry size come straight from the header.
                sizeTable.count = tablemax;
                sizeTable.entrySize = sizeofentries;
                // The new array has the same length as the input but only receives length-3
                // shorts. Its last three slots therefore stay 0.
                sizeTable.entries = new short[sizeTableData.length];
                System.arraycopy(sizeTableData, 3, sizeTable.entries, 0, sizeTableData.length - 3);
            }
        }
        return 0;
    }

}
