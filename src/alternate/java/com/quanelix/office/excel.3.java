/*
 * Draws spreadsheet cells onto the Graphics held in a shared SheetState and decodes shared strings
 * from its byte data. Numeric cells (RK-packed and plain number values) are formatted into a small
 * char buffer. String cells go through drawWrappedText, which walks the text run by run and can
 * break it into lines that fit the cell width. Every drawing path follows the same order: check
 * the XF and font indexes, pick the text color, optionally register the font, draw the cell
 * borders, and finally call drawTextRun. Each path also restores the Graphics color it started
 * with. measureWrappedHeight repeats the same line-break rules without drawing, to predict the
 * text height before drawing starts. readSharedString builds the FontEntry2 that the text methods
 * read, with one or two char slots per character.
 */
package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import java.awt.Color;
import java.awt.Font;
import java.awt.font.GlyphVector;

/**
 *  MS Excel reader.
 */

public final class excel extends FormatFilter implements DocumentInputInterface {
    /**
     * Decodes the packed value in record.offset, formats it with the number format of XF
     * record.rowSpan, and draws it. Returns the drawTextRun result, or 0 when the XF or font index
     * is out of range.
     */
    private static int drawRkCell(SheetState sheet, RecordHeader record)
    {
        int result = 0;
        // A new char array is all '\0', so the text that formatGeneralNumber writes ends at the
        // first slot it leaves untouched, provided it writes fewer than 64 chars.
        char [] buffer = new char [64];
        // Saves the Graphics color so it can be restored before returning, because the branches
        // below overwrite it.
        Color fillColor = sheet.render.graphics.getColor();

        // Returns before any render state is changed, so a bad XF or font index leaves the
        // Graphics as it was.
        if( ! hasValidFont( sheet, record.rowSpan ) )
            return result;

        // Stores the font in render.font as well as on the Graphics, so the addFont check below
        // compares against the font actually in use.
        sheet.render.font   = sheet.fonts[sheet.xfs[record.rowSpan].fontIndex].awtFont;
        sheet.render.graphics.setFont( sheet.render.font );

        // fontSize is set to the ascent of the newly selected font.
        sheet.render.fontSize = sheet.render.graphics.getFontMetrics().getAscent( );
        // In this branch the real font color is used and fillColor becomes its complement. In the
        // other branch the color is reduced to black or white.
        if( sheet.render.bold || sheet.render.textWidth == 24 )
        {
            sheet.render.graphics.setColor( fontColor( sheet, sheet.xfs[record.rowSpan].fontIndex ) );
            // The expression parses as (255 - channel) & 0xFF, which gives a per-channel
            // complement: a font color of (200, 30, 0) gives a fill of (55, 225, 255).
            sheet.render.fillColor = new Color(
                255 - sheet.render.graphics.getColor().getRed()   & 0xFF,
                255 - sheet.render.graphics.getColor().getGreen() & 0xFF,
                255 - sheet.render.graphics.getColor().getBlue()  & 0xFF );
        }
        else
        {
            // fontColor returns black when the palette index is out of range. For example, (200,
            // 200, 200) passes the 192 test on all three channels and draws white, while (200,
            // 100, 200) draws black.
            Color color = fontColor( sheet, sheet.xfs[record.rowSpan].fontIndex );
            // Light font colors are drawn in white, all others in black
            if( color.getRed() >= 192 && color.getGreen() >= 192 && color.getBlue() >= 192 )
                sheet.render.graphics.setColor( Color.white );
            else
                sheet.render.graphics.setColor( Color.black );
        }

        // addFont is called only in bold mode, only on pass 1, and only when the current font is
        // not altFont.
        if( sheet.render.bold &&
                1 == sheet.render.pass &&
                sheet.render.font != sheet.render.altFont )
            addFont( sheet, sheet.fonts[sheet.xfs[record.rowSpan].fontIndex] );

        // Bit 1 marks an integer value, bit 0 a value scaled by 100
        double value;
        // Integer case: 422 (binary ...0110) has bit 1 set, so the arithmetic shift gives 105, and
        // a negative value keeps its sign. Otherwise the 30 high bits become the top of an IEEE
        // double with the low word zero: 0x3FF00000 gives 1.0.
        if( ( record.offset & 0x2 ) != 0 )
            value = record.offset >> 2;
        else
            value = Double.longBitsToDouble(
                (long)( record.offset & ~0x3 ) << 32 | 0L & 0x00000000FFFFFFFFL );

        // The scaling is applied after either decode path, so 423 (bits 1 and 0 both set) gives
        // 105 / 100 = 1.05.
        if( ( record.offset & 0x1 ) != 0 )
            value /= 100;

        // The number format index comes from the same XF entry as the font, so the text and its
        // style always match.
        formatGeneralNumber(sheet.xfs[record.rowSpan].numFmt, value, buffer, sheet);


        // Borders are drawn before the text, so the text is painted over any border pixels they
        // share.
        drawCellBorders( sheet, record.rowSpan );

        int length = 0;
        // Counts the characters up to the terminator. If no '\0' is found within 64 slots, the
        // array access throws.
        while( '\0' != buffer[length] )
            length++;

        // The buffer holds one char per slot, so it is passed with type 0, the same layout
        // readSharedString uses for 8-bit strings.
        result = drawTextRun(
            sheet, record.rowSpan, buffer,0,length,
            1,(byte)0,sheet.xfs[record.rowSpan].fontIndex, 1.0 );

        // Restores the caller's Graphics color. fillColor in render state keeps any complement set
        // above.
        sheet.render.graphics.setColor( fillColor );
        return result;
    }

