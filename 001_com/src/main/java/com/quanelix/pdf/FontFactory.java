package com.quanelix.pdf;

import Snow.Dib;
import Snow.Dib_Head;
import Snow.SNBD_EXTSTREAM;
import Snow.Snowbnd;

import com.quanelix.j2common.J2C;
import com.quanelix.rastermaster.SnbdUtil;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;

/** Graphics state creation, page image rendering and path construction helpers. */
final class FontFactory {
    static int renderMode = 2;
    static int errorCount = 0;
    static int quality = 100;
    static int threshold = 62;
    static SharedData sharedData = null;
    static byte[] lookupTable = null;
    static byte[] workTable = null;
    static byte[] spareTable = null;

    /** Creates an empty GraphicsState bound to the given page. */
    static GraphicsState createState(PdfDocument2 page) {
        // Only the page link is set. Every other field keeps its Java default until
        // createImageState or initState fills it.
        GraphicsState state = new GraphicsState();
        state.page = page;
        return state;
    }

    /** Creates a new array of GraphicsState objects of the given size. */
    public static GraphicsState[] newStateArray(int arySize) {
        return new GraphicsState[arySize];
    }

    /** Clones a GraphicsState and stores the clone at the specified index in the array; clone failures are ignored. */
    static final void cloneInto(GraphicsState source, GraphicsState[] states, int index) {
        // If cloning fails, the slot keeps whatever it held before.
        try {
            states[index] = (GraphicsState) source.clone();
        } catch (CloneNotSupportedException ignored) {
        }
    }

    /** Creates a new array of Rectangle2D.Double objects of the given size. */
    public static Rectangle2D.Double[] newRectArray(int count) {
        return new Rectangle2D.Double[count];
    }

