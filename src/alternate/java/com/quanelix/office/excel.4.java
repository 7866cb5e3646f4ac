/*
 * Turns cell records into drawn text and manages the buffered byte reader and the tables behind
 * that drawing. allocateBuffers builds the stream and record buffers, the style, font, row, column
 * and format tables and the render state, and releaseBuffers drops them again. readAhead and
 * readAheadWithFlags move a position through the stream buffer, refilling it from the input and
 * stepping into continuation records. writeCellValue formats one cell value and draws it at the
 * pen position kept by advanceCells, advanceCell and advanceRows. Most methods share one
 * ParseState, so allocateBuffers must run before any reading or drawing.
 */
package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import com.quanelix.rastermaster.SnbdUtil;
import com.quanelix.rastermaster.office;
import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Vector;

public final class excel extends FormatFilter implements DocumentInputInterface {

    /**
     * Returns the value of drawTextRun for number, boolean and error cells; text cells are drawn
     * through drawTextCell and give 0. A style index outside the cell table, or a style whose font
     * index lies outside the font table, returns 0 before anything is read.
     */
    private static int writeCellValue(ParseState state, CellValueRecord rec, int bufferPos) {
        if (rec.styleIndex < 0 || rec.styleIndex >= state.cells.length
                || state.cells[rec.styleIndex].fontIndex < 0
                || state.cells[rec.styleIndex].fontIndex >= state.fonts.length) {
            return 0;
        }
        char[] cellText = new char[3000];
        for (int index = 0; index < 3000; index++) {
            cellText[index] = 0;
        }
        // When every bit of highBits above the low 16 is set, the eight bytes hold a tagged result
        // rather than a double. The result's type is the low byte of lowBits, and its payload is
        // the third byte (bits 16 to 23).
        if (-65536L == (~65535L & rec.highBits)) {
            byte type = (byte)((int)rec.lowBits & 255);
            if (1 == type) {
                // Boolean result: any nonzero payload byte gives TRUE, so 0x010001 prints TRUE and
                // 0x000001 prints FALSE.
                if (0 == (0xff0000 & (int)rec.lowBits)) {
                    "FALSE".getChars(0, 5, cellText, 0);
                } else {
                    "TRUE".getChars(0, 4, cellText, 0);
                }
            } else {
                // Any type other than 1 or 2 means a text result. It is not in this record but in
                // a later record in the record buffer.
                if (2 != type) {
                    // A text result is held in a record of its own; records 1212 and 188 before it are skipped
                    if (1212 == readShortLE(state.recordBuffer, bufferPos) || 188 == readShortLE(state.recordBuffer, bufferPos)) {
                        // Skips the record at bufferPos: two bytes of id, then the low 15 bits of
                        // the length field plus the two length bytes. For a length of 10,
                        // bufferPos moves 2 + 10 + 2 = 14 bytes.
                        bufferPos += 2;
                        bufferPos += (readShortLE(state.recordBuffer, bufferPos) & 0x7fff) + 2;
                    }
                    if (bufferPos >= 0 && bufferPos + 1 < state.recordBuffer.length && 519 == readShortLE(state.recordBuffer, bufferPos)) {
                        bufferPos += 2;
                        // The second step skips the length field, so readString starts at the
                        // record body. readString moves posPtr past the string, which is why a
                        // one-element array is passed.
                        bufferPos += 2;
                        int[] posPtr = new int[1];
                        posPtr[0] = bufferPos;
                        StringValue text = readString(state, posPtr);
                        int stringEnd = posPtr[0];
                        int nextPos = stringEnd;
                        TextCell cell = new TextCell();
                        cell.row = rec.row;
                        cell.column = rec.column;
                        cell.styleIndex = rec.styleIndex;
                        // extent starts as one cell's width and grows one cell at a time if the
                        // text spills into later cells.
                        int extent = getRowHeight(state);
                        state.render.cellRight = getCellRight(state);
                        // When the low three bits of attribute byte 2 equal 6, the text may run
                        // over following columns. The limit comes from the record after the string
                        // when its id is 190.
                        if (6 == (state.cells[cell.styleIndex].attributes[2] & 7)) {
                            // Widen the text area over the following blank columns
                            if (190 == readShortLE(state.recordBuffer, nextPos)) {
                                nextPos += 2;
                                // The length field sits at nextPos, so nextPos + recordLength is
                                // the last two bytes of the body. Those bytes hold the last column
                                // the loop may reach; a position outside the buffer gives 0, and
                                // then the loop does not run.
                                short recordLength = readShortLE(state.recordBuffer, nextPos);
                                int lastColumnPos = nextPos + recordLength;
                                short lastColumn = (lastColumnPos >= 0 && lastColumnPos + 1 < state.recordBuffer.length)
                                        ? readShortLE(state.recordBuffer, lastColumnPos) : 0;
                                // Each step moves penX one column and adds another cell width. The
                                // loop stops at lastColumn or once the width reaches
                                // anchorPoint.x.
                                for (; state.render.penX < lastColumn && extent < state.render.anchorPoint.x; extent += getRowHeight(state)) {
                                    state.render.penX++;
                                }
                            }
                            state.render.spanWidth = extent;
                        } else if (stringEnd + text.length >= 0
                                && stringEnd + text.length + 7 < state.recordBuffer.length
                                && 513 != readShortLE(state.recordBuffer, stringEnd + text.length)
                                && 190 != readShortLE(state.recordBuffer, stringEnd + text.length)
                                && state.render.lineWidth == readShortLE(state.recordBuffer, stringEnd + text.length + 4)
                                && state.render.penX + 1 == readShortLE(state.recordBuffer, stringEnd + text.length + 6)) {
                            state.render.nextCellOccupied = 1;
                        }
                        drawTextCell(state, cell, text);
                        return 0;
                    }
                    return 0;
                }
                // Error result: the payload byte picks the text. For example, 458752 is 7 << 16
                // and prints #DIV/0!, and any byte without a case prints #UNKNOWN!.
                switch (0xff0000 & (int)rec.lowBits) {
                    case 0:
                        "#NULL!".getChars(0, 6, cellText, 0);
                        break;
                    case 458752:
                        "#DIV/0!".getChars(0, 7, cellText, 0);
                        break;
                    case 983040:
                        "#VALUE!".getChars(0, 7, cellText, 0);
                        break;
                    case 1507328:
                        "#REF!".getChars(0, 5, cellText, 0);
                        break;
                    case 1900544:
                        "#NAME?".getChars(0, 6, cellText, 0);
                        break;
                    case 2359296:
                        "#NUM!".getChars(0, 5, cellText, 0);
                        break;
                    case 2752512:
                        "#N/A".getChars(0, 4, cellText, 0);
                        break;
                    default:
                        "#UNKNOWN!".getChars(0, 9, cellText, 0);
                        break;
                }
            }
        } else {
            // Otherwise the eight bytes are a double: highBits is the upper word and the low 32
            // bits of lowBits the lower word. Masking after the int cast stops the sign of lowBits
            // from spreading into the upper word.
            double value = Double.longBitsToDouble(rec.highBits << 32 | ((long)((int)rec.lowBits)) & 4294967295L);
            formatGeneralNumber(state.cells[rec.styleIndex].numFmtId, value, cellText, state);
        }
        // The font, fontSize and colour set here are what drawTextRun and drawCellBorders use
        // below.
        state.render.font = state.fonts[state.cells[rec.styleIndex].fontIndex].font;
        // The colour in effect on entry is saved and restored once the text is drawn, so later
        // drawing is not tinted by this cell.
        Color colorCurrent = state.render.graphics.getColor();
        state.render.graphics.setFont(state.render.font);
        state.render.fontSize = state.render.graphics.getFontMetrics().getAscent();
        if (state.render.bold || 24 == state.render.textWidth) {
            state.render.graphics.setColor(state.palette.palette[state.fonts[state.cells[rec.styleIndex].fontIndex].colorIndex]);
            // fillColor is the complement of the font colour, channel by channel: (200, 50, 0)
            // gives (55, 205, 255).
            state.render.fillColor = new Color(255 - state.render.graphics.getColor().getRed() & 255, 255 - state.render.graphics.getColor().getGreen() & 255, 255 - state.render.graphics.getColor().getBlue() & 255);
        } else {
            Color fc = state.palette.palette[state.fonts[state.cells[rec.styleIndex].fontIndex].colorIndex];
            // Without those modes the palette colour is reduced to two choices. A colour whose
            // three channels are all at least 192 draws white, and any other draws black.
            if (fc.getRed() >= 192 && fc.getGreen() >= 192 && fc.getBlue() >= 192) {
                state.render.graphics.setColor(Color.white);
            } else {
                state.render.graphics.setColor(Color.black);
            }
        }
        // addFont runs only when bold is set, lineJoin is 1 and the style's font differs from
        // altFont.
        if (state.render.bold && 1 == state.render.lineJoin && state.render.font != state.render.altFont) {
            addFont(state, state.fonts[state.cells[rec.styleIndex].fontIndex]);
        }
        drawCellBorders(state, rec.styleIndex);
        // The text length is the count of chars before the first zero, taken from the zero-filled
        // array after formatting.
        int i = 0;
        while (0 != cellText[i]) {
            i++;
        }
        i = drawTextRun(state, rec.styleIndex, cellText, 0, i, 1, (byte)0, state.cells[rec.styleIndex].fontIndex, 1.0d);
        state.render.graphics.setColor(colorCurrent);
        return i;
    }

