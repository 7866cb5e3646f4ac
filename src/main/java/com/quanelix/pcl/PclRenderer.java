package com.quanelix.pcl;

import Snow.Dib;
import Snow.IMG_POINT;
import Snow.Rgbquad;
import Snow.Snowbnd;

import com.quanelix.pdf.TT_GLYPH;
import com.quanelix.pdf.TYPE1_FONT;
import com.quanelix.pdf.truetypeRender;
import com.quanelix.rastermaster.SnowDocBuffer;
import com.quanelix.rastermaster.SnbdUtil;
import com.quanelix.rastermaster.docext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

/**
 * Rendering routines used while interpreting PCL pages.
 */
class PclRenderer {
    /**
     * Queues one horizontal run of ink (start x, row y, length in dots) in the shared lookupTable
     * so that flushRuns can later pack neighbouring runs into a single bitmap. drawRaster calls it
     * for unrotated monochrome runs in path mode. The table holds 16384 entries, and the method
     * returns 0 once the run is stored.
     */
    static int addRun(ParserState parse_state, RenderContext render_context, int x, int y, int length) {
        int rtn;

        rtn = 0;
        // A full table is first emptied by flushRuns, so the run is not dropped and the new entry
        // becomes entry 0.
        if (render_context.lookupTable.count == 16384) {
            // table is full: output the collected runs first
            PclRenderer.flushRuns(parse_state, render_context);
            render_context.lookupTable.count = 0;
        }
        if (render_context.lookupTable.count < 16384) {
            // record the run for later output as a bitmap
            render_context.lookupTable.entries[render_context.lookupTable.count] = new CoordTriple();
            render_context.lookupTable.entries[render_context.lookupTable.count].x = x;
            render_context.lookupTable.entries[render_context.lookupTable.count].y = y;
            render_context.lookupTable.entries[render_context.lookupTable.count].length = length;
            render_context.lookupTable.count++;
        } else {
            rtn = -1;
        }
        return rtn;
    }

    /**
     * Turns the queued runs into one-bit images. Consecutive entries whose rows are equal or step
     * down by exactly one are merged into a block. Each block's bounding box is filled with set
     * bits, its runs are cleared to zero bits, and the image is added and drawn at the box
     * position in points. Runs must be queued in row order to share a block: an entry whose y
     * jumps back or skips a row starts a new block. The table is emptied and 0 is returned.
     */
    static int flushRuns(ParserState parse_state, RenderContext render_context) {
        int xleft;
        int xright;
        int i;
        int j;
        int k;
        int w;
        int h;
        int l;
        int m;
        int n;
        int xoff;
        int yoff;
        int ybottom;
        int rowBytes;
        int start;
        int end;
        int remainder;
        int slot = 0;
        byte Buffer[];

        // With an empty table nothing is emitted.
        if (0 < render_context.lookupTable.count) {
            // The first entry seeds the bounding box: xleft..xright in dots, yoff..ybottom in
            // rows, with j tracking the row of the last merged entry.
            l = render_context.lookupTable.entries[0].length;
            xleft = render_context.lookupTable.entries[0].x;
            xright = render_context.lookupTable.entries[0].x + l;
            j = render_context.lookupTable.entries[0].y;
            ybottom = j;
            yoff = j;
            start = 0;

            i = 1;
            while (start < render_context.lookupTable.count) {
                // gather the runs lying on the same or on directly following rows
                for (; i < render_context.lookupTable.count && (render_context.lookupTable.entries[i].y == j || render_context.lookupTable.entries[i].y - 1 == j); i++) {
                    j = render_context.lookupTable.entries[i].y;
                    xoff = render_context.lookupTable.entries[i].x;
                    l = render_context.lookupTable.entries[i].length;
                    if (xoff < xleft) {
                        xleft = xoff;
                    }
                    if (xoff + l > xright) {
                        xright = xoff + l;
                    }
                    if (j < yoff) {
                        yoff = j;
                    }
                    if (j > ybottom) {
                        ybottom = j;
                    }
                }
                end = i;
                // w holds the block's row count and h its width in pixels, including one column
                // past xright. For example, xleft 100 and xright 130 give h 31 and rowBytes 4.
                w = ybottom - yoff + 1;
                h = xright - xleft + 1;
                rowBytes = (h + 7) / 8;
                Buffer = new byte[rowBytes * w];
                // Every bit starts set, so the background is ones and each run below clears its
                // own bits to zero.
                SnbdUtil.Fmemset(Buffer, 255, rowBytes * w);
                for (k = start; k < end; k++) {
                    // l is the byte column of the run's first pixel, m its byte index in the
                    // buffer, and xoff its bit position inside that byte, counted from the most
                    // significant bit.
                    l = (render_context.lookupTable.entries[k].x - xleft) / 8;
                    m = (render_context.lookupTable.entries[k].y - yoff) * rowBytes + l;
                    n = render_context.lookupTable.entries[k].length;
                    xoff = render_context.lookupTable.entries[k].x - xleft - l * 8;
                    // For a run under 8 pixels, the bits from xoff to the end of the byte are
                    // toggled first. Then either the leading bits of the next byte are cleared, or
                    // the bits past the run's end are toggled back. Example: xoff 2 and n 3 give
                    // remainder -3; the first toggle clears bits 2-7 and the second restores bits
                    // 5-7, leaving bits 2-4 cleared.
                    if (8 > n) {
                        remainder = n - (8 - xoff);
                        Buffer[m] ^= 255 >> xoff;
                        if (0 < remainder) {
                            m++;
                            Buffer[m] &= 255 >> remainder;
                        } else if (0 > remainder) {
                            Buffer[m] ^= 255 >> 8 + remainder;
                        }
                    } else {
                        // Longer runs are cleared byte by byte. A partial first byte keeps only
                        // its leading xoff bits, whole bytes become zero, and a final partial byte
                        // has its first n bits toggled off. For example, xoff 2 and n 20 clear 6
                        // bits, then 8, then the first 6 of the next byte.
                        while (0 < n) {
                            if (8 > n) {
                                Buffer[m] ^= 255 << 8 - n;
                                n = 0;
                            } else if (0 == xoff) {
                                Buffer[m] = 0;
                                m++;
                                n -= 8;
                                if (8 > n) {
                                    xoff = 8 - n;
                                }
                            } else {
                                Buffer[m] &= Buffer[m] << 8 - xoff;
                                m++;
                                n -= 8 - xoff;
                                xoff = 0;
                            }
                            // Writing stops once the byte index reaches the end of the block
                            // buffer.
                            if (m >= Buffer.length) {
                                n = 0;
                            }
                        }
                    }
                }

                // The image is h pixels wide and w rows tall at one bit per pixel, each row packed
                // into rowBytes bytes.
                docext.snbd_add_image(parse_state.stream, Buffer, rowBytes * w, h, w, 1, docext.SNBDDOC_NONE, 0);
                // converting to postscript points
                docext.snbd_draw_bitmap(parse_state.stream, (float) (xleft * 72.0 / render_context.resolution), (float) (yoff * 72.0 / render_context.resolution), (float) (h * 72.0 / render_context.resolution), (float) (w * 72.0 / render_context.resolution));
                // The first entry that was not merged seeds the next block's bounding box. start =
                // i++ then makes it the first entry of that block and resumes merging after it.
                if (i < render_context.lookupTable.count) {
                    j = ybottom = yoff = render_context.lookupTable.entries[i].y;
                    xleft = render_context.lookupTable.entries[i].x;
                    xright = xleft + render_context.lookupTable.entries[i].length;
                }
                start = i++;
            }
            // Resetting count lets addRun refill the table from entry 0.
            render_context.lookupTable.count = 0;
            return slot;
        }
        return slot;
    }

    /**
     * Creates the page bitmap and its graphics context, cleared to white.
     */
    static RenderContext createCanvas(int columnsToRender, int rowsToRender, int inputFormat, double scaleFactorX, double scaleFactorY, int depth, int resolution, RenderContext rc_ptr, Snowbnd snbd_ptr) {
        BufferedImage image;

        // Each canvas gets a new SnowDocBuffer, and finishPage later reads the page from it.
        rc_ptr.buffer = new SnowDocBuffer();

        // Without a caller-supplied Snowbnd, a new one is prepared for PCL input at the given
        // resolution and input format before the image is created.
        if (null == snbd_ptr) {
            Snowbnd snbd = new Snowbnd();
            snbd.IMGLOW_set_pcl_input(resolution, inputFormat);
            image = rc_ptr.buffer.createImage(snbd, columnsToRender, rowsToRender);
        } else {
            image = rc_ptr.buffer.createImage(snbd_ptr, columnsToRender, rowsToRender);
        }

        // Later Graphics2D calls in this class draw into this image until finishPage clears the
        // reference.
        rc_ptr.graphics2D = image.createGraphics();

        rc_ptr.graphics2D.setColor(Color.white);
        rc_ptr.graphics2D.fillRect(0, 0, columnsToRender, rowsToRender);

        // These are dots per point: at 300 dpi both factors are 300/72, about 4.17. buildFont
        // copies scaleXFactor into its font style.
        rc_ptr.scaleXFactor = resolution / 72.0;
        rc_ptr.scaleYFactor = resolution / 72.0;

        return rc_ptr;
    }

    /**
     * Resets the text, position and font state of the render context and
     * releases the downloaded fonts.
     */
    static int resetState(RenderContext pContext) {
        int i, j;
        int rtn = 0;

        pContext.rasterMode = 0;
        pContext.rasterRotation = 0;
        pContext.red = 0;
        pContext.green = 0;
        pContext.blue = 0;
        pContext.fontIndex = 0;
        pContext.textWidth = 0;
        pContext.textHeight = 0;
        pContext.posX = 0.0;
        pContext.posY = 0.0;
        pContext.pageEnd = 0;
        pContext.mode = 1;
        pContext.dashLength = 1;
        pContext.clipMode = 1;
        pContext.textRotation = 0;
        pContext.dibPalette = 0;
        pContext.charOffset = 0;
        pContext.baseSize = 7.0;
        // The default point size is 3600 divided by pcl.resolution, which gives 12 at 300.
        pContext.pointSize = 3600.0 / pcl.resolution;

        pContext.fontName = "Courier";
        pContext.fontWeightValue = 0;
        pContext.fontStyle = 0;

        // The default print offsets are half of pcl.pageResolution down and a quarter of
        // pcl.resolution across, e.g. 75 dots across at 300.
        pContext.printOffsetY = (int) (pcl.pageResolution * 0.5);
        pContext.clipTop = 60;
        pContext.clipRight = 0;
        pContext.printOffsetX = (int) (pcl.resolution * 0.25);

        pContext.marginLeftValue = 0;
        pContext.pageOffsetX = 0;
        pContext.pageOffsetY = 0;
        pContext.rasterXOffset = 0;

        pContext.penStyle = 0;
        pContext.dashOffset = 0.0;
        // With the line-feed formula in drawText, a verticalMotionIndex of 8 moves 8 × resolution
        // / 48 dots per line feed, i.e. 50 dots at 300.
        pContext.verticalMotionIndex = 8.0;
        pContext.aspectRatio = 0.0;
        pContext.rasterYOffset = 0;
        pContext.rasterXOffset = 0;

        // unitOfMeasure 300 with resolution R makes dotsPerUnit R/300 in drawText, drawGlyph and
        // buildFont.
        pContext.unitOfMeasure = 300;
        pContext.resolution = pcl.resolution;
        pContext.rasterResolution = pcl.resolution;
        pContext.colorIndex = 0;
        pContext.compression = 0;
        pContext.symbolSet = 0;

        // charBuffer is the byte-to-character table that drawText reads for unmapped bytes; the
        // identity map makes each byte stand for itself.
        for (i = 0; i < 256; i++) {
            pContext.charBuffer[i] = (char) (i);
        }

        // Each of the 112 font slots that is in use is cleared, dropping all 256 glyph bitmaps and
        // records before the slot itself.
        for (i = 0; i < 112; i++) {
            if (null != pContext.fontSlots[i]) {
                for (j = 0; j < 256; j++) {
                    pContext.fontSlots[i].glyphBitmaps[j] = null;
                    pContext.fontSlots[i].glyphs[j] = null;
                }
                pContext.fontSlots[i] = null;
            }
        }
        // fontSlotCount -1 tells drawText and drawGlyph that no downloaded font is selected, so
        // text falls back to a Java font.
        pContext.fontSlotCount = -1;
        return rtn;
    }

    /**
     * Copies the finished page out of the buffer into pSnowbnd, passing the DIB header's height
     * and width, and returns getImageData's result. It then drops the Graphics2D, buffer, font
     * slots, font render context, fallback font and DIB, so createCanvas has to run again before
     * more drawing. pRenderContext.dib must be non-null when this is called.
     */
    static final int finishPage(Snowbnd pSnowbnd, RenderContext pRenderContext, Dib pRawDib) {
        int res = pRenderContext.buffer.getImageData(pSnowbnd, pRawDib.header.biHeight, pRawDib.header.biWidth);
        pRenderContext.graphics2D = null;
        pRenderContext.buffer = null;
        pRenderContext.fontSlots = null;
        pRenderContext.renderContext = null;
        pRenderContext.fallbackFont = null;
        pRenderContext.dib.dib_ptr = null;
        pRenderContext.dib.pRgb = null;
        pRenderContext.dib = null;
        return res;
    }

    /**
     * Draws one character at the cursor plus the given offsets with the current Graphics2D font
     * and returns its width from measureString. Values above 255 are used as a char directly; when
     * the font cannot display that char, its low byte is copied into both bytes instead, so 0x2541
     * becomes 0x4141. Values up to 255 are decoded from a single byte with the platform default
     * charset.
     */
    static double drawChar(RenderContext render_context, int xoff, int yoff, int charinfo) {
        char s2[] = new char[1];
        String str = null;
        double width = 0;

        if ((charinfo & 0xffff) > 255) {
            str = new String(new char[] { (char) (charinfo) });
            if (false == render_context.graphics2D.getFont().canDisplay((char) charinfo)) {
                s2[0] = (char) (((((charinfo & 0xff)) << 8) + (charinfo & 0xff)) & 0xffff);
                str = new String(s2);
            }
        } else {
            byte[] sb = new byte[1];
            sb[0] = (byte) (charinfo & 0xff);
            str = new String(sb, 0, 1);
        }

        render_context.graphics2D.drawString(str, (int) (render_context.posX + xoff), (int) (render_context.posY + yoff));
        width = measureString(render_context.fallbackFont, str, render_context);
        return width;
    }