    /** Copies the inheritable state fields from one GraphicsState to another. */
    static final void copyState(GraphicsState source, GraphicsState target) {
        target.width = source.width;
        target.height = source.height;
        target.bitDepth = source.bitDepth;
        target.lineWidth = source.lineWidth;
        target.lineCap = source.lineCap;
        target.lineJoin = source.lineJoin;
        target.miterLimit = source.miterLimit;
        target.dashPhase = source.dashPhase;
        target.dashPattern = source.dashPattern;
        target.flatness = source.flatness;
        target.originX = source.originX;
        target.originY = source.originY;
        target.rotation = source.rotation;
        target.currentX = source.currentX;
        target.currentY = source.currentY;
        target.charSpacing = source.charSpacing;
        target.wordSpacing = source.wordSpacing;
        target.horizontalScaling = source.horizontalScaling;
        target.leading = source.leading;
        target.fontSize = source.fontSize;
        target.textRise = source.textRise;
        target.scaleX = source.scaleX;
        target.scaleY = source.scaleY;
        target.textRenderMode = source.textRenderMode;
        target.strokeAdjust = source.strokeAdjust;
        target.textKnockout = source.textKnockout;
        target.translateX = source.translateX;
        target.translateY = source.translateY;
        target.fillRed = source.fillRed;
        target.fillGreen = source.fillGreen;
        target.fillBlue = source.fillBlue;
        target.strokeRed = source.strokeRed;
        target.strokeGreen = source.strokeGreen;
        target.strokeBlue = source.strokeBlue;
        target.matrixA = source.matrixA;
        target.matrixB = source.matrixB;
        target.matrixC = source.matrixC;
        target.matrixD = source.matrixD;
        target.matrixE = source.matrixE;
        target.matrixF = source.matrixF;
        target.shiftX = source.shiftX;
        target.shiftY = source.shiftY;
        target.lineMatrixX = source.lineMatrixX;
        target.lineMatrixY = source.lineMatrixY;
        target.fillAlpha = source.fillAlpha;
        target.strokeAlpha = source.strokeAlpha;
        target.blendMode = source.blendMode;
        target.softMask = source.softMask;
        target.fontType = source.fontType;
        target.fontFlags = source.fontFlags;
        target.fontName = source.fontName;
        target.fontObject = source.fontObject;
        target.fontEncoding = source.fontEncoding;
        target.fontWidths = source.fontWidths;
        target.firstChar = source.firstChar;
        target.lastChar = source.lastChar;
        target.missingWidth = source.missingWidth;
        target.fontAscent = source.fontAscent;
        target.fontDescent = source.fontDescent;
        target.fontBBox = source.fontBBox;
        target.fontMatrix = source.fontMatrix;
        target.type3Font = source.type3Font;
        target.cidFont = source.cidFont;
        target.toUnicode = source.toUnicode;
        target.fontDescriptor = source.fontDescriptor;
        target.fontStyle = source.fontStyle;
        target.fontAngle = source.fontAngle;
        target.fillPaint = source.fillPaint;
        target.strokePaint = source.strokePaint;
        target.strokeColorSpace = source.strokeColorSpace;
        target.fillColorSpace = source.fillColorSpace;
        target.clipRule = source.clipRule;
        target.pathStartX = source.pathStartX;
        target.pathStartY = source.pathStartY;
        target.embeddedFont = source.embeddedFont;
        target.fontIndex = source.fontIndex;
        target.fillPattern = source.fillPattern;
        target.strokePattern = source.strokePattern;
        target.shading = source.shading;
        target.image = source.image;
        target.imageData = source.imageData;
        target.graphics = source.graphics;
        target.clipPath = source.clipPath;
        target.byteScratch = source.byteScratch;
        target.intScratch = source.intScratch;
        target.charScratch = source.charScratch;
        target.glyphCache = source.glyphCache;
        target.antialias = source.antialias;
        target.fillRule = source.fillRule;
        target.points = source.points;
        target.pointPair = source.pointPair;
        target.clipBounds = source.clipBounds;
        target.transferFunction = source.transferFunction;
        target.blackGeneration = source.blackGeneration;
        target.undercolorRemoval = source.undercolorRemoval;
        target.svgStream = source.svgStream;
        target.bufferSize = source.bufferSize;
        target.bufferLength = source.bufferLength;
        target.buffer = source.buffer;
        target.halftone = source.halftone;
        target.renderingIntent = source.renderingIntent;
        target.colorTransform = source.colorTransform;
        target.snowbnd = source.snowbnd;
        target.mask = source.mask;
        target.maskEnabled = source.maskEnabled;
        target.alphaIsShape = source.alphaIsShape;
        target.alphaIsShape = source.alphaIsShape;
        target.pageBounds = source.pageBounds;
        target.colorKey = source.colorKey;
        target.fillColor = source.fillColor;
        target.strokeColor = source.strokeColor;
        target.fillColorValues = source.fillColorValues;
        target.strokeColorValues = source.strokeColorValues;
        target.smoothness = source.smoothness;
        target.annotationMode = source.annotationMode;
        target.scaleOverridden = source.scaleOverridden;
        target.overprint = source.overprint;
        target.optionalContent = source.optionalContent;
        target.overprintMode = source.overprintMode;
    }

