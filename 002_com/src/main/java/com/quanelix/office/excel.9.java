package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import com.quanelix.rastermaster.SnbdUtil;
import com.quanelix.rastermaster.office;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

final public class excel extends FormatFilter implements DocumentInputInterface {

    private static int readNameEntry(BiffContext context, int i) {
        // read the id and the length-prefixed name bytes of the entry
        Data[] textInfo = context.textInfo;
        int tailOffset = context.heightValue;
        int t = 0;
        if (i >= textInfo.length) {
            return 0;
        }
        tailOffset += 2;
        textInfo[i].id = (short)( readLeShort(context.tailBytes, tailOffset) & 0x7ff );
        tailOffset += 2;
        textInfo[i].kind = context.tailBytes[tailOffset];
        tailOffset += 1;
        textInfo[i].bytes = new byte[ 1+(textInfo[i].kind & 0x000000ff )];
        if ( null == textInfo[i].bytes ) return -1;

        for ( int w=0; w<(textInfo[i].kind & 0x000000ff); w++ ) {
            textInfo[i].bytes[w] = context.tailBytes[tailOffset];
            tailOffset++;
        }
        textInfo[i].bytes[(textInfo[i].kind & 0x000000ff)] = 0;
        return t;
    }

    private static int readXfRecord(BiffContext context) {
        int tailOffset = context.heightValue;
        int t = 0;
        int w = 0;
        if (context.sizeA >= 4096) {
            return 0;
        }
        tailOffset += 2;
        context.linesInfo[context.sizeA].fontIndex = readLeShort(context.tailBytes, tailOffset);
        tailOffset += 2;
        context.linesInfo[context.sizeA].formatIndex = readLeShort(context.tailBytes, tailOffset);
        tailOffset += 2;
        for (int i = 0; i < 16; i++) {
            context.linesInfo[context.sizeA].attributes[i] = context.tailBytes[tailOffset];
            tailOffset += 1;
        } // end of for loop
        t = (byte) (context.linesInfo[context.sizeA].attributes[0] & 0x0F);
        context.linesInfo[context.sizeA].hiddenStyle = false;
        // the border bits are packed differently in version 1280 records
        if (context.resolution != 1280) {
            context.linesInfo[context.sizeA].leftBorder = context.linesInfo[context.sizeA].attributes[6] & 0x000F;
            context.linesInfo[context.sizeA].rightBorder = (context.linesInfo[context.sizeA].attributes[6] & 0x00F0) >> 4;
            context.linesInfo[context.sizeA].topBorder = (context.linesInfo[context.sizeA].attributes[7]) & 0x000F;
            context.linesInfo[context.sizeA].bottomBorder = (context.linesInfo[context.sizeA].attributes[7] & 0x00F0) >> 4;
            context.linesInfo[context.sizeA].hiddenStyle = ((((t) & 0x06) == 0x06) ? true : false);
        } else {
            context.linesInfo[context.sizeA].bottomBorder = ((context.linesInfo[context.sizeA].attributes[6] & 0xC0) >> 6) |
                    ((context.linesInfo[context.sizeA].attributes[7] & 0x01) << 2);
            context.linesInfo[context.sizeA].topBorder = (context.linesInfo[context.sizeA].attributes[8]) & 0x07;
            context.linesInfo[context.sizeA].leftBorder = (context.linesInfo[context.sizeA].attributes[8] & 0x38) >> 3;
            context.linesInfo[context.sizeA].rightBorder = ((context.linesInfo[context.sizeA].attributes[8] & 0xC0) >> 6) |
                    ((context.linesInfo[context.sizeA].attributes[9] & 0x01) << 2);
        } // end of else
        return 0;
    }

