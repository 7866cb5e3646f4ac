/*
 * Reads a spreadsheet workbook held inside a compound document and lays its rows and cells out
 * onto pages. locateWorkbookStream builds the sector allocation table (fat) from the header and
 * DIFAT chain. It then walks the directory to record where the workbook stream starts, how long it
 * is and its offset. processRecords walks that stream as opcode/length records through the
 * refillable recordBuf and hands cell, page, style and BOF records to helpers. readIndexBlocks and
 * readRowBlock follow block positions to row entries, measure the cell records after each row and
 * place them while filling rowHeights. All state is shared through the ParseState argument, and
 * the stream reads depend on fat and startSector being set by locateWorkbookStream first.
 */
package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import Snow.SnbdFileio;
import com.quanelix.rastermaster.OFFICE_HEADER;
import com.quanelix.rastermaster.OFFICE_STREAM;
import com.quanelix.rastermaster.SnbdUtil;
import com.quanelix.rastermaster.office;
import java.util.HashMap;

/**
 * Every member shown is private and static, so state passes only through the ParseState given to
 * each method, never through instance fields.
 */
public final class excel extends FormatFilter implements DocumentInputInterface {

    /**
     * processRecords copies each of these cell records into scratch, starting from its length
     * field, and then calls the matching reader with offset 0.
     */
    private static final int CELL_OPCODE_BLANK = 0x00BD;
    private static final int CELL_OPCODE_LABEL = 0x0204;
    private static final int CELL_OPCODE_LABELSST = 0x00FD;
    private static final int CELL_OPCODE_NUMBER = 0x0203;
    private static final int CELL_OPCODE_RK = 0x027E;
    private static final int CELL_OPCODE_FORMULA = 0x0006;

    /**
     * Each style record is passed a running table index; that index returns to 0 at every BOF that
     * does not open a nested header.
     */
    private static final int STYLE_OPCODE = 0x007D;

    /**
     * readRowBlock expects ROW_OPCODE as the first opcode of indexBuf and ROW_BLOCK_OPCODE at the
     * start of each row entry it reads into scratch.
     */
    private static final int ROW_OPCODE = 0x00D7;
    private static final int ROW_BLOCK_OPCODE = 0x0208;

    /**
     * The BOF kind must equal one of the two version values. The first one seen is kept in
     * biffVersion, and readIndexBlocks uses it to choose a 32-bit or 16-bit size field.
     */
    private static final int DIMENSIONS_OPCODE = 0x0200;
    private static final int BOF_BIFF8 = 0x0600;
    private static final int BOF_BIFF5 = 0x0500;

    /**
     * For each page-margin record, the value is a little-endian double 2 bytes past pos, scaled by
     * sheet.textY. It is applied only while sheet.scaleX equals sheet.scaleY.
     */
    private static final int PAGE_SIZE_OPCODE = 0x0026;
    private static final int PAGE_RIGHT_MARGIN_OPCODE = 0x0027;
    private static final int PAGE_MARGIN_OPCODE = 0x0028;

    /**
     * Its handler is responsible for moving pos, because the switch case adds nothing to pos after
     * the call.
     */
    private static final int SHARED_STRING_TABLE_OPCODE = 0x00FC;

    private static final int RECORD_CELL = 0x00E5;

    /**
     * readPageSetup runs only when xfIndex equals sheet.scaleY; otherwise the record is skipped.
     */
    private static final int PAGE_SETUP_OPCODE = 0x00A1;