    /** Creates a GraphicsState for rendering a page to an in-memory image, an external Graphics or an SVG stream. */
    static final GraphicsState createImageState(Dib_Head head, int bitDepth, PdfDocument2 page, int resolution, SNBD_EXTSTREAM svgStream, Graphics graphics, int offsetX, int offsetY, boolean drawOnGraphics, boolean alignWidth) {
        int width = head.biWidth;
        int height = head.biHeight;
        // Pad the width so that every raster row is aligned for the bit depth
        if (alignWidth) {
            if (bitDepth == 1) {
                // One-bit rows are padded to a multiple of 32 pixels, e.g. 1700 becomes 1728.
                while ((width & 31) != 0) {
                    ++width;
                }
            } else {
                if (bitDepth != 8) {
                    // The test is true until width is a multiple of 4, because 3 and 4 share no
                    // factor, so each 3-byte row ends on a 4-byte boundary; e.g. 1275 becomes
                    // 1276, a 3828-byte row.
                    while ((3 * width & 3) != 0) {
                        ++width;
                    }
                    // The header width changes only when padding alters the row byte count that
                    // SnbdUtil.size_for_long reports, so the header and the image can disagree by
                    // a few pixels.
                    if (SnbdUtil.size_for_long(width, 24) != SnbdUtil.size_for_long(head.biWidth, 24)) {
                        head.biWidth = width;
                    }
                } else {
                    while ((width & 3) != 0) {
                        ++width;
                    }
                }
            }
        } else if (bitDepth == 24) {
            while ((3 * width & 3) != 0) {
                ++width;
            }
            if (SnbdUtil.size_for_long(width, 24) != SnbdUtil.size_for_long(head.biWidth, 24)) {
                head.biWidth = width;
            }
        } else {
            while ((3 * width & 3) != 0) {
                ++width;
            }
            head.biWidth = width;
        }
        double originX = page.cropBox.x;
        double originY = page.cropBox.y;
        int rotation = page.rotation;
        double pageWidth = page.mediaBox.width;
        double pageHeight = page.mediaBox.height;
        Rectangle bounds = new Rectangle();
        GraphicsState state = FontFactory.createState(page);
        if (state == null) {
            return null;
        }
        state.svgStream = svgStream;
        state.mask = new MaskBuffer();
        if (state.mask == null) {
            return null;
        }
        state.mask.extraBytes = new byte[10];
        state.mask.spareBytes = new byte[10];
        state.mask.scratchBytes = new byte[10];
        state.rotation = rotation;
        state.graphics = null;
        state.path = null;
        state.useExternalGraphics = false;
        state.imageTarget = 1;
        state.fontIndex = -1;
        if (state.svgStream != null) {
            // SVG output starts with a 2500-byte buffer, and bufferLength counts the bytes used in
            // it.
            state.bufferSize = 2500;
            state.buffer = J2C.img_fmalloc(state.bufferSize);
            state.bufferLength = 0;
            state.imageTarget = 0;
            state.snowbnd = new Snowbnd();
        } else {
            if (!drawOnGraphics) {
                int lowResSize = 1728;
                int highResSize = 2550;
                // This loop ends only when an image is allocated. Each failure sets the shorter
                // side to the current target size and scales the other side to keep the aspect
                // ratio. E.g. 2550x3300 at 200 dpi becomes 1728x2236.
                while (true) {
                    try {
                        if (bitDepth == 1) {
                            // Types 13, 10 and 5 are TYPE_BYTE_BINARY, TYPE_BYTE_GRAY and
                            // TYPE_3BYTE_BGR. All three are backed by a DataBufferByte, which the
                            // cast when the buffers are fetched depends on.
                            state.image = new BufferedImage(width, height, 13);
                        } else if (bitDepth == 8) {
                            state.image = new BufferedImage(width, height, 10);
                        } else {
                            state.image = new BufferedImage(width, height, 5);
                        }
                    } catch (Throwable allocationFailure) {
                        // Not enough memory: shrink the image and try again with a smaller size
                        if (resolution < 300) {
                            if (height > width) {
                                height = height * lowResSize / width;
                                width = lowResSize;
                            } else {
                                width = width * lowResSize / height;
                                height = lowResSize;
                            }
                        } else if (height > width) {
                            height = height * highResSize / width;
                            width = highResSize;
                        } else {
                            width = width * highResSize / height;
                            height = highResSize;
                        }

                        // A later failure halves the target, to 864 and then 432, or to 1275 and
                        // then 637 at 300 dpi and above.
                        lowResSize /= 2;
                        highResSize /= 2;
                        // The reduced width is padded again with the same rule as above. The
                        // height is not padded.
                        if (bitDepth != 1) {
                            if (bitDepth != 8) {
                                while ((3 * width & 3) != 0) {
                                    ++width;
                                }
                            } else {
                                while ((width & 3) != 0) {
                                    ++width;
                                }
                            }
                        } else {
                            while ((width & 31) != 0) {
                                ++width;
                            }
                        }
                    }
                    if (state.image != null) {
                        break;
                    }
                }

                Graphics2D imageGraphics = state.image.createGraphics();
                state.graphics = imageGraphics;
                if (graphics != null) {
                    imageGraphics.setClip(null);
                    FontFactory.setAntialiasing(state, false);
                    state.useExternalGraphics = true;
                }

                // The page area is filled with the colour set by setFontColor, and black is the
                // drawing colour afterwards.
                state.graphics.setPaintMode();
                state.graphics.setBackground(Color.black);
                FontFactory.setFontColor(0xFF, 0xFF, 0xFF, state);
                state.graphics.fillRect(offsetX, offsetY, width, height);
                state.graphics.setColor(Color.black);
                state.graphics.setBackground(Color.white);
                state.snowbnd = new Snowbnd();
            } else {
                state.imageTarget = 0;
                state.graphics = (Graphics2D) graphics;
                state.graphics.setClip(null);
                state.graphics.setClip(0, 0, width, height);
                FontFactory.setAntialiasing(state, false);
                state.image = null;
                state.useExternalGraphics = true;
                state.graphics.setPaintMode();
                state.graphics.setBackground(Color.black);
                FontFactory.setFontColor(0xFF, 0xFF, 0xFF, state);
                state.graphics.fillRect(offsetX, offsetY, width, height);
                state.graphics.setColor(Color.black);
                state.graphics.setBackground(Color.white);
                state.snowbnd = new Snowbnd();
            }
        }

        // The mask is half the page size but never smaller than 350 on a side. SVG output needs
        // only a fixed 20x20 mask.
        state.mask.width = width / 2;
        state.mask.height = height / 2;
        if (state.mask.width < 350) {
            state.mask.width = 350;
        }
        if (state.mask.height < 350) {
            state.mask.height = 350;
        }
        state.mask.width = FontFactory.max(1, state.mask.width);
        state.mask.height = FontFactory.max(1, state.mask.height);
        if (state.svgStream != null) {
            state.mask.width = 20;
            state.mask.height = 20;
        }

        state.mask.image = new BufferedImage(state.mask.width, state.mask.height, 10);
        if (state.mask.image == null) {
            J2C.pdfFree(state);
            return null;
        }

        state.mask.graphics = state.mask.image.createGraphics();
        state.mask.graphics.setColor(Color.black);
        state.mask.graphics.fillRect(0, 0, state.mask.width, state.mask.height);
        state.mask.graphics.setColor(new Color(10, 10, 10));
        state.mask.graphics.setBackground(Color.black);
        // The raw byte arrays exist only when this class owns the page image. With SVG or an
        // external Graphics, imageData and mask.pixels keep their earlier values.
        if (state.svgStream == null && !drawOnGraphics) {
            state.imageData = ((DataBufferByte) state.image.getRaster().getDataBuffer()).getData();
            state.mask.pixels = ((DataBufferByte) state.mask.image.getRaster().getDataBuffer()).getData();
        }

        bounds.x = 0;
        bounds.y = 0;
        bounds.width = width;
        bounds.height = height;
        state.width = width;
        state.height = height;
        state.bitDepth = bitDepth;
        // Choose origin and translation according to the page rotation
        if (state.rotation != 90 && state.rotation != -270) {
            if (state.rotation != -90 && state.rotation != 270) {
                if (state.rotation != 180 && state.rotation != -180) {
                    state.originX = originX;
                    state.originY = originY;
                    state.translateX = 0;
                    state.translateY = 0;
                } else {
                    state.originX = originX;
                    state.originY = originY;
                    state.translateX = pageWidth;
                    state.translateY = pageHeight;
                }
            } else {
                state.originX = originY;
                state.originY = originX;
                state.translateX = pageHeight;
                state.translateY = 0;
            }
        } else {
            state.originX = originY;
            state.originY = originX;
            state.translateX = 0;
            state.translateY = pageWidth;
        }

        // Converts points to pixels at 72 per inch, e.g. 150 dpi gives about 2.083.
        state.scaleX = ((double) resolution) / 72;
        state.scaleY = ((double) resolution) / 72;
        state.scaleOverridden = false;
        FontFactory.initState(state, page.pageScale, resolution);
        // Both sides must differ, as they do after a shrinking retry, before the scale is
        // corrected. E.g. a header width of 2550 drawn at 1728 multiplies scaleX by about 0.678.
        // The header then takes the real size.
        if ((head.biWidth != width) && (head.biHeight != height)) {
            state.scaleX = state.scaleX * ((double) width) / ((double) head.biWidth);
            state.scaleY = state.scaleY * ((double) height) / ((double) head.biHeight);
            head.biWidth = width;
            head.biHeight = height;
        }

        // With an external Graphics the scale is recomputed to fit the header size into the crop
        // box, as the expression is written. For any rotation other than 0 and 180 the crop box
        // height maps to the image width.
        if (graphics != null) {
            if (page.rotation != 0 && page.rotation != 180) {
                state.scaleX = ((double) head.biWidth) / (page.cropBox.height - page.cropBox.y);
                state.scaleY = ((double) head.biHeight) / (page.cropBox.width - page.cropBox.x);
            } else {
                state.scaleX = ((double) head.biWidth) / (page.cropBox.width - page.cropBox.x);
                state.scaleY = ((double) head.biHeight) / (page.cropBox.height - page.cropBox.y);
            }

            state.offsetX = offsetX;
            state.offsetY = offsetY;
        } else {
            state.offsetX = 0;
            state.offsetY = 0;
        }

        return state;
    }