    /**
     * Moves the pen to column count of the current row by rebuilding offset.x from zero. It adds
     * getRowHeight once for each column step, calling it before penX is incremented. A count of 0
     * or less leaves offset.x at 0 and penX at 0.
     */
    private static void advanceCells(ParseState state, int count) {
        state.render.offset.x = 0.0d;
        state.render.penX = 0;
        while (state.render.penX < count) {
            state.render.offset.x += getRowHeight(state);
            state.render.penX++;
        }
    }

    /**
     * Adds one cell's width to offset.x without changing penX, so the caller keeps the column
     * counter in step.
     */
    private static void advanceCell(ParseState state) {
        state.render.offset.x += getRowHeight(state);
    }

    /**
     * Moves the pen down to row targetHeight, adding getColumnWidth for each row passed and
     * returning to column 0. With lineWidth 2 and targetHeight 5, the heights of rows 2, 3 and 4
     * are added and lineWidth ends at 5. A target at or above the current row... rather, a target
     * at or below the current row changes nothing, since the pen never moves upward.
     */
    private static void advanceRows(ParseState state, short targetHeight) {
        while (targetHeight > state.render.lineWidth) {
            state.render.offset.y += getColumnWidth(state, state.render.lineWidth);
            state.render.lineWidth++;
            state.render.offset.x = 0.0d;
            state.render.penX = 0;
        }
    }

