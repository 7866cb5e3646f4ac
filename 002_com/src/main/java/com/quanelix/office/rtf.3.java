package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import com.quanelix.rastermaster.SnbdUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.io.UnsupportedEncodingException;

public final class rtf extends FormatFilter implements DocumentInputInterface {

    // Places the buffered line segment on the page according to the current alignment.
    private static void flushSegment(RtfContext ctx) {
        if (false == ctx.state.pageStarted) {
            startPage(ctx);
        }
        int left;
        if (true == ctx.format.para.inTable) {
            int x = ctx.state.linePos.x;
            if (1 == ctx.state.alignment && 0 == ctx.format.para.cellAlign) {
                x = ctx.state.linePos.x - ctx.state.cursor.x;
            }
            if (2 == ctx.state.alignment && 0 == ctx.format.para.cellAlign) {
                x = ctx.state.linePos.x - ctx.state.cursor.x / 2;
            }
            left = alignedX(ctx.format.para.cellAlign, x, ctx.state.cursor.x, ctx.state.bounds.right - ctx.state.bounds.left);
        } else {
            left = alignedX(ctx.state.alignment, ctx.state.linePos.x, ctx.state.cursor.x, 0);
        }
        if (false == ctx.format.para.inTable && left < ctx.state.minX) {
            left = ctx.state.minX;
        }
        if (ctx.state.bufferSize.x < left + ctx.state.cursor.x) {
            ensureBufferSize(ctx, left + ctx.state.cursor.x + 1, ctx.state.bufferSize.y);
        }
        if (2 == ctx.state.renderMode) {
            if (true == ctx.state.rendering && 0 < ctx.state.cursor.x) {
                if (false == ctx.state.deferred) {
                    ctx.state.pageGraphics.drawImage(ctx.state.lineImage, left, 0, left + ctx.state.bufferSize.x, ctx.state.bufferSize.y, 0, 0, ctx.state.bufferSize.x, ctx.state.bufferSize.y, null);
                } else {
                    for (int i = 0; i < ctx.state.glyphRuns.runs.size(); i++) {
                        ctx.state.glyphRuns.runs.get(i).origin.x += left;
                    }
                }
            }
            clearGraphics(ctx.state.lineGraphics, 99999L, 99999L);
        }
        ctx.state.linePos.x = left + ctx.state.cursor.x;
        ctx.state.minX = ctx.state.linePos.x;
        ctx.state.cursor.x = 0;
    }

    // Bullet and box characters that need a Unicode font to be shown.
    private static boolean isSymbolChar(char c) {
        switch (c) {
            case '\u00b7':
            case '\u2022':
            case '\u2024':
            case '\u20ac':
            case '\u2219':
            case '\u25e6':
            case '\u2610':
            case '\u2612':
                return true;
            default:
                return false;
        }
    }

    private static void drawText(RtfContext ctx, byte[] bytes, int offset, int length, boolean applyFont) {
        if (0 >= length) {
            return;
        }
        char[] chars = new char[length];
        for (int n = 0; n < length && offset + n < bytes.length; n++) {
            chars[n] = (char) bytes[offset + n];
        }
        drawText(ctx, chars, 0, length, applyFont);
    }