    private static int readStringEntry(BiffContext context, int i) {
        int w = 0;
        int tailOffset = context.heightValue;
        int t = 0;
        Chunk2[] imagesInfo = context.imagesInfo;
        tailOffset += 2;
        imagesInfo[i].idA = readLeShort(context.tailBytes, tailOffset);
        tailOffset += 2;

        if (context.resolution != 1280) {
            imagesInfo[i].idB = readLeShort(context.tailBytes, tailOffset);
            tailOffset += 2;
            imagesInfo[i].kind = context.tailBytes[tailOffset];
            tailOffset += 1;
        } else {
            imagesInfo[i].idB = (short) (context.tailBytes[tailOffset] & 0xff);
            tailOffset += 1;
        }
        imagesInfo[i].payload = new byte[10 + (imagesInfo[i].idB & 0x000000ff)];
        if ( null == imagesInfo[i].payload ) return -1;
        // quotes and zero bytes are skipped and do not count towards the length
        while (w < (imagesInfo[i].idB & 0x000000ff)) {
            if (context.tailBytes[tailOffset] != '\"' && context.tailBytes[tailOffset] != '\0') {
                imagesInfo[i].payload[w] = context.tailBytes[tailOffset];
                w++;
            }
            tailOffset++;
        } // end of while loop
        imagesInfo[i].payload[w] = 0;
        return t;
    }

    private static int readFontRecord(BiffContext context, int i) {
        int w = 0;
        CellFormat[] fontsInfo = context.fontsInfo;
        int tailOffset = context.heightValue;
        boolean hr = false;
        tailOffset += 2;
        // twips to pixels
        fontsInfo[i].height = (short) ((((readLeShort(context.tailBytes, tailOffset) * context.mainInfo.y) + 719) / 1440.0));
        tailOffset += 2;
        fontsInfo[i].options = readLeShort(context.tailBytes, tailOffset);
        tailOffset += 2;
        fontsInfo[i].colorIndex = (short) (readLeShort(context.tailBytes, tailOffset) - 8);

        if (fontsInfo[i].colorIndex > context.layoutInfo.colors.length) {
            fontsInfo[i].colorIndex = 0;
        }
        tailOffset += 2;
        fontsInfo[i].weight = readLeShort(context.tailBytes, tailOffset);
        tailOffset += 2;
        fontsInfo[i].escapement = readLeShort(context.tailBytes, tailOffset);
        tailOffset += 2;
        fontsInfo[i].underline = context.tailBytes[tailOffset];
        tailOffset += 1;
        fontsInfo[i].family = context.tailBytes[tailOffset];
        tailOffset += 1;
        fontsInfo[i].charset = context.tailBytes[tailOffset];
        tailOffset += 1;
        fontsInfo[i].reserved = context.tailBytes[tailOffset];
        tailOffset += 1;
        fontsInfo[i].nameLength = (int) (context.tailBytes[tailOffset] & 0xff);
        tailOffset += 1;

        // fixup for Arial
        if (context.resolution != 1280) {
            if (1 == (context.tailBytes[tailOffset] & 1) && 0 != context.tailBytes[tailOffset + 2]) {
                hr = true;
            }
            tailOffset += 1;
        }

        if (hr) {
            fontsInfo[i].nameLength = 5;
        }
        fontsInfo[i].nameBytes = new byte[fontsInfo[i].nameLength];
        if ( null == fontsInfo[i].nameBytes ) return -1;
        if (hr) {
            fontsInfo[i].nameBytes[0] = 'A';
            fontsInfo[i].nameBytes[1] = 'r';
            fontsInfo[i].nameBytes[2] = 'i';
            fontsInfo[i].nameBytes[3] = 'a';
            fontsInfo[i].nameBytes[4] = 'l';
        } else {
            while (w < fontsInfo[i].nameLength) {
                if (0 != context.tailBytes[tailOffset]) {
                    fontsInfo[i].nameBytes[w++] = context.tailBytes[tailOffset];
                }
                tailOffset += 1;
            } // end of while loop
        }

        fontsInfo[i].font = createRotatedFont(context,  fontsInfo[i], 0);
        // the digit width is the widest of the digits 0-9 in this font
        BufferedImage bi;
        FontMetrics fm;
        fontsInfo[i].digitWidth = (short) (fontsInfo[i].height / 1.66);
        if (null == context.mainInfo.graphics) {
            // allocate a graphics context
            bi = new BufferedImage(100, 100, BufferedImage.TYPE_BYTE_GRAY);
            Graphics2D g2 = bi.createGraphics();
            g2.setRenderingHints(new RenderingHints(RenderingHints.KEY_DITHERING,
                    RenderingHints.VALUE_DITHER_ENABLE));
            fm = g2.getFontMetrics(fontsInfo[i].font);
        } else {
            fm = context.mainInfo.graphics.getFontMetrics(fontsInfo[i].font);
        }
        if (null != fm) {
            int i2 = 0;
            fontsInfo[i].digitWidth = 0;
            for (i2 = 0; i2 <= 9; i2++) {
                int iw = (int) (fm.charWidth(Integer.toString(i2).charAt(0)) * 1.05);
                if (iw > fontsInfo[i].digitWidth) {
                    fontsInfo[i].digitWidth = (short) iw;
                }
            }
            if (0 == fontsInfo[i].digitWidth) {
                fontsInfo[i].digitWidth = (short) (fontsInfo[i].height / 1.66);
            }
        }

        return 0;
    }