    /**
     * Advances bufferPos by readlen. limitPtr[0] is the end of the current record's data as a
     * buffer index. The result is the count from the last refill, a negative refill result passed
     * up from a split read, or 0 when no refill happened.
     */
    private static int readAhead(ParseState state, int readlen, int[] limitPtr) {
        int returnval = 0;
        // Refill: the unread tail from bufferPos is moved to the front of the buffer, and
        // bufferBase becomes its stream offset. The rest of the buffer is filled from the stream
        // just after that tail, and the limit is shifted by the same amount, so it still marks the
        // same stream byte.
        if (state.bufferPos + readlen >= state.bufferSize) {
            state.bufferBase += state.bufferPos;
            int usedlen = (state.bufferSize - state.bufferPos) - 0;
            for (int j = 0; j < usedlen; j++) {
                state.streamBuffer[0 + j] = state.streamBuffer[state.bufferPos + j];
            }
            returnval = office.office_read(state.inputStream, state.inputRef, state.bufferBase + usedlen, state.bufferSize - usedlen, state.readerState, state.streamBuffer, 0 + usedlen);
            limitPtr[0] = limitPtr[0] - state.bufferPos;
            state.bufferPos = 0 + readlen;
        } else if (state.bufferPos + readlen > limitPtr[0]) {
            int len1 = limitPtr[0] - state.bufferPos;
            int len2 = readlen - len1;
            int result = readAhead(state, len1, limitPtr);
            if (0 > result) {
                return result;
            }
            return readAhead(state, len2, limitPtr);
        } else if (state.bufferPos + readlen == limitPtr[0]) {
            state.bufferPos = limitPtr[0];
            // At least two bytes must remain in the buffer to read the next record id, so the
            // buffer is refilled first if they do not.
            if (state.bufferPos + 2 >= state.bufferSize) {
                state.bufferBase += state.bufferPos;
                int usedlen2 = (state.bufferSize - state.bufferPos) - 0;
                for (int j2 = 0; j2 < usedlen2; j2++) {
                    state.streamBuffer[0 + j2] = state.streamBuffer[state.bufferPos + j2];
                }
                returnval = office.office_read(state.inputStream, state.inputRef, state.bufferBase + usedlen2, state.bufferSize - usedlen2, state.readerState, state.streamBuffer, 0 + usedlen2);
                limitPtr[0] = limitPtr[0] - state.bufferPos;
                state.bufferPos = limitPtr[0];
            }
            int i = (short)(readShortLE(state.streamBuffer, state.bufferPos) & 65535);
            // Step over the header of a continuation record into its data
            if (60 == i || 2150 == i || 235 == i) {
                state.bufferPos += 2;
                // The new limit is first the continuation's data length (low 15 bits). It becomes
                // a buffer index below, either by adding bufferPos or by staying as is once a
                // refill has set bufferPos to 0.
                limitPtr[0] = (short)(readShortLE(state.streamBuffer, state.bufferPos) & 32767);
                state.bufferPos += 2;
                if (2150 == i) {
                    // Records with id 2150 carry a further 14 bytes before their data, and these
                    // are skipped and taken off the length.
                    state.bufferPos += 14;
                    limitPtr[0] = limitPtr[0] - 14;
                }
                if (state.bufferPos + limitPtr[0] >= state.bufferSize) {
                    state.bufferBase += state.bufferPos;
                    int usedlen3 = (state.bufferSize - state.bufferPos) - 0;
                    for (int j3 = 0; j3 < usedlen3; j3++) {
                        state.streamBuffer[0 + j3] = state.streamBuffer[state.bufferPos + j3];
                    }
                    returnval = office.office_read(state.inputStream, state.inputRef, state.bufferBase + usedlen3, state.bufferSize - usedlen3, state.readerState, state.streamBuffer, 0 + usedlen3);
                    state.bufferPos = 0;
                } else {
                    limitPtr[0] = limitPtr[0] + state.bufferPos;
                }
            }
        } else {
            state.bufferPos += readlen;
        }
        return returnval;
    }