    private static void drawText(RtfContext ctx, char[] chars, int offset, int length, boolean applyFont) {
        if (false == ctx.state.pageStarted) {
            if (0 > startPage(ctx)) {
                return;
            }
            prepareLine(ctx);
        }
        if (true == applyFont) {
            applyFont(ctx);
        }
        FontMetrics fontMetrics = ctx.state.lineGraphics.getFontMetrics();
        if (true == ctx.format.chars.hidden) {
            return;
        }
        ctx.state.lineBox.size.y = Math.max(ctx.state.lineBox.size.y, lineHeight(ctx, false));
        int count = 0;
        GlyphRun run = null;
        if (true == ctx.state.rendering && 2 == ctx.state.renderMode && ctx.state.deferred) {
            ctx.state.glyphRuns.runs.add(new GlyphRun());
            int last = ctx.state.glyphRuns.runs.size() - 1;
            run = ctx.state.glyphRuns.runs.get(last);
            run.font = ctx.state.currentFont;
            if (ctx.format.para.inTable && ctx.format.chars.color.getRGB() == Color.white.getRGB()
                    && ctx.format.table.cellColors[ctx.format.table.cellIndex].getRGB() == Color.black.getRGB()) {
                run.color = Color.black;
            } else {
                run.color = ctx.format.chars.color;
            }
            run.origin.x = ctx.state.cursor.x;
        }
        for (int n = 0; n < length; n++) {
            boolean canDisplay = fontMetrics.getFont().canDisplay(chars[n + offset]);
            String s;
            if (false == applyFont && 0 == ctx.state.charset && chars[n + offset] < '\u00ff' || 160 < ctx.state.charset && ctx.state.charset < 239
                    || false == canDisplay) {
                try {
                    s = new String(new byte[]{(byte) chars[n + offset]}, charsetName(ctx.state.charset));
                } catch (UnsupportedEncodingException e) {
                    s = new String(chars, n + offset, 1);
                }
            } else {
                s = new String(chars, n + offset, 1);
            }
            Extent extent = new Extent(0.0, 0.0);
            extent.width = fontMetrics.getStringBounds(s, 0, 1, ctx.state.lineGraphics).getWidth();
            extent.height = fontMetrics.getStringBounds(s, 0, 1, ctx.state.lineGraphics).getHeight();
            if (ctx.state.bufferSize.x < extent.width + ctx.state.cursor.x) {
                ensureBufferSize(ctx, (int) extent.width + ctx.state.cursor.x + 1, ctx.state.bufferSize.y);
            }
            if (ctx.state.bufferSize.y < extent.height + ctx.state.cursor.y + fontMetrics.getAscent()) {
                ensureBufferSize(ctx, ctx.state.bufferSize.x, (int) extent.height + ctx.state.cursor.y + fontMetrics.getAscent() + 1);
            }
            if (true == ctx.state.rendering && 2 == ctx.state.renderMode) {
                Color color = ctx.state.lineGraphics.getColor();
                if (ctx.format.para.inTable && ctx.format.chars.color.getRGB() == Color.white.getRGB()
                        && ctx.format.table.cellColors[ctx.format.table.cellIndex].getRGB() == Color.black.getRGB()) {
                    ctx.state.lineGraphics.setColor(Color.black);
                } else {
                    ctx.state.lineGraphics.setColor(ctx.format.chars.color);
                }
                if (false == ctx.state.deferred) {
                    ctx.state.lineGraphics.drawString(s, ctx.state.cursor.x, ctx.state.cursor.y + fontMetrics.getAscent());
                } else if ('\u001f' < chars[n + offset]) {
                    // Stored as little-endian UTF-16 code units
                    if ('\u00ff' > chars[n + offset]) {
                        run.bytes[run.length++] = (byte) chars[n + offset];
                        run.bytes[run.length++] = 0;
                    } else {
                        run.bytes[run.length++] = (byte) (chars[n + offset] & 0xff);
                        run.bytes[run.length++] = (byte) (chars[n + offset] >> 8 & 0xff);
                    }
                    run.size.width += extent.width;
                    run.size.height = extent.height;
                }
                ctx.state.lineGraphics.setColor(color);
            }
            Point point = ctx.state.cursor;
            point.x = (int) (point.x + extent.width);
            ctx.state.hasContent = true;
        }
    }

    private static void drawChar(RtfContext ctx, char c, boolean mapped) {
        char[] chars = new char[1];
        chars[0] = c;
        String s = null;
        boolean symbol = isSymbolChar(chars[0]);
        if (true == mapped) {
            int[] start = new int[1];
            start[0] = 0;
            int[] nameLength = new int[1];
            char[] fontName = new char[256];
            currentFontName(ctx, fontName, nameLength, start);
            s = SnbdUtil.mapUnicodeChar(new String(fontName).trim(), (byte) chars[0]);
        }
        if (false == ctx.state.pageStarted && 0 > startPage(ctx)) {
            return;
        }
        checkPageBreak(ctx);
        if (!ctx.pageFull) {
            if (null != s) {
                Font font = ctx.state.lineGraphics.getFont();
                ctx.state.lineGraphics.setFont(new Font("Arial Unicode MS", font.getStyle(), font.getSize()));
                s.getChars(0, 1, chars, 0);
                drawText(ctx, chars, 0, chars.length, false);
                ctx.state.lineGraphics.setFont(font);
            } else if (!symbol && 2 != ctx.state.charset) {
                drawText(ctx, chars, 0, chars.length, mapped);
            } else {
                Font font = ctx.state.lineGraphics.getFont();
                ctx.state.lineGraphics.setFont(new Font("Arial Unicode MS", font.getStyle(), font.getSize()));
                drawText(ctx, chars, 0, chars.length, false);
                ctx.state.lineGraphics.setFont(font);
            }
        }
    }