    /**
     * Returns -3 for a malformed index or row entry and 100 when a row no longer fits on the
     * target page. Otherwise it returns the last result from processCellRecords or office_read, or
     * 1 when no row was laid out. indexBuf holds an opcode, a length with the high bit masked, a
     * 32-bit rdOffset and then count 16-bit offsets, each relative to the previous one.
     */
    private static int readRowBlock(ParseState ep1, int startPos) {
        int ret = 1;
        int dataStart = startPos;
        int w = 0;
        // flag stays 1 until the first row entry has been read; after that, dataStart holds the
        // position just past that entry, and every cell offset is measured from there.
        int flag = 1;
        int fillRows = 0;
        int bptr = 0;
        short opcode = readShortLE(ep1.indexBuf, bptr);
        bptr += 2;
        if ( opcode != ROW_OPCODE )
        {
            return -3;
        }

        // The length, minus the 4-byte rdOffset and divided by 2, gives the number of offsets. For
        // example, a length of 12 gives (12-4)/2 = 4, and a length below 4 gives a negative count
        // that the check below rejects.
        int count = ((short) (readShortLE(ep1.indexBuf, bptr) & 0x7FFF) - 4) / 2;
        bptr += 2;
        // Ensures the 8-byte header plus the offset table fits inside indexBuf before any offset
        // is read.
        if ( count < 0 || 8 + 2 * count > ep1.indexBuf.length )
        {
            return -3;
        }
        int rdOffset = readInt32LE(ep1.indexBuf, bptr);
        bptr += 4;
        short offsets[] = new short[count];

        for ( int cn = 0; cn < count; cn++ )
        {
            offsets[cn] = readShortLE(ep1.indexBuf, bptr);
            bptr += 2;
        }

        // Reads up to 0x80000 bytes into scratch, starting rdOffset bytes before the block
        // position, which is where the first row entry begins.
        ret = office.office_read(ep1.fileHandle, ep1.startSector, startPos - rdOffset, 0x80000, ep1.fat, ep1.scratch, 0);

        bptr = 0;
        if (ep1.rowHeights == null)
        {
            ep1.rowHeights = new HashMap();
        }

        for ( int j = 0; j < count; j++ )
        {
            int k = 0;

            opcode = (short) (readShortLE(ep1.scratch, bptr) & 0x7FFF);
            bptr += 2;
            if ( opcode != ROW_BLOCK_OPCODE )
            {
                return -3;
            }

            ColumnInfo ci = new ColumnInfo();
            ColumnInfo[] cis = new ColumnInfo[1];
            cis[0] = ci;

            // len is the body length of the row entry. readColumnInfo parses the entry from its
            // length field into cis[0], and adding len+2 skips the length field and body to land
            // on the next entry.
            short len = readShortLE(ep1.scratch, bptr);
            boolean hidden = readColumnInfo(ep1, bptr, cis);

            bptr += ( len + 2 );
            if ( 1 == flag )
            {
                dataStart = bptr;
                flag = 0;
            }

            // w is the running sum of offsets, so for offsets {10, 20, 30}, row 2's cells start at
            // dataStart + 60.
            if ( 0 == j )
            {
                w = offsets[0];
            }
            else
                w += offsets[j];
            // getColumnWidth is called for row 1 at the very top of a fresh sheet. It is also
            // called when a visible row with flags 0 jumps more than one row past lineWidth.
            if ( 0.0d == ep1.sheet.offset.y && 1 == ci.x1 && 0 == ep1.sheet.lineWidth )
                getColumnWidth(ep1, ci.x1);

            else
                if ( ci.x1 > ep1.sheet.lineWidth + 1 && false == hidden && 0 == cis[0].flags)
                {
                    if ( 0 < ep1.sheet.lineWidth )
                        ep1.sheet.lineWidth++;
                    getColumnWidth(ep1, ci.x1);
                }

            // A row with flags 0 first records its y2 value as its height, keyed by row number; a
            // row with flags 1 records 0 and its cells are never laid out.
            if ( 0 == cis[0].flags )
            {
                ep1.rowHeights.put(new Integer(ci.x1), new Integer(ci.y2));
            }

            // lineWidth holds the last row number seen; it is compared again after
            // processCellRecords has run.
            ep1.sheet.lineWidth = ci.x1;

            if ( 1 == cis[0].flags )
            {
                ep1.rowHeights.put(new Integer(ci.x1), new Integer(0));
            }
            else
            {
                // fillRows marks that at least one row reached layout, so the final result is not
                // forced to 1.
                fillRows = 1;
                int dp = dataStart + w;
                int workpos = 0;
                boolean done = false;
                // measure the cell records that follow this row
                do
                {
                    // Measuring stops when the next 4-byte record header would fall outside
                    // scratch.
                    if ( dp < 0 || dp + 4 > ep1.scratch.length )
                    {
                        break;
                    }
                    // Each listed opcode adds its header and body to workpos. The first unlisted
                    // opcode ends the loop without being counted, so records of length 10 and 14
                    // followed by another kind give 14 + 18 = 32.
                    opcode = (short) (readShortLE(ep1.scratch, dp) & 0x7FFF);
                    len = readShortLE(ep1.scratch, dp + 2);
                    // A length read as a negative short, meaning above 0x7FFF, cannot be skipped,
                    // so the whole block is rejected.
                    if ( len < 0 )
                    {
                        return -3;
                    }
                    dp += 4;
                    dp += len;

                    switch (opcode) {
                        case 0x0006:
                        case 0x007e:
                        case 0x00bc:
                        case 0x00bd:
                        case 0x00fd:
                        case 0x0203:
                        case 0x0204:
                        case 0x0205:
                        case 0x0207:
                        case 0x027e:
                        case 0x0406:
                        case 0x04bc:
                            workpos += 4 + len;
                            break;
                        case 0x00be:
                        case 0x0201:
                        case 0x0221:
                            workpos += 4 + len;
                            break;
                        default:
                            done = true;
                            break;
                    }
                } while ( false == done );

                // path is the number of bytes handed to processCellRecords. For a visible row that
                // is not the last, it is the smaller of the next offset and workpos (next offset
                // 40, workpos 32 → 32). The last visible row uses workpos, and a hidden row gets
                // 0.
                int path = 0;

                if ( j < (count-1) && false == hidden)
                {
                    path = offsets[j+1];
                    if ( workpos < path )
                        path = workpos;
                }
                else
                if ( false == hidden )
                {
                    path = workpos;
                }

                // With lineJoin at 0, the row is laid out wherever it falls. Otherwise it is laid
                // out only if offset.y + top stays below anchorPoint.y - bottom; on the target
                // page (pageX == pageY) a row that does not fit ends the block with 100.
                if ( 0 == ep1.sheet.lineJoin )
                {
                    ret = processCellRecords(ep1, dataStart+w, path);
                }
                else
                if ( ep1.sheet.pageX == ep1.sheet.pageY )
                {
                    if ( ep1.sheet.offset.y + ep1.sheet.shape.top < ep1.sheet.anchorPoint.y-ep1.sheet.shape.bottom )
                    {
                        ret = processCellRecords(ep1, dataStart+w, path);
                    }
                    else
                        return 100;
                }
                else
                {
                    if ( ep1.sheet.offset.y + ep1.sheet.shape.top < ep1.sheet.anchorPoint.y-ep1.sheet.shape.bottom )
                    {
                        // lineJoin is cleared for the duration of the call and then set to 1.
                        ep1.sheet.lineJoin = 0;
                        ret = processCellRecords(ep1, dataStart+w, path);
                        ep1.sheet.lineJoin = 1;
                    }
                    else
                    {
                        // A row that overflows an earlier page starts a new page at vertical
                        // offset 0, and it is laid out only if that new page is the target.
                        ++ep1.sheet.pageX;
                        ep1.sheet.offset.y = 0.0d;

                        if ( ep1.sheet.pageX == ep1.sheet.pageY )
                            ret = processCellRecords(ep1, dataStart+w, path);
                    }
                }

                // If the row is still the current line after layout, offset.y advances by
                // strokeCount. The row's height is then replaced with strokeCount for flags 0, or
                // with 0 otherwise.
                if ( ci.x1 == ep1.sheet.lineWidth )
                {
                    ep1.sheet.offset.y += (double) ep1.sheet.strokeCount;

                    if ( 0 == ci.flags )
                    {
                        ep1.rowHeights.put(new Integer(ci.x1), new Integer(ep1.sheet.strokeCount));
                    }
                    else
                        ep1.rowHeights.put(new Integer(ci.x1), new Integer(0));
                }
                // The horizontal position is reset so the next row starts at column 0.
                ep1.sheet.offset.x = 0.0d;
                ep1.sheet.penX = 0;
                // penIndex keeps the deepest vertical offset reached by a row laid out with result
                // 1, truncated to an int.
                if ( 1 == ret && ep1.sheet.offset.y > ep1.sheet.penIndex )
                {
                    ep1.sheet.penIndex = (int) ep1.sheet.offset.y;
                }
            }
        }

        // If every row had flags 1, or there were no rows at all, the office_read result in ret is
        // replaced by 1.
        if ( 0 == fillRows )
        {
            ret = 1;
        }

        return ret;
    }

