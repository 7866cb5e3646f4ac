package com.quanelix.office;
import Snow.DocumentInputInterface;
import com.quanelix.rastermaster.SnowDoc;

import java.awt.Color;
import java.awt.TexturePaint;

public class doc extends SnowDoc implements DocumentInputInterface
{
    private static int defaultLimit = 40;
    
    private int offset = 0;

    static void resetState(DecodeState state) {
        state.flagC = false;
        state.flagD = false;
        state.modeByte = 0;
        state.subMode = 0;
        state.bitCount = 0;
        state.scale = 0;
        state.stride = 0;
        state.offsetA = 0;
        state.offsetB = 0;
        state.tableSize = 0;
        state.limit = 0;
        state.depthByte = 0;
        state.typeByte = 0;
        state.rowCount = 0;
        state.finalByte = 0;
        state.palette = null;
        state.palette = new Span();
        state.codeTable = null;
        state.codeTable = new short[130];
        state.huffTables = null;
        state.huffTables = new ColorInfo[64];
        state.lengthTable = new short[128];
        state.dcPred = null;
        state.dcPred = new int[6];
        state.coded = new boolean[64];
        state.patterns = new TexturePaint[64];
        state.blocks = null;
        state.blocks = new Position2[64];

        for (int i1 = 0; i1 < 64; i1++) {
            if (state.blocks[i1] == null) {
                state.blocks[i1] = new Position2();
            }

            state.blocks[i1].y = 16777215;
            state.blocks[i1].x = 0;
            state.blocks[i1].code = 0;
        }

        for (int i1 = 0; i1 < 6; i1++) {
            state.dcPred[i1] = 257;
        }

        state.hMode = 1;
        state.vMode = 0;
        state.sampleA = '\0';
        state.sampleB = '\0';
        state.posX = 0;
        state.posY = 0;
        state.tagByte = 0;
        state.pixelCount = 0;
        state.lineCount = 0;
        state.bandStart = 0;
        state.bandEnd = 0;
        state.mapA = 0;
        state.mapB = 0;
        state.mapC = 0;
        state.mapD = 0;
        state.runB = 0;
        state.runC = 0;
        state.runD = 0;
        state.runE = 0;
        state.runF = 0;
        state.runG = 0;
        state.runH = 0;
        state.runJ = 0;
        state.ready = false;
        state.tableA = new int[64];
        state.tableB = new int[64];
        state.tableC = new int[64];
        state.tableD = new int[64];
        state.tableE = new int[64];
        state.tableF = new int[64];
        state.tableG = new int[64];
        state.tableH = new int[64];
        state.tableI = new int[64];
        state.tableJ = new int[64];
        state.tableK = new int[64];
        state.tableL = new int[64];
        state.tableM = new int[64];
        state.tableN = new int[64];
        state.tableO = new int[64];
        state.tableP = new int[64];
        state.tableQ = new int[64];
        state.extraA = 0;
        state.extraB = 0;
        state.extraC = 0;
        state.extraD = 0;
        state.mcuState = new Margins();
    }

    static void copyState(RenderState2 target, RenderState2 source) {
        target.visible = source.visible;
        target.bold = source.bold;
        target.alignment = source.alignment;
        target.outlineLevel = source.outlineLevel;
        target.italic = source.italic;
        target.indentRight = source.indentRight;
        target.indentFirst = source.indentFirst;
        target.indentLeft = source.indentLeft;
        target.colorIndex = source.colorIndex;
        target.tabCount = source.tabCount;
        target.styleId = source.styleId;
        target.keepLines = source.keepLines;
        target.spaceAfter = source.spaceAfter;
        target.spaceBefore = source.spaceBefore;
        target.lineSpacing = source.lineSpacing;
        target.tabPositions = (double[])source.tabPositions.clone();
        target.shadingPattern = (byte[])source.shadingPattern.clone();
        target.dashPattern = (int[])source.dashPattern.clone();
        target.cellPos = source.cellPos;
        target.borders = source.borders.copy();
        target.hAlign = source.hAlign;
        target.vAlign = source.vAlign;
        target.wrap = source.wrap;
        target.lineHeight = source.lineHeight;
        target.charSpacing = source.charSpacing;
        target.wordSpacing = source.wordSpacing;
        target.rowSpan = source.rowSpan;
        target.colSpan = source.colSpan;
        target.vMerge = source.vMerge;
        target.shadowX = source.shadowX;
        target.underline = source.underline;
        target.fontSize = source.fontSize;
        target.strike = source.strike;
        target.fit = source.fit;
    }