    private static void drawPlainChar(RtfContext ctx, char c, boolean applyFont) {
        char[] chars = new char[1];
        chars[0] = c;
        drawText(ctx, chars, 0, chars.length, applyFont);
    }

    private static void drawSymbolChar(RtfContext ctx, char c) {
        char[] chars = new char[1];
        chars[0] = c;
        int[] start = new int[1];
        start[0] = 0;
        int[] nameLength = new int[1];
        char[] fontName = new char[256];
        currentFontName(ctx, fontName, nameLength, start);
        String s = SnbdUtil.mapUnicodeChar(new String(fontName).trim(), (byte) chars[0]);
        if (null != s) {
            chars[0] = (char) (s.getBytes()[0] & 0xff);
            Font font = ctx.state.lineGraphics.getFont();
            ctx.state.lineGraphics.setFont(new Font("Arial Unicode MS", ctx.state.currentFont.getStyle(), ctx.state.currentFont.getSize()));
            drawText(ctx, chars, 0, chars.length, false);
            ctx.state.lineGraphics.setFont(font);
        } else {
            drawText(ctx, chars, 0, chars.length, true);
        }
    }

    private static void nextColumn(RtfContext ctx) {
        ctx.format.section.column++;
        prepareLine(ctx);
        ctx.state.prevColumnY = ctx.state.pagePos.y;
        ctx.state.pagePos.y = 0;
        if (1 < ctx.format.section.column) {
            FontMetrics fontMetrics = ctx.state.lineGraphics.getFontMetrics();
            ctx.state.pagePos.y = ctx.state.columnStartY;
            beginLine(ctx, fontMetrics, false);
        }
        if (true == ctx.format.para.inFrame) {
            ctx.format.para.frame.origin.y = ctx.state.pagePos.y + ctx.format.section.margins.top;
        }
        ctx.state.lineIndex = 0;
    }

    private static void nextPage(RtfContext ctx) {
        if (true == ctx.state.layoutOnly) {
            ctx.pageFull = true;
            return;
        }
        ctx.state.columnStartY = 0;
        ctx.state.prevColumnY = 0;
        ctx.format.section.column = 1;
        if (2 != ctx.state.renderMode) {
            flushPage(ctx);
        }
        ctx.state.pageIndex++;
        ctx.state.lineIndex = 0;
        ctx.state.pagesRendered++;
        prepareLine(ctx);
        ctx.state.pagePos.y = 0;
        ctx.pendingRuns.clear();
        ctx.state.hasContent = false;
        resetPageState(ctx);
        beginPageLayout(ctx);
        if (true != ctx.pageFull) {
            drawHeaders(ctx);
        }
        if (true == ctx.format.para.inFrame) {
            ctx.format.para.frame.origin.y = ctx.format.section.margins.top;
            ctx.state.bounds.top = ctx.format.para.frame.origin.y;
        }
    }

    private static void checkPageBreak(RtfContext ctx) {
        FontMetrics fontMetrics = ctx.state.lineGraphics.getFontMetrics();
        int lineBottom = ctx.state.pagePos.y + ctx.state.bounds.top + fontMetrics.getHeight();
        if (1 < ctx.format.section.column) {
            lineBottom -= ctx.state.columnStartY;
        }
        if (0 < ctx.format.section.pageSize.y && ctx.state.bounds.bottom < lineBottom) {
            if (false == ctx.state.rendering) {
                nextPage(ctx);
            } else {
                ctx.pageFull = true;
            }
        }
    }