    /**
     * Reads an index record whose tail is a list of 32-bit block positions. For each position it
     * loads 1024 bytes into indexBuf and runs readRowBlock. Only a negative result stops the loop
     * early, and -11 is returned when the size field is 0 and no positions follow.
     */
    private static int readIndexBlocks(ParseState ep1)
    {
        int dataPos = ep1.pos;
        int finalSize;
        int ret = 0;

        // The length is read at pos, and the loop bound pos + recordSize is measured from that
        // same point.
        short recordSize = readShortLE(ep1.recordBuf, dataPos);
        dataPos += 2;
        dataPos += 4;

        // BIFF8 uses a 32-bit size field after 4 skipped bytes; other versions use a 16-bit field
        // after 2 skipped bytes. The header length therefore differs by version.
        if (ep1.biffVersion == BOF_BIFF8) {
            dataPos += 4;
            finalSize = readInt32LE(ep1.recordBuf, dataPos);
            dataPos += 4;
        } else {
            dataPos += 2;
            finalSize = readShortLE(ep1.recordBuf, dataPos);
            dataPos += 2;
        }
        dataPos += 4;
        if (ep1.rowHeights == null)
        {
            ep1.rowHeights = new HashMap();
        }
        if (0 == finalSize && dataPos >= ep1.pos + recordSize)
        {
            return -11;
        }
        while ( 0 <= ret && dataPos < ep1.pos + recordSize )
        {
            int blockPos = readInt32LE(ep1.recordBuf, dataPos);
            dataPos += 4;
            // The result of office_read is not checked; readRowBlock receives blockPos as its
            // startPos, so its rdOffset is measured back from this position.
            office.office_read(ep1.fileHandle, ep1.startSector, blockPos, 1024, ep1.fat, ep1.indexBuf, 0);
            ret = readRowBlock(ep1, blockPos);
        }
        return ret;
    }

