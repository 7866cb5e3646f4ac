package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import java.awt.Color;
import java.awt.Font;
import java.awt.font.GlyphVector;

public final class excel extends FormatFilter implements DocumentInputInterface {
    private static int formatCellValue(DocumentContext ctx, StreamInfo streamInfo,
            int recordOffset) {
        int offset = recordOffset;
        int i, value;
        byte xf;
        Color color, oldColor;

        char[] label;
        label = new char[3000];
        for (i = 0; i < 3000; ++i) {
            label[i] = (char)0;
        }

        if (!hasCellFormat(ctx, streamInfo.valueC)) {
            return 0;
        }

        if (0xffff0000 == (streamInfo.longA & 0xffff0000)) {
            xf = (byte)(streamInfo.longB & 0x000000ff);
            switch (xf) {
            case 0x01:
                if (0x00000000 == (streamInfo.longB & 0x00ff0000)) {
                    ("FALSE").getChars(0, 5, label, 0);
                }
                else {
                    ("TRUE").getChars(0, 4, label, 0);
                }
                break;
            case 0x02:
                switch ((int)streamInfo.longB & 0x00ff0000) {
                case 0x00000000:
                    ("#NULL!").getChars(0, 6, label, 0);
                    break;
                case 0x00070000:
                    ("#DIV/0!").getChars(0, 7, label, 0);
                    break;
                case 0x000f0000:
                    ("#VALUE!").getChars(0, 7, label, 0);
                    break;
                case 0x00170000:
                    ("#REF!").getChars(0, 5, label, 0);
                    break;
                case 0x001d0000:
                    ("#NAME?").getChars(0, 6, label, 0);
                    break;
                case 0x00240000:
                    ("#NUM!").getChars(0, 5, label, 0);
                    break;
                case 0x002a0000:
                    ("#N/A").getChars(0, 4, label, 0);
                    break;
                default:
                    ("#UNKNOWN!").getChars(0, 9, label, 0);
                    break;
                }
                break;
            default:
                // skip a record that may come before the string result
                if ((0x04bc == readLeShort(ctx.bodyBytes, offset)) ||
                    (0x00bc == readLeShort(ctx.bodyBytes, offset))) {
                    offset += 2;
                    offset += (readLeShort(ctx.bodyBytes, offset) & 0x7fff) + 2;
                }
                if (0x0207 == readLeShort(ctx.bodyBytes, offset)) {
                    offset += 2;
                    offset += 2;
                    int[] pos = new int[1];
                    pos[0] = offset;
                    CellRow labelString = readStringRecord(ctx, pos);
                    int stringEnd = pos[0];
                    int nextRecord = stringEnd;
                    Tag cellInfo = new Tag();
                    cellInfo.row = streamInfo.row;
                    cellInfo.column = streamInfo.column;
                    cellInfo.unitC = streamInfo.valueC;
                    int cellWidth = getRowHeight(ctx);
                    ctx.mainInfo.clipC = getCellRightEdge(ctx);
                    if (6 == (ctx.linesInfo[cellInfo.unitC].style[2] & 7)) {
                        // extend the cell across the following blank cells
                        if (0x00be == readLeShort(ctx.bodyBytes, nextRecord)) {
                            nextRecord += 2;
                            short recSize = readLeShort(ctx.bodyBytes, nextRecord);
                            short lastColumn = readLeShort(ctx.bodyBytes, nextRecord + recSize);
                            for (; ctx.mainInfo.posB < lastColumn && cellWidth < ctx.mainInfo.extent.x;
                                    cellWidth += getRowHeight(ctx)) {
                                ctx.mainInfo.posB++;
                            }
                        }
                        ctx.mainInfo.sizeB = cellWidth;
                    }
                    else if (0x0201 != readLeShort(ctx.bodyBytes, stringEnd + labelString.span)
                            && 0x00be != readLeShort(ctx.bodyBytes, stringEnd + labelString.span)
                            && ctx.mainInfo.posA == readLeShort(ctx.bodyBytes, stringEnd + labelString.span + 4)
                            && ctx.mainInfo.posB + 1 == readLeShort(ctx.bodyBytes, stringEnd + labelString.span + 6)) {
                        // the next cell of this row holds a value
                        ctx.mainInfo.nextCellOccupied = 1;
                    }
                    drawWrappedText(ctx, cellInfo, labelString);
                    return 0;
                }
                return 0;
            }
        }
        else {
            double number = Double.longBitsToDouble(
                         ((long)streamInfo.longA << 32) | (streamInfo.longB & 0x00000000ffffffffL));

            formatValue(ctx.linesInfo[streamInfo.valueC].format, number, label, ctx);
        }

        ctx.mainInfo.fontA = ctx.fontsInfo[ctx.linesInfo[streamInfo.valueC].fontIndex].font;
        oldColor = ctx.mainInfo.graphics.getColor();

        ctx.mainInfo.graphics.setFont(ctx.mainInfo.fontA);

        ctx.mainInfo.fontSize =
            ctx.mainInfo.graphics.getFontMetrics().getAscent();

        if (!ctx.mainInfo.visible &&
            (ctx.mainInfo.indexC != 24)) {
            color =
                ctx.layoutInfo.colors[
                    ctx.fontsInfo[ctx.linesInfo[streamInfo.valueC].fontIndex].colorIndex];
            if ((color.getRed() >= 192) &&
                 (color.getGreen() >= 192) &&
                 (color.getBlue() >= 192)) {
                ctx.mainInfo.graphics.setColor(Color.white);
            }
            else
                ctx.mainInfo.graphics.setColor(Color.black);
        }
        else {
            ctx.mainInfo.graphics.setColor(
                ctx.layoutInfo.colors[
                    ctx.fontsInfo[ctx.linesInfo[streamInfo.valueC].fontIndex].colorIndex]);
            ctx.mainInfo.background =
                new Color(0xff & (255 - ctx.mainInfo.graphics.getColor().getRed()),
                          0xff & (255 - ctx.mainInfo.graphics.getColor().getGreen()),
                          0xff & (255 - ctx.mainInfo.graphics.getColor().getBlue()));
        }

        if ((ctx.mainInfo.visible) &&
            (1 == ctx.mainInfo.styleB) &&
            (ctx.mainInfo.fontA != ctx.mainInfo.fontB)) {
            addFont(ctx, ctx.fontsInfo[ctx.linesInfo[streamInfo.valueC].fontIndex]);
        }
        drawCellBorders(ctx, streamInfo.valueC);

        for (i = 0; '\0' != label[i]; i++) { }

        value =
            drawCellText(ctx,
                         streamInfo.valueC,
                         label,
                         0,
                         i,
                         1,
                         (byte) 0,
                         1.0);

        ctx.mainInfo.graphics.setColor(oldColor);

        return(value);
    }