    /** Allocates the work arrays of a new graphics state, sets up its transform and sets the default font name. */
    static void initState(GraphicsState state, double pageScale, int resolution) {
        state.byteScratch = new byte[5];
        state.intScratch = J2C.newIntArray(1);
        state.charScratch = J2C.newCharArray(0x100);
        state.points = new double[8];
        state.pointPair = new double[2];
        FontFactory.setupTransform(state, pageScale, resolution);
        // A 10-byte buffer whose first 5 bytes hold the name. This getBytes overload keeps the low
        // byte of each char, and the rest of the buffer stays zero.
        state.fontName = new byte[10];
        "Arial".getBytes(0, 5, state.fontName, 0);
    }

    /** Resets the current transformation matrix to the identity, clears the shift and the current point. */
    static final void resetMatrix(GraphicsState state) {
        state.matrixA = 1;
        state.matrixB = 0;
        state.matrixC = 0;
        state.matrixD = 1;
        state.matrixE = 0;
        state.matrixF = 0;
        state.shiftX = 0;
        state.shiftY = 0;
        // The font is rebuilt only when it carries an angle, before the current point is cleared.
        if (state.fontAngle != 0) {
            FontFactory.createFont(state);
        }

        state.currentX = 0;
        state.currentY = 0;
    }

