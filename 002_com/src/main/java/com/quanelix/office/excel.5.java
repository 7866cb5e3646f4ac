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

public final class excel extends FormatFilter implements DocumentInputInterface
{
    /**
     *  Draw a portion of a cell.
     */
    private static int drawCellText (DocumentContext ctx, short iCell, char[] rawContents, int iStart, int iLen, int iOptions, byte rawFlag, double value1)
    {
        int i;
        DoublePoint pt = new DoublePoint(10.0, 10.0);
        byte[] rawBuffer;
        char[] cookedBuffer;
        GlyphVector gv;
        FontMetrics fm;
        int iBufPos = 0;
        int iResult = 0;
        int xPos = 0;
        int iColumnEnd = ctx.mainInfo.clipC;
        int iAlignment;
        int iPos = ctx.mainInfo.posB;
        int xShift = 0;

        LineInfo info = ctx.linesInfo[iCell];

        rawBuffer = new byte[rawContents.length];
        cookedBuffer = new char[rawContents.length];

        // With rawFlag 1, only every second slot is copied, because the extra i++ skips one.
        // iStart 0 with iLen 6 takes slots 0, 2 and 4 into three chars. Otherwise NUL chars are
        // dropped and each char is cut to its low byte. iBufPos ends as the count kept.
        for (i = iStart; i < iStart + iLen ; i++)
        {
            if (1 == rawFlag)
            {
                cookedBuffer[iBufPos++] = rawContents[i];
                i++;
            }
            else
            {
                if ('\000' != rawContents[i])
                {
                    rawBuffer[iBufPos++] = (byte)rawContents[i];
                }
            }
        }

        // The result is indexB / 75, capped at 4. indexB 150 gives 2, and 600 gives 4.
        iAlignment = ctx.mainInfo.indexB / 75 > 4 ? 4 : ctx.mainInfo.indexB / 75 ;
        if (1 == rawFlag)
        {
            int xoffset = 1;
            String s;

            s = new String (cookedBuffer, 0, iBufPos);

            // Measures each char on its own so fallback fonts can be used. The order tried is the
            // current font, then fontC (created once), then fontD. Failing those, the first
            // installed font that can display the char is used, and it becomes the new fontD so
            // later chars try it first.
            for (int loop = 0 ; loop < s.length() ; loop++)
            {
                Font c2f = null;
                int even = 0;
                if (false == ctx.mainInfo.graphics.getFont().canDisplay (s.charAt (loop)))
                {
                    if (null == ctx.mainInfo.fontC)
                    {
                        ctx.mainInfo.fontC = new Font ("Arial Unicode MS", Font.PLAIN, 10);
                        if (null == ctx.mainInfo.fontC)
                            ctx.mainInfo.fontC = new Font (null, Font.PLAIN, 10);
                    }
                    if (null != ctx.mainInfo.fontC && true == ctx.mainInfo.fontC.canDisplay (s.charAt (loop)))
                    {
                        if (ctx.mainInfo.fontC.getStyle() != ctx.mainInfo.graphics.getFont().getStyle ()
                            || ctx.mainInfo.fontC.getSize() != ctx.mainInfo.graphics.getFont().getSize ())
                                ctx.mainInfo.fontC = ctx.mainInfo.fontC.deriveFont (ctx.mainInfo.graphics.getFont().getStyle(),
                                                              ctx.mainInfo.graphics.getFont().getSize());
                        c2f = ctx.mainInfo.graphics.getFont();
                        ctx.mainInfo.graphics.setFont (ctx.mainInfo.fontC);
                        even = ctx.mainInfo.fontSize;
                        // While a fallback font is active, fontSize holds its ascent. Afterwards
                        // fontSize becomes the larger of the two, so a line with fallback glyphs
                        // keeps the taller ascent.
                        ctx.mainInfo.fontSize = ctx.mainInfo.graphics.getFontMetrics().getAscent();
                    }

                    if (null != ctx.mainInfo.fontD && true == ctx.mainInfo.fontD.canDisplay (s.charAt (loop)))
                    {
                        if (ctx.mainInfo.fontD.getStyle() != ctx.mainInfo.graphics.getFont().getStyle ()
                            || ctx.mainInfo.fontD.getSize() != ctx.mainInfo.graphics.getFont().getSize ())
                                ctx.mainInfo.fontD = ctx.mainInfo.fontD.deriveFont (ctx.mainInfo.graphics.getFont().getStyle(),
                                                              ctx.mainInfo.graphics.getFont().getSize());
                        c2f = ctx.mainInfo.graphics.getFont();
                        ctx.mainInfo.graphics.setFont (ctx.mainInfo.fontD);
                        even = ctx.mainInfo.fontSize;
                        ctx.mainInfo.fontSize = ctx.mainInfo.graphics.getFontMetrics().getAscent();
                    }
                    else
                    {
                        if (null == ctx.mainInfo.fontList)
                        {
                            // The installed font list is fetched only once and cached in ctx,
                            // since the scan may run for every char.
                            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
                            ctx.mainInfo.fontList = ge.getAllFonts();
                        }
                        for (int x1 = 0 ; x1 < ctx.mainInfo.fontList.length && null == c2f ; x1++)
                            if (true == ctx.mainInfo.fontList [x1].canDisplay (s.charAt (loop)))
                            {
                                ctx.mainInfo.fontD = ctx.mainInfo.fontList[x1].deriveFont (ctx.mainInfo.graphics.getFont().getStyle(),
                                                                   ctx.mainInfo.graphics.getFont().getSize());
                                c2f = ctx.mainInfo.graphics.getFont();
                                ctx.mainInfo.graphics.setFont (ctx.mainInfo.fontD);
                                even = ctx.mainInfo.fontSize;
                                ctx.mainInfo.fontSize = ctx.mainInfo.graphics.getFontMetrics().getAscent();
                            }
                    }
                }

                String s2 = new String (cookedBuffer, loop, 1);
                gv = ctx.mainInfo.graphics.getFont().createGlyphVector (ctx.mainInfo.graphics.getFontRenderContext(), s2);
                pt = new DoublePoint (gv.getLogicalBounds().getWidth(), gv.getLogicalBounds().getHeight());
                // Widths are rounded per char and summed onto a start of 1. Widths 6.4 and 6.6
                // give 1 + 6 + 7 = 14.
                xoffset = (int)(xoffset + Math.round (pt.x));
                if (null != c2f)
                {
                    ctx.mainInfo.graphics.setFont (c2f);
                    ctx.mainInfo.fontSize = Math.max (even, ctx.mainInfo.fontSize);
                }
            }
            // pt.x becomes the total width, but pt.y keeps the height of the last char measured.
            pt.x = xoffset;
        }
        else
        {
            String s3 = new String (rawBuffer, 0, iBufPos);
            gv = ctx.mainInfo.graphics.getFont().createGlyphVector (ctx.mainInfo.graphics.getFontRenderContext(), s3);
            pt = new DoublePoint (gv.getLogicalBounds().getWidth(), gv.getLogicalBounds().getHeight());
            if (true == ctx.mainInfo.enabled)
            {
                // Outside debug mode, the canvas is grown to fit at least sizeB even when the text
                // is narrower.
                int newW = (int)(ctx.mainInfo.boxInfo.y + ctx.mainInfo.boxInfo.height + ctx.mainInfo.pointB.x + pt.x);
                if (!ctx.debug)
                    newW = (int)(ctx.mainInfo.boxInfo.y + ctx.mainInfo.boxInfo.height + ctx.mainInfo.pointB.x + Math.max (ctx.mainInfo.sizeB, pt.x));
                if (newW > ctx.mainInfo.pointA.x)
                    growCanvas (ctx, 0, 0, newW, ctx.mainInfo.pointA.y);
            }
        }

        // 1.0 is a sentinel meaning "use the text height". drawCell always passes it.
        if (1.0 == value1)
            value1 = pt.y;

        int angle = getTextRotation (ctx, iCell);

        if (0 != angle)
        {
            Font rotatedFont = createRotatedFont (ctx, ctx.fontsInfo [ctx.linesInfo [iCell].left], angle);
            ctx.mainInfo.graphics.setFont (rotatedFont);
        }

        fm = ctx.mainInfo.graphics.getFontMetrics();
        // The indent is the low 4 bits of bytes[4] in space widths, 0 to 15. A value of 3 with a
        // 6-pixel space gives 18.
        int iIndent = (info.bytes[4] & 15) * fm.charWidth (' ');

        int iWidth = ctx.mainInfo.sizeB - ctx.mainInfo.widths [0] - ctx.mainInfo.widths [1];
        // Horizontal alignment comes from the low 3 bits of bytes[2]. 0 uses the indent, or aligns
        // right when iOptions is nonzero. 2 and 6 center and 3 aligns right. With iWidth 100, text
        // 40 and widths[1] 2, right gives 58 and center gives 30.
        if (0 == angle)
            switch (info.bytes[2] & 7)
            {
                case 0:
                    xShift = (0 == iOptions ? iIndent : (int)(iWidth - pt.x - ctx.mainInfo.widths [1]));
                    break;
                case 2:
                case 6:
                    xShift = (int)((iWidth - pt.x) / 2.0);
                    break;
                case 3:
                    xShift = (int)(iWidth - pt.x - ctx.mainInfo.widths [1]);
                    break;
                default:
                    xShift = iIndent;
            }
        int yShift = 0;

        // Vertical alignment uses bits 4 to 6: 1 centers and 2 aligns to the bottom. Other values
        // leave the text at the top. Negative shifts are clamped to 0.
        if (0 == angle)
            switch ((info.bytes[2] & 112) >> 4)
            {
                case 1:
                    yShift = (int)((ctx.mainInfo.posD - (pt.y * value1)) / 2.0);
                    if (0 > yShift)
                        yShift = 0;
                    break;
                case 2:
                    {
                        double dUseSize = Math.max (value1, fm.getHeight());
                        yShift = (int)(ctx.mainInfo.posD - dUseSize - ctx.mainInfo.widths [3] - iAlignment);
                        if (0 > yShift)
                            yShift = 0;
                    }
                    break;
            }
        else
        {
            // Rotated text reads only bits 4 and 5. It is then raised by the ascent.
            switch ((info.bytes[2] & 48) >> 4)
            {
                case 0:
                    yShift = 0;
                    break;
                case 1:
                    yShift = ctx.mainInfo.posD - (int)((ctx.mainInfo.posD - pt.x) / 2.0) - ctx.mainInfo.widths [2];
                    xShift += pt.y;
                    break;
                case 2:
                    yShift = ctx.mainInfo.posD - ctx.mainInfo.widths [3];
                    xShift += pt.y;
                    break;
                case 3:
                    yShift = 0;
                    break;
            }
            yShift -= ctx.mainInfo.fontSize;
        }
        // Centered and right-aligned text may start left of the cell, so that text wider than the
        // cell stays aligned. Only other alignments are clamped to 0.
        if (0 > xShift && 2 != (info.bytes[2] & 7) && 6 != (info.bytes[2] & 7) && 3 != (info.bytes[2] & 7))
            xShift = 0;
        int x = xShift + ctx.mainInfo.boxInfo.y + ctx.mainInfo.pointB.x + ctx.mainInfo.widths [0];
        int y = yShift + ctx.mainInfo.boxInfo.x + ctx.mainInfo.pointB.y;
        // Clipping limit: horizontal for plain text, vertical for rotated text
        int xlimit;
        // Plain text is clipped at clipC only when counter is 1, and otherwise is not clipped.
        // Rotated text instead uses a vertical limit at the cell top.
        if (0 == angle)
            xlimit = (1 == ctx.mainInfo.counter ? ctx.mainInfo.clipC : Integer.MAX_VALUE);
        else
        {
            xlimit = ctx.mainInfo.boxInfo.x + ctx.mainInfo.pointB.y + ctx.mainInfo.widths [2];
            if (-90 == angle)
                x += pt.y;
        }

        if (1 == ctx.mainInfo.styleB)
        {
            if (1 == ctx.rawBytes [ctx.mainInfo.posB])
                drawCellBackground (ctx, info, true);
            if (true == ctx.mainInfo.visible)
            {
                pt = new DoublePoint (0, 0);
                fm = ctx.mainInfo.graphics.getFontMetrics();
                Color oldColor = ctx.mainInfo.graphics.getColor();
                docext.snbd_add_color (ctx.mainInfo.stream, oldColor.getRed(), oldColor.getGreen(), oldColor.getBlue());

                for (i = 0 ; i < iBufPos ; i++)
                    if (x + (pt.x) < xlimit)
                    {
                        if (1 == rawFlag)
                        {
                            String s4 = new String (cookedBuffer, i, 1);
                            byte uuBuf[] = new byte [2];
                            try
                            {
                                // Take the code unit after the byte order mark, low byte first
                                byte[] utf16 = s4.getBytes ("UTF16");
                                uuBuf [0] = utf16 [3];
                                uuBuf [1] = utf16 [2];
                            }
                            catch (UnsupportedEncodingException uee)
                            {
                                uuBuf = s4.getBytes();
                            }
                            gv = ctx.mainInfo.graphics.getFont().createGlyphVector (ctx.mainInfo.graphics.getFontRenderContext(), new String (s4));
                            pt = new DoublePoint (gv.getLogicalBounds().getWidth(), gv.getLogicalBounds().getHeight());
                            // When the next glyph would cross iColumnEnd, the text spills into the
                            // next column. That column's background is painted only once, and
                            // rawBytes marks it so it is not painted again. The clip end grows by
                            // getRowHeight. At posB 256 the loop is forced to end, but the current
                            // glyph is still emitted.
                            if ((x + pt.x) > iColumnEnd)
                            {
                                ctx.mainInfo.posB++;
                                if (256 > ctx.mainInfo.posB)
                                {
                                    if (1 > ctx.rawBytes [ctx.mainInfo.posB])
                                    {
                                        drawCellBackground (ctx, info, false);
                                        ctx.rawBytes [ctx.mainInfo.posB] = 1;
                                        // The text color is emitted again after the background so
                                        // text written after it keeps oldColor.
                                        docext.snbd_add_color (ctx.mainInfo.stream, oldColor.getRed(), oldColor.getGreen(), oldColor.getBlue());
                                    }
                                    iColumnEnd += getRowHeight (ctx);
                                }
                                else
                                    i = iBufPos;
                            }
                            // Positions are converted as units * 72 / indexB. With x 300 and
                            // indexB 300 the result is 72.
                            docext.snbd_add_text_unicode (ctx.mainInfo.stream, uuBuf , 0,
                                        (float)(x * 72.0 / (ctx.mainInfo.indexB)),
                                        (float)((y - ctx.mainInfo.widths [3] + fm.getAscent()) * 72.0 / (ctx.mainInfo.indexB)),
                                        (float)((pt.x * 72.0) / (ctx.mainInfo.indexB)),
                                        (float)((pt.y * 72.0) / (ctx.mainInfo.indexB)), 2);
                        }
                        else
                        {
                            gv = ctx.mainInfo.graphics.getFont().createGlyphVector (ctx.mainInfo.graphics.getFontRenderContext(), new String (rawBuffer, i, 1));
                            pt = new DoublePoint (gv.getLogicalBounds().getWidth(), gv.getLogicalBounds().getHeight());
                            if ((x + pt.x) > iColumnEnd)
                            {
                                ctx.mainInfo.posB++;
                                if (256 > ctx.mainInfo.posB)
                                {
                                    if (1 > ctx.rawBytes [ctx.mainInfo.posB])
                                    {
                                        drawCellBackground (ctx, info, false);
                                        ctx.rawBytes [ctx.mainInfo.posB] = 1;
                                        docext.snbd_add_color (ctx.mainInfo.stream, oldColor.getRed(), oldColor.getGreen(), oldColor.getBlue());
                                    }
                                    iColumnEnd += getRowHeight (ctx);
                                }
                                else
                                    i = iBufPos;
                            }
                            docext.snbd_add_text (ctx.mainInfo.stream, rawBuffer, i,
                                            (float)(x * 72.0 / (ctx.mainInfo.indexB)),
                                            (float)((y - ctx.mainInfo.widths [3] + fm.getAscent()) * 72.0 / (ctx.mainInfo.indexB)),
                                            (float)((pt.x * 72.0) / (ctx.mainInfo.indexB)),
                                            (float)((pt.y * 72.0) / (ctx.mainInfo.indexB)), 1);

                        }
                        x += pt.x;
                        xPos += pt.x;
                    }
                    else
                        i = iBufPos;
            }
            else if (1 == rawFlag)
            {
                i = 0;
                while (i < iBufPos)
                {
                    int yeah = 0;
                    Font c2f = null;
                    String s2 = null;
                    String s4;

                    // Thai combining marks are grouped with their base char into one glyph vector
                    // so they render on it. i jumps to the last mark of the group, and the i++ at
                    // the loop end moves past it.
                    if ((i + 1) < iBufPos && true == isThaiCombiningMark (cookedBuffer [i+1]))
                    {
                        int loop;
                        for (loop = i + 1 ; true == isThaiCombiningMark (cookedBuffer [loop]) && loop < iBufPos ; loop++)
                            ;
                        s2 = new String (cookedBuffer, i, loop - i);
                    }
                    if (null != s2)
                    {
                        s4 = s2;
                        i += s2.length() - 1;
                    }
                    else
                        s4 = new String (cookedBuffer, i, 1);
                    if (false == ctx.mainInfo.graphics.getFont().canDisplay (s4.charAt(0)))
                    {
                        if (null == ctx.mainInfo.fontC)
                        {
                            ctx.mainInfo.fontC = new Font ("Arial Unicode MS", Font.PLAIN, 10);
                            if (null == ctx.mainInfo.fontC)
                                ctx.mainInfo.fontC = new Font (null, Font.PLAIN, 10);
                        }
                        if (null != ctx.mainInfo.fontC && true == ctx.mainInfo.fontC.canDisplay (s4.charAt (0)))
                        {
                            if (ctx.mainInfo.fontC.getStyle() != ctx.mainInfo.graphics.getFont().getStyle ()
                                || ctx.mainInfo.fontC.getSize() != ctx.mainInfo.graphics.getFont().getSize ())
                                    ctx.mainInfo.fontC = ctx.mainInfo.fontC.deriveFont (ctx.mainInfo.graphics.getFont().getStyle(),
                                                                  ctx.mainInfo.graphics.getFont().getSize());
                            c2f = ctx.mainInfo.graphics.getFont();
                            ctx.mainInfo.graphics.setFont (ctx.mainInfo.fontC);
                            yeah = ctx.mainInfo.fontSize;
                            ctx.mainInfo.fontSize = ctx.mainInfo.graphics.getFontMetrics().getAscent();
                        }

                        if (null != ctx.mainInfo.fontD && true == ctx.mainInfo.fontD.canDisplay (s4.charAt(0)))
                        {
                            if (ctx.mainInfo.fontD.getStyle() != ctx.mainInfo.graphics.getFont().getStyle ()
                                || ctx.mainInfo.fontD.getSize() != ctx.mainInfo.graphics.getFont().getSize ())
                                    ctx.mainInfo.fontD = ctx.mainInfo.fontD.deriveFont (ctx.mainInfo.graphics.getFont().getStyle(),
                                                                  ctx.mainInfo.graphics.getFont().getSize());
                            c2f = ctx.mainInfo.graphics.getFont();
                            ctx.mainInfo.graphics.setFont (ctx.mainInfo.fontD);
                            yeah = ctx.mainInfo.fontSize;
                            ctx.mainInfo.fontSize = ctx.mainInfo.graphics.getFontMetrics().getAscent();
                        }
                        else
                        {
                            if (null == ctx.mainInfo.fontList)
                            {
                                GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
                                ctx.mainInfo.fontList = ge.getAllFonts();
                            }

                            for (int x1 = 0 ; x1 < ctx.mainInfo.fontList.length && null == c2f ; x1++)
                                if (true == ctx.mainInfo.fontList [x1].canDisplay (s4.charAt(0)))
                                {
                                    ctx.mainInfo.fontD = ctx.mainInfo.fontList[x1].deriveFont (ctx.mainInfo.graphics.getFont().getStyle(),
                                                                       ctx.mainInfo.graphics.getFont().getSize());
                                    c2f = ctx.mainInfo.graphics.getFont();
                                    ctx.mainInfo.graphics.setFont (ctx.mainInfo.fontD);
                                    yeah = ctx.mainInfo.fontSize;
                                    ctx.mainInfo.fontSize = ctx.mainInfo.graphics.getFontMetrics().getAscent();
                                }
                        }
                    }

                    gv = ctx.mainInfo.graphics.getFont().createGlyphVector (ctx.mainInfo.graphics.getFontRenderContext(), s4);
                    pt = new DoublePoint (gv.getLogicalBounds().getWidth(), gv.getLogicalBounds().getHeight());
                    // The font is restored here because the break skips the restore below. Note
                    // that this restores fontSize to the saved value, not the max.
                    if ((x + pt.x) >= xlimit)
                    {
                        if (null != c2f)
                        {
                            ctx.mainInfo.graphics.setFont (c2f);
                            ctx.mainInfo.fontSize = yeah;
                        }
                        break;
                    }
                    if ((x + pt.x) > iColumnEnd)
                    {
                        ctx.mainInfo.posB++;
                        if (256 > ctx.mainInfo.posB)
                        {
                            if (1 > ctx.rawBytes [ctx.mainInfo.posB])
                            {
                                drawCellBackground (ctx, info, false);
                                ctx.rawBytes [ctx.mainInfo.posB] = 1;
                            }
                            iColumnEnd += getRowHeight (ctx);
                        }
                        else
                            i = iBufPos;
                    }
                    // The baseline offset is the ascent, capped so descent and leading still fit
                    // in posD. With fontSize 12, posD 14, descent 3 and leading 1, the offset is
                    // min(12, 10) = 10.
                    int dh = Math.min (ctx.mainInfo.fontSize, (ctx.mainInfo.posD - ctx.mainInfo.graphics.getFontMetrics().getMaxDescent() -
                            ctx.mainInfo.graphics.getFontMetrics().getLeading()));
                    ctx.mainInfo.graphics.drawGlyphVector (gv, x, y + dh);
                    if (null != c2f)
                    {
                        ctx.mainInfo.graphics.setFont (c2f);
                        ctx.mainInfo.fontSize = Math.max (yeah, ctx.mainInfo.fontSize);
                    }
                    xPos += pt.x;
                    x += pt.x;
                    i++;
                }
            }
            else
            {
                String s3 = new String (rawBuffer, 0, iBufPos);
                gv = ctx.mainInfo.graphics.getFont().createGlyphVector (ctx.mainInfo.graphics.getFontRenderContext(), s3);
                pt = new DoublePoint (gv.getLogicalBounds().getWidth(), gv.getLogicalBounds().getHeight());
                // The per-char checks are needed only when the text overflows xlimit or is
                // rotated. Otherwise every char is drawn without limit checks.
                if (!(x + pt.x < xlimit) || 0 != angle)
                {
                    for (i = 0 ; i < iBufPos ; i++)
                    {
                        String s4 = new String (rawBuffer, i, 1);
                        gv = ctx.mainInfo.graphics.getFont().createGlyphVector (ctx.mainInfo.graphics.getFontRenderContext(), s4);
                        pt = new DoublePoint (gv.getLogicalBounds().getWidth(), gv.getLogicalBounds().getHeight());
                        // The width is counted before the limit check, so a char that breaks the
                        // loop is still included in xPos.
                        xPos += pt.x;
                        if (0 == angle ? x + pt.x > xlimit : 90 == angle && y < xlimit)
                            break;
                        if ((x + pt.x) > iColumnEnd)
                        {
                            ctx.mainInfo.posB++;
                            if (256 > ctx.mainInfo.posB)
                            {
                                if (1 > ctx.rawBytes [ctx.mainInfo.posB])
                                {
                                    drawCellBackground (ctx, info, false);
                                    ctx.rawBytes [ctx.mainInfo.posB] = 1;
                                }
                                iColumnEnd += getRowHeight (ctx);
                            }
                            else
                                i = iBufPos;
                        }
                        int dh = Math.min (ctx.mainInfo.fontSize, (ctx.mainInfo.posD - ctx.mainInfo.graphics.getFontMetrics().getMaxDescent() -
                                ctx.mainInfo.graphics.getFontMetrics().getLeading()));
                        ctx.mainInfo.graphics.drawGlyphVector (gv, x, y + dh);
                        // Text at 90 degrees advances up the page and stops above xlimit. Text at
                        // -90 degrees advances down and is not limited.
                        if (0 == angle)
                            x += pt.x;
                        else if (90 == angle)
                            y -= pt.x;
                        else if (-90 == angle)
                            y += pt.x;
                    }
                }
                else
                {
                    int dh = Math.min (ctx.mainInfo.fontSize, (ctx.mainInfo.posD - ctx.mainInfo.graphics.getFontMetrics().getMaxDescent() -
                            ctx.mainInfo.graphics.getFontMetrics().getLeading()));
                    for (i = 0 ; i < iBufPos ; i++)
                    {
                        String s4 = new String (rawBuffer, i, 1);
                        gv = ctx.mainInfo.graphics.getFont().createGlyphVector (ctx.mainInfo.graphics.getFontRenderContext(), s4);
                        pt = new DoublePoint (gv.getLogicalBounds().getWidth(), gv.getLogicalBounds().getHeight());
                        if ((x + pt.x) > iColumnEnd)
                        {
                            ctx.mainInfo.posB++;
                            if (256 > ctx.mainInfo.posB)
                            {
                                if (1 > ctx.rawBytes [ctx.mainInfo.posB])
                                {
                                    drawCellBackground (ctx, info, false);
                                    ctx.rawBytes [ctx.mainInfo.posB] = 1;
                                }
                                iColumnEnd += getRowHeight (ctx);
                            }
                            else
                                i = iBufPos;
                        }
                        ctx.mainInfo.graphics.drawGlyphVector (gv, x, y + dh);
                        x += pt.x;
                        xPos += pt.x;
                    }
                }
            }
        }

        // posB is restored after any spill. The columns spilled into stay marked in rawBytes.
        ctx.mainInfo.posB = iPos;
        // Only with iOptions 0 does the next draw continue after this text. drawCell passes 1.
        if (0 == iOptions)
            ctx.mainInfo.pointB.x += xPos;

        // Always 0.
        return iResult;
    }

