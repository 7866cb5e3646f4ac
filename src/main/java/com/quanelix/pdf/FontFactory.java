/*
 * Renders PDF page content through a GraphicsState into one of four targets: a byte image it
 * allocates, a caller's Graphics, an SVG stream (extStream format 102) or a non-SVG stream that
 * only collects text and its positions. createImageState builds the state, the glyph buffer and
 * the base CTM. renderContents turns the content into GraphicObject operations, and
 * executeOperators sends each opcode to the path, painting, text, image and save/restore code
 * here. Every coordinate reaches device pixels through mapPointsWithCtm or mapPointsWithMatrix,
 * and writeRaster finally hands the image to a Snowbnd in bands of rows.
 */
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
import com.quanelix.rastermaster.docext;
import java.awt.AlphaComposite;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import com.quanelix.rastermaster.LOGFONT;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.util.Hashtable;
import Snow.SnbdFileio;


/** Graphics state creation, page image rendering and path construction helpers. */
final class FontFactory {
    static int renderMode = 2;
    static int errorCount = 0;
    static int quality = 100;
    static int threshold = 62;
    static byte[] lookupTable = null;
    static byte[] workTable = null;
    static byte[] spareTable = null;

    /** Creates an empty GraphicsState bound to the given page. */
    static GraphicsState createState(PdfContext page) {
        // Only the page link is set here. createImageState, initState and setupTransform fill in
        // the buffers, the base transform and the defaults before the state can draw anything, so
        // a state taken straight from this method is only a starting point for them or for
        // renderContents.
        GraphicsState state = new GraphicsState();
        state.page = page;
        return state;
    }

    /** Creates a new array of GraphicsState objects of the given size. */
    public static GraphicsState[] newStateArray(int arySize) {
        // The slots start null and cloneInto fills them. executeOperators keeps the base state in
        // slot 0 and puts each save (q) in slot 1 upward, so an array of n slots holds at most n -
        // 1 nested saves.
        return new GraphicsState[arySize];
    }

