/*
 * Lays out and draws one run of spreadsheet cell text. It draws either onto a Java2D graphics
 * context or as text records added to a docext output stream, chosen by the graphics state's bold
 * flag. drawTextRun copies the run's characters and measures them, falling back through other
 * fonts for characters the active font cannot show. It then derives a start point from the cell
 * format's alignment, indent and rotation bits, and emits the text piece by piece, clipping at a
 * right limit and stepping onto following pages. The helpers supply the write mode, group Thai
 * mark characters with their base, and pick substitute symbols; all of them share the SheetState
 * fonts, formats, page flags and graphics fields.
 */
package com.quanelix.office;

import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import com.quanelix.rastermaster.docext;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.font.GlyphVector;
import java.io.UnsupportedEncodingException;

/**
 * Holds only static helpers here; each takes the SheetState explicitly instead of using instance
 * fields.
 */
public final class excel extends FormatFilter implements DocumentInputInterface {

    /**
     * Draws runLen entries of chars from startIdx using format xfIdx and font fontIdx, and moves
     * state.graphics.offset.x past the text unless noWrap is non-zero. Nothing is drawn or emitted
     * unless state.graphics.vertAlign is 1, but measuring and growing the page buffer still
     * happen. A scale of 1.0 means "use the measured text height". The return value is always 0.
     */
    private static int drawTextRun(SheetState state, short xfIdx, char[] chars, int startIdx, int runLen, int noWrap, byte isUnicode, short fontIdx, double scale) {
        // Default size; it survives only for an empty Unicode run, where it ends up as width 1 and
        // height 10.
        DoublePoint size = new DoublePoint(10.0d, 10.0d);
        int lx = 0;
        int baseStartX = 0;
        int baseStartY = 0;
        int drawSize = 0;
        int charCount = 0;
        int result = 0;
        float textW = 0.0f;
        int slotX = 0;
        // Running page boundary: it starts at pageHeight and grows by one row height each time
        // drawing crosses onto the next page.
        int pageRightEdge = state.graphics.pageHeight;
        // Page crossings below increment pageIdx, so the entry value is saved and put back at the
        // end of the run.
        int savedPageIdx = state.graphics.pageIdx;
        Bitmap fmt = state.formats[xfIdx];
        // Sized to the full source array, so it always has room for the at most runLen characters
        // copied out of the run.
        char[] runChars = new char[chars.length];
        // With isUnicode set, the extra t++ copies only every other entry; for example, runLen 6
        // copies the entries at startIdx, startIdx+2 and startIdx+4, giving charCount 3.
        for (int t = startIdx; t < startIdx + runLen; t++) {
            runChars[charCount++] = chars[t];
            if (1 == isUnicode) {
                t++;
            }
        }
        // Small bottom margin scaled from textY, capped at 4; textY 150 gives 2, while 600 gives
        // 8, which is cut to 4.
        int yOffset = state.graphics.textY / 75;
        if (yOffset > 4) {
            yOffset = 4;
        }
        // Unicode text is measured one character at a time, because each character may need a
        // different fallback font.
        if (1 == isUnicode) {
            // Starts at 1, so the measured width is one unit more than the summed glyph widths.
            int unicodeWidth = 1;
            String strLine = new String(runChars, 0, charCount);
            for (int charIdx = 0; charIdx < strLine.length(); charIdx++) {
                Font oldFont = null;
                int sz = 0;
                // Fallback order for a character the active font cannot display: currentFont, then
                // previousFont, then a scan of every installed font.
                if (!state.graphics.sbdGraphicsContext.getFont().canDisplay(strLine.charAt(charIdx))) {
                    if (null == state.graphics.currentFont) {
                        // Created on first need and then kept in the graphics state for later
                        // characters and runs.
                        state.graphics.currentFont = new Font("Arial Unicode MS", 0, 10);
                        if (null == state.graphics.currentFont) {
                            state.graphics.currentFont = new Font((String) null, 0, 10);
                        }
                    }
                    if (null != state.graphics.currentFont && state.graphics.currentFont.canDisplay(strLine.charAt(charIdx))) {
                        // Re-derives the fallback font at the active font's style and size, so
                        // measured widths match the surrounding text.
                        if (state.graphics.currentFont.getStyle() != state.graphics.sbdGraphicsContext.getFont().getStyle() || state.graphics.currentFont.getSize() != state.graphics.sbdGraphicsContext.getFont().getSize()) {
                            state.graphics.currentFont = state.graphics.currentFont.deriveFont(state.graphics.sbdGraphicsContext.getFont().getStyle(), state.graphics.sbdGraphicsContext.getFont().getSize());
                        }
                        Font oldFont2 = state.graphics.sbdGraphicsContext.getFont();
                        state.graphics.sbdGraphicsContext.setFont(state.graphics.currentFont);
                        sz = state.graphics.fontSize;
                        // fontSize temporarily becomes the fallback font's ascent; the old value
                        // is kept in sz for the restore below.
                        state.graphics.fontSize = state.graphics.sbdGraphicsContext.getFontMetrics().getAscent();
                        oldFont = oldFont2;
                    }
                    if (null == oldFont && null != state.graphics.previousFont && state.graphics.previousFont.canDisplay(strLine.charAt(charIdx))) {
                        if (state.graphics.previousFont.getStyle() != state.graphics.sbdGraphicsContext.getFont().getStyle() || state.graphics.previousFont.getSize() != state.graphics.sbdGraphicsContext.getFont().getSize()) {
                            state.graphics.previousFont = state.graphics.previousFont.deriveFont(state.graphics.sbdGraphicsContext.getFont().getStyle(), state.graphics.sbdGraphicsContext.getFont().getSize());
                        }
                        Font oldFont3 = state.graphics.sbdGraphicsContext.getFont();
                        state.graphics.sbdGraphicsContext.setFont(state.graphics.previousFont);
                        sz = state.graphics.fontSize;
                        state.graphics.fontSize = state.graphics.sbdGraphicsContext.getFontMetrics().getAscent();
                        oldFont = oldFont3;
                    } else {
                        // The installed font list is loaded once and cached, because fetching it
                        // from the graphics environment is costly to repeat.
                        if (null == state.graphics.fontCache) {
                            state.graphics.fontCache = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
                        }
                        // Stops at the first installed font that can display the character; that
                        // font, resized, becomes previousFont so the next such character finds it
                        // sooner.
                        for (int fontNo = 0; fontNo < state.graphics.fontCache.length && null == oldFont; fontNo++) {
                            if (state.graphics.fontCache[fontNo].canDisplay(strLine.charAt(charIdx))) {
                                state.graphics.previousFont = state.graphics.fontCache[fontNo].deriveFont(state.graphics.sbdGraphicsContext.getFont().getStyle(), state.graphics.sbdGraphicsContext.getFont().getSize());
                                oldFont = state.graphics.sbdGraphicsContext.getFont();
                                state.graphics.sbdGraphicsContext.setFont(state.graphics.previousFont);
                                sz = state.graphics.fontSize;
                                state.graphics.fontSize = state.graphics.sbdGraphicsContext.getFontMetrics().getAscent();
                            }
                        }
                    }
                }
                GlyphVector vec = state.graphics.sbdGraphicsContext.getFont().createGlyphVector(state.graphics.sbdGraphicsContext.getFontRenderContext(), new String(runChars, charIdx, 1));
                size = new DoublePoint(vec.getLogicalBounds().getWidth(), vec.getLogicalBounds().getHeight());
                unicodeWidth = (int) (((double) unicodeWidth) + size.x);
                // Restores the original font but keeps the larger of the two ascents, so a taller
                // fallback glyph still reserves its height.
                if (null != oldFont) {
                    state.graphics.sbdGraphicsContext.setFont(oldFont);
                    state.graphics.fontSize = Math.max(sz, state.graphics.fontSize);
                }
            }
            // Only the width is summed; size.y stays at the height of the last character measured.
            size.x = (double) unicodeWidth;
        } else {
            // Measures straight from chars; for non-Unicode runs the copy is contiguous, so this
            // equals the first charCount entries of runChars.
            String strLine2 = new String(chars, startIdx, charCount);
            GlyphVector vec2 = state.graphics.sbdGraphicsContext.getFont().createGlyphVector(state.graphics.sbdGraphicsContext.getFontRenderContext(), strLine2);
            size = new DoublePoint(vec2.getLogicalBounds().getWidth(), vec2.getLogicalBounds().getHeight());
            // For visible output, the page buffer is widened when the text's right edge passes
            // anchorPoint.x. Without wrapping, the cell width gradientStep counts as a minimum
            // extent.
            if (true == state.graphics.visible) {
                int right = (int) (state.graphics.shape.left + state.graphics.shape.padLeft + state.graphics.offset.x + size.x);
                if (false == state.wrapText) {
                    right = (int) (state.graphics.shape.left + state.graphics.shape.padLeft + state.graphics.offset.x + Math.max(state.graphics.gradientStep, size.x));
                }
                if (right > state.graphics.anchorPoint.x) {
                    growPageBuffer(state, 0, 0, right, state.graphics.anchorPoint.y);
                }
            }
        }
        // A scale of exactly 1.0 is replaced by the measured text height; it is used below for
        // vertical centring and bottom alignment.
        if (1.0d == scale) {
            scale = size.y;
        }
        // A non-zero write mode switches the graphics context to a rotated font built from the
        // run's FontInfo before metrics are read.
        int writeMode = getTextRotation(state, xfIdx);
        if (writeMode != 0) {
            FontInfo fontInfo = state.fonts[fontIdx];
            Font fnt = createFont(state, fontInfo, writeMode);
            state.graphics.sbdGraphicsContext.setFont(fnt);
        }
        FontMetrics fontMetrics = state.graphics.sbdGraphicsContext.getFontMetrics();
        // Indent comes from the low 4 bits of format byte 4, counted in space widths; an indent of
        // 2 with a 5-pixel space gives leftPad 10.
        int leftPad = (fmt.pixels[4] & 15) * fontMetrics.charWidth(' ');
        // Usable cell width is gradientStep minus the two side margins; for example, 120 - 10 - 10
        // = 100.
        int baseWidth = (state.graphics.gradientStep - state.graphics.dashPattern[0]) - state.graphics.dashPattern[1];
        if (writeMode == 0) {
            // The low 3 bits of format byte 2 choose horizontal alignment: 1 and unknown values
            // are left aligned, 2 and 6 centred, 3 right aligned, and 0 depends on noWrap.
            switch (fmt.pixels[2] & 7) {
                case 0:
                    // In alignment 0, a non-zero noWrap aligns the text to the right edge instead
                    // of the left.
                    if (0 != noWrap) {
                        baseStartX = (int) ((((double) baseWidth) - size.x) - ((double) state.graphics.dashPattern[1]));
                        break;
                    } else {
                        baseStartX = leftPad;
                        break;
                    }
                case 1:
                default:
                    baseStartX = leftPad;
                    break;
                case 2:
                case 6:
                    // Centres the text; a baseWidth of 100 with text 40 wide starts at 30.
                    baseStartX = (int) ((((double) baseWidth) - size.x) / 2.0d);
                    break;
                case 3:
                    // Right aligns and leaves the right margin; with baseWidth 100, text 40 and
                    // margin 4 the start is 56.
                    baseStartX = (int) ((((double) baseWidth) - size.x) - ((double) state.graphics.dashPattern[1]));
                    break;
            }
            // Bits 4 to 6 of format byte 2 choose vertical placement: 1 centred, 2 bottom,
            // anything else top (baseStartY stays 0).
            switch ((fmt.pixels[2] & 112) >> 4) {
                case 1:
                    // Centres within the row height strokeCount; a row of 40 with text height 20
                    // gives 10, and text taller than the row clamps to 0.
                    baseStartY = (int) ((((double) state.graphics.strokeCount) - scale) / 2.0d);
                    if (0 > baseStartY) {
                        baseStartY = 0;
                    }
                    break;
                case 2: {
                    double actHeight = Math.max(scale, (double) fontMetrics.getHeight());
                    // Bottom alignment uses the larger of scale and the font's line height; with a
                    // row of 40, height 16, bottom margin 2 and yOffset 4, the start is 18.
                    baseStartY = (int) (state.graphics.strokeCount - actHeight - state.graphics.dashPattern[3] - yOffset);
                    if (0 > baseStartY) {
                        baseStartY = 0;
                    }
                    break;
                }
                default:
                    break;
            }
        } else {
            // Rotated text reads only bits 4 and 5, so the case value is always 0 to 3; cases 1
            // and 2 also shift X right by the text height to make room for the turned glyphs.
            switch ((fmt.pixels[2] & 48) >> 4) {
                case 0:
                    baseStartY = 0;
                    break;
                case 1:
                    // Centres the turned text along the row; with a row of 100, text 40 long and
                    // top margin 5, baseStartY is 100 - 30 - 5 = 65.
                    baseStartY = (state.graphics.strokeCount - ((int) ((((double) state.graphics.strokeCount) - size.x) / 2.0d))) - state.graphics.dashPattern[2];
                    baseStartX = (int) (((double) baseStartX) + size.y);
                    break;
                case 2:
                    baseStartY = state.graphics.strokeCount - state.graphics.dashPattern[3];
                    baseStartX = (int) (((double) baseStartX) + size.y);
                    break;
                case 3:
                    baseStartY = 0;
                    break;
                default:
                    break;
            }
            // Lifts the start by the current ascent, since rotated drawing positions from the
            // glyph baseline.
            baseStartY -= state.graphics.fontSize;
        }
        // A negative start is clamped to 0 only for left-type alignments; centred and
        // right-aligned text may begin left of the cell.
        if (baseStartX < 0 && 2 != (fmt.pixels[2] & 7) && 6 != (fmt.pixels[2] & 7) && 3 != (fmt.pixels[2] & 7)) {
            baseStartX = 0;
        }
        // Converts the cell-relative start into page coordinates by adding the cell's origin, the
        // running offset and the left margin.
        float actualStartX = (float) (baseStartX + state.graphics.shape.left + state.graphics.offset.x + state.graphics.dashPattern[0]);
        float actualStartY = (float) (baseStartY + state.graphics.shape.top + state.graphics.offset.y);
        // Escapement 2 lifts text by a quarter of the font height in graphics mode and not at all
        // in stream mode; a height of 200 moves it up 50. Escapement 1 lifts it by the full height
        // in graphics mode, or by half in stream mode.
        if (2 == state.fonts[fontIdx].escapement) {
            if (!state.graphics.bold) {
                actualStartY -= (float) ((int) (((float) state.fonts[fontIdx].height) * 0.5f / 2.0f));
            }
        } else if (1 == state.fonts[fontIdx].escapement) {
            if (!state.graphics.bold) {
                actualStartY -= (float) state.fonts[fontIdx].height;
            } else {
                actualStartY -= (float) ((int) (((float) state.fonts[fontIdx].height) * 0.5f));
            }
        }
        int realRight;
        // Horizontal text is clipped at pageHeight only when clipToPage is 1, otherwise
        // effectively never. Rotated text instead uses the cell top plus the offset and top margin
        // as its limit.
        if (writeMode == 0) {
            if (1 == state.graphics.clipToPage) {
                realRight = state.graphics.pageHeight;
            } else {
                realRight = Integer.MAX_VALUE;
            }
        } else {
            realRight = (int) (state.graphics.shape.top + state.graphics.offset.y + state.graphics.dashPattern[2]);
            // Text turned by -90 is moved right by its height, so the glyphs fall inside the cell.
            if (writeMode == -90) {
                actualStartX = (float) (((double) actualStartX) + size.y);
            }
        }
        if (1 == state.graphics.vertAlign) {
            // A page already flagged with 1 gets its cell fill drawn before the text.
            if (1 == state.pageFlags[state.graphics.pageIdx]) {
                drawCellFill(state, fmt, true);
            }
            // Stream mode: each character becomes a separate text record in state.graphics.stream
            // instead of being drawn on the graphics context.
            if (state.graphics.bold) {
                DoublePoint fontSize = new DoublePoint(0.0d, 0.0d);
                FontMetrics fontMetrics2 = state.graphics.sbdGraphicsContext.getFontMetrics();
                Color fillColor = state.graphics.sbdGraphicsContext.getColor();
                // The current drawing colour is written first, so the records that follow use it.
                docext.snbd_add_color(state.graphics.stream, fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue());
                int boldIdx = 0;
                while (true) {
                    if (boldIdx < charCount) {
                        // The check uses the width of the previous character, which is 0 for the
                        // first, so the loop ends at the first character that would start at or
                        // past realRight.
                        if (actualStartX + fontSize.x < realRight) {
                            if (1 == isUnicode) {
                                String slotX2 = new String(runChars, boldIdx, 1);
                                Object ext = null;
                                // The "UTF16" encoder emits a 2-byte byte order mark followed by a
                                // big-endian code unit, so bytes 3 and 2 give the unit low byte
                                // first. If that encoding were unavailable, the default charset
                                // bytes are used instead.
                                byte[] utf16Bytes = new byte[2];
                                try {
                                    byte[] data = slotX2.getBytes("UTF16");
                                    utf16Bytes[0] = data[3];
                                    utf16Bytes[1] = data[2];
                                } catch (UnsupportedEncodingException e) {
                                    utf16Bytes = slotX2.getBytes();
                                }
                                GlyphVector vecU = state.graphics.sbdGraphicsContext.getFont().createGlyphVector(state.graphics.sbdGraphicsContext.getFontRenderContext(), new String(slotX2));
                                fontSize = new DoublePoint(vecU.getLogicalBounds().getWidth(), vecU.getLogicalBounds().getHeight());
                                // When a character would cross the current page edge, output moves
                                // to the next page. That page gets its cell fill and the colour
                                // once, marked in pageFlags, and the page edge moves right by one
                                // row height.
                                if (actualStartX + fontSize.x > pageRightEdge) {
                                    state.graphics.pageIdx++;
                                    // Page indexes stop at 255; past that the index jumps to
                                    // charCount, so the loop ends after this character.
                                    if (256 > state.graphics.pageIdx) {
                                        if (1 > state.pageFlags[state.graphics.pageIdx]) {
                                            drawCellFill(state, fmt, false);
                                            state.pageFlags[state.graphics.pageIdx] = 1;
                                            docext.snbd_add_color(state.graphics.stream, fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue());
                                        }
                                        pageRightEdge += getRowHeight(state);
                                    } else {
                                        boldIdx = charCount;
                                    }
                                }
                                // Coordinates and sizes are converted from pixels at textY per
                                // inch to 72 per inch; x 600 at textY 300 becomes 144. The y value
                                // is moved down to the baseline by the ascent.
                                docext.snbd_add_text_unicode(state.graphics.stream, utf16Bytes, 0, (float) (actualStartX * 72.0d / state.graphics.textY), (float) ((actualStartY - state.graphics.dashPattern[3] + fontMetrics2.getAscent()) * 72.0d / state.graphics.textY), (float) (fontSize.x * 72.0d / state.graphics.textY), (float) (fontSize.y * 72.0d / state.graphics.textY), 2);
                            } else {
                                GlyphVector vec3 = state.graphics.sbdGraphicsContext.getFont().createGlyphVector(state.graphics.sbdGraphicsContext.getFontRenderContext(), new String(runChars, boldIdx, 1));
                                fontSize = new DoublePoint(vec3.getLogicalBounds().getWidth(), vec3.getLogicalBounds().getHeight());
                                // Characters with zero-width or zero-height bounds are skipped in
                                // stream mode but still advance by their measured size.
                                if (0.0d < fontSize.x && 0.0d < fontSize.y) {
                                    if (actualStartX + fontSize.x > pageRightEdge) {
                                        state.graphics.pageIdx++;
                                        if (256 > state.graphics.pageIdx) {
                                            if (1 > state.pageFlags[state.graphics.pageIdx]) {
                                                drawCellFill(state, fmt, false);
                                                state.pageFlags[state.graphics.pageIdx] = 1;
                                                docext.snbd_add_color(state.graphics.stream, fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue());
                                            }
                                            pageRightEdge += getRowHeight(state);
                                        } else {
                                            boldIdx = charCount;
                                        }
                                    }
                                    byte[] charBytes = new String(runChars, boldIdx, 1).getBytes();
                                    docext.snbd_add_text(state.graphics.stream, charBytes, 0, (float) (actualStartX * 72.0d / state.graphics.textY), (float) ((actualStartY - state.graphics.dashPattern[3] + fontMetrics2.getAscent()) * 72.0d / state.graphics.textY), (float) (fontSize.x * 72.0d / state.graphics.textY), (float) (fontSize.y * 72.0d / state.graphics.textY), 1);
                                }
                            }
                            // Advances by the measured width and adds it to textW, which later
                            // moves offset.x past the whole run.
                            actualStartX = (float) (((double) actualStartX) + fontSize.x);
                            textW = (float) (((double) textW) + fontSize.x);
                            boldIdx++;
                        } else {
                            boldIdx = charCount;
                        }
                    } else {
                        break;
                    }
                }
            } else if (1 == isUnicode) {
                // Graphics mode for Unicode text: each character, or each base character with its
                // following marks, is drawn with its own fallback font when needed.
                int drawIdx = 0;
                while (true) {
                    if (drawIdx >= charCount) {
                        break;
                    }
                    Font oldFont4 = null;
                    int oldFontSize = 0;
                    String strLine3 = null;
                    // a character followed by Thai combining marks is drawn as one cluster
                    if (drawIdx + 1 < charCount && isThaiCombiningMark(runChars[drawIdx + 1])) {
                        int markEnd;
                        // Extends the cluster while marks follow; for a base followed by two
                        // marks, markEnd ends 3 past drawIdx and the three characters are drawn as
                        // one string.
                        for (markEnd = drawIdx + 1; isThaiCombiningMark(runChars[markEnd]) && markEnd < charCount; markEnd++) {
                        }
                        strLine3 = new String(runChars, drawIdx, markEnd - drawIdx);
                    }
                    String drawStr;
                    if (null != strLine3) {
                        drawStr = strLine3;
                        // Skips over the marks already included; the drawIdx++ at the end of the
                        // loop then moves past the last one.
                        drawIdx += strLine3.length() - 1;
                    } else {
                        drawStr = new String(runChars, drawIdx, 1);
                    }
                    // Fallback is chosen from the cluster's first character only, using the same
                    // font order as the measuring loop.
                    if (!state.graphics.sbdGraphicsContext.getFont().canDisplay(drawStr.charAt(0))) {
                        if (null == state.graphics.currentFont) {
                            state.graphics.currentFont = new Font("Arial Unicode MS", 0, 10);
                            if (null == state.graphics.currentFont) {
                                state.graphics.currentFont = new Font((String) null, 0, 10);
                            }
                        }
                        if (null != state.graphics.currentFont && state.graphics.currentFont.canDisplay(drawStr.charAt(0))) {
                            if (state.graphics.currentFont.getStyle() != state.graphics.sbdGraphicsContext.getFont().getStyle() || state.graphics.currentFont.getSize() != state.graphics.sbdGraphicsContext.getFont().getSize()) {
                                state.graphics.currentFont = state.graphics.currentFont.deriveFont(state.graphics.sbdGraphicsContext.getFont().getStyle(), state.graphics.sbdGraphicsContext.getFont().getSize());
                            }
                            Font oldFont5 = state.graphics.sbdGraphicsContext.getFont();
                            state.graphics.sbdGraphicsContext.setFont(state.graphics.currentFont);
                            oldFontSize = state.graphics.fontSize;
                            state.graphics.fontSize = state.graphics.sbdGraphicsContext.getFontMetrics().getAscent();
                            oldFont4 = oldFont5;
                        }
                        if (null == oldFont4 && null != state.graphics.previousFont && state.graphics.previousFont.canDisplay(drawStr.charAt(0))) {
                            if (state.graphics.previousFont.getStyle() != state.graphics.sbdGraphicsContext.getFont().getStyle() || state.graphics.previousFont.getSize() != state.graphics.sbdGraphicsContext.getFont().getSize()) {
                                state.graphics.previousFont = state.graphics.previousFont.deriveFont(state.graphics.sbdGraphicsContext.getFont().getStyle(), state.graphics.sbdGraphicsContext.getFont().getSize());
                            }
                            Font oldFont6 = state.graphics.sbdGraphicsContext.getFont();
                            state.graphics.sbdGraphicsContext.setFont(state.graphics.previousFont);
                            oldFontSize = state.graphics.fontSize;
                            state.graphics.fontSize = state.graphics.sbdGraphicsContext.getFontMetrics().getAscent();
                            oldFont4 = oldFont6;
                        } else {
                            if (null == state.graphics.fontCache) {
                                state.graphics.fontCache = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
                            }
                            for (int fontNo = 0; fontNo < state.graphics.fontCache.length && null == oldFont4; fontNo++) {
                                if (state.graphics.fontCache[fontNo].canDisplay(drawStr.charAt(0))) {
                                    state.graphics.previousFont = state.graphics.fontCache[fontNo].deriveFont(state.graphics.sbdGraphicsContext.getFont().getStyle(), state.graphics.sbdGraphicsContext.getFont().getSize());
                                    oldFont4 = state.graphics.sbdGraphicsContext.getFont();
                                    state.graphics.sbdGraphicsContext.setFont(state.graphics.previousFont);
                                    oldFontSize = state.graphics.fontSize;
                                    state.graphics.fontSize = state.graphics.sbdGraphicsContext.getFontMetrics().getAscent();
                                }
                            }
                        }
                    }
                    GlyphVector vec4 = state.graphics.sbdGraphicsContext.getFont().createGlyphVector(state.graphics.sbdGraphicsContext.getFontRenderContext(), drawStr);
                    DoublePoint fontSize2 = new DoublePoint(vec4.getLogicalBounds().getWidth(), vec4.getLogicalBounds().getHeight());
                    // Stops before the first piece that would reach realRight, after restoring the
                    // font and ascent, so clipped text never leaves a fallback font active.
                    if (actualStartX + fontSize2.x >= realRight) {
                        if (null != oldFont4) {
                            state.graphics.sbdGraphicsContext.setFont(oldFont4);
                            state.graphics.fontSize = oldFontSize;
                        }
                        break;
                    }
                    if (actualStartX + fontSize2.x > pageRightEdge) {
                        state.graphics.pageIdx++;
                        if (256 > state.graphics.pageIdx) {
                            if (1 > state.pageFlags[state.graphics.pageIdx]) {
                                drawCellFill(state, fmt, false);
                                state.pageFlags[state.graphics.pageIdx] = 1;
                            }
                            pageRightEdge += getRowHeight(state);
                        } else {
                            drawIdx = charCount;
                        }
                    }
                    // Baseline offset is the ascent, limited so descent and leading still fit in
                    // the row; with ascent 12, row 15, descent 3 and leading 1 it is min(12, 11) =
                    // 11.
                    int min = Math.min(state.graphics.fontSize, state.graphics.strokeCount - state.graphics.sbdGraphicsContext.getFontMetrics().getMaxDescent() - state.graphics.sbdGraphicsContext.getFontMetrics().getLeading());
                    state.graphics.sbdGraphicsContext.drawGlyphVector(vec4, actualStartX, actualStartY + min);
                    if (null != oldFont4) {
                        state.graphics.sbdGraphicsContext.setFont(oldFont4);
                        // As in measuring, the larger ascent is kept after restoring the original
                        // font.
                        state.graphics.fontSize = Math.max(oldFontSize, state.graphics.fontSize);
                    }
                    textW = (float) (((double) textW) + fontSize2.x);
                    actualStartX = (float) (((double) actualStartX) + fontSize2.x);
                    drawIdx++;
                }
            } else {
                // Measuring the whole run decides whether it fits; an empty or zero-sized run
                // draws nothing.
                GlyphVector vec5 = state.graphics.sbdGraphicsContext.getFont().createGlyphVector(state.graphics.sbdGraphicsContext.getFontRenderContext(), new String(runChars, 0, charCount));
                DoublePoint fontSize3 = new DoublePoint(vec5.getLogicalBounds().getWidth(), vec5.getLogicalBounds().getHeight());
                if (0.0d < fontSize3.x && 0.0d < fontSize3.y) {
                    // Text that would reach realRight, and any rotated text, goes through the
                    // per-character loop that can stop part way or step vertically.
                    if (!(actualStartX + fontSize3.x < realRight) || writeMode != 0) {
                        // clipped or rotated text is drawn one character at a time
                        int t2 = 0;
                        while (true) {
                            if (t2 < charCount) {
                                String strLine4 = new String(runChars, t2, 1);
                                GlyphVector vec6 = state.graphics.sbdGraphicsContext.getFont().createGlyphVector(state.graphics.sbdGraphicsContext.getFontRenderContext(), strLine4);
                                DoublePoint vecSize = new DoublePoint(vec6.getLogicalBounds().getWidth(), vec6.getLogicalBounds().getHeight());
                                textW = (float) (((double) textW) + vecSize.x);
                                // Horizontal text stops at the first character passing realRight.
                                // Its width is already in textW, so the offset still advances past
                                // it.
                                if (writeMode == 0 && actualStartX + vecSize.x > realRight) {
                                    break;
                                } else if (writeMode == 90 && actualStartY < realRight) {
                                    break;
                                } else {
                                    if (actualStartX + vecSize.x > pageRightEdge) {
                                        state.graphics.pageIdx++;
                                        if (256 > state.graphics.pageIdx) {
                                            if (1 > state.pageFlags[state.graphics.pageIdx]) {
                                                drawCellFill(state, fmt, false);
                                                state.pageFlags[state.graphics.pageIdx] = 1;
                                            }
                                            pageRightEdge += getRowHeight(state);
                                        } else {
                                            t2 = charCount;
                                        }
                                    }
                                    int min = Math.min(state.graphics.fontSize, state.graphics.strokeCount - state.graphics.sbdGraphicsContext.getFontMetrics().getMaxDescent() - state.graphics.sbdGraphicsContext.getFontMetrics().getLeading());
                                    state.graphics.sbdGraphicsContext.drawGlyphVector(vec6, actualStartX, actualStartY + min);
                                    // Horizontal text advances in X. Text turned by 90 moves up
                                    // and by -90 moves down. Any other angle leaves the position
                                    // unchanged between characters.
                                    if (writeMode == 0) {
                                        actualStartX = (float) (((double) actualStartX) + vecSize.x);
                                    } else if (writeMode == 90) {
                                        actualStartY = (float) (((double) actualStartY) - vecSize.x);
                                    } else if (writeMode == -90) {
                                        actualStartY = (float) (((double) actualStartY) + vecSize.x);
                                    }
                                    t2++;
                                }
                            } else {
                                break;
                            }
                        }
                    } else {
                        // The whole run fits, so the baseline offset is computed once for all its
                        // characters.
                        int min = Math.min(state.graphics.fontSize, state.graphics.strokeCount - state.graphics.sbdGraphicsContext.getFontMetrics().getMaxDescent() - state.graphics.sbdGraphicsContext.getFontMetrics().getLeading());
                        for (int t3 = 0; t3 < charCount; t3++) {
                            String strLine5 = new String(runChars, t3, 1);
                            GlyphVector vec7 = state.graphics.sbdGraphicsContext.getFont().createGlyphVector(state.graphics.sbdGraphicsContext.getFontRenderContext(), strLine5);
                            DoublePoint vecSize2 = new DoublePoint(vec7.getLogicalBounds().getWidth(), vec7.getLogicalBounds().getHeight());
                            if (actualStartX + vecSize2.x > pageRightEdge) {
                                state.graphics.pageIdx++;
                                if (256 > state.graphics.pageIdx) {
                                    if (1 > state.pageFlags[state.graphics.pageIdx]) {
                                        drawCellFill(state, fmt, false);
                                        state.pageFlags[state.graphics.pageIdx] = 1;
                                    }
                                    pageRightEdge += getRowHeight(state);
                                } else {
                                    t3 = charCount;
                                }
                            }
                            // the font has no glyph here: draw a substitute symbol instead
                            if (0 == vec7.getGlyphCode(0)) {
                                Font font = state.graphics.sbdGraphicsContext.getFont();
                                // The char is cut to its low 8 bits before lookup; for example,
                                // 0xF0FC becomes byte 0xFC, read as 252.
                                String convert = convertCharacter(font.getFontName(), (byte) runChars[t3]);
                                // The substitute is drawn in a fixed wide-coverage font at the
                                // run's style and size, at whole-pixel coordinates. The run's font
                                // is then put back.
                                Font f = new Font("Arial Unicode MS", font.getStyle(), font.getSize());
                                state.graphics.sbdGraphicsContext.setFont(f);
                                state.graphics.sbdGraphicsContext.drawString(convert, (int) actualStartX, (int) (actualStartY + min));
                                state.graphics.sbdGraphicsContext.setFont(font);
                            } else {
                                state.graphics.sbdGraphicsContext.drawGlyphVector(vec7, actualStartX, actualStartY + min);
                            }
                            // Each character advances by its measured width, even when a
                            // substitute symbol of a different width was drawn.
                            actualStartX = (float) (((double) actualStartX) + vecSize2.x);
                            textW = (float) (((double) textW) + vecSize2.x);
                        }
                    }
                }
            }
        }
        // Puts back the page index saved on entry, so the next run starts on the same page as this
        // one.
        state.graphics.pageIdx = savedPageIdx;
        // A non-zero noWrap leaves offset.x unchanged, so the next run starts at the same place.
        if (0 == noWrap) {
            state.graphics.offset.x += (double) textW;
        }
        return result;
    }