    /**
     * Works like readAhead, but it carries a string's option flags across continuation records and
     * returns them, or a negative refill result. Only a read that lands exactly on the limit
     * follows a continuation; a read that crosses it just advances bufferPos.
     */
    private static int readAheadWithFlags(ParseState state, int readlen, int[] limitPtr, int flags) {
        int usedlen = 0;
        if (state.bufferPos + readlen >= state.bufferSize) {
            state.bufferBase += state.bufferPos;
            usedlen = (state.bufferSize - state.bufferPos) - 0;
            for (int j = 0; j < usedlen; j++) {
                state.streamBuffer[0 + j] = state.streamBuffer[state.bufferPos + j];
            }
            int returnval = office.office_read(state.inputStream, state.inputRef, state.bufferBase + usedlen, state.bufferSize - usedlen, state.readerState, state.streamBuffer, 0 + usedlen);
            if (0 > returnval) {
                return returnval;
            }
            limitPtr[0] = limitPtr[0] - state.bufferPos;
            state.bufferPos = 0 + readlen;
        } else if (state.bufferPos + readlen == limitPtr[0]) {
            state.bufferPos = limitPtr[0];
            if (state.bufferPos + 2 >= state.bufferSize) {
                state.bufferBase += state.bufferPos;
                usedlen = (state.bufferSize - state.bufferPos) - 0;
                for (int j2 = 0; j2 < usedlen; j2++) {
                    state.streamBuffer[0 + j2] = state.streamBuffer[state.bufferPos + j2];
                }
                int returnval2 = office.office_read(state.inputStream, state.inputRef, state.bufferBase + usedlen, state.bufferSize - usedlen, state.readerState, state.streamBuffer, 0 + usedlen);
                if (0 > returnval2) {
                    return returnval2;
                }
                limitPtr[0] = limitPtr[0] - state.bufferPos;
                state.bufferPos = limitPtr[0];
            }
            int i = (short)(readShortLE(state.streamBuffer, state.bufferPos) & 65535);
            // Step over the header of a continuation record into its data
            if (60 == i || 2150 == i || 235 == i) {
                state.bufferPos += 2;
                limitPtr[0] = (short)(readShortLE(state.streamBuffer, state.bufferPos) & 32767);
                state.bufferPos += 2;
                // A continuation with id 60 whose first data byte is 0 or 1 starts with an option
                // byte. Bit 0 of that byte replaces bit 0 of flags; when it is 0, bit 0 of the
                // incoming flags is cleared.
                if (60 == i && (0 == state.streamBuffer[state.bufferPos] || 1 == state.streamBuffer[state.bufferPos])) {
                    if ((state.streamBuffer[state.bufferPos] & 1) == 1) {
                        byte b = state.streamBuffer[state.bufferPos];
                        // With bit 0 set in the new byte, one byte is skipped only when the old
                        // flags had bit 0 clear and bit 2 set. flags then takes the whole new
                        // byte.
                        if (0 == (flags & 1) && 0 != (flags & 4)) {
                            state.bufferPos++;
                            limitPtr[0] = limitPtr[0] - 1;
                        }
                        flags = b;
                    } else {
                        flags &= 254;
                    }
                    // After the option byte is handled, one more byte is skipped whenever the byte
                    // after the current position is nonzero.
                    if (0 != state.streamBuffer[state.bufferPos + 1]) {
                        state.bufferPos++;
                        limitPtr[0] = limitPtr[0] - 1;
                    }
                }
                if (2150 == i) {
                    state.bufferPos += 14;
                    limitPtr[0] = limitPtr[0] - 14;
                }
                if (state.bufferPos + limitPtr[0] >= state.bufferSize) {
                    state.bufferBase += state.bufferPos;
                    int usedlen2 = (state.bufferSize - state.bufferPos) - 0;
                    for (int j3 = 0; j3 < usedlen2; j3++) {
                        state.streamBuffer[0 + j3] = state.streamBuffer[state.bufferPos + j3];
                    }
                    int returnval3 = office.office_read(state.inputStream, state.inputRef, state.bufferBase + usedlen2, state.bufferSize - usedlen2, state.readerState, state.streamBuffer, 0 + usedlen2);
                    if (0 > returnval3) {
                        return returnval3;
                    }
                    state.bufferPos = 0;
                } else {
                    limitPtr[0] = limitPtr[0] + state.bufferPos;
                }
            }
        } else {
            state.bufferPos += readlen;
        }
        return flags;
    }

