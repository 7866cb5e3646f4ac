package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import Snow.SnbdFileio;
import Snow.Snowbnd;
import java.util.Vector;

public
final class rtf
    extends FormatFilter
    implements DocumentInputInterface
{

    private static void updateCursor(RtfContext ctx)
    {
        int maxNonEmpty = 0;
        int col = 0;

        // Finds the highest of the 10 columns that holds any cell, capped at columnCount - 1.
        // curRow becomes one-based, so 0 non-empty columns still gives curRow 1.
        for (col = 0; col < 10; col++)
        {
            if (null != ctx.state.columns[col].head)
            {
                maxNonEmpty = col;
            }
        }
        if (maxNonEmpty > (ctx.doc.layout.columnCount - 1))
        {
            maxNonEmpty = ctx.doc.layout.columnCount - 1;
        }
        ctx.doc.layout.curRow = maxNonEmpty + 1;
        if (ctx.doc.layout.curRow > ctx.doc.layout.columnCount)
        {
            ctx.doc.layout.curRow = ctx.doc.layout.columnCount;
        }
        // A pending dirty cell moves the cursor into the next column, at the top of the row, past
        // the widths of all earlier columns.
        if (true == ctx.state.pending.dirty)
        {
            maxNonEmpty = maxNonEmpty + 1;
            if (maxNonEmpty > (ctx.doc.layout.columnCount - 1))
            {
                maxNonEmpty = ctx.doc.layout.columnCount - 1;
            }
            ctx.doc.layout.curRow = maxNonEmpty + 1;
            if (ctx.doc.layout.curRow > ctx.doc.layout.columnCount)
            {
                ctx.doc.layout.curRow = ctx.doc.layout.columnCount;
            }
            ctx.state.cursor.y = computeRowTop(ctx);
            ctx.state.cursor.x = 0;
            for (col = 0; col < maxNonEmpty; col++)
            {
                ImageNode cell = ctx.state.columns[col].head;
                // The x offset of a column is the sum of left + top of the head cell of every
                // earlier column. This assumes every earlier column has a head; an empty one would
                // raise a NullPointerException.
                ctx.state.cursor.x = ctx.state.cursor.x + cell.left + cell.top;
            }
            return;
        }
        ctx.state.cursor.x = 0;
        for (col = 0; col < maxNonEmpty; col++)
        {
            ImageNode cell = ctx.state.columns[col].head;
            ctx.state.cursor.x = ctx.state.cursor.x + cell.left + cell.top;
        }

        // Otherwise y continues just below the last cell of the current column, or at the row top
        // if that column is empty.
        if (null != ctx.state.columns[maxNonEmpty].tail)
        {
            ImageNode cell = ctx.state.columns[maxNonEmpty].tail;
            ctx.state.cursor.y = cell.startPoint.y + cell.endPoint.y + cell.bottom;
        }
        else
        {
            ctx.state.cursor.y = computeRowTop(ctx);
        }
    }

    private static void pullRowsUp(RtfContext ctx, int rowHeight)
    {
        int col, sourceIdx, targetIdx;
        int targetBottom, targetUsed;
        if (null == ctx)
        {
            return;
        }
        if (0 > rowHeight)
        {
            return;
        }
        if (null == ctx.state.columns[0].head)
        {
            return;
        }
        for (col = 0; col < 10; col++)
        {
            ImageNode cell = ctx.state.columns[col].head;
            while (null != cell)
            {
                // Cells with y == 0 are left in place; only cells already placed away from the top
                // are shifted.
                if (0 != cell.startPoint.y)
                {
                    cell.startPoint.y -= rowHeight;
                }
                cell = cell.next;
            }
        }

        sourceIdx = 0;
        while (sourceIdx < 9)
        {
            targetIdx = findNextTabStop(ctx, sourceIdx);
            if (-1 == targetIdx)
            {
                break;
            }
            if (targetIdx <= sourceIdx)
            {
                break;
            }
            if (targetIdx >= 10)
            {
                break;
            }

            // An empty source column is filled by swapping in the target's tab stop; the loop then
            // retries the same source index.
            if (null == ctx.state.columns[sourceIdx].head)
            {
                swapTabStops(ctx, targetIdx, sourceIdx);
                continue;
            }
            // When the target is not the next column, its tab stop is moved next to the source
            // first so that only adjacent columns are merged.
            if (1 < targetIdx - sourceIdx)
            {
                swapTabStops(ctx, targetIdx, sourceIdx + 1);
                continue;
            }
            // A dirty head in the target column is not moved; scanning resumes from that column.
            if (true == ctx.state.columns[targetIdx].head.dirty)
            {
                sourceIdx = targetIdx;
                continue;
            }
            targetBottom = computeRowBottom(ctx);
            targetUsed = ctx.state.columns[sourceIdx].tail.startPoint.y + ctx.state.columns[sourceIdx].tail.endPoint.y;
            targetBottom = targetBottom - targetUsed;
            // The target's first cell moves back only if its height plus the source tail's bottom
            // gap fits below the source's used height. Otherwise the next column is tried.
            if ((ctx.state.columns[targetIdx].head.endPoint.y + ctx.state.columns[sourceIdx].tail.bottom) > targetBottom)
            {
                sourceIdx++;
                continue;
            }

            ImageNode cell = ctx.state.columns[targetIdx].head;
            if (1 == ctx.state.columns[targetIdx].count)
            {
                ctx.state.columns[targetIdx].count = 0;
                ctx.state.columns[targetIdx].head = null;
                ctx.state.columns[targetIdx].tail = null;
            }
            else
            {
                ctx.state.columns[targetIdx].count = ctx.state.columns[targetIdx].count - 1;
                ctx.state.columns[targetIdx].head = ctx.state.columns[targetIdx].head.next;
                ImageNode shift = ctx.state.columns[targetIdx].head;
                while (null != shift)
                {
                    // The remaining target cells move up by the removed cell's height plus its
                    // bottom gap.
                    shift.startPoint.y -= (cell.endPoint.y + cell.bottom);
                    shift = shift.next;
                }
            }
            cell.next = null;
            cell.previous = ctx.state.columns[sourceIdx].tail;
            // The moved cell's x is re-aligned to the source column's left and top before it takes
            // on that column's geometry.
            cell.startPoint.x = cell.startPoint.x - alignTabPosition(cell.alignment,
                                                                     ctx.state.columns[sourceIdx].head.left,
                                                                     cell.left,
                                                                     ctx.state.columns[sourceIdx].head.top,
                                                                     cell.endPoint.x);
            cell.startPoint.y = targetUsed;
            cell.top = ctx.state.columns[sourceIdx].head.top;
            cell.left = ctx.state.columns[sourceIdx].head.left;
            if (0 == ctx.state.columns[sourceIdx].count)
            {
                ctx.state.columns[sourceIdx].count = 1;
                ctx.state.columns[sourceIdx].head = cell;
                ctx.state.columns[sourceIdx].tail = cell;
            }
            else
            {
                ctx.state.columns[sourceIdx].count = ctx.state.columns[sourceIdx].count + 1;
                ctx.state.columns[sourceIdx].tail.next = cell;
                ctx.state.columns[sourceIdx].tail = cell;
            }
        }
        updateCursor(ctx);
        return;
    }

    private static void pushRowsDown(RtfContext ctx, int rowHeight)
    {
        int targetIdx, dest;
        BufferList floaters = new BufferList();
        if (null == ctx)
        {
            return;
        }
        if (0 > rowHeight)
        {
            return;
        }
        if (null == ctx.state.columns[0].head)
        {
            return;
        }
        for (targetIdx = 0; targetIdx < 10; targetIdx++)
        {
            ImageNode node = ctx.state.columns[targetIdx].head;
            while (null != node)
            {
                if (0 != node.startPoint.y)
                {
                    node.startPoint.y += rowHeight;
                }
                node = node.next;
            }
        }
        floaters.size = 0;
        floaters.head = null;
        floaters.tail = null;
        for (dest = 0; (dest < 10) && (dest < ctx.doc.layout.columnCount); dest++)
        {
            int rowLimit = computeRowBottom(ctx);
            int scanLimit = computeRowTop(ctx);
            // Cells that spilled from the previous column are put back at the head of this column
            // one at a time, re-aligned against column dest-1. Floaters exist only after column 0
            // has been processed, so dest - 1 is never negative here.
            while (null != floaters.tail)
            {
                ImageNode cell = popTabEntry(floaters);
                cell.previous = null;
                cell.next = ctx.state.columns[dest].head;
                ctx.state.columns[dest].count = ctx.state.columns[dest].count + 1;
                if (null == ctx.state.columns[dest].head)
                {
                    ctx.state.columns[dest].head = cell;
                    ctx.state.columns[dest].tail = ctx.state.columns[dest].head;
                }
                else
                {
                    ctx.state.columns[dest].head.previous = cell;
                    ctx.state.columns[dest].head = ctx.state.columns[dest].head.previous;
                }
                int fontWidth = ctx.state.columns[dest].head.alignment;
                int widthA = ctx.state.columns[dest - 1].head.left;
                int widthB = ctx.state.columns[dest].head.left;
                int heightA = ctx.state.columns[dest - 1].head.top;
                int heightB = ctx.state.columns[dest].head.endPoint.x;
                heightB = alignTabPosition(fontWidth, widthA, widthB, heightA, heightB);
                ctx.state.columns[dest].head.startPoint.x = ctx.state.columns[dest].head.startPoint.x + heightB;
                ctx.state.columns[dest].head.startPoint.y = scanLimit;
                ImageNode node = ctx.state.columns[dest].head.next;
                while (null != node)
                {
                    node.startPoint.y = node.startPoint.y + ctx.state.columns[dest].head.endPoint.y + ctx.state.columns[dest].head.bottom;
                    node = node.next;
                }
            }
            int rowsPushed = 0;
            ImageNode node = ctx.state.columns[dest].head;
            while (null != node)
            {
                rowsPushed++;
                // The first cell whose bottom passes rowLimit, together with every cell after it,
                // is cut off into floaters; a head cell is never cut off, since it has no previous
                // cell.
                if ((node.startPoint.y + node.endPoint.y) > rowLimit)
                {
                    if (null != node.previous)
                    {
                        floaters.head = node;
                        floaters.tail = ctx.state.columns[dest].tail;
                        floaters.size = ctx.state.columns[dest].count - rowsPushed;
                        ctx.state.columns[dest].tail = node.previous;
                        ctx.state.columns[dest].tail.next = null;
                        ctx.state.columns[dest].count = ctx.state.columns[dest].count - rowsPushed;
                    }
                }
                node = node.next;
            }
        }
        // Cells still spilling after the last column go onto new pages, filling columns top-down
        // until a cell no longer fits. The loop stops if the document ends.
        if (0 != floaters.size)
        {
            ImageNode node = floaters.head;
            while (null != node)
            {
                startNewPage(ctx);
                checkPageEnd(ctx);
                if (true == ctx.atEnd)
                {
                    return;
                }
                int rowLimit = computeRowBottom(ctx);
                int scanLimit = computeRowTop(ctx);
                for (dest = 0; (dest < ctx.doc.layout.columnCount) && (null != node); dest++)
                {
                    int scanY = scanLimit;
                    boolean colDone = false;
                    while (false == colDone)
                    {
                        if ((scanY + node.endPoint.y) < rowLimit)
                        {
                            ImageNode nextNode = node.next;
                            node.previous = ctx.state.columns[dest].tail;
                            node.next = null;
                            if (null == ctx.state.columns[dest].head)
                            {
                                ctx.state.columns[dest].head = node;
                                ctx.state.columns[dest].tail = ctx.state.columns[dest].head;
                            }
                            else
                            {
                                ctx.state.columns[dest].tail.next = node;
                                ctx.state.columns[dest].tail = ctx.state.columns[dest].tail.next;
                            }
                            ctx.state.columns[dest].count = ctx.state.columns[dest].count + 1;
                            ctx.state.columns[dest].tail.startPoint.x = 0;
                            ctx.state.columns[dest].tail.startPoint.y = scanY;
                            scanY = ctx.state.columns[dest].tail.startPoint.y + ctx.state.columns[dest].tail.endPoint.y + ctx.state.columns[dest].tail.bottom;
                            node = nextNode;
                            if (null == node)
                            {
                                colDone = true;
                            }
                            continue;
                        }
                        colDone = true;
                    }
                }
            }
        }

        updateCursor(ctx);
        return;
    }

    private static void setVerticalOffset(RtfContext ctx, int newTop)
    {
        int currentTop = computeRowTop(ctx);
        int delta = newTop - currentTop;
        // A larger top shifts rows up and a smaller one shifts them down. paused is cleared only
        // for the move and restored after it.
        if (newTop > currentTop)
        {
            boolean wasPaused = ctx.state.paused;
            ctx.state.paused = false;
            pullRowsUp(ctx, delta);
            ctx.state.paused = wasPaused;
        }
        if (newTop < currentTop)
        {
            boolean wasPaused = ctx.state.paused;
            ctx.state.paused = false;
            pushRowsDown(ctx, currentTop - newTop);
            ctx.state.paused = wasPaused;
        }

        return;
    }

    private static void setHorizontalOffset(RtfContext ctx, int newLeft)
    {
        // The left offset is compared against computeRowBottom; the move is done with zero
        // distance, so only reflow happens and no y shift.
        int currentLeft = computeRowBottom(ctx);
        if (newLeft > currentLeft)
        {
            boolean wasPaused = ctx.state.paused;
            ctx.state.paused = false;
            pullRowsUp(ctx, 0);
            ctx.state.paused = wasPaused;
        }
        if (newLeft < currentLeft)
        {
            boolean wasPaused = ctx.state.paused;
            ctx.state.paused = false;
            pushRowsDown(ctx, 0);
            ctx.state.paused = wasPaused;
        }

        return;
    }

    private static Dib2 findEntry(Vector entries, int key)
    {
        if (null == entries)
        {
            return null;
        }
        if (0 > key)
        {
            return null;
        }
        for (int i = 0; i < entries.size(); i++)
        {
            if (((Dib2)entries.get(i)).row == key)
            {
                return (Dib2)entries.get(i);
            }
        }
        return null;
    }

    private static void addEntryCopy(Vector entries, Dib2 entry, int key)
    {
        Dib2 newEntry = new Dib2(entry);
        newEntry.row = key;
        entries.add(newEntry);
        return;
    }

    private static void removeEntries(Vector entries, int key)
    {
        if (null == entries)
        {
            return;
        }
        if (0 > key)
        {
            return;
        }
        // Removing at i shifts the next entry into slot i, which is then skipped, so two adjacent
        // matches leave one behind.
        for (int i = 0; i < entries.size(); i++)
        {
            if (((Dib2)entries.get(i)).row == key)
            {
                entries.remove(i);
            }
        }
        return;
    }

    private static void updateEntries(RtfContext ctx)
    {
        Dib2 entry = createBitmapHeader(ctx);
        Dib2 newEntry = initDefaultFrame(ctx);

        // Each row keeps at most one top and one bottom entry: any old entry for currentRow is
        // removed before a copy is added.
        if (null != entry)
        {
            removeEntries(ctx.state.topEntries, ctx.state.currentRow);
            addEntryCopy(ctx.state.topEntries, entry, ctx.state.currentRow);
        }
        if (null != newEntry)
        {
            removeEntries(ctx.state.bottomEntries, ctx.state.currentRow);
            addEntryCopy(ctx.state.bottomEntries, newEntry, ctx.state.currentRow);
        }

        return;
    }

    private static void readLetters(RtfContext ctx, char[] buffer)
    {
        int i;
        if (null == ctx)
        {
            return;
        }
        if (null == buffer)
        {
            return;
        }

        i = 0;

        // Collects ASCII letters only (a-z, A-Z), at most 255 of them, so the buffer needs room
        // for 256 chars including the 0 terminator.
        while ((ctx.pos < ctx.chars.length) && (((97 <= ctx.chars[ctx.pos]) && (122 >= ctx.chars[ctx.pos])) || ((65 <= ctx.chars[ctx.pos]) && (90 >= ctx.chars[ctx.pos]))) && (255 > i))
        {
            buffer[i] = (char)ctx.chars[ctx.pos];
            ctx.pos++;
            i++;
        }
        // The 0 written here is the terminator; callers read up to it and not up to the buffer
        // length.
        buffer[i] = 0;

        if (ctx.pos == ctx.chars.length)
        {
            ctx.atEnd = true;
        }

        // After the 255-letter limit, the rest of the word is consumed so the next read does not
        // start in the middle of a word.
        if (255 <= i)
        {
            // skip the rest of an over-long word
            while ((ctx.pos < ctx.chars.length) && ((97 <= ctx.chars[ctx.pos]) && (122 >= ctx.chars[ctx.pos]) || ((65 <= ctx.chars[ctx.pos]) && (90 >= ctx.chars[ctx.pos]))))
            {
                ctx.pos++;
            }
        }

        return;
    }

    private static void readControlWord(RtfContext ctx, char[] name, int[] value, boolean[] has_param)
    {
        if (null == ctx)
        {
            return;
        }
        if (null == name)
        {
            return;
        }
        readControlName(ctx, name);
        if (null != has_param)
        {
            has_param[0] = false;
        }
        if ((0 != name[0]) && (null != value) && (null != has_param))
        {
            // Control symbols such as \\ \{ \} \~ \* take no numeric parameter, so the reader
            // stops here with has_param left false.
            if (('\\' == name[0]) || ('{' == name[0]) || ('}' == name[0]) || ('-' == name[0]) || ('_' == name[0]) || ('~' == name[0]) || (':' == name[0]) || ('*' == name[0]) || ('|' == name[0]) || ('\n' == name[0]) || ('\r' == name[0]))
            {
                return;
            }
            if ('\'' == name[0])
            {
                // \'hh : two hex digits give the character code
                int z1 = -1, z2 = -1;
                // Both hex digits must exist and be valid before value is set. pos still moves
                // past two characters, and has_param is true even when value was left as it was.
                // Example: "\'e9" gives 14*16+9 = 233.
                if (ctx.pos + 1 < ctx.chars.length)
                {
                    z1 = hexDigitValue((char)ctx.chars[ctx.pos]);
                    z2 = hexDigitValue((char)ctx.chars[ctx.pos + 1]);
                }
                if ((0 <= z1) && (0 <= z2))
                {
                    value[0] = (z1 * 16) + z2;
                }
                has_param[0] = true;
                ctx.pos += 2;
                return;
            }
            readIntParam(ctx, value, has_param);
        }
        else
        {
            // With no usable name or output arrays, a single space that delimits a control word is
            // consumed, since the space belongs to the word.
            if ((ctx.pos < ctx.chars.length) && (32 == ctx.chars[ctx.pos]))
            {
                ctx.pos++;
            }
        }
        return;
    }

    private static void readControlName(RtfContext ctx, char[] buffer)
    {
        int i;
        if (null == buffer)
        {
            return;
        }
        buffer[0] = 0;
        if (null == ctx)
        {
            return;
        }
        // An escaped backslash, brace or apostrophe after "\" becomes a one-character name and is
        // consumed at once; the name loop below never sees it.
        if (92 == ctx.chars[ctx.pos])
        {
            ctx.pos++;
            if (92 == ctx.chars[ctx.pos])
            {
                buffer[0] = '\\';
                buffer[1] = 0;
                ctx.pos++;
                return;
            }
            if (123 == ctx.chars[ctx.pos])
            {
                buffer[0] = '{';
                buffer[1] = 0;
                ctx.pos++;
                return;
            }
            if (125 == ctx.chars[ctx.pos])
            {
                buffer[0] = '}';
                buffer[1] = 0;
                ctx.pos++;
                return;
            }
            if (39 == ctx.chars[ctx.pos])
            {
                buffer[0] = '\'';
                buffer[1] = 0;
                ctx.pos++;
                return;
            }
        }
        else
        {
            // When not on a backslash, a name is read only if the previous character was one; this
            // reads ctx.chars[ctx.pos - 1], so the cursor must not be at 0 here.
            if (92 != ctx.chars[ctx.pos - 1])
            {
                buffer[0] = 0;
                return;
            }
        }
        i = 0;

        // The first character is always stored, so a control symbol such as "\~" yields a
        // one-character name. Further characters are added only while the first is a letter and
        // the next is a letter, which stops at a space, digit or '-' (the start of a parameter).
        do

        {
            buffer[i] = (char)ctx.chars[ctx.pos];
            ctx.pos++;
            i++;
        } while ((ctx.pos < ctx.chars.length) && ((('a' <= buffer[0]) && ('z' >= buffer[0])) || (('A' <= buffer[0]) && ('Z' >= buffer[0]))) && (32 != ctx.chars[ctx.pos]) && ((48 > ctx.chars[ctx.pos]) || (57 < ctx.chars[ctx.pos])) && (45 != ctx.chars[ctx.pos]) && ((((97 <= ctx.chars[ctx.pos]) && (122 >= ctx.chars[ctx.pos]))) || ((65 <= ctx.chars[ctx.pos]) && (90 >= ctx.chars[ctx.pos]))) && (255 > i));

        buffer[i] = 0;

        // Reaching the end of the data while reading a name marks the whole stream as finished.
        if (ctx.pos == ctx.chars.length)
        {
            ctx.atEnd = true;
        }
        if (255 <= i)
        {
            // skip the rest of an over-long control word
            while ((ctx.pos < ctx.chars.length) && (32 != ctx.chars[ctx.pos]) && ((48 > ctx.chars[ctx.pos]) || (57 < ctx.chars[ctx.pos])) && (45 != ctx.chars[ctx.pos]) && (((97 <= ctx.chars[ctx.pos]) && (122 >= ctx.chars[ctx.pos])) || ((65 <= ctx.chars[ctx.pos]) && (90 >= ctx.chars[ctx.pos]))))
            {
                ctx.pos++;
            }
        }

        return;
    }

    private static void readIntParam(RtfContext ctx, int[] value, boolean[] has_param)
    {
        char[] val = new char[256];
        int i = 0;
        boolean hasSign = false;
        int z;
        if ((null == ctx) || (null == value))
        {
            // This reads has_param[0] even when value is null, so has_param must not be null here.
            if (false != has_param[0])
            {
                has_param[0] = false;
            }
            return;
        }
        z = ctx.pos;
        if ((ctx.pos < ctx.chars.length) && (45 == ctx.chars[ctx.pos]))
        {
            hasSign = true;
            ctx.pos++;
        }

        while ((ctx.pos < ctx.chars.length) && (48 <= ctx.chars[ctx.pos]) && (57 >= ctx.chars[ctx.pos]) && (255 > i))
        {
            val[i] = (char)ctx.chars[ctx.pos];
            ctx.pos++;
            i++;
        }

        val[i] = 0;
        // With no digits after an optional '-', the position returns to where it started, which
        // undoes the consumed sign, and only a delimiting space is skipped.
        if (0 == i)
        {
            has_param[0] = false;
            ctx.pos = z;
            if ((ctx.pos < ctx.chars.length) && (32 == ctx.chars[ctx.pos]))
            {
                ctx.pos++;
            }
            return;
        }

        if (ctx.pos == ctx.chars.length)
        {
            ctx.atEnd = true;
        }

        // Digits past 255 are skipped so they cannot be taken as text; only the first 255 are
        // parsed.
        if (255 <= i)
        {
            while ((ctx.pos < ctx.chars.length) && (48 <= ctx.chars[ctx.pos]) && (57 >= ctx.chars[ctx.pos]))
            {
                ctx.pos++;
            }
        }

        if ((ctx.pos < ctx.chars.length) && (32 == ctx.chars[ctx.pos]))
        {
            ctx.pos++;
        }

        has_param[0] = true;
        try {
	    // Integer.valueOf throws on values outside int range, so an overflowing parameter becomes
	    // 0 rather than failing.
	    value[0] = Integer.valueOf(new String(val,0,i)).intValue();
	} catch (NumberFormatException e) {
	    value[0] = 0;
	}
        // The sign is applied after parsing because only digits were gathered into val.
        if (true == hasSign)
        {
            value[0] = -value[0];
        }

        return;
    }

    private static int skipWhileAny(RtfContext ctx, char[] chars, int[] colorDepth)
    {
        int z = 0;
        boolean keepGoing = true;
        if (null == ctx)
        {
            return 0;
        }
        if (null == chars)
        {
            return 0;
        }

        int chars_len = chars.length;
        int i;

        if (null != colorDepth)
        {
            colorDepth[0] = 0;
        }
        while (true == keepGoing)
        {
            keepGoing = false;
            for (i = 0; (i < chars_len) && (false == keepGoing); i++)
            {
                if (chars[i] == ctx.chars[ctx.pos])
                {
                    keepGoing = true;
                }
            }

            if (true == keepGoing)
            {
		// Counts each '{' skipped so the caller can tell how many groups were opened. The extra
		// decrement cancels the increment if it wrapped below zero.
		if ((null != colorDepth) && ('{' == ctx.chars[ctx.pos]))
                {
                    colorDepth[0]++;
                    if (colorDepth[0] < 0)
                    {
                        colorDepth[0]--;
                    }
                }
                ctx.pos++;
                z++;
                // At the end of the data, pos is clamped to the last index and that last step is
                // not counted, so ctx.pos always stays a valid index.
                if (ctx.pos >= ctx.chars.length)
                {
                    ctx.pos = ctx.chars.length - 1;
                    keepGoing = false;
                    z--;
                }
            }
        }

        return z;
    }

    private static int skipWhileChars(RtfContext ctx, String chars, int[] increment_z)
    {
        return skipWhileAny(ctx, chars.toCharArray(), increment_z);
    }

    private static int skipUntilAny(RtfContext ctx, char[] chars)
    {
        int z = 0;
        boolean keepGoing = true;
        if (null == ctx)
        {
            return 0;
        }
        if (null == chars)
        {
            return 0;
        }

        int chars_len = chars.length;
        int i;
        while (true == keepGoing)
        {
            keepGoing = true;
            for (i = 0; (i < chars_len) && (true == keepGoing); i++)
            {
                if (chars[i] == ctx.chars[ctx.pos])
                {
                    keepGoing = false;
                }
            }

            if (true == keepGoing)
            {
                ctx.pos++;
                z++;
                // Same clamp as in skipWhileAny: the scan stops on the last character whether or
                // not it is a cutoff character.
                if (ctx.pos >= ctx.chars.length)
                {
                    ctx.pos = ctx.chars.length - 1;
                    keepGoing = false;
                    z--;
                }
            }
        }

        return z;
    }

    private static int skipUntilChars(RtfContext ctx, String cutoffString)
    {
        return skipUntilAny(ctx, cutoffString.toCharArray());
    }

    private static int countBackslashes(byte[] chars, int position)
    {
        int z = 0;

        // The scan stops before index 0, so a backslash in the first byte is never counted.
        for (int i = position - 1; (i > 0) && ('\\' == (char)chars[i]); i--)
        {
            z++;
        }

        return z;
    }

    // Finds the closing brace of the current group, skipping the data of \bin control words.
    private static int findGroupEnd(RtfContext ctx)
    {
        // Starts at depth 1: ctx.pos is taken to be just inside an open group, so the first
        // unmatched close brace ends it.
        int pos = ctx.pos;
        int nestDepth = 1;

        while (pos < ctx.chars.length)
        {
            if (125 == ctx.chars[pos])
            {
                int bsCount = countBackslashes(ctx.chars, pos);
                if ((0 == bsCount) || ((0 < bsCount) && (isEvenRaw(bsCount))))
                {
                    nestDepth--;
                    // Only a brace preceded by an even number of backslashes (zero included)
                    // closes a group; with an odd count the last backslash escapes it, as in "\}".
                    // Example: "\\}" has two backslashes and still closes.
                    if (0 == nestDepth)
                    {
                        return pos;
                    }
                }
                pos++;
            }
            else if ('{' == ctx.chars[pos])
            {
                int bsCount = countBackslashes(ctx.chars, pos);
                if ((0 == bsCount) || ((0 < bsCount) && (isEvenRaw(bsCount))))
                {
                    nestDepth++;
                }
                pos++;
            }
            else if ('\\' == ctx.chars[pos])
            {
                int bsCount = countBackslashes(ctx.chars, pos);
                if ((0 == bsCount) || ((0 < bsCount) && (isEvenRaw(bsCount))))
                {
                    char[] keyword = new char[256];
                    int[] cw_value = new int[1];
                    boolean[] cw_has_param = new boolean[1];
                    int saved_pos = ctx.pos;
                    // readControlWord works on ctx.pos, so the scan position is lent to it and
                    // ctx.pos is put back afterwards, leaving the caller's position unchanged.
                    ctx.pos = pos;
                    readControlWord(ctx, keyword, cw_value, cw_has_param);
                    pos = ctx.pos;
                    ctx.pos = saved_pos;
                    // \bin N is followed by N raw bytes that may contain braces, so they are
                    // jumped over rather than scanned. A count larger than what remains moves pos
                    // to the end of the data.
                    if ((0 == compareChars("bin", keyword)) && (true == cw_has_param[0]))
                    {
                        if (0 < cw_value[0])
                        {
                            if (cw_value[0] > (ctx.chars.length - pos))
                            {
                                pos = ctx.chars.length;
                            }
                            else
                            {
                                pos = pos + cw_value[0];
                            }
                        }
                    }
                }
            }
            else
            {
                pos++;
            }
        }

        // Returns the end of the data when no matching close brace is found; the post-decrement
        // does not affect the returned value.
        return pos--;
    }

    private static ImageNode createCell()
    {
        ImageNode pending = new ImageNode();
        pending.index = 0;
        pending.next = null;
        pending.previous = null;
        pending.startPoint.x = 0;
        pending.startPoint.y = 0;
        pending.endPoint.x = 0;
        pending.endPoint.y = 0;

	pending.graphics = null;

	pending.image = null;
	pending.left = 0;
	pending.top = 0;
	pending.bottom = 0;
	pending.dirty = false;
	pending.alignment = 0;

        return pending;
    }

    private static void resetEntry(Dib2 entry)
    {
        entry.endPoint.x = 0;
        entry.endPoint.y = 0;
        entry.startPoint.x = 0;
        entry.startPoint.y = 0;
        entry.style = 0;
        // Default width is 4 and row -1, so a reset entry matches no row in findEntry or
        // removeEntries, which reject negative keys.
        entry.width = 4;
        entry.row = -1;
        return;
    }

    private static RtfContext createRtfReader(Snowbnd h, SnbdFileio file_in, int args)
    {
	RtfContext ctx = new RtfContext(h, file_in);

        if (null == ctx)
        {
            return null;
        }
        ctx.bitsPerPix = h.getOffice_BitsPerPix();
        ctx.resolution = h.getOffice_resolution();

        ctx.state.resolution = h.getOffice_resolution();
        ctx.state.pending = createCell();

        if (args > 0)
        {
            ctx.state.rowCount = args;
        }
	if (0 > validateLayout(ctx))
	{
	    return null;
	}

        // A document whose current row already equals rowCount is handled as a single last row;
        // otherwise it is multi-row.
        if (ctx.state.currentRow == ctx.state.rowCount)
        {
            ctx.state.lastRow = true;
            ctx.state.multiRow = false;
        }
        else
        {
            ctx.state.multiRow = true;
            ctx.state.lastRow = false;
        }

        ctx.doc = new DocContext();
        if (null == ctx.doc)
        {
            return null;
        }

        // Margins default to one inch on each side and the header offset to half an inch, in
        // pixels at the office resolution.
        ctx.doc.marker.margins.top = (int)(1.00 * h.getOffice_resolution());
        ctx.doc.marker.margins.right = (int)(1.00 * h.getOffice_resolution());
        ctx.doc.marker.margins.bottom = (int)(1.00 * h.getOffice_resolution());
        ctx.doc.marker.margins.left = (int)(1.00 * h.getOffice_resolution());
        ctx.doc.marker.headerOffset = (int)(0.50 * h.getOffice_resolution());

        // A negative page width falls back to 8.5 inches; a negative height is used as given.
        if (0.00 > h.getOfficePagesizeX())
        {
            ctx.doc.marker.pageSize.x = (int)(8.5 * h.getOffice_resolution());
        }
        else
        {
            ctx.doc.marker.pageSize.x = (int)(h.getOfficePagesizeX() * h.getOffice_resolution());
        }
        ctx.doc.marker.pageSize.y = (int)(h.getOfficePagesizeY() * h.getOffice_resolution());

        computeLayout(ctx);
        ctx.entries = new Vector(0, 1);
        if (null == ctx.entries)
        {
            return null;
        }
        ctx.entries.clear();

        // Four top and four bottom border entries start at the layout top and at one line above
        // the marker bottom.
        for (int i = 0; i < 4; i++)
        {
            resetEntry(ctx.state.topBorders[i]);
            ctx.state.topBorders[i].endPoint.y = ctx.doc.layout.top;
            ctx.state.topBorders[i].spacing = 4;
            ctx.state.topBorders[i].width = 4;

            resetEntry(ctx.state.bottomBorders[i]);
            ctx.state.bottomBorders[i].endPoint.y = ctx.doc.layout.marker.y - ctx.doc.layout.lineHeight;
            ctx.state.bottomBorders[i].spacing = 4;
            ctx.state.bottomBorders[i].width = 4;
        }

        ctx.state.topEntries = new Vector(0, 1);
        ctx.state.bottomEntries = new Vector(0, 1);

        ctx.state.paused = true;

        return ctx;
    }

    private static void checkPageEnd(RtfContext ctx)
    {
        // In single-row mode the end is reported one call after the last row is reached. In
        // multi-row mode reaching rowCount only switches to last-row mode.
        if (false == ctx.state.multiRow)
        {
            if (true == ctx.state.lastRow)
            {
                ctx.atEnd = true;
                return;
            }
            if (ctx.state.currentRow == ctx.state.rowCount)
            {
                ctx.state.lastRow = true;
            }
        }
        else
        {
            if (ctx.state.currentRow == ctx.state.rowCount)
            {
                ctx.state.multiRow = false;
                ctx.state.lastRow = true;
            }
        }

        return;
    }
}