    /**
     * Returns the write mode for a format: 0 for horizontal, 90 or -90 for turned text, or, for
     * biffVersion 1536, the stored angle byte itself outside 91 to 180.
     */
    private static int getTextRotation(SheetState state, int xfIdx) {
        int writeMode;
        Bitmap fmt = state.formats[xfIdx];
        // For biffVersion 1536, format byte 3 holds an angle 0 to 255. Values 91 to 180 collapse
        // to -90, so 45 stays 45, 120 becomes -90 and 200 stays 200.
        if (state.biffVersion == 1536) {
            int rotationAngle = fmt.pixels[3] & 255;
            if (91 > rotationAngle || 180 < rotationAngle) {
                writeMode = rotationAngle;
            } else {
                writeMode = -90;
            }
        } else {
            // Other versions use only the low 2 bits: 2 gives 90, 3 gives -90, and 0 or 1 gives 0.
            int val = fmt.pixels[3] & 3;
            if (2 == val) {
                writeMode = 90;
            } else if (3 == val) {
                writeMode = -90;
            } else {
                writeMode = 0;
            }
        }
        return writeMode;
    }

    /**
     * True for exactly 16 values: 3633, 3636 through 3642, and 3655 through 3662; drawTextRun
     * keeps these with the preceding character.
     */
    private static boolean isThaiCombiningMark(char ch) {
        if (ch != 3633 && ch != 3636 && ch != 3637 && ch != 3638 && ch != 3639 && ch != 3640 && ch != 3641 && ch != 3642 && ch != 3655 && ch != 3656 && ch != 3657 && ch != 3658 && ch != 3659 && ch != 3660 && ch != 3661 && ch != 3662) {
            return false;
        }
        return true;
    }

