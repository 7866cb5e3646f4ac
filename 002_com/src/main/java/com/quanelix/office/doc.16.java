package com.quanelix.office;
import Snow.DocumentInputInterface;
import com.quanelix.rastermaster.SnowDoc;

public class doc extends SnowDoc
        implements DocumentInputInterface {

    private static int defaultLimit = 40;

    private int offset = 0;

    /* Places the current frame from its positioning modes and arguments (given in twips) */
    static void applyLineLayout(ParserState state, RenderContext ctx) {
        int ii, maxH = 0, oldY;
        int savedX, savedWidth;

        // Nothing runs unless the frame is active, so an inactive frame leaves every margin as it
        // was.
        if (true == ctx.topBorder.active) {
            if (ctx.hasFill) {
                // With a fill, the margins start again from the saved rightMargin copy, so offsets
                // added below apply to that base and not to values left over from an earlier
                // frame.
                ctx.footerLayout.margins = ctx.rightMargin.copy();
            }
            ctx.topBorder.origin.x = (int) ctx.padding.x;
            ctx.topBorder.origin.y = (int) ctx.padding.y;

            switch (ctx.topBorder.mode.x) {
                case 0:
                    switch (ctx.topBorder.position.x)    /* positioning argument */
                    {
                        // -8 sets the left edge so the frame ends at the right margin. For
                        // example, a width of 1000, a right margin of 50 and a frame width of 200
                        // give left = 750.
                        case -8:
                            ctx.footerLayout.margins.left = ctx.footerLayout.pageSize.width - ctx.footerLayout.margins.right -
                                    ctx.topBorder.size.x;
                            break;
                        // -4 centres the frame on the full page width and ignores the margins. For
                        // example, 1000 / 2 - 200 / 2 = 400.
                        case -4:
                            ctx.footerLayout.margins.left = ctx.footerLayout.pageSize.width / 2 - ctx.topBorder.size.x / 2;
                            break;
                        // -16 and -12 leave the horizontal placement as it is.
                        case -16:
                        case -12:
                            break;

                        default:
                            // A frame with an explicit width moves relative to the current left
                            // margin.
                            if (ctx.topBorder.size.x != 0)
                                ctx.footerLayout.margins.left += ctx.topBorder.position.x * ctx.resolution / 1440;
                            else {
                                // At end of input, a positive argument is taken as an absolute
                                // left edge rather than an offset.
                                if (state.eof && 0 < ctx.topBorder.position.x)
                                    ctx.footerLayout.margins.left = ctx.topBorder.position.x * ctx.resolution / 1440;
                                else
                                    ctx.footerLayout.margins.left += ctx.topBorder.position.x * ctx.resolution / 1440;

                                // A zero width is widened to reach the page edge, and a left edge
                                // past the page is clamped to 0 below.
                                ctx.topBorder.size.x = ctx.footerLayout.pageSize.width - ctx.footerLayout.margins.left;
                            }

                            if (ctx.topBorder.size.x < 0)
                                ctx.topBorder.size.x = 0;
                            break;
                    }
                    break;

                case 1:
                    switch (ctx.topBorder.position.x)    /* positioning argument */
                    {
                        case -8:
                            ctx.footerLayout.margins.left = ctx.footerLayout.pageSize.width - ctx.footerLayout.margins.right -
                                    ctx.topBorder.size.x;
                            break;
                        case -4:
                            // In this mode a centred frame with no width is given the full width
                            // between the margins rather than being centred.
                            if (ctx.topBorder.size.x != 0)
                            {
                                ctx.footerLayout.margins.left = ctx.footerLayout.pageSize.width / 2 - ctx.topBorder.size.x / 2;
                            } else {
                                ctx.topBorder.size.x = ctx.footerLayout.pageSize.width - ctx.footerLayout.margins.left - ctx.footerLayout.margins.right;
                            }
                            break;
                        case -16:
                        case -12:
                            break;

                        default:
                            ctx.footerLayout.margins.left += ctx.topBorder.position.x * ctx.resolution / 1440;
                            break;
                    }
                    break;
                case 2:
                    switch (ctx.topBorder.position.x)    /* absolute positioning argument */
                    {
                        case -8:
                            ctx.footerLayout.margins.left = ctx.footerLayout.pageSize.width - ctx.footerLayout.margins.right -
                                    ctx.topBorder.size.x;
                            break;
                        case -4:
                            // A nonzero width is centred first, then the width is recomputed to
                            // the right margin in every case, so the centred width does not
                            // survive.
                            if (ctx.topBorder.size.x != 0)
                            {
                                ctx.footerLayout.margins.left = ctx.footerLayout.pageSize.width / 2 - ctx.topBorder.size.x / 2;
                            }
                            /* Width extends to the right margin only */
                            ctx.topBorder.size.x = ctx.footerLayout.pageSize.width - ctx.footerLayout.margins.left - ctx.footerLayout.margins.right;
                            break;
                        case -16:
                        case -12:
                            break;

                        default:
                            // In this mode the argument is an absolute left edge, computed in
                            // float and truncated, so fractional pixels are dropped.
                            ctx.footerLayout.margins.left = (int) ((float) ctx.topBorder.position.x * ctx.resolution / 1440);

                            if (ctx.topBorder.size.x == 0)
                                ctx.topBorder.size.x = ctx.footerLayout.pageSize.width - ctx.footerLayout.margins.left;

                            if (ctx.topBorder.size.x < 0)
                                ctx.topBorder.size.x = 0;
                            break;
                    }
                    break;
            }

            // When the frame fits to the right of the left edge, the right margin is derived so
            // that left + width + right equals the page width. For example, 1000 - 200 - 400 =
            // 400.
            if (ctx.footerLayout.pageSize.width - ctx.footerLayout.margins.left >= ctx.topBorder.size.x &&
                    ctx.topBorder.size.x > 0) {
                ctx.footerLayout.margins.right = ctx.footerLayout.pageSize.width - ctx.topBorder.size.x -
                        ctx.footerLayout.margins.left;
            } else {
                // A zero width that does not fit is widened to the page edge with no right margin.
                // A negative or oversized width is left unchanged.
                if (ctx.topBorder.size.x == 0) {
                    ctx.topBorder.size.x = ctx.footerLayout.pageSize.width - ctx.footerLayout.margins.left;
                    ctx.footerLayout.margins.right = 0;
                }
            }

    /* - - - - - - - - - - - - */
    /*    Y Coordinate Calc    */
    /* - - - - - - - - - - - - */

            switch (ctx.topBorder.mode.y)    /* - - - - Positioning mode - - - - */
            {
                case 0:
                    switch (ctx.topBorder.position.y)    /* positioning argument */
                    {
                        // -12 places the frame so its bottom meets the bottom margin.
                        case -12:
                            ctx.footerLayout.margins.top = ctx.footerLayout.margins.bottom - ctx.topBorder.size.y;
                            break;
                        case -8:
                            // -8 with stroke and no height measures the height first. Margins are
                            // temporarily set to centre a zero-height frame, the region is marked,
                            // and the height is read back from tabs[tabCount]. The tabCount range
                            // check matches a 32-entry tabs table.
                            if (ctx.hasStroke && ctx.topBorder.size.y == 0) {
                                /* Measure the frame height with temporary margins */
                                oldY = ii = 0;
                                // Despite the names, savedX and savedWidth hold the top and bottom
                                // margins, and they must be restored before centring with the
                                // measured height.
                                savedX = ctx.footerLayout.margins.top;
                                savedWidth = ctx.footerLayout.margins.bottom;
                                ctx.footerLayout.margins.top = (ctx.footerLayout.pageSize.height + ctx.footerLayout.margins.top -
                                        ctx.footerLayout.margins.bottom) / 2 - ctx.topBorder.size.y / 2;
                                ctx.footerLayout.margins.bottom = (ctx.footerLayout.pageSize.height - ctx.topBorder.size.y -
                                        ctx.footerLayout.margins.top);
                                markRegion(ctx, ctx.footerLayout.margins.top, ctx.footerLayout.margins.left,
                                        ctx.footerLayout.margins.top + ctx.topBorder.size.y,
                                        ctx.footerLayout.margins.left + ctx.topBorder.size.x);

                                if (ctx.tabCount >= 0 && ctx.tabCount < 32) {
                                    ctx.topBorder.size.y = ctx.tabs[ctx.tabCount].y;
                                }

                                // We're done with it, so restore
                                ctx.footerLayout.margins.top = savedX;
                                ctx.footerLayout.margins.bottom = savedWidth;
                            }
                            // Centres vertically between the margins using the height measured
                            // above, if any.
                            ctx.footerLayout.margins.top = (ctx.footerLayout.pageSize.height + ctx.footerLayout.margins.top -
                                    ctx.footerLayout.margins.bottom) / 2 - ctx.topBorder.size.y / 2;
                            break;
                        case -4:
                            break;
                        default:
                            // Moves down relative to the current top. At end of input the origin
                            // taken from padding is also added.
                            ctx.footerLayout.margins.top += ctx.topBorder.position.y * ctx.resolution / 1440;
                            if (state.eof)
                                ctx.footerLayout.margins.top += ctx.topBorder.origin.y;
                            break;
                    }
                    break;
                case 1:
                    switch (ctx.topBorder.position.y) {
                        case -12:
                            // -12 in this mode aligns the frame bottom with the page bottom and
                            // ignores margins.
                            ctx.footerLayout.margins.top = ctx.footerLayout.pageSize.height - ctx.topBorder.size.y;
                            break;
                        case -8:

                            if (ctx.hasStroke && ctx.topBorder.size.y == 0) {
                                /* Measure the frame height with temporary margins */
                                oldY = ii = 0;
                                savedX = ctx.footerLayout.margins.top;
                                savedWidth = ctx.footerLayout.margins.bottom;
                                ctx.footerLayout.margins.top = ctx.footerLayout.pageSize.height / 2 - ctx.topBorder.size.y / 2;
                                ctx.footerLayout.margins.bottom = (ctx.footerLayout.pageSize.height - ctx.topBorder.size.y -
                                        ctx.footerLayout.margins.top);

                                markRegion(ctx, ctx.footerLayout.margins.top, ctx.footerLayout.margins.left,
                                        ctx.footerLayout.margins.top + ctx.topBorder.size.y,
                                        ctx.footerLayout.margins.left + ctx.topBorder.size.x);

                                if (ctx.tabCount >= 0 && ctx.tabCount < 32) {
                                    ctx.topBorder.size.y = ctx.tabs[ctx.tabCount].y;
                                }

                                // We're done with it, so restore
                                ctx.footerLayout.margins.top = savedX;
                                ctx.footerLayout.margins.bottom = savedWidth;
                            }
                            ctx.footerLayout.margins.top = ctx.footerLayout.pageSize.height / 2 - ctx.topBorder.size.y / 2;
                            break;
                        case -4:
                            // -4 in this mode pins the frame to the page top.
                            ctx.footerLayout.margins.top = 0;
                            break;
                        default:
                            // The argument becomes an absolute top. The measuring block below then
                            // restores that top, so the measurement does not move it.
                            ctx.footerLayout.margins.top = ctx.topBorder.position.y * ctx.resolution / 1440;

                            if (ctx.hasStroke && ctx.topBorder.size.y == 0) {
                            /* Measure the frame height with temporary margins */
                                oldY = ii = 0;
                                savedX = ctx.footerLayout.margins.top;
                                savedWidth = ctx.footerLayout.margins.bottom;
                                ctx.footerLayout.margins.top = ctx.footerLayout.pageSize.height / 2 - ctx.topBorder.size.y / 2;
                                ctx.footerLayout.margins.bottom = (ctx.footerLayout.pageSize.height - ctx.topBorder.size.y -
                                        ctx.footerLayout.margins.top);

                                markRegion(ctx, ctx.footerLayout.margins.top, ctx.footerLayout.margins.left,
                                        ctx.footerLayout.margins.top + ctx.topBorder.size.y,
                                        ctx.footerLayout.margins.left + ctx.topBorder.size.x);

                                if (ctx.tabCount >= 0 && ctx.tabCount < 32) {
                                    ctx.topBorder.size.y = ctx.tabs[ctx.tabCount].y;
                                }
                                // We're done with it, so restore
                                ctx.footerLayout.margins.top = savedX;
                                ctx.footerLayout.margins.bottom = savedWidth;

                                // After measuring, a frame that would run past the page bottom is
                                // pulled up so it ends exactly at the page height, leaving a zero
                                // bottom margin.
                                if (ctx.footerLayout.margins.top > (ctx.footerLayout.pageSize.height - ctx.topBorder.size.y)) {
                                    ctx.footerLayout.margins.top = ctx.footerLayout.pageSize.height - ctx.topBorder.size.y;
                                    ctx.footerLayout.margins.bottom = ctx.footerLayout.pageSize.height - ctx.topBorder.size.y -
                                            ctx.footerLayout.margins.top;
                                }
                            }
                            break;
                    }
                    break;
                case 2:
                    switch (ctx.topBorder.position.y) {
                        case -8:
                        case -4:
                        case -12:
                            break;
                        default:
                            // Offset is relative to the current padding. Float arithmetic keeps
                            // fractional twips until the final cast.
                            ctx.footerLayout.margins.top += (int) (ctx.padding.y + ((float) ctx.topBorder.position.y * ctx.resolution / 1440.0F));
                            break;
                    }
                    break;
            }

            // Only an anchored frame keeps a bottom margin below its height. Otherwise the bottom
            // margin is 0.
            if (0 != ctx.topBorder.anchor.y)
            {
                ctx.footerLayout.margins.bottom = ctx.footerLayout.pageSize.height - ctx.topBorder.size.y - ctx.footerLayout.margins.top;
            } else {
                ctx.footerLayout.margins.bottom = 0;
            }

            // A negative top from keyword arithmetic is clamped to the page top.
            if (ctx.footerLayout.margins.top < 0) {
                ctx.footerLayout.margins.top = 0;
            }

            // If the frame has not moved from the leftMargin position, the frame's padding and
            // spacing carry over. Otherwise vertical state, skew and zoom are reset and the
            // baseline restarts at the new padding.
            if (ctx.footerLayout.margins.left == ctx.leftMargin.left && ctx.footerLayout.margins.top == ctx.leftMargin.top) {
                ctx.padding.y = ctx.topBorder.padding.y;
                ctx.spacing.y = ctx.topBorder.spacing.y;
            } else {
                ctx.padding.y = 0.0;
                ctx.spacing.y = 0.0;
                ctx.topBorder.padding.x = 0.0;
                ctx.topBorder.padding.y = 0.0;
                ctx.skew = 0.0;
                ctx.zoom = 0.0;

                ctx.shading.baseline = (int) ctx.padding.y;
                ctx.shading.lineIndex = 0;
            }
            // The final region is always marked, even when no margin changed.
            markRegion(ctx, ctx.footerLayout.margins.top, ctx.footerLayout.margins.left,
                    ctx.footerLayout.margins.top + ctx.topBorder.size.y,
                    ctx.footerLayout.margins.left + ctx.topBorder.size.x);
        }
    }

    /* Takes over the paragraph's frame state and lays it out */
    static void updateLineState(ParserState state, RenderContext ctx) {
        int ii = 0, jj = 0, kk = 0, size = 0;
        int available;
        boolean fontChange = false;
        boolean lineChange = false;
        boolean forceDraw;

        // Entering a frame saves fontSize into fontStyle.
        if (ctx.paragraphState.frame.active && true != ctx.bottomBorder.active) {
            fontChange = true;
            ctx.fontStyle = ctx.fontSize;
        }
        else if (!ctx.paragraphState.frame.active && true == ctx.bottomBorder.active) {
            // Leaving a frame, a zero frame width falls back to tabs[tabCount].x. Here tabCount is
            // not range-checked.
            lineChange = true;
            if (ctx.bottomBorder.size.x == 0)
            {
                size = ctx.tabs[ctx.tabCount].x;
            } else {
                size = ctx.bottomBorder.size.x;
            }

            available = ctx.footerLayout.pageSize.width - ctx.footerLayout.margins.right - ctx.footerLayout.margins.left;


            forceDraw = (ctx.bottomBorder.wrapMode == 1);
            // With wrap mode 1, or wrap mode 2 when the frame takes at least 90% of the text
            // width, the text continues below the frame. For example, available 1000 gives a
            // threshold of 900.
            if (forceDraw || (ctx.bottomBorder.wrapMode == 2 && size >= 9 * available / 10)) {
                ctx.padding.y = ctx.bottomBorder.padding.y + ctx.bottomBorder.origin.y;
            }

            ctx.spacing.x = ctx.topBorder.spacing.x;
            ctx.spacing.y = ctx.topBorder.spacing.y;
        }

        ctx.topBorder.active = ctx.paragraphState.frame.active;
        ctx.topBorder.mode = ctx.paragraphState.frame.mode.copy();
        ctx.topBorder.position = ctx.paragraphState.frame.position.copy();
        ctx.topBorder.size = ctx.paragraphState.frame.size.copy();
        ctx.topBorder.wrapMode = ctx.paragraphState.wrapMode;

        applyLineLayout(state, ctx);
    }

    /* Shifts the run positions for the line's alignment */
    static void alignRunPosition(ParserState state, RenderContext ctx) {
        int ii = 0, jj = 0, alignment = 0;
        int induce = 0;

        int size = ctx.shading.positions[ctx.shading.lastPosition] - ctx.shading.positions[0];
        if (size < 0) {
            size = 0;
        }

        switch (ctx.shading.alignment) {
            case 0:
                // Absolute-positioned shading places the run directly, then clears the frame so
                // later lines do not inherit it.
                if (ctx.shading.absolute != 0)
                {
                    switch (ctx.shading.horizontalMode)    /* absolute positioning mode */
                    {
                        case 1:
                            switch (ctx.shading.horizontalPosition)    /* absolute positioning argument */
                            {
                                case -8:
                                    // Shifts are relative to the left margin, so the margin is
                                    // subtracted from page-based targets.
                                    induce = ctx.footerLayout.pageSize.width - ctx.footerLayout.margins.right -
                                            ctx.shading.positions[ctx.shading.lastPosition]
                                            - ctx.footerLayout.margins.left;
                                    break;
                                case -4:
                                    induce = ctx.footerLayout.pageSize.width / 2 - size / 2 - ctx.shading.positions[0]
                                            - ctx.footerLayout.margins.left;
                                    break;
                                case -16:
                                case -12:
                                    break;
                                default:
                                    induce = ctx.shading.horizontalPosition * ctx.resolution / 1440; /* new left origin (X) */
                                    break;
                            }
                            break;

                        case 2:
                            switch (ctx.shading.horizontalPosition)    /* absolute positioning argument */
                            {
                                case -8:
                                    induce = ctx.footerLayout.pageSize.width - ctx.shading.positions[ctx.shading.lastPosition];
                                    break;
                                case -4:
                                    induce = ctx.footerLayout.pageSize.width / 2 - size / 2 - ctx.shading.positions[0];   /* new left origin (X) */
                                    break;
                                case -16:
                                case -12:
                                    break;
                                default:
                                    induce = ctx.shading.horizontalPosition * ctx.resolution / 1440 - ctx.footerLayout.margins.left; /* new left origin (X) */
                                    break;
                            }
                            break;
                    }

                    switch (ctx.shading.verticalMode)    /* absolute positioning mode */
                    {
                        case 1:
                            switch (ctx.shading.verticalPosition) {
                                case -16:
                                case -12:
                                case -8:
                                case -4:
                                    break;

                                default:
                                    // Only the first line sets the vertical offset. All 64 line
                                    // offsets are overwritten with it, so later lines start from
                                    // the same base.
                                    if (ctx.shading.lineIndex == 0) {
                                        ii = ctx.shading.verticalPosition * ctx.resolution / 1440 - ctx.footerLayout.margins.top;

                                        if (ii != 0) {
                                            ctx.padding.y = ii;

                                            for (jj = 0; jj < 64; jj++) {
                                                ctx.shading.lineOffsets[jj] = ii;
                                            }
                                        }
                                    }
                                    break;
                            }
                            break;

                        case 2:
                            switch (ctx.shading.verticalPosition) {
                                case -16:
                                case -12:
                                case -8:
                                case -4:
                                    break;

                                default:
                                    if (ctx.shading.lineIndex == 0) {
                                        ii = ctx.shading.verticalPosition * ctx.resolution / 1440;

                                        if (ii != 0) {
                                            ctx.padding.y = ctx.padding.y + ii;

                                            for (jj = 0; jj < 64; jj++) {
                                                ctx.shading.lineOffsets[jj] = (int) ctx.padding.y;
                                            }
                                        }
                                    }
                                    break;
                            }
                            break;
                    }

                    ctx.paragraphState.frame.active = false;
                    ctx.topBorder.active = false;
                    ctx.topBorder.mode = ctx.paragraphState.frame.mode.copy();
                    ctx.topBorder.position = ctx.paragraphState.frame.position.copy();
                    ctx.topBorder.size = ctx.paragraphState.frame.size.copy();
                    ctx.topBorder.wrapMode = ctx.paragraphState.wrapMode;

                } else {
                    // A non-absolute shading frame is laid out first, so the column widths below
                    // use the margins it produces.
                    ctx.topBorder = ctx.shading.frame.copy();
                    applyLineLayout(state, ctx);

                    if (ctx.footerLayout.columnCount > 1) {
                        if (1 == ctx.footerLayout.columnMode) {
                            // Equal columns: width = (text width - gaps) / count. For example,
                            // (900 - 2 * 30) / 3 = 280, and column 2 shifts by 310.
                            ctx.footerLayout.columnWidth = (ctx.footerLayout.pageSize.width - ctx.footerLayout.margins.left -
                                    ctx.footerLayout.margins.right - (ctx.footerLayout.columnGap * (ctx.footerLayout.columnCount - 1))) /
                                    ctx.footerLayout.columnCount;
                            induce = (ctx.footerLayout.currentColumn - 1) * (ctx.footerLayout.columnWidth + ctx.footerLayout.columnGap);
                        } else {
                            for (ii = 0; ii < ctx.footerLayout.currentColumn - 1; ii++) {
                                induce += (ctx.footerLayout.columnWidths[ii] + ctx.footerLayout.columnGaps[ii]);
                            }
                        }
                    }
                    else if (true == ctx.hasFill) {
                        // With a fill and no columns, the line starts at clipRect.x. The break
                        // skips any later adjustment.
                        induce = ctx.clipRect.x - ctx.footerLayout.margins.left;
                        break;
                    }
                }
                break;

            case 1:    /* - - - - - Center Alignment - - - - - */

                if (ctx.footerLayout.columnCount <= 1) {
                    // A single line is centred on the page. Multi-line text is centred between the
                    // margins, with no subtraction of positions[0].
                    if (ctx.paragraphState.lineCount <= 1) {
                        induce = ctx.footerLayout.pageSize.width / 2 - size / 2 - ctx.shading.positions[0] -
                                ctx.footerLayout.margins.left;
                    } else {
                        induce = (ctx.footerLayout.pageSize.width - ctx.footerLayout.margins.right - ctx.footerLayout.margins.left) / 2 - size / 2;
                    }
                }
                /* Let's handle multi-column text center aligmnent. */
                else {
                    if (1 == ctx.footerLayout.columnMode) {
                        ctx.footerLayout.columnWidth = (ctx.footerLayout.pageSize.width - ctx.footerLayout.margins.left -
                                ctx.footerLayout.margins.right - (ctx.footerLayout.columnGap * (ctx.footerLayout.columnCount - 1))) /
                                ctx.footerLayout.columnCount;
                        induce = (ctx.footerLayout.currentColumn - 1) * (ctx.footerLayout.columnWidth + ctx.footerLayout.columnGap) - ctx.shading.positions[0];
                    } else {
                        for (ii = 0; ii < ctx.footerLayout.currentColumn - 1; ii++) {
                            // This assigns rather than accumulates, so only the last column before
                            // the current one counts.
                            induce = ctx.footerLayout.columnWidths[ii] + ctx.footerLayout.columnGaps[ii];
                        }
                    }

                    // The first run's offset is removed, so the line starts at the column edge.
                    induce -= ctx.shading.positions[0];
                }
                break;

            case 2:     /* - - - - - Right Alignment - - - - - */
                induce = ctx.footerLayout.pageSize.width - ctx.footerLayout.margins.right - ctx.shading.positions[ctx.shading.lastPosition] - ctx.footerLayout.margins.left;
                break;
        }

        if (induce != 0) {
            for (ii = 0; ii <= ctx.shading.lastPosition; ii++) {
                ctx.shading.positions[ii] += induce;
            }
        }
    }

    /* Returns 1 when the current run does not fit beside the page shading bounds */
    static int isInsideRegion(RenderContext ctx) {
        int size = ctx.pageShading.bounds.right - ctx.pageShading.bounds.left;
        int avail = ctx.shading.positions[ctx.shading.lastPosition] - ctx.shading.positions[0];
        int space = ctx.footerLayout.pageSize.width - ctx.footerLayout.margins.left - ctx.footerLayout.margins.right;

        boolean currentActive = (ctx.pageShading.runWidth == ctx.objectIndex && ctx.padding.y >= ctx.pageShading.bounds.top &&
                ctx.padding.y < ctx.pageShading.bounds.bottom) && (space - size < avail);
        return (currentActive ? 1 : 0);
    }

    /**
     * Resets per-object layout state before a new object is parsed. The margins are saved into
     * rightMargin so frame layout can start from them.
     */
    static void resetRenderState(ParserState state, RenderContext ctx) {
        int ii = 0;

        ctx.paragraphState.attachment = null;

        ctx.footerLayout.currentColumn = 1;
        ctx.writtenX = 0.0;
        ctx.writtenY = 0.0;
        ctx.lineStartX = ctx.writtenX;
        ctx.shading.lineIndex = 0;
        ctx.shading.baseline = 0;
        ctx.charCount = 0;
        ctx.fontStyle = 0;
        ctx.rightMargin = ctx.footerLayout.margins.copy();

        ctx.leftMargin = new Margins();
        ctx.lastPoint = new PointD();
        ctx.topBorder.spacing = new PointD();

        ctx.textExtent = new Size();
        ctx.lineExtent = new Size();
        ctx.glyphCount = 0;
        ctx.skew = 0.0d;
        ctx.ascent = 0;
        ctx.descent = 0;

        // Line flags are kept for stroked objects.
        if (!ctx.hasStroke) {
            for (ii = 0; ii < 9; ii++) {
                ctx.lineFlags[ii] = 0;
            }
        }
        ctx.leading = 0;
        // Baseline and all 64 line offsets restart at the current vertical padding, so the new
        // object begins where the last one ended.
        ctx.shading.baseline = (int) ctx.padding.y;

        ctx.breakCount = 0;

        ctx.pageShading.selectedIndex = -1;
        ctx.pageShading.bounds = new Margins();

        // New GraphicsState objects replace the old ones. The active flag is then cleared
        // explicitly.
        ctx.topBorder = new GraphicsState();
        ctx.bottomBorder = new GraphicsState();

        for (ii = 0; ii < 64; ii++) {
            ctx.shading.lineOffsets[ii] = ctx.shading.ascentOffsets[ii] = ctx.shading.descentOffsets[ii] = (int) ctx.padding.y;
        }

        ctx.columnIndexB = 0;
        ctx.tabCount = 0;
        ctx.topBorder.active = false;

        // Stroked objects take their run width and tab index from the per-object tables in state.
        if (ctx.hasStroke) {
            ctx.runWidth = state.widths[ctx.objectIndex];
            ctx.tabCount = state.heights[ctx.objectIndex];
        }

        // Shadow, outline and fill discard the tab index and group state taken above, and set
        // fontWeight to 1.
        if (ctx.hasShadow || ctx.hasOutline || ctx.hasFill) {
            ctx.tabCount = 0;
            ctx.columnIndexB = 0;
            ctx.groupLevel = 0;
            ctx.groupEnd = 0;
            ctx.groupCount = 0;
            ctx.groupStart = 0;

            ctx.fontWeight = 1;
        }
        ctx.headingIndex = -1;

        ctx.skew = 0.0;
        ctx.zoom = 0.0;

        resetDecodeState(ctx.styleState, ctx.resolution);
    }

}