    /** Writes the rendered image to the Snowbnd object in bands of rows, or flips the image buffer vertically in place, then releases the drawing resources. */
    static final int writeRaster(Snowbnd snowbnd, Dib dib, GraphicsState state, boolean flipOnly) {
        byte[] pixels;
        int rowBytes = SnbdUtil.size_for_long(dib.header.biWidth, ((int) dib.header.biBitCount));
        // The spare bytes are needed because writeRasterRows fills rowBytes + 10 bytes for 1-bit
        // output.
        byte[] rowBuffer = new byte[rowBytes + 100];
        // One-bit images go out in bands of 100 rows and others in bands of 10, and the last band
        // is shortened. E.g. 1050 rows at 1 bit gives ten bands of 100 and one of 50.
        int bandRows = dib.header.biBitCount != 1 ? 10 : 100;
        DataBuffer dataBuffer = state.image.getRaster().getDataBuffer();
        switch (dataBuffer.getDataType()) {
            // Data type 3 is DataBuffer.TYPE_INT. Each pixel is unpacked low byte first into blue,
            // green, red order. The copy has no row padding.
            case 3: {
                // Unpack integer pixels into three bytes each
                int[] packed = ((DataBufferInt) dataBuffer).getData();
                pixels = new byte[packed.length * 3];
                int target = 0;
                int index;
                for (index = 0; index < packed.length; ++index) {
                    pixels[target + 2] = ((byte) ((packed[index] >> 16) & 0xFF));
                    pixels[target + 1] = ((byte) ((packed[index] >> 8) & 0xFF));
                    pixels[target] = ((byte) (packed[index] & 0xFF));
                    target += 3;
                }

                break;
            }
            default: {
                pixels = ((DataBufferByte) dataBuffer).getData();
                break;
            }
        }

        if (!flipOnly) {
            int row = 0;
            while (row < dib.header.biHeight) {
                if (row + bandRows > dib.header.biHeight) {
                    bandRows = dib.header.biHeight - row;
                }

                FontFactory.writeRasterRows(row, rowBuffer, dib, rowBytes, bandRows, snowbnd, pixels);
                row += bandRows;
            }
        } else {
            // Swaps row pairs from the outside in through rowBuffer. The middle row of an odd
            // height stays in place, and nothing is written to the Snowbnd object.
            int bottom = dib.header.biHeight - 1;
            int top = 0;
            while (top < dib.header.biHeight / 2) {
                System.arraycopy(pixels, top * rowBytes, rowBuffer, 0, rowBytes);
                System.arraycopy(pixels, bottom * rowBytes, pixels, top * rowBytes, rowBytes);
                System.arraycopy(rowBuffer, 0, pixels, bottom * rowBytes, rowBytes);
                ++top;
                --bottom;
            }
        }

        state.graphics.finalize();
        state.graphics = null;
        state.image = null;
        state.mask.graphics.finalize();
        state.mask.graphics = null;
        state.mask.image = null;
        state.path = null;
        return 0;
    }

