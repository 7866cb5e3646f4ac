/*
 * Parses one block of spreadsheet cell records from the byte buffer in ParseState.data and draws
 * each cell through a cursor kept in ParseState.context (row, col, column offset, position.x,
 * height). processCellRecords walks the block record by record, reading a type code and a length,
 * and hands each known type to a reader that decodes the cell's fields, moves the cursor to that
 * column and row, widens the cell over a matching merged area, sets height and rotation, draws
 * when context.mode is 1 and the row height is positive, then restores the cursor and advances it.
 * The readers share the merge table, the rowFlags marks, sheet.maxRow and the xf table through
 * ParseState, so records must arrive in block order for the cursor moves to line up. Column-width
 * records fill the colWidths map from scaled widths. hasDbCellAt reads straight from the file
 * through office.office_read rather than from the buffer.
 */
package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import com.quanelix.rastermaster.office;
import java.util.HashMap;

/**
 * All helpers shown are private static; parsing state travels in the ParseState argument rather
 * than in fields of this class.
 */
public final class excel
extends FormatFilter
implements DocumentInputInterface {

    /**
     * The n passed in points at the record's length field, which the first n += 2 skips; fields
     * are then read as col, row, xf index and an 8-byte value. The result is advanceRow's return
     * when processing stops early, otherwise drawNumberCell's result, or 0 when nothing is drawn
     * in drawing mode.
     */
    private static int readNumberRecord(ParseState parseState, int n) {
        int n2 = 0;
        n += 2;
        NumberCell numberCell = new NumberCell();
        numberCell.col = excel.readShortLE(parseState.data, n);
        n += 2;
        numberCell.row = excel.readShortLE(parseState.data, n);
        n += 2;
        numberCell.xfIndex = excel.readShortLE(parseState.data, n);
        n += 2;
        numberCell.value = excel.readDoubleLE(parseState.data, n);
        if (parseState.drawing) {
            excel.seekColumn(parseState, numberCell.col);
        } else {
            n2 = excel.advanceRow(parseState, numberCell.col);
        }
        // In drawing mode a cell whose column does not match the cursor after the seek is skipped
        // with the cursor untouched; otherwise a return of 100 from advanceRow ends the cell and
        // is passed back to the caller.
        if (parseState.drawing && numberCell.col != parseState.context.col || 100 == n2) {
            return n2;
        }
        if (parseState.drawing) {
            // Going back uses advanceCells to reach the row; going forward calls advanceCell once
            // per skipped row so each row between is stepped over.
            if (parseState.context.row > numberCell.row) {
                excel.advanceCells(parseState, numberCell.row);
            } else {
                while (parseState.context.row < numberCell.row) {
                    excel.advanceCell(parseState);
                    ++parseState.context.row;
                }
            }
        } else {
            excel.advanceCells(parseState, numberCell.row);
        }
        // A zero row height skips the merge and draw work but the cursor still advances below; n4
        // keeps the column offset so it can be restored after a merged area widens it.
        int n3 = excel.getRowHeight(parseState);
        int n4 = parseState.context.offset;
        int n5 = 0;
        int n6 = 0;
        if (1 == parseState.context.mode && 0 < n3) {
            int n7 = parseState.context.row;
            int n8 = parseState.context.col;
            // look for a merged area that starts at this cell
            while (0 == n5 && n6 < parseState.mergeCount) {
                if (parseState.merges[n6].firstCol == parseState.context.col && parseState.merges[n6].firstRow == parseState.context.row) {
                    n5 = 1;
                    // The continue re-tests the loop condition with n5 now 1, so the loop exits
                    // with n6 still on the matching merge; with no match n6 ends at mergeCount and
                    // n5 stays 0.
                    continue;
                }
                ++n6;
            }
            if (n5 != 0) {
                // Each row up to lastRow adds its height, e.g. a merge over rows 3..5 with heights
                // 20, 15, 15 gives n3 = 50; each extra column adds the starting offset n4 once
                // more.
                while (parseState.context.row < parseState.merges[n6].lastRow) {
                    ++parseState.context.row;
                    n3 += excel.getRowHeight(parseState);
                }
                while (parseState.context.col < parseState.merges[n6].lastCol) {
                    ++parseState.context.col;
                    parseState.context.offset += n4;
                }
            }
            parseState.context.height = n3;
            parseState.context.rotation = excel.getCellRight(parseState);
            n2 = excel.drawNumberCell(parseState, numberCell);
            if (n5 != 0) {
                // The cursor row now equals the merge's lastRow, so that is what drawnRow records.
                parseState.merges[n6].drawnRow = parseState.context.row;
            }
            // Put the cursor back on the cell's own position so the advance below starts there
            // rather than at the merge's far corner.
            parseState.context.row = n7;
            parseState.context.col = n8;
            parseState.context.offset = n4;
        }
        excel.advanceCell(parseState);
        if (parseState.drawing) {
            ++parseState.context.row;
        }
        // maxRow tracks the furthest row the cursor has reached, stored as a short.
        if (parseState.context.row > parseState.sheet.maxRow) {
            parseState.sheet.maxRow = (short)parseState.context.row;
        }
        return n2;
    }

    /**
     * Reads a run of cells in one column: after col and firstRow come 6-byte entries (xf index
     * plus a 4-byte value) drawn by drawRkCell, one per row up to the last row stored at the end.
     * Returns the last draw result or advanceRow's early value.
     */
    private static int readMulBlankRecord(ParseState parseState, int n) {
        int n2 = 0;
        MulBlankCell mulBlankCell = new MulBlankCell();
        short s = excel.readShortLE(parseState.data, n);
        n += 2;
        // the last index is stored at the end of the record
        short s2 = excel.readShortLE(parseState.data, n + s - 2);
        mulBlankCell.col = excel.readShortLE(parseState.data, n);
        n += 2;
        // Masking with 32767 keeps firstRow non-negative.
        mulBlankCell.firstRow = (short)(excel.readShortLE(parseState.data, n) & 32767);
        n += 2;
        if (parseState.drawing) {
            excel.seekColumn(parseState, mulBlankCell.col);
        } else {
            n2 = excel.advanceRow(parseState, mulBlankCell.col);
        }
        if (parseState.drawing && mulBlankCell.col != parseState.context.col || 100 == n2) {
            return n2;
        }
        if (parseState.drawing) {
            // In drawing mode the cursor only moves forward, stopping at firstRow or once past s2;
            // a cursor already beyond firstRow does not move.
            while (parseState.context.row != mulBlankCell.firstRow && parseState.context.row < mulBlankCell.firstRow && parseState.context.row <= s2) {
                excel.advanceCell(parseState);
                ++parseState.context.row;
            }
        } else {
            // Otherwise position.x restarts at 0 and adds the height of every earlier row, e.g.
            // firstRow 3 with heights 20, 20, 15 gives x = 55 with row 3.
            parseState.context.position.x = 0.0;
            parseState.context.row = 0;
            for (int n8 = 0; n8 < mulBlankCell.firstRow; n8++) {
                parseState.context.position.x += (double)excel.getRowHeight(parseState);
                ++parseState.context.row;
            }
            parseState.context.row = mulBlankCell.firstRow;
        }
        int n3 = 0;
        // Each entry is read before the draw checks, so n stays in step with the cursor even for
        // rows that are not drawn.
        while (parseState.context.row <= s2) {
            mulBlankCell.xfIndex = excel.readShortLE(parseState.data, n);
            n += 2;
            mulBlankCell.rkValue = excel.readInt32LE(parseState.data, n);
            n += 4;
            if (1 == parseState.context.mode && 0 < excel.getRowHeight(parseState)) {
                int n4 = excel.getRowHeight(parseState);
                int n5 = parseState.context.offset;
                int n6 = parseState.context.row;
                int n9 = parseState.context.col;
                int n7 = 0;
                // Cleared per entry so a merge found for one row does not carry over to the next.
                n3 = 0;
                if (1 == parseState.context.mode && 0 < n4) {
                    while (0 == n3 && n7 < parseState.mergeCount) {
                        if (parseState.merges[n7].firstCol == parseState.context.col && parseState.merges[n7].firstRow == parseState.context.row) {
                            n3 = 1;
                            continue;
                        }
                        ++n7;
                    }
                    if (n3 != 0) {
                        while (parseState.context.row < parseState.merges[n7].lastRow) {
                            ++parseState.context.row;
                            n4 += excel.getRowHeight(parseState);
                        }
                        while (parseState.context.col < parseState.merges[n7].lastCol) {
                            ++parseState.context.col;
                            parseState.context.offset += n5;
                        }
                    }
                    parseState.context.height = n4;
                    parseState.context.rotation = excel.getCellRight(parseState);
                    // n2 is overwritten on every draw, so only the last drawn entry's result is
                    // returned.
                    n2 = excel.drawRkCell(parseState, mulBlankCell);
                    if (n3 != 0) {
                        parseState.merges[n7].drawnRow = parseState.context.row;
                    }
                    parseState.context.row = n6;
                    parseState.context.col = n9;
                    parseState.context.offset = n5;
                }
            }
            // Every entry moves the cursor one cell and one row whether or not it was drawn.
            excel.advanceCell(parseState);
            ++parseState.context.row;
        }
        return n2;
    }

    /**
     * n2 is the end of the block and bounds the peek at the following record. Col, row and xf are
     * masked to 15 bits and the string index to 31 bits so none is negative. s starts as the
     * cursor row and may later take the last row read from the following record.
     */
    private static int readLabelSstRecord(ParseState parseState, int n, int n2) {
        int n3 = 0;
        short s = (short)parseState.context.row;
        int n4 = 0;
        int n5 = 0;
        int n6 = 0;
        CellRecord cellRecord = new CellRecord();
        short s2 = excel.readShortLE(parseState.data, n);
        n += 2;
        // offset of the following record
        int n7 = n + s2;
        // n7 now points at the next record's type code, so n7 + 4 and n7 + 6 below read that
        // record's first two fields.
        cellRecord.col = (short)(excel.readShortLE(parseState.data, n) & 32767);
        n += 2;
        cellRecord.row = (short)(excel.readShortLE(parseState.data, n) & 32767);
        n += 2;
        cellRecord.xfIndex = (short)(excel.readShortLE(parseState.data, n) & 32767);
        n += 2;
        cellRecord.stringIndex = excel.readInt32LE(parseState.data, n) & 0x7FFFFFFF;
        n += 4;
        excel.seekColumn(parseState, cellRecord.col);
        // The first seek moves to the cell's column; seeking the cursor's column again supplies
        // the value kept in offset.
        parseState.context.offset = excel.seekColumn(parseState, parseState.context.col);
        // Cells in other columns are skipped and 0 is returned.
        if (cellRecord.col == parseState.context.col) {
            if (parseState.context.row > cellRecord.row) {
                excel.advanceCells(parseState, cellRecord.row);
            } else {
                while (parseState.context.row < cellRecord.row) {
                    excel.advanceCell(parseState);
                    ++parseState.context.row;
                }
            }
            int n8 = excel.getRowHeight(parseState);
            int n9 = parseState.context.offset;
            int n10 = parseState.context.row;
            int n11 = parseState.context.col;
            if (1 == parseState.context.mode && 0 < n8) {
                // Unlike the other readers, a merge matches when it covers this row anywhere from
                // firstRow to lastRow, and a positive drawnRow sets n5 so an area already drawn is
                // not drawn again; e.g. a merge over rows 2..4 drawn from row 2 gets drawnRow 4,
                // and a later cell at row 3 finds it and skips the draw.
                if (null != parseState.merges) {
                    while (0 == n4 && n6 < parseState.mergeCount) {
                        if (parseState.merges[n6].firstCol == parseState.context.col && parseState.merges[n6].firstRow <= parseState.context.row && parseState.merges[n6].lastRow >= parseState.context.row) {
                            n4 = 1;
                            if (parseState.merges[n6].drawnRow > 0) {
                                n5 = 1;
                            }
                            continue;
                        }
                        ++n6;
                    }
                }
                if (1 == n4) {
                    while (parseState.context.row < parseState.merges[n6].lastRow) {
                        ++parseState.context.row;
                        n8 += excel.getRowHeight(parseState);
                    }
                    while (parseState.context.col < parseState.merges[n6].lastCol) {
                        ++parseState.context.col;
                        // Each extra column adds the width that seekColumn returns for that
                        // column.
                        parseState.context.offset += excel.seekColumn(parseState, parseState.context.col);
                    }
                } else if (6 == (parseState.xfs[cellRecord.xfIndex].attributes[2] & 7)) {
                    if (190 == excel.readShortLE(parseState.data, n7)) {
                        n7 += 2;
                        short s3 = excel.readShortLE(parseState.data, n7);
                        // After n7 += 2 it points at the next record's length s3, so n7 + s3
                        // addresses the last two bytes of that record's body.
                        s = excel.readShortLE(parseState.data, n7 + s3);
                        while (parseState.context.row < s && n8 < parseState.context.limit.x) {
                            ++parseState.context.row;
                            n8 += excel.getRowHeight(parseState);
                        }
                    }
                } else if (n7 < n2 && 513 != excel.readShortLE(parseState.data, n7) && 190 != excel.readShortLE(parseState.data, n7) && parseState.context.col == excel.readShortLE(parseState.data, n7 + 4) && parseState.context.row + 1 == excel.readShortLE(parseState.data, n7 + 6)) {
                    parseState.context.flag = 1;
                }
                parseState.context.height = n8;
                parseState.context.rotation = excel.getCellRight(parseState);
                // No draw for a merge already drawn, leaving n3 at 0; the text comes from
                // parseState.fonts.items at stringIndex.
                if (0 == n5) {
                    n3 = excel.drawFormattedCell(parseState, cellRecord, parseState.fonts.items[cellRecord.stringIndex]);
                }
                if (1 == n4) {
                    parseState.merges[n6].drawnRow = parseState.context.row;
                }
                // Marks rows from the cell's row through s, e.g. a cell at row 4 extended to row 7
                // marks rows 4..7; when s was never changed it holds the starting cursor row, so
                // only a cell that began at or above that row marks anything.
                if (6 == (parseState.xfs[cellRecord.xfIndex].attributes[2] & 7)) {
                    int n12 = n10;
                    while (n12 <= s) {
                        parseState.rowFlags[n12] = 1;
                        ++n12;
                    }
                }
                parseState.context.row = n10;
                parseState.context.col = n11;
            }
            // offset goes back only after a merge widened it; otherwise it keeps the seekColumn
            // value.
            if (1 == n4) {
                parseState.context.offset = n9;
            }
            excel.advanceCell(parseState);
            if (parseState.drawing) {
                ++parseState.context.row;
            }
            if (parseState.context.row > parseState.sheet.maxRow) {
                parseState.sheet.maxRow = (short)parseState.context.row;
            }
        }
        return n3;
    }

    /**
     * Uses the same field layout as readLabelSstRecord without masking, and always rebuilds
     * position.x from row 0 before advanceRow places the column. The merge and height logic runs
     * whenever the row height is positive, the draw only when mode is 1, and the cursor is not
     * advanced after the cell. Returns advanceRow's result or the draw result.
     */
    private static int readArrayFormulaRecord(ParseState parseState, int n, int n2) {
        short s = (short)parseState.context.row;
        int n4 = 0;
        int n5 = 0;
        CellRecord cellRecord = new CellRecord();
        short s2 = excel.readShortLE(parseState.data, n);
        n += 2;
        int n6 = n + s2;
        cellRecord.col = excel.readShortLE(parseState.data, n);
        n += 2;
        cellRecord.row = excel.readShortLE(parseState.data, n);
        n += 2;
        cellRecord.xfIndex = excel.readShortLE(parseState.data, n);
        n += 2;
        cellRecord.stringIndex = excel.readInt32LE(parseState.data, n);
        n += 4;
        short s3 = cellRecord.row;
        parseState.context.row = 0;
        parseState.context.position.x = 0.0;
        // e.g. a cell on row 2 with row heights 18 and 12 leaves position.x at 30 and the cursor
        // on row 2.
        for (int n11 = 0; n11 < cellRecord.row; n11++) {
            parseState.context.position.x += (double)excel.getRowHeight(parseState);
            ++parseState.context.row;
        }
        n4 = excel.advanceRow(parseState, cellRecord.col);
        int n7 = excel.getRowHeight(parseState);
        // Nothing is done for a zero-height row or when advanceRow returned 100.
        if (0 < n7 && 100 != n4) {
            int n8 = parseState.context.row;
            int n9 = parseState.context.col;
            int n12 = parseState.context.offset;
            int n10 = 0;
            if (null != parseState.merges) {
                n5 = 0;
                while (0 == n10 && n5 < parseState.mergeCount) {
                    if (parseState.merges[n5].firstCol == parseState.context.col && parseState.merges[n5].firstRow == parseState.context.row) {
                        n10 = 1;
                        continue;
                    }
                    ++n5;
                }
            }
            if (1 == n10) {
                while (parseState.context.row < parseState.merges[n5].lastRow) {
                    ++parseState.context.row;
                    n7 += excel.getRowHeight(parseState);
                }
                while (parseState.context.col < parseState.merges[n5].lastCol) {
                    ++parseState.context.col;
                    parseState.context.offset += excel.seekColumn(parseState, parseState.context.col);
                }
            } else if (6 == (parseState.xfs[cellRecord.xfIndex].attributes[2] & 7)) {
                if (190 == excel.readShortLE(parseState.data, n6)) {
                    n6 += 2;
                    // n5 is reused here for the next record's length; in this branch no merge
                    // matched, so its merge index is not needed.
                    n5 = excel.readShortLE(parseState.data, n6);
                    s3 = excel.readShortLE(parseState.data, n6 + n5);
                    while (parseState.context.row < s3 && n7 < parseState.context.limit.x) {
                        ++parseState.context.row;
                        n7 += excel.getRowHeight(parseState);
                    }
                }
            } else if (n6 < n2 && 513 != excel.readShortLE(parseState.data, n6) && 190 != excel.readShortLE(parseState.data, n6) && parseState.context.col == excel.readShortLE(parseState.data, n6 + 4) && parseState.context.row + 1 == excel.readShortLE(parseState.data, n6 + 6)) {
                parseState.context.flag = 1;
            }
            parseState.context.height = n7;
            parseState.context.rotation = excel.getCellRight(parseState);
            if (1 == parseState.context.mode) {
                n4 = excel.drawFormattedCell(parseState, cellRecord, parseState.fonts.items[cellRecord.stringIndex]);
            }
            if (1 == n10) {
                parseState.merges[n5].drawnRow = parseState.context.row;
            }
            if (6 == (parseState.xfs[cellRecord.xfIndex].attributes[2] & 7)) {
                // n5 is reused once more as the row counter for marking rowFlags.
                n5 = n8;
                while (n5 <= s3) {
                    parseState.rowFlags[n5] = 1;
                    ++n5;
                }
            }
            parseState.context.row = n8;
            parseState.context.col = n9;
            if (1 == n10) {
                parseState.context.offset = n12;
            }
        }
        return n4;
    }

    /**
     * Reads a cell whose text is stored inline in the record, then draws it with drawWrappedText.
     * mergedLabel is cleared first so it reflects only this record. s2 starts as the cursor row
     * and may become the last row of a following type-190 record.
     */
    private static int readLabelRecord(ParseState parseState, int n, int n2) {
        int n3 = 0;
        short s2 = (short)parseState.context.row;
        int n4 = 0;
        int n5 = 0;
        int n6 = 0;
        int n7 = 0;
        CellRecord cellRecord = new CellRecord();
        parseState.context.mergedLabel = false;
        short s = excel.readShortLE(parseState.data, n);
        n += 2;
        // n8 is the start of the next record, used to peek at its type.
        int n8 = n + s;
        cellRecord.col = excel.readShortLE(parseState.data, n);
        n += 2;
        cellRecord.row = excel.readShortLE(parseState.data, n);
        n += 2;
        cellRecord.xfIndex = excel.readShortLE(parseState.data, n);
        n += 2;
        if (parseState.drawing) {
            excel.seekColumn(parseState, cellRecord.col);
        } else {
            n3 = excel.advanceRow(parseState, cellRecord.col);
        }
        if (parseState.drawing && cellRecord.col != parseState.context.col || 100 == n3) {
            return n3;
        }
        LabelString labelString = new LabelString();
        // The length is one byte, so at most 255 characters, 510 bytes when doubled, plus the
        // terminator, all within 2048.
        labelString.chars = new char[2048];
        if (parseState.drawing) {
            if (parseState.context.row > cellRecord.row) {
                excel.advanceCells(parseState, cellRecord.row);
            } else {
                while (parseState.context.row < cellRecord.row) {
                    excel.advanceCell(parseState);
                    ++parseState.context.row;
                }
            }
        } else {
            excel.advanceCells(parseState, cellRecord.row);
        }
        int n9 = excel.getRowHeight(parseState);
        if (1 == parseState.context.mode && 0 < n9) {
            int n10 = parseState.context.row;
            int n11 = parseState.context.col;
            int n14 = parseState.context.offset;
            while (0 == n6 && n5 < parseState.mergeCount) {
                if (parseState.merges[n5].firstCol == parseState.context.col && parseState.merges[n5].firstRow == parseState.context.row) {
                    n6 = 1;
                    continue;
                }
                ++n5;
            }
            if (1 == n6) {
                while (parseState.context.row < parseState.merges[n5].lastRow) {
                    ++parseState.context.row;
                    n9 += excel.getRowHeight(parseState);
                }
                while (parseState.context.col < parseState.merges[n5].lastCol) {
                    ++parseState.context.col;
                    parseState.context.offset += excel.seekColumn(parseState, parseState.context.col);
                }
            } else if (190 == excel.readShortLE(parseState.data, n8)) {
                n8 += 2;
                n4 = excel.readShortLE(parseState.data, n8);
                s2 = excel.readShortLE(parseState.data, n8 + n4);
                while (parseState.context.row < s2 && n9 < parseState.context.limit.x) {
                    ++parseState.context.row;
                    n9 += excel.getRowHeight(parseState);
                }
            }
            parseState.context.height = n9;
            parseState.context.rotation = excel.getCellRight(parseState);
            // The string header is read only when the cell is drawn; when skipped its bytes are
            // never touched, which is fine because processCellRecords moves on by the record
            // length.
            labelString.length = (short)(parseState.data[n] & 255);
            ++n;
            // An extra byte is skipped when not drawing and version is above 1280.
            if (!parseState.drawing && parseState.version > 1280) {
                ++n;
            }
            labelString.highByte = (byte)(parseState.data[n] & 1);
            labelString.lines = null;
            labelString.lineCount = 0;
            ++n;
            // two bytes per character when the flag bit is set
            int n12 = 0 == labelString.highByte ? labelString.length : labelString.length * 2;
            int n13 = 0;
            // Each byte is widened to its own char, so a flagged string of length 3 copies six
            // bytes into chars[0..5] and the terminator lands at chars[6].
            while (n13 < n12) {
                labelString.chars[n13] = (char)(parseState.data[n + n13] & 255);
                ++n13;
            }
            labelString.chars[n12] = 0;
            n += n12;
            n3 = excel.drawWrappedText(parseState, cellRecord, labelString);
            if (1 == n6) {
                parseState.merges[n5].drawnRow = parseState.context.row;
                // Flags that this label was drawn across a merged area.
                parseState.context.mergedLabel = true;
            }
            if (6 == (parseState.xfs[cellRecord.xfIndex].attributes[2] & 7)) {
                n12 = n10;
                while (n12 <= s2) {
                    parseState.rowFlags[n12] = 1;
                    ++n12;
                }
            }
            parseState.context.row = n10;
            parseState.context.col = n11;
            if (1 == n6) {
                parseState.context.offset = n14;
            }
        }
        labelString.chars = null;
        labelString = null;
        excel.advanceCell(parseState);
        if (parseState.drawing) {
            ++parseState.context.row;
        }
        if (parseState.context.row > parseState.sheet.maxRow) {
            parseState.sheet.maxRow = (short)parseState.context.row;
        }
        return n3;
    }

    /**
     * Reads col, row and xf, moves to that cell and draws its borders from the xf when the row has
     * height and mode is 1. Returns 0 on every path.
     */
    private static int readBlankRecord(ParseState parseState, int n) {
        int n2 = 0;
        n += 2;
        short s = excel.readShortLE(parseState.data, n);
        n += 2;
        short s2 = excel.readShortLE(parseState.data, n);
        n += 2;
        short s3 = excel.readShortLE(parseState.data, n);
        excel.seekColumn(parseState, s);
        if (s != parseState.context.col) {
            return n2;
        }
        if (parseState.context.row > s2) {
            excel.advanceCells(parseState, s2);
        } else {
            while (parseState.context.row < s2) {
                excel.advanceCell(parseState);
                ++parseState.context.row;
            }
        }
        parseState.context.height = excel.getRowHeight(parseState);
        // offset is refreshed from seekColumn for this cell's column before the borders are drawn.
        parseState.context.offset = excel.seekColumn(parseState, parseState.context.col);
        if (0 < parseState.context.height && 1 == parseState.context.mode) {
            excel.drawCellBorders(parseState, s3);
        }
        excel.advanceCell(parseState);
        if (parseState.drawing) {
            ++parseState.context.row;
        }
        if (parseState.context.row > parseState.sheet.maxRow) {
            parseState.sheet.maxRow = (short)parseState.context.row;
        }
        return n2;
    }

    /**
     * Reads a run of 2-byte xf entries in one column, one per row from the first row s2 to the
     * last row s3, drawing borders for each. Returns 0 on every path.
     */
    private static int readMulRkRecord(ParseState parseState, int n) {
        int n2 = 0;
        // n is at the length field: s is the body length, the row sits at n + 4 after the column,
        // and n + s is the body's last two bytes; e.g. a 12-byte body holds col, row, three xf
        // entries and the last row.
        short s = excel.readShortLE(parseState.data, n);
        short s2 = excel.readShortLE(parseState.data, n + 4);
        short s3 = excel.readShortLE(parseState.data, n + s);
        // n += 2 moves to the body start before the column is read, and the following n += 4 steps
        // past column and row to the first entry.
        short s4 = excel.readShortLE(parseState.data, n += 2);
        n += 4;
        excel.seekColumn(parseState, s4);
        if (s4 != parseState.context.col) {
            return n2;
        }
        if (parseState.context.row > s2) {
            excel.advanceCells(parseState, s2);
        } else {
            while (parseState.context.row < s2) {
                excel.advanceCell(parseState);
                ++parseState.context.row;
            }
        }
        while (parseState.context.row <= s3) {
            short s5 = excel.readShortLE(parseState.data, n);
            n += 2;
            parseState.context.height = excel.getRowHeight(parseState);
            // Borders are drawn only when bit 4 of the entry's attributes[0] is clear.
            if (((parseState.xfs[s5].attributes[0] & 255) & 4) == 0) {
                if (1 == parseState.context.mode && 0 < parseState.context.height) {
                    excel.drawCellBorders(parseState, s5);
                }
            }
            // The position moves by the row height directly, without advanceCell.
            parseState.context.position.x += (double)parseState.context.height;
            ++parseState.context.row;
        }
        return n2;
    }

    // Handles the cell records of one block; returns 1 when a value cell was processed.
    private static int processCellRecords(ParseState parseState, int n, int n2) {
        // n is the offset of the first record's type code and n2 the block length, so n4 marks the
        // block end. A negative result from any reader is returned at once.
        int n3 = 0;
        int n4 = n + n2;
        int n5 = 0;
        int n6 = 0;
        // rowFlags is cleared so marks set by the label readers apply only to this block.
        while (n6 < parseState.rowFlags.length) {
            parseState.rowFlags[n6] = 0;
            ++n6;
        }
        while (n < n4) {
            parseState.context.flag = 0;
            short s = excel.readShortLE(parseState.data, n);
            n += 2;
            // s2 is the body length plus the 2-byte length field; since n already passed the type,
            // n += s2 lands on the next type, e.g. type at 100, length 14 at 102 gives s2 16 and
            // the next type at 118.
            short s2 = (short)((excel.readShortLE(parseState.data, n) & 32767) + 2);
            switch (s) {
                case 6: 
                case 1030: {
                    // processNumberCell gets the end of this record as its bound.
                    n3 = excel.processNumberCell(parseState, n, n + s2);
                    if (0 > n3) {
                        return n3;
                    }
                    n += s2;
                    n5 = 1;
                    break;
                }
                case 126: 
                case 638: {
                    n3 = excel.processFormulaCell(parseState, n);
                    if (0 > n3) {
                        return n3;
                    }
                    n += s2;
                    n5 = 1;
                    break;
                }
                case 188: 
                case 519: 
                case 545: 
                case 1212: {
                    // These types are stepped over with no cursor movement.
                    n += s2;
                    break;
                }
                case 189: {
                    // Unlike the other value readers, maxRow is raised here by the dispatcher.
                    n3 = excel.readMulBlankRecord(parseState, n);
                    if (0 > n3) {
                        return n3;
                    }
                    n += s2;
                    if (parseState.context.row > parseState.sheet.maxRow) {
                        parseState.sheet.maxRow = (short)parseState.context.row;
                    }
                    n5 = 1;
                    break;
                }
                case 190: {
                    n3 = excel.readMulRkRecord(parseState, n);
                    if (0 > n3) {
                        return n3;
                    }
                    n += s2;
                    break;
                }
                case 215: {
                    // Types 215 and 520 end the block by jumping n to its end.
                    n = n4;
                    break;
                }
                case 253: {
                    n3 = excel.readLabelSstRecord(parseState, n, n4);
                    if (0 > n3) {
                        return n3;
                    }
                    n += s2;
                    n5 = 1;
                    break;
                }
                case 513: {
                    n3 = excel.readBlankRecord(parseState, n);
                    if (0 > n3) {
                        return n3;
                    }
                    n += s2;
                    break;
                }
                case 515: {
                    n3 = excel.readNumberRecord(parseState, n);
                    if (0 > n3) {
                        return n3;
                    }
                    n += s2;
                    n5 = 1;
                    break;
                }
                case 516: {
                    n3 = excel.readLabelRecord(parseState, n, n4);
                    if (0 > n3) {
                        return n3;
                    }
                    n += s2;
                    n5 = 1;
                    break;
                }
                case 520: {
                    n = n4;
                    break;
                }
                default: {
                    // Unknown types still use up one cell and one row of the cursor and may raise
                    // maxRow.
                    n += s2;
                    excel.advanceCell(parseState);
                    ++parseState.context.row;
                    if (parseState.context.row > parseState.sheet.maxRow) {
                        parseState.sheet.maxRow = (short)parseState.context.row;
                    }
                }
            }
        }
        if (1 == n5) {
            // lastCol remembers the column of the block's value cells.
            parseState.context.lastCol = parseState.context.col;
        }
        return n5;
    }

    /**
     * Fills columnInfoArray[0], a one-element array used as an out parameter, from a record whose
     * length field sits at n, and returns whether bit 16 of the flags byte is set. Also leaves the
     * scaled width in context.offset.
     */
    private static boolean readColumnInfo(ParseState parseState, int n, ColumnInfo[] columnInfoArray) {
        boolean bl = false;
        boolean bl2 = false;
        n += 2;
        columnInfoArray[0].firstCol = (short)(excel.readShortLE(parseState.data, n) & 32767);
        n += 2;
        columnInfoArray[0].lastCol = (short)(excel.readShortLE(parseState.data, n) & 32767);
        n += 2;
        columnInfoArray[0].rawWidth = (short)(excel.readShortLE(parseState.data, n) & 32767);
        n += 2;
        short s = (short)(excel.readShortLE(parseState.data, n) & 32767);
        if (72 > parseState.context.scale) {
            // The raw width s is scaled by context.scale / 1440, rounded when scale is under 72
            // and truncated otherwise, e.g. s = 1000 gives 42 at scale 60 (41.67 rounded) but 66
            // at scale 96 (66.67 cut).
            columnInfoArray[0].width = (short)((int)Math.round((double)s * parseState.context.scale / 1440.0));
        } else {
            columnInfoArray[0].width = (short)((int)((double)s * parseState.context.scale / 1440.0));
        }
        parseState.context.offset = columnInfoArray[0].width;
        n += 2;
        // Two and then four bytes are skipped to reach the flags byte.
        n += 4;
        bl = 0 != ((byte)(parseState.data[n] & 255) & 16);
        // Bit 32 of the flags byte marks the column hidden.
        columnInfoArray[0].hidden = 32 == ((byte)(parseState.data[n] & 255) & 32) ? (short)1 : (short)0;
        bl2 = 0 != ((byte)(parseState.data[n] & 255) & 128);
        ++n;
        ++n;
        // When bit 128 is set, a 12-bit xf index two bytes on also hides the column if that xf is
        // hidden; an index at or above xfCount is ignored.
        if (bl2) {
            short s2 = (short)(excel.readShortLE(parseState.data, n) & 4095);
            if (s2 < parseState.xfCount && parseState.xfs[s2].hidden) {
                columnInfoArray[0].hidden = 1;
            }
        }
        ++n;
        ++n;
        return bl;
    }

    /**
     * Records one column-width record into colWidths, keyed by column number with the scaled
     * width, creating the map on first use. rowFlags is cleared as well. Returns 0 on every path.
     */
    private static int readColumnWidth(ParseState parseState, int n) {
        int n2 = 0;
        int n3 = 0;
        while (n3 < parseState.rowFlags.length) {
            parseState.rowFlags[n3] = 0;
            ++n3;
        }
        if (null == parseState.colWidths) {
            parseState.colWidths = new HashMap<>();
        }
        // The value read here is discarded, as is readColumnInfo's return.
        excel.readShortLE(parseState.data, n);
        ColumnInfo columnInfo = new ColumnInfo();
        ColumnInfo[] columnInfoArray = new ColumnInfo[1];
        columnInfoArray[0] = columnInfo;
        excel.readColumnInfo(parseState, n, columnInfoArray);
        // Widths under 10 become scale / 6 rounded, e.g. scale 96 gives 16.
        if (10 > columnInfo.width) {
            columnInfo.width = (short)((int)Math.round(parseState.context.scale * 0.16666667));
        }
        // Hidden columns add no entry and leave any earlier entry in place; a later record for the
        // same columns overwrites their widths.
        if (0 == columnInfo.hidden) {
            for (int n4 = columnInfo.firstCol; n4 <= columnInfo.lastCol; n4++) {
                parseState.colWidths.put(n4, (int)columnInfo.width);
            }
        }
        return n2;
    }

    // Reads the offset stored in the record at the given position and checks whether record type 215 lies there.
    private static boolean hasDbCellAt(ParseState parseState, int n) {
        boolean bl = false;
        int n2 = 0;
        int n3 = 0;
        int n4 = 0;
        byte[] byArray = new byte[1024];
        // n is a file offset; 1024 bytes are read there and the offset to follow is the int32 at
        // 18 for version 1536, at 14 otherwise.
        office.office_read(parseState.file, parseState.fileId, n, 1024, parseState.ioContext, byArray, 0);
        n3 += 2;
        n3 += 4;
        int n5;
        if (parseState.version == 1536) {
            n5 = 18;
        } else {
            n5 = 14;
        }
        int n6 = excel.readInt32LE(byArray, n5);
        // The same buffer is refilled from that offset, so the check below looks only at its first
        // two bytes; anything other than 215 returns false.
        office.office_read(parseState.file, parseState.fileId, n6, 1024, parseState.ioContext, byArray, 0);
        if (215 == excel.readShortLE(byArray, 0)) {
            bl = true;
        }
        return bl;
    }
}