    /**
     * Sets startSector, streamSize and streamOffset for the first matching directory entry,
     * returning 0, or -7 when no entry matches. Sector size is 1 << uSectorShift (a shift of 9
     * gives 512), and the mini sector size is 1 << uMiniSectorShift. fat holds 128 entries for
     * each FAT or DIF sector counted in the header.
     */
    private static int locateWorkbookStream(SnbdFileio si, OFFICE_HEADER oh, ParseState ep1) {
        int ret = 0;
        int rootStartSector = 0;
        boolean found = false;
        int sectorSize;
        int currentSector;
        int fatPtr;
        int cBlocks;
        int shortSectors;
        sectorSize = 1 << oh.getuSectorShift();
        shortSectors = 1 << oh.getuMiniSectorShift();

        ep1.fat = new int[(oh.getCsectFat() + oh.getCsectDif()) * 128];
        int ectr;

        if (109 < oh.getCsectFat()) {
            // the header holds the first 109 FAT sectors, the rest are listed in DIFAT sectors
            for (ectr = 0; ectr < 109; ++ectr) {
                // Sector n begins at (1 + n) * sectorSize because the header fills the first
                // sector-sized block. Each value read is byte-swapped with img_byteswap before it
                // is stored.
                si.seek((1 + oh.getSectFat()[ectr]) * sectorSize, 0);

                for (currentSector = ectr * 128; currentSector < ectr * 128 + 128; ++currentSector) {
                    ep1.fat[currentSector] = SnbdUtil.img_byteswap(si.readInt());
                }
            }

            si.seek(oh.getSectDifStart() * sectorSize, 0);

            for (currentSector = ectr * 128; currentSector < ectr * 128 + 128; ++currentSector) {
                ep1.fat[currentSector] = SnbdUtil.img_byteswap(si.readInt());
            }

            int[] difatEntries = new int[128];
            int dctr = 0;
            fatPtr = ectr * 128;
            int difSector = oh.getSectDifStart();

            // In each DIFAT sector, 127 entries name FAT sectors and the last entry names the next
            // DIFAT sector. FAT sectors are loaded only while ectr is below the header's FAT
            // count, and the loop runs once per DIF sector counted in the header.
            do {
                si.seek((1 + difSector) * sectorSize, 0);

                for (int entry = 0; entry < 128; ++entry) {
                    difatEntries[entry] = SnbdUtil.img_byteswap(si.readInt());
                }

                for (int entry = 0; entry < 127; ++entry) {
                    if (ectr < oh.getCsectFat()) {
                        si.seek((1 + difatEntries[entry]) * sectorSize, 0);

                        for (currentSector = fatPtr; currentSector < fatPtr + 128; ++currentSector) {
                            ep1.fat[currentSector] = SnbdUtil.img_byteswap(si.readInt());
                        }

                        fatPtr += 128;
                        ++ectr;
                    }
                }

                difSector = difatEntries[127];
                ++dctr;
            } while (dctr < oh.getCsectDif());
        } else {
            for (ectr = 0; ectr < oh.getCsectFat(); ++ectr) {
                si.seek((1 + oh.getSectFat()[ectr]) * sectorSize, 0);

                for (currentSector = ectr * 128; currentSector < ectr * 128 + 128; ++currentSector) {
                    ep1.fat[currentSector] = SnbdUtil.img_byteswap(si.readInt());
                }
            }
        }

        // Walks the directory chain through fat. The loop stops on an out-of-range sector number
        // or after fat.length steps, so a cyclic chain cannot loop forever.
        int dirSector = oh.getSectDirStart();

        fatPtr = (1 + dirSector) * sectorSize;
        int dirSteps = 0;

        for (; !found && 0 <= dirSector && dirSector < ep1.fat.length && dirSteps++ < ep1.fat.length; fatPtr = (1 + dirSector) * sectorSize) {
            for (cBlocks = 0; cBlocks < 4; ++cBlocks) {
                si.seek(fatPtr, 0);

                OFFICE_STREAM os = new OFFICE_STREAM(si);

                if (cBlocks == 0) {
                    // The first entry of each directory sector walked supplies rootStartSector; in
                    // the first sector this is the root entry, whose chain carries the mini
                    // stream.
                    rootStartSector = os.getSectStart();
                }

                // directory entry names are compared on the low bytes of their UTF-16 characters
                if (87 == os.getAb()[0] && 111 == os.getAb()[2] && 114 == os.getAb()[4] && 107 == os.getAb()[6] && (66 == os.getAb()[8] || 98 == os.getAb()[8]) && 111 == os.getAb()[10] && 111 == os.getAb()[12] && 107 == os.getAb()[14]) {
                    // A stream below the mini cutoff lives inside the mini stream. Its byte offset
                    // there is shortSectors * sectStart, and one fat hop is taken from
                    // rootStartSector for each whole sector in that offset. For example, sectStart
                    // 10 with 64-byte mini sectors and 512-byte sectors gives 640, so one hop is
                    // taken and 128 is left as streamOffset.
                    if (os.getUlSize() < oh.ulMiniSectorCutoff) {
                        currentSector = rootStartSector;
                        int miniOffset;

                        for (miniOffset = shortSectors * os.getSectStart(); miniOffset >= sectorSize; miniOffset -= sectorSize) {
                            currentSector = ep1.fat[currentSector];
                        }

                        ep1.startSector = currentSector;
                        ep1.streamSize = os.getUlSize();
                        ep1.streamOffset = miniOffset;
                        found = true;
                    } else if (!found) {
                        ep1.startSector = os.getSectStart();
                        ep1.streamSize = os.getUlSize();
                        ep1.streamOffset = ep1.fat[os.getSectStart()] * sectorSize;
                        found = true;
                        break;
                    }
                } else if (87 == os.getAb()[0] && 79 == os.getAb()[2] && 82 == os.getAb()[4] && 75 == os.getAb()[6] && 66 == os.getAb()[8] && 79 == os.getAb()[10] && 79 == os.getAb()[12] && 75 == os.getAb()[14]) {
                    if (os.getUlSize() < oh.ulMiniSectorCutoff) {
                        currentSector = rootStartSector;
                        int miniOffset;

                        for (miniOffset = shortSectors * os.getSectStart(); miniOffset >= sectorSize; miniOffset -= sectorSize) {
                            currentSector = ep1.fat[currentSector];
                        }

                        ep1.startSector = currentSector;
                        ep1.streamSize = os.getUlSize();
                        ep1.streamOffset = miniOffset;
                        found = true;
                    } else {
                        ep1.startSector = os.getSectStart();
                        ep1.streamSize = os.getUlSize();
                        ep1.streamOffset = ep1.fat[os.getSectStart()] * sectorSize;
                        found = true;
                    }
                } else if (66 == os.getAb()[0] && 111 == os.getAb()[2] && 111 == os.getAb()[4] && 107 == os.getAb()[6]) {
                    if (os.getUlSize() < oh.ulMiniSectorCutoff) {
                        currentSector = rootStartSector;
                        int miniOffset;

                        for (miniOffset = shortSectors * os.getSectStart(); miniOffset >= sectorSize; miniOffset -= sectorSize) {
                            currentSector = ep1.fat[currentSector];
                        }

                        ep1.startSector = currentSector;
                        ep1.streamSize = os.getUlSize();
                        ep1.streamOffset = miniOffset;
                        found = true;
                    } else {
                        ep1.startSector = os.getSectStart();
                        ep1.streamSize = os.getUlSize();
                        ep1.streamOffset = ep1.fat[os.getSectStart()] * sectorSize;
                        found = true;
                    }
                }

                // Directory entries are 128 bytes each, and four are read from each directory
                // sector before the chain moves on.
                fatPtr += 128;
            }

            dirSector = ep1.fat[dirSector];
        }

        if (!found) {
            ret = -7;
        }

        return ret;
    }

