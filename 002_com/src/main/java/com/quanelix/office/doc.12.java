package com.quanelix.office;
import Snow.DocumentInputInterface;
import com.quanelix.rastermaster.SnowDoc;
import java.awt.Rectangle;

public class doc extends SnowDoc implements DocumentInputInterface {
  private static int defaultLimit = 40;

  /**
   * Places one index entry's cell and returns a vertical value for the caller: 0 when no entry or
   * no cell matches, -38 when any exception occurs during placement, otherwise startY. It writes
   * the placed box, type, layer and run indices into the matched cell, and may update ctx offsets,
   * rotation, spacing and run counters.
   */
  static int placeCell(ReaderState state, RenderContext2 ctx, int target,
      int section, int edge, int flag) {
        new Size();
        new Margins();
        new RenderState2();
        new Flags();
        Rectangle cellRect = new Rectangle();
        new Rectangle();
        new PointD();
        int match = 0;
        int eventCount = 0;
        boolean sectionDetected = false;
        int startY = 0;
        int orgTarget = target;
        int cellIndex;
        int eventHeight;

        try {
            IndexEntry[] ieList;
            int numEntries;
            if (0 == section) {
                ieList = state.document.primary;
                numEntries = state.document.primaryCount;
            } else {
                ieList = state.document.secondary;
                numEntries = state.document.secondaryCount;
                // Only the secondary list shifts the target, by the gap between edge and the first
                // column edge. For example, edge 120 with a first edge of 20 subtracts 100.
                target -= edge - state.document.columnEdges[0].edge;
            }

            int position;
            if (0 == flag) {
                position = target - state.document.columnEdges[0].edge;
            } else {
                // A nonzero flag halves the offset. For example, target 140 with a first edge of
                // 20 gives 60 instead of 120. The division is integer, so odd offsets round toward
                // zero.
                position = (target - state.document.columnEdges[0].edge) / 2;
            }

            // Look for an entry that starts at the requested position.
            for (; (false == sectionDetected) && (eventCount < numEntries); eventCount++) {
                if (ieList[eventCount].start == position) {
                    sectionDetected = true;
                    match = eventCount;
                }
            }

            if (false == sectionDetected) {
                // Retry with the offset derived from the original position.
                int visualOffset = toVisualOffset(state, orgTarget);
                if (0 != section) {
                    // For the secondary list, the reader's left and right insets are removed from
                    // the retried offset.
                    visualOffset -= state.reader.leftInset + state.reader.rightInset;
                }
                for (int i = 0; (false == sectionDetected) && (i < numEntries); i++) {
                    if (ieList[i].start == visualOffset) {
                        sectionDetected = true;
                        match = i;
                    }
                }
            }

            if (false == sectionDetected) {
                return 0;
            }

            // Find the document cell that belongs to the matched entry.
            boolean cellFound = false;
            cellIndex = 0;
            // The first cell whose id equals the entry's cellId is used. Later cells with a
            // duplicate id are ignored.
            for (int i = 0; (false == cellFound) && (i < state.document.cellCount); i++) {
                if (state.document.cells[i].id == ieList[match].header.cellId) {
                    cellFound = true;
                    cellIndex = i;
                }
            }

            if (false == cellFound) {
                return 0;
            }

            int eventWidth = ieList[match].header.right - ieList[match].header.left;
            eventHeight = ieList[match].header.bottom - ieList[match].header.top;
            // Bits 5 to 8 of the header flags give cellType in the range 0 to 15. For example,
            // flags 0x60 yields 3.
            int cellType = (ieList[match].header.flags & 0x1e0) >> 5;

            // Horizontal base position from the cell's alignment.
            double cellWidth;
            switch (state.document.cells[cellIndex].transform.bytesB) {
            case 1:
                if ((true == ctx.paragraphState.bold)
                        && (Integer.MIN_VALUE != (state.document.cells[cellIndex].transform.sizeD & 0x80008000))) {
                    cellWidth = ctx.shading.starts[ctx.shading.index];
                    break;
                }
                cellWidth = 0.0;
                break;

            case 2:
                if ((true == ctx.paragraphState.bold)
                        && (Integer.MIN_VALUE != (state.document.cells[cellIndex].transform.sizeD & 0x80008000))) {
                    int span = ctx.shading.starts[ctx.shading.index + 1] - ctx.shading.starts[ctx.shading.index];
                    // The integer division centres the cell in the shading span. For example,
                    // start 40, span 100 and width 30 give 40 + 35 = 75.
                    cellWidth = ctx.shading.starts[ctx.shading.index] + (span - eventWidth) / 2;
                    break;
                }
                // Without shading, the cell is centred on the layout width.
                cellWidth = ctx.footerLayout.size.width / 2 - eventWidth / 2;
                break;

            case 3:
                if ((true == ctx.paragraphState.bold)
                        && (Integer.MIN_VALUE != (state.document.cells[cellIndex].transform.sizeD & 0x80008000))) {
                    cellWidth = ctx.shading.starts[ctx.shading.index + 1] - eventWidth;
                    break;
                }
                cellWidth = ctx.footerLayout.size.width - eventWidth;
                break;

            default:
                if ((true == ctx.paragraphState.bold)
                        && (Integer.MIN_VALUE != (state.document.cells[cellIndex].transform.sizeD & 0x80008000))) {
                    cellWidth = ctx.shading.starts[ctx.shading.index];
                    break;
                }
                cellWidth = 0.0;
                break;
            }

            // Adjust the horizontal position as per the cell's anchor.
            switch (state.document.cells[cellIndex].transform.sizeB) {
            case 0:
                switch (state.document.cells[cellIndex].transform.bytesB) {
                case 1:
                    cellWidth += ctx.footerLayout.box.left;
                    break;

                case 2:
                    cellWidth += (ctx.footerLayout.box.left - ctx.footerLayout.box.right) / 2.0;
                    break;

                case 3:
                    cellWidth -= ctx.footerLayout.box.right;
                    break;

                default:
                    // flags & 6 gives 0, 2, 4 or 6. The value 6 takes the default branch.
                    switch (ieList[match].header.flags & 6) {
                    case 0:
                        cellWidth += ctx.footerLayout.box.left + ieList[match].header.left;
                        break;

                    case 2:
                        cellWidth += ieList[match].header.left;
                        break;

                    case 4: {
                        int indent = ctx.paragraphState.indentRight;
                        // In mirrored layout with style 0, the first-line indent is added to the
                        // right indent before it is subtracted.
                        if (true == ctx.mirrored && 0 == ctx.paragraphState.styleId) {
                            indent += ctx.paragraphState.indentFirst;
                        }
                        if (!ctx.paragraphState.bold) {
                            cellWidth += ctx.paragraphState.margins.left + ieList[match].header.left - indent;
                            break;
                        }
                        cellWidth += ctx.footerLayout.box.left + ieList[match].header.left;
                        break;
                    }

                    default:
                        cellWidth += ctx.paragraphState.margins.left + ctx.offsets.x + ieList[match].header.left;
                        break;
                    }
                    break;
                }
                break;

            case 1:
                if ((true == ctx.paragraphState.bold)
                        && (Integer.MIN_VALUE != (state.document.cells[cellIndex].transform.sizeD & 0x80008000))) {
                    cellWidth += ctx.footerLayout.box.left + ieList[match].header.left;
                    break;
                }
                switch (state.document.cells[cellIndex].transform.bytesB) {
                case 1:
                case 2:
                case 3:
                    break;
                default:
                    cellWidth += ieList[match].header.left;
                    break;
                }
                break;

            case 2: {
                int indent = ctx.paragraphState.indentRight;
                if (true == ctx.mirrored && 0 == ctx.paragraphState.styleId) {
                    indent += ctx.paragraphState.indentFirst;
                }
                cellWidth += ctx.paragraphState.margins.left + ctx.offsets.x + ieList[match].header.left - indent;
                break;
            }

            case 3:
                if (ctx.paragraphState.bold) {
                    cellWidth += ctx.footerLayout.box.left + ctx.offsets.x + ieList[match].header.left;
                } else {
                    // Keep the running position only if the cell still fits inside the right margin.
                    if (cellWidth + ctx.paragraphState.margins.left + ctx.paragraphState.leadOffset
                            + ctx.paragraphState.textWidth + ctx.paragraphState.placedWidth
                            + ieList[match].header.left + eventWidth <= ctx.paragraphState.margins.right) {
                        cellWidth += ctx.paragraphState.margins.left + ctx.paragraphState.leadOffset
                                + ctx.paragraphState.textWidth + ctx.paragraphState.placedWidth
                                + ieList[match].header.left;
                    } else {
                        cellWidth += ctx.paragraphState.margins.left + ieList[match].header.left;
                    }
                    // When the cell would push the running height past the layout height,
                    // decoderIndex is set to 1. This happens only for indentD 95 and cellType 2 or
                    // 3.
                    if (ctx.paragraphState.margins.top + ctx.offsets.y + ctx.rotation
                            + ctx.paragraphState.margins.bottom + eventHeight > ctx.footerLayout.size.height
                            && ctx.indentD == 95
                            && (2 == cellType || cellType == 3)) {
                        ctx.decoderIndex = 1;
                    }
                }
                if (ctx.paragraphState.alignment == 2) {
                    cellWidth += ctx.paragraphState.margins.left + ctx.offsets.x + ieList[match].header.left
                            + ctx.paragraphState.margins.bottom;
                }
                break;

            case 4:
                cellWidth += ctx.footerLayout.box.left + ctx.offsets.x + ctx.paragraphState.textWidth
                        + ctx.paragraphState.leadOffset + ieList[match].header.left;
                break;

            default:
                switch (ieList[match].header.flags & 6) {
                case 0:
                    switch (state.document.cells[cellIndex].transform.bytesB) {
                    case 1:
                        cellWidth += ctx.footerLayout.box.left;
                        break;
                    case 2:
                        cellWidth += (ctx.footerLayout.box.left - ctx.footerLayout.box.right) / 2.0;
                        break;
                    case 3:
                        cellWidth -= ctx.footerLayout.box.right;
                        break;
                    default:
                        cellWidth += ctx.footerLayout.box.left + ieList[match].header.left;
                        break;
                    }
                    break;

                case 2:
                    cellWidth += ieList[match].header.left;
                    break;

                case 4:
                    switch (state.document.cells[cellIndex].transform.bytesB) {
                    case 1:
                        if (ctx.paragraphState.bold) {
                            cellWidth += ctx.footerLayout.box.left;
                            break;
                        }
                        cellWidth += ctx.footerLayout.box.left + ctx.offsets.x + ieList[match].header.left;
                        break;

                    case 2:
                        if (ctx.paragraphState.bold) {
                            cellWidth += ctx.footerLayout.box.left;
                            break;
                        }
                        cellWidth += (ctx.footerLayout.box.left - ctx.footerLayout.box.right) / 2.0 + ctx.offsets.x;
                        break;

                    case 3:
                        if (ctx.paragraphState.bold) {
                            cellWidth += ctx.footerLayout.box.left;
                            break;
                        }
                        cellWidth -= ctx.footerLayout.box.right;
                        break;

                    default:
                        if ((true == ctx.paragraphState.bold)
                                && (Integer.MIN_VALUE != (state.document.cells[cellIndex].transform.sizeD & 0x80008000))) {
                            int indent = ctx.paragraphState.indentRight;
                            if (true == ctx.mirrored && 0 == ctx.paragraphState.styleId) {
                                indent += ctx.paragraphState.indentFirst;
                            }
                            cellWidth += ctx.footerLayout.box.left + ieList[match].header.left - indent;
                        } else {
                            int indent = ctx.paragraphState.indentRight;
                            if (true == ctx.mirrored && 0 == ctx.paragraphState.styleId) {
                                indent += ctx.paragraphState.indentFirst;
                            }
                            cellWidth += ctx.paragraphState.margins.left + ieList[match].header.left - indent;
                            if (cellType == 2 || cellType == 1) {
                                // Keep the cell on the page.
                                if (cellWidth + eventWidth > ctx.footerLayout.size.width) {
                                    cellWidth = ctx.footerLayout.size.width - eventWidth;
                                }
                                if (cellWidth < 0.0) {
                                    cellWidth = 0.0;
                                }
                            }
                        }
                        if (cellType != 0 && cellType != 2 && cellType != 4 && cellType != 5) {
                            break;
                        }
                        // Only types 0, 2, 4 and 5 add their width to placedWidth. rotation keeps
                        // the tallest such cell seen so far.
                        ctx.paragraphState.placedWidth += eventWidth;
                        if (!ctx.paragraphState.bold && cellType != 2 && ctx.rotation < eventHeight) {
                            ctx.rotation = eventHeight;
                        }
                        break;
                    }
                    break;

                default:
                    cellWidth += ctx.footerLayout.box.left + ctx.offsets.x + ieList[match].header.left;
                    break;
                }
                break;
            }

            // Vertical base position from the cell's alignment.
            double baseY;
            switch (state.document.cells[cellIndex].transform.bytesA) {
            case 1:
                if ((true == ctx.paragraphState.bold)
                        && (Integer.MIN_VALUE != (state.document.cells[cellIndex].transform.sizeD & 0x80008000))) {
                    baseY = ctx.shading.tops[0];
                    break;
                }
                baseY = 0.0;
                break;

            case 2:
                if ((true == ctx.paragraphState.bold)
                        && (Integer.MIN_VALUE != (state.document.cells[cellIndex].transform.sizeD & 0x80008000))) {
                    int span = ctx.frame.end - ctx.frame.start;
                    baseY = ctx.shading.tops[0] + (span - eventHeight) / 2;
                    break;
                }
                baseY = ctx.footerLayout.size.height / 2 - eventHeight / 2;
                break;

            case 3:
                if ((true == ctx.paragraphState.bold)
                        && (Integer.MIN_VALUE != (state.document.cells[cellIndex].transform.sizeD & 0x80008000))) {
                    baseY = ctx.shading.tops[0] + ctx.shading.extent - eventHeight;
                    break;
                }
                baseY = ctx.footerLayout.size.height - eventHeight;
                break;

            default:
                if ((true == ctx.paragraphState.bold)
                        && (Integer.MIN_VALUE != (state.document.cells[cellIndex].transform.sizeD & 0x80008000))) {
                    baseY = ctx.shading.tops[0];
                    break;
                }
                baseY = 0.0;
                break;
            }

            // Adjust the vertical position as per the cell's anchor.
            double dotPos;
            switch (state.document.cells[cellIndex].transform.sizeA) {
            case 0:
                switch (state.document.cells[cellIndex].transform.bytesA) {
                case 1:
                    dotPos = baseY + ctx.footerLayout.box.top;
                    break;

                case 2:
                    if ((true == ctx.paragraphState.bold)
                            && (Integer.MIN_VALUE != (state.document.cells[cellIndex].transform.sizeD & 0x80008000))) {
                        dotPos = baseY + ctx.footerLayout.box.top;
                        break;
                    }
                    dotPos = baseY + (ctx.footerLayout.box.top - ctx.footerLayout.box.bottom) / 2.0;
                    break;

                case 3:
                    if ((true == ctx.paragraphState.bold)
                            && (Integer.MIN_VALUE != (state.document.cells[cellIndex].transform.sizeD & 0x80008000))) {
                        dotPos = baseY + ctx.footerLayout.box.top;
                        break;
                    }
                    dotPos = baseY - ctx.footerLayout.box.bottom;
                    break;

                default:
                    // flags & 0x18 gives 0, 8, 16 or 24. The value 24 takes the default branch.
                    switch (ieList[match].header.flags & 0x18) {
                    case 0:
                        dotPos = baseY + (ctx.footerLayout.box.top + ieList[match].header.top);
                        if (true == ctx.hasStroke) {
                            dotPos += ctx.strokeShift.amount;
                        }
                        // Only inline types with no stroke, shadow or bold that end up above
                        // box.top are pushed down by offsets.y. They also raise rotation to at
                        // least their height.
                        if (cellType != 0 && cellType != 1 && cellType != 2 && cellType != 4 && cellType != 5
                                || ctx.hasStroke || ctx.hasShadow
                                || ctx.paragraphState.bold || !(dotPos < ctx.footerLayout.box.top)) {
                            break;
                        }
                        dotPos += ctx.offsets.y;
                        if (ctx.rotation < eventHeight) {
                            ctx.rotation = eventHeight;
                        }
                        break;

                    case 8:
                        dotPos = baseY + ieList[match].header.top;
                        break;

                    case 16:
                        if (ctx.hasStroke) {
                            dotPos = baseY + (ctx.offsets.y + ieList[match].header.top + ctx.footerLayout.box.top);
                        } else if (ctx.hasShadow) {
                            dotPos = baseY + (ctx.offsets.y + ieList[match].header.top + ctx.footerLayout.box.top);
                        } else if ((true == ctx.paragraphState.bold)
                                && (Integer.MIN_VALUE != (state.document.cells[cellIndex].transform.sizeD & 0x80008000))) {
                            dotPos = baseY + (ctx.footerLayout.box.top + ctx.offsets.y
                                    - ctx.shading.tops[0] + ieList[match].header.top);
                        } else {
                            dotPos = baseY + (ctx.footerLayout.box.top + ctx.border.y + ieList[match].header.top);
                        }

                        // Type 3 cells, and type 2 cells in multi-column layouts or more than
                        // three quarters across the width, are not allowed above box.top.
                        if ((3 == cellType || cellType == 2
                                && (1 < ctx.footerLayout.columns || cellWidth > ctx.footerLayout.size.width * 0.75))
                                && !ctx.hasStroke && !ctx.hasShadow && !ctx.paragraphState.bold
                                && dotPos < ctx.footerLayout.box.top) {
                            dotPos = ctx.footerLayout.box.top + ctx.offsets.y;
                        }

                        if ((cellType != 3 || cellType == 2 && 1 < ctx.footerLayout.columns)
                                && ctx.spacing.bottom < dotPos + eventHeight) {
                            // spacing.bottom is stored relative to box.top, while the test
                            // compares the absolute bottom.
                            ctx.spacing.bottom = dotPos + eventHeight - ctx.footerLayout.box.top;
                        }

                        if (cellType != 0 && cellType != 1 && (cellType != 2 || 1 >= ctx.footerLayout.columns)
                                && cellType != 4 && cellType != 5
                                || ctx.hasStroke || ctx.hasShadow || ctx.paragraphState.bold
                                || !(ctx.rotation < eventHeight)) {
                            break;
                        }
                        ctx.rotation = eventHeight;
                        break;

                    default:
                        dotPos = baseY + (ctx.footerLayout.box.top + ctx.offsets.y + ieList[match].header.top);
                        if (2 != cellType && cellType != 3 && ctx.spacing.bottom < dotPos + eventHeight) {
                            ctx.spacing.bottom = dotPos + eventHeight - ctx.footerLayout.box.top;
                        }
                        break;
                    }
                    break;
                }
                break;

            case 1:
                if ((true == ctx.paragraphState.bold)
                        && (Integer.MIN_VALUE != (state.document.cells[cellIndex].transform.sizeD & 0x80008000))) {
                    dotPos = baseY + (ctx.footerLayout.box.top + ieList[match].header.top);
                    break;
                }
                dotPos = baseY + ieList[match].header.top;
                break;

            case 2:
                if ((true == ctx.paragraphState.bold)
                        && (Integer.MIN_VALUE != (state.document.cells[cellIndex].transform.sizeD & 0x80008000))) {
                    dotPos = baseY + (ctx.footerLayout.box.top + ieList[match].header.top);
                    break;
                }
                if (ctx.paragraphState.bold) {
                    dotPos = baseY + (ctx.footerLayout.box.top + ctx.offsets.y + ieList[match].header.top);
                    break;
                }
                dotPos = baseY + (ctx.footerLayout.box.top + ctx.border.y + ieList[match].header.top);
                break;

            case 3:
                if ((true == ctx.paragraphState.bold)
                        && (Integer.MIN_VALUE != (state.document.cells[cellIndex].transform.sizeD & 0x80008000))) {
                    // The cast truncates the sum, and baseY is not added in this branch.
                    dotPos = (int) (ctx.footerLayout.box.top + ctx.offsets.y + ieList[match].header.top);
                    break;
                }
                if (state.document.cells[cellIndex].transform.bytesA == 1) {
                    dotPos = baseY + (ctx.footerLayout.box.top + ctx.shadow.y);
                    break;
                }
                dotPos = baseY + (ctx.footerLayout.box.top + ctx.shadow.y + ieList[match].header.top);
                break;

            case 4:
                dotPos = baseY + (ctx.footerLayout.box.top + ctx.offsets.y + ieList[match].header.top);
                break;

            default:
                switch (ieList[match].header.flags & 0x18) {
                case 0:
                    switch (state.document.cells[cellIndex].transform.bytesA) {
                    case 1:
                        dotPos = baseY + ctx.footerLayout.box.top;
                        break;
                    case 2:
                        dotPos = baseY + (ctx.footerLayout.box.top - ctx.footerLayout.box.bottom) / 2.0;
                        break;
                    case 3:
                        dotPos = baseY - ctx.footerLayout.box.bottom;
                        break;
                    default:
                        dotPos = baseY + (ctx.footerLayout.box.top + ieList[match].header.top);
                        break;
                    }
                    break;

                case 8:
                    dotPos = baseY + (ctx.footerLayout.box.top + ieList[match].header.top);
                    break;

                case 16:
                    if ((true == ctx.paragraphState.bold)
                            && (Integer.MIN_VALUE != (state.document.cells[cellIndex].transform.sizeD & 0x80008000))) {
                        dotPos = baseY + (ctx.footerLayout.box.top + ctx.offsets.y
                                - ctx.shading.tops[0] + ieList[match].header.top);
                    } else if (ctx.hasStroke) {
                        dotPos = baseY + (ctx.border.y + ieList[match].header.top + ctx.footerLayout.box.top);
                    } else if (ctx.hasShadow) {
                        dotPos = baseY + (ctx.border.y + ieList[match].header.top + ctx.footerLayout.box.top);
                    } else if (ctx.paragraphState.bold) {
                        dotPos = baseY + (ctx.footerLayout.box.top + ctx.offsets.y + ieList[match].header.top);
                    } else {
                        dotPos = baseY + (ctx.footerLayout.box.top + ctx.border.y + ieList[match].header.top);
                    }

                    if (cellType != 2 && cellType != 3
                            && ctx.spacing.bottom < dotPos + eventHeight - ctx.footerLayout.box.top) {
                        ctx.spacing.bottom = dotPos + eventHeight - ctx.footerLayout.box.top;
                    }

                    if (cellType != 1 && cellType != 2) {
                        break;
                    }

                    // A cell that runs past the page bottom is moved back onto the page.
                    if (cellType == 2 && dotPos + eventHeight > ctx.footerLayout.size.height) {
                        if (ctx.border.y == 0.0) {
                            dotPos = ctx.footerLayout.size.height - eventHeight;
                        } else {
                            dotPos = ctx.border.y + ctx.footerLayout.box.top;
                            ctx.decoderIndex = 1;
                        }
                    }

                    // A negative position is clamped to 0 before rotation is measured.
                    if (dotPos < 0.0) {
                        dotPos = 0.0;
                    }

                    if (ctx.footerLayout.columns <= 1) {
                        // In a single column, rotation grows to the cell's bottom measured from
                        // box.top less border.y. In several columns, only cells narrower than
                        // maxSpan plus minSpan count.
                        if (ctx.rotation < dotPos - ctx.footerLayout.box.top + eventHeight - ctx.border.y) {
                            ctx.rotation = dotPos - ctx.footerLayout.box.top + eventHeight - ctx.border.y;
                        }
                    } else if (ctx.rotation < eventHeight
                            && eventWidth <= ctx.footerLayout.maxSpan + ctx.footerLayout.minSpan) {
                        ctx.rotation = eventHeight;
                    }

                    // With bold, the cell is not allowed above the current shading row.
                    if (ctx.paragraphState.bold
                            && dotPos < ctx.shading.tops[ctx.shading.index] + ctx.footerLayout.box.top) {
                        dotPos = ctx.shading.tops[ctx.shading.index] + ctx.footerLayout.box.top;
                    }
                    break;

                default:
                    dotPos = baseY + (ctx.footerLayout.box.top + ctx.offsets.y + ieList[match].header.top);
                    if (2 != cellType && cellType != 3
                            && ctx.spacing.bottom < dotPos + eventHeight - ctx.footerLayout.box.top) {
                        ctx.spacing.bottom = dotPos + eventHeight - ctx.footerLayout.box.top;
                    }
                    if (cellType != 0 && cellType != 1 && cellType != 2 && cellType != 4 && cellType != 5
                            || !(ctx.rotation < eventHeight)) {
                        break;
                    }
                    ctx.rotation = eventHeight;
                    break;
                }
                break;
            }

            new Rectangle();

            if (true == ctx.underlineFlag) {
                startY = 0;
            } else {
                // The rectangle holds the cell's corners: x, y and the far x, y.
                cellRect.x = (int) cellWidth;
                cellRect.y = (int) dotPos;
                // width and height hold the far corner, not the size. For example, x 10 with
                // eventWidth 50 stores 60 in width.
                cellRect.width = cellRect.x + eventWidth;
                cellRect.height = cellRect.y + eventHeight;

                state.document.cells[cellIndex].transform.indexD = new Rectangle();
                // A clone is stored so the cell keeps its own box, independent of cellRect.
                state.document.cells[cellIndex].transform.indexD = (Rectangle) cellRect.clone();
                state.document.cells[cellIndex].transform.sizeE = cellType;

                // Type 2 and 3 cells are marked kerned when flags contain both 0x4000 and 0x2, or
                // both 0x8 and 0x2, or when sizeD has both 0x200000 and 0x20 set. A kerned cell
                // skips the final startY adjustment.
                if (!ctx.hasStroke && !ctx.hasShadow && (2 == cellType || 3 == cellType)) {
                    if ((ieList[match].header.flags & 0x4002) == 0x4002) {
                        state.document.cells[cellIndex].transform.kerned = 1;
                    } else if ((ieList[match].header.flags & 0xa) == 0xa) {
                        state.document.cells[cellIndex].transform.kerned = 1;
                    }
                    if ((state.document.cells[cellIndex].transform.sizeD & 0x200020) == 0x200020) {
                        state.document.cells[cellIndex].transform.kerned = 1;
                    }
                }

                if (!ctx.hasStroke && !ctx.hasShadow) {
                    // runWidth, runHeight and runDepth keep the highest cell index placed on
                    // layers 0, 1 and 2. hyphenWidth keeps the latest index on layer 0.
                    if (ctx.runWidth < cellIndex) {
                        ctx.runWidth = cellIndex;
                    }
                    ctx.hyphenWidth = cellIndex;
                    state.document.cells[cellIndex].transform.indexE = ctx.charWidth;
                    state.document.cells[cellIndex].transform.layer = 0;
                } else if (ctx.hasStroke) {
                    state.document.cells[cellIndex].transform.layer = 1;
                    if (ctx.runHeight < cellIndex) {
                        ctx.runHeight = cellIndex;
                    }
                    state.document.cells[cellIndex].transform.indexE = ctx.runX;
                } else if (ctx.hasShadow) {
                    state.document.cells[cellIndex].transform.layer = 2;
                    if (ctx.runDepth < cellIndex) {
                        ctx.runDepth = cellIndex;
                    }
                    state.document.cells[cellIndex].transform.indexE = ctx.runY;
                }
            }

            // Advance the running vertical position unless the cell sits far to the right.
            if (cellType != 3 && (2 != cellType || !(cellWidth > (int) (ctx.footerLayout.size.width * 0.75)))) {
                if (cellType == 1 || 5 == cellType
                        || cellType == 2 && !ctx.hasStroke && !ctx.hasShadow && !ctx.paragraphState.bold) {
                    if (ctx.footerLayout.columns <= 1) {
                        if (cellType == 1 || cellType == 2 || 5 == cellType) {
                            startY = 0;
                            // offsets.y moves to the cell's bottom measured from box.top, and
                            // rotation is reset for the next line.
                            ctx.offsets.y = dotPos + eventHeight - ctx.footerLayout.box.top;
                            ctx.rotation = 0.0;
                            eventHeight = 0;
                            if (ctx.hasStroke) {
                                ctx.offsets.y = (int) ctx.shadow.y;
                                if (ctx.rotation < eventHeight) {
                                    ctx.rotation = eventHeight;
                                }
                            }
                            ctx.shadow.y = ctx.offsets.y;
                        }
                    } else {
                        // In several columns, startY is reset only for cells no wider than maxSpan
                        // plus minSpan. offsets.y then advances by the accumulated rotation.
                        if (eventWidth <= ctx.footerLayout.maxSpan + ctx.footerLayout.minSpan) {
                            startY = 0;
                        }
                        if (!ctx.hasStroke && !ctx.hasShadow) {
                            ctx.offsets.y += ctx.rotation;
                            ctx.rotation = 0.0;
                            ctx.shadow.y = ctx.offsets.y;
                        }
                    }
                }
            } else {
                startY = 0;
            }
        } catch (Exception e) {
            // Any runtime failure lands here, including an out-of-range ctx.shading.index + 1 or a
            // null field, and the call returns -38. In that case no partial result is returned,
            // although earlier ctx updates remain.
            return -38;
        }

        // This runs after the try. On every path that reaches it, a cell was matched, so cellIndex
        // is set. eventHeight may have been zeroed at the running-position step; then this
        // adjustment applies only if box.bottom is negative.
        if (!ctx.paragraphState.bold && 1 != state.document.cells[cellIndex].transform.kerned
                && eventHeight < ctx.footerLayout.size.height - ctx.footerLayout.box.top - ctx.footerLayout.box.bottom
                && eventHeight > ctx.footerLayout.box.bottom) {
            startY = eventHeight - ctx.footerLayout.box.bottom;
        }

        return startY;
  }
}
