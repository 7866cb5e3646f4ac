package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import com.quanelix.rastermaster.docext;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.LineMetrics;
import java.io.UnsupportedEncodingException;

public final class rtf extends FormatFilter implements DocumentInputInterface {

    // Applies one RTF control word to the parser state. Returns 0, or -33 for an unknown word.
    private static int handleControlWord(RtfContext ctx, char[] word, int[] values, boolean[] hasValue) {
        if (0 == matchesString(word, "f")) {
            if (true == hasValue[0]) {
                if (0 <= values[0]) {
                    ctx.state.chars.fontIndex = values[0];
                }
            }

        }
        else if (0 == matchesString(word, "fs")) {
            if ((true == hasValue[0]) && (0 <= values[0])) {
                ctx.state.chars.fontSize = values[0];
            }
            else {
                ctx.state.chars.fontSize = 24;
            }

        } // fs
        else if (0 == matchesString(word, "clcbpat") || 0 == matchesString(word, "clcbpatraw")) {
            if ((true == hasValue[0]) && (0 <= values[0])) {
                int colorIdx = values[0] - 1;
                if ((0 <= colorIdx) && (ctx.colorTable.count > colorIdx)) {
                    for (int cellIdx = ctx.state.table.cellPos; cellIdx <= ctx.state.table.lastCell; cellIdx++) {
                        ctx.state.table.cellColors[cellIdx] = ctx.colorTable.colors[colorIdx];
                    }
                }
            }
        } // clcbpat
        else if (0 == matchesString(word, "clshdng")) {
            if (true == hasValue[0]) {
                int shade = (int) (255 - (values[0] / 10000.0) * 255);
                for (int cellIdx = ctx.state.table.cellPos; cellIdx <= ctx.state.table.lastCell; cellIdx++) {
                    ctx.state.table.cellColors[cellIdx] = new ColorSettings(shade, shade, shade);
                }
            }
        }
        else if (0 == matchesString(word, "clbrdrb")) {
            ctx.state.table.borderSide = 2;
        }
        else if (0 == matchesString(word, "brdrtbl")) {
            ctx.state.table.cellBorders[ctx.state.table.cellIndex].sides[ctx.state.table.borderSide].style = 0;
        }
        else if (0 == matchesString(word, "brdrnone")) {
            ctx.state.table.cellBorders[ctx.state.table.cellIndex].sides[ctx.state.table.borderSide].style = 0;
        }
        else if (0 == matchesString(word, "brdrnil")) {
            ctx.state.table.cellBorders[ctx.state.table.cellIndex].sides[ctx.state.table.borderSide].style = 0;
        }
        else if (0 == matchesString(word, "brdrcf")) {
            if (true == hasValue[0]) {
                if (0 <= values[0]) {
                    int colorIdx = values[0];
                    if (((ctx.colorTable.count >= colorIdx) && (0 < colorIdx))) {
                        ctx.state.table.cellBorders[ctx.state.table.cellIndex].sides[ctx.state.table.borderSide].color = ctx.colorTable.colors[(colorIdx - 1)];
                    }
                }
            }
        } // brdrcf
        else if (0 == matchesString(word, "lang")) {
            if (true == hasValue[0]) {
                if (0 <= values[0]) {
                    ctx.state.chars.language = values[0];
                }
            }
        } // lang
        else if (0 == matchesString(word, "brdrw")) {
            if (true == hasValue[0]) {
                if (75 >= values[0]) {
                    ctx.state.table.cellBorders[ctx.state.table.cellIndex].sides[ctx.state.table.borderSide].width = (char) (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
                }
            }
        } // brdrw
        else if (0 == matchesString(word, "li") || 0 == matchesString(word, "lin")) {
            if ((true == hasValue[0]) && (0 != values[0])) {
                ctx.state.para.numberIndent = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
            }
            else {
                ctx.state.para.numberIndent = 0;
            }

            setLineXBounds(ctx);
        } // li, lin
        else if (0 == matchesString(word, "ql")) {
            ctx.state.para.alignment = 0;
        } // ql
        else if (0 == matchesString(word, "b")) {
            ctx.state.chars.bold = true;
            if (true == hasValue[0]) {
                if (0 == values[0]) {
                    ctx.state.chars.bold = false;
                }
            }

        } // BOLD
        else if (0 == matchesString(word, "plain")) {
            resetDocumentDefaults(ctx);
        } // plain
        else if (0 == matchesString(word, "af")) {
            return 0;
        }
        else if (0 == matchesString(word, "insrsid")) {
            if ((!ctx.layout.inShape)) {
                return 0;
            }
            skipUntilChars(ctx, "{}");
        } // insrsid
        else if (0 == matchesString(word, "ltrch")) {
            return 0;
        }
        else if (0 == matchesString(word, "fcs")) {
            return 0;
        }
        else if (0 == matchesString(word, "hich")) {
            return 0;
        }
        else if (0 == matchesString(word, "loch")) {
            return 0;
        }
        else if (0 == matchesString(word, "dbch")) {
            return 0;
        }
        else if (0 == matchesString(word, "faauto")) {
            return 0;
        }
        else if (0 == matchesString(word, "langfe")) {
            return 0;
        }
        else if (0 == matchesString(word, "*")) {
            char []cword = new char[256];
            int []val = new int[1];
            // hold on to the old word and skip till next one. if next
            // one is one of the handled destinations, deal with it,
            // otherwise skip the group
            boolean []bval = new boolean[1];
            int i0 = findGroupEnd(ctx);
            skipUntilChars(ctx, "\\");
            if(i0 < ctx.pos)
            {
                // no more keywords in this group, go read another group
                ctx.pos = i0;
                return 0;
            }
            readControlWord(ctx, cword, val, bval);
            if(0 == compareChars("shppict", cword))
            {
                return handleControlWord(ctx, cword, val, bval);
            }
            else if(0 == compareChars("cs", cword))
            {
                return handleControlWord(ctx, cword, val, bval);
            }
            else if(0 == compareChars("nesttableprops", cword))
            {
                return handleControlWord(ctx, cword, val, bval);
            }
            else if(0 == compareChars("formfield", cword))
            {
                return handleControlWord(ctx, cword, val, bval);
            }
            else if(0 == compareChars("shpinst", cword))
            {
                return handleControlWord(ctx, cword, val, bval);
            }

            skipGroup(ctx);
        }
        else if (0 == matchesString(word, "shppict")) {
            // regular picture, proceed as normal
            return 0;
        }
        else if (0 == matchesString(word, "shpinst")) {
            if (0 < ctx.layout.pending.x) {
                alignSegment(ctx);
                flushLine(ctx);
            }

            ctx.layout.shapePos.x = 0;
            ctx.layout.inShape = true;
        } // shpinst
        else if (0 == matchesString(word, "sp")) {
            skipGroup(ctx);
        }
        else if (0 == matchesString(word, "shprslt")) {
            skipGroup(ctx);
            ctx.layout.shapePos.x = 0;
            ctx.layout.inShape = false;
        } // shprslt
        else if (0 == matchesString(word, "shpleft")) {
            ctx.layout.shapePos.x = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
        } // shpleft
        else if (0 == matchesString(word, "shptop")) {
        }
        else if (0 == matchesString(word, "nonshppict")) {
            skipGroup(ctx);
        }
        else if (0 == matchesString(word, "info")) {
            skipGroup(ctx);
        }
        else if (0 == matchesString(word, "footnote")) {
            skipGroup(ctx);
        }
        else if (0 == matchesString(word, "itap")) {
            if ((true == hasValue[0]) && (0 != values[0])) {
                ctx.state.para.tableIndent = values[0];
            }
            else {
                ctx.state.para.tableIndent = 0;
            }

        }
        else if (0 == matchesString(word, "colortbl")) {
            parseColorTable(ctx);
        }
        else if (0 == matchesString(word, "nonesttables")) {
        }
        else if (0 == matchesString(word, "nesttableprops")) {
            skipGroup(ctx);
        }
        else if (0 == matchesString(word, "field")) {
            processFields(ctx);
        }
        else if (0 == matchesString(word, "formfield")) {
            processFormFields(ctx);
        }
        else if ((0 == matchesString(word, "line")) && (false == hasValue[0])) {
            alignSegment(ctx);
            flushLine(ctx);
            breakLine(ctx);
        }
        else if (0 == matchesString(word, "~")) {
            drawSymbolChar(ctx, ' ', true);
        }
        else if (0 == matchesString(word, "-")) {
            drawSymbolChar(ctx, '-', true);
        }
        else if (0 == matchesString(word, "_")) {
            drawSymbolChar(ctx, '-', true);
        }
        else if (0 == matchesString(word, "{")) {
            drawSymbolChar(ctx, '{', true);
            layoutText(ctx);
        }
        else if (0 == matchesString(word, "}")) {
            drawSymbolChar(ctx, '}', true);
            layoutText(ctx);
        }
        else if (0 == matchesString(word, "\\")) {
            drawSymbolChar(ctx, '\\', true);
            layoutText(ctx);
        }
        else if (0 == matchesString(word, "tab")) {
            advanceLinePosition(ctx);
            if (0 < ctx.layout.pending.x) {
                alignSegment(ctx);
            }

            ctx.layout.tabAnchor = ctx.layout.shapePos.x;
            applyFont(ctx);
            int tabPos = nextTabStop(ctx, ctx.layout.shapePos.x);
            // a tab stop behind the current position or past the right margin
            // is handled like a paragraph end
            if (((tabPos < ctx.layout.shapePos.x)) || ((tabPos > ctx.state.section.pageSize.x - ctx.state.section.margins.right))) {
                handleUnknown(ctx);
            }
            else {
                if (true == ctx.state.chars.underline) {
                    if (((2 == ctx.layout.mode) && (true == ctx.layout.drawBorders))) {
                        BorderEdge edge = new BorderEdge();
                        Point start = new Point();
                        Point end = new Point();
                        FontMetrics fontMetrics = ctx.layout.fontGraphics.getFontMetrics();
                        LineMetrics lineMetrics = fontMetrics.getLineMetrics(" ", ctx.layout.fontGraphics);
                        edge.style = toUnicodeChar(0);
                        edge.width = Math.max(1, (int) lineMetrics.getUnderlineThickness());
                        edge.color = ctx.state.chars.textColor;
                        start.x = ctx.layout.shapePos.x;
                        start.y = Math.min(ctx.layout.lineAnchor.y, (fontMetrics.getAscent() + (int) lineMetrics.getUnderlineOffset()));
                        end.x = tabPos;
                        end.y = start.y;
                        drawBorderSegment(ctx.layout.borderGraphics, edge, start, end);
                    }
                }

                if ((((true != ctx.layout.hasRuns) || (true == ctx.layout.textBuffer.items.isEmpty())) || (0 >= ctx.layout.textBuffer.items.get(0).length))) {
                    // do not process if there is no pending text run
                }
                else {
                    int baseline = ctx.layout.lineBox.baseY + ctx.layout.cursor.y;
                    int lineX;
                    if (true == ctx.state.para.inTable) {
                        lineX = ctx.layout.cursor.x + ctx.state.section.margins.left;
                    }
                    else {
                        int offsetX;
                        if (true == ctx.state.para.framePositioned) {
                            addFrameBox(ctx);
                            offsetX = (alignOffset(ctx.state.para.alignment, ctx.layout.cursor.x, ctx.layout.shapePos.x, ctx.state.para.frame.extent.x) + ctx.state.para.frame.offset.x);
                            baseline = (ctx.state.para.frame.offset.y + ctx.layout.lineBox.baseY);
                        }
                        else {
                            offsetX = alignOffset(ctx.state.para.alignment, ctx.layout.cursor.x, ctx.layout.shapePos.x, (ctx.layout.lineBox.bottom - ctx.layout.lineBox.top));
                        }

                        lineX = (offsetX + ctx.layout.lineBox.top);
                    }

                    // in anchor mode the position comes from the recorded anchor
                    if (true == ctx.layout.anchorMode) {
                        baseline = (ctx.layout.textBuffer.anchor.point.y + ctx.layout.cursor.y);
                        lineX = (ctx.layout.textBuffer.anchor.point.x);
                    }

                    // left aligned paragraphs write their pending runs now,
                    // other alignments keep the tab position pending
                    if ((ctx.state.para.alignment == 0)) {
                        for (int runIdx = 0; (runIdx < ctx.layout.textBuffer.items.size()); runIdx++) {
                            TextItem run = ctx.layout.textBuffer.items.get(runIdx);
                            if (null == run.font) {
                                run.font = ctx.layout.defaultFont;
                            }
                            int i0;
                            FontMetrics fontMetrics = ctx.layout.textGraphics.getFontMetrics(run.font);
                            int fontSize = (int) (run.font.getSize() * 72.0 / ctx.layout.twipScale);
                            int []widths = fontMetrics.getWidths();
                            int ascent = (int) (fontMetrics.getAscent() * 1000.0 / fontSize);
                            int descent = (int) (fontMetrics.getDescent() * 1000.0 / fontSize);
                            Rectangle mycb = fontMetrics.getMaxCharBounds(ctx.layout.textGraphics).getBounds();
                            mycb.x = (int) (mycb.x * 1000.0 / fontSize);
                            mycb.y = (int) (mycb.y * 1000.0 / fontSize);
                            mycb.width = (int) (mycb.width * 1000.0 / fontSize);
                            mycb.height = (int) (mycb.height * 1000.0 / fontSize);
                            for (i0 = 0; i0 < widths.length; i0++) {
                                widths[i0] = (int) (widths[i0] * 1000.0 / fontSize);
                            }

                            docext.snbd_add_font(ctx.layout.textBuffer.handle, run.font.getFamily(), (int) (run.font.getSize() * 72.0 / ctx.layout.twipScale),
                                    (0 != (run.font.getStyle() & 1)) ? 1 : 0,
                                    (0 != (run.font.getStyle() & 2)) ? 1 : 0, ctx.state.chars.underline ? 1 : 0, ascent, descent,
                                    mycb.getBounds(), widths);

                            DoublePoint charSize = new DoublePoint(0.0, 0.0);
                            int textLen = run.length;
                            int i = lineX + run.position.x;
                            docext.snbd_add_color(ctx.layout.textBuffer.handle, run.color.getRed(), run.color.getGreen(), run.color.getBlue());
                            // loop through each char, draw it,
                            // and record positions
                            for (int ci = 0; ci < textLen; ci = ci + 2) {
                                Rectangle cb = fontMetrics.getStringBounds(new String(run.text, ci, 1), 0, 1, ctx.layout.textGraphics).getBounds();
                                charSize.x = cb.getWidth();
                                charSize.y = cb.getHeight();

                                docext.snbd_add_text_unicode(ctx.layout.textBuffer.handle, run.text,  ci
                                        ,(float)(i * 72.0 / ctx.layout.twipScale), (float)(((baseline + fontMetrics.getAscent()) * 72.0) / ctx.layout.twipScale),(float)(charSize.x * 72.0 / ctx.layout.twipScale),
                                        (float)(charSize.y * 72.0 / ctx.layout.twipScale), 2);
                                // one char, one write
                                i = (int) (i + charSize.x);
                            }

                            run.length = 0;
                            run.offset.x = 0.0;
                            run.offset.y = 0.0;
                            // the run now ends at the tab stop
                            if ((tabPos > lineX + run.offset.x)) {
                                run.size = tabPos;
                            }
                            else {
                                run.size = (int) (lineX + run.offset.x);
                            }

                        }// end of each run loop

                        ctx.layout.textBuffer.items.clear();
                    } // alignment left
                    else {
                        ctx.layout.pending.x = tabPos;
                    }
                }
                ctx.layout.shapePos.x = tabPos;
            }
        } // tab
        else if (0 == matchesString(word, "endash"))
        {
            int code = 0x2013;
            drawSymbolChar(ctx, '\u2013', true);
        }
        else if (0 == matchesString(word, "emdash"))
        {
            int code = 0x2014;
            drawSymbolChar(ctx, '\u2014', true);
        }
        else if (0 == matchesString(word, "lquote"))
        {
            int code = 0x2018;
            drawSymbolChar(ctx, '\u2018', true);
        }
        else if (0 == matchesString(word, "rquote"))
        {
            int code = 0x2019;
            drawSymbolChar(ctx, '\u2019', true);
        }
        else if (0 == matchesString(word, "bullet"))
        {
            int code = 0x2022;
            drawSymbolChar(ctx, '\u2022', true);
        }
        else if (0 == matchesString(word, "'")) {
            byte []twoBytes = new byte[2];
            if (true == hasValue[0]) {
                if (0xA0 == values[0]) {
                    layoutText(ctx);
                }
                else if (134 == ctx.layout.codePage) {
                    byte []tmp = new byte[2];
                    ctx.pos -= 2;
                    tmp[0] = ctx.buffer[ctx.pos++];
                    tmp[1] = ctx.buffer[ctx.pos++];
                    twoBytes[0] = (byte) parseHexChar(tmp);
                    ctx.pos++;
                    ctx.pos++;
                    tmp[0] = ctx.buffer[ctx.pos++];
                    tmp[1] = ctx.buffer[ctx.pos++];
                    twoBytes[1] = (byte) parseHexChar(tmp);

                    char ch;
                    try
                    {
                        ch = new String(twoBytes, charsetForCode(ctx.layout.codePage)).toCharArray()[0];
                    }
                    catch(UnsupportedEncodingException ex)
                    {
                        // encoding not available, fall back to the single byte mapping
                        twoBytes[0] = tmp[0];
                        twoBytes[1] = tmp[1];
                        ch = toUnicodeChar(parseHexChar(twoBytes));
                    }

                    drawSymbolChar(ctx, ch, true);
                    layoutText(ctx);
                }
                else {
                    drawSymbolChar(ctx, toUnicodeChar((char)values[0]), true);
                    layoutText(ctx);
                }

            }
            else {
                twoBytes[0] = ctx.buffer[ctx.pos++];
                twoBytes[1] = ctx.buffer[ctx.pos++];
                drawSymbolChar(ctx, toUnicodeChar(parseHexChar(twoBytes)), true);
                layoutText(ctx);
            }

        } // '
        else if (0 == matchesString(word, "page") || 0 == matchesString(word, "pagebb")) {
            if (((false == ctx.layout.sectionStarted) && (0 == ctx.layout.pending.x)) && (0 == ctx.layout.shapePos.x)) {
                return 0;
            }

            if (true == ctx.layout.anchorMode) {
                ctx.pageBreakDeferred = true;
                return 0;
            }

            if (2 != ctx.layout.mode) {
                outputPage(ctx);
            }

            if ((0 != ctx.layout.pending.x) && (2 == ctx.layout.mode)) {
                alignSegment(ctx);
                flushLine(ctx);
            }

            ctx.pageItems.clear();
            ctx.layout.pageNumber++;
            ctx.layout.pageCount++;
            ctx.layout.cursor.y = 0;
            ctx.layout.sectionStarted = false;
            ctx.layout.colBaseY = 0;
            ctx.layout.colTopY = 0;
            resetPageState(ctx);
            if (true != ctx.pageBreakDeferred) {
                beginPage(ctx);
            }
        } // page
        else if (0 == matchesString(word, "column")) {
            if (ctx.state.section.curColumn < ctx.state.section.columnCount) {
                startNewColumn(ctx);
                ctx.layout.columnState.breakPending = true;
            }
            else {
                ctx.state.section.curColumn = (ctx.state.section.columnCount - 1);
                startNewColumn(ctx);
                ctx.layout.columnState.breakPending = true;
            }

        }
        else if (0 == matchesString(word, "deftab")) {
            if (true == hasValue[0]) {
                if (0 != values[0]) {
                    ctx.state.defaults.defaultTab = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
                }
                else {
                    ctx.state.defaults.defaultTab = (int) (720.0 * ctx.layout.twipScale / 1440.0);
                }

            }
            else {
                ctx.state.defaults.defaultTab = (int) (720.0 * ctx.layout.twipScale / 1440.0);
            }

        } // deftab
        else if (0 == matchesString(word, "deflang")) {
            if ((true == hasValue[0]) && (0 != values[0])) {
                ctx.state.defaults.defaultLang = values[0];
            }
            else {
                ctx.state.defaults.defaultLang = 0;
            }

        } // deflang
        else if (0 == matchesString(word, "paperw")) {
            if (((int) (8.5 * ctx.layout.twipScale) == ctx.state.defaults.paperSize.x)) {
                if ((true == hasValue[0]) && (0 < values[0])) {
                    ctx.state.defaults.paperSize.x = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
                }
                else {
                    ctx.state.defaults.paperSize.x = (int) (12240.0 * ctx.layout.twipScale / 1440.0);
                }

            }

            ctx.state.section.pageSize.x = ctx.state.defaults.paperSize.x;
        } // paperw
        else if (0 == matchesString(word, "paperh")) {
            if ((true == hasValue[0]) && (0 < values[0])) {
                ctx.state.defaults.paperSize.y = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
            }
            else {
                ctx.state.defaults.paperSize.y = (int) (15840.0 * ctx.layout.twipScale / 1440.0);
            }

            ctx.state.section.pageSize.y = ctx.state.defaults.paperSize.y;
        } // paperh
        else if (0 == matchesString(word, "marglsxn")) {
            if ((true == hasValue[0]) && (0 < values[0])) {
                ctx.state.section.margins.left = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
            }

        } // marglsxn
        else if (0 == matchesString(word, "margrsxn")) {
            if ((true == hasValue[0]) && (0 < values[0])) {
                ctx.state.section.margins.right = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
            }

        } // margrsxn
        else if (0 == matchesString(word, "margtsxn")) {
            if ((true == hasValue[0]) && (0 < values[0])) {
                ctx.state.section.margins.top = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
                if (ctx.state.section.headerY > ctx.state.section.margins.top) {
                    ctx.state.section.margins.top = (ctx.state.section.headerY);
                }
            }

        } // margtsxn
        else if (0 == matchesString(word, "margbsxn")) {
            if ((true == hasValue[0]) && (0 < values[0])) {
                ctx.state.section.margins.bottom = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
            }

        } // margbsxn
        else if (0 == matchesString(word, "margl")) {
            if ((true == hasValue[0]) && (0 < values[0])) {
                ctx.state.defaults.margins.left = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
                if (0 > ctx.state.defaults.margins.left) {
                    ctx.state.defaults.margins.left = (-ctx.state.defaults.margins.left);
                }
            }
            else {
                ctx.state.defaults.margins.left = (int) (1800.0 * ctx.layout.twipScale / 1440.0);
            }

            ctx.state.section.margins.left = ctx.state.defaults.margins.left;
        } // margl
        else if (0 == matchesString(word, "margr")) {
            if ((true == hasValue[0]) && (0 < values[0])) {
                ctx.state.defaults.margins.right = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
                if (0 > ctx.state.defaults.margins.right) {
                    ctx.state.defaults.margins.right = (-ctx.state.defaults.margins.right);
                }
            }
            else {
                ctx.state.defaults.margins.right = (int) (1800.0 * ctx.layout.twipScale / 1440.0);
            }

            ctx.state.section.margins.right = ctx.state.defaults.margins.right;
        } // margr
        else if (0 == matchesString(word, "margt")) {
            if ((true == hasValue[0]) && (0 < values[0])) {
                ctx.state.defaults.margins.top = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
                if (0 > ctx.state.defaults.margins.top) {
                    ctx.state.defaults.margins.top = (-ctx.state.defaults.margins.top);
                }
            }
            else {
                ctx.state.defaults.margins.top = (int) (1440.0 * ctx.layout.twipScale / 1440.0);
            }

            ctx.state.section.margins.top = ctx.state.defaults.margins.top;
        } // margt
        else if (0 == matchesString(word, "margb")) {
            if ((true == hasValue[0]) && (0 < values[0])) {
                ctx.state.defaults.margins.bottom = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
                if (0 > ctx.state.defaults.margins.bottom) {
                    ctx.state.defaults.margins.bottom = (-ctx.state.defaults.margins.bottom);
                }
                else {
                    if (ctx.state.defaults.paperSize.y < ctx.state.defaults.margins.bottom) {
                        ctx.state.defaults.margins.bottom = ((int) (1440.0 * ctx.layout.twipScale / 1440.0));
                    }
                }

            }
            else {
                ctx.state.defaults.margins.bottom = (int) (1440.0 * ctx.layout.twipScale / 1440.0);
            }

            ctx.state.section.margins.bottom = ctx.state.defaults.margins.bottom;
        } // margb
        else if (0 == matchesString(word, "fonttbl")) {
            parseFontTable(ctx);
        } // fonttbl
        else if (0 == matchesString(word, "stylesheet")) {
            parseStylesheet(ctx);
        } // stylesheet
        else if (0 == matchesString(word, "pict")) {
            readPicture(ctx);
            if ( ctx.state.para.inTable ) {
                ctx.layout.hasPicture = true;
            }

        } // pict
        else if (0 == matchesString(word, "sectd")) {
            if (1 < ctx.state.section.curColumn) {
                if (ctx.layout.pending.x > 0) {
                    alignSegment(ctx);
                    flushLine(ctx);
                }

            }

            initDefaultFrame(ctx);
            if (ctx.layout.colTopY > ctx.layout.cursor.y) {
                ctx.layout.cursor.y = ctx.layout.colTopY;
            }

        } // sectd
        else if (0 == matchesString(word, "sect")) {
            updateParseState(ctx);
        } // sect
        else if (0 == matchesString(word, "ds")) {
            if (true == hasValue[0]) {
                applyStyleKeepPosition(ctx, values[0]);
            }

        } // ds
        else if (0 == matchesString(word, "sbknone")) {
            ctx.layout.sectionBreak = 1;
        } // sbknone
        else if (0 == matchesString(word, "sbkcol")) {
            if (((false == ctx.layout.sectionStarted) && (0 == ctx.layout.pending.x)) && (0 == ctx.layout.shapePos.x)) {
                return 0;
            }

            ctx.layout.sectionBreak = 2;
        } // sbkcol
        else if (0 == matchesString(word, "sbkpage")) {
            if (((false == ctx.layout.sectionStarted) && (0 == ctx.layout.pending.x)) && (0 == ctx.layout.shapePos.x)) {
                return 0;
            }

            ctx.layout.sectionBreak = 5;
        } // sbkpage
        else if (0 == matchesString(word, "sbkeven")) {
            if (((false == ctx.layout.sectionStarted) && (0 == ctx.layout.pending.x)) && (0 == ctx.layout.shapePos.x)) {
                return 0;
            }

            ctx.layout.sectionBreak = 3;
        } // sbkeven
        else if (0 == matchesString(word, "sbkodd")) {
            if (((false == ctx.layout.sectionStarted) && (0 == ctx.layout.pending.x)) && (0 == ctx.layout.shapePos.x)) {
                return 0;
            }

            ctx.layout.sectionBreak = 4;
        } // sbkodd
        else if (0 == matchesString(word, "colsr")) {
            if ((true == hasValue[0]) && (0 != values[0])) {
                ctx.state.section.columnSpacing = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
            }

        } // colsr
        else if (0 == matchesString(word, "colsx")) {
            if ((true == hasValue[0]) && (0 != values[0])) {
                ctx.state.section.columnSpacing = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
            }
            else {
                ctx.state.section.columnSpacing = (int) (720.0 * ctx.layout.twipScale / 1440.0);
            }

        } // colsx
        else if (0 == matchesString(word, "cols")) {
            if ((true == hasValue[0]) && (0 != values[0])) {
                if (10 > values[0]) {
                    ctx.state.section.columnCount = values[0];
                }

            }
            else {
                ctx.state.section.columnCount = 1;
            }

            ctx.layout.colBaseY = ctx.layout.cursor.y;
            ctx.layout.colTopY = ctx.layout.cursor.y;
        } // cols
        else if (0 == matchesString(word, "colw")) {
            if ((true == hasValue[0]) && (0 != values[0])) {
                ctx.state.section.columnWidth = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
            }
            else {
                ctx.state.defaults.margins.right = ((ctx.state.defaults.paperSize.x - ctx.state.defaults.margins.left - ctx.state.defaults.margins.right) / ctx.state.section.columnCount);
            }

        } // colw
        else if (0 == matchesString(word, "pgwsxn")) {
            if ((true == hasValue[0]) && (0 > values[0])) {
                ctx.state.section.pageSize.x = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
            }

        } // pgwsxn
        else if (0 == matchesString(word, "pghsxn")) {
            if ((true == hasValue[0]) && (0 > values[0])) {
                ctx.state.section.pageSize.y = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
            }

        } // pghsxn
        else if (0 == matchesString(word, "headery")) {
            if (((false == ctx.layout.headersAllowed) || (2 == ctx.layout.mode)) || (true == ctx.state.para.framePositioned) || (true == ctx.state.para.inTable)) {
                return 0;
            }

            if (true == hasValue[0]) {
                int top = computeRowTop(ctx);
                ctx.state.section.headerY = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
                for (int idx = 0; (idx < 4); idx++) {
                    ctx.layout.headerFrames[idx].slot.y = ctx.state.section.headerY;
                }

                setVerticalOffset(ctx, top);
            }

        } // headery
        else if (0 == matchesString(word, "footery")) {
            if (((false == ctx.layout.headersAllowed) || (2 == ctx.layout.mode)) || (true == ctx.state.para.framePositioned) || (true == ctx.state.para.inTable)) {
                return 0;
            }

            if (true == hasValue[0]) {
                int bottom = computeRowBottom(ctx);
                ctx.state.section.footerY = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
                for (int idx = 0; (idx < 4); idx++) {
                    ctx.layout.footerFrames[idx].slot.y = (ctx.state.section.pageSize.y - ctx.state.section.footerY - ctx.layout.footerFrames[idx].base.y);
                }

                setHorizontalOffset(ctx, bottom);
            }

        } // footery
        else if (0 == matchesString(word, "headerf")) {
            if (((false == ctx.layout.headersAllowed) || (2 == ctx.layout.mode)) || (true == ctx.state.para.framePositioned) || (true == ctx.state.para.inTable)) {
                skipGroup(ctx);
                return 0;
            }

            int top = computeRowTop(ctx);
            applyHeaderFooter(ctx, ctx.layout.headerFrames[3], 3, 0);
            setVerticalOffset(ctx, top);
        } // headerf
        else if (0 == matchesString(word, "headerl")) {
            if (((false == ctx.layout.headersAllowed) || (2 == ctx.layout.mode)) || (true == ctx.state.para.framePositioned) || (true == ctx.state.para.inTable)) {
                skipGroup(ctx);
                return 0;
            }

            int top = computeRowTop(ctx);
            applyHeaderFooter(ctx, ctx.layout.headerFrames[1], 1, 0);
            setVerticalOffset(ctx, top);
        } // headerl
        else if (0 == matchesString(word, "headerr")) {
            if (((false == ctx.layout.headersAllowed) || (2 == ctx.layout.mode)) || (true == ctx.state.para.framePositioned) || (true == ctx.state.para.inTable)) {
                skipGroup(ctx);
                return 0;
            }

            int top = computeRowTop(ctx);
            applyHeaderFooter(ctx, ctx.layout.headerFrames[2], 2, 0);
            setVerticalOffset(ctx, top);
        } // headerr
        else if (0 == matchesString(word, "header")) {
            if (((false == ctx.layout.headersAllowed) || (2 == ctx.layout.mode)) || (true == ctx.state.para.framePositioned) || (true == ctx.state.para.inTable)) {
                skipGroup(ctx);
                return 0;
            }

            int top = computeRowTop(ctx);
            applyHeaderFooter(ctx, ctx.layout.headerFrames[0], 0, 0);
            setVerticalOffset(ctx, top);
        } // header
        else if (0 == matchesString(word, "footerf")) {
            if (((false == ctx.layout.headersAllowed) || (2 == ctx.layout.mode)) || (true == ctx.state.para.framePositioned) || (true == ctx.state.para.inTable)) {
                skipGroup(ctx);
                return 0;
            }

            int bottom = computeRowBottom(ctx);
            applyHeaderFooter(ctx, ctx.layout.footerFrames[3], 3, 1);
            setHorizontalOffset(ctx, bottom);
        } // footerf
        else if (0 == matchesString(word, "footerl")) {
            if (((false == ctx.layout.headersAllowed) || (2 == ctx.layout.mode)) || (true == ctx.state.para.framePositioned) || (true == ctx.state.para.inTable)) {
                skipGroup(ctx);
                return 0;
            }

            int bottom = computeRowBottom(ctx);
            applyHeaderFooter(ctx, ctx.layout.footerFrames[1], 1, 1);
            setHorizontalOffset(ctx, bottom);
        } // footerl
        else if (0 == matchesString(word, "footerr")) {
            if (((false == ctx.layout.headersAllowed) || (2 == ctx.layout.mode)) || (true == ctx.state.para.framePositioned) || (true == ctx.state.para.inTable)) {
                skipGroup(ctx);
                return 0;
            }

            int bottom = computeRowBottom(ctx);
            applyHeaderFooter(ctx, ctx.layout.footerFrames[2], 2, 1);
            setHorizontalOffset(ctx, bottom);
        } // footerr
        else if (0 == matchesString(word, "footer")) {
            if (((false == ctx.layout.headersAllowed) || (2 == ctx.layout.mode)) || (true == ctx.state.para.framePositioned) || (true == ctx.state.para.inTable)) {
                skipGroup(ctx);
                return 0;
            }

            int bottom = computeRowBottom(ctx);
            applyHeaderFooter(ctx, ctx.layout.footerFrames[0], 0, 1);
            setHorizontalOffset(ctx, bottom);
        } // footer
        else if (0 == matchesString(word, "titlepg")) {
            ctx.layout.titlePage = true;
        } // titlepg
        else if (0 == matchesString(word, "facingp")) {
            ctx.layout.facingPages = true;
        } // facingp
        else if (0 == matchesString(word, "pard")) {
            resetCharacterState(ctx);
            ctx.state.table.cellIndex = 0;
            if (true == ctx.layout.pendingPard) {
                setLineXBounds(ctx);
                computeLineHeight(ctx);
                resizeBuffers(ctx, ctx.layout.lineAnchor.x, ctx.layout.lineAnchor.y);
            }

        } // pard
        else if ((0 == matchesString(word, "par")) || (word[0] == '\n') || (word[0] == '\r')) {
            handleUnknown(ctx);
        } // par
        else if (0 == matchesString(word, "qc")) {
            ctx.state.para.alignment = 2;
        } // qc
        else if (0 == matchesString(word, "qj")) {
            ctx.state.para.alignment = 0;
        } // qj
        else if (0 == matchesString(word, "qr")) {
            ctx.state.para.alignment = 1;
        } // qr
        else if (0 == matchesString(word, "fi")) {
            if ((true == hasValue[0]) && (0 != values[0])) {
                ctx.state.para.firstIndent = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
            }
            else {
                ctx.state.para.firstIndent = 0;
            }

            setLineXBounds(ctx);
        } // fi
        else if ((0 == matchesString(word, "ri")) || (0 == matchesString(word, "rin"))) {
            if ((true == hasValue[0]) && (0 != values[0])) {
                ctx.state.para.rightIndent = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
            }
            else {
                ctx.state.para.rightIndent = 0;
            }
        } // ri, rin
        else if (0 == matchesString(word, "sbauto")) {
            if ((true == hasValue[0]) && (0 != values[0])) {
                ctx.state.para.spaceBefore = 0;
            }

        }
        else if (0 == matchesString(word, "sb")) {
            if ((true == hasValue[0]) && (0 != values[0])) {
                ctx.state.para.spaceBefore = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
                if ((ctx.state.para.inTable && (0 == ctx.state.table.cellPos))) {
                    ctx.layout.cursor.y = (ctx.layout.cursor.y + ctx.state.para.spaceBefore);
                    for (int cellIdx = ctx.state.table.cellPos; cellIdx < ctx.state.table.lastCell; cellIdx++) {
                        ctx.layout.rowTops[cellIdx] = ctx.layout.cursor.y;
                    }
                }

            }
            else {
                ctx.state.para.spaceBefore = 0;
            }

        } // sb
        else if (0 == matchesString(word, "saauto")) {
            if ((true == hasValue[0]) && (0 != values[0])) {
                ctx.state.para.spaceAfter = 0;
            }

        }
        else if (0 == matchesString(word, "sa")) {
            if ((true == hasValue[0]) && (0 != values[0])) {
                ctx.state.para.spaceAfter = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
            }
            else {
                ctx.state.para.spaceAfter = 0;
            }

        } // sa
        else if (0 == matchesString(word, "tlul")) {
            ctx.state.para.tabStops[ctx.state.para.tabIndex].leader = 4;
        } // tlul
        else if (0 == matchesString(word, "tldot")) {
            ctx.state.para.tabStops[ctx.state.para.tabIndex].leader = 1;
        } // tldot
        else if (0 == matchesString(word, "tqc")) {
            ctx.state.para.tabAlign = 2;
        } // tqc
        else if (0 == matchesString(word, "tqr")) {
            ctx.state.para.tabAlign = 1;
        } // tqr
        else if (0 == matchesString(word, "tx")) {
            if (true == hasValue[0]) {
                PaletteEntry tabStop = new PaletteEntry();
                tabStop.red = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
                tabStop.green = ctx.state.para.tabAlign;
                tabStop.blue = 0;
                insertTabStop(ctx, tabStop);
                ctx.state.para.tabAlign = 0;
            }

        } // tx
        else if (0 == matchesString(word, "intbl")) {
            ctx.state.para.inTable = true;
            if ((0 == ctx.state.table.cellPos) && (false == ctx.layout.hasPicture)) {
                resetHeights(ctx);
            }

        } // intbl
        else if (0 == matchesString(word, "pnhang")) {
            if ((false == ctx.state.para.numberHang) && (false == ctx.state.para.noTabBind)) {
                PaletteEntry tabStop = new PaletteEntry();
                tabStop.red = ctx.state.para.numberIndent;
                tabStop.green = 0;
                tabStop.blue = 0;
                insertTabStop(ctx, tabStop);
            }

            ctx.state.para.numberHang = true;
        } // pnhang
        else if (0 == matchesString(word, "notabind")) {
            ctx.state.para.noTabBind = true;
        } // notabind
        else if (0 == matchesString(word, "slmult")) {
            if ((true == hasValue[0])) {
                ctx.state.para.lineMultiple = values[0];
            }

        } // slmult
        else if (0 == matchesString(word, "sl")) {
            if ((true == hasValue[0])) {
                if ((true == hasValue[0]) && (0 != values[0]) && (0 < values[0])) {
                    ctx.state.para.lineSpacing = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0 + 0.5);
                }
                else if ((true == hasValue[0]) && (0 != values[0]) && (0 > values[0])) {
                    ctx.state.para.lineSpacing = (int) ((float) (-1 * values[0]) * ctx.layout.twipScale / 1440.0 + 0.5);
                }
                else if ((false == hasValue[0]) || ((true == hasValue[0]) && (0 == values[0]))) {
                    ctx.state.para.lineSpacing = (int) (1.0 * ctx.layout.twipScale / 1440.0 + 0.5);
                }
            }

        } // sl
        else if (0 == matchesString(word, "phpg")) {
            ctx.state.para.frame.anchor.x = 0;
            ctx.state.para.frame.hRelative = 0;
            ctx.state.para.framePositioned = true;
        } // phpg
        else if (0 == matchesString(word, "phmrg")) {
            ctx.state.para.frame.anchor.x = ctx.state.section.margins.left;
            ctx.state.para.frame.hRelative = 1;
            ctx.state.para.framePositioned = true;
        } // phmrg
        else if (0 == matchesString(word, "phcol")) {
            ctx.state.para.frame.anchor.x = ctx.state.section.margins.left;
            ctx.state.para.frame.hRelative = 2;
            ctx.state.para.framePositioned = true;
        } // phcol
        else if (0 == matchesString(word, "pvpg")) {
            ctx.state.para.frame.anchor.y = 0;
            ctx.state.para.frame.vRelative = 0;
            ctx.state.para.framePositioned = true;
        } // pvpg
        else if (0 == matchesString(word, "pvmrg")) {
            ctx.state.para.frame.anchor.y = ctx.state.section.margins.top;
            ctx.state.para.frame.vRelative = 1;
            ctx.state.para.framePositioned = true;
        } // pvmrg
        else if (0 == matchesString(word, "pvpara")) {
            ctx.state.para.frame.anchor.y = (ctx.layout.cursor.y + ctx.state.section.margins.top);
            ctx.state.para.frame.vRelative = 3;
            ctx.state.para.framePositioned = true;
        } // pvpara
        else if (0 == matchesString(word, "posxc")) {
            ctx.state.para.frame.hAlign = 2;
        } // posxc
        else if (0 == matchesString(word, "posxi")) {
            ctx.state.para.frame.hAlign = 0;
        } // posxi
        else if (0 == matchesString(word, "posxo")) {
            ctx.state.para.frame.hAlign = 0;
        } // posxo
        else if (0 == matchesString(word, "posxr")) {
            ctx.state.para.frame.hAlign = 1;
        } // posxr
        else if (0 == matchesString(word, "posxl")) {
            ctx.state.para.frame.hAlign = 0;
        } // posxl
        else if (0 == matchesString(word, "posx")) {
            if (true == hasValue[0]) {
                if (0 <= values[0]) {
                    int value = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
                    if (value == ctx.state.para.frame.lastOffset.x) {
                        ctx.state.para.frame.moved = false;
                    }
                    else {
                        ctx.state.para.frame.moved = true;
                    }

                    ctx.state.para.frame.offset.x = value;
                    if ((0 == ctx.state.para.frame.hRelative) && (true == ctx.layout.anchorMode)) {
                        ctx.state.para.frame.offset.x -= ctx.state.section.margins.left;
                    }

                    ctx.state.para.frame.lastOffset.x = value;
                }
            }

        } // posx
        else if (0 == matchesString(word, "posnegx")) {
            if (true == hasValue[0]) {
                int value = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
                if (value == ctx.state.para.frame.lastOffset.x) {
                    ctx.state.para.frame.moved = false;
                }
                else {
                    ctx.state.para.frame.moved = true;
                }

                ctx.state.para.frame.offset.x = value;
                ctx.state.para.frame.lastOffset.x = value;
            }

        } // posnegx
        else if (0 == matchesString(word, "posyc")) {
            ctx.state.para.frame.vAlign = 2;
        } // posyc
        else if (0 == matchesString(word, "posyt")) {
            ctx.state.para.frame.vAlign = 4;
        } // posyt
        else if (0 == matchesString(word, "posyb")) {
            ctx.state.para.frame.vAlign = 5;
        } // posyb
        else if (0 == matchesString(word, "posyil")) {
            ctx.state.para.frame.vAlign = 0;
        } // posyil
        else if (0 == matchesString(word, "posyin")) {
            ctx.state.para.frame.vAlign = 0;
        } // posyin
        else if (0 == matchesString(word, "posyout")) {
            ctx.state.para.frame.vAlign = 0;
        } // posyout
        else if (0 == matchesString(word, "posy")) {
            if (true == hasValue[0]) {
                if (0 <= values[0]) {
                    int value = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
                    if ((((value != ctx.state.para.frame.lastOffset.y) || (true == ctx.state.para.frame.moved)))) {
                        ctx.state.para.frame.offset.y = value;
                    }

                    ctx.state.para.frame.lastOffset.y = value;
                }
            }

        } // posy
        else if (0 == matchesString(word, "posnegy")) {
            if (true == hasValue[0]) {
                int value = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
                if ((((value != ctx.state.para.frame.lastOffset.y) || (true == ctx.state.para.frame.moved)))) {
                    ctx.state.para.frame.offset.y = value;
                }

                ctx.state.para.frame.lastOffset.y = value;
            }

        } // posnegy
        else if (0 == matchesString(word, "absw")) {
            if (true == hasValue[0]) {
                if (0 <= values[0]) {
                    ctx.state.para.frame.extent.x = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
                    if (0 == ctx.state.para.frame.extent.x) {
                        ctx.state.para.frame.extent.x = ctx.state.section.margins.right;
                    }

                }

            }

            ctx.state.para.framePositioned = true;
        } // absw
        else if (0 == matchesString(word, "absh")) {
            if (true == hasValue[0]) {
                int height = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
                if (height < 0) {
                    ctx.state.para.frame.extent.y = (-height);
                }
                else {
                    ctx.state.para.frame.extent.y = (height);
                }

                if (0 == ctx.state.para.frame.extent.y) {
                    ctx.state.para.frame.extent.y = ctx.state.section.margins.bottom;
                }

            }

            ctx.state.para.framePositioned = true;
        } // absh
        else if (0 == matchesString(word, "tsrowd")) {
            resetTableState(ctx);
        } // tsrowd
        else if (0 == matchesString(word, "trowd")) {
            if (true == ctx.state.table.nested) {
                ctx.state.table.nested = false;
            }
            else {
                resetTableState(ctx);
            }

        } // trowd
        else if (0 == matchesString(word, "nestcell")) {
            ctx.state.table.nested = true;
        } // nestcell
        else if (0 == matchesString(word, "row")) {
            // increment the cursor y with the value of the tallest
            // cell
            ctx.layout.cursor.y = findMaxY(ctx);
            drawCellBorders(ctx);

            ctx.state.table.cellPos = 0;
            ctx.layout.shapePos.x = 0;
            ctx.layout.cursor.x = 0;
            ctx.layout.hasPicture = false;
            if (true == ctx.state.para.framePositioned) {
                ctx.state.para.frame.offset.y = (
                        ctx.state.para.frame.offset.y + ctx.layout.rowSpacing);
            }

            if (true == ctx.state.table.lastRow) {
                ctx.state.table.rowBand = 0;
                ctx.state.table.lastRow = false;
                ctx.state.para.inTable = false;
                ctx.state.table.mergedFlag = false;
                ctx.layout.hasPicture = false;
                // reset table widths
                ctx.state.table.cellPos = 0;
                ctx.state.table.lastCell = 0;
                ctx.state.table.nested = false;
                for (int idx = 0; (idx < 256); idx++) {
                    ctx.layout.rowTops[idx] = 0;
                    ctx.layout.rowHeights[idx] = 0;
                    ctx.layout.mergeStates[idx] = 0;
                    ctx.state.table.cellBounds[idx] = 0;
                }

                // add row spacing now
                ctx.layout.cursor.y = (ctx.layout.cursor.y + ctx.state.para.spaceAfter);
            }

            // reset all cell colors
            for (int idx = 0; (idx < 256); idx++) {
                ctx.state.table.cellColors[idx] = new ColorSettings(Color.white);
            }

        } // row
        else if (0 == matchesString(word, "irowband")) {
            if (true == hasValue[0]) {
                ctx.state.table.rowBand = (values[0] + 1);
            }

        } // irowband
        else if (0 == matchesString(word, "irow")) {
            if (true == hasValue[0]) {
                ctx.state.table.rowBand = values[0];
            }

        } // irow
        else if (0 == matchesString(word, "lastrow")) {
            ctx.state.table.lastRow = true;
        } // lastrow
        else if (0 == matchesString(word, "trgaph")) {
            if ((true == hasValue[0])) {
                ctx.state.table.gapHalf = (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
            }
        } // trgaph
        else if (0 == matchesString(word, "cellx")) {
            if ((true == hasValue[0]) && (0 < values[0]) && (ctx.state.table.lastCell + 1 < ctx.state.table.cellBounds.length)) {
                ctx.state.table.cellBounds[++ctx.state.table.lastCell] = (short) (int) ((float) values[0] * ctx.layout.twipScale / 1440.0);
                ctx.state.table.cellIndex++;
            }

        } // cellx
        else if (0 == matchesString(word, "cell")) {
            alignSegment(ctx);
            flushLine(ctx);
            ctx.layout.hasPicture = false;
            if (ctx.state.table.cellPos < ctx.state.table.lastCell) {
                ctx.layout.cursor.y = ctx.layout.rowTops[ctx.state.table.cellPos];
            }

            ctx.state.table.cellPos++;
            ctx.state.table.mergedFlag = false;
            if (ctx.state.table.cellPos < ctx.state.table.cellBounds.length) {
                ctx.layout.cursor.x = ctx.state.table.cellBounds[ctx.state.table.cellPos];
            }
        } // cell
        else if (0 == compareChars("ts", word)) {
        }
        else if (0 == matchesString(word, "clvmrg")) {
            ctx.state.table.mergedFlag = true;
            if ((0 < ctx.state.table.cellPos) && (ctx.state.table.cellPos < ctx.layout.mergeStates.length)) {
                ctx.layout.mergeStates[ctx.state.table.cellPos] = ctx.layout.mergeStates[(ctx.state.table.cellPos - 1)];
            }

        }
        else if (0 == matchesString(word, "clbrdrt")) {
            ctx.state.table.borderSide = 0;
        }
        else if (0 == matchesString(word, "clbrdrl")) {
            ctx.state.table.borderSide = 1;
        }
        else if (0 == matchesString(word, "clbrdrr")) {
            ctx.state.table.borderSide = 3;
        }
        else if (0 == matchesString(word, "brdrs")) {
            ctx.state.table.cellBorders[ctx.state.table.cellIndex].sides[ctx.state.table.borderSide].style = 1;
        }
        else if (0 == matchesString(word, "brdrth")) {
            ctx.state.table.cellBorders[ctx.state.table.cellIndex].sides[ctx.state.table.borderSide].style = 2;
        }
        else if (0 == matchesString(word, "caps")) {
            ctx.state.chars.allCaps = true;
            if (true == hasValue[0]) {
                if (0 == values[0]) {
                    ctx.state.chars.allCaps = false;
                }
            }
        }
        else if ((0 == matchesString(word, "cb")) || (0 == matchesString(word, "highlight"))) {
            if (true == hasValue[0]) {
                if (0 <= values[0] && 1 < ctx.layout.dib.header.biBitCount) {
                    int colorIdx = values[0];
                    if (((ctx.colorTable.count >= colorIdx) && (0 < colorIdx))) {
                        ctx.state.chars.highlightColor = ctx.colorTable.colors[(colorIdx - 1)];
                    }

                }

            }

        }
        else if (0 == matchesString(word, "cf")) {
            if (true == hasValue[0]) {
                if (0 <= values[0] && 1 < ctx.layout.dib.header.biBitCount) {
                    int colorIdx = values[0];
                    if (((ctx.colorTable.count >= colorIdx) && (0 < colorIdx))) {
                        ctx.state.chars.textColor = ctx.colorTable.colors[(colorIdx - 1)];
                    }

                }

            }

        }
        else if (0 == matchesString(word, "cs")) {
            if (true == hasValue[0]) {
                if (0 <= values[0]) {
                    applyStyleById(ctx, values[0]);
                }

            }

        }
        else if (0 == matchesString(word, "deleted")) {
            ctx.state.chars.deleted = true;
            if (true == hasValue[0]) {
                if (0 == values[0]) {
                    ctx.state.chars.deleted = false;
                }
            }
        }
        else if (0 == matchesString(word, "i")) {
            ctx.state.chars.italic = true;
            if (true == hasValue[0]) {
                if (0 == values[0]) {
                    ctx.state.chars.italic = false;
                }
            }
        }
        else if (0 == matchesString(word, "ulnone")) {
            ctx.state.chars.underline = false;
            ctx.layout.defaultFont = null;
            applyFont(ctx);
        }
        else if (0 == matchesString(word, "ul")) {
            ctx.state.chars.underline = true;
            if (true == hasValue[0]) {
                if (0 == values[0]) {
                    ctx.state.chars.underline = false;
                }
            }
            ctx.layout.defaultFont = null;
            applyFont(ctx);
        }
        else if (0 == matchesString(word, "v")) {
            ctx.state.chars.hidden = true;
            if (true == hasValue[0]) {
                if (0 == values[0]) {
                    ctx.state.chars.hidden = false;
                }
            }
        }
        else if (0 == matchesString(word, "uc")) {
            if ((true == hasValue[0]) && (0 <= values[0])) {
                ctx.state.chars.uniSkip = values[0];
            }
            else {
                ctx.state.chars.uniSkip = (1);
            }

        }
        else if (0 == matchesString(word, "u")) {
            if (true == hasValue[0]) {
                drawCharWithFallback(ctx, (char) values[0]);
                // a \' fallback follows the Unicode character
                if ((92 == ctx.buffer[ctx.pos]) && (39 == ctx.buffer[(ctx.pos + 1)])) {
                    skipGroup(ctx);
                }
                else if (2 == ctx.state.chars.uniSkip) {
                    // skip white space and the two hex fallback characters

                    while (((10 == ctx.buffer[ctx.pos]) || (13 == ctx.buffer[ctx.pos]) || (32 == ctx.buffer[ctx.pos]))) {
                        ctx.pos++;
                    }

                    ctx.pos = (ctx.pos + 8);
                    return 0;
                }

            }

        }
        else if (0 == matchesString(word, "\r")) {
            handleUnknown(ctx);
        }
        else if (('\0' != word[0])) {
            return -33;
        }

        return 0;
    }

}
