/*
 * Loads an OpenType font with a CFF table, a PostScript Type 1 font or bare CFF data into
 * renderState.type1Font, and draws single characters from it. loadType1Font picks the form; the
 * CFF path walks the INDEX structures, Top DICT, charset, encoding, FDArray, FDSelect and private
 * dicts, and the Type 1 path decrypts the eexec part to read CharStrings and Subrs. Both fill the
 * font's 65536-slot charstring and subroutine tables and a decoder from codes to slots, then set
 * scales with setupFontMatrix. drawChar resolves a code and runs its charstring through
 * Type1CharStringExecutor.
 */
package com.quanelix.pdf;

import com.quanelix.j2common.J2C;

import java.awt.geom.GeneralPath;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Holds only static methods; every one works on a TYPE1_FONT, a CFF_TOPINDEX or byte buffers
 * passed in, and several share a read position through a one-element int array that they advance
 * in place.
 */
final class FontParser {

    public static PdfByteQuad createHeader() {
        return new PdfByteQuad();
    }

    public static CFF_TOPINDEX createTopIndex() {
        return new CFF_TOPINDEX();
    }

    /**
     * Stores the value boxed under key, replacing any earlier value for the same key, so for a
     * repeated glyph name the last entry wins.
     */
    public static void putEntry(TreeMap map, String key, int value) {
        map.put(key, Integer.valueOf(value));
    }

    /**
     * Builds the font's altNames and altIndices from the "dup" entries of a custom Type 1 Encoding
     * array that starts near position.
     */
    static void readEncodingEntries(TYPE1_FONT font, byte[] buffer, int position, int bufferEnd) {
        TreeMap<String, Integer> nameToIndex = new TreeMap<String, Integer>();
        FontParser.readDupEntries(buffer, position, bufferEnd, nameToIndex);
        // Both iterators walk the TreeMap in key order, so the nth name and the nth index always
        // belong to the same entry; the arrays end up sorted by glyph name, not by code.
        Iterator names = nameToIndex.keySet().iterator();
        Iterator indices = nameToIndex.values().iterator();
        // One extra slot holds a null name and a 0 index that mark the end, e.g. entries {A=65,
        // B=66} give altNames [A, B, null] and altIndices [65, 66, 0].
        int length = nameToIndex.size() + 1;
        font.altNames = new String[length];
        font.altIndices = new int[length];
        int index = 0;
        while (names.hasNext()) {
            font.altNames[index] = (String)names.next();
            font.altIndices[index] = (Integer)indices.next();
            ++index;
        }
        font.altNames[index] = null;
        font.altIndices[index] = 0;
        J2C.pdfFree(nameToIndex);
    }

    /**
     * Same array building as readEncodingEntries, but the names come from the CharStrings
     * dictionary: with isFont 0 and a non-null map, readCharStringsDict numbers glyphs 0, 1, 2 in
     * file order and records each name with that number.
     */
    static void readEncoding(byte[] buffer, int position, int bufferEnd, TYPE1_FONT font) {
        TreeMap<String, Integer> nameToIndex = new TreeMap<String, Integer>();
        FontParser.readCharStringsDict(buffer, position, bufferEnd, font, 0, nameToIndex);
        Iterator names = nameToIndex.keySet().iterator();
        Iterator indices = nameToIndex.values().iterator();
        int length = nameToIndex.size() + 1;
        font.altNames = new String[length];
        font.altIndices = new int[length];
        int index = 0;
        while (names.hasNext()) {
            font.altNames[index] = (String)names.next();
            font.altIndices[index] = ((Integer)indices.next()).intValue();
            ++index;
        }
        font.altNames[index] = null;
        font.altIndices[index] = 0;
        J2C.pdfFree(nameToIndex);
    }

    /**
     * Marks every positive glyph slot found in the map as mapping to itself in the decoder's first
     * segment, so code g reaches charstring slot g; values of 0 or below are skipped.
     */
    static void applyEncodingMap(TYPE1_FONT font, TreeMap<?, ?> encodingMap) {
        Iterator iterator = encodingMap.values().iterator();
        while (iterator.hasNext()) {
            int glyphId = (Integer)iterator.next();
            if (glyphId <= 0) continue;
            font.decoder.glyphIds[0][glyphId] = glyphId;
        }
    }

    static int KIND_NONE = 0;
    static int KIND_FIRST = 1;
    static int KIND_SECOND = 2;
    static int KIND_THIRD = 3;

    /**
     * Accepts the ASCII characters 0-9, a-f and A-F; each test checks the lower bound and then
     * that the distance from it is under 10 or under 6.
     */
    static boolean isHexDigit(byte b) {
        int value = b & 0xFF;
        return value >= 48 && value - 48 < 10 || value >= 97 && value - 97 < 6 || value >= 65 && value - 65 < 6;
    }

    /**
     * Creates the empty font that both parsing paths fill, with every per-glyph table sized 65536
     * so any 16-bit value is a valid slot.
     */
    static TYPE1_FONT createFont(PdfRenderState renderState) {
        TYPE1_FONT type1Font = FontCreator.allocateFont(renderState);
        type1Font.setChar_byte_counts(J2C.newIntArray(65536));
        // drawChar later reads leftover operands from this 48-entry stack to build accented
        // characters.
        type1Font.operandStack = J2C.newIntArray(48);
        type1Font.localSubrs = J2C.new2DByteArray(65536);
        type1Font.localSubrSizes = J2C.newIntArray(65536);
        type1Font.globalSubrs = J2C.new2DByteArray(65536);
        type1Font.globalSubrSizes = J2C.newIntArray(65536);
        type1Font.charStrings = J2C.new2DByteArray(65536);
        type1Font.stemBufferH = J2C.newIntArray(8);
        type1Font.stemBufferV = J2C.newIntArray(8);
        // The decoder starts with one segment covering codes 0 to 1024.
        type1Font.decoder = new CmapSubtable(1);
        type1Font.decoder.setSegment(0);
        type1Font.decoder.setStartCode(0);
        type1Font.decoder.setEndCode(1024);
        type1Font.decoder.allocateCurrentSegment();
        // Codes from 31 up map to slot code - 31, e.g. code 32 to slot 1 and code 65 to slot 34;
        // codes below 31 keep what allocateCurrentSegment put there. Encoding readers later
        // overwrite these entries.
        int i = 31;
        while (i < 1024) {
            type1Font.decoder.setGlyphForCode(i, i - 31);
            ++i;
        }
        // A null slot means no glyph to drawChar, and readCharStringsDict only fills a charstring
        // slot that is still null.
        for (int i2 = 0; i2 < 65536; ++i2) {
            type1Font.charStrings[i2] = null;
        }
        for (int i2 = 0; i2 < 65536; ++i2) {
            type1Font.localSubrs[i2] = null;
        }
        for (int i2 = 0; i2 < 65536; ++i2) {
            type1Font.globalSubrs[i2] = null;
        }
        return type1Font;
    }

    /**
     * Stores the character size and derives x and y scales from the font-matrix factors and the
     * render state, then fills the 2x2 ctm and cm entries from render-state fields. Always returns
     * 0.
     */
    static int setupFontMatrix(PdfRenderState renderState, TYPE1_FONT font, double width, double height) {
        // widthScale starts as boundsLeft times ctmF and is enlarged by FontCreator.defaultScale
        // when tableIndex is 1.
        double widthScale = renderState.boundsLeft * renderState.ctmF;
        font.setChar_width((int)width);
        font.setChar_height((int)height);
        // The scales are the requested height times the font-matrix factors, e.g. height 12 with
        // textScaleX 0.001 gives x_scale 0.012.
        font.setX_scale(height * font.textScaleX);
        font.setY_scale(height * font.textScaleY);
        if (renderState.tableIndex == 1) {
            widthScale *= (double)FontCreator.defaultScale;
        } else if (renderState.clipHeight > 0.0) {
            font.setX_scale(font.getX_scale() * renderState.clipHeight / 100.0);
        }
        // ctm_a carries horizScale times clipHeight / 100 on every path, so a clipHeight of 0
        // makes ctm_a 0 even where x_scale was left alone.
        font.setCtm_a(renderState.horizScale * (renderState.clipHeight / 100.0));
        font.setCtm_b(renderState.rise);
        font.setCtm_c(renderState.leadingOffset);
        font.setCtm_d(renderState.ctmA);
        font.setCm_a(renderState.textX);
        font.setCm_b(renderState.textY);
        font.setCm_c(renderState.advance);
        font.setCm_d(renderState.spacing);
        // Each ctm entry is multiplied by widthScale × leading / height, so height must be nonzero
        // or the entries become infinite or NaN; the cm entries keep the raw text position,
        // advance and spacing.
        font.setCtm_a(font.getCtm_a() * widthScale * renderState.leading / height);
        font.setCtm_b(font.getCtm_b() * widthScale * renderState.leading / height);
        font.setCtm_c(font.getCtm_c() * widthScale * renderState.leading / height);
        font.setCtm_d(font.getCtm_d() * widthScale * renderState.leading / height);
        return 0;
    }

    /**
     * Decodes one CFF integer operand whose token byte is at positionHolder[0] and leaves the
     * position just past the operand.
     */
    static final int readCharstringInt(boolean isTopOperator, int token, byte[] buffer, int[] positionHolder) {
        int value = 0;
        // Token 28 is a 16-bit operand in both modes; 255 is read the same way only when
        // isTopOperator is false. The two bytes combine unsigned, e.g. 1C 01 00 gives 256 and 1C
        // FF FF gives 65535.
        if (isTopOperator && token == 28 || !isTopOperator && (token == 28 || token == 255)) {
            positionHolder[0]++;
            value = ((buffer[positionHolder[0]++] & 0xFF) << 8) + (buffer[positionHolder[0]++] & 0xFF);
        } else if (token == 29) {
            positionHolder[0]++;
            value = ((buffer[positionHolder[0]++] & 0xFF) << 8) + (buffer[positionHolder[0]++] & 0xFF);
            value = (value << 8) + (buffer[positionHolder[0]++] & 0xFF);
            value = (value << 8) + (buffer[positionHolder[0]++] & 0xFF);
        } else if (token <= 246) {
            value = token - 139;
            positionHolder[0]++;
        } else if (token <= 250) {
            // The first read is the token itself, since the position has not moved yet: tokens
            // 247-250 give (token - 247) × 256 + next byte + 108, e.g. F7 00 is 108 and FA FF is
            // 1131.
            value = (buffer[positionHolder[0]++] & 0xFF) - 247;
            value *= 256;
            value += buffer[positionHolder[0]++] & 0xFF;
            value += 108;
        } else if (token <= 254) {
            // Tokens 251-254 mirror that with negative results: FB 00 is -108 and FE FF is -1131.
            value = (buffer[positionHolder[0]++] & 0xFF) - 251;
            value *= -256;
            value -= buffer[positionHolder[0]++] & 0xFF;
            value -= 108;
        }
        // A token that matches no branch returns 0 with the position unchanged.
        return value;
    }

    /**
     * Decodes a CFF real: the token byte is skipped, then each byte gives two 4-bit codes, high
     * nibble first, until code 15. Codes build an ASCII string (0-9 digits, 10 a point, 11 an E,
     * 12 an E and a minus, 14 a minus) that PDFCommon.parseNumbers turns into a double.
     */
    public static double readRealNumber(byte[] buffer, int[] positionHolder) {
        double result = 0.0;
        positionHolder[0]++;
        int bufferPosition = 0;
        // The position advances only after a low nibble, so both codes of a byte are read before
        // moving on.
        boolean useFirst = true;
        int digit = 0;
        byte[] numberBuffer = J2C.newByteArray(30);
        // For bytes 1E 2A 5F the codes are 2, 10, 5, 15, giving "2.5" and a terminator; the 15 is
        // in the low nibble, so the position ends just after 5F.
        while (digit != 15) {
            if (useFirst) {
                useFirst = false;
                digit = (buffer[positionHolder[0]] & 0xF0) >> 4;
            } else {
                useFirst = true;
                digit = buffer[positionHolder[0]++] & 0xF;
            }
            switch (digit) {
                case 0: 
                case 1: 
                case 2: 
                case 3: 
                case 4: 
                case 5: 
                case 6: 
                case 7: 
                case 8: 
                case 9: {
                    numberBuffer[bufferPosition++] = (byte)(48 + digit);
                    break;
                }
                case 10: {
                    numberBuffer[bufferPosition++] = 46;
                    break;
                }
                case 11: {
                    numberBuffer[bufferPosition++] = 69;
                    break;
                }
                case 12: {
                    numberBuffer[bufferPosition++] = 69;
                    numberBuffer[bufferPosition++] = 45;
                    break;
                }
                case 13: {
                    ++bufferPosition;
                    break;
                }
                case 14: {
                    numberBuffer[bufferPosition++] = 45;
                    break;
                }
                case 15: {
                    numberBuffer[bufferPosition++] = 0;
                }
            }
        }
        // the terminator sat in the high nibble, so the byte is not consumed yet
        if (!useFirst) {
            positionHolder[0]++;
        }
        // A length of 1 means only the terminator was written, as for 1E FF, and 0.0 is returned
        // without parsing.
        if (bufferPosition == 1) {
            J2C.pdfFree(numberBuffer);
            return 0.0;
        }
        double[] resultBuffer = J2C.newDoubleArray(2);
        // Asks parseNumbers for a single number from the collected characters, read back from
        // resultBuffer[0].
        PDFCommon.parseNumbers(numberBuffer, bufferPosition, 0, resultBuffer, 1, 0);
        result = resultBuffer[0];
        J2C.pdfFree(resultBuffer);
        J2C.pdfFree(numberBuffer);
        return result;
    }

