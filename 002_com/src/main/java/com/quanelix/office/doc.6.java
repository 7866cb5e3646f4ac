package com.quanelix.office;
import Snow.DocumentInputInterface;
import com.quanelix.rastermaster.OFFICE_STREAM;
import com.quanelix.rastermaster.SnbdUtil;
import com.quanelix.rastermaster.SnowDoc;
import com.quanelix.rastermaster.office;
import java.awt.Rectangle;

public class doc extends SnowDoc implements DocumentInputInterface {

    private static int defaultLimit = 40;


    private int offset = 0;


    // Reads the sector allocation table (including DIF sectors) and the directory entries.
    static int buildFatAndDirectory(ReaderState rs) {
        int onecntr, twocntr, three;
        int[] buff = null;
        int num = 0;
        int sect = 0;

        int sectorSize = (1 << (rs.header.getuSectorShift()));
        int numBlocks = rs.header.getCsectFat() + rs.header.getCsectDif();
        rs.buffer = new int[128 * numBlocks];

        if ((int[]) null == rs.buffer) {
            return (-1);
        }
        if (109 < rs.header.getCsectFat()) {

            for (sect = 0; sect < 109; sect++) {
                three = (rs.header.getSectFat()[sect] + 1) * sectorSize;
                rs.file.seek(three, 0);

                for (twocntr = (sect * 128);
                     twocntr < (sect * 128) + 128;
                     twocntr++) {
                    rs.buffer[twocntr] = SnbdUtil.img_byteswap(rs.file.readInt());
                }
            }
            three = (rs.header.getSectDifStart()) * sectorSize;
            rs.file.seek(three, 0);
            for (twocntr = (sect * 128);
                 twocntr < (sect * 128) + 128;
                 twocntr++) {
                rs.buffer[twocntr] = SnbdUtil.img_byteswap(rs.file.readInt());
            }

            // continue iterating through the DIF
            buff = new int[512];
            int fatIndex = (sect * 128);
            num = rs.header.getSectDifStart();
            int difCount = 0;
            do {
                rs.file.seek(((num + 1) * sectorSize), 0);

                for (twocntr = 0; twocntr < 128; twocntr++) {
                    buff[twocntr] = SnbdUtil.img_byteswap(rs.file.readInt());

                }
                for (onecntr = 0; onecntr < 127; onecntr++) {
                    if (sect < rs.header.getCsectFat()) {
                        three = (buff[onecntr] + 1) * sectorSize;
                        rs.file.seek(three, 0);
                        twocntr = fatIndex;
                        while (twocntr < fatIndex + 128) {
                            rs.buffer[twocntr] = SnbdUtil.img_byteswap(rs.file.readInt());
                            twocntr++;
                        }
                        fatIndex += 128;
                        sect++;
                    }
                }
                // the last entry links to the next DIF sector
                num = buff[127];
                difCount++;
            } while (difCount < rs.header.getCsectDif());

        } else {
            for (sect = 0; sect < rs.header.getCsectFat(); sect++) {
                three = (rs.header.getSectFat()[sect] + 1) * sectorSize;
                rs.file.seek(three, 0);
                for (twocntr = (sect * 128);
                     twocntr < (sect * 128) + 128;
                     twocntr++) {
                    rs.buffer[twocntr] = SnbdUtil.img_byteswap(rs.file.readInt());
                }
            }
        }


        sect = rs.header.getSectDirStart();
        num = 1;
        if (sect < 0 || sect >= rs.buffer.length) {
            return (-1);
        }
        while (rs.buffer[sect] != -2) {
            sect = rs.buffer[sect];
            num++;
            if (sect < 0 || sect >= rs.buffer.length || num > rs.buffer.length) {
                return (-1);
            }
        }

        int offset = 0;

        sect = rs.header.getSectDirStart();
        offset = (sect + 1) * sectorSize;
        int sectItems = sectorSize / 128;
        OFFICE_STREAM[] directory = new OFFICE_STREAM[sectItems * num];
        if ((OFFICE_STREAM[]) null == directory) {
            return (-1);
        }
        int index = 0;
        for (twocntr = 0; twocntr < num; twocntr++) {
            for (onecntr = 0; onecntr < sectItems; onecntr++) {
                rs.file.seek(offset, 0);
                directory[index] = new OFFICE_STREAM(rs.file);
                index++;
                offset += 128;
            }
            sect = rs.buffer[sect];
            offset = (sect + 1) * sectorSize;
        }

        locateStreams(rs, directory, 0);

        return (0);
    }