    // cell formatting routines
    private static int drawCell(DocumentContext ctx, Scale value) {
        char[] label;
        int i, result;
        Color color, oldColor;

        label = new char[64];
        if (!hasCellFormat(ctx, value.unitC)) {
            return 0;
        }
        oldColor = ctx.mainInfo.graphics.getColor();
        ctx.mainInfo.graphics.setFont(ctx.fontsInfo[ctx.linesInfo[value.unitC].fontIndex].font);
        ctx.mainInfo.fontSize =
            ctx.mainInfo.graphics.getFontMetrics().getAscent();
        if (!ctx.mainInfo.visible &&
            (ctx.mainInfo.indexC != 24)) {
            color =
                ctx.layoutInfo.colors[
                    ctx.fontsInfo[ctx.linesInfo[value.unitC].fontIndex].colorIndex];
            if ((color.getRed() >= 192) &&
                 (color.getGreen() >= 192) &&
                 (color.getBlue() >= 192)) {
                ctx.mainInfo.graphics.setColor(Color.white);
            }
            else
                ctx.mainInfo.graphics.setColor(Color.black);
        }
        else {
            ctx.mainInfo.graphics.setColor(
                ctx.layoutInfo.colors[
                    ctx.fontsInfo[ctx.linesInfo[value.unitC].fontIndex].colorIndex]);
            ctx.mainInfo.background =
                new Color(0xff & (255 - ctx.mainInfo.graphics.getColor().getRed()),
                          0xff & (255 - ctx.mainInfo.graphics.getColor().getGreen()),
                          0xff & (255 - ctx.mainInfo.graphics.getColor().getBlue()));
        }
        if ((ctx.mainInfo.visible) &&
            (1 == ctx.mainInfo.styleB) &&
            (ctx.mainInfo.fontA != ctx.mainInfo.fontB)) {
            addFont(ctx, ctx.fontsInfo[ctx.linesInfo[value.unitC].fontIndex]);
        }
        formatValue(ctx.linesInfo[value.unitC].format, value.factor, label, ctx);
        ctx.mainInfo.sizeB = getRowHeight(ctx);
        ctx.mainInfo.clipC = getCellRightEdge(ctx);
        drawCellBorders(ctx, value.unitC);

        for (i = 0; '\0' != label[i]; i++) {
        }
        result =
            drawCellText(ctx,
                         value.unitC,
                         label,
                         0,
                         i,
                         1,
                         (byte) 0,
                         1.0);
        ctx.mainInfo.graphics.setColor(oldColor);

        return(result);
    }