    /** Writes rows of pixel data to the Snowbnd object, thresholding them to 1 bit per pixel where the DIB needs it. */
    static final int writeRasterRows(int row, byte[] rowBuffer, Dib dib, int rowBytes, int rowCount, Snowbnd snowbnd, byte[] pixels) {
        // For 1-bit output the source is read as one byte per pixel, starting at row times
        // biWidth.
        int bitOffset = row & 7;
        int bitMask = 128;
        try {
            int done = 0;
            while (done < rowCount) {
                if (dib.header.biBitCount == 1) {
                    int index;
                    // Every bit starts at 1, so columns past biWidth and pixels at 0x80 or
                    // brighter stay set.
                    for (index = 0; index < rowBytes + 10; ++index) {
                        rowBuffer[index] = ((byte) -1);
                    }

                    int source = row * dib.header.biWidth;
                    int target = 0;
                    bitOffset = row & 7;
                    bitMask = 128;
                    int column;
                    for (column = 0; column < dib.header.biWidth; ++column) {
                        // Dark pixels clear their bit
                        if ((pixels[source] & 0xFF) < 0x80) {
                            rowBuffer[target] ^= ((byte) bitMask);
                        }

                        ++source;
                        bitOffset += 8;
                        bitMask >>= 1;
                        if (bitMask == 0) {
                            bitOffset = row & 7;
                            ++target;
                            bitMask = 0x80;
                        }
                    }
                } else if (dib.header.biBitCount == 8) {
                    // 8-bit rows are read at row times biWidth, so the source is taken as
                    // unpadded.
                    System.arraycopy(pixels, row * dib.header.biWidth, rowBuffer, 0, dib.header.biWidth);
                } else {
                    System.arraycopy(pixels, row * rowBytes, rowBuffer, 0, rowBytes);
                }

                snowbnd.put_raster(rowBuffer, row, rowBytes);
                ++done;
                ++row;
            }
        } catch (ArrayIndexOutOfBoundsException ignored) {
        }

        return 0;
    }

    /** Releases the resources, image buffers, Java2D objects and arrays held by a GraphicsState. */
    static final int releaseState(GraphicsState state) {
        if (state.resources != null) {
            PDFCommon.release(state.resources);
        }

        // A pending path is cleared first, before the graphics and path it may use are dropped.
        if (state.pathState == 1) {
            FontFactory.clearPendingState(state);
        }

        if (state.graphics != null) {
            state.graphics = null;
        }

        state.fillPaint = null;
        state.strokePaint = null;
        // Unlinks the state from its page, so the page no longer points at released buffers.
        state.page.activeState = null;
        state.image = null;
        state.graphics = null;
        state.path = null;
        state.clipPath = null;
        state.byteScratch = null;
        state.intScratch = null;
        state.charScratch = null;
        state.savedClip = null;
        state.points = null;
        state.pointPair = null;
        state = null;
        return 0;
    }

    /** Appends a cubic Bezier curve, given after a leading point, to the current path or writes it to the SVG stream. */
    static final int appendCurve8(GraphicsState state, double x0, double y0, double x1, double y1, double x2, double y2, double x3, double y3) {
        // Raster output produces no path, so the segment is dropped.
        if (FontFactory.isRasterOutput(state)) {
            return 0;
        }

        boolean svg = FontFactory.isSvgOutput(state);
        double[] points = state.points;
        // Outside SVG, the subpath is opened before mapping even when pathState is 0. For SVG it
        // is opened only after the clip test passes, so skipped segments start nothing.
        if (!svg && state.pathState == 0) {
            FontFactory.startPathIfNeeded(state);
            FontFactory.moveTo(state);
        }

        points[0] = x0;
        points[1] = y0;
        points[2] = x1;
        points[3] = y1;
        points[4] = x2;
        points[5] = y2;
        points[6] = x3;
        points[7] = y3;
        // The count is the number of doubles, so 8 maps four points. The leading point is mapped
        // but only points[2] to points[7] reach the curve.
        FontFactory.mapPoints(state, points, 8);
        if (svg) {
            // When on-page checking is active, the clip test covers the first six values of the
            // array.
            if ((state.svgStream.svgCheckOnPage()) && !FontFactory.isInsideClip(state, points, 6)) {
                return 0;
            }

            if (state.pathState == 0) {
                FontFactory.startPathIfNeeded(state);
                FontFactory.moveTo(state);
            }

            pdf_svg.curveTo(state.svgStream, points[2], points[3], points[4], points[5], points[6], points[7]);
        } else {
            state.path.curveTo((float) points[2], (float) points[3], (float) points[4], (float) points[5], (float) points[6], (float) points[7]);
        }

        return 0;
    }