    static boolean isSamePosition(RenderState2 first, RenderState2 second) {
        return first.indentRight + first.indentFirst == second.indentRight + second.indentFirst
            && first.fontSize == second.fontSize && first.listId == second.listId;
    }

    static void copyStyle(RenderContext2 context, Attributes target, Attributes source) {
        target.bold = source.bold;
        target.frameHeight = source.frameHeight;
        target.script = source.script;
        target.indent = source.indent;
        target.before = source.before;
        target.line = source.line;
        target.leftMargin = source.leftMargin;
        target.rightMargin = source.rightMargin;
        target.firstLine = source.firstLine;
        target.tabs = source.tabs;
        target.tabCount = source.tabCount;
        target.border = source.border;
        target.shading = source.shading;
        target.frame = source.frame;
        target.frameWidth = source.frameWidth;
        target.outline = source.outline;
        target.shadow = source.shadow;
        target.emboss = source.emboss;
        target.imprint = source.imprint;
        target.keepNext = source.keepNext;
        target.rtl = source.rtl;
        target.keepLines = source.keepLines;
        target.spacing = source.spacing;
        target.after = source.after;
        target.pageBreak = source.pageBreak;
        target.justify = source.justify;
        target.underline = source.underline;
        target.caps = source.caps;
        target.strike = source.strike;
        target.italic = source.italic;
        target.wrap = source.wrap;
        target.widow = source.widow;
        target.kerning = source.kerning;
        target.hidden = source.hidden;
        target.smallCaps = source.smallCaps;
        if (1 == context.lineCount && false == context.inHeader) {
            target.color = Color.black;
        } else {
            target.color = source.color;
        }
    }

    private static boolean byteToBoolean(byte value) {
        if (value == 1) {
            return true;
        } else if (value == 0) {
            return false;
        }

        return false;
    }

    public static byte buff2Byte(byte[] buffer, int index) {
        return buff2Byte(buffer, index, true);
    }

    // Out-of-range reads yield -38 instead of throwing
    public static byte buff2Byte(byte[] buffer, int index, boolean flag) {
        if (index < 0 || index >= buffer.length) {
            return -38;
        }

        return buffer[index];
    }

    public static short byte2Short(byte[] buffer, int index) {
        if (index < 0 || index >= buffer.length) {
            return -38;
        }

        return byte2Short(buffer, index, true);
    }

    // Little-endian 16-bit read
    public static short byte2Short(byte[] buffer, int index, boolean flag) {
        short r = 0;

        try {
            if (index < 0 || index + 1 >= buffer.length) {
                return -38;
            }

            r = (short)((short)(buffer[index] & 255) | 256 * (short)(buffer[index+1] & 255));
        } catch (NullPointerException ignored) {
        }

        return r;
    }

    public static int strlen(byte[] buffer) {
        int i = 0;

        for (i = 0; i < buffer.length && buffer[i] != 0; i++) {
        }

        return i;
    }

    // Little-endian 32-bit read
    public static int byte2Int(byte[] buffer, int index) {
        int r = 0;
        if (index < 0 || index >= buffer.length) {
            return -38;
        }

        try {
            r = (short)(buffer[index + 3] & 255) << 24;
            r += (short)(buffer[index + 2] & 255) << 16;
            r += (short)(buffer[index + 1] & 255) << 8;
            r += (short)(buffer[index] & 255);
        } catch (ArrayIndexOutOfBoundsException ignored) {
        }

        return r;
    }