    // calculates the required height of the label lines
    private static double measureLinesHeight(DocumentContext ctx, CellRow value,
            final int wth, final byte type, final int size) {
        int stepper, last, sLast, heightOfText, width, spaceWidth, lineStart, breakAt, carry;
        Font oldFont;
        DoublePoint tempPoint;
        GlyphVector vector;

        heightOfText = 0;
        width = 0;
        spaceWidth = 0;
        last = 0;
        sLast = 0;
        tempPoint = new DoublePoint(1.0, ctx.mainInfo.graphics.getFontMetrics().getHeight());
        oldFont = ctx.mainInfo.graphics.getFont();

        stepper = (1 == type ? 2 : 1);
        for (int i = 0; i <= value.width; i++) {
            if (0 != value.width) {
                do {
                    last = sLast;
                    if (i == value.width) {
                        sLast = value.span * stepper;
                    }
                    else {
                        sLast = value.spans[i].left * stepper;
                    }
                    if ((i < value.width) && (sLast == last)) {
                        i++;
                    }
                }
                while ((i < value.width) && (sLast == last));

                if (0 < i) {
                    ctx.mainInfo.fontA =
                        ctx.fontsInfo[value.spans[i - 1].top].font;
                }
            }
            else {
                sLast = value.span * stepper;
            }
            lineStart = last;
            breakAt = last;

            for (int j = last; ((j < sLast) && (j < (value.span * stepper))); j += stepper) {
                vector = ctx.mainInfo.fontA.createGlyphVector(
                        ctx.mainInfo.graphics.getFontRenderContext(),
                        new String(value.text, j, 1));
                tempPoint = new DoublePoint(
                    vector.getLogicalBounds().getWidth(),
                    vector.getLogicalBounds().getHeight()
                );
                switch (value.text[j]) {
                case '\000':
                case '\r':
                    break;

                case '\t':
                    width = (int)(width + tempPoint.x * 4.0);
                    break;

                case '\n':
                    heightOfText = (int)(heightOfText + tempPoint.y);
                    lineStart = j + stepper;
                    width = 0;
                    breakAt = lineStart;
                    spaceWidth = 0;
                    break;

                case ' ':
                    breakAt = j;
                    spaceWidth = width;
                    width = (int)(width + tempPoint.x);
                    if (width > wth) {
                        heightOfText = (int)(heightOfText + tempPoint.y);
                        breakAt += stepper;
                        lineStart = breakAt;
                        spaceWidth = 0;
                        width = 0;
                    }
                    break;

                default:
                    if (width + tempPoint.x > wth) {
                        if (breakAt == lineStart) {
                            heightOfText = (int)(heightOfText + tempPoint.y);
                            lineStart = j;
                            carry = 0;
                            breakAt = lineStart;
                        }
                        else {
                            heightOfText = (int)(heightOfText + tempPoint.y);
                            breakAt += stepper;
                            lineStart = breakAt;
                            carry = width - spaceWidth;
                            spaceWidth = 0;
                        }
                        width = (int)(carry + tempPoint.x);
                        break;
                    }
                    width = (int)(width + tempPoint.x);
                    break;
                }
            }
        }

        ctx.mainInfo.graphics.setFont(oldFont);

        return((int)(heightOfText + tempPoint.y));
    }