    /**
     * Draws a zero-terminated byte string at the cursor and advances posX or posY per character.
     * It uses a matching downloaded font slot, or otherwise a Java font built by buildFont, and
     * first maps the bytes through the symbol-set tables and charBuffer. In path mode the bytes
     * are also buffered and written as text to the stream at each line feed and at the end.
     * Returns 1, or 0 once a form feed byte has been handled, which also ends the loop.
     */
    static int drawText(ParserState parse_state, RenderContext render_context, byte[] txptr) {
        double dotsPerUnit;
        double width;
        byte[] outbuf = null;
        int n = 0;
        boolean arial_substituted = false;
        double oldX = render_context.posX;
        int ch;
        int slot;
        int xoff;
        int yoff;
        int i, j;

        // In path mode outbuf gets one byte per character up to the first zero byte, so txptr must
        // contain a zero byte here.
        if (true == parse_state.inPath) {
            for (i = 0; 0 != txptr[i]; i++) {
            }
            outbuf = new byte[i + 1];
        }

        // dotsPerUnit converts unitOfMeasure units to dots; with resolution 600 and unitOfMeasure
        // 300 it is 2.0.
        dotsPerUnit = (double) render_context.resolution / render_context.unitOfMeasure;
        // A slot whose id equals fontSlotCount is the selected downloaded font. With no selection,
        // the first slot whose fontHeader.xHeight equals symbolSet is taken and fontSlotCount is
        // set to fontId.
        for (slot = 0; slot < 112; slot++) {
            if (render_context.fontSlots[slot] != null) {
                if (render_context.fontSlots[slot].id == render_context.fontSlotCount) {
                    break;
                }
                if (-1 == render_context.fontSlotCount && render_context.fontSlots[slot].fontHeader.xHeight == render_context.symbolSet) {
                    render_context.fontSlotCount = render_context.fontId;
                    break;
                }
            }
        }
        // When no slot matches, fontSlotCount is -1 and the Java-font path below is used; slot 0
        // is only a placeholder index.
        if (slot >= 112) {
            render_context.fontSlotCount = -1;
            slot = 0; // default to internal font
        }

        // xoff and yoff add the page and print offsets, and every drawing position in this method
        // is shifted by them.
        xoff = render_context.pageOffsetX + render_context.printOffsetX;
        yoff = render_context.pageOffsetY + render_context.printOffsetY;
        if (-1 == render_context.fontSlotCount) {
            // these two characters of Univers are drawn with Times New Roman
            if (render_context.fontName.equals("Univers") && 2 == txptr.length && ((125 == txptr[0]) || (108 == txptr[0]))) {
                render_context.fontName = "Times New Roman";
                arial_substituted = true;
            }
            // buildFont also installs the font on graphics2D and refreshes render_context.font and
            // renderContext, which measureString relies on.
            render_context.fallbackFont = buildFont(parse_state, render_context);
            FontMetrics metrics = render_context.graphics2D.getFontMetrics();
            // recording is cleared when the Java font resolved to a face named Univers; the space
            // handling below then uses point-size based widths for Univers.
            if (render_context.fontName.equals("Univers") && metrics.getFont().getName().equals("Univers")) {
                render_context.recording = false;
            }
            if (true == arial_substituted) {
                render_context.fontName = "Univers";
            }
        }
        // j stays 1 until a form feed is seen; the loop also ends at the first zero byte.
        j = 1;
        for (i = 0; i < txptr.length; i++) {
            if (0 == txptr[i] || 1 != j) {
                break;
            }
            // Symbol sets 0x02, 15 and 22 replace selected bytes with Unicode box and shape
            // characters; all other bytes go through charBuffer.
            switch (render_context.symbolSet) {
            case 0x02: // box drawing characters
                switch (txptr[i] & 0xff) {
                case 44:
                    ch = 45;
                    break;
                case 73:
                    ch = 9488;
                    break;
                case 74:
                    ch = 9492;
                    break;
                case 75:
                    ch = 9496;
                    break;
                case 76:
                    ch = 9474;
                    break;
                case 79:
                    ch = 9639;
                    break;
                case 85:
                    ch = 9484;
                    break;
                case 105:
                    ch = 9508;
                    break;
                case 111:
                    ch = 9516;
                    break;
                case 112:
                    ch = 9524;
                    break;
                case 117:
                    ch = 9500;
                    break;
                case 123:
                    ch = 175;
                    break;
                case 125:
                    ch = 95;
                    break;
                default:
                    ch = render_context.charBuffer[txptr[i] & 0xff] & 0xff;
                    break;
                }
                break;

            case 15:
                switch (txptr[i] & 0xff) {
                case 108: // 'l' -- white square
                    ch = 9633;
                    break;
                case 125: // '}' -- black diamond
                    ch = 9830;
                    break;
                default:
                    ch = render_context.charBuffer[txptr[i] & 0xff] & 0xff;
                    break;
                }
                break;

            case 22:
                switch (txptr[i] & 0xff) {
                case 254: // black small square
                    ch = 9642;
                    break;
                default:
                    ch = render_context.charBuffer[txptr[i] & 0xff] & 0xff;
                    break;
                }
                break;

            default:
                ch = render_context.charBuffer[txptr[i] & 0xff] & 0xff;
                break;
            }

            // charByte is the low byte of the mapped character, used for widths and path text; ch
            // keeps the full code for drawChar.
            byte charByte = (byte) (ch & 0xff);
            boolean printable = false;
            // Printability depends on the downloaded font's orientation field. Value 0 needs a
            // code of 32 or more; 1 accepts bytes 32-127 and 160-255; 2 rejects only zero, 7-15
            // and 27; any other value prints nothing. Because txptr bytes are signed, bytes
            // 128-255 are negative and pass the "below 7" test under 2.
            if (-1 != render_context.fontSlotCount) {
                if (0 == render_context.fontSlots[slot].fontHeader.orientation) {
                    if ((ch & 0xffff) >= 32) {
                        printable = true;
                    }
                } else if (1 == render_context.fontSlots[slot].fontHeader.orientation) {
                    if ((((txptr[i] & 0xff) >= 32) && ((txptr[i] & 0xff) <= 127)) || (((txptr[i] & 0xff) >= 160) && ((txptr[i] & 0xff) <= 255))) {
                        printable = true;
                    }
                } else if (2 == render_context.fontSlots[slot].fontHeader.orientation && (0 != txptr[i]) && ((txptr[i] < 7) || (txptr[i] > 15)) && (txptr[i] != 27)) {
                    printable = true;
                }
            } else if ((ch & 0xffff) >= 32) {
                printable = true;
            }
            if (printable) {
                if (render_context.fontSlotCount == -1) {
                    if (false == parse_state.inPath) {
                        render_context.graphics2D.setColor(new Color(render_context.red, render_context.green, render_context.blue));

                        // With symbol set 0 and a Wingdings font, a string whose first byte is 108
                        // or 119 has that first byte rewritten to 149 in the caller's array, and
                        // the character drawn becomes 149.
                        if (0 == render_context.symbolSet && 0 <= render_context.fontName.indexOf("Wingdings") && ((108 == txptr[0]) || (119 == txptr[0]))) {
                            // substitute character code 149
                            txptr[0] = (byte) 149;
                            charByte = (byte) 149;
                            ch = 149;
                        }
                        // Spaces are never drawn, but they still advance the cursor below.
                        if (32 != charByte) {
                            drawChar(render_context, xoff, yoff, ch);
                        }

                        // At 90 degrees text runs upward, so the cursor moves by decreasing posY;
                        // 270 and -90 run downward, and any other rotation advances posX.
                        if (90 == render_context.textRotation) {
                            // mode 0 uses the measured width of each character. Otherwise a fixed
                            // advance comes from dashOffset or from resolution / aspectRatio.
                            if (render_context.mode == 0) {
                                width = measureString(render_context.fallbackFont, new String(new byte[] { charByte }), render_context);
                                if ((i > 0) && (i < txptr.length)) {
                                    // For Arial at 9 points or less, the second of two spaces
                                    // moves 1.667 × pointSize instead of its measured width.
                                    if (0 <= render_context.fontName.indexOf("Arial") && 9.0 >= render_context.pointSize && 32 == txptr[i] && 32 == txptr[i - 1]) {
                                        render_context.posY -= (double) (float) (render_context.pointSize * 1.667);
                                    } else {
                                        render_context.posY -= width;
                                    }
                                } else {
                                    render_context.posY -= width;
                                }
                            } else if (0.0 != render_context.dashOffset) {
                                // The fixed advance from dashOffset is resolution × dashOffset /
                                // 120 rounded to whole dots, e.g. dashOffset 12 at 300 gives 30.
                                // Without dashOffset it is resolution / aspectRatio truncated,
                                // e.g. 300 / 10 gives 30.
                                render_context.posY -= (double) (int) (render_context.unitOfMeasure * (render_context.dashOffset / 120.0) * dotsPerUnit + 0.5);
                            } else {
                                render_context.posY -= (double) (int) (render_context.resolution / render_context.aspectRatio);
                            }
                        } else if ((270 != render_context.textRotation) && (-90 != render_context.textRotation)) {
                            if (render_context.mode == 0) {
                                width = measureString(render_context.fallbackFont, new String(new byte[] { charByte }), render_context);
                                // Spaces in a Univers font with recording cleared move by the
                                // dashOffset advance when it is set. Otherwise, at 9 points or
                                // less, they move by pointSize (1.34 × pointSize right after
                                // another space); above 9 points they move by their measured
                                // width.
                                if ((render_context.fontName.equals("Univers")) && (render_context.recording == false) && (32 == charByte)) {
                                    if (0.0 != render_context.dashOffset) {
                                        render_context.posX += render_context.unitOfMeasure * render_context.dashOffset * dotsPerUnit / 120.0;
                                    } else if (9.0 >= render_context.pointSize) {
                                        if (i > 0 && 32 == txptr[i - 1]) {
                                            render_context.posX += (double) (float) (render_context.pointSize * 1.34);
                                        } else {
                                            render_context.posX += (double) (float) render_context.pointSize;
                                        }
                                    } else {
                                        render_context.posX += width;
                                    }
                                } else if (render_context.recording && (9.0 >= render_context.pointSize) && (i > 0) && (i < txptr.length) && ((32 == txptr[i]) && (32 == txptr[i - 1]))) {
                                    render_context.posX += (double) (float) (render_context.pointSize * 1.667);
                                } else {
                                    render_context.posX += width;
                                }
                            } else if ((render_context.aspectRatio != 0.0) && (0.0 == render_context.dashOffset)) {
                                render_context.posX += (double) (float) (render_context.unitOfMeasure / render_context.aspectRatio * dotsPerUnit);
                            } else if (0.0 != render_context.dashOffset) {
                                render_context.posX += (double) ((float) (render_context.unitOfMeasure * render_context.dashOffset * dotsPerUnit) / 120.0F);
                            } else {
                                render_context.posX += (double) ((float) (render_context.unitOfMeasure * 10 * dotsPerUnit) / 120.0F);
                            }
                        } else if (render_context.mode == 0) {
                            width = measureString(render_context.fallbackFont, new String(new byte[] { charByte }), render_context);
                            if ((i > 0) && (i < txptr.length)) {
                                if (0 <= render_context.fontName.indexOf("Arial") && 9.0 >= render_context.pointSize && 32 == txptr[i] && 32 == txptr[i - 1]) {
                                    render_context.posY += (double) (float) (render_context.pointSize * 1.667);
                                } else {
                                    render_context.posY += width;
                                }
                            } else {
                                render_context.posY += width;
                            }
                        } else if (0.0 != render_context.dashOffset) {
                            render_context.posY += (double) (int) (render_context.unitOfMeasure * (render_context.dashOffset / 120.0) * dotsPerUnit + 0.5);
                        } else {
                            render_context.posY += (double) (int) (render_context.resolution / render_context.aspectRatio);
                        }
                    } else {
                        // In path mode nothing is drawn yet; the byte waits in outbuf until a line
                        // feed or the end of the string writes it as text.
                        outbuf[n++] = txptr[i];
                    }
                } else {
                    // In the downloaded-font branch, advance is the cursor motion for this
                    // character in dots.
                    double advance;
                    // A slot whose xHeight field is 629 is drawn with a Java font. fallbackFont is
                    // swapped back afterwards, but graphics2D keeps the font that buildFont
                    // installed.
                    if (629 == render_context.fontSlots[slot].fontHeader.xHeight) {
                        Font tf = render_context.fallbackFont;
                        render_context.fallbackFont = buildFont(parse_state, render_context);
                        render_context.graphics2D.getFontMetrics();
                        render_context.graphics2D.setColor(new Color(render_context.red, render_context.green, render_context.blue));
                        render_context.graphics2D.drawString(new String(new byte[] { charByte }), (int) (render_context.posX + xoff), (int) (render_context.posY + yoff));
                        width = measureString(render_context.fallbackFont, new String(new byte[] { charByte }), render_context);
                        render_context.fallbackFont = tf;
                        // The advance for such a slot depends on its header. formatCode 15 with
                        // style 0 uses resolution / aspectRatio rounded; a space with a non-zero
                        // descent field moves descent / 4; otherwise the measured width is used.
                        if (15 == render_context.fontSlots[slot].fontHeader.formatCode) {
                            if (0 == render_context.fontSlots[slot].fontHeader.style) {
                                advance = render_context.resolution / render_context.aspectRatio + 0.5;
                            } else {
                                advance = width;
                            }
                        } else if (txptr[i] == 32 && 0 != render_context.fontSlots[slot].fontHeader.descent) {
                            advance = render_context.fontSlots[slot].fontHeader.descent / 4.0;
                        } else {
                            advance = width;
                        }
                        if (parse_state.inPath) {
                            outbuf[n++] = charByte;
                        }
                    } else {
                        // drawGlyph draws the bitmap or outline glyph at the offset cursor and
                        // returns its advance in dots.
                        advance = drawGlyph(parse_state, render_context, (int) (render_context.posX + xoff), (int) (render_context.posY + yoff), txptr[i] & 0xff);
                    }

                    // For style 1 glyphs outside format 15 that report no advance, the width is
                    // measured with the Java fallback font instead. That font is built first if
                    // renderContext has not been set yet.
                    if (render_context.fontSlots[slot].fontHeader.style == 1) {
                        if (advance == 0.0 && 15 != render_context.fontSlots[slot].fontHeader.formatCode) {
                            if (null == render_context.renderContext) {
                                render_context.fallbackFont = buildFont(parse_state, render_context);
                            }
                            double width1 = measureString(render_context.fallbackFont, new String(new byte[] { txptr[i] }), render_context);
                            render_context.posX += width1;
                        } else {
                            render_context.posX += advance;
                        }
                    } else {
                        render_context.posX += advance;
                    }
                }
            }
            // Control bytes are still handled after the character logic. A carriage return (13)
            // moves to the left edge except in path mode, a form feed (12) ends the loop, and a
            // line feed (10) flushes path text and moves down.
            if (txptr[i] == 13) {
                if (false == parse_state.inPath) {
                    render_context.posX = 0.0;
                }
            } else if (txptr[i] == 12) {
                j = 0;
            } else if (txptr[i] == 10) {
                // Buffered path text is written one byte per text item: the colour first, then
                // each byte with its position, width and point size in points. The cursor moves by
                // that width along the text direction.
                if ((true == parse_state.inPath) && (0 < n)) {
                    docext.snbd_add_color(parse_state.stream, render_context.red, render_context.green, render_context.blue);
                    for (int c = 0; c < n; c++) {
                        width = measureString(render_context.fallbackFont, new String(outbuf, c, 1), render_context);
                        docext.snbd_add_text(parse_state.stream, outbuf, c, (float) ((render_context.posX + xoff) * 72.0 / render_context.resolution), (float) ((render_context.posY + yoff) * 72.0 / render_context.resolution), (float) (width * 72.0 / render_context.resolution), (float) (render_context.pointSize), 1);
                        if (90 == render_context.textRotation) {
                            render_context.posY -= width;
                        } else if ((-90 != render_context.textRotation) && (270 != render_context.textRotation)) {
                            render_context.posX += width;
                        } else {
                            render_context.posY += width;
                        }
                    }
                    n = 0;
                }

                // The line feed distance is verticalMotionIndex × resolution / 48, truncated; 8 at
                // 300 dpi gives 50 dots.
                render_context.posY += (double) (int) (render_context.verticalMotionIndex * render_context.unitOfMeasure * dotsPerUnit / 48.0);
                // A non-zero column is reset to the column at entry, so text continues below the
                // start of this call; after a carriage return posX stays 0.
                if (render_context.posX != 0.0) {
                    render_context.posX = oldX;
                }
            }
        }
        // Bytes still buffered at the end of the string are written the same way as at a line
        // feed.
        if ((true == parse_state.inPath) && (0 < n)) {
            docext.snbd_add_color(parse_state.stream, render_context.red, render_context.green, render_context.blue);
            for (int c = 0; c < n; c++) {
                width = measureString(render_context.fallbackFont, new String(outbuf, c, 1), render_context);
                docext.snbd_add_text(parse_state.stream, outbuf, c, (float) ((render_context.posX + xoff) * 72.0 / render_context.resolution), (float) ((render_context.posY + yoff) * 72.0 / render_context.resolution), (float) (width * 72.0 / render_context.resolution), (float) (render_context.pointSize), 1);
                if (90 == render_context.textRotation) {
                    render_context.posY -= width;
                } else if ((-90 != render_context.textRotation) && (270 != render_context.textRotation)) {
                    render_context.posX += width;
                } else {
                    render_context.posY += width;
                }
            }
        }
        return j;
    }