    /**
     * Walks a Top DICT from start for length bytes: operand tokens are pushed onto a 15-entry
     * stack and each operator byte (below 28) pops what it needs into topIndex fields. Always
     * returns 0.
     */
    static final int parseTopDict(CFF_TOPINDEX topIndex, byte[] buffer, int start, int length) {
        int[] position = J2C.newIntArray(1);
        byte[] charBuffer = J2C.newByteArray(30);
        double[] operandStack = J2C.newDoubleArray(15);
        int stackSize = 0;
        position[0] = start;
        while (position[0] < start + length) {
            int token = buffer[position[0]] & 0xFF;
            // Bytes of 28 and above are operands; 30 starts a real number.
            if (token >= 28) {
                if (token == 30) {
                    operandStack[stackSize++] = FontParser.readRealNumber(buffer, position);
                    continue;
                }
                // The only token left here is 31, which is stepped over without pushing anything.
                if (token != 28 && token != 29 && token <= 31) {
                    position[0]++;
                    continue;
                }
                operandStack[stackSize++] = FontParser.readCharstringInt(true, token, buffer, position);
                continue;
            }
            // Operator bytes are consumed here; escaped operators read their second byte inside
            // case 12.
            position[0]++;
            switch (token) {
                case 2: {
                    // Operators 2 and 3 store string IDs, which refer to standard strings or
                    // entries of the String INDEX.
                    topIndex.fullNameSid = (int)operandStack[--stackSize];
                    break;
                }
                case 3: {
                    topIndex.familyNameSid = (int)operandStack[--stackSize];
                    break;
                }
                case 12: {
                    // Escaped operators 5, 6, 7, 30, 36 and 37 fill fields; 31 to 35 and 38 only
                    // drop one operand, and the stack is cleared after the switch anyway.
                    switch (buffer[position[0]++] & 0xFF) {
                        case 5: {
                            topIndex.paintType = (int)operandStack[--stackSize];
                            break;
                        }
                        case 6: {
                            topIndex.charstringType = (int)operandStack[--stackSize];
                            break;
                        }
                        case 7: {
                            // FontMatrix has six operands a b c d e f. After the first drop of 3
                            // the slot read is d, stored as fontMatrix[0]; after the second it is
                            // a, stored as fontMatrix[1]. A value of 0 or below keeps the 0.001
                            // default set in loadCffFont.
                            stackSize -= 3;
                            if (operandStack[stackSize] > 0.0) {
                                topIndex.fontMatrix[0] = operandStack[stackSize];
                            }
                            stackSize -= 3;
                            if (operandStack[stackSize] <= 0.0) break;
                            topIndex.fontMatrix[1] = operandStack[stackSize];
                            break;
                        }
                        case 30: {
                            // ROS pushes registry, ordering and supplement, so popping reverses
                            // them. Seeing it marks the font as CID-keyed, which sends loadCffFont
                            // down the FDArray and FDSelect path.
                            topIndex.isCidFont = true;
                            topIndex.cidSupplement = (int)operandStack[--stackSize];
                            topIndex.cidOrdering = (int)operandStack[--stackSize];
                            topIndex.cidRegistry = (int)operandStack[--stackSize];
                            break;
                        }
                        case 31: {
                            --stackSize;
                            break;
                        }
                        case 32: {
                            --stackSize;
                            break;
                        }
                        case 33: {
                            --stackSize;
                            break;
                        }
                        case 34: {
                            --stackSize;
                            break;
                        }
                        case 35: {
                            --stackSize;
                            break;
                        }
                        case 36: {
                            // FDArray and FDSelect offsets, like the other offsets here, are taken
                            // as positions from the start of the CFF data.
                            topIndex.fdArrayOffset = (int)operandStack[--stackSize];
                            break;
                        }
                        case 37: {
                            topIndex.fdSelectOffset = (int)operandStack[--stackSize];
                            break;
                        }
                        case 38: {
                            --stackSize;
                        }
                    }
                    break;
                }
                case 13: {
                    topIndex.uniqueId = (int)operandStack[--stackSize];
                    break;
                }
                case 15: {
                    topIndex.charsetOffset = (int)operandStack[--stackSize];
                    break;
                }
                case 16: {
                    topIndex.encodingOffset = (int)operandStack[--stackSize];
                    break;
                }
                case 17: {
                    topIndex.charStringsOffset = (int)operandStack[--stackSize];
                    break;
                }
                case 18: {
                    // Private takes size then offset, so the offset is on top and popped first.
                    topIndex.privateOffset = (int)operandStack[--stackSize];
                    topIndex.privateSize = (int)operandStack[--stackSize];
                    break;
                }
            }
            // Clearing after every operator, ignored ones included, keeps stray operands from
            // reaching the next operator.
            stackSize = 0;
        }
        J2C.pdfFree(position);
        PDFCommon.pdfFreeBytes(charBuffer);
        PDFCommon.pdfFreeBytes(operandStack);
        return 0;
    }

    /**
     * Copies each CharStrings INDEX entry into font.charStrings by glyph index, with its length in
     * char_byte_counts. The INDEX is a 2-byte count, a 1-byte offset size, count + 1 offsets and
     * then the data, with offsets counted from 1. Always returns 0.
     */
    static final int loadGlyphData(TYPE1_FONT font, CFF_TOPINDEX topIndex, byte[] buffer) {
        int currentOffset = 0;
        int nextOffset = 0;
        int position = topIndex.charStringsOffset;
        int count = ((buffer[position] & 0xFF) << 8) + (buffer[position + 1] & 0xFF);
        // readPos is the first offset byte and dataLength the byte before the data, so dataLength
        // + offset addresses the data directly: count 2 and offset size 1 at position 100 put
        // offsets at 103-105, dataLength at 105, and offset 1 at byte 106.
        int readPos = (position += 2) + 1;
        int offsetSize = buffer[position] & 0xFF;
        int dataLength = readPos + (count + 1) * offsetSize - 1;
        // The first offset is read before the loop so each entry's length is the next offset minus
        // the previous one.
        switch (offsetSize) {
            case 1: {
                currentOffset = buffer[readPos] & 0xFF;
                ++readPos;
                break;
            }
            case 2: {
                currentOffset = ((buffer[readPos] & 0xFF) << 8) + (buffer[readPos + 1] & 0xFF);
                readPos += 2;
                break;
            }
            case 3: {
                currentOffset = ((buffer[readPos] & 0xFF) << 16) + ((buffer[readPos + 1] & 0xFF) << 8) + (buffer[readPos + 2] & 0xFF);
                readPos += 3;
                break;
            }
            case 4: {
                currentOffset = ((buffer[readPos] & 0xFF) << 24) + ((buffer[readPos + 1] & 0xFF) << 16) + ((buffer[readPos + 2] & 0xFF) << 8) + (buffer[readPos + 3] & 0xFF);
                readPos += 4;
            }
        }
        for (int i = 0; i < count; ++i) {
            switch (offsetSize) {
                case 1: {
                    nextOffset = buffer[readPos] & 0xFF;
                    ++readPos;
                    break;
                }
                case 2: {
                    nextOffset = ((buffer[readPos] & 0xFF) << 8) + (buffer[readPos + 1] & 0xFF);
                    readPos += 2;
                    break;
                }
                case 3: {
                    nextOffset = ((buffer[readPos] & 0xFF) << 16) + ((buffer[readPos + 1] & 0xFF) << 8) + (buffer[readPos + 2] & 0xFF);
                    readPos += 3;
                    break;
                }
                case 4: {
                    nextOffset = ((buffer[readPos] & 0xFF) << 24) + ((buffer[readPos + 1] & 0xFF) << 16) + ((buffer[readPos + 2] & 0xFF) << 8) + (buffer[readPos + 3] & 0xFF);
                    readPos += 4;
                }
            }
            int glyphIndex = i;
            int chunkLength = nextOffset - currentOffset;
            // Glyph 0 and zero-length entries stay null, which drawChar treats as a missing glyph.
            if (chunkLength != 0 && glyphIndex > 0) {
                font.charStrings[glyphIndex] = J2C.newByteArray(chunkLength);
                font.getChar_byte_counts()[glyphIndex] = chunkLength;
                J2C.arraycopy(buffer, dataLength + currentOffset, font.charStrings[glyphIndex], 0, chunkLength);
            }
            currentOffset = nextOffset;
        }
        return 0;
    }

    /**
     * Reads the Global Subr INDEX at globalSubrIndexOffset into globalSubrs and globalSubrSizes,
     * then picks localSubrBias from that INDEX's count. Always returns 0.
     */
    static final int loadCharStringIndex(TYPE1_FONT font, CFF_TOPINDEX topIndex, byte[] buffer) {
        int[] position = new int[1];
        position[0] = topIndex.globalSubrIndexOffset;
        int offset = 0;
        int count = ((buffer[position[0]++] & 0xFF) << 8) + (buffer[position[0]++] & 0xFF);
        int offsetSize = buffer[position[0]++] & 0xFF;
        int dataStart = position[0] + (count + 1) * offsetSize - 1;
        int previousOffset = 0;
        // The loop runs count + 1 times because there are count + 1 offsets; entry i - 1 is stored
        // once offsets i - 1 and i are both known.
        for (int i = 0; i <= count; ++i) {
            switch (offsetSize) {
                case 1: {
                    offset = buffer[position[0]++] & 0xFF;
                    break;
                }
                case 2: {
                    offset = ((buffer[position[0]++] & 0xFF) << 8) + (buffer[position[0]++] & 0xFF);
                    break;
                }
                case 3: {
                    offset = ((buffer[position[0]++] & 0xFF) << 16) + ((buffer[position[0]++] & 0xFF) << 8) + (buffer[position[0]++] & 0xFF);
                    break;
                }
                case 4: {
                    offset = ((buffer[position[0]++] & 0xFF) << 24) + ((buffer[position[0]++] & 0xFF) << 16) + ((buffer[position[0]++] & 0xFF) << 8) + (buffer[position[0]++] & 0xFF);
                    break;
                }
            }
            if (i > 0) {
                font.globalSubrs[i - 1] = J2C.newByteArray(offset - previousOffset);
                font.globalSubrSizes[i - 1] = offset - previousOffset;
                J2C.arraycopy(buffer, dataStart + previousOffset, font.globalSubrs[i - 1], 0, offset - previousOffset);
            }
            previousOffset = offset;
        }
        // Bias rule: 0 for Type 1 charstrings, otherwise 107 under 1240 entries, 1131 under 33900
        // and 32768 above, e.g. 500 entries give 107. loadLocalSubrs runs later in loadCffFont and
        // overwrites this value when it finds a Subrs entry.
        if (topIndex.charstringType == 1) {
            font.localSubrBias = 0;
        } else if (count < 1240) {
            font.localSubrBias = 107;
        } else if (count < 33900) {
            font.localSubrBias = 1131;
        } else {
            font.localSubrBias = 32768;
        }
        return 0;
    }

    /**
     * Reads the FDSelect table of a CID font into fdSelectRanges as pairs of first glyph and font
     * dict index, with hintLimitIndex holding the pair count. Formats other than 0 and 3 leave
     * both fields as they were.
     */
    static final int loadCmap(TYPE1_FONT font, CFF_TOPINDEX topIndex, byte[] buffer) {
        int[] position = J2C.newIntArray(1);
        position[0] = topIndex.fdSelectOffset;
        int format = buffer[position[0]++] & 0xFF;
        switch (format) {
            case 0: {
                // Format 0 has one dict byte per glyph, and the glyph count is the CharStrings
                // INDEX count, so pair i is glyph i and its dict: 3 glyphs with bytes 0 0 1 give
                // 0,0 1,0 2,1.
                int tableSize = (buffer[topIndex.charStringsOffset] & 0xFF) << 8 | buffer[1 + topIndex.charStringsOffset] & 0xFF;
                font.fdSelectRanges = J2C.newIntArray(tableSize * 2);
                font.hintLimitIndex = tableSize;
                for (int i = 0; i < tableSize; ++i) {
                    font.fdSelectRanges[2 * i] = i;
                    font.fdSelectRanges[2 * i + 1] = buffer[position[0]++] & 0xFF;
                }
                break;
            }
            case 3: {
                // Format 3 holds a 2-byte range count, here in segCountX2, then per range a 2-byte
                // first glyph and a 1-byte dict index; e.g. ranges (0, 0) and (5, 1) send glyphs
                // from 5 on to dict 1. The closing sentinel glyph is not read.
                int segCountX2 = (buffer[position[0]++] & 0xFF) << 8 | buffer[position[0]++] & 0xFF;
                int entryCount = segCountX2 * 2;
                font.fdSelectRanges = J2C.newIntArray(segCountX2 * 2);
                font.hintLimitIndex = segCountX2;
                for (int i = 0; i < entryCount; i += 2) {
                    font.fdSelectRanges[i] = (buffer[position[0]++] & 0xFF) << 8 | buffer[position[0]++] & 0xFF;
                    font.fdSelectRanges[i + 1] = buffer[position[0]++] & 0xFF;
                }
                break;
            }
        }
        return 0;
    }

