/*
 * Draws a spreadsheet's cells and drawing objects onto a page, either through a Graphics2D or into
 * a vector document through docext. Object records are scanned for their subrecords, and the
 * object type then decides whether a picture is decoded and drawn, a check box is drawn, one
 * shape's fill colour is resolved, or the current sheet's shapes on the page are passed to
 * renderShape. Cell records move a row and column cursor kept in state.render through advanceToRow
 * and moveToColumn. They widen over merged areas, draw the cell, put the cursor back and step to
 * the next column. When state.layoutPass is set, only row heights and column positions are
 * handled; otherwise advanceToRow counts pages and sets drawingPage once the target page is
 * reached.
 */
package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import Snow.Snowbnd;
import com.quanelix.rastermaster.docext;
import com.quanelix.rastermaster.wmf;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * A format filter whose methods shown here are private static helpers; every one of them works on
 * a single shared ParseState and reads and updates the same render cursor, shape list and merge
 * table.
 */
public final class excel extends FormatFilter implements DocumentInputInterface {

    /**
     * Reads each property group of one drawing shape into new objects and gathers them in a
     * ShapeStyle. It scales the font size and line width, applies flips and converts the fill and
     * line colours, then calls ShapeRenderer.drawShape. The shape is not drawn when its type is 75
     * or flag bit 0 is set. The caller passes bounds whose width and height hold the right and
     * bottom edges, not the sizes.
     */
    private static int renderShape(ParseState state, Graphics2D g2d, DrawingShape shape, Rectangle bounds, int dpi) {
        int status = 0;
        Rectangle target = new Rectangle();
        ShapeStyle style = new ShapeStyle();
        FillProperties fill = new FillProperties();
        LineProperties line = new LineProperties();
        ShadowProperties shadow = new ShadowProperties();
        TextProperties text = new TextProperties();
        GeometryProperties geometry = new GeometryProperties();
        TransformProperties transform = new TransformProperties();
        GeoTextProperties geoText = new GeoTextProperties();
        BlipProperties blip = new BlipProperties();
        GroupShapeProperties groupShape = new GroupShapeProperties();
        // Each call fills one property group from the same property list of the shape; the nine
        // groups are independent objects.
        ShapeRenderer.readProperties(shape.properties, shape.propertyCount, fill);
        ShapeRenderer.readProperties(shape.properties, shape.propertyCount, line);
        ShapeRenderer.readProperties(shape.properties, shape.propertyCount, geometry);
        ShapeRenderer.readProperties(shape.properties, shape.propertyCount, shadow);
        ShapeRenderer.readProperties(shape.properties, shape.propertyCount, text);
        ShapeRenderer.readProperties(shape.properties, shape.propertyCount, transform);
        ShapeRenderer.readProperties(shape.properties, shape.propertyCount, geoText);
        ShapeRenderer.readProperties(shape.properties, shape.propertyCount, blip);
        ShapeRenderer.readProperties(shape.properties, shape.propertyCount, groupShape);
        // These groups are not read from the shape here; they get fresh objects, and
        // style.transform is a new object, not the transform read above.
        style.protection = new ProtectionProperties();
        style.perspective = new PerspectiveProperties();
        style.threeDObject = new ThreeDObjectProperties();
        style.threeDStyle = new ThreeDStyleProperties();
        style.callout = new CalloutProperties();
        style.transform = new TransformProperties();
        // This value is what the method returns when the shape is skipped; drawShape's result
        // replaces it otherwise.
        int result = dpiScaledValue((short) dpi, text.inset.left * 2, text.inset.right);
        // a font size of -1 means none was given
        if (-1.0 == geoText.fontSize) {
            // Because bounds.height is the bottom edge, height minus y is the shape height in
            // pixels. A zero height falls back to 36 points, for example 36 * 96 / 72 = 48 pixels
            // at 96 dpi.
            if (0 == bounds.height - bounds.y) {
                geoText.fontSize = 36.0 * dpi / 72.0;
            } else {
                geoText.fontSize = bounds.height - bounds.y;
            }
        } else {
            // A given size is in points and is turned into pixels, so 12 points at 150 dpi become
            // 25.0.
            geoText.fontSize = geoText.fontSize * dpi / 72.0;
        }
        style.fill = fill;
        style.line = line;
        style.shadow = shadow;
        style.geometry = geometry;
        style.text = text;
        style.geoText = geoText;
        style.blip = blip;
        style.groupShape = groupShape;
        // The stored line width is divided by 9525 before drawing; for example, 19050 becomes 2.
        line.width /= 9525;
        target.x = bounds.x;
        target.y = bounds.y;
        target.width = bounds.width;
        target.height = bounds.height;
        int shapeFlags = shape.flags;
        int shapeType = shape.shapeType;
        int offsetX = 0;
        int offsetY = 0;
        // Flag bits 0x40 and 0x80 request horizontal and vertical flips; the style receives the
        // masked values (0x40 or 0x80), not 0 or 1.
        int flipX = shape.flags & 0x40;
        int flipY = shape.flags & 0x80;
        // For every shape type except 20, 88 and 176, a flip swaps the left and right edges held
        // in x and width, so drawShape gets them in reverse order. The same is done for the top
        // and bottom edges below.
        if (flipX != 0 && shapeType != 20 && shapeType != 88 && shapeType != 176) {
            int x = target.x;
            target.x = target.width;
            target.width = x;
        }
        if (flipY != 0 && shapeType != 20 && shapeType != 88 && shapeType != 176) {
            int y = target.y;
            target.y = target.height;
            target.height = y;
        }
        style.flipX = flipX;
        style.flipY = flipY;
        // bit 3 of the high byte marks a palette index instead of a direct colour
        if ((fill.color >> 24 & 8) != 0) {
            if ((fill.color & 0xff) >= 8 && state.palette.colors.length > (fill.color & 0xff) - 8) {
                shape.fillColor = state.palette.colors[(fill.color & 0xff) - 8];
                style.fill.color = new Color(shape.fillColor.getBlue(), shape.fillColor.getGreen(),
                        shape.fillColor.getRed()).getRGB();
            }
        } else {
            // A direct colour keeps red in the low byte, then green, then blue. For example,
            // 0x00FF8000 gives Color(0, 128, 255). In this branch only the shape's colour is set,
            // and the style keeps the raw value.
            int low = fill.color & 0xff;
            int mid = fill.color >> 8 & 0xff;
            int high = fill.color >> 16 & 0xff;
            shape.fillColor = new Color(low, mid, high);
        }
        // A palette entry is taken through Color.hashCode, which gives its packed RGB value. The
        // three bytes are then repacked with the low byte as red, the same way whether or not the
        // palette lookup happened.
        if ((line.color >> 24 & 8) != 0) {
            if ((line.color & 0xff) >= 8 && state.palette.colors.length > (line.color & 0xff) - 8) {
                style.line.color = state.palette.colors[(line.color & 0xff) - 8].hashCode();
            }
            int low = style.line.color & 0xff;
            int mid = style.line.color >> 8 & 0xff;
            int high = style.line.color >> 16 & 0xff;
            style.line.color = new Color(low, mid, high).getRGB();
        } else {
            // A direct line colour is repacked with byte 2 as red and the low byte as blue, so
            // 0x000000FF becomes pure blue. getRGB also adds an opaque alpha.
            int low = style.line.color & 0xff;
            int mid = style.line.color >> 8 & 0xff;
            int high = style.line.color >> 16 & 0xff;
            style.line.color = new Color(high, mid, low).getRGB();
        }
        // Shape type 75 and any shape with flag bit 0 set are never passed to drawShape.
        if (shapeType != 75 && (shapeFlags & 1) == 0) {
            result = ShapeRenderer.drawShape(g2d, target, shapeType, style, state.render.document,
                    state.render.vectorOutput);
        }
        return result;
    }