    private static int readPalette(BiffContext context) {
        int t = 0;
        int tailOffset = context.heightValue;
        int w = 0;
        if (null != context.layoutInfo) {
            context.layoutInfo = null;
        }
        context.layoutInfo = new DefaultPalette();
        if (null == context.layoutInfo) {
            return -1;
        }
        tailOffset += 2;
        w = (readLeShort(context.tailBytes, tailOffset));
        tailOffset += 2;
        if (w > context.layoutInfo.colors.length) {
            w = context.layoutInfo.colors.length;
        }
        // each entry is red, green, blue and one unused byte
        for (int i = 0; i < w; i++, tailOffset += 4) {
            context.layoutInfo.colors[i] = new Color((context.tailBytes[tailOffset + 0] & 0x000000ff),
                    (context.tailBytes[tailOffset + 1] & 0x000000ff),
                    (context.tailBytes[tailOffset + 2] & 0x000000ff));
        } // end of for loop
        return t;
    }

    private static void expandToUtf16(char[] array, int len) {
        for (int index = len - 1; index >= 0; index--) {
            array[index * 2] = array[index];
        }
        for (int index = 0; index < len; index++) {
            array[index * 2 + 1] = '\u0000';
        }
        array[len * 2] = '\u0000';
        array[len * 2 + 1] = '\u0000';
    }

