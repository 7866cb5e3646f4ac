/*
 * Reads binary spreadsheet records out of a shared ParseState buffer and stores the decoded values
 * back into that state. Each reader starts from state.offset and walks a local copy of the offset
 * over little-endian fields. None of them moves state.offset, so the caller must place it on a
 * record before each call. readPageSetup passes the paper code and flags to applyPaperSize, which
 * sets the sheet anchor size and visibility. readDimensions resets frame.bottom to zero so that
 * readColumnRanges can raise it to the largest range bottom, and the index-based readers each fill
 * one slot of an array already held in the state.
 */
package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import java.awt.Point;

/**
 * Microsoft Excel Office Interface.
 */

public final class excel extends FormatFilter implements DocumentInputInterface
{

    // Sets the sheet page size from an Excel paper size code and the setup flags.
    private static void applyPaperSize(ParseState state, short paperSize, short flags)
    {
        // The point holds width in x and height in y, each in inches times state.sheet.scale
        // truncated toward zero; with scale 100, letter gives 850 by 1100.
        Point p = new Point();

        // Default is letter
        p.x = (int)((double)8.5 * state.sheet.scale);
        p.y = (int)((double)11.0 * state.sheet.scale);

        // Each case overwrites both x and y; a code with no case, including 0, negatives and
        // anything above 118, falls to default and keeps the letter size set above.
        switch (paperSize)
        {
        // Several codes share one size, as 1, 2, 18, 48 and 49 all give letter here.
        case 1:  // letter
        case 2:  // letter small
        case 18:
        case 48:
        case 49:

            p.x = (int)((double)8.5 * state.sheet.scale);
            p.y = (int)((double)11.0 * state.sheet.scale);
            break;
        case 3:  // tabloid
        case 17: // tabloid
            p.x = (int)((double)11.0 * state.sheet.scale);
            p.y = (int)((double)17.0 * state.sheet.scale);
            break;
        case 4:  // ledger
            p.x = (int)((double)17.0 * state.sheet.scale);
            p.y = (int)((double)11.0 * state.sheet.scale);
            break;
        case 5:  // legal
            p.x = (int)((double)8.5 * state.sheet.scale);
            p.y = (int)((double)14.0 * state.sheet.scale);
            break;
        case 6:  // statement
            p.x = (int)((double)5.5 * state.sheet.scale);
            p.y = (int)((double)8.5 * state.sheet.scale);
            break;
        case 7:  // executive
            p.x = (int)((double)7.25 * state.sheet.scale);
            p.y = (int)((double)10.5 * state.sheet.scale);
            break;
        case 8:  // a3
            p.x = (int)((double)11.7 * state.sheet.scale);
            p.y = (int)((double)16.5 * state.sheet.scale);
            break;
        case 9:  // a4
        case 10: // a4small
        case 55:
            p.x = (int)((double)8.3 * state.sheet.scale);
            p.y = (int)((double)11.7 * state.sheet.scale);
            break;
        case 11: // a5
            p.x = (int)((double)5.8 * state.sheet.scale);
            p.y = (int)((double)8.3 * state.sheet.scale);
            break;
        case 12: // b4
        case 42: // b4 (JIS)
            p.x = (int)((double)9.8 * state.sheet.scale);
            p.y = (int)((double)13.9 * state.sheet.scale);
            break;
        case 13: // b5
            p.x = (int)((double)6.9 * state.sheet.scale);
            p.y = (int)((double)9.8 * state.sheet.scale);
            break;
        case 14: // folio
            p.x = (int)((double)8.5 * state.sheet.scale);
            p.y = (int)((double)13.0 * state.sheet.scale);
            break;
        case 15: // quatro
            p.x = (int)((double)8.46 * state.sheet.scale);
            p.y = (int)((double)10.83 * state.sheet.scale);
            break;
        case 16: // 10x14
            p.x = (int)((double)(10.0 * state.sheet.scale));
            p.y = (int)((double)(14.0 * state.sheet.scale));
            break;
        case 19: // envelope 9
            p.x = (int)((double)3.875 * state.sheet.scale);
            p.y = (int)((double)8.875 * state.sheet.scale);
            break;
        case 20: // envelope 10
            p.x = (int)((double)4.125 * state.sheet.scale);
            p.y = (int)((double)9.5 * state.sheet.scale);
            break;
        case 21: // envelope 11
            p.x = (int)((double)4.5 * state.sheet.scale);
            p.y = (int)((double)10.375 * state.sheet.scale);
            break;
        case 22: // envelope 12
            p.x = (int)((double)4.75 * state.sheet.scale);
            p.y = (int)((double)11 * state.sheet.scale);
            break;
        case 23: // envelope 14
            p.x = (int)((double)5 * state.sheet.scale);
            p.y = (int)((double)11.5 * state.sheet.scale);
            break;
        case 24: // 17 x 22
            p.x = (int)((double)17 * state.sheet.scale);
            p.y = (int)((double)22 * state.sheet.scale);
            break;
        case 25: // 22 x 34
            p.x = (int)((double)22 * state.sheet.scale);
            p.y = (int)((double)34 * state.sheet.scale);
            break;
        case 26: // 34 x 44
            p.x = (int)((double)34 * state.sheet.scale);
            p.y = (int)((double)44 * state.sheet.scale);
            break;
        case 27:					// envelope DL
            p.x = (int)((double)4.313 * state.sheet.scale);
            p.y = (int)((double)8.625 * state.sheet.scale);
            break;
        case 28:					// envelope C5
            p.x = (int)((double)6.378 * state.sheet.scale);
            p.y = (int)((double)9.01 * state.sheet.scale);
            break;
        case 29:					// envelope C3
            p.x = (int)((double)12.75 * state.sheet.scale);
            p.y = (int)((double)6.22 * state.sheet.scale);
            break;
        case 30:					// envelope C4
            p.x = (int)((double)9.01 * state.sheet.scale);
            p.y = (int)((double)12.75 * state.sheet.scale);
            break;
        case 31:					// envelope C6
            p.x = (int)((double)4.49 * state.sheet.scale);
            p.y = (int)((double)6.38 * state.sheet.scale);
            break;
        case 32:
            p.x = (int)((double)6.38 * state.sheet.scale);
            p.y = (int)((double)9.01 * state.sheet.scale);
            break;
        case 33:					// envelope B4
            p.x = (int)((double)9.8 * state.sheet.scale);
            p.y = (int)((double)13.9 * state.sheet.scale);
            break;
        case 34:					// envelope B5
            p.x = (int)((double)6.9 * state.sheet.scale);
            p.y = (int)((double)9.8 * state.sheet.scale);
            break;
        case 35:					// envelope B6
            p.x = (int)((double)4.9 * state.sheet.scale);
            p.y = (int)((double)6.9 * state.sheet.scale);
            break;
        case 36:					// envelope Italy
            p.x = (int)((double)4.33 * state.sheet.scale);
            p.y = (int)((double)9.05 * state.sheet.scale);
            break;
        case 37:					// envelope Monarch
            p.x = (int)((double)3.875 * state.sheet.scale);
            p.y = (int)((double)7.5 * state.sheet.scale);
            break;
        case 38:					// 6 3/4 envelope
            p.x = (int)((double)3.625 * state.sheet.scale);
            p.y = (int)((double)6.5 * state.sheet.scale);
            break;
        case 39:
            p.x = (int)((double)14.875 * state.sheet.scale);
            p.y = (int)((double)11 * state.sheet.scale);
            break;
        case 40:
            p.x = (int)((double)8.5 * state.sheet.scale);
            p.y = (int)((double)12 * state.sheet.scale);
            break;
        case 41:
            p.x = (int)((double)8.5 * state.sheet.scale);
            p.y = (int)((double)13 * state.sheet.scale);
            break;
        case 43:
            p.x = (int)((double)3.93 * state.sheet.scale);
            p.y = (int)((double)5.83 * state.sheet.scale);
            break;
        case 44:
            p.x = (int)((double)9 * state.sheet.scale);
            p.y = (int)((double)11 * state.sheet.scale);
            break;
        case 45:
            p.x = (int)((double)10 * state.sheet.scale);
            p.y = (int)((double)11 * state.sheet.scale);
            break;
        case 46:					// 15x11
            p.x = (int)((double)15 * state.sheet.scale);
            p.y = (int)((double)11 * state.sheet.scale);
            break;
        case 47:					// square
            p.x = (int)((double)8.66 * state.sheet.scale);
            p.y = (int)((double)8.66 * state.sheet.scale);
            break;
        case 50:
        case 56:
            p.x = (int)((double)9.275 * state.sheet.scale);
            p.y = (int)((double)12 * state.sheet.scale);
            break;
        case 51:
            p.x = (int)((double)9.275 * state.sheet.scale);
            p.y = (int)((double)15 * state.sheet.scale);
            break;
        case 52:
            p.x = (int)((double)11.69 * state.sheet.scale);
            p.y = (int)((double)18 * state.sheet.scale);
            break;
        case 53:
            p.x = (int)((double)9.27 * state.sheet.scale);
            p.y = (int)((double)12.69 * state.sheet.scale);
            break;
        case 54:
            p.x = (int)((double)8.275 * state.sheet.scale);
            p.y = (int)((double)11 * state.sheet.scale);
            break;
        case 57:
            p.x = (int)((double)8.93 * state.sheet.scale);
            p.y = (int)((double)14 * state.sheet.scale);
            break;
        case 58:					// 12x19
            p.x = (int)((double)12 * state.sheet.scale);
            p.y = (int)((double)19.17 * state.sheet.scale);
            break;
        case 59:
            p.x = (int)((double)8.5 * state.sheet.scale);
            p.y = (int)((double)12.69 * state.sheet.scale);
            break;
        case 60:
            p.x = (int)((double)8.26 * state.sheet.scale);
            p.y = (int)((double)13 * state.sheet.scale);
            break;
        case 61:
            p.x = (int)((double)5.826 * state.sheet.scale);
            p.y = (int)((double)8.26 * state.sheet.scale);
            break;
        case 62:
            p.x = (int)((double)7.165 * state.sheet.scale);
            p.y = (int)((double)10.11 * state.sheet.scale);
            break;
        case 63:
            p.x = (int)((double)12.67 * state.sheet.scale);
            p.y = (int)((double)17.52 * state.sheet.scale);
            break;
        case 64:
            p.x = (int)((double)6.85 * state.sheet.scale);
            p.y = (int)((double)9.25 * state.sheet.scale);
            break;
        case 65:
            p.x = (int)((double)7.91 * state.sheet.scale);
            p.y = (int)((double)10.86 * state.sheet.scale);
            break;
        case 66:
            p.x = (int)((double)16.53 * state.sheet.scale);
            p.y = (int)((double)23.34 * state.sheet.scale);
            break;
        case 67:
            p.x = (int)((double)11.69 * state.sheet.scale);
            p.y = (int)((double)16.53 * state.sheet.scale);
            break;
        case 68:
            p.x = (int)((double)12.67 * state.sheet.scale);
            p.y = (int)((double)17.52 * state.sheet.scale);
            break;
        case 69:
            p.x = (int)((double)7.87 * state.sheet.scale);
            p.y = (int)((double)5.83 * state.sheet.scale);
            break;
        case 70:
            p.x = (int)((double)4.13 * state.sheet.scale);
            p.y = (int)((double)5.83 * state.sheet.scale);
            break;
        case 71:
            p.x = (int)((double)9.45 * state.sheet.scale);
            p.y = (int)((double)13.07 * state.sheet.scale);
            break;
        case 72:
            p.x = (int)((double)8.5 * state.sheet.scale);
            p.y = (int)((double)10.9 * state.sheet.scale);
            break;
        case 73:
            p.x = (int)((double)4.72 * state.sheet.scale);
            p.y = (int)((double)9.25 * state.sheet.scale);
            break;
        case 74:
            p.x = (int)((double)3.54 * state.sheet.scale);
            p.y = (int)((double)8.07 * state.sheet.scale);
            break;
        case 75:
            p.x = (int)((double)11 * state.sheet.scale);
            p.y = (int)((double)8.5 * state.sheet.scale);
            break;
        case 76:
            p.x = (int)((double)16.53 * state.sheet.scale);
            p.y = (int)((double)11.69 * state.sheet.scale);
            break;
        case 77:
            p.x = (int)((double)11.69 * state.sheet.scale);
            p.y = (int)((double)8.27 * state.sheet.scale);
            break;
        case 78:
            p.x = (int)((double)8.27 * state.sheet.scale);
            p.y = (int)((double)5.83 * state.sheet.scale);
            break;
        case 79:
            p.x = (int)((double)14.33 * state.sheet.scale);
            p.y = (int)((double)10.12 * state.sheet.scale);
            break;
        case 80:
            p.x = (int)((double)10.12 * state.sheet.scale);
            p.y = (int)((double)7.17 * state.sheet.scale);
            break;
        case 81:
            p.x = (int)((double)5.83 * state.sheet.scale);
            p.y = (int)((double)3.94 * state.sheet.scale);
            break;
        case 82:
            p.x = (int)((double)5.83 * state.sheet.scale);
            p.y = (int)((double)7.87 * state.sheet.scale);
            break;
        case 83:
            p.x = (int)((double)5.83 * state.sheet.scale);
            p.y = (int)((double)4.13 * state.sheet.scale);
            break;
        case 84:
            p.x = (int)((double)13.07 * state.sheet.scale);
            p.y = (int)((double)9.45 * state.sheet.scale);
            break;
        case 85:
            p.x = (int)((double)10.9 * state.sheet.scale);
            p.y = (int)((double)8.5 * state.sheet.scale);
            break;
        case 86:
            p.x = (int)((double)9.25 * state.sheet.scale);
            p.y = (int)((double)4.72 * state.sheet.scale);
            break;
        case 87:
            p.x = (int)((double)8.07 * state.sheet.scale);
            p.y = (int)((double)3.54 * state.sheet.scale);
            break;
        case 88:
            p.x = (int)((double)5.04 * state.sheet.scale);
            p.y = (int)((double)7.16 * state.sheet.scale);
            break;
        case 89:
            p.x = (int)((double)7.16 * state.sheet.scale);
            p.y = (int)((double)5.04 * state.sheet.scale);
            break;
        case 90:
            p.x = (int)((double)12 * state.sheet.scale);
            p.y = (int)((double)11 * state.sheet.scale);
            break;
        case 91:
            p.x = (int)((double)9.25 * state.sheet.scale);
            p.y = (int)((double)4.13 * state.sheet.scale);
            break;
        case 92:
            p.x = (int)((double)4.13 * state.sheet.scale);
            p.y = (int)((double)9.25 * state.sheet.scale);
            break;
        case 93:
            p.x = (int)((double)5.75 * state.sheet.scale);
            p.y = (int)((double)8.46 * state.sheet.scale);
            break;
        case 94:
        case 95:
            p.x = (int)((double)3.82 * state.sheet.scale);
            p.y = (int)((double)5.94 * state.sheet.scale);
            break;
        case 96:
            p.x = (int)((double)4.01 * state.sheet.scale);
            p.y = (int)((double)6.5 * state.sheet.scale);
            break;
        case 97:
            p.x = (int)((double)4.01 * state.sheet.scale);
            p.y = (int)((double)6.93 * state.sheet.scale);
            break;
        case 98:
            p.x = (int)((double)4.92 * state.sheet.scale);
            p.y = (int)((double)6.93 * state.sheet.scale);
            break;
        case 99:
            p.x = (int)((double)4.33 * state.sheet.scale);
            p.y = (int)((double)8.19 * state.sheet.scale);
            break;
        case 100:
            p.x = (int)((double)4.33 * state.sheet.scale);
            p.y = (int)((double)8.66 * state.sheet.scale);
            break;
        case 101:
            p.x = (int)((double)4.72 * state.sheet.scale);
            p.y = (int)((double)9.05 * state.sheet.scale);
            break;
        case 102:
            p.x = (int)((double)6.3 * state.sheet.scale);
            p.y = (int)((double)9.05 * state.sheet.scale);
            break;
        case 103:
            p.x = (int)((double)4.72 * state.sheet.scale);
            p.y = (int)((double)12.16 * state.sheet.scale);
            break;
        case 104:
            p.x = (int)((double)9.02 * state.sheet.scale);
            p.y = (int)((double)12.76 * state.sheet.scale);
            break;
        case 105:
            p.x = (int)((double)12.76 * state.sheet.scale);
            p.y = (int)((double)18.03 * state.sheet.scale);
            break;
        case 106:
            p.x = (int)((double)8.46 * state.sheet.scale);
            p.y = (int)((double)5.75 * state.sheet.scale);
            break;
        case 107:
        case 108:
            p.x = (int)((double)5.94 * state.sheet.scale);
            p.y = (int)((double)3.82 * state.sheet.scale);
            break;
        case 109:
            p.x = (int)((double)6.5 * state.sheet.scale);
            p.y = (int)((double)4.02 * state.sheet.scale);
            break;
        case 110:
            p.x = (int)((double)6.93 * state.sheet.scale);
            p.y = (int)((double)4.02 * state.sheet.scale);
            break;
        case 111:
            p.x = (int)((double)6.93 * state.sheet.scale);
            p.y = (int)((double)4.92 * state.sheet.scale);
            break;
        case 112:
            p.x = (int)((double)8.19 * state.sheet.scale);
            p.y = (int)((double)4.33 * state.sheet.scale);
            break;
        case 113:
            p.x = (int)((double)8.66 * state.sheet.scale);
            p.y = (int)((double)4.33 * state.sheet.scale);
            break;
        case 114:
            p.x = (int)((double)9.05 * state.sheet.scale);
            p.y = (int)((double)4.72 * state.sheet.scale);
            break;
        case 115:
            p.x = (int)((double)9.05 * state.sheet.scale);
            p.y = (int)((double)6.3 * state.sheet.scale);
            break;
        case 116:
            p.x = (int)((double)12.17 * state.sheet.scale);
            p.y = (int)((double)4.72 * state.sheet.scale);
            break;
        case 117:
            p.x = (int)((double)12.76 * state.sheet.scale);
            p.y = (int)((double)9.02 * state.sheet.scale);
            break;
        case 118:
            p.x = (int)((double)18.03 * state.sheet.scale);
            p.y = (int)((double)12.76 * state.sheet.scale);
            break;
        default:
            break;
        }

        /* check page orientation */
        if (0 == (flags & 0x02))
        { /* landscape */
            // A clear 0x02 bit swaps width and height; with scale 100, code 9 becomes 1170 by 830
            // instead of 830 by 1170.
            int temp = p.x;
            p.x = p.y;
            p.y = temp;
        }

        // A negative configured width means no page size was set, so the paper width alone sets
        // the anchor and the sheet is made visible.
        if (0.0 > state.pageSettings.getOfficePagesizeX())
        { /* found no pagesize */

            state.sheet.anchorPoint.x = p.x;
            // The height still uses a configured value when one exists even though the width did
            // not, scaled and truncated like the paper values.
            if (0.0 > state.pageSettings.getOfficePagesizeY())
            {
                state.sheet.anchorPoint.y = p.y;
            }
            else
            {
                state.sheet.anchorPoint.y =
                (int)( state.pageSettings.getOfficePagesizeY() * state.sheet.scale );
            }
            state.sheet.visible = true;
        }
        else
        { /* found a pagesize */

            // With a configured size, each anchor dimension is the larger of the scaled configured
            // value and the paper value, so the paper acts as a minimum; a configured 8.0 inches
            // at scale 100 gives 800, which letter raises to 850.
            state.sheet.anchorPoint.x = (int)(state.pageSettings.getOfficePagesizeX() *
                    state.sheet.scale);
            if (p.x > state.sheet.anchorPoint.x)
                state.sheet.anchorPoint.x = p.x;

            state.sheet.anchorPoint.y =
                (int)( state.pageSettings.getOfficePagesizeY() * state.sheet.scale );
            if (p.y > state.sheet.anchorPoint.y)
                state.sheet.anchorPoint.y = p.y;

            // Visibility rests on exact double equality with 8.5 by 11.0, so any other configured
            // size, or a value off by rounding, hides the sheet.
            if (   (state.pageSettings.getOfficePagesizeX() == 8.5) &&
                    (state.pageSettings.getOfficePagesizeY() == 11.0) )
            {
                state.sheet.visible = true;
            }
            else
            {
                state.sheet.visible = false;
            }
        }
    }