    /**
     * Turns the FDArray INDEX into the positions of each Font DICT in fdOffsets plus one end
     * position, so entry i + 1 minus entry i is the length of dict i. The dict count goes into
     * font.encodingOffset, which loadPrivateDicts uses as its loop bound.
     */
    static final int loadFontDictOffsets(TYPE1_FONT font, CFF_TOPINDEX topIndex, byte[] buffer) {
        int[] position = J2C.newIntArray(1);
        position[0] = topIndex.fdArrayOffset;
        int count = ((buffer[position[0]++] & 0xFF) << 8) + (buffer[position[0]++] & 0xFF);
        int offsetSize = buffer[position[0]++] & 0xFF;
        font.encodingOffset = count;
        font.fdOffsets = J2C.newIntArray(count + 1);
        // dataLength, start + 2 + size × (count + 1), is the byte just before the data: start 200
        // with count 1 and size 1 gives 204, so offset 1 is byte 205.
        int dataLength = topIndex.fdArrayOffset + 2 + offsetSize * (count + 1);
        for (int i = 0; i <= count; ++i) {
            switch (offsetSize) {
                case 1: {
                    font.fdOffsets[i] = dataLength + (buffer[position[0]++] & 0xFF);
                    break;
                }
                case 2: {
                    int offset = ((buffer[position[0]++] & 0xFF) << 8) + (buffer[position[0]++] & 0xFF);
                    font.fdOffsets[i] = dataLength + offset;
                    break;
                }
                case 3: {
                    font.fdOffsets[i] = dataLength + ((buffer[position[0]++] & 0xFF) << 16 | (buffer[position[0]++] & 0xFF) << 8 | buffer[position[0]++] & 0xFF);
                    break;
                }
                case 4: {
                    font.fdOffsets[i] = dataLength + ((buffer[position[0]++] & 0xFF) << 24 | (buffer[position[0]++] & 0xFF) << 16
                            | (buffer[position[0]++] & 0xFF) << 8 | buffer[position[0]++] & 0xFF);
                    break;
                }
            }
        }
        return 0;
    }

    /**
     * Scans one Font DICT of the FDArray for its Private operator, then passes the private dict's
     * offset and size to loadFdSubrs, which loads that dict's Subrs under fdIndex. Always returns
     * 0.
     */
    static final int parseCharStringSubrs(TYPE1_FONT font, int fdIndex, byte[] buffer, int bufferBase, int offset, int length) {
        int[] position = J2C.newIntArray(1);
        int[] operandStack = new int[50];
        int subrOffset = 0;
        int subrSize = 0;
        int stackSize = 0;
        position[0] = offset;
        int endPos = position[0] + length;
        // The loop ends only when the position has reached offset + length and a Private operator
        // has set a nonzero subrOffset; until both hold it keeps reading.
        do {
            int token = buffer[position[0]] & 0xFF;
            switch (token) {
                case 12: {
                    position[0]++;
                    int subtoken = buffer[position[0]] & 0xFF;
                    position[0]++;
                    // Escaped 38 drops one operand; other escaped operators leave the stack as it
                    // is.
                    if (subtoken == 38) {
                        --stackSize;
                    }
                    continue;
                }
                case 18: {
                    // Private operator: size, then offset on top of the stack
                    subrOffset = operandStack[--stackSize];
                    subrSize = operandStack[--stackSize];
                    position[0]++;
                    break;
                }
                case 28: 
                case 29: {
                    int value = FontParser.readCharstringInt(false, token, buffer, position);
                    operandStack[stackSize++] = value;
                    break;
                }
                case 30: {
                    // Real operands are truncated to int, as offsets and sizes are whole numbers.
                    int value = (int)FontParser.readRealNumber(buffer, position);
                    operandStack[stackSize++] = value;
                    break;
                }
                default: {
                    // Bytes above 31 are integer operands; the remaining bytes are operators with
                    // no effect here and are stepped over.
                    if (token > 31) {
                        int value = FontParser.readCharstringInt(false, token, buffer, position);
                        operandStack[stackSize++] = value;
                        break;
                    }
                    position[0]++;
                }
            }
        } while (position[0] < endPos || subrOffset == 0);
        // Only a positive Private offset leads to loading Subrs.
        if (subrOffset > 0) {
            FontParser.loadFdSubrs(font, fdIndex, buffer, bufferBase, subrOffset, subrSize);
        }
        return 0;
    }

    /**
     * Finds the Subrs operator (19) in a private dict at offset and loads the Subrs INDEX it names
     * into font.fdSubrs[fdIndex] and fdSubrSizes[fdIndex].
     */
    static final void loadFdSubrs(TYPE1_FONT font, int fdIndex, byte[] buffer, int bufferBase, int offset, int length) {
        int offsetEnd = offset + length;
        int stackSize = 0;
        int subrIndexPos = 0;
        int[] position = J2C.newIntArray(1);
        position[0] = offset;
        int[] operandStack = J2C.newIntArray(50);
        // The scan stops at the end of the dict or as soon as a Subrs position is known.
        do {
            int token = buffer[position[0]] & 0xFF;
            switch (token) {
                // These operators clear the operand stack, so operands they consume do not linger
                // below the operand that 19 reads.
                case 6: {
                    position[0]++;
                    stackSize = 0;
                    break;
                }
                case 7: {
                    position[0]++;
                    stackSize = 0;
                    break;
                }
                case 10: 
                case 11: {
                    position[0]++;
                    stackSize = 0;
                    break;
                }
                case 12: {
                    position[0]++;
                    // Escaped operators 9 to 13 step over one further byte after the operator
                    // byte; 10, 12 and 13 also clear the stack, and continue goes straight to the
                    // loop test.
                    switch (buffer[position[0]++] & 0xFF) {
                        case 9: {
                            position[0]++;
                            continue;
                        }
                        case 10: {
                            stackSize = 0;
                            position[0]++;
                            continue;
                        }
                        case 11: {
                            position[0]++;
                            continue;
                        }
                        case 12: 
                        case 13: {
                            stackSize = 0;
                            position[0]++;
                            continue;
                        }
                        default: {
                            continue;
                        }
                    }
                }
                case 19: {
                    // the Subrs offset is relative to the private dict
                    if (stackSize > 0) {
                        subrIndexPos = operandStack[--stackSize] + offset;
                    }
                    position[0]++;
                    break;
                }
                case 20: {
                    position[0]++;
                    stackSize = 0;
                    break;
                }
                case 28: 
                case 29: {
                    int value = FontParser.readCharstringInt(false, token, buffer, position);
                    operandStack[stackSize++] = value;
                    break;
                }
                case 30: {
                    int value = (int)FontParser.readRealNumber(buffer, position);
                    operandStack[stackSize++] = value;
                    break;
                }
                default: {
                    if (token > 31) {
                        int value = FontParser.readCharstringInt(false, token, buffer, position);
                        operandStack[stackSize++] = value;
                        break;
                    }
                    position[0]++;
                }
            }
        } while (position[0] < offsetEnd && subrIndexPos == 0);
        // A Subrs offset of 0, which would point at the private dict itself, loads nothing.
        if (subrIndexPos > 0 && offset != subrIndexPos) {
            int lastOffset = 0;
            position[0] = subrIndexPos;
            int count = ((buffer[position[0]++] & 0xFF) << 8) + (buffer[position[0]++] & 0xFF);
            int offsetSize = buffer[position[0]++] & 0xFF;
            // dataLength is the byte before the INDEX data, as in loadGlyphData, so 1-based
            // offsets added to it address each entry.
            int dataLength = position[0] + (count + 1) * offsetSize - 1;
            // New rows sized count replace the placeholders from loadPrivateDicts; zero-length
            // entries stay null in fdSubrs and 0 in fdSubrSizes.
            font.fdSubrs[fdIndex] = new byte[count][];
            font.fdSubrSizes[fdIndex] = new int[count];
            // Offset sizes 1 to 3 are decoded here.
            switch (offsetSize) {
                case 1: {
                    lastOffset = buffer[position[0]] & 0xFF;
                    break;
                }
                case 2: {
                    lastOffset = ((buffer[position[0]] & 0xFF) << 8) + (buffer[position[0] + 1] & 0xFF);
                    break;
                }
                case 3: {
                    lastOffset = ((buffer[position[0]] & 0xFF) << 16) + ((buffer[position[0] + 1] & 0xFF) << 8) + (buffer[position[0] + 2] & 0xFF);
                }
            }
            position[0] = position[0] + offsetSize;
            for (int i = 0; i < count; ++i) {
                int currentOffset;
                switch (offsetSize) {
                    case 1: {
                        currentOffset = buffer[position[0]] & 0xFF;
                        break;
                    }
                    case 2: {
                        currentOffset = ((buffer[position[0]] & 0xFF) << 8) + (buffer[position[0] + 1] & 0xFF);
                        break;
                    }
                    case 3: {
                        currentOffset = ((buffer[position[0]] & 0xFF) << 16) + ((buffer[position[0] + 1] & 0xFF) << 8) + (buffer[position[0] + 2] & 0xFF);
                        break;
                    }
                    default: {
                        currentOffset = 1;
                    }
                }
                position[0] = position[0] + offsetSize;
                int chunkLength = currentOffset - lastOffset;
                if (chunkLength > 0) {
                    font.fdSubrs[fdIndex][i] = J2C.newByteArray(chunkLength);
                    font.fdSubrSizes[fdIndex][i] = chunkLength;
                    J2C.arraycopy(buffer, dataLength + lastOffset, font.fdSubrs[fdIndex][i], 0, chunkLength);
                }
                lastOffset = currentOffset;
                // Reading stops early once the offset position passes dataLength + bufferBase.
                if (position[0] > dataLength + bufferBase) break;
            }
        }
        PDFCommon.pdfFreeBytes(operandStack);
        J2C.pdfFree(position);
    }

    /**
     * Fonts flagged embedded (CID fonts in loadCffFont) load Subrs per Font DICT from the
     * positions loadFontDictOffsets stored, so that call must come first; other fonts read the
     * single private dict named in the Top DICT. Always returns 0.
     */
    static final int loadPrivateDicts(TYPE1_FONT font, CFF_TOPINDEX topIndex, byte[] buffer, int bufferBase) {
        if (font.embedded) {
            // One placeholder row per dict; loadFdSubrs replaces a row only when that dict has
            // Subrs.
            font.fdSubrs = new byte[font.encodingOffset][1][1];
            font.fdSubrSizes = new int[font.encodingOffset][1];
            int i = 0;
            while (i < font.encodingOffset) {
                FontParser.parseCharStringSubrs(font, i, buffer, bufferBase, font.fdOffsets[i], font.fdOffsets[i + 1] - font.fdOffsets[i]);
                ++i;
            }
        } else {
            // bufferBase becomes the scan limit when the Top DICT gives no Private size.
            FontParser.loadLocalSubrs(font, topIndex, buffer, font.decoder, bufferBase);
        }
        return 0;
    }