    private static int readTextRecords(BiffContext context) {
        int[] q = new int[1];
        TableInfo eiptr = context.extInfo;
        int t = 0;
        // already read once: re-read the buffer from the stored position
        if (context.countT != 0) {
            context.widthValue = context.countT;
            office
                    .office_read(context.fileIo, context.leftMargin, context.widthValue,
                    context.countR, context.pageMap, context.tailBytes, 0);
            context.heightValue = 0;
            return 0;
        }
        // read the record length
        short w = (short) readLeShort(context.tailBytes, context.heightValue);
        context.heightValue += 2;
        // end of the record
        q[0] = context.heightValue + w;
        // read the rowCount of t records
        eiptr.rowCount = readLeInt(context.tailBytes, context.heightValue);
        context.heightValue += 4;
        if (0 >= eiptr.rowCount) {
            return 0;
        }
        eiptr.colCount = readLeInt(context.tailBytes, context.heightValue);
        context.heightValue += 4;
        if (0 >= eiptr.colCount) {
            return 0;
        }
        eiptr.rows = new CellRow[eiptr.colCount];
        if ( null == eiptr.rows ) return -1;
        for ( int i=0; i<eiptr.colCount; i++ ) {
            eiptr.rows[i] = new CellRow();
        }
        // read in each text record
        context.open = true;
        for (int i = 0; i < eiptr.colCount; i++) {
            int k = 0;
            int l = 0;
            int bufIndex = 0;
            eiptr.rows[i].span = (short)(readLeShort(context.tailBytes, context.heightValue) & 0x00007FFF);
            advanceRecordWithState(context, 2, q, bufIndex);
            int value1 = context.tailBytes[context.heightValue] & 0xff;
            t = advanceRecordWithState(context, 1, q, value1);
            int reserve = 0;
            int value2 = 0;
            eiptr.rows[i].spans = null;
            if ((0x08 & value1) != 0) {
                reserve = (((readLeShort(context.tailBytes, context.heightValue) & 0x00007FFF)));
                t = advanceRecordWithState(context, 2, q, value1);
                if (0 < reserve) {
                    eiptr.rows[i].spans = new ShortPair2[reserve];
                    if ( null == eiptr.rows[i].spans ) return -1;
                    for (k = 0; k < reserve; k++) {
                        eiptr.rows[i].spans[k] = new ShortPair2();
                    }
                }
            }
            if ((0x04 & value1) != 0) {
                value2 = readLeInt(context.tailBytes, context.heightValue);
                t = advanceRecordWithState(context, 4, q, value1);
            }
            eiptr.rows[i].kind = (byte) (0x0001 & value1);
            eiptr.rows[i].text = new char[(eiptr.rows[i].span + 1) * 2];
            if ( null == eiptr.rows[i].text ) return -1;
            l = 0;
            for (int j = 0; j < eiptr.rows[i].span; j++) {
                int value3 = value1;
                if (1 == (value1 & 0x0001)) {
                    eiptr.rows[i].text[l] = (char) (context.tailBytes[context.heightValue] & 0xff);
                    int value4 = advanceRecordWithState(context, 1, q, value1);
                    eiptr.rows[i].text[l] = (char) (((context.tailBytes[context.heightValue] & 0xff) << 8) + eiptr.rows[i].text[l]);
                    int value5 = advanceRecordWithState(context, 1, q, value4);
                    value1 = value5;
                    l += 2;
                } else {
                    eiptr.rows[i].text[l++] = (char) (context.tailBytes[context.heightValue] & 0xff);
                    if (j == eiptr.rows[i].span - 1 && (0x08 & value1) == 0 && (0x04 & value1) == 0) {
                        advanceRecord(context, 1, q);
                    } else {
                        int value7 = advanceRecordWithState(context, 1, q, value1);
                        value1 = value7;
                    }
                    if (1 == eiptr.rows[i].kind) {
                        eiptr.rows[i].text[l++] = '\u0000';
                    }
                }
                // the text switched to two-byte characters: widen what was read so far
                if ((value1 & 0x0001) != (value3 & 0x0001)) {
                    if (1 != eiptr.rows[i].kind && 1 == (value1 & 0x0001)) {
                        expandToUtf16(eiptr.rows[i].text, l);
                        l *= 2;
                        eiptr.rows[i].kind = 1;
                        if ((value1 & 0x04) != 0) {
                            value2 = readLeShort(context.tailBytes, context.heightValue);
                            t = advanceRecordWithState(context, 2, q, value1);
                        }
                        value1 |= value3;
                    }
                }
            }
            if (1 == eiptr.rows[i].kind) {
                eiptr.rows[i].text[l++] = '\u0000';
                eiptr.rows[i].text[l] = '\u0000';
            } else {
                eiptr.rows[i].text[l] = '\u0000';
            }
            eiptr.rows[i].width = reserve;
            if ((value1 & 0x08) != 0) {
                for (k = 0; k < reserve; k++) {
                    eiptr.rows[i].spans[k].first = (short) (readLeShort(context.tailBytes, context.heightValue) & 0x00007FFF);
                    advanceRecord(context, 2, q);
                    eiptr.rows[i].spans[k].second = (short) (readLeShort(context.tailBytes, context.heightValue) & 0x00007FFF);
                    t = advanceRecord(context, 2, q);
                }
            }
            if (0 != (value1 & 0x04)) {
                t = advanceRecord(context, value2, q);
                eiptr.rows[i].width = 0;
            }
        }
        context.open = false;
        context.countT = context.widthValue + context.heightValue;
        return t;
    }

