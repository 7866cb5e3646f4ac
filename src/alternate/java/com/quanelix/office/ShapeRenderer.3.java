/*
 * Turns one shape record into drawing output, either painted onto a Graphics2D or written as
 * vector records into an SNBD_EXTSTREAM, as chosen by is_vector. paintShape first reduces the
 * ShapeStyle's fill, line, geometry and transform parts to packed RGB colors, a line style and
 * width, three raw adjustments and a rotation angle. It then switches on the numeric shape type,
 * turns the adjustments into offsets or radii, and hands them to one helper per shape. Rectangles
 * carry two corners, so extents are computed as width minus x and height minus y throughout. The
 * stored helper result becomes the return value, and a type with no case gives -1.
 */
package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;
import com.quanelix.rastermaster.docext;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.nio.charset.StandardCharsets;

/**
 * Declares no fields, so paintShape works only through its arguments and the static helpers it
 * calls.
 */
final class ShapeRenderer {

    /**
     * Draws one shape of kind type inside origin, whose x and y are the top-left corner and whose
     * width and height fields serve as the right and bottom coordinates. With is_vector false,
     * output goes to gc. With it true, the inline branches write to stream, while many helpers
     * receive both gc and stream and use them as they see fit. Returns 0 for a hidden shape or a
     * case that stores no result, -38 when vector output has no stream, and -1 for an unhandled
     * type. Any other value is the code of the last helper or stream call whose result a branch
     * stored.
     */
    public static int paintShape(Graphics2D gc,
                                 Rectangle origin,
                                 int type,
                                 ShapeStyle shapetype,
                                 SNBD_EXTSTREAM stream,
                                 boolean is_vector) {

        // Holds the result of whichever drawing call a case assigned last; calls whose results are
        // not stored leave it untouched, so a case that stores nothing returns 0.
        int retcode = 0;
        // Only the default case lowers this below zero, and the check after the switch then lets
        // it override retcode.
        int cmd_status = 0;
        // Scratch corner rectangle that several cases copy from origin and then reorder, rotate or
        // flip, so those cases leave the caller's origin as it was passed.
        Rectangle bounds = new Rectangle();
        // Used only by the arc case, which fills it with scaled extents for drawArc.
        Rectangle size = new Rectangle();
        float arc_start = 0.0F;
        float arc_extent = 0.0F;
        // Never reassigned, so the curved connector case always passes -1.
        int connector_flags = -1;
        // Set from the line flags below. A non-zero value means an outline is wanted, and zero
        // makes many cases stroke the edge in the fill color instead.
        int shape_outline = 0;

        // A hidden fill returns 0 before any other check, so even a vector call with a null stream
        // succeeds for such a shape.
        if (1 == shapetype.fill.hidden) {
            return 0;
        }

        // Later branches only test this for zero or for sign, using it to choose between filled
        // and outline-only output, to pick the filled vector record, and to force a white fill.
        int shape_rotation = shapeRotation(shapetype);
        // A flags value of exactly 46 always gives an outline. Otherwise bit 8 is read only when
        // bit 0x80000 is set, so flags 0x80008 yield 8 and flags 0x80000 yield 0, and without
        // 0x80000 the outline stays 0.
        if (46 == shapetype.line.flags) {
            shape_outline = 1;
        } else if (0 != (shapetype.line.flags & 0x80000)) {
            shape_outline = shapetype.line.flags & 8;
        }

        // Vector output needs a stream to write into and a resolution for toPoints, so both are
        // settled before any color or geometry is read.
        if (is_vector) {
            if (null == stream) {
                return -38;
            }
            // A non-positive horizontal resolution resets both axes to 200 on the caller's stream,
            // and the change stays after the call. Every toPoints conversion in this method reads
            // getXdpi, even for vertical values.
            if (stream.getXdpi() <= 0) {
                stream.setXdpi(200);
                stream.setYdpi(200);
            }
        }

        // Colors are packed as 0xRRGGBB ints. The vector branches pass them through toBgr before
        // they reach the stream.
        int rgb_fill_color = shapetype.fill.color;
        int rgb_line_color = shapetype.line.color;
        int style = shapetype.line.style;
        // Zero or negative widths become 1, so every helper gets a width of at least one unit; a
        // style width of 0 is drawn as 1 and a width of 3 stays 3.
        int line_width = Math.max(1, shapetype.line.width);
        // Adjustment values are scaled against 21600 (the full shape extent).
        int adj = shapetype.geometry.adjust1;
        // Each adjust value of -1 marks an unset adjustment, and the cases below then fall back to
        // a fixed fraction of an extent. For example adj 5400 against a 400-unit side gives 5400 *
        // 400 / 21600 = 100, while the default for the same side might be 400 / 6 = 66.
        int adj2 = shapetype.geometry.adjust2;
        int adj3 = shapetype.geometry.adjust3;
        // Read only by the ellipse case and the last rectangle case. There its value either picks
        // the raster helper or decides whether a fill is drawn at all.
        double transparency = shapetype.fill.transparency;
        // Kept as a float so the line and brace cases can normalize it. Most other uses truncate
        // it to int before comparing, so 89.9 does not match the tests against 90.
        float center_angle = (float) shapetype.transform.rotation;

        // -1 is treated as no rotation.
        if (center_angle == -1.0F) {
            center_angle = 0.0F;
        }

        // Each case turns the prepared colors, width and adjustments into the arguments of one
        // helper. Types without a case fall to the default and return -1.
        switch (type) {
            case 0:
                // Freeform output takes the geometry's start and end points, the start point's
                // type, both flip flags and the rotation truncated to int. It receives the whole
                // line style rather than the reduced line color and width.
                retcode = drawFreeform(gc, origin, shapetype.geometry.start.x, shapetype.geometry.start.y,
                    shapetype.geometry.end.x, shapetype.geometry.end.y, rgb_fill_color, shape_rotation,
                    shapetype.line, shapetype.geometry.start.type, shapetype.flipH, shapetype.flipV,
                    (int) center_angle, stream);
                break;

            /*===========================================================================*/
            /* Rectangle. */
            /*===========================================================================*/
            case 1:
                // A positive image id paints the picture fill and nothing else for this shape, so
                // no outline is drawn in this branch.
                if (0 < shapetype.fill.imageId) {
                    retcode = drawPictureFill(gc, origin, shapetype.fill, stream);
                    int line_color = shapetype.line.color;
                } else {
                    int image_fill;
                    // Both bits of 0x100010 must be set for a solid fill. Either bit alone is not
                    // enough, so flags of 0x000010 still count as unfilled.
                    if ((shapetype.fill.flags & 0x100010) != 0x100010) {
                        image_fill = 0;
                    } else {
                        image_fill = 1;
                    }

                    if (image_fill == 0) {
                        // Without a solid fill the style's color is replaced by the Graphics2D's
                        // current color, packed by shifting red 16 bits and green 8 bits.
                        // Color(0x12, 0x34, 0x56) gives 0x123456, and alpha is dropped.
                        Color color = gc.getColor();
                        rgb_fill_color = (color.getRed() << 16) + (color.getGreen() << 8) + color.getBlue();
                    }

                    // With no outline the line takes the fill color, so any edge the helper
                    // strokes blends into the fill.
                    if (shape_outline == 0) {
                        rgb_line_color = rgb_fill_color;
                    }

                    int offset = 0;

                    // The properties flags must contain both bits of 0x80008 and must not be -1.
                    // Since -1 has every bit set it would pass the mask test, and the separate
                    // comparison keeps it out.
                    if (null != shapetype.properties &&
                        (shapetype.properties.flags & 0x80008) == 0x80008 &&
                        shapetype.properties != null &&
                        shapetype.properties.flags != -1) {
                        bounds.x = origin.x;
                        bounds.y = origin.y;
                        bounds.width = origin.width;
                        bounds.height = origin.height;
                        int depth;
                        // Depth is a quarter of the shorter side. Corners (0,0) to (400,200) give
                        // extents 400 and 200, so the height branch yields 50.
                        if (Math.abs(bounds.width - bounds.x) <= Math.abs(bounds.height - bounds.y)) {
                            depth = (bounds.width - bounds.x) / 4;
                        } else {
                            depth = (bounds.height - bounds.y) / 4;
                        }
                        // The cube's result is not stored, so this branch returns 0.
                        drawCube(gc, bounds, depth, rgb_fill_color, rgb_line_color, style, line_width, stream);
                    } else {
                        // On the raster path a shape with neither a solid fill nor an outline
                        // draws nothing and returns 0.
                        if (!is_vector) {
                            if (image_fill != 0) {
                                retcode = drawRectangle(gc, origin,
                                    rgb_fill_color, rgb_line_color,
                                    style, line_width);
                            } else if (shape_outline != 0) {
                                retcode = drawRectangleOutline(gc, origin,
                                    rgb_line_color,
                                    style, line_width);
                            }
                        } else {
                            // Line and fill color records are written before the filled rectangle
                            // record. The rectangle's own result is discarded, so retcode reflects
                            // the fill color call.
                            if (image_fill != 0) {
                                docext.snbd_add_linecolor(stream, toBgr(rgb_line_color));
                                retcode = docext.snbd_add_fillcolor(stream, toBgr(rgb_fill_color));
                                addRectangle(stream, origin.x, origin.y,
                                    (origin.width - origin.x),
                                    (origin.height - origin.y), line_width, true);
                            }
                            // The outline pass writes a second, unfilled rectangle over the same
                            // corners, so a shape that is both filled and outlined yields two
                            // rectangle records.
                            if (shape_outline != 0) {
                                retcode = docext.snbd_add_linecolor(stream, toBgr(rgb_line_color));
                                addRectangle(stream, origin.x, origin.y,
                                    (origin.width - origin.x),
                                    (origin.height - origin.y), line_width, false);
                            }
                        }
                    }
                }

                break;

            /*===========================================================================*/
            /* Round Rectangle. */
            /*===========================================================================*/
            case 2: {
                int radius;
                // The radius scales against the shorter side or defaults to a sixth of it. Corners
                // (0,0) to (300,120) give 120 / 6 = 20, and adj 2700 gives 2700 * 120 / 21600 =
                // 15.
                if (adj != -1) {
                    if (Math.abs(origin.width - origin.x) <= Math.abs(origin.height - origin.y)) {
                        radius = adj * (origin.width - origin.x) / 21600;
                    } else {
                        radius = adj * (origin.height - origin.y) / 21600;
                    }
                } else if (Math.abs(origin.width - origin.x) <= Math.abs(origin.height - origin.y)) {
                    radius = (origin.width - origin.x) / 6;
                } else {
                    radius = (origin.height - origin.y) / 6;
                }

                if (shape_outline == 0) {
                    rgb_line_color = rgb_fill_color;
                }
                if (!is_vector) {
                    retcode = drawRoundedRect(gc, origin, radius,
                        rgb_fill_color, rgb_line_color,
                        style, line_width, shape_rotation);
                } else {
                    // With a non-zero rotation a filled round rectangle with last argument 1 is
                    // written first. The record after it is always written, with -1 in the fill
                    // slot and 0 as the last argument, and only its result is kept.
                    if (0 != shape_rotation) {
                        docext.snbd_add_roundrectangle(stream, (float) toPoints(origin.x, stream.getXdpi()),
                                (float) toPoints(origin.y, stream.getXdpi()),
                                (float) toPoints(origin.width - origin.x, stream.getXdpi()),
                                (float) toPoints(origin.height - origin.y, stream.getXdpi()),
                                (float) toPoints(radius, stream.getXdpi()),
                            toBgr(rgb_fill_color),
                            toBgr(rgb_line_color),
                            style, (float) toPoints(line_width, stream.getXdpi()), 1);
                    }

                    retcode = docext.snbd_add_roundrectangle(stream, (float) toPoints(origin.x, stream.getXdpi()),
                            (float) toPoints(origin.y, stream.getXdpi()), (float) toPoints(origin.width - origin.x, stream.getXdpi()),
                            (float) toPoints((origin.height - origin.y), stream.getXdpi()), (float) toPoints(radius, stream.getXdpi()),
                        -1, toBgr(rgb_line_color),
                        style, (float) toPoints(line_width, stream.getXdpi()), 0);
                }
                break;
            }

            case 3:
                // Only the horizontal edges are ordered so that left is not greater than right.
                // The vertical pair is copied unchanged.
                if (origin.x > origin.width) {
                    bounds.x = origin.width;
                    bounds.width = origin.x;
                } else {
                    bounds.x = origin.x;
                    bounds.width = origin.width;
                }

                bounds.y = origin.y;
                bounds.height = origin.height;
                if (!is_vector) {
                    // drawEllipse is chosen only for a non-zero rotation with transparency above
                    // 0.99. Every other raster ellipse goes through drawTranslucentEllipse, which
                    // also receives the transparency and the stream.
                    if (shape_rotation != 0 && transparency > 0.99) {
                        retcode = drawEllipse(gc, bounds, rgb_fill_color,
                            rgb_line_color,
                            style, line_width);
                    } else {
                        retcode = drawTranslucentEllipse(gc, bounds,
                            rgb_fill_color, rgb_line_color, transparency,
                            style, line_width, stream);
                    }
                } else {
                    // The vector ellipse gets its width and height as differences of the ordered
                    // corners. Its last argument is true only for a positive rotation, so a
                    // negative one writes it the same way as zero.
                    addEllipse(stream, bounds.x, bounds.y, (bounds.width - bounds.x),
                        (bounds.height - bounds.y), rgb_fill_color, rgb_line_color,
                        line_width, (shape_rotation > 0));
                }
                break;

            case 4:
                // Receives the whole style instead of the reduced colors and width, and ignores
                // the outline rule applied to other shapes.
                retcode = drawDiamond(gc, origin, shapetype, stream);
                break;

            case 5: {
                int offset;
                // Unlike the rounded rectangle, this offset is measured against the longer side.
                // With no adjustment it is half that side, so a 400 by 100 box gives 200.
                if (adj != -1) {
                    if (Math.abs(origin.width - origin.x) >= Math.abs(origin.height - origin.y)) {
                        offset = adj * (origin.width - origin.x) / 21600;
                    } else {
                        offset = adj * (origin.height - origin.y) / 21600;
                    }
                } else if (Math.abs(origin.width - origin.x) >= Math.abs(origin.height - origin.y)) {
                    offset = (origin.width - origin.x) / 2;
                } else {
                    offset = (origin.height - origin.y) / 2;
                }
                if (shape_outline == 0) {
                    rgb_line_color = rgb_fill_color;
                }
                retcode = drawTriangle(gc, origin, offset,
                    rgb_fill_color, rgb_line_color,
                    style, line_width, shape_rotation, stream);
                break;
            }

            case 6:
                if (shape_outline == 0) {
                    rgb_line_color = rgb_fill_color;
                }
                // Passes a fixed offset of 0 instead of one derived from an adjustment.
                retcode = drawTriangle(gc, origin, 0,
                    rgb_fill_color, rgb_line_color,
                    style, line_width, shape_rotation, stream);
                break;

            case 7: {
                int offset;
                if (adj != -1) {
                    if (Math.abs(origin.width - origin.x) >= Math.abs(origin.height - origin.y)) {
                        offset = adj * (origin.width - origin.x) / 21600;
                    } else {
                        offset = adj * (origin.height - origin.y) / 21600;
                    }
                } else if (Math.abs(origin.width - origin.x) >= Math.abs(origin.height - origin.y)) {
                    offset = (origin.width - origin.x) / 2;
                } else {
                    offset = (origin.height - origin.y) / 2;
                }
                if (shape_outline == 0) {
                    rgb_line_color = rgb_fill_color;
                }
                // Only half the computed offset reaches the helper. A 400 by 100 box with no
                // adjustment computes 200 and passes 100.
                retcode = drawParallelogram(gc, origin, offset / 2,
                    rgb_fill_color, rgb_line_color,
                    style, line_width, shape_rotation,
                    stream);
                break;
            }

            case 8: {
                int offset;
                // The trapezoid offset defaults to a quarter of the longer side. Case 100 repeats
                // the same sizing and call.
                if (adj != -1) {
                    if (Math.abs(origin.width - origin.x) >= Math.abs(origin.height - origin.y)) {
                        offset = adj * (origin.width - origin.x) / 21600;
                    } else {
                        offset = adj * (origin.height - origin.y) / 21600;
                    }
                } else if (Math.abs(origin.width - origin.x) >= Math.abs(origin.height - origin.y)) {
                    offset = (origin.width - origin.x) / 4;
                } else {
                    offset = (origin.height - origin.y) / 4;
                }
                if (shape_outline == 0) {
                    rgb_line_color = rgb_fill_color;
                }
                retcode = drawTrapezoid(gc, origin, offset,
                    rgb_fill_color, rgb_line_color,
                    style, line_width, shape_rotation,
                    stream);
                break;
            }

            case 9: {
                int offset;
                // The hexagon offset also uses the longer side, defaulting to a quarter of it.
                if (adj != -1) {
                    if (Math.abs(origin.width - origin.x) >= Math.abs(origin.height - origin.y)) {
                        offset = adj * (origin.width - origin.x) / 21600;
                    } else {
                        offset = adj * (origin.height - origin.y) / 21600;
                    }
                } else if (Math.abs(origin.width - origin.x) >= Math.abs(origin.height - origin.y)) {
                    offset = (origin.width - origin.x) / 4;
                } else {
                    offset = (origin.height - origin.y) / 4;
                }
                // No outline rule is applied here, so a shape without an outline still strokes in
                // the style's line color.
                retcode = drawHexagon(gc, origin, offset,
                    rgb_fill_color, rgb_line_color,
                    style, line_width, stream);
                break;
            }

            case 10: {
                int offset;
                // The octagon offset uses the shorter side. Its default, side / (2 + √2), is the
                // corner cut of a regular octagon inside a square, so a 341-unit side gives 341 /
                // 3.414 ≈ 99.9, truncated to 99.
                if (adj != -1) {
                    if (Math.abs(origin.width - origin.x) <= Math.abs(origin.height - origin.y)) {
                        offset = adj * (origin.width - origin.x) / 21600;
                    } else {
                        offset = adj * (origin.height - origin.y) / 21600;
                    }
                } else if (Math.abs(origin.width - origin.x) <= Math.abs(origin.height - origin.y)) {
                    offset = (int) ((float) (origin.width - origin.x) /
                        (2.0 + Math.sqrt(2.0)));
                } else {
                    offset = (int) ((float) (origin.height - origin.y) /
                        (2.0 + Math.sqrt(2.0)));
                }
                retcode = drawOctagon(gc, origin, offset,
                    rgb_fill_color, rgb_line_color,
                    style, line_width, stream);
                break;
            }

            case 11: {
                int offset;
                // The plus shape's offset defaults to a quarter of the shorter side.
                if (adj != -1) {
                    if (Math.abs(origin.width - origin.x) <= Math.abs(origin.height - origin.y)) {
                        offset = adj * (origin.width - origin.x) / 21600;
                    } else {
                        offset = adj * (origin.height - origin.y) / 21600;
                    }
                } else if (Math.abs(origin.width - origin.x) <= Math.abs(origin.height - origin.y)) {
                    offset = (origin.width - origin.x) / 4;
                } else {
                    offset = (origin.height - origin.y) / 4;
                }
                retcode = drawPlus(gc, origin, offset, rgb_fill_color, rgb_line_color,
                    style, line_width, stream);
                break;
            }

            case 12:
                if (shape_outline == 0) {
                    rgb_line_color = rgb_fill_color;
                }
                // The star takes no size argument; only colors, style, width and rotation are
                // passed.
                retcode = drawStar(gc, origin, rgb_fill_color, rgb_line_color,
                    style, line_width, shape_rotation, stream);
                break;

            case 13: {
                bounds.x = origin.x;
                bounds.y = origin.y;
                bounds.width = origin.width;
                bounds.height = origin.height;
                int offset;
                int offset2;
                // For 90 and 270 the first adjustment scales against the height and the second
                // against the width. Other angles do the opposite, with the first offset
                // defaulting to three quarters of the width and the second to a quarter of the
                // height.
                if ((int) center_angle != 90 && (int) center_angle != 270) {
                    if (adj != -1) {
                        offset = adj * (bounds.width - bounds.x) / 21600;
                    } else {
                        offset = (bounds.width - bounds.x) * 3 / 4;
                    }
                    if (adj2 != -1) {
                        offset2 = adj2 * (bounds.height - bounds.y) / 21600;
                    } else {
                        offset2 = (bounds.height - bounds.y) / 4;
                    }
                } else {
                    if (adj != -1) {
                        offset = adj * (bounds.height - bounds.y) / 21600;
                    } else {
                        offset = (bounds.height - bounds.y) / 4;
                    }
                    if (adj2 != -1) {
                        offset2 = adj2 * (bounds.width - bounds.x) / 21600;
                    } else {
                        offset2 = (bounds.width - bounds.x) / 4;
                    }
                }
                if (shape_outline == 0) {
                    rgb_line_color = rgb_fill_color;
                }
                // The down and left variants receive the offset mirrored across the box. For a
                // (0,0)-(200,400) box at 90 with no adjustment the offset is 100, so drawDownArrow
                // gets 400 - 0 - 100 = 300.
                if ((int) center_angle == 90) {
                    retcode = drawDownArrow(gc, bounds, bounds.height - bounds.y - offset, offset2,
                        rgb_fill_color, rgb_line_color, style, line_width, shape_rotation, stream);
                } else if ((int) center_angle == 270) {
                    retcode = drawUpArrow(gc, bounds, offset, offset2,
                        rgb_fill_color, rgb_line_color, style, line_width, shape_rotation, stream);
                } else if ((int) center_angle == 180) {
                    retcode = drawLeftArrow(gc, bounds, bounds.width - bounds.x - offset, offset2,
                        rgb_fill_color, rgb_line_color, style, line_width, shape_rotation, stream);
                } else {
                    retcode = drawRightArrow(gc, bounds, offset, offset2,
                        rgb_fill_color, rgb_line_color, style, line_width, shape_rotation, stream);
                }
                break;
            }

            case 15:
                // The fixed ratio 0.1915 is taken of the width, so a 400-unit width gives 76.6,
                // truncated to 76. Colors and width come from the style inside the helper's
                // arguments.
                retcode = drawHomePlate(gc, origin, shapetype, (int) (0.1915 * (origin.width - origin.x)), stream);
                break;

            case 16: {
                int offset;
                if (adj != -1) {
                    if (Math.abs(origin.width - origin.x) <= Math.abs(origin.height - origin.y)) {
                        offset = adj * (origin.width - origin.x) / 21600;
                    } else {
                        offset = adj * (origin.height - origin.y) / 21600;
                    }
                } else if (Math.abs(origin.width - origin.x) <= Math.abs(origin.height - origin.y)) {
                    offset = (origin.width - origin.x) / 6;
                } else {
                    offset = (origin.height - origin.y) / 6;
                }
                // The cube uses the shorter side and defaults to a sixth of it, whereas the
                // rectangle case's cube variant passes a quarter.
                retcode = drawCube(gc, origin, offset,
                    rgb_fill_color, rgb_line_color,
                    style, line_width, stream);
                break;
            }

            case 18: {
                int offset;
                if (adj != -1) {
                    // Seal sizes scale only against the width and default to an eighth of it, and
                    // this case passes 8 as the count argument.
                    offset = adj * (origin.width - origin.x) / 21600;
                } else {
                    offset = (origin.width - origin.x) / 8;
                }
                retcode = drawSeal(gc, origin, 8, offset,
                    rgb_fill_color, rgb_line_color,
                    style, line_width, shape_rotation,
                    stream);
                break;
            }

            case 19: {
                // Angles are stored as 16.16 fixed point values.
                float start_angle;
                // The high 16 bits, cast to short so they keep their sign, give whole degrees, and
                // the low 16 bits add a fraction of 65535. So 0x005A0000 gives 90.0 and 0xFFA60000
                // gives -90.0, while the defaults are a -90 start and a zero sweep.
                if (adj != -1) {
                    start_angle = (short) (adj >> 16 & 0xFFFF) + (adj & 0xFFFF) / 65535.0F;
                } else {
                    start_angle = -90.0F;
                }
                float sweep_angle;
                if (adj2 != -1) {
                    sweep_angle = (short) (adj2 >> 16 & 0xFFFF) + (adj2 & 0xFFFF) / 65535.0F;
                } else {
                    sweep_angle = 0.0F;
                }
                // All four fields start at -1. x and y stay there, and width and height keep -1
                // when the geometry reports -1, so drawArc sees the same marker for an unset
                // extent.
                size.x = -1;
                size.y = -1;
                size.width = -1;
                size.height = -1;
                size.width = shapetype.geometry.extentX;
                size.height = shapetype.geometry.extentY;

                // A set extent scales against 21600, so extentX 10800 on a 400-wide box gives 200.
                if (size.width != -1) {
                    size.width = size.width * (origin.width - origin.x) / 21600;
                }

                if (size.height != -1) {
                    size.height = size.height * (origin.height - origin.y) / 21600;
                }

                retcode = drawArc(gc, origin, size,
                    start_angle, sweep_angle,
                    rgb_line_color, style, line_width, stream);
                break;
            }

            case 20:
                bounds.x = origin.x;
                bounds.y = origin.y;
                bounds.width = origin.width;
                bounds.height = origin.height;

                /* following formulae need angle in the range 0 to 360 */
                if (center_angle < 0.0F) {
                    // Only one turn is added, so an angle below -360 stays negative and falls
                    // outside both ranges tested next.
                    center_angle += 360.0F;
                }

                // For steep angles the y values are swapped before a 90-degree rotate, and the
                // full rotation below is applied on top. Angles from 45 up to but not including
                // 135, and from 225 up to but not including 315, take this path, so 100 qualifies
                // and 135 does not.
                if (center_angle >= 45.0F && center_angle < 135.0F
                    || center_angle >= 225.0F && center_angle < 315.0F) {
                    int y = bounds.y;
                    bounds.y = bounds.height;
                    bounds.height = y;
                    rotate(bounds, bounds, 90);
                }

                /* rotate to given center_angle */
                if (Math.abs(center_angle) > 0.01) {
                    // Rotations within 0.01 degree of zero are skipped, and the angle is truncated
                    // to whole degrees for rotate.
                    rotate(bounds, bounds, (int) center_angle);
                }

                /* flip horizontally */
                if (shapetype.flipH != 0) {
                    // Each flip swaps one coordinate between the two corners, which mirrors the
                    // line's endpoints within the same box.
                    int x = bounds.x;
                    bounds.x = bounds.width;
                    bounds.width = x;
                }

                /* flip vertically */
                if (shapetype.flipV != 0) {
                    int y = bounds.y;
                    bounds.y = bounds.height;
                    bounds.height = y;
                }

                // The line helper receives the full line style, so its arrow fields travel with
                // it.
                retcode = drawLine(gc, bounds, shapetype.line, stream);
                break;

            case 21: {
                int offset;
                if (adj != -1) {
                    if (Math.abs(origin.width - origin.x) <= Math.abs(origin.height - origin.y)) {
                        offset = adj * (origin.width - origin.x) / 21600;
                    } else {
                        offset = adj * (origin.height - origin.y) / 21600;
                    }
                } else if (Math.abs(origin.width - origin.x) <= Math.abs(origin.height - origin.y)) {
                    offset = (origin.width - origin.x) / 6;
                } else {
                    offset = (origin.height - origin.y) / 6;
                }
                retcode = drawPlaque(gc, origin, offset,
                    rgb_fill_color, rgb_line_color,
                    style, line_width, stream);
                break;
            }

            case 22: {
                int offset;
                if (adj != -1) {
                    offset = adj * (origin.height - origin.y) / 21600;
                } else {
                    offset = (origin.height - origin.y) / 6;
                }
                if (shape_outline == 0) {
                    rgb_line_color = rgb_fill_color;
                }
                retcode = drawCan(gc, origin, offset,
                    rgb_fill_color, rgb_line_color,
                    style, line_width, shape_rotation,
                    stream);
                break;
            }

            case 23: {
                int offset;
                if (adj != -1) {
                    offset = adj * (origin.width - origin.x) / 21600;
                } else {
                    offset = (origin.height - origin.y) / 4;
                }
                retcode = drawDonut(gc, origin, offset,
                    rgb_fill_color, rgb_line_color,
                    style, line_width, stream);
                break;
            }

            case 32:
                /* rotate to given center_angle */
                if (Math.abs(center_angle) > 0.01) {
                    // origin is passed as both source and target of rotate and is not copied
                    // first, so whatever rotate writes lands in the caller's Rectangle.
                    rotate(origin, origin, (int) center_angle);
                }
                retcode = drawLine(gc, origin, shapetype.line, stream);
                break;

            case 33: {
                int offset = 0;
                int arrow_mode;
                // arrow_mode is 3 with arrows at both ends, 2 with an end arrow only, and 1
                // otherwise, which includes a start arrow alone.
                if (shapetype.line.startArrow > 0 && shapetype.line.endArrow > 0) {
                    arrow_mode = 3;
                } else if (shapetype.line.endArrow > 0) {
                    arrow_mode = 2;
                } else {
                    arrow_mode = 1;
                }

                int radius;
                // The elbow position defaults to half of the longer side.
                if (adj != -1) {
                    if (Math.abs(origin.width - origin.x) >= Math.abs(origin.height - origin.y)) {
                        radius = adj * (origin.width - origin.x) / 21600;
                    } else {
                        radius = adj * (origin.height - origin.y) / 21600;
                    }
                } else if (Math.abs(origin.width - origin.x) >= Math.abs(origin.height - origin.y)) {
                    radius = (origin.width - origin.x) / 2;
                } else {
                    radius = (origin.height - origin.y) / 2;
                }
                retcode = drawElbowConnector(gc, origin, radius,
                    rgb_line_color, style, line_width, arrow_mode,
                    (int) center_angle, stream);
                break;
            }

            case 34: {
                bounds.x = origin.x;
                bounds.y = origin.y;
                bounds.width = origin.width;
                bounds.height = origin.height;

                // Right angles are expressed by swapping corners: 90 exchanges the x values, 180
                // exchanges both pairs, and 270 exchanges the y values. Any other angle, such as
                // 45, leaves the box unchanged.
                switch ((int) center_angle) {
                    case 90:
                        {
                            int x = bounds.x;
                            bounds.x = bounds.width;
                            bounds.width = x;
                            break;
                        }
                    case 180:
                        {
                            int x = bounds.x;
                            int y = bounds.y;
                            bounds.x = bounds.width;
                            bounds.y = bounds.height;
                            bounds.width = x;
                            bounds.height = y;
                            break;
                        }
                    case 270:
                        {
                            int y = bounds.y;
                            bounds.y = bounds.height;
                            bounds.height = y;
                            break;
                        }
                    default:
                        break;
                }
                int offset = 0;
                if (shapetype.line.startArrow > 0) {
                    int arrow_mode = 1;
                }
                int arrow_mode;
                // Only the end arrow affects the mode, giving 3 with an end arrow and 4 without.
                // Cases 35 and 36 repeat this block unchanged.
                if (shapetype.line.endArrow > 0) {
                    arrow_mode = 3;
                } else {
                    arrow_mode = 4;
                }

                int radius;
                // The radius is measured on the reordered box and defaults to half the longer
                // side. Swapped corners keep the same absolute extents but change the signs of the
                // differences.
                if (adj != -1) {
                    if (Math.abs(bounds.width - bounds.x) >= Math.abs(bounds.height - bounds.y)) {
                        radius = adj * (bounds.width - bounds.x) / 21600;
                    } else {
                        radius = adj * (bounds.height - bounds.y) / 21600;
                    }
                } else if (Math.abs(bounds.width - bounds.x) >= Math.abs(bounds.height - bounds.y)) {
                    radius = (bounds.width - bounds.x) / 2;
                } else {
                    radius = (bounds.height - bounds.y) / 2;
                }
                retcode = drawBentConnector(gc, bounds, radius, rgb_line_color,
                    style, line_width, arrow_mode, stream);
                break;
            }

            case 35: {
                bounds.x = origin.x;
                bounds.y = origin.y;
                bounds.width = origin.width;
                bounds.height = origin.height;

                // Same corner swaps as the previous connector case.
                switch ((int) center_angle) {
                    case 90:
                        {
                            int x = bounds.x;
                            bounds.x = bounds.width;
                            bounds.width = x;
                            break;
                        }
                    case 180:
                        {
                            int x = bounds.x;
                            int y = bounds.y;
                            bounds.x = bounds.width;
                            bounds.y = bounds.height;
                            bounds.width = x;
                            bounds.height = y;
                            break;
                        }
                    case 270:
                        {
                            int y = bounds.y;
                            bounds.y = bounds.height;
                            bounds.height = y;
                            break;
                        }
                    default:
                        break;
                }
                int offset = 0;
                if (shapetype.line.startArrow > 0) {
                    int arrow_mode = 1;
                }
                int arrow_mode;
                if (shapetype.line.endArrow > 0) {
                    arrow_mode = 3;
                } else {
                    arrow_mode = 4;
                }

                int radius;
                if (adj != -1) {
                    if (Math.abs(bounds.width - bounds.x) >= Math.abs(bounds.height - bounds.y)) {
                        radius = adj * (bounds.width - bounds.x) / 21600;
                    } else {
                        radius = adj * (bounds.height - bounds.y) / 21600;
                    }
                } else if (Math.abs(bounds.width - bounds.x) >= Math.abs(bounds.height - bounds.y)) {
                    radius = (bounds.width - bounds.x) / 2;
                } else {
                    radius = (bounds.height - bounds.y) / 2;
                }
                retcode = drawBentConnector(gc, bounds, radius, rgb_line_color,
                    style, line_width, arrow_mode, stream);
                break;
            }

            case 36: {
                bounds.x = origin.x;
                bounds.y = origin.y;
                bounds.width = origin.width;
                bounds.height = origin.height;

                // Same corner swaps as the two connector cases above.
                switch ((int) center_angle) {
                    case 90:
                        {
                            int x = bounds.x;
                            bounds.x = bounds.width;
                            bounds.width = x;
                            break;
                        }
                    case 180:
                        {
                            int x = bounds.x;
                            int y = bounds.y;
                            bounds.x = bounds.width;
                            bounds.y = bounds.height;
                            bounds.width = x;
                            bounds.height = y;
                            break;
                        }
                    case 270:
                        {
                            int y = bounds.y;
                            bounds.y = bounds.height;
                            bounds.height = y;
                            break;
                        }
                    default:
                        break;
                }
                int offset = 0;
                if (shapetype.line.startArrow > 0) {
                    int arrow_mode = 1;
                }
                int arrow_mode;
                if (shapetype.line.endArrow > 0) {
                    arrow_mode = 3;
                } else {
                    arrow_mode = 4;
                }

                int radius;
                if (adj != -1) {
                    if (Math.abs(bounds.width - bounds.x) >= Math.abs(bounds.height - bounds.y)) {
                        radius = adj * (bounds.width - bounds.x) / 21600;
                    } else {
                        radius = adj * (bounds.height - bounds.y) / 21600;
                    }
                } else if (Math.abs(bounds.width - bounds.x) >= Math.abs(bounds.height - bounds.y)) {
                    radius = (bounds.width - bounds.x) / 2;
                } else {
                    radius = (bounds.height - bounds.y) / 2;
                }
                retcode = drawBentConnector(gc, bounds, radius, rgb_line_color,
                    style, line_width, arrow_mode, stream);
                break;
            }

            case 38: {
                int offset;
                if (adj != -1) {
                    if (Math.abs(origin.width - origin.x) >= Math.abs(origin.height - origin.y)) {
                        offset = adj * (origin.width - origin.x) / 21600;
                    } else {
                        offset = adj * (origin.height - origin.y) / 21600;
                    }
                } else if (Math.abs(origin.width - origin.x) >= Math.abs(origin.height - origin.y)) {
                    offset = (origin.width - origin.x) / 2;
                } else {
                    offset = (origin.height - origin.y) / 2;
                }
                // adj2 and adj3 are passed through raw, while the first adjustment becomes an
                // offset measured against the longer side.
                retcode = drawCurvedConnector(gc, origin, offset, adj2, adj3,
                    rgb_line_color, style, line_width, connector_flags, stream);
                break;
            }

            case 55:
                // Uses the same fixed 0.1915 width ratio as case 15 and also hands over the whole
                // style.
                retcode = drawChevron(gc, origin, shapetype, (int) (0.1915 * (origin.width - origin.x)), stream);
                break;

            case 56:
                retcode = drawPentagon(gc, origin, rgb_fill_color, rgb_line_color,
                    style, line_width, stream);
                break;

            case 57: {
                int offset;
                // The adjustment scales by the width, but the default is a quarter of the height.
                if (adj != -1) {
                    offset = adj * (origin.width - origin.x) / 21600;
                } else {
                    offset = (origin.height - origin.y) / 4;
                }
                retcode = drawNoSmoking(gc, origin, offset,
                    rgb_fill_color, rgb_line_color,
                    style, line_width, stream);
                break;
            }

            case 58: {
                int offset;
                if (adj != -1) {
                    offset = adj * (origin.width - origin.x) / 21600;
                } else {
                    offset = (origin.width - origin.x) / 8;
                }
                retcode = drawSeal(gc, origin, 8, offset,
                    rgb_fill_color, rgb_line_color,
                    style, line_width, shape_rotation,
                    stream);
                break;
            }

            case 59: {
                int offset;
                if (adj != -1) {
                    offset = adj * (origin.width - origin.x) / 21600;
                } else {
                    offset = (origin.width - origin.x) / 8;
                }
                // Same sizing as case 58, with 16 as the count; case 60 passes 32 and case 92
                // passes 24.
                retcode = drawSeal(gc, origin, 16, offset,
                    rgb_fill_color, rgb_line_color,
                    style, line_width, shape_rotation,
                    stream);
                break;
            }

            case 60: {
                int offset;
                if (adj != -1) {
                    offset = adj * (origin.width - origin.x) / 21600;
                } else {
                    offset = (origin.width - origin.x) / 8;
                }
                retcode = drawSeal(gc, origin, 32, offset,
                    rgb_fill_color, rgb_line_color,
                    style, line_width, shape_rotation,
                    stream);
                break;
            }

            case 61:
                // The callout receives the whole style, not the reduced colors.
                retcode = drawRectCallout(gc, origin, shapetype, stream);
                break;

            case 65: {
                int offset;
                // The folded corner defaults to an eighth of the longer side.
                if (adj != -1) {
                    if (Math.abs(origin.width - origin.x) >= Math.abs(origin.height - origin.y)) {
                        offset = adj * (origin.width - origin.x) / 21600;
                    } else {
                        offset = adj * (origin.height - origin.y) / 21600;
                    }
                } else if (Math.abs(origin.width - origin.x) >= Math.abs(origin.height - origin.y)) {
                    offset = (origin.width - origin.x) / 8;
                } else {
                    offset = (origin.height - origin.y) / 8;
                }
                retcode = drawFoldedCorner(gc, origin, offset, rgb_fill_color, rgb_line_color,
                    style, line_width, stream);
                break;
            }

            case 66: {
                int offset;
                int offset2;
                // Mirrors case 13's angle mapping: 90 draws an up arrow, 270 a down arrow, 180 a
                // right arrow, and other angles a left arrow. Both offsets default to a quarter of
                // their extent.
                if ((int) center_angle != 90 && (int) center_angle != 270) {
                    if (adj != -1) {
                        offset = adj * (origin.width - origin.x) / 21600;
                    } else {
                        offset = (origin.width - origin.x) / 4;
                    }
                    if (adj2 != -1) {
                        offset2 = adj2 * (origin.height - origin.y) / 21600;
                    } else {
                        offset2 = (origin.height - origin.y) / 4;
                    }
                } else {
                    if (adj != -1) {
                        offset = adj * (origin.height - origin.y) / 21600;
                    } else {
                        offset = (origin.height - origin.y) / 4;
                    }
                    if (adj2 != -1) {
                        offset2 = adj2 * (origin.width - origin.x) / 21600;
                    } else {
                        offset2 = (origin.width - origin.x) / 4;
                    }
                }
                if (shape_outline == 0) {
                    rgb_line_color = rgb_fill_color;
                }
                if ((int) center_angle == 90) {
                    retcode = drawUpArrow(gc, origin, offset, offset2,
                        rgb_fill_color, rgb_line_color, style, line_width, shape_rotation, stream);
                } else if ((int) center_angle == 270) {
                    // The down and right variants again receive the offset mirrored across the
                    // extent.
                    retcode = drawDownArrow(gc, origin, origin.height - origin.y - offset, offset2,
                        rgb_fill_color, rgb_line_color, style, line_width, shape_rotation, stream);
                } else if ((int) center_angle == 180) {
                    retcode = drawRightArrow(gc, origin, origin.width - origin.x - offset, offset2,
                        rgb_fill_color, rgb_line_color, style, line_width, shape_rotation, stream);
                } else {
                    retcode = drawLeftArrow(gc, origin, offset, offset2,
                        rgb_fill_color, rgb_line_color, style, line_width, shape_rotation, stream);
                }
                break;
            }

            case 67: {
                int offset;
                // The down arrow's first offset scales by the height and defaults to three
                // quarters of it, and its second scales by the width with a quarter as default.
                // Case 68 uses a quarter for both.
                if (adj != -1) {
                    offset = adj * (origin.height - origin.y) / 21600;
                } else {
                    offset = (origin.height - origin.y) * 3 / 4;
                }
                int offset2;
                if (adj2 != -1) {
                    offset2 = adj2 * (origin.width - origin.x) / 21600;
                } else {
                    offset2 = (origin.width - origin.x) / 4;
                }
                if (shape_outline == 0) {
                    rgb_line_color = rgb_fill_color;
                }
                retcode = drawDownArrow(gc, origin, offset, offset2,
                    rgb_fill_color, rgb_line_color, style, line_width, shape_rotation, stream);
                break;
            }

            case 68: {
                int offset;
                if (adj != -1) {
                    offset = adj * (origin.height - origin.y) / 21600;
                } else {
                    offset = (origin.height - origin.y) / 4;
                }
                int offset2;
                if (adj2 != -1) {
                    offset2 = adj2 * (origin.width - origin.x) / 21600;
                } else {
                    offset2 = (origin.width - origin.x) / 4;
                }
                if (shape_outline == 0) {
                    rgb_line_color = rgb_fill_color;
                }
                retcode = drawUpArrow(gc, origin, offset, offset2,
                    rgb_fill_color, rgb_line_color, style, line_width, shape_rotation, stream);
                break;
            }

            case 71: {
                int offset;
                if (adj != -1) {
                    offset = adj * (origin.width - origin.x) / 21600;
                } else {
                    offset = (origin.width - origin.x) / 8;
                }
                // Cases 71 and 72 draw the same 12-count seal with identical sizing.
                retcode = drawSeal(gc, origin, 12, offset,
                    rgb_fill_color, rgb_line_color,
                    style, line_width, shape_rotation,
                    stream);
                break;
            }

            case 72: {
                int offset;
                if (adj != -1) {
                    offset = adj * (origin.width - origin.x) / 21600;
                } else {
                    offset = (origin.width - origin.x) / 8;
                }
                retcode = drawSeal(gc, origin, 12, offset,
                    rgb_fill_color, rgb_line_color,
                    style, line_width, shape_rotation,
                    stream);
                break;
            }

            case 73:
                // These shapes take no size argument, only colors, style and width.
                retcode = drawLightningBolt(gc, origin, rgb_fill_color, rgb_line_color,
                    style, line_width, stream);
                break;

            case 74:
                retcode = drawHeart(gc, origin, rgb_fill_color, rgb_line_color,
                    style, line_width, shape_rotation, stream);
                break;

            case 75:
                // Type 75 draws nothing and returns 0, unlike an unknown type, which returns -1.
                break;

            case 84: {
                int offset;
                if (adj != -1) {
                    if (Math.abs(origin.width - origin.x) <= Math.abs(origin.height - origin.y)) {
                        offset = adj * (origin.width - origin.x) / 21600;
                    } else {
                        offset = adj * (origin.height - origin.y) / 21600;
                    }
                } else if (Math.abs(origin.width - origin.x) <= Math.abs(origin.height - origin.y)) {
                    offset = (origin.width - origin.x) / 6;
                } else {
                    offset = (origin.height - origin.y) / 6;
                }
                retcode = drawBevel(gc, origin, offset,
                    rgb_fill_color, rgb_line_color,
                    style, line_width, stream);
                break;
            }

            case 85: {
                int offset;
                // Brackets scale by the height and default to a twelfth of it. Case 85 passes 1
                // and case 86 passes 2 as the integer after the offset.
                if (adj != -1) {
                    offset = adj * (origin.height - origin.y) / 21600;
                } else {
                    offset = (origin.height - origin.y) / 12;
                }
                retcode = drawBracket(gc, origin, offset, 1,
                    rgb_line_color, style, line_width, stream);
                break;
            }

            case 86: {
                int offset;
                if (adj != -1) {
                    offset = adj * (origin.height - origin.y) / 21600;
                } else {
                    offset = (origin.height - origin.y) / 12;
                }
                retcode = drawBracket(gc, origin, offset, 2,
                    rgb_line_color, style, line_width, stream);
                break;
            }

            case 87:
                /* following formulae need angle in the range 0 to 360 */
                if (center_angle > 360.0F || center_angle < -360.0F) {
                    // Out-of-range angles are reduced with an int remainder, which keeps the sign
                    // and drops the fraction. For example -405 becomes -45, and adding 360 then
                    // gives 315, which falls in the first branch below.
                    center_angle = (int) center_angle % 360;
                }

                if (center_angle < 0.0F) {
                    center_angle += 360.0F;
                }

                // Angles near 0 and 180 scale against the height, with defaults of a twelfth and a
                // half; the two steep ranges scale against the width. The integer passed to
                // drawBrace is 1, 0, 2 or 3 by range, so 180 gets 0.
                if (center_angle <= 45.0F && center_angle >= -45.0F || center_angle >= 315.0F) {
                    int lArcAdjust;
                    if (adj != -1) {
                        lArcAdjust = adj * (origin.height - origin.y) / 21600;
                    } else {
                        lArcAdjust = (origin.height - origin.y) / 12;
                    }
                    int lCenterAdjust;
                    if (adj2 != -1) {
                        lCenterAdjust = adj2 * (origin.height - origin.y) / 21600;
                    } else {
                        lCenterAdjust = (origin.height - origin.y) / 2;
                    }
                    retcode = drawBrace(gc, origin,
                        lArcAdjust, lCenterAdjust, 1, rgb_line_color,
                        style, line_width, stream);
                } else if (center_angle <= 225.0F && center_angle >= 135.0F) {
                    int lArcAdjust;
                    if (adj != -1) {
                        lArcAdjust = adj * (origin.height - origin.y) / 21600;
                    } else {
                        lArcAdjust = (origin.height - origin.y) / 12;
                    }
                    int lCenterAdjust;
                    if (adj2 != -1) {
                        lCenterAdjust = adj2 * (origin.height - origin.y) / 21600;
                    } else {
                        lCenterAdjust = (origin.height - origin.y) / 2;
                    }
                    retcode = drawBrace(gc, origin,
                        lArcAdjust, lCenterAdjust, 0, rgb_line_color,
                        style, line_width, stream);
                } else if (center_angle < 135.0F && center_angle > 45.0F) {
                    int lArcAdjust;
                    if (adj != -1) {
                        lArcAdjust = adj * (origin.width - origin.x) / 21600;
                    } else {
                        lArcAdjust = (origin.width - origin.x) / 12;
                    }
                    int lCenterAdjust;
                    if (adj2 != -1) {
                        lCenterAdjust = adj2 * (origin.width - origin.x) / 21600;
                    } else {
                        lCenterAdjust = (origin.width - origin.x) / 2;
                    }
                    retcode = drawBrace(gc, origin,
                        lArcAdjust, lCenterAdjust, 2, rgb_line_color,
                        style, line_width, stream);
                } else if (center_angle < 315.0F && center_angle > 225.0F) {
                    int lArcAdjust;
                    if (adj != -1) {
                        lArcAdjust = adj * (origin.width - origin.x) / 21600;
                    } else {
                        lArcAdjust = (origin.width - origin.x) / 12;
                    }
                    int lCenterAdjust;
                    if (adj2 != -1) {
                        lCenterAdjust = adj2 * (origin.width - origin.x) / 21600;
                    } else {
                        lCenterAdjust = (origin.width - origin.x) / 2;
                    }
                    retcode = drawBrace(gc, origin,
                        lArcAdjust, lCenterAdjust, 3, rgb_line_color,
                        style, line_width, stream);
                } else {
                    // After normalization every number lands in one of the four ranges, so this
                    // branch is reached only for NaN, and it passes the raw adjustments.
                    retcode = drawBrace(gc, origin,
                        adj, adj2, 1, rgb_line_color,
                        style, line_width, stream);
                }
                break;

            case 88:
                /* following formulae need angle in the range 0 to 360 */
                if (center_angle > 360.0F || center_angle < -360.0F) {
                    center_angle = (int) center_angle % 360;
                }

                if (center_angle < 0.0F) {
                    center_angle += 360.0F;
                }

                // Uses the same ranges and sizing as case 87 but different integers: 0 near 0, 3
                // from 45 to 135, 1 around 180, and 2 from 225 to 315.
                if (center_angle <= 45.0F && center_angle >= -45.0F || center_angle >= 315.0F) {
                    int lArcAdjust;
                    if (adj != -1) {
                        lArcAdjust = adj * (origin.height - origin.y) / 21600;
                    } else {
                        lArcAdjust = (origin.height - origin.y) / 12;
                    }
                    int lCenterAdjust;
                    if (adj2 != -1) {
                        lCenterAdjust = adj2 * (origin.height - origin.y) / 21600;
                    } else {
                        lCenterAdjust = (origin.height - origin.y) / 2;
                    }
                    retcode = drawBrace(gc, origin,
                        lArcAdjust, lCenterAdjust, 0, rgb_line_color,
                        style, line_width, stream);
                } else if (center_angle < 135.0F && center_angle > 45.0F) {
                    int lArcAdjust;
                    if (adj != -1) {
                        lArcAdjust = adj * (origin.width - origin.x) / 21600;
                    } else {
                        lArcAdjust = (origin.width - origin.x) / 12;
                    }
                    int lCenterAdjust;
                    if (adj2 != -1) {
                        lCenterAdjust = adj2 * (origin.width - origin.x) / 21600;
                    } else {
                        lCenterAdjust = (origin.width - origin.x) / 2;
                    }
                    retcode = drawBrace(gc, origin,
                        lArcAdjust, lCenterAdjust, 3, rgb_line_color,
                        style, line_width, stream);
                } else if (center_angle <= 225.0F && center_angle >= 135.0F) {
                    int lArcAdjust;
                    if (adj != -1) {
                        lArcAdjust = adj * (origin.height - origin.y) / 21600;
                    } else {
                        lArcAdjust = (origin.height - origin.y) / 12;
                    }
                    int lCenterAdjust;
                    if (adj2 != -1) {
                        lCenterAdjust = adj2 * (origin.height - origin.y) / 21600;
                    } else {
                        lCenterAdjust = (origin.height - origin.y) / 2;
                    }
                    retcode = drawBrace(gc, origin,
                        lArcAdjust, lCenterAdjust, 1, rgb_line_color,
                        style, line_width, stream);
                } else if (center_angle < 315.0F && center_angle > 225.0F) {
                    int lArcAdjust;
                    if (adj != -1) {
                        lArcAdjust = adj * (origin.width - origin.x) / 21600;
                    } else {
                        lArcAdjust = (origin.width - origin.x) / 12;
                    }
                    int lCenterAdjust;
                    if (adj2 != -1) {
                        lCenterAdjust = adj2 * (origin.width - origin.x) / 21600;
                    } else {
                        lCenterAdjust = (origin.width - origin.x) / 2;
                    }
                    retcode = drawBrace(gc, origin,
                        lArcAdjust, lCenterAdjust, 2, rgb_line_color,
                        style, line_width, stream);
                } else {
                    retcode = drawBrace(gc, origin,
                        adj, adj2, 0, rgb_line_color,
                        style, line_width, stream);
                }
                break;

            case 92: {
                int offset;
                if (adj != -1) {
                    offset = adj * (origin.width - origin.x) / 21600;
                } else {
                    offset = (origin.width - origin.x) / 8;
                }
                // Same sizing as the other seals, with 24 as the count.
                retcode = drawSeal(gc, origin, 24, offset,
                    rgb_fill_color, rgb_line_color,
                    style, line_width, shape_rotation,
                    stream);
                break;
            }

            case 93: {
                int offset;
                if (adj != -1) {
                    offset = adj * (origin.width - origin.x) / 21600;
                } else {
                    offset = (origin.width - origin.x) * 3 / 4;
                }
                int offset2;
                if (adj2 != -1) {
                    offset2 = adj2 * (origin.height - origin.y) / 21600;
                } else {
                    offset2 = (origin.height - origin.y) / 4;
                }
                // A zero rotation forces a white fill, since (255 << 16) + (255 << 8) + 255 =
                // 0xFFFFFF.
                if (shape_rotation == 0) {
                    Color color = new Color(255, 255, 255);
                    rgb_fill_color = (color.getRed() << 16) + (color.getGreen() << 8) + color.getBlue();
                }
                // Striped and notched arrows use the sizing of case 13's unrotated form: three
                // quarters of the width for the first offset and a quarter of the height for the
                // second.
                retcode = drawStripedRightArrow(gc, origin, offset, offset2,
                    rgb_fill_color, rgb_line_color, style, line_width, shape_rotation, stream);
                break;
            }

            case 94: {
                int offset;
                if (adj != -1) {
                    offset = adj * (origin.width - origin.x) / 21600;
                } else {
                    offset = (origin.width - origin.x) * 3 / 4;
                }
                int offset2;
                if (adj2 != -1) {
                    offset2 = adj2 * (origin.height - origin.y) / 21600;
                } else {
                    offset2 = (origin.height - origin.y) / 4;
                }
                if (shape_rotation == 0) {
                    Color color = new Color(255, 255, 255);
                    rgb_fill_color = (color.getRed() << 16) + (color.getGreen() << 8) + color.getBlue();
                }
                retcode = drawNotchedRightArrow(gc, origin, offset, offset2,
                    rgb_fill_color, rgb_line_color, style, line_width, shape_rotation, stream);
                break;
            }

            case 95: {
                int start_adjust = shapetype.geometry.adjust1;
                int thickness_adjust = shapetype.geometry.adjust2;
                float start_angle;
                // Read the same 16.16 way as the arc, with 180 as the default start. The thickness
                // scales by the width but defaults to a quarter of the height.
                if (start_adjust != -1) {
                    start_angle = (short) (start_adjust >> 16 & 0xFFFF) + (start_adjust & 0xFFFF) / 65535.0F;
                } else {
                    start_angle = 180.0F;
                }
                int thickness;
                if (thickness_adjust != -1) {
                    thickness = thickness_adjust * (origin.width - origin.x) / 21600;
                } else {
                    thickness = (origin.height - origin.y) / 4;
                }
                retcode = drawBlockArc(gc, origin, thickness, start_angle, rgb_fill_color,
                    rgb_line_color, style, line_width, stream);
                break;
            }

            case 96: {
                int offset;
                if (adj != -1) {
                    offset = adj * (origin.height - origin.y) / 21600;
                } else {
                    // The default offset is 0.85 of the height, so a height of 200 gives 170. The
                    // helper receives no stream.
                    offset = (int) (0.85 * (origin.height - origin.y));
                }
                retcode = drawSmiley(gc, origin, offset, rgb_fill_color, rgb_line_color,
                    style, line_width);
                break;
            }

            case 97: {
                int offset;
                // Scrolls ignore the adjustments and always use an eighth of the shorter side.
                if (Math.abs(origin.width - origin.x) <= Math.abs(origin.height - origin.y)) {
                    offset = (origin.width - origin.x) / 8;
                } else {
                    offset = (origin.height - origin.y) / 8;
                }
                retcode = drawVerticalScroll(gc, origin, offset,
                    rgb_fill_color, rgb_line_color,
                    style, line_width, shape_rotation,
                    stream);
                break;
            }

            case 98: {
                int offset;
                if (Math.abs(origin.width - origin.x) <= Math.abs(origin.height - origin.y)) {
                    offset = (origin.width - origin.x) / 8;
                } else {
                    offset = (origin.height - origin.y) / 8;
                }
                // The horizontal scroll receives no stream argument, unlike the vertical one.
                retcode = drawHorizontalScroll(gc, origin, offset, rgb_fill_color,
                    rgb_line_color, style, line_width, shape_rotation);
                break;
            }

            case 100: {
                int offset;
                if (adj != -1) {
                    if (Math.abs(origin.width - origin.x) >= Math.abs(origin.height - origin.y)) {
                        offset = adj * (origin.width - origin.x) / 21600;
                    } else {
                        offset = adj * (origin.height - origin.y) / 21600;
                    }
                } else if (Math.abs(origin.width - origin.x) >= Math.abs(origin.height - origin.y)) {
                    offset = (origin.width - origin.x) / 4;
                } else {
                    offset = (origin.height - origin.y) / 4;
                }
                if (shape_outline == 0) {
                    rgb_line_color = rgb_fill_color;
                }
                retcode = drawTrapezoid(gc, origin, offset,
                    rgb_fill_color, rgb_line_color,
                    style, line_width, shape_rotation,
                    stream);
                break;
            }

            case 101: {
                // Unlike most cases, bounds here holds a real width and height rather than right
                // and bottom coordinates, and drawCurvedArrow receives it that way.
                bounds.x = origin.x;
                bounds.y = origin.y;
                bounds.width = origin.width - origin.x;
                bounds.height = origin.height - origin.y;
                int offset;
                // Defaults are 5/8 and 7/8 of the height and 5/16 of the width, so a 320 by 160
                // box gives 100, 140 and 100. Cases 102 to 105 repeat this sizing and call, and
                // none of them passes the stream.
                if (adj != -1) {
                    offset = adj * bounds.height / 21600;
                } else {
                    offset = bounds.height * 5 / 8;
                }
                int offset2;
                if (adj2 != -1) {
                    offset2 = adj2 * bounds.height / 21600;
                } else {
                    offset2 = bounds.height * 7 / 8;
                }
                int offset3;
                if (adj3 != -1) {
                    offset3 = adj3 * bounds.width / 21600;
                } else {
                    offset3 = bounds.width * 5 / 16;
                }
                retcode = drawCurvedArrow(gc, bounds, offset, offset2, offset3,
                    rgb_fill_color, rgb_line_color, style, line_width);
                break;
            }

            case 102: {
                bounds.x = origin.x;
                bounds.y = origin.y;
                bounds.width = origin.width - origin.x;
                bounds.height = origin.height - origin.y;
                int offset;
                if (adj != -1) {
                    offset = adj * bounds.height / 21600;
                } else {
                    offset = bounds.height * 5 / 8;
                }
                int offset2;
                if (adj2 != -1) {
                    offset2 = adj2 * bounds.height / 21600;
                } else {
                    offset2 = bounds.height * 7 / 8;
                }
                int offset3;
                if (adj3 != -1) {
                    offset3 = adj3 * bounds.width / 21600;
                } else {
                    offset3 = bounds.width * 5 / 16;
                }
                retcode = drawCurvedArrow(gc, bounds, offset, offset2, offset3,
                    rgb_fill_color, rgb_line_color, style, line_width);
                break;
            }

            case 103: {
                bounds.x = origin.x;
                bounds.y = origin.y;
                bounds.width = origin.width - origin.x;
                bounds.height = origin.height - origin.y;
                int offset;
                if (adj != -1) {
                    offset = adj * bounds.height / 21600;
                } else {
                    offset = bounds.height * 5 / 8;
                }
                int offset2;
                if (adj2 != -1) {
                    offset2 = adj2 * bounds.height / 21600;
                } else {
                    offset2 = bounds.height * 7 / 8;
                }
                int offset3;
                if (adj3 != -1) {
                    offset3 = adj3 * bounds.width / 21600;
                } else {
                    offset3 = bounds.width * 5 / 16;
                }
                retcode = drawCurvedArrow(gc, bounds, offset, offset2, offset3,
                    rgb_fill_color, rgb_line_color, style, line_width);
                break;
            }

            case 104: {
                bounds.x = origin.x;
                bounds.y = origin.y;
                bounds.width = origin.width - origin.x;
                bounds.height = origin.height - origin.y;
                int offset;
                if (adj != -1) {
                    offset = adj * bounds.height / 21600;
                } else {
                    offset = bounds.height * 5 / 8;
                }
                int offset2;
                if (adj2 != -1) {
                    offset2 = adj2 * bounds.height / 21600;
                } else {
                    offset2 = bounds.height * 7 / 8;
                }
                int offset3;
                if (adj3 != -1) {
                    offset3 = adj3 * bounds.width / 21600;
                } else {
                    offset3 = bounds.width * 5 / 16;
                }
                retcode = drawCurvedArrow(gc, bounds, offset, offset2, offset3,
                    rgb_fill_color, rgb_line_color, style, line_width);
                break;
            }

            case 105: {
                bounds.x = origin.x;
                bounds.y = origin.y;
                bounds.width = origin.width - origin.x;
                bounds.height = origin.height - origin.y;
                int offset;
                if (adj != -1) {
                    offset = adj * bounds.height / 21600;
                } else {
                    offset = bounds.height * 5 / 8;
                }
                int offset2;
                if (adj2 != -1) {
                    offset2 = adj2 * bounds.height / 21600;
                } else {
                    offset2 = bounds.height * 7 / 8;
                }
                int offset3;
                if (adj3 != -1) {
                    offset3 = adj3 * bounds.width / 21600;
                } else {
                    offset3 = bounds.width * 5 / 16;
                }
                retcode = drawCurvedArrow(gc, bounds, offset, offset2, offset3,
                    rgb_fill_color, rgb_line_color, style, line_width);
                break;
            }

            case 106: {
                if (adj2 != -1) {
                    float start_angle = (short) (adj2 >> 16 & 0xFFFF) + (adj2 & 0xFFFF) / 65535.0F;
                } else {
                    float start_angle = 180.0F;
                }
                int offset;
                // adj2 goes raw to drawCloudCallout, while adj scales against the width and
                // defaults to a quarter of the height.
                if (adj != -1) {
                    offset = adj * (origin.width - origin.x) / 21600;
                } else {
                    offset = (origin.height - origin.y) / 4;
                }
                retcode = drawCloudCallout(gc, origin, offset, adj2,
                    rgb_fill_color, rgb_line_color,
                    style, line_width, stream);
                break;
            }

            case 109:
                // A zero rotation forces a white fill. On the raster path a fill is drawn only for
                // a non-zero rotation, and an outline only when the outline value is set.
                if (shape_rotation == 0) {
                    rgb_fill_color = 0xFFFFFF;
                }
                if (shape_outline == 0) {
                    rgb_line_color = rgb_fill_color;
                }
                if (!is_vector) {
                    if (shape_rotation != 0) {
                        retcode = drawRectangle(gc, origin, rgb_fill_color, rgb_line_color,
                            style, line_width);
                    } else if (shape_outline != 0) {
                        retcode = drawRectangleOutline(gc, origin, rgb_line_color,
                            style, line_width);
                    }
                } else {
                    // On the vector path both color records are written before any rectangle,
                    // whatever the rotation, and retcode keeps the fill color's result.
                    docext.snbd_add_linecolor(stream, toBgr(rgb_line_color));
                    retcode = docext.snbd_add_fillcolor(stream, toBgr(rgb_fill_color));
                    if (shape_rotation != 0) {
                        addRectangle(stream, origin.x, origin.y, origin.width - origin.x,
                            origin.height - origin.y, line_width, true);
                    }
                    if (shape_outline != 0) {
                        addRectangle(stream, origin.x, origin.y, origin.width - origin.x,
                            origin.height - origin.y, line_width, false);
                    }
                }
                break;

            case 110:
                // Drawn exactly as case 4.
                retcode = drawDiamond(gc, origin, shapetype, stream);
                break;

            case 111: {
                // The slant is a fixed fifth of the width, with no adjustment and no halving as in
                // case 7.
                int offset = (origin.width - origin.x) / 5;
                if (shape_outline == 0) {
                    rgb_line_color = rgb_fill_color;
                }
                retcode = drawParallelogram(gc, origin, offset,
                    rgb_fill_color, rgb_line_color,
                    style, line_width, shape_rotation,
                    stream);
                break;
            }

            case 112:
                // Cases from here to 135 ignore the adjustments and pass fixed fractions of the
                // box. This one passes an eighth of the width, and the next passes a fifth of each
                // side.
                retcode = drawPredefinedProcess(gc, origin, (origin.width - origin.x) / 8,
                    rgb_fill_color, rgb_line_color, style, line_width, stream);
                break;

            case 113:
                retcode = drawInternalStorage(gc, origin, (origin.width - origin.x) / 5,
                    (origin.height - origin.y) / 5, rgb_fill_color, rgb_line_color,
                    style, line_width, stream);
                break;

            case 114:
                retcode = drawDocument(gc, origin, (origin.height - origin.y) / 5,
                    (origin.height - origin.y) / 16, rgb_fill_color, rgb_line_color,
                    style, line_width, stream);
                break;

            case 115:
                // Passes a sixth and a twentieth of the height, where case 114 passes a fifth and
                // a sixteenth.
                retcode = drawMultidocument(gc, origin, (origin.height - origin.y) / 6,
                    (origin.height - origin.y) / 20, rgb_fill_color, rgb_line_color,
                    style, line_width, stream);
                break;

            case 116:
                // Passes a seventh of the width; cases 117 and 118 pass a fifth of the width and
                // of the height.
                retcode = drawTerminator(gc, origin, (origin.width - origin.x) / 7,
                    rgb_fill_color, rgb_line_color, style, line_width, stream);
                break;

            case 117:
                retcode = drawPreparation(gc, origin, (origin.width - origin.x) / 5,
                    rgb_fill_color, rgb_line_color, style, line_width, stream);
                break;

            case 118:
                retcode = drawManualInput(gc, origin, (origin.height - origin.y) / 5,
                    rgb_fill_color, rgb_line_color, style, line_width, stream);
                break;

            case 119: {
                // The trapezoid offset here is a fixed fifth of the height, with the usual
                // fallback to the fill color when there is no outline.
                int offset = (origin.height - origin.y) / 5;
                if (shape_outline == 0) {
                    rgb_line_color = rgb_fill_color;
                }
                retcode = drawTrapezoid(gc, origin, offset,
                    rgb_fill_color, rgb_line_color,
                    style, line_width, shape_rotation,
                    stream);
                break;
            }

            case 120:
                // A plain ellipse drawn from origin without the corner ordering that case 3
                // applies.
                if (!is_vector) {
                    retcode = drawEllipse(gc, origin, rgb_fill_color, rgb_line_color,
                        style, line_width);
                } else {
                    addEllipse(stream, origin.x, origin.y, origin.width - origin.x,
                        origin.height - origin.y, rgb_fill_color, rgb_line_color,
                        line_width, (shape_rotation > 0));
                }
                break;

            case 121:
                retcode = drawPunchedCard(gc, origin, (origin.width - origin.x) / 5,
                    (origin.height - origin.y) / 5, rgb_fill_color, rgb_line_color,
                    style, line_width, stream);
                break;

            case 122:
                retcode = drawPunchedTape(gc, origin, (origin.width - origin.x) / 5,
                    rgb_fill_color, rgb_line_color, style, line_width, stream);
                break;

            case 123:
                retcode = drawSummingJunction(gc, origin, rgb_fill_color, rgb_line_color,
                    style, line_width, stream);
                break;

            case 124:
                retcode = drawOr(gc, origin, rgb_fill_color, rgb_line_color,
                    style, line_width, stream);
                break;

            case 125:
                retcode = drawCollate(gc, origin, rgb_fill_color, rgb_line_color,
                    style, line_width, stream);
                break;

            case 126:
                retcode = drawSort(gc, origin, rgb_fill_color, rgb_line_color,
                    style, line_width, stream);
                break;

            case 127:
                retcode = drawExtract(gc, origin, rgb_fill_color, rgb_line_color,
                    style, line_width, stream);
                break;

            case 128:
                retcode = drawMerge(gc, origin, rgb_fill_color, rgb_line_color,
                    style, line_width, stream);
                break;

            case 130:
                retcode = drawOnlineStorage(gc, origin, (origin.width - origin.x) / 6,
                    rgb_fill_color, rgb_line_color, style, line_width, stream);
                break;

            case 131:
                // The two sizes are a thirty-second and a sixth of the width.
                retcode = drawMagneticTape(gc, origin, (origin.width - origin.x) / 32,
                    (origin.width - origin.x) / 6, rgb_fill_color, rgb_line_color,
                    style, line_width, stream);
                break;

            case 132: {
                // As in case 109, the fill is forced white for zero rotation, and the line falls
                // back to the fill color without an outline. The offset is a sixth of the height.
                if (shape_rotation == 0) {
                    rgb_fill_color = 0xFFFFFF;
                }
                if (shape_outline == 0) {
                    rgb_line_color = rgb_fill_color;
                }
                int offset = (origin.height - origin.y) / 6;
                if (shape_outline == 0) {
                    rgb_line_color = rgb_fill_color;
                }
                retcode = drawCan(gc, origin, offset,
                    rgb_fill_color, rgb_line_color,
                    style, line_width, shape_rotation,
                    stream);
                break;
            }

            case 133:
                retcode = drawMagneticDrum(gc, origin, shapetype, stream);
                break;

            case 134:
                retcode = drawDisplay(gc, origin, (origin.width - origin.x) / 6,
                    rgb_fill_color, rgb_line_color, style, line_width, stream);
                break;

            case 135:
                retcode = drawDelay(gc, origin, rgb_fill_color, rgb_line_color,
                    style, line_width, stream);
                break;

            case 136:
            case 137:
            case 138:
            case 139:
            case 140:
            case 141:
            case 142:
            case 143:
            case 144:
            case 145:
            case 146:
            case 147:
            case 148:
            case 149:
            case 150:
            case 151:
            case 152:
            case 153:
            case 154:
            case 155:
            case 156:
            case 157:
            case 158:
            case 159:
            case 160:
            case 161:
            case 162:
            case 163:
            case 164:
            case 165:
            case 166:
            case 167:
            case 168:
            case 169:
            case 170:
            case 171:
            case 172:
            case 173:
            case 174:
            case 175: {
                // Text shapes follow the same white-fill rule. bounds copies origin so that the
                // vertical shift below leaves origin untouched.
                if (shape_rotation == 0) {
                    Color color = new Color(255, 255, 255);
                    rgb_fill_color = (color.getRed() << 16) + (color.getGreen() << 8) + color.getBlue();
                }
                if (shape_outline == 0) {
                    int text_color = rgb_fill_color;
                }
                bounds.x = origin.x;
                bounds.y = origin.y;
                bounds.width = origin.width;
                bounds.height = origin.height;
                Object pending = null;
                int start = 0;
                int end = 0;
                Object next = null;
                int count = 0;
                Object last = null;
                TextStyle text_style = new TextStyle();
                int font_style = 0;
                // Nothing is drawn and 0 is returned when the style has no text or no characters.
                if (null != shapetype.text && null != shapetype.text.chars) {
                    char[] chars = shapetype.text.chars;
                    // byteLength counts bytes of two-byte characters, so halving it gives the
                    // character count: 10 bytes is 5 chars. A negative length is clamped to 0.
                    int char_count = shapetype.text.byteLength / 2;
                    int font_size = (int) shapetype.text.fontSize;
                    byte[] font_name = shapetype.text.fontName;
                    int font_height = shapetype.text.fontHeight;
                    text_style.underline = false;
                    text_style.italic = false;
                    text_style.bold = false;
                    text_style.flags = 0;
                    text_style.spacing = 0.0F;
                    text_style.scale = 0.0F;
                    if (char_count < 0) {
                        char_count = 0;
                    }
                    // text_style.size keeps the magnitude of a negative size, while the Font below
                    // is built from font_size as read.
                    if (font_size < 0) {
                        text_style.size = -font_size;
                    } else {
                        text_style.size = font_size;
                    }
                    // Drop a trailing pair of NUL characters.
                    if (char_count >= 2 && chars[char_count - 1] == '\0' && chars[char_count - 2] == '\0') {
                        char_count -= 2;
                    }
                    text_style.fontName = (byte[]) shapetype.text.fontName.clone();
                    // The raster font name is the UTF-16LE reading of the name bytes, cut at the
                    // first NUL character. font_style is still 0, so the font is plain.
                    Font font = new Font(new String(shapetype.text.fontName, StandardCharsets.UTF_16LE).split("\0", 2)[0], font_style, font_size);
                    gc.setFont(font);
                    // The text position moves down by the font size before any drawing.
                    bounds.y += font_size;
                    // Raster output draws the whole run at once and leaves the switch, so the
                    // per-character vector path below runs only when is_vector is true.
                    if (!is_vector) {
                        retcode = drawText(gc, bounds, font, chars, char_count, 1);
                        break;
                    }
                    // The face name ends at the first pair of zero bytes.
                    int name_length;
                    // Steps two bytes at a time. For a six-byte name whose last two bytes are zero
                    // the loop stops at 4 and yields two characters, and a name with no zero pair
                    // uses every complete pair.
                    for (name_length = 0; name_length + 1 < shapetype.text.fontName.length
                        && (shapetype.text.fontName[name_length] != 0 || shapetype.text.fontName[name_length + 1] != 0);
                        name_length += 2) {}
                    String face_name = new String(shapetype.text.fontName, 0, name_length, StandardCharsets.UTF_16LE);
                    docext.snbd_add_fillcolor(stream, toBgr(rgb_fill_color));
                    // The em size comes from fontHeight times the horizontal resolution over 144.
                    // fontHeight 24 at 200 dpi gives 4800 / 144 = 33.3, truncated to 33.
                    int em_size = (int) (shapetype.text.fontHeight * stream.getXdpi() / 144.0);
                    FontMetrics fontMetrics = gc.getFontMetrics();
                    // getWidths covers the first 256 characters, and the loop below scales each
                    // one by the same factor as the other metrics.
                    int[] widths = fontMetrics.getWidths();
                    // Metrics are rescaled to thousandths of the em, so an ascent of 26 with an em
                    // of 33 becomes 787. An em of 0 makes the double division infinite, and the
                    // int casts then give Integer.MAX_VALUE for positive metrics.
                    int ascent = (int) (fontMetrics.getAscent() * 1000.0 / em_size);
                    int descent = (int) (fontMetrics.getDescent() * 1000.0 / em_size);
                    Rectangle char_bounds = fontMetrics.getMaxCharBounds(gc).getBounds();
                    char_bounds.x = (int) (char_bounds.x * 1000.0 / em_size);
                    char_bounds.y = (int) (char_bounds.y * 1000.0 / em_size);
                    char_bounds.width = (int) (char_bounds.width * 1000.0 / em_size);
                    char_bounds.height = (int) (char_bounds.height * 1000.0 / em_size);
                    for (int index = 0; index < widths.length; index++) {
                        widths[index] = (int) (widths[index] * 1000.0 / em_size);
                    }
                    // The font record gets the face name, the size converted by toPoints and the
                    // scaled metrics, with three fixed zeros between them.
                    docext.snbd_add_font(stream, face_name, (int) toPoints(font_size, stream.getXdpi()), 0, 0, 0,
                            ascent, descent, char_bounds.getBounds(), widths);
                    // One byte per character plus a spare byte that stays zero. Each char is
                    // narrowed to its low 8 bits, so a character above 255 loses its high byte.
                    byte[] text_bytes = new byte[char_count + 1];
                    int x = bounds.x;
                    for (int index = 0; index < char_count; index++) {
                        text_bytes[index] = (byte) chars[index];
                        // Each character is measured alone with the current font, and its record
                        // is placed at the running x. x then advances by the measured width, so
                        // three characters of width 10 starting at 100 sit at 100, 110 and 120;
                        // retcode keeps the last record's result.
                        TextExtent extent = TextMeasure.measure(gc.getFont(),
                                new String(new char[]{(char) text_bytes[index]}), gc);
                        retcode = docext.snbd_add_text(stream, text_bytes, index,
                                (float) toPoints(x, stream.getXdpi()),
                                (float) toPoints(bounds.y, stream.getXdpi()),
                                (float) toPoints((int) extent.width, stream.getXdpi()),
                                (float) toPoints((int) extent.height, stream.getXdpi()), 1);
                        x = (int) (x + extent.width);
                    }
                }
                break;
            }

            case 176: {
                bounds.x = origin.x;
                bounds.y = origin.y;
                bounds.width = origin.width;
                bounds.height = origin.height;
                // Both axes are ordered here, unlike case 3, so the radius below is taken from
                // non-negative extents.
                if (bounds.x > bounds.width) {
                    int x = bounds.x;
                    bounds.x = bounds.width;
                    bounds.width = x;
                }
                if (bounds.y > bounds.height) {
                    int y = bounds.y;
                    bounds.y = bounds.height;
                    bounds.height = y;
                }
                if (shape_outline == 0) {
                    rgb_line_color = rgb_fill_color;
                }
                int radius;
                // The radius is a ninth of the shorter side, so a 180 by 90 box gives 10.
                if (Math.abs(bounds.width - bounds.x) <= Math.abs(bounds.height - bounds.y)) {
                    radius = (bounds.width - bounds.x) / 9;
                } else {
                    radius = (bounds.height - bounds.y) / 9;
                }
                if (!is_vector) {
                    retcode = drawRoundedRect(gc, bounds, radius,
                        rgb_fill_color, rgb_line_color,
                        style, line_width, shape_rotation);
                } else {
                    // Unlike case 2, the filled record is written only for a positive rotation,
                    // not for any non-zero one.
                    if (shape_rotation > 0) {
                        docext.snbd_add_roundrectangle(stream, (float) toPoints(bounds.x, stream.getXdpi()),
                                (float) toPoints(bounds.y, stream.getXdpi()),
                                (float) toPoints(bounds.width - bounds.x, stream.getXdpi()),
                                (float) toPoints(bounds.height - bounds.y, stream.getXdpi()),
                                (float) toPoints(radius, stream.getXdpi()),
                            toBgr(rgb_fill_color),
                            toBgr(rgb_line_color),
                            style, (float) toPoints(line_width, stream.getXdpi()), 1);
                    }
                    retcode = docext.snbd_add_roundrectangle(stream, (float) toPoints(bounds.x, stream.getXdpi()),
                            (float) toPoints(bounds.y, stream.getXdpi()),
                            (float) toPoints(bounds.width - bounds.x, stream.getXdpi()),
                            (float) toPoints(bounds.height - bounds.y, stream.getXdpi()),
                            (float) toPoints(radius, stream.getXdpi()),
                        -1, toBgr(rgb_line_color),
                        style, (float) toPoints(line_width, stream.getXdpi()), 0);
                }
                break;
            }

            case 177:
                // Uses the 0.1915 ratio against the height rather than the width.
                retcode = drawOffpageConnector(gc, origin, (int) (0.1915 * (origin.height - origin.y)),
                    rgb_fill_color, rgb_line_color, style, line_width, stream);
                break;

            case 183: {
                int offset;
                if (adj != -1) {
                    // The sun's offset defaults to a quarter of the width, and the moon's in the
                    // next case to half.
                    offset = adj * (origin.width - origin.x) / 21600;
                } else {
                    offset = (origin.width - origin.x) / 4;
                }
                retcode = drawSun(gc, origin, offset, rgb_fill_color, rgb_line_color,
                    style, line_width, stream);
                break;
            }

            case 184: {
                int offset;
                if (adj != -1) {
                    offset = adj * (origin.width - origin.x) / 21600;
                } else {
                    offset = (origin.width - origin.x) / 2;
                }
                retcode = drawMoon(gc, origin, offset, rgb_fill_color, rgb_line_color,
                    style, line_width, stream);
                break;
            }

            case 185: {
                int offset;
                if (adj != -1) {
                    // Bracket and brace pairs scale against the shorter side and default to a
                    // twelfth of it.
                    if (Math.abs(origin.width - origin.x) <= Math.abs(origin.height - origin.y)) {
                        offset = adj * (origin.width - origin.x) / 21600;
                    } else {
                        offset = adj * (origin.height - origin.y) / 21600;
                    }
                } else if (Math.abs(origin.width - origin.x) <= Math.abs(origin.height - origin.y)) {
                    offset = (origin.width - origin.x) / 12;
                } else {
                    offset = (origin.height - origin.y) / 12;
                }
                retcode = drawBracketPair(gc, origin, offset, rgb_line_color,
                    style, line_width, stream);
                break;
            }

            case 186: {
                // brace_width is computed the same way as line_width, so it too is at least 1.
                int brace_width = Math.max(1, shapetype.line.width);
                int offset;
                if (adj != -1) {
                    if (Math.abs(origin.width - origin.x) <= Math.abs(origin.height - origin.y)) {
                        offset = adj * (origin.width - origin.x) / 21600;
                    } else {
                        offset = adj * (origin.height - origin.y) / 21600;
                    }
                } else if (Math.abs(origin.width - origin.x) <= Math.abs(origin.height - origin.y)) {
                    offset = (origin.width - origin.x) / 12;
                } else {
                    offset = (origin.height - origin.y) / 12;
                }
                retcode = drawBracePair(gc, origin, offset, rgb_line_color,
                    style, brace_width, stream);
                break;
            }

            case 187: {
                int offset;
                if (adj != -1) {
                    offset = adj * (origin.width - origin.x) / 21600;
                } else {
                    offset = (origin.width - origin.x) / 8;
                }
                // Same sizing as the other seals, with 4 as the count.
                retcode = drawSeal(gc, origin, 4, offset,
                    rgb_fill_color, rgb_line_color,
                    style, line_width, shape_rotation,
                    stream);
                break;
            }

            case 193: {
                // A background rectangle in the fill color is laid down first, using that color
                // for both fill and line on the raster path, and then the button face is drawn.
                // The background result is discarded, so retcode comes from drawActionButton; case
                // 194 differs only in passing 1 instead of 0 as the last integer.
                int offset = (origin.width - origin.x) / 8;
                if (!is_vector) {
                    drawRectangle(gc, origin, rgb_fill_color, rgb_fill_color, style, line_width);
                } else {
                    docext.snbd_add_fillcolor(stream, toBgr(rgb_fill_color));
                    addRectangle(stream, origin.x, origin.y, origin.width - origin.x,
                        origin.height - origin.y, line_width, true);
                }
                retcode = drawActionButton(gc, origin, offset, rgb_line_color,
                    style, line_width, 0, stream);
                break;
            }

            case 194: {
                int offset = (origin.width - origin.x) / 8;
                if (!is_vector) {
                    drawRectangle(gc, origin, rgb_fill_color, rgb_fill_color, style, line_width);
                } else {
                    docext.snbd_add_fillcolor(stream, toBgr(rgb_fill_color));
                    addRectangle(stream, origin.x, origin.y, origin.width - origin.x,
                        origin.height - origin.y, line_width, true);
                }
                retcode = drawActionButton(gc, origin, offset, rgb_line_color,
                    style, line_width, 1, stream);
                break;
            }

            case 202:
                // Like case 109, but a fill is drawn only when the rotation is non-zero and the
                // transparency is above 0. The outline is decided on its own.
                if (shape_rotation == 0) {
                    rgb_fill_color = 0xFFFFFF;
                }
                if (shape_outline == 0) {
                    rgb_line_color = rgb_fill_color;
                }
                if (!is_vector) {
                    if (shape_rotation != 0 && transparency > 0.0) {
                        retcode = drawRectangle(gc, origin, rgb_fill_color, rgb_line_color,
                            style, line_width);
                    }
                    if (0 != shape_outline) {
                        retcode = drawRectangleOutline(gc, origin, rgb_line_color,
                            style, line_width);
                    }
                } else {
                    if (shape_rotation != 0 && transparency > 0.0) {
                        docext.snbd_add_linecolor(stream, toBgr(rgb_line_color));
                        retcode = docext.snbd_add_fillcolor(stream, toBgr(rgb_fill_color));
                        addRectangle(stream, origin.x, origin.y, origin.width - origin.x,
                            origin.height - origin.y, line_width, true);
                    }
                    if (0 != shape_outline) {
                        retcode = docext.snbd_add_linecolor(stream, toBgr(rgb_line_color));
                        addRectangle(stream, origin.x, origin.y, origin.width - origin.x,
                            origin.height - origin.y, line_width, false);
                    }
                }
                break;

            default:
                // Unknown types record -1 here, and no helper runs.
                cmd_status = -1;
                break;
        }

        // A negative status replaces retcode, so an unhandled type returns -1 even though nothing
        // was drawn.
        if (0 > cmd_status) {
            retcode = cmd_status;
        }

        return retcode;

    }

}