    /**
     * Reads a page setup record: the paper code 2 bytes and the flags 12 bytes past state.offset,
     * then two doubles at bytes 18 and 26, each scaled into the sheet. It returns 0 on every path.
     */
    private static int readPageSetup( ParseState state )
    /*******************************************************************/
    {
        final int resultOK = 0x0000;
        int offset = state.offset;

        // The first two bytes before the paper code are skipped.
        offset += 2;

        // paper size
        short paperSize = readShortLE( state.buffer, offset );
        offset += 2;

        // The eight bytes between the paper code and the flags are not read.
        offset += 8;

        // page flags, including orientation
        short orientation = readShortLE( state.buffer, offset );

        // The paper size is applied only while state.visible is false, so a visible state keeps
        // its current anchor size and sheet visibility.
        if (!state.visible)
        {
            applyPaperSize(state, paperSize, orientation);
        }
        // Moves from the flags at byte 12 to the first double at byte 18.
        offset += 6;

        // Both doubles are multiplied by sheet.scale and truncated; at scale 100 a stored 0.75
        // becomes 75.
        state.sheet.opacity = (int)(readDoubleLE( state.buffer, offset ) * state.sheet.scale);
        offset += 8;

        state.sheet.dashCount = (int)(readDoubleLE( state.buffer, offset ) * state.sheet.scale);
        offset += 8;

        return( resultOK );
    }