    /** Clones a GraphicsState and stores the clone at the specified index in the array; clone failures are ignored. */
    static final void cloneInto(GraphicsState source, GraphicsState[] states, int index) {
        try {
            // Whatever GraphicsState.clone returns is stored in the slot. If cloning is refused,
            // the exception is dropped and the slot keeps its earlier content, while pushState
            // still advances the depth as if the save had worked.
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
        // Each field is assigned, not deep-copied, so arrays and objects such as dashPattern,
        // fontWidths, graphics, buffer and the colour-value arrays are shared by source and target
        // afterwards. popState uses this to restore a save. Fields that are not listed keep the
        // target's values; among them are the text matrix, pathState, path, textState and the fill
        // and stroke pattern indices, so a restore leaves those as the inner code set them.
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
        target.ctmA = source.ctmA;
        target.ctmB = source.ctmB;
        target.ctmC = source.ctmC;
        target.ctmD = source.ctmD;
        target.ctmE = source.ctmE;
        target.ctmF = source.ctmF;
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
        target.savedClip = source.savedClip;
        target.byteScratch = source.byteScratch;
        target.intScratch = source.intScratch;
        target.charScratch = source.charScratch;
        target.antialias = source.antialias;
        target.fillRule = source.fillRule;
        target.points = source.points;
        target.pointPair = source.pointPair;
        target.clipBounds = source.clipBounds;
        target.transferFunction = source.transferFunction;
        target.blackGeneration = source.blackGeneration;
        target.undercolorRemoval = source.undercolorRemoval;
        target.extStream = source.extStream;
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
    static final GraphicsState createImageState(Dib_Head head, int bitDepth, PdfContext page, int resolution, SNBD_EXTSTREAM svgStream, Graphics graphics, int offsetX, int offsetY, boolean drawOnGraphics, boolean alignWidth) {
        // The header is read here and may be rewritten below with the padded or shrunken size, so
        // the caller's Dib_Head ends up describing the dimensions that were actually rendered.
        int width = head.biWidth;
        int height = head.biHeight;
        // Pad the width so that every raster row is aligned for the bit depth
        if (alignWidth) {
            // At 1 bit per pixel the width is rounded up to a multiple of 32 pixels, a whole
            // number of 32-bit words per row: a width of 1700 becomes 1728.
            if (bitDepth == 1) {
                while ((width & 31) != 0) {
                    ++width;
                }
            } else {
                if (bitDepth != 8) {
                    // (3 * width) & 3 is zero only when width is a multiple of 4, because 3 is
                    // odd; so a 24-bit page of width 1701 grows to 1704 pixels, whose 5112-byte
                    // rows are a multiple of 4 bytes.
                    while ((3 * width & 3) != 0) {
                        ++width;
                    }
                    // The header keeps its width unless SnbdUtil.size_for_long gives a different
                    // 24-bit row size for the padded width, so padding that fits inside the row
                    // bytes the caller already has leaves the header as it was.
                    if (SnbdUtil.size_for_long(width, 24) != SnbdUtil.size_for_long(head.biWidth, 24)) {
                        head.biWidth = width;
                    }
                } else {
                    // 8-bit rows are padded to a multiple of 4 pixels, which for one byte per
                    // pixel is also a multiple of 4 bytes.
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
            // Any other depth is padded by the same rule, and here the header always takes the
            // padded width.
            while ((3 * width & 3) != 0) {
                ++width;
            }
            head.biWidth = width;
        }
        // The crop box origin and the media box size are captured before the state exists; the
        // rotation switch further down turns them into the state's origin and translation.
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
        // A null extStream means Java2D drawing; an SVG or text stream is stored here and decides
        // every later branch through isSvgOutput and isRasterOutput.
        state.extStream = svgStream;
        state.mask = new MaskBuffer();
        if (state.mask == null) {
            return null;
        }
        // Small scratch arrays of the glyph buffer; its image, graphics and size are set further
        // down once the page size is final.
        state.mask.extraBytes = new byte[10];
        state.mask.spareBytes = new byte[10];
        state.mask.scratchBytes = new byte[10];
        // imageTarget 1 makes showGlyph draw embedded glyphs into the mask buffer and copy them
        // onto the page with renderGlyphShadow; the stream and external-Graphics paths set it to 0
        // so glyphs go straight to the target. fontIndex -1 means no font has been chosen yet.
        state.textState = new TextState();
        state.rotation = rotation;
        state.graphics = null;
        state.path = null;
        state.useExternalGraphics = false;
        state.imageTarget = 1;
        state.fontIndex = -1;
        // A stream gets a 2500-byte work buffer instead of an image; bufferLength counts the bytes
        // used in it and starts at zero.
        if (state.extStream != null) {
            state.bufferSize = 2500;
            state.buffer = J2C.img_fmalloc(state.bufferSize);
            state.bufferLength = 0;
            state.imageTarget = 0;
            state.snowbnd = new Snowbnd();
        } else {
            // With an own image, allocation is retried in a loop and the page shrinks after each
            // failure until an image fits in memory.
            if (!drawOnGraphics) {
                // The long side is cut to 1728 pixels below 300 dpi and to 2550 otherwise; each
                // further failure halves both limits.
                int lowResSize = 1728;
                int highResSize = 2550;
                while (true) {
                    try {
                        if (bitDepth == 1) {
                            // BufferedImage types 13, 10 and 5 are TYPE_BYTE_BINARY,
                            // TYPE_BYTE_GRAY and TYPE_3BYTE_BGR, each backed by a DataBufferByte
                            // that imageData points into further down.
                            state.image = new BufferedImage(width, height, 13);
                        } else if (bitDepth == 8) {
                            state.image = new BufferedImage(width, height, 10);
                        } else {
                            state.image = new BufferedImage(width, height, 5);
                        }
                    } catch (Throwable allocationFailure) {
                        // Not enough memory: shrink the image and try again with a smaller size
                        if (resolution < 300) {
                            // The long side becomes the limit and the short side keeps the aspect
                            // ratio: at 150 dpi a 2000 x 3000 page becomes 1728 x 2592 after the
                            // first failure.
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

                        // After halving, a second failure aims at 864 or 1275 pixels. The width is
                        // then padded again with the same rules as at the start, so the row
                        // alignment still holds for the smaller image.
                        lowResSize /= 2;
                        highResSize /= 2;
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
                    // Only a successful allocation leaves the loop; each failure goes round again
                    // with the smaller size.
                    if (state.image != null) {
                        break;
                    }
                }

                // The image's own Graphics2D becomes the state's drawing surface for every Java2D
                // operation.
                Graphics2D imageGraphics = state.image.createGraphics();
                state.graphics = imageGraphics;
                // With a caller's Graphics as well as an own image, the clip is cleared,
                // antialiasing switched off and useExternalGraphics set.
                if (graphics != null) {
                    imageGraphics.setClip(null);
                    FontFactory.setAntialiasing(state, false);
                    state.useExternalGraphics = true;
                }

                // setFontColor selects white and fillRect covers the whole page with it, so
                // drawing starts on a white page; afterwards the drawing colour is black and the
                // background white.
                state.graphics.setPaintMode();
                state.graphics.setBackground(Color.black);
                FontFactory.setFontColor(0xFF, 0xFF, 0xFF, state);
                state.graphics.fillRect(offsetX, offsetY, width, height);
                state.graphics.setColor(Color.black);
                state.graphics.setBackground(Color.white);
                state.snowbnd = new Snowbnd();
            } else {
                // Drawing straight onto the caller's Graphics: there is no image and no imageData,
                // glyphs are drawn directly (imageTarget 0), and the clip is set to the page size
                // before the area is filled white.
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

        // The glyph buffer is half the page in each direction but at least 350 pixels: a 1728 x
        // 2200 page gets an 864 x 1100 buffer, a 500 x 600 page a 350 x 350 one. A stream needs
        // only a 20 x 20 buffer.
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
        if (state.extStream != null) {
            state.mask.width = 20;
            state.mask.height = 20;
        }

        // The glyph buffer is an 8-bit gray image (type 10), so renderGlyphShadow can read one
        // byte per pixel.
        state.mask.image = new BufferedImage(state.mask.width, state.mask.height, 10);
        if (state.mask.image == null) {
            J2C.pdfFree(state);
            return null;
        }

        // The buffer starts all black, that is zero, which renderGlyphShadow reads as empty;
        // glyphs are drawn in a dark gray just above zero, so any drawn pixel reads as non-zero.
        state.mask.graphics = state.mask.image.createGraphics();
        state.mask.graphics.setColor(Color.black);
        state.mask.graphics.fillRect(0, 0, state.mask.width, state.mask.height);
        state.mask.graphics.setColor(new Color(10, 10, 10));
        state.mask.graphics.setBackground(Color.black);
        // the glyph buffer as renderGlyphShadow reads it: the mask's gray rows and the colour ramps
        state.dib = new GraphicsState.DibInfo();
        state.dib.rowCount = state.mask.height;
        state.dib.rowBytes = state.mask.width;
        state.dib.redRamp = new byte[10];
        state.dib.greenRamp = new byte[10];
        state.dib.blueRamp = new byte[10];
        // Only with an own image do imageData and the mask pixels alias the images' byte arrays,
        // so the direct pixel writers (plotPixel, renderRaster, renderGlyphShadow) change exactly
        // what writeRaster later reads.
        if (state.extStream == null && !drawOnGraphics) {
            state.imageData = ((DataBufferByte) state.image.getRaster().getDataBuffer()).getData();
            state.mask.pixels = ((DataBufferByte) state.mask.image.getRaster().getDataBuffer()).getData();
            state.dib.pixels = state.mask.pixels;
        }

        bounds.x = 0;
        bounds.y = 0;
        bounds.width = width;
        bounds.height = height;
        // The state keeps the padded and possibly shrunken size, which every y flip (height - y -
        // 1) and every bounds check uses.
        state.width = width;
        state.height = height;
        state.bitDepth = bitDepth;
        // Choose origin and translation according to the page rotation
        if (state.rotation != 90 && state.rotation != -270) {
            if (state.rotation != -90 && state.rotation != 270) {
                if (state.rotation != 180 && state.rotation != -180) {
                    // Rotation 0 keeps the crop origin and needs no translation.
                    state.originX = originX;
                    state.originY = originY;
                    state.translateX = 0;
                    state.translateY = 0;
                } else {
                    // At 180 degrees the CTM built in setupTransform negates both axes, so the
                    // page width and height are added back as translation to bring the page into
                    // view.
                    state.originX = originX;
                    state.originY = originY;
                    state.translateX = pageWidth;
                    state.translateY = pageHeight;
                }
            } else {
                // At -90 or 270 degrees the origin's axes are swapped and the page height becomes
                // the x translation.
                state.originX = originY;
                state.originY = originX;
                state.translateX = pageHeight;
                state.translateY = 0;
            }
        } else {
            // At 90 or -270 degrees the axes are swapped and the page width becomes the y
            // translation.
            state.originX = originY;
            state.originY = originX;
            state.translateX = 0;
            state.translateY = pageWidth;
        }

        // Points become pixels at resolution / 72 per point, so 144 dpi gives a scale of 2.
        state.scaleX = ((double) resolution) / 72;
        state.scaleY = ((double) resolution) / 72;
        state.scaleOverridden = false;
        // initState builds the base CTM from the rotation and translation, so those must be set
        // before this call.
        FontFactory.initState(state, page.pageScaleX, resolution);
        // When both sides changed, for example after an allocation failure shrank a width of 3400
        // to 1728, each scale is multiplied by new / old size (here about 0.508) and the header
        // takes the new size.
        if ((head.biWidth != width) && (head.biHeight != height)) {
            state.scaleX = state.scaleX * ((double) width) / ((double) head.biWidth);
            state.scaleY = state.scaleY * ((double) height) / ((double) head.biHeight);
            head.biWidth = width;
            head.biHeight = height;
        }

        // With a caller's Graphics the scale is recomputed to fit the crop box into the header
        // size, with width and height swapped for rotations other than 0 and 180; a 1224-pixel
        // header over a 612-point crop box gives 2. The offsets then move every mapped point.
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
        // byteScratch, intScratch and charScratch are small work arrays; points holds up to four
        // x,y pairs, a whole cubic curve, for the path builders, and pointPair holds one pair.
        state.byteScratch = new byte[5];
        state.intScratch = J2C.newIntArray(1);
        state.charScratch = J2C.newCharArray(0x100);
        state.points = new double[8];
        state.pointPair = new double[2];
        // the hex string decoder's bytes and end position, and the extracted text of one glyph (UTF-16LE)
        state.hexBytes = new byte[6];
        state.hexPos = new int[1];
        state.textBytes = new byte[16];
        // the glyph height factor of the text space (1: the font size as given) and the code map of symbol fonts
        state.textScale = 1.0;
        state.textPoint = new double[2];
        // no cap on the glyphs of one string handed to text extraction
        state.glyphLimit = Integer.MAX_VALUE;
        // textOrigin and textPoint are the two-element points the text loops map the current text
        // position into; charBuffer holds one character and its terminator for measureChar.
        state.textOrigin = new double[2];
        state.charBuffer = new char[2];
        // symbolMap gets 1024 slots; substituteFontName fills codes 4 to 1023 of it for symbol
        // fonts.
        state.symbolMap = EncodingTables.newMap(1024);
        // setupTransform resets colours, spacing and the text matrix and builds the CTM from
        // pageScale and the rotation the caller set.
        FontFactory.setupTransform(state, pageScale, resolution);
        // Ten zeroed bytes receive the five-byte default family name, leaving the remaining bytes
        // zero.
        state.fontName = new byte[10];
        "Arial".getBytes(0, 5, state.fontName, 0);
    }

    /** Resets the text matrix to the identity (BT), clears the shift and the current text point. */
    static final void resetMatrix(GraphicsState state) {
        // Identity text matrix: text space equals user space until a text matrix operator changes
        // it.
        state.textMatrixA = 1;
        state.textMatrixB = 0;
        state.textMatrixC = 0;
        state.textMatrixD = 1;
        state.textMatrixE = 0;
        state.textMatrixF = 0;
        state.shiftX = 0;
        state.shiftY = 0;
        // createFont derives textAngle from the text matrix, so a font that was built for rotated
        // text is rebuilt now that the matrix is identity.
        if (state.fontAngle != 0) {
            FontFactory.createFont(state);
        }

        // The text position is relative to the text matrix and starts at 0,0.
        state.currentX = 0;
        state.currentY = 0;
    }

    /** Writes the rendered image to the Snowbnd object in bands of rows, or flips the image buffer vertically in place, then releases the drawing resources. */
    static final int writeRaster(Snowbnd snowbnd, Dib dib, GraphicsState state, boolean flipOnly) {
        byte[] pixels;
        // Bytes per DIB row from the header width and bit count; the same figure is the stride
        // used by the flip below.
        int rowBytes = SnbdUtil.size_for_long(dib.header.biWidth, ((int) dib.header.biBitCount));
        // The 100 spare bytes cover writeRasterRows, which fills rowBytes + 10 bytes of the row in
        // 1-bit mode.
        byte[] rowBuffer = new byte[rowBytes + 100];
        // Rows are sent in bands of 100 for 1-bit output and 10 for deeper output.
        int bandRows = dib.header.biBitCount != 1 ? 10 : 100;
        DataBuffer dataBuffer = state.image.getRaster().getDataBuffer();
        // Data type 3 is DataBuffer.TYPE_INT: each packed pixel is split into three bytes in blue,
        // green, red order, so 0x00FF8040 becomes 0x40, 0x80, 0xFF.
        switch (dataBuffer.getDataType()) {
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
                // Byte-backed images are used in place, so the flip below rewrites the image
                // itself rather than a copy.
                pixels = ((DataBufferByte) dataBuffer).getData();
                break;
            }
        }

        // In band mode the last band is cut to what remains: a 1050-row 1-bit page goes out as ten
        // bands of 100 and one of 50.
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
            // In flip mode rows are swapped from both ends towards the middle through rowBuffer;
            // with an odd height the middle row stays where it is.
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

        // The page and mask Graphics are finalized and every image and path reference cleared, so
        // the state cannot draw after this call; the method returns 0 in every case.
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
        int bitOffset = row & 7;
        int bitMask = 128;
        try {
            int done = 0;
            while (done < rowCount) {
                // In 1-bit mode the row starts as all ones, rowBytes + 10 bytes, and bits are then
                // cleared most significant first.
                if (dib.header.biBitCount == 1) {
                    int index;
                    for (index = 0; index < rowBytes + 10; ++index) {
                        rowBuffer[index] = ((byte) -1);
                    }

                    // The source is read one byte per pixel at row * biWidth and thresholded at
                    // 0x80: bytes 0x10, 0xF0 and six of 0xFF give the output byte 0x7F.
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
                        // Every eight pixels the bit mask wraps back to 0x80 and the next output
                        // byte starts.
                        if (bitMask == 0) {
                            bitOffset = row & 7;
                            ++target;
                            bitMask = 0x80;
                        }
                    }
                } else if (dib.header.biBitCount == 8) {
                    // 8-bit rows copy biWidth bytes from row * biWidth; other depths copy rowBytes
                    // from row * rowBytes.
                    System.arraycopy(pixels, row * dib.header.biWidth, rowBuffer, 0, dib.header.biWidth);
                } else {
                    System.arraycopy(pixels, row * rowBytes, rowBuffer, 0, rowBytes);
                }

                // Each row goes to the Snowbnd with its own row number, so the bands are written
                // in order.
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
        // Resources are released and an open path ended before the references are dropped, so an
        // open SVG path still gets its closing output.
        if (state.resources != null) {
            PDFCommon.release(state.resources);
        }

        if (state.pathState == 1) {
            FontFactory.endPath(state);
        }

        if (state.graphics != null) {
            state.graphics = null;
        }

        state.fillPaint = null;
        state.strokePaint = null;
        // The page's activeState link is cleared, so the page no longer points at this state.
        state.page.activeState = null;
        state.image = null;
        state.graphics = null;
        state.path = null;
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
        // A non-SVG stream collects text only, so path construction is skipped for it.
        if (FontFactory.isRasterOutput(state)) {
            return 0;
        }

        boolean svg = FontFactory.isSvgOutput(state);
        double[] points = state.points;
        // For Java2D the path is opened and a move to the current point is issued before the
        // points are written, because moveTo itself writes into state.points.
        if (!svg && state.pathState == 0) {
            FontFactory.startPathIfNeeded(state);
            FontFactory.moveTo(state);
        }

        // x0,y0 is mapped with the rest, but only the three points from index 2 on become the
        // curve.
        points[0] = x0;
        points[1] = y0;
        points[2] = x1;
        points[3] = y1;
        points[4] = x2;
        points[5] = y2;
        points[6] = x3;
        points[7] = y3;
        FontFactory.mapPointsWithCtm(state, points, 8);
        if (svg) {
            // With on-page checking, isInsideClip looks at the current point's vertical position,
            // not at these points, and drops the whole segment when it is off the page.
            if ((state.extStream.svgCheckOnPage()) && !FontFactory.isInsideClip(state, points, 6)) {
                return 0;
            }

            // The SVG path is opened only after the visibility test, so a dropped segment opens
            // nothing.
            if (state.pathState == 0) {
                FontFactory.startPathIfNeeded(state);
                FontFactory.moveTo(state);
            }

            pdf_svg.curveTo(state.extStream, points[2], points[3], points[4], points[5], points[6], points[7]);
        } else {
            // GeneralPath takes floats, so the device coordinates are narrowed here.
            state.path.curveTo((float) points[2], (float) points[3], (float) points[4], (float) points[5], (float) points[6], (float) points[7]);
        }

        return 0;
    }

    /** Appends a cubic Bezier curve through three points to the current path or writes it to the SVG stream. */
    static final int appendCurve6(GraphicsState state, double x1, double y1, double x2, double y2, double x3, double y3) {
        // Same flow as appendCurve8 without a leading point: three mapped points extend the path
        // from its current point.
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
        // Six values, three points, are mapped to device pixels in place.
        FontFactory.mapPointsWithCtm(state, points, 6);
        if (svg) {
            if ((state.extStream.svgCheckOnPage()) && !FontFactory.isInsideClip(state, points, 6)) {
                return 0;
            }

            if (state.pathState == 0) {
                FontFactory.startPathIfNeeded(state);
                FontFactory.moveTo(state);
            }

            pdf_svg.curveTo(state.extStream, points[0], points[1], points[2], points[3], points[4], points[5]);
        } else {
            state.path.curveTo((float) points[0], (float) points[1], (float) points[2], (float) points[3], (float) points[4], (float) points[5]);
        }

        return 0;
    }

    /** Appends a straight line segment to the current path or writes it to the SVG stream. */
    static final int appendLine(GraphicsState state, double x, double y) {
        // Skipped for a text-only stream like the other path builders.
        if (FontFactory.isRasterOutput(state)) {
            return 0;
        }

        boolean svg = FontFactory.isSvgOutput(state);
        // An empty Java2D path gets a start at the current point first, so a line operator without
        // a preceding move still has an origin.
        if (!svg && state.pathState == 0) {
            FontFactory.startPathIfNeeded(state);
            FontFactory.moveTo(state);
        }

        double[] points = state.points;
        points[0] = x;
        points[1] = y;
        // The end point is mapped to device pixels in place.
        FontFactory.mapPointsWithCtm(state, points, 2);
        if (svg) {
            if ((state.extStream.svgCheckOnPage()) && !FontFactory.isInsideClip(state, points, 2)) {
                return 0;
            }

            if (state.pathState == 0) {
                FontFactory.startPathIfNeeded(state);
                FontFactory.moveTo(state);
            }

            pdf_svg.lineTo(state.extStream, points[0], points[1]);
        } else {
            state.path.lineTo(((float) points[0]), ((float) points[1]));
        }

        return 0;
    }

    /** Moves to the current point of the graphics state, records it as the path start and begins a new subpath. */
    static final int moveTo(GraphicsState state) {
        // pathStart keeps the point in user space; close-subpath (opcode 29) draws back to it and
        // drawRectPath sets it too.
        double[] points = state.points;
        boolean svg = FontFactory.isSvgOutput(state);
        state.pathStartX = state.currentX;
        state.pathStartY = state.currentY;
        if (!svg) {
            FontFactory.startPathIfNeeded(state);
        }

        // The target is the current point, not an argument, so callers set currentX and currentY
        // before calling.
        points[0] = state.currentX;
        points[1] = state.currentY;
        FontFactory.mapPointsWithCtm(state, points, 2);
        if (svg) {
            // An off-page start is not written to SVG and opens no path.
            if ((state.extStream.svgCheckOnPage()) && !FontFactory.isInsideClip(state, points, 2)) {
                return 0;
            }

            FontFactory.startPathIfNeeded(state);
            pdf_svg.moveTo(state.extStream, points[0], points[1]);
        } else {
            state.path.moveTo(((float) points[0]), ((float) points[1]));
        }

        return 0;
    }

    static int defaultScale = 2;
    static int baseline = 0;
    static int defaultAlpha = 100;
    static int defaultSize = 62;
    static PdfFontInfo cachedFont = null;
    static byte[] pendingTextBuffer = null;
    static byte[] scratchBuffer = null;
    static byte[] scratchBuffer2 = null;

    static int bufferLimit = 7000;




    // Adds a rectangle to the current path; an unrotated one is snapped to device pixels.
    static final int drawRectPath(GraphicsState gs, double x1, double y1, double x2, double y2) {
        // x2 and y2 are width and height: executeOperators passes the rectangle operands as they
        // are, and opcode 74 passes corner differences.
        if (FontFactory.isRasterOutput(gs)) {
            return 0;
        }
        boolean isSVG = FontFactory.isSvgOutput(gs);
        double[] pointsJ = gs.points;
        // When ctmA and ctmB are both non-zero the CTM rotates or shears, so the rectangle is
        // built as a move and four lines and every corner is mapped on its own; both branches make
        // the same calls.
        if (gs.ctmA != 0.0 && gs.ctmB != 0.0) {
            gs.currentX = x1;
            gs.currentY = y1;
            if (!isSVG) {
                FontFactory.startPathIfNeeded(gs);
                gs.pathStartX = x1;
                gs.pathStartY = y1;
                FontFactory.moveTo(gs);
                FontFactory.appendLine(gs, x1 + x2, y1);
                FontFactory.appendLine(gs, x1 + x2, y1 + y2);
                FontFactory.appendLine(gs, x1, y1 + y2);
                FontFactory.appendLine(gs, x1, y1);
            } else {
                FontFactory.startPathIfNeeded(gs);
                gs.pathStartX = x1;
                gs.pathStartY = y1;
                FontFactory.moveTo(gs);
                FontFactory.appendLine(gs, x1 + x2, y1);
                FontFactory.appendLine(gs, x1 + x2, y1 + y2);
                FontFactory.appendLine(gs, x1, y1 + y2);
                FontFactory.appendLine(gs, x1, y1);
            }
            return 0;
        }
        // Otherwise two opposite corners are mapped once and snapped to whole pixels by adding 0.4
        // and truncating.
        FontFactory.startPathIfNeeded(gs);
        gs.pathStartX = x1;
        gs.pathStartY = y1;
        pointsJ[0] = x1;
        pointsJ[1] = y1;
        pointsJ[2] = x1 + x2;
        pointsJ[3] = y1 + y2;
        FontFactory.mapPointsWithCtm(gs, pointsJ, 4);
        // Left is held at 0 or above, right at the width, and top and bottom within 0 and the
        // height: a mapped left of 10.7 becomes 11 and a right of 20.5 becomes 20.
        double l = pointsJ[0] < 0.0 ? 0.0 : (int)(pointsJ[0] + 0.4);
        double t = pointsJ[1] < 0.0 ? 0.0 : (pointsJ[1] > gs.height ? gs.height : (int)(pointsJ[1] + 0.4));
        double r2 = pointsJ[2] > gs.width ? gs.width : (int)(pointsJ[2] + 0.4);
        double b = pointsJ[3] > gs.height ? gs.height : (pointsJ[3] < 0.0 ? 0.0 : (int)(pointsJ[3] + 0.4));
        // A rectangle that would collapse to one column or row is widened to one pixel so hairline
        // rules stay visible: left 50 and right 50 give right 51.
        if ((int)l == (int)r2) {
            r2 = l + 1.0;
        }
        if ((int)t == (int)b) {
            b = t + 1.0;
        }
        if (b < 0.0) {
            b = 0.0;
        }
        // This runs after the widening, so the right edge always ends up below width.
        if (r2 >= (double)gs.width) {
            r2 = gs.width - 1;
        }
        // SVG takes the snapped corners directly; the corner order depends on whether the page is
        // rotated.
        if (isSVG) {
            FontFactory.startPathIfNeeded(gs);
            pdf_svg.moveTo(gs.extStream, l, t);
            // On a rotated page the outline runs down, right, up and back; otherwise right, down,
            // left and back.
            if (gs.rotation != 0) {
                pdf_svg.lineTo(gs.extStream, l, b);
                pdf_svg.lineTo(gs.extStream, r2, b);
                pdf_svg.lineTo(gs.extStream, r2, t);
                pdf_svg.lineTo(gs.extStream, l, t);
            } else {
                pdf_svg.lineTo(gs.extStream, r2, t);
                pdf_svg.lineTo(gs.extStream, r2, b);
                pdf_svg.lineTo(gs.extStream, l, b);
                pdf_svg.lineTo(gs.extStream, l, t);
            }
            return 0;
        }
        // The Java2D path gets the same corners in the same order.
        gs.path.moveTo((float)l, (float)t);
        if (gs.rotation != 0) {
            gs.path.lineTo((float)l, (float)b);
            gs.path.lineTo((float)r2, (float)b);
            gs.path.lineTo((float)r2, (float)t);
            gs.path.lineTo((float)l, (float)t);
        } else {
            gs.path.lineTo((float)r2, (float)t);
            gs.path.lineTo((float)r2, (float)b);
            gs.path.lineTo((float)l, (float)b);
            gs.path.lineTo((float)l, (float)t);
        }
        return 0;
    }

    static float scaleToUser(GraphicsState gs, double v) {
        // Device units are divided by scaleX; 300 at scale 2 gives 150.
        return (float)(v / gs.scaleX);
    }

    static void setRgbColor(GraphicsState gs, int r, int g, int b) {
        // Only the low 8 bits of each channel are used, so 300 becomes 44.
        gs.graphics.setColor(new Color(r & 0xFF, g & 0xFF, b & 0xFF));
    }

    static void addColorToStream(SNBD_EXTSTREAM s, int r, int g, int b) {
        docext.snbd_add_color(s, r, g, b);
    }

    static void applyFont(GraphicsState gs) {
        int index = 0;
        int pixelSize = (int)(gs.zoom * gs.fontSize * gs.textScale);
        // The same font goes to the page graphics and to the glyph buffer, so direct drawing and
        // buffered glyphs match; without a font both keep their previous one.
        if (gs.textState.font != null) {
            gs.graphics.setFont(gs.textState.font);
        }
        if (gs.textState.font != null) {
            gs.mask.graphics.setFont(gs.textState.font);
        }
    }

    static void emptyHook(GraphicsState gs) {
    }

    public static TYPE1_FONT newType1Font() {
        return new TYPE1_FONT();
    }

    static void setAntialiasing(GraphicsState gs, boolean aa) {
        if (gs.extStream == null) {
            gs.graphics.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, aa && gs.outputMode != 1 && gs.softMask == null ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF));
        }
    }

    static final void applyQuietly(GraphicsState gs, PdfImage reader) {
        try {
            FontFactory.drawImage(gs, reader);
        }
        catch (Exception excep) {
            return;
        }
    }

    static final int loadFont(GraphicsState gs) {
        try {
            gs.textState.font = FontFactory.createFont(gs);
            return 0;
        }
        catch (Exception excep) {
            excep.toString();
            return -1;
        }
    }

    static final double safeTextWidth(GraphicsState gs, double x, double y, int code, double size) {
        double width = 0.0;
        try {
            width = FontFactory.showGlyph(gs, x, y, code, size);
        }
        catch (Exception excep) {
        }
        return width;
    }

    public static CMapEncoding newTextBuffer() {
        return new CMapEncoding();
    }

    public static void setAlpha(GraphicsState gs, float alpha) {
        if (gs.extStream == null) {
            AlphaComposite ac = AlphaComposite.getInstance(3, alpha);
            gs.graphics.setComposite(ac);
        }
    }

    static boolean isRasterOutput(GraphicsState gs) {
        return gs.extStream != null && gs.extStream.getFormat() != 102;
    }

    static boolean isSvgOutput(GraphicsState gs) {
        return gs.extStream != null && gs.extStream.getFormat() == 102;
    }

    static boolean isInsideClip(GraphicsState gs, double[] pointsJ, int minKeep) {
        // Only the vertical position is tested; with height 1000 and scaleX 2, deviceY
        // must lie strictly between 0 and 502.
        double deviceY = gs.ctmD * gs.currentY + gs.ctmF;
        double limit = 2.0 + gs.height / gs.scaleX;
        if (deviceY > 0.0 && deviceY < limit) {
            return true;
        }
        return false;
    }

    static void setupTransform(GraphicsState gs, double scale, int mode) {
        gs.lineJoin = 0;
        gs.dashPhase = 0.0;
        gs.lineCap = 0;
        gs.fillRed = 0;
        gs.fillGreen = 0;
        gs.fillBlue = 0;
        gs.strokeRed = 0;
        gs.strokeGreen = 0;
        gs.strokeBlue = 0;
        if (gs.nameBuffer == null) {
            gs.nameBuffer = new byte[50];
        }
        // The text matrix is reset before the ctm fields are set below.
        FontFactory.resetMatrix(gs);
        gs.ctmA = scale;
        gs.ctmB = 0.0;
        gs.ctmC = 0.0;
        gs.ctmD = scale;
        gs.ctmE = 0.0;
        gs.ctmF = 0.0;
        if (gs.rotation == 90 || gs.rotation == -270) {
            gs.ctmA = 0.0;
            gs.ctmB = -scale;
            gs.ctmC = scale;
            gs.ctmD = 0.0;
            gs.ctmE = gs.translateX;
            gs.ctmF = gs.translateY;
        } else if (gs.rotation == -90 || gs.rotation == 270) {
            gs.ctmA = 0.0;
            gs.ctmB = scale;
            gs.ctmC = -scale;
            gs.ctmD = 0.0;
            gs.ctmE = gs.translateX;
            gs.ctmF = gs.translateY;
        } else if (gs.rotation == 180 || gs.rotation == -180) {
            gs.ctmA = -scale;
            gs.ctmB = 0.0;
            gs.ctmC = 0.0;
            gs.ctmD = -scale;
            gs.ctmE = gs.translateX;
            gs.ctmF = gs.translateY;
        }
        gs.charSpacing = 0.0;
        gs.wordSpacing = 0.0;
        gs.leading = 0.0;
        gs.lineWidth = 1.0;
        gs.horizontalScaling = 100.0;
        gs.horizontalScale = 1.0;
        gs.textRise = 0.0;
        gs.textRenderMode = 0;
        gs.pathPointCount = 0;
        gs.subpathCount = 0;
        gs.clipPending = 0;
        gs.path = null;
        gs.fillAlpha = 1.0;
        gs.strokeAlpha = 1.0;
        gs.blendMode = 0;
        gs.overprintMode = 0;
    }

    static void syncColor(GraphicsState gs) {
        if (gs.lastRed != gs.strokeRed || gs.lastGreen != gs.strokeGreen || gs.lastBlue != gs.strokeBlue) {
            FontFactory.addColorToStream(gs.extStream, gs.strokeRed, gs.strokeGreen, gs.strokeBlue);
            gs.lastRed = gs.strokeRed;
            gs.lastGreen = gs.strokeGreen;
            gs.lastBlue = gs.strokeBlue;
        }
    }

    // Reads the next character code from a literal or hex string of a text array;
    // returns -1 at the end of a string and -3 after a closing '>'.
    static int nextToken(GraphicsState gs, byte[] strBuf) {
        int state = -1;
        int nesting = 0;
        int bytesLeft = gs.fontEncodingType == 2 ? 2 : 1;
        int count = 0;
        int code = 0;
        int ch = 0;
        gs.tokenStart = -1;
        if (gs.stringMode == 0) {
            gs.bufferPos = PDFCommon.skipWhitespace(strBuf, -1, gs.bufferPos);
            if (strBuf[gs.bufferPos] == 93) {
                gs.stringMode = 0;
                return -1;
            }
            if (strBuf[gs.bufferPos] == 91) {
                ++gs.bufferPos;
                gs.bufferPos = PDFCommon.skipWhitespace(strBuf, -1, gs.bufferPos);
            }
            if (strBuf[gs.bufferPos] == 60) {
                gs.stringMode = 2;
            } else {
                if (strBuf[gs.bufferPos] != 40) {
                    if (strBuf[gs.bufferPos] == 45 || PDFCommon.isDigit(strBuf[gs.bufferPos])) {
                        return -1;
                    }
                    if (strBuf[gs.bufferPos] == 62) {
                        ++gs.bufferPos;
                    }
                    gs.stringMode = 0;
                    if (strBuf[gs.bufferPos - 1] == 62) {
                        return -3;
                    }
                    return -1;
                }
                gs.stringMode = 1;
            }
            ++gs.bufferPos;
        }
        if (gs.stringMode == 2) {
            int n = 999999;
            int bytesRead = 0;
            byte[] token = gs.hexBytes;
            gs.hexBytes[1] = 0;
            token[0] = 0;
            gs.hexPos[0] = gs.bufferPos;
            gs.tokenStart = gs.bufferPos;
            bytesRead = PDFCommon.decodeAsciiHex(strBuf, n, gs.bufferPos, gs.hexBytes, 5, 0, bytesLeft, gs.hexPos);
            gs.bufferPos = gs.hexPos[0];
            gs.tokenLength = bytesRead * 2;
            if (bytesRead > 1) {
                return (gs.hexBytes[0] & 0xFF) << 8 | gs.hexBytes[1] & 0xFF;
            }
            if (bytesRead > 0) {
                return gs.hexBytes[0] & 0xFF;
            }
            gs.bufferPos = PDFCommon.skipWhitespace(strBuf, -1, gs.bufferPos);
            if (strBuf[gs.bufferPos] == 62 || strBuf[gs.bufferPos] == 91) {
                ++gs.bufferPos;
                gs.stringMode = 0;
            }
            return -1;
        }
        while (state == -1) {
            if (strBuf[gs.bufferPos] == 40) {
                ++gs.parenDepth;
            }
            if (strBuf[gs.bufferPos] == 41) {
                if (gs.parenDepth > 0) {
                    --gs.parenDepth;
                } else if (gs.parenDepth == 0) {
                    ++gs.bufferPos;
                    gs.stringMode = 0;
                    gs.tokenStart = gs.bufferPos;
                    if (count > 0) {
                        gs.tokenLength = gs.bufferPos - gs.tokenStart;
                        gs.tokenStart = gs.bufferPos;
                        return code;
                    }
                    return -1;
                }
            }
            if (strBuf[gs.bufferPos] != 92) {
                if (gs.tokenStart < 0) {
                    gs.tokenStart = gs.bufferPos;
                }
                ch = strBuf[gs.bufferPos++] & 0xFF;
                if (!(ch != 10 && ch != 13 || gs.bufferPos <= 1 || strBuf[gs.bufferPos - 2] == 0 || strBuf[gs.bufferPos] == 41)) {
                    continue;
                }
                code = (code & 0xFF) << 8 | ch;
                --bytesLeft;
                ++count;
                if (bytesLeft != 0) continue;
                gs.tokenLength = gs.bufferPos - gs.tokenStart;
                return code;
            }
            // backslash escape sequence
            if (gs.tokenStart < 0) {
                gs.tokenStart = gs.bufferPos;
            }
            int digits = 0;
            ++gs.bufferPos;
            if ((digits = PDFCommon.digitRunLength(strBuf, -1, gs.bufferPos)) > 0) {
                ch = PDFCommon.parseOctalByte(strBuf, -1, gs.bufferPos, digits) & 0xFF;
                gs.bufferPos += digits - 1;
            } else if (strBuf[gs.bufferPos] == 110) {
                ch = 10;
            } else if (strBuf[gs.bufferPos] == 116) {
                ch = 9;
            } else if (strBuf[gs.bufferPos] == 98) {
                ch = 8;
            } else if (strBuf[gs.bufferPos] == 102) {
                ch = 12;
            } else if (strBuf[gs.bufferPos] == 114) {
                ch = 13;
            } else if (strBuf[gs.bufferPos] == 40) {
                ch = 40;
            } else if (strBuf[gs.bufferPos] == 41) {
                ch = 41;
            } else if (strBuf[gs.bufferPos] == 92) {
                ch = 92;
            } else {
                if (strBuf[gs.bufferPos] == 13 || strBuf[gs.bufferPos] == 10) {
                    ++gs.bufferPos;
                    continue;
                }
                if (strBuf[gs.bufferPos] == 13 && strBuf[gs.bufferPos + 1] == 10) {
                    gs.bufferPos += 2;
                    continue;
                }
                ch = strBuf[gs.bufferPos] & 0xFF;
            }
            ++gs.bufferPos;
            code = (code & 0xFF) << 8 | ch;
            --bytesLeft;
            ++count;
            if (bytesLeft != 0) continue;
            gs.tokenLength = gs.bufferPos - gs.tokenStart;
            return code;
        }
        return -1;
    }

    public static void drawEncodedText(GraphicsState gs, double[] pointsJ) {
        float left = 0.0f;
        float top = 0.0f;
        float right = 0.0f;
        float bottom = 0.0f;
        int len = gs.textLength;
        Object ignored = null;
        if (len == 0) {
            return;
        }
        byte[] bytes = PDFCommon.pdfNew(len);
        J2C.arraycopy(gs.textBytes, 0, bytes, 0, len);
        float width = FontFactory.scaleToUser(gs, pointsJ[0] - gs.nextStartX);
        float x = FontFactory.scaleToUser(gs, gs.nextStartX);
        float height = FontFactory.scaleToUser(gs, gs.textHeight);
        float y = FontFactory.scaleToUser(gs, gs.nextStartY);
        if (width < 0.0f && height < 0.0f) {
            height = -height;
            width = -width;
            y += height;
        }
        if (1.0f > width) {
            width = height;
            height = FontFactory.scaleToUser(gs, Math.abs(pointsJ[1] - gs.nextStartY));
        }
        if (gs.extStream.getFormat() != 102) {
            float xStep = width / ((float)len / 2.0f);
            float textPosX = x;
            int offset = 0;
            while (offset < len) {
                docext.snbd_add_text_unicode(gs.extStream, bytes, offset, textPosX, y, xStep, height, 2);
                textPosX += xStep;
                offset += 2;
            }
        }
        J2C.pdfFree(bytes);
        gs.textLength = 0;
    }

    // Appends a character code as UTF-16LE, expanding ligature glyphs into their letters.
    static void writeLigature(GraphicsState gs, int code) {
        if (gs.glyphNames != null && code < gs.glyphNames.length) {
            String name = gs.glyphNames[code];
            if (name != null && name.indexOf(102) == 0) {
                if (0 == J2C.pdfCompareTo(name, "fi") || 0 == J2C.pdfCompareTo(name, "f_i")) {
                    code = 64257;
                } else if (0 == J2C.pdfCompareTo(name, "fl") || 0 == J2C.pdfCompareTo(name, "f_l")) {
                    code = 64258;
                } else if (0 == J2C.pdfCompareTo(name, "ffi") || 0 == J2C.pdfCompareTo(name, "f_f_i")) {
                    code = 64259;
                } else if (0 == J2C.pdfCompareTo(name, "ffl") || 0 == J2C.pdfCompareTo(name, "f_f_l")) {
                    code = 64260;
                } else if (0 == J2C.pdfCompareTo(name, "ff") || 0 == J2C.pdfCompareTo(name, "f_f")) {
                    gs.textBytes[gs.textLength++] = 102;
                    gs.textBytes[gs.textLength++] = 0;
                    gs.textBytes[gs.textLength++] = 102;
                    gs.textBytes[gs.textLength++] = 0;
                    return;
                }
                if (0 == J2C.pdfCompareTo(name, "ft") || 0 == J2C.pdfCompareTo(name, "f_t")) {
                    code = 64261;
                }
            }
        }
        switch (code) {
            case 64256: {
                gs.textBytes[gs.textLength++] = 102;
                gs.textBytes[gs.textLength++] = 0;
                gs.textBytes[gs.textLength++] = 102;
                gs.textBytes[gs.textLength++] = 0;
                break;
            }
            case 64257: {
                gs.textBytes[gs.textLength++] = 102;
                gs.textBytes[gs.textLength++] = 0;
                gs.textBytes[gs.textLength++] = 105;
                gs.textBytes[gs.textLength++] = 0;
                break;
            }
            case 64258: {
                gs.textBytes[gs.textLength++] = 102;
                gs.textBytes[gs.textLength++] = 0;
                gs.textBytes[gs.textLength++] = 108;
                gs.textBytes[gs.textLength++] = 0;
                break;
            }
            case 64259: {
                gs.textBytes[gs.textLength++] = 102;
                gs.textBytes[gs.textLength++] = 0;
                gs.textBytes[gs.textLength++] = 102;
                gs.textBytes[gs.textLength++] = 0;
                gs.textBytes[gs.textLength++] = 105;
                gs.textBytes[gs.textLength++] = 0;
                break;
            }
            case 64260: {
                gs.textBytes[gs.textLength++] = 102;
                gs.textBytes[gs.textLength++] = 0;
                gs.textBytes[gs.textLength++] = 102;
                gs.textBytes[gs.textLength++] = 0;
                gs.textBytes[gs.textLength++] = 108;
                gs.textBytes[gs.textLength++] = 0;
                break;
            }
            case 64261: {
                gs.textBytes[gs.textLength++] = 102;
                gs.textBytes[gs.textLength++] = 0;
                gs.textBytes[gs.textLength++] = 116;
                gs.textBytes[gs.textLength++] = 0;
                break;
            }
            case 64262: {
                gs.textBytes[gs.textLength++] = 115;
                gs.textBytes[gs.textLength++] = 0;
                gs.textBytes[gs.textLength++] = 116;
                gs.textBytes[gs.textLength++] = 0;
                break;
            }
            default: {
                if (code > 255) {
                    gs.textBytes[gs.textLength++] = (byte)code;
                    gs.textBytes[gs.textLength++] = (byte)((code & 0xFF00) >> 8);
                    break;
                }
                gs.textBytes[gs.textLength++] = (byte)code;
                gs.textBytes[gs.textLength++] = 0;
            }
        }
    }

    static int lookupGlyphWidth(GraphicsState gs, int ch) {
        if ((gs.fontFlags & 0x80) == 128) {
            ch -= 31;
        }
        return gs.widthTable == null ? gs.defaultWidth : gs.widthTable.get(ch);
    }

    static final boolean parseTextArray(GraphicsState gs, byte[] strBuf) {
        int code = 0;
        boolean multiByte = gs.charsetCode >= 90;
        if (!multiByte) {
            return false;
        }
        gs.bufferPos = 0;
        while (strBuf[gs.bufferPos] != 93 && code > -1) {
            while ((code = FontFactory.nextToken(gs, strBuf)) > -1) {
                int lowCode = code & 0xFFFF;
                if (gs.fontEncodingType == 3 && gs.codeMap.get(lowCode) == -1) {
                    code = lowCode << 8 & 0xFF00 | FontFactory.nextToken(gs, strBuf);
                    if (code >= 33128 && code < 33133) {
                        gs.charsetCode = 92;
                        FontFactory.createFont(gs);
                        if (gs.extStream == null) {
                            FontFactory.applyFont(gs);
                        }
                        break;
                    }
                    gs.charsetCode = 1;
                }
            }
        }
        return multiByte;
    }

    /** The number of slots of a q/Q state stack; slot 0 holds the page's base state. */
    static final int stateStackSize = 20;

    /**
     * Builds the page's operations from its content and resources and runs them on gs; with
     * releaseStates the saved states left on the stack are dropped afterwards.
     */
    static int renderContents(GraphicsState gs, PdfStreamContents contents, GlyphState resources, GraphicsState[] states, boolean releaseStates) {
        if (contents == null || contents.data == null) {
            return 0;
        }
        int[] count = new int[1];
        GraphicObject[] ops;
        try {
            ops = PDFCommon.buildGraphicObjects(gs.page, contents.data, contents.length, resources, count, 0);
        } catch (java.io.IOException e) {
            return -1;
        }
        if (states[0] == null) {
            states[0] = createState(gs.page);
        }
        return prepareAndExecute(gs, ops, count[0], states, releaseStates);
    }

    /** Ends the current path without painting it: an open SVG path is closed and the raster path dropped. */
    static final void endPath(GraphicsState gs) {
        if (gs.pathState == 1 && isSvgOutput(gs)) {
            pdf_svg.endPath(gs.extStream);
        }
        gs.pathState = 0;
        gs.pathMode = 0;
        gs.path = null;
    }

    /** Text extraction: hands the characters collected since the last call to the text stream, ending at device point p2. */
    static void updateTextPosition(GraphicsState gs, double[] p2) {
        if (gs.extStream != null && gs.textLength > 0) {
            drawEncodedText(gs, p2);
        }
    }

    /** True when painting does not reach a page: text extraction output, or no Graphics to draw on outside SVG. */
    static boolean isRenderingSuppressed(GraphicsState gs) {
        return isRasterOutput(gs) || (!isSvgOutput(gs) && gs.graphics == null);
    }

    /** Before a save (q): keeps the clip in force so the restore (Q) can put it back. */
    static void prepareState(GraphicsState gs) {
        saveClip(gs);
    }

    /** Selects the pattern being painted: the fill pattern's operation (which 0) or the stroke pattern's (which 1). */
    static void updateState(GraphicsState gs, int which) {
        gs.currentOp = which == 0 ? gs.fillPatternIndex : gs.strokePatternIndex;
    }

    /** Scales the CTM's linear part (pattern space) by scale; mode 1 also scales the line width. */
    static void scaleState(GraphicsState gs, double scale, int mode) {
        gs.ctmA *= scale;
        gs.ctmB *= scale;
        gs.ctmC *= scale;
        gs.ctmD *= scale;
        if (mode == 1) {
            gs.lineWidth *= scale;
        }
    }

    /**
     * Paints a Do operand: a form XObject runs its own operations inside a save/restore of the
     * state, an image XObject is drawn.
     */
    static int setupXFormImage(GraphicsState gs, PdfImage xobject) {
        if (xobject.graphicObjects == null) {
            return drawImage(gs, xobject);
        }
        // redaction rewrites the forms the page draws: each one's content stream is listed once on the page
        if ((gs.outputFlags & 8) == 8 && xobject.formStream != null && gs.page != null) {
            PdfStreamContents listed = gs.page.xobjectStreams;
            while (listed != null && listed.objNum != xobject.formStream.objNum) {
                listed = listed.next;
            }
            if (listed == null) {
                xobject.formStream.next = gs.page.xobjectStreams;
                gs.page.xobjectStreams = xobject.formStream;
            }
        }
        GraphicsState[] saved = newStateArray(2);
        int depth = pushState(gs, saved, 1);
        int outerForm = gs.formObjNum;
        gs.formObjNum = xobject.formStream != null ? xobject.formStream.objNum : 0;
        int result = executeOperators(gs, xobject.graphicObjects, xobject.graphicCount, newStateArray(stateStackSize), false);
        gs.formObjNum = outerForm;
        if (gs.pathState == 1) {
            endPath(gs);
        }
        popState(gs, saved, depth);
        return result;
    }

    /** Fills the shape built in gs.path with the axial (4 coordinates) or radial (6) gradient of a shading path. */
    static void fillGradient(GraphicsState gs, PathData shadingPath, Color[] colors, float[] fractions) {
        Shading shading = new Shading();
        shading.coords = shadingPath.xCoords;
        shading.shadingType = shading.coords != null && shading.coords.length >= 6 ? 3 : 2;
        shading.matrix = shadingPath.controlX;
        shading.usePatternMatrix = shadingPath.controlX != null;
        shading.rgbColors = shadingPath.indices;
        gs.pendingShape = gs.path;
        paintShading(gs, shading, colors, fractions);
    }

    /**
     * Loads an image's data into a Snowbnd: coded data (DCT, JBIG2, JPX ...) through its decoder,
     * CCITT through decompressFax, and raw samples (1, 8 or 24 bits a pixel after expansion) row by row.
     */
    static int loadImageInto(PdfImage image, Snowbnd snowbnd) {
        if (image.filter == 2) {
            return decompressFax(image, snowbnd);
        }
        if (image.filter != 0) {
            if (image.decodeParms != null) {
                snowbnd.set_mjics(image.decodeParms.globals);
            }
            int status = snowbnd.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(image.data, image.dataOffset,
                    image.data.length - image.dataOffset)), 0);
            snowbnd.set_mjics(null);
            return status;
        }
        int comps = image.imageMask == 1 || image.components <= 0 ? 1 : image.components;
        int bpc = image.imageMask == 1 ? 1 : image.bitsPerComponent;
        byte[] palette = image.colorSpace != null && image.colorSpace.palette != null ? image.colorSpace.palette.data : null;
        int outBits = (bpc == 1 && comps == 1 && palette == null) ? 1 : (comps == 1 && palette == null ? 8 : 24);
        Dib dib = new Dib();
        dib.header = new Dib_Head();
        dib.header.biWidth = image.width;
        dib.header.biHeight = image.height;
        dib.header.biPlanes = 1;
        dib.header.biBitCount = (short) outBits;
        int status = snowbnd.set_header(dib);
        if (status < 0) {
            return status;
        }
        int rowBytes = SnbdUtil.size_for_long(image.width, outBits);
        int srcRowBits = image.width * comps * bpc;
        int srcRowBytes = (srcRowBits + 7) / 8;
        byte[] row = new byte[rowBytes + 4];
        int maxValue = (1 << bpc) - 1;
        for (int y = 0; y < image.height; y++) {
            int base = image.dataOffset + y * srcRowBytes;
            if (outBits == 1) {
                for (int i = 0; i < rowBytes; i++) {
                    int s = base + i;
                    int v = (i < srcRowBytes && s < image.data.length) ? image.data[s] & 0xFF : 0xFF;
                    // DeviceGray 1-bit: 0 is black; an image mask paints its 0 bits unless decodeReversed
                    row[i] = (byte) (image.invert == 1 ? ~v : v);
                }
            } else {
                for (int x = 0; x < image.width; x++) {
                    int[] c = new int[Math.max(3, comps)];
                    for (int k = 0; k < comps; k++) {
                        int bit = (x * comps + k) * bpc;
                        int s = base + (bit >> 3);
                        int v = s < image.data.length ? image.data[s] & 0xFF : 0;
                        if (bpc < 8) {
                            v = (v >> (8 - bpc - (bit & 7))) & maxValue;
                        }
                        c[k] = palette != null ? v : (bpc == 8 || bpc == 16 ? v : v * 255 / maxValue);
                    }
                    if (palette != null) {
                        int p = c[0] * 3;
                        c[0] = p + 2 < palette.length ? palette[p] & 0xFF : 0;
                        c[1] = p + 2 < palette.length ? palette[p + 1] & 0xFF : 0;
                        c[2] = p + 2 < palette.length ? palette[p + 2] & 0xFF : 0;
                    } else if (comps == 4) {
                        // CMYK to RGB by subtraction
                        c[0] = Math.max(0, 255 - c[0] - c[3]);
                        c[1] = Math.max(0, 255 - c[1] - c[3]);
                        c[2] = Math.max(0, 255 - c[2] - c[3]);
                    }
                    if (outBits == 8) {
                        row[x] = (byte) c[0];
                    } else {
                        // DIB rows hold blue, green, red
                        row[x * 3] = (byte) (comps == 1 && palette == null ? c[0] : c[2]);
                        row[x * 3 + 1] = (byte) (comps == 1 && palette == null ? c[0] : c[1]);
                        row[x * 3 + 2] = (byte) c[0];
                    }
                }
            }
            snowbnd.put_raster(row, y, rowBytes);
        }
        return 0;
    }

    /** Draws an image whose data are raw samples: they are loaded into a bitmap and painted where the CTM places the unit square. */
    static int drawImageDirect(GraphicsState gs, PdfImage image) {
        if (gs.graphics == null) {
            return 0;
        }
        Snowbnd snowbnd = new Snowbnd();
        if (loadImageInto(image, snowbnd) < 0) {
            return 0;
        }
        double[] corners = {0, 0, 1, 0, 0, 1, 1, 1};
        mapPointsWithCtm(gs, corners, 8);
        double minX = Math.min(Math.min(corners[0], corners[2]), Math.min(corners[4], corners[6]));
        double maxX = Math.max(Math.max(corners[0], corners[2]), Math.max(corners[4], corners[6]));
        double minY = Math.min(Math.min(corners[1], corners[3]), Math.min(corners[5], corners[7]));
        double maxY = Math.max(Math.max(corners[1], corners[3]), Math.max(corners[5], corners[7]));
        // The unit square's first row (y = 1) is the image's top row; a CTM that flips y or x mirrors the bitmap.
        int drawWidth = (int) Math.round(maxX - minX);
        int drawHeight = (int) Math.round(maxY - minY);
        if (drawWidth == 0 || drawHeight == 0) {
            return 0;
        }
        if (corners[6] < corners[4]) {
            drawWidth = -drawWidth;
        }
        if (corners[5] > corners[1]) {
            drawHeight = -drawHeight;
        }
        if (gs.fillAlpha != 1.0 && gs.fillAlpha <= 1.0) {
            gs.graphics.setComposite(AlphaComposite.getInstance(3, (float) gs.fillAlpha));
        }
        int result = paintImageObject(snowbnd, gs.graphics, (int) Math.round(minX), (int) Math.round(minY), drawWidth, drawHeight);
        if (gs.fillAlpha != 1.0 && gs.fillAlpha <= 1.0) {
            gs.graphics.setComposite(AlphaComposite.getInstance(3, 1.0F));
        }
        return result;
    }

    static final void flushPendingDraw(GraphicsState gs) {
        if (gs.graphics != null) {
            if (gs.textRenderMode != 0 && gs.textRenderMode != 2 && gs.textRenderMode != 4) {
                FontFactory.setRgbColor(gs, gs.strokeRed, gs.strokeGreen, gs.strokeBlue);
                FontFactory.buildShadeRamps(gs, gs.strokeRed, gs.strokeGreen, gs.strokeBlue);
                if ((gs.outputFlags & 2) == 2 && gs.extStream.getFormat() != 102) {
                    FontFactory.syncColor(gs);
                }
            } else {
                FontFactory.setRgbColor(gs, gs.fillRed, gs.fillGreen, gs.fillBlue);
                FontFactory.buildShadeRamps(gs, gs.fillRed, gs.fillGreen, gs.fillBlue);
                if ((gs.outputFlags & 2) == 2 && gs.extStream.getFormat() != 102) {
                    FontFactory.syncColor(gs);
                }
            }
            FontFactory.applyFont(gs);
        } else if ((gs.outputFlags & 2) == 2 && gs.extStream.getStroke_red() == -1 && gs.extStream.getFormat() != 102) {
            gs.extStream.setStroke_red(0);
            gs.extStream.setStroke_green(0);
            gs.extStream.setStroke_blue(0);
            FontFactory.addColorToStream(gs.extStream, gs.strokeRed, gs.strokeGreen, gs.strokeBlue);
        }
    }

   static final int showText(final GraphicsState state, final GraphicObject pageObject, final byte[] pdfData) {
      double x = (double)0.0F;
      int c = 0, lastChar = 0;
      int maxlen = -1; // if Zero length word, needs to display, but not to loop
      int fRot = 0;
      int fAdj = 0;


      if (state.textRenderMode == 3 && state.extStream == null) {
         return 0;
      }
      //check alpha
      if (state.fillAlpha != (float)1.0) {
         if (state.fillAlpha == 0.0) { //if 0, don't render anything
            return 0;
         }

         setAlpha(state, (float) state.fillAlpha);
      }

      setAntialiasing(state, true);

      //reset Font if needed
      if (state.textState.fontChanged != 0) {
         if (state.fontKey == null || FontFactory.loadFont(state) < 0) {
            state.loadedFont = null;
         }

         state.textState.fontChanged = 0;
         if (isSvgOutput(state)) {
            if (state.svgTextOpen==1) {
               endPath(state);
            }
            state.svgTextOpen=0;
            pdf_svg.closeText(state.extStream);
         }
      }

      double[] p2 = state.textPoint;

      if (state.textRenderMode == 3 && isSvgOutput(state)) {
         return 0;
      }

      // the text colour (fill or stroke by render mode) goes to the graphics before any glyph
      flushPendingDraw(state);

      if (state.textRenderMode == 7) {
         startPathIfNeeded(state); //activate clip if set
      }

      //get x and y start position on page
      p2[0] = state.currentX;
      p2[1] = state.currentY;

      if (isSvgOutput(state)) {
         if (state.extStream.svgCheckOnPage()) {
            if (!isInsideClip(state, p2, 2)) {
               return 0;
            }
         }
      }

      mapPointsWithMatrix(state, p2, 2);

      boolean isText = parseTextArray(state, pdfData);

      //update position and other details for space if has changed
      if (state.writingMode != 0) {
         //text writing mode at Vertical - shift to top
         if (state.textAngle == 0.0) {
            p2[0] -= state.glyphHeight / 2;
            p2[1] += state.glyphHeight - (state.glyphHeight / 8);
         } else {//shift to left
            p2[0] -= state.glyphHeight / 3;
         }
      }

      double gap;
      if (state.textMatrixA > -0.04 && state.textMatrixA < 0.00001) {
         gap = (state.textMatrixC * state.ctmA) + (state.textMatrixB * state.ctmC);
      } else {
         gap = (state.textMatrixA * state.ctmA) + (state.textMatrixA * state.ctmC);
      }
      // in device pixels, like the point the glyphs are placed at
      gap *= state.scaleX;

      double cSpace = state.charSpacing * gap;
      double wSpace = state.wordSpacing * gap;

      //get scaling factor for font
      state.widthScale = ((gap * state.fontSize) / (double)1000) * state.horizontalScale;
      if (state.horizontalScale < 0 && state.widthScale < 0) {
         state.widthScale *= -1;
      }

      updateClipBounds(state);

      //reset text position state
      state.collectMode = 0;
      state.bufferPos = 0;
      state.wordStart = 0;

      double[] start2 = {p2[0], p2[1]};

      while (pdfData[state.bufferPos] != ']' && c >= -1) {

         if (!state.inType3) {
            state.glyphCount = 0;
         }

         while ((c = FontFactory.nextToken(state, pdfData)) > -1) {

            double drawnWidth = 0;

            c = c & 65535;

            baseline += 1;

            int endpos;

            if (state.fontType == 3 && state.cmap!=null && state.cmap.get(c)==-1) {
               c = ((c << 8) & 65280) | nextToken(state, pdfData);
               if (state.cmap.get(c)==-1) {
                  c = ((c << 8) & 16776960) | nextToken(state, pdfData);
               }
            }

            //skip a zero lead byte for SB3 fonts
            if (c == 0 && J2C.pdfCompareTo(new String(state.fontName).trim(), "SB3") == 0) {
               c = nextToken(state, pdfData);
            }

            endpos = c;

            if (state.cmap != null) {
               endpos = state.cmap.get(c);
            }

            if (state.parentFont != null && state.parentFont.useMappedCodes) {
               c = endpos;
            }

            int glyphIndex;

            if (TrueTypeLoader.isSimpleFontType(state)) { //work out glyph
               if (state.loadedFont == null && state.hasEmbeddedCmap && state.encoding != null) {
                  glyphIndex = c;
               } else {
                  glyphIndex = (endpos > 0) ? endpos : c;
               }
            } else {
               glyphIndex = c;
            }

            //map codepage if necessary
            if (state.remapCodepage && state.fontType != 2) {
               if (state.parentFont == null && state.encoding != null) {
                  glyphIndex = state.encoding.get(c);
               } else {
                  glyphIndex = state.parentFont.encoding.get(glyphIndex);
               }
            }

            int currentCharIndex = 0;

            int rawWidth = lookupGlyphWidth(state, glyphIndex);
            int noWidth = rawWidth == 0 ? 1 : 0;

            int nonzero = (int) (rawWidth * Math.abs(state.horizontalScaling / 100.0));

            if (endpos == 13 && pdfData[state.bufferPos - 1] == '\r') {
               state.currentY -= state.leading;
               state.textOffsetX = (double) 0;
               state.textOffsetY = (double) 0;
               p2[0] = state.currentX;
               p2[1] = state.currentY;
               mapPointsWithMatrix(state, p2, 2);
               continue;
            }

            double shiftX = state.widthScale * nonzero;

            if (nonzero == 0 && state.loadedFont == null) { //get size of char

               shiftX = measureChar(state, (char) endpos);

               //scale if needed
               if ((state.halfWidthFlag == 1) && (state.nativeWidthFlag != 1) && (state.textAngle == 0.0)) {
                  shiftX /= (double) defaultScale;
               }

               //get actual scaled width
               nonzero = (int) Math.round(shiftX / state.widthScale);

               if (nonzero < 0) {
                  nonzero *= -1;
               }
            }

            if (state.extStream != null && !isSvgOutput(state)) {
               if ((state.outputFlags & 2) == 2) {
                  state.nextStartX = (float) p2[0]; //record next start position (shft)
                  state.nextStartY = (float) p2[1];
               }
            } else {
               drawnWidth = showGlyph(state, p2[0], p2[1], c, shiftX);
            }

            //if no width, use the drawn width
            if (shiftX == 0 && (state.textRenderMode == 3 || noWidth != 0)) {
               shiftX = drawnWidth;
            }

            // shiftX / (1000 * widthScale) cancels the device scaling and leaves the width in em;
            // times the font size it is in text-space units. For example, 500 units at size 12
            // with horizontal scale 1 and no char spacing advance 6.
            if (state.writingMode == 1) {
               state.textOffsetY -= ((state.horizontalScale * (shiftX * state.fontSize / ((double) 1000 * state.widthScale))) + state.charSpacing);
            } else {
               if (state.horizontalScale > 0.0) {
                  state.textOffsetX += ((state.horizontalScale * (shiftX * state.fontSize / ((double) 1000 * state.widthScale))) + state.charSpacing);
               } else {
                  state.textOffsetX += (-(state.horizontalScale) * (shiftX * state.fontSize / ((double) 1000 * state.widthScale))) + state.charSpacing;
               }
            }

            if (state.textAngle == 0.0) {

               if (state.writingMode == 1) {
                  if (endpos == 32) {
                     p2[1] += shiftX + cSpace + wSpace;
                     state.textOffsetY += state.wordSpacing; //used here for space post adjust
                  } else {
                     p2[1] += shiftX + cSpace;
                  }
               } else {
                  if (endpos == 32) {
                     p2[0] += shiftX + cSpace + wSpace;
                     state.textOffsetX += state.wordSpacing; //used here for space post adjust

                  } else {
                     p2[0] += shiftX + cSpace;
                  }
               }

            } else {

               if (shiftX < 0) {
                  shiftX = -shiftX;
               }


               gap = shiftX * state.horizontalScaling / 100;


               gap += cSpace; //character spacing

               if (endpos == 32) { //Word spacing applies to the space character (32)
                  gap += wSpace;
                  state.textOffsetX += state.wordSpacing; //used here for space post adjust
               }

               double morph;

               if (endpos == 32) {
                  morph = ((nonzero + state.wordSpacing) * state.horizontalScale) * (state.fontSize / (double) 1000);
               } else {
                  morph = (nonzero * state.horizontalScale) * (state.fontSize / (double) 1000);
                  morph += (state.charSpacing * state.fontSize);
               }

               if (state.horizontalScale < 0.0) {
                  morph *= -1;
               }

               double txy_0 = morph;
               double txy_1 = 0;

               morph = state.textMatrixA * txy_0 + state.textMatrixC * txy_1;
               txy_1 = state.textMatrixB * txy_0 + state.textMatrixD * txy_1;
               txy_0 = morph;

               //mapping function for given coord, rotating back to horiz.
               p2[0] += (state.ctmA * txy_0 + state.ctmC * txy_1) * state.scaleX;
               p2[1] -= (state.ctmB * txy_0 + state.ctmD * txy_1) * state.scaleY;

            }

            if (isRasterOutput(state) && (state.outputFlags & 8) != 8) {
               if (!state.inType3) {
                  if (state.glyphCount < state.glyphLimit) {
                     int code = 0;
                     if (c >= 0) {
                        code = ((state.encoding == null) ?
                                 endpos :
                                 state.encoding.get(c));
                     }
                     if (c >= 0) {
                        if (code > 0) {
                           writeLigature(state, code);
                           updateTextPosition(state, p2);
                        }
                     }
                  }
               }
            }

            if (isText) {
               state.writingMode = 91;
            }

            if (state.bufferPos == maxlen) { //exit current loop
               break;
            } else {
               maxlen = state.bufferPos - state.tokenLength;
            }

            if ((state.outputFlags & 8) == 8) {
               Redactor.addChar(state, (char) c, p2, start2, pageObject);
            }

            //keep start for highlights
            start2[0] = p2[0];
            start2[1] = p2[1];

         }

         if (!state.inType3 && (state.outputFlags & 2) == 2) {
            updateTextPosition(state, p2);
         }


         int q = J2C.pdfBufSize(pdfData);
         state.bufferPos = PDFCommon.skipWhitespace(pdfData, q, state.bufferPos);
         if (state.bufferPos < 0) {
            break;
         }
         state.bufferPos = PDFCommon.skipToken(pdfData, q, state.bufferPos);
         state.bufferPos = PDFCommon.skipWhitespace(pdfData, q, state.bufferPos);
         if (pdfData[state.bufferPos] == ')') { //ignore a final closing bracket
            state.bufferPos++;
         }

         if ((c < 0) && (state.collectMode == 2)) {
            break;
         }
      }

      J2C.pdfFree(start2);
      emptyHook(state); //empty any buffer we used

      setAntialiasing(state, false);
      if (state.fillAlpha != 1.0) {
         setAlpha(state, (float) 1.0);
      }

      return 0;
   }//end showText

   static final int showTextWithAdjustments(final GraphicsState state, final GraphicObject pageObject, final byte[] pdfData) {
      double x = (double)0.0F;
      double shiftX;
      int c = 0, lastChar = 0;
      int width = 0;
      int maxlen = -1; // if Zero length word, needs to display, but not to loop
      double scaledWidth = (double)0.0F;
      int fRot = 0;
      int fAdj = 0;

      boolean isFont = TrueTypeLoader.isSimpleFontType(state);

      //check alpha
      if (state.fillAlpha != (float)1.0) {

         if (state.fillAlpha == 0.0) { //if 0, don't render anything
            return 0;
         }

         setAlpha(state, (float) state.fillAlpha);
      }

      setAntialiasing(state, true);

      //reset Font if needed
      if (state.textState.fontChanged != 0) {
         if (state.fontKey == null || FontFactory.loadFont(state) < 0) {
            state.loadedFont = null;
         }

         state.textState.fontChanged = 0;
         if (isSvgOutput(state)) {
            if (state.svgTextOpen==1) {
               endPath(state);
            }
            state.svgTextOpen=0;
            pdf_svg.closeText(state.extStream);
         }
      }

      double[] txtPtr = state.textOrigin;
      double[] p2 = state.textPoint;

      if (state.textRenderMode == 3) {

         if (isSvgOutput(state)) {
            return 0;
         }
      }

      if (state.graphics != null) { // the text colour, as flushPendingDraw sets it

         if (state.textRenderMode != 0 && state.textRenderMode != 2 && state.textRenderMode != 4) {
            setRgbColor(state, state.strokeRed, state.strokeGreen, state.strokeBlue);
            buildShadeRamps(state, state.strokeRed, state.strokeGreen, state.strokeBlue);

            if ((state.outputFlags & 2) == 2 && state.extStream.getFormat() != 102) {
               syncColor(state);
            }
         } else {
            setRgbColor(state, state.fillRed, state.fillGreen, state.fillBlue);
            buildShadeRamps(state, state.fillRed, state.fillGreen, state.fillBlue);

            if ((state.outputFlags & 2) == 2 && state.extStream.getFormat() != 102) {
               syncColor(state);
            }
         }

         applyFont(state);
      } else {
         if ((state.outputFlags & 2) == 2 && state.extStream.getStroke_red() == -1 && state.extStream.getFormat() != 102) {
            state.extStream.setStroke_red(0);
            state.extStream.setStroke_green(0);
            state.extStream.setStroke_blue(0);
            addColorToStream(state.extStream, state.strokeRed, state.strokeGreen, state.strokeBlue); //for highlights
         }
      }

      if (state.textRenderMode == 7) {
         startPathIfNeeded(state); //activate clip if set
      }

      //get x and y start position on page
      p2[0] = state.currentX;
      p2[1] = state.currentY;

      mapPointsWithMatrix(state, p2, 2);

      //rotate for vertical if needed
      if (state.writingMode >= 90) {
         fRot = 1;
      }

      if (fRot == 1) {
         state.bufferPos = 0;
         while (pdfData[state.bufferPos] != ']' && c > -1) {

            while ((c = nextToken(state, pdfData)) > -1) {
               int code = c & 65535;

               if (state.fontType == 3 && state.cmap != null && state.cmap.get(code) == -1) {
                  c = ((code << 8) & 65280) | nextToken(state, pdfData);
                  if (c >= 33128 && c < 33133) {
                     state.writingMode = 92;
                     createFont(state);

                     if (state.extStream == null) {
                        applyFont(state);
                     }
                     break;
                  }
                  state.writingMode = 1;
               }
            }
         }

      }

      //update position and other details for space if has changed
      if (state.writingMode != 0) {
         //text writing mode at Vertical - shift to top
         if (state.textAngle == 0.0) {
            p2[0] -= state.glyphHeight / 2;
            p2[1] += state.glyphHeight - (state.glyphHeight / 8);
         } else {//shift to left
            p2[0] -= state.glyphHeight / 3;
         }
      }


      double gap;
      if (state.textMatrixA > -0.04 && state.textMatrixA < 0.00001) {
         gap = (state.textMatrixC * state.ctmA) + (state.textMatrixB * state.ctmC);
      } else {
         gap = (state.textMatrixA * state.ctmA) + (state.textMatrixA * state.ctmC);
      }
      // in device pixels, like the point the glyphs are placed at
      gap *= state.scaleX;

      double cSpace = state.charSpacing * gap;
      double wSpace = state.wordSpacing * gap;

      //get scaling factor for font
      state.widthScale = ((gap * state.fontSize) / (double)1000) * state.horizontalScale;
      if (state.widthScale < 0) {
         state.widthScale *= -1;
      }

      updateClipBounds(state);

      //reset text position state
      state.collectMode = 0;
      state.bufferPos = 0;
      state.wordStart = 0;

      double[] start2 = new double[2];

      start2[0] = p2[0];
      start2[1] = p2[1];

      //get first displacement value if string starts with shift
      if (pdfData[state.bufferPos] == '[') {

         state.bufferPos++;

         int q = J2C.pdfBufSize(pdfData);
         state.bufferPos = PDFCommon.skipWhitespace(pdfData, q, state.bufferPos);
         if (PDFCommon.isNumeric(pdfData, q, state.bufferPos)) {
            double adjust = PDFCommon.parseDouble(pdfData, state.bufferPos);

            if (state.textAngle == 0.0) {

               // A leading number shifts the start before any glyph. For example, adjust 120, size
               // 10, horizontal scale 1 and textMatrixA 1 move the point left by 1.2 (times the
               // CTM and device scale).
               shiftX = adjust * state.horizontalScale * (state.fontSize / (double) 1000);
               gap = (state.textMatrixA * shiftX) + (state.textMatrixC * (double) 0);
               p2[0] -= gap * state.ctmA * state.scaleX;
               state.textOffsetX -= (adjust * state.horizontalScale) * state.fontSize / (double) 1000;
            } else {
               shiftX = (-adjust * state.horizontalScale) * (state.fontSize / (double) 1000);

               double morph = (state.textMatrixA * shiftX) + (state.textMatrixC * (double) 0);
               double txy_1 = (state.textMatrixB * shiftX) + (state.textMatrixD * (double) 0);
               double txy_0 = morph;

               //mapping function for given coord, rotating back to horizontal
               p2[0] += (state.ctmA * txy_0 + state.ctmC * txy_1) * state.scaleX;
               p2[1] -= (state.ctmB * txy_0 + state.ctmD * txy_1) * state.scaleY;

               state.textOffsetX -= (adjust * state.horizontalScale) * state.fontSize / (double) 1000;
            }

            state.bufferPos = PDFCommon.skipToken(pdfData, q, state.bufferPos);

            state.bufferPos = PDFCommon.skipWhitespace(pdfData, q, state.bufferPos);

            //keep start for highlights
            start2[0] = p2[0];
            start2[1] = p2[1];
         }
      }

      while (pdfData[state.bufferPos] != ']' && c >= -1) {

         if (!state.inType3) {
            state.glyphCount = 0;
         }

         scaledWidth = (double)0.0F;

         while ((c = nextToken(state, pdfData)) > -1) {

            baseline += 1;

            int endpos;

            c &= 65535;

            if (state.fontType == 3 && state.cmap != null && state.cmap.get(c) == -1) {
               c = ((c << 8) & 65280) | nextToken(state, pdfData);
               if (state.cmap.get(c) == -1) {
                  c = ((c << 8) & 16776960) | nextToken(state, pdfData);
               }
            }

            endpos = c;
            //check if mapping needs changing to Unicode
            if (state.cmap != null) {
               endpos = state.cmap.get(c);
            }

            if (state.parentFont != null && state.parentFont.useMappedCodes) {
               c = endpos;
            }

            int glyphIndex;

            if (isFont) { //work out glyph
               if (state.loadedFont == null && state.hasEmbeddedCmap && state.encoding != null) {
                  glyphIndex = c;
               } else {
                  glyphIndex = (endpos > 0) ? endpos : c;
               }
            } else {
               glyphIndex = c;
            }

            //map codepage if necessary
            if (state.remapCodepage && state.fontType != 2) {
               if (state.parentFont == null && state.encoding != null) {
                  glyphIndex = state.encoding.get(c);
               } else {
                  glyphIndex = state.parentFont.encoding.get(glyphIndex);
               }

            }

            width = (int) (lookupGlyphWidth(state, glyphIndex) * Math.abs(state.horizontalScaling / 100.0));

            if (endpos == 13 && pdfData[state.bufferPos - 1] == '\r') {
               state.currentY -= state.leading;
               state.textOffsetX = (double) 0;
               state.textOffsetY = (double) 0;
               p2[0] = state.currentX;
               p2[1] = state.currentY;
               mapPointsWithMatrix(state, p2, 2);
               continue;
            }

            // fall back to the default glyph width
            if (width == 0 && state.defaultWidthFlag!=0 && state.loadedFont!=null && state.extStream==null) {
               width = state.defaultWidth;
            }
            if (width == 0 && state.widthTable==null){
               width = state.defaultWidth;
            }

            shiftX = state.widthScale * width;

            if (width == 0 && (state.loadedFont == null && state.widthTable == null)) { //get size of char
               shiftX = measureChar(state, (char) endpos);
               //scale if needed
               if (state.halfWidthFlag == 1 && state.nativeWidthFlag != 1 && state.textAngle == 0.0) {
                  shiftX /= (double) defaultScale;
               }

               //get actual scaled width
               width = (int) Math.round(shiftX / state.widthScale);

               if (width < 0) {
                  width *= -1;
               }
            }

            if (state.extStream != null && !isSvgOutput(state)) {
               if ((state.outputFlags & 2) == 2) {
                  state.nextStartX = (float) p2[0]; //record next start position (shft)
                  state.nextStartY = (float) p2[1];
               }
            } else if (isSvgOutput(state)) {
               if (!state.extStream.svgCheckOnPage() || isInsideClip(state, p2, 2)) {
                  scaledWidth = showGlyph(state, p2[0], p2[1], c, shiftX);
               }
            } else {
               scaledWidth = showGlyph(state, p2[0], p2[1], c, shiftX);
            }

            //if no width, use the drawn width
            if (shiftX == 0 && (state.fontFlags & 0x100) == 0 && state.widthTable == null) {
               shiftX = scaledWidth;
            }

            if (state.writingMode == 1) {
               state.textOffsetY -= ((state.horizontalScale * (shiftX * state.fontSize / ((double) 1000 * state.widthScale))) + state.charSpacing);
            } else {
               if (state.horizontalScale >= 0.0F) {
                  state.textOffsetX += ((state.horizontalScale * (shiftX * state.fontSize / ((double) 1000 * state.widthScale))) + state.charSpacing);
               } else {
                  state.textOffsetX -= ((state.horizontalScale * (shiftX * state.fontSize / ((double) 1000 * state.widthScale))) + state.charSpacing);
               }
            }

            if (state.textAngle == 0.0) {

               if (state.writingMode == 1) {
                  if (endpos == 32) {
                     p2[1] += shiftX + cSpace + wSpace;
                     state.textOffsetY += state.wordSpacing; //used here for space post adjust
                  } else {
                     p2[1] += shiftX + cSpace;
                  }
               } else {
                  if (endpos == 32) {
                     p2[0] += shiftX + cSpace + wSpace;
                     state.textOffsetX += state.wordSpacing; //used here for space post adjust
                  } else {
                     p2[0] += shiftX + cSpace;
                  }
               }

            } else {

               if (shiftX < 0) {
                  shiftX = -shiftX;
               }


               gap = ((shiftX * state.horizontalScaling) / 100);


               gap += cSpace; //character spacing

               if (endpos == 32) { //Word spacing applies to the space character (32)
                  gap += wSpace;
                  state.textOffsetX += state.wordSpacing; //used here for space post adjust
               }

               double morph;

               if (endpos == 32) {
                  morph = ((width + state.wordSpacing) * state.horizontalScale) * (state.fontSize / (double) 1000);
               } else {
                  morph = ((width * state.horizontalScale) * (state.fontSize / (double) 1000));
                  morph += (state.charSpacing * state.fontSize);
               }


               if (state.horizontalScale < 0.0) {
                  morph *= -1;
               }

               double txy_0 = morph;
               double txy_1 = 0;

               morph = state.textMatrixA * txy_0 + state.textMatrixC * txy_1;
               txy_1 = state.textMatrixB * txy_0 + state.textMatrixD * txy_1;
               txy_0 = morph;

               //mapping function for given coord, rotating back to horiz.
               p2[0] += (state.ctmA * txy_0 + state.ctmC * txy_1) * state.scaleX;
               p2[1] -= (state.ctmB * txy_0 + state.ctmD * txy_1) * state.scaleY;

            }

            if (isRasterOutput(state) && (state.outputFlags & 8) != 8) {
               if (!state.inType3) {
                  if (state.glyphCount < state.glyphLimit) {
                     int code = 0;

                     if (c >= 0) {
                        code = ((state.encoding == null) ?
                                 endpos :
                                 state.encoding.get(c));
                     }

                     if (c >= 0) {
                        writeLigature(state, code);
                        updateTextPosition(state, p2);
                     }
                  }
               }
            }

            if (fRot != 0) {
               state.writingMode = 91;
            }

            if (state.bufferPos == maxlen) { //exit current loop

               break;
            } else {
               maxlen = state.bufferPos - state.tokenLength;
            }

            if ((state.outputFlags & 8) == 8) {
               Redactor.addChar(state, (char) c, p2, start2, pageObject);
            }

            //keep start for highlights
            start2[0] = p2[0];
            start2[1] = p2[1];

         }

         if (!state.inType3 && (state.outputFlags & 2) == 2) {
            updateTextPosition(state, p2);
         }

         int q = J2C.pdfBufSize(pdfData);

         state.bufferPos = PDFCommon.skipWhitespace(pdfData, q, state.bufferPos);
         if (PDFCommon.isNumeric(pdfData, q, state.bufferPos)) {

            double d6 = PDFCommon.parseDouble(pdfData, state.bufferPos) * Math.abs(state.horizontalScaling / 100.0);

            if (state.textAngle == 0.0) {
               p2[0] -= state.widthScale * d6;
               state.textOffsetX -= d6 * Math.abs(state.horizontalScale) * state.fontSize / (double) 1000;
            } else {

               gap = ((-d6) * state.horizontalScale) * (state.fontSize / (double) 1000);
               double morph = (state.textMatrixA * gap) + (state.textMatrixC * (double) 0);
               double txy_1 = (state.textMatrixB * gap) + (state.textMatrixD * (double) 0);
               double txy_0 = morph;

               //mapping function for given coord, rotating back to horizontal
               p2[0] += (state.ctmA * txy_0 + state.ctmC * txy_1) * state.scaleX;
               p2[1] -= (state.ctmB * txy_0 + state.ctmD * txy_1) * state.scaleY;

               state.textOffsetX -= d6 * Math.abs(state.horizontalScale) * state.fontSize / (double) 1000;
            }

            state.bufferPos = PDFCommon.skipToken(pdfData, q, state.bufferPos);

            state.bufferPos = PDFCommon.skipWhitespace(pdfData, q, state.bufferPos);

            //keep start for highlights
            start2[0] = p2[0];
            start2[1] = p2[1];

         } else {
            state.bufferPos = PDFCommon.skipToken(pdfData, q, state.bufferPos);

            state.bufferPos = PDFCommon.skipWhitespace(pdfData, q, state.bufferPos);

            if (pdfData[state.bufferPos] == ')') { //ignore a final closing bracket
               state.bufferPos++;
            }

            if ((c < 0) && (state.collectMode == 2)) {
               break;
            }
         }

      }

      J2C.pdfFree(start2);
      emptyHook(state); //empty any buffer we used

      setAntialiasing(state, false);

      //reset alpha if needed
      if (state.fillAlpha != 1.0) {
         setAlpha(state, (float) 1.0);
      }

      return 0;
   }

   static final double renderType3Glyph(final GraphicsState sourceState, final int glyphIndex) {
      int startToken;
      int endToken;
      GraphicsState[] t3State = null;
      GraphicObject[] glyphData = null;

      GraphicObject[][] procedures = (GraphicObject[][]) sourceState.charProcs;
      glyphData = procedures == null ? null : procedures[(glyphIndex & 255)];
      if (glyphData == null) {
         return 0;
      }
      t3State = FontFactory.newStateArray(20);
      if (t3State == null) {
         return 0;
      }

      FontFactory.cloneInto(sourceState, t3State, 0);
      if (sourceState.horizontalScale > 0) {
         FontFactory.applyMatrixToState(t3State[0], sourceState.textMatrixA * sourceState.horizontalScale,
            sourceState.textMatrixB * sourceState.horizontalScale, sourceState.textMatrixC * sourceState.horizontalScale,
            sourceState.textMatrixD * sourceState.horizontalScale, 0, 0);
      } else {
         FontFactory.applyMatrixToState(t3State[0], sourceState.textMatrixA * -sourceState.horizontalScale,
            sourceState.textMatrixB * sourceState.horizontalScale, sourceState.textMatrixC * sourceState.horizontalScale,
            sourceState.textMatrixD * sourceState.horizontalScale, 0, 0);
      }

      double x0 = sourceState.textOffsetX + sourceState.currentX;
      double x1 = sourceState.textOffsetY + sourceState.currentY;
      double morph = (sourceState.textMatrixA * x0) + (sourceState.textMatrixC * x1) + sourceState.textMatrixE;
      x1 = (sourceState.textMatrixB * x0) + (sourceState.textMatrixD * x1) + sourceState.textMatrixF;
      x0 = morph;

      t3State[0].ctmE = x0 * sourceState.ctmA + x1 * sourceState.ctmC + sourceState.ctmE;
      t3State[0].ctmF = x0 * sourceState.ctmB + x1 * sourceState.ctmD + sourceState.ctmF;

      startToken = 0;
      endToken = (int) glyphData[startToken].count;
      t3State[0].inType3 = true;
      int svg = t3State[0].svgMode;
      t3State[0].svgMode = 0;
      prepareAndExecute(t3State[0], glyphData, endToken,
         t3State, true);
      t3State[0].svgMode = svg;
      t3State[0].inType3 = false;

      J2C.pdfFree(t3State[0]);
      J2C.pdfFree(t3State);
      return 0.0;
   }

   static final void drawGlyphs(final GraphicsState state, final GraphicObject[] nodes, int endToken) {
      GraphicsState[] states = newStateArray(bufferLimit);
      if (states == null) {
         return;
      }
      cloneInto(state, states, 0);
      states[0].svgTextOpen = 0;
      prepareAndExecute(states[0], nodes, endToken, states, false);
      state.drawState = states[0].drawState;
      J2C.pdfFree(states[0]);
      J2C.pdfFree(states);
   }

  static final int paintTextRun(GraphicsState state, PdfImage content) {
    double oldXScale = 1.0;
    double oldYScale = 1.0;
    if (isSvgOutput(state) && (state.pathState == 1)) {
      endPath(state);
    }
    state.inTextRun = true;
    GraphicsState[] states = newStateArray(300);
    if (states == null)
      return -1;

    if (content.clipText
        && !isSvgOutput(state)
        && content.resetScale) {
      oldXScale = state.xScale;
      oldYScale = state.yScale;

      // make x scale and y scale 1
      state.xScale = 1.0;
      state.yScale = 1.0;

    }

    // initalise
    cloneInto(state, states, 0);

    states[0].pathState = 0;
    prepareAndExecute(states[0], content.graphicObjects,
        content.graphicCount, states, true);

    // free states
    state.xScale = oldXScale;
    state.yScale = oldYScale;

    J2C.pdfFree(states[0]);
    J2C.pdfFree(states);

    if (content.clipText && !isSvgOutput(state)) {
      // remove text clip
      AlphaComposite comp;
      comp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) 1.0);
      state.graphics.setComposite(comp);

    }
    resetClip(state);

    return 0;
  }

  static final double showGlyph(GraphicsState state,
      double currentPosition, double currentY, int cVal, double width) {
    int[] unicodeValOut = new int[1];

    // set graphics state in case we are writing to display
    if (isSvgOutput(state)) {
      pdf_svg.applyGraphicsState(state);
      if (state.glyphSet != null)
        state.glyphSet.setpExtractStream(state.extStream);
    }

    // Embedded fonts of type 4 and 1 are drawn by FontParser, either straight to the page
    // (imageTarget 0) or into the glyph buffer at defaultScale.
    if (((state.fontType == 4)
        || (state.fontType == 1)) && (state.embeddedFont != null)) {

      if ((state.unicodeMap != null) && !state.preferEmbeddedCodes) {
        cVal = state.unicodeMap.get(cVal);
      }

      if (state.imageTarget == 0) {

        double result = FontParser.renderGlyph(state, currentPosition, currentY,
            cVal, state.graphics, state.smoothText, width, unicodeValOut);

        if ((result == 0.0d) && (cVal != 32) && (cVal > 0)
            && (unicodeValOut[0] == 2)) {

          return drawChar(state, cVal, width, currentPosition, currentY);

        }

        state.pathState = 0;
        return result;
      }

      double result = FontParser.renderGlyph(state, 20.0,
          (int) state.fontHeight * defaultScale + 20, cVal, state.mask.graphics,
          state.smoothText, width * 2.0, unicodeValOut);
      if (result < 0)
        result = -result;
      if (result == 0.0d) {

        if ((cVal != 32) && (cVal > 0) && (unicodeValOut[0] == 2)) {

          drawChar(state, cVal, width, currentPosition, currentY);
          return width;

        }

        result = width;

      }

      // normalize roundup
      if ((int) (currentPosition + 0.4) > (int) (currentPosition))
        width = width - 1;
      currentPosition = (int) (currentPosition + 0.4);
      if (width <= 0)
        width = result / defaultScale;

      // dont draw if Tr==3 (invisible text mode)
      if (state.textRenderMode == 3)
        return width;

      if ((result != 0.0d)) {
        renderGlyphShadow(state, width, (int) state.fontHeight,
            (int) currentPosition, (int) currentY, (int) result);

        return width;
      }
    }

    PDFCommon.isSymbolic(state.fontFlags);

    int glyphVal = cVal;

    if (state.encodingType != 5) {

      if (state.useUnicodeMap) {
        glyphVal = state.unicodeMap.get(cVal);
      } else if (state.encodingMap != null) {
        glyphVal = state.encodingMap.get(cVal);
      }
    }

    if ((state.fontType == 0) && (state.embeddedFont != null)) {
      if (TrueTypeLoader.isSimpleFontType(state) && (state.cidMap != null)) {

        if ((state.encodingMap != null) && cVal == glyphVal) {
          glyphVal = state.encodingMap.get(glyphVal);
        }
        glyphVal = state.cidMap.get(glyphVal);
      }

      if (state.imageTarget == 0) {

        double result = TrueTypeLoader.drawGlyph(state, currentPosition,
            currentY, glyphVal, state.graphics, width);

        state.pathState = 0;
        // -1 means the TrueType glyph could not be drawn. drawChar may change fontHeight, so it
        // is restored afterwards.
        if (result == -1) {
          double oldStrength = state.fontHeight;

          result = drawChar(state, glyphVal, width, currentPosition, currentY);

          state.fontHeight = oldStrength;

        }

        return result;
      }

      double result = TrueTypeLoader.drawGlyph(state,
          20.0, (int) state.fontHeight * defaultScale + 20,
          glyphVal, state.mask.graphics, width * defaultScale);

      // normalize roundup
      if ((int) (currentPosition + 0.4) > (int) (currentPosition))
        width = width - 1;
      double roundedPosition = (int) (currentPosition + 0.4);
      if (result < 0 && state.glyphSet.retryMode == 1) {
        // retry with the unmapped code
        result = TrueTypeLoader.drawGlyph(state,
            20.0, (int) state.fontHeight * defaultScale + 20,
            cVal, state.mask.graphics, width * defaultScale);
      }
      if (result < 0 && width == -1)
        width = (int) state.fontHeight / 3;

      if (width <= 0 && result > 0)
        width = result / defaultScale;
      else if (width <= 0 && result < 0)
        width = (int) state.fontHeight / 3;

      if (result != -1) {
        renderGlyphShadow(state, width, (int) state.fontHeight,
            (int) roundedPosition, (int) currentY, (int) result);

      } else
        width = drawChar(state, cVal, width, roundedPosition, currentY);

      return width;
    }

    if (state.fontType == 3) {

      if (state.textRenderMode != 3) {
        renderType3Glyph(state, glyphVal);
      }

      return width;

    }

    if (state.embeddedFont == null) {
      if ((state.unicodeMap != null) && !state.preferEmbeddedCodes) {

        glyphVal = state.unicodeMap.get(cVal);

      } else if (!PDFCommon.matchesAt(state.baseFontName, 0, 7, "Calibri")) {

        glyphVal = mapGlyphCode(glyphVal);

      } else if (TrueTypeLoader.isSimpleFontType(state)
          && state.subsetFont && (state.cidMap == null)) {

        // fonts other than MinionPro and CourierStd use a shifted encoding
        if ((PDFCommon.matchesAt(state.baseFontName, 0, 9, "MinionPro"))
            && (PDFCommon.matchesAt(state.baseFontName, 0, 10, "CourierStd"))) {

          if (glyphVal < 'a')
            glyphVal = glyphVal + 29;

          else if (glyphVal == 277)
            glyphVal = 327;
          else if (glyphVal == 233)
            glyphVal = 221;
          else if (glyphVal == 227)
            glyphVal = 353;
          else if (glyphVal == 253)
            glyphVal = 268;
          else if (glyphVal == 268)
            glyphVal = 283;
          else if (glyphVal == 234)
            glyphVal = 253;
          else if (glyphVal == 284)
            glyphVal = 345;
          else if (glyphVal == '~')
            glyphVal = 250;
          else if (glyphVal == 254)
            glyphVal = 269;
          else if (glyphVal == 'i')
            glyphVal = 225;
          else if (glyphVal == 292)
            glyphVal = 367;
          else if (glyphVal == 226)
            glyphVal = 352;
          else if (glyphVal == 229)
            glyphVal = 382;
          else if (glyphVal == 't')
            glyphVal = 237;
          else if (glyphVal == 203)
            glyphVal = 314;
          else if (glyphVal == 'p')
            glyphVal = 233;
          else if (glyphVal == 228)
            glyphVal = 381;
          else
            glyphVal = glyphVal + 29;
        } else

          glyphVal = glyphVal + 31;

      }

      // if we are writing svg - use original code
      if (isSvgOutput(state) && (state.cidMap != null) && state.useUnicodeMap) {
        glyphVal = cVal;
      }

      return drawChar(state, glyphVal, width, currentPosition, currentY);
    }

    return width;
  }

  static int mapGlyphCode(int current) {
    switch (current) {
      case 1:
        current = ' ';
        break;

      case 4:
        current = 'A';
        break;

      case 17:
        current = 'B';
        break;

      case 18:
        current = 'C';
        break;

      case 24:
        current = 'D';
        break;

      case 28:
        current = 'E';
        break;

      case 876:
        current = '/';
        break;

      case 1081:
        current = '%';
        break;

      case 878:
        current = '-';
        break;

      case 882:
        current = '-';
        break;

      case 855:
        current = ':';
        break;

      case 1085:
        current = '+';
        break;

      case 1086:
        current = '-';
        break;

      case 923:
        current = '@';
        break;

      case 853:
        current = ',';
        break;

      case 856:
        current = '.';
        break;

      case 894:
        current = '(';
        break;

      case 895:
        current = ')';
        break;

      case 897:
        current = ']';
        break;

      case 896:
        current = '[';
        break;

      default:
        // codes 1004..1013 map to the digits '0'..'9'
        if(current>1003 && current<1014){
          current = current-956;
        }
        break;
    }

    return current;
  }

  static void clearFontState(GraphicsState state) {
    state.fontHeight = 0.0;
    state.fontKey = null;
    state.fontObjectId = 0;
    state.baseFontName = null;
    state.embeddedFont = null;
    state.embeddedLength = 0;
    state.firstChar = 0;
    state.lastChar = 0;
    state.fontWeight = 0;
    state.encodingType = 0;
    state.encodingType = 0;
    state.widthTable = null;
    state.fontMatrix = null;
    state.fontType = 0;
    state.fontFlags = 0;
    state.missingWidth = 0.0;
    state.toUnicode = null;
    state.encodingMap = null;
    state.descriptor = null;
    state.fixedPitch = false;
    state.useUnicodeMap = false;
    state.standardFont = false;
    state.smoothText = false;
    state.charProcCount = 0;
    state.charProcs = null;
    state.unicodeMap = null;
  }

  /**
   * Fields are assigned by reference, so the state shares the font's arrays and maps. The text state
   * is flagged so the next text show picks up the new font.
   */
  static void applyFont(GraphicsState state, PdfFontInfo font) {
    // the encoding (base encoding, Differences, Identity) is read from the font dictionary once
    if (font.baseEncodingNames == null && font.differences == null && !font.identityEncoding && !font.cidFont && font.resources instanceof byte[]) {
      FontParser.readEncoding(state.page, (byte[]) font.resources, ((byte[]) font.resources).length, font);
    }
    state.fontSize = font.fontHeight;
    state.fontKey = font.fontKey;
    state.fontObjectId = font.fontObjectId;
    state.baseFontName = font.baseFontName;
    state.embeddedFont = font.embeddedFont;
    state.embeddedLength = font.embeddedLength;
    state.firstChar = font.firstChar;
    state.lastChar = font.lastChar;
    state.fontWeight = font.fontWeight;
    state.encodingType = font.encodingType;
    state.fontStyle = font.fontStyle;
    state.widthTable = (CharMap) font.widths;
    state.fontMatrix = font.fontMatrix;
    state.fontType = font.fontType;
    state.fontFlags = font.fontFlags;
    state.missingWidth = font.missingWidth;
    state.toUnicode = font.toUnicode;
    state.encodingMap = font.encodingMap;
    state.cidMap = font.cidMap;
    state.descriptor = font.descriptor;
    state.fixedPitch = font.fixedPitch;
    state.useUnicodeMap = font.useUnicodeMap;
    state.charProcCount = font.charProcCount;
    state.charProcs = font.charProcs;
    state.unicodeMap = font.unicodeMap;
    state.encoding = font.encoding;
    state.fontResources = font.resources;
    state.textState.fontChanged = 1;
    state.preferEmbeddedCodes = font.preferEmbeddedCodes;
    state.standardFont = font.standardFont;
    state.subsetFont = font.subset;
    state.smoothText = font.smoothText;
    state.baseEncodingNames = font.baseEncodingNames;
    state.baseEncodingCodes = font.baseEncodingCodes;
    state.differences = font.differences;
    state.identityEncoding = font.identityEncoding;
    state.useCharCodes = font.useCharCodes;
    // the font's own name is the one substituted for a system font; FontDescriptor flag 64 is Italic
    if (font.baseFontName != null) {
      state.fontName = font.baseFontName;
    }
    state.fontItalic = (font.fontFlags & 64) != 0 ? 1 : 0;
    // a CID font (Type 0) with an Identity CMap shows two-byte codes
    state.cidFont = font.cidFont;
    state.fontEncodingType = font.cidFont && font.identityEncoding ? 2 : 0;
  }

  static TYPE1_FONT createType1Font(GraphicsState state) {
    TYPE1_FONT font = newType1Font();
    if (font == null) {
      return null;
    }
    font.buffer = J2C.newByteArray(100);
    // the base font name copied in by the loaders (PDF names are at most 127 bytes)
    font.fontName = J2C.newByteArray(128);
    font.setCoords(J2C.newDoubleArray(8));
    font.loaded = false;
    if (PDFCommon.isSymbolic(state.fontFlags)) {
      font.symbolic = true;
    }
    return font;
  }

  static int pushState(GraphicsState state, GraphicsState[] states, int depth) {
    if (state.debug) {}
    prepareState(state);
    cloneInto(state, states, depth);
    depth++;
    return depth;
  }

  static int popState(GraphicsState state, GraphicsState[] states, int depth) {
    if (state.debug) {}
    if (depth > 1) {
      if (isSvgOutput(state)) {
        pdf_svg.closeText(state.extStream);
      }
      depth--;
      int pathState = state.pathState;
      TextMark textMark = state.textMark;
      copyState(states[depth], state);
      // keep the current path state and text mark across the restore
      state.pathState = pathState;
      state.textMark = textMark;
      J2C.pdfFree(states[depth]);
      states[depth] = null;
      resetClip(state);
    }
    return depth;
  }

  // collects the bounds of the path operations before the given index
  static final int computePathBounds(GraphicsState state, GraphicObject[] ops, int index, PDF_BBOX bbox) {
    int done = 0;
    bbox.xMax = -1.0;
    bbox.xMin = -1.0;
    bbox.yMin = -1.0;
    bbox.yMax = -1.0;
    int skipNext;
    if (ops[index].opcode == 102) {
      skipNext = 1;
    } else {
      skipNext = 0;
    }
    index--;
    for (int pos = index; pos > 0 && done == 0; pos--) {
      if (ops[pos] != null) {
        switch (ops[pos].opcode) {
          case 1:
          case 2:
          case 3:
          case 4:
          case 23:
          case 24:
          case 25:
          case 46:
          case 47:
          case 67:
          case 68:
            if (skipNext != 0) {
              skipNext = 0;
              break;
            }
            done = 1;
            break;
          case 10:
            if (bbox.xMax == -1.0) {
              bbox.xMax = ops[pos].x3;
              bbox.xMin = ops[pos].x3;
            }
            if (bbox.yMin == -1.0) {
              bbox.yMin = ops[pos].y3;
              bbox.yMax = ops[pos].y3;
            }
            if (ops[pos].x3 < bbox.xMin) {
              bbox.xMin = ops[pos].x3;
            }
            if (ops[pos].x3 > bbox.xMax) {
              bbox.xMax = ops[pos].x3;
            }
            if (ops[pos].y3 < bbox.yMin) {
              bbox.yMin = ops[pos].y3;
            }
            if (ops[pos].y3 > bbox.yMax) {
              bbox.yMax = ops[pos].y3;
            }
            break;
          case 36:
          case 37:
            if (bbox.xMax == -1.0) {
              bbox.xMax = ops[pos].x1;
              bbox.xMin = ops[pos].x1;
            }
            if (bbox.yMin == -1.0) {
              bbox.yMin = ops[pos].y1;
              bbox.yMax = ops[pos].y1;
            }
            if (ops[pos].x1 < bbox.xMin) {
              bbox.xMin = ops[pos].x1;
            }
            if (ops[pos].x1 > bbox.xMax) {
              bbox.xMax = ops[pos].x1;
            }
            if (ops[pos].y1 < bbox.yMin) {
              bbox.yMin = ops[pos].y1;
            }
            if (ops[pos].y1 > bbox.yMax) {
              bbox.yMax = ops[pos].y1;
            }
            break;
          case 43:
            {
              double left = ops[pos].x1;
              double right = ops[pos].x2 + ops[pos].x1;
              double bottom = ops[pos].y1;
              double top = ops[pos].y2 + ops[pos].y1;
              if (bbox.xMax == -1.0) {
                bbox.xMax = right;
                bbox.xMin = left;
              }
              if (bbox.yMin == -1.0) {
                bbox.yMin = bottom;
                bbox.yMax = top;
              }
              break;
            }
          case 65:
            if (bbox.xMax == -1.0) {
              bbox.xMax = ops[pos].x2;
              bbox.xMin = ops[pos].x2;
            }
            if (bbox.yMin == -1.0) {
              bbox.yMin = ops[pos].y2;
              bbox.yMax = ops[pos].y2;
            }
            if (ops[pos].x2 < bbox.xMin) {
              bbox.xMin = ops[pos].x2;
            }
            if (ops[pos].x2 > bbox.xMax) {
              bbox.xMax = ops[pos].x2;
            }
            if (ops[pos].y2 < bbox.yMin) {
              bbox.yMin = ops[pos].y2;
            }
            if (ops[pos].y2 > bbox.yMax) {
              bbox.yMax = ops[pos].y2;
            }
            break;
          default:
            break;
        }
      }
    }
    return 0;
  }

  // repeats the pattern's operations over the area of the preceding path
  static final int paintTilingPattern(GraphicsState state, GraphicObject[] ops, int patternIndex) {
    int flipY = 0;
    int flipX = 0;
    double scale = 1.0;
    int keepOrigin = 0;
    int savedOp = state.currentOp;
    int savedNest = state.nestLevel;
    updateState(state, 0);
    state.patternIndex = patternIndex;
    PDF_MATRIX matrix = pdfparse.newPDF_MATRIX();
    matrix.a = state.ctmA;
    matrix.b = state.ctmB;
    matrix.c = state.ctmC;
    matrix.d = state.ctmD;
    matrix.e = state.ctmE;
    matrix.f = state.ctmF;
    int patternOp = state.currentOp + 2;
    if (ops[patternOp].opcode != 101) {
      patternOp++;
    } else if (ops[patternOp].count > 0.0) {
      keepOrigin = 1;
    }
    double stepX = ops[patternOp].x2;
    double stepY = ops[patternOp].y2;
    if (stepX < 1.0) {
      if (stepX < 1.0 && stepX >= 0.0) {
        stepX = 1.0;
      } else if (stepX > -1.0) {
        stepX = 1.0;
      }
    }
    if (stepY < 1.0) {
      if (stepY < 1.0 && stepY >= 0.0) {
        stepY = 1.0;
      } else if (stepY > -1.0) {
        stepY = 1.0;
      }
    }
    if (stepY < 0.0) {
      stepY *= -1.0;
      flipY = 1;
    }
    if (stepX < 0.0) {
      stepX *= -1.0;
      flipX = 1;
      if (state.ctmA == 0.0) {
        flipY = 0;
      }
    }
    double savedOriginX = state.originX;
    double savedOriginY = state.originY;
    PDF_BBOX bbox = pdfparse.newPDF_BBOX();
    computePathBounds(state, ops, patternIndex, bbox);
    if (bbox.xMin == -1.0 && bbox.xMax == -1.0 && bbox.yMin == -1.0 && bbox.yMax == -1.0 && state.path == null) {
      return savedOp;
    }
    double minX = bbox.xMin;
    double minY = bbox.yMin;
    bbox.xMin = state.ctmA * minX + state.ctmC * minY + state.ctmE;
    bbox.yMin = state.ctmB * minX + state.ctmD * minY + state.ctmF;
    double maxX = bbox.xMax;
    double maxY = bbox.yMax;
    bbox.xMax = state.ctmA * maxX + state.ctmC * maxY + state.ctmE;
    bbox.yMax = state.ctmB * maxX + state.ctmD * maxY + state.ctmF;
    double areaWidth;
    if (bbox.xMax > bbox.xMin) {
      areaWidth = bbox.xMax - bbox.xMin;
    } else {
      areaWidth = bbox.xMin - bbox.xMax;
    }
    double areaHeight;
    if (bbox.yMax > bbox.yMin) {
      areaHeight = bbox.yMax - bbox.yMin;
    } else {
      areaHeight = bbox.yMin - bbox.yMax;
    }
    if (areaWidth == 0.0) {
      areaWidth = stepX - 1.0;
    }
    if (areaHeight == 0.0) {
      areaHeight = stepY - 1.0;
    }
    double startX;
    if (flipY != 0 && flipX == 0 && state.ctmA == 0.0) {
      if (bbox.xMin < bbox.xMax) {
        startX = bbox.xMax;
      } else {
        startX = bbox.xMin;
      }
    } else if (bbox.xMin < bbox.xMax) {
      startX = bbox.xMin;
    } else {
      startX = bbox.xMax;
    }
    double startY;
    if (flipY != 0 && state.ctmA != 0.0) {
      if (bbox.yMin < bbox.yMax) {
        startY = bbox.yMax;
      } else {
        startY = bbox.yMin;
      }
    } else if (bbox.yMin > bbox.yMax && flipY == 0) {
      startY = bbox.yMax;
    } else {
      startY = bbox.yMin;
    }
    if (state.ctmA == 0.0) {
      flipY = 0;
    }
    if (areaWidth > state.width) {
      areaWidth = state.width;
    }
    if (areaHeight > state.height) {
      areaHeight = state.height;
    }
    if (startX < 0.0) {
      startX = 0.0;
    }
    if (startY < 0.0) {
      startY = 0.0;
    }
    if (stepX == 1.0 && areaWidth > 10.0 && areaHeight > 10.0) {
      stepX = 7.5;
      scale = 8.0;
    }
    if (stepY == 1.0 && areaWidth > 10.0 && areaHeight > 10.0) {
      stepY = 7.5;
      scale = 8.0;
    }
    GeneralPath path = null;
    int restorePath = 0;
    if (!state.inPattern) {
      int viewX = 0;
      int viewY = 0;
      int viewWidth = 0;
      int viewHeight = 0;
      int viewOffsetX = 0;
      int viewOffsetY = 0;
      if (ops[patternIndex].opcode == 2 || ops[patternIndex].opcode == 3) {
        path = state.path;
        restorePath = 1;
      }
      if (ops[patternOp].y1 == 2.0) {
        viewX = state.viewX;
        viewY = state.viewY;
        viewWidth = state.viewWidth;
        viewHeight = state.viewHeight;
        viewOffsetX = state.viewOffsetX;
        viewOffsetY = state.viewOffsetY;
      }
      scaleState(state, scale, 0);
      if (keepOrigin == 0) {
        state.ctmE = startX;
        state.ctmF = startY;
      }
      if (ops[patternOp].y1 == 2.0) {
        state.viewX = viewX;
        state.viewY = viewY;
        state.viewWidth = viewWidth;
        state.viewHeight = viewHeight;
        state.viewOffsetX = viewOffsetX;
        state.viewOffsetY = viewOffsetY;
      }
    }
    // The tiles are clipped to the path being filled, and the path is dropped so that the cell's
    // own fills do not paint it; the clip in force before is put back after the tiling.
    java.awt.Shape outerClip = state.savedClip;
    if (state.path != null) {
      applyClipPath(state, 1);
    }
    endPath(state);
    state.inPattern = true;
    state.originX = 0.0;
    state.originY = 0.0;
    state.currentOp = 0;
    state.subOp = 0;
    double rowStartX = state.ctmE;
    GraphicObject[] patternOps = (GraphicObject[]) ops[patternOp].operand;
    int patternOpCount = (int) ops[patternOp].x1;
    for (double y = 0.0; y < areaHeight + 5.0; y += stepY) {
      for (double x = 0.0; x < areaWidth + 5.0; x += stepX) {
        if (Thread.interrupted()) {
          return -69;
        }
        executeOperators(state, patternOps, patternOpCount, newStateArray(stateStackSize), false);
        state.ctmE += stepX;
      }
      state.ctmE = rowStartX;
      if (flipY == 0) {
        state.ctmF += stepY;
      } else {
        state.ctmF -= stepY;
      }
    }
    state.lastShape = null;
    state.nestLevel = savedNest;
    state.savedClip = outerClip;
    resetClip(state);
    endPath(state);
    state.originX = savedOriginX;
    state.originY = savedOriginY;
    state.ctmA = matrix.a;
    state.ctmB = matrix.b;
    state.ctmC = matrix.c;
    state.ctmD = matrix.d;
    state.ctmE = matrix.e;
    state.ctmF = matrix.f;
    J2C.pdfFree(matrix);
    J2C.pdfFree(bbox);
    state.inPattern = false;
    if (restorePath != 0) {
      if (path != null) {
        state.path = path;
      }
      state.pathState = 1;
    }
    return savedOp;
  }

	/*
	*     Runs the list of content stream operators against the graphics state.
	*     When flg is set, the saved states left on the stack are released at the end.
	*
	*******************************************************************/
	static int executeOperators(GraphicsState gState, GraphicObject[] aValues, int vcnt, GraphicsState[] data, boolean flg)
	{
		int return_int = 0;
		int stackCnt = 1;

		for (int cnt = 0; cnt < vcnt; cnt++)
		{
			if (aValues[cnt] == null || aValues[cnt].opcode == 0)
				continue;
			if (return_int == -69)
				return -69;

			switch (aValues[cnt].opcode)
			{
			case 1:
				if (gState.fillPatternIndex == 0)
				{
					paintPath(gState, 3, 1);
					break;
				}
				return_int = paintTilingPattern(gState, aValues, cnt);
				break;

			case 2:
				if (gState.fillPatternIndex != 0)
				{
					if (gState.fillPatternIndex > 0 && (aValues[gState.fillPatternIndex].operand instanceof PathData))
					{
						drawShape(gState, aValues[gState.fillPatternIndex], false);
						gState.pathState = 2;
						paintPath(gState, 2, 0);
						break;
					}
					paintTilingPattern(gState, aValues, cnt);

					if (isSvgOutput(gState))
					{
						gState.paintMode = 2;

						if (gState.flatness == 0.0)
							gState.flatness = 10.0;

						pdf_svg.applyGraphicsState(gState);
						gState.extStream.setBegin_path(0);
						pdf_svg.paintPath(gState.extStream, null, true);
						gState.pathMode = 0;
						gState.pathState = 0;
						gState.pendingClip = 0;
					}
					else
						gState.pathState = 1;

					paintPath(gState, 2, 0);
					break;
				}
				paintPath(gState, 3, 0);
				break;

			case 3:
				if (gState.fillPatternIndex == 0)
				{
					paintPath(gState, 5, 1);
					break;
				}
				if (gState.fillPatternIndex > 0)
				{
					paintTilingPattern(gState, aValues, cnt);
					paintPath(gState, 2, 1);
					break;
				}
				paintPath(gState, 2, 1);
				break;

			case 4:
			{
				if (gState.fillPatternIndex == 0)
				{
					paintPath(gState, 5, 0);
					break;
				}
				if (gState.fillPatternIndex < 0)
				{
					paintPath(gState, 2, 0);
					break;
				}
				int sh_obj_cnt = gState.fillPatternIndex - 1;

				paintTilingPattern(gState, aValues, cnt);

				/* the rectangle may also sit just before this operator */
				if (aValues[sh_obj_cnt].opcode != 43)
					sh_obj_cnt = cnt - 1;
				if (aValues[sh_obj_cnt] != null && aValues[sh_obj_cnt].opcode == 43)
				{
					drawRectPath(gState, aValues[sh_obj_cnt].x1, aValues[sh_obj_cnt].y1, aValues[sh_obj_cnt].x2, aValues[sh_obj_cnt].y2);

					gState.currentX = aValues[sh_obj_cnt].x1;
					gState.currentY = aValues[sh_obj_cnt].y1;
					gState.pathState = 1;
					paintPath(gState, 2, 0);
				}
				break;
			}

			/* begin text */
			case 8:
				resetMatrix(gState);
				gState.inTextObject = 1;
				gState.textState.matrixChanged = 1;
				break;

			case 10:
				appendCurve8(gState, gState.currentX, gState.currentY,
					aValues[cnt].x1,
					aValues[cnt].y1,
					aValues[cnt].x2,
					aValues[cnt].y2,
					aValues[cnt].x3,
					aValues[cnt].y3);

				gState.currentX = aValues[cnt].x3;
				gState.currentY = aValues[cnt].y3;
				break;

			/* concatenate matrix */
			case 11:
				applyMatrixToState(gState, aValues[cnt].x2, aValues[cnt].y2, aValues[cnt].x3, aValues[cnt].y3, aValues[cnt].x1, aValues[cnt].y1);

				if (gState.debug)
				{
					System.out.println(" cm " + aValues[cnt].x2 + ", " + aValues[cnt].y2 + ", " +
						aValues[cnt].x3 + ", " + aValues[cnt].y3 + ", " +
						aValues[cnt].x1 + ", " + aValues[cnt].y1);
				}
				break;

			case 14:
				if ((int) aValues[cnt].x1 == 0)
					gState.dashStyle = 0;
				else if ((int) aValues[cnt].x2 > 1)
					gState.dashStyle = 1;
				else
					gState.dashStyle = 2;
				break;

			case 15:
				gState.lineWidth = aValues[cnt].x1;
				break;

			case 17:
				if (aValues[cnt].operand != null)
				{
					setupXFormImage(gState, (PdfImage) aValues[cnt].operand);
					break;
				}
				if (gState.fillPatternIndex != 0)
				{
					if (gState.fillPatternIndex > 0 && (aValues[gState.fillPatternIndex].operand instanceof PathData))
					{
						drawShape(gState, aValues[gState.fillPatternIndex], true);
						break;
					}
					return_int = paintTilingPattern(gState, aValues, cnt);
				}
				break;

			/* end text */
			case 21:
				if (gState.textRenderMode == 7)
					applyClipPath(gState, 1);
				gState.inTextObject = 0;
				break;

			case 23:
			case 24:
				if (gState.xObjectIndex > 1)
				{
					setupXFormImage(gState, (PdfImage) aValues[gState.xObjectIndex].operand);
					break;
				}
				if (gState.fillPatternIndex == 0)
				{
					paintPath(gState, 4, 1);
					break;
				}
				if (gState.fillPatternIndex > 0)
				{
					if (gState.fillPatternIndex > 0 && (aValues[gState.fillPatternIndex].operand instanceof PathData))
					{
						drawShape(gState, aValues[gState.fillPatternIndex], true);
						break;
					}
					return_int = paintTilingPattern(gState, aValues, cnt);
				}
				break;

			case 25:
				if (gState.fillPatternIndex == 0)
				{
					paintPath(gState, 1, 0);
					break;
				}
				if (gState.fillPatternIndex > 0 && (aValues[gState.fillPatternIndex].operand instanceof PathData))
				{
					drawShape(gState, aValues[gState.fillPatternIndex], true);
					break;
				}
				gState.fillPatternIndex = paintTilingPattern(gState, aValues, cnt);
				break;

			/* gray fill color */
			case 26:
				gState.fillPatternIndex = 0;
				gState.fillRed = (int) (aValues[cnt].x1 * 255.0);
				gState.fillGreen = (int) (aValues[cnt].x1 * 255.0);
				gState.fillBlue = (int) (aValues[cnt].x1 * 255.0);
				break;

			/* gray stroke color */
			case 27:
				gState.strokePatternIndex = 0;
				gState.strokeRed = (int) (aValues[cnt].x1 * 255.0);
				gState.strokeGreen = (int) (aValues[cnt].x1 * 255.0);
				gState.strokeBlue = (int) (aValues[cnt].x1 * 255.0);
				break;

			case 28:
				if (aValues[cnt].operand != null)
					gState.xObjectIndex = cnt;
				break;

			/* close the subpath back to its start point */
			case 29:
				if (gState.pathState == 1)
					appendLine(gState, gState.pathStartX, gState.pathStartY);
				gState.currentX = gState.pathStartX;
				gState.currentY = gState.pathStartY;
				break;

			case 32:
				gState.lineJoin = (int) aValues[cnt].x1;
				break;

			case 33:
				gState.lineCap = (int) aValues[cnt].x1;
				break;

			case 36:
				appendLine(gState, aValues[cnt].x1, aValues[cnt].y1);
				gState.currentX = aValues[cnt].x1;
				gState.currentY = aValues[cnt].y1;
				break;

			case 37:
				gState.currentX = aValues[cnt].x1;
				gState.currentY = aValues[cnt].y1;
				moveTo(gState);
				break;

			case 40:
				endPath(gState);
				break;

			/* push this state on to the stack */
			case 41:
				stackCnt = pushState(gState, data, stackCnt);
				break;

			/* pop the last state from the stack */
			case 42:
				stackCnt = popState(gState, data, stackCnt);
				break;

			/* rectangle */
			case 43:
				drawRectPath(gState, aValues[cnt].x1, aValues[cnt].y1, aValues[cnt].x2, aValues[cnt].y2);
				gState.currentX = aValues[cnt].x1;
				gState.currentY = aValues[cnt].y1;
				break;

			case 44:
			case 48:
				gState.fillPatternIndex = 0;
				gState.fillRed = (int) aValues[cnt].x2;
				gState.fillGreen = (int) aValues[cnt].y2;
				gState.fillBlue = (int) aValues[cnt].x3;

				if (aValues[cnt].operand == null)
				{
					gState.patternStream = (PdfImage) null;
					break;
				}
				gState.patternStream = (PdfImage) aValues[cnt].operand;
				J2C.pdfFree(gState.patternStream.data);
				J2C.pdfFree(gState.patternStream);
				break;

			case 51:
				if (aValues[cnt].operand != null)
				{
					gState.strokePatternIndex = cnt;
					break;
				}
				gState.strokeRed = (int) aValues[cnt].x2;
				gState.strokeGreen = (int) aValues[cnt].y2;
				gState.strokeBlue = (int) aValues[cnt].x3;
				if (aValues[cnt].operand == null)
					gState.patternStream = (PdfImage) null;
				// falls through
			case 45:
			case 49:
				gState.strokePatternIndex = 0;
				gState.strokeRed = (int) aValues[cnt].x2;
				gState.strokeGreen = (int) aValues[cnt].y2;
				gState.strokeBlue = (int) aValues[cnt].x3;
				break;

			case 46:
				paintPath(gState, 2, 1);
				break;

			case 47:
				if (gState.strokePatternIndex > 0)
				{
					if (gState.fillPatternIndex > 0 && (aValues[gState.fillPatternIndex].operand instanceof PathData))
					{
						drawShape(gState, aValues[gState.strokePatternIndex], false);
						paintPath(gState, 2, 0);
					}
					break;
				}
				paintPath(gState, 2, 0);
				break;

			case 50:
				if (aValues[cnt].operand != null)
				{
					gState.fillPatternIndex = cnt;
					break;
				}
				gState.fillPatternIndex = 0;
				gState.fillRed = (int) aValues[cnt].x2;
				gState.fillGreen = (int) aValues[cnt].y2;
				gState.fillBlue = (int) aValues[cnt].x3;
				if (aValues[cnt].operand == null)
					gState.patternStream = (PdfImage) null;
				break;

			/* character spacing */
			case 52:
				gState.charSpacing = aValues[cnt].x1;
				break;

			/* move text */
			case 53:
				gState.currentX += aValues[cnt].x1;
				gState.currentY += aValues[cnt].y1;
				gState.textOffsetX = 0.0;
				gState.textOffsetY = 0.0;
				break;

			/* move text and set leading */
			case 54:
				gState.currentX += aValues[cnt].x1;
				gState.currentY += aValues[cnt].y1;
				gState.textOffsetX = 0.0;
				gState.textOffsetY = 0.0;
				gState.leading = -aValues[cnt].y1;
				break;

			/* font */
			case 55:
				clearFontState(gState);
				gState.textState.matrixChanged = 1;
				if (aValues[cnt].operand != null)
					applyFont(gState, (PdfFontInfo) aValues[cnt].operand);
				break;

			/* show string */
			case 56:
				if (aValues[cnt].operand != null)
					showText(gState, aValues[cnt], (byte[]) aValues[cnt].operand);
				break;

			/* show string array */
			case 57:
				if (aValues[cnt].operand != null)
					showTextWithAdjustments(gState, aValues[cnt], (byte[]) aValues[cnt].operand);
				break;

			case 58:
				gState.leading = aValues[cnt].x1;
				break;

			/* text matrix */
			case 59:
				gState.textMatrixA = aValues[cnt].x2;
				gState.textMatrixB = aValues[cnt].y2;
				gState.textMatrixC = aValues[cnt].x3;
				gState.textMatrixD = aValues[cnt].y3;
				gState.textMatrixE = aValues[cnt].x1;
				gState.textMatrixF = aValues[cnt].y1;
				gState.currentX = 0.0;
				gState.currentY = 0.0;
				gState.textOffsetX = 0.0;
				gState.textOffsetY = 0.0;
				gState.textState.matrixChanged = 1;
				break;

			case 60:
				gState.textRenderMode = (int) aValues[cnt].x1;
				break;

			case 61:
				gState.textRise = aValues[cnt].x1;
				break;

			/* word spacing */
			case 62:
				gState.wordSpacing = aValues[cnt].x1;
				break;

			case 63:
				gState.horizontalScaling = aValues[cnt].x1;
				gState.horizontalScale = gState.horizontalScaling / 100.0;
				gState.textState.matrixChanged = 1;
				break;

			/* next line */
			case 64:
				gState.currentY -= gState.leading;
				gState.textOffsetX = 0.0;
				gState.textOffsetY = 0.0;
				break;

			case 65:
				appendCurve8(gState, gState.currentX, gState.currentY,
					aValues[cnt].x1,
					aValues[cnt].y1,
					aValues[cnt].x2,
					aValues[cnt].y2,
					aValues[cnt].x2,
					aValues[cnt].y2);

				gState.currentX = aValues[cnt].x2;
				gState.currentY = aValues[cnt].y2;
				break;

			case 66:
				gState.flatness = aValues[cnt].x1;
				break;

			case 67:
				if (cnt + 1 < aValues.length && aValues[cnt + 1] != null && aValues[cnt + 1].opcode != 23)
					applyClipPath(gState, 1);
				gState.pendingClip = 0;
				break;

			case 68:
				applyClipPath(gState, 0);
				gState.pendingClip = 0;
				endPath(gState);
				break;

			case 69:
				appendCurve8(gState, gState.currentX, gState.currentY,
					gState.currentX,
					gState.currentY,
					aValues[cnt].x2,
					aValues[cnt].y2,
					aValues[cnt].x3,
					aValues[cnt].y3);

				gState.currentX = aValues[cnt].x3;
				gState.currentY = aValues[cnt].y3;
				break;

			/* next line and show string */
			case 70:
				if (aValues[cnt].operand != null)
				{
					gState.currentX += 0.0;
					gState.currentY -= gState.leading;
					gState.textOffsetX = 0.0;
					gState.textOffsetY = 0.0;
					showText(gState, aValues[cnt], (byte[]) aValues[cnt].operand);
				}
				break;

			/* set spacing, next line and show string */
			case 71:
				if (aValues[cnt].operand != null)
				{
					gState.currentY -= gState.leading;
					gState.textOffsetX = 0.0;
					gState.textOffsetY = 0.0;
					gState.wordSpacing = ((PdfDQInfo) aValues[cnt].operand).wordSpacing;
					gState.charSpacing = ((PdfDQInfo) aValues[cnt].operand).charSpacing;
					showText(gState, aValues[cnt], ((PdfDQInfo) aValues[cnt].operand).text);
				}
				break;

			case 72:
				gState.fillAlpha = aValues[cnt].x1;
				if (gState.fillAlpha > 1.0 && gState.fillAlpha != 2.0)
					gState.fillAlpha = 1.0;
				break;

			case 73:
				gState.strokeAlpha = aValues[cnt].x1;
				break;

			case 74:
				if (aValues[cnt].x2 > 0.0)
				{
					drawRectPath(gState, aValues[cnt].x2,
						aValues[cnt].y2,
						aValues[cnt].x3 - aValues[cnt].x2,
						aValues[cnt].y3 - aValues[cnt].y2);

					gState.currentX = aValues[cnt].x2;
					gState.currentY = aValues[cnt].y2;
					paintPath(gState, 4, 1);
					break;
				}
				drawShape(gState, aValues[cnt], true);
				break;

			/* blend mode */
			case 75:
				gState.blendMode = (int) aValues[cnt].x1;
				if (isSvgOutput(gState))
					gState.extStream.setBlendmode(gState.blendMode);
				break;

			/* pattern marker: jump to the pattern's own index */
			case 98:
			{
				gState.fillPatternIndex = cnt;
				long target = Math.round(aValues[cnt].x2);
				if (target > cnt)
					cnt = (int) Math.min(target, (long) vcnt);
				break;
			}

			case 99:
				if (stackCnt > 1)
					stackCnt = popState(gState, data, stackCnt);
				break;

			case 100:
				if (gState.extStream != null)
					docext.writeCTM(gState.extStream, gState.scaleX, gState.scaleY, gState.offsetX, gState.offsetY, gState.ctmA,
						gState.ctmB, gState.ctmC, gState.ctmD, gState.ctmE, gState.ctmF);
				break;

			case 103:
				gState.fillPatternIndex = -1;
				break;

			default:
				break;
			}
		}

		if (gState.autoStroke && gState.pathState == 1)
			paintPath(gState, 4, 1);

		if (isSvgOutput(gState) && gState.pathState == 1)
			endPath(gState);

		if (flg)
		{
			while (stackCnt > 0)
			{
				resetClip(data[stackCnt - 1]);
				J2C.pdfFree(data[stackCnt--]);
			}
		}
		return 0;
	}

	/*
	*     The character is located in the private area
	*		F000-F0FF  if so we remove the offset
	*
	***********************************************************************/
	public static int stripSymbolOffset(int chs)
	{
		if (chs >= 0xF000 && chs <= 0xF0FF)
			chs -= 0xF000;
		return chs;
	}

	/*
	*     Find the current font in the cache list;
	*		if present reuse its glyph set,
	*	  else load the font and append a new cache entry
	*
	*******************************************************************/
	final static int cacheGlyphs(GraphicsState gState, double a, double b)
	{
		CMapEncoding cacheEntry;
		CMapEncoding prevEntry = gState.textState.glyphCache;
		if (gState.textState.glyphCache == null)
		{
			gState.textState.glyphCache = newTextBuffer();
			if (gState.textState.glyphCache == null)
				return -1;

			cacheEntry = gState.textState.glyphCache;
			cacheEntry.next = null;
		}
		else
		{
			for (cacheEntry = gState.textState.glyphCache; cacheEntry != null; cacheEntry = cacheEntry.next)
			{
				prevEntry = cacheEntry;

				String tString = PDFCommon.newStringNull(cacheEntry.fontName);
				int size_1 = J2C.strlen(gState.fontName);
				int size_2 = J2C.strlen(tString);

				boolean has_match = ((gState.fontSize == cacheEntry.fontSize) &&
					(size_1 == size_2)) &&
					(!J2C.pdfCompareStringsCount(
						gState.fontName, 0, -1,
						tString,
						size_2));

				J2C.pdfFree(tString);
				if (has_match)
				{
					gState.glyphSet = cacheEntry.glyphSet;
					if (gState.fontType == 0)
					{
						TrueTypeLoader.setupTransform(gState, gState.glyphSet, a, b);
					}
					else
					{
						FontParser.setCharMetrics(gState, gState.glyphSet, a, b);
					}
					return 0;
				}
			}

			prevEntry.next = newTextBuffer();
			if (prevEntry.next == null)
			{
				return 0;
			}
			cacheEntry = prevEntry.next;
		}

		int len = J2C.strlen(gState.fontName);
		cacheEntry.fontName = J2C.newByteArray(len + 1);
		for (int cnt = 0; cnt < len; cnt++)
			cacheEntry.fontName[cnt] = gState.fontName[cnt];
		cacheEntry.fontSize = gState.fontSize;
		cacheEntry.fontType = gState.fontType;
		if (gState.fontType == 0)
		{
			cacheEntry.glyphSet = TrueTypeLoader.loadFont(gState, (int) a, (int) b);
		}
		else if (gState.fontType == 1 || gState.fontType == 4)
		{
			cacheEntry.glyphSet = FontParser.loadFontData(gState, (int) a, (int) b);
		}
		if (cacheEntry.glyphSet == null)
		{
			cacheEntry.fontName[0] = 0;
			gState.glyphSet = null;
			return -1;
		}
		gState.glyphSet = cacheEntry.glyphSet;
		return 0;
	}

	/*
	*     Transform this point from text space to graphics space
	*
	*******************************************************************/
	final static PdfPoint transformPoint(PDF_MATRIX gfx_pm, double x, double y)
	{
		double qx = (gfx_pm.a * x) + (gfx_pm.c * y) + gfx_pm.e;
		double qy = (gfx_pm.b * x) + (gfx_pm.d * y) + gfx_pm.f;

		PdfPoint result = pdfparse.newPDF_POINT();
		result.x = qx;
		result.y = qy;

		return result;
	}

	static double min(double a, double b)
	{
		return ((a < b) ? a : b);
	}

	static double max(double a, double b)
	{
		return ((a > b) ? a : b);
	}

	static int min(int a, int b)
	{
		return ((a < b) ? a : b);
	}

	static int max(int a, int b)
	{
		return ((a > b) ? a : b);
	}

	/*
	*     Transform this box from text space to graphics space
	*		then return the bounding rectangle of its corners
	*
	*******************************************************************/
	final static PDF_BBOX transformBox(PDF_MATRIX gfx_pm, PDF_BBOX fp_ch_box)
	{
		PdfPoint lt, lb, rt, rb;
		PDF_BBOX byt_box;

		byt_box = pdfparse.newPDF_BBOX();
		lt = transformPoint(gfx_pm, fp_ch_box.x1, fp_ch_box.y1);
		lb = transformPoint(gfx_pm, fp_ch_box.x1, fp_ch_box.y2);
		rb = transformPoint(gfx_pm, fp_ch_box.x2, fp_ch_box.y2);
		rt = transformPoint(gfx_pm, fp_ch_box.x2, fp_ch_box.y1);

		/*   Left area x1 */
		byt_box.x1 = min(lt.x, lb.x);
		byt_box.x1 = min(byt_box.x1, rb.x);
		byt_box.x1 = min(byt_box.x1, rt.x);

		/*   Bottom area  y1 */
		byt_box.y1 = min(lt.y, lb.y);
		byt_box.y1 = min(byt_box.y1, rb.y);
		byt_box.y1 = min(byt_box.y1, rt.y);

		/*   Right area  x2 */
		byt_box.x2 = max(lt.x, lb.x);
		byt_box.x2 = max(byt_box.x2, rb.x);
		byt_box.x2 = max(byt_box.x2, rt.x);

		/*   Top area  y2 */
		byt_box.y2 = max(lt.y, lb.y);
		byt_box.y2 = max(byt_box.y2, rb.y);
		byt_box.y2 = max(byt_box.y2, rt.y);

		J2C.pdfFree(lt);
		J2C.pdfFree(lb);
		J2C.pdfFree(rb);
		J2C.pdfFree(rt);

		return byt_box;
	}

	/*
	*     Make sure a path has been begun and
	*   remember its starting point
	*
	*****************************************************************/
	final static void startPathIfNeeded(GraphicsState gState)
	{
		if (gState.pathState == 1)
			return;

		if (isSvgOutput(gState))
		{
			gState.extStream.setLineCap(gState.lineCap);
			gState.extStream.setLineJoin(gState.lineJoin);

			pdf_svg.beginPath(gState.extStream);
			gState.pathState = 1;
			gState.pathStartX = gState.currentX;
			gState.pathStartY = gState.currentY;
			return;
		}

		beginPath(gState);

		gState.pathMode = 0;
		gState.pathState = 1;
		gState.pathStartX = gState.currentX;
		gState.pathStartY = gState.currentY;
	}

	static int prepareAndExecute(GraphicsState gState, GraphicObject[] aValues, int vcnt, GraphicsState[] data, boolean flg)
	{
		int return_int = 0;
		setAntialiasing(gState, true);

		return_int = executeOperators(gState, aValues, vcnt, data, flg);

		return return_int;
	}

	/*
	*     Draws a single character at (ar, at) and returns its advance.
	*		Spaces and control characters are skipped.
	*
	*******************************************************************/
	static double drawChar(GraphicsState gState, int chr, double rxpos, double ar, double at)
	{
		int cwidth = 0;
		char chars[] = new char[1];
		chars[0] = (char) chr;

		if (chr != 32 && ((chr & 0xFFFF) > 19) && (chr != 31))
		{
			cwidth = (int) measureChar(gState, (char) chr);
			if (gState.fontSimulation == 1)
			{
				if (rxpos == 0)
					rxpos = cwidth / 2;
			}
			else if (rxpos == 0)
				rxpos = cwidth;

			if (isSvgOutput(gState))
			{
				byte ses[] = new byte[4];
				ses[1] = (byte) ((chr >> 8) & 255);
				ses[0] = (byte) (chr & 255);
				if (rxpos < 0)
					rxpos = (-1) * rxpos;
				if ((int) (ar + 0.4) > (int) ar)
					rxpos = rxpos - 1;
				if (cwidth == 0)
					cwidth = (int) rxpos;
				pdf_svg.drawText(gState, ar, at, ses, false, rxpos, cwidth);
				return rxpos;
			}

			if (cwidth == 0)
			{
				if (gState.fontSimulation == 1)
				{
					gState.mask.graphics.drawChars(chars, 0, 1, 20, (((int) gState.fontHeight) << 1) + 20);
					renderGlyphShadow(gState, rxpos, (int) gState.fontHeight, (int) ar, (int) at, cwidth);
				}
				else
					gState.graphics.drawChars(chars, 0, 1, (int) ar, (int) at);

				return (rxpos);
			}

			/* GlyphVector create path for glyph*/
			GlyphVector gv = gState.textState.font.createGlyphVector(gState.fontRenderContext, chars);

			if (rxpos < 0)
				rxpos = (-1) * rxpos;

			if ((int) (ar + 0.4) > (int) ar)
				rxpos = rxpos - 1;

			if (gState.fontSimulation == 1)
			{
				if (rxpos > cwidth / 2)
					rxpos = cwidth / 2;
			}
			else if (rxpos > cwidth)
				rxpos = cwidth;

			AffineTransform glyphTransform;
			if (gState.rotation == 90.0 || gState.rotation == -90.0 ||
				gState.rotation == 270.0 || gState.rotation == -270.0)
			{
				if (gState.fontSimulation == 1)
					glyphTransform = new AffineTransform(0.5, 0.0, 0.0, rxpos / cwidth, 0.0, 0.0);
				else
					glyphTransform = new AffineTransform(1.0, 0.0, 0.0, rxpos / cwidth, 0.0, 0.0);
			}
			else if (gState.rotation == 0.0)
			{
				double q = rxpos / cwidth;

				if (gState.fontSimulation == 1)
					glyphTransform = new AffineTransform(q, 0.0, 0.0, 0.5, 0.0, 0.0);
				else if (gState.textRenderMode == 7)
					glyphTransform = new AffineTransform(q, 0.0, 0.0, 1.0, ar, at);
				else
					glyphTransform = new AffineTransform(q, 0.0, 0.0, 1.0, 0.0, 0.0);
			}
			else
				glyphTransform = new AffineTransform(1f, 0f, 0f, 1f, 0f, 0f);

			gv.setGlyphTransform(0, glyphTransform);

			/* rendering modes for character glyph display */
			if (gState.textRenderMode == 7)
			{
				Shape spx = gv.getOutline();
				gState.path.append(spx, false);
			}
			else if (gState.textRenderMode == 1)
			{
				Graphics2D g2d = (Graphics2D) gState.graphics.create();
				Shape spx = gv.getOutline();
				g2d.translate(ar, at);
				g2d.setStroke(new BasicStroke(1f));
				g2d.draw(spx);
			}
			else if (gState.textRenderMode == 2)
			{
				Graphics2D g2d = (Graphics2D) gState.graphics.create();
				Shape spx = gv.getOutline();
				g2d.translate(ar, at);
				g2d.fill(spx);
				g2d.setStroke(new BasicStroke(1f));
				g2d.draw(spx);
			}
			else if (gState.textRenderMode != 3)
			{
				/* mode 3 is invisible text */
				gState.graphics.drawGlyphVector(gv, (int) (ar + 0.4), (int) at);
			}
			return (rxpos);
		}

		return (rxpos);
	}

	final static double measureChar(GraphicsState gState, char chr)
	{
		gState.charBuffer[0] = chr;
		gState.charBuffer[1] = '\0';
		Rectangle2D r2d;

		try
		{
			r2d = gState.textState.font.getStringBounds(gState.charBuffer, 0, 1, gState.fontRenderContext);
		}
		catch (Throwable t)
		{
			return 0;
		}

		if (gState.rotation != 90.0 && gState.rotation != -90.0)
			return (int) r2d.getWidth();

		double w = r2d.getWidth();
		if (w < 0)
			w = -w;
		return w;
	}

    final static void mapPointsWithCtm(GraphicsState graphicsState, double[] dArray, int iEndIndex) {
        for (int i = 0; i < iEndIndex; i += 2) {
            double dX = dArray[i];
            double dY = dArray[i + 1];
            dArray[i] = graphicsState.ctmA * dX + graphicsState.ctmC * dY + graphicsState.ctmE;
            dArray[i + 1] = graphicsState.ctmB * dX + graphicsState.ctmD * dY + graphicsState.ctmF;
            if (graphicsState.originX > 0) {
                dArray[i] -= graphicsState.originX;
            } else {
                dArray[i] += graphicsState.originX;
            }
            dArray[i + 1] -= graphicsState.originY;
            dArray[i] *= graphicsState.scaleX;
            dArray[i + 1] *= graphicsState.scaleY;
            // Flip y so that user-space up becomes device down. The -1 puts y 0 on the last row;
            // with height 1000, 0 maps to 999.
            dArray[i + 1] = graphicsState.height - dArray[i + 1] - 1;
            dArray[i] += graphicsState.offsetX;
            dArray[i + 1] += graphicsState.offsetY;
        }
    }

    final static void mapPointsNoMatrix(GraphicsState graphicsState, double[] dArray, int iEndIndex) {
        for (int i = 0; i < iEndIndex; i += 2) {
            dArray[i] -= graphicsState.originX;
            dArray[i + 1] -= graphicsState.originY;
            dArray[i] *= graphicsState.scaleX;
            dArray[i + 1] *= graphicsState.scaleY;
            dArray[i + 1] = graphicsState.height - dArray[i + 1] - 1;
        }
    }

    final static void mapPointsWithMatrix(GraphicsState graphicsState, double[] dArray, int iEndIndex) {
        for (int i = 0; i < iEndIndex; i += 2) {
            double dVal1 = dArray[i];
            double dVal2 = dArray[i + 1] + graphicsState.textRise;
            double dTmp1 = dVal1 + graphicsState.textOffsetX;
            double dTmp2 = dVal2 + graphicsState.textOffsetY;
            double dTmp3 = graphicsState.textMatrixA * dTmp1 + graphicsState.textMatrixC * dTmp2 + graphicsState.textMatrixE;
            double dTmp4 = graphicsState.textMatrixB * dTmp1 + graphicsState.textMatrixD * dTmp2 + graphicsState.textMatrixF;
            dArray[i] = dTmp3 * graphicsState.ctmA + dTmp4 * graphicsState.ctmC + graphicsState.ctmE;
            dArray[i + 1] = dTmp3 * graphicsState.ctmB + dTmp4 * graphicsState.ctmD +
                    graphicsState.ctmF;
            dArray[i] -= graphicsState.originX;
            dArray[i + 1] -= graphicsState.originY;
            dArray[i] *= graphicsState.scaleX;
            dArray[i + 1] *= graphicsState.scaleY;
            dArray[i + 1] = graphicsState.height - dArray[i + 1] - 1;
            dArray[i] += graphicsState.offsetX;
            dArray[i + 1] += graphicsState.offsetY;
        }
    }

    private static java.awt.BasicStroke createStroke(GraphicsState gstate, float width) {
        java.awt.BasicStroke stroke = new java.awt.BasicStroke(width, java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_MITER);
        switch (gstate.lineJoin) {
            case 1:
                switch (gstate.lineCap) {
                    case 1:
                        stroke = new java.awt.BasicStroke(width, java.awt.BasicStroke.CAP_ROUND, java.awt.BasicStroke.JOIN_ROUND);
                        break;
                    case 2:
                        stroke = new java.awt.BasicStroke(width, java.awt.BasicStroke.CAP_SQUARE, java.awt.BasicStroke.JOIN_ROUND);
                        break;
                }
                break;
            case 2:
                switch (gstate.lineCap) {
                    case 1:
                        stroke = new java.awt.BasicStroke(width, java.awt.BasicStroke.CAP_ROUND, java.awt.BasicStroke.JOIN_BEVEL);
                        break;
                    case 2:
                        stroke = new java.awt.BasicStroke(width, java.awt.BasicStroke.CAP_SQUARE, java.awt.BasicStroke.JOIN_BEVEL);
                        break;
                }
                break;
        }
        return ( stroke );
    }

    final static void paintPath(GraphicsState graphicsState, int iPaintMode, int iAutoClose) {
        if (isRenderingSuppressed(graphicsState))
            return;
        if (graphicsState.pathState == 0) {
            return;
        }
        graphicsState.paintMode = iPaintMode;
        float nLineWidth;
        // Keep pathState here. The auto-close paint below sets it to 0 in SVG mode, and the SVG
        // branch restores it from this copy.
        int nClip = graphicsState.pathState;

        if (graphicsState.lineWidth > 0) {
            if (graphicsState.ctmA == 0) {
                nLineWidth = (int) (graphicsState.lineWidth * graphicsState.scaleX * graphicsState.ctmB);
            } else {
                nLineWidth = (int) (graphicsState.lineWidth * graphicsState.scaleX * graphicsState.ctmA);
            }

            if (nLineWidth < 0)
                nLineWidth *= -1;

            if (nLineWidth == 0)
                nLineWidth = 1;
        } else
            nLineWidth = 1;


        if (isSvgOutput(graphicsState)) {
            graphicsState.pathState = nClip;

            pdf_svg.applyGraphicsState(graphicsState);

            graphicsState.extStream.setCur_line_width(nLineWidth);
            pdf_svg.paintPath(graphicsState.extStream, null, true);

            graphicsState.paintMode = 0;
            graphicsState.pathState = 0;
            graphicsState.clipPending = 0;

            return;
        }

        if ((graphicsState.path != null) && (graphicsState.pathState != 0)) {
            //check for TRANSPARENCY
            float fillalpha;
            float strokealpha;

            if (graphicsState.fillAlpha == 2.0) {
                strokealpha = 1;
                fillalpha = 1;
                java.awt.AlphaComposite alphaComposite = java.awt.AlphaComposite.getInstance(
                        java.awt.AlphaComposite.SRC_OVER, (float) (.3));
                graphicsState.graphics.setComposite(alphaComposite);
            } else {
                if ((graphicsState.alphaFlag == 1) && (graphicsState.fillAlpha == 1.0)) {
                    java.awt.AlphaComposite alphaComposite = java.awt.AlphaComposite.getInstance(
                            java.awt.AlphaComposite.SRC_OVER, (float) (.5));
                    graphicsState.graphics.setComposite(alphaComposite);
                }

                strokealpha = fillalpha = (float) (graphicsState.fillAlpha);
                strokealpha = (float) graphicsState.strokeAlpha;
            }
            if ((graphicsState.paintMode == 1) && (fillalpha != 0)) {
                graphicsState.path.setWindingRule(java.awt.geom.PathIterator.WIND_EVEN_ODD);
                if (fillalpha != 1) {
                    graphicsState.graphics.setColor(
                            new java.awt.Color(graphicsState.fillRed,
                                    graphicsState.fillGreen,
                                    graphicsState.fillBlue,
                                    (int) (255 * fillalpha)));
                } else {
                    setFontColor(graphicsState.fillRed, graphicsState.fillGreen,
                            graphicsState.fillBlue, graphicsState);
                }
                if (graphicsState.fillPattern != null) {
                    java.awt.image.BufferedImage bImage = null;
                    if (graphicsState.fillPattern.bitsPerComponent == 1)
                        bImage = new java.awt.image.BufferedImage(graphicsState.fillPattern.width,
                                graphicsState.fillPattern.height, java.awt.image.BufferedImage.TYPE_BYTE_BINARY);
                    else
                        bImage = new java.awt.image.BufferedImage(graphicsState.fillPattern.width,
                                graphicsState.fillPattern.height, java.awt.image.BufferedImage.TYPE_BYTE_GRAY);

                    if ((bImage != null) && (graphicsState.fillPattern.data != null)) {
                        Snow.Snowbnd snow_bnd = new Snow.Snowbnd();
                        if (graphicsState.fillPattern.decodeParms != null) {
                            snow_bnd.set_mjics(graphicsState.fillPattern.decodeParms.globals);
                        }
                        snow_bnd.IMG_decompress_bitmap(new java.io.DataInputStream(new java.io.ByteArrayInputStream(
                                graphicsState.fillPattern.data)), 0);
                        snow_bnd.set_mjics(null);

                        paintImageObject(snow_bnd, bImage.getGraphics(), 0,
                                0, graphicsState.fillPattern.width, graphicsState.fillPattern.height);
                        java.awt.Rectangle anchor = new java.awt.Rectangle(0, 0,
                                graphicsState.fillPattern.width, graphicsState.fillPattern.height);

                        java.awt.TexturePaint fillPaint = new java.awt.TexturePaint(bImage,
                                anchor);
                        graphicsState.graphics.setPaint(fillPaint);
                        graphicsState.graphics.setXORMode(java.awt.Color.white);
                    }

                    graphicsState.graphics.fill(graphicsState.path);
                    graphicsState.graphics.setPaintMode();
                } else {
                    graphicsState.graphics.fill(graphicsState.path);
                }
            } else if ((graphicsState.paintMode == 4) && (fillalpha != 0)) {
                if (fillalpha != 1) {
                    graphicsState.graphics.setColor(
                            new java.awt.Color(graphicsState.fillRed,
                                    graphicsState.fillGreen,
                                    graphicsState.fillBlue,
                                    (int) (255 * fillalpha)));
                } else {
                    setFontColor(graphicsState.fillRed, graphicsState.fillGreen,
                            graphicsState.fillBlue, graphicsState);
                }

                graphicsState.path.setWindingRule(java.awt.geom.PathIterator.WIND_NON_ZERO);
                graphicsState.graphics.fill(graphicsState.path);
            } else if ((graphicsState.paintMode == 2) && (strokealpha != 0)) {
                java.awt.BasicStroke nStroke = null;

                if (strokealpha != 1) {
                    graphicsState.graphics.setColor(
                            new java.awt.Color(graphicsState.strokeRed,
                                    graphicsState.strokeGreen,
                                    graphicsState.strokeBlue,
                                    (int) (255 * strokealpha)));
                } else {
                    setFontColor(graphicsState.strokeRed, graphicsState.strokeGreen,
                            graphicsState.strokeBlue, graphicsState);
                }

                if (graphicsState.dashStyle != 0) {
                    float[] dashes = new float[1];
                    if (graphicsState.dashStyle == 1)
                        dashes[0] = 10 + 4;
                    else
                        dashes[0] = 10;
                    nStroke = new java.awt.BasicStroke(nLineWidth,
                            java.awt.BasicStroke.CAP_BUTT,
                            java.awt.BasicStroke.JOIN_MITER,
                            1, dashes, 0);
                } else {
                    nStroke = createStroke(graphicsState, nLineWidth);
                }
                graphicsState.graphics.setStroke(nStroke);
                graphicsState.graphics.draw(graphicsState.path);
            } else if (graphicsState.paintMode == 3) {
                graphicsState.path.setWindingRule(java.awt.geom.PathIterator.WIND_NON_ZERO);

                if (fillalpha != 1) {
                    graphicsState.graphics.setColor(
                            new java.awt.Color(graphicsState.fillRed,
                                    graphicsState.fillGreen,
                                    graphicsState.fillBlue,
                                    (int) (255 * fillalpha)));
                } else {
                    setFontColor(graphicsState.fillRed, graphicsState.fillGreen,
                            graphicsState.fillBlue, graphicsState);
                }
                if (fillalpha != 0)
                    graphicsState.graphics.fill(graphicsState.path);

                java.awt.BasicStroke nStroke = null;

                if (strokealpha != 1) {
                    graphicsState.graphics.setColor(
                            new java.awt.Color(graphicsState.strokeRed,
                                    graphicsState.strokeGreen,
                                    graphicsState.strokeBlue,
                                    (int) (255 * strokealpha)));
                } else {
                    setFontColor(graphicsState.strokeRed, graphicsState.strokeGreen,
                            graphicsState.strokeBlue, graphicsState);
                }

                if (graphicsState.dashStyle != 0) {
                    float[] dashes = new float[1];
                    if (graphicsState.dashStyle == 1)
                        dashes[0] = 10 + 4;
                    else
                        dashes[0] = 10;
                    nStroke = new java.awt.BasicStroke(nLineWidth,
                            java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_MITER,
                            1, dashes, 0);
                } else {
                    nStroke = createStroke(graphicsState, nLineWidth);
                }
                graphicsState.graphics.setStroke(nStroke);
                if (strokealpha != 0)
                    graphicsState.graphics.draw(graphicsState.path);
            } else if (graphicsState.paintMode == 5) {
                graphicsState.path.setWindingRule(java.awt.geom.PathIterator.WIND_EVEN_ODD);

                if (fillalpha != 1) {
                    graphicsState.graphics.setColor(
                            new java.awt.Color(graphicsState.fillRed,
                                    graphicsState.fillGreen,
                                    graphicsState.fillBlue,
                                    (int) (255 * fillalpha)));
                } else {
                    setFontColor(graphicsState.fillRed, graphicsState.fillGreen,
                            graphicsState.fillBlue, graphicsState);
                }
                if (fillalpha != 0)
                    graphicsState.graphics.fill(graphicsState.path);

                setFontColor(graphicsState.strokeRed, graphicsState.strokeGreen,
                        graphicsState.strokeBlue, graphicsState);
                java.awt.BasicStroke nStroke = null;

                if (graphicsState.dashStyle != 0) {
                    float[] dashes = new float[1];
                    if (graphicsState.dashStyle == 1)
                        dashes[0] = 10 + 4;
                    else
                        dashes[0] = 10;
                    nStroke = new java.awt.BasicStroke(nLineWidth,
                            java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_MITER,
                            1, dashes, 0);
                } else {
                    nStroke = createStroke(graphicsState, nLineWidth);
                }
                graphicsState.graphics.setStroke(nStroke);
                if (strokealpha != 0)
                    graphicsState.graphics.draw(graphicsState.path);
            }

            if (graphicsState.clipPending != 0) {
                applyClipPath(graphicsState, 0);
            }

            if ((graphicsState.fillAlpha == 2.0) || (graphicsState.alphaFlag == 1)) {
                java.awt.AlphaComposite alphaComposite = java.awt.AlphaComposite.getInstance(
                        java.awt.AlphaComposite.SRC_OVER, (float) (1));
                graphicsState.graphics.setComposite(alphaComposite);
            }
            graphicsState.graphics.setPaintMode();
            graphicsState.paintMode = 0;
            graphicsState.clipPending = 0;
            FontFactory.endPath(graphicsState);
        } else {
            graphicsState.paintMode = 0;
            graphicsState.clipPending = 0;
        }
    }

    final static void beginPath(GraphicsState graphicsState) {
        graphicsState.path = new java.awt.geom.GeneralPath();
    }

    final static void checkClip(GraphicsState graphicsState, GraphicObject outputShape) {
        if (((PathData) outputShape.operand).yCoords == null) {
            return;
        }
    }

    final static void drawShape(GraphicsState graphicsState, GraphicObject sObject, boolean bClearFlags) {
        double[] boundsB = null;
        String nClip = null;

        if (((PathData) sObject.operand).size == 1) {
            checkClip(graphicsState, sObject);
            return;
        }

        if (isRenderingSuppressed(graphicsState))
            return;

        if (isSvgOutput(graphicsState)) {
            int bClip = graphicsState.clipState;

            if (!((PathData) sObject.operand).closed) {
                if (((PathData) sObject.operand).yCoords != null)
                    nClip = pdf_svg.writeClipBox(graphicsState.extStream, ((PathData) sObject.operand).yCoords);
            } else {

                applyClipPath(graphicsState, 0);

                if (((PathData) sObject.operand).controlX != null && ((PathData) sObject.operand).count < 3) {
                    SNBD_EXTSTREAM stream = graphicsState.extStream;
                    String szClipID = Integer.toString(stream.getPath_id());
                    byte[] dPtr = stream.getPtr();
                    int itpos = stream.itpos;
                    double[] ret = new double[4];

                    // search the recently written output for the "ID" of the current path
                    for (int i = itpos - 240; i < itpos; i++) {
                        if (dPtr[i] == 73 && dPtr[i + 1] == 68) {
                            // find Path ID
                            i += 2;
                            int k = 0;
                            while (k < szClipID.length()) {
                                if (dPtr[i] == szClipID.getBytes()[k]) {
                                    i++;
                                    k++;
                                } else
                                    break;
                            }

                            if (k == szClipID.length()) {
                                // found the Path ID, skip to its move-to command
                                while (dPtr[i] != 77)
                                    i++;

                                i++;
                                int j;
                                // read the first four coordinates
                                for (j = 0; j < 4; j++) {
                                    ret[j] = PDFCommon.parseDouble(dPtr, i);
                                    while (dPtr[i] != 32 && dPtr[i] != 13 &&
                                            dPtr[i] != 10) {
                                        i++;
                                    }
                                    i++;
                                }

                                if (ret[1] == ret[3]) {
                                    for (j = 0; j < 3; j++) {
                                        double nVal = PDFCommon.parseDouble(dPtr, i);
                                        if (j == 1)
                                            ret[3] = nVal;
                                        if (ret[1] != ret[3])
                                            break;
                                        while (dPtr[i] != 32 && dPtr[i] != 13 &&
                                                dPtr[i] != 10) {
                                            i++;
                                        }
                                        i++;
                                    }
                                }
                                break;
                            }
                        }
                    }

                    // recreate clip coordinates
                    double[] tmp = new double[2];

                    double nBottom = graphicsState.extStream.getHeight();

                    double[] tmpX = new double[4];
                    tmpX[0] = ((PathData) sObject.operand).xCoords[0];
                    tmpX[1] = ((PathData) sObject.operand).xCoords[1];
                    tmpX[2] = ((PathData) sObject.operand).xCoords[2];
                    tmpX[3] = ((PathData) sObject.operand).xCoords[3];

                    FontFactory.applyMatrix(tmpX, ((PathData) sObject.operand).controlX);

                    tmp[0] = ((PathData) sObject.operand).xCoords[2];
                    tmp[1] = ((PathData) sObject.operand).xCoords[3];
                    FontFactory.applyMatrix(tmp, ((PathData) sObject.operand).controlX);

                    tmpX[2] = tmp[0];
                    tmpX[3] = tmp[1];

                    tmpX[1] = nBottom - tmpX[1];
                    tmpX[3] = nBottom - tmpX[3];

                    boundsB = FontFactory.intersectBounds(((PathData) sObject.operand), tmpX, ret);
                }
            }

            graphicsState.extStream.setBegin_path(graphicsState.pathState);

            pdf_svg.writeGradient(graphicsState.extStream, ((PathData) sObject.operand), nClip, boundsB);

            if (((PathData) sObject.operand).closed) {
                graphicsState.clipState = bClip;
                FontFactory.resetClip(graphicsState);
            }

            return;
        }

        updateClipBounds(graphicsState);

        startPathIfNeeded(graphicsState);

        if (!((PathData) sObject.operand).closed) {
            java.awt.Rectangle bounds = graphicsState.path.getBounds();
            if (bounds.width < 5 || bounds.height < 5) {
                int nMinX, nMinY, nMaxX, nMaxY;
                if (graphicsState.clipBounds != null) {
                    nMinX = (int) (graphicsState.clipBounds.x + .4);
                    nMinY = (int) (graphicsState.clipBounds.y + .4);
                    nMaxX = (int) (graphicsState.clipBounds.x + graphicsState.clipBounds.width + .4);
                    nMaxY = (int) (graphicsState.clipBounds.y + graphicsState.clipBounds.height + .4);
                    graphicsState.path.moveTo(nMinX, nMinY);
                    if (graphicsState.pathOrientation != 0) {
                        graphicsState.path.lineTo(nMinX, nMaxY);
                        graphicsState.path.lineTo(nMaxX, nMaxY);
                        graphicsState.path.lineTo(nMaxX, nMinY);
                        graphicsState.path.closePath();
                    } else {
                        graphicsState.path.lineTo(nMaxX, nMinY);
                        graphicsState.path.lineTo(nMaxX, nMaxY);
                        graphicsState.path.lineTo(nMinX, nMaxY);
                        graphicsState.path.closePath();
                    }

                } else {
                    if (((PathData) sObject.operand).count == 2) {
                        graphicsState.path.moveTo(0, 0);
                        graphicsState.path.lineTo(graphicsState.width, 0);
                        graphicsState.path.lineTo(graphicsState.width, graphicsState.height);
                        graphicsState.path.lineTo(0, graphicsState.height);
                        graphicsState.path.closePath();
                    } else if (((PathData) sObject.operand).count == 0) {
                        endPath(graphicsState);
                        FontFactory.beginPath(graphicsState);
                        if (((PathData) sObject.operand).xCoords[0] == ((PathData) sObject.operand).xCoords[2]) {
                            graphicsState.path.moveTo(((PathData) sObject.operand).xCoords[0],
                                    ((PathData) sObject.operand).xCoords[1]);
                            graphicsState.path.lineTo(graphicsState.width, 0);
                            graphicsState.path.lineTo(graphicsState.width, graphicsState.height);
                            graphicsState.path.lineTo(0, graphicsState.height);
                            graphicsState.path.closePath();
                        } else if (((PathData) sObject.operand).xCoords[1] == ((PathData) sObject.operand).xCoords[3]) {
                            graphicsState.path.moveTo(((PathData) sObject.operand).xCoords[0],
                                    ((PathData) sObject.operand).xCoords[1]);
                            graphicsState.path.lineTo(graphicsState.width, 0);
                            graphicsState.path.lineTo(graphicsState.width, graphicsState.height);
                            graphicsState.path.lineTo(0, graphicsState.height);
                            graphicsState.path.closePath();
                        } else {
                            graphicsState.path.moveTo(((PathData) sObject.operand).xCoords[0],
                                    ((PathData) sObject.operand).xCoords[1]);
                            graphicsState.path.lineTo(graphicsState.width, 0);
                            graphicsState.path.lineTo(graphicsState.width, graphicsState.height);
                            graphicsState.path.lineTo(0, graphicsState.height);
                            graphicsState.path.closePath();
                        }
                        applyClipPath(graphicsState, 0);
                    }
                }
            }
        } else if (((PathData) sObject.operand).count < 3) {
            java.awt.Rectangle origBounds = graphicsState.path.getBounds();
            double[] thePath = new double[4];
            if (((PathData) sObject.operand).size == 2) {
                thePath[0] = ((PathData) sObject.operand).xCoords[0];
                thePath[1] = ((PathData) sObject.operand).xCoords[1];
                thePath[2] = ((PathData) sObject.operand).xCoords[2];
                thePath[3] = ((PathData) sObject.operand).xCoords[3];
            } else {
                thePath[0] = ((PathData) sObject.operand).xCoords[0];
                thePath[1] = ((PathData) sObject.operand).xCoords[1];
                thePath[2] = ((PathData) sObject.operand).xCoords[3];
                thePath[3] = ((PathData) sObject.operand).xCoords[4];
            }

            if (((PathData) sObject.operand).controlX != null) {
                double[] tmp = new double[2];

                endPath(graphicsState);
                FontFactory.beginPath(graphicsState);

                FontFactory.applyMatrix(thePath, ((PathData) sObject.operand).controlX);

                tmp[0] = ((PathData) sObject.operand).xCoords[2];
                tmp[1] = ((PathData) sObject.operand).xCoords[3];

                FontFactory.applyMatrix(tmp, ((PathData) sObject.operand).controlX);
                thePath[2] = tmp[0];
                thePath[3] = tmp[1];

                FontFactory.mapPointsNoMatrix(graphicsState, thePath, 4);
                boundsB = clipToRect(((PathData) sObject.operand), thePath, origBounds);

                graphicsState.path.moveTo(boundsB[0], boundsB[1]);
                graphicsState.path.lineTo(boundsB[2], boundsB[1]);
                graphicsState.path.lineTo(boundsB[2], boundsB[3]);
                graphicsState.path.lineTo(boundsB[0], boundsB[3]);
                graphicsState.path.closePath();
            }
        }

        float[] offset = new float[2];
        offset[0] = 0;
        offset[1] = 1;

        Color[] colors = new Color[2];

        if (((PathData) sObject.operand).controlY != null) {
            if (((PathData) sObject.operand).controlY.length > 2) {
                offset = new float[((PathData) sObject.operand).controlY.length];
                colors = new Color[((PathData) sObject.operand).controlY.length + 2];
                for (int i = 0; i < ((PathData) sObject.operand).controlY.length; i++) {
                    offset[i] = (float) ((PathData) sObject.operand).controlY[i];
                }
            }
        }

        if (((PathData) sObject.operand).indices != null) {
            if (((PathData) sObject.operand).indices.length > 2) {
                colors = new Color[((PathData) sObject.operand).controlY.length];
                if (graphicsState.fillAlpha != 1) {
                    for (int i = 0; i < ((PathData) sObject.operand).controlY.length; i++) {
                        colors[i] = new Color(((((PathData) sObject.operand).indices[i] >> 16) & 0xFF),
                                (((((PathData) sObject.operand).indices[i] >> 8) & 0xFF)),
                                (((((PathData) sObject.operand).indices[i]) & 0xFF)),
                                (int) (255 * graphicsState.fillAlpha));
                    }
                } else {
                    for (int i = 0; i < ((PathData) sObject.operand).controlY.length; i++) {
                        colors[i] = new Color(((PathData) sObject.operand).indices[i]);
                    }
                }

            } else {
                if (graphicsState.fillAlpha != 1) {
                    colors[0] = new Color(((((PathData) sObject.operand).indices[0] >> 16) & 0xFF),
                            (((((PathData) sObject.operand).indices[0] >> 8) & 0xFF)),
                            (((((PathData) sObject.operand).indices[0]) & 0xFF)),
                            (int) (255 * graphicsState.fillAlpha));
                    colors[1] = new Color(((((PathData) sObject.operand).indices[1] >> 16) & 0xFF),
                            (((((PathData) sObject.operand).indices[1] >> 8) & 0xFF)),
                            (((((PathData) sObject.operand).indices[1]) & 0xFF)),
                            (int) (255 * graphicsState.fillAlpha));
                } else {
                    colors[0] = new Color(((PathData) sObject.operand).indices[0]);
                    colors[1] = new Color(((PathData) sObject.operand).indices[1]);
                }
            }
        }
        fillGradient(graphicsState, ((PathData) sObject.operand), colors, offset);

        if (bClearFlags) {
            endPath(graphicsState);
        }
    }

    final static double[] clipToRect(PathData shobj, double[] contentPath, java.awt.Rectangle cRect) {
        double[] boundsB = new double[4];
        if (shobj.xCoords[0] == shobj.xCoords[2]) {
            if (shobj.count == 0) {
                boundsB[0] = cRect.x;
                boundsB[1] = Math.max(contentPath[1], cRect.y);
                boundsB[2] = cRect.x + cRect.width;
                boundsB[3] = Math.min(contentPath[3], cRect.y + cRect.height);
            } else if (shobj.count == 2) {
                boundsB[0] = cRect.x;
                boundsB[1] = Math.max(contentPath[1], cRect.y);
                boundsB[2] = cRect.x + cRect.width;
                boundsB[3] = Math.min(contentPath[3], cRect.y + cRect.height);
            } else if (shobj.count == 1) {
                boundsB[0] = cRect.x;
                boundsB[1] = Math.max(contentPath[1], cRect.y);
                boundsB[2] = cRect.x + cRect.width;
                boundsB[3] = Math.min(contentPath[3], cRect.y + cRect.height);
            }

        } else if (shobj.xCoords[1] == shobj.xCoords[3]) {
            if (shobj.count == 0) {
                boundsB[0] = Math.max(contentPath[0], cRect.x);
                boundsB[1] = cRect.y;
                boundsB[2] = Math.min(contentPath[2], cRect.x + cRect.width);
                boundsB[3] = cRect.y + cRect.height;
            } else if (shobj.count == 2) {
                boundsB[0] = Math.max(contentPath[0], cRect.x);
                boundsB[1] = Math.min(contentPath[1], cRect.y);
                boundsB[2] = cRect.x + cRect.width;
                boundsB[3] = cRect.y + cRect.height;
            } else if (shobj.count == 1) {
                boundsB[0] = cRect.x;
                boundsB[1] = cRect.y;
                boundsB[2] = Math.min(contentPath[2], cRect.x + cRect.width);
                boundsB[3] = Math.min(contentPath[3], cRect.y + cRect.height);
            }
        } else {
            boundsB[0] = Math.max(contentPath[0], cRect.x);
            boundsB[1] = Math.min(contentPath[1], cRect.y);
            boundsB[2] = Math.min(contentPath[2], cRect.x + cRect.width);
            boundsB[3] = Math.min(contentPath[3], cRect.y + cRect.height);
        }
        return boundsB;
    }

    final static double[] intersectBounds(PathData shobj, double[] contentPath, double[] cRect) {
        double[] boundsB = new double[4];
        if (shobj.xCoords[0] == shobj.xCoords[2]) {
            if (shobj.count == 0)
            {
                boundsB[0] = cRect[0];
                boundsB[1] = Math.min(contentPath[1], cRect[1]);
                boundsB[2] = cRect[2];
                boundsB[3] = Math.max(contentPath[3], cRect[3]);
            } else if (shobj.count == 2) {
                boundsB[0] = cRect[0];
                boundsB[1] = Math.max(contentPath[1], cRect[1]);
                boundsB[2] = cRect[2];
                boundsB[3] = Math.min(contentPath[3], cRect[3]);
            } else if (shobj.count == 1) {
                boundsB[0] = cRect[0];
                boundsB[1] = Math.max(contentPath[1], cRect[1]);
                boundsB[2] = cRect[2];
                boundsB[3] = Math.min(contentPath[3], cRect[3]);
            }

        } else if (shobj.xCoords[1] == shobj.xCoords[3]) {
            if (shobj.count == 0)
            {
                boundsB[0] = Math.max(contentPath[0], cRect[0]);
                boundsB[1] = cRect[1];
                boundsB[2] = Math.min(contentPath[2], cRect[2]);
                boundsB[3] = cRect[3];
            } else if (shobj.count == 2) {
                boundsB[0] = Math.max(contentPath[0], cRect[0]);
                boundsB[1] = Math.min(boundsB[1], cRect[1]);
                boundsB[2] = cRect[2];
                boundsB[3] = cRect[3];
            } else if (shobj.count == 1)  {
                boundsB[0] = cRect[0];
                boundsB[1] = cRect[1];
                boundsB[2] = Math.min(contentPath[2], cRect[2]);
                boundsB[3] = Math.min(contentPath[3], cRect[3]);
            }
        } else {
            boundsB[0] = Math.max(contentPath[0], cRect[0]);
            boundsB[1] = Math.min(contentPath[1], cRect[1]);
            boundsB[2] = Math.min(contentPath[2], cRect[2]);
            boundsB[3] = Math.min(contentPath[3], cRect[3]);
        }
        return boundsB;
    }
    static int modeValue = 2;
    static int percentValue = 100;
    static int limitValue = 62;
    static byte[] primaryBuffer = null;
    static byte[] secondaryBuffer = null;

    static final void applyCtm(double[] point, GraphicsState gs) {
        double x = point[0] * gs.ctmA + point[1] * gs.ctmC + gs.ctmE;
        double y = point[0] * gs.ctmB + point[1] * gs.ctmD + gs.ctmF;
        point[0] = x;
        point[1] = y;
    }

    static final void applyMatrix(double[] point, double[] matrix) {
        double x = point[0] * matrix[0] + point[1] * matrix[2] + matrix[4];
        double y = point[0] * matrix[1] + point[1] * matrix[3] + matrix[5];
        point[0] = x;
        point[1] = y;
    }

    static final void paintShading(GraphicsState gs, Shading shading, Color[] colors, float[] fractions) {
        double[] points = new double[4];
        double[] end = new double[2];
        if (shading.shadingType == 2) {
            points[0] = shading.coords[0];
            points[1] = shading.coords[1];
            points[2] = shading.coords[2];
            points[3] = shading.coords[3];
            if (shading.usePatternMatrix) {
                if (shading.matrix != null) {
                    applyMatrix(points, shading.matrix);
                    end[0] = shading.coords[2];
                    end[1] = shading.coords[3];
                    applyMatrix(end, shading.matrix);
                    points[2] = end[0];
                    points[3] = end[1];
                }
            } else {
                applyCtm(points, gs);
                end[0] = shading.coords[2];
                end[1] = shading.coords[3];
                applyCtm(end, gs);
                points[2] = end[0];
                points[3] = end[1];
            }
            // the points are in page space already (the CTM or the pattern matrix was applied above)
            mapPointsNoMatrix(gs, points, 4);
            Point2D.Double start = new Point2D.Double(points[0], points[1]);
            Point2D.Double stop = new Point2D.Double(points[2], points[3]);
            try {
                LinearGradientPaint paint = new LinearGradientPaint(start, stop, fractions, colors);
                gs.graphics.setPaint(paint);
                if (gs.pendingShape != null) {
                    gs.graphics.fill(gs.pendingShape);
                }
            } catch (Exception e) {}
            return;
        }
        if (shading.shadingType == 3) {
            points[0] = shading.coords[0];
            points[1] = shading.coords[1];
            points[2] = shading.coords[3];
            points[3] = shading.coords[4];
            mapPointsWithCtm(gs, points, 4);
            if (shading.coords[0] == shading.coords[2] && shading.coords[1] == shading.coords[3]) {
                // Degenerate case: fill an ellipse with the first color
                double radius = (int) (gs.scaleX * gs.ctmA * shading.coords[2] > shading.coords[5] ? shading.coords[2] : shading.coords[5]);
                appendEllipse(gs, (int) (gs.ctmE * gs.scaleX), (int) (gs.ctmF * gs.scaleX), (int) radius, (int) radius);
                gs.colorR = (shading.rgbColors[0] & 0xff0000) >> 16 & 0xff;
                gs.colorG = (shading.rgbColors[0] & 0xff00) >> 8 & 0xff;
                gs.colorB = shading.rgbColors[0] & 0xff;
                paintPath(gs, 4, 1);
                return;
            }
            Point2D.Double center = new Point2D.Double(points[0], points[1]);
            Point2D.Double focus = new Point2D.Double(points[2], points[3]);
            float radius = (float) shading.coords[2];
            float[] stops = {0.0F, 1.0F};
            double extent = shading.coords[2] > shading.coords[5] ? shading.coords[2] : shading.coords[5];
            if (radius <= 0.0F) {
                radius = (float) shading.coords[5];
            }
            if (radius > 0.0F) {
                RadialGradientPaint paint = new RadialGradientPaint(center, radius, focus, fractions, colors,
                        MultipleGradientPaint.CycleMethod.NO_CYCLE);
                gs.graphics.setPaint(paint);
                appendEllipse(gs, (int) points[0], (int) points[1], (int) extent, (int) extent);
                if (gs.pendingShape != null) {
                    gs.graphics.fill(gs.pendingShape);
                }
            }
        }
    }

    // Appends an ellipse built from four Bezier curves around the given center
    static final void appendEllipse(GraphicsState gs, int centerX, int centerY, int radiusXValue, int radiusYValue) {
        double radiusX = radiusXValue;
        double radiusY = radiusYValue;
        double kappa = 0.551784;
        double controlX = radiusX * kappa;
        double controlY = radiusY * kappa;
        gs.currentX = centerX - radiusX;
        gs.currentY = centerY;
        moveTo(gs);
        appendCurve6(gs, centerX - radiusX, centerY + controlY, centerX - controlX, centerY + radiusY, centerX, radiusY + centerY);
        appendCurve6(gs, centerX + controlX, centerY + radiusY, centerX + radiusX, centerY + controlY, radiusX + centerX, centerY);
        appendCurve6(gs, centerX + radiusX, centerY - controlY, centerX + controlX, centerY - radiusY, centerX, centerY - radiusY);
        appendCurve6(gs, centerX - controlX, centerY - radiusY, centerX - radiusX, centerY - controlY, centerX - radiusX, centerY);
    }

    static final void resetPath(GraphicsState gs) {
        if (isSvgOutput(gs) && gs.pathStarted != 0) {
            pdf_svg.endPath(gs.extStream);
        }
        gs.pathStarted = 0;
        gs.pendingShape = null;
    }

    static int decompressFax(PdfImage image, Snowbnd snowbnd) {
        int status = 0;
        int faxType = -1;
        if (image.faxK == -1) {
            if (image.faxByteAlign == 1) {
                faxType = 8;
            } else {
                faxType = 4;
            }
        } else if (image.faxK == 0) {
            if (image.faxVariant == 1) {
                faxType = 3;
            } else if (image.faxByteAlign == 1) {
                faxType = 9;
            } else {
                faxType = 7;
            }
        } else if (image.faxK > 0) {
            faxType = 2;
        } else if (image.faxK == -4) {
            if (image.faxByteAlign == 1) {
                faxType = 8;
            } else {
                faxType = 4;
            }
        }
        if (faxType != -1) {
            if (image.expandFactor == 8) {
                snowbnd.IMG_decompress_fax(new DataInputStream(new ByteArrayInputStream(image.data)), image.width, image.height * 8, faxType,
                        image.faxOptions, 0);
                int originalWidth = image.width;
                while ((image.width & 7) != 0) {
                    image.width--;
                }
                int sourceStride = SnbdUtil.size_for_long(originalWidth, 1);
                int targetStride = SnbdUtil.size_for_long(image.width, 8);
                byte[] bitmap = new byte[targetStride * image.height + 20000];
                byte[] raster = new byte[sourceStride + 200];
                // Bitmap info header: size, width, height, planes and bit count
                bitmap[0] = 40;
                bitmap[7] = (byte) (image.width >> 24);
                bitmap[6] = (byte) (image.width >> 16);
                bitmap[5] = (byte) (image.width >> 8);
                bitmap[4] = (byte) image.width;
                bitmap[11] = (byte) (image.height >> 24);
                bitmap[10] = (byte) (image.height >> 16);
                bitmap[9] = (byte) (image.height >> 8);
                bitmap[8] = (byte) image.height;
                bitmap[13] = 0;
                bitmap[12] = 1;
                bitmap[15] = 0;
                bitmap[14] = 8;
                byte[] rowBuffer = new byte[targetStride + 200];
                int totalRows = image.height * 8;
                int byteWidth = (image.width + 7) / 8;
                int targetMask = 128;
                int unusedMask = 128;
                int targetPos = 1064 + (image.height - 1) * targetStride;
                int rowStart = targetPos;
                int targetRow = image.height - 1;
                // Fold the decoded rows into an 8-bit bitmap, filled bottom-up
                for (int row = 0; row < image.height * 8; row++) {
                    snowbnd.IMGLOW_get_raster(row, raster);
                    int sourceMask = 128;
                    int sourcePos = 0;
                    for (int column = 0; column < originalWidth; column++) {
                        if ((raster[sourcePos] & sourceMask) != 0) {
                            bitmap[targetPos] ^= targetMask;
                        }
                        sourceMask >>= 1;
                        targetMask >>= 1;
                        if (sourceMask == 0) {
                            sourceMask = 128;
                            sourcePos++;
                        }
                        if (targetMask == 0) {
                            targetMask = 128;
                            targetPos++;
                            if (targetPos - rowStart == image.width) {
                                targetRow--;
                                targetPos = 1064 + targetRow * targetStride;
                                rowStart = targetPos;
                                if (targetRow < 0) {
                                    row = image.height * 8;
                                    break;
                                }
                            }
                        }
                    }
                }
                int unusedIndex = 0;
                int paletteOffset = 0;
                int level = 0;
                // Grayscale palette
                while (level < 256) {
                    bitmap[paletteOffset + 40] = (byte) level;
                    bitmap[paletteOffset + 1 + 40] = (byte) level;
                    bitmap[paletteOffset + 2 + 40] = (byte) level;
                    level++;
                    paletteOffset += 4;
                }
                status = snowbnd.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(bitmap)), 0);
            } else {
                status = snowbnd.IMG_decompress_fax(new DataInputStream(new ByteArrayInputStream(image.data)), image.width, image.height, faxType,
                        image.faxOptions, 0);
            }
        }
        return status;
    }