    /**
     * Returns the absolute width of the string in the current font of the
     * context; the font argument is not used.
     */
    static final double measureString(Font font, String s, RenderContext context) {
        double width;

        // The width is measured with context.font, the unrotated font buildFont last made, so it
        // runs along the baseline even when graphics2D holds a rotated copy.
        width = context.font.getStringBounds(s, context.renderContext).getWidth();
        if (width < 0) {
            width = -width;
        }

        return width;
    }

    /**
     * Draws one raster row, decompressing it first when needed, and returns
     * the size of the row data copied to {@code output}.
     */
    static int drawRaster(ParserState parse_state, RenderContext render_context, byte[] indexPointer, byte[] output, Rgbquad[] pen, int size) {
        byte[] precision = new byte[10];
        int deltaEnd = 0;
        int dataStart = 0;
        int i, k;
        int step, rows;
        double x, y;
        double rasterScale;
        byte[] temp;

        // The current colour is set first. The monochrome branch draws in it, while the indexed
        // and RGB branches set their own colours.
        render_context.foreground = new Color(render_context.red, render_context.green, render_context.blue);
        render_context.graphics2D.setColor(render_context.foreground);
        temp = indexPointer;
        i = 0;

        // Delta-row data (compression 3) is taken as size bytes here, and its digit prefix is read
        // later. Other modes read the ASCII length prefix now, so k becomes the index just past
        // the row data and dataStart the first data byte. Example: bytes '1','2',0 followed by 12
        // data bytes give dataStart 3 and k 15.
        if (3 == render_context.compression) {
            k = size;
        } else {
            // the row starts with its length, terminated by 0
            int p = 0;
            while (temp[i] != 0) {
                precision[p++] = temp[i++];
            }
            i++;
            precision[p] = 0;
            k = pcl.parseInt(precision) + i;
            dataStart = i;
        }

        // The device position of the row is the cursor plus the raster, print and page offsets;
        // posX and posY are truncated to whole dots first.
        double x1 = (int) render_context.posX + render_context.rasterXOffset;
        double y1 = (double) ((int) render_context.posY + render_context.rasterYOffset) + render_context.printOffsetY;
        double x2 = x1 + render_context.printOffsetX;
        y = y1 + render_context.pageOffsetY;
        x = x2 + render_context.pageOffsetX;
        // rasterScale is device dots per raster pixel, e.g. resolution 300 with rasterResolution
        // 150 gives 2.0.
        rasterScale = (float) render_context.resolution / render_context.rasterResolution;

        // A raster finer than the device keeps one row in every ratio rows, using colorIndex as
        // the row counter. At 300 dpi with a 600 raster, ratio and step are 2, and only rows with
        // an even colorIndex get rows = 1.
        if (1.0 > rasterScale) {
            int ratio = render_context.rasterResolution / render_context.resolution;
            step = (int) (1.0 / rasterScale);
            if (render_context.colorIndex % ratio == 0) {
                rows = 1;
            } else {
                rows = 0;
            }
        } else {
            // A coarser raster repeats each row rasterScale times. At 1.5 the row count alternates
            // 1 and 2 by colorIndex parity, so two raster rows cover three device rows.
            step = (int) rasterScale;
            rows = (int) rasterScale;
            if (rasterScale == 1.5) {
                if (0 == (render_context.colorIndex & 1)) {
                    rows = 1;
                    step = 1;
                } else {
                    rows = 2;
                    step = 2;
                }
            }
        }
        // colorIndex counts the rows handled so far and drives the row skipping and the 1.5
        // alternation above.
        render_context.colorIndex++;

        // A control byte below 128 copies the next value + 1 bytes. A control byte above 128
        // repeats the next byte 257 minus its value times, so 254 repeats it 3 times; 128 is
        // skipped. Output goes into a fresh 10000-byte buffer, which also caps the row length.
        if (render_context.compression == 2) {
            // run-length / literal packed data
            temp = new byte[10000];
            int j = 0;
            while (i < k && i < indexPointer.length) {
                int l = indexPointer[i++] & 0xff;
                if (l < 128) {
                    l++;
                    for (int m = 0; m < l && j < temp.length && i < indexPointer.length; m++) {
                        temp[j++] = indexPointer[i++];
                    }
                    continue;
                }
                if (l > 128 && i < indexPointer.length) {
                    int m = l ^ 0xff;
                    m += 2;
                    for (int c = 0; c < m && j < temp.length; c++) {
                        temp[j++] = indexPointer[i];
                    }
                    i++;
                }
            }
            // From here temp holds the decoded row from index 0 to k.
            i = 0;
            k = j;
        } else if (1 == render_context.compression) {
            // run-length encoded data
            temp = new byte[10000];
            // The data is pairs of count and value, and each value is written count + 1 times,
            // e.g. the pair (2, 0xFF) gives three 0xFF bytes. The i++ inside the loop and the one
            // in its header together step over a whole pair.
            int j = 0;
            for (; i < k && i + 1 < indexPointer.length; i++) {
                int count = indexPointer[i++] & 0xff;
                int l = 0;
                do {
                    if (j < temp.length) {
                        temp[j++] = indexPointer[i];
                    }
                } while (++l <= count);
            }
            i = 0;
            k = j;
        } else if (3 == render_context.compression) {
            // delta row data applied to the previous row in output
            byte[] source = temp;
            // The delta data carries its own ASCII length prefix up to a zero byte; total is that
            // byte count and pos the first command byte.
            int p = 0;
            int pos = 0;
            while (source[p] != 0) {
                precision[p] = source[p];
                p++;
                pos++;
            }
            pos++;
            precision[p] = 0;
            int total = pcl.parseInt(precision);
            int consumed = 0;
            while (consumed < total) {
                // Each command byte holds a replacement count minus one in its top 3 bits and an
                // offset in its low 5 bits. An offset of 31 is extended by the following bytes
                // while they are 255. Example: 0x43 means replace 3 bytes starting 3 bytes past
                // the end of the previous replacement.
                int count = ((source[pos] & 0xe0) >> 5) + 1 & 0xff;
                int offset = source[pos] & 0x1f;
                if (31 == offset) {
                    do {
                        pos++;
                        consumed++;
                        offset += source[pos] & 0xff;
                    } while ((source[pos] & 0xff) == 255);
                }
                pos++;
                consumed++;
                // Offsets are relative to deltaEnd, the end of the last replacement. Bytes are
                // patched into output, which still holds the previous row, and a replacement
                // outside the buffers ends the loop.
                int xpos = deltaEnd + offset;
                if (xpos < 0 || xpos + count > output.length || pos + count > temp.length) {
                    break;
                }
                System.arraycopy(temp, pos, output, xpos, count);
                pos += count;
                consumed += count;
                deltaEnd = xpos + count;
            }
            // The row grows to the furthest byte replaced. The patched row is then copied back
            // into indexPointer, the same array as temp, so the drawing code below reads it from
            // index 0.
            if (size < deltaEnd) {
                size = deltaEnd;
            }
            System.arraycopy(output, 0, indexPointer, 0, size);
            k = size;
            i = 0;
        }

        // encodingMode 1 is indexed colour: each pixel value selects a pen entry. With 4 bits per
        // index, two pixels share a byte, high nibble first; with 8 bits, each byte is one pixel.
        if ((null != render_context.header) && (1 == render_context.header.encodingMode)) {
            if (4 == render_context.header.bitsPerIndex) {
                byte[] data = temp;
                double xpos = x;
                if (true == parse_state.inPath) {
                    // Each pixel is emitted as a colour and, for each of the rows output rows, a
                    // vertical line at its column from y to y + m, converted to points.
                    for (int j = 0; j < k; j += step) {
                        int h = (data[j] & 0xff) >> 4 & 0xf;
                        int a = pen[h].rgbRed & 0xff;
                        int b = pen[h].rgbGreen & 0xff;
                        int c = pen[h].rgbBlue & 0xff;
                        docext.snbd_add_color(parse_state.stream, a, b, c);
                        for (int m = 0; m < rows; m++) {
                            docext.snbd_moveto(parse_state.stream, (float) (xpos * 72.0 / render_context.resolution), (float) ((y + m) * 72.0 / render_context.resolution));
                            docext.snbd_add_line(parse_state.stream, (float) (xpos * 72.0 / render_context.resolution), (float) (y * 72.0 / render_context.resolution));
                        }
                        i++;
                        // The low nibble is the next pixel, placed rasterScale dots to the right.
                        double xnext = xpos + rasterScale;
                        h = data[j] & 0xff & 0xf;
                        a = pen[h].rgbRed & 0xff;
                        b = pen[h].rgbGreen & 0xff;
                        c = pen[h].rgbBlue & 0xff;
                        docext.snbd_add_color(parse_state.stream, a, b, c);
                        for (int m = 0; m < rows; m++) {
                            docext.snbd_moveto(parse_state.stream, (float) (xnext * 72.0 / render_context.resolution), (float) ((y + m) * 72.0 / render_context.resolution));
                            docext.snbd_add_line(parse_state.stream, (float) (xnext * 72.0 / render_context.resolution), (float) (y * 72.0 / render_context.resolution));
                        }
                        i++;
                        xpos = xnext + rasterScale;
                    }
                } else {
                    for (int j = 0; j < k; j += step) {
                        int h = (data[j] & 0xff) >> 4 & 0xf;
                        int a = pen[h].rgbRed & 0xff;
                        int b = pen[h].rgbGreen & 0xff;
                        int c = pen[h].rgbBlue & 0xff;
                        render_context.graphics2D.setColor(new Color(a, b, c));
                        for (int m = 0; m < rows; m++) {
                            render_context.graphics2D.drawLine((int) xpos, (int) (y + m), (int) xpos, (int) y);
                        }
                        i++;
                        double xnext = xpos + rasterScale;
                        h = data[j] & 0xff & 0xf;
                        a = pen[h].rgbRed & 0xff;
                        b = pen[h].rgbGreen & 0xff;
                        c = pen[h].rgbBlue & 0xff;
                        render_context.graphics2D.setColor(new Color(a, b, c));
                        for (int m = 0; m < rows; m++) {
                            render_context.graphics2D.drawLine((int) xnext, (int) (y + m), (int) xnext, (int) y);
                        }
                        i++;
                        xpos = xnext + rasterScale;
                    }
                }
            } else if (8 == render_context.header.bitsPerIndex) {
                byte[] data = temp;
                double xpos = x;
                if (true == parse_state.inPath) {
                    for (int j = 0; j < k; j += step) {
                        int h = 0xff & data[j];
                        int a = pen[h].rgbRed & 0xff;
                        int b = pen[h].rgbGreen & 0xff;
                        int c = pen[h].rgbBlue & 0xff;
                        docext.snbd_add_color(parse_state.stream, a, b, c);
                        for (int m = 0; m < rows; m++) {
                            docext.snbd_moveto(parse_state.stream, (float) (xpos * 72.0 / render_context.resolution), (float) ((y + m) * 72.0 / render_context.resolution));
                            docext.snbd_add_line(parse_state.stream, (float) (xpos * 72.0 / render_context.resolution), (float) (y * 72.0 / render_context.resolution));
                        }
                        i++;
                        xpos += rasterScale;
                    }
                } else {
                    for (int j = 0; j < k; j += step) {
                        int h = 0xff & data[j];
                        int a = pen[h].rgbRed & 0xff;
                        int b = pen[h].rgbGreen & 0xff;
                        int c = pen[h].rgbBlue & 0xff;
                        render_context.graphics2D.setColor(new Color(a, b, c));
                        for (int m = 0; m < rows; m++) {
                            render_context.graphics2D.drawLine((int) xpos, (int) (y + m), (int) xpos, (int) y);
                        }
                        i++;
                        xpos += rasterScale;
                    }
                }
            }
        } else if ((null == render_context.header) || (3 != render_context.header.encodingMode)) {
            // monochrome data: draw the runs of set bits
            int mask = 128;
            double xpos = x;
            // mask walks the bits of temp[i] from the most significant one, and i moves to the
            // next byte when mask wraps. h counts the clear bits before a run and l the set bits
            // in it; both are scaled into dots by rasterScale.
            while (true) {
                if (i >= k) {
                    break;
                }
                int h = 0;
                while ((mask & temp[i]) == 0 && i < k) {
                    h++;
                    mask >>= 1;
                    if (mask == 0) {
                        mask = 128;
                        i++;
                    }
                }
                if (i == k) {
                    break;
                }
                // Example at rasterScale 2: five clear bits then three set bits give a run that
                // starts 10 dots right of xpos and is 6 dots long.
                double xstart = xpos + h * rasterScale;
                int l = 0;
                while ((mask & temp[i]) != 0 && i < k) {
                    l++;
                    mask >>= 1;
                    if (mask == 0) {
                        mask = 128;
                        i++;
                    }
                }
                double length = l * rasterScale;
                if (true == parse_state.inPath) {
                    for (int j = 0; j < rows; j++) {
                        // With rasterMode on and rotation 90, the run becomes a vertical line. Its
                        // column comes from the page height in dots minus the row position, and
                        // its ends from the run's x minus the offsets and the page width in dots.
                        if (0 != render_context.rasterMode && 0 != render_context.rasterRotation) {
                            if (90 == render_context.rasterRotation) {
                                float n = (float) (render_context.pageHeightInches * render_context.resolution - (render_context.posY + j - render_context.printOffsetY - render_context.pageOffsetY));
                                float a = (float) (xstart - render_context.rasterXOffset - render_context.printOffsetX - render_context.pageOffsetX - render_context.pageWidthInches * render_context.resolution - 300.0);
                                float b = (float) (xstart + length - render_context.rasterXOffset - render_context.printOffsetX - render_context.pageOffsetX - render_context.pageWidthInches * render_context.resolution - 300.0);
                                docext.snbd_moveto(parse_state.stream, (float) (n * 72.0 / render_context.resolution), (float) (a * 72.0 / render_context.resolution));
                                docext.snbd_add_line(parse_state.stream, (float) (n * 72.0 / render_context.resolution), (float) (b * 72.0 / render_context.resolution));
                            }
                        } else if (1 <= render_context.colorIndex) {
                            addRun(parse_state, render_context, (int) xstart, (int) (y + j), (int) length);
                        }
                    }
                } else {
                    for (int j = 0; j < rows; j++) {
                        if (0 != render_context.rasterMode && 0 != render_context.rasterRotation) {
                            if (90 == render_context.rasterRotation) {
                                int m = (int) ((int) (render_context.pageHeightInches * render_context.resolution) - (render_context.posY + j - render_context.printOffsetY - render_context.pageOffsetY));
                                int n = (int) (xstart - render_context.rasterXOffset - render_context.printOffsetX - render_context.pageOffsetX - render_context.pageWidthInches * render_context.resolution - 300.0);
                                int a = (int) (xstart + length - render_context.rasterXOffset - render_context.printOffsetX - render_context.pageOffsetX - render_context.pageWidthInches * render_context.resolution - 300.0);
                                render_context.graphics2D.drawLine(m, n, m, a);
                            }
                        } else {
                            // On the page image a run is a horizontal line covering exactly length
                            // dots (drawLine includes its end point), repeated on each of the rows
                            // device rows.
                            render_context.graphics2D.drawLine((int) xstart, (int) (y + j), (int) (xstart + length) - 1, (int) (y + j));
                        }
                    }
                }
                // The next search continues from the end of this run.
                xpos = xstart + l * rasterScale;
                x = length + l;
            }
        } else {
            // direct RGB data, three bytes per pixel
            byte[] data = temp;
            // Except for delta rows, the bytes up to and including the first zero are skipped as
            // the length prefix, and k shrinks by that many. If no zero lies within k, the data
            // starts at 0.
            int start = 0;
            if (3 != render_context.compression) {
                for (; (data[start] != 0) && (start < k); start++) {
                }
                if (start == k) {
                    start = 0;
                } else {
                    start++;
                    k -= start;
                }
            }
            if (true == parse_state.inPath) {
                for (int j = 0; j < k; j += 3) {
                    int a = data[j + start] & 0xff;
                    int b = data[j + 1 + start] & 0xff;
                    int c = data[j + 2 + start] & 0xff;
                    docext.snbd_add_color(parse_state.stream, a, b, c);
                    // At rasterScale 1.5, step alternates between 1 and 2 with the parity of the
                    // byte index. Since j moves in threes, the parity alternates pixel by pixel.
                    if (rasterScale == 1.5) {
                        if (0 == (j & 1)) {
                            step = 1;
                        } else {
                            step = 2;
                        }
                    }
                    for (int h = 0; h < step; h++) {
                        if (rows > 0) {
                            docext.snbd_moveto(parse_state.stream, (float) (x * 72.0 / render_context.resolution), (float) (y * 72.0 / render_context.resolution));
                            docext.snbd_add_line(parse_state.stream, (float) (x * 72.0 / render_context.resolution), (float) ((y + rows) * 72.0 / render_context.resolution));
                        }
                        x += rasterScale;
                    }
                }
            } else {
                for (int j = 0; j < k; j += 3) {
                    int a = data[j + start] & 0xff;
                    int b = data[j + 1 + start] & 0xff;
                    int c = data[j + 2 + start] & 0xff;
                    render_context.graphics2D.setColor(new Color(a, b, c));
                    if (rasterScale == 1.5) {
                        if (0 == (j & 1)) {
                            step = 1;
                        } else {
                            step = 2;
                        }
                    }
                    // Each pixel fills step device columns with vertical lines that are rows dots
                    // tall.
                    for (int h = (int) x; h < x + step; h++) {
                        if (rows > 0) {
                            render_context.graphics2D.drawLine(h, (int) y, h, (int) (y + rows));
                        }
                    }
                    x += rasterScale;
                }
            }
        }
        // The row is kept in output as the seed for a following delta row: the raw data after the
        // prefix in mode 0, or the decoded bytes in modes 1 and 2. Mode 3 already patched output
        // directly. size is returned as the row length.
        if (2 != render_context.compression && 1 != render_context.compression) {
            if (0 == render_context.compression) {
                size = k - dataStart;
                System.arraycopy(temp, dataStart, output, 0, size);
            }
        } else {
            size = k;
            System.arraycopy(temp, 0, output, 0, k);
        }
        // The cursor moves down one dot per device row drawn; a skipped row (rows 0) leaves it
        // unchanged.
        for (int h = 0; h < rows; h++) {
            render_context.posY += 1.0;
        }

        return size;
    }