    // Lays out the plain text run at the current position, wrapping lines at word boundaries.
    private static int layoutText(RtfContext ctx) {
        int stop = 0;
        int widthAtSpace = 0;
        int lineWidth = 0;
        if (false == ctx.state.pageStarted) {
            int result = startPage(ctx);
            if (0 > result) {
                return result;
            }
        }
        if (true == ctx.format.para.inTable && 0 == ctx.state.alignment && 2 > ctx.format.para.nestLevel) {
            lineWidth = ctx.state.linePos.x;
        }
        int cur = ctx.pos;
        int segStart = cur;
        int lastSpace = cur;
        if (5 == ctx.state.breakType) {
            if (0 < ctx.state.pagePos.y || true == ctx.format.para.inFrame) {
                if (true == ctx.state.layoutOnly) {
                    ctx.pageFull = true;
                    return 0;
                }
                if (2 != ctx.state.renderMode) {
                    flushPage(ctx);
                }
                ctx.state.pageIndex++;
                ctx.state.pagesRendered++;
                ctx.pendingRuns.clear();
                ctx.state.hasContent = false;
                ctx.state.pagePos.y = 0;
                ctx.state.columnStartY = 0;
                ctx.state.prevColumnY = 0;
                beginPageLayout(ctx);
                if (true != ctx.pageFull) {
                    drawHeaders(ctx);
                }
            }
            ctx.state.breakType = 0;
            stop = 1;
            for (int cell = 0; cell < 256; cell++) {
                ctx.state.cellWidths[cell] = 0;
                ctx.state.rowStartY[cell] = 0;
                ctx.state.cellEndY[cell] = 0;
            }
            if (true == ctx.format.para.inFrame && false == ctx.format.para.frame.locked) {
                ctx.state.bounds.top = ctx.format.section.margins.top;
                if (0 == ctx.format.para.frame.anchor) {
                    ctx.format.para.frame.start.y = ctx.format.section.margins.top;
                }
            }
        }
        if (true == ctx.format.para.inTable) {
            if (true == ctx.format.table.newRow && false == ctx.state.cellDone) {
                ctx.state.pagePos.y = ctx.state.rowStartY[ctx.format.table.cellIndex];
            } else if (ctx.state.cellEndY[ctx.format.table.cellIndex] > ctx.state.pagePos.y) {
                ctx.state.pagePos.y = ctx.state.cellEndY[ctx.format.table.cellIndex];
            }
        }
        applyParagraph(ctx);
        prepareLine(ctx);
        applyFont(ctx);
        FontMetrics fontMetrics = ctx.state.lineGraphics.getFontMetrics();
        ctx.state.lineBox.size.y = Math.max(ctx.state.lineBox.size.y, lineHeight(ctx, false));
        if (0 == ctx.state.pagePos.y) {
            beginLine(ctx, fontMetrics, true);
        }
        if (fontMetrics.getAscent() + fontMetrics.getDescent() > ctx.state.bufferSize.y) {
            ensureBufferSize(ctx, ctx.state.bufferSize.x, fontMetrics.getAscent() + fontMetrics.getDescent());
        }
        if (0 == ctx.state.cursor.x && 2 == ctx.state.renderMode) {
            clearGraphics(ctx.state.lineGraphics, 99999L, 99999L);
        }
        // Runs until a control word ('\\') or group delimiter ('{', '}') is reached
        while (ctx.data.length > ctx.pos && 92 != ctx.data[ctx.pos] && 123 != ctx.data[ctx.pos] && 125 != ctx.data[ctx.pos] && 0 == stop) {
            if (true == ctx.format.chars.hidden) {
                cur++;
                ctx.pos++;
                continue;
            }
            Extent extent = new Extent(0.0, 0.0);
            extent.width = fontMetrics.charWidth((char) ctx.data[cur]);
            int lineBottom = ctx.state.pagePos.y + ctx.state.bounds.top + fontMetrics.getHeight();
            if (1 < ctx.format.section.column) {
                lineBottom -= ctx.state.columnStartY;
            }
            if (0 < ctx.format.section.pageSize.y && ctx.state.bounds.bottom < lineBottom) {
                if (false == ctx.state.rendering) {
                    if (ctx.format.section.column < ctx.format.section.columnCount) {
                        nextColumn(ctx);
                    } else {
                        nextPage(ctx);
                        lineWidth = 0;
                    }
                } else {
                    if (ctx.format.section.column >= ctx.format.section.columnCount) {
                        stop = 1;
                        ctx.pageFull = true;
                        break;
                    }
                    nextColumn(ctx);
                }
            }
            if (0 == stop) {
                if (true == ctx.format.chars.allCaps) {
                    ctx.data[cur] = (byte) new String(ctx.data, cur, 1).toUpperCase().charAt(0);
                }
                if (32 == ctx.data[cur]) {
                    lastSpace = cur;
                    widthAtSpace = lineWidth;
                    cur++;
                    ctx.pos++;
                    lineWidth = (int) (lineWidth + extent.width);
                    int wordWidth = measureWord(ctx, cur);
                    int fits;
                    if (true == ctx.format.para.inTable) {
                        int right = ctx.state.cursor.x + lineWidth + wordWidth;
                        fits = ctx.state.bounds.right > right + ctx.state.bounds.left ? 1 : 0;
                    } else if (1 == ctx.state.alignment) {
                        int right = ctx.state.cursor.x + lineWidth + ctx.state.minX + wordWidth;
                        fits = ctx.state.linePos.x > right ? 1 : 0;
                    } else {
                        int right = ctx.state.linePos.x + ctx.state.cursor.x + lineWidth + wordWidth;
                        fits = ctx.state.bounds.right > right + ctx.state.bounds.left ? 1 : 0;
                    }
                    if (0 == fits) {
                        drawText(ctx, ctx.data, segStart, cur - segStart - 1, true);
                        flushSegment(ctx);
                        recordLine(ctx);
                        advanceLine(ctx, fontMetrics, false);
                        ctx.state.lineStarted = false;
                        prepareLine(ctx);
                        clearLineBuffer(ctx);
                        ensureBufferSize(ctx, ctx.state.bufferSize.x, ctx.state.bufferSize.y);
                        if (2 == ctx.state.renderMode) {
                            clearGraphics(ctx.state.pageGraphics, 99999L, 99999L);
                        }
                        while (cur < ctx.data.length && !fontMetrics.getFont().canDisplay((char) ctx.data[cur])) {
                            cur++;
                            ctx.pos++;
                        }
                        segStart = cur;
                        lastSpace = cur;
                        widthAtSpace = 0;
                        lineWidth = (int) extent.width;
                    }
                    continue;
                }
                if (!fontMetrics.getFont().canDisplay((char) ctx.data[cur])) {
                    cur++;
                    ctx.pos++;
                    continue;
                }
                lineWidth = (int) (lineWidth + extent.width);
                int fits;
                if (true == ctx.format.para.inTable) {
                    int right = ctx.state.cursor.x + lineWidth;
                    fits = ctx.state.bounds.right > right + ctx.state.bounds.left ? 1 : 0;
                } else if (1 == ctx.state.alignment) {
                    int right = ctx.state.cursor.x + lineWidth + ctx.state.minX;
                    fits = ctx.state.linePos.x > right ? 1 : 0;
                } else {
                    int right = ctx.state.linePos.x + ctx.state.cursor.x + lineWidth;
                    fits = ctx.state.bounds.right > right + ctx.state.bounds.left ? 1 : 0;
                }
                if (0 == fits) {
                    if (segStart == lastSpace) {
                        if (0 == ctx.state.cursor.x) {
                            if (cur != segStart) {
                                drawText(ctx, ctx.data, segStart, cur - segStart, true);
                            }
                            flushSegment(ctx);
                            recordLine(ctx);
                            advanceLine(ctx, fontMetrics, false);
                            ctx.state.lineStarted = false;
                            prepareLine(ctx);
                            clearLineBuffer(ctx);
                            ensureBufferSize(ctx, ctx.state.bufferSize.x, ctx.state.bufferSize.y);
                            if (2 == ctx.state.renderMode) {
                                clearGraphics(ctx.state.pageGraphics, 99999L, 99999L);
                            }
                            while (cur < ctx.data.length && !fontMetrics.getFont().canDisplay((char) ctx.data[cur])) {
                                cur++;
                                ctx.pos++;
                            }
                            segStart = cur;
                            lastSpace = cur;
                            widthAtSpace = 0;
                            lineWidth = (int) extent.width;
                        } else {
                            flushSegment(ctx);
                            recordLine(ctx);
                            advanceLine(ctx, fontMetrics, false);
                            ctx.state.lineStarted = false;
                            prepareLine(ctx);
                            clearLineBuffer(ctx);
                            ensureBufferSize(ctx, ctx.state.bufferSize.x, ctx.state.bufferSize.y);
                            if (2 == ctx.state.renderMode) {
                                clearGraphics(ctx.state.pageGraphics, 99999L, 99999L);
                            }
                        }
                    } else {
                        drawText(ctx, ctx.data, segStart, lastSpace - segStart, true);
                        flushSegment(ctx);
                        recordLine(ctx);
                        advanceLine(ctx, fontMetrics, false);
                        ctx.state.lineStarted = false;
                        prepareLine(ctx);
                        clearLineBuffer(ctx);
                        ensureBufferSize(ctx, ctx.state.bufferSize.x, ctx.state.bufferSize.y);
                        if (2 == ctx.state.renderMode) {
                            clearGraphics(ctx.state.pageGraphics, 99999L, 99999L);
                        }
                        if (32 == ctx.data[lastSpace]) {
                            lastSpace++;
                        }
                        while (!fontMetrics.getFont().canDisplay((char) ctx.data[cur])) {
                            lastSpace++;
                        }
                        segStart = lastSpace;
                        lineWidth -= widthAtSpace;
                        widthAtSpace = 0;
                    }
                }
                cur++;
                ctx.pos++;
            }
        }
        if (cur != segStart) {
            if (fontMetrics.getAscent() + fontMetrics.getDescent() > ctx.state.bufferSize.y) {
                clearLineBuffer(ctx);
                ensureBufferSize(ctx, ctx.state.bufferSize.x, ctx.state.bufferSize.y);
            }
            drawText(ctx, ctx.data, segStart, cur - segStart, true);
            if (1 == stop) {
                ctx.pos++;
            }
        }
        if (true == ctx.format.para.inTable) {
            ctx.state.cellEndY[ctx.format.table.cellIndex] = ctx.state.pagePos.y;
            ctx.state.cellDone = true;
        }
        return 0;
    }