    // Applies a shape property table to the current style entry.
    static int applyShapeRecord(ReaderState rs, byte[] bytes, int boff, int innum, int outnum, boolean full, int propCount, int tec12) {

        ObjectTable dt = rs.document;
        int idx = dt.fontCount;

        int jig = 0;

        int len = byte2Int(bytes, boff);
        boff += 4;


        while (0 < len && jig < propCount) {
            int propId = byte2Short(bytes, boff, false) & 0xffff;
            boff += 2;
            len -= 2;
            jig++;

            switch (propId & 0x3fff) {
                case 4:
                    dt.styles[idx].data.scale = (byte2Int(bytes, boff) >> 16) + (byte2Int(bytes, boff) & 0xffff) / 32768;
                    boff += 4;
                    len -= 4;
                    break;

                case 129:
                    dt.styles[idx].data.left = (int) (byte2Int(bytes, boff) * tec12 / 914400.0);
                    boff += 4;
                    len -= 4;
                    break;
                case 130:
                    dt.styles[idx].data.top = (int) (byte2Int(bytes, boff) * tec12 / 914400.0);
                    boff += 4;
                    len -= 4;
                    break;
                case 131:
                    dt.styles[idx].data.right = (int) (byte2Int(bytes, boff) * tec12 / 914400.0);
                    boff += 4;
                    len -= 4;
                    break;
                case 132:
                    dt.styles[idx].data.bottom = (int) (byte2Int(bytes, boff) * tec12 / 914400.0);
                    boff += 4;
                    len -= 4;
                    break;

                case 133:
                    dt.styles[idx].data.color = byte2Int(bytes, boff);
                    boff += 4;
                    len -= 4;
                    break;

                case 256:
                    dt.styles[idx].data.hasFill = true;
                    dt.styles[idx].data.fillHue = readFixedFloat(bytes, boff);
                    boff += 4;
                    len -= 4;
                    break;

                case 257:
                    dt.styles[idx].data.hasFill = true;
                    dt.styles[idx].data.fillSaturation = readFixedFloat(bytes, boff);
                    boff += 4;
                    len -= 4;
                    break;

                case 258:
                    dt.styles[idx].data.hasFill = true;
                    dt.styles[idx].data.fillBrightness = readFixedFloat(bytes, boff);
                    boff += 4;
                    len -= 4;
                    break;
 
                case 259:
                    dt.styles[idx].data.hasFill = true;
                    dt.styles[idx].data.fillAlpha = readFixedFloat(bytes, boff);
                    boff += 4;
                    len -= 4;
                    break;

                case 260:
                    if (full) {
                        int ord;
                        ord = byte2Int(bytes, boff);
                        ord -= 1;
                        if (ord < 0 || ord >= dt.styles.length) {
                            boff += 4;
                            len -= 4;
                            break;
                        }
                        dt.styles[ord].data.hasFill =
                                dt.styles[idx].data.hasFill;
                        dt.styles[ord].data.fillHue =
                                dt.styles[idx].data.fillHue;
                        dt.styles[ord].data.fillBrightness =
                                dt.styles[idx].data.fillBrightness;
                        dt.styles[ord].data.fillSaturation =
                                dt.styles[idx].data.fillSaturation;
                        dt.styles[ord].data.fillAlpha =
                                dt.styles[idx].data.fillAlpha;
                        dt.styles[ord].data.layer = (short) outnum;
                        dt.styles[dt.fontCount].linkedIndex = ord;
                    }
                    boff += 4;
                    len -= 4;
                    break;

                case 261: {
                    // the value is the size of extra data at the end of the table
                    int extra = byte2Int(bytes, boff);
                    boff += 4;
                    len -= 4 + extra;
                    break;
                }

                case 459:
                    if (full) {
                        dt.styles[idx].data.lineWidth
                                = (int) (byte2Int(bytes, boff)
                                / 12700.0 / 72.0 * tec12);
                    }
                    boff += 4;
                    len -= 4;
                    break;

                case 462:
                    if (full) {
                        dt.styles[idx].data.lineDash = 7;
                        dt.styles[idx].data.lineWidth = 1;
                    }
                    boff += 4;
                    len -= 4;
                    break;

                case 511:
                    if (full) {
                        dt.styles[idx].data.enabled = 1;
                    }
                    boff += 4;
                    len -= 4;
                    break;

                case 831:
                    boff += 4;
                    len -= 4;
                    break;

                case 911:
                    dt.styles[idx].data.padLeft = byte2Int(bytes, boff);
                    boff += 4;
                    len -= 4;
                    break;

                case 912:
                    dt.styles[idx].data.padTop = byte2Int(bytes, boff);
                    boff += 4;
                    len -= 4;
                    break;

                case 913:
                    dt.styles[idx].data.padRight = byte2Int(bytes, boff);
                    boff += 4;
                    len -= 4;
                    break;

                case 914:
                    dt.styles[idx].data.padBottom = byte2Int(bytes, boff);
                    boff += 4;
                    len -= 4;
                    break;

                case 959:
                    dt.styles[idx].data.effects |= byte2Int(bytes, boff);
                    boff += 4;
                    len -= 4;
                    break;

                default:
                    // skip the property value
                    boff += 4;
                    len -= 4;
                    break;

            }

        }

        return (0);
    }

