package com.quanelix.pdf;
import Snow.Snowbnd;

import com.quanelix.j2common.J2C;
import com.quanelix.rastermaster.LOGFONT;
import com.quanelix.rastermaster.SnbdUtil;
import com.quanelix.rastermaster.docext;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

/**
 * Builds the AWT {@link Font} objects used by text operations, fills in the
 * font fields of the current render state, and contains bitmap and clip helpers.
 */
final class FontFactory {

    // Factor by which small text is enlarged before it is rendered
    static int LIComcDiv = 2;

    static int fontSwitch = 0;

    static int defaultAlpha = 100;

    static int defaultFontSize = 62;

    static byte[] rowBuffer = null;

    static int bufferSize = 7000;

    // ---- Bitmap rendering ----------------------------------------------------

    static final int drawBitmapRows(int destX, int destY, int destW, int destH,
                                     GraphicsState gs, Snowbnd dest, ContentStream cs) {
        int   cRed = 0, cGreen = 0, cBlue = 0;
        int   iScaleDiv = 0;
        int   iOrigSrcW = cs.width, iOrigSrcH = cs.height;
        boolean bClip;
        // When ctmA or ctmB is zero, pixels go straight into the raster inside clipBounds.
        // Otherwise each pixel is plotted through plotPixel against the graphics clip.
        if (gs.ctmA == 0.0 || gs.ctmB == 0.0) {
            bClip = false;
        } else {
            bClip = true;
            // The required width is twice the scaled ctmA plus the scaled ctmC, taken as positive.
            // The bitmap is doubled once; if it is still narrower, iScaleDiv is the rounded ratio.
            // For example, width 100 and iNewSize 450 give width 200 and iScaleDiv (450 + 100) /
            // 200 = 2.
            int iNewSize = (int) ((gs.ctmA * gs.scaleX) * 2.0 + (gs.ctmC * gs.scaleX));
            if (iNewSize < 0) iNewSize *= -1;
            if (cs.width < iNewSize) {
                cs.width *= 2;
                cs.height *= 2;
                dest.IMG_resize_bitmap(cs.width, cs.height);
                if (cs.width < iNewSize)
                    iScaleDiv = (iNewSize + (cs.width / 2)) / cs.width;
            }
            // In plotted mode the destination covers the whole working bitmap, starting at row 0.
            destW = cs.width;
            destH = cs.height;
            destY = 0;
        }
        int      i;
        int      x, iBPC, j;
        int      iDestLineByte, iRowOffset;
        int      iPartPixels, ii, iii, iiii;
        byte[]   value = cs.image.data;

        if (dest.getBitsPerPixel() != cs.bitsPerPixel)
            cs.bitsPerPixel = dest.getBitsPerPixel();

        // Decode the mask image into its own bitmap
        Snowbnd jbigMask;
        if (cs.image.format == 2) {
            jbigMask = new Snowbnd();
            decodeImage(cs.image, jbigMask);
        } else {
            jbigMask = new Snowbnd();
            if (cs.decodeParms != null)
                jbigMask.set_mjics(cs.decodeParms.globals);
            jbigMask.IMG_decompress_bitmap(new DataInputStream(new java.io.ByteArrayInputStream(cs.image.data)), 0);
            jbigMask.set_mjics(null);
        }

        int decodeParam = cs.image.invert;

        // A reversed decode array flips the mask polarity
        if (cs.image.decodeReversed == 1)
            decodeParam ^= 1;

        if (cs.rotation != 0 && cs.rotation != 180)
            jbigMask.IMG_rotate_bitmap(cs.rotation * 100);

        cs.image.width = jbigMask.getWidth();
        cs.image.height = jbigMask.getHeight();

        // Row stride uses 24 bits per pixel for 24-bit targets and 8 bits for all others.
        if (gs.bitsPerPixel == 24)
            iDestLineByte = SnbdUtil.size_for_long(gs.width, gs.bitsPerPixel);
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
        // A zero height still processes one row.
        if (destH == 0)
            destH = 1;
        if (!bClip) {
            dest.IMG_resize_bitmap(destW, destH);
        }
        // The mask is sized to the destination so that bit j lines up with column j.
        jbigMask.IMG_resize_bitmap(destW, destH);

        byte[] dstBitArray = new byte[dest.getDis_rast_size() + 20];
        byte[] srcBitArray = new byte[jbigMask.getDis_rast_size()];

        iii = 0;
        // Rows above the page are skipped by starting at -destY. Nothing is drawn when destY +
        // gs.height is at or below 0.
        if (destY < 0) {
            if ((destY + gs.height) <= 0) {
                return (0);
            }
            iii = -destY;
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
            // Outside plotted mode, rows above clipBounds are skipped and destH is trimmed to the
            // clip's bottom edge.
            if (destY < gs.clipBounds.y) {
                if (destY >= 0) {
                    iii   += (gs.clipBounds.y - destY);
                    destY  = gs.clipBounds.y;
                } else {
                    iii += gs.clipBounds.y;
                    destY = -iii;
                }
            }
            if ((destY + destH) > (gs.clipBounds.y + gs.clipBounds.height))
                destH = ((gs.clipBounds.y + gs.clipBounds.height) - destY);
            if ((destY + destH) < gs.clipBounds.y)
                destH = 0;
            if ((destX + destW) < gs.clipBounds.x)
                destW = 0;
        }
        for (i = iii; (i < destH) && (((destY + i) < gs.height) || (bClip)); i++) {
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
            ii            = 0; // SrcX
            if (x < 0) {
                if ((x + gs.width) <= 0) {
                    return (0);
                }
                ii += -x; //just copy the part which is within the DestRect
            }
            if (!bClip) {
                if (x < gs.clipBounds.x) {
                    if (x >= 0) {
                        ii += (gs.clipBounds.x - x);
                        x   = gs.clipBounds.x;
                    } else {
                        ii += gs.clipBounds.x;
                        x   = gs.clipBounds.x;
                    }
                }
                // This trim changes destW for all later rows too.
                if ((x + destW) > (gs.clipBounds.x + gs.clipBounds.width))
                    destW = ((gs.clipBounds.x + gs.clipBounds.width) - x);
            }
            if (gs.bitsPerPixel == 24)
                iiii = iRowOffset + (x * 3);
            else
                iiii = (iRowOffset) + x;
            if (cs.bitsPerPixel == 24)
                iBPC = (ii * 3);
            else
                iBPC = ii;
            // Mask bits are read most significant bit first, and a pixel is copied only when its
            // bit is 0. For example, column 10 reads byte 1 at index 2, mask 0x20. Columns past
            // the end of the mask row read as 0, so they are copied.
            for (j = ii; (j < destW) && (x < gs.width); j++) {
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
                    if (gs.bitsPerPixel == 24) {
                        if (cs.bitsPerPixel == 24) {
                            // 24-bit rows are stored blue, green, red, and are written back in the
                            // same order.
                            cBlue  = dstBitArray[iBPC];
                            cGreen = dstBitArray[iBPC + 1];
                            cRed   = dstBitArray[iBPC + 2];
                        } else if (gs.bitsPerPixel == 32) {
                            int cyan = (dstBitArray[iBPC] & 0xff);
                            int magen = (dstBitArray[iBPC + 1] & 0xff);
                            int yell = (dstBitArray[iBPC + 2] & 0xff);
                            int blac = (dstBitArray[iBPC + 3] & 0xff);
                            cRed = 255 - (cyan + blac); if (cRed < 0) cRed = 0;
                            cGreen = 255 - (magen + blac); if (cGreen < 0) cGreen = 0;
                            cBlue = 255 - (yell + blac); if (cBlue < 0) cBlue = 0;
                        } else if (cs.bitsPerPixel == 4) {
                            int nStby;
                            // 4-bit sources hold two pixels per byte, with the high nibble for
                            // even columns. iBPC advances after each odd column.
                            if ((j & 1) == 0)
                                nStby = ((dstBitArray[iBPC] >> 4) & 0x0f);
                            else
                                nStby = (dstBitArray[iBPC] & 0x0f);
                            cBlue  = dest.dis_dib.pRgb[nStby].rgbBlue;
                            cGreen = dest.dis_dib.pRgb[nStby].rgbGreen;
                            cRed   = dest.dis_dib.pRgb[nStby].rgbRed;
                        } else if (cs.bitsPerPixel != 1) {
                            cBlue  = dest.dis_dib.pRgb[dstBitArray[iBPC] & 0xff].rgbBlue;
                            cGreen = dest.dis_dib.pRgb[dstBitArray[iBPC] & 0xff].rgbGreen;
                            cRed   = dest.dis_dib.pRgb[dstBitArray[iBPC] & 0xff].rgbRed;
                        } else if ((cs.bitsPerPixel == 1)) {
                            // 1-bit sources walk iPartPixels down from 0x80 and move to the next
                            // byte after eight pixels.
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
                            gs.raster[iiii]     = (byte) cBlue;
                            gs.raster[iiii + 1] = (byte) cGreen;
                            gs.raster[iiii + 2] = (byte) cRed;
                        } else {
                            // Rows are plotted bottom-up, so row i lands at cs.height - i - 1.
                            plotPixel(gs, cs, j, cs.height - i - 1, cRed, cGreen, cBlue, iDestLineByte, clip, iScaleDiv);
                        }
                    } else {
                        int cAvg;
                        if (cs.bitsPerPixel == 24) {
                            // Grey targets take the mean of the three channels, for example (30 +
                            // 60 + 90) / 3 = 60.
                            cAvg = ((int) (dstBitArray[iBPC] & 0xff) + (int) (dstBitArray[iBPC + 1] & 0xff) + (int) (dstBitArray[iBPC + 2] & 0xff)) / 3;
                        } else {
                            cAvg = (int) (dstBitArray[iBPC] & 0xff);
                        }
                        gs.raster[iiii] = (byte) cAvg;
                    }
                }

                if (cs.bitsPerPixel == 24)
                    iBPC = iBPC + 3;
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
                if (gs.bitsPerPixel == 24)
                    iiii = iiii + 3;
                else
                    iiii++;
            }
        }
        // Undoes the doubling above so the content stream keeps its original size.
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
                // Only a negative origin is clamped; width and height are kept as they are.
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
                clearPendingState(gs);
                gs.svgClipId = pdf_svg.addClipPath(gs.extStream, i);
            }
        } else {
            // When an external stream is set outside SVG output, the Graphics clip is left
            // unchanged.
            if (gs.extStream != null)
                return;
            // resetClip reinstates savedClip after clearing, so this path stays active until then.
            gs.savedClip = gs.clipPath;
            if (gs.savedClip != null) {
                gs.clipPath.setWindingRule(i);
                gs.graphics.clip(gs.savedClip);
            } else {
                gs.graphics.setClip(null);
                // Clearing first and then setting the page rectangle leaves a clip that covers the
                // whole page.
                gs.graphics.setClip(0, 0, gs.width, gs.height);
            }
            gs.clipRequested = 0;
        }
    }

    static final void resetClip(GraphicsState gs) {
        if (isSvgOutput(gs)) {
            pdf_svg.closeClip(gs.extStream);
            int i = gs.svgClipId + 1;
            // Clears clip ids after this one up to the first zero entry, so the array must hold a
            // zero after the last used id.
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
        // A negative size at 90 degrees rotation is made positive before the height is computed.
        if (gs.fontSize < 0 && gs.rotation == 90)
            gs.fontSize *= -1;
        if (shrY != 0 || shrX != 0f) {
            // The arctangent form is used only when skewX is at least 0.0001. Smaller or negative
            // values fall through to the fixed 90 or -90 angles.
            if (skewX != 0 && !(skewX < 0.0001)) {
                if (shrY != 0)
                    gs.textAngle = (Math.atan(shrY / skewX) * 180 / (float) Math.PI);
                else
                    gs.textAngle = 0;
            } else if (shrY > shrX) gs.textAngle = 90f;
            else if (shrY == shrX && shrY > 0) gs.textAngle = 90f;
            else gs.textAngle = -90f;
        }

        // Orientation 92 overrides any computed angle with 270.
        if (gs.fontOrientation == 92) {
            gs.textAngle = 270f;
        }

        lFont.setLfEscapement((int) gs.textAngle);

        // An SB3 font resource with no weight is rendered bold.
        if (gs.fontWeight == 0 && J2C.pdfCompareTo(new String(gs.fontResourceName).trim(), "SB3") == 0)
            gs.fontWeight = 700;

        // Weights not listed, such as 800, fall back to regular.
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
            // Clears every flag except bit 4, so only the test for 4 below can still apply.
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
        // The font size is treated as the vertical vector (0, size * fontScale) and mapped through
        // the text matrix, then the CTM. Its length becomes the height. For example, size 12,
        // scale 1 and identity matrices give devY 12 and a height of 12.
        double tys = gs.fontSize * gs.fontScale;

        // Now apply the text matrix
        double tmX = txs * gs.textMatrixA + tys * gs.textMatrixC;
        double tmY = txs * gs.textMatrixB + tys * gs.textMatrixD;

        // and then the CTM
        double devX = tmX * gs.ctmA + tmY * gs.ctmC;
        double devY = tmX * gs.ctmB + tmY * gs.ctmD;

        double tmp = (devX * devX + devY * devY);
        // The sign comes from devY truncated to int, so a devY between -1 and 0 still gives a
        // positive height.
        if ((int) devY < 0)
            tmp = -(Math.pow(tmp, 0.5));
        else
            tmp = (Math.pow(tmp, 0.5));

        double dSpcL = devX * gs.scaleX;
        double fontHt = tmp * gs.scaleY;

        // Set the actual Font Height in device coordinates
        gs.fontHeight = (int) fontHt;

        // This is for Text Upside down
        if (((int) fontHt < 0) && gs.textAngle == 0f) {
            gs.textAngle = 180f;
            lFont.setLfEscapement(180.0f);
        }

        // Small text is drawn at LIComcDiv times its height only when all of these hold:
        // enlargeSmallText is 1, the target is not 1 bit deep, the angle is 0, render mode is not
        // 7, and the enlarged height plus a third still fits 20 pixels inside the text buffer. For
        // example, fontHeight 12 gives (12 + 4) * 2 = 32, so the buffer must be at least 52 high.
        // Every other path clears textEnlarged.
        if (gs.enlargeSmallText == 1)
            if (gs.bitsPerPixel != 1)
                if (gs.textAngle == 0)
                    if (((gs.fontHeight + ((int) (fontHt / 3))) * LIComcDiv) <= (gs.textBuffer.height - 20))
                        if (gs.renderMode != 7) {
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
        // TextAttribute.SIZE takes the magnitude; the sign stays in lfHeight.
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
        Font tFont = new Font(sfn, Font.PLAIN, (int) lFont.getLfHeight());
        // AWT reports the "Dialog" family when the requested name is not installed, so a mapped
        // family is tried instead.
        if (tFont.getFamily().equals("Dialog")) {
            String family = mapFontFamily(sfn);
            if (!sfn.isEmpty()) {
                tFont = new Font(family, Font.PLAIN, (int) lFont.getLfHeight());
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
        // Rotated text gets no horizontal scaling. Scaling uses the absolute percentage, so -50
        // gives 0.5. The angle is negated for AWT, whose y axis points down.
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
        // The render context carries the same rotation and turns on anti-aliasing and fractional
        // metrics.
        gs.fontRenderContext = new FontRenderContext(AffineTransform.getRotateInstance(Math.PI * -lFont.getLfEscapement() / 180f), true, true);

        if (gs.outputMode == 2) {

            String fontName = PDFCommon.newStringNull(gs.fontName);
            // The exported size is the rounded device height before scaleY and before any
            // enlargement. Format 102 gets no font entry.
            int sz = (int) Math.round(tmp);
            boolean bold = (lFont.getLfWeight() == TextAttribute.WEIGHT_BOLD);
            boolean italic = lFont.getLfItalic() > 0;
            boolean underline = false;
            int angle = (int) gs.textAngle;
            if (gs.extStream.getFormat() != 102)
                docext.snbd_add_font(gs.extStream, fontName, sz, bold ? 1 : 0, italic ? 1 : 0, underline ? 1 : 0, angle);
        }

        // Descent is measured on the final font so the text buffer uses the same metrics.
        FontMetrics fm = gs.textBuffer.graphics.getFontMetrics(actFont1);
        gs.textBuffer.descent = fm.getDescent();

        gs.textState.font = actFont1;

        // Without a font program the glyph cache is cleared, so glyphs from the previous font are
        // not reused.
        if (gs.fontProgram != null) {
            cacheGlyphs(gs, dSpcL, fontHt);
        } else
            gs.glyphCache = null;
        return (actFont1);
    }

    private static String mapFontFamily(String tFontName) {
        if (tFontName.contains("SimSun")) {
            return "Noto Sans CJK TC";
        } else return "";
    }

}