    /**
     * Scans the Top DICT's private dict for Subrs (19), defaultWidthX (20) and nominalWidthX (21),
     * stores the widths in topIndex, then loads the Subrs INDEX into localSubrs and picks
     * localSubrBias.
     */
    static final int loadLocalSubrs(TYPE1_FONT font, CFF_TOPINDEX topIndex, byte[] buffer, CmapSubtable cmapSubtable, int offset) {
        int[] position = J2C.newIntArray(1);
        byte[] scratchBuffer = J2C.newByteArray(30);
        int[] operandStack = J2C.newIntArray(100);
        position[0] = topIndex.privateOffset;
        // offset is the scan end: privateOffset + privateSize, or the caller's value when the size
        // is 0.
        if (topIndex.privateSize != 0) {
            offset = topIndex.privateSize + position[0];
        }
        int tableEnd = offset;
        // tokenValue is the last operand read, which 19, 20 and 21 use directly, so each takes the
        // operand just before it.
        int tokenValue = 0;
        int stackSize = 0;
        int subrIndexPos = 0;
        // Both widths are 0 unless the dict sets them.
        topIndex.defaultWidthX = 0;
        topIndex.nominalWidthX = 0;
        while (position[0] < tableEnd) {
            int token = buffer[position[0]] & 0xFF;
            switch (token) {
                // Byte 5 and the three bytes after it are stepped over together.
                case 5: {
                    position[0] = position[0] + 4;
                    break;
                }
                case 12: {
                    // escaped operator: skip both bytes
                    position[0] = position[0] + 2;
                    break;
                }
                // Operator 18 pops up to two operands, and the first one popped becomes the new
                // scan end.
                case 18: {
                    position[0]++;
                    if (stackSize > 0) {
                        --stackSize;
                        tableEnd = operandStack[stackSize];
                    }
                    if (stackSize > 0) {
                        --stackSize;
                    }
                    break;
                }
                case 19: {
                    position[0]++;
                    // The Subrs operand is relative to the private dict: privateOffset 5000 and
                    // operand 40 give 5040.
                    subrIndexPos = tokenValue + topIndex.privateOffset;
                    break;
                }
                case 20: {
                    position[0]++;
                    topIndex.defaultWidthX = tokenValue;
                    break;
                }
                case 21: {
                    position[0]++;
                    topIndex.nominalWidthX = tokenValue;
                    break;
                }
                case 28: 
                case 29: {
                    tokenValue = FontParser.readCharstringInt(false, token, buffer, position);
                    operandStack[stackSize++] = tokenValue;
                    break;
                }
                case 30: {
                    tokenValue = (int)FontParser.readRealNumber(buffer, position);
                    operandStack[stackSize++] = tokenValue;
                    break;
                }
                default: {
                    if (token > 31) {
                        tokenValue = FontParser.readCharstringInt(false, token, buffer, position);
                        operandStack[stackSize++] = tokenValue;
                        break;
                    }
                    position[0]++;
                }
            }
            // The scan also ends once Subrs and both widths have been seen with positive widths; a
            // zero width keeps it going to the end.
            if (position[0] >= offset || position[0] >= tableEnd || subrIndexPos > 0 && topIndex.defaultWidthX > 0 && topIndex.nominalWidthX > 0) break;
        }
        // Without a Subrs entry nothing is loaded and localSubrBias keeps the value
        // loadCharStringIndex set.
        if (subrIndexPos <= 0) {
            PDFCommon.pdfFreeBytes(operandStack);
            PDFCommon.pdfFreeBytes(scratchBuffer);
            J2C.pdfFree(position);
            return 0;
        }
        position[0] = subrIndexPos;
        int count = ((buffer[position[0]++] & 0xFF) << 8) + (buffer[position[0]++] & 0xFF);
        int offsetSize = buffer[position[0]++] & 0xFF;
        int dataLength = position[0] + (count + 1) * offsetSize - 1;
        int currentOffset;
        // Only offset size 2 is decoded as two bytes; any other size is read as one byte.
        if (offsetSize == 2) {
            currentOffset = ((buffer[position[0]] & 0xFF) << 8) + (buffer[position[0] + 1] & 0xFF);
            position[0] = position[0] + 2;
        } else {
            currentOffset = buffer[position[0]++] & 0xFF;
        }
        for (int i = 0; i < count; ++i) {
            int lastOffset;
            if (offsetSize == 2) {
                lastOffset = ((buffer[position[0]] & 0xFF) << 8) + (buffer[position[0] + 1] & 0xFF);
                position[0] = position[0] + 2;
            } else {
                lastOffset = buffer[position[0]++] & 0xFF;
            }
            int chunkLength = lastOffset - currentOffset;
            // Zero-length entries stay null.
            if (chunkLength > 0) {
                font.localSubrs[i] = J2C.newByteArray(chunkLength);
                font.localSubrSizes[i] = chunkLength;
                J2C.arraycopy(buffer, dataLength + currentOffset, font.localSubrs[i], 0, chunkLength);
            }
            currentOffset = lastOffset;
            if (position[0] > dataLength + offset) break;
        }
        // Same bias rule as in loadCharStringIndex, applied to the local count, e.g. 1500 Subrs
        // give 1131.
        if (topIndex.charstringType == 1) {
            font.localSubrBias = 0;
        } else if (count < 1240) {
            font.localSubrBias = 107;
        } else if (count < 33900) {
            font.localSubrBias = 1131;
        } else {
            font.localSubrBias = 32768;
        }
        J2C.pdfFree(position);
        PDFCommon.pdfFreeBytes(operandStack);
        PDFCommon.pdfFreeBytes(scratchBuffer);
        return 0;
    }

    /**
     * Reads the Global Subr INDEX a second time into globalSubrs[0..count-1], replacing what
     * loadCharStringIndex stored for non-empty entries, and sets globalSubrBias by the same count
     * rule, e.g. 40000 entries give 32768. Offset size 2 is read as two bytes and any other as
     * one.
     */
    static int loadGlobalSubrs(TYPE1_FONT font, CFF_TOPINDEX topIndex, byte[] buffer) {
        int[] position = J2C.newIntArray(12);
        position[0] = topIndex.globalSubrIndexOffset;
        int currentOffset = 0;
        int nextOffset = 0;
        int count = ((buffer[position[0]++] & 0xFF) << 8) + (buffer[position[0]++] & 0xFF);
        int offsetSize = buffer[position[0]++] & 0xFF;
        int dataLength = position[0] + (count + 1) * offsetSize - 1;
        if (offsetSize == 2) {
            currentOffset = ((buffer[position[0]] & 0xFF) << 8) + (buffer[position[0] + 1] & 0xFF);
            position[0] = position[0] + 2;
        } else {
            currentOffset = buffer[position[0]++] & 0xFF;
        }
        for (int i = 0; i < count; ++i) {
            if (offsetSize == 2) {
                nextOffset = ((buffer[position[0]] & 0xFF) << 8) + (buffer[position[0] + 1] & 0xFF);
                position[0] = position[0] + 2;
            } else {
                nextOffset = buffer[position[0]++] & 0xFF;
            }
            int chunkLength = nextOffset - currentOffset;
            if (chunkLength > 0) {
                font.globalSubrs[i] = J2C.newByteArray(chunkLength);
                font.globalSubrSizes[i] = chunkLength;
                J2C.arraycopy(buffer, dataLength + currentOffset, font.globalSubrs[i], 0, chunkLength);
            }
            currentOffset = nextOffset;
        }
        if (topIndex.charstringType == 1) {
            font.globalSubrBias = 0;
        } else if (count < 1240) {
            font.globalSubrBias = 107;
        } else if (count < 33900) {
            font.globalSubrBias = 1131;
        } else {
            font.globalSubrBias = 32768;
        }
        PDFCommon.pdfFreeBytes(position);
        return 0;
    }

    /**
     * Returns the first data byte of the INDEX at start: 3 header bytes plus count + 1 offsets of
     * offsetSize bytes each, e.g. count 2 and size 1 at 100 give 106.
     */
    static int getIndexEnd(byte[] buffer, int start) {
        int position = start;
        int count = ((buffer[position] & 0xFF) << 8) + (buffer[position + 1] & 0xFF);
        int offsetSize = buffer[position += 2] & 0xFF;
        int index = position + 1 + count * offsetSize;
        index += offsetSize;
        return index;
    }

    /**
     * The byte before the data, to which the INDEX's 1-based offsets are added; 105 in the example
     * above.
     */
    static int getIndexLast(byte[] buffer, int start) {
        return FontParser.getIndexEnd(buffer, start) - 1;
    }

    /**
     * Returns the first byte after the whole INDEX, where the next structure starts, by adding the
     * last offset to the byte before the data. With the example above and a last offset of 11, the
     * data is bytes 106-115 and the result is 116.
     */
    static int getIndexDataEnd(byte[] buffer, int start) {
        int lastOffset = 0;
        int position = start;
        int count = ((buffer[position] & 0xFF) << 8) + (buffer[position + 1] & 0xFF);
        int offsetSize = buffer[position + 2] & 0xFF;
        // position now points at the last of the count + 1 offsets.
        position += 3 + count * offsetSize;
        int endPos = position + offsetSize - 1;
        switch (offsetSize) {
            case 1: {
                lastOffset = buffer[position] & 0xFF;
                break;
            }
            case 2: {
                lastOffset = ((buffer[position] & 0xFF) << 8) + (buffer[position + 1] & 0xFF);
                break;
            }
            case 3: {
                lastOffset = ((buffer[position] & 0xFF) << 16) + ((buffer[position + 1] & 0xFF) << 8) + (buffer[position + 2] & 0xFF);
                break;
            }
            case 4: {
                lastOffset = ((buffer[position] & 0xFF) << 24) + ((buffer[position + 1] & 0xFF) << 16) + ((buffer[position + 2] & 0xFF) << 8) + (buffer[position + 3] & 0xFF);
            }
        }
        return endPos + lastOffset;
    }

    /**
     * The number of data bytes, 116 - 106 = 10 in that example.
     */
    static int getIndexSize(byte[] buffer, int start) {
        return FontParser.getIndexDataEnd(buffer, start) - FontParser.getIndexEnd(buffer, start);
    }

    /**
     * Parses CFF data into renderState.type1Font, which loadType1Font must have created.
     * Structures are found in file order, each at the end of the one before: header, Name INDEX,
     * Top DICT INDEX, String INDEX and Global Subr INDEX.
     */
    static final TYPE1_FONT loadCffFont(PdfRenderState renderState, byte[] data, int width, int height) {
        TYPE1_FONT type1Font = renderState.type1Font;
        CFF_TOPINDEX topIndex = FontParser.createTopIndex();
        topIndex.fullNameSid = 0;
        topIndex.familyNameSid = 0;
        topIndex.paintType = 0;
        topIndex.uniqueId = 0;
        topIndex.noticeSid = 0;
        topIndex.charStringsOffset = 0;
        topIndex.charsetOffset = 0;
        topIndex.privateOffset = 0;
        topIndex.privateSize = 0;
        topIndex.encodingOffset = 0;
        // Defaults before the Top DICT is read: Type 2 charstrings and a 0.001 scale.
        // encodingOffset ends as -1, so readCharsetTable skips the Encoding unless the Top DICT
        // sets an offset above 1.
        topIndex.charstringType = 2;
        topIndex.fontMatrix = J2C.newDoubleArray(2);
        topIndex.fontMatrix[0] = 0.001;
        topIndex.fontMatrix[1] = 0.001;
        topIndex.encodingOffset = -1;
        PdfByteQuad header = FontParser.createHeader();
        header.byte0 = data[0];
        header.byte1 = data[1];
        header.byte2 = data[2];
        header.byte3 = data[3];
        // The third header byte holds the header size, which is where the Name INDEX begins.
        topIndex.headerSize = header.byte2 & 0xFF;
        // The end of the Name INDEX is where the Top DICT INDEX starts.
        topIndex.topDictIndexOffset = FontParser.getIndexDataEnd(data, topIndex.headerSize);
        // All data of the Top DICT INDEX is handed to parseTopDict as one dictionary.
        topIndex.topDictDataLength = FontParser.getIndexSize(data, topIndex.topDictIndexOffset);
        topIndex.topDictDataOffset = FontParser.getIndexEnd(data, topIndex.topDictIndexOffset);
        topIndex.stringIndexOffset = FontParser.getIndexDataEnd(data, topIndex.topDictIndexOffset);
        topIndex.globalSubrIndexOffset = FontParser.getIndexDataEnd(data, topIndex.stringIndexOffset);
        topIndex.fdArrayOffset = 0;
        FontParser.parseTopDict(topIndex, data, topIndex.topDictDataOffset, topIndex.topDictDataLength);
        type1Font.encodingOffset = 0;
        type1Font.hintLimitIndex = 0;
        // The CFF standard names and codes back the name lookups in buildGlyphMap and the
        // fallbacks in drawChar.
        renderState.type1Font.altNames = FontEncodings.cffNames;
        renderState.type1Font.altIndices = FontEncodings.cffCodes;
        // Name-keyed fonts get a code-to-glyph decoder from Encoding and charset; CID fonts get a
        // decoder from glyph index to CID and are flagged embedded, which selects the FDArray path
        // below and the reverse lookup in drawChar.
        if (!topIndex.isCidFont) {
            FontParser.buildGlyphMap(renderState, topIndex, data, type1Font);
        } else {
            type1Font.embedded = true;
            CmapSubtable.copyOf(type1Font.decoder);
            type1Font.decoder = FontParser.readBuiltinEncoding(renderState, topIndex, data);
        }
        // Runs before loadPrivateDicts, so a local bias found there replaces the one set here.
        FontParser.loadCharStringIndex(type1Font, topIndex, data);
        if (FontParser.loadGlyphData(type1Font, topIndex, data) < 0) {
            PDFCommon.pdfFreeBytes(data);
            PDFCommon.pdfFreeBytes(type1Font);
            PDFCommon.pdfFreeBytes(header);
            PDFCommon.pdfFreeBytes(topIndex.fontMatrix);
            PDFCommon.pdfFreeBytes(topIndex);
            return null;
        }
        // FD offsets must load before loadCmap and loadPrivateDicts, which read the dict count and
        // positions from the font.
        if (type1Font.embedded) {
            if (FontParser.loadFontDictOffsets(type1Font, topIndex, data) < 0) {
                PDFCommon.pdfFreeBytes(data);
                PDFCommon.pdfFreeBytes(type1Font);
                PDFCommon.pdfFreeBytes(header);
                PDFCommon.pdfFreeBytes(topIndex.fontMatrix);
                PDFCommon.pdfFreeBytes(topIndex);
                return null;
            }
            if (FontParser.loadCmap(type1Font, topIndex, data) < 0) {
                PDFCommon.pdfFreeBytes(data);
                PDFCommon.pdfFreeBytes(type1Font);
                PDFCommon.pdfFreeBytes(header);
                PDFCommon.pdfFreeBytes(topIndex.fontMatrix);
                PDFCommon.pdfFreeBytes(topIndex);
                return null;
            }
        }
        if (FontParser.loadPrivateDicts(type1Font, topIndex, data, renderState.bufferOffset) < 0) {
            PDFCommon.pdfFreeBytes(data);
            PDFCommon.pdfFreeBytes(type1Font);
            PDFCommon.pdfFreeBytes(header);
            PDFCommon.pdfFreeBytes(topIndex.fontMatrix);
            PDFCommon.pdfFreeBytes(topIndex);
            return null;
        }
        if (FontParser.loadGlobalSubrs(type1Font, topIndex, data) < 0) {
            PDFCommon.pdfFreeBytes(data);
            PDFCommon.pdfFreeBytes(type1Font);
            PDFCommon.pdfFreeBytes(header);
            PDFCommon.pdfFreeBytes(topIndex.fontMatrix);
            PDFCommon.pdfFreeBytes(topIndex);
            return null;
        }
        type1Font.encodingCount = 1;
        // fontFlags receives defaultWidthX from the private dict.
        type1Font.fontFlags = topIndex.defaultWidthX;
        type1Font.nominalWidthX = topIndex.nominalWidthX;
        // The scales come from the fourth and first FontMatrix operands, as stored by
        // parseTopDict.
        type1Font.textScaleX = topIndex.fontMatrix[0];
        type1Font.textScaleY = topIndex.fontMatrix[1];
        FontParser.setupFontMatrix(renderState, type1Font, width, height);
        type1Font.subroutineCount = 0;
        // Copies the dataBuffer string together with its terminating byte into fontData.
        J2C.arraycopy(renderState.dataBuffer, 0, type1Font.fontData, 0, J2C.pdfGetStringLen(renderState.dataBuffer) + 1);
        PDFCommon.pdfFreeBytes(data);
        PDFCommon.pdfFreeBytes(header);
        PDFCommon.pdfFreeBytes(topIndex.fontMatrix);
        PDFCommon.pdfFreeBytes(topIndex);
        return type1Font;
    }

