package com.quanelix.office;
import Snow.DocumentInputInterface;
import com.quanelix.rastermaster.SnowDoc;
import com.quanelix.rastermaster.office;

public class doc extends SnowDoc implements DocumentInputInterface {
    private static int docl = 40;

    static int layoutRuns(ReaderState ctx, int startChar, int endChar, int page, int leadingCount, FileHeader fh, ObjectTable objectTable, RenderContext2 ctx2) {
        int lineIndex = 0;
        int runLength = 0;
        int charIndex = 0;
        int runOffset = 0;
        int keptBytes = 0;
        int fillersAdded = 0;
        int delayedCount = 0;
        int cellIndex = 0;
        int delayedBytes = 0;
        int result = 0;
        int rowIndex = 0;
        int columnIndex = 0;
        int needsLayout = 0;
        int sectionIndex = 0;
        Object lineData = null;
        Object runData = null;
        int cellMarkByte = 7;
        int partialSection = 0;
        Drawing[] delayed = new Drawing[4096];
        new ParagraphState();
        RenderState2 savedPosition = new RenderState2();
        int cellMarkChar = 7;
        int returnchar = 13;
        int returnbyte = 13;
        byte previousDirection = 0;
        int tableWidth = 0;
        int pageNumber = 0;
        int[] savedTops = new int[64];
        int[] savedTextTops = new int[64];
        int[] savedBottoms = new int[64];
        int delayCount = 0;
        Object cache = null;
        try {
            byte[] buffer = new byte[524288];
            if (null == buffer) {
                return -1;
            }
            savedPosition.x = 0.0;
            savedPosition.y = 0.0;
            syncStyleFacet(ctx, ctx2);
            int filePos = startChar + ctx.textOffset;
            office.office_read(ctx.fileHandle, ctx.streamHandle, filePos, 524288, ctx.readFlags, buffer, 0);
            byte[] runBuffer = buffer;
            ctx2.fontSize = startChar;
            try {
                objectTable.pieces[0].start = ctx.lineStarts[0];
                objectTable.sections[0].start = ctx.lineStarts[0];
            } catch (ArrayIndexOutOfBoundsException ignored) {}
            int restoreY = 0;
            int section = 0;
            if (0 < objectTable.sectionCount) {
                for (; objectTable.sections[section].end <= startChar; section++) {}
                try {
                    if (objectTable.sections[section].start != startChar) {
                        partialSection = 1;
                    } else {
                        partialSection = 0;
                    }
                } catch (ArrayIndexOutOfBoundsException ignored) {}
            }
            ctx2.verticalAlign = (short) (int) (ctx2.resolution / 3.0);
            int charPos = startChar;
            int bufPos = 0;
            for (; section < objectTable.sectionCount && charPos < endChar; section++) {
                ctx2.savedTopBorder = ctx2.topBorder.copy();
                ctx2.currentRowHeightEm = 0;
                ctx2.startOfLine = 0 == partialSection;
                if (null != ctx2.paragraphState.rows) {
                    ctx2.paragraphState.rows = null;
                }
                try {
                    if (section > 0 && (runBuffer[runOffset] != 7 || runLength > 1)) {
                        previousDirection = ctx2.paragraphState.layoutDirection;
                    }
                } catch (ArrayIndexOutOfBoundsException ignored) {}
                int sectionLength = objectTable.sections[section].end - charPos;
                int remaining = endChar - charPos;
                if (sectionLength > remaining) {
                    sectionLength = remaining;
                }
                if (sectionLength > 524288) {
                    filePos = filePos + (sectionLength + bufPos - keptBytes) + ctx.textOffset;
                    runLength = sectionLength;
                    bufPos = 0;
                    keptBytes = 0;
                    office.office_read(ctx.fileHandle, ctx.streamHandle, filePos, 524288, ctx.readFlags, buffer, 0);
                    section++;
                } else {
                    if (sectionLength + bufPos >= 524287) {
                        // refill the buffer, keeping the bytes of the delayed table cells at its start
                        if (0 < delayedCount) {
                            delayedBytes = delayed[delayedCount - 1].charPos + delayed[delayedCount - 1].length - delayed[0].charPos;
                        }
                        filePos = filePos + (524288 - keptBytes) + ctx.textOffset;
                        int keepFrom = bufPos - delayedBytes;
                        keptBytes = 524288 - keepFrom;
                        System.arraycopy(buffer, keepFrom, buffer, 0, keptBytes);
                        office.office_read(ctx.fileHandle, ctx.streamHandle, filePos, 524288 - keptBytes, ctx.readFlags, buffer, keptBytes);
                        bufPos = 0;
                        if (0 < delayedCount) {
                            for (int n = 0; n < delayedCount; n++) {
                                delayed[n].dataOffset = buffer[bufPos];
                                bufPos += delayed[n].length;
                            }
                        }
                    }
                    runBuffer = buffer;
                    runOffset = bufPos;
                    if (!ctx2.hasStroke && !ctx2.hasShadow && !ctx2.hasFill) {
                        result = layoutLetters(ctx, toVisualOffset(ctx, charPos) - toVisualOffset(ctx, objectTable.pieces[0].start), objectTable, ctx2);
                    } else {
                        ctx2.footerLayout.textArea = ctx2.marginState.copy();
                    }
                    ctx2.currentSection = section;
                    applyShapeById(ctx, objectTable.sections[section], ctx2);
                    runLength = objectTable.sections[section].end - charPos;
                    if (runLength + charPos >= endChar) {
                        ctx2.lastSection = 1;
                    } else {
                        ctx2.lastSection = 0;
                    }
                    int firstPiece = findSectionRange(ctx2, objectTable, charPos, sectionLength);
                    byte[] cellBuffer = runBuffer;
                    int cellOffset = runOffset;
                    int cellsDone = 0;
                    int cellChar = charPos;
                    ctx2.paragraphState.rows = new Attributes[ctx2.paragraphState.columnCount];
                    if (null == ctx2.paragraphState.rows) {
                        return -1;
                    }

                    byte pattern = (byte) TextLayout.checkPattern(runOffset, runLength, word_is_unicode(ctx, ctx2.fontSize));

                    if (ctx2.underlineFlag && 0 == pattern) {
                        if (runBuffer[runOffset] != 14) {
                            if (ctx2.fontFace == 0) {
                                if (isSamePosition(ctx2.paragraphState, ctx2.previousParagraph) && ctx2.paragraphState.firstLine[0] == ctx2.previousParagraph.firstLine[0]) {
                                    ctx2.continuedParagraph = 1;
                                }
                            } else {
                                ctx2.continuedParagraph = 0;
                            }

                            ctx2.previousParagraph = ctx2.paragraphState.copy();

                            if (false == ctx2.paragraphState.bold && false == ctx2.topBorder.active) {
                                TextLayout.flushPending(ctx, ctx2);
                            }
                        }
                    }

                    int piece = firstPiece;
                    for (int column = 0; column < ctx2.paragraphState.columnCount; column++) {
                        ctx2.paragraphState.columnIndex = column;
                        ctx2.paragraphState.rows[column] = ctx2.cellState.copy();
                        if (null != objectTable.pieces[piece].properties) {
                            byte propLength = objectTable.pieces[piece].properties[0];
                            if (propLength > 0) {
                                short oldStyle = ctx2.paragraphState.rows[ctx2.paragraphState.columnIndex].styleIndex;
                                parseRecords(ctx2, objectTable.pieces[piece].properties, 1, ctx2.paragraphState.rows[ctx2.paragraphState.columnIndex], propLength + 1, (byte) 0, 0);
                                if (ctx2.paragraphState.rows[ctx2.paragraphState.columnIndex].styleIndex != oldStyle) {
                                    short newStyle = ctx2.paragraphState.rows[ctx2.paragraphState.columnIndex].styleIndex;
                                    applyShapeById(ctx, ctx2.paragraphState.rows[ctx2.paragraphState.columnIndex], ctx2);

                                    parseRecords(ctx2, objectTable.pieces[piece].properties, 1, ctx2.paragraphState.rows[ctx2.paragraphState.columnIndex], propLength + 1, (byte) 0, 0);
                                }
                            }
                        }

                        if (objectTable.sections[section].end < endChar) {
                            if (objectTable.sections[section].end < objectTable.pieces[piece].end) {
                                ctx2.paragraphState.rows[column].length = objectTable.sections[section].end - cellChar;
                            } else {
                                ctx2.paragraphState.rows[column].length = objectTable.pieces[piece].end - cellChar;
                            }
                        } else if (endChar < objectTable.pieces[piece].end) {
                            ctx2.paragraphState.rows[column].length = endChar - cellChar;
                        } else {
                            ctx2.paragraphState.rows[column].length = objectTable.pieces[piece].end - cellChar;
                        }

                        ctx2.paragraphState.rows[column].data = cellBuffer;
                        ctx2.paragraphState.rows[column].offset = cellOffset;
                        cellOffset += ctx2.paragraphState.rows[column].length;
                        cellChar += ctx2.paragraphState.rows[column].length;
                        piece++;
                    }

                    if (ctx2.paragraphState.bold) {
                        if (0 != ctx2.paragraphState.layoutDirection && runBuffer[runOffset] != 12 && !ctx2.underlineFlag) {
                            if (0 != ctx2.paragraphState.verticalPosition) {
                                TextLayout.pushContext(ctx, ctx2, ctx2.fontSize, false);
                                ctx2.shadow.x = ctx2.padding.x;
                                ctx2.shadow.y = ctx2.padding.y;
                                ctx2.rotation = 0.0;
                            } else if (0 == previousDirection && runBuffer[runOffset] != 7) {
                                ctx2.ligature = section;
                                ctx2.orphanControl = ctx2.fontSize;
                                ctx2.widowControl = (int) ctx2.padding.y;
                            }
                        } else if (ctx2.paragraphState.layoutDirection == 0) {
                            if (runBuffer[runOffset] != 7) {
                                ctx2.ligature = 0;
                                ctx2.orphanControl = 0;
                                ctx2.widowControl = 0;
                            }
                        }

                        if (false == ctx2.hasStroke && false == ctx2.hasShadow && false == ctx2.hasFill) {
                            if (ctx2.scaleX < ctx2.footerLayout.textArea.top) {
                                ctx2.scaleX = ctx2.footerLayout.textArea.top;
                            } else {
                                ctx2.footerLayout.textArea.top = (int) ctx2.scaleX;
                            }

                            if (ctx2.scaleY < ctx2.footerLayout.textArea.bottom) {
                                ctx2.scaleY = ctx2.footerLayout.textArea.bottom;
                            } else {
                                ctx2.footerLayout.textArea.bottom = (int) ctx2.scaleY;
                            }
                        }

                        if (ctx2.paragraphState.fontSize >= 0) {
                            if (0 == delayedCount) {
                                TextLayout.swapColor(ctx2, 0);
                                if (0 == fillersAdded) {
                                    fillersAdded = 1;
                                    for (int n = 0; n < leadingCount; n++) {
                                        int unicode = word_is_unicode(ctx, ctx2.fontSize);
                                        Drawing entry = new Drawing();
                                        delayed[delayedCount] = entry;
                                        entry.data = new byte[2];
                                        entry.charPos = 0;
                                        entry.length = 1;
                                        entry.position.x = (int) ctx2.padding.x;
                                        entry.position.y = (int) ctx2.padding.y;
                                        entry.section = section;
                                        if (unicode == 0) {
                                            entry.data[0] = (byte) cellMarkByte;
                                            entry.data[1] = 0;
                                        } else {
                                            entry.data[0] = (byte) cellMarkChar;
                                        }
                                        entry.dataOffset = 0;
                                        delayed[delayedCount].inserted = 1;
                                        applyCharFlags(entry.attributes, (byte) 7);
                                        entry.attributes.length = 1;
                                        entry.attributes.data = new byte[1];
                                        if (unicode == 0) {
                                            entry.data[0] = (byte) cellMarkByte;
                                            entry.data[1] = 0;
                                        } else {
                                            entry.data[0] = (byte) cellMarkChar;
                                        }
                                        entry.attributes.offset = 0;
                                        copyState(entry.table, ctx2.paragraphState);
                                        entry.table.rows = new Attributes[1];
                                        entry.table.rows[0] = new Attributes();
                                        entry.table.rows[0].length = 1;
                                        entry.table.rows[0].data = new byte[1];
                                        entry.table.rows[0].data[0] = (byte) cellMarkByte;
                                        entry.table.rows[0].offset = 0;
                                        delayedCount++;
                                    }
                                }

                                ctx2.shading.vMerge = ctx2.paragraphState.vMerge;
                            }

                            int entryChar = ctx2.fontSize;
                            int entryOffset = runOffset;
                            byte[] entryBuffer = runBuffer;
                            for (int column = 0; column < ctx2.paragraphState.columnCount; column++) {
                                Drawing entry = new Drawing();
                                delayed[delayedCount] = entry;
                                entry.charPos = entryChar;
                                entry.position.x = (int) ctx2.padding.x;
                                entry.position.y = (int) ctx2.padding.y;
                                entry.section = section;
                                entry.data = entryBuffer;
                                entry.dataOffset = entryOffset;
                                entry.length = ctx2.paragraphState.rows[column].length;
                                delayed[delayedCount].inserted = 0;
                                entry.table = ctx2.paragraphState.copy();
                                entry.table.x = 0.0;
                                entry.table.y = 0.0;
                                entry.attributes = ctx2.paragraphState.rows[column].copy();
                                if (false == entry.attributes.hidden) {
                                    needsLayout = 1;
                                }
                                delayedCount++;
                                entryChar += ctx2.paragraphState.rows[column].length;
                                entryOffset += ctx2.paragraphState.rows[column].length;
                            }

                            if (ctx2.paragraphState.rowEnd && 0 < delayedCount) {
                                // the table row is complete: lay out its delayed cells
                                ctx2.shading.lastRow = 0;
                                applyResolution(ctx2.paragraphState, ctx2.resolution);
                                int nextSection = section + 1;
                                applyShapeById(ctx, objectTable.sections[nextSection], ctx2);

                                if (false == ctx2.paragraphState.bold || nextSection == objectTable.sectionCount - 1) {
                                    ctx2.shading.lastRow = 1;
                                }

                                int savedLevel = ctx2.paragraphState.fontSize;

                                if (null != delayed[delayedCount]) {
                                    copyState(ctx2.paragraphState, delayed[delayedCount].table);
                                }

                                applySectionStyle(ctx, ctx2, objectTable.sections[section].styleOffset, ctx2.shading, 1);
                                if (ctx2.shading.tableId != ctx2.pageShading.tableId) {
                                    ctx2.shading.rowIndex = 0;
                                }

                                if (ctx2.shading.rowIndex == 0 && ctx2.shading.tableId != 0 && (ctx2.shading.spanA != 0 || ctx2.shading.spanB != 0) ||
                                        ctx2.hasStroke && ctx2.shading.vMerge == 2) {
                                    restoreY = 1;
                                    savedPosition.x = ctx2.padding.x;
                                    savedPosition.y = ctx2.padding.y;
                                } else {
                                    restoreY = 0;
                                }

                                ctx2.paragraphState.fontSize = savedLevel;
                                ctx2.topBorder = ctx2.shading.frameSpec.copy();
                                finishRun(ctx, ctx2);

                                if (ctx2.shading.rowIndex == 0) {
                                    if (ctx2.pageShading.bounds.bottom != 0 && ctx2.pageShading.bounds.bottom - ctx2.pageShading.bounds.top > 0 && 0 != measureRunWidth(ctx2)) {
                                        ctx2.padding.y = ctx2.pageShading.bounds.bottom;
                                    }

                                    ctx2.shading.rowTop = (int) ctx2.padding.y;
                                    for (int cell = 0; cell < 64; cell++) {
                                        ctx2.shading.cellTops[cell] = (int) ctx2.padding.y;
                                        ctx2.shading.cellTextTops[cell] = (int) ctx2.padding.y;
                                        ctx2.shading.cellBottoms[cell] = (int) ctx2.padding.y;
                                    }
                                } else {
                                    ctx2.shading.mergedCells = 0;
                                    for (int cell = 0; cell < ctx2.shading.cellCount; cell++) {
                                        if ((ctx2.shading.cellInfo[cell].flags & 0x20) != 0 && (ctx2.shading.cellInfo[cell].flags & 0x40) == 0) {
                                            ctx2.shading.mergedCells = 1;
                                        } else {
                                            int firstCell = ctx2.pageShading.cellCount;
                                            int lastCell = ctx2.pageShading.cellCount;

                                            for (int other = 0; other < ctx2.pageShading.cellCount; other++) {
                                                if (ctx2.shading.cellEdges[cell] < ctx2.pageShading.cellEdges[other + 1] && ctx2.shading.cellEdges[cell] >= ctx2.pageShading.cellEdges[other] && other < firstCell) {
                                                    firstCell = other;
                                                }

                                                if (ctx2.shading.cellEdges[cell + 1] <= ctx2.pageShading.cellEdges[other + 1] && ctx2.shading.cellEdges[cell + 1] > ctx2.pageShading.cellEdges[other] && other < lastCell) {
                                                    lastCell = other;
                                                }
                                            }

                                            for (int other = firstCell; other <= lastCell; other++) {
                                                if ((int) ctx2.padding.y < ctx2.shading.cellBottoms[cell]) {
                                                    ctx2.padding.y = ctx2.shading.cellBottoms[cell];
                                                }

                                                if (ctx2.pageShading.extraHeight < ctx2.pageShading.cellBottoms[other] - ctx2.pageShading.cellTops[other] && ((ctx2.pageShading.cellInfo[other].flags & 0x20) == 0 || (ctx2.shading.cellInfo[other].flags & 0x20) == 0)) {
                                                    ctx2.pageShading.extraHeight = ctx2.pageShading.cellBottoms[other] - ctx2.pageShading.cellTops[other];
                                                    ctx2.pageShading.heightChanged = 1;
                                                }
                                            }

                                            ctx2.shading.cellTextTops[cell] = ctx2.pageShading.cellTops[firstCell] + ctx2.pageShading.extraHeight;
                                            ctx2.shading.cellTops[cell] = ctx2.pageShading.cellTops[firstCell] + ctx2.pageShading.extraHeight;
                                            ctx2.shading.cellBottoms[cell] = ctx2.pageShading.cellBottoms[firstCell];
                                        }
                                    }

                                    if (ctx2.shading.mergedCells == 0) {
                                        for (int cell = 0; cell < ctx2.pageShading.cellCount; cell++) {
                                            if (ctx2.pageShading.extraHeight < ctx2.shading.rowTop - ctx2.pageShading.cellTops[cell]) {
                                                ctx2.pageShading.extraHeight = ctx2.shading.rowTop - ctx2.pageShading.cellTops[cell];
                                            }

                                            ctx2.pageShading.heightChanged = 1;
                                        }

                                        for (int cell = 0; cell < ctx2.shading.cellCount; cell++) {
                                            ctx2.shading.cellTops[cell] = ctx2.shading.rowTop;
                                            ctx2.shading.cellTextTops[cell] = ctx2.shading.rowTop;
                                            ctx2.shading.cellBottoms[cell] = ctx2.shading.rowTop;
                                        }

                                        ctx2.padding.y = ctx2.shading.cellBottoms[0];
                                    } else {
                                        for (int cell = 0; cell < ctx2.shading.cellCount; cell++) {
                                            for (int other = 0; other < ctx2.pageShading.cellCount; other++) {
                                                if (ctx2.shading.cellEdges[cell] >= ctx2.pageShading.cellEdges[other] && ctx2.shading.cellEdges[cell + 1] <= ctx2.pageShading.cellEdges[other + 1]) {
                                                    if (ctx2.shading.cellBottoms[cell] < ctx2.pageShading.cellBottoms[other]) {
                                                        ctx2.shading.cellBottoms[cell] = ctx2.pageShading.cellBottoms[other];
                                                    }

                                                    ctx2.shading.cellTextTops[cell] = ctx2.pageShading.cellTops[other] + ctx2.pageShading.extraHeight;
                                                    ctx2.shading.cellTops[cell] = ctx2.pageShading.cellTops[other] + ctx2.pageShading.extraHeight;
                                                    break;
                                                }
                                            }
                                        }

                                        ctx2.padding.y = ctx2.shading.cellTops[0];
                                    }
                                }

                                int lineBefore = ctx2.charHeight;

                                if (ctx2.shading.rowIndex == 0) {
                                    ctx2.shading.bounds.left = ctx2.shading.cellEdges[0];
                                    ctx2.shading.bounds.top = (int) ctx2.padding.y;
                                }

                                if (needsLayout != 0) {
                                    int savedY = (int) ctx2.padding.y;
                                    int savedRowTop = ctx2.shading.rowTop;

                                    for (int cell = 0; cell < ctx2.shading.cellCount; cell++) {
                                        savedTops[cell] = ctx2.shading.cellTops[cell];
                                        savedTextTops[cell] = ctx2.shading.cellTextTops[cell];
                                        savedBottoms[cell] = ctx2.shading.cellBottoms[cell];
                                    }

                                    ctx2.hyphenHeight = 1;
                                    DecodeState savedPageShading = ctx2.pageShading.copy();

                                    result = TextLayout.layoutText(ctx, ctx.fileHandle, ctx2, page, objectTable, fh, delayed, delayedCount, false);

                                    if (ctx2.underlineFlag) {
                                        ctx2.padding.y = savedY;
                                        ctx2.shading.rowTop = savedRowTop;
                                        for (int cell = 0; cell < ctx2.shading.cellCount; cell++) {
                                            ctx2.shading.cellTops[cell] = savedTops[cell];
                                            ctx2.shading.cellTextTops[cell] = savedTextTops[cell];
                                            ctx2.shading.cellBottoms[cell] = savedBottoms[cell];
                                        }

                                        ctx2.pageShading = savedPageShading.copy();
                                        result = TextLayout.layoutText(ctx, ctx.fileHandle, ctx2, page, objectTable, fh, delayed, delayedCount, true);
                                    }

                                    if (ctx2.shading.lastRow == 1) {
                                        ctx2.shading.bounds.right = ctx2.shading.cellEdges[ctx2.shading.cellCount];
                                        ctx2.shading.bounds.bottom = (int) ctx2.padding.y;
                                        ctx2.shading.lastLine = ctx2.charWidth;
                                    }
                                    ctx2.pageShading = ctx2.shading.copy();
                                    if (ctx2.topBorder.active) {
                                        ctx2.topBorder.end.x = ctx2.footerLayout.textArea.left;
                                        ctx2.topBorder.end.y = (int) ctx2.padding.y;
                                        ctx2.padding.x = ctx2.topBorder.origin.x;
                                        ctx2.padding.y = ctx2.topBorder.origin.y;
                                        ctx2.leftMargin = ctx2.footerLayout.textArea.copy();
                                        ctx2.footerLayout.textArea = ctx2.topBorder.area.copy();

                                        if (ctx2.topBorder.size.y == 0 && ctx2.frameIndex >= 0 && ctx2.frameIndex < 32) {
                                            ctx2.frameSizes[ctx2.frameIndex].height = (int) ctx2.topBorder.end.y - ctx2.footerLayout.textArea.top;
                                            ctx2.leftMargin.bottom = ctx2.footerLayout.pageSize.height - (int) ctx2.topBorder.end.y;
                                        }

                                        if (ctx2.topBorder.size.x == 0 && ctx2.frameIndex >= 0 && ctx2.frameIndex < 32) {
                                            ctx2.frameSizes[ctx2.frameIndex].width = ctx2.shading.cellEdges[ctx2.shading.cellCount] - ctx2.shading.cellEdges[0];
                                            ctx2.leftMargin.right = ctx2.footerLayout.pageSize.width - ctx2.shading.cellEdges[ctx2.shading.cellCount];
                                        }
                                    }
                                }

                                ctx2.previousSection = ctx2.currentSection;
                                needsLayout = 0;
                                delayedCount = 0;
                                delayedBytes = 0;

                                ctx2.shading.rowIndex++;

                                resetMargins(ctx2.margins);
                                TextLayout.swapColor(ctx2, 1);

                                if (lineBefore != ctx2.charHeight) {
                                    restoreY = 0;
                                }

                                if (ctx2.shading.lastRow == 1) {
                                    ctx2.shading.rowIndex = 0;
                                }
                            } else {
                                ctx2.topBorder.active = ctx2.paragraphState.frame.active;
                                ctx2.topBorder.horizontal = ctx2.paragraphState.frame.horizontal.copy();
                                ctx2.topBorder.vertical = ctx2.paragraphState.frame.vertical.copy();
                                ctx2.topBorder.size = ctx2.paragraphState.frame.size.copy();
                                ctx2.topBorder.wrapMode = ctx2.paragraphState.vMerge;

                                if (!ctx2.topBorder.active) {
                                    ctx2.topBorder = new GraphicsState();
                                }

                                ctx2.shading.frameSpec = (GraphicsState) ctx2.topBorder.clone();
                            }
                        }
                    } else {
                        ctx2.shading.rowIndex = 0;
                        ctx2.shading.rowTop = (int) ctx2.padding.y;
                        if (false == ctx2.hasStroke && false == ctx2.hasShadow && false == ctx2.hasFill) {
                            if (ctx2.scaleX < ctx2.footerLayout.textArea.top) {
                                ctx2.scaleX = ctx2.footerLayout.textArea.top;
                            } else {
                                ctx2.footerLayout.textArea.top = (int) ctx2.scaleX;
                            }
                        }

                        if (restoreY != 0) {
                            restoreY = 0;
                            ctx2.padding.y = savedPosition.y;
                        }

                        if (0 != ctx2.paragraphState.styleId && !ctx2.paragraphState.frame.active) {
                            if (12 == runBuffer[runOffset]) {
                                int[] fitResult = new int[1];
                                boolean lineWasFilled;

                                if (false == (lineWasFilled = TextLayout.measureLineFit(ctx, ctx2.fontSize, fitResult))) {
                                    int unicode = word_is_unicode(ctx, ctx2.fontSize);

                                    if (false == ctx2.underlineFlag) {
                                        ctx.lineValues[ctx2.charWidth] = ctx2.runWidth;
                                        ctx2.charHeight++;
                                        if (1 == unicode) {
                                            ctx.lineStarts[ctx2.charHeight] = ctx2.fontSize + 2;
                                        } else {
                                            ctx.lineStarts[ctx2.charHeight] = ctx2.fontSize + 1;
                                        }

                                        ctx.lineStarts[ctx2.charHeight] = ctx2.fontSize;
                                        TextLayout.resetState(ctx, ctx2);
                                        ctx2.footerLayout.currentColumn = 1;
                                        ctx2.columnLeft = 0.0;
                                        ctx2.columnTop = 0.0;
                                        runBuffer[runOffset] = 0;
                                        if (!ctx2.underlineFlag) {
                                            computeRowLayout(ctx, ctx2);
                                        }
                                    }
                                }
                            }

                            ctx2.paragraphState.indent = 0.0;
                            if (!ctx2.underlineFlag && 1 == ctx2.footerLayout.columnCount) {
                                int startY = (int) ctx2.padding.y;
                                int lineBefore = ctx2.charHeight;

                                if (runBuffer[runOffset] != 14 && runBuffer[runOffset] != 12) {
                                    ctx2.shadow.y = ctx2.padding.y;
                                    writeListField(ctx, ctx2, objectTable.sections[section], (byte) partialSection, false, 1);
                                    ctx2.padding.y = ctx2.shadow.y;
                                }

                                if (lineBefore != ctx2.charHeight) {
                                    computeRowLayout(ctx, ctx2);
                                    ctx2.padding.y = 0.0;
                                }
                            } else if (runBuffer[runOffset] != 14 && runBuffer[runOffset] != 12) {
                                ctx2.shadow.y = ctx2.padding.y;
                                writeListField(ctx, ctx2, objectTable.sections[ctx2.currentSection], (byte) partialSection, false, 1);

                                ctx2.padding.y = (int) ctx2.shadow.y;
                            }
                        }

                        partialSection = 0;
                        int lineBefore = ctx2.charHeight;
                        if (ctx2.paragraphState.verticalPosition != 0 && ctx2.paragraphState.layoutDirection != 0 && runBuffer[runOffset] != 12 && false == ctx2.underlineFlag) {
                            TextLayout.pushContext(ctx, ctx2, ctx2.fontSize, false);
                            ctx2.shadow.x = ctx2.padding.x;
                            ctx2.shadow.y = ctx2.padding.y;
                            ctx2.rotation = 0.0;
                        }

                        flushRunState(ctx, ctx2);
                        if (true == ctx2.topBorder.active) {
                            if (0 != ctx2.paragraphState.styleId) {
                                writeListField(ctx, ctx2, objectTable.sections[section], (byte) partialSection, false, 1);
                            }
                        } else {
                            int unicodeBreak = 0;
                            int breakCount = 0;
                            int breakOffset = 0;
                            if (ctx2.pageOrigin.y < ctx2.topBorder.extent.y) {
                                ctx2.pageOrigin.y = ctx2.topBorder.extent.y;
                            }

                            ctx2.topBorder = new GraphicsState();
                            if (ctx2.hasStroke || ctx2.hasShadow) {
                                ctx2.footerLayout.textArea = ctx2.marginState.copy();
                            }

                            if (ctx2.underlineFlag) {
                                TextLayout.flushRun(ctx, ctx2);
                            }

                            if (runBuffer[runOffset] == 14) {
                                ctx2.continuedParagraph = 0;
                                ctx2.footerLayout.currentColumn++;
                                if (1 < ctx2.footerLayout.columnCount && ctx2.footerLayout.columnCount > ctx2.footerLayout.currentColumn) {
                                    ctx2.padding.y = ctx2.columnTop;
                                }

                                ctx2.previousParagraph = ctx2.paragraphState.copy();
                                if (1 == unicodeBreak) {
                                    if (objectTable.sections[ctx2.currentSection].end - ctx2.fontSize > 2) {
                                        TextLayout.flushPending(ctx, ctx2);
                                    }
                                } else if (objectTable.sections[ctx2.currentSection].end - ctx2.fontSize > 1) {
                                    TextLayout.flushPending(ctx, ctx2);
                                }

                                ctx2.footerLayout.currentColumn--;
                            }
                        }

                        result = TextLayout.layoutLine(ctx, ctx2, page, objectTable, fh);
                        if (true == ctx2.topBorder.active) {
                            ctx2.topBorder.end.x = ctx2.footerLayout.textArea.left;
                            ctx2.topBorder.end.y = (int) ctx2.padding.y;
                            ctx2.padding.x = ctx2.topBorder.origin.x;
                            if (1 != ctx2.topBorder.wrapMode) {
                                ctx2.padding.y = ctx2.topBorder.origin.y;
                            }

                            if (ctx2.topBorder.wrapMode == 1) {
                                if (ctx2.hasStroke || ctx2.hasShadow) {
                                    if (ctx2.topBorder.extent.y < ctx2.footerLayout.textArea.top + ctx2.topBorder.size.y - ctx2.marginState.top) {
                                        ctx2.topBorder.extent.y = ctx2.footerLayout.textArea.top + ctx2.topBorder.size.y - ctx2.marginState.top;
                                    }

                                    if (ctx2.topBorder.extent.y < ctx2.footerLayout.textArea.top + ctx2.topBorder.end.y - ctx2.marginState.top) {
                                        ctx2.topBorder.extent.y = ctx2.footerLayout.textArea.top + ctx2.topBorder.end.y - ctx2.marginState.top;
                                    }
                                }
                            }

                            ctx2.leftMargin = ctx2.footerLayout.textArea.copy();
                            ctx2.footerLayout.textArea = ctx2.marginState.copy();
                            if (ctx2.topBorder.size.y == 0 && ctx2.frameIndex >= 0 && ctx2.frameIndex < 32) {
                                ctx2.frameSizes[ctx2.frameIndex].height = (int) ctx2.topBorder.end.y - ctx2.footerLayout.textArea.top;
                                ctx2.leftMargin.bottom = ctx2.footerLayout.pageSize.height - (int) ctx2.topBorder.end.y - ctx2.leftMargin.top;
                            }

                            if ((ctx2.topBorder.origin.y + ctx2.topBorder.end.y + ctx2.marginState.top + ctx2.marginState.bottom + ctx2.glyphCount > ctx2.footerLayout.pageSize.height && ctx2.topBorder.sizeRule.y == 0 || ctx2.topBorder.origin.y + ctx2.topBorder.size.y + ctx2.marginState.top + ctx2.marginState.bottom + ctx2.glyphCount > ctx2.footerLayout.pageSize.height && ctx2.topBorder.sizeRule.y == 1) && !ctx2.underlineFlag && !ctx2.hasStroke && !ctx2.hasShadow && 1 == ctx2.footerLayout.columnCount && 2 == ctx2.topBorder.wrapMode && 2 == ctx2.topBorder.horizontal.y) {
                                TextLayout.pushContext(ctx, ctx2, ctx2.fontWeight, false);
                                ctx2.shadow.x = ctx2.padding.x;
                                RenderState2 shadow = ctx2.shadow;
                                ctx2.padding.y = 0.0;
                                shadow.y = 0.0;
                                ctx2.rotation = 0.0;
                                ctx2.topBorder.origin.x = 0.0;
                                ctx2.topBorder.origin.y = 0.0;
                                ctx2.leftMargin.left = 0;
                                ctx2.leftMargin.top = 0;
                                if (ctx2.topBorder.size.y == 0) {
                                    ctx2.leftMargin.bottom = ctx2.footerLayout.pageSize.height - (int) ctx2.topBorder.end.y - ctx2.leftMargin.top;
                                }
                            }
                        } else {
                            ctx2.topBorder.end.x = 0.0;
                            ctx2.topBorder.end.y = 0.0;
                            ctx2.continuedParagraph = 0;
                        }

                        ctx2.fontFace = 0;
                    }

                    bufPos += runLength;
                }
                charPos += runLength;
                ctx2.fontSize += runLength;
            }

            if (ctx2.underlineFlag && ctx2.paragraphState.bold && 0 < delayedCount) {
                // the text ended inside a table row: lay out the cells collected so far
                for (; !ctx2.paragraphState.rowEnd && ctx2.paragraphState.bold && section < objectTable.sectionCount; section++) {
                    applyShapeById(ctx, objectTable.sections[section], ctx2);
                }

                section--;

                applySectionStyle(ctx, ctx2, objectTable.sections[section].styleOffset, ctx2.shading, 1);
                for (int cell = 0; cell < 64; cell++) {
                    if (1 == ctx2.shading.layoutMode) {
                        ctx2.shading.cellTextTops[cell] = (int) ctx2.padding.y;
                    }

                    ctx2.shading.cellTops[cell] = (int) ctx2.padding.y;
                }

                int count;
                for (count = 0; count < delayedCount && delayed[count].charPos + delayed[count].length <= endChar; count++) {
                }

                int savedY = (int) ctx2.padding.y;
                ctx2.hyphenHeight = 1;
                if (count < delayedCount && delayed[count - 1].table.fontSize > 1) {
                    delayed[count].inserted = 1;
                    applyCharFlags(delayed[count].attributes, (byte) 7);
                    if (0 == word_is_unicode(ctx, delayed[count].charPos)) {
                        delayed[count].dataOffset = returnbyte;
                        delayed[count].attributes.length = 1;
                        delayed[count].attributes.offset = returnbyte;
                    } else {
                        delayed[count].dataOffset = returnchar;
                        delayed[count].attributes.length = 2;
                        delayed[count].attributes.offset = returnchar;
                    }

                    delayed[count].table = ctx2.paragraphState.copy();
                    delayed[count].table.fontSize = delayed[count - 1].table.fontSize - 1;
                    delayed[count].table.continued = 1;
                    delayed[count].table.rows = null;
                    delayed[count].table.columnCount = 0;

                    count++;
                }

                TextLayout.layoutText(ctx, ctx.fileHandle, ctx2, page, objectTable, fh, delayed, count, false);
                ctx2.padding.y = savedY;
                TextLayout.layoutText(ctx, ctx.fileHandle, ctx2, page, objectTable, fh, delayed, count, true);
            }

            if (ctx2.underlineFlag) {
                ctx2.paragraphState.firstLine[0] = 0;
                ctx2.paragraphState.firstLine[2] = 0;
                TextLayout.flushPending(ctx, ctx2);
            }

            if (ctx2.skew > 0.0) {
                ctx2.padding.y += ctx2.skew;
            }

            if (null != ctx2.paragraphState.rows) {
                ctx2.paragraphState.rows = null;
            }

            if (null != delayed) {
                delayed = null;
            }

            if (null != buffer) {
                buffer = null;
            }

            return result;
        } catch (Exception ignored) {
            return result;
        }
    }
}