    // Reads the dimensions record into the sheet frame.
    private static void readDimensions( ParseState state )
    /******************************************************/
    {
        // The record is read at a local offset, so only the frame fields in the state change.
        int offset = state.offset;

        offset += 2;

        // Version 0x0500 stores left and top as 16-bit values and every other version as 32-bit
        // ones, so right sits 6 or 10 bytes past state.offset.
        if ( state.biffVersion != 0x0500 )
        {
            // Masking with 0x7FFFFFFF clears the sign bit, so the stored value is never negative.
            state.frame.left = ( readInt32LE( state.buffer, offset ) & 0x7FFFFFFF );
            offset += 4;
            state.frame.top  = ( readInt32LE( state.buffer, offset ) & 0x7FFFFFFF );
            offset += 4;
        }
        else
        {
            state.frame.left = ( readShortLE( state.buffer, offset ) & 0x7FFF );
            offset += 2;
            state.frame.top  = ( readShortLE( state.buffer, offset ) & 0x7FFF );
            offset += 2;
        }

        // right is always 16 bits wide, masked to 0..32767 and narrowed to short.
        state.frame.right  = (short)( readShortLE( state.buffer, offset ) & 0x7FFF );
        offset += 2;

        // Resetting bottom to 0 lets readColumnRanges raise it to the largest range bottom, so
        // calling this after the ranges would discard that maximum.
        state.frame.bottom = 0;   // value not yet determined; we will find it later
        offset += 2;
    }