    /**
     * Builds a Java font from the context's name, weight, style, size and rotation and installs it
     * on graphics2D. It also stores the unrotated version in render_context.font and refreshes
     * renderContext. In path mode the font and its metrics are added to the stream as well.
     * Returns the installed font, which is rotated when textRotation is non-zero.
     */
    static final Font buildFont(ParserState parse_state, RenderContext render_context) {
        FontStyle fs = new FontStyle();
        Font f;
        int willReturnBold = 0;

        double dotsPerUnit = (double) render_context.resolution / render_context.unitOfMeasure;

        // The rotation angle is (360 − textRotation) degrees in radians, so 90 gives 270 degrees,
        // about 4.71.
        if (0 != render_context.textRotation) {
            fs.rotation = (float) (Math.PI * (360 - render_context.textRotation) / 180.0);
        }

        fs.fontWeight = 0;

        // fontWeightValue is clamped to the range −7..7: anything below is extra light and
        // anything above is bold. Values of 3 and up, and anything above 7, also set the bold flag
        // sent to the stream.
        if (render_context.fontWeightValue < -7) {
            fs.weight = TextAttribute.WEIGHT_EXTRA_LIGHT;
        } else if (render_context.fontWeightValue > 7) {
            fs.weight = TextAttribute.WEIGHT_BOLD;
            willReturnBold = 1;
        } else {
            switch (render_context.fontWeightValue) {
            case -7:
            case -6:
                fs.weight = TextAttribute.WEIGHT_EXTRA_LIGHT;
                break;

            case -5:
            case -4:
            case -3:
                fs.weight = TextAttribute.WEIGHT_LIGHT;
                break;

            case -2:
            case -1:
                fs.weight = TextAttribute.WEIGHT_DEMILIGHT;
                break;

            case 0:
                fs.weight = TextAttribute.WEIGHT_REGULAR;
                break;

            case 1:
                fs.weight = TextAttribute.WEIGHT_MEDIUM;
                break;

            case 2:
                fs.weight = TextAttribute.WEIGHT_MEDIUM;
                break;

            case 3:
                fs.weight = TextAttribute.WEIGHT_BOLD;
                willReturnBold = 1;
                break;

            case 4:
                fs.weight = TextAttribute.WEIGHT_BOLD;
                willReturnBold = 1;
                break;

            case 5:
                fs.weight = TextAttribute.WEIGHT_HEAVY;
                willReturnBold = 1;
                break;

            case 6:
                fs.weight = TextAttribute.WEIGHT_EXTRABOLD;
                willReturnBold = 1;
                break;

            case 7:
                fs.weight = TextAttribute.WEIGHT_ULTRABOLD;
                willReturnBold = 1;
                break;

            default:
                fs.weight = TextAttribute.WEIGHT_REGULAR;
                break;
            }
        }
        fs.italic = render_context.fontStyle;
        fs.orientation = 0;
        fs.paletteId = 0;
        fs.styleFlag = 0;
        copyFontName(render_context, fs.name);

        // Courier names use the Courier New family and clear fontOrientation. Otherwise bit 1 of
        // fontOrientation selects Monospaced and bit 2 selects Serif, with Serif winning when both
        // are set.
        if (render_context.fontName.startsWith("Courier")) {
            fs.family = "Courier New";
            render_context.fontOrientation = 0;
        } else {
            fs.family = "Default";
        }
        if (render_context.fontOrientation != 0) {
            if ((render_context.fontOrientation & 1) != 0) {
                fs.family = "Monospaced";
            }
            if ((render_context.fontOrientation & 2) != 0) {
                fs.family = "Serif";
            }
        }

        double scale = 1.0 * render_context.scaleXFactor;

        // The size in dots is pointSize × resolution / 72 rounded, e.g. 12 points at 300 give 50.
        // With mode non-zero and aspectRatio set it is 1.66 × resolution / aspectRatio, so 300 ×
        // 1.66 / 10 also gives 50.
        if ((0 == render_context.mode) || (render_context.aspectRatio == 0.0)) {
            fs.size = (int) (render_context.pointSize * dotsPerUnit * render_context.unitOfMeasure / 72.0 + 0.5);
        } else {
            fs.size = (int) (render_context.resolution * 1.66 / render_context.aspectRatio + 0.5);
        }
        fs.scale = (float) scale;

        Hashtable hash = new Hashtable();
        hash.put(TextAttribute.SIZE, new Float(fs.size));

        // Posture is only set for unrotated text: regular for italic 0 and oblique for 1.
        if ((fs.italic == 0) && (fs.rotation == 0.0f)) {
            hash.put(TextAttribute.POSTURE, TextAttribute.POSTURE_REGULAR);
        } else if ((fs.italic == 1) && (fs.rotation == 0.0f)) {
            hash.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
        }
        hash.put(TextAttribute.WEIGHT, fs.weight);

        // f2 is a probe font that shows which family Java resolves the face name to; that family
        // is used when fs.family is Default.
        Font f2 = new Font(new String(fs.name).trim(), Font.PLAIN, (int) fs.size);
        if (fs.family == "Default") {
            if (fs.family.compareTo(f2.getFamily()) != 0) {
                hash.put(TextAttribute.FAMILY, f2.getFamily());
            } else {
                hash.put(TextAttribute.FAMILY, new String(fs.family));
            }
        } else {
            hash.put(TextAttribute.FAMILY, new String(fs.family));
        }
        hash.put(TextAttribute.FONT, new String(fs.name));
        // The TextAttribute map supplies size, weight, posture, family and face name.
        // render_context.font keeps this unrotated font for measureString.
        f = new Font(hash);
        render_context.font = f;
        if (0 != render_context.textRotation) {
            AffineTransform at = AffineTransform.getRotateInstance(fs.rotation);
            f = f.deriveFont(at);
        }
        render_context.graphics2D.setFont(f);
        render_context.renderContext = render_context.graphics2D.getFontRenderContext();

        if (true == parse_state.inPath) {
            // font metrics in thousandths of the point size
            float fontSize = (float) render_context.pointSize;
            // Example: an ascent of 40 dots at pointSize 12 is sent as 3333; the widths and
            // maximum bounds are scaled the same way.
            FontMetrics met = render_context.graphics2D.getFontMetrics();
            int widths[] = met.getWidths();
            int fontAscent = (int) ((met.getAscent() * 1000.0) / fontSize);
            int fontDescent = (int) ((met.getDescent() * 1000.0) / fontSize);
            Rectangle maxBounds = met.getMaxCharBounds(render_context.graphics2D).getBounds();
            maxBounds.x = (int) ((maxBounds.x * 1000.0) / fontSize);
            maxBounds.y = (int) ((maxBounds.y * 1000.0) / fontSize);
            maxBounds.width = (int) ((maxBounds.width * 1000.0) / fontSize);
            maxBounds.height = (int) ((maxBounds.height * 1000.0) / fontSize);

            for (int i = 0; i < widths.length; i++) {
                widths[i] = (int) ((widths[i] * 1000.0) / fontSize);
            }
            // willReturnBold marks the heavier weights as bold in the font entry written to the
            // stream.
            docext.snbd_add_font(parse_state.stream, new String(fs.name), (int) fontSize, willReturnBold, fs.italic, fs.orientation, fontAscent, fontDescent, maxBounds.getBounds(), widths);
        }
        return f;
    }

    /**
     * Copies the face name to use for the current font name into
     * {@code name}.
     */
    static final int copyFontName(RenderContext render_context, byte[] name) {
        // A null name writes the five bytes of Arial.
        if (render_context.fontName == null) {
            "Arial".getBytes(0, 5, name, 0);
            return 0;
        }
        // The context's own fontName is changed, with hyphens replaced by spaces, before it is
        // mapped.
        render_context.fontName = render_context.fontName.replace('-', ' ');
        byte[] bytes = render_context.fontName.getBytes();
        if (render_context.fontName.equals("Arial")) {
            bytes = "Arial".getBytes();
        }
        // Names starting with Times, and Wingdings under symbol set 0, map to Times New Roman;
        // other names are copied as they are.
        if (render_context.fontName.startsWith("Times")) {
            bytes = "Times New Roman".getBytes();
        }
        if (0 == render_context.symbolSet && render_context.fontName.equals("Wingdings")) {
            bytes = "Times New Roman".getBytes();
        }
        // The bytes are copied over the start of name without clearing the rest, so name must be
        // at least as long as the face name; buildFont trims the resulting string.
        for (int i = 0; i < bytes.length; i++) {
            name[i] = bytes[i];
        }
        return 0;
    }

