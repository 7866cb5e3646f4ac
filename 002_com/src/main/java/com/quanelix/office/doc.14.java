package com.quanelix.office;
import Snow.DocumentInputInterface;
import com.quanelix.rastermaster.SnbdUtil;
import com.quanelix.rastermaster.SnowDoc;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;

public class doc extends SnowDoc implements DocumentInputInterface {
    private static int defaultLimit = 40;

    // Writes the number or bullet text that opens a list paragraph, followed by its tab or space.
    static void writeListField(ReaderState reader, RenderContext2 context, DocEntry item, byte type, boolean next, int skipWide) {
        int j = 0;
        int k = 0;
        int fntId = context.clipId;
        char[] content = new char[64];
        int m = 0;
        byte[] tabBytes = new byte[1];
        byte[] spaceBytes = new byte[1];
        byte[] quoteSpace = new byte[2];
        byte[] tmpBytes = new byte[2];
        tabBytes[0] = (byte) 9;
        spaceBytes[0] = (byte) 32;
        quoteSpace[0] = (byte) 34;
        quoteSpace[1] = (byte) 32;
        int pp = 0;
        boolean keepFormat = context.paragraphState.bold;
        int editSection = context.paragraphState.styleId - 1;
        if (editSection > reader.sectionCount - 1) {
            editSection = 0;
        }
        byte listLevel = context.paragraphState.outlineLevel;
        if (reader.blocks != null) {
            if (context.paragraphState.styleId - 1 < reader.blockCount) {
                editSection = findIndexByKey(reader.sections, reader.sectionCount, reader.blocks[context.paragraphState.styleId - 1].key);
            } else {
                editSection = findIndexByKey(reader.sections, reader.sectionCount, reader.blocks[editSection].key);
            }
        }
        if (null == new Block2()) {
            return;
        }
        Block2 block = null;
        if (listLevel >= 0 && listLevel < reader.sections[editSection].blockList.length) {
            block = reader.sections[editSection].blockList[listLevel];
        }
        context.paragraphState.spacing.value = 0.0;
        if (context.paragraphState.bold) {
            context.paragraphState.zOrder = context.paragraphState.margins.right;
        } else {
            context.paragraphState.zOrder = context.footerLayout.bounds.width - context.footerLayout.insets.right;
        }
        context.pageOrigin.x = context.paragraphState.spacing.value;
        if (block != null) {
            if (0 < block.offset) {
                parseParagraphRecords(reader, context, block.first, 0, context.paragraphState, block.offset, 0);
            }
            if (listLevel < reader.sections[editSection].state.styles.length && reader.sections[editSection].state.styles[listLevel] != 4095) {
                int i = -1;
                short styleId = reader.sections[editSection].state.styles[listLevel];
                for (int jj = 0; jj < reader.groupCount; jj++) {
                    if (styleId == reader.groups[jj].index.key) {
                        i = jj;
                        break;
                    }
                }
                if (i >= 0 && i <= reader.groupCount) {
                    parseParagraphRecords(reader, context, reader.groups[i].payload, 0, context.paragraphState, reader.groups[i].payloadLength, 0);
                }
            }
            if (0 < block.firstLength) {
                parseParagraphRecords(reader, context, block.second, 0, context.paragraphState, block.firstLength, 0);
            }
        }
        if (null != item.data) {
            byte[] font = item.data;
            short firstWord = byte2Short(font, j, false);
            int length;
            if (0 == firstWord) {
                j++;
                int count = byte2Short(font, j, false);
                j += 3;
                count--;
                length = count * 2;
            } else {
                j += 3;
                length = firstWord * 2;
                length -= 3;
            }
            parseParagraphRecords(reader, context, font, j, context.paragraphState, length, 0);
        }
        if (!context.paragraphState.bold && skipWide != 0) {
            if (context.paragraphState.spaceBefore > 0.0d) {
                if (reader.counter == 0) {
                    if (context.zoom < context.paragraphState.spaceBefore) {
                        context.pageOrigin.y += context.paragraphState.spaceBefore - context.zoom;
                    }
                } else {
                    context.pageOrigin.y += context.paragraphState.spaceBefore;
                }
            }
            context.lineWidth = context.lineHeight;
        }
        context.ready = true;
        context.afterTab = false;
        if (context.paragraphState.bold || 0.0 == context.pageOrigin.x || Math.round(context.pageOrigin.x) == context.footerLayout.bounds.width - context.footerLayout.insets.right) {
            Attributes cellCopy = context.paragraphState.cells[context.paragraphState.columnIndex].copy();
            if (block != null) {
                parseRecords(context, block.third, 0, context.paragraphState.cells[context.paragraphState.columnIndex], block.thirdLength, (byte) 0, 0);
                parseRecords(context, block.fourth, 0, context.paragraphState.cells[context.paragraphState.columnIndex], block.secondLength, (byte) 0, 0);
            }
            context.paragraphState.cells[context.paragraphState.columnIndex].extra = false;
            context.paragraphState.cells[context.paragraphState.columnIndex].pageBreak = false;
            if (type == 0 && block != null) {
                if (5 > (block.header.numberFormat & 255)) {
                    for (int idx = listLevel + 1; idx < 9; idx++) {
                        reader.sections[editSection].blockList[idx].header.counter = (short) reader.sections[editSection].blockList[idx].header.startValue;
                    }
                    for (int idx = 0; idx < 64; idx++) {
                        content[idx] = '\u0000';
                    }
                    int outPos = 0;
                    int levelIdx = 0;
                    for (int pos = 0; pos < block.code && pos < block.tail.length && outPos < content.length - 1; pos += 2) {
                        if (9 < block.tail[pos]) {
                            content[outPos++] = (char) block.tail[pos];
                        } else if (levelIdx < block.header.levels.length && 0 != block.header.levels[levelIdx]) {
                            // Placeholder bytes in the level text refer to the level whose counter is shown
                            int placeholder = (block.header.levels[levelIdx] - 1) * 2;
                            if (placeholder < 0 || placeholder >= block.tail.length) {
                                levelIdx++;
                                continue;
                            }
                            byte refLevel = block.tail[placeholder];
                            if (refLevel < 0 || refLevel >= reader.sections[editSection].blockList.length || refLevel >= item.table.length) {
                                levelIdx++;
                                continue;
                            }
                            int number;
                            if (context.paragraphState.bold) {
                                if (refLevel < listLevel) {
                                    if (reader.sections[editSection].blockList[refLevel].header.startValue < reader.sections[editSection].blockList[refLevel].header.counter) {
                                        number = reader.sections[editSection].blockList[refLevel].header.counter - 1;
                                    } else {
                                        number = reader.sections[editSection].blockList[refLevel].header.startValue;
                                    }
                                } else {
                                    number = reader.sections[editSection].blockList[refLevel].header.counter;
                                }
                            } else if (false == context.inText && false == next) {
                                if (refLevel < listLevel) {
                                    if (reader.sections[editSection].blockList[refLevel].header.startValue < reader.sections[editSection].blockList[refLevel].header.counter) {
                                        number = reader.sections[editSection].blockList[refLevel].header.counter - 1;
                                    } else {
                                        number = reader.sections[editSection].blockList[refLevel].header.startValue;
                                    }
                                } else {
                                    number = reader.sections[editSection].blockList[refLevel].header.counter;
                                }
                                item.table[refLevel] = number;
                            } else {
                                number = item.table[refLevel];
                            }
                            if (2 >= reader.sections[editSection].blockList[listLevel].header.numberFormat) {
                                char[] digits = String.valueOf(number).toCharArray();
                                int digitCount = Math.min(digits.length, content.length - 1 - outPos);
                                System.arraycopy(digits, 0, content, outPos, digitCount);
                                outPos += digitCount;
                            } else if (3 == reader.sections[editSection].blockList[listLevel].header.numberFormat) {
                                content[outPos++] = (char) (number - 1 + 65);
                            } else {
                                content[outPos++] = (char) (number - 1 + 97);
                            }
                            switch (block.header.numberFormat) {
                                case 0:
                                    break;
                                case 1:
                                    {
                                        outPos += toRoman(content, true, number);
                                        int converted = 1;
                                        break;
                                    }
                                case 2:
                                    {
                                        outPos += toRoman(content, false, number);
                                        int converted = 1;
                                        break;
                                    }
                                case 3:
                                    {
                                        byte letter = (byte) (block.header.startValue - 1 + 65);
                                        break;
                                    }
                                case 4:
                                    {
                                        byte letter = (byte) (block.header.startValue - 1 + 97);
                                        break;
                                    }
                                default:
                                    {
                                        itoa(number, content, 10);
                                        int len = number / 10;
                                        while (len > 0) {
                                            len /= 10;
                                            outPos++;
                                        }
                                        break;
                                    }
                            }
                            levelIdx++;
                        }
                    }
                    int drawPos = 0;
                    while (drawPos < content.length && '\u0000' != content[drawPos]) {
                        tmpBytes[0] = (byte) content[drawPos++];
                        TextLayout.drawCharacter(reader, context, tmpBytes, 1, 1, 0);
                    }
                    if (context.paragraphState.bold) {
                        if (true == context.inText && true == next) {
                            block.header.counter++;
                        }
                    } else if (false == context.inText) {
                        block.header.counter++;
                    }
                } else if (null != block.tail) {
                    for (int pos = 0; pos < block.code && pos + 1 < block.tail.length; pos += 2) {
                        if (240 == (block.tail[pos + 1] & 255)) {
                            TextLayout.drawCharacter(reader, context, quoteSpace, 1, 1, 1);
                        } else {
                            context.paragraphState.cells[context.paragraphState.columnIndex].tabCount = context.paragraphState.cells[context.paragraphState.columnIndex].border;
                            mapSymbolFont(reader, context);
                            tmpBytes[0] = block.tail[pos];
                            tmpBytes[1] = block.tail[pos + 1];
                            TextLayout.drawCharacter(reader, context, tmpBytes, 1, 1, 1);
                        }
                    }
                    if (0 < block.header.levels[0] && listLevel < item.table.length) {
                        for (int idx = listLevel + 1; idx < 9; idx++) {
                            reader.sections[editSection].blockList[idx].header.counter = (short) reader.sections[editSection].blockList[idx].header.startValue;
                        }
                        int number;
                        if (false == context.inText && false == next) {
                            if (reader.sections[editSection].blockList[listLevel].header.startValue < reader.sections[editSection].blockList[listLevel].header.counter) {
                                number = reader.sections[editSection].blockList[listLevel].header.counter;
                            } else {
                                number = reader.sections[editSection].blockList[listLevel].header.startValue;
                            }
                            item.table[listLevel] = number;
                            block.header.counter++;
                        } else {
                            number = item.table[listLevel];
                        }
                        switch (block.header.numberFormat) {
                            case 22:
                                {
                                    byte[] s = new DecimalFormat("00").format(number).getBytes();
                                    tmpBytes[0] = s[0];
                                    TextLayout.drawCharacter(reader, context, tmpBytes, 1, 1, 0);
                                    tmpBytes[0] = s[1];
                                    TextLayout.drawCharacter(reader, context, tmpBytes, 1, 1, 0);
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                }
                if (0 == block.header.flag) {
                    TextLayout.drawCharacter(reader, context, tabBytes, 1, 1, 0);
                    context.afterTab = true;
                    if (0 == context.paragraphState.indentRight) {
                        context.paragraphState.spacing.value = context.pageOrigin.x;
                    }
                    context.paragraphState.shadowX = context.pageOrigin.x;
                } else if (1 == block.header.flag) {
                    TextLayout.drawCharacter(reader, context, spaceBytes, 1, 1, 0);
                    context.paragraphState.shadowX = context.pageOrigin.x;
                } else {
                    context.paragraphState.shadowX = context.pageOrigin.x;
                }
            }
            context.paragraphState.cells[context.paragraphState.columnIndex] = cellCopy.copy();
        }
        context.paragraphState.bold = keepFormat;
        if (word_is_pap_rtl(context)) {
            context.paragraphState.shadowX = 0.0d;
        }
    }

    // Expands the quoted date/time picture starting near buf[i] into nbuf at k, using the current date.
    static void formatDateField(byte[] buf, int i, byte[] nbuf, int k) {
        Date today = new Date();
        while (34 != buf[i] && 20 != buf[i]) {
            i++;
        }
        if (20 == buf[i]) {
            return;
        }
        i++;
        while (34 != buf[i]) {
            if (0 == SnbdUtil.strncmp(buf, i, "MMMM", 4)) {
                i += 4;
                switch (today.getMonth()) {
                    case 0:
                        System.arraycopy("January".getBytes(), 0, nbuf, k, 7);
                        k += 7;
                        continue;
                    case 1:
                        System.arraycopy("February".getBytes(), 0, nbuf, k, 8);
                        k += 8;
                        continue;
                    case 2:
                        System.arraycopy("March".getBytes(), 0, nbuf, k, 5);
                        k += 5;
                        continue;
                    case 3:
                        System.arraycopy("April".getBytes(), 0, nbuf, k, 5);
                        k += 5;
                        continue;
                    case 4:
                        System.arraycopy("May".getBytes(), 0, nbuf, k, 3);
                        k += 3;
                        continue;
                    case 5:
                        System.arraycopy("June".getBytes(), 0, nbuf, k, 4);
                        k += 4;
                        continue;
                    case 6:
                        System.arraycopy("July".getBytes(), 0, nbuf, k, 4);
                        k += 4;
                        continue;
                    case 7:
                        System.arraycopy("August".getBytes(), 0, nbuf, k, 6);
                        k += 6;
                        continue;
                    case 8:
                        System.arraycopy("September".getBytes(), 0, nbuf, k, 9);
                        k += 9;
                        continue;
                    case 9:
                        System.arraycopy("October".getBytes(), 0, nbuf, k, 7);
                        k += 7;
                        continue;
                    case 10:
                        System.arraycopy("November".getBytes(), 0, nbuf, k, 8);
                        k += 8;
                        continue;
                    case 11:
                        System.arraycopy("December".getBytes(), 0, nbuf, k, 8);
                        k += 8;
                        continue;
                    default:
                        continue;
                }
            }
            if (0 == SnbdUtil.strncmp(buf, i, "MMM", 3)) {
                i += 3;
                switch (today.getMonth()) {
                    case 0:
                        System.arraycopy("".getBytes(), 0, nbuf, k, 3);
                        k += 3;
                        continue;
                    case 1:
                        System.arraycopy("".getBytes(), 0, nbuf, k, 3);
                        k += 3;
                        continue;
                    case 2:
                        System.arraycopy("".getBytes(), 0, nbuf, k, 3);
                        k += 3;
                        continue;
                    case 3:
                        System.arraycopy("".getBytes(), 0, nbuf, k, 3);
                        k += 3;
                        continue;
                    case 4:
                        System.arraycopy("May".getBytes(), 0, nbuf, k, 3);
                        k += 3;
                        continue;
                    case 5:
                        System.arraycopy("".getBytes(), 0, nbuf, k, 3);
                        k += 3;
                        continue;
                    case 6:
                        System.arraycopy("".getBytes(), 0, nbuf, k, 3);
                        k += 3;
                        continue;
                    case 7:
                        System.arraycopy("".getBytes(), 0, nbuf, k, 3);
                        k += 3;
                        continue;
                    case 8:
                        System.arraycopy("".getBytes(), 0, nbuf, k, 3);
                        k += 3;
                        continue;
                    case 9:
                        System.arraycopy("".getBytes(), 0, nbuf, k, 3);
                        k += 3;
                        continue;
                    case 10:
                        System.arraycopy("".getBytes(), 0, nbuf, k, 3);
                        k += 3;
                        continue;
                    case 11:
                        System.arraycopy("Dec".getBytes(), 0, nbuf, k, 3);
                        k += 3;
                        continue;
                    default:
                        continue;
                }
            }
            if (0 == SnbdUtil.strncmp(buf, i, "MM", 2)) {
                Integer toInt = new Integer(today.getMonth() + 1);
                if (10 > toInt.intValue()) {
                    nbuf[k++] = (byte) 48;
                }
                System.arraycopy(toInt.toString().getBytes(), 0, nbuf, k, toInt.toString().length());
                k += toInt.toString().length();
                i += 2;
                continue;
            }
            if (0 == SnbdUtil.strncmp(buf, i, "", 1)) {
                Integer toInt = new Integer(today.getMonth() + 1);
                System.arraycopy(toInt.toString().getBytes(), 0, nbuf, k, toInt.toString().length());
                k += toInt.toString().length();
                i++;
                continue;
            }
            if (0 == SnbdUtil.strncmp(buf, i, "dddd", 4)) {
                i += 4;
                switch (today.getDay()) {
                    case 0:
                        System.arraycopy("Sunday".getBytes(), 0, nbuf, k, 6);
                        k += 6;
                        continue;
                    case 1:
                        System.arraycopy("Monday".getBytes(), 0, nbuf, k, 6);
                        k += 6;
                        continue;
                    case 2:
                        System.arraycopy("Tuesday".getBytes(), 0, nbuf, k, 7);
                        k += 7;
                        continue;
                    case 3:
                        System.arraycopy("Wednesday".getBytes(), 0, nbuf, k, 9);
                        k += 9;
                        continue;
                    case 4:
                        System.arraycopy("Thursday".getBytes(), 0, nbuf, k, 8);
                        k += 8;
                        continue;
                    case 5:
                        System.arraycopy("Friday".getBytes(), 0, nbuf, k, 6);
                        k += 6;
                        continue;
                    case 6:
                        System.arraycopy("Saturday".getBytes(), 0, nbuf, k, 8);
                        k += 8;
                        continue;
                    default:
                        continue;
                }
            }
            if (0 == SnbdUtil.strncmp(buf, i, "dd", 2)) {
                Integer toInt = new Integer(today.getDate());
                if (10 > toInt.intValue()) {
                    nbuf[k++] = (byte) 48;
                }
                System.arraycopy(toInt.toString().getBytes(), 0, nbuf, k, toInt.toString().length());
                k += toInt.toString().length();
                i += 2;
                continue;
            }
            if (0 == SnbdUtil.strncmp(buf, i, "", 1)) {
                Integer toInt = new Integer(today.getDate());
                System.arraycopy(toInt.toString().getBytes(), 0, nbuf, k, toInt.toString().length());
                k += toInt.toString().length();
                i++;
                continue;
            }
            if (0 == SnbdUtil.strncmp(buf, i, "yyyy", 4)) {
                System.arraycopy(new Integer(today.getYear() + 1900).toString().getBytes(), 0, nbuf, k, 4);
                k += 4;
                i += 4;
                continue;
            }
            if (0 == SnbdUtil.strncmp(buf, i, "yy", 2)) {
                System.arraycopy(new Integer(today.getYear() + 1900).toString().getBytes(), 2, nbuf, k, 2);
                k += 2;
                i += 2;
                continue;
            }
            if (104 == buf[i]) {
                i++;
                int t;
                if (12 < today.getHours()) {
                    t = today.getHours() - 12;
                } else {
                    t = today.getHours();
                }
                Integer toInt2 = new Integer(t);
                System.arraycopy(toInt2.toString().getBytes(), 0, nbuf, k, toInt2.toString().length());
                k += toInt2.toString().length();
                continue;
            }
            if (0 == SnbdUtil.strncmp(buf, i, "HH", 2)) {
                Integer hours = new Integer(today.getHours());
                if (10 > hours.intValue()) {
                    nbuf[k++] = (byte) 48;
                }
                System.arraycopy(hours.toString().getBytes(), 0, nbuf, k, hours.toString().length());
                k += hours.toString().length();
                i += 2;
                continue;
            }
            if (0 == SnbdUtil.strncmp(buf, i, "mm", 2)) {
                Integer min2 = new Integer(today.getMinutes());
                if (10 > min2.intValue()) {
                    nbuf[k++] = (byte) 48;
                }
                System.arraycopy(min2.toString().getBytes(), 0, nbuf, k, min2.toString().length());
                k += min2.toString().length();
                i += 2;
                continue;
            }
            if (0 == SnbdUtil.strncmp(buf, i, "ss", 2)) {
                Integer sec = new Integer(today.getSeconds());
                if (10 > sec.intValue()) {
                    nbuf[k++] = (byte) 48;
                }
                System.arraycopy(sec.toString().getBytes(), 0, nbuf, k, sec.toString().length());
                k += sec.toString().length();
                i += 2;
                continue;
            }
            if (0 == SnbdUtil.strncmp(buf, i, "", 5)) {
                i += 5;
                if (11 < today.getHours()) {
                    System.arraycopy("".getBytes(), 0, nbuf, k, 2);
                    continue;
                }
                System.arraycopy("".getBytes(), 0, nbuf, k, 2);
                continue;
            }
            nbuf[k] = buf[i];
            i++;
            k++;
        }
    }

    static int writeNumberText(char[] nbuf, RenderContext2 context) {
        int temp = context.charWidth + 1;
        int len;
        if (context.footerLayout.format == '\u0001') {
            len = toRoman(nbuf, true, temp);
        } else if (context.footerLayout.format == '\u0002') {
            len = toRoman(nbuf, false, temp);
        } else {
            itoa(temp, nbuf, 10);
            for (len = 0; nbuf[len] != '\u0000'; len++) {}
        }
        return len;
    }

    public static int word_get_pap_headinglevel(ReaderState reader, RenderContext2 context) {
        int i = 0;
        byte[] headingcontent = new String("").getBytes();
        byte[] temp = new byte[14];
        for (int i2 = 0; i2 < 14; i2++) {
            temp[i2] = headingcontent[i2];
        }
        byte[] content_buf_s = new byte[32];
        int j = context.paragraphState.lineSpacing;
        if (j >= 0 && j < reader.groupCount) {
            content_buf_s = reader.groups[j].record;
        }
        byte[] arrcontent_buf_s = new byte[14];
        for (int i2 = 0; i2 < 14; i2++) {
            arrcontent_buf_s[i2] = content_buf_s[i2];
        }
        if (content_buf_s != null && Arrays.equals(arrcontent_buf_s, temp)) {
            i = (content_buf_s[16] & 0xff) - 48;
        }
        return i;
    }

    public static int word_get_auto_legal_number(int[] number, byte[] num_str, int numlevel) {
        int byte_index = 0;
        DecimalFormat myFormatter = new DecimalFormat("#.");
        for (int i = 0; i < numlevel; i++) {
            String output = myFormatter.format(number[i]);
            for (int j = 0; j < output.length(); j++) {
                num_str[byte_index] = (byte) output.charAt(j);
                byte_index++;
            }
        }
        return 0;
    }
}