    private static int drawCell (DocumentContext ctx, TrackInfo trackInfo)
    {
        int n = 0;
        double value;
        char[] temp = new char [64];
        int iLen;
        int iResult;
        Color oldColor = ctx.mainInfo.graphics.getColor();

        ctx.mainInfo.fontA = ctx.fontsInfo [ctx.linesInfo [trackInfo.kindC].left].font;
        ctx.mainInfo.graphics.setFont (ctx.mainInfo.fontA);
        ctx.mainInfo.fontSize = ctx.mainInfo.graphics.getFontMetrics().getAscent();

        // When not visible and indexC is not 24, the text is white only if all three components
        // are at least 192, otherwise black. So (200, 100, 255) draws black.
        if (true != ctx.mainInfo.visible && 24 != ctx.mainInfo.indexC)
        {
            Color clr = ctx.layoutInfo.colors [ctx.fontsInfo [ctx.linesInfo [trackInfo.kindC].left].sizeA];
            if (192 > clr.getRed() || 192 > clr.getGreen() || 192 > clr.getBlue())
                ctx.mainInfo.graphics.setColor (Color.black);
            else
                ctx.mainInfo.graphics.setColor (Color.white);
        }
        else
        {
            ctx.mainInfo.graphics.setColor (ctx.layoutInfo.colors [ctx.fontsInfo [ctx.linesInfo [trackInfo.kindC].left].sizeA]);
            // The background is the inverse of the text color, so (255, 0, 0) gives (0, 255, 255).
            ctx.mainInfo.background = new Color (0xff & (255 - ctx.mainInfo.graphics.getColor().getRed()),
                                       0xff & (255 - ctx.mainInfo.graphics.getColor().getGreen()),
                                       0xff & (255 - ctx.mainInfo.graphics.getColor().getBlue()));
        }

        // The font is added to the stream only when it differs from fontB.
        if (true == ctx.mainInfo.visible)
            if (1 == ctx.mainInfo.styleB)
                if (ctx.mainInfo.fontA != ctx.mainInfo.fontB)
                    addFont (ctx, ctx.fontsInfo [ctx.linesInfo [trackInfo.kindC].left]);

        // Bit 1 set means the value is an integer stored in the upper 30 bits; the arithmetic
        // shift keeps its sign, so 14 (binary 1110) gives 3. Otherwise the low two bits are
        // cleared and the 32 bits become the high word of an IEEE double with a zero low word, so
        // 0x3FF00000 gives 1.0.
        if (0 != (trackInfo.value & 2))
            value = (double)(trackInfo.value >> 2);
        else
	        value = Double.longBitsToDouble ((((long) ((int)(trackInfo.value & 0xFFFFFFFC)) << 32) | (0 & 0xFFFFFFFFL)));

        // Bit 0 set scales either form by 1/100, so 15 gives 3 / 100 = 0.03.
        if (0 != (trackInfo.value & 1))
            value /= 100.0;
        formatValue (ctx.linesInfo [trackInfo.kindC].top, value, temp, ctx);

        drawCellBorders (ctx, trackInfo.kindC);

        // formatValue must leave a NUL within temp's 64 chars, or this scan runs past the array.
        iLen = 0;
        while ('\000' != temp [iLen])
            iLen++;

        // rawFlag 0 cuts each char to a byte and drops NULs. iOptions 1 right-aligns general
        // alignment and keeps pointB.x. The 1.0 is replaced by the text height.
        iResult = drawCellText (ctx, trackInfo.kindC, temp, 0, iLen, 1, (byte)0, 1.0);

        // The caller's color is restored, because the code above changed it.
        ctx.mainInfo.graphics.setColor (oldColor);

        return iResult;
    }

}