    private static int readObjectBounds(BiffContext context, int[] q, int index) {
        int t = 0;
        short n; // the id of a property
        int eof; // the offset after the last property
        int heightValue;
        int omittedLength = 0;
        // length of all properties
        int l = (readLeInt(context.tailBytes, context.heightValue));
        advanceRecord(context, 4, q);
        heightValue = context.heightValue;
        int totalLength = l;
        while (0 < l) {
            n = readLeShort(context.tailBytes, context.heightValue);
            advanceRecord(context, 2, q);
            l -= 2;
            switch (n & 0x00003FFF) {
                case 0x0100:
                    context.frames[index].bounds.y = (readLeInt(context.tailBytes, context.heightValue));
                    advanceRecord(context, 4, q);
                    l -= 4;
                    break;
                case 0x0101:
                    context.frames[index].bounds.height = (readLeInt(context.tailBytes, context.heightValue));
                    advanceRecord(context, 4, q);
                    l -= 4;
                    break;
                case 0x0102:
                    context.frames[index].bounds.x = (readLeInt(context.tailBytes, context.heightValue));
                    advanceRecord(context, 4, q);
                    l -= 4;
                    break;
                case 0x0103:
                    context.frames[index].bounds.width = (readLeInt(context.tailBytes, context.heightValue));
                    advanceRecord(context, 4, q);
                    l -= 4;
                    break;
                case 0x0104:
                case 0x010F: {
                    int imageIndex = readLeInt(context.tailBytes, context.heightValue);
                    imageIndex--;
                    if ((n & 0xC000) == 0x4000) {
                        context.imageIndex = imageIndex;
                    }
                    advanceRecord(context, 4, q);
                    l -= 4;
                    break;
                }
                case 0x0105:
                case 0x0380:
                case 0x0381:
                case 0x0382: {
                    // the data of these properties follows all properties
                    int dataLength = readLeInt(context.tailBytes, context.heightValue);
                    advanceRecord(context, 4, q);
                    l -= 4 + dataLength;
                    omittedLength += dataLength;
                    break;
                }
                case 0x010B:
                    readLeInt(context.tailBytes, context.heightValue);
                    advanceRecord(context, 4, q);
                    l -= 4;
                    break;
                case 0x03BF:
                    // read but ignore
                    advanceRecord(context, 4, q);
                    l -= 4;
                    break;
                default:
                    advanceRecord(context, 4, q);
                    l -= 4;
                    break;
            } // end of switch statement
        } // end of while loop
        if (0 < omittedLength) {
            advanceRecord(context, omittedLength, q);
        }
        eof = context.heightValue;
        if (eof - heightValue != totalLength) {
            if (0 < totalLength - (eof - heightValue)) {
                advanceRecord(context, totalLength - (eof - heightValue), q);
            }
        }
        return t;
    }

    private static int readShapeEntries(BiffContext context, int[] q, int totalBytes, int offset) {
        short j = 0;
        int i = 0;
        int k = 0;
        int l = 0;
        ParagraphInfo[] v;
        int s, r;
        // the fixed-size entries start here, their complex data follows them
        int o = context.heightValue;
        o += 4;
        v = new ParagraphInfo[totalBytes];
        s = o;
        r = s + (totalBytes * 6);
        for (int d = 0; d < totalBytes; d++) {
            v[d] = new ParagraphInfo();
            v[d].id = (short) readLeShort(context.tailBytes, s);
            v[d].value = readLeInt(context.tailBytes, s + 2);
            l = v[d].value;
            s += 6;
            v[d].dataLength = 0;
            v[d].data = null;
            if ((v[d].id & 0x8000) != 0) {
                if (v[d].value <= 0) {
                    continue;
                }
                boolean withHeader = (v[d].id & 0x3FFF) == 0x0145 || (v[d].id & 0x3FFF) == 0x0146 || (v[d].id & 0x3FFF) == 0x0197 || (v[d].id & 0x3FFF) == 0x01CF || (v[d].id & 0x3FFF) == 0x0383;
                long needed = withHeader ? (long) v[d].value + 6 : (long) v[d].value;
                // the complex data has to lie within the buffer
                if (needed * 2 > (long) context.tailBytes.length - (long) r) {
                    continue;
                }
                v[d].data = new short[6 + v[d].value];
                if (withHeader) {
                    for (int w = 0; w < v[d].value + 6; w++) {
                        v[d].data[w] = SnbdUtil.byte2Short(context.tailBytes, r + w * 2);
                    }
                    r += (v[d].value + 6);
                } else {
                    for (int w = 0; w < v[d].value; w++) {
                        v[d].data[w] = SnbdUtil.byte2Short(context.tailBytes, r + w * 2);
                    }
                    r += (v[d].value);
                }
                v[d].dataLength += v[d].value;
            }
        }
        context.frames[offset].properties = v;
        context.frames[offset].propertyCount = totalBytes;
        return 0;
    }