    /**
     * Follows the same steps as drawRkCell, but takes the double directly from number.value and
     * the XF index from number.index. It sets the font only on the Graphics and leaves render.font
     * untouched.
     */
    private static int drawNumberCell(SheetState sheet, NumberCell number)
    {
        int result = 0;
        char [] buffer = new char [64];
        Color fillColor = sheet.render.graphics.getColor();

        if( ! hasValidFont( sheet, number.index ) )
            return result;

        // As in drawRkCell, the XF's font is selected and fontSize comes from its ascent.
        sheet.render.graphics.setFont( sheet.fonts[sheet.xfs[number.index].fontIndex].awtFont );
        sheet.render.fontSize =
           sheet.render.graphics.getFontMetrics().getAscent( );

        if( sheet.render.bold || sheet.render.textWidth == 24 )
        {
            sheet.render.graphics.setColor( fontColor( sheet, sheet.xfs[number.index].fontIndex ) );
            sheet.render.fillColor = new Color(
                255 - sheet.render.graphics.getColor().getRed()   & 0xFF,
                255 - sheet.render.graphics.getColor().getGreen() & 0xFF,
                255 - sheet.render.graphics.getColor().getBlue()  & 0xFF );
        }
        else
        {
            Color color = fontColor( sheet, sheet.xfs[number.index].fontIndex );

            // Light font colors are drawn in white, all others in black
            if( color.getRed() >= 192 && color.getGreen() >= 192 && color.getBlue() >= 192 )
                sheet.render.graphics.setColor( Color.white );
            else
                sheet.render.graphics.setColor( Color.black );
        }

        if( sheet.render.bold  &&
            1 == sheet.render.pass &&
            sheet.render.font != sheet.render.altFont )
            addFont( sheet, sheet.fonts[sheet.xfs[number.index].fontIndex] );

        // number.value is formatted without any RK decoding or scaling.
        formatGeneralNumber(sheet.xfs[number.index].numFmt, number.value,
                                               buffer, sheet);

        drawCellBorders( sheet, number.index );

        int length = 0;
        while( '\0' != buffer[length] )
            length++;

        result = drawTextRun(
            sheet, number.index, buffer, 0, length,
            1, (byte)0, sheet.xfs[number.index].fontIndex, 1.0 );

        sheet.render.graphics.setColor( fillColor );
        return result;
    }

    /**
     * Accepts 0 through fonts.length - 1, so an empty font table rejects every index.
     */
    private static boolean isFontIndex( SheetState sheet, int index )
    {
        return 0 <= index && index < sheet.fonts.length;
    }

    /**
     * Checks the XF index first, so the xfs lookup in the second check cannot go out of bounds.
     * The font index itself must already be in range, because it is used without a check.
     */
    private static boolean hasValidFont( SheetState sheet, int xfIndex )
    {
        if( xfIndex < 0 || xfIndex >= sheet.xfs.length )
            return false;
        return isFontIndex( sheet, sheet.xfs[xfIndex].fontIndex );
    }

    /**
     * Accepts palette index 0 and returns black for any index outside the palette. The font index
     * must already be valid.
     */
    private static Color fontColor( SheetState sheet, int fontIndex )
    {
        int colorIndex = sheet.fonts[fontIndex].colorIndex;
        if( colorIndex < 0 || colorIndex >= sheet.palette.colors.length )
            return Color.black;
        return sheet.palette.colors[colorIndex];
    }