    /**
     * Rebuilds the first 256 decoder entries of a Type 1 font from its altNames and altIndices,
     * the PDF font's names and glyph indexes and any Differences names, with namedCharMap (glyph
     * name to charstring slot) choosing the slot for each Differences name.
     */
    static final void applyNamedCharMap(PdfRenderState renderState, CmapSubtable decoder, TreeMap namedCharMap) {
        CmapSubtable cmapSubtable = FontEncodings.createMap(65536);
        FontEncodings.buildMap(renderState.type1Font.altNames, renderState.type1Font.altIndices, renderState.fontNames, renderState.glyphIndexes, cmapSubtable);
        if (renderState.encodingNames != null) {
            FontEncodings.applyDifferences(renderState.encodingNames, renderState.type1Font.altNames, renderState.type1Font.altIndices, cmapSubtable);
        }
        if (renderState.encodingNames != null) {
            // Only the first namedCharMap.size() codes of encodingNames are visited, and any
            // exception ends the loop while keeping entries already set.
            int namedCount = namedCharMap.size();
            for (int i = 0; i < namedCount; ++i) {
                String string = renderState.encodingNames[i];
                if (renderState.encodingNames[i] == null) continue;
                try {
                    cmapSubtable.setGlyphForCode(i, (Integer)namedCharMap.get(string));
                    continue;
                }
                catch (Exception exception) {
                    break;
                }
            }
        }
        if (cmapSubtable != null) {
            decoder.setSegment(0);
            int count = 0;
            // Counts the codes that still map to glyph 0.
            for (int i2 = 0; i2 < 256; ++i2) {
                if (cmapSubtable.lookupGlyph(i2) != 0) continue;
                ++count;
            }
            // The decoder is replaced only when at least three of the 256 codes map to a nonzero
            // glyph; a map with two glyphs gives a count of 254 and keeps createFont's mapping.
            // Negative entries are not copied.
            if (count < 254) {
                for (int i2 = 0; i2 < 256; ++i2) {
                    int glyph = cmapSubtable.lookupGlyph(i2);
                    if (glyph < 0) continue;
                    decoder.setGlyphForCode(i2, glyph);
                }
            }
            CmapSubtable.copyOf(cmapSubtable);
        }
    }

    /**
     * Reads a run of "dup <code> /<name> put" entries, starting at the token after position + 1,
     * into nameToIndex as name to code. It stops at the first token that is not dup, at a name
     * with no end, or when put is missing, and returns the position reached.
     */
    static int readDupEntries(byte[] buffer, int position, int bufferEnd, TreeMap nameToIndex) {
        int dupPos;
        for (dupPos = PDFCommon.skipWhitespace(buffer, bufferEnd, PDFCommon.skipToken(buffer, bufferEnd, position == -1 ? -1 : position + 1));
                dupPos > -1 && !PDFCommon.mismatch(buffer, dupPos, -1, "dup");
                dupPos = PDFCommon.nextToken(buffer, bufferEnd, dupPos)) {
            int indexPos = PDFCommon.nextToken(buffer, bufferEnd, dupPos);
            int index = PDFCommon.parseInteger(buffer, bufferEnd, indexPos);
            dupPos = PDFCommon.nextToken(buffer, bufferEnd, indexPos);
            // skip the '/' in front of the glyph name
            dupPos++;
            int nameEnd = PDFCommon.tokenEnd(buffer, bufferEnd, dupPos);
            if (nameEnd < 0) {
                break;
            }
            FontParser.putEntry(nameToIndex, J2C.newStringCount(buffer, dupPos, nameEnd - dupPos), index);
            dupPos = PDFCommon.skipWhitespace(buffer, bufferEnd, nameEnd);
            if (PDFCommon.mismatch(buffer, dupPos, -1, "put")) break;
        }
        return dupPos;
    }

    /**
     * Handles the value that follows the Encoding key at position.
     */
    static int readEncodingSection(TYPE1_FONT font, byte[] buffer, int position, int bufferEnd) {
        // position + 8 steps over the eight letters of Encoding.
        int position2 = PDFCommon.skipWhitespace(buffer, bufferEnd, position + 8);
        if (!PDFCommon.mismatch(buffer, position2, -1, "StandardEncoding")) {
            font.altNames = FontEncodings.standardNames;
            font.altIndices = FontEncodings.standardCodes;
        } else if (!PDFCommon.mismatch(buffer, position2, -1, "ExpertEncoding")) {
            font.altIndices = FontEncodings.standardCodes;
        } else {
            // A custom array: up to 25 bytes are searched for '{', and parsing starts after it
            // when found.
            int newLine = 0;
            while (buffer[position2 + newLine] != 123 && newLine < 25) {
                ++newLine;
            }
            if (buffer[position2 + newLine] == 123) {
                position2 = PDFCommon.skipPast(buffer, bufferEnd, position2, 123);
            }
            FontParser.readEncodingEntries(font, buffer, position2, bufferEnd);
            // The names now carry the codes, so the decoder becomes the identity for codes 0 to
            // 1023.
            font.decoder.setSegment(0);
            int i = 0;
            while (i < 1024) {
                font.decoder.setGlyphForCode(i, i);
                ++i;
            }
        }
        // Returns the position after the keyword or brace, from which readPfaFontBody resumes
        // scanning.
        return position2;
    }

    /**
     * Parses a PostScript Type 1 font: reads PaintType, Encoding and FontMatrix from the
     * clear-text part, decrypts the eexec part in place, loads CharStrings and Subrs and builds
     * the decoder. Returns renderState.type1Font, or null when no eexec part is found.
     */
    static final TYPE1_FONT readPfaFontBody(PdfRenderState renderState, byte[] buffer, int offset, int width, int height) {
        TYPE1_FONT type1Font = renderState.type1Font;
        double[] matrix = J2C.newDoubleArray(4);
        int paintType = 0;
        int bufferEnd = renderState.bufferOffset;
        // Scanning starts at byte 2, after the "%!" that loadType1Font matched.
        int bufferPosition = 2;
        while (bufferPosition < renderState.bufferOffset) {
            // Each pass moves to the next line break or '/', then to the next '/', which starts a
            // key.
            while (buffer[bufferPosition] != 13 && buffer[bufferPosition] != 10 && buffer[bufferPosition] != 47) {
                ++bufferPosition;
            }
            while (buffer[bufferPosition] != 47) {
                // Meeting eexec first steps back one byte so the increment below lands on its
                // first letter and the eexec test ends the scan.
                if (buffer[bufferPosition] == 101 && !PDFCommon.mismatch(buffer, bufferPosition, -1, "eexec")) {
                    --bufferPosition;
                    break;
                }
                ++bufferPosition;
            }
            ++bufferPosition;
            if (buffer[bufferPosition] == 80 && !PDFCommon.mismatch(buffer, bufferPosition, -1, "PaintType")) {
                // Steps over the key, then the first digit after it is parsed.
                bufferPosition += 9;
                while (buffer[bufferPosition] < 48 || buffer[bufferPosition] > 57) {
                    ++bufferPosition;
                }
                paintType = PDFCommon.parseInteger(buffer, -1, bufferPosition);
                ++bufferPosition;
                continue;
            }
            if (buffer[bufferPosition] == 69 && !PDFCommon.mismatch(buffer, bufferPosition, -1, "Encoding")) {
                bufferPosition = FontParser.readEncodingSection(type1Font, buffer, bufferPosition, bufferEnd);
                continue;
            }
            // The matrix follows '['; the first four numbers are read, and textScaleX and
            // textScaleY later take the first and fourth.
            if (buffer[bufferPosition] == 70 && !PDFCommon.mismatch(buffer, bufferPosition, -1, "FontMatrix")) {
                bufferPosition += 10;
                bufferPosition = PDFCommon.skipWhitespace(buffer, bufferEnd, bufferPosition);
                bufferPosition += 1;
                PDFCommon.parseNumbers(buffer, bufferEnd, bufferPosition, matrix, 4, 0);
                continue;
            }
            if (buffer[bufferPosition] == 101 && !PDFCommon.mismatch(buffer, bufferPosition, -1, "eexec")) {
                break;
            }
        }
        // Running ten or more bytes past the data without eexec means there is no encrypted part,
        // so the font is released and null returned.
        if (bufferPosition >= renderState.bufferOffset + 10) {
            PDFCommon.pdfFreeBytes(buffer);
            PDFCommon.pdfFreeBytes(type1Font);
            PDFCommon.pdfFreeBytes(matrix);
            return null;
        }
        // Skips the rest of the eexec line, taking CR LF as one break.
        while (buffer[bufferPosition] != 13 && buffer[bufferPosition] != 10 && buffer[bufferPosition] != 32) {
            ++bufferPosition;
        }
        if (buffer[bufferPosition] == 13 && buffer[bufferPosition + 1] == 10) {
            bufferPosition += 2;
        } else {
            ++bufferPosition;
        }
        int eexecStart = bufferPosition + offset;
        // The encrypted part runs up to the first ten ASCII zeros of the trailer, or to the end of
        // the data.
        int countedZeroes = FontParser.countZeros(buffer, eexecStart, renderState.bufferOffset);
        int isHex;
        // Four hex digits at the start mean the hex form, where two characters encode each byte.
        if (FontParser.isHexDigit(buffer[eexecStart]) && FontParser.isHexDigit(buffer[eexecStart + 1]) && FontParser.isHexDigit(buffer[eexecStart + 2]) && FontParser.isHexDigit(buffer[eexecStart + 3])) {
            isHex = 1;
        } else {
            isHex = 0;
        }
        // Decrypts in place with the eexec key 55665; the hex form is packed to half its length
        // from the same start.
        FontParser.decryptEexec(buffer, eexecStart, countedZeroes, 55665, isHex);
        if (isHex == 1) {
            countedZeroes /= 2;
        }
        // skip the four random leading bytes of the decrypted section
        eexecStart += 4;
        countedZeroes -= 4;
        TreeMap<String, Integer> names = new TreeMap<String, Integer>();
        // With StandardEncoding, altNames become the CharStrings names in slot order; otherwise
        // each glyph's slot is its name's code in the current encoding, and those slots become
        // identity entries in the decoder.
        if (type1Font.altNames == FontEncodings.standardNames) {
            FontParser.readEncoding(buffer, eexecStart, countedZeroes, type1Font);
        } else {
            FontParser.readCharStringsDict(buffer, eexecStart, countedZeroes, type1Font, 1, names);
            FontParser.applyEncodingMap(type1Font, names);
        }
        FontParser.readSubrs(buffer, eexecStart, countedZeroes, type1Font);
        // The name-to-slot map from the CharStrings pass decides where Differences names land.
        FontParser.applyNamedCharMap(renderState, type1Font.decoder, names);
        J2C.pdfFree(names);
        type1Font.paintType = paintType;
        PDFCommon.pdfFreeBytes(buffer);
        type1Font.encodingCount = 0;
        type1Font.subroutineCount = 0;
        type1Font.textScaleX = matrix[0];
        type1Font.textScaleY = matrix[3];
        PDFCommon.pdfFreeBytes(matrix);
        FontParser.setupFontMatrix(renderState, type1Font, width, height);
        J2C.arraycopy(renderState.dataBuffer, 0, type1Font.fontData, 0, J2C.pdfGetStringLen(renderState.dataBuffer) + 1);
        return type1Font;
    }