    private static int readFontSegment(BiffContext context, int[] q, short[] v,
            NameTable[] ptrAr) {
        short t;
        int rowCount;
        int k;
        int si2; /* size of record */
        int pos;
        if (ptrAr == null) {
            return -38;
        }
        ptrAr[0] = null;
        // row/index entry <b, kind >
        t = (short) readLeShort(context.tailBytes, q[0]);
        v[0] = t;
        q[0] += 2;
        q[0] += 2;
        q[0] += 6;
        rowCount = readLeUnsignedShort(context.tailBytes, q[0]);
        q[0] += 2;
        k = readLeUnsignedShort(context.tailBytes, q[0]);
        q[0] += 2;
        // skip extra bytes on right
        q[0] += 2;
        si2 = readLeUnsignedShort(context.tailBytes, q[0]);
        q[0] += 2;
        q[0] += si2;
        if (0 != rowCount) {
            int pairCount;
            NameTable ft = new NameTable();
            char[] mychar = new char[rowCount];
            int myCharIndex = 0;
            while (myCharIndex != rowCount) {
                // each segment must be a CONTINUE record
                t = (short) readLeUnsignedShort(context.tailBytes, q[0]);
                if (60 != t) {
                    // malformed list
                    return -3;
                }
                q[0] += 2;
                // read the segment size
                si2 = readLeUnsignedShort(context.tailBytes, q[0]);
                q[0] += 2;
                // read in the bit field flag to indicate kind of characters
                byte nameType = (byte) (context.tailBytes[q[0]] & 0x01);
                q[0]++; // pos is now pointing at object data
                pos = 1;
                while (pos < si2 && myCharIndex < rowCount) {
                    // read character information
                    if (0 != nameType) {
                        mychar[myCharIndex++] = (char) readLeUnsignedShort(context.tailBytes, q[0]);
                        q[0] += 2;
                        pos += 2;
                    } else {
                        mychar[myCharIndex++] = (char) (context.tailBytes[q[0]] & 0x000000ff);
                        q[0]++;
                        pos++;
                    }
                }
                if (pos != si2) {
                    // malformed list
                    return -3;
                }
            }
            ft.name = new String(mychar);
            ft.countB = k;
            ft.countA = rowCount;
            //----------------------------------------
            // read the continue information field
            t = (short) readLeUnsignedShort(context.tailBytes, q[0]);
            if (60 != t) {
                mychar = null;
                // malformed list
                return -3;
            }
            q[0] += 2;
            // read the segment size
            si2 = readLeUnsignedShort(context.tailBytes, q[0]);
            q[0] += 2;
            //-----------------------------------------------------------
            // read in the pairs, eight bytes each
            pairCount = ((k) / 8) - 1;
            if (pairCount < 0) {
                // malformed list
                return -3;
            }
            ShortPair2[] pairs = new ShortPair2[pairCount];
            for (int p = 0; p < pairCount; p++) {
                pairs[p] = new ShortPair2();
                pairs[p].first = (short) (readLeShort(context.tailBytes, q[0]) & 0x00007FFF);
                q[0] += 2;
                pairs[p].second = (short) (readLeShort(context.tailBytes, q[0]) & 0x00007FFF);
                q[0] += 2;
                q[0] += 2;
                q[0] += 2;
            }
            // skip the last eight bytes
            q[0] += 8;
            ft.index = pairCount;
            ft.pairs = pairs;
            ptrAr[0] = ft;
        } // end of if
        return 0;
    }
}