    /**
     * Works out the pixel height the text will need once wrapped to width, using the same break
     * rules as drawWrappedText but without drawing. Each line break adds the current character's
     * height, and one more height is added for the last line. type 1 steps over two char slots per
     * character. The size parameter is not read.
     */
    private static double measureWrappedHeight(
        SheetState sheet, FontEntry2 text, int width, byte type, int size )
    {
        GlyphVector gv;
        float wrapLength = 0f;
        int wordLength = 0;
        int lastWordStart;
        int wordStart;
        int end = 0;
        double offsetY = 0;
        // If the text has no characters, this initial height (the current font's line height) is
        // the only one added.
        CharMetrics cm = new CharMetrics( 1.0, sheet.render.graphics.getFontMetrics().getHeight() );
        Font originalFont = sheet.render.graphics.getFont( );
        // Unicode text uses two char slots per character
        int increment = 1;
        // With 16-bit text the character sits in the even slot and the odd slot holds '\0', so
        // stepping by 2 visits only real characters.
        if( 1 == type )
            increment = 2;

         // Runs 0 through charset. Run i ends where glyph entry i starts, and the last run ends at
         // size. The variable end carries over between iterations, so each run begins where the
         // previous one ended.
         for( int i = 0; i <= text.charset; i++ )
        {
            int start = 0;

            if( 0 == text.charset )
                end = text.size * increment;
            else
            {
                // Skips over empty runs, where two glyph boundaries coincide, by advancing i. This
                // way a zero-length run never selects a font.
                do
                {
                    start = end;
                    if( i == text.charset )
                        end = text.size * increment;
                    else
                        end = text.glyphs[i].start * increment;

                    if( i < text.charset && end == start )
                        i++;
                } while( i < text.charset && end == start );

                // Run i uses the font of glyph entry i - 1. An invalid font index keeps the
                // previous render.font. Run 0 keeps whatever render.font the caller set.
                if( 0 < i && isFontIndex( sheet, text.glyphs[i - 1].fontIndex ) )
                    sheet.render.font = sheet.fonts[
                        text.glyphs[i - 1].fontIndex].awtFont;
            }

            int lastSpaceStart = start;

            // lastWordStart and lastSpaceStart both start at the run start, which means the line
            // has no break point yet.
            for( wordStart = lastWordStart = start; 
                 wordStart < end && wordStart < text.size * increment;
                 wordStart = wordStart + increment)
            {
                gv = sheet.render.font.createGlyphVector( 
                    sheet.render.graphics.getFontRenderContext( ),
                    new String( text.name, wordStart, 1 ) );
                cm = new CharMetrics(
                    gv.getLogicalBounds( ).getWidth( ),
                    gv.getLogicalBounds( ).getHeight( ) );

                // Glyph widths come from render.font, which may differ from the Graphics font, so
                // measuring does not depend on what the Graphics currently holds.
                switch( text.name[wordStart] )
                {
                    // NUL and carriage return take no width and cause no break.
                    case '\0':
                    case 0x0D:
                        break;

                    // Expand the tab to four character widths
                    case 0x09:
                        // Each tab adds four times the width of the tab glyph itself.
                        wrapLength += cm.width * 4.0;
                        break;

                    case '\n':
                        // Handle the carriage return
                        offsetY += cm.height;
                        // The next line starts after the newline, with zero width and no saved
                        // word.
                        lastSpaceStart = wordStart + increment;
                        wrapLength = 0;
                        lastWordStart = lastSpaceStart;
                        wordLength = 0;
                         break;

                     case ' ':
                        // Records the space position and the line width before it, rounded to the
                        // nearest pixel, so a later overflow can break here.
                        lastWordStart = wordStart;
                        wordLength = (int)( wrapLength + 0.5 );
                        wrapLength += cm.width;

                        // Example: width 35, ten-pixel glyphs. "ab " reaches 30 here, so no break.
                        // A space that pushes the width past 35 starts a new line just after it.
                        if( (int)( wrapLength + 0.5 ) > width )
                        {
                            offsetY += cm.height;
                            lastWordStart += increment;
                            lastSpaceStart = lastWordStart;

                            wordLength = 0;

                            wrapLength = 0;
                        }
                        break;

                    default:
                        if( (int)( wrapLength + cm.width + 0.5 ) > width )
                        {
                            // No space since the line began: the word is broken before the current
                            // character, which then starts the new line.
                            if( lastWordStart == lastSpaceStart )
                            {
                                offsetY += cm.height;

                                lastSpaceStart = wordStart;
                                wrapLength = 0;
                                lastWordStart = lastSpaceStart;
                            }
                            else
                            {
                                // Breaks at the last space. With width 35, "ab c" gives 30 + 10 =
                                // 40 at 'c', so the new line starts after the space.
                                offsetY += cm.height;

                                lastWordStart += increment;
                                lastSpaceStart = lastWordStart;
                                // Keeps only the width measured after the last space: 30 - 20 =
                                // 10, and adding 'c' brings it to 20.
                                wrapLength -= wordLength;
                                wordLength = 0;
                            }
                            wrapLength += cm.width;
                        }
                        else
                        {
                            wrapLength += cm.width;
                        }
                        break;
                }
            }
        }

        // Only the Graphics font is restored. render.font keeps the last run font chosen above.
        sheet.render.graphics.setFont( originalFont );

        // Adds the last line. Three lines of 12-pixel glyphs give 12 + 12 + 12 = 36.
        offsetY += cm.height;

        return offsetY;
    }