    // Reads the list of column ranges; the largest bottom value may extend the sheet frame.
    private static int readColumnRanges( ParseState state )
    /******************************************************/
    {
        final int resultOK = 0x0000;
        int offset = state.offset;

        offset += 2;

        // The count is masked to 15 bits, so it lies in 0..32767.
        int columnRangesCount = (readShortLE( state.buffer, offset ) & 0x7FFF);
        offset += 2;

        // Each range takes 8 bytes, so the count is cut to what the rest of the buffer can hold; a
        // 100-byte buffer with ranges starting at byte 20 allows at most 10, and a negative
        // remainder gives 0.
        int availableRanges = Math.max( 0, (state.buffer.length - offset) / 8 );
        if (columnRangesCount > availableRanges)
        {
            columnRangesCount = availableRanges;
        }

        if (null != state.frames)
        {
            state.frames = null;
        }

        // Any earlier frames array is replaced, and frameCount is set to match its length.
        state.frames = new FrameMetrics[columnRangesCount];

        if ( null == state.frames )
        {
            return( -1 );
        }
        state.frameCount = columnRangesCount;
        for (int i = 0; i < state.frameCount; i++)
        {
            state.frames[i] = new FrameMetrics();

            state.frames[i].left = -1;
            state.frames[i].top = -1;
            state.frames[i].right = -1;
            state.frames[i].bottom = -1;
            state.frames[i].width = -1;
        }

        // Each range is four 16-bit values masked to 15 bits, read in the order left, top, right,
        // bottom.
        for ( int i=0; i < state.frameCount; i++ )
        {
            state.frames[i] = new FrameMetrics();

            state.frames[i].left = (readShortLE( state.buffer, offset ) & 0x7FFF);
            offset += 2;
            state.frames[i].top = (readShortLE( state.buffer, offset ) & 0x7FFF);
            offset += 2;
            state.frames[i].right = (readShortLE( state.buffer, offset ) & 0x7FFF);
            offset += 2;
            state.frames[i].bottom = (readShortLE( state.buffer, offset ) & 0x7FFF);
            offset += 2;

            // Only while state.visible is set does the largest bottom seen extend frame.bottom;
            // with bottoms 12, 40 and 7 and a starting frame.bottom of 0, it ends at 40.
            if (state.visible)
            {
                if (state.frames[i].bottom > state.frame.bottom)
                {
                    state.frame.bottom = (short)(state.frames[i].bottom);
                }
            }
        }
        // The method returns 0 whenever it runs to the end.
        return( resultOK );
    }