    // Walks the drawing records and fills the style entries of the document.
    static int parseShapeOperands(byte[] bytes, int boff, int len, ReaderState rs, int tec12) {
        int word, newn, outnum = 0;
        int tcidx = 0;  // style index
        int innum = 0;
        int shapeType = 0;
        int shapeId = 0;
        int result = 0;

        ObjectTable dt = rs.document;
        int newlen = 0, nesType = 0;

        while (1 < len) {
            outnum = byte2Short(bytes, boff, false) & 0x000f;
            innum = (byte2Short(bytes, boff, false) >> 4)
                    & 0x00000fff;
            boff += 2;
            len -= 2;
            word = ((int) byte2Short(bytes, boff, false) & 0x0000FFFF);

            switch (word) {
                case 61440:
                    boff += 2;
                    len -= 2;
                    newlen = byte2Int(bytes, boff);
                    result = parseShapeOperands(bytes, boff + 4, newlen, rs, tec12);
                    len -= 4 + newlen;
                    boff += newlen + 5;
                    break;
                case 61441:
                    boff += 2;
                    len -= 2;
                    newlen = byte2Int(bytes, boff);
                    result = parseShapeOperands(bytes, boff + 4, newlen, rs, tec12);
                    len -= 4 + newlen;
                    boff += newlen + 4;
                    break;
                case 61442:
                    boff += 2;
                    len -= 2;
                    newlen = byte2Int(bytes, boff);
                    result = parseShapeOperands(bytes, boff + 4, newlen, rs, tec12);
                    len -= 5 + newlen;
                    boff += newlen + 5;
                    break;
                case 61443:
                    boff += 2;
                    len -= 2;
                    newlen = byte2Int(bytes, boff);
                    newn = dt.fontCount;


                    if (0 <= dt.fontCount) {
                        dt.styles[dt.fontCount + 1].count = newlen;
                    } else {
                        dt.styles[0].count = newlen;
                    }
                    result = parseShapeOperands(bytes, boff + 4, newlen, rs, tec12);
                    if ((0 <= newn) && (0 <= dt.fontCount)) {
                        shapeId = 0;
                        for (tcidx = (newn + 1);
                             tcidx <= dt.fontCount;
                             tcidx++) {
                            nesType = (dt.styles[tcidx].visible) ? 1 : 0;
                            if (nesType == 1) {
                                shapeId = dt.styles[tcidx].left;
                                break;
                            }
                        }
                        for (tcidx = (newn + 2);
                             tcidx <= dt.fontCount;
                             tcidx++) {
                            nesType = (dt.styles[tcidx].data.groupId == 0) ? 1 : 0;
                            if (nesType == 1) {
                                dt.styles[tcidx].data.groupId = shapeId;
                            }
                        }
                    }
                    len -= 4 + newlen;
                    boff += newlen + 4;
                    break;
                case 61444:
                    dt.fontCount += 1;
                    boff += 2;
                    len -= 2;
                    newlen = byte2Int(bytes, boff);
                    dt.styles[dt.fontCount].bottom = newlen;
                    dt.styles[dt.fontCount].right = rs.reader.dataOffset
                            + rs.pageCount + boff + 4;
                    result = parseShapeOperands(bytes, boff + 4, newlen, rs, tec12);
                    if ((dt.styles[dt.fontCount].data.wrap & 0x08) == 1) {
                        dt.fontCount -= 1;
                        if (dt.fontCount < -1) {
                            dt.fontCount = -1;
                        }
                        if (0 <= dt.fontCount) {
                            dt.styles[dt.fontCount].data.wrap = 0;
                        }
                    }
                    len -= 4 + newlen;
                    boff += newlen + 4;
                    break;
                case 61446:
                    newlen = byte2Int(bytes, boff + 2);
                    boff += 14;
                    // two entries per shape, at least 16
                    int total = (byte2Int(bytes, boff) & 0xffff) * 2;
                    if (total < 16) {
                        total = 16;
                    }
                    dt.styleCapacity = total;
                    dt.styles = new ShapeRecord[total];
                    if (null != dt.styles) {
                        for (tcidx = 0; tcidx < total; tcidx++) {
                            dt.styles[tcidx] = new ShapeRecord();
                            dt.styles[tcidx].data = new ShapeProperties();
                        }
                    }
                    boff += 4;
                    byte2Int(bytes, boff);
                    boff += newlen - 12;
                    len -= newlen + 6;
                    break;
                case 61447:
                    dt.fontCount += 1;
                    boff += 6;
                    dt.styles[dt.fontCount].kind = bytes[boff];
                    boff += 20;
                    dt.styles[dt.fontCount].bottom = byte2Int(bytes, boff);
                    boff += 4;
                    byte2Int(bytes, boff);
                    boff += 4;
                    dt.styles[dt.fontCount].right = byte2Int(bytes, boff);
                    boff += 8;
                    len -= 42;
                    break;
                case 61448:
                    boff += 2;
                    newlen = byte2Int(bytes, boff);
                    boff += 4 + newlen;
                    len -= 6 + newlen;
                    break;
                case 61449:

                    dt.styles[dt.fontCount].visible = true;
                    boff += 2;

                    // create new Rectangle and read in the data
                    Rectangle r = new Rectangle();
                    if ((Rectangle) null == r) {
                        return (-1);
                    }

                    r.x = byte2Int(bytes, boff + 4);
                    r.y = byte2Int(bytes, boff + 8);
                    r.width = byte2Int(bytes, boff + 12);
                    r.height = byte2Int(bytes, boff + 16);

                    r.y = (int) (r.y * tec12 / 1440.0);
                    r.x = (int) (r.x * tec12 / 1440.0);
                    r.height = (int) (r.height * tec12 / 1440.0);
                    r.width = (int) (r.width * tec12 / 1440.0);

                    dt.styles[dt.fontCount].data.clipBounds = new Rectangle();
                    dt.styles[dt.fontCount].data.clipBounds = (Rectangle) r.clone();

                    newlen = byte2Int(bytes, boff);
                    boff += 4 + newlen;
                    len -= 6 + newlen;
                    break;
                case 61450:
                    boff += 6;
                    shapeId = byte2Int(bytes, boff);
                    word = byte2Int(bytes, boff + 4);
                    shapeType = innum;
                    dt.styles[dt.fontCount].data.layer = (short) shapeType;
                    dt.styles[dt.fontCount].left = shapeId;
                    dt.styles[dt.fontCount].data.wrap = word;
                    dt.styles[dt.fontCount].linkedIndex = -1;

                    dt.styles[dt.fontCount].data.left = tec12 / 10;
                    dt.styles[dt.fontCount].data.right = tec12 / 10;
                    dt.styles[dt.fontCount].data.top = tec12 / 20;
                    dt.styles[dt.fontCount].data.bottom = tec12 / 20;

                    boff += 8;
                    len -= 14;
                    break;
                case 61451:
                    boff += 2;
                    len -= 2;
                    newlen = byte2Int(bytes, boff);

                    if (0 <= dt.fontCount) {
                        applyShapeRecord(rs, bytes, boff, shapeId, shapeType, true, innum, tec12);
                    }

                    len -= 4 + newlen;
                    boff += newlen + 4;
                    dt.styleCount++;
                    break;
                case 61455:
                    boff += 2;

                    Rectangle re = new Rectangle();
                    if ((Rectangle) null == re) {
                        return (-1);
                    }
                    re.x = byte2Int(bytes, boff + 4);
                    re.y = byte2Int(bytes, boff + 8);
                    re.width = byte2Int(bytes, boff + 12);
                    re.height = byte2Int(bytes, boff + 16);

                    re.y = (int) (re.y * tec12 / 1440.0);
                    re.x = (int) (re.x * tec12 / 1440.0);
                    re.height = (int) (re.height * tec12 / 1440.0);
                    re.width = (int) (re.width * tec12 / 1440.0);

                    dt.styles[dt.fontCount].data.bounds = new Rectangle();
                    dt.styles[dt.fontCount].data.bounds = (Rectangle) re.clone();

                    len -= 2;
                    newlen = byte2Int(bytes, boff);
                    len -= 4 + newlen;
                    boff += newlen + 4;
                    break;
                case 61456:
                    boff += 2;
                    len -= 2;
                    newlen = byte2Int(bytes, boff);
                    boff += 4;
                    boff += newlen;
                    len -= 4 + newlen;
                    break;
                case 61730:
                    boff += 2;
                    len -= 2;
                    newlen = byte2Int(bytes, boff);
                    if (0 <= dt.fontCount) {
                        dt.styles[dt.fontCount].data.padLeft = -1;
                        dt.styles[dt.fontCount].data.padTop = -1;
                        dt.styles[dt.fontCount].data.padRight = -1;
                        dt.styles[dt.fontCount].data.padBottom = -1;
                        applyShapeRecord(rs, bytes, boff, shapeId, shapeType, true, innum, tec12);
                    }

                    len -= 4 + newlen;
                    boff += newlen + 4;
                    break;
                default:
                    boff += 2;
                    newlen = byte2Int(bytes, boff);
                    newlen = (newlen < 0) ? 0 : newlen;
                    boff += 4 + newlen;
                    len -= 6 + newlen;
                    break;
            }
        }
        return result;
    }