    /**
     * Walks the subrecords of the object record at state.recordOffset in state.objectData and
     * keeps the check state from subrecord 18 and the option bits from subrecord 21. It then acts
     * on the object type, but only when the object is printable, not disabled, and published or
     * not restricted to published objects. It returns a negative status only when a picture flip
     * fails; every other path returns 0.
     */
    private static int processObjectRecord(ParseState state) {
        int offset = state.recordOffset;
        int printable = 1;
        int disabled = 0;
        int published = 1;
        short checked = 0;
        // The leading short is taken as a length. The scan ends at recordOffset plus that length
        // minus 2, because the loop bound uses the length after the 2 is taken off.
        int length = readShort(state.objectData, offset);
        length -= 2;
        offset += 2;
        // the record has to start with the common object data (subrecord 21)
        if (21 != readShort(state.objectData, offset)) {
            return 0;
        }
        while (offset < state.recordOffset + length) {
            switch (readShort(state.objectData, offset)) {
                // Each subrecord is an id short, a size short and size bytes of data. Here the
                // first data short is kept as the check state, and the rest of the data is skipped
                // by its size.
                case 18:
                    {
                        offset += 2;
                        short size = readShort(state.objectData, offset);
                        offset += 2;
                        checked = readShort(state.objectData, offset);
                        offset += size;
                        continue;
                    }
                case 21:
                    // The offset moves past the 4-byte header and the length that readCommonObject
                    // reports. Option bit 0x10 marks the object printable, 0x80 disabled and 8
                    // published.
                    state.commonObject = readCommonObject(state, offset);
                    offset += 2;
                    offset += 2;
                    offset += state.commonObject.length;
                    printable = 0 != (state.commonObject.options & 0x10) ? 1 : 0;
                    disabled = 0 != (state.commonObject.options & 0x80) ? 1 : 0;
                    published = 0 != (state.commonObject.options & 8) ? 1 : 0;
                    continue;
                default:
                    {
                        // Other subrecords are skipped whole. The 4-byte header step moves the
                        // offset forward even when the size is zero.
                        offset += 2;
                        short size = readShort(state.objectData, offset);
                        offset += 2;
                        offset += size;
                        continue;
                    }
            }
        }
        if (null != state.commonObject && 0 != printable && 1 != disabled
                && (0 != published || 0 == state.render.publishedOnly)) {
            // This branch draws state.pictures[state.pictureIndex] in the area of
            // state.shapes[state.shapeIndex].
            if (8 == state.commonObject.objectType) {
                int index = -1;
                int picture = state.pictureIndex;
                int shapeIndex = state.shapeIndex;
                // A shape with flag bit 8 set is skipped entirely, and even maxShapeBottom is not
                // updated for it.
                if (1 == (0 != (state.shapes.get(shapeIndex).flags & 8) ? 1 : 0)) {
                    return 0;
                }
                // maxShapeBottom keeps the lowest shape bottom edge that has been seen, whether or
                // not the shape is drawn on this page.
                if (state.shapes.get(shapeIndex).position.y + state.shapes.get(shapeIndex).size.y > state.render.maxShapeBottom) {
                    state.render.maxShapeBottom = state.shapes.get(shapeIndex).position.y + state.shapes.get(shapeIndex).size.y;
                }
                // The picture is decoded only on the page being drawn, from firstImagePage on,
                // when it has data and the shape index is above 0.
                if (1 == state.render.drawingPage && state.currentPage >= state.render.firstImagePage
                        && null != state.pictures.get(picture).data && shapeIndex > 0) {
                    Snowbnd snowbnd = new Snowbnd();
                    // When decoding returns a negative status, nothing is drawn and the method
                    // goes on to return 0.
                    if (0 <= snowbnd.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(state.pictures.get(picture).data)),
                            0)) {
                        // The bitmap is matched to the output depth: colour is diffused to one bit
                        // for monochrome output, and shallower images are raised to 24 bits for
                        // 24-bit output.
                        if (1 == state.render.bitsPerPixel && 1 < snowbnd.getOrig_bits_pix()) {
                            snowbnd.IMG_diffusion_mono();
                        } else if (24 == state.render.bitsPerPixel && 24 > snowbnd.getOrig_bits_pix()) {
                            snowbnd.IMG_promote_24();
                        }
                        int flipX = 0 != (state.shapes.get(shapeIndex).flags & 0x40) ? 1 : 0;
                        int flipY = 0 != (state.shapes.get(shapeIndex).flags & 0x80) ? 1 : 0;
                        if (1 == flipX) {
                            int status = snowbnd.IMG_flip_bitmapx();
                            if (0 > status) {
                                return status;
                            }
                        }
                        if (1 == flipY) {
                            int status = snowbnd.IMG_flip_bitmapy();
                            if (0 > status) {
                                return status;
                            }
                        }
                        int width = snowbnd.getWidth();
                        int height = snowbnd.getHeight();
                        int cropped = 0;
                        int cropLeft = 0;
                        int cropRight = 0;
                        int cropTop = 0;
                        int cropBottom = 0;
                        int cropWidth = 0;
                        int cropHeight = 0;
                        int drawWidth;
                        int drawHeight;
                        // When all four crop values are zero, the picture is fitted inside the
                        // shape while keeping its aspect ratio. For example, a 200x100 picture in
                        // a 150x90 shape has aspect 2, so it first gets 180x90, and because 180
                        // exceeds 150 it becomes 150x75.
                        if (state.shapes.get(shapeIndex).crop.x == 0 && state.shapes.get(shapeIndex).crop.y == 0
                                && state.shapes.get(shapeIndex).crop.width == 0
                                && state.shapes.get(shapeIndex).crop.height == 0) {
                            // no cropping: fit the picture into the shape keeping its aspect ratio
                            double aspect = (double) width / height;
                            drawHeight = state.shapes.get(shapeIndex).size.y;
                            drawWidth = (int) (aspect * drawHeight);
                            if (drawWidth > state.shapes.get(shapeIndex).size.x) {
                                drawWidth = state.shapes.get(shapeIndex).size.x;
                                drawHeight = (int) (drawWidth / aspect);
                            }
                        } else {
                            int cropX = 0;
                            int cropY = 0;
                            cropped = 1;
                            // crop values are 16.16 fixed-point fractions of the picture size
                            cropLeft = (int) (((state.shapes.get(shapeIndex).crop.x & ~0xffff)
                                    + (state.shapes.get(shapeIndex).crop.x & 0xffff) / 65536.0) * width);
                            int cropRightPixels = (int) (((state.shapes.get(shapeIndex).crop.width & ~0xffff)
                                    + (state.shapes.get(shapeIndex).crop.width & 0xffff) / 65536.0) * width);
                            cropTop = (int) (((state.shapes.get(shapeIndex).crop.y & ~0xffff)
                                    + (state.shapes.get(shapeIndex).crop.y & 0xffff) / 65536.0) * height);
                            int cropBottomPixels = (int) (((state.shapes.get(shapeIndex).crop.height & ~0xffff)
                                    + (state.shapes.get(shapeIndex).crop.height & 0xffff) / 65536.0) * height);
                            // The kept size is the picture size minus both crops. For example, 400
                            // minus 100 minus 200 (right crop 0x8000) gives 100. A negative result
                            // is made positive.
                            cropWidth = width - cropLeft - cropRightPixels;
                            cropHeight = height - cropTop - cropBottomPixels;
                            if (cropWidth < 0) {
                                cropWidth = -cropWidth;
                            }
                            if (cropHeight < 0) {
                                cropHeight = -cropHeight;
                            }
                            // A cropped picture is stretched to the full shape size, without
                            // keeping its aspect ratio.
                            snowbnd.IMG_set_croprect(cropLeft, cropTop, cropWidth, cropHeight);
                            drawWidth = state.shapes.get(shapeIndex).size.x;
                            drawHeight = state.shapes.get(shapeIndex).size.y;
                        }
                        // Only a shape whose top edge lies between pageTop and pageBottom, with a
                        // positive draw size, is drawn. Its y is made relative to the page top.
                        if (state.shapes.get(shapeIndex).position.y >= state.render.pageTop
                                && state.shapes.get(shapeIndex).position.y <= state.render.pageBottom && 0 < drawWidth
                                && 0 < drawHeight) {
                            if (false == state.render.vectorOutput) {
                                // File type 6 goes to wmf.IMG_display_wmf with the crop rectangle;
                                // any other type is drawn by the decoded Snowbnd, which already
                                // holds the crop rectangle.
                                if (6 == snowbnd.IMGLOW_get_filetype(new DataInputStream(new ByteArrayInputStream(state.pictures.get(picture).data)))) {
                                    wmf.IMG_display_wmf(state.pictures.get(picture).data, state.render.graphics,
                                            state.shapes.get(shapeIndex).position.x,
                                            state.shapes.get(shapeIndex).position.y - state.render.pageTop, drawWidth,
                                            drawHeight, cropped, cropLeft, cropTop, cropWidth, cropHeight);
                                } else {
                                    snowbnd.IMG_display_bitmap(state.render.graphics, state.shapes.get(shapeIndex).position.x,
                                            state.shapes.get(shapeIndex).position.y - state.render.pageTop, drawWidth,
                                            drawHeight);
                                }
                            } else if (6
                                    == snowbnd.IMGLOW_get_filetype(new DataInputStream(new ByteArrayInputStream(state.pictures.get(picture).data)))) {
                                // For vector output, file type 6 is not drawn now but queued in
                                // state.deferredImages as kind 2, with its picture, shape and draw
                                // size.
                                DeferredImage deferred = new DeferredImage();
                                deferred.pictureIndex = picture;
                                deferred.shapeIndex = shapeIndex;
                                deferred.width = drawWidth;
                                deferred.height = drawHeight;
                                deferred.kind = 2;
                                state.deferredImages.add(deferred);
                            } else {
                                // Other pictures are added to the document after a white fill
                                // colour is set. A cropped picture is saved again from the cropped
                                // Snowbnd, and the source bytes are used when no crop applies or
                                // the save returns null.
                                docext.snbd_add_fillcolor(state.render.document, Color.white.hashCode());
                                int[] savedLength = new int[1];
                                byte[] bs = null;
                                if (1 == cropped) {
                                    bs = snowbnd.IMG_save_bitmap(-1, -1, 13, savedLength);
                                    if (null != bs) {
                                        docext.snbd_add_image(state.render.document, bs, bs.length, 0, 0,
                                                state.render.bitsPerPixel, docext.SNBDDOC_IMAGE, 0, 1.0F, 0);
                                    }
                                }
                                if (null == bs) {
                                    docext.snbd_add_image(state.render.document, state.pictures.get(picture).data,
                                            state.pictures.get(picture).length, 0, 0, state.render.bitsPerPixel,
                                            docext.SNBDDOC_IMAGE, 0, 1.0F, 0);
                                }
                                // Pixel positions and sizes are turned into points as value * 72 /
                                // dpi, so 300 pixels at 150 dpi become 144 points.
                                docext.snbd_draw_bitmap(state.render.document,
                                        (float) (state.shapes.get(shapeIndex).position.x * 72.0 / state.render.dpi),
                                        (float) ((state.shapes.get(shapeIndex).position.y - state.render.pageTop) * 72.0
                                                / state.render.dpi),
                                        (float) (drawWidth * 72.0 / state.render.dpi),
                                        (float) (drawHeight * 72.0 / state.render.dpi));
                            }
                        }
                    }
                }
            } else if (11 == state.commonObject.objectType) {
                // This branch draws a check box; the loop condition lets it run only for i equal
                // to state.shapeIndex, so at most once.
                if (1 == state.render.drawingPage) {
                    for (int i = state.shapeIndex; i == state.shapeIndex && i < state.shapeCount; i++) {
                        // The shape must be on the current sheet (low byte of sheet), its top must
                        // be at or below pageTop, and its vertical middle must be at or above
                        // pageBottom.
                        if ((state.shapes.get(i).sheet & 0xff) == state.sheetIndex
                                && state.render.pageTop <= state.shapes.get(i).position.y
                                && state.render.pageBottom >= state.shapes.get(i).position.y
                                        + state.shapes.get(i).size.y / 2.0) {
                            // The box side is a quarter of the shape height. For a height of 40
                            // the box is 10, the stored shape x moves right by 5, and the box sits
                            // 5 below the shape top.
                            int boxSize = (int) (state.shapes.get(i).size.y * 0.25);
                            Rectangle box = new Rectangle();
                            state.shapes.get(i).position.x += (int) (0.5 * boxSize);
                            box.x = state.shapes.get(i).position.x;
                            box.y = (int) (state.shapes.get(i).position.y - state.render.pageTop + 0.5 * boxSize);
                            box.width = boxSize;
                            box.height = boxSize;
                            // These shifts change the shape stored in state.shapes. For a drawn
                            // box, x moves on by another 1.5 boxes (15 in the example above).
                            if ((state.shapes.get(i).flags & 1) == 0) {
                                state.shapes.get(i).position.x += (int) (1.5 * boxSize);
                                if (!state.render.vectorOutput) {
                                    state.render.graphics.drawRect(box.x, box.y, box.width, box.height);
                                    // The check glyph is drawn bold at the box size with its
                                    // baseline on the box's bottom edge, and the previous font is
                                    // put back afterwards.
                                    if (0 < checked) {
                                        Font font = state.render.graphics.getFont();
                                        Font font1 = new Font(font.getName(), 1, boxSize);
                                        state.render.graphics.setFont(font1);
                                        char[] cs = new char[1];
                                        cs[0] = '\u2713';
                                        state.render.graphics.drawChars(cs, 0, 1, box.x, box.y + boxSize);
                                        state.render.graphics.setFont(font);
                                    }
                                } else {
                                    // In vector output the box is outlined with line colour 0, and
                                    // pixel values are turned into points with the document's own
                                    // x and y dpi.
                                    docext.snbd_add_linecolor(state.render.document, 0);
                                    docext.snbd_add_rectangle(state.render.document,
                                            (float) (box.x * 72.0 / state.render.document.getXdpi()),
                                            (float) (box.y * 72.0 / state.render.document.getYdpi()),
                                            (float) (box.width * 72.0 / state.render.document.getXdpi()),
                                            (float) (box.height * 72.0 / state.render.document.getYdpi()));
                                    if (0 != checked) {
                                        Font font = state.render.graphics.getFont();
                                        // The glyph is written with a bold copy of the current
                                        // font. The font is then set again with its own bold and
                                        // italic state, so that later text is not bold.
                                        docext.snbd_add_font(state.render.document, font.getName(), font.getSize(), 1, 0, 0, 0);
                                        // check mark U+2713, little-endian UTF-16
                                        byte[] bs = {19, 39};
                                        docext.snbd_add_text_unicode(state.render.document, bs, 0,
                                                (float) (box.x * 72.0 / state.render.document.getXdpi()),
                                                (float) ((box.y + boxSize) * 72.0 / state.render.document.getYdpi()),
                                                (float) (boxSize * 72.0 / state.render.document.getXdpi()),
                                                (float) (boxSize * 72.0 / state.render.document.getYdpi()), 2);
                                        docext.snbd_add_font(state.render.document, font.getName(), font.getSize(),
                                                font.isBold() ? 1 : 0, font.isItalic() ? 1 : 0, 0, 0);
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (6 == state.commonObject.objectType) {
                // This branch only stores the resolved fill colour on the shape and draws nothing;
                // it uses the same palette and direct-colour rules as renderShape.
                int shapeIndex = state.shapeIndex;
                FillProperties fill = new FillProperties();
                ShapeRenderer.readProperties(state.shapes.get(shapeIndex).properties,
                        state.shapes.get(shapeIndex).propertyCount, fill);
                if ((fill.color >> 24 & 8) != 0) {
                    if ((fill.color & 0xff) >= 8 && state.palette.colors.length > (fill.color & 0xff) - 8) {
                        state.shapes.get(shapeIndex).fillColor = state.palette.colors[(fill.color & 0xff) - 8];
                    }
                } else {
                    int low = fill.color & 0xff;
                    int mid = fill.color >> 8 & 0xff;
                    int high = fill.color >> 16 & 0xff;
                    state.shapes.get(shapeIndex).fillColor = new Color(low, mid, high);
                }
            } else if ((30 == state.commonObject.objectType || 2 == state.commonObject.objectType
                    || 1 == state.commonObject.objectType) && 1 == state.render.drawingPage) {
                // Every shape of the current sheet is considered, not only the one this record
                // belongs to.
                for (int i = 0; i < state.shapeCount; i++) {
                    if ((state.shapes.get(i).sheet & 0xff) == state.sheetIndex) {
                        Rectangle bounds = new Rectangle();
                        bounds.x = state.shapes.get(i).position.x;
                        bounds.y = state.shapes.get(i).position.y;
                        // Width and height hold the right and bottom edges, which is the form
                        // renderShape expects.
                        bounds.width = state.shapes.get(i).position.x + state.shapes.get(i).size.x;
                        bounds.height = state.shapes.get(i).position.y + state.shapes.get(i).size.y;
                        // For vector output with a target page above 0, the vertical edges are
                        // shifted into page coordinates by pageTop plus the top margin.
                        if (state.render.vectorOutput && 0 < state.render.targetPage) {
                            bounds.y -= state.render.pageTop + state.render.topMargin;
                            bounds.height -= state.render.pageTop + state.render.topMargin;
                        }
                        // The page test uses the stored shape position, not the shifted bounds,
                        // and shapes with flag bit 0 set are skipped.
                        if (state.shapes.get(i).position.y >= state.render.pageTop
                                && state.shapes.get(i).position.y <= state.render.pageBottom
                                && (state.shapes.get(i).flags & 1) == 0) {
                            renderShape(state, state.render.graphics, state.shapes.get(i), bounds, state.render.dpi);
                        }
                    }
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * Adds the height of each row from the current row up to the target row to cursor.y. For
     * example, going from row 3 to row 6 adds the heights of rows 3, 4 and 5, while an earlier
     * target row adds nothing. The target's height and number then become the current row. It
     * returns 100 when the page being drawn is full, and 0 otherwise.
     */
    private static int advanceToRow(ParseState state, int row) {
        int status = 0;
        for (int r = state.render.row; r < row; r++) {
            state.render.cursor.y += (double) getRowHeight(state, r);
        }
        state.render.rowHeight = getRowHeight(state, row);
        state.render.row = row;
        // The page is full when cursor.y plus the top margin reaches the page height minus the
        // bottom margin. On the page being drawn this resets the cursor and reports 100.
        if (1 == state.render.drawingPage) {
            // 100 tells the caller that the page is full
            if (state.render.pageNumber == state.render.targetPage
                    && state.render.cursor.y + state.render.margins.top >= state.render.pageSize.y - state.render.margins.bottom) {
                status = 100;
                state.render.cursor.y = 0.0;
            }
        } else if (0 == state.render.noPageBreaks
                && state.render.cursor.y + state.render.margins.top >= state.render.pageSize.y - state.render.margins.bottom) {
            state.render.pageNumber++;
            state.render.cursor.y = 0.0;
            if (state.render.pageNumber == state.render.targetPage) {
                state.render.drawingPage = 1;
            }
        }
        return status;
    }

    /**
     * Reads a cell record at offset, skipping its first short, and takes the row, column, format
     * index, 8-byte result and options from it. It moves the cursor there, draws the cell through
     * drawFormulaCell on the page being drawn, and steps to the next column. It returns
     * advanceToRow's status, so 100 means the page is full and the cell was not handled.
     */
    private static int processFormulaRecord(ParseState state, int offset, int mode) {
        int merged = 0;
        int mergeIndex = 0;
        int status = 0;
        FormulaRecord record = new FormulaRecord();
        offset += 2;
        record.row = readShort(state.streamData, offset);
        offset += 2;
        record.column = readShort(state.streamData, offset);
        offset += 2;
        record.xfIndex = readShort(state.streamData, offset);
        offset += 2;
        record.resultLow = readInt(state.streamData, offset);
        offset += 4;
        record.resultHigh = readInt(state.streamData, offset);
        offset += 4;
        record.options = readShort(state.streamData, offset);
        offset += 2;
        // In a layout pass the cursor row does not move; getRowHeight is only called for the
        // record's row.
        if (state.layoutPass) {
            getRowHeight(state, record.row);
        } else {
            status = advanceToRow(state, record.row);
        }
        // A layout pass handles only records on the cursor's current row, and a full page stops
        // any handling.
        if ((!state.layoutPass || record.row == state.render.row) && 100 != status) {
            if (state.layoutPass) {
                // Moving forward in a layout pass goes one column at a time, so every skipped
                // column passes through nextColumn; moving backward jumps with moveToColumn.
                if (state.render.column > record.column) {
                    moveToColumn(state, record.column);
                } else {
                    while (state.render.column < record.column) {
                        nextColumn(state);
                        state.render.column++;
                    }
                }
            } else {
                moveToColumn(state, record.column);
            }
            int width = getColumnWidth(state);
            int rowHeight = state.render.rowHeight;
            // Nothing is drawn off the page being drawn or for a column of zero width.
            if (1 == state.render.drawingPage && 0 < width) {
                int column = state.render.column;
                int row = state.render.row;
                // look for a merged area that starts at this cell
                while (0 == merged && mergeIndex < state.mergeCount) {
                    if (state.merges[mergeIndex].firstRow == state.render.row
                            && state.merges[mergeIndex].firstColumn == state.render.column) {
                        merged = 1;
                        continue;
                    }
                    mergeIndex++;
                }
                // The cell widens by each column up to lastColumn. Its height grows by this row's
                // height for each extra row, so a merge over rows 4 to 6 with height 20 gives 60.
                if (1 == merged) {
                    while (state.render.column < state.merges[mergeIndex].lastColumn) {
                        state.render.column++;
                        width += getColumnWidth(state);
                    }
                    while (state.render.row < state.merges[mergeIndex].lastRow) {
                        state.render.row++;
                        state.render.rowHeight = state.render.rowHeight + rowHeight;
                    }
                }
                state.render.cellWidth = width;
                state.render.cellRight = getCellRight(state);
                drawFormulaCell(state, record, mode);
                if (1 == merged) {
                    state.merges[mergeIndex].drawnColumn = state.render.column;
                }
                // The cursor is put back, so the merged span does not shift the cells that follow.
                state.render.column = column;
                state.render.row = row;
                state.render.rowHeight = rowHeight;
            }
            state.render.rowHeight = rowHeight;
            nextColumn(state);
            if (state.layoutPass) {
                state.render.column++;
            }
            // maxColumn records the furthest column the cursor has reached on this sheet.
            if (state.render.column > state.sheetBounds.maxColumn) {
                state.sheetBounds.maxColumn = (short) state.render.column;
            }
        }
        return status;
    }

    /**
     * Reads the record whose length short is at offset, with its row, column, format index and
     * string index. It handles the record like processFormulaRecord, with two more width rules for
     * unmerged cells, and draws it through drawLabelSstCell. It returns that call's status or
     * advanceToRow's 100. next points just past this record and is used to look at the following
     * record.
     */
    private static int processLabelSstRecord(ParseState state, int offset, int end) {
        int merged = 0;
        short startColumn = (short) state.render.column;
        int mergeIndex = 0;
        int status = 0;
        short length = readShort(state.streamData, offset);
        offset += 2;
        int next = offset + length;
        LabelSstRecord record = new LabelSstRecord();
        record.row = readShort(state.streamData, offset);
        offset += 2;
        record.column = readShort(state.streamData, offset);
        offset += 2;
        record.xfIndex = readShort(state.streamData, offset);
        offset += 2;
        record.stringIndex = readInt(state.streamData, offset);
        offset += 4;
        if (state.layoutPass) {
            getRowHeight(state, record.row);
        } else {
            status = advanceToRow(state, record.row);
        }
        if ((!state.layoutPass || record.row == state.render.row) && 100 != status) {
            if (state.layoutPass) {
                if (state.render.column > record.column) {
                    moveToColumn(state, record.column);
                } else {
                    while (state.render.column < record.column) {
                        nextColumn(state);
                        state.render.column++;
                    }
                }
            } else {
                moveToColumn(state, record.column);
            }
            int width = getColumnWidth(state);
            int rowHeight = state.render.rowHeight;
            if (1 == state.render.drawingPage && 0 < width) {
                int column = state.render.column;
                int row = state.render.row;
                // look for a merged area that starts at this cell
                while (0 == merged && mergeIndex < state.mergeCount) {
                    if (state.merges[mergeIndex].firstRow == state.render.row
                            && state.merges[mergeIndex].firstColumn == state.render.column) {
                        merged = 1;
                        continue;
                    }
                    mergeIndex++;
                }
                if (1 == merged) {
                    while (state.render.column < state.merges[mergeIndex].lastColumn) {
                        state.render.column++;
                        width += getColumnWidth(state);
                    }
                    while (state.render.row < state.merges[mergeIndex].lastRow) {
                        state.render.row++;
                        state.render.rowHeight = state.render.rowHeight + rowHeight;
                    }
                } else if (record.xfIndex >= 0 && record.xfIndex < state.xfRecords.length
                        && 6 == (state.xfRecords[record.xfIndex].attributes[2] & 7)) {
                    // widen the cell over the blank cells of a following record 190
                    if (190 == readShort(state.streamData, next)) {
                        next += 2;
                        short blankLength = readShort(state.streamData, next);
                        short lastColumn = readShort(state.streamData, next + blankLength);
                        for (; state.render.column < lastColumn && width < state.render.pageSize.x; width += getColumnWidth(state)) {
                            state.render.column++;
                        }
                    }
                } else if (next < end && 513 != readShort(state.streamData, next) && 190 != readShort(state.streamData, next)
                        && state.render.row == readShort(state.streamData, next + 4)
                        && state.render.column + 1 == readShort(state.streamData, next + 6)) {
                    state.render.overflowNext = 1;
                }
                state.render.cellWidth = width;
                state.render.cellRight = getCellRight(state);
                // The status of drawLabelSstCell becomes the return value unless a later record
                // changes it.
                status = drawLabelSstCell(state, record);
                if (1 == merged) {
                    state.merges[mergeIndex].drawnColumn = state.render.column;
                }
                state.render.column = column;
                state.render.row = row;
                state.render.rowHeight = rowHeight;
            }
            // The drawn cell's cursor was restored above, so the step to the next column starts
            // from the record's own column.
            nextColumn(state);
            if (state.layoutPass) {
                state.render.column++;
            }
            if (state.render.column > state.sheetBounds.maxColumn) {
                state.sheetBounds.maxColumn = (short) state.render.column;
            }
        }
        return status;
    }
}
