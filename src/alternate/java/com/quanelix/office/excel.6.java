/*
 * Parses records of a little-endian binary spreadsheet stream into the shared ParseState, which
 * holds the byte buffer st.data, the cursor st.offset, the format version and the tables of cell
 * formats, fonts, palette colors, shared strings and drawing objects. readXf, readStringEntry2,
 * readFont, readPalette and readObjectRecords read from st.offset with a local cursor and leave
 * st.offset where it was. readSharedStrings and skipObjectProperties move st.offset forward
 * through readAhead helpers. readBoundName instead walks the caller's nextOffset[0]. readFont
 * reads st.palette and st.metrics, so a palette must be loaded before any font is read.
 */
package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import com.quanelix.rastermaster.SnbdUtil;
import com.quanelix.rastermaster.office;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.GlyphVector;
import java.awt.image.BufferedImage;

/**
 * Microsoft Excel renderer
 */

public final class excel extends FormatFilter implements DocumentInputInterface
{
    /**
     * Fills st.xfs[st.xfCount] from the record at st.offset: a font index, a format index, 16 raw
     * attribute bytes, and then alignment, indent and rotation unpacked from those bytes, with a
     * different bit layout when the version is 0x0500.
     */
    private static int readXf(ParseState st)
    {
        int status = 0;
        int off = st.offset;

        // At 4096 entries the record is ignored and nothing is written; the status is 0 on both
        // paths.
        if (st.xfCount >= 4096)
        {
            status = 0;
        } else
        {
            // The first two bytes at the cursor are passed over before the fields start.
            off += 2;
            st.xfs[st.xfCount].fontIndex = readShortLE(st.data, off);
            off += 2;
            st.xfs[st.xfCount].formatIndex = readShortLE(st.data, off);
            off += 2;

            for (int i = 0; i < 16; i++)
            {
                st.xfs[st.xfCount].attributes[i] = st.data[off];
                off++;
            }

            // Only bit 1 of these four low bits is used, to set wrapText, and only outside version
            // 0x0500; in that version wrapText stays false.
            byte flags = (byte)(st.xfs[st.xfCount].attributes[0] & 0xF);
            st.xfs[st.xfCount].wrapText = false;
            if (st.version != 0x0500)
            {
                // Each nibble holds one field; for example, attribute byte 6 = 0x21 gives hAlign 1
                // and vAlign 2.
                st.xfs[st.xfCount].hAlign = (st.xfs[st.xfCount].attributes[6] & 0xF);
                st.xfs[st.xfCount].vAlign = (st.xfs[st.xfCount].attributes[6] & 0xF0) >> 4;
                st.xfs[st.xfCount].indent = (st.xfs[st.xfCount].attributes[7] & 0xF);
                st.xfs[st.xfCount].textRotation = (st.xfs[st.xfCount].attributes[7] & 0xF0) >> 4;
                st.xfs[st.xfCount].wrapText = 2 == (flags & 2);
            }
            else
            {
                // Rotation spans two bytes: bits 6-7 of byte 6 form its low two bits and bit 0 of
                // byte 7 its third, so 0xC0 and 0x01 give 3 | 4 = 7. vAlign is split the same way
                // across bytes 8 and 9.
                st.xfs[st.xfCount].textRotation = ((st.xfs[st.xfCount].attributes[6] & 0xC0) >> 6) | ((st.xfs[st.xfCount].attributes[7] & 0x01) <<2 );
                st.xfs[st.xfCount].indent =  st.xfs[st.xfCount].attributes[8] & 0x07;
                st.xfs[st.xfCount].hAlign = (st.xfs[st.xfCount].attributes[8] & 0x38) >> 3;
                st.xfs[st.xfCount].vAlign = ((st.xfs[st.xfCount].attributes[8] & 0xC0) >> 6) | ((st.xfs[st.xfCount].attributes[9] & 0x01) <<2);
            }
        }

        return status;
    } /* end readXf*/