    /**
     * Combines count bytes most significant first, e.g. 00 00 01 02 gives 258; with count 4 a
     * first byte of 0x80 or more gives a negative int.
     */
    static final int readBigEndian(byte[] buffer, int position, int count) {
        int value = 0;
        int i = 0;
        while (i < count) {
            value <<= 8;
            value += buffer[position++] & 0xFF;
            ++i;
        }
        return value;
    }

    /**
     * Chooses the parser from the first bytes of renderState.imageBuffer: an OpenType file with a
     * CFF table, a PostScript font with "%!" in its first 32 bytes, or otherwise bare CFF data.
     */
    static final TYPE1_FONT loadType1Font(PdfRenderState renderState, int width, int height) {
        byte[] buffer = J2C.newByteArray(renderState.bufferOffset + 2000);
        if (buffer == null) {
            return null;
        }
        // Created before parsing because every parser fills renderState.type1Font.
        renderState.type1Font = FontParser.createFont(renderState);
        J2C.arraycopy(renderState.imageBuffer, 0, buffer, 0, renderState.bufferOffset);
        // "OTTO": OpenType font with CFF outlines
        if (buffer[0] == 79 && buffer[1] == 84 && buffer[2] == 84 && buffer[3] == 79) {
            renderState.type1Font.hasEncoding = true;
            int cffOffset = -1;
            int cmapOffset = -1;
            int position = 0;
            // Looks for the "CFF " tag in the first 64 bytes; the table offset is the 4-byte
            // big-endian field 8 bytes after the tag.
            while (position < renderState.bufferOffset && position < 64) {
                if (buffer[position + 0] == 67 && buffer[position + 1] == 70 && buffer[position + 2] == 70 && buffer[position + 3] == 32) {
                    cffOffset = FontParser.readBigEndian(buffer, position + 8, 4);
                    break;
                }
                ++position;
            }
            position = 0;
            // The cmap tag is searched through all of the data.
            while (position < renderState.bufferOffset) {
                if (buffer[position] == 99 && buffer[position + 1] == 109 && buffer[position + 2] == 97 && buffer[position + 3] == 112) {
                    cmapOffset = FontParser.readBigEndian(buffer, position + 8, 4);
                    break;
                }
                ++position;
            }
            // Without a CFF tag the code falls through to the other two checks.
            if (cffOffset > 0) {
                // Moves the CFF table to the start of the buffer, as loadCffFont reads every
                // offset from byte 0.
                J2C.arraycopy(renderState.imageBuffer, cffOffset, buffer, 0, renderState.bufferOffset - cffOffset);
                TYPE1_FONT type1Font = FontParser.loadCffFont(renderState, buffer, width, height);
                if (cmapOffset > 0) {
                    TrueTypeFontLoader.readCmapTable(renderState, type1Font, cmapOffset, renderState.imageBuffer);
                }
                return type1Font;
            }
        }
        // "%!": PostScript Type 1 font
        int offset = 0;
        while (offset < renderState.bufferOffset && offset < 32) {
            if (buffer[offset + 0] == 37 && buffer[offset + 1] == 33) {
                if (offset > 0) {
                    // Bytes before "%!" are dropped by shrinking bufferOffset and copying from
                    // that point.
                    renderState.bufferOffset -= offset;
                    J2C.arraycopy(renderState.imageBuffer, offset, buffer, 0, renderState.bufferOffset);
                }
                return FontParser.readPfaFontBody(renderState, buffer, offset, width, height);
            }
            ++offset;
        }
        return FontParser.loadCffFont(renderState, buffer, width, height);
    }

    /**
     * Reverse lookup: the lowest code whose decoder entry equals glyphId, or -1, checking all
     * 65536 codes.
     */
    static int findCharCode(int glyphId, CmapSubtable decoder) {
        for (int i = 0; i < 65536; ++i) {
            if (decoder.lookupGlyph(i) != glyphId) continue;
            return i;
        }
        return -1;
    }

    /**
     * Finds the code's name in the standard table, the same name in the secondary table, and looks
     * up that entry's code in the decoder, trying code - 4 when the first lookup gives 0. Returns
     * -1 when either name lookup fails; only the first standard entry with the code is tried.
     */
    static int findGlyphIndex(TYPE1_FONT font, int charCode) {
        int result = -1;
        int standardCount = FontEncodings.countNames(FontEncodings.standardNames);
        int n2 = 0;
        while (n2 < standardCount) {
            if (FontEncodings.standardCodes[n2] != charCode) {
                ++n2;
                continue;
            }
            String string = FontEncodings.standardNames[n2];
            int secondaryCount = FontEncodings.countNames(FontEncodings.secondaryNames);
            for (int n3 = 0; n3 < secondaryCount; ++n3) {
                if (J2C.pdfEquals(string, FontEncodings.secondaryNames[n3])) {
                    int code = FontEncodings.secondaryCodes[n3];
                    int glyphId = font.decoder.lookupGlyph(code);
                    if (glyphId == 0) {
                        glyphId = font.decoder.lookupGlyph(code - 4);
                    }
                    return glyphId;
                }
            }
            break;
        }
        return result;
    }

    /**
     * Draws one character at (currentX, currentY) through Type1CharStringExecutor and returns its
     * advance, or 0.0 when no glyph is found.
     */
    static final double drawChar(PdfRenderState renderState, double currentX, double currentY, int charCode, Object hdc, boolean isRaw, double spacing) {
        int simpleEncoding;
        charCode &= 0xFFFF;
        double origX = currentX;
        double origY = currentY;
        TYPE1_FONT type1Font = renderState.type1Font;
        // Raw codes on a font not flagged embedded are used as slots directly; embedded fonts
        // reverse-map the value through the decoder with findCharCode, and others look the code
        // up.
        if (isRaw && !type1Font.embedded) {
            simpleEncoding = charCode;
        } else {
            simpleEncoding = type1Font.embedded ? FontParser.findCharCode(charCode, type1Font.decoder) : type1Font.decoder.lookupGlyph(charCode);
        }
        if (simpleEncoding < 0) {
            return 0.0;
        }
        int dataSize = type1Font.getChar_byte_counts()[simpleEncoding];
        byte[] glyphData = type1Font.charStrings[simpleEncoding];
        if (glyphData == null) {
            // fall back to similar glyphs for quotes and dashes the font lacks
            if (simpleEncoding == 146) {
                simpleEncoding = FontEncodings.lookupCode(type1Font.altNames, type1Font.altIndices, FontEncodings.countNames(type1Font.altNames), "comma");
                if (simpleEncoding < 0) return 0.0;
                dataSize = type1Font.getChar_byte_counts()[simpleEncoding];
                glyphData = type1Font.charStrings[simpleEncoding];
                // The comma stands in raised by baselineAdjust + 20.
                origY -= (double)(renderState.baselineAdjust + 20);
            } else if (simpleEncoding == 150 || simpleEncoding == 151 || simpleEncoding == 45 || simpleEncoding == 149) {
                simpleEncoding = FontEncodings.lookupCode(type1Font.altNames, type1Font.altIndices, FontEncodings.countNames(type1Font.altNames), "hyphen");
                if (simpleEncoding < 0) return 0.0;
                dataSize = type1Font.getChar_byte_counts()[simpleEncoding];
                glyphData = type1Font.charStrings[simpleEncoding];
            } else {
                return 0.0;
            }
        }
        type1Font.setOrigin_x((int)origX);
        type1Font.setOrigin_y((int)origY);
        renderState.type1Font.setHdc(hdc);
        // With tableIndex 0 the colour fields used depend on bufferSize being 0 or 4; any other
        // tableIndex sets every channel to 10.
        if (renderState.tableIndex == 0) {
            if (renderState.bufferSize == 0 || renderState.bufferSize == 4) {
                type1Font.setFill_red(renderState.dataLength);
                type1Font.setFill_green(renderState.pageNumber);
                type1Font.setFill_blue(renderState.flags);
                type1Font.setStroke_red(renderState.dataLength);
                type1Font.setStroke_green(renderState.pageNumber);
                type1Font.setStroke_blue(renderState.flags);
            } else {
                type1Font.setFill_red(renderState.objectNumber);
                type1Font.setFill_green(renderState.generation);
                type1Font.setFill_blue(renderState.resourceCount);
                type1Font.setStroke_red(renderState.objectNumber);
                type1Font.setStroke_green(renderState.generation);
                type1Font.setStroke_blue(renderState.resourceCount);
            }
        } else {
            type1Font.setFill_red(10);
            type1Font.setFill_green(10);
            type1Font.setFill_blue(10);
            type1Font.setStroke_red(10);
            type1Font.setStroke_green(10);
            type1Font.setStroke_blue(10);
        }
        // Interpreter state is reset before each glyph; ascent serves as the count of operands
        // left on operandStack.
        type1Font.setLineCap(0);
        type1Font.setLineWidth(0);
        type1Font.weight = 1;
        type1Font.styleFlags = 0;
        type1Font.uniqueHint = 1;
        type1Font.lineJoin = 1;
        type1Font.glyphCount = 0;
        type1Font.subrCount = 0;
        type1Font.currentX = 0;
        type1Font.currentY = 0;
        type1Font.ascent = 0;
        type1Font.glyphIndex = 0;
        type1Font.hintCount = 0;
        type1Font.descent = 0;
        type1Font.path = (GeneralPath)null;
        int status = Type1CharStringExecutor.executeCharString(type1Font, origX, origY, glyphData, dataSize, simpleEncoding, renderState.bufferSize);
        // operands left on the stack describe an accented character built from two glyphs
        if (status > 0 && type1Font.ascent >= 4) {
            // Pops in order the accent code, the base code, then offsetX and offsetY, and an
            // optional side bearing that is subtracted from offsetX.
            int accentCode = type1Font.operandStack[--type1Font.ascent];
            int baseCode = type1Font.operandStack[--type1Font.ascent];
            int offsetX = type1Font.operandStack[--type1Font.ascent];
            int offsetY = type1Font.operandStack[--type1Font.ascent];
            int sideBearing = 0;
            if (type1Font.ascent >= 1) {
                sideBearing = type1Font.operandStack[--type1Font.ascent];
            }
            int accentBase = offsetX - sideBearing;
            type1Font.ascent = 0;
            // The base glyph is drawn at the same origin; a base code with no glyph is skipped.
            int baseGlyphIndex = FontParser.findGlyphIndex(type1Font, baseCode);
            if (baseGlyphIndex >= 0) {
                int baseSize = type1Font.getChar_byte_counts()[baseGlyphIndex];
                status = Type1CharStringExecutor.executeCharString(type1Font, origX, origY, type1Font.charStrings[baseGlyphIndex], baseSize, baseGlyphIndex, renderState.bufferSize);
            }
            int accentGlyphIndex = FontParser.findGlyphIndex(type1Font, accentCode);
            // A result of 0 from findGlyphIndex is retried through the executor's own lookup.
            if (accentGlyphIndex == 0) {
                accentGlyphIndex = Type1CharStringExecutor.lookupGlyphIndex(type1Font, accentCode);
            }
            if (accentGlyphIndex >= 0) {
                // The accent starts at (offsetX - side bearing, offsetY) in charstring units, e.g.
                // 300 and 0 with side bearing 20 give 280, 0.
                type1Font.currentX = accentBase;
                type1Font.currentY = offsetY;
                int accentSize = type1Font.getChar_byte_counts()[accentGlyphIndex];
                status = Type1CharStringExecutor.executeCharString(type1Font, origX, origY, type1Font.charStrings[accentGlyphIndex], accentSize, accentGlyphIndex, renderState.bufferSize);
            }
        }
        // The advance is hintCount, as left by the executor, times x_scale, e.g. 500 × 0.012 =
        // 6.0.
        return type1Font.hintCount * type1Font.getX_scale();
    }