    private static int drawWrappedText(DocumentContext ctx, Tag cellInfo, CellRow value) {
        int stepper, startX, startY, heightOfText, loop, width, wth, clip, rotation,
                firstPass, spanStart, spanEnd;
        double num;
        Font oldFont;
        Color oldColor, color;
        DoublePoint tempPoint;
        GlyphVector vector;

        stepper = 1;
        clip = 0;
        startY = ctx.mainInfo.pointB.y;
        startX = ctx.mainInfo.pointB.x;
        width = 0;
        num = ctx.mainInfo.posD;
        firstPass = 1;

        tempPoint = new DoublePoint(0.0, 0.0);

        if ((ctx.linesInfo[cellInfo.unitC].style[2] & 8) != 0) {
            clip = 1;
        }

        oldColor = ctx.mainInfo.graphics.getColor();
        loop = drawCellBorders(ctx, cellInfo.unitC);
        wth = ctx.mainInfo.sizeB - ctx.mainInfo.margins[0] - ctx.mainInfo.margins[1];
        ctx.mainInfo.clipC = getCellRightEdge(ctx);

        if (1 == value.type) {
            stepper = 2;
        }

        rotation = getTextRotation(ctx, cellInfo.unitC);

        if ((0 < ctx.fontsInfo[ctx.linesInfo[cellInfo.unitC].fontIndex].colorIndex) &&
            (ctx.fontsInfo[ctx.linesInfo[cellInfo.unitC].fontIndex].colorIndex < ctx.layoutInfo.colors.length)) {
            if (!ctx.mainInfo.visible &&
                (ctx.mainInfo.indexC != 24)) {
                color =
                    ctx.layoutInfo.colors[
                        ctx.fontsInfo[ctx.linesInfo[cellInfo.unitC].fontIndex].colorIndex];
                if ((color.getRed() >= 192) &&
                     (color.getGreen() >= 192) &&
                     (color.getBlue() >= 192)) {
                    ctx.mainInfo.graphics.setColor(Color.white);
                }
                else
                    ctx.mainInfo.graphics.setColor(Color.black);
            }
            else {
                ctx.mainInfo.graphics.setColor(
                    ctx.layoutInfo.colors[
                        ctx.fontsInfo[ctx.linesInfo[cellInfo.unitC].fontIndex].colorIndex]);
                ctx.mainInfo.background =
                    new Color(0xff & (255 - ctx.mainInfo.graphics.getColor().getRed()),
                              0xff & (255 - ctx.mainInfo.graphics.getColor().getGreen()),
                              0xff & (255 - ctx.mainInfo.graphics.getColor().getBlue()));
            }
        }
        else // main default text color
            ctx.mainInfo.graphics.setColor(Color.black);

        spanStart = 0;
        spanEnd = 0;
        // text narrower than the cell is drawn without its font runs
        if ((0 < value.width) && ((ctx.linesInfo[cellInfo.unitC].style[2] & 7) == 3)) {
            oldFont = ctx.mainInfo.graphics.getFont();
            ctx.mainInfo.fontA =
                ctx.fontsInfo[ctx.linesInfo[cellInfo.unitC].fontIndex].font;
            ctx.mainInfo.graphics.setFont(ctx.mainInfo.fontA);
            vector = ctx.mainInfo.graphics.getFont().createGlyphVector(
                    ctx.mainInfo.graphics.getFontRenderContext(),
                    new String(value.text, 0, value.span));
            tempPoint = new DoublePoint(
                vector.getLogicalBounds().getWidth(),
                vector.getLogicalBounds().getHeight()
            );
            if ((int)tempPoint.x < wth) {
                value.width = 0;
            }
            ctx.mainInfo.graphics.setFont(oldFont);
            ctx.mainInfo.fontA = oldFont;
        }

        heightOfText = 0;
        for (int i = 0; i <= value.width; i++) {
            if (0 == value.width) {
                spanEnd = value.span * stepper;
                oldFont = ctx.mainInfo.graphics.getFont();
                ctx.mainInfo.fontA =
                    ctx.fontsInfo[ctx.linesInfo[cellInfo.unitC].fontIndex].font;
                ctx.mainInfo.graphics.setFont(ctx.mainInfo.fontA);
                ctx.mainInfo.fontSize =
                    ctx.mainInfo.graphics.getFontMetrics().getAscent();
                if ((ctx.mainInfo.visible) &&
                    (1 == ctx.mainInfo.styleB) &&
                    (ctx.mainInfo.fontA != ctx.mainInfo.fontB)) {
                    addFont(ctx, ctx.fontsInfo[ctx.linesInfo[cellInfo.unitC].fontIndex]);
                }
                vector = ctx.mainInfo.graphics.getFont().createGlyphVector(
                        ctx.mainInfo.graphics.getFontRenderContext(),
                        new String(value.text, 0, 1));
                tempPoint = new DoublePoint(
                    vector.getLogicalBounds().getWidth(),
                    vector.getLogicalBounds().getHeight()
                );
                num = tempPoint.y;
            }
            else {
                if ((((ctx.linesInfo[cellInfo.unitC].style[2] & 7) == 2) ||
                    ((ctx.linesInfo[cellInfo.unitC].style[2] & 7) == 6)) && value.width > 0) {
                    ctx.linesInfo[cellInfo.unitC].style[2] &= 0xf8;
                }
                spanStart = spanEnd;
                if (i == value.width) {
                   spanEnd = value.span * stepper;
                }
                else {
                    spanEnd = value.spans[i].left * stepper;
                }
                if (0 == i) {
                    oldFont = ctx.mainInfo.graphics.getFont();
                    ctx.mainInfo.fontA =
                        ctx.fontsInfo[ctx.linesInfo[cellInfo.unitC].fontIndex].font;
                    ctx.mainInfo.graphics.setFont(ctx.mainInfo.fontA);
                    if ((ctx.mainInfo.visible) &&
                        (1 == ctx.mainInfo.styleB) &&
                        (ctx.mainInfo.fontA != ctx.mainInfo.fontB)) {
                        addFont(ctx, ctx.fontsInfo[ctx.linesInfo[cellInfo.unitC].fontIndex]);
                    }
                }
                else {
                    oldFont = ctx.mainInfo.graphics.getFont();
                    ctx.mainInfo.fontA =
                        ctx.fontsInfo[value.spans[i - 1].top].font;
                    ctx.mainInfo.graphics.setFont(ctx.mainInfo.fontA);
                    if ( (ctx.mainInfo.visible) &&
                        (1 == ctx.mainInfo.styleB) &&
                        (ctx.mainInfo.fontA != ctx.mainInfo.fontB)) {
                        addFont(ctx, ctx.fontsInfo[value.spans[i - 1].top]);
                    }
                }
            }

            int lineStart = spanStart;
            int breakAt = spanStart;
            if ((1 == clip) && (0 == rotation)) {
                if ((1 == firstPass) && (0 < value.span)) {
                    num = measureLinesHeight(ctx, value, wth, value.type, value.span);
                }
                if (((int)(255 * ctx.mainInfo.indexB / 1440.0) != ctx.mainInfo.posC) &&
                    (ctx.mainInfo.posC == ctx.mainInfo.posD) &&
                    (num > ctx.mainInfo.posD)) {
                    ctx.mainInfo.posD =
                        (int)Math.max(ctx.mainInfo.posD, num);
                }

                heightOfText = Math.max(
                    heightOfText,
                    ctx.mainInfo.posD) +
                    (startY +
                    ctx.mainInfo.margins[2] +
                    ctx.mainInfo.margins[3]);

                int spaceWidth = 0;
                int j;
                for (j = spanStart; ((j < spanEnd) && (j < (value.span * stepper)));
                        j += stepper) {
                    vector = ctx.mainInfo.graphics.getFont().createGlyphVector(
                            ctx.mainInfo.graphics.getFontRenderContext(),
                            new String(value.text, j, 1));
                    tempPoint = new DoublePoint(
                        vector.getLogicalBounds().getWidth(),
                        vector.getLogicalBounds().getHeight()
                    );
                    switch (value.text[j]) {
                    case '\000':
                    case '\r':
                        break;

                    case '\t':
                        vector = ctx.mainInfo.graphics.getFont().createGlyphVector(
                                ctx.mainInfo.graphics.getFontRenderContext(), " ");
                        tempPoint = new DoublePoint(
                            vector.getLogicalBounds().getWidth(),
                            vector.getLogicalBounds().getHeight()
                        );
                        width = (int)(width + tempPoint.x * 4.0);
                        break;

                    case '\n':
                        if (heightOfText >= (ctx.mainInfo.pointB.y +
                            (int)Math.max(tempPoint.y, ctx.mainInfo.fontSize))) {

                            loop =
                                drawCellText(ctx,
                                    cellInfo.unitC,
                                    value.text,
                                    lineStart,
                                    j - lineStart,
                                    0,
                                    value.type,
                                    num);
                        }
                        lineStart = j + stepper;
                        width = 0;
                        breakAt = lineStart;
                        spaceWidth = 0;

                        ctx.mainInfo.pointB.x = startX;
                        ctx.mainInfo.pointB.y += (int)Math.max(tempPoint.y, ctx.mainInfo.fontSize);
                        break;

                    case ' ':
                        breakAt = j;
                        spaceWidth = width;
                        width = (int)(width + tempPoint.x);
                        if (width > wth) {
                            if (heightOfText >= (ctx.mainInfo.pointB.y + (int)Math.max(tempPoint.y, ctx.mainInfo.fontSize))) {
                                loop =
                                    drawCellText(ctx,
                                        cellInfo.unitC,
                                        value.text,
                                        lineStart,
                                        breakAt - lineStart,
                                        0,
                                        value.type,
                                        num);

                                while ((j < (spanEnd - stepper)) && (j < ((value.span - 1) * stepper)) &&
                                    (' ' == value.text[j])) {
                                    j += stepper;
                                    breakAt += stepper;
                                }
                            }
                            lineStart = breakAt;
                            spaceWidth = 0;
                            width = 0;

                            ctx.mainInfo.pointB.x = startX;
                            ctx.mainInfo.pointB.y += (int)Math.max(tempPoint.y, ctx.mainInfo.fontSize);
                        }
                        break;

                    default:
                        if (width + tempPoint.x > wth) {
                            int carry;
                            if (breakAt == lineStart) {

                                if (heightOfText >= (ctx.mainInfo.pointB.y + (int)Math.max(tempPoint.y, ctx.mainInfo.fontSize))) {
                                    loop =
                                        drawCellText(ctx,
                                            cellInfo.unitC,
                                            value.text,
                                            lineStart,
                                            j - lineStart,
                                            0,
                                            value.type,
                                            num);
                                }
                                lineStart = j;
                                carry = 0;
                                breakAt = lineStart;
                            }
                            else {

                                if (heightOfText >= (ctx.mainInfo.pointB.y + (int)Math.max(tempPoint.y, ctx.mainInfo.fontSize))) {
                                    loop =
                                        drawCellText(ctx,
                                            cellInfo.unitC,
                                            value.text,
                                            lineStart,
                                            breakAt - lineStart,
                                            0,
                                            value.type,
                                            num);
                                }
                                breakAt += stepper;
                                lineStart = breakAt;
                                carry = width - spaceWidth;
                                spaceWidth = 0;
                            }
                            width = (int)(carry + tempPoint.x);

                            ctx.mainInfo.pointB.x = startX;
                            ctx.mainInfo.pointB.y += (int)Math.max(tempPoint.y, ctx.mainInfo.fontSize);
                            break;
                        }
                        width = (int)(width + tempPoint.x);
                        break;
                    }
                }

                if ( heightOfText >= ctx.mainInfo.pointB.y + (int) Math.max(tempPoint.y, ctx.mainInfo.fontSize) ) {
                    int hasText = 0;
                    for (int iterator = lineStart; iterator < j; iterator += stepper) {
                        if (' ' != value.text[iterator])
                            hasText = 1;
                    }

                    if (1 == hasText) {
                        loop =
                            drawCellText(ctx,
                                cellInfo.unitC,
                                value.text,
                                lineStart,
                                j - lineStart,
                                0,
                                value.type,
                                num);
                        if ((ctx.linesInfo[cellInfo.unitC].style[2] & 7) == 3) {
                            width = 0;
                            ctx.mainInfo.pointB.y = (int)(ctx.mainInfo.pointB.y + tempPoint.y);
                            ctx.mainInfo.pointB.x = startX;
                        }
                    }
                }
            }
            else {
                loop =
                    drawCellText(ctx,
                             cellInfo.unitC,
                             value.text,
                             spanStart,
                             spanEnd - spanStart,
                             0,
                             value.type,
                             num);
            }
            ctx.mainInfo.graphics.setFont(oldFont);
            firstPass = 0;
        }

        ctx.mainInfo.pointB.x = startX;
        ctx.mainInfo.pointB.y = startY;

        ctx.mainInfo.graphics.setColor(oldColor);

        return(loop);
    }