    static int readRecordStream(ReaderState rs, int tec12) {
        byte[] bytes = null;
        int u3Len = rs.reader.dataLength;
        int boff = 0;
        bytes = new byte[u3Len];
        if ((byte[]) null == bytes) {
            return (-1);
        }
        office.office_read(rs.file, rs.pair[rs.objectCount],
                rs.reader.dataOffset + rs.pageCount,
                rs.reader.dataLength, rs.buffer, bytes, 0);

        return parseShapeOperands(bytes, boff, rs.reader.dataLength, rs, tec12);
    }

    static int readStyleTable(ReaderState rs, int tec12) {
        byte[] bytes = null;
        int ndx = 0;
        int boff = 0;
        int u2Len = rs.reader.tableLength;

        rs.document.imageCount = (u2Len - 4)
                / 30;
        if (0 == rs.document.imageCount) {
            return (0);
        }

        bytes = new byte[u2Len];
        if ((byte[]) null == bytes) {
            return (-1);
        }
        office.office_read(rs.file, rs.pair[rs.objectCount],
                rs.reader.tableOffset + rs.pageCount,
                rs.reader.tableLength, rs.buffer, bytes, 0);

        rs.document.images = new IndexEntry[rs.document.imageCount];
        if ((IndexEntry[]) null == rs.document.images) {
            return (-1);
        }
        for (ndx = 0; ndx < rs.document.imageCount; ndx++) {
            rs.document.images[ndx] = new IndexEntry();
            rs.document.images[ndx].start = byte2Int(bytes, boff);
            boff += 4;
            rs.document.images[ndx].length = byte2Int(bytes, boff);
        }

        boff += 4;
        for (ndx = 0; ndx < rs.document.imageCount; ndx++) {
            rs.document.images[ndx].header = FileHeader2.read(bytes, boff);
            // scale to the output resolution
            rs.document.images[ndx].header.count =
                    scaleToResolution(rs.document.images[ndx].header.count, tec12);
            rs.document.images[ndx].header.size =
                    scaleToResolution(rs.document.images[ndx].header.size, tec12);
            rs.document.images[ndx].header.version =
                    scaleToResolution(rs.document.images[ndx].header.version, tec12);
            rs.document.images[ndx].header.flags =
                    scaleToResolution(rs.document.images[ndx].header.flags, tec12);

            boff += 26;
        }
        return (0);
    }