    // Width of the word starting at the given position, skipping bold/italic groups and decoding \'xx escapes.
    private static int measureWord(RtfContext ctx, int index) {
        int width = 0;
        while (index < ctx.data.length) {
            if (123 == ctx.data[index] && index + 2 < ctx.data.length && 92 == ctx.data[index + 1]
                    && (98 == ctx.data[index + 2] || 105 == ctx.data[index + 2])) {
                index += 4;
            } else if (92 == ctx.data[index] && index + 1 < ctx.data.length && 39 == ctx.data[index + 1]) {
                if (index + 3 >= ctx.data.length) {
                    return width;
                }
                Extent extent = new Extent(0.0, 0.0);
                byte[] hex = new byte[2];
                hex[0] = ctx.data[index + 2];
                hex[1] = ctx.data[index + 2 + 1];
                short code = toUnicode((short) parseHex(hex));
                extent.width = ctx.state.lineGraphics.getFontMetrics().charWidth((char) code);
                width = (int) (width + extent.width);
                index += 4;
            } else {
                if (123 == ctx.data[index] || 125 == ctx.data[index] || 32 == ctx.data[index]) {
                    return width;
                }
                if (92 == ctx.data[index] && (index + 1 >= ctx.data.length || 39 != ctx.data[index + 1])) {
                    return width;
                }
                Extent extent = new Extent(0.0, 0.0);
                extent.width = ctx.state.lineGraphics.getFontMetrics().charWidth(ctx.data[index]);
                width = (int) (width + extent.width);
                index++;
            }
        }
        return width;
    }

    private static void addRegion(RtfContext ctx, Point from, Point to) {
        if (false == ctx.state.layoutOnly) {
            return;
        }
        if (null == ctx.state.regions) {
            return;
        }
        RegionNode region = newRegion();
        region.origin = (Point) from.clone();
        region.origin.x = Math.max(0, region.origin.x - 1);
        region.origin.y = Math.max(0, region.origin.y - 1);
        region.size.x = Math.abs(from.x - to.x) + 3;
        region.size.y = Math.abs(from.y - to.y) + 3;
        region.next = ctx.state.regions[0].head;
        ctx.state.regions[0].head = region;
        if (0 == ctx.state.regions[0].count) {
            ctx.state.regions[0].tail = region;
        }
        ctx.state.regions[0].count++;
    }

    private static Point makePoint(int x, int y) {
        Point point = new Point();
        point.x = x;
        point.y = y;
        return point;
    }
}