    /**
     * Decodes a code, a character count and the text into st.rows[index], starting two bytes past
     * st.offset.
     */
    private static int readStringEntry2(ParseState st, int index)
    {
        int status = 0;
        RowInfo[] info = st.rows;
        int off = st.offset;

        off += 2;
        info[index].code = readShortLE(st.data, off);
        off += 2;

        // Outside version 0x0500 the count is 16 bits and is followed by a flag byte. In 0x0500
        // the count is a single unsigned byte and no flag is read, so flag keeps whatever value
        // the row already held.
        if (st.version != 0x0500)
        {
            info[index].length = readShortLE(st.data, off);
            off += 2;

            info[index].flag = st.data[off];
            off++;
        }
        else
        {
            info[index].length = (short)(st.data[off] & 0x00FF);
            off++;
        }

        try
        {
            // Flag 1 means two bytes per character, so three characters span six bytes.
            if (1 == info[index].flag)
            {
                info[index].text = new String(st.data, off, info[index].length * 2, "UTF-16LE");
            }
            else
            {
                info[index].text = new String(st.data, off, info[index].length, "ISO-8859-1");
            }
        }
        catch (Exception e)
        {
            // If the named decoding throws, the same count of bytes is decoded with the platform
            // default charset.
            info[index].text = new String(st.data, off, info[index].length);
        }

        // The stored length becomes the decoded character count, cast to short.
        info[index].length = (short)info[index].text.length();
        return status;
    }