    private static void clearSheetImage(RenderState2 render) {
        if (null != render.dib) {
            render.dib = null;
        }
    }

    private static void clearCellCache(ParseState state) {
        state.cache = null;
    }

    /**
     * Clears name, size and glyphs in the first table.flags entries, so flags serves as the entry
     * count here. A table with null entries is left as it is.
     */
    private static void resetStringTable(FontTable table) {
        int maxsst = table.flags;
        if (null != table.entries) {
            for (int j = 0; j < maxsst; j++) {
                table.entries[j].name = null;
                table.entries[j].size = 0;
                table.entries[j].glyphs = null;
            }
        }
    }

    /**
     * Drops every buffer and table that allocateBuffers built. After this the reader and drawing
     * methods have no streamBuffer or recordBuffer, so allocateBuffers must run again before
     * further use. fontTable must be non-null, because resetStringTable reads its fields.
     */
    private static void releaseBuffers(ParseState state) {
        state.readerState = null;
        state.streamBuffer = null;
        state.scratch = null;
        state.recordBuffer = null;
        resetStringTable(state.fontTable);
        clearSheetImage(state.render);
        if (null != state.fonts) {
            // These loop counts (512 fonts, 2048 rows, 3072 image entries, 1024 columns) match the
            // sizes allocateBuffers gives these arrays.
            for (int j = 0; j < 512; j++) {
                state.fonts[j].name = null;
            }
            state.fonts = null;
        }
        if (null != state.rows) {
            for (int j2 = 0; j2 < 2048; j2++) {
                state.rows[j2].data = null;
            }
            state.rows = null;
        }
        state.cells = null;
        state.charInfos = null;
        if (null != state.imageEntries) {
            for (int j3 = 0; j3 < 3072; j3++) {
                state.imageEntries[j3].data = null;
            }
            state.imageEntries = null;
        }
        if (null != state.columns) {
            for (int j4 = 0; j4 < 1024; j4++) {
                state.columns[j4].label = null;
            }
            state.columns = null;
        }
        state.formats = null;
        // The cache map is emptied here before clearCellCache drops the reference to it.
        if (null != state.cache) {
            state.cache.clear();
        }
        state.strings.clear();
        state.names.clear();
        clearCellCache(state);
        state.lastCell = null;
        state.sheetCount = 0;
        state.tempA = null;
        state.tempB = null;
        state.tempC = null;
        state.lastFont = null;
        state.flagBytes = null;
        state.deferred.clear();
    }