    /**
     * Parses a BOF record whose length field is at pos. It returns -7 for an unknown version and 0
     * otherwise. The first BOF becomes current and previous. A depth-32 BOF inside a depth-16 or
     * depth-64 one is pushed as current and spare, inheriting ready from previous; any other later
     * BOF leaves the header references unchanged.
     */
    private static int readBofRecord(ParseState ep1) {
        int dataPos = ep1.pos;

        dataPos += 2;

        SheetHeaderRecord sp = new SheetHeaderRecord();

        sp.ready = false;
        sp.count = 0;
        sp.kind = readShortLE(ep1.recordBuf, dataPos);
        dataPos += 2;
        sp.depth = readShortLE(ep1.recordBuf, dataPos);
        dataPos += 2;
        sp.columns = readShortLE(ep1.recordBuf, dataPos);
        dataPos += 2;
        sp.rows = readShortLE(ep1.recordBuf, dataPos);
        dataPos += 2;
        sp.offset = readInt32LE(ep1.recordBuf, dataPos);
        dataPos += 4;
        sp.format = ep1.recordBuf[dataPos++];
        // Only the low 4 bits of the byte after the format field are kept.
        sp.mode = (byte) (15 & ep1.recordBuf[dataPos]);

        dataPos += 3;
        if (BOF_BIFF8 != sp.kind && BOF_BIFF5 != sp.kind) {
            return -7;
        }

        if (0 == ep1.biffVersion) {
            ep1.biffVersion = sp.kind;
        }

        if (null == ep1.current) {
            ep1.current = sp;
            ep1.previous = sp;
        } else if ((16 == ep1.current.depth || 64 == ep1.current.depth) && 32 == sp.depth) {
            ep1.previous = ep1.current;
            ep1.current = sp;
            ep1.spare = sp;
            ep1.spare.ready = ep1.previous.ready;
        }

        return 0;
    }