    /**
     * Fills a rectangle of the current rectangle size at the cursor with the
     * given fill type.
     */
    static int fillRectangle(ParserState parse_state, RenderContext render_context, int fillType) {
        // The position is the cursor plus the page and print offsets, and the size comes from
        // rectWidth and rectHeight in dots.
        int x = render_context.pageOffsetX + (int) render_context.posX + render_context.printOffsetX;
        int y = render_context.pageOffsetY + (int) render_context.posY + render_context.printOffsetY;
        int width = render_context.rectWidth;
        int height = render_context.rectHeight;
        TexturePaint paint = null;

        // Fill types: 11000 uses the current colour and 11001 white. 11002 uses a shading pattern,
        // or solid black at level 100. 11004 uses a grey of shadeLevel or the current colour,
        // depending on shadeMode.
        if (fillType == 11000) {
            render_context.graphics2D.setColor(new Color(render_context.red, render_context.green, render_context.blue));
        } else if (fillType == 11001) {
            render_context.graphics2D.setColor(Color.white);
        } else if (fillType == 11002 && render_context.shadeLevel == 100) {
            render_context.graphics2D.setColor(new Color(0, 0, 0));
            fillType = 11000;
        } else if (fillType == 11002) {
            // shading: dot texture sized by the shade level
            BufferedImage image = new SnowDocBuffer().createImage(parse_state.snowbnd, 10, 10);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, 10, 10);
            // The dot diameter is the square root of shadeLevel clamped to 1..10, so level 25
            // gives a 5-dot dot in each 10 × 10 tile.
            double dot = Math.sqrt(render_context.shadeLevel);
            if (dot < 1.0) {
                dot = 1.0;
            } else if (dot > 10.0) {
                dot = 10.0;
            }
            g.setColor(new Color(render_context.red, render_context.green, render_context.blue));
            g.fillOval(0, 0, (int) dot, (int) dot);
            Rectangle rect = new Rectangle(0, 0, 10, 10);
            paint = new TexturePaint(image, rect);
        } else if (fillType == 11004) {
            if (0 == render_context.shadeMode) {
                render_context.graphics2D.setColor(new Color(render_context.shadeLevel, render_context.shadeLevel, render_context.shadeLevel));
            } else {
                render_context.graphics2D.setColor(new Color(render_context.red, render_context.green, render_context.blue));
            }
        }
        // Only 11000, 11001 and 11002 are filled here; 11004 only sets the colour used by the
        // outline below.
        if (fillType == 11000) {
            render_context.graphics2D.fillRect(x, y, width, height);
        } else if (fillType == 11001) {
            render_context.graphics2D.fillRect(x, y, width, height);
        } else if (fillType == 11002) {
            render_context.graphics2D.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
            render_context.graphics2D.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_DEFAULT);
            render_context.graphics2D.setPaint(paint);
            render_context.graphics2D.fillRect(x, y, width, height);
            render_context.graphics2D.setPaint(new Color(render_context.red, render_context.green, render_context.blue));
            render_context.graphics2D.setColor(new Color(render_context.red, render_context.green, render_context.blue));
        }
        // Path mode sends the colour both as the stroke colour and as a packed 0xRRGGBB fill
        // colour; red 255, green 128, blue 0 gives 0xFF8000. Shading uses shadeLevel for all three
        // components.
        if (parse_state.inPath) {
            if (fillType == 11002) {
                docext.snbd_add_color(parse_state.stream, render_context.shadeLevel, render_context.shadeLevel, render_context.shadeLevel);
                int rgb = ((render_context.shadeLevel & 0xff) << 16) + ((render_context.shadeLevel & 0xff) << 8) + (render_context.shadeLevel & 0xff);
                docext.snbd_add_fillcolor(parse_state.stream, rgb);
            } else {
                docext.snbd_add_color(parse_state.stream, render_context.red, render_context.green, render_context.blue);
                int rgb = ((render_context.red & 0xff) << 16) + ((render_context.green & 0xff) << 8) + (render_context.blue & 0xff);
                docext.snbd_add_fillcolor(parse_state.stream, rgb);
            }
            // White fills (11001) are written as a rectangle and every other type as a filled
            // rectangle, both in points.
            if (fillType == 11001) {
                docext.snbd_add_rectangle(parse_state.stream, (float) (x * 72.0 / render_context.resolution), (float) (y * 72.0 / render_context.resolution), (float) (width * 72.0 / render_context.resolution), (float) (height * 72.0 / render_context.resolution));
            } else {
                docext.snbd_fill_rectangle(parse_state.stream, (float) (x * 72.0 / render_context.resolution), (float) (y * 72.0 / render_context.resolution), (float) (width * 72.0 / render_context.resolution), (float) (height * 72.0 / render_context.resolution));
            }
        } else {
            // Outside path mode an outline is also stroked in the graphics colour. Because
            // drawRect covers width + 1 by height + 1, it reaches one dot past the fill on the
            // right and bottom.
            render_context.graphics2D.drawRect(x, y, width, height);
        }
        return 0;
    }

    /**
     * Draws one character of the current downloaded font at the given device
     * position and returns its advance width.
     */
    static double drawGlyph(ParserState parse_state, RenderContext render_context, int posX, int posY, int charCode) {
        byte[] temp = null;
        Region region = new Region();
        RecordHeader record;
        byte[] records;
        int k;
        double xleft;
        float mag;

        // mag converts glyph units to dots as resolution / unitOfMeasure, e.g. 600 / 300 gives 2.
        mag = (float) render_context.resolution / render_context.unitOfMeasure;

        // The slot whose id equals fontSlotCount is the selected font; if there is none, nothing
        // is drawn and the advance is 0.
        for (k = 0; k < 112 && (null == render_context.fontSlots[k] || render_context.fontSlots[k].id != render_context.fontSlotCount); k++) {
        }
        if (k >= 112) {
            return 0.0;
        }
        // A character with no bitmap, or (below) no record, still returns an advance. It is
        // resolution / aspectRatio for format 15 with style 0, resolution × descent × pointSize /
        // 72 / xMin for other format-15 fonts, and descent / 4 otherwise.
        if (render_context.fontSlots[k].glyphBitmaps[(charCode & 0xff)] == null) {
            if (15 == render_context.fontSlots[k].fontHeader.formatCode) {
                if (0 == render_context.fontSlots[k].fontHeader.style) {
                    xleft = render_context.resolution / render_context.aspectRatio;
                } else {
                    xleft = (double) render_context.resolution * render_context.fontSlots[k].fontHeader.descent * render_context.pointSize / 72.0 / render_context.fontSlots[k].fontHeader.xMin;
                }
            } else {
                xleft = render_context.fontSlots[k].fontHeader.descent / 4.0;
            }
            return xleft; /* character does not exist */
        }

        record = render_context.fontSlots[k].glyphs[(charCode & 0xff)];
        if (null == record) {
            if (15 == render_context.fontSlots[k].fontHeader.formatCode) {
                if (0 == render_context.fontSlots[k].fontHeader.style) {
                    xleft = render_context.resolution / render_context.aspectRatio;
                } else {
                    xleft = (double) render_context.resolution * render_context.fontSlots[k].fontHeader.descent * render_context.pointSize / 72.0 / render_context.fontSlots[k].fontHeader.xMin;
                }
            } else {
                xleft = render_context.fontSlots[k].fontHeader.descent / 4.0;
            }
            return xleft; /* character does not exist */
        }
        records = render_context.fontSlots[k].glyphBitmaps[(charCode & 0xff)];
        // Format 15 records hold TrueType glyph data; any other record is drawn as a bitmap.
        if (15 == record.format) {
            // TrueType glyph
            xleft = 0.0;
            int glyphIndex = charCode & 0xff;
            // Glyph data of 10 bytes or less draws nothing and returns an advance of 0.
            if (10 < render_context.fontSlots[k].glyphs[glyphIndex].dataSize) {
                boolean composite = false;
                int m = 0; // x offset of the compound description
                int n = 0; // y offset of the compound description
                // A contour count of −1 in the first two bytes marks a TrueType composite glyph.
                // Its component entries start after the 10-byte header, each with flags, a glyph
                // index and two offsets.
                if (-1 == record.data[0] && -1 == record.data[1]) {
                    // composite glyph: read the compound descriptions
                    int l = 10;
                    int flags;
                    int glyphId;
                    do {
                        flags = ((record.data[l++] & 0xff) << 8 | record.data[l++] & 0xff) & 0xffff;
                        glyphId = ((record.data[12] & 0xff) << 8 | record.data[13] & 0xff) & 0xffff;
                        l += 2;
                        // Flag bit 0 means the offsets are 16-bit words, otherwise signed bytes.
                        // Bit 3 adds one scale word, bit 6 adds two, and bit 5 means another
                        // component follows. glyphId is always read from bytes 12 and 13, the
                        // first component's glyph index.
                        if (1 == (1 & flags)) {
                            m = ((record.data[l++] & 0xff) << 8 | record.data[l++] & 0xff) & 0xffff;
                            n = ((record.data[l++] & 0xff) << 8 | record.data[l++] & 0xff) & 0xffff;
                        } else {
                            m = record.data[l++];
                            n = record.data[l++];
                        }
                        // scale values are read but not applied
                        if (0 != (8 & flags)) {
                            int scale = ((record.data[l++] & 0xff) << 8 | record.data[l++] & 0xff) & 0xffff;
                        } else if (0 != (0x40 & flags)) {
                            int scaleX = ((record.data[l++] & 0xff) << 8 | record.data[l++] & 0xff) & 0xffff;
                            int scaleY = ((record.data[l++] & 0xff) << 8 | record.data[l++] & 0xff) & 0xffff;
                        }
                    } while (32 == (flags & 0x20) && l < record.data.length);
                    // The slot's glyph records are searched for glyphId. A match becomes the base
                    // glyph drawn by t1f and turns on composite drawing.
                    int j = 0;
                    do {
                        if ((null != render_context.fontSlots[k].glyphs[j]) && (glyphId == render_context.fontSlots[k].glyphs[j].glyphId)) {
                            glyphIndex = j;
                            composite = true;
                        }
                        j++;
                    } while (composite == false && j <= 255);
                }

                // t1f wraps a single glyph's data so truetypeRender can parse it, and the width
                // returned by ttGetGlyphData is stored as char_width.
                TYPE1_FONT t1f = new TYPE1_FONT();
                t1f.setHdc(render_context.graphics2D);
                t1f.setNum_glyphs(1);
                t1f.setChar_byte_counts(new int[2]);
                t1f.getChar_byte_counts()[0] = 0;
                t1f.getChar_byte_counts()[1] = render_context.fontSlots[k].glyphBitmaps[glyphIndex].length;
                t1f.setChar_objs(new Object[t1f.getNum_glyphs()]);
                t1f.setLenIV(render_context.fontSlots[k].glyphBitmaps[glyphIndex].length);
                t1f.setChar_width(truetypeRender.ttGetGlyphData(t1f, 0, render_context.fontSlots[k].glyphBitmaps[glyphIndex], 0, null));

                // The composite overlay is built the same way from the data in glyphBitmaps slot
                // 255.
                TYPE1_FONT t1fComposite = new TYPE1_FONT();
                if (composite == true) {
                    t1fComposite.setOrigin_x(t1f.getOrigin_x());
                    t1fComposite.setOrigin_y(t1f.getOrigin_y());

                    t1fComposite.setHdc(render_context.graphics2D);
                    t1fComposite.setNum_glyphs(1);
                    t1fComposite.setChar_byte_counts(new int[2]);
                    t1fComposite.getChar_byte_counts()[0] = 0;
                    t1fComposite.getChar_byte_counts()[1] = render_context.fontSlots[k].glyphBitmaps[255].length;
                    t1fComposite.setChar_objs(new Object[t1f.getNum_glyphs()]);
                    t1fComposite.setLenIV(render_context.fontSlots[k].glyphBitmaps[255].length);
                    t1fComposite.setChar_width(truetypeRender.ttGetGlyphData(t1fComposite, 0, render_context.fontSlots[k].glyphBitmaps[255], 0, null));

                    t1fComposite.setCoords(new double[8]);

                    t1fComposite.setFill_red(render_context.red);
                    t1fComposite.setFill_green(render_context.green);
                    t1fComposite.setFill_blue(render_context.blue);

                    t1fComposite.setStroke_red(render_context.red);
                    t1fComposite.setStroke_green(render_context.green);
                    t1fComposite.setStroke_blue(render_context.blue);

                    t1fComposite.setCtm_a(1.0);
                    t1fComposite.setCtm_b(0.0);
                    t1fComposite.setCtm_c(0.0);
                    t1fComposite.setCtm_d(1.0);
                    t1fComposite.setCtm_x(0.0);
                    t1fComposite.setCtm_y(0.0);

                    t1fComposite.setCm_a(1.0);
                    t1fComposite.setCm_b(0.0);
                    t1fComposite.setCm_c(0.0);
                    t1fComposite.setCm_d(1.0);

                    // The scale from font units to dots is resolution × pointSize / 72 / xMin. For
                    // 300 dpi, 12 points and xMin 2048 this is about 0.0244, and the char height
                    // is 50 dots.
                    t1fComposite.setX_scale(render_context.resolution * render_context.pointSize / 72.0 / render_context.fontSlots[k].fontHeader.xMin);
                    t1fComposite.setY_scale(render_context.resolution * render_context.pointSize / 72.0 / render_context.fontSlots[k].fontHeader.xMin);
                    t1fComposite.setChar_height((int) (render_context.pointSize * render_context.resolution / 72.0 + 0.5));
                }

                t1f.setCoords(new double[8]);

                t1f.setFill_red(render_context.red);
                t1f.setFill_green(render_context.green);
                t1f.setFill_blue(render_context.blue);

                t1f.setStroke_red(render_context.red);
                t1f.setStroke_green(render_context.green);
                t1f.setStroke_blue(render_context.blue);

                t1f.setCtm_a(1.0);
                t1f.setCtm_b(0.0);
                t1f.setCtm_c(0.0);
                t1f.setCtm_d(1.0);
                t1f.setCtm_x(0.0);
                t1f.setCtm_y(0.0);

                t1f.setCm_a(1.0);
                t1f.setCm_b(0.0);
                t1f.setCm_c(0.0);
                t1f.setCm_d(1.0);

                t1f.setX_scale(render_context.resolution * render_context.pointSize / 72.0 / render_context.fontSlots[k].fontHeader.xMin);
                t1f.setY_scale(render_context.resolution * render_context.pointSize / 72.0 / render_context.fontSlots[k].fontHeader.xMin);
                t1f.setChar_height((int) (render_context.pointSize * render_context.resolution / 72.0 + 0.5));

                // Styled fonts take their advance from the advanceWidths table when it covers the
                // glyph id, e.g. 1229 × 0.0244 ≈ 30 dots. Otherwise the advance is a fixed
                // resolution / aspectRatio.
                if ((0 != render_context.fontSlots[k].fontHeader.style) && (null != render_context.fontSlots[k].fontHeader.advanceWidths) && (render_context.fontSlots[k].fontHeader.advanceWidths.length > render_context.fontSlots[k].glyphs[glyphIndex].glyphId)) {
                    xleft = render_context.fontSlots[k].fontHeader.advanceWidths[render_context.fontSlots[k].glyphs[glyphIndex].glyphId] * t1f.getX_scale();
                } else {
                    t1f.setChar_width((int) (render_context.resolution / render_context.aspectRatio + 0.5));
                    xleft = render_context.resolution / render_context.aspectRatio;
                }
                t1f.setOrigin_x(posX);
                t1f.setOrigin_y(posY);
                // In path mode both renderers write to the output stream at the context resolution
                // with full opacity. The drawing is bracketed by start and end SVG calls, and the
                // stream format is switched for drawing and set back afterwards.
                if (true == parse_state.inPath) {
                    t1f.setpExtractStream(parse_state.stream);
                    t1f.getpExtractStream().setFormat(102);
                    t1f.getpExtractStream().setXdpi(render_context.resolution);
                    t1f.getpExtractStream().setYdpi(render_context.resolution);
                    t1f.getpExtractStream().setOpacity_fill(1.0);
                    t1f.getpExtractStream().setOpacity_stroke(1.0);
                    if (true == composite) {
                        t1fComposite.setpExtractStream(parse_state.stream);
                        t1fComposite.getpExtractStream().setFormat(102);
                        t1fComposite.getpExtractStream().setXdpi(render_context.resolution);
                        t1fComposite.getpExtractStream().setYdpi(render_context.resolution);
                        t1fComposite.getpExtractStream().setOpacity_fill(1.0);
                        t1fComposite.getpExtractStream().setOpacity_stroke(1.0);
                    }
                    docext.snbd_start_svg(parse_state.stream);
                }

                TT_GLYPH[] array = (TT_GLYPH[]) t1f.getChar_objs()[0];
                // The base glyph is drawn unless it came from slot 255, which is reserved for the
                // composite overlay.
                if (null != array && glyphIndex != 255) {
                    truetypeRender.truetype_draw_glyph(t1f, 0.0, 0.0, array[0], 0);
                }

                if (true == composite) {
                    // The overlay origin is offset by the component offsets m and n scaled to
                    // dots; y is subtracted because device y grows downward.
                    t1fComposite.setOrigin_x(posX + (m + t1fComposite.getOrigin_x()) * t1fComposite.getX_scale());
                    t1fComposite.setOrigin_y(posY - (n + t1fComposite.getOrigin_y()) * t1fComposite.getY_scale());
                    TT_GLYPH[] compositeArray = (TT_GLYPH[]) t1fComposite.getChar_objs()[0];
                    if (null != compositeArray) {
                        truetypeRender.truetype_draw_glyph(t1fComposite, 0.0, 0.0, compositeArray[0], 0);
                    }
                }
                if (true == parse_state.inPath) {
                    t1f.getpExtractStream().setFormat(59);
                    if (true == composite) {
                        t1fComposite.getpExtractStream().setFormat(59);
                    }
                    docext.snbd_end_svg(parse_state.stream);
                }
            }
        } else {
            // bitmap glyph
            region.offset = 0;
            // Bitmap glyphs are one bit per pixel with rows padded to whole bytes, so width 13
            // gives 2 bytes per line.
            region.width = record.width & 0xffff;
            region.height = record.height & 0xffff;
            region.planes = 1; /* number of bit planes */
            region.bitsPerPixel = 1;
            region.bytesPerLine = (record.width + 7) / 8;

            // Compression 1 copies the stored bitmap, and compression 2 decodes run lengths into a
            // zeroed buffer.
            if (record.compression == 1) { /* uncompressed bitmap */
                temp = new byte[render_context.fontSlots[k].glyphBitmaps[(charCode & 0xff)].length];
                System.arraycopy(render_context.fontSlots[k].glyphBitmaps[(charCode & 0xff)], 0, temp, 0, temp.length);
            } else if (record.compression == 2) { /* run-length encoded rows */
                temp = new byte[region.bytesPerLine * record.width + 1000];
                SnbdUtil.Fmemset(temp, 0, region.bytesPerLine * record.width);
                int l = 0;
                int j = 0;
                int xbits = 0;
                // The first byte is the repeat count for the first row. Each row then alternates a
                // run of set bits and a run of clear bits until width bits are done. The finished
                // row is copied repeat more times before the next repeat count is read.
                byte repeat = records[j++];
                int bit = 128;
                int m = 0;
                while (m < record.height && j < records.length) {
                    /* run of set bits */
                    int n = records[j++] & 0xff;
                    for (int i = 0; i < n; i++) {
                        if (l < temp.length) {
                            temp[l] |= bit;
                        }
                        bit = (byte) ((bit & 0xff) >> 1);
                        xbits++;
                        if (bit == 0) {
                            bit = 128;
                            l++;
                        }
                    }
                    if (xbits < record.width && j < records.length) {
                        /* run of clear bits */
                        n = records[j++] & 0xff;
                        for (int i = 0; i < n; i++) {
                            bit = (byte) ((bit & 0xff) >> 1);
                            xbits++;
                            if (bit == 0) {
                                bit = 128;
                                l++;
                            }
                        }
                    }
                    if (xbits >= record.width) { /* row complete */
                        xbits = 0;
                        bit = 128;
                        m++;
                        /* duplicate the row as often as requested */
                        for (int i = 0; i < repeat && (m + 1) * region.bytesPerLine <= temp.length; i++) {
                            System.arraycopy(temp, (m - 1) * region.bytesPerLine, temp, m * region.bytesPerLine, region.bytesPerLine);
                            m++;
                        }
                        repeat = j < records.length ? records[j++] : 0;
                        // l moves to the start of the next row after the copies.
                        l = m * region.bytesPerLine;
                    }
                }
            }
            if (record.compression == 1 || record.compression == 2) {
                // Orientation 1 glyphs are turned a quarter turn by expandBits, which swaps width
                // and height. Each new row is padded to an even byte count: height 20 gives 4
                // bytes and height 9 gives 2.
                if (record.orientation == 1) {
                    // rotated glyph
                    byte[] rotated = new byte[region.bytesPerLine * record.width + 1000];
                    SnbdUtil.Fmemset(rotated, 0, ((record.height + 15) / 8 & 0xfffe) * record.width);
                    expandBits(temp, rotated, region.bytesPerLine, (record.height + 15) / 8 & 0xfffe, record.height);
                    region.width = record.height;
                    region.height = record.width;
                    region.bytesPerLine = (record.height + 15) / 8 & 0xfffe;
                    region.data = rotated;
                    // Rotated glyphs move down by leftOffset dots. Upright ones are placed
                    // topOffset above and leftOffset right of the cursor, both scaled by mag.
                    posY += record.leftOffset;
                } else {
                    region.data = temp;
                    posY = (int) (posY - record.topOffset * mag);
                    posX = (int) (posX + record.leftOffset * mag);
                }
            }
            // In path mode, upright glyphs go to the stream as one-bit images scaled by mag, and
            // rotated ones as lines through createBitmapImage.
            if (true == parse_state.inPath) {
                if (1 != record.orientation) {
                    docext.snbd_add_image(parse_state.stream, region.data, region.bytesPerLine * region.height, region.width, region.height, region.bitsPerPixel, docext.SNBDDOC_NONE, 0);
                    docext.snbd_draw_bitmap(parse_state.stream, (float) (posX * 72.0 / render_context.resolution), (float) (posY * 72.0 / render_context.resolution), (float) (region.width * 72.0 * mag / render_context.resolution), (float) (region.height * 72.0 * mag / render_context.resolution));
                } else {
                    createBitmapImage(parse_state, render_context, mag, posX, posY, region, render_context.graphics2D.getColor(), render_context.graphics2D.getBackground());
                }
            } else if (region.height > 0 && region.width > 0) {
                // The glyph image is made once per slot and character and reused for later uses of
                // that character.
                if (null == render_context.fontSlots[k].images[(charCode & 0xff)]) {
                    render_context.fontSlots[k].images[(charCode & 0xff)] = createBitmapImage(parse_state, render_context, mag, posX, posY, region, render_context.graphics2D.getColor(), render_context.graphics2D.getBackground());
                }
                // nothing is drawn in white
                if (render_context.red != 255 || render_context.green != 255 || render_context.blue != 255) {
                    render_context.graphics2D.drawImage(render_context.fontSlots[k].images[(charCode & 0xff)], posX, posY, (int) (region.width * mag), (int) (region.height * mag), null);
                }
            }
            // The advance is deltaX / 4 scaled by mag, so 40 at mag 1 gives 10 dots. A negative
            // deltaX uses its low byte: −56 becomes 200, which gives 50. Zero falls back to width
            // × mag rounded up to an even number, so width 7 gives 8.
            if (record.deltaX < 0) {
                xleft = (record.deltaX & 0xff) * mag / 4.0;
            } else if (record.deltaX == 0) {
                int n = (int) (record.width * mag);
                if (0 != (n % 2)) {
                    ++n;
                }
                xleft = n;
            } else {
                xleft = record.deltaX * mag / 4.0;
            }
        }
        return xleft;
    }

    /**
     * Draws the clear bits (the ink, as glyph bitmaps are stored inverted) of a one bit per
     * pixel region either into a new image
     * or, when recording a path, as lines into the output stream.
     */
    static BufferedImage createBitmapImage(ParserState parse_state, RenderContext render_context, double mag, double goffx, double goffy, Region region, Color foreground, Color background) {
        int width = region.width;
        int height = region.height;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D) image.getGraphics();
        // maxBase is the byte count of the region. k is the x position within the row and persists
        // between runs until the row is complete.
        int maxBase = region.bytesPerLine * height;
        byte[] temp = region.data;
        int k = 0; /* x counter */
        int n = 1; /* pixel step */
        int i;
        int l;
        int m;

        g.setColor(Color.black);
        for (m = 0; m < height; m++) {
            i = m * region.bytesPerLine;
            l = 128;
            // Each pass skips set bits, then counts the run of clear bits after them and draws it
            // as one horizontal line.
            while (i < maxBase) {
                /* if reached the width, row complete */
                if (k >= width) {
                    k = 0;
                    break;
                }

                /* skip set bits */
                while (k < width && i < maxBase && (l & (temp[i] & 0xff)) != 0) {
                    k += n;
                    l = (byte) ((l & 0xff) >> 1);
                    if (l == 0) {
                        l = 128;
                        i++;
                    }
                }
                if (i == maxBase) {
                    break;
                }

                /* count clear bits */
                int run = 0;
                while (i < maxBase && run < width && (l & (temp[i] & 0xff)) == 0) {
                    run++;
                    l = (byte) ((l & 0xff) >> 1);
                    if (l == 0) {
                        l = 128;
                        i++;
                    }
                }
                int x = run * n;
                if (k >= width) {
                    k = 0;
                    break;
                }
                // A run reaching past width is clipped to end at width.
                if (k + x > width) { /* clip if necessary */
                    x = width - k;
                }

                if (true == parse_state.inPath) {
                    // Path mode writes the run in points, offset by goffx and goffy and scaled by
                    // mag.
                    docext.snbd_moveto(parse_state.stream, (float) ((goffx + k) * 72.0 * mag / render_context.resolution), (float) ((goffy + m) * 72.0 * mag / render_context.resolution));
                    docext.snbd_add_line(parse_state.stream, (float) ((goffx + k + x) * 72.0 * mag / render_context.resolution), (float) ((goffy + m) * 72.0 * mag / render_context.resolution));
                } else {
                    g.drawLine(k, m, k + x, m);
                }
                k += x;
            }
        }
        return image;
    }

    /**
     * Rotates a one-bit image a quarter turn clockwise. Source row imTgtRows − 1 − r becomes
     * destination column r, and source pixel c becomes destination row c, with each destination
     * row ibDestRowBytes long. Bits are ORed into abDest, so it must start zeroed. Returns 0.
     */
    static int expandBits(byte[] abSource, byte[] abDest, int ibSourceRowBytes, int ibDestRowBytes, int imTgtRows) {
        int iPlane0, iPlane1, iPlane2, iPlane3;
        int iPlane4, iPlane5, iPlane6, iPlane7;
        int mask = -128;
        int j;
        for (int rowIdx = 0; rowIdx < imTgtRows; rowIdx++) {
            // Source rows are read from the bottom up.
            int iSrcPlane = ibSourceRowBytes * (imTgtRows - rowIdx - 1);
            iPlane0 = rowIdx >> 3;
            for (int byteIdx = 0; byteIdx < ibSourceRowBytes; byteIdx++) {
                // The eight bits of each source byte go, from the most significant down, to eight
                // consecutive destination rows at the same column bit.
                byte b = abSource[iSrcPlane + byteIdx];
                // As b is sign-extended, the 0xFFFFFF80 test is true exactly when bit 7 is set.
                if ((b & 0xFFFFFF80) != 0x00)
                    abDest[iPlane0] |= mask;
                j = iPlane0 + ibDestRowBytes;
                iPlane1 = iPlane0 + ibDestRowBytes;
                if ((b & 0x40) != 0)
                    abDest[j] |= mask;
                iPlane2 = iPlane1 + ibDestRowBytes;
                if ((b & 0x20) != 0)
                    abDest[iPlane2] |= mask;
                iPlane3 = iPlane2 + ibDestRowBytes;
                if ((b & 0x10) != 0)
                    abDest[iPlane3] |= mask;
                iPlane4 = iPlane3 + ibDestRowBytes;
                if ((b & 0x8) != 0)
                    abDest[iPlane4] |= mask;
                iPlane5 = iPlane4 + ibDestRowBytes;
                if ((b & 0x4) != 0)
                    abDest[iPlane5] |= mask;
                iPlane6 = iPlane5 + ibDestRowBytes;
                if ((b & 0x2) != 0)
                    abDest[iPlane6] |= mask;
                iPlane7 = iPlane6 + ibDestRowBytes;
                if ((b & 0x1) != 0)
                    abDest[iPlane7] |= mask;
                iPlane0 = iPlane7 + ibDestRowBytes;
            }
            // mask is the highlighted bit in the destination array
            mask = (byte) (((mask & 0xff) >> 1));
            // After bit 0 the mask wraps back to the top bit, and rowIdx >> 3 then moves to the
            // next destination byte column.
            if (0 == mask) {
                mask = -128;
            }
        }
        return (0);
    }

    /**
     * Shifts the point to the right by the page width when columnWidth is
     * zero.
     */
    static void applyOffset(RenderState rs, IMG_POINT point) {
        // Relative coordinates are deltas from the current point, so originX is only added in
        // absolute mode.
        if (0 == rs.relative) {
            point.x += rs.originX;
        }
    }

    /**
     * Gets the coordinates X and Y of the value link. The coordinates are
     * separated by a comma in ascii format.
     * 
     * @param cp The parameter list
     * @param target The IMG_POINT object, which will hold the first two
     * coordinates
     * @param current The current position beginning at the string passed in
     * @return - the position after parsing a string containing two values
     * separated by a comma.
     */
    static int parsePoint(byte[] cp, IMG_POINT target, int current) {
        byte[] xDigits = new byte[32];
        byte[] yDigits = new byte[32];
        int i1 = 0;
        int i2 = 0;

        // An empty string returns at once and leaves target unchanged.
        if (0 == cp[current]) {
            return current;
        }

        target.x = 0;
        target.y = 0;
        // Digits run to the first comma or zero byte. For example, "100,200,300" from index 0
        // gives x 100 and y 200 and returns 8, the index of '3'.
        while ((0 != cp[current]) && (cp[current] != 0x2c)) {
            xDigits[i1++] = cp[current];
            current++;
        }
        xDigits[i1] = 0;
        target.x = pcl.parseInt(xDigits);

        // With no y value, y is left at 0 and the index of the terminator is returned.
        if (0 == cp[current]) {
            return current;
        }
        current++;
        while ((cp[current] != 0) && (cp[current] != 0x2c)) {
            yDigits[i2++] = cp[current];
            current++;
        }
        yDigits[i2] = 0;
        target.y = pcl.parseInt(yDigits);

        if (0x2c == cp[current]) { // skip a trailing comma delimiter
            current++;
        }

        return current;
    }

    /**
     * Handles a list of x,y pairs. Each point is scaled to dots, offset by the origin and made
     * absolute when relative. When the pen is down it is recorded as a polygon point and drawn as
     * a line; in every case the current point moves to it.
     */
    static void drawPolyline(RenderState rs, byte[] cp) {
        int i1 = 0;
        IMG_POINT target = new IMG_POINT();

        // cp must end in a zero byte; each parsePoint call moves past at least one value.
        while (cp[i1] != 0) {
            /* extract the new point from the parameter list */
            i1 = parsePoint(cp, target, i1);

            /* convert to device coordinates */
            target.x = (int) (target.x * rs.deviceScale * rs.scaleX / rs.unitsPerInch);
            // Example: deviceScale 300, scaleX 1 and unitsPerInch 1016 map x 1016 to 300 dots.
            // With flipY in absolute mode, y is measured up from pageHeight, scaleY is not
            // applied, and originY plus the current pen width are added.
            if ((1 == rs.flipY) && (0 == rs.relative)) {
                target.y = ((int) (rs.pageHeight * rs.unitsPerInch) - target.y) * rs.deviceScale / rs.unitsPerInch + rs.originY + rs.penWidths[rs.currentPen];
            } else {
                target.y = (int) (target.y * rs.deviceScale * rs.scaleY / rs.unitsPerInch + (0 == rs.relative ? rs.originY : 0));
            }
            applyOffset(rs, target);

            if (1 == rs.relative) /* relative coordinates */
            {
                target.x = rs.current.x + target.x;
                target.y = rs.current.y + target.y;
            }
            // Points are only recorded while polygonMode is 0 or 1 and the pen is down, and each
            // one is counted in the size of the current polygon.
            if (((0 == rs.polygonMode) || (1 == rs.polygonMode)) && (1 == rs.penDown)) {
                rs.points[rs.pointCount].x = target.x;
                rs.points[rs.pointCount].y = target.y;
                rs.polygonSizes[rs.polygonCount]++;
                rs.pointCount++;
            }

            /* draw the line to the new point */
            if (0 != rs.penDown && rs.penDown == 1) {
                rs.graphics.drawLine(rs.current.x, rs.current.y, target.x, target.y);
            }

            rs.current.x = target.x;
            rs.current.y = target.y;
        }
    }

    /**
     * Sets polygonMode from the parameter. 0 clears all recorded points and polygon sizes and
     * lifts the pen; 1 starts a new polygon; 2 sets polygonMode to −1 so no points are recorded,
     * and lifts the pen.
     */
    static void setPathState(RenderState rs, byte[] cp) {
        int i1 = 0;

        i1 = pcl.parseInt(cp);

        rs.polygonMode = i1;
        if (0 == i1) {
            for (i1 = 0; i1 < rs.pointCount; i1++) {
                rs.points[i1].x = 0;
                rs.points[i1].y = 0;
            }
            rs.pointCount = 0;
            for (i1 = 0; i1 < rs.polygonCount; i1++) {
                rs.polygonSizes[i1] = 0;
            }
            rs.polygonCount = 0;
            rs.penDown = 0;
        } else if (1 == i1) {
            rs.polygonCount++;
        } else if (2 == i1) {
            rs.polygonMode = -1;
            rs.penDown = 0;
        }
    }

    /**
     * Appends a line from the current position to the given point to the
     * current path, starting a new path if none is open.
     * 
     * @param render_context the render context holding the path
     * @param x the x coordinate of the end point
     * @param y the y coordinate of the end point
     */
    static final int lineTo(RenderContext render_context, double x, double y) {
        double xy[] = new double[8];

        // beginPath only creates a path when none is open, so consecutive lineTo calls extend the
        // same GeneralPath.
        beginPath(render_context);
        xy[0] = render_context.posX;
        xy[1] = render_context.posY;
        xy[2] = x;
        xy[3] = y;

        Line2D.Double line = new Line2D.Double(xy[0], xy[1], xy[2], xy[3]);
        // connect true joins the segment to the path's last point instead of starting a new
        // subpath.
        render_context.path.append(line, true);
        return (0);
    }

    /**
     * Starts a new path at the current position unless one is already open.
     * 
     * @param render_context the render context holding the path
     */
    static final void beginPath(RenderContext render_context) {
        if (render_context.rowBytes == 1) { // If we're already in a path, don't
            // do anything.
            return;
        }
        if (render_context.bitsPerPixel == 1) {
            return;
        }

        // The new path's start point is kept in startX and startY, and rowBytes 1 marks the path
        // as open for later calls.
        render_context.path = new GeneralPath();
        render_context.plane = 0;
        render_context.rowBytes = 1;
        render_context.startX = render_context.posX;
        render_context.startY = render_context.posY;
    }

    /**
     * Draws an arc about a center given as x,y, with a sweep in degrees, starting at the current
     * point. The radius is the distance from the current point to the center, and the start angle
     * depends on the quadrant of the current point. The arc's path points are appended to the
     * polygon buffer, and the last one becomes the current point.
     */
    static void drawArc(RenderState rs, byte[] cp) {
        IMG_POINT target = new IMG_POINT();
        Point pStart = new Point();

        byte[] temp = new byte[16];
        int i1 = 0;
        int i2 = 0;
        double r = 0.0;
        int rx = 0;
        int ry = 0;
        int ri;

        Arc2D.Double arc = new Arc2D.Double();

        double[] coords = new double[6];
        if (null == rs.graphics) {
            return;
        }

        /* extract the center x location from the parameter list */
        while (cp[i1] != 0x2c) {
            temp[i2++] = cp[i1++];
        }
        temp[i2] = 0;
        // The center x and y must each be followed by a comma, because these loops stop only at
        // one.
        target.x = pcl.parseInt(temp);
        i1++;
        /* extract the center y location from the parameter list */
        rx = 0;
        while (cp[i1] != 0x2c) {
            temp[rx++] = cp[i1++];
        }
        temp[rx] = 0;
        target.y = pcl.parseInt(temp);
        i1++;

        rx = 0;

        /* convert to device coordinates */
        target.x = target.x * rs.deviceScale / rs.unitsPerInch;
        // The center is scaled to dots with integer arithmetic and without scaleX or scaleY, then
        // shifted by originX in absolute mode.
        target.y = target.y * rs.deviceScale / rs.unitsPerInch;

        applyOffset(rs, target);

        /* extract the sweep angle from the parameter list */
        while ((cp[i1] != 0) && (cp[i1] != 0x2c)) {
            temp[rx++] = cp[i1++];
        }
        temp[rx] = 0;
        r = (float) (pcl.parseDouble(temp));

        /* skip the optional argument */
        rx = 0;
        if (cp[i1] != 0) {
            while ((cp[i1] != 0) && (cp[i1] != 0x2c)) {
                temp[rx++] = cp[i1++];
            }
            temp[rx] = 0;
        }

        pStart.x = rs.current.x;
        pStart.y = rs.current.y;

        rx = target.x - pStart.x;
        rx = Math.abs(rx * rx);
        ry = target.y - pStart.y;
        // Example: current point (0, 0) and center (30, 40) give radius 50.
        ri = (int) Math.sqrt(rx + Math.abs(ry * ry));

        /* set the start angle depending on the quadrant */
        r *= -1.0;
        // The sweep was negated because Arc2D measures positive angles counterclockwise on screen.
        // The start is 90, 180, 270 or 360 by quadrant; when the current point equals the center,
        // no branch matches and the empty default arc is used.
        if ((pStart.x <= target.x) && (pStart.y < target.y)) {
            arc.setArcByCenter(target.x, target.y, ri, 90.0, r, 0);
        } else if ((pStart.x < target.x) && (pStart.y <= target.y)) {
            arc.setArcByCenter(target.x, target.y, ri, 180.0, r, 0);
        } else if ((pStart.x >= target.x) && (pStart.y > target.y)) {
            arc.setArcByCenter(target.x, target.y, ri, 270.0, r, 0);
        } else if ((pStart.x > target.x) && (pStart.y <= target.y)) {
            arc.setArcByCenter(target.x, target.y, ri, 360.0, r, 0);
        }

        PathIterator itr = arc.getPathIterator(null);

        // Each segment adds one point for a move or line, two for a quadratic and three for a
        // cubic, control points included.
        while (!itr.isDone()) {
            rx = itr.currentSegment(coords);
            if ((rx == 0) || (rx == 1)) {
                rx = 1;
            } else if (rx == 2) {
                /* quadratic curve */
                rx = 2;
            } else {
                /* cubic curve */
                rx = 3;
            }
            for (ry = 0; ry < (rx * 2);) {
                rs.points[rs.pointCount].x = (int) coords[ry++];
                rs.points[rs.pointCount].y = (int) coords[ry++];
                rs.current.x = rs.points[rs.pointCount].x;
                rs.current.y = rs.points[rs.pointCount].y;
                rs.pointCount++;
            }
            itr.next();
        }
        rs.graphics.draw(arc);
    }

    /**
     * Draws the points in pts as polygons. With polygonCount below 1, all count points form one
     * polygon; otherwise polygonSizes gives each polygon's size, taken consecutively from pts.
     * fill 1 fills, and any other value draws outlines.
     */
    static void fillPolygons(RenderState rs, Point[] pts, int count, int fill) {
        int x[] = new int[count];
        int y[] = new int[count];
        int index = 0;

        if ((null != rs.graphics) && (count > 0)) {
            int polygon = 0;
            do {
                /* extract the points of one polygon and draw it */
                int l;
                if (1 > rs.polygonCount) {
                    l = count;
                } else {
                    l = rs.polygonSizes[polygon];
                }
                // index carries on across polygons, so the sizes must add up to no more than
                // count.
                for (int i3 = 0; i3 < l; i3++) {
                    x[i3] = pts[index].x;
                    y[i3] = pts[index].y;
                    index++;
                }

                if (null != rs.graphics) {
                    if (1 == fill) {
                        rs.graphics.fillPolygon(x, y, l);
                    } else {
                        rs.graphics.drawPolygon(x, y, l);
                    }
                }
                polygon++;
            } while (polygon < rs.polygonCount);
            return;
        }
    }

    /**
     * Fills the recorded polygon points with the paint last set on graphics, such as a
     * setBrushPattern texture.
     */
    static void fillCurrentPath(RenderState rs) {
        fillPolygons(rs, rs.points, rs.pointCount, 1);
    }

    /**
     * Draws a circle outline of the given radius around the current point; only the first value is
     * used. The radius is scaled by integer arithmetic, so 100 with deviceScale 300 and
     * unitsPerInch 1016 gives 29.
     */
    static void drawCircle(RenderState rs, byte[] cp) {
        byte[] temp = new byte[16];
        int i1 = 0;
        int radius;

        if (null == rs.graphics) {
            return;
        }

        /* extract the radius from the parameter list */
        while ((cp[i1] != 0) && (cp[i1] != 0x2c)) {
            temp[i1] = cp[i1];
            i1++;
        }
        temp[i1] = 0;
        radius = pcl.parseInt(temp) * rs.deviceScale / rs.unitsPerInch;

        /* skip any optional arguments */
        if (cp[i1] != 0) {
            int i3 = 0;
            while ((cp[i3] != 0) && (cp[i3] != 0x2c)) {
                temp[i3++] = cp[i3];
            }
            temp[i3] = 0;
        }

        rs.graphics.drawOval(rs.current.x - radius, rs.current.y - radius, 2 * radius, 2 * radius);
    }

    /**
     * Adds an ellipse inside the x, y, width, height box to the open path as a separate subpath
     * (connect false); render_context.path must already exist.
     */
    static void addEllipse(RenderContext render_context, int x, int y, int width, int height) {
        Ellipse2D.Double ellipse = new Ellipse2D.Double(x, y, width, height);
        render_context.path.append(ellipse, false);
    }

    /**
     * Draws a rectangle from the current point. In absolute mode the parameters are the opposite
     * corner, scaled and offset like polyline points; in relative mode they are a width and height
     * added to the current point. The four corners are appended to the path with lineTo and then
     * drawn through fillPolygons, filled when i1 is 1.
     */
    static void drawRectangle(RenderState rs, byte[] cp, int i1) {
        int i2 = 0;
        IMG_POINT target = new IMG_POINT();
        Point[] pt = new Point[4];

        for (i2 = 0; i2 < 4; i2++) {
            pt[i2] = new Point();
        }

        /* extract the width & height of rectangle from the parameter list */
        parsePoint(cp, target, 0);

        /* convert to device coordinates */
        target.x = (int) (target.x * rs.deviceScale * rs.scaleX / rs.unitsPerInch);
        target.y = (int) (target.y * rs.deviceScale * rs.scaleY / rs.unitsPerInch);

        if (0 == rs.relative) {
            // an absolute corner is placed like the points of PA
            target.y += rs.originY;
            applyOffset(rs, target);
            // The corners are traced from the current point vertically, across, back and home:
            // current (100, 100) with corner (200, 300) gives (100, 300), (200, 300), (200, 100),
            // (100, 100).
            lineTo(rs, rs.current.x, target.y);
            pt[0].x = rs.current.x;
            pt[0].y = target.y;

            lineTo(rs, target.x, target.y);
            pt[1].x = target.x;
            pt[1].y = target.y;

            lineTo(rs, target.x, rs.current.y);
            pt[2].x = target.x;
            pt[2].y = rs.current.y;

            lineTo(rs, rs.current.x, rs.current.y);
            pt[3].x = rs.current.x;
            pt[3].y = rs.current.y;
        } else {
            // corners relative to the current position
            pt[0].x = rs.current.x;
            pt[0].y = rs.current.y + target.y;
            lineTo(rs, pt[0].x, pt[0].y);

            pt[1].x = pt[0].x + target.x;
            pt[1].y = pt[0].y;
            lineTo(rs, pt[1].x, pt[1].y);

            pt[2].x = pt[1].x;
            pt[2].y = rs.current.y;
            lineTo(rs, pt[2].x, pt[2].y);

            pt[3].x = rs.current.x;
            pt[3].y = rs.current.y;
            lineTo(rs, pt[3].x, pt[3].y);
        }
        fillPolygons(rs, pt, 4, i1);
    }

    /**
     * Draws a pie wedge around the current point from a radius, start angle and sweep. The wedge
     * is flattened to at most 1024 corner points and passed to fillPolygons, filled when fillMode
     * is 1.
     */
    static void drawEllipticArc(RenderState rs, byte[] cp, int fillMode) {
        Point[] circle = new Point[1024];
        int count = 0;
        int ry = 0;
        byte[] temp = new byte[32];
        int i1 = 0;
        int ri = 0;
        Arc2D.Double arc = new Arc2D.Double();
        double start;
        double sweep;
        double[] coords = new double[6];

        /* extract the radius from the parameter list */
        while (cp[i1] == 0) {
            i1++;
        }
        // Leading zero bytes were skipped above; the radius runs to the first comma or zero byte.
        while ((cp[i1] != 0x2c) && (0 != cp[i1])) {
            temp[ry++] = cp[i1++];
        }
        temp[ry] = 0;
        // The radius is scaled to dots with integer division, as in drawCircle.
        ri = pcl.parseInt(temp) * rs.deviceScale / rs.unitsPerInch;
        if (0x2c == cp[i1]) {
            i1++;
        }

        /* extract the starting angle from the parameter list */
        ry = 0;
        while ((cp[i1] != 0x2c) && (0 != cp[i1])) {
            temp[ry++] = cp[i1++];
        }
        temp[ry] = 0;
        start = (float) pcl.parseDouble(temp);
        if (0x2c == cp[i1]) {
            i1++;
        }

        /* extract the sweep angle from the parameter list */
        ry = 0;
        while ((cp[i1] != 0) && (cp[i1] != 0x2c)) {
            temp[ry++] = cp[i1++];
        }
        temp[ry] = 0;
        sweep = (float) pcl.parseDouble(temp);

        /* skip any optional arguments */
        if (cp[i1] != 0) {
            ry = 0;
            while ((cp[i1] != 0) && (cp[i1] != 0x2c)) {
                temp[ry++] = cp[i1++];
            }
            temp[ry] = 0;
        }

        arc.setArcByCenter(rs.current.x, rs.current.y, ri, start, sweep, Arc2D.PIE);
        PathIterator itr = arc.getPathIterator(null, 1.0); // flattened: the points are the polygon's corners

        while (!itr.isDone()) {
            ry = itr.currentSegment(coords);
            if ((ry == 0) || (ry == 1)) {
                ry = 1;
            } else if (ry == 2) {
                /* quadratic curve */
                ry = 2;
            } else if (ry == 3) {
                /* cubic curve */
                ry = 3;
            } else {
                /* close: no point */
                ry = 0;
            }
            // Close segments add no point, and the 1024-entry array caps the polygon.
            for (ri = 0; ri < (ry * 2) && count < circle.length;) {
                circle[count] = new Point((int) coords[ri++], (int) coords[ri++]);
                count++;
            }
            itr.next();
        }
        fillPolygons(rs, circle, count, fillMode);
    }

    /**
     * Returns the HP-GL/2 state to its defaults: pen up, absolute plotting,
     * no polygon, unit scaling and no anchor; a full reset (IN) also resets
     * the pen widths and drops the downloaded fill rasters.
     */
    static void resetHpgl(RenderState rs, int full) {
        rs.penDown = 0;
        rs.relative = 0;
        // Passing "0" clears the polygon buffer and leaves polygonMode at 0, so pen-down moves are
        // recorded as points afterwards.
        setPathState(rs, new byte[] { 0x30, 0 });
        rs.scaleX = 1.0;
        rs.scaleY = 1.0;
        rs.flipY = 0;
        rs.xRange.setLocation(0, 0);
        rs.yRange.setLocation(0, 0);
        rs.anchor.setLocation(0, 0);
        if (1 == full) {
            // The default pen width is 0.35 mm in device units, at least 2: 0.35 / 25.4 × 300 +
            // 0.5 gives 4 at deviceScale 300.
            fillPenTable(rs, Math.max(2, (int) (0.35 / 25.4 * rs.deviceScale + 0.5)));
            for (int i = 0; i < rs.fillPatterns.length; i++) {
                rs.fillPatterns[i] = null;
            }
        }
        // The stroke is refreshed from the current pen's width whether or not the pen table was
        // reset.
        if (null != rs.graphics) {
            rs.graphics.setStroke(new BasicStroke(rs.penWidths[rs.currentPen]));
        }
    }

    /**
     * AC: sets the anchor corner of the fill patterns, in device coordinates.
     */
    static void anchorCorner(RenderState rs, byte[] cp) {
        IMG_POINT target = new IMG_POINT();

        parsePoint(cp, target, 0);
        // originY is added in both modes, and originX only for absolute coordinates.
        rs.anchor.x = (int) (target.x * rs.deviceScale * rs.scaleX / rs.unitsPerInch);
        rs.anchor.y = (int) (target.y * rs.deviceScale * rs.scaleY / rs.unitsPerInch) + rs.originY;
        if (0 == rs.relative) {
            rs.anchor.x += rs.originX;
        }
    }

    /**
     * Reads an x,y pair and stores x / 1016 as pageHeightInches and y / 1016 (or x again when y is
     * 0) as pageWidthInches; "10160,0" gives 10 for both. drawRaster uses these values for rotated
     * rasters.
     */
    static void setUnitScale(RenderContext rc, byte[] cp) {
        IMG_POINT target = new IMG_POINT();

        parsePoint(cp, target, 0);

        rc.pageHeightInches = target.x / 1016.0;

        if (0 == target.y) {
            rc.pageWidthInches = target.x / 1016.0;
        } else {
            rc.pageWidthInches = target.y / 1016.0;
        }
    }

    /**
     * Decodes an encoded polyline ending at ';' and draws it as relative moves from the current
     * point. Each coordinate is a run of digit bytes from 0x3f upward, closed by a digit at or
     * above endFlag, and the value is then folded into a signed number. Points are recorded when
     * polygonMode is 0 or 1, and the current point follows every move.
     */
    static void parseCharacterVectors(RenderState rs, byte[] cp) {
        int digitOffset = 0x3f;
        int endFlag = 0xbf;
        int i = 0;
        double base = 64.0; // base 64 digits, base 32 after the 7 flag
        double unit;
        boolean penUp = false;
        double x, y, ax, dx, dy, pxdx, pydy;

        x = rs.current.x;
        y = rs.current.y;

        if (null == rs.graphics) {
            return;
        }

        // cp must contain a ';' byte, which ends the loop.
        while ((cp[i] & 0xff) != 0x3b) {
            if ((cp[i] & 0xff) < 0x3f) {
                // Flag bytes: 0x37 switches to base 32 with terminators from 0x5f, and 0x3c lifts
                // the pen for the next move only. 0x3d resets x and y to 0 so the next move is
                // taken from 0, and 0x3a skips one following byte.
                if ((cp[i] & 0xff) == 0x37) {
                    digitOffset = 0x3f;
                    endFlag = 0x5f;
                    base = 32.0;
                } else if ((cp[i] & 0xff) == 0x3c) {
                    penUp = true;
                } else if ((cp[i] & 0xff) == 0x3d) {
                    x = 0.0;
                    y = 0.0;
                } else if ((cp[i] & 0xff) == 0x3a) {
                    i++;
                }
            } else {
                /* decode the x value */
                ax = 0.0;
                unit = 1.0;
                // Example in base 64: bytes 0x40 then 0xC0 give 1 + 1 × 64 = 65.
                while ((cp[i] & 0xff) < endFlag) {
                    ax += ((cp[i] & 0xff) - digitOffset) * unit;
                    i++;
                    unit *= base;
                }
                ax = ax + ((cp[i] & 0xff) - endFlag) * unit;

                // Even values are positive halves and odd ones negative: 65 gives −32 and 6 gives
                // 3.
                if (0 == ((int) ax % 2)) {
                    dx = ax / 2.0;
                } else {
                    dx = (ax - 1.0) / -2.0;
                }

                /* decode the y value */
                i++;
                ax = 0.0;
                unit = 1.0;
                while ((cp[i] & 0xff) < endFlag) {
                    ax += ((cp[i] & 0xff) - digitOffset) * unit;
                    i++;
                    unit *= base;
                }
                ax = ax + ((cp[i] & 0xff) - endFlag) * unit;

                if (0 == ((int) ax % 2)) {
                    dy = ax / 2.0;
                } else {
                    dy = (ax - 1.0) / -2.0;
                }

                // With flipY in absolute mode, dy is negated.
                if ((1 == rs.flipY) && (0 == rs.relative)) {
                    dy *= -1.0;
                }

                // Moves are scaled to dots with scaleX or scaleY and deviceScale / unitsPerInch.
                pxdx = dx * rs.scaleX * rs.deviceScale / rs.unitsPerInch;
                pydy = dy * rs.scaleY * rs.deviceScale / rs.unitsPerInch;

                if ((0 == rs.polygonMode) || (1 == rs.polygonMode)) {
                    rs.points[rs.pointCount].x = (int) (x + pxdx);
                    rs.points[rs.pointCount].y = (int) (y + pydy);
                    rs.pointCount++;
                }

                if (!penUp) {
                    rs.graphics.drawLine((int) x, (int) y, (int) (x + pxdx), (int) (y + pydy));
                }
                penUp = false;
                x += pxdx;
                y += pydy;

                rs.current.x = (int) x;
                rs.current.y = (int) y;
            }
            i++;
        }
        rs.current.x = (int) x;
        rs.current.y = (int) y;
    }

    /**
     * Sets the current point from an x,y pair scaled to dots; unlike drawPolyline, it applies no
     * origin offset or y flip.
     */
    static void moveTo(RenderState rs, byte[] cp) {
        IMG_POINT target = new IMG_POINT();

        parsePoint(cp, target, 0);

        rs.current.x = (int) (target.x * rs.deviceScale * rs.scaleX / rs.unitsPerInch);
        rs.current.y = (int) (target.y * rs.deviceScale * rs.scaleY / rs.unitsPerInch);
    }

    /**
     * Reads up to two x,y pairs into xRange and yRange. flipY is then set to 1 when xRange.y is
     * below yRange.y and plotRotation is 0, and to 0 otherwise; drawPolyline and
     * parseCharacterVectors read flipY.
     */
    static void parseRotation(RenderState rs, byte[] cp) {
        IMG_POINT target = new IMG_POINT();
        int l = 0;

        if (0 != cp[l]) {
            l = parsePoint(cp, target, l);
            rs.xRange.x = target.x;
            rs.yRange.x = target.y;
            if (0 != cp[l]) {
                if (0x2c == cp[l]) {
                    l++;
                }
                parsePoint(cp, target, l);
                rs.yRange.x = target.x;
                rs.yRange.y = target.y;
            }
        }

        if ((rs.xRange.y < rs.yRange.y) && (0 == rs.plotRotation)) {
            rs.flipY = 1;
        } else {
            rs.flipY = 0;
        }
    }

    /**
     * Stores the first x,y pair as xRange.x and yRange.x and the second as xRange.y and yRange.y;
     * missing values leave the ranges as they were.
     */
    static void parseViewport(RenderState rs, byte[] cp) {
        IMG_POINT target = new IMG_POINT();
        int l = 0;

        if (0 == cp[l]) {
            return;
        }
        l = parsePoint(cp, target, l);
        rs.xRange.x = target.x;
        rs.yRange.x = target.y;
        if (0 == cp[l]) {
            return;
        }
        if (0x2c == cp[l]) {
            l++;
        }
        parsePoint(cp, target, l);
        rs.xRange.y = target.x;
        rs.yRange.y = target.y;
    }

    /**
     * Gives each of the 256 pens the same width in dots.
     */
    static void fillPenTable(RenderState rs, int penWidth) {
        int i = 0;

        for (i = 0; i < 256; i++) {
            rs.penWidths[i] = penWidth;
        }
    }

    /**
     * Reads a width in millimetres and converts it to dots at deviceScale with a minimum of 2, so
     * 0.5 at 300 gives 6. Without a pen number every pen gets this width; otherwise only the
     * numbered pen does, if it lies in the table. An empty list or ';' changes nothing.
     */
    static void parsePenWidth(RenderState rs, byte[] cp) {
        int penwidth = 0;
        byte[] temp = new byte[32];
        int i1 = 0;
        int i2 = 0;

        if ((0 != cp[i1]) && (59 != cp[i1])) {
            /* extract the pen width from the parameter list */
            i2 = 0;
            while ((0 != cp[i1]) && (0x2c != cp[i1])) {
                temp[i2++] = cp[i1++];
            }
            temp[i2] = 0;
            penwidth = (int) ((float) pcl.parseDouble(temp) / 25.4 * rs.deviceScale + 0.5);
            if (2 > penwidth) {
                penwidth = 2;
            }

            if ((0 == cp[i1]) || (59 == cp[i1])) {
                fillPenTable(rs, penwidth);
            } else {
                /* extract the pen number */
                i1++;
                i2 = 0;
                while ((0 != cp[i1]) && (0x2c != cp[i1])) {
                    temp[i2++] = cp[i1++];
                }
                temp[i2] = 0;
                i1 = pcl.parseInt(temp);
                if (0 <= i1 && i1 < rs.penWidths.length) {
                    rs.penWidths[i1] = penwidth;
                }
            }
        }
    }

    /**
     * Sets one palette entry from index,red,green,blue. The values are stored as bytes, so 300
     * becomes 44. A leading comma or an index outside the palette changes nothing.
     */
    static void setPaletteEntry(Rgbquad[] palette, byte[] cp) {
        int i = 0;
        int i1 = 0;
        int index;
        int r = 0;
        int g = 0;
        int b = 0;
        boolean set = true;
        byte[] temp = new byte[32];

        /* extract the palette index from the parameter list */
        i1 = 0;
        if (0x2c == cp[i1]) {
            return;
        }
        i = 0;
        while ((0 != cp[i1]) && (0x2c != cp[i1])) {
            temp[i++] = cp[i1++];
        }

        temp[i] = 0;
        index = pcl.parseInt(temp);

        /* without color values the entry is set to black */
        if ((0 == cp[i1]) || (59 == cp[i1])) {
            set = false;
        }

        if (true == set) {
            /* skip over comma delimiter */
            i1++;

            /* extract the red value from the parameter list */
            i = 0;
            while ((0 != cp[i1]) && (0x2c != cp[i1])) {
                temp[i++] = cp[i1++];
            }
            temp[i] = 0;
            r = pcl.parseInt(temp);

            /* skip over comma delimiter */
            i1++;

            /* extract the green value from the parameter list */
            i = 0;
            while ((0 != cp[i1]) && (0x2c != cp[i1])) {
                temp[i++] = cp[i1++];
            }
            temp[i] = 0;
            g = pcl.parseInt(temp);

            /* skip over comma delimiter */
            i1++;
            i = 0;
            /* extract the blue value from the parameter list */
            while ((0 != cp[i1]) && (0x2c != cp[i1])) {
                temp[i++] = cp[i1++];
            }
            temp[i] = 0;
            b = pcl.parseInt(temp);
        }

        if (index < 0 || index >= palette.length) {
            return;
        }

        /* set palette entry */
        palette[index].rgbRed = (byte) r;
        palette[index].rgbGreen = (byte) g;
        palette[index].rgbBlue = (byte) b;
    }

    /**
     * Stores a fill raster in the first free fillPatterns slot from an id, a width, a height and
     * then width × height pixel values, each kept as a byte. Extra values are ignored and missing
     * ones stay 0; with no free slot nothing is read. A slot is taken as soon as an id is present,
     * and a repeated id goes into another slot, where setBrushPattern finds the earlier one first.
     */
    public static void defineRaster(RenderState rs, byte[] cp) {
        int i = 0;
        int slot;
        byte[] temp = new byte[32];

        /* find the first free raster slot */
        for (slot = 0; (slot < rs.fillPatterns.length) && (null != rs.fillPatterns[slot]); slot++) {
        }
        if (slot >= rs.fillPatterns.length) {
            return;
        }

        /* check for parameters following this command */
        if ((0 != cp[i]) && (59 != cp[i])) {

            /* extract raster ID */
            rs.fillPatterns[slot] = new BitmapData();
            int i2 = 0;
            while ((0 != cp[i]) && (0x2c != cp[i])) {
                temp[i2++] = cp[i++];
            }
            temp[i2] = 0;
            i++;
            rs.fillPatterns[slot].id = pcl.parseInt(temp);
            /* extract width */
            if ((0 != cp[i]) && (59 != cp[i])) {

                i2 = 0;
                while ((0 != cp[i]) && (0x2c != cp[i])) {
                    temp[i2++] = cp[i++];
                }
                temp[i2] = 0;
                i++;
                rs.fillPatterns[slot].width = pcl.parseInt(temp);

                /* extract height */
                i2 = 0;
                while ((0 != cp[i]) && (0x2c != cp[i])) {
                    temp[i2++] = cp[i++];
                }
                temp[i2] = 0;
                i++;
                rs.fillPatterns[slot].height = pcl.parseInt(temp);

                /* extract the raster data */
                long size = (long) rs.fillPatterns[slot].width * rs.fillPatterns[slot].height;
                // Pixel data is only read for positive sizes whose product fits an int. Each value
                // ends at a comma, and the list ends at a zero byte or ';'.
                if ((0 != cp[i]) && (59 != cp[i]) && (0 < rs.fillPatterns[slot].width) && (0 < rs.fillPatterns[slot].height) && (size <= Integer.MAX_VALUE)) {
                    int count = 0;
                    int last_pos = 0;
                    rs.fillPatterns[slot].data = new byte[rs.fillPatterns[slot].width * rs.fillPatterns[slot].height];
                    while (0 == last_pos) {
                        int i3 = 0;
                        while ((0 != cp[i]) && (0x2c != cp[i]) && (59 != cp[i])) {
                            temp[i3++] = cp[i++];
                        }
                        temp[i3] = 0;
                        if ((0 == cp[i]) || (59 == cp[i])) {
                            last_pos = 1;
                        }
                        i++;
                        if (count < rs.fillPatterns[slot].data.length) {
                            rs.fillPatterns[slot].data[count++] = (byte) pcl.parseInt(temp);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the fill paint from a type and an option: type 10 is a shading level and type 11 a
     * raster id, while other types change nothing. Patterns are tiled from the anchor corner.
     */
    public static void setBrushPattern(RenderState rs, Rgbquad[] palette, byte[] cp) {
        int i = 0;
        int l = 0;
        int k = 0;
        int i1 = 0;
        BufferedImage img = null;
        Graphics2D g2 = null;
        byte[] temp = new byte[32];
        TexturePaint tp = null;
        Rectangle rect;

        if ((0 != cp[i1]) && (59 != cp[i1])) {
            /* extract the fill type */
            i = 0;
            while ((0 != cp[i1]) && (0x2c != cp[i1])) {
                temp[i++] = cp[i1++];
            }
            temp[i] = 0;
            i1++;
            k = pcl.parseInt(temp);
            if ((0 != cp[i1]) && (59 != cp[i1])) {
                switch (k) {
                case 10: // shading
                    i = 0;
                    while ((0 != cp[i1]) && (0x2c != cp[i1])) {
                        temp[i++] = cp[i1++];
                    }
                    temp[i] = 0;
                    i1++;
                    i = pcl.parseInt(temp);
                    img = new SnowDocBuffer().createImage(pcl.depth, 10, 10);
                    g2 = img.createGraphics();
                    g2.setColor(Color.white);
                    g2.fillRect(0, 0, 10, 10);

                    // The dot diameter is the level / 10 clamped to 1..10, so 50 gives a 5-dot dot
                    // per 10 × 10 tile. Level 100 sets the solid pen colour instead of the
                    // texture.
                    double h = i / 10.0;
                    if (h < 1.0) {
                        h = 1.0;
                    } else if (h > 10.0) {
                        h = 10.0;
                    }
                    g2.setColor(new Color((rs.penRed & 0xff), (rs.penGreen & 0xff), (rs.penBlue & 0xff)));
                    g2.fillOval(0, 0, (int) h, (int) h);
                    rect = new Rectangle(rs.anchor.x, rs.anchor.y, 10, 10);
                    tp = new TexturePaint(img, rect);
                    if (100 == i) {
                        rs.graphics.setColor(new Color((rs.penRed & 0xff), (rs.penGreen & 0xff), (rs.penBlue & 0xff)));
                        break;
                    }
                    rs.graphics.setPaint(tp);
                    break;

                case 11: // raster pattern
                    i = 0;
                    while ((0 != cp[i1]) && (0x2c != cp[i1])) {
                        temp[i++] = cp[i1++];
                    }
                    temp[i] = 0;
                    i1++;
                    i = pcl.parseInt(temp);

                    k = 0;
                    l = 0;
                    // The search stops at the first empty slot or slot without data, so a raster
                    // is only found if every slot before it holds data.
                    while ((0 == l) && (k < rs.fillPatterns.length) && (null != rs.fillPatterns[k]) && (null != rs.fillPatterns[k].data)) {
                        if (i == rs.fillPatterns[k].id) {
                            l = 1;
                            continue;
                        }
                        k++;
                    }
                    if ((k >= rs.fillPatterns.length) || (null == rs.fillPatterns[k]) || (null == rs.fillPatterns[k].data)) {
                        break;
                    }

                    img = new SnowDocBuffer().createImage(pcl.depth, rs.fillPatterns[k].width, rs.fillPatterns[k].height);
                    l = 0;

                    for (int m = 0; m < rs.fillPatterns[k].height; m++) {
                        for (int n = 0; n < rs.fillPatterns[k].width; n++) {
                            int rgb;
                            // Pixel value 0 is white and value v selects palette entry v − 1.
                            // Bytes above 127 are negative and also give white.
                            int index = rs.fillPatterns[k].data[l] - 1;
                            if (0 == rs.fillPatterns[k].data[l] || index < 0 || index >= palette.length) {
                                rgb = Color.white.getRGB();
                            } else {
                                rgb = new Color(palette[index].rgbRed & 0xff, palette[index].rgbGreen & 0xff, palette[index].rgbBlue & 0xff).getRGB();
                            }
                            img.setRGB(n, m, rgb);
                            l++;
                        }
                    }
                    rect = new Rectangle(rs.anchor.x, rs.anchor.y, rs.fillPatterns[k].width, rs.fillPatterns[k].height);
                    tp = new TexturePaint(img, rect);
                    rs.graphics.setPaint(tp);
                    break;
                default:
                    break;
                }
            }
        }
    }
}