    /**
     * Fills formats[index] from the record at state.offset with five 16-bit fields: font index,
     * format index, a raw unsigned width, style and a signed value, of which the font index,
     * format index and style are masked to 15 bits. An index outside the array leaves everything
     * unchanged and still returns 0, like a normal read. The slot must already hold an object, and
     * fontInfos must have an entry 0.
     */
    private static int readStyleEntry( ParseState state, int index )
    /***************************************************************/
    {
        FormatEntry[] formats;

        formats = state.formats;
        int offset = state.offset;

        if ( index < 0 || index >= formats.length )
        {
            return( 0x0000 );
        }

        offset += 2;

        //Must mask off first bits before assigning to short
        formats[index].fontIndex = (short)( readShortLE( state.buffer, offset ) & 0x7FFF );
        offset += 2;

        formats[index].formatIndex = (short)( readShortLE( state.buffer, offset ) & 0x7FFF );
        offset += 2;

        // The width is read unsigned, so values above 32767 keep their size.
        int columnWidth = readUnsignedShortLE( state.buffer, offset );
        offset += 2;

        formats[index].style = (short)( readShortLE( state.buffer, offset ) & 0x7FFF );
        offset += 2;

        formats[index].value = readShortLE( state.buffer, offset );
        offset += 2;

        // pixelWidth scales the raw width by the size of font entry 0 over 256 and rounds; a width
        // of 2560 with size 10 gives 100, and results above 32767 wrap when narrowed to short.
        formats[index].pixelWidth = (short)(int)Math.round(columnWidth * state.fontInfos[0].size / 256.0);

        return( 0x0000 );
    }