    /**
     * Returns early with a negative code for a malformed record, and also stops once a handler
     * returns 100. Otherwise it ends at the end of the stream or when a sheet ends on the target
     * page.
     */
    private static int processRecords(ParseState ep1) {
        int table = 0;
        int ret = 0;
        boolean sectionBreak = false;
        short recordSize;
        int startPos = 0;
        short opcode;
        // startPos is the absolute stream position at entry, and baseOffset + pos always gives the
        // current stream position.
        startPos = ep1.pos + ep1.baseOffset;
        if (null != ep1.current) {
            if (ep1.current == ep1.previous) {
                ep1.previous = null;
            }

            if (ep1.current == ep1.spare) {
                ep1.spare = null;
            }

            ep1.current = null;
        }

        if (null != ep1.spare) {
            if (ep1.spare == ep1.previous) {
                ep1.previous = null;
            }

            ep1.spare = null;
        }

        if (null != ep1.previous) {
            ep1.previous = null;
        }

        if (ep1.rowHeights == null) {
            ep1.rowHeights = new HashMap();
        }

        // The loop runs until the bytes consumed since startPos reach streamSize, a handler
        // returns a negative value or 100, or a sheet end sets sectionBreak.
        while (100 != ret && 0 <= ret && ep1.baseOffset - startPos + ep1.pos < ep1.streamSize && false == sectionBreak) {
            // refill the buffer when the record header does not fit
            if (ep1.pos + 4 > ep1.bufferLimit) {
                ep1.baseOffset += ep1.pos;
                int delta = ep1.bufferLimit - ep1.pos;
                if ( delta < 0)
                    return -11;
                System.arraycopy(ep1.recordBuf, ep1.pos, ep1.recordBuf, 0, delta);
                ret = office.office_read(ep1.fileHandle, ep1.startSector, ep1.baseOffset + delta, ep1.bufferLimit - delta, ep1.fat, ep1.recordBuf, delta);
                ep1.pos = 0;
            }

            opcode = readShortLE(ep1.recordBuf, ep1.pos);
            ep1.pos += 2;
            // recordSize includes the 2-byte length field because pos stays on that field, so
            // handlers read the body at pos + 2 and pos += recordSize lands on the next opcode. A
            // length of 0x7FFE or more overflows the short to a negative value and is rejected.
            recordSize = (short) (2 + readShortLE(ep1.recordBuf, ep1.pos));
            if (recordSize < 2) {
                return -11;
            }
            // This second refill runs after the opcode has been read, so the kept bytes begin with
            // the length field and the whole record becomes contiguous.
            if (ep1.pos + recordSize > ep1.bufferLimit) {
                ep1.baseOffset += ep1.pos;
                int delta = ep1.bufferLimit - ep1.pos;
                if ( delta < 0)
                    return -11;
                System.arraycopy(ep1.recordBuf, ep1.pos, ep1.recordBuf, 0, delta);
                ret = office.office_read(ep1.fileHandle, ep1.startSector, ep1.baseOffset + delta, ep1.bufferLimit - delta, ep1.fat, ep1.recordBuf, delta);
                ep1.pos = 0;
            }

            // A record that still does not fit is larger than the whole buffer.
            if (ep1.pos + recordSize > ep1.bufferLimit) {
                return -11;
            }

            ep1.sheet.pageIndex = 0;
            switch (opcode) {
                case CELL_OPCODE_FORMULA:
                case 0x0406:
                    System.arraycopy(ep1.recordBuf, ep1.pos, ep1.scratch, 0, recordSize);
                    ret = readFormulaRecord(ep1, 0, recordSize);
                    ep1.pos += recordSize;
                    continue;
                // This case closes a substream. A nested header pops back to previous. Ending a
                // sheet of any depth other than 5 adds to shadowY the larger of offset.y and the
                // usable page height; for example, an anchor of 1000 with top and bottom of 50
                // adds 900 when offset.y is 300. Every path through the case leaves current,
                // previous and spare null.
                case 0x000a:
                    ep1.pos += recordSize;
                    if (null != ep1.spare) {
                        if (ep1.spare == ep1.previous) {
                            ep1.previous = null;
                        }

                        ep1.spare = null;
                        ep1.current = ep1.previous;
                    } else if (null != ep1.current && ep1.current.depth != 5) {
                        if (ep1.sheet.offset.y < ep1.sheet.anchorPoint.y - ep1.sheet.shape.top - ep1.sheet.shape.bottom) {
                            ep1.sheet.shadowY += ep1.sheet.anchorPoint.y - ep1.sheet.shape.top - ep1.sheet.shape.bottom;
                        } else {
                            ep1.sheet.shadowY += ep1.sheet.offset.y;
                        }

                        // Reaching the end of the target page while lineCap is 0 ends the record
                        // loop.
                        if (ep1.sheet.pageY == ep1.sheet.pageX && 0 == ep1.sheet.lineCap) {
                            sectionBreak = true;
                        }
                    }

                    if (null != ep1.previous) {
                        if (ep1.previous == ep1.spare) {
                            ep1.spare = null;
                        }

                        if (ep1.previous == ep1.current) {
                            ep1.current = null;
                        }

                        ep1.previous = null;
                    }

                    if (null != ep1.current) {
                        ep1.current = null;
                    }

                    ep1.sheet.cellIndex = 0;
                    ep1.pending = new PendingRecord();
                    continue;
                case PAGE_SIZE_OPCODE:
                    if (ep1.sheet.scaleX == ep1.sheet.scaleY) {
                        ep1.sheet.shape.left = (int) (readDoubleLE(ep1.recordBuf, ep1.pos + 2) * ep1.sheet.textY);
                    }
                    ep1.pos += recordSize;
                    continue;
                case PAGE_RIGHT_MARGIN_OPCODE:
                    if (ep1.sheet.scaleX == ep1.sheet.scaleY) {
                        ep1.sheet.shape.right = (int) (readDoubleLE(ep1.recordBuf, ep1.pos + 2) * ep1.sheet.textY);
                    }
                    ep1.pos += recordSize;
                    continue;
                case PAGE_MARGIN_OPCODE:
                    // A top margin that scales to 0 falls back to penY.
                    if (ep1.sheet.scaleX == ep1.sheet.scaleY) {
                        ep1.sheet.shape.top = (int) (readDoubleLE(ep1.recordBuf, ep1.pos + 2) * ep1.sheet.textY);
                        if (0 == ep1.sheet.shape.top) {
                            ep1.sheet.shape.top = ep1.sheet.penY;
                        }
                    }
                    ep1.pos += recordSize;
                    continue;
                case 0x0029:
                    if (ep1.sheet.scaleX == ep1.sheet.scaleY) {
                        ep1.sheet.shape.bottom = (int) (readDoubleLE(ep1.recordBuf, ep1.pos + 2) * ep1.sheet.textY);
                        // The bottom margin is raised to at least dashCount, and a value still at
                        // 0 then falls back to penY.
                        if (ep1.sheet.shape.bottom < ep1.sheet.dashCount) {
                            ep1.sheet.shape.bottom = ep1.sheet.dashCount;
                        }

                        if (0 == ep1.sheet.shape.bottom) {
                            ep1.sheet.shape.bottom = ep1.sheet.penY;
                        }
                    }
                    ep1.pos += recordSize;
                    continue;
                case STYLE_OPCODE:
                    ret = readStyleEntry(ep1, table);
                    ++table;
                    ep1.pos += recordSize;
                    continue;
                case 0x007e:
                case CELL_OPCODE_RK:
                    System.arraycopy(ep1.recordBuf, ep1.pos, ep1.scratch, 0, recordSize);
                    ret = readRkRecord(ep1, 0);
                    ep1.pos += recordSize;
                    continue;
                case PAGE_SETUP_OPCODE:
                    if (ep1.xfIndex == ep1.sheet.scaleY) {
                        ret = readPageSetup(ep1);
                    }
                    ep1.pos += recordSize;
                    continue;
                case CELL_OPCODE_BLANK:
                    System.arraycopy(ep1.recordBuf, ep1.pos, ep1.scratch, 0, recordSize);
                    ret = readMulRkRecord(ep1, 0);
                    // dims.lastCol grows to cover the highest pen column reached by this record.
                    if (ep1.sheet.penX > ep1.dims.lastCol) {
                        ep1.dims.lastCol = (short) ep1.sheet.penX;
                    }
                    ep1.pos += recordSize;
                    continue;
                case RECORD_CELL:
                    ret = readColumnRanges(ep1);
                    ep1.pos += recordSize;
                    continue;
                case SHARED_STRING_TABLE_OPCODE:
                    ret = readSharedStrings(ep1);
                    continue;
                case CELL_OPCODE_LABELSST:
                    System.arraycopy(ep1.recordBuf, ep1.pos, ep1.scratch, 0, recordSize);
                    ret = readArrayFormulaRecord(ep1, 0, recordSize);
                    // After the record is read, the cell cursor and the pen column both move one
                    // place forward.
                    advanceCell(ep1);
                    ++ep1.sheet.penX;
                    ep1.pos += recordSize;
                    continue;
                case DIMENSIONS_OPCODE:
                    readDimensions(ep1);
                    ep1.pos += recordSize;
                    continue;
                case 0x0201:
                    ep1.sheet.filled = false;
                    System.arraycopy(ep1.recordBuf, ep1.pos, ep1.scratch, 0, recordSize);
                    ret = readBlankRecord(ep1, 0);
                    ep1.pos += recordSize;
                    continue;
                case CELL_OPCODE_NUMBER:
                    System.arraycopy(ep1.recordBuf, ep1.pos, ep1.scratch, 0, recordSize);
                    ret = readNumberRecord(ep1, 0);
                    ep1.pos += recordSize;
                    continue;
                case CELL_OPCODE_LABEL:
                    System.arraycopy(ep1.recordBuf, ep1.pos, ep1.scratch, 0, recordSize);
                    ret = readLabelRecord(ep1, 0, recordSize);
                    ep1.pos += recordSize;
                    continue;
                case ROW_BLOCK_OPCODE:
                    System.arraycopy(ep1.recordBuf, ep1.pos, ep1.scratch, 0, recordSize);
                    ret = readRowRecord(ep1, 0);
                    ep1.pos += recordSize;
                    continue;
                case 0x0809:
                    // A BOF with an unknown version stops processing and returns the error.
                    // streamOffset then records the position just after the BOF, and the vertical
                    // offset, lineWidth and pen column restart at 0.
                    ret = readBofRecord(ep1);
                    if (0 > ret) {
                        return ret;
                    }
                    ep1.pos += recordSize;

                    ep1.streamOffset = ep1.pos + ep1.baseOffset;
                    ep1.sheet.offset.y = 0.0d;
                    ep1.sheet.lineWidth = 0;
                    ep1.sheet.penX = 0;

                    // A nested BOF, one that left spare set, skips the sheet setup below. For
                    // other BOFs, depth 5 and depth 0x10 start not ready, with 0x10 also clearing
                    // lastCol, and every other depth starts ready.
                    if (null == ep1.spare) {
                        table = 0;
                        switch (ep1.current.depth) {
                            case 5:
                                ep1.current.ready = false;
                                break;
                            case 0x10:
                                ep1.current.ready = false;
                                ep1.dims.lastCol = (short) 0;
                                break;
                            default:
                                ep1.current.ready = true;
                                break;
                        }

                        // Depth 5 resets xfIndex, rowIndex and pageX to -1, so the next sheet BOF
                        // moves them to 0. Each other BOF advances xfIndex, and while lineCap is 0
                        // it advances pageX too, setting lineJoin once the target page pageY is
                        // reached.
                        if (ep1.current.depth == 5) {
                            ep1.xfIndex = -1;
                            ep1.blockStart = 0;
                            ep1.rowIndex = -1;
                            ep1.sheet.pageX = -1;
                        } else {
                            ++ep1.xfIndex;
                            ep1.rowIndex = -1;
                            ep1.sheet.offset.x = 0.0d;
                            if (0 == ep1.sheet.lineCap) {
                                ++ep1.sheet.pageX;
                                if (ep1.sheet.pageY == ep1.sheet.pageX) {
                                    ep1.sheet.lineJoin = 1;
                                }
                            }
                        }

                        // A sheet whose xfs entry has either low flag bit set becomes ready even
                        // if its depth started it as not ready.
                        if (ep1.current.depth != 5 && 0 <= ep1.xfIndex && 0 != (ep1.xfs[ep1.xfIndex].flags & 3) && false == ep1.current.ready) {
                            ep1.current.ready = true;
                        }

                        ep1.sheet.clipDepth = 0;
                        ep1.pending = new PendingRecord();
                    }
                    continue;
                default:
                    ep1.pos += recordSize;
                    continue;
            }
        }

        // Returns the last handler or read result, so 100 or a negative code from a handler
        // reaches the caller unchanged.
        return ret;
    }
}