    /** Appends a cubic Bezier curve through three points to the current path or writes it to the SVG stream. */
    static final int appendCurve6(GraphicsState state, double x1, double y1, double x2, double y2, double x3, double y3) {
        if (FontFactory.isRasterOutput(state)) {
            return 0;
        }

        boolean svg = FontFactory.isSvgOutput(state);
        double[] points = state.points;
        if (!svg && state.pathState == 0) {
            FontFactory.startPathIfNeeded(state);
            FontFactory.moveTo(state);
        }

        points[0] = x1;
        points[1] = y1;
        points[2] = x2;
        points[3] = y2;
        points[4] = x3;
        points[5] = y3;
        // The count is the number of doubles, so 6 maps three points.
        FontFactory.mapPoints(state, points, 6);
        if (svg) {
            if ((state.svgStream.svgCheckOnPage()) && !FontFactory.isInsideClip(state, points, 6)) {
                return 0;
            }

            if (state.pathState == 0) {
                FontFactory.startPathIfNeeded(state);
                FontFactory.moveTo(state);
            }

            pdf_svg.curveTo(state.svgStream, points[0], points[1], points[2], points[3], points[4], points[5]);
        } else {
            state.path.curveTo((float) points[0], (float) points[1], (float) points[2], (float) points[3], (float) points[4], (float) points[5]);
        }

        return 0;
    }

    /** Appends a straight line segment to the current path or writes it to the SVG stream. */
    static final int appendLine(GraphicsState state, double x, double y) {
        if (FontFactory.isRasterOutput(state)) {
            return 0;
        }

        boolean svg = FontFactory.isSvgOutput(state);
        if (!svg && state.pathState == 0) {
            FontFactory.startPathIfNeeded(state);
            FontFactory.moveTo(state);
        }

        double[] points = state.points;
        points[0] = x;
        points[1] = y;
        // The count of 2 maps the one end point.
        FontFactory.mapPoints(state, points, 2);
        if (svg) {
            if ((state.svgStream.svgCheckOnPage()) && !FontFactory.isInsideClip(state, points, 2)) {
                return 0;
            }

            if (state.pathState == 0) {
                FontFactory.startPathIfNeeded(state);
                FontFactory.moveTo(state);
            }

            pdf_svg.lineTo(state.svgStream, points[0], points[1]);
        } else {
            state.path.lineTo(((float) points[0]), ((float) points[1]));
        }

        return 0;
    }

    /** Moves to the current point of the graphics state, records it as the path start and begins a new subpath. */
    static final int moveTo(GraphicsState state) {
        double[] points = state.points;
        boolean svg = FontFactory.isSvgOutput(state);
        // The path start is stored in unmapped coordinates and is recorded even when the SVG clip
        // test then drops the move.
        state.pathStartX = state.currentX;
        state.pathStartY = state.currentY;
        if (!svg) {
            FontFactory.startPathIfNeeded(state);
        }

        points[0] = state.currentX;
        points[1] = state.currentY;
        FontFactory.mapPoints(state, points, 2);
        if (svg) {
            // An SVG move outside the clip returns before any path is started.
            if ((state.svgStream.svgCheckOnPage()) && !FontFactory.isInsideClip(state, points, 2)) {
                return 0;
            }

            FontFactory.startPathIfNeeded(state);
            pdf_svg.moveTo(state.svgStream, points[0], points[1]);
        } else {
            state.path.moveTo(((float) points[0]), ((float) points[1]));
        }

        return 0;
    }

}