    /**
     * Chooses a replacement string for a byte whose glyph is missing. The byte is read unsigned,
     * so -4 is looked up as 252.
     */
    public static String convertCharacter(String fontName, byte oldByte) {
        String newStr;
        // Matching on a name fragment without its first letter accepts either capitalisation of
        // that letter; this branch is tested before the next, so a name matching both uses this
        // table.
        if (-1 != fontName.indexOf("ingdings")) {
            switch (oldByte & 255) {
                case 82:
                    newStr = new String("☑");
                    break;
                case 83:
                case 84:
                    newStr = new String("⊠");
                    break;
                case 108:
                    newStr = new String("•");
                    break;
                case 110:
                    newStr = new String("■");
                    break;
                case 113:
                case 168:
                    newStr = new String("□");
                    break;
                case 115:
                case 116:
                case 117:
                case 118:
                case 119:
                    newStr = new String("♦");
                    break;
                case 167:
                    newStr = new String("■");
                    break;
                case 216:
                    newStr = new String("➢");
                    break;
                case 224:
                    newStr = new String("➔");
                    break;
                case 251:
                    newStr = new String("✕");
                    break;
                case 252:
                    newStr = new String("✓");
                    break;
                default:
                    newStr = new String("•");
                    break;
            }
        } else if (-1 != fontName.indexOf("ymbol")) {
            switch (oldByte & 255) {
                case 168:
                    newStr = new String("♦");
                    break;
                case 174:
                    newStr = new String("→");
                    break;
                case 183:
                    newStr = new String("•");
                    break;
                default:
                    newStr = new String("•");
                    break;
            }
        } else {
            // For other fonts, bytes 118 and 119 become a diamond and 183 a bullet.
            switch (oldByte & 255) {
                case 118:
                case 119:
                    newStr = new String("♦");
                    break;
                case 183:
                    newStr = new String("•");
                    break;
                default:
                    // Any other byte is decoded on its own with the platform default charset.
                    newStr = new String(new byte[]{oldByte});
                    break;
            }
        }
        return newStr;
    }

}