    /**
     * Counts bytes from start up to the first run of ten '0' characters or to end, e.g. 300 data
     * bytes followed by the zero trailer give 300.
     */
    static final int countZeros(byte[] buffer, int start, int end) {
        int position = start;
        while (position < end && (buffer[position] != 48 || PDFCommon.mismatch(buffer, position, -1, "0000000000"))) {
            ++position;
        }
        return position - start;
    }

    /**
     * Decrypts length input characters at start in place: each plain byte is the cipher byte XOR
     * the key's high byte, then the key becomes (cipher + key) × 52845 + 22719 kept to 16 bits.
     * With key 55665 and a first cipher byte of 0 the plain byte is 0 XOR 217 = 217. Always
     * returns 0.
     */
    static int decryptEexec(byte[] buffer, int start, int length, int key, int isNibbleEncoded) {
        int multiplier = 52845;
        int increment = 22719;
        key &= 0xFFFF;
        // In hex form the output lags the input, since two characters make one byte and destPos
        // advances once per byte.
        int destPos = start;
        int position = start;
        while (position < length + start) {
            int encryptedByte;
            if (isNibbleEncoded == 1) {
                int hexValue;
                // Line breaks in hex text are skipped but still count toward length.
                while (buffer[position] == 13 || buffer[position] == 10) {
                    ++position;
                }
                if (buffer[position] >= 48 && buffer[position] <= 57) {
                    hexValue = (buffer[position] & 0xFF) - 48;
                } else if (buffer[position] >= 97 && buffer[position] <= 102) {
                    hexValue = (buffer[position] & 0xFF) - 97 + 10;
                } else if (buffer[position] >= 65 && buffer[position] <= 70) {
                    hexValue = (buffer[position] & 0xFF) - 65 + 10;
                } else {
                    // A non-hex first character gives a high nibble of 0 and is read again as the
                    // low character.
                    --position;
                    hexValue = 0;
                }
                hexValue <<= 4;
                ++position;
                if (buffer[position] >= 48 && buffer[position] <= 57) {
                    hexValue += (buffer[position] & 0xFF) - 48;
                } else if (buffer[position] >= 97 && buffer[position] <= 102) {
                    hexValue += (buffer[position] & 0xFF) - 97 + 10;
                } else if (buffer[position] >= 65 && buffer[position] <= 70) {
                    hexValue += (buffer[position] & 0xFF) - 65 + 10;
                } else {
                    // A non-hex second character replaces the value with that character's own
                    // byte.
                    hexValue = buffer[position] & 0xFF;
                }
                encryptedByte = hexValue;
            } else {
                encryptedByte = buffer[position] & 0xFF;
            }
            byte plainByte = (byte)(encryptedByte ^ key >> 8);
            // The key is advanced with the cipher byte, not the plain one.
            key = ((encryptedByte & 0xFF) + key & 0xFFFF) * multiplier + increment & 0xFFFF;
            buffer[destPos++] = plainByte;
            ++position;
        }
        return 0;
    }

    /**
     * Loads the decrypted CharStrings dictionary; bufferEnd is a length from position, not an end
     * index. It finds /lenIV (default 4) and /CharStrings, reads the entry count and finds begin,
     * then for each "/name size RD <bytes>" decrypts the bytes with key 4330, drops the first
     * lenIV bytes and stores the rest in charStrings.
     */
    static final void readCharStringsDict(byte[] buffer, int position, int bufferEnd, TYPE1_FONT type1Font, int isFont, TreeMap namedCharMap) {
        int namedIndex = 0;
        int charIndex = 0;
        int n = position;
        int bufferEnd2 = position + bufferEnd;
        type1Font.setLenIV(4);
        // lenIV is only picked up when it appears before /CharStrings.
        for (; n < bufferEnd + position; ++n) {
            if (buffer[n] == 47) {
                ++n;
                if (buffer[n] == 67 && !PDFCommon.mismatch(buffer, n, -1, "CharStrings")) {
                    break;
                }
                if (buffer[n] == 108 && !PDFCommon.mismatch(buffer, n, -1, "lenIV")) {
                    n += 5;
                    while (buffer[n] < 48 || buffer[n] > 57) {
                        ++n;
                    }
                    type1Font.setLenIV(PDFCommon.parseInteger(buffer, -1, n));
                    ++n;
                }
            }
        }
        if (n >= bufferEnd + position) {
            return;
        }
        // Steps over the word CharStrings, then parses the first number after it as the entry
        // count.
        n += 10;
        while (buffer[n] < 48 || buffer[n] > 57) {
            ++n;
        }
        int charCount = PDFCommon.parseInteger(buffer, -1, n);
        while (n < bufferEnd + position && (buffer[n] != 98 || PDFCommon.mismatch(buffer, n, -1, "begin"))) {
            ++n;
        }
        if (n >= bufferEnd + position) {
            return;
        }
        n += 5;
        // defaultIndex is the name count of altNames, the range lookupCode searches.
        int defaultIndex = FontEncodings.countNames(type1Font.altNames);
        int unnamedCount = 0;
        int charstringSize;
        int charstringData;
        // The next search starts two bytes past the end of the current entry's data.
        for (; n < bufferEnd2 && charIndex < charCount; n = charstringData + charstringSize + 2) {
            int namePos = PDFCommon.nextToken(buffer, bufferEnd2, n);
            if (namePos < 0 || namePos >= bufferEnd2) {
                return;
            }
            // An "end" token finishes the dictionary early.
            if (namePos + 2 < bufferEnd2 && buffer[namePos] == 101 && buffer[namePos + 1] == 110 && buffer[namePos + 2] == 100) {
                return;
            }
            if (buffer[namePos] != 47) {
                ++namePos;
                while (buffer[namePos] != 47 && namePos < bufferEnd2) {
                    ++namePos;
                }
                if (buffer[namePos] != 47) {
                    return;
                }
            }
            ++namePos;
            int nameEnd = PDFCommon.tokenEnd(buffer, bufferEnd2, namePos);
            if (nameEnd < 0 || nameEnd >= bufferEnd2) {
                return;
            }
            String charName = J2C.newStringCount(buffer, namePos, nameEnd - namePos);
            boolean charNameAssigned = false;
            // With isFont 1 or no map the slot is the name's code in altNames, and unknown names
            // take 0, 1, 2 in turn; otherwise namedIndex just counts up from 0, giving slots in
            // file order.
            if (namedCharMap == null || isFont == 1) {
                namedIndex = FontEncodings.lookupCode(type1Font.altNames, type1Font.altIndices, defaultIndex, charName);
                if (namedIndex < 0) {
                    namedIndex = unnamedCount++;
                }
            }
            int sizePos = PDFCommon.nextToken(buffer, bufferEnd2, namePos);
            if (sizePos < 0 || sizePos >= bufferEnd2) {
                return;
            }
            charstringSize = PDFCommon.parseInteger(buffer, -1, sizePos);
            charstringData = PDFCommon.nextToken(buffer, bufferEnd2, sizePos);
            if (charstringData < 0 || charstringData >= bufferEnd2) {
                return;
            }
            // The data starts after the first space following the RD token.
            while (buffer[charstringData] != 32) {
                ++charstringData;
            }
            ++charstringData;
            // Slots of 1024 and above are skipped, and their bytes are neither decrypted nor
            // stored.
            if (namedIndex >= 0 && namedIndex < 1024) {
                if (namedCharMap != null) {
                    FontParser.putEntry(namedCharMap, charName, namedIndex);
                    charNameAssigned = true;
                }
                // A size below lenIV or beyond the buffer ends the whole parse.
                if (charstringSize < 0 || charstringSize < type1Font.getLenIV() || charstringSize > buffer.length - charstringData) {
                    return;
                }
                FontParser.decryptEexec(buffer, charstringData, charstringSize, 4330, 0);
                charstringSize -= type1Font.getLenIV();
                charstringData += type1Font.getLenIV();
                // The first entry for a slot wins; a later one for the same slot is decrypted but
                // not stored.
                if (type1Font.charStrings[namedIndex] == null) {
                    type1Font.charStrings[namedIndex] = J2C.newByteArray(charstringSize);
                    type1Font.getChar_byte_counts()[namedIndex] = charstringSize;
                    J2C.arraycopy(buffer, charstringData, (byte[])type1Font.charStrings[namedIndex], 0, charstringSize);
                }
                // In the counting mode this gives the next glyph the next slot.
                ++namedIndex;
            }
            ++charIndex;
            // Names stored in the map are kept; others are released.
            if (!charNameAssigned) {
                J2C.pdfFree(charName);
            }
        }
    }

    /**
     * Loads the /Subrs array of the decrypted text into localSubrs: each "dup <index> <size> RD
     * <bytes>" is decrypted with key 4330 and stored at its index. Returns -1 when /Subrs or array
     * is missing or an entry fails the checks below, 0 otherwise.
     */
    static final int readSubrs(byte[] buffer, int position, int bufferEnd, TYPE1_FONT type1Font) {
        int n = position;
        int end = position + bufferEnd;
        for (; n < bufferEnd + position; ++n) {
            if (buffer[n] == 47) {
                ++n;
                if (buffer[n] == 83 && !PDFCommon.mismatch(buffer, n, -1, "Subrs")) {
                    break;
                }
            }
        }
        if (n >= bufferEnd + position) {
            return -1;
        }
        n += 5;
        while (buffer[n] < 48 || buffer[n] > 57) {
            ++n;
        }
        int currentIndex = 0;
        int subrsCount = PDFCommon.parseInteger(buffer, -1, n);
        while (n < bufferEnd + position && (buffer[n] != 97 || PDFCommon.mismatch(buffer, n, -1, "array"))) {
            ++n;
        }
        if (n >= bufferEnd + position) {
            return -1;
        }
        n += 5;
        while (n < end && currentIndex < subrsCount) {
            if (buffer[n] == 100 && !PDFCommon.mismatch(buffer, n, -1, "dup")) {
                int subtokenPos;
                n += 3;
                for (subtokenPos = n; buffer[subtokenPos] < 48 || buffer[subtokenPos] > 57; ++subtokenPos) {
                }
                int subrIndex = PDFCommon.parseInteger(buffer, -1, subtokenPos);
                while (buffer[subtokenPos] >= 48 && buffer[subtokenPos] <= 57) {
                    ++subtokenPos;
                }
                while (buffer[subtokenPos] != 32 && subtokenPos < end) {
                    ++subtokenPos;
                }
                while (buffer[subtokenPos] < 48 || buffer[subtokenPos] > 57) {
                    ++subtokenPos;
                }
                int charstringSize = PDFCommon.parseInteger(buffer, -1, subtokenPos);
                while (buffer[subtokenPos] >= 48 && buffer[subtokenPos] <= 57) {
                    ++subtokenPos;
                }
                // skip the "-|" or "RD" token that precedes the binary data
                while (buffer[subtokenPos] != 45 && buffer[subtokenPos] != 82) {
                    ++subtokenPos;
                }
                while (buffer[subtokenPos] != 32) {
                    ++subtokenPos;
                }
                subtokenPos += 1;
                // Checks the index against the table, the size against the buffer, and for sizes
                // over 4 that dropping lenIV bytes stays inside the buffer.
                if (subrIndex < 0 || subrIndex >= type1Font.localSubrs.length || charstringSize < 0
                        || charstringSize > buffer.length - subtokenPos
                        || charstringSize > 4 && (charstringSize - type1Font.getLenIV() < 0 || subtokenPos + type1Font.getLenIV() < 0
                        || charstringSize - type1Font.getLenIV() > buffer.length - (subtokenPos + type1Font.getLenIV()))) {
                    return -1;
                }
                FontParser.decryptEexec(buffer, subtokenPos, charstringSize, 4330, 0);
                // The stored array has 5 spare bytes, and localSubrSizes keeps the size before
                // lenIV bytes are removed.
                type1Font.localSubrs[subrIndex] = J2C.newByteArray(charstringSize + 5);
                type1Font.localSubrSizes[subrIndex] = charstringSize;
                // Entries of 4 bytes or fewer are stored whole.
                if (charstringSize > 4) {
                    charstringSize -= type1Font.getLenIV();
                    subtokenPos += type1Font.getLenIV();
                }
                J2C.arraycopy(buffer, subtokenPos, type1Font.localSubrs[subrIndex], 0, charstringSize);
                ++currentIndex;
                // The next "dup" search starts two bytes past this entry's data.
                n = subtokenPos + charstringSize + 2;
                continue;
            }
            ++n;
        }
        return 0;
    }