    /**
     * Draws string text in the cell of XF cell.index, one run at a time, each run with its own
     * font. When the XF sets the wrap bit and rotation is 0, the text is split into lines and each
     * line is drawn only if it stays above a computed bottom limit. The method temporarily changes
     * render offsets and the XF alignment bits, and it also changes text.charset. Returns the last
     * drawTextRun result, or the drawCellBorders result if nothing is drawn.
     */
    private static int drawWrappedText( SheetState sheet, CellKey cell, FontEntry2 text )
    {
        int increment = 1;
        boolean wrapText = false;
        // xLeft holds the starting offset.y and xRight the starting offset.x. Both are written
        // back at the end, so the line advances made below do not leak to the caller.
        int xLeft = (int)( sheet.render.offset.y );
        int xRight = (int)( sheet.render.offset.x );
        float wrapLength = 0f;
        // Character heights
        double tempCharHeight = sheet.render.strokeCount;
        boolean firstRun = true;
        CharMetrics cm = new CharMetrics( 0.0, 0.0 );

        if( ! hasValidFont( sheet, cell.index ) )
            return 0;

        short fontIndex = sheet.xfs[cell.index].fontIndex;
        // Bit 3 of the alignment flags requests wrapped text
        if( ( sheet.xfs[cell.index].flags[2] & 8 ) != 0 )
            wrapText = true;

        // Save the original fill color
        Color fillColor = sheet.render.graphics.getColor( );

        // If no text run is drawn, this border result is what the method returns.
        int result = drawCellBorders( sheet, cell.index );

        // Calculate the width after taking into account margins
        int width = sheet.render.cellWidth - sheet.render.margins[0] - sheet.render.margins[1];

        // cellRight is stored in render state before any text is drawn.
        sheet.render.cellRight = getCellRight( sheet );

        // Unicode text uses two char slots per character
        if( 1 == text.type )
            increment = 2;

        int rotation = getTextRotation( sheet, cell.index );

        // Check for a valid color value
        if( 0 < sheet.fonts[sheet.xfs[cell.index].fontIndex].colorIndex &&
            sheet.fonts[sheet.xfs[cell.index].fontIndex].colorIndex < sheet.palette.colors.length )
        {
                // Here palette index 0 counts as invalid, so a font with color index 0 falls to
                // the black branch below.
                if( ! sheet.render.bold &&
                    sheet.render.textWidth != 24 )
                {
                    Color color = sheet.palette.colors[sheet.fonts[sheet.xfs[cell.index].fontIndex].colorIndex];

                    // Light font colors are drawn in white, all others in black
                    if( color.getRed() >= 192 && color.getGreen() >= 192 && color.getBlue() >= 192 )
                        sheet.render.graphics.setColor( Color.white );
                    else
                        sheet.render.graphics.setColor( Color.black );
                }
                else
                {
                    // The palette color is used as is, and fillColor becomes its per-channel
                    // complement, as in the numeric cells.
                    sheet.render.graphics.setColor( sheet.palette.colors[sheet.fonts[sheet.xfs[cell.index].fontIndex].colorIndex]);
                    sheet.render.fillColor = new Color(
                        255 - sheet.render.graphics.getColor().getRed()   & 0xFF,
                        255 - sheet.render.graphics.getColor().getGreen() & 0xFF,
                        255 - sheet.render.graphics.getColor().getBlue()  & 0xFF );
                }
        }
        else
        // Without a valid font color the text is drawn in black
        {
            sheet.render.graphics.setColor( Color.black );
        }


        int start2 = 0;
        int end2 = 0;
        // Saves the horizontal alignment bits. They may be cleared inside the loop and are ORed
        // back at the end.
        int alignBits = sheet.xfs[cell.index].flags[2] & 7;

        // Rich text with horizontal alignment 3 is drawn as one run when it fits the cell
        if( 0 < text.charset &&
            ( sheet.xfs[cell.index].flags[2] & 7 ) == 3 )
        {
            // width is the cell width minus margins 0 and 1: for example 100 - 4 - 4 = 92. If the
            // whole string, measured in the XF font, is narrower than that, text.charset is set to
            // 0. This changes the caller's FontEntry2, so it is then drawn as a single run.
            Font originalFont = sheet.render.graphics.getFont( );
            sheet.render.font = sheet.fonts[
                sheet.xfs[cell.index].fontIndex].awtFont;
            sheet.render.graphics.setFont( sheet.render.font );

            StringBuilder runText = new StringBuilder( );
            // Copies every character slot (every other slot for 16-bit text), so the measured
            // string has no '\0' padding.
            for( int k = 0; k < text.size * increment; k += increment )
                runText.append( text.name[k] );
            GlyphVector vector =
                (sheet.render.graphics.getFont( )).createGlyphVector(
                sheet.render.graphics.getFontRenderContext( ),
                runText.toString( ) );
            cm = new CharMetrics( 
                vector.getLogicalBounds( ).getWidth( ),
                vector.getLogicalBounds( ).getHeight( ) );

            if( (int)( cm.width ) < width )
                text.charset = 0;

            sheet.render.graphics.setFont( originalFont );
            // render.font is set to the Graphics font saved before this block, not the XF font.
            sheet.render.font = originalFont;
        }

        // Loops to write out all the characters.
        int cellBoundaryY = 0;
        // Each pass saves the Graphics font into originalFont and restores it at the end of the
        // pass, so fonts never pile up across runs.
        for( int i = 0; i <= text.charset; i++ )
        {
            Font originalFont;
            // If there is no character set, write out the entire string.
            if( 0 == text.charset )
            {
                // Single run: the whole string is drawn in the XF font. fontSize is the metric
                // ascent when ascentFlag is 0, and the stored ascent otherwise.
                end2 = text.size * increment;
                originalFont = sheet.render.graphics.getFont( );
                sheet.render.font = sheet.fonts[
                    sheet.xfs[cell.index].fontIndex].awtFont;
                sheet.render.graphics.setFont( sheet.render.font );

                // Find the global font size
                if( 0 == sheet.fonts[sheet.xfs[cell.index].fontIndex].ascentFlag )
                    sheet.render.fontSize =
                        sheet.render.graphics.getFontMetrics().getAscent();
                else
                    sheet.render.fontSize =
                        sheet.fonts[sheet.xfs[cell.index].fontIndex].ascent;

                // Registers the font under the same bold, pass 1 and not-altFont rule as the
                // numeric cells.
                if( sheet.render.bold  &&
                    1 == sheet.render.pass &&
                    sheet.render.font != sheet.render.altFont )
                    addFont( sheet, sheet.fonts[
                        sheet.xfs[cell.index].fontIndex] );

                // Height is measured from the first character's glyph, not from the font metrics.
                tempCharHeight = sheet.render.graphics.getFont().createGlyphVector(
                    sheet.render.graphics.getFontRenderContext( ),
                    new String( text.name, 0, 1 ) ).getLogicalBounds( ).getHeight( );
            }

            // Otherwise, iterate through the character set and write out the correct
            // strings using the appropriate character set and font
            else
            {
                // Alignments 2 and 6 are cleared for rich text, so drawTextRun sees alignment 0
                // until the bits are ORed back after the loop.
                if( ( ( sheet.xfs[cell.index].flags[2] & 7 ) == 2 ||
                    ( sheet.xfs[cell.index].flags[2] & 7 ) == 6 ) &&
                    text.charset > 0 )
                        sheet.xfs[cell.index].flags[2] &= 0xF8;

                // Run bounds are in char slots: glyph entry i gives the end of run i, and the last
                // run ends at size.
                start2 = end2;
                if( i == text.charset )
                    end2 = text.size * increment;
                else
                    end2 = text.glyphs[i].start * increment;

                // The first run, before any glyph entry, uses the XF font.
                if( 0 == i )
                {
                    originalFont = sheet.render.graphics.getFont( );
                    sheet.render.font = sheet.fonts[
                        sheet.xfs[cell.index].fontIndex].awtFont;

                    sheet.render.graphics.setFont( sheet.render.font );
                    if( sheet.render.bold  &&
                        1 == sheet.render.pass &&
                        sheet.render.font != sheet.render.altFont )
                        addFont( sheet, sheet.fonts[
                            sheet.xfs[cell.index].fontIndex] );

                    tempCharHeight = sheet.render.graphics.getFont().createGlyphVector(
                        sheet.render.graphics.getFontRenderContext( ),
                        new String( text.name, 0, 1 ) ).getLogicalBounds( ).getHeight( );
                }
                // Write out newly encountered characters
                else
                {
                    // Later runs take the font of glyph entry i - 1 and fall back to the XF font
                    // when that index is invalid. fontIndex is also what drawTextRun receives.
                    fontIndex = text.glyphs[i - 1].fontIndex;
                    if( ! isFontIndex( sheet, fontIndex ) )
                        fontIndex = sheet.xfs[cell.index].fontIndex;
                    originalFont = sheet.render.graphics.getFont( );
                    sheet.render.font = sheet.fonts[fontIndex].awtFont;
                    sheet.render.graphics.setFont( sheet.render.font );
                    if( sheet.render.bold &&
                        1 == sheet.render.pass &&
                        sheet.render.font != sheet.render.altFont )
                        addFont( sheet, sheet.fonts[fontIndex] );

                    // Determine the correct height
                    if( 0 != sheet.fonts[fontIndex].ascentFlag )
                    {
                        // The height is remeasured only for fonts with ascentFlag set. Otherwise
                        // the previous run's height carries over.
                        tempCharHeight = sheet.render.graphics.getFont().createGlyphVector(
                            sheet.render.graphics.getFontRenderContext( ),
                            new String( text.name, 0, 1 ) ).getLogicalBounds( ).getHeight( );
                    }
                }
            }

            // Both markers start at the run start, meaning no space has been seen on the current
            // line yet.
            int lastSpaceStart = start2;
            int lastWordStart = start2;

            // Wrapped, unrotated text is broken into lines that fit the cell width
            if( wrapText && 0 == rotation )
            {
                // Measured once, on the first run, across all runs of the text. An empty string
                // keeps the earlier height.
                if( firstRun && 0 < text.size )
                    tempCharHeight = measureWrappedHeight(
                            sheet, text, width, text.type, text.size );

                // Grow the stored height when the wrapped text is taller
                if( (int) ( 255 * sheet.render.textY / 1440.0 ) != sheet.render.penY &&
                    sheet.render.penY == sheet.render.strokeCount &&
                    tempCharHeight > sheet.render.strokeCount )
                {
                    // strokeCount is raised to the wrapped height (truncated to int) only when
                    // penY equals strokeCount and differs from textY scaled by 255 / 1440.0. For
                    // example, a textY of 1440 scales to 255.
                    sheet.render.strokeCount =
                        (int )Math.max(sheet.render.strokeCount, tempCharHeight );
                }

                // Bottom limit: stored height plus the starting y plus vertical margins 2 and 3.
                // For example, 40 + 100 + 2 + 2 = 144.
                cellBoundaryY = Math.max( cellBoundaryY, sheet.render.strokeCount ) +
                    (xLeft + sheet.render.margins[2] +
                    sheet.render.margins[3]);

                int wordLength = 0;
                int start;

                // Same break rules as measureWrappedHeight, except that each completed line is
                // drawn and offset.y moves down by the larger of the glyph height and fontSize.
                for( start = start2; start < end2 && start < text.size * increment;
                    start += increment )
                {
                    GlyphVector vector = sheet.render.graphics.getFont().createGlyphVector( 
                        sheet.render.graphics.getFontRenderContext( ),
                        new String( text.name, start, 1 ) );
                    cm = new CharMetrics( 
                        vector.getLogicalBounds( ).getWidth( ),
                        vector.getLogicalBounds( ).getHeight( ) );

                    // cm is remeasured for every character, so line advances use the height of the
                    // character that caused the break.
                    switch( text.name[start] )
                    {
                        case '\0':
                        case 0x0D:
                            break;

                        // Expand the tab to four spaces
                        case 0x09:
                        {
                            // Unlike measureWrappedHeight, a tab here counts as four space widths.
                            GlyphVector spaceVector = sheet.render.graphics.getFont().createGlyphVector( 
                                sheet.render.graphics.getFontRenderContext( ), " " );
                            cm = new CharMetrics( 
                                spaceVector.getLogicalBounds( ).getWidth( ),
                                spaceVector.getLogicalBounds( ).getHeight( ) );

                            wrapLength += cm.width * 4.0;
                            break;
                        }

                        case '\n':
                            // Only write the line if it fits within the cell boundary
                            if( cellBoundaryY >= (sheet.render.offset.y) +
                                (int)( Math.max( cm.height,
                                sheet.render.fontSize ) ) )
                            {
                                // A line is drawn only if it ends at or above the limit. With
                                // limit 144 and 12-pixel lines, a line at y 130 draws (142) but
                                // one at y 142 does not (154). The advance still happens, so every
                                // later line is skipped too.
                                result = drawTextRun( sheet, cell.index, text.name, lastSpaceStart,
                                    start - lastSpaceStart, 0, text.type, fontIndex, tempCharHeight );
                            }

                            // Handle the carriage return
                            lastSpaceStart = start + increment;
                            wrapLength = 0;
                            lastWordStart = lastSpaceStart;
                            wordLength = 0;
                            // x returns to the starting column for each new line.
                            sheet.render.offset.x = xRight;
                            sheet.render.offset.y +=
                                (int)( Math.max( cm.height,
                                sheet.render.fontSize ) );

                             break;

                         case ' ':
                            // lastWordStart points at the space itself, so a break here draws the
                            // text before the space.
                            lastWordStart = start;
                            wordLength = (int)( wrapLength + 0.5 );
                            wrapLength += cm.width;

                            // This test uses the raw float width, whereas the default case rounds
                            // width plus glyph before comparing.
                            if( wrapLength > width )
                            {
                                if( cellBoundaryY >= (sheet.render.offset.y) +
                                (int)( Math.max( cm.height,
                                sheet.render.fontSize ) ) )
                                {
                                    // Draws the line up to the space. The space and any spaces
                                    // after it are not drawn.
                                    result = drawTextRun( sheet, cell.index, text.name,
                                        lastSpaceStart, lastWordStart - lastSpaceStart, 0,
                                        text.type, fontIndex, tempCharHeight );
                                    // Skip the spaces at the start of the next line
                                    while( start < end2 - increment && 
                                    start < ( text.size - 1 ) * increment &&
                                    text.name[start] == ' ' )
                                    {
                                        // start and lastWordStart move together past consecutive
                                        // spaces, staying inside the run and before the last
                                        // character, so the next line begins at a non-space
                                        // character.
                                        start+=increment;
                                        lastWordStart+=increment;
                                    }
                                }

                                // The next line starts at lastWordStart. If the draw was skipped,
                                // that is still the space position.
                                lastSpaceStart = lastWordStart;
                                wordLength = 0;

                                wrapLength = 0;
                                sheet.render.offset.x = xRight;
                                sheet.render.offset.y +=
                                    (int)( Math.max( cm.height,
                                    sheet.render.fontSize ) );
                            }
                             break;

                        default:
                            // Rounds as measureWrappedHeight does, so predicted and drawn breaks
                            // fall in the same places.
                            if( (int)( wrapLength + cm.width + 0.5 ) > width )
                            {
                                if( lastWordStart == lastSpaceStart )
                                {
                                    if( cellBoundaryY >= (sheet.render.offset.y) +
                                        (int)( Math.max( cm.height,
                                        sheet.render.fontSize ) ) )
                                    {
                                        // No space on the line: the text up to the current
                                        // character is drawn, and that character begins the next
                                        // line.
                                        result = drawTextRun( sheet, cell.index, text.name,
                                            lastSpaceStart, start - lastSpaceStart, 0,
                                            text.type, fontIndex, tempCharHeight );
                                    }

                                    lastSpaceStart = start;
                                    wrapLength = 0;
                                    lastWordStart = lastSpaceStart;
                                }
                                else
                                {
                                    if( cellBoundaryY >= (sheet.render.offset.y) +
                                        (int)( Math.max( cm.height,
                                        sheet.render.fontSize ) ) )
                                    {
                                        // Draws up to the last space. The partial word after it
                                        // moves to the next line.
                                        result = drawTextRun( sheet, cell.index, text.name,
                                            lastSpaceStart, lastWordStart - lastSpaceStart, 0,
                                            text.type, fontIndex, tempCharHeight );
                                    }

                                    // The next line starts just after the space, and wrapLength
                                    // keeps only the width accumulated after it.
                                    lastWordStart += increment;
                                    lastSpaceStart = lastWordStart;
                                    wrapLength -= wordLength;
                                    wordLength = 0;
                                }
                                wrapLength += cm.width;

                                // Every break in this case advances by one line, whether or not
                                // the line was drawn.
                                sheet.render.offset.x = xRight;
                                sheet.render.offset.y +=
                                    (int)( Math.max( cm.height,
                                    sheet.render.fontSize ) );
                            }
                            else
                            {
                                wrapLength += cm.width;
                            }
                            break;
                    }
                }

                // Write out any remaining text
                // if text fits within the cell boundary vertically
                if( cellBoundaryY >= (sheet.render.offset.y) +
                    (int)( Math.max( cm.height, sheet.render.fontSize ) ) )
                {
                    // whitespaceFlag becomes true when any character in the tail is not a space,
                    // so a tail of only spaces is not drawn.
                    boolean whitespaceFlag = false;
                    for( int iCount = lastSpaceStart; iCount < start;
                        iCount+=increment )
                    {
                        if( text.name[iCount] != ' ' )
                            whitespaceFlag = true;
                    }

                    if( true == whitespaceFlag )
                    {
                        // Draws the text from the last break to where scanning stopped.
                        result = drawTextRun( sheet, cell.index, text.name, lastSpaceStart,
                            start - lastSpaceStart, 0, text.type, fontIndex, tempCharHeight );

                        // With horizontal alignment 3 the next run starts on a new line
                        if( ( sheet.xfs[cell.index].flags[2] & 7 ) == 3 )
                        {
                            // This advance uses cm.height alone, without the fontSize maximum used
                            // at other breaks.
                            wrapLength = 0;
                            sheet.render.offset.y += cm.height;
                            sheet.render.offset.x = xRight;
                        }
                    }
                }
            }
            // Write the text normally inside the cell
            else
            {

                // Without wrapping, the whole run is drawn in one call starting from the current
                // offset.
                result = drawTextRun( sheet, cell.index, text.name, start2, end2 - start2,
                    0, text.type, fontIndex, tempCharHeight );
            }

            // Reselect the original font
            sheet.render.graphics.setFont( originalFont );
            // After the first pass, later runs no longer trigger the height measurement.
            firstRun = false;
        }

        // Restores the starting offsets, so the caller's pen position is unchanged by the line
        // advances.
        sheet.render.offset.x = xRight;
        sheet.render.offset.y = xLeft;
        // ORs the saved alignment bits back, undoing the clear applied for alignments 2 and 6.
        sheet.xfs[cell.index].flags[2] |= alignBits;

        // Restore the fill color
        sheet.render.graphics.setColor( fillColor );
        return result;
    }