    /**
     * Measures the logical width of "0" in a bold italic form of the font at font.size points,
     * rounds it to whole points and converts that to pixels at st.metrics.dpiY. The image exists
     * only to supply a Graphics2D; nothing is drawn. For example, a width of 7 at 96 dpi gives 7 *
     * 96 / 72 = 9.33, stored as 9.
     */
    private static short maxDigitWidth(ParseState st, FontInfo font)
    {
        long width;
        int pixelSize;
        double maxWidth = 0;

        BufferedImage image = new BufferedImage(720, 720, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g2 = image.createGraphics();
        RenderingHints renderHints = new RenderingHints(
                RenderingHints.KEY_FRACTIONALMETRICS,
                RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2.setRenderingHints(renderHints);

        java.awt.Font boldFont = new java.awt.Font(
                              font.font.getFontName(),
                              font.font.getStyle()| 0x1 | 0x2,
                              font.size);
        g2.setFont(boldFont);

        GlyphVector v = g2.getFont().createGlyphVector(g2.getFontRenderContext(),"0");
        // Only one glyph is measured, so the maximum is simply that glyph's width.
        maxWidth = Math.max(v.getLogicalBounds().getWidth(), maxWidth);
        width = Math.round(maxWidth);

        pixelSize = (int)((width * st.metrics.dpiY) / 72.0);
        return (short)pixelSize;
    }

    private static int readFont(ParseState st, int index)
    {
        FontInfo[] info = st.fonts;
        int off = st.offset;

        off += 2; /* font height*/

        // The stored height divided by 20 is truncated to points; 200 gives 10, which at 96 dpi
        // gives a pixelSize of 13.
        info[index].size = (short)((readShortLE(st.data, off)) / 20.0);
        info[index].pixelSize = (short)((info[index].size * st.metrics.dpiY) / 72.0);
        off += 2;

        /* font weight*/
        info[index].weight = readShortLE(st.data, off);
        off += 2;

        /* color index*/
        info[index].colorIndex = (short)(readShortLE(st.data, off) - 8);
        
        // Values greater than the palette length are reset to 0.
        if(info[index].colorIndex > st.palette.palette.length)
        {
            info[index].colorIndex = 0;
        }
        
        
        off += 2;

        /* escapement*/
        info[index].escapement = readShortLE(st.data, off);
        off += 2;

        /* underline*/
        info[index].underline = readShortLE(st.data, off);
        off += 2;

        /* font family*/
        info[index].family = st.data[off];
        off++;

        /* charset*/
        info[index].charset = st.data[off];
        off++;

        /* pitch*/
        info[index].pitch = st.data[off];
        off++;

        /* scheme*/
        info[index].scheme = st.data[off];
        off++;

        /* string length*/
        info[index].nameLength = (st.data[off] & 0x00FF);
        off++;
        /* a double-byte name whose first character has a non-zero high byte falls back to Arial*/
        boolean useArial = false;
        if (st.version != 0x0500)
        {
            // off holds the encoding byte and off + 1 holds the low byte of the first character,
            // so off + 2 is that character's high byte.
            if (1 == (st.data[off] & 1) && 0 != st.data[off + 2])
            {
                useArial = true;
            }
            off++;
        }

        if (useArial)
        {
            // The name is replaced by the five bytes of "Arial" written below.
            info[index].nameLength = 5;
        }

        /* get memory for the string*/
        info[index].name = new byte[info[index].nameLength];
        if (null == info[index].name)
        {
            return -1;
        }

        if (useArial)
        {
            info[index].name[0] = (byte)'A';
            info[index].name[1] = (byte)'r';
            info[index].name[2] = (byte)'i';
            info[index].name[3] = (byte)'a';
            info[index].name[4] = (byte)'l';
        }
        else
        {
            /* zero bytes are skipped until the name is filled*/
            int dst = 0;
            // A double-byte name whose high bytes are all zero collapses to single bytes; for
            // example, 'T',0,'i',0 yields "Ti".
            while (dst < info[index].nameLength)
            {
                if (0 != st.data[off])
                {
                    info[index].name[dst++] = st.data[off];
                }
                off++;
            }
        }

        /* create the font*/
        info[index].font = createFont(st, info[index], 0);

        // This must follow createFont, because maxDigitWidth reads the font object just stored.
        info[index].digitWidth = maxDigitWidth(st, info[index]);
        return 0;
    }

    /**
     * Replaces st.palette with a new ColorPalette and fills it from the record. The count read
     * from the record is capped at the palette's array length. Each entry takes four bytes, of
     * which the first three are red, green and blue.
     */
    private static int readPalette(ParseState st)
    {
        int status = 0;
        int off = st.offset;

        if (null != st.palette)
        {
            st.palette = null;
        }
        st.palette = new ColorPalette();
        if (null == st.palette)
        {
            return -1;
        }

        /* color count*/
        off += 2;

        int entries = readShortLE(st.data, off);
        off +=2;
        
        if(entries > st.palette.palette.length)
            entries = st.palette.palette.length;

        for (int i = 0; i < entries; i++)
        {
            // Masking with 255 turns signed bytes into 0-255, so the bytes 0xFF, 0x80, 0x00 give
            // Color(255, 128, 0).
            st.palette.palette[i] = new Color(st.data[off + 0]&255, st.data[off + 1]&255, st.data[off + 2]&255);
            /* skip 4 bytes and not 3 for the byte align*/
            off += 4;
        }

        return status;
    }

    /**
     * Spreads count characters so that each takes two slots, the character and then a 0, and ends
     * the buffer with two more zeros; the buffer needs count * 2 + 2 slots. Copying from the end
     * keeps characters that have not yet moved from being overwritten: [a, b] becomes [a, 0, b, 0,
     * 0, 0].
     */
    private static void widenChars(char[] buffer, int count)
    {
        int i;

        for (i = count - 1; i >= 0; i--)
        {
            buffer[i * 2] = buffer[i];
        }

        for (i = 0; i < count; i++)
        {
            buffer[i * 2 + 1] = 0;
        }

        buffer[count * 2] = 0;
        buffer[count * 2 + 1] = 0;
    }

    /**
     * Reads the shared string table into st.sharedStrings in two separate calls.
     */
    private static int readSharedStrings(ParseState st)
    {
        int status = 0;
        FontTable table = st.sharedStrings;

        int nextOffset[] = new int[1];

        // A pending offset left by an earlier parse means this call only reloads the buffer from
        // that stream position, resets the cursor and returns.
        if (0 != st.pendingOffset)
        {
            st.streamOffset = st.pendingOffset;
            office.office_read(st.input, st.streamHandle, st.streamOffset, st.buffer, st.bufferSize, st.data, 0);
            st.offset = 0;
            return 0;
        }

        /* read the record size*/
        short recordSize = readShortLE(st.data, st.offset);
        st.offset += 2;
        nextOffset[0] = st.offset + recordSize;

        /* SST info*/
        table.nameLength = readInt32LE(st.data, st.offset);
        st.offset += 4;
        if (0 >= table.nameLength)
        {
            return 0;
        }
        table.flags = readInt32LE(st.data, st.offset);
        st.offset += 4;
        if (0 >= table.flags)
        {
            return 0;
        }

        /* get memory for the string entries*/
        table.entries = new LabelString[table.flags];
        if (null == table.entries)
        {
            return -1;
        }
        for (int i = 0; i < table.flags; i++)
        {
            table.entries[i] = new LabelString();
        }

        // This stays true while the entries are parsed and is cleared after the loop.
        st.inSharedStrings = true;

        for (int i = 0; i < table.flags; i++)
        {
            /* string length*/
            table.entries[i].size = (short)(0x7fff & (readShortLE(st.data, st.offset)));
            readAheadWithFlags(st, 2, nextOffset, 0);

            /* string type*/
            int flag = st.data[st.offset] & 0x00FF;
            status = readAheadWithFlags(st, 1, nextOffset, flag);

            int runCount = 0;
            int extLength = 0;
            table.entries[i].glyphs = null;
            /* rich text run count*/
            if (0 != (flag & 8))
            {
                runCount = (readShortLE(st.data, st.offset)) & 0x7FFF;
                status = readAheadWithFlags(st, 2, nextOffset, flag);
                if (0 < runCount)
                {
                    /* get memory for the rich text*/
                    table.entries[i].glyphs = new TextRun2[runCount];
                    if (null == table.entries[i].glyphs)
                    {
                        return -1;
                    }
                    for (int k = 0; k < runCount; k++)
                    {
                        table.entries[i].glyphs[k] = new TextRun2();
                    }
                }
            }

            /* asian format data size*/
            if (0 != (flag & 4))
            {
                extLength = readInt32LE(st.data, st.offset);
                status = readAheadWithFlags(st, 4, nextOffset, flag);
            }

            /* string data*/
            table.entries[i].type = (byte)(flag & 1);

            // Room for size two-slot characters plus a two-slot terminator; a size of 3 gives 8
            // chars.
            table.entries[i].name = new char[(table.entries[i].size + 1) * 2];
            if (null == table.entries[i].name)
            {
                return -1;
            }

            int dst = 0;
            int tempFlag = flag;
            for (int smallis = 0; smallis < table.entries[i].size; smallis++)
            {
                // A double-byte character is its low byte plus its high byte shifted up by 8, so
                // 0x41, 0x00 gives 'A'. dst moves by 2, leaving the next slot at its allocated 0.
                if (1 == (flag & 1))
                {
                    table.entries[i].name[dst] = (char)(st.data[st.offset] & 0x00FF);
                    // Inside this loop the helper's return value replaces flag, so a new flag byte
                    // met mid-string can change the character width.
                    flag = readAheadWithFlags(st, 1, nextOffset, flag);
                    table.entries[i].name[dst] = (char)(((char)(st.data[st.offset] & 0x00FF) << 8) + table.entries[i].name[dst]);
                    flag = readAheadWithFlags(st, 1, nextOffset, flag);
                    dst += 2;
                }
                else
                {
                    table.entries[i].name[dst++] = (char)(st.data[st.offset] & 0x00FF);
                    // The last byte of a plain string, with no runs and no phonetic data, is
                    // passed with readAhead, so flag stays as it is.
                    if (smallis == table.entries[i].size - 1 && (flag & 8)==0 && (flag & 4) == 0)
                    {
                        readAhead(st, 1, nextOffset);
                    }
                    else
                    {
                        flag = readAheadWithFlags(st, 1, nextOffset, flag);
                    }

                    // Once the entry is in the two-slot layout, each single-byte character also
                    // gets a zero slot after it.
                    if (1 == table.entries[i].type)
                    {
                        table.entries[i].name[dst++] = 0;
                    }
                }

                // If the width bit now differs from the starting flag and the entry is still
                // single-byte, the characters read so far are widened. Three characters read make
                // dst 6, and a 2-byte phonetic size is read if bit 2 is set.
                if (((flag & 1) != (tempFlag & 1)) && 1 != (table.entries[i].type))
                {
                    if (1 == (flag & 1))
                    {
                        widenChars(table.entries[i].name, dst);
                        dst *= 2;
                        table.entries[i].type = 1;

                        if ((flag & 4) != 0)
                        {
                            extLength = readShortLE(st.data, st.offset);
                            status = readAheadWithFlags(st, 2, nextOffset, flag);
                        }

                        flag |= tempFlag;
                        
                    }
                }
            }
            // The starting bits are merged back, so the run and phonetic sections below follow the
            // original flag even if a mid-string flag byte cleared them.
            flag |= tempFlag;

            // The terminator is two zeros in the two-slot layout and one zero otherwise.
            if (1 == table.entries[i].type)
            {
                table.entries[i].name[dst++] = 0;
                table.entries[i].name[dst] = 0;

            }
            else
            {
                table.entries[i].name[dst] = 0;
            }

            /* set up the rich text information*/
            table.entries[i].charset = runCount;

            if (0 != (flag & 8))
            {
                for (int j = 0; j < runCount; j++)
                {
                    // Each run takes four bytes: a start and a length, each masked to 15 bits.
                    table.entries[i].glyphs[j].start = (short)(0x7fff & (readShortLE(st.data, st.offset)));
                    readAhead(st, 2, nextOffset);
                    table.entries[i].glyphs[j].length = (short)(0x7fff & (readShortLE(st.data, st.offset)));
                    status = readAhead(st, 2, nextOffset);
                }
            }

            /* phonetic information*/
            if (0 != (flag & 4))
            {
                status = readAhead(st, extLength, nextOffset);
                table.entries[i].charset = 0;
            }
        }

        st.inSharedStrings = false;
        /* update the offsets*/
        st.pendingOffset = st.streamOffset + st.offset;

        return status;
    }

    /**
     * Walks len bytes of 6-byte property entries for st.objects.get(shapeIndex), each a 2-byte id
     * and a 4-byte value, storing four of them in the frame. For ids 0x0105 and 0x0380-0x0382 the
     * value is a byte count of extra data that lies after the table; these counts are summed and
     * skipped once the loop ends. For example, len 18 holding a frame.x entry and an 0x0380 entry
     * with value 6 leaves lenLeft at 0 and then skips 6 bytes.
     */
    private static int skipObjectProperties(ParseState st, int len, int[] nextOffset, int shapeIndex)
    {
        short propID;
        int status = 0;
        int diff, vProp;
        int off = st.offset;
        int lenLeft = len;

        diff = 0;

        while (0 < lenLeft)
        {
            propID = readShortLE(st.data, st.offset);
            readAhead(st, 2, nextOffset);
            lenLeft -= 2;

            // The top two bits of the id are masked off here; the bit test below uses them.
            switch (propID & 0x3FFF)
            {
            case 0x0100:
                st.objects.get(shapeIndex).frame.y = readInt32LE(st.data, st.offset);
                readAhead(st, 4, nextOffset);
                lenLeft -= 4;
                break;

            case 0x0101:
                st.objects.get(shapeIndex).frame.height = readInt32LE(st.data, st.offset);
                readAhead(st, 4, nextOffset);
                lenLeft -= 4;
                break;

            case 0x0102:
                st.objects.get(shapeIndex).frame.x = readInt32LE(st.data, st.offset);
                readAhead(st, 4, nextOffset);
                lenLeft -= 4;
                break;

            case 0x0103:
                st.objects.get(shapeIndex).frame.width = readInt32LE(st.data, st.offset);
                readAhead(st, 4, nextOffset);
                lenLeft -= 4;
                break;

            case 0x0104:
            case 0x010F:
                vProp = readInt32LE(st.data, st.offset);
                vProp--;
                // The value minus one is stored only when the top two id bits are exactly 01, so a
                // value of 3 sets lastIndex to 2.
                if (0x4000 == (propID & 0xC000))
                {
                    st.lastIndex = vProp;
                }
                readAhead(st, 4, nextOffset);
                lenLeft -= 4;
                break;

            case 0x0105:
            case 0x0380:
            case 0x0381:
            case 0x0382:
                vProp = readInt32LE(st.data, st.offset);
                readAhead(st, 4, nextOffset);
                lenLeft -= 4;
                lenLeft -= vProp;
                diff += vProp;
                break;

            case 0x010B:
                // The value is read and discarded; only the cursor moves.
                readInt32LE(st.data, st.offset);
                readAhead(st, 4, nextOffset);
                lenLeft -= 4;
                break;

            case 0x03BF:
                readAhead(st, 4, nextOffset);
                lenLeft -= 4;
                break;

            default:
                /* skip past the value*/
                readAhead(st, 4, nextOffset);
                lenLeft -= 4;
                break;
            }
        }

        if (0 < diff)
        {
            readAhead(st, diff, nextOffset);
        }

        // diff now counts the bytes actually consumed. If that is fewer than len, the rest is
        // skipped so the cursor ends len bytes past the start.
        diff = st.offset - off;
        if ((diff) != len && 0 < (len - diff))
        {
            readAhead(st, len - diff, nextOffset);
        }

        return status;
    }

    /**
     * Builds the Cell array for st.objects.get(shapeIndex) from objSize 6-byte headers, each a
     * 2-byte type and a 4-byte size, followed by their payloads. A local cursor is used, so
     * st.offset does not move.
     */
    private static int readObjectRecords(ParseState st, int[] left, int objSize, int shapeIndex)
    {
        int off;
        int cellOffset;
        byte[] data = st.data;
        Cell[] cells;

        off = st.offset;
        /* time to get the actual object*/
        cells = new Cell[objSize];

        cellOffset = off;
        /* the property data follows the 6 byte headers*/
        off += objSize * 6;
        for (int j = 0; j < objSize; j++)
        {
            cells[j] = new Cell();

            /* get the type*/
            cells[j].type = readShortLE(data, cellOffset);
            /* get the data unit count*/
            cells[j].size = readInt32LE(data, cellOffset + 2);
            cellOffset += 6;

            cells[j].count = 0;
            cells[j].data = null;

            // A header without bit 15 of its type set, or with a size of zero or less, keeps null
            // data and count 0 and takes no payload bytes.
            if (0 == (cells[j].type & 0x8000) || cells[j].size <= 0)
            {
                continue;
            }


            cells[j].data = new short[cells[j].size + 6];
            // The five listed type ids, with the top two bits masked off, carry size + 6 payload
            // bytes. For example, type 0x8145 with size 10 reads 8 shorts from 16 bytes.
            if (325 == ((cells[j].type & 0x3fff)) || 326 == ((cells[j].type & 0x3fff)) || 407 == ((cells[j].type & 0x3fff)) ||
                    463 == ((cells[j].type & 0x3fff)) || 899 == ((cells[j].type & 0x3fff)))
            {
                for (int k = 0; k < (cells[j].size + 6) / 2; k++)
                {
                    cells[j].data[k] = SnbdUtil.byte2Short(data, off + k * 2);
                }

                off += cells[j].size + 6;
            }
            else
            {
                // An odd size leaves its last byte out of data but still skips it; size 7 reads 3
                // shorts and moves the cursor by 7.
                for (int k = 0; k < cells[j].size / 2; k++)
                {
                    cells[j].data[k] = SnbdUtil.byte2Short(data, off + k * 2);
                }

                off += cells[j].size;
            }

            cells[j].count = cells[j].size;
        }

        st.objects.get(shapeIndex).cells = cells;
        st.objects.get(shapeIndex).cellCount = objSize;
        return 0;
    }

    /**
     * Parses a record at nextOffset[0] rather than st.offset: the first short goes to status[0],
     * and when the character count is non-zero a ShapeGroup with a title and runs goes to
     * shapes[0]. It returns -38 for a null array, -3 for an unexpected record type or a segment
     * size that does not match, and 0 otherwise.
     */
    private static int readBoundName(ParseState st, int[] nextOffset, short[] status, ShapeGroup[] shapes)
    {
        int found = 0;
        byte[] unicode = new byte[1];
        int count = 0;

        if (null == shapes)
        {
            return -38;
        }
        // Cleared first, so any early return leaves shapes[0] null.
        shapes[0] = null;

        status[0] = readShortLE(st.data, nextOffset[0]);
        nextOffset[0] += 2;

        // Header layout after the status short: 8 skipped bytes, the character count, the second
        // count, 2 skipped bytes, and a length of bytes that are then skipped.
        nextOffset[0] += 2;
        nextOffset[0] += 6;

        int charCount = readUnsignedShortLE(st.data, nextOffset[0]);
        nextOffset[0] += 2;

        int endRow = readUnsignedShortLE(st.data, nextOffset[0]);
        nextOffset[0] += 2;

        nextOffset[0] += 2;
        int formula = readUnsignedShortLE(st.data, nextOffset[0]);
        nextOffset[0] += 2;

        nextOffset[0] += formula;

        ShapeGroup ret = null;
        if (0 != charCount)
        {
            ret = new ShapeGroup();
            char[] compName = new char[charCount];

            // The title may span several records of type 60. Each has a 2-byte type, a 2-byte size
            // and a width byte whose low bit means two bytes per character.
            while (found != charCount)
            {
                int type = readUnsignedShortLE(st.data, nextOffset[0]);
                if (60 != type)
                {
                    return -3;
                }
                nextOffset[0] += 2;
                int recordSize = readUnsignedShortLE(st.data, nextOffset[0]);
                nextOffset[0] += 2;
                unicode[0] = (byte)(st.data[nextOffset[0]] & 1);

                nextOffset[0] += 1;
                // count starts at 1 for the width byte, so a single-byte record of size 7 holds 6
                // characters.
                count = 1;
                while (count < recordSize && found < charCount)
                {
                    if (0 != (unicode[0]))
                    {
                        compName[found] = (char)readUnsignedShortLE(st.data, nextOffset[0]);
                        nextOffset[0] += 2;
                        found++;
                        count += 2;
                    }
                    else
                    {
                        compName[found] = (char)(st.data[nextOffset[0]] & 0x00FF);
                        nextOffset[0]++;
                        found++;
                        count++;
                    }
                }
                // The record must be used up exactly; running out of characters mid-record also
                // returns -3.
                if (count != recordSize)
                {
                    return -3;
                }
            }

            ret.title = new String(compName);
            ret.endRow = endRow;
            // startRow receives the character count and endRow the second header count.
            ret.startRow = charCount;
            
            // One more type-60 record must follow; its size is read and discarded.
            int rType = readUnsignedShortLE(st.data, nextOffset[0]);
            if(60 != rType)
            {
                return -3;
            }
            nextOffset[0] += 2;
            readUnsignedShortLE(st.data, nextOffset[0]);
            nextOffset[0] += 2;

            // Each run takes 8 bytes: a start and a length masked to 15 bits, then 4 skipped
            // bytes. endRow 24 gives 2 runs, and 8 trailing bytes are skipped after the runs.
            int runs = endRow / 8 - 1;
            TextRun2[] finalComponents = new TextRun2[runs];
            for (int i = 0; i < runs; i++)
            {
                finalComponents[i] = new TextRun2();

                finalComponents[i].start = (short)(0x7fff & (readShortLE(st.data, nextOffset[0])));
                nextOffset[0] += 2;
                finalComponents[i].length = (short)(0x7fff & (readShortLE(st.data, nextOffset[0])));
                nextOffset[0] += 2;
                nextOffset[0] += 2;
                nextOffset[0] += 2;
            }

            nextOffset[0] += 8;

            ret.count = runs;
            ret.runs = finalComponents;
            shapes[0] = ret;
        }

        return 0;
    }



}