    private static CellRow readStringRecord(DocumentContext ctx, int[] pos) {
        short          symbol;
        byte           type;
        CellRow         retVal;
        int            wch, i;

        retVal = new CellRow();
        wch = 0;

        symbol = readLeShort(ctx.bodyBytes, (pos[0]));
        symbol &= 0x7fff;
        pos[0] += 2;
        type = (byte)(ctx.bodyBytes[(pos[0])] & 0x00ff);
        pos[0]++;

        wch = 1 == (type & 1) ? 1 : 0;

        int available = (ctx.bodyBytes.length - pos[0]) / (1 + wch);
        if (symbol > available) {
            symbol = (short)Math.max(0, available);
        }

        retVal.span = symbol;
        retVal.type = (byte)wch;
        retVal.spans = null;
        retVal.width = 0;

        if (0 == retVal.type) {
            retVal.text = new char[retVal.span + 1];
        }
        else {
            retVal.text = new char[(retVal.span + 1) * 2];
        }
        if (0 == retVal.type) {
            // 8-bit characters
            for (i = 0;i < retVal.span; i++) {
                retVal.text[i] = (char)(ctx.bodyBytes[pos[0]] & 0x00ff);
                pos[0]++;
            }
            retVal.text[i] = (char)(0);
        }
        else {
            // 16-bit characters
            for (i = 0;i < retVal.span; i++) {
                retVal.text[i * 2] = (char)(ctx.bodyBytes[pos[0]] & 0x00ff);
                pos[0]++;
                retVal.text[i * 2] +=
                    (char)((ctx.bodyBytes[pos[0]] & 0x00ff) << 8);
                pos[0]++;
                retVal.text[(i * 2) + 1] = (char)(0);
            }
            retVal.text[(i * 2)] = (char)(0);
            retVal.text[(i * 2) + 1] = (char)(0);
        }
        return(retVal);
    }

    private static boolean hasCellFormat(DocumentContext ctx, int xf) {
        if (xf < 0 || xf >= ctx.linesInfo.length) {
            return false;
        }
        int font = ctx.linesInfo[xf].fontIndex;
        return font >= 0 && font < ctx.fontsInfo.length;
    }

    private static int advanceX(DocumentContext ctx) {
        int offset = 0;

        // Advance the drawing position horizontally
        ctx.mainInfo.pointB.x += getRowHeight(ctx);

        return (offset);
    }

    private static void advanceRows(DocumentContext ctx, short value) {
        // Advance the drawing position down to the given row
        while ( value > ctx.mainInfo.posA ) {
            if ((byte)(0) == ctx.tabStops[ctx.mainInfo.posA]) {
                ctx.mainInfo.pointB.y += ctx.mainInfo.posC;
            }
            else {
                ctx.mainInfo.pointB.y += ctx.tabStops[ctx.mainInfo.posA];
            }
            ctx.mainInfo.posA++;
            ctx.mainInfo.pointB.x = 0;
            ctx.mainInfo.posB = 0;
        }
    }
}