    // Reads a length-prefixed string whose flag byte selects 8-bit or 16-bit characters.
    private static void readUnicodeString(ParseState state, int offset, String[] string)
    {
        int strLength = 0;
        boolean sixteenBit = false;
        StringBuffer tempstring = new StringBuffer();

        if (null == string)
        {
            return;
        }
        // The result stays null for a zero length or a buffer too short for the header; a string
        // cut short by the buffer end keeps the characters read so far.
        string[0] = null;

        // Both the length byte and the flag byte must lie inside the buffer.
        if (offset < 0 || offset + 1 >= state.buffer.length)
        {
            return;
        }

        // The length byte is unsigned and counts characters, not bytes, so it ranges over 0..255.
        strLength = (int)(state.buffer[offset] & 0x00FF);
        offset++;

        // Any nonzero flag byte selects two bytes per character.
        sixteenBit = (boolean)(0x0000 != state.buffer[offset]);
        offset++;

        if (strLength <= 0)
        {
            return;
        }
        for (int i = 0; i < strLength; i++)
        {
            char c = '\0';
            // Stops before a character that would run past the end of the buffer.
            if (offset + (sixteenBit ? 2 : 1) > state.buffer.length)
            {
                break;
            }
            if (!sixteenBit)
            {
                c = (char)(state.buffer[offset] & 0x00FF);
                offset += 1;
            }
            else
            {
                // Sixteen-bit characters are little-endian, so bytes 0x41 0x00 give 'A'.
                c = (char)(((state.buffer[offset + 1] & 0x00FF) << 8) + (int)(state.buffer[offset] & 0x00FF));
                offset += 2;
            }
            tempstring.append( c );
        }
        string[0] = tempstring.toString();
    }