    public static byte[] shortToByte(short[] values) {
        byte[] r = new byte[values.length * 2];
        int pos = 0;

        for (int i = 0; i < values.length; i++) {
            byte high = (byte)(values[i] >>> 8);
            byte low = (byte)(values[i] - (high << 8));
            r[pos++] = high;
            r[pos++] = low;
        }

        return r;
    }

    public static byte[] intToBytes(byte[] buffer, int offset, int value) {
        buffer[offset++] = (byte)(value >>> 24);
        buffer[offset++] = (byte)(value >>> 16);
        buffer[offset++] = (byte)(value >>> 8);
        buffer[offset++] = (byte)(value >>> 0);
        return buffer;
    }

    public static byte[] intToBytes(int value) {
        return intToBytes(new byte[4], 0, value);
    }

    public static int ByteToInt(byte value) {
        return 255 & value;
    }

    public static char[] shortToChar(short[] values) {
        char[] r = new char[values.length + 2];

        for (int i = 0; i < values.length; i++) {
            r[i] = (char)values[i];
        }

        return r;
    }

    // The operand size is encoded in the top three bits of the opcode
    private static int operandLength(int opcode, byte[] buffer, int offset) {
        int r = 1;
        switch(0xE000 & opcode) {
            case 0: r = 1; break;
            case 8192: r = 1; break;
            case 16384: r = 2; break;
            case 24576: r = 4; break;
            case 32768: r = 2; break;
            case 40960: r = 2; break;
            case 49152: r = buff2Byte(buffer, offset) & 255; ++r; break;
            case 57344: r = 3; break;
            default: r = 1; break;
        }

        return r;
    }