    static final int drawImage(GraphicsState gs, PdfImage image) {
        int markerPos = 0;
        byte savedTransform = 0;
        if (image.directDraw != 0 && !isSvgOutput(gs)) {
            gs.imageState = 0;
            return drawImageDirect(gs, image);
        }
        int savedInvert = image.invert;
        if ((gs.outputFlags & 2) == 2 && gs.extStream.getFormat() != 102) {
            return 0;
        }
        int status = 0;
        int drawX = 0;
        int drawY = 0;
        int drawWidth = 0;
        int drawHeight = 0;
        Snowbnd snowbnd = new Snowbnd();
        if (image.components == 4 && image.colorSpace.numComponents == 3) {
            image.components = 3;
        } else if (image.components == 3 && image.colorSpace.numComponents == 1) {
            image.components = 1;
            image.bitsPerComponent = 8;
        }
        do {
            if (image.filter != 1 && image.filter != 0 && image.filter != 256 && image.filter != 512) {
                if (image.filter == 2) {
                    status = decompressFax(image, snowbnd);
                    if (image.colorSpace != null && image.colorSpace.palette.data != null) {
                        int lookupPos = 0;
                        int entries = Math.min(2, Math.min(snowbnd.dis_dib.pRgb.length, image.colorSpace.palette.data.length / 3));
                        for (int entry = 0; entry < entries; entry++) {
                            snowbnd.dis_dib.pRgb[entry].rgbRed = image.colorSpace.palette.data[lookupPos++];
                            snowbnd.dis_dib.pRgb[entry].rgbGreen = image.colorSpace.palette.data[lookupPos++];
                            snowbnd.dis_dib.pRgb[entry].rgbBlue = image.colorSpace.palette.data[lookupPos++];
                        }
                        if (isSvgOutput(gs) && (snowbnd.dis_dib.pRgb[0].rgbRed & 0xff) >= 240
                                && (snowbnd.dis_dib.pRgb[0].rgbGreen & 0xff) >= 240
                                && (snowbnd.dis_dib.pRgb[0].rgbBlue & 0xff) >= 240
                                && (snowbnd.dis_dib.pRgb[1].rgbRed & 0xff) < 80
                                && (snowbnd.dis_dib.pRgb[1].rgbGreen & 0xff) < 80
                                && (snowbnd.dis_dib.pRgb[1].rgbBlue & 0xff) < 80) {
                            snowbnd.IMG_invert_bitmap();
                        }
                    }
                }
            } else {
                if (image.filter == 1 && image.components == 4) {
                    // Look for the Adobe APP14 marker before the start of scan
                    markerPos = 0;
                    while (markerPos + 1 < image.data.length && (image.data[markerPos] != -1 || image.data[markerPos + 1] != -18)) {
                        markerPos++;
                        if (markerPos + 1 < image.data.length && image.data[markerPos] == -1 && image.data[markerPos + 1] == -38) {
                            break;
                        }
                    }
                    if (markerPos + 15 < image.data.length && image.data[markerPos] == -1 && image.data[markerPos + 1] == -18) {
                        savedTransform = image.data[markerPos + 15];
                        if (image.data[markerPos + 15] == 2) {
                            if (image.invert != 0) {
                                image.data[markerPos + 15] = 6;
                            }
                            image.invert = 0;
                        } else if (image.colorSpace != null && image.colorSpace.name != null && image.colorSpace.name[1] == 66 && image.colorSpace.name[2] == 108) {
                            image.invert ^= 1;
                        } else if (image.invert == 1) {
                            image.data[markerPos + 15] = 7;
                            image.invert = 0;
                        }
                    } else if (image.bitsPerComponent != 8) {
                        image.invert ^= 1;
                    }
                }
                decode: {
                    // raw samples (no codec left) are no file format for the decoder: they are loaded row by row
                    if (image.filter == 0) {
                        status = loadImageInto(image, snowbnd);
                        break decode;
                    }
                    if (image.filter == 1 && image.data.length > 1 && image.data[0] != -1 && image.data[1] != -40) {
                        // Skip leading bytes up to the start-of-image marker
                        int start = 0;
                        do {
                            if (start + 1 < image.data.length && image.data[start] == -1 && image.data[start + 1] == -40) {
                                if (image.colorSpace != null) {
                                    snowbnd.set_mjics(image.colorSpace.profile);
                                }
                                status = snowbnd.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(image.data,
                                        start, image.data.length)), 0);
                                snowbnd.set_mjics(null);
                                break decode;
                            }
                            start++;
                        } while (start < image.data.length);
                        return 0;
                    }
                    if (image.colorSpace != null) {
                        snowbnd.set_mjics(image.colorSpace.profile);
                    }
                    status = snowbnd.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(image.data)), 0);
                    snowbnd.set_mjics(null);
                }
                if (savedTransform != 0) {
                    image.data[markerPos + 15] = savedTransform;
                }
                if (image.components < 3 && image.filter == 1 && image.colorSpace != null && image.colorSpace.palette.data != null) {
                    try {
                        int entries = Math.min(snowbnd.dis_dib.pRgb.length, image.colorSpace.palette.data.length / 3);
                        int lookupPos = 0;
                        for (int entry = 0; entry < entries; entry++) {
                            snowbnd.dis_dib.pRgb[entry].rgbRed = image.colorSpace.palette.data[lookupPos++];
                            snowbnd.dis_dib.pRgb[entry].rgbGreen = image.colorSpace.palette.data[lookupPos++];
                            snowbnd.dis_dib.pRgb[entry].rgbBlue = image.colorSpace.palette.data[lookupPos++];
                        }
                    } catch (Exception e) {
                        int entries = Math.min(image.colorSpace.palette.length / 3,
                                Math.min(snowbnd.dis_dib.pRgb.length, image.colorSpace.palette.data.length / 3));
                        int lookupPos = 0;
                        for (int entry = 0; entry < entries; entry++) {
                            snowbnd.dis_dib.pRgb[entry].rgbRed = image.colorSpace.palette.data[lookupPos++];
                            snowbnd.dis_dib.pRgb[entry].rgbGreen = image.colorSpace.palette.data[lookupPos++];
                            snowbnd.dis_dib.pRgb[entry].rgbBlue = image.colorSpace.palette.data[lookupPos++];
                        }
                    }
                }
            }
            if (status == -1) {
                if (drawWidth == 0) {
                    drawWidth = image.width;
                    drawHeight = image.height;
                }
                drawWidth /= 2;
                drawHeight /= 2;
                if (drawWidth == 0 || drawHeight == 0) {
                    break;
                }
                snowbnd.IMGLOW_set_decompsize(drawWidth, drawHeight);
            }
        } while (status == -1);
        int savedComponents = image.components;
        int savedBits = image.bitsPerComponent;
        if (image.bitsPerComponent == 32) {
            image.bitsPerComponent = snowbnd.getBitsPerPixel();
            if (image.bitsPerComponent == 24) {
                image.components = 3;
            } else if (image.bitsPerComponent == 8) {
                image.components = 1;
            }
        }
        if (drawWidth != image.width) {
            snowbnd.IMGLOW_set_decompsize(0, 0);
        }
        if (status < 0) {
            return 0;
        }
        int unusedCount = 0;
        int angle;
        if (gs.ctmC == 0.0 && gs.ctmB == 0.0) {
            if (gs.ctmD < 0.0) {
                angle = 180;
            } else {
                angle = 0;
            }
        } else {
            double absD = gs.ctmD;
            if (absD < 0.0) {
                absD *= -1.0;
            }
            if (absD < 0.0001) {
                gs.ctmD = 0.0;
            }
            double absA = gs.ctmA;
            if (absA < 0.0) {
                absA *= -1.0;
            }
            if (absA < 0.0001) {
                gs.ctmA = 0.0;
            }
            int scale = (int) ((gs.ctmA + gs.ctmD) / 2.0);
            int skew = (int) ((gs.ctmC + gs.ctmB) / 2.0);
            if (scale < 0) {
                scale *= -1;
            }
            if (skew < 0) {
                skew *= -1;
            }
            if (scale > skew) {
                angle = 0;
            } else if (gs.ctmC < 0.0) {
                angle = 90;
            } else {
                angle = -90;
            }
        }
        if (angle != 0 && angle != 180) {
            if (gs.ctmA == 0.0 && gs.ctmD == 0.0) {
                double width = gs.ctmA * gs.scaleX + gs.ctmB * gs.scaleY;
                double height = gs.ctmD * gs.scaleY + gs.ctmC * gs.scaleX;
                drawWidth = (int) (width + 0.5);
                drawHeight = (int) (height + 0.5);
                double translateX = gs.ctmE;
                double translateY = gs.ctmF;
                double shiftedX;
                if (gs.originX > 0.0) {
                    shiftedX = translateX - gs.originX;
                } else {
                    shiftedX = translateX + gs.originX;
                }
                double shiftedY = translateY - gs.originY;
                drawX = (int) (gs.scaleX * shiftedX + 0.5);
                int deviceY = (int) (gs.scaleY * shiftedY + 0.5);
                drawY = gs.height - deviceY - 1;
                if (gs.ctmC > 0.0 && gs.ctmB > 0.0) {
                    drawWidth = -drawWidth;
                    drawX -= drawWidth;
                } else if (drawWidth < 0 && (gs.ctmC >= 0.0 || gs.ctmB >= 0.0)) {
                    drawWidth = -drawWidth;
                    drawX -= drawWidth;
                }
                if (drawHeight < 0) {
                    drawHeight = -drawHeight;
                    drawY += drawHeight;
                }
                if (angle != 0 && image.height > 1) {
                    snowbnd.IMG_rotate_bitmap(angle * 100);
                }
                image.rotation = angle;
            }
        } else {
            double width = gs.ctmA * gs.scaleX + gs.ctmB * gs.scaleY;
            double height = gs.ctmD * gs.scaleY + gs.ctmC * gs.scaleX;
            drawWidth = (int) (width + 0.5);
            drawHeight = (int) (height + 0.5);
            double translateX = gs.ctmE;
            double translateY = gs.ctmF;
            double shiftedX = translateX - gs.originX;
            double shiftedY = translateY - gs.originY;
            drawX = (int) (gs.scaleX * shiftedX + 0.5);
            int deviceY = (int) (gs.scaleY * shiftedY + 0.5);
            drawY = gs.height - deviceY - 1;
        }
        if ((drawWidth > 50000 || drawHeight > 50000) && !isSvgOutput(gs)) {
            drawWidth = image.width;
            drawHeight = image.height;
        }
        if (drawHeight > 0) {
            drawY -= drawHeight;
        }
        if (drawWidth < 0) {
            drawX += drawWidth;
        }
        int targetX = drawX + gs.offsetX;
        int targetY = drawY + gs.offsetY;
        if (gs.monoOutput == 1 && image.filter == 1 && image.mask == null) {
            snowbnd.IMG_resize_bitmap(drawWidth, drawHeight);
            snowbnd.IMGLOW_set_brightness(-40);
            snowbnd.IMG_diffusion_mono();
            image.bitsPerComponent = 1;
        }
        if (isSvgOutput(gs)) {
            pdf_svg.applyGraphicsState(gs);
            if (gs.pathStarted != 0) {
                resetPath(gs);
            }
            if (image.bitsPerComponent == 32) {
                snowbnd.IMG_promote_24();
            }
            if (image.bitsPerComponent != 1 && image.imageMask == 1) {
                toMonochrome(image, snowbnd);
                if (image.bitsPerComponent != 24) {
                    snowbnd.IMG_promote_24();
                }
            }
            if (image.bitsPerComponent == 4 || image.bitsPerComponent == 8) {
                snowbnd.IMG_promote_24();
            }
            if (image.imageMask == 1 && image.invert == 0) {
                snowbnd.IMG_invert_bitmap();
            }
            if (image.imageMask == 0 && image.invert == 1) {
                snowbnd.IMG_invert_bitmap();
            }
            if (drawWidth == 0 || drawHeight == 0) {
                drawWidth = (int) (gs.ctmA * gs.scaleX + gs.ctmB * gs.scaleY);
                drawHeight = (int) (gs.ctmD * gs.scaleY + gs.ctmC * gs.scaleX);
            }
            pdf_svg.drawImage(gs, image, snowbnd, targetX, targetY, drawWidth, drawHeight);
            image.invert = savedInvert;
            image.components = savedComponents;
            image.bitsPerComponent = savedBits;
            return 0;
        }
        if (image.invert == 1 && (image.filter == 1 || image.filter == 2 || image.filter == 256 || image.filter == 512)) {
            snowbnd.IMG_invert_bitmap();
        }
        if (image.mask != null) {
            int result = image.mask.maskSubtype == 1 ? renderMaskedRaster(targetX, targetY, drawWidth, drawHeight, gs, snowbnd, image) : drawBitmapRows(targetX, targetY, drawWidth, drawHeight, gs, snowbnd, image);
            Object released = null;
            image.invert = savedInvert;
            image.components = savedComponents;
            image.bitsPerComponent = savedBits;
            return result;
        }
        if (gs.ctmA != 0.0 && gs.ctmC != 0.0) {
            paintBitmap(gs, image, snowbnd);
            image.invert = savedInvert;
            image.components = savedComponents;
            image.bitsPerComponent = savedBits;
            return 0;
        }
        if (gs.blendMode != 0) {
            int result = renderRaster(targetX, targetY, drawWidth, drawHeight, gs, snowbnd, image);
            Object released = null;
            image.invert = savedInvert;
            image.components = savedComponents;
            image.bitsPerComponent = savedBits;
            return result;
        }
        if (image.imageMask == 1) {
            int result = drawTransformedBitmap(targetX, targetY, drawWidth, drawHeight, gs, snowbnd, image);
            Object released = null;
            image.invert = savedInvert;
            image.components = savedComponents;
            image.bitsPerComponent = savedBits;
            return result;
        }
        if (image.bitsPerComponent == 1 && gs.monoOutput == 1) {
            snowbnd.alias = 0;
        }
        if (image.bitsPerComponent == 8 && drawWidth < image.width / 1.5) {
            snowbnd.alias = 4;
        }
        if (gs.fillAlpha != 1.0) {
            gs.graphics.setComposite(AlphaComposite.getInstance(3, (float) gs.fillAlpha));
        }
        if (drawWidth == 0 && drawHeight == 0) {
            Rectangle rectangle = computeImageBounds(new double[]{gs.ctmA, gs.ctmC, gs.ctmB, gs.ctmD, gs.ctmE, gs.ctmF}, new double[]{gs.scaleX, gs.scaleY},
                    new double[]{gs.originX, gs.originY}, gs.width, gs.height);
            if (angle != 0) {
                snowbnd.IMG_rotate_bitmap(angle * 100);
            }
            drawWidth = rectangle.width;
            drawHeight = rectangle.height;
            targetX = rectangle.x;
            targetY = rectangle.y;
        }
        if (image.bitsPerComponent == 1 && image.colorSpace.palette.data != null) {
            snowbnd.alias = 0;
        }
        paintImageObject(snowbnd, gs.graphics, targetX, targetY, drawWidth, drawHeight);
        snowbnd.alias = 2;
        if (gs.fillAlpha != 1.0) {
            gs.graphics.setComposite(AlphaComposite.getInstance(3, 1.0F));
        }
        image.invert = savedInvert;
        image.components = savedComponents;
        image.bitsPerComponent = savedBits;
        return 0;
    }

    private static Rectangle computeImageBounds(double[] matrix, double[] scale, double[] origin, int pageWidth, int pageHeight) {
        double matA = matrix[0];
        double matC = matrix[1];
        double matB = matrix[2];
        double matD = matrix[3];
        double matE = matrix[4];
        double matF = matrix[5];
        double scaleX = scale[0];
        double scaleY = scale[1];
        double originX = origin[0];
        double originY = origin[1];
        int width = (int) Math.round(matA * scaleX + matB * scaleY);
        int height = (int) Math.round(matD * scaleY + matC * scaleX);
        int x = (int) Math.round(scaleX * (matE - originX));
        int y = pageHeight - height - Math.abs((int) Math.round(scaleY * (matF - originY))) - 1;
        Rectangle rectangle = new Rectangle(x, y, width, height);
        if (rectangle.height < 0) {
            rectangle.y = pageHeight + rectangle.height;
            rectangle.height = -rectangle.height;
        }
        if (rectangle.width < 0) {
            rectangle.x = pageWidth + rectangle.width;
            rectangle.width = -rectangle.width;
        }
        return rectangle;
    }
	static int passCount = 2;
	static int startIndex = 0;
	static int maxIndex = 62;

	// Builds the image's 1-bit mask: a bit stays set where the pixel falls inside the color key range.
	static final int toMonochrome(PdfImage image, Snowbnd t)
	{
		int destBaseOffset, destBitPos;
		int dest_width, dest_height, dest_bytes_per_row, dest_size, dest_bitmask;
		int sourceOffset, pixel, keepPixel;
		int x, y;
		byte[] rasterBytes;
		byte[] destBytes;
		image.mask = new PdfImage();
		image.mask.width = image.width;
		image.mask.height = image.height;
		image.mask.bitsPerComponent = 1;
		image.mask.bitsPerPixel = 1;
		image.mask.filter = 0;
		image.imageMask = 0;
		dest_bytes_per_row = (image.width + 7) / 8;
		dest_width = image.width;
		dest_height = image.height;
		dest_size = dest_bytes_per_row * dest_height + 2000;
		destBytes = new byte[dest_size];
		for (int i = 0; i < dest_bytes_per_row * dest_height; i++) {
			destBytes[i] = (byte) 0xFF;
		}
		rasterBytes = new byte[SnbdUtil.size_for_long(dest_width, image.bitsPerPixel) + 20];
		for (y = 0; y < dest_height; y++) {
			dest_bitmask = 128;
			t.IMGLOW_get_raster(y, rasterBytes);
			destBaseOffset = y * dest_bytes_per_row;
			destBitPos = 128;
			sourceOffset = 0;
			for (x = 0; x < dest_width; x++) {
				if (image.bitsPerPixel == 4) {
					pixel = rasterBytes[x >> 1] & 0xFF;
					if ((x & 1) == 0)
						pixel = pixel >> 4;
				} else
					pixel = rasterBytes[x] & 0xFF;
				keepPixel = 0;
				if (image.bitsPerPixel == 24) {
					if ((rasterBytes[sourceOffset] & 0xFF) >= image.colorKeyRange[5]
							&& (rasterBytes[sourceOffset] & 0xFF) <= image.colorKeyRange[4]
							&& (rasterBytes[sourceOffset + 1] & 0xFF) >= image.colorKeyRange[3]
							&& (rasterBytes[sourceOffset + 1] & 0xFF) <= image.colorKeyRange[2]
							&& (rasterBytes[sourceOffset + 2] & 0xFF) >= image.colorKeyRange[1]
							&& (rasterBytes[sourceOffset + 2] & 0xFF) <= image.colorKeyRange[0])
						keepPixel = 0;
					else
						keepPixel = 1;
					sourceOffset += 3;
				} else {
					if (pixel >= image.colorKeyRange[0] && pixel <= image.colorKeyRange[1])
						keepPixel = 0;
					else
						keepPixel = 1;
					sourceOffset++;
				}
				if (keepPixel != 0)
					destBytes[destBaseOffset] ^= destBitPos;
				destBitPos = destBitPos >> 1;
				if (destBitPos == 0) {
					destBitPos = 128;
					destBaseOffset++;
				}
			}
		}
		// the packed rows become the mask's raw (filter 0) data
		image.mask.data = destBytes;
		image.mask.dataLength = dest_bytes_per_row * dest_height;
		J2C.pdfFree(rasterBytes);
		J2C.pdfFree(destBytes);
		return 0;
	}

	// Maps an image pixel through the transformation matrix into the page buffer;
	// with a multiplier it fills a multiplier-sized block.
	static final int plotPixel(GraphicsState t, PdfImage image, int x, int y, int red, int green, int blue, int baseAddr, Shape clip, int multiplier)
	{
		int i, j;
		int grayValue = 0;
		int xPixel, yPixel;
		double xLoc, yLoc;
		double temp[];
		int baseOffset;
		temp = new double[2];
		xLoc = (double) x / (double) image.width;
		yLoc = (double) y / (double) image.height;
		temp[0] = t.ctmA * xLoc + t.ctmC * yLoc + t.ctmE;
		temp[1] = t.ctmB * xLoc + t.ctmD * yLoc + t.ctmF;
		// Either branch moves the point left by the magnitude of originX.
		if (t.originX > 0.0)
			temp[0] = temp[0] - t.originX;
		else
			temp[0] = temp[0] + t.originX;
		temp[1] = temp[1] - t.originY;
		temp[0] = temp[0] * t.scaleX;
		temp[1] = temp[1] * t.scaleY;
		temp[1] = (double) t.height - temp[1] - 1;
		xPixel = (int) (temp[0] + .5);
		yPixel = (int) (temp[1] + .5);
		baseOffset = yPixel * baseAddr;
		if (t.bitDepth == 24)
			baseOffset = baseOffset + xPixel * 3;
		else if (t.bitDepth == 8) {
			baseOffset = baseOffset + xPixel;
			grayValue = (red + green + blue) / 3;
		}
		if (xPixel < 0 || yPixel < 0 || xPixel >= t.width || yPixel >= t.height)
			return 0;
		if (clip != null) {
			if (!clip.contains(xPixel, yPixel))
				return 0;
		}
		if (multiplier == 0) {
			if (t.bitDepth == 24) {
				t.imageData[baseOffset] = (byte) blue;
				t.imageData[baseOffset + 1] = (byte) green;
				t.imageData[baseOffset + 2] = (byte) red;
			} else
				t.imageData[baseOffset] = (byte) grayValue;
		} else {
			for (i = 0; i < multiplier; i++) {
				for (j = 0; j < multiplier; j++) {
					if ((clip == null || clip.contains(xPixel, yPixel))
							&& xPixel < t.width && yPixel < t.height) {
						if (t.bitDepth == 24) {
							t.imageData[baseOffset] = (byte) blue;
							t.imageData[baseOffset + 1] = (byte) green;
							t.imageData[baseOffset + 2] = (byte) red;
						} else {
							grayValue = (red + green + blue) / 3;
							t.imageData[baseOffset] = (byte) grayValue;
						}
					}
					xPixel++;
					if (t.bitDepth == 24)
						baseOffset = baseOffset + 3;
					else
						baseOffset++;
				}
				xPixel = xPixel - multiplier;
				if (t.bitDepth == 24)
					baseOffset = baseOffset - 3 * multiplier;
				else
					baseOffset = baseOffset - multiplier;
				baseOffset = baseOffset + baseAddr;
				yPixel++;
			}
		}
		return 0;
	}

	// Paints the bitmap pixel by pixel into the page buffer, oversampling when it is drawn larger than its size.
	static final int paintBitmap(GraphicsState t, PdfImage image, Snowbnd tiff_fin)
	{
		int width, baseAddr, destPitch;
		int y, j, k, x, bits;
		int multiplier = 0;
		int index = 0;
		int red = 0, green = 0, blue = 0;
		int cyan, magenta, yellow, black;
		int drawPixel;
		byte[] test_bytes;
		Shape clip = null;
		int width_save, height_save;
		width_save = image.width;
		height_save = image.height;
		// maximum, assume 45 degree rotation (worst case)
		if (t.ctmA + t.ctmC > t.ctmD + t.ctmB)
			width = (int) (t.ctmA * t.scaleX * 2.0 + t.ctmC * t.scaleX);
		else
			width = (int) (t.ctmD * t.scaleX * 2.0 + t.ctmB * t.scaleX);
		if (width < 0)
			width *= -1;
		if (image.imageMask != 0 && image.bitsPerPixel == 1)
			width = image.width;  	// monochrome must render at exact size
		if (image.width < width) {
			image.width = image.width * 2;
			image.height = image.height * 2;
			tiff_fin.IMG_resize_bitmap(image.width, image.height);  	// resized at 2x size
			if (image.width < width && image.imageMask == 0)
				multiplier = (int) ((double) (width + image.width / 2) / (double) image.width + .5);
			if (multiplier >= 4)
				multiplier = 4;  	// cap the over sampling
		}
		if (image.bitsPerPixel == 1)
			baseAddr = (image.width + 7) / 8;
		else if (image.bitsPerPixel == 4)
			baseAddr = (image.width + 1) / 2;
		else
			baseAddr = image.width * image.components;
		while ((baseAddr & 3) != 0)
			baseAddr++;
		if (t.bitDepth == 24)
			destPitch = t.width * 3;
		else if (t.bitDepth == 8)
			destPitch = t.width;
		else
			destPitch = (t.width + 7) / 8;
		while ((destPitch & 3) != 0)
			destPitch++;
		test_bytes = new byte[baseAddr];
		t.clipBounds = t.graphics.getClipBounds();
		if (t.clipBounds != null && (t.clipBounds.width < t.width || t.clipBounds.height < t.height))
			clip = t.graphics.getClip();
		for (y = 0; y < image.height; y++) {
			tiff_fin.IMGLOW_get_raster(image.height - y - 1, test_bytes);
			j = 128;
			k = 128;
			index = 0;
			drawPixel = 1;
			for (x = 0; x < image.width; x++) {
				if (image.components == 3) {
					blue = test_bytes[index] & 0xff;  	// blue
					green = test_bytes[index + 1] & 0xff;  	// green
					red = test_bytes[index + 2] & 0xff;  	// red
				} else if (image.components == 4) {
					cyan = test_bytes[index] & 0xff;
					magenta = test_bytes[index + 1] & 0xff;
					yellow = test_bytes[index + 2] & 0xff;
					black = test_bytes[index + 3] & 0xff;
					red = 255 - (cyan + black);
					if (red < 0)
						red = 0;
					green = 255 - (magenta + black);
					if (green < 0)
						green = 0;
					blue = 255 - (yellow + black);
					if (blue < 0)
						blue = 0;
				} else if (image.bitsPerPixel == 8) {
					blue = tiff_fin.dis_dib.pRgb[test_bytes[index] & 0xff].rgbBlue & 0xff;
					green = tiff_fin.dis_dib.pRgb[test_bytes[index] & 0xff].rgbGreen & 0xff;
					red = tiff_fin.dis_dib.pRgb[test_bytes[index] & 0xff].rgbRed & 0xff;
				} else if (image.bitsPerPixel == 4) {
					if ((x & 1) == 0) {
						blue = tiff_fin.dis_dib.pRgb[test_bytes[index] >> 4 & 0x000F].rgbBlue & 0xff;
						green = tiff_fin.dis_dib.pRgb[test_bytes[index] >> 4 & 0x000F].rgbGreen & 0xff;
						red = tiff_fin.dis_dib.pRgb[test_bytes[index] >> 4 & 0x000F].rgbRed & 0xff;
					} else {
						blue = tiff_fin.dis_dib.pRgb[test_bytes[index] & 0x000F].rgbBlue & 0xff;
						green = tiff_fin.dis_dib.pRgb[test_bytes[index] & 0x000F].rgbGreen & 0xff;
						red = tiff_fin.dis_dib.pRgb[test_bytes[index] & 0x000F].rgbRed & 0xff;
					}
				} else if (image.bitsPerPixel == 1) {
					if (image.imageMask == 1) {  	// treat as transparent
						if (image.colorMode != 0) {
							red = tiff_fin.dis_dib.pRgb[0].rgbRed & 0xff;
							green = tiff_fin.dis_dib.pRgb[0].rgbGreen & 0xff;
							blue = tiff_fin.dis_dib.pRgb[0].rgbBlue & 0xff;
						} else {
							red = t.fillRed;
							green = t.fillGreen;
							blue = t.fillBlue;
						}
						bits = test_bytes[index] & 0xff;
						if (image.colorMode == 0) {
							if ((k & bits) == 0)
								drawPixel = 1;
							else
								drawPixel = 0;
						} else {
							bits = bits >> (7 - (x & 7));
							bits = bits & 1;
							if (bits >= image.colorKeyRange[0]
									&& bits <= image.colorKeyRange[1])
								drawPixel = 0;
							else
								drawPixel = 1;
						}
					} else if ((test_bytes[index] & k) == 0) {
						blue = tiff_fin.dis_dib.pRgb[0].rgbBlue & 0xff;
						green = tiff_fin.dis_dib.pRgb[0].rgbGreen & 0xff;
						red = tiff_fin.dis_dib.pRgb[0].rgbRed & 0xff;
					} else {  	// bitonal image
						blue = tiff_fin.dis_dib.pRgb[1].rgbBlue & 0xff;
						green = tiff_fin.dis_dib.pRgb[1].rgbGreen & 0xff;
						red = tiff_fin.dis_dib.pRgb[1].rgbRed & 0xff;
					}
				}
				// drawPixel is cleared for bits that are transparent
				if (drawPixel == 1)
					plotPixel(t, image, x, y, red, green, blue, destPitch, clip, multiplier);
				if (image.bitsPerPixel == 1) {
					k = k >> 1;
					if (k == 0) {
						k = 128;
						index++;
					}
				} else if (image.bitsPerPixel == 4) {
					if ((x & 1) == 1)
						index++;
				} else
					index = index + image.components;
			}
		}
		image.width = width_save;
		image.height = height_save;
		J2C.pdfFree(test_bytes);
		return 0;
	}

	// Flips, rotates and resizes the bitmap, then draws every pixel outside the color key range with the graphics.
	static final int drawTransformedBitmap(int x_adj, int y_adj, int width, int height, GraphicsState t, Snowbnd tiff_fin, PdfImage image)
	{
		int pitch;
		if (t.bitDepth == 24)
			pitch = t.width * 3;
		else
			pitch = t.width;
		if (width < 0) {
			tiff_fin.IMG_flip_bitmapx();
			width = width * -1;
		}
		if (height < 0) {
			tiff_fin.IMG_flip_bitmapy();
			height = height * -1;
		}
		if (width == 0)
			width = 1;
		if (height == 0)
			height = 1;
		if (t.ctmA != 0 && t.ctmB != 0) {
			double angle = Math.atan(t.ctmB / t.ctmA);
			angle = angle * 180 / Math.PI;
			if (t.ctmB < 0)
				angle = angle * -1;
			tiff_fin.IMG_rotate_bitmap((int) (angle + .5) * 100);
		}
		if (t.invertedBitmap) {
			if (width < 20)
				tiff_fin.IMG_resize_bitmap(width, height);
			else {
				tiff_fin.IMG_invert_bitmap();
				tiff_fin.IMG_resize_bitmap(width, height);
				tiff_fin.IMG_invert_bitmap();
			}
		} else
			tiff_fin.IMG_resize_bitmap(width, height);
		int i, y, j, row, test, skip;
		int idx;
		int keep_pixel;
		int red, green, blue;
		byte[] memory = new byte[tiff_fin.getDis_rast_size() + 200];  	// allow 200 extra bytes
		if (y_adj < 0 && !t.invertedBitmap) {
			if (y_adj + height <= 0)  	// not visible
				return 0;  	// nothing to do, but get out
			else {
				row = -y_adj;  	// cropped, fewer rows to display
				y_adj = 0;
				height = height - row;
			}
		} else if (y_adj < 0 && t.invertedBitmap) {
			if (y_adj + height < 0)
				return 0;
			else {
				row = -y_adj;
				y_adj = 0;
				height = height - row;
			}
		} else
			row = 0;
		image.bitsPerPixel = tiff_fin.getBitsPerPixel();
		int dis_byte_pos = 0;
		if (image.colorMode != 0)
			t.graphics.setColor(new Color(0, 0, 0));
		else
			t.graphics.setColor(new Color((t.fillRed & 255), (t.fillGreen & 255), (t.fillBlue & 255)));
		if (image.bitsPerPixel == 1) {
			if (image.colorKeyRange[0] == 255)
				image.colorKeyRange[0] = 1;
			if (image.colorKeyRange[1] == 255)
				image.colorKeyRange[1] = 1;
		}
		for (y = y_adj; y < height + y_adj && y < t.height; y++) {
			tiff_fin.IMGLOW_get_raster(row++, memory);
			if (x_adj < 0 && !t.invertedBitmap) {
				if (x_adj + t.width <= 0)  	// not visible
					return 0;  	// nothing to do, but get out
				else {
					idx = 0;
					test = 128;
				}
			} else if (x_adj < 0 && t.invertedBitmap) {
				skip = -x_adj;  	// pixels to skip
				idx = skip / 8;  	// jump to visible byte
				test = 128 >> (skip & 7);
			} else {
				skip = 0;
				idx = 0;
				test = 128;
			}
			for (i = 0; i < width && i < t.width; i++) {
				keep_pixel = 0;
				if (image.bitsPerPixel == 1) {
					// bitonal, check bit
					if (image.colorMode == 0) {
						if ((test & (int) memory[idx]) == 0 && x_adj + i >= 0)  	// leave left junk off
							keep_pixel = 1;
					} else {
						j = (test & (int) memory[idx]) == 0 ? 0 : 1;
						if (j >= image.colorKeyRange[0] && j <= image.colorKeyRange[1])
							keep_pixel = 0;
						else {
							red = tiff_fin.dis_dib.pRgb[j].rgbRed & 255;
							green = tiff_fin.dis_dib.pRgb[j].rgbGreen & 255;
							blue = tiff_fin.dis_dib.pRgb[j].rgbBlue & 255;
							t.graphics.setColor(new Color(red, green, blue));
							keep_pixel = 1;
						}
					}
				} else if (image.bitsPerPixel == 4) {
					j = memory[idx];
					if ((i & 1) == 0)
						j = j >> 4 & 0x000F;
					else
						j = j & 0x000F;
					if (j >= image.colorKeyRange[0] && j <= image.colorKeyRange[1])
						keep_pixel = 0;
					else {
						keep_pixel = 1;
						red = tiff_fin.dis_dib.pRgb[j].rgbRed & 255;
						green = tiff_fin.dis_dib.pRgb[j].rgbGreen & 255;
						blue = tiff_fin.dis_dib.pRgb[j].rgbBlue & 255;
						t.graphics.setColor(new Color(red, green, blue));
					}
				} else if (image.bitsPerPixel == 8) {
					if ((memory[idx] & 255) >= image.colorKeyRange[0]
							&& (memory[idx] & 255) <= image.colorKeyRange[1])
						keep_pixel = 0;
					else {
						keep_pixel = 1;
						red = tiff_fin.dis_dib.pRgb[memory[idx] & 255].rgbRed & 255;
						green = tiff_fin.dis_dib.pRgb[memory[idx] & 255].rgbGreen & 255;
						blue = tiff_fin.dis_dib.pRgb[memory[idx] & 255].rgbBlue & 255;
						t.graphics.setColor(new Color(red, green, blue));
					}
				} else if (image.bitsPerPixel == 32) {
					if ((memory[idx] & 255) >= image.colorKeyRange[0]
							&& (memory[idx] & 255) <= image.colorKeyRange[4]
							&& (memory[idx + 1] & 255) >= image.colorKeyRange[1]
							&& (memory[idx + 1] & 255) <= image.colorKeyRange[5]
							&& (memory[idx + 2] & 255) >= image.colorKeyRange[2]
							&& (memory[idx + 2] & 255) <= image.colorKeyRange[6]
							&& (memory[idx + 3] & 255) >= image.colorKeyRange[3]
							&& (memory[idx + 3] & 255) <= image.colorKeyRange[7])
						keep_pixel = 0;
					else {
						red = memory[idx] & 255;  	// cyan
						green = memory[idx + 1] & 255;  	// magenta
						blue = memory[idx + 2] & 255;  	// yellow
						j = memory[idx + 3] & 255;  	// black
						red = 255 - (red + j);
						if (red < 0)
							red = 0;
						green = 255 - (green + j);
						if (green < 0)
							green = 0;
						blue = 255 - (blue + j);
						if (blue < 0)
							blue = 0;
						keep_pixel = 1;
						t.graphics.setColor(new Color(red, green, blue));
					}
				} else if (image.colorMode == 8) {
					blue = 255 - (memory[idx] & 255);
					green = 255 - (memory[idx + 1] & 255);
					red = 255 - (memory[idx + 2] & 255);
					if (blue >= image.colorKeyRange[0]
							&& blue <= image.colorKeyRange[4]
							&& green >= image.colorKeyRange[1]
							&& green <= image.colorKeyRange[5]
							&& red >= image.colorKeyRange[2]
							&& red <= image.colorKeyRange[6])
						keep_pixel = 0;
					else {
						keep_pixel = 1;
						t.graphics.setColor(new Color((memory[idx + 2] & 255),
								(memory[idx + 1] & 255), (memory[idx] & 255)));
					}
				} else if ((memory[idx] & 255) >= image.colorKeyRange[5]
						&& (memory[idx] & 255) <= image.colorKeyRange[4]
						&& (memory[idx + 1] & 255) >= image.colorKeyRange[3]
						&& (memory[idx + 1] & 255) <= image.colorKeyRange[2]
						&& (memory[idx + 2] & 255) >= image.colorKeyRange[1]
						&& (memory[idx + 2] & 255) <= image.colorKeyRange[0])
					keep_pixel = 0;
				else {
					keep_pixel = 1;
					t.graphics.setColor(new Color((memory[idx + 2] & 255),
							(memory[idx + 1] & 255), (memory[idx] & 255)));
				}
				if (t.bitDepth != 24 && image.imageMask == 0) {
					if (keep_pixel != 0)
						t.graphics.fillRect(x_adj + i, y, 1, 1);
				} else if (keep_pixel == 1)
					t.graphics.fillRect(x_adj + i, y, 1, 1);
				if (image.bitsPerPixel == 8)
					idx++;
				else if (image.bitsPerPixel == 4)
					idx = idx + (i & 1);
				else if (image.bitsPerPixel == 24)
					idx = idx + 3;
				else if (image.bitsPerPixel == 32)
					idx = idx + 4;
				else {
					test = test >> 1;
					if (test == 0) {
						test = 128;
						idx++;
					}
				}
			}
		}
		return 0;
	}

  static int state = 0;

  final static int renderRaster(int x, int y, int width, int height,
      GraphicsState gs, Snowbnd stBitmap, PdfImage cs) {
    int i, j, k;
    int tempval, l;
    int nextrow;
    int tempx, visible;
    byte l_rast[] = null;
    int msk = 0x80;
    double alpha = 0;
    int r = 0;
    int g = 0;
    int b = 0;

    if (gs.bitDepth == 24)
      nextrow = gs.width * 3;
    else if (gs.bitDepth == 8)
      nextrow = (gs.width + 0);
    else
      nextrow = (gs.width + 7) / 8;
    // pad each row to a multiple of 4 bytes
    while ((nextrow & 0x03) != 0) nextrow++;

    if (width < 0) {
      stBitmap.IMG_flip_bitmapx();
      width = -width;
    }

    if (height < 0) {
      stBitmap.IMG_flip_bitmapy();
      height = -height;
    }

    if (height == 0) {
      height = 1;
    }

    stBitmap.IMG_resize_bitmap(width, height);
    visible = 1;

    l_rast = new byte[stBitmap.getDis_rast_size() + 20];

    i = 0;
    if (y < 0){
      if (y + gs.height <= 0) return(0);
      i = -y;  /* if start is less than zero offset raster */
    }

    cs.bytesPerPixel = (stBitmap.getBitsPerPixel() / 8);
    while (i < height && y + i < gs.height) {
      stBitmap.IMGLOW_get_raster(i, l_rast);

      if (cs.invert == 1)
        for (k = 0; k < stBitmap.getDis_rast_size(); k++) {
          l_rast[k] ^= 0xff;
        }

      tempval = (y + i) * nextrow;
      j = 0;
      if(x < 0) {
        if (x + gs.width <= 0) return(0);
        j = -x;
      }

      if (gs.bitDepth == 24)
        l = tempval + (x + j) * 3;
      else
        l = tempval + (x + j);

      if (cs.bitsPerPixel == 1)
        tempval = (j + 7) / 8;
      else if (cs.bitsPerPixel == 4)
        tempval = (j + 1) / 2;
      else
        tempval = j * cs.bytesPerPixel;
      for (msk = 0x80; j < width; ++j) {
        if (cs.bytesPerPixel == 3) {
          b = (l_rast[tempval] & 0xff);
          g = (l_rast[tempval + 1] & 0xff);
          r = (l_rast[tempval + 2] & 0xff);
        }
        else if (cs.bytesPerPixel == 4)  { // support for CMYK Images
          int c = (l_rast[tempval] & 0xff);
          int m = (l_rast[tempval + 1] & 0xff);
          int yellow = (l_rast[tempval + 2] & 0xff);
          int k_val = (l_rast[tempval + 3] & 0xff);

          r = 255 - (c + k_val);
          if (r < 0)
            r = 0;
          g = 255 - (m + k_val);
          if (g < 0)
            g = 0;
          b = 255 - (yellow + k_val);
          if (b < 0)
            b = 0;
        }
        else if (cs.bitsPerPixel == 8) {       /* 8 bits per pixel     */
          b = (stBitmap.dis_dib.pRgb[l_rast[tempval] & 0xff].rgbBlue & 0xff);
          g = (stBitmap.dis_dib.pRgb[l_rast[tempval] & 0xff].rgbGreen & 0xff);
          r = (stBitmap.dis_dib.pRgb[l_rast[tempval] & 0xff].rgbRed & 0xff);
        }                          /* 8 bits per pixel     */
        else if (cs.bitsPerPixel == 4) {      /* 4 bits per pixel     */
          if ((j & 1) == 0) {
            b = (stBitmap.dis_dib.pRgb[(l_rast[tempval] >> 4) & 15].rgbBlue & 0xff);
            g = (stBitmap.dis_dib.pRgb[(l_rast[tempval] >> 4) & 15].rgbGreen & 0xff);
            r = (stBitmap.dis_dib.pRgb[(l_rast[tempval] >> 4) & 15].rgbRed & 0xff);
          }
          else {
            b = (stBitmap.dis_dib.pRgb[l_rast[tempval] & 15].rgbBlue & 0xff);
            g = (stBitmap.dis_dib.pRgb[l_rast[tempval] & 15].rgbGreen & 0xff);
            r = (stBitmap.dis_dib.pRgb[l_rast[tempval] & 15].rgbRed & 0xff);
          }
        }
        else if (cs.bitsPerPixel == 1) {    /* 1 bits per pixel     */
          if (cs.imageMask == 1)
            {                         /* masked image mask    */
              if(cs.decodeFlag != 0x0) {
                r = 0;
                g = 0;
                b = 0;
              }
              else {
                r = gs.fillRed;
                g = gs.fillGreen;
                b = gs.fillBlue;
              }
              tempx = (l_rast[tempval] & 0xff);
              if(cs.decodeFlag == 0x0) {
                if ( (tempx&msk) == 0x0)
                  visible = 1;
                else
                  visible = 0;
              }
              else {
                tempx = (tempx>>(7-(j&7)))&0x1;
                if(tempx >= cs.colorKeyRange[0] && tempx <= cs.colorKeyRange[1])
                  visible = 0;
                else
                  visible = 1;
              }
            }
          else if ( (l_rast[tempval] & msk) == 0) {
            b = (stBitmap.dis_dib.pRgb[0].rgbBlue & 0xff);
            g = (stBitmap.dis_dib.pRgb[0].rgbGreen & 0xff);
            r = (stBitmap.dis_dib.pRgb[0].rgbRed & 0xff);
          }
          else {
            b = (stBitmap.dis_dib.pRgb[1].rgbBlue & 0xff);   /* if data bit is one          */
            g = (stBitmap.dis_dib.pRgb[1].rgbGreen & 0xff);
            r = (stBitmap.dis_dib.pRgb[1].rgbRed & 0xff);
          }
        }                           /* 1 bits per pixel     */

        boolean inRaster = l >= 0 && l + (gs.bitDepth == 24 ? 2 : 0) < gs.imageData.length;
        if (gs.bitDepth == 24 && visible == 1 && inRaster) { /* 24 bit image  */
          if (gs.blendMode == 1) { /* multiply blend */
            alpha = (gs.imageData[l] & 0xff) / 255.0;
            gs.imageData[l] = (byte)(alpha * b);
            alpha = (gs.imageData[l + 1] & 0xff) / 255.0;
            gs.imageData[l + 1] = (byte)(alpha * g);
            alpha = (gs.imageData[l + 2] & 0xff) / 255.0;
            gs.imageData[l + 2] = (byte)(alpha * r);
          }
          // multiply blend on inverted values
          else if (gs.blendMode == 2) {
            b = 255 - b;
            g = 255 - g;
            r = 255 - r;

            alpha = (255.0 - (gs.imageData[l] & 0xff)) / 255.0;
            gs.imageData[l] = (byte)(255.0 - alpha * b);
            alpha = (255.0 - (gs.imageData[l + 1] & 0xff)) / 255.0;
            gs.imageData[l + 1] = (byte)(255.0 - alpha * g);
            alpha = (255.0 - (gs.imageData[l + 2] & 0xff)) / 255.0;
            gs.imageData[l + 2] = (byte)(255.0 - alpha * r);
          }
        }
        else if (visible == 1 && inRaster) { /* non-24 bit image */
          gs.imageData[l] = (byte)((b + g + r) / 3);
        }

        if (gs.bitDepth == 24)   /* 24 bit image                 */
          l += 3;
        else
          l++;
        if (cs.bitsPerPixel == 1) {    /* 1 bit per pixel image        */
          msk >>= 1;
          if (msk == 0) {
            msk = 0x80;
            tempval++;
          }
        }
        else if (cs.bitsPerPixel == 4) { /* 4 bit per pixel image      */
          if ((j & 1) == 1)
            tempval++;
        }
        else
          tempval += cs.bytesPerPixel;
      }
      i++;
    }
    J2C.pdfFree(l_rast);
    return 0;
  }

  final static int renderMaskedRaster(int x, int y, int width, int height,
      GraphicsState gs,
      Snowbnd bm, PdfImage cs) {

    int i, j;
    int tempval, l;
    int width_1 = 0, width_2;
    int height_1 = 0;
    int nextrow;
    int tempx;
    int resize_factor = 0;
    int scaled = 0;         // set when the transform scales the image
    byte l_rast[] = null;
    byte l_mask[] = null;
    int l_rot = 0;

    int r = 0, g = 0, b = 0;
    int xorg = x;
    int check = 0;

    int scaleXval = 0;


    width_2 = cs.mask.width;
    width_1 = cs.width;
    height_1 = cs.height;

    if (gs.ctmA != 0 && gs.ctmB != 0) {
      scaled = 1;
      scaleXval = (int)(2 * (gs.ctmA * gs.scaleX) + gs.ctmC * gs.scaleX);

      if (scaleXval < 0)
        scaleXval *= -1;

      if (cs.width < scaleXval) {
        cs.width *= 2;
        cs.height *= 2;
        bm.IMG_resize_bitmap(cs.width, cs.height);

        if (cs.width < scaleXval)
          resize_factor = (scaleXval + (cs.width / 2)) / cs.width;
      }

      width = cs.width;
      height = cs.height;
      x = 0;
      y = 0;
    } else {
      scaled = 0;
    }

    PdfColor.configureImageColorspace(cs);
    if (cs.bitsPerPixel == 0) {
      cs.bitsPerPixel = bm.getBitsPerPixel();
    }

    Snowbnd newBM = new Snowbnd();
    // raw mask samples (no codec left) are loaded row by row, coded ones go through the decoder
    check = cs.mask.filter == 0 ? loadImageInto(cs.mask, newBM)
        : newBM.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(cs.mask.data)), 0);
    if (check < 0){
      return 0;
    }

    if (newBM.getBitsPerPixel() != 8)
      newBM.IMG_color_gray();

    while ((width_2 & 0x03) != 0) width_2++;

    if(gs.bitDepth == 24)
    {
      nextrow = gs.width * 3;
      while ((nextrow & 0x03) != 0)
        nextrow++;
    }
    else
      nextrow = gs.width;

    if (width < 0)
    {
      newBM.IMG_flip_bitmapx();
      bm.IMG_flip_bitmapx();
      width = -width;
    }

    if (height < 0)
    {
      newBM.IMG_flip_bitmapy();
      bm.IMG_flip_bitmapy();
      height = -height;
    }

    if (height == 0)
    {
      height = 1;
    }

    if(gs.ctmA == 0.0 && gs.ctmD == 0.0)
    {
      l_rot = -(int)((Math.atan(gs.ctmB / gs.ctmA) * 180) / Math.PI);

      newBM.IMG_rotate_bitmap(l_rot * 100);
    }

    if (scaled == 0) {
      bm.IMG_resize_bitmap(width, height);
    }

    newBM.IMG_resize_bitmap(width, height);

    l_rast = new byte[bm.getDis_rast_size() + 20];
    l_mask = new byte[newBM.getDis_rast_size() + 20];

    i = 0;
    if(y < 0){
      if (y + gs.height <= 0)
        return(0);
      i = -y;  /* if start is less than zero offset raster */
    }

    cs.bytesPerPixel = (bm.getBitsPerPixel() / 8);
    if(cs.bytesPerPixel == 0) {
      cs.bytesPerPixel = 1;
    }

    Shape cliprgn = gs.graphics.getClip();
    updateClipBounds(gs);

    if (gs.clipBounds == null) {
      gs.clipBounds = new Rectangle();
      gs.clipBounds.x = 0;
      gs.clipBounds.y = 0;
      gs.clipBounds.width = gs.width;
      gs.clipBounds.height = gs.height;
    }

    if (scaled == 0) {
      if(y < gs.clipBounds.y) {
        if(y >= 0) {
          i += gs.clipBounds.y - y;
          y = gs.clipBounds.y;
        }
        else {
          i += gs.clipBounds.y;
          y = gs.clipBounds.y;
        }
      }
      if(y + height > gs.clipBounds.y + gs.clipBounds.height)
        height = (gs.clipBounds.y + gs.clipBounds.height) - y + i;
      if(y + height < gs.clipBounds.y)
        height = 0;
      if(xorg + width < gs.clipBounds.x)
        width = 0;
    }

    int y_temp = 0;
    while (i < height && (y + i < gs.height || scaled == 1)) {
      bm.IMGLOW_get_raster(i, l_rast);      // get image
      newBM.IMGLOW_get_raster(i, l_mask);   // get mask
      tempval = (y_temp + y) * nextrow;
      y_temp++;
      j = 0;
      tempx = x;
      if(tempx < 0) {
        if (tempx + gs.width  <= 0)
          return(0);
        j = -tempx;
      }

      if (scaled == 0) {
        if(tempx < gs.clipBounds.x) {
          if(tempx >= 0) {
            j += gs.clipBounds.x - tempx;
            tempx = gs.clipBounds.x;
          }
          else {
            j += gs.clipBounds.x;
            tempx = gs.clipBounds.x;
            }
          }
        if(tempx + width  > gs.clipBounds.x + gs.clipBounds.width)
          width = (gs.clipBounds.x + gs.clipBounds.width) - tempx;
      }

      if (gs.bitDepth == 24)
        l = tempval + tempx * 3;
      else
        l = tempval + tempx;

      tempval = j * cs.bytesPerPixel;
      for (; j < width; ++j) {
        boolean inRaster = l >= 0 && l + (gs.bitDepth == 24 ? 2 : 0) < gs.imageData.length;
        if ((l_mask[j] & 0xFF) != 0
            && (inRaster || (scaled == 1 && gs.bitDepth != 24))) {
          if (cs.bytesPerPixel == 3) {
            b = (l_rast[tempval] & 0xff);
            g = (l_rast[tempval + 1] & 0xff);
            r = (l_rast[tempval + 2] & 0xff);
          }
          else if (cs.bytesPerPixel == 4)  { // support for CMYK Images
            int c = (l_rast[tempval] & 0xff);
            int m = (l_rast[tempval + 1] & 0xff);
            int yellow = (l_rast[tempval + 2] & 0xff);
            int k = (l_rast[tempval + 3] & 0xff);

            r = 255 - (c + k);
            if (r < 0)
              r = 0;
            g = 255 - (m + k);
            if (g < 0)
              g = 0;
            b = 255 - (yellow + k);
            if (b < 0)
              b = 0;
          }
          else if (cs.bytesPerPixel == 1)  {    /* 1 byte per pixel     */
            if (cs.bitsPerComponent == 8)   {       /* 8 bits per pixel     */
              b = bm.dis_dib.pRgb[l_rast[tempval] & 0xff].rgbBlue & 0xff;
              g = bm.dis_dib.pRgb[l_rast[tempval] & 0xff].rgbGreen & 0xff;
              r = bm.dis_dib.pRgb[l_rast[tempval] & 0xff].rgbRed & 0xff;
            }                          /* 8 bits per pixel     */
            else {      /* 1 bit per pixel     */
              int mask_tempval = j/8;
              b = bm.dis_dib.pRgb[(l_rast[mask_tempval]  >> 7 - (j & 7)) & 1].rgbBlue & 0xff;
              g = bm.dis_dib.pRgb[(l_rast[mask_tempval]  >> 7 - (j & 7)) & 1].rgbGreen & 0xff;
              r = bm.dis_dib.pRgb[(l_rast[mask_tempval]  >> 7 - (j & 7)) & 1].rgbRed & 0xff;
            }
          }

          if (gs.bitDepth == 24)   /* 24 bit image                 */
          {
            r = (r * ((l_mask[j] & 0xFF))) / 255;
            g = (g * ((l_mask[j] & 0xFF))) / 255;
            b = (b * ((l_mask[j] & 0xFF))) / 255;

            r += (gs.imageData[l + 2] &0xFF) *  (255 - (l_mask[j] & 0xFF)) / 255;
            g += (gs.imageData[l + 1] &0xFF) *  (255 - (l_mask[j] & 0xFF)) / 255;
            b += (gs.imageData[l + 0] & 0xFF) *  (255 - (l_mask[j] & 0xFF)) / 255;

            if (scaled == 0) {

              gs.imageData[l + 0] = (byte)b;
              gs.imageData[l + 1] = (byte)g;
              gs.imageData[l + 2] = (byte)r;
            } else { // plot into the scaled target
              plotPixel(gs, cs, j, (cs.height - i - 1), r, g, b, nextrow, cliprgn, resize_factor);
            }
          }
          else /* non-24 bit image */ {
            if (scaled == 0) {
              gs.imageData[l + 0] = (byte)((b + g + r) / 3);
            } else {
              plotPixel(gs, cs, j, (cs.height - i - 1), r, g, b, nextrow, cliprgn, resize_factor);
            }
          }
        }

        if (gs.bitDepth == 24)   /* 24 bit image                 */
          l+=3;
        else
          l++;

        tempval += cs.bytesPerPixel;
      }
      i++;
    }
    cs.width = width_1;
    cs.height = height_1;
    J2C.pdfFree(l_rast);
    J2C.pdfFree(l_mask);
    return 0;

  }

    // Factor by which small text is enlarged before it is rendered
    static int LIComcDiv = 2;

    static int fontSwitch = 0;

    static int defaultFontSize = 62;

    static byte[] rowBuffer = null;

    static int bufferSize = 7000;

    // ---- Bitmap rendering ----------------------------------------------------

    static final int drawBitmapRows(int destX, int destY, int destW, int destH,
                                     GraphicsState gs, Snowbnd dest, PdfImage cs) {
        int   cRed = 0, cGreen = 0, cBlue = 0;
        int   iScaleDiv = 0;
        int   iOrigSrcW = cs.width, iOrigSrcH = cs.height;
        boolean bClip;
        if (gs.ctmA == 0.0 || gs.ctmB == 0.0) {
            bClip = false;
        } else {
            bClip = true;
            int iNewSize = (int) ((gs.ctmA * gs.scaleX) * 2.0 + (gs.ctmC * gs.scaleX));
            if (iNewSize < 0) iNewSize *= -1;
            if (cs.width < iNewSize) {
                cs.width *= 2;
                cs.height *= 2;
                dest.IMG_resize_bitmap(cs.width, cs.height);
                if (cs.width < iNewSize)
                    iScaleDiv = (iNewSize + (cs.width / 2)) / cs.width;
            }
            destW = cs.width;
            destH = cs.height;
            destY = 0;
        }
        int      i;
        int      x, iBPC, j;
        int      iDestLineByte, iRowOffset;
        int      iPartPixels, srcX, firstRow, destIndex;
        byte[]   value = cs.mask.data;

        if (dest.getBitsPerPixel() != cs.bitsPerPixel)
            cs.bitsPerPixel = dest.getBitsPerPixel();

        // Decode the mask image into its own bitmap
        Snowbnd jbigMask;
        if (cs.mask.format == 2) {
            jbigMask = new Snowbnd();
            loadImageInto(cs.mask, jbigMask);
        } else if (cs.mask.filter == 0) {
            // raw mask samples are loaded row by row
            jbigMask = new Snowbnd();
            loadImageInto(cs.mask, jbigMask);
        } else {
            jbigMask = new Snowbnd();
            if (cs.decodeParms != null)
                jbigMask.set_mjics(cs.decodeParms.globals);
            jbigMask.IMG_decompress_bitmap(new DataInputStream(new java.io.ByteArrayInputStream(cs.mask.data)), 0);
            jbigMask.set_mjics(null);
        }

        int decodeParam = cs.mask.invert;

        // A reversed decode array flips the mask polarity
        if (cs.mask.decodeReversed == 1)
            decodeParam ^= 1;

        if (cs.rotation != 0 && cs.rotation != 180)
            jbigMask.IMG_rotate_bitmap(cs.rotation * 100);

        cs.mask.width = jbigMask.getWidth();
        cs.mask.height = jbigMask.getHeight();

        if (gs.bitDepth == 24)
            iDestLineByte = SnbdUtil.size_for_long(gs.width, gs.bitDepth);
        else
            iDestLineByte = SnbdUtil.size_for_long(gs.width, 8);

        // Negative sizes mean the image is mirrored
        if (destW < 0) {
            dest.IMG_flip_bitmapx();
            jbigMask.IMG_flip_bitmapx();
            destW *= -1;
        }
        if (destH < 0) {
            dest.IMG_flip_bitmapy();
            jbigMask.IMG_flip_bitmapy();
            destH *= -1;
        }
        if (destH == 0)
            destH = 1;
        if (!bClip) {
            dest.IMG_resize_bitmap(destW, destH);
        }
        jbigMask.IMG_resize_bitmap(destW, destH);

        byte[] dstBitArray = new byte[dest.getDis_rast_size() + 20];
        byte[] srcBitArray = new byte[jbigMask.getDis_rast_size()];

        firstRow = 0;
        if (destY < 0) {
            if ((destY + gs.height) <= 0) {
                return (0);
            }
            firstRow = -destY;
        }

        Shape clip = gs.graphics.getClip();
        updateClipBounds(gs);
        if (gs.clipBounds == null) {
            gs.clipBounds = new java.awt.Rectangle();
            gs.clipBounds.x      = 0;
            gs.clipBounds.y      = 0;
            gs.clipBounds.width  = gs.width;
            gs.clipBounds.height = gs.height;
        }
        if (!bClip) {
            if (destY < gs.clipBounds.y) {
                if (destY >= 0) {
                    firstRow   += (gs.clipBounds.y - destY);
                    destY  = gs.clipBounds.y;
                } else {
                    firstRow += gs.clipBounds.y;
                    destY = -firstRow;
                }
            }
            if ((destY + destH) > (gs.clipBounds.y + gs.clipBounds.height))
                destH = ((gs.clipBounds.y + gs.clipBounds.height) - destY);
            if ((destY + destH) < gs.clipBounds.y)
                destH = 0;
            if ((destX + destW) < gs.clipBounds.x)
                destW = 0;
        }
        for (i = firstRow; (i < destH) && (((destY + i) < gs.height) || (bClip)); i++) {
            iPartPixels = 128;
            dest.IMGLOW_get_raster(i, dstBitArray);
            // Row access on the mask is best-effort
            try { jbigMask.IMGLOW_get_raster(i, srcBitArray); } catch (Exception ex) {}

            if (decodeParam == 1) {
                for (int xx = 0; xx < jbigMask.getDis_rast_size(); xx++) {
                    srcBitArray[xx] ^= 0xff;
                }
            }

            iRowOffset    = ((destY + i) * iDestLineByte);
            x             = destX;
            srcX            = 0; // SrcX
            if (x < 0) {
                if ((x + gs.width) <= 0) {
                    return (0);
                }
                srcX += -x; //just copy the part which is within the DestRect
            }
            if (!bClip) {
                if (x < gs.clipBounds.x) {
                    if (x >= 0) {
                        srcX += (gs.clipBounds.x - x);
                        x   = gs.clipBounds.x;
                    } else {
                        srcX += gs.clipBounds.x;
                        x   = gs.clipBounds.x;
                    }
                }
                if ((x + destW) > (gs.clipBounds.x + gs.clipBounds.width))
                    destW = ((gs.clipBounds.x + gs.clipBounds.width) - x);
            }
            if (gs.bitDepth == 24)
                destIndex = iRowOffset + (x * 3);
            else
                destIndex = (iRowOffset) + x;
            if (cs.bitsPerPixel == 24)
                iBPC = (srcX * 3);
            else if (cs.bitsPerPixel == 32)
                iBPC = (srcX * 4);
            else
                iBPC = srcX;
            for (j = srcX; (j < destW) && (x < gs.width); j++) {
                int bitNum    = j;
                byte bb       = (bitNum / 8 < srcBitArray.length) ? srcBitArray[bitNum / 8] : 0;
                int  iIndex   = (bitNum % 8);
                boolean bMask;
                switch (iIndex) {
                    case 0: bMask = ((bb & 0x80) == 0); break;
                    case 1: bMask = ((bb & 0x40) == 0); break;
                    case 2: bMask = ((bb & 0x20) == 0); break;
                    case 3: bMask = ((bb & 0x10) == 0); break;
                    case 4: bMask = ((bb & 0x08) == 0); break;
                    case 5: bMask = ((bb & 0x04) == 0); break;
                    case 6: bMask = ((bb & 0x02) == 0); break;
                    case 7: bMask = ((bb & 0x01) == 0); break;
                    default: bMask = false;
                }
                if (bMask) {
                    if (gs.bitDepth == 24) {
                        if (cs.bitsPerPixel == 24) {
                            cBlue  = dstBitArray[iBPC];
                            cGreen = dstBitArray[iBPC + 1];
                            cRed   = dstBitArray[iBPC + 2];
                        } else if (cs.bitsPerPixel == 32) {
                            int cyan = (dstBitArray[iBPC] & 0xff);
                            int magenta = (dstBitArray[iBPC + 1] & 0xff);
                            int yellow = (dstBitArray[iBPC + 2] & 0xff);
                            int black = (dstBitArray[iBPC + 3] & 0xff);
                            cRed = 255 - (cyan + black); if (cRed < 0) cRed = 0;
                            cGreen = 255 - (magenta + black); if (cGreen < 0) cGreen = 0;
                            cBlue = 255 - (yellow + black); if (cBlue < 0) cBlue = 0;
                        } else if (cs.bitsPerPixel == 4) {
                            int paletteIndex;
                            if ((j & 1) == 0)
                                paletteIndex = ((dstBitArray[iBPC] >> 4) & 0x0f);
                            else
                                paletteIndex = (dstBitArray[iBPC] & 0x0f);
                            cBlue  = dest.dis_dib.pRgb[paletteIndex].rgbBlue;
                            cGreen = dest.dis_dib.pRgb[paletteIndex].rgbGreen;
                            cRed   = dest.dis_dib.pRgb[paletteIndex].rgbRed;
                        } else if (cs.bitsPerPixel != 1) {
                            cBlue  = dest.dis_dib.pRgb[dstBitArray[iBPC] & 0xff].rgbBlue;
                            cGreen = dest.dis_dib.pRgb[dstBitArray[iBPC] & 0xff].rgbGreen;
                            cRed   = dest.dis_dib.pRgb[dstBitArray[iBPC] & 0xff].rgbRed;
                        } else if ((cs.bitsPerPixel == 1)) {
                            if ((iPartPixels & dstBitArray[iBPC]) == 0) {
                                cBlue  = dest.dis_dib.pRgb[0].rgbBlue;
                                cGreen = dest.dis_dib.pRgb[0].rgbGreen;
                                cRed   = dest.dis_dib.pRgb[0].rgbRed;
                            } else {
                                cBlue  = dest.dis_dib.pRgb[1].rgbBlue;
                                cGreen = dest.dis_dib.pRgb[1].rgbGreen;
                                cRed   = dest.dis_dib.pRgb[1].rgbRed;
                            }
                        }
                        if (!bClip) {
                            gs.imageData[destIndex]     = (byte) cBlue;
                            gs.imageData[destIndex + 1] = (byte) cGreen;
                            gs.imageData[destIndex + 2] = (byte) cRed;
                        } else {
                            plotPixel(gs, cs, j, cs.height - i - 1, cRed, cGreen, cBlue, iDestLineByte, clip, iScaleDiv);
                        }
                    } else {
                        int cAvg;
                        if (cs.bitsPerPixel == 24) {
                            cAvg = ((dstBitArray[iBPC] & 0xff) + (dstBitArray[iBPC + 1] & 0xff) + (dstBitArray[iBPC + 2] & 0xff)) / 3;
                        } else {
                            cAvg = dstBitArray[iBPC] & 0xff;
                        }
                        gs.imageData[destIndex] = (byte) cAvg;
                    }
                }

                if (cs.bitsPerPixel == 24)
                    iBPC = iBPC + 3;
                else if (cs.bitsPerPixel == 32)
                    iBPC = iBPC + 4;
                else if (cs.bitsPerPixel == 4) {
                    if ((j & 1) == 1) iBPC++;
                } else if (cs.bitsPerPixel != 1) {
                    iBPC++;
                } else {
                    iPartPixels = (iPartPixels >> 1);
                    if (iPartPixels == 0) {
                        iBPC++;
                        iPartPixels = 128;
                    }
                }
                if (gs.bitDepth == 24)
                    destIndex = destIndex + 3;
                else
                    destIndex++;
            }
        }
        cs.width = iOrigSrcW;
        cs.height = iOrigSrcH;
        return (0);
    }

    static void updateClipBounds(GraphicsState gs) {
        if (gs.graphics == null) {
            gs.clipBounds = null;
        } else {
            gs.clipBounds = gs.graphics.getClipBounds();
            if (gs.clipBounds != null) {
                if (gs.clipBounds.x < 0)  gs.clipBounds.x = 0;
                if (gs.clipBounds.y < 0)  gs.clipBounds.y = 0;
            }
        }
    }

    static void saveClip(GraphicsState gs) {
        if (gs.graphics != null) {
            gs.savedClip = gs.graphics.getClip();
        }
    }

    /** Applies the current clipping path. */
    static final void applyClipPath(GraphicsState gs, int i) {
        if (isSvgOutput(gs)) {
            if (gs.svgClipPending != 0) {
                endPath(gs);
                gs.svgClipId = pdf_svg.addClipPath(gs.extStream, i);
            }
        } else {
            if (gs.extStream != null)
                return;
            gs.savedClip = gs.path;
            if (gs.savedClip != null) {
                gs.path.setWindingRule(i);
                gs.graphics.clip(gs.savedClip);
            } else {
                gs.graphics.setClip(null);
                gs.graphics.setClip(0, 0, gs.width, gs.height);
            }
            gs.clipRequested = 0;
        }
    }

    static final void resetClip(GraphicsState gs) {
        if (isSvgOutput(gs)) {
            pdf_svg.closeText(gs.extStream);
            int i = gs.svgClipId + 1;
            while (gs.extStream.getClip_id()[i] != 0)
                gs.extStream.getClip_id()[i++] = 0;
        } else {
            if (gs.extStream != null)
                return;
            // Clear the current clip
            if (gs.graphics != null) {
                gs.graphics.setClip(null);
                gs.graphics.setClip(0, 0, gs.width, gs.height);
                // Restore the saved clip
                if (gs.savedClip != null)
                    gs.graphics.setClip(gs.savedClip);
            }
        }
    }

    static final Font createFont(GraphicsState gs) {
        LOGFONT lFont = new LOGFONT();

        lFont.setLfOrientation(0);

        // Combine the text matrix with the CTM to find the text orientation
        double skewX = gs.textMatrixA * gs.ctmA + gs.textMatrixB * gs.ctmC;
        double shrY = gs.textMatrixA * gs.ctmB + gs.textMatrixB * gs.ctmD;
        double shrX = gs.textMatrixC * gs.ctmA + gs.textMatrixD * gs.ctmC;
        double skewY = gs.textMatrixC * gs.ctmB + gs.textMatrixD * gs.ctmD;

        gs.textAngle = 0;
        if (gs.fontSize < 0 && gs.rotation == 90)
            gs.fontSize *= -1;
        if (shrY != 0 || shrX != 0f) {
            if (skewX != 0 && !(skewX < 0.0001)) {
                if (shrY != 0)
                    gs.textAngle = (Math.atan(shrY / skewX) * 180 / (float) Math.PI);
                else
                    gs.textAngle = 0;
            } else if (shrY > shrX) gs.textAngle = 90f;
            else if (shrY == shrX && shrY > 0) gs.textAngle = 90f;
            else gs.textAngle = -90f;
        }

        if (gs.fontOrientation == 92) {
            gs.textAngle = 270f;
        }

        lFont.setLfEscapement((int) gs.textAngle);

        if (gs.fontWeight == 0 && J2C.pdfCompareTo(new String((byte[]) gs.fontKey).trim(), "SB3") == 0)
            gs.fontWeight = 700;

        switch (gs.fontWeight) {
            case 0: lFont.setLfWeight(TextAttribute.WEIGHT_REGULAR); break;
            case 100: lFont.setLfWeight(TextAttribute.WEIGHT_EXTRA_LIGHT); break;
            case 200: lFont.setLfWeight(TextAttribute.WEIGHT_EXTRA_LIGHT); break;
            case 300: lFont.setLfWeight(TextAttribute.WEIGHT_LIGHT); break;
            case 400: lFont.setLfWeight(TextAttribute.WEIGHT_REGULAR); break;
            case 500: lFont.setLfWeight(TextAttribute.WEIGHT_MEDIUM); break;
            case 600: lFont.setLfWeight(TextAttribute.WEIGHT_DEMIBOLD); break;
            case 700: lFont.setLfWeight(TextAttribute.WEIGHT_BOLD); break;
            case 900: lFont.setLfWeight(TextAttribute.WEIGHT_ULTRABOLD); break;
            default: lFont.setLfWeight(TextAttribute.WEIGHT_REGULAR); break;
        }

        lFont.setLfItalic(gs.fontItalic);
        lFont.setLfUnderline(0);
        lFont.setLfStrikeOut(0);
        lFont.setLfQuality((byte) 0);

        substituteFontName(gs, lFont.getLfFaceName());

        if (!PDFCommon.matchesAt(gs.fontName, 0, -1, "Courier")) {
            lFont.setLfPitchAndFamily("Courier New");
            gs.fontFlags &= 4;
        } else {
            lFont.setLfPitchAndFamily("Default");
        }

        if (gs.fontFlags != 0) {
            if ((gs.fontFlags & 1) != 0 && PDFCommon.matchesAt(gs.fontName, 0, -1, "Arial") && PDFCommon.matchesAt(gs.fontName, 0, -1, "Verdana") && PDFCommon.matchesAt(gs.fontName, 0, -1, "Georgia") && PDFCommon.matchesAt(gs.fontName, 0, -1, "Times")) {
                lFont.setLfPitchAndFamily("Monospaced");
            }
            if ((gs.fontFlags & 0x10000) != 0) {
                gs.enlargeSmallText = 0;
            }
            if ((gs.fontFlags & 4) != 0) {
                lFont.setLfPitchAndFamily("Default");
            }
        }

        double txs = 0;
        // The font size is treated as the vertical vector (0, size * textScale) and mapped through
        // the text matrix, then the CTM. Its length becomes the height. For example, size 12,
        // scale 1 and identity matrices give devY 12 and a height of 12.
        double tys = gs.fontSize * gs.textScale;

        // Now apply the text matrix
        double tmX = txs * gs.textMatrixA + tys * gs.textMatrixC;
        double tmY = txs * gs.textMatrixB + tys * gs.textMatrixD;

        // and then the CTM
        double devX = tmX * gs.ctmA + tmY * gs.ctmC;
        double devY = tmX * gs.ctmB + tmY * gs.ctmD;

        double tmp = (devX * devX + devY * devY);
        if ((int) devY < 0)
            tmp = -(Math.pow(tmp, 0.5));
        else
            tmp = (Math.pow(tmp, 0.5));

        double dSpcL = devX * gs.scaleX;
        double fontHt = tmp * gs.scaleY;

        // Set the actual Font Height in device coordinates
        gs.fontHeight = (int) fontHt;
        gs.textHeight = gs.fontHeight;

        // This is for Text Upside down
        if (((int) fontHt < 0) && gs.textAngle == 0f) {
            gs.textAngle = 180f;
            lFont.setLfEscapement(180.0f);
        }

        if (gs.enlargeSmallText == 1)
            if (gs.bitDepth != 1)
                if (gs.textAngle == 0)
                    if (((gs.fontHeight + ((int) (fontHt / 3))) * LIComcDiv) <= (gs.mask.height - 20))
                        if (gs.textRenderMode != 7) {
                            fontHt *= LIComcDiv;
                            gs.textEnlarged = 1;
                        } else
                            gs.textEnlarged = 0;
                    else
                        gs.textEnlarged = 0;
                else
                    gs.textEnlarged = 0;
            else
                gs.textEnlarged = 0;
        else
            gs.textEnlarged = 0;

        // Is this an ID Font
        if ((new String(gs.fontName).contains("AllAndNone")) || (new String(gs.fontName).contains("IDAutomation"))) {
            fontHt /= LIComcDiv;
            gs.textEnlarged = 0;
        }

        lFont.setLfWidth((float) 0);
        lFont.setLfHeight((int) fontHt);

        Hashtable<TextAttribute, Object> attributes = new Hashtable<TextAttribute, Object>();
        if (lFont.getLfHeight() < 0)
            attributes.put(TextAttribute.SIZE, new Float(-lFont.getLfHeight()));
        else
            attributes.put(TextAttribute.SIZE, new Float(lFont.getLfHeight()));
        if (lFont.getLfItalic() == 0 && lFont.getLfEscapement() == 0.0f)
            attributes.put(TextAttribute.POSTURE, TextAttribute.POSTURE_REGULAR);
        else if (lFont.getLfItalic() == 1 && ((lFont.getLfEscapement() == 0.0f)))
            attributes.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
        else
            attributes.put(TextAttribute.POSTURE, new Float(lFont.getLfEscapement()));

        attributes.put(TextAttribute.WEIGHT, lFont.getLfWeight());

        String sfn = new String(lFont.getLfFaceName()).trim();
        Font tFont = new Font(sfn, Font.PLAIN, lFont.getLfHeight());
        if (tFont.getFamily().equals("Dialog")) {
            String family = mapFontFamily(sfn);
            if (!sfn.isEmpty()) {
                tFont = new Font(family, Font.PLAIN, lFont.getLfHeight());
            }
        }

        if (lFont.getLfPitchAndFamily().equals("Default")) {
            if (lFont.getLfPitchAndFamily().compareTo(tFont.getFamily()) != 0)
                attributes.put(TextAttribute.FAMILY, tFont.getFamily());
            else
                attributes.put(TextAttribute.FAMILY, new String(lFont.getLfPitchAndFamily()));
        } else
            attributes.put(TextAttribute.FAMILY, new String(lFont.getLfPitchAndFamily()));

        attributes.put(TextAttribute.FONT, new String(lFont.getLfFaceName()));
        Font actFont1;
        actFont1 = new Font(attributes);
        if ((int) lFont.getLfEscapement() != 0) {
            int escapement = (int) (lFont.getLfEscapement());
            actFont1 = actFont1.deriveFont(AffineTransform.getRotateInstance(Math.PI * -escapement / 180f));
        } else
        if (gs.horizontalScaling != 100) {
            if (gs.horizontalScaling > 0) {
                actFont1 = actFont1.deriveFont(new AffineTransform(gs.horizontalScaling / 100f, 0f, 0f, 1f, 0f, 0f));
            } else
                actFont1 = actFont1.deriveFont(new AffineTransform((-gs.horizontalScaling / 100f), 0f, 0f, 1f, 0f, 0f));
        }
        gs.fontRenderContext = new FontRenderContext(AffineTransform.getRotateInstance(Math.PI * -lFont.getLfEscapement() / 180f), true, true);

        if (gs.outputMode == 2) {

            String fontName = PDFCommon.newStringNull(gs.fontName);
            int sz = (int) Math.round(tmp);
            boolean bold = (lFont.getLfWeight() == TextAttribute.WEIGHT_BOLD);
            boolean italic = lFont.getLfItalic() > 0;
            boolean underline = false;
            int angle = (int) gs.textAngle;
            if (gs.extStream.getFormat() != 102)
                docext.snbd_add_font(gs.extStream, fontName, sz, bold ? 1 : 0, italic ? 1 : 0, underline ? 1 : 0, angle);
        }

        FontMetrics fm = gs.mask.graphics.getFontMetrics(actFont1);
        gs.mask.descent = fm.getDescent();

        gs.textState.font = actFont1;

        if (gs.embeddedFont != null) {
            cacheGlyphs(gs, dSpcL, fontHt);
        } else
            gs.textState.glyphCache = null;
        return (actFont1);
    }

    private static String mapFontFamily(String tFontName) {
        if (tFontName.contains("SimSun")) {
            return "Noto Sans CJK TC";
        } else return "";
    }
	
	final static int substituteFontName(GraphicsState state, byte alias_name[]) {

		if (pdf.fontPath != null && state.aliasName == null && loadFontMapping(state, alias_name) >= 0) {
			return (0);
		}

		if (state.aliasName != null) {
			for (int c = 0; c < 32; c++) alias_name[c] = state.fontName[c];
			return (0);
		}
		if (state.fontName == null) {
			String def = "Arial";
			def.getBytes(0, def.length(), alias_name, 0);
			return (0);
		}
		byte temp[] = new byte[100];
		for (int c = 0; c < 99; c++) temp[c] = 0;
		temp[0] = state.fontName[0];
		int d = 1;
		for (int c = 1; c < J2C.pdfGetStringLen(state.fontName) && d < temp.length - 1; c++) {
			if (state.fontName[c] == 45/*dash*/) {
				temp[d++] = ' ';
			}
			else
				temp[d++] = state.fontName[c];
		}
		temp[d] = 0;

		if (!PDFCommon.matchesAt(state.fontName, 0, -1, "MetaPlus")) {
			String def = "Arial Narrow";
			def.getBytes(0, def.length(), alias_name, 0);
			alias_name[12] = 0;
			return (0);
		}

		for (int matchable_string = 0; matchable_string < J2C.pdfGetStringLen(state.fontName); matchable_string++) {
			if (!PDFCommon.matchesAt(state.fontName, matchable_string, -1, "Times")) {
				String def = "Times New Roman";
				def.getBytes(0, def.length(), alias_name, 0);
				alias_name[def.length()] = 0;
				return (0);
			}
			if (!PDFCommon.matchesAt(state.fontName, matchable_string, -1, "ArialMT")) {
				String def = "Arial Unicode MS";
				def.getBytes(0, def.length(), alias_name, 0);
				alias_name[def.length()] = 0;
				return (0);
			}
			if (!PDFCommon.matchesAt(state.fontName, matchable_string, -1, "Free3of9")) {
				state.textMode = 0;
				String def = "Free 3 of 9";
				def.getBytes(0, def.length(), alias_name, 0);
				alias_name[def.length()] = 0;
				return (0);
			}

			if (!PDFCommon.matchesAt(state.fontName, matchable_string, -1, "Symbol")) {
				String def = "Arial Unicode MS";
				def.getBytes(0, def.length(), alias_name, 0);
				alias_name[def.length()] = 0;
				return (0);
			}

			if (!PDFCommon.matchesAt(state.fontName, matchable_string, -1, "Wingdings")) {
				String def = "Wingdings";
				def.getBytes(0, def.length(), alias_name, 0);
				alias_name[def.length()] = 0;
				for (int c = 4; c < 1024; c++) {
					state.symbolMap.put(c, c + 0xf000);
				}
				return (0);
			}
			if (!PDFCommon.matchesAt(state.fontName, matchable_string, -1, "Wingdings2")) {
				String def = "Wingdings 2";
				def.getBytes(0, def.length(), alias_name, 0);
				alias_name[def.length()] = 0;
				for (int c = 4; c < 1024; c++) {
					state.symbolMap.put(c, c + 0xf000);
				}

				return (0);
			}
			if (!PDFCommon.matchesAt(state.fontName, matchable_string, -1, "Wingdings3")) {
				String def = "Wingdings 3";
				def.getBytes(0, def.length(), alias_name, 0);
				alias_name[def.length()] = 0;
				for (int c = 4; c < 1024; c++) {
					state.symbolMap.put(c, c + 0xf000);
				}
				return (0);
			}

			if (!PDFCommon.matchesAt(state.fontName, matchable_string, -1, "Helvetica") && state.fontType != 5) {
				String def = "Arial";
				def.getBytes(0, def.length(), alias_name, 0);
				alias_name[def.length()] = 0;
				return (0);
			}

		}
		for (int c = 0; c < 32; c++) alias_name[c] = temp[c];
		return (0);
	}

	/* attempts to load the correct font mapping for a font from file
		the file should be a plain text file with the format:
		fontname1,newfontname1
		fontname2,newfontname2
		[...]
		
		The return value is zero upon success and -1 if a matching
		name cannot be found.
	*/
	final static int loadFontMapping(GraphicsState state, byte map_to[]) {

		int stream_len = 0;
		int rc = 0;

		//----- opens the file ------------------------------------------      
		SnbdFileio stream = new SnbdFileio();

		String default_path = new String(pdf.fontPath);
		stream.OS_open(default_path + "/snbd_mappdf.fnt", 0);
		if (stream.getStat() < 0) {
			stream.OS_close();
			return (-1);
		}

		//----- creates a buffer ----------------------------------------

		stream_len = stream.filelength();
		byte buf[] = new byte[stream_len + 100];

		if (buf != null) {
			rc = stream.readFully(buf, 0, stream_len);
		}

		if (rc != stream_len) stream_len = 0;

		stream.OS_close();

		//----- searches for a matching name and maps it if found -----------

		int line_pos = 0;
		int i = 0;

		while (true) {
			if (buf[line_pos] == state.fontName[0]) {
				if (SnbdUtil.strncmp(buf, line_pos, state.fontName, 0) == 0) {
					// found, so "scroll" to the next comma
					// and copy the mapping to the new name
					while (buf[line_pos] != 44)
						line_pos++;

					line_pos++;
					i = 0;

					while (buf[line_pos] != 13 && buf[line_pos] != 10 && line_pos < stream_len) {
						map_to[i] = buf[line_pos];
						i++;
						line_pos++;
					}

					map_to[i] = 0;
					return (0);
				}
			}

			// -- didnt find it, get the next line

			while (buf[line_pos] != 13 &&
				buf[line_pos] != 10 &&
				line_pos < stream_len)
				line_pos++;

			while (buf[line_pos] == 13 ||
				(buf[line_pos] == 10 && line_pos < stream_len))
				line_pos++;

			if (line_pos >= stream_len - 5) return (-1);
		}
	}

	/* This method does what PDF calls "postmultiplication" of the passed
	   in matrix (ma, mb, mc, md, me, mf) with the Current Transformation
	   Matrix.
	 */
	final static void applyMatrixToState(
		GraphicsState state,
		double A1,
		double B1,
		double C1,
		double D1,
		double E1,
		double F1) {

		double a = state.ctmA;
		double b = state.ctmB;
		double c = state.ctmC;
		double d = state.ctmD;

		state.ctmA = A1 * a + B1 * c;
		state.ctmB = A1 * b + B1 * d;
		state.ctmC = C1 * a + D1 * c;
		state.ctmD = C1 * b + D1 * d;
		state.ctmE = E1 * a + F1 * c + state.ctmE;
		state.ctmF = E1 * b + F1 * d + state.ctmF;
	}

	final static void multiplyMatrix(PDF_MATRIX ctm, GraphicObject o) {

		double a = ctm.a;
		double b = ctm.b;
		double c = ctm.c;
		double d = ctm.d;

		ctm.a = o.matrixA * a + o.matrixB * c;
		ctm.b = o.matrixA * b + o.matrixB * d;
		ctm.c = o.matrixC * a + o.matrixD * c;
		ctm.d = o.matrixC * b + o.matrixD * d;
		ctm.e = o.matrixE * a + o.matrixF * c + ctm.e;
		ctm.f = o.matrixE * b + o.matrixF * d + ctm.f;
	}

	final static void multiplyMatrixArray(PDF_MATRIX pm, double m[]) {

		double a = pm.a;
		double b = pm.b;
		double c = pm.c;
		double d = pm.d;

		pm.a = m[0] * a + m[1] * c;
		pm.b = m[0] * b + m[1] * d;
		pm.c = m[2] * a + m[3] * c;
		pm.d = m[2] * b + m[3] * d;
		pm.e = m[4] * a + m[5] * c + pm.e;
		pm.f = m[4] * b + m[5] * d + pm.f;
	} /* MULTIPLY_ARRAY */

	/* sets the current color for painting fonts */
	final static void setFontColor(int r, int g, int b, GraphicsState state) {
		if (state.graphics != null) {
			Color c = new Color(r & 0xff, g & 0xff, b & 0xff);
			state.graphics.setColor(c);
		}
	}

	/*  This function handles PDF shadowed fonts. */
	final static void renderGlyphShadow(GraphicsState state, double height, int xs, int xsize, int ys, int ysize) {
		if (state.bgStream != null) {
			return;
		}

		xs = (xs < 0) ? -xs : xs;
		double xsize2 = (state.dib.rowCount > 0) ? state.dib.rowCount : -state.dib.rowCount;
		double dh = (height < 0.0) ? -height : height;

		int inc = (state.aliasName == null) ?
			(int) ((ysize << 8) / dh) :
			(defaultScale << 8);

		if (state.scalePercent > 0.0) {
			inc = (int) (inc / (state.scalePercent / 100.0));
		}

		byte imgbuffer[] = state.dib.pixels;
		byte outbuffer[] = state.imageData;
		int yOffset = ys - (int) state.fontHeight; // the buffer baseline is fontHeight rows below the glyph top

		int sizeofpixel = (state.bitDepth == 24) ? 3 : 1;
		int imagesize = (state.bitDepth == 24) ?
			SnbdUtil.size_for_long(state.width, 24) :
			state.width * sizeofpixel;

		int height2 = state.height;
		int rowwidth = 0;
		int rowwidth2 = imagesize;
		int clip_start = 0;
		int clip_end = height2;
		if (state.clipBounds != null) {
			rowwidth = state.clipBounds.x * sizeofpixel;
			rowwidth2 = min(imagesize, (state.clipBounds.x + state.clipBounds.width) * sizeofpixel);
			clip_start = state.clipBounds.y;
			clip_end = min(height2, state.clipBounds.y + state.clipBounds.height);
			if (clip_start < 0) clip_start = 0;
		}

		if (state.blurX != 0.0 || state.blurY != 0.0) {
			dh *= defaultScale;
		}
		try {
			for (int i2 = 0; i2 < xs + xsize2; i2++) {

				if (i2 + yOffset >= clip_start) {
					if (i2 + yOffset > clip_end) break;

					int pos = 2 + (((i2 * defaultScale) + 20) * (state.dib.rowBytes));
					int index = pos << 8;
					int index2 = index >> 8;
					int previndex = index2 - (state.dib.rowBytes);
					int nextindex = index2 + (state.dib.rowBytes);
					int destpos = (i2 + yOffset) * imagesize;
					int dest2 = destpos + (xsize * sizeofpixel) - (4608 / inc) * sizeofpixel;
					int t = 0;

					if (i2 + yOffset >= state.height) break;
					for (t = 0; t < (dh + 40.0); t++) {
						int i = imgbuffer[index2];
						if (i == 0) {
							/* super blurring -----------------------------------------------------*/
							i += imgbuffer[index2 - 1];
							i += imgbuffer[index2 + 1];
							i += imgbuffer[previndex - 1];
							i += imgbuffer[previndex];
							i += imgbuffer[previndex + 1];
							i += imgbuffer[nextindex - 1];
							i += imgbuffer[nextindex];
							i += imgbuffer[nextindex + 1];
							i /= 10;
						}
						else
							i = 9;

						if (dest2 - destpos >= rowwidth2) break;

						if (i != 0 && dest2 - destpos >= rowwidth) {
							if (state.bitDepth == 24) {
								outbuffer[dest2] = state.dib.blueRamp[i];
								outbuffer[dest2 + 1] = state.dib.greenRamp[i];
								outbuffer[dest2 + 2] = state.dib.redRamp[i];
							}
							else {
								/*  make the pixel gray */
								outbuffer[dest2] = (byte) (((state.dib.blueRamp[i] & 0xff)
									+ (state.dib.greenRamp[i] & 0xff)
									+ (state.dib.redRamp[i] & 0xff))
									/ 3);
							}
						}

						index += inc;
						index2 = index >> 8;
						previndex = index2 - (state.dib.rowBytes);
						nextindex = index2 + (state.dib.rowBytes);
						dest2 += 1 * sizeofpixel;
					}
				}
			}
		}
		catch (Throwable t) {
		}

		int i2 = (int) (xs + xsize2) * defaultScale;
		int col = (int) ((dh + 60.0) * inc);
		col >>= 8;

		try {
			for (int i3 = 0; i3 < i2 + 50; i3++) {
				int startpos = i3 * state.dib.rowBytes;

				for (int k = 0; k < col; k++) {
					imgbuffer[startpos++] = 0;
				}
			}
		}
		catch (Throwable t) {
		}
	}

	/* Color ramps for the glyph shadow. See renderGlyphShadow(). */
	final static void buildShadeRamps(GraphicsState state, int ir, int ig, int ib) {
		state.dib.redRamp[1] = (byte) (((255 - ir) * .75) + ir);
		state.dib.redRamp[2] = (byte) (((255 - ir) * .70) + ir);
		state.dib.redRamp[3] = (byte) (((255 - ir) * .65) + ir);
		state.dib.redRamp[4] = (byte) (((255 - ir) * .60) + ir);
		state.dib.redRamp[5] = (byte) (((255 - ir) * .55) + ir);
		state.dib.redRamp[6] = (byte) (((255 - ir) * .50) + ir);
		state.dib.redRamp[7] = (byte) (((255 - ir) * .45) + ir);
		state.dib.redRamp[8] = (byte) (((255 - ir) * .40) + ir);

		state.dib.greenRamp[1] = (byte) (((255 - ig) * .75) + ig);
		state.dib.greenRamp[2] = (byte) (((255 - ig) * .70) + ig);
		state.dib.greenRamp[3] = (byte) (((255 - ig) * .65) + ig);
		state.dib.greenRamp[4] = (byte) (((255 - ig) * .60) + ig);
		state.dib.greenRamp[5] = (byte) (((255 - ig) * .55) + ig);
		state.dib.greenRamp[6] = (byte) (((255 - ig) * .50) + ig);
		state.dib.greenRamp[7] = (byte) (((255 - ig) * .45) + ig);
		state.dib.greenRamp[8] = (byte) (((255 - ig) * .40) + ig);

		state.dib.blueRamp[1] = (byte) (((255 - ib) * .75) + ib);
		state.dib.blueRamp[2] = (byte) (((255 - ib) * .70) + ib);
		state.dib.blueRamp[3] = (byte) (((255 - ib) * .65) + ib);
		state.dib.blueRamp[4] = (byte) (((255 - ib) * .60) + ib);
		state.dib.blueRamp[5] = (byte) (((255 - ib) * .55) + ib);
		state.dib.blueRamp[6] = (byte) (((255 - ib) * .50) + ib);
		state.dib.blueRamp[7] = (byte) (((255 - ib) * .45) + ib);
		state.dib.blueRamp[8] = (byte) (((255 - ib) * .40) + ib);

		/*   use pen color for [9]  */
		state.dib.redRamp[9] = (byte) (ir);
		state.dib.greenRamp[9] = (byte) (ig);
		state.dib.blueRamp[9] = (byte) (ib);
	}

	static int paintImageObject(Snowbnd quanelix,
		java.awt.Graphics paint_buffer,
		int dis_xs,
		int dis_ys,
		int dis_xsize,
		int dis_ysize) {
		int res;
		quanelix.dis_xs = dis_xs;
		quanelix.dis_ys = dis_ys;
		quanelix.dis_xsize = dis_xsize;
		quanelix.dis_ysize = dis_ysize;

		if (dis_xsize < 0) {
			quanelix.IMG_flip_bitmapx();
			quanelix.dis_xsize = -dis_xsize;
		}

		if (dis_ysize < 0) {
			quanelix.IMG_flip_bitmapy();
			quanelix.dis_ysize = -dis_ysize;
		}

		try {
			res = quanelix.getDisplay().paint_image_object_band(paint_buffer, quanelix, 0, 0);
		}
		catch (Throwable e) {
			return (-38);
		}
		if (dis_xsize < 0) { /* flip it back */
			quanelix.IMG_flip_bitmapx();
		}

		if (dis_ysize < 0) {
			/* flip it back */
			quanelix.IMG_flip_bitmapy();
		}

		return (res);
	}
}