    /**
     * Fills columns[index] with a 32-bit value plus 0x200 as its offset, a 16-bit width and the
     * bytes of a length-prefixed string that starts 8 bytes past state.offset. An out-of-range
     * index changes nothing and returns 0.
     */
    private static int readNameEntry( ParseState state, int index )
    /**************************************************************/
    {
        ColumnInfo[] columns;

        columns = state.columns;
        int offset = state.offset;

        if ( index < 0 || index >= columns.length )
        {
            return( 0x0000 );
        }

        offset += 2;
        // The addition is int arithmetic, so a stored value near the top of the int range wraps
        // negative.
        columns[index].offset = ( (int)readInt32LE( state.buffer, offset ) + 0x00000200 );
        offset += 4;

        columns[index].width = readShortLE( state.buffer, offset );
        // The two increments step past the 16-bit width to the string header.
        offset++;
        offset++;

        String[] nameEntry = new String[1];
        readUnicodeString(state, offset, nameEntry);

        if ( null != nameEntry[0] )
        {
            // getBytes encodes with the platform default charset, which replaces characters it
            // cannot map; when no string was read, nameBytes keeps its old value.
            columns[index].nameBytes = nameEntry[0].getBytes( );
        }

        return( 0x0000 );
    }

    /**
     * Fills charInfos[index] with a weight masked to 11 bits (0..2047), then an italic byte and an
     * underline byte taken 4 and 5 bytes past state.offset. An out-of-range index changes nothing
     * and returns 0.
     */
    private static int readAttributeEntry( ParseState state, int index )
    /*******************************************************************/
    {
        CharInfo[] charInfos;

        charInfos = state.charInfos;
        int offset = state.offset;

        if ( index < 0 || index >= charInfos.length )
        {
            return( 0x0000 );
        }

        offset += 2;

        charInfos[index].weight = (short)( readShortLE( state.buffer, offset ) & 0x07FF );

        offset += 2;

        charInfos[index].italic = (byte)state.buffer[offset];
        offset++;

        // The byte is sign-extended before one is added, so 0 becomes 1, 0xFF becomes 0 and 0x7F
        // wraps to -128 when narrowed back to byte.
        charInfos[index].underline = (byte)(((int)state.buffer[offset]) + 1);
        offset++;

        return( 0x0000 );
    }