    // Applies the property records in data[pos..end) to a copy of the given attributes
    static Attributes parseRecords(RenderContext2 context, byte[] data, int pos, Attributes base, int end, byte charFlags, int mode) {
        int opcode = 0;
        int resolution = context.resolution;
        char scriptMode = 0;
        Attributes attrs = base;
        attrs = applyCharFlags(attrs, charFlags);
        int remaining = end - pos;

        Attributes result;
        while(true) {
            if (1 >= remaining - 1) {
                if ('\u0001' == scriptMode || '\u0002' == scriptMode) {
                    attrs.indent = (short)((double)attrs.indent * 0.7);
                }

                result = attrs;
                break;
            }

            opcode = byte2Short(data, pos, false) & '\uffff';
            switch(opcode) {
                case 2049:
                    pos += 2;
                    attrs.hidden = decodeFlag(buff2Byte(data, pos), attrs.hidden);
                    ++pos;
                    remaining -= 3;
                    break;
                case 2054:
                    pos += 2;
                    ++pos;
                    remaining -= 3;
                    break;
                case 2058:
                    pos += 2;
                    attrs.widow = byteToBoolean(buff2Byte(data, pos));
                    ++pos;
                    remaining -= 3;
                    break;
                case 2101:
                    pos += 2;
                    attrs.outline = decodeFlag((byte)(buff2Byte(data, pos) & 255), attrs.outline);
                    ++pos;
                    remaining -= 3;
                    break;
                case 2102:
                    pos += 2;
                    attrs.emboss = decodeFlag((byte)(buff2Byte(data, pos) & 255), attrs.emboss);
                    ++pos;
                    remaining -= 3;
                    break;
                case 2103:
                    pos += 2;
                    attrs.keepLines = decodeFlag(buff2Byte(data, pos), attrs.keepLines);
                    ++pos;
                    remaining -= 3;
                    break;
                case 2104:
                    pos += 2;
                    attrs.keepNext = decodeFlag(buff2Byte(data, pos), attrs.keepNext);
                    ++pos;
                    remaining -= 3;
                    break;
                case 2105:
                    pos += 3;
                    remaining -= 3;
                    break;
                case 2107:
                    pos += 2;
                    if (0 != mode) {
                        attrs.justify = decodeFlag(buff2Byte(data, pos), attrs.justify);
                    }
                    else if (0 != (buff2Byte(data, pos) & 128)) {
                        attrs.justify |= byteToBoolean((byte)(buff2Byte(data, pos) & 1));
                    }
                    else {
                        attrs.justify = byteToBoolean((byte)(buff2Byte(data, pos) & 1));
                    }

                    ++pos;
                    remaining -= 3;
                    break;
                case 2133:
                    pos += 2;
                    attrs.rtl = byteToBoolean(buff2Byte(data, pos));
                    ++pos;
                    remaining -= 3;
                    break;
                case 2134:
                    pos += 2;
                    attrs.widow = byteToBoolean(buff2Byte(data, pos));
                    ++pos;
                    remaining -= 3;
                    break;
                case 2138:
                    pos += 2;
                    attrs.bold = decodeFlag(buff2Byte(data, pos), attrs.bold);
                    ++pos;
                    remaining -= 3;
                    break;
                case 2140:
                    pos += 2;
                    attrs.shadow = decodeFlag((byte)(buff2Byte(data, pos) & 255), attrs.shadow);
                    ++pos;
                    remaining -= 3;
                    break;
                case 2141:
                    pos += 2;
                    attrs.imprint = decodeFlag((byte)(buff2Byte(data, pos) & 255), attrs.imprint);
                    ++pos;
                    remaining -= 3;
                    break;
                case 2048:
                case 2108:
                    pos += 2;
                    attrs.smallCaps = decodeFlag(buff2Byte(data, pos), attrs.smallCaps);
                    ++pos;
                    remaining -= 3;
                    break;
                case 10351:
                    pos += 2;
                    attrs.italic = byteToBoolean(buff2Byte(data, pos));
                    ++pos;
                    remaining -= 3;
                    break;
                case 10764:
                    pos += 2;
                    attrs.strike = buff2Byte(data, pos);
                    ++pos;
                    remaining -= 3;
                    if (attrs.underline == 1) {
                        attrs.caps = true;
                    }
                    break;
                case 10814:
                    pos += 2;
                    attrs.pageBreak = decodeFlag(buff2Byte(data, pos), attrs.pageBreak);
                    ++pos;
                    remaining -= 3;
                    break;
                case 10818:
                    pos += 2;
                    attrs.underline = buff2Byte(data, pos);
                    ++pos;
                    remaining -= 3;
                    break;
                case 10824:
                    pos += 2;
                    scriptMode = (char)buff2Byte(data, pos);
                    ++pos;
                    remaining -= 3;
                    break;
                case 18514:
                    pos += 4;
                    remaining -= 4;
                    break;
                case 18527:
                    pos += 2;
                    attrs.tabs = byte2Short(data, pos);
                    pos += 2;
                    remaining -= 4;
                    break;
                case 18541:
                case 19009:
                    pos += 2;
                    attrs.rightMargin = byte2Short(data, pos);
                    pos += 2;
                    remaining -= 4;
                    attrs.size = 0;
                    break;
                case 18542:
                    pos += 2;
                    attrs.firstLine = byte2Short(data, pos);
                    pos += 2;
                    remaining -= 4;
                    break;
                case 18547:
                    pos += 2;
                    attrs.rightMargin = byte2Short(data, pos);
                    pos += 2;
                    remaining -= 4;
                    break;
                case 18548:
                    pos += 2;
                    attrs.firstLine = byte2Short(data, pos);
                    pos += 2;
                    remaining -= 4;
                    break;
                case 18992:
                    pos += 2;
                    attrs.before = byte2Short(data, pos);
                    pos += 2;
                    remaining -= 4;
                    break;
                case 19011:
                    pos += 2;
                    attrs.indent = byte2Short(data, pos);
                    pos += 2;
                    remaining -= 4;
                    break;
                case 18507:
                    pos += 2;
                    attrs.after = byte2Short(data, pos);
                    pos += 2;
                    remaining -= 4;
                    break;
                case 19023:
                    pos += 2;
                    attrs.border = byte2Short(data, pos);
                    pos += 2;
                    remaining -= 4;
                    break;
                case 19024:
                    pos += 2;
                    attrs.shading = byte2Short(data, pos);
                    pos += 2;
                    remaining -= 4;
                    break;
                case 19025:
                    pos += 2;
                    attrs.frame = byte2Short(data, pos);
                    pos += 2;
                    remaining -= 4;
                    break;
                case 19038:
                    pos += 2;
                    attrs.frameWidth = byte2Short(data, pos);
                    pos += 2;
                    remaining -= 4;
                    break;
                case 19040:
                    pos += 4;
                    remaining -= 4;
                    break;
                case 26645:
                case 26646:
                    pos += 6;
                    remaining -= 6;
                    break;
                case 26736:
                    pos += 2;
                    attrs.color = new Color(buff2Byte(data, pos) & 255, buff2Byte(data, pos + 1) & 255, buff2Byte(data, pos + 2) & 255);
                    attrs.borderStyle.red = buff2Byte(data, pos++);
                    attrs.borderStyle.green = buff2Byte(data, pos++);
                    attrs.borderStyle.blue = buff2Byte(data, pos++);
                    attrs.borderStyle.extra = buff2Byte(data, pos++);
                    remaining -= 6;
                    break;
                case 27139:
                    pos += 2;
                    attrs.wrap = byte2Int(data, pos);
                    pos += 4;
                    remaining -= 6;
                    attrs.rtl = true;
                    break;
                case 27145:
                    pos += 2;
                    attrs.frameHeight = byte2Short(data, pos);
                    pos += 2;
                    attrs.script = buff2Byte(data, pos);
                    pos += 2;
                    attrs.rtl = true;
                    remaining -= 6;
                    break;
                case 34880:
                    pos += 2;
                    attrs.spacing = (short)((double)(byte2Short(data, pos) * resolution) / 1440.0);
                    pos += 2;
                    remaining -= 4;
                    break;
                case 51845:
                    pos += 2;
                    int skip = byte2Short(data, pos) & '\uffff';
                    pos += skip + 1;
                    remaining -= skip + 3;
                    break;
                default:
                    pos += 2;
                    remaining -= 2;
                    int length = operandLength(opcode, data, pos);
                    pos += length;
                    remaining -= length;
            }
        }

        return result;
    }