    /**
     * Reads one string at the cursor offset[0] and advances it: 3 header bytes, then size bytes
     * (8-bit) or 2 * size bytes (16-bit). A count of 5 with flag 0 moves the cursor by 8.
     * Rich-text and extended data are not read, so glyphs is null and charset is 0. Reading past
     * the end of data throws ArrayIndexOutOfBoundsException.
     */
    private static FontEntry2 readSharedString( SheetState header, int [] offset )
    {
        FontEntry2 info = new FontEntry2( );
        int type = 0;

        // The mask keeps 15 bits, so the count is 0 to 32767 and fits the short info.size without
        // going negative.
        int size = readShortLE( header.data, offset[0] ) & 0x7FFF;
        offset[0] += 2;
        // Only bit 0 of the option byte is kept. Any other flag bits are dropped.
        byte optionFlags = (byte)(header.data[offset[0]] & 1);
        offset[0]++;

        // Bit 0 of the option flags marks 16-bit characters
        if( 1 == optionFlags )
            type = 1;

        info.size = (short) size;
        info.type = (byte) type;
        info.glyphs = null;
        info.charset = 0;

        // One extra slot (two for 16-bit text) holds the '\0' terminator.
        if( 0 == info.type )
            info.name = new char [info.size + 1];
        else
            info.name = new char [( info.size + 1 ) << 1];

        // Fill the buffer with info.size characters
        if( 0 == info.type )
        {
            int i = 0;
            for( ; i < info.size; i++ )
            {
                // Masking with 0xFF stops sign extension, so byte 0xE9 becomes char 233 rather
                // than a negative value.
                info.name[i] = (char)( header.data[offset[0]] & 0xFF );
                offset[0]++;
            }

            info.name[i] = '\0';
        }
        else
        {
            int i = 0;
            for( ; i < info.size; i++ )
            {
                // The low byte comes first: bytes 0x41 then 0x00 give 'A' in the even slot.
                info.name[i << 1] = (char)( header.data[offset[0]] & 0xFF );
                offset[0]++;

                // The high byte is shifted into place and added to the low byte already stored.
                // The odd slot is zeroed as padding.
                info.name[i << 1] = (char)( ( ( header.data[offset[0]] & 0xFF ) << 8 ) +
                    info.name[i << 1] );
                offset[0]++;
                info.name[( i << 1 ) + 1] = '\0';

            }

            // Two terminator slots keep 16-bit text aligned on even slots when it is stepped by 2.
            info.name[i << 1] = '\0';
            info.name[( i << 1 ) + 1] = '\0';
        }

        // info.size counts characters, not char slots. Callers multiply by their increment to get
        // slot bounds.
        return( info );
    }
}