    /**
     * Builds glyph index to SID (or CID) from the charset at charsetOffset for glyphs 1 to count -
     * 1, where count is the CharStrings INDEX count; glyph 0 has no entry. Returns null for an
     * empty INDEX, and an empty map for other formats.
     */
    static final CmapSubtable readEncodingFromTop(CFF_TOPINDEX topIndex, byte[] buffer) {
        int entryCount = 1;
        int position = topIndex.charStringsOffset;
        int count = (buffer[position++] & 0xFF) << 8 | buffer[position++] & 0xFF;
        if (count <= 0) {
            return null;
        }
        CmapSubtable cmapSubtable = FontEncodings.createMap(65536);
        int encodingPos = topIndex.charsetOffset;
        int encoding = buffer[encodingPos++] & 0xFF;
        if (encoding == 0) {
            // Format 0 lists one 2-byte SID per glyph after glyph 0, e.g. count 3 with 00 05 00 07
            // maps glyph 1 to 5 and glyph 2 to 7.
            count--;
            for (int i = 0; i < count; ++i) {
                int sid = (buffer[encodingPos++] & 0xFF) << 8 | buffer[encodingPos++] & 0xFF;
                if (entryCount < 65536) {
                    cmapSubtable.setGlyphForCode(entryCount, sid);
                }
                ++entryCount;
            }
        } else if (encoding == 1 || encoding == 2) {
            // Formats 1 and 2 list ranges of a first SID and a 1- or 2-byte count of further
            // glyphs: first 10 with count 2 maps the next three glyphs to 10, 11 and 12. A first
            // SID of 0 ends the table.
            while (entryCount < count) {
                int code = (buffer[encodingPos++] & 0xFF) << 8 | buffer[encodingPos++] & 0xFF;
                int rangeCount = buffer[encodingPos++] & 0xFF;
                if (encoding == 2) {
                    rangeCount = rangeCount << 8 | buffer[encodingPos++] & 0xFF;
                }
                if (code == 0) {
                    return cmapSubtable;
                }
                for (int i = 0; i <= rangeCount; ++i) {
                    if (entryCount < 65536) {
                        cmapSubtable.setGlyphForCode(entryCount, code + i);
                    }
                    ++entryCount;
                }
            }
            return cmapSubtable;
        }
        return cmapSubtable;
    }

    /**
     * Reads the custom Encoding at topIndex.encodingOffset into code to glyph index and puts its
     * code or range count in varRef[0], which stays 3 when the offset is 1 or less and the result
     * is null.
     */
    static final CmapSubtable readCharsetTable(CFF_TOPINDEX topIndex, byte[] buffer, int[] varRef) {
        varRef[0] = 3;
        CmapSubtable cmapSubtable = null;
        if (topIndex.encodingOffset > 1) {
            int charsetOffset = topIndex.encodingOffset;
            int encoding = buffer[charsetOffset++] & 0xFF;
            int nGlyphs = buffer[charsetOffset++] & 0xFF;
            varRef[0] = nGlyphs;
            if (nGlyphs > 0) {
                cmapSubtable = FontEncodings.createMap(65536);
                // Format 0 lists one code per glyph from glyph 1: codes 65 66 map 65 to glyph 1
                // and 66 to glyph 2.
                if (encoding == 0) {
                    for (int i = 1; i < nGlyphs + 1; ++i) {
                        cmapSubtable.setGlyphForCode(buffer[charsetOffset++] & 0xFF, i);
                    }
                } else if (encoding == 1) {
                    int glyphId = 1;
                    for (int startGlyphId = 0; startGlyphId < nGlyphs; ++startGlyphId) {
                        int encodingPos = buffer[charsetOffset++] & 0xFF;
                        int nLeft = buffer[charsetOffset++] & 0xFF;
                        for (int i = 0; i <= nLeft; ++i) {
                            cmapSubtable.setGlyphForCode(encodingPos + i, glyphId++);
                        }
                    }
                }
            }
        }
        return cmapSubtable;
    }

    /**
     * Passes straight to readEncodingFromTop; renderState is not used.
     */
    static final CmapSubtable readBuiltinEncoding(PdfRenderState renderState, CFF_TOPINDEX topIndex, byte[] buffer) {
        return FontParser.readEncodingFromTop(topIndex, buffer);
    }

    /**
     * Fills decoder codes 0 to 255 of a name-keyed CFF font with glyph indexes, combining code to
     * glyph from the Encoding, SID to glyph from the charset and code to SID from the PDF font's
     * names. Always returns 0.
     */
    static final int buildGlyphMap(PdfRenderState renderState, CFF_TOPINDEX topIndex, byte[] buffer, TYPE1_FONT type1Font) {
        int[] varRef = new int[1];
        int[] varRef2 = new int[1];
        // Font names containing "Math" keep the Encoding-only mapping.
        boolean isMathFont = new String(renderState.dataBuffer).contains("Math");
        CmapSubtable charsetTable = FontParser.readCharsetTable(topIndex, buffer, varRef);
        CmapSubtable encodingTable = FontParser.readEncodingTable(topIndex, buffer, varRef2);
        if (charsetTable == null) {
            charsetTable = FontEncodings.createMap(65536);
        }
        if (encodingTable == null) {
            encodingTable = FontEncodings.createDefaultMap();
        }
        String[] stringIndex = FontParser.readStringIndex(topIndex, buffer);
        // Unless the String INDEX's first string contains "uni", codes are remapped through their
        // standard SIDs; an empty String INDEX skips this step.
        if (stringIndex == null || stringIndex[0] != null && !stringIndex[0].contains("uni")) {
            CmapSubtable defaultEncoding = FontParser.readDefaultEncoding(renderState, buffer);
            // varRef holds the Encoding's code count (3 when there is none) and varRef2 the glyph
            // count.
            if ((varRef[0] > 1 || varRef2[0] > 2) && !isMathFont) {
                for (int code = 0; code < 256; ++code) {
                    // Code to SID to glyph: a code whose SID is 34 takes the glyph the charset
                    // lists for SID 34.
                    int unicode = encodingTable.lookupGlyph(defaultEncoding.lookupGlyph(code));
                    if (code == 39 && unicode <= 0) {
                        charsetTable.setGlyphForCode(code, encodingTable.lookupGlyph(8));
                    } else {
                        charsetTable.setGlyphForCode(code, unicode);
                    }
                }
            }
            CmapSubtable.copyOf(defaultEncoding);
        }
        // Differences names map to standard SIDs through the CFF name table and then to glyphs;
        // names found in the String INDEX instead use SID 391 plus their position.
        if (renderState.encodingNames != null) {
            String[] secondStringIndex = FontParser.readStringIndex(topIndex, buffer);
            CmapSubtable cmapSubtable = FontEncodings.createMap(65536);
            FontEncodings.applyDifferences(renderState.encodingNames, renderState.type1Font.altNames, renderState.type1Font.altIndices, cmapSubtable);
            for (int n2 = 0; n2 < 256; ++n2) {
                int encoding = cmapSubtable.lookupGlyph(n2);
                if (encoding > 0) {
                    charsetTable.setGlyphForCode(n2, encodingTable.lookupGlyph(encoding));
                }
            }
            for (int n2 = 0; n2 < 256; ++n2) {
                if (renderState.encodingNames[n2] != null) {
                    int stringPos = FontParser.indexOfString(secondStringIndex, renderState.encodingNames[n2]);
                    if (stringPos != -1) {
                        // custom strings are numbered after the 391 standard strings
                        charsetTable.setGlyphForCode(n2, encodingTable.lookupGlyph(391 + stringPos));
                    }
                }
            }
            // The null entry that readStringIndex adds ends this loop.
            for (int n = 0; secondStringIndex[n] != null; ++n) {
                PDFCommon.pdfFreeBytes(secondStringIndex[n]);
            }
            PDFCommon.pdfFreeBytes(secondStringIndex);
            CmapSubtable.copyOf(cmapSubtable);
        }
        // Only the first 256 decoder codes are written from the combined map.
        type1Font.decoder.setSegment(0);
        for (int n = 0; n < 256; ++n) {
            type1Font.decoder.setGlyphForCode(n, charsetTable.lookupGlyph(n));
        }
        CmapSubtable.copyOf(encodingTable);
        CmapSubtable.copyOf(charsetTable);
        return 0;
    }

    /**
     * Builds code to SID from the PDF font's names and glyph indexes through the CFF standard
     * names, or returns the default map when the font lists no names.
     */
    static final CmapSubtable readDefaultEncoding(PdfRenderState renderState, byte[] buffer) {
        String[] names = FontEncodings.cffNames;
        int[] codes = FontEncodings.cffCodes;
        CmapSubtable cmapSubtable;
        if (FontEncodings.countNames(renderState.fontNames) < 1) {
            cmapSubtable = FontEncodings.createDefaultMap();
        } else {
            cmapSubtable = FontEncodings.createMap(65536);
            FontEncodings.buildMap(names, codes, renderState.fontNames, renderState.glyphIndexes, cmapSubtable);
        }
        return cmapSubtable;
    }

    /**
     * Reads the String INDEX into strings ending with a null entry. Offset size 1 is decoded as
     * one byte and any other as two; each string runs from its offset to the next, added to the
     * byte before the data, so offsets 1, 4, 6 give strings of 3 and 2 bytes.
     */
    static String[] readStringIndex(CFF_TOPINDEX topIndex, byte[] buffer) {
        int encodingPos = topIndex.stringIndexOffset;
        int nGlyphs = (buffer[encodingPos] & 0xFF) << 8 | buffer[encodingPos + 1] & 0xFF;
        encodingPos += 2;
        int offsetSize = buffer[encodingPos++] & 0xFF;
        String[] aString = J2C.newStringArray(nGlyphs + 1);
        int offsetStart = FontParser.getIndexLast(buffer, topIndex.stringIndexOffset);
        int i;
        for (i = 0; i < nGlyphs; ++i) {
            int offset;
            int totalLength;
            if (offsetSize == 1) {
                offset = offsetStart + (buffer[encodingPos] & 0xFF);
                totalLength = (buffer[encodingPos + 1] & 0xFF) - (buffer[encodingPos] & 0xFF);
                ++encodingPos;
            } else {
                offset = offsetStart + ((buffer[encodingPos] & 0xFF) << 8 | buffer[encodingPos + 1] & 0xFF);
                totalLength = ((buffer[encodingPos + 2] & 0xFF) << 8 | buffer[encodingPos + 3] & 0xFF) - ((buffer[encodingPos] & 0xFF) << 8 | buffer[encodingPos + 1] & 0xFF);
                encodingPos += 2;
            }
            aString[i] = J2C.newStringCount(buffer, offset, totalLength);
        }
        aString[i] = null;
        return aString;
    }

    /**
     * Position of the first exact match before the null entry, or -1; a null array also gives -1.
     */
    static int indexOfString(String[] stringIndex, String targetName) {
        if (stringIndex != null) {
            int i = 0;
            while (stringIndex[i] != null) {
                if (J2C.pdfCompareTo(stringIndex[i], targetName) == 0) {
                    return i;
                }
                ++i;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Reads the charset at charsetOffset into SID to glyph index, the reverse of
     * readEncodingFromTop; offsets 0 to 2 leave the result null. varRef[0] receives the
     * CharStrings count.
     */
    static final CmapSubtable readEncodingTable(CFF_TOPINDEX topIndex, byte[] buffer, int[] varRef) {
        CmapSubtable cmapSubtable = null;
        if (topIndex.charsetOffset > 2) {
            int encodingPos = 1;
            int i2 = topIndex.charStringsOffset;
            int startGlyphId = (buffer[i2++] & 0xFF) << 8 | buffer[i2++] & 0xFF;
            varRef[0] = startGlyphId;
            if (startGlyphId > 0) {
                cmapSubtable = FontEncodings.createMap(65536);
                int charsetPos = topIndex.charsetOffset;
                int format = buffer[charsetPos++] & 0xFF;
                if (format == 0) {
                    // Format 0 numbers glyphs from 1, e.g. SIDs 5 then 7 give 5 to glyph 1 and 7
                    // to glyph 2.
                    startGlyphId -= 1;
                    for (int i = 0; i < startGlyphId; ++i) {
                        int glyphId = (buffer[charsetPos++] & 0xFF) << 8 | buffer[charsetPos++] & 0xFF;
                        if (glyphId < 65536) {
                            cmapSubtable.setGlyphForCode(glyphId, encodingPos);
                        }
                        ++encodingPos;
                    }
                } else if (format == 1 || format == 2) {
                    // Ranges as in readEncodingFromTop, each SID of a range pointing to the next
                    // glyph in turn from 1; a first SID of 0 ends the table.
                    while (encodingPos < startGlyphId) {
                        int encoding = (buffer[charsetPos++] & 0xFF) << 8 | buffer[charsetPos++] & 0xFF;
                        int endRange = buffer[charsetPos++] & 0xFF;
                        if (format == 2) {
                            endRange = endRange << 8 | buffer[charsetPos++] & 0xFF;
                        }
                        if (encoding == 0) {
                            return cmapSubtable;
                        }
                        for (int i = 0; i <= endRange; ++i) {
                            if (encoding + 1 < 65536) {
                                cmapSubtable.setGlyphForCode(encoding + i, encodingPos);
                            }
                            ++encodingPos;
                        }
                    }
                    return cmapSubtable;
                }
            }
        }
        return cmapSubtable;
    }
}