    static int readSortTable(ReaderState rs) {
        ObjectTable dt = rs.document;
        FileHeader rr = rs.reader;
        byte[] bytes;
        int ndx = 0;
        int boff = 0;

        dt.listCount = (rr.rowBlockLength - 4)
                / 26;

        bytes = new byte[rr.rowBlockLength];
        if ((byte[]) null == bytes) {
            return (-1);
        }
        office.office_read(rs.file, rs.pair[rs.objectCount],
                rr.rowBlockOffset + rs.pageCount,
                rr.rowBlockLength, rs.buffer, bytes, 0);

        dt.lists2 = new Anchor[dt.listCount];
        if ((Anchor[]) null == dt.lists2) {
            return (-1);
        }
        for (ndx = 0; ndx < dt.listCount; ndx++) {
            dt.lists2[ndx] = new Anchor();
            dt.lists2[ndx].row = byte2Int(bytes, boff);
            boff += 4;
            dt.lists2[ndx].column = byte2Int(bytes, boff);
        }

        boff += 4;
        for (ndx = 0; ndx < dt.listCount; ndx++) {
            dt.lists2[ndx].info = TimeInfo.read(bytes, boff);
            boff += 22;
        }

        return (0);
    }


    static int readFrameTable(ReaderState rs) {
        ObjectTable dt = rs.document;
        FileHeader rr = rs.reader;
        byte[] bytes;
        int ndx = 0;
        int boff = 0;

        if (rs.position == 0) {
            dt.chunkCount = (rr.colBlockLength - 4)
                    / 26;
        } else {
            dt.chunkCount = (rr.colBlockLength - 4)
                    / 4;
        }

        bytes = new byte[rr.colBlockLength];

        if ((byte[]) null == bytes) {
            return (-1);
        }
        office.office_read(rs.file, rs.pair[rs.objectCount],
                rr.colBlockOffset + rs.pageCount,
                rr.colBlockLength, rs.buffer, bytes, 0);

        dt.lists = new Anchor[dt.chunkCount];
        if ((Anchor[]) null == dt.lists) {
            return (-1);
        }
        for (ndx = 0; ndx < dt.chunkCount; ndx++) {
            dt.lists[ndx] = new Anchor();
            dt.lists[ndx].row = byte2Int(bytes, boff);
            boff += 4;
            dt.lists[ndx].column = byte2Int(bytes, boff);
        }

        boff += 4;
        if (rs.position == 0) {
            for (ndx = 0; ndx < dt.chunkCount; ndx++) {
                dt.lists[ndx].info = TimeInfo.read(bytes, boff);
                boff += 22;
            }
        }

        return (0);
    }

}