    // Copies the payload of each 51845 record of slot 0 into the slots selected by its flags
    static void parseRecordBlock(Snapshot snapshot) {
        long remaining = snapshot.slots[0].length;
        byte[] data = snapshot.slots[0].data;
        int pos = 0;

        while (1L < remaining) {
            int opcode = byte2Short(data, pos, false) & '\uffff';
            switch (opcode) {
                case 51845: {
                    pos += 2;
                    int size = buff2Byte(data, pos) & 255;
                    ++pos;
                    int flags = byte2Short(data, pos) & '\uffff';
                    pos += 2;
                    if ((flags & 1) == 1) {
                        snapshot.slots[1].length = size;
                        snapshot.slots[1].data = new byte[size];
                        copyPayload(data, pos, snapshot.slots[1].data, size);
                        snapshot.slots[5].length = size;
                        snapshot.slots[5].data = new byte[size];
                        copyPayload(data, pos, snapshot.slots[5].data, size);
                        snapshot.slots[7].length = size;
                        snapshot.slots[7].data = new byte[size];
                        copyPayload(data, pos, snapshot.slots[7].data, size);
                    }

                    if ((flags & 2) != 0) {
                        snapshot.slots[2].length = size;
                        snapshot.slots[2].data = new byte[size];
                        copyPayload(data, pos, snapshot.slots[2].data, size);
                        snapshot.slots[6].length = size;
                        snapshot.slots[6].data = new byte[size];
                        copyPayload(data, pos, snapshot.slots[6].data, size);
                        snapshot.slots[8].length = size;
                        snapshot.slots[8].data = new byte[size];
                        copyPayload(data, pos, snapshot.slots[8].data, size);
                    }

                    if ((flags & 4) != 0) {
                        snapshot.slots[3].length = size;
                        snapshot.slots[3].data = new byte[size];
                        copyPayload(data, pos, snapshot.slots[3].data, size);
                        snapshot.slots[5].length = size;
                        snapshot.slots[5].data = new byte[size];
                        copyPayload(data, pos, snapshot.slots[5].data, size);
                        snapshot.slots[6].length = size;
                        snapshot.slots[6].data = new byte[size];
                        copyPayload(data, pos, snapshot.slots[6].data, size);
                    }

                    if ((flags & 8) != 0) {
                        snapshot.slots[4].length = size;
                        snapshot.slots[4].data = new byte[size];
                        copyPayload(data, pos, snapshot.slots[4].data, size);
                        snapshot.slots[7].length = size;
                        snapshot.slots[7].data = new byte[size];
                        copyPayload(data, pos, snapshot.slots[7].data, size);
                        snapshot.slots[8].length = size;
                        snapshot.slots[8].data = new byte[size];
                        copyPayload(data, pos, snapshot.slots[8].data, size);
                    }

                    if ((flags & 2048) != 0) {
                        snapshot.slots[6].length = size;
                        snapshot.slots[6].data = new byte[size];
                        copyPayload(data, pos, snapshot.slots[6].data, size);
                    }

                    if ((flags & 256) != 0) {
                        snapshot.slots[7].length = size;
                        snapshot.slots[7].data = new byte[size];
                        copyPayload(data, pos, snapshot.slots[7].data, size - 2);
                    }

                    pos += size - 2;
                    remaining -= (long)(3 + size);
                    break;
                }
                default: {
                    pos += 2;
                    remaining -= 2L;
                    int length = operandLength(opcode, data, pos);
                    pos += length;
                    remaining -= (long)length;
                    break;
                }
            }
        }
    }