    /**
     * Returns 0 once every table is built, and -1 if an allocation check fails. state.viewer must
     * already be set, because the render resolution is read from it.
     */
    private static int allocateBuffers(ParseState state) {
        int returnval = 0;
        // The stream buffer holds 1 MiB of input at a time, and readAhead refills it in place. The
        // record buffer holds 512 KiB, and writeCellValue reads records from it.
        state.bufferSize = 1048576;
        state.streamBuffer = new byte[state.bufferSize];
        if (null == state.streamBuffer) {
            return -1;
        }
        SnbdUtil.Fmemset(state.streamBuffer, 0, state.bufferSize);
        state.scratch = new byte[1024];
        if (null == state.scratch) {
            return -1;
        }
        SnbdUtil.Fmemset(state.scratch, 0, 1024);
        state.recordBuffer = new byte[524288];
        if (null == state.recordBuffer) {
            return -1;
        }
        SnbdUtil.Fmemset(state.recordBuffer, 0, 524288);
        state.readerState = null;
        state.cache = new HashMap<>();
        state.fontTable = new FontTable();
        state.fontTable.flags = 0;
        state.fontTable.nameLength = 0;
        state.fontTable.entries = null;
        state.fonts = new FontInfo[512];
        if (null == state.fonts) {
            return -1;
        }
        for (int j = 0; j < 512; j++) {
            state.fonts[j] = new FontInfo();
        }
        state.rows = new RowInfo[2048];
        if (null == state.rows) {
            return -1;
        }
        for (int j2 = 0; j2 < 2048; j2++) {
            state.rows[j2] = new RowInfo();
            state.rows[j2].height = 0;
            state.rows[j2].flags = 0;
        }
        state.cells = new Bitmap[4096];
        if (null == state.cells) {
            return -1;
        }
        for (int j3 = 0; j3 < 4096; j3++) {
            state.cells[j3] = new Bitmap();
            // Each cell style gets 16 attribute bytes; writeCellValue reads byte 2 of them.
            state.cells[j3].attributes = new byte[16];
            state.cells[j3].fontIndex = 0;
            state.cells[j3].numFmtId = 0;
        }
        state.charInfos = new CharInfo[3072];
        if (null == state.charInfos) {
            return -1;
        }
        for (int j4 = 0; j4 < 3072; j4++) {
            state.charInfos[j4] = new CharInfo();
            state.charInfos[j4].weight = 0;
            state.charInfos[j4].italic = 0;
            state.charInfos[j4].underline = 0;
        }
        state.imageEntries = new ImageEntry[3072];
        if (null == state.imageEntries) {
            return -1;
        }
        for (int j5 = 0; j5 < 3072; j5++) {
            state.imageEntries[j5] = new ImageEntry();
            state.imageEntries[j5].length = 0;
            state.imageEntries[j5].kind = 0;
        }
        state.cellCount = 0;
        state.columns = new ColumnInfo[1024];
        if (null == state.columns) {
            return -1;
        }
        for (int j6 = 0; j6 < 1024; j6++) {
            state.columns[j6] = new ColumnInfo();
            state.columns[j6].width = 0;
            state.columns[j6].flags = 0;
            state.columns[j6].hidden = 0;
        }
        state.formats = new FormatEntry[256];
        if (null == state.formats) {
            return -1;
        }
        for (int j7 = 0; j7 < 256; j7++) {
            state.formats[j7] = new FormatEntry();
            // Each of the 256 format entries starts with size 256 and every other field 0.
            state.formats[j7].size = 256;
            state.formats[j7].code = 0;
            state.formats[j7].type = 0;
            state.formats[j7].flags = 0;
            state.formats[j7].index = 0;
            state.formats[j7].extra = 0;
        }
        state.strings = new Vector<>();
        state.names = new Vector<>();
        state.palette = new ColorPalette();
        state.measurer = new TextMeasurer();
        state.render = new RenderState2();
        state.render.origin = new Point();
        state.render.startAnchor = new CellStyle2();
        state.render.endAnchor = new CellStyle2();
        state.render.anchorPoint = new Point();
        state.render.offset = new Point2D.Double();
        state.render.shape = new Path2();
        state.render.dashPattern = new int[4];
        state.render.alignment = 0;
        state.render.clipDepth = 0;
        state.render.shadowY = 0;
        state.render.shadowX = 0;
        state.render.altFont = null;
        state.render.cursor = new Point();
        // penY is one sixth of the viewer resolution. Below 72 it is rounded (70 gives 11.67,
        // stored as 12); at 72 or more it is truncated (100 gives 16.67, stored as 16).
        state.render.textY = state.viewer.getOffice_resolution();
        if (72 > state.render.textY) {
            state.render.penY = (int) Math.round(state.render.textY * 0.16666667d);
        } else {
            state.render.penY = (int) (state.render.textY * 0.16666667d);
        }
        state.tempA = null;
        state.tempB = null;
        state.tempC = null;
        state.limit = 0;
        state.lastFont = null;
        state.flagBytes = new byte[256];
        // ready starts false for each new allocation.
        state.ready = false;
        return returnval;
    }
}
