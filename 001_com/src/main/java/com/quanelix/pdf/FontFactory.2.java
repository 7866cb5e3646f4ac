package com.quanelix.pdf;
import Snow.SNBD_EXTSTREAM;

import com.quanelix.j2common.J2C;
import com.quanelix.rastermaster.docext;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.RenderingHints;

/**
 * Static helpers on GraphicsState; the static fields are shared by every caller and every
 * GraphicsState.
 */
final class FontFactory {

    static int defaultScale = 2;
    static int baseline = 0;
    static int defaultAlpha = 100;
    static int defaultSize = 62;
    static FontInfo cachedFont = null;
    static byte[] pendingTextBuffer = null;
    static byte[] scratchBuffer = null;
    static byte[] scratchBuffer2 = null;

    static int bufferLimit = 7000;




    // Adds a rectangle to the current path; an unrotated one is snapped to device pixels.
    static final int drawRectPath(GraphicsState gs, double x1, double y1, double x2, double y2) {
        // Raster output, meaning an ext stream whose format is not 102, gets no path.
        if (FontFactory.isRasterOutput(gs)) {
            return 0;
        }
        boolean isSVG = FontFactory.isSvgOutput(gs);
        double[] pointsJ = gs.pointBuffer;
        // When both ctmA and ctmB are non-zero, the path is built in user space from x1,y1 with
        // x2,y2 as width and height, and no pixel snapping is done.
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
        FontFactory.startPathIfNeeded(gs);
        gs.pathStartX = x1;
        gs.pathStartY = y1;
        pointsJ[0] = x1;
        pointsJ[1] = y1;
        pointsJ[2] = x1 + x2;
        pointsJ[3] = y1 + y2;
        FontFactory.ctmPoint(gs, pointsJ, 4);
        // Rounding uses a 0.4 bias, so 10.55 snaps to 10 and 10.6 to 11; negative left and top
        // clamp to 0, and edges past the device clamp to its height or width.
        double l = pointsJ[0] < 0.0 ? 0.0 : (int)(pointsJ[0] + 0.4);
        double t = pointsJ[1] < 0.0 ? 0.0 : (pointsJ[1] > gs.deviceHeight ? gs.deviceHeight : (int)(pointsJ[1] + 0.4));
        double r2 = pointsJ[2] > gs.deviceWidth ? gs.deviceWidth : (int)(pointsJ[2] + 0.4);
        double b = pointsJ[3] > gs.deviceHeight ? gs.deviceHeight : (pointsJ[3] < 0.0 ? 0.0 : (int)(pointsJ[3] + 0.4));
        // A rectangle thinner than one device pixel is widened to one pixel so it still shows; l =
        // r2 = 37 gives r2 = 38.
        if ((int)l == (int)r2) {
            r2 = l + 1.0;
        }
        if ((int)t == (int)b) {
            b = t + 1.0;
        }
        if (b < 0.0) {
            b = 0.0;
        }
        // This runs after the widening, so the right edge always ends up below deviceWidth.
        if (r2 >= (double)gs.deviceWidth) {
            r2 = gs.deviceWidth - 1;
        }
        if (isSVG) {
            FontFactory.startPathIfNeeded(gs);
            pdf_svg.moveTo(gs.extStream, l, t);
            // With a non-zero rotation the same rectangle is traced in the other direction, down
            // first and then across.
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
        // Device units are divided by the device scale; 300 at scale 2 gives 150.
        return (float)(v / (double)gs.deviceScale);
    }

    static void setRgbColor(GraphicsState gs, int r, int g, int b) {
        // Components are masked to 0 through 255, so 256 becomes 0 and -1 becomes 255.
        gs.graphics.setColor(new Color(r & 0xFF, g & 0xFF, b & 0xFF));
    }

    static void addColorToStream(SNBD_EXTSTREAM s, int r, int g, int b) {
        docext.snbd_add_color(s, r, g, b);
    }

    static void applyFont(GraphicsState gs) {
        int index = 0;
        int pixelSize = (int)(gs.zoom * gs.fontSize * gs.textScale);
        if (gs.fontState.font != null) {
            gs.graphics.setFont(gs.fontState.font);
        }
        if (gs.fontState.font != null) {
            gs.textLayer.graphics.setFont(gs.fontState.font);
        }
    }

    static void emptyHook(GraphicsState gs) {
    }

    public static TYPE1_FONT newType1Font() {
        return new TYPE1_FONT();
    }

    static void setAntialiasing(GraphicsState gs, boolean aa) {
        if (gs.extStream == null) {
            // Antialiasing is on only when requested, outputMode is not 1 and there is no soft
            // mask; nothing changes while an ext stream is present.
            gs.graphics.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, aa && gs.outputMode != 1 && gs.softMask == null ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF));
        }
    }

    static final void applyQuietly(GraphicsState gs, ContentStream reader) {
        try {
            FontFactory.drawImage(gs, reader);
        }
        catch (Exception excep) {
            return;
        }
    }

    static final int loadFont(GraphicsState gs) {
        try {
            // If createFont throws, the assignment is skipped and the previous font stays in
            // place.
            gs.fontState.font = FontFactory.createFont(gs);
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
            // A glyph that throws counts as zero width.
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
            // Rule 3 is SRC_OVER, so alpha blends new drawing over what is already there.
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
        // Only the vertical position is tested; with deviceHeight 1000 and deviceScale 2, deviceY
        // must lie strictly between 0 and 502.
        double deviceY = gs.ctmD * gs.currentY + gs.ctmF;
        double limit = 2.0 + gs.deviceHeight / gs.deviceScale;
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
        // The 50-byte name buffer is allocated once and reused afterwards.
        if (gs.nameBuffer == null) {
            gs.nameBuffer = new byte[50];
        }
        // The matrix is reset before the ctm fields are overwritten below.
        FontFactory.resetMatrix(gs);
        gs.ctmA = scale;
        gs.ctmB = 0.0;
        gs.ctmC = 0.0;
        gs.ctmD = scale;
        gs.ctmE = 0.0;
        gs.ctmF = 0.0;
        // A rotation of 90 maps (x, y) to (scale*y + pageOffsetX, -scale*x + pageOffsetY); the
        // other angles follow the same pattern.
        if (gs.rotation == 90 || gs.rotation == -270) {
            gs.ctmA = 0.0;
            gs.ctmB = -scale;
            gs.ctmC = scale;
            gs.ctmD = 0.0;
            gs.ctmE = gs.pageOffsetX;
            gs.ctmF = gs.pageOffsetY;
        } else if (gs.rotation == -90 || gs.rotation == 270) {
            gs.ctmA = 0.0;
            gs.ctmB = scale;
            gs.ctmC = -scale;
            gs.ctmD = 0.0;
            gs.ctmE = gs.pageOffsetX;
            gs.ctmF = gs.pageOffsetY;
        } else if (gs.rotation == 180 || gs.rotation == -180) {
            gs.ctmA = -scale;
            gs.ctmB = 0.0;
            gs.ctmC = 0.0;
            gs.ctmD = -scale;
            gs.ctmE = gs.pageOffsetX;
            gs.ctmF = gs.pageOffsetY;
        }
        gs.charSpacing = 0.0;
        gs.wordSpacing = 0.0;
        gs.leading = 0.0;
        gs.lineWidth = 1.0;
        gs.horizontalScaling = 100.0;
        gs.textRise = 0.0;
        gs.textRenderMode = 0;
        gs.pathPointCount = 0;
        gs.subpathCount = 0;
        gs.clipPending = 0;
        gs.clipShape = null;
        gs.path = null;
        gs.fillAlpha = 1.0;
        gs.strokeAlpha = 1.0;
        gs.blendMode = 0;
        gs.overprintMode = 0;
    }

    static void syncColor(GraphicsState gs) {
        // A color record is written only when the stroke color differs from the last one written,
        // so repeats are not duplicated.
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
        // Codes are two bytes long when fontEncodingType is 2 and one byte otherwise.
        int bytesLeft = gs.fontEncodingType == 2 ? 2 : 1;
        int count = 0;
        int code = 0;
        int ch = 0;
        gs.tokenStart = -1;
        if (gs.stringMode == 0) {
            gs.parsePos = PDFCommon.skipWhitespace(strBuf, -1, gs.parsePos);
            if (strBuf[gs.parsePos] == 93) {
                gs.stringMode = 0;
                return -1;
            }
            if (strBuf[gs.parsePos] == 91) {
                ++gs.parsePos;
                gs.parsePos = PDFCommon.skipWhitespace(strBuf, -1, gs.parsePos);
            }
            if (strBuf[gs.parsePos] == 60) {
                gs.stringMode = 2;
            } else {
                if (strBuf[gs.parsePos] != 40) {
                    // A number between strings is left unread and ends this call with -1.
                    if (strBuf[gs.parsePos] == 45 || PDFCommon.isDigit(strBuf[gs.parsePos])) {
                        return -1;
                    }
                    if (strBuf[gs.parsePos] == 62) {
                        ++gs.parsePos;
                    }
                    gs.stringMode = 0;
                    // The -3 result is reported only when the byte just passed was '>'.
                    if (strBuf[gs.parsePos - 1] == 62) {
                        return -3;
                    }
                    return -1;
                }
                gs.stringMode = 1;
            }
            ++gs.parsePos;
        }
        if (gs.stringMode == 2) {
            int n = 999999;
            int bytesRead = 0;
            byte[] token = gs.hexBytes;
            gs.hexBytes[1] = 0;
            token[0] = 0;
            gs.hexPos[0] = gs.parsePos;
            gs.tokenStart = gs.parsePos;
            // The decoded bytes form a big-endian code, so "<0102>" with two bytes per code gives
            // 258.
            bytesRead = PDFCommon.decodeAsciiHex(strBuf, n, gs.parsePos, gs.hexBytes, 5, 0, bytesLeft, gs.hexPos);
            gs.parsePos = gs.hexPos[0];
            // The token length counts hex digits, which is two per byte.
            gs.tokenLength = bytesRead * 2;
            if (bytesRead > 1) {
                return (gs.hexBytes[0] & 0xFF) << 8 | gs.hexBytes[1] & 0xFF;
            }
            if (bytesRead > 0) {
                return gs.hexBytes[0] & 0xFF;
            }
            // When no hex byte is left, a closing '>' or a following '[' is consumed and the
            // parser goes back to between-strings mode.
            gs.parsePos = PDFCommon.skipWhitespace(strBuf, -1, gs.parsePos);
            if (strBuf[gs.parsePos] == 62 || strBuf[gs.parsePos] == 91) {
                ++gs.parsePos;
                gs.stringMode = 0;
            }
            return -1;
        }
        // In a literal string, balanced parentheses are counted in parenDepth; only an unmatched
        // ')' ends the string.
        while (state == -1) {
            if (strBuf[gs.parsePos] == 40) {
                ++gs.parenDepth;
            }
            if (strBuf[gs.parsePos] == 41) {
                if (gs.parenDepth > 0) {
                    --gs.parenDepth;
                } else if (gs.parenDepth == 0) {
                    ++gs.parsePos;
                    gs.stringMode = 0;
                    gs.tokenStart = gs.parsePos;
                    // A partial multi-byte code read before the closing ')' is still returned.
                    if (count > 0) {
                        gs.tokenLength = gs.parsePos - gs.tokenStart;
                        gs.tokenStart = gs.parsePos;
                        return code;
                    }
                    return -1;
                }
            }
            if (strBuf[gs.parsePos] != 92) {
                if (gs.tokenStart < 0) {
                    gs.tokenStart = gs.parsePos;
                }
                ch = strBuf[gs.parsePos++] & 0xFF;
                // A CR or LF inside a literal string is dropped, except at buffer position 0,
                // after a NUL byte, or just before the closing ')'.
                if (!(ch != 10 && ch != 13 || gs.parsePos <= 1 || strBuf[gs.parsePos - 2] == 0 || strBuf[gs.parsePos] == 41)) {
                    continue;
                }
                // Only the previous low byte is kept, so at most two bytes combine into one code;
                // for example 0x81 followed by 0x40 gives 0x8140.
                code = (code & 0xFF) << 8 | ch;
                --bytesLeft;
                ++count;
                if (bytesLeft != 0) continue;
                gs.tokenLength = gs.parsePos - gs.tokenStart;
                return code;
            }
            // backslash escape sequence
            if (gs.tokenStart < 0) {
                gs.tokenStart = gs.parsePos;
            }
            int digits = 0;
            ++gs.parsePos;
            if ((digits = PDFCommon.digitRunLength(strBuf, -1, gs.parsePos)) > 0) {
                ch = PDFCommon.parseOctalByte(strBuf, -1, gs.parsePos, digits) & 0xFF;
                // The position moves to the last octal digit; the shared increment below steps
                // past it.
                gs.parsePos += digits - 1;
            } else if (strBuf[gs.parsePos] == 110) {
                ch = 10;
            } else if (strBuf[gs.parsePos] == 116) {
                ch = 9;
            } else if (strBuf[gs.parsePos] == 98) {
                ch = 8;
            } else if (strBuf[gs.parsePos] == 102) {
                ch = 12;
            } else if (strBuf[gs.parsePos] == 114) {
                ch = 13;
            } else if (strBuf[gs.parsePos] == 40) {
                ch = 40;
            } else if (strBuf[gs.parsePos] == 41) {
                ch = 41;
            } else if (strBuf[gs.parsePos] == 92) {
                ch = 92;
            } else {
                // A backslash before an end of line is a line continuation and adds no byte.
                if (strBuf[gs.parsePos] == 13 || strBuf[gs.parsePos] == 10) {
                    ++gs.parsePos;
                    continue;
                }
                if (strBuf[gs.parsePos] == 13 && strBuf[gs.parsePos + 1] == 10) {
                    gs.parsePos += 2;
                    continue;
                }
                // An unknown escape yields the escaped character itself.
                ch = strBuf[gs.parsePos] & 0xFF;
            }
            ++gs.parsePos;
            code = (code & 0xFF) << 8 | ch;
            --bytesLeft;
            ++count;
            if (bytesLeft != 0) continue;
            gs.tokenLength = gs.parsePos - gs.tokenStart;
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
        float width = FontFactory.scaleToUser(gs, pointsJ[0] - gs.textX);
        float x = FontFactory.scaleToUser(gs, gs.textX);
        float height = FontFactory.scaleToUser(gs, gs.textHeight);
        float y = FontFactory.scaleToUser(gs, gs.textY);
        // Both extents come out negative when the text runs backwards; they are flipped, and y
        // moves by the height to keep the same box.
        if (width < 0.0f && height < 0.0f) {
            height = -height;
            width = -width;
            y += height;
        }
        // A width under one user unit means the run is vertical, so the width and height are
        // swapped and the height is taken from the y extent.
        if (1.0f > width) {
            width = height;
            height = FontFactory.scaleToUser(gs, Math.abs(pointsJ[1] - gs.textY));
        }
        if (gs.extStream.getFormat() != 102) {
            // Each character takes two bytes, so the width is shared equally; a width of 30 with
            // len 6 gives 3 characters with an xStep of 10.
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
        // The buffer is reset even when nothing was emitted, which happens for format 102.
        gs.textLength = 0;
    }

    // Appends a character code as UTF-16LE, expanding ligature glyphs into their letters.
    static void writeLigature(GraphicsState gs, int code) {
        if (gs.glyphNames != null && code < gs.glyphNames.length) {
            String name = gs.glyphNames[code];
            if (name != null && name.indexOf(102) == 0) {
                if (0 == J2C.pdfCompareTo(name, "fi") || 0 == J2C.pdfCompareTo(name, "f_i")) {
                    // Named ligatures map to the Unicode presentation forms U+FB01 through U+FB05,
                    // which the switch below expands into their letters.
                    code = 64257;
                } else if (0 == J2C.pdfCompareTo(name, "fl") || 0 == J2C.pdfCompareTo(name, "f_l")) {
                    code = 64258;
                } else if (0 == J2C.pdfCompareTo(name, "ffi") || 0 == J2C.pdfCompareTo(name, "f_f_i")) {
                    code = 64259;
                } else if (0 == J2C.pdfCompareTo(name, "ffl") || 0 == J2C.pdfCompareTo(name, "f_f_l")) {
                    code = 64260;
                } else if (0 == J2C.pdfCompareTo(name, "ff") || 0 == J2C.pdfCompareTo(name, "f_f")) {
                    // A glyph named "ff" is written directly as two f letters.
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
        // textBytes must have room for up to six more bytes; nothing here checks its length.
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
                // A code above 255 is written low byte first, and bits above 16 are dropped;
                // 0x20AC is written as AC 20.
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
        // With flag 0x80 set, codes are shifted down by 31 before the lookup, so 40 reads entry 9;
        // a null table gives defaultWidth.
        if ((gs.fontFlags & 0x80) == 128) {
            ch -= 31;
        }
        return gs.widthTable == null ? gs.defaultWidth : gs.widthTable.widthOf(ch);
    }

    static final boolean parseTextArray(GraphicsState gs, byte[] strBuf) {
        int code = 0;
        // Only charsetCode 90 and above is parsed; otherwise false is returned and parsePos is
        // left untouched.
        boolean multiByte = gs.charsetCode >= 90;
        if (!multiByte) {
            return false;
        }
        gs.parsePos = 0;
        while (strBuf[gs.parsePos] != 93 && code > -1) {
            while ((code = FontFactory.nextToken(gs, strBuf)) > -1) {
                int lowCode = code & 0xFFFF;
                if (gs.fontEncodingType == 3 && gs.codeMap.lookup(lowCode) == -1) {
                    // In encoding type 3, a code missing from codeMap is treated as a lead byte
                    // and joined with the next one; a -1 from that second read makes the whole
                    // code -1 and ends the loop.
                    code = lowCode << 8 & 0xFF00 | FontFactory.nextToken(gs, strBuf);
                    // Joined codes from 33128 through 33132 switch charsetCode to 92 and rebuild
                    // the font; any other joined code drops charsetCode to 1, so later calls
                    // return false at once.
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

    static final void flushPendingDraw(GraphicsState gs) {
        if (gs.graphics != null) {
            // Render modes 0, 2 and 4 paint with the fill color; every other mode uses the stroke
            // color.
            if (gs.textRenderMode != 0 && gs.textRenderMode != 2 && gs.textRenderMode != 4) {
                FontFactory.setRgbColor(gs, gs.strokeRed, gs.strokeGreen, gs.strokeBlue);
                FontFactory.buildShadeRamps(gs, gs.strokeRed, gs.strokeGreen, gs.strokeBlue);
                // This branch reads gs.extStream, so it must be non-null whenever bit 2 of
                // outputFlags is set.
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
}