    /**
     * Fills images[index] from a record: a length masked to 11 bits, a kind byte, then as many
     * data bytes as the unsigned kind value, copied into an array one byte longer so that it ends
     * in zero. An out-of-range index changes nothing and returns 0.
     */
    private static int readStringEntry( ParseState state, int index )
    /***************************************************************/
    {
        final int resultOK = 0x0000;
        ImageEntry[] images = state.images;
        int offset = state.offset;

        if ( index < 0 || index >= images.length )
        {
            return resultOK;
        }

        offset += 2;

        images[index].length = (short)( readShortLE( state.buffer, offset ) & 0x07FF );
        offset += 2;

        images[index].kind = (byte)state.buffer[offset];
        offset++;

        // kind is read as unsigned 0..255; a kind of 4 gives a 5-byte array holding four copied
        // bytes and a trailing 0.
        images[index].data = new byte[(images[index].kind & 0x00FF) + 1];
        if ( null == images[index].data )
        {
            return -1;
        }

        for (int i = 0; i < (images[index].kind & 0x00FF); i++)
        {
            // When the buffer ends early, the uncopied data bytes keep the 0 they got when the
            // array was created.
            if (offset >= state.buffer.length)
            {
                break;
            }
            images[index].data[i] = (byte)state.buffer[offset];
            offset++;
        }

        // zero terminator
        images[index].data[(int)(images[index].kind & 0x00FF)] = '\0';
        return resultOK;
    }


}