    // Copies up to count bytes from data[pos..] into the start of target, limited to what both arrays hold
    private static void copyPayload(byte[] data, int pos, byte[] target, int count) {
        if (pos < 0 || pos >= data.length) {
            return;
        }

        int available = Math.min(count, Math.min(target.length, data.length - pos));
        if (available > 0) {
            System.arraycopy(data, pos, target, 0, available);
        }
    }

    static void applyCellStyle(ReaderState reader, int styleIndex, RenderContext2 context, int slot, int mode, byte charFlags) {
        int index = 0;
        int found = 0;

        for (int i = 0; 0 == found && i < reader.entryCount; ++i) {
            if (styleIndex == reader.groups[i].paragraph.lineSpacing) {
                found = 1;
                index = i;
            }
        }

        // A group based on another one applies that one first
        if (4095 != reader.groups[index].baseIndex) {
            applyCellStyle(reader, reader.groups[index].baseIndex, context, slot, mode, charFlags);
            charFlags = 0;
        }

        if (1 == mode) {
            copyState(context.paragraphState, reader.groups[index].paragraph);
            copyStyle(context, context.cellState, reader.groups[index].character);
        }
        else {
            parseRecords(context, reader.groups[index].records[slot].data, 0, context.cellState, reader.groups[index].records[slot].length, charFlags, 0);
        }

        if (!context.paragraphState.bold) {
            context.fillColor = TextLayout.paletteColor(context.cellState.underline, context.textSize);
            if (0 == context.cellState.underline && 1 == context.cellState.underline || 0 != context.cellState.color.getRed() || 0 != context.cellState.color.getGreen() || 0 != context.cellState.color.getBlue()) {
                return;
            }

            context.cellState.color = TextLayout.paletteColor(context.cellState.underline, context.textSize);
        }
    }

}
