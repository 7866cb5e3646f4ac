/*
 * Decodes an adaptively arithmetic-coded bilevel image into packed rows of bits, and for 10- and
 * 20-bit requests rebuilds multi-bit pixels from the bit planes it collected. decode validates the
 * arguments and picks the output buffer. run then sets up masks, run tables and coder contexts,
 * and alternates decodeLine and processRow until one of them fails. decodeLine drives decodeSymbol
 * and decodeRuns, which share the interval, code and context fields, to turn each row into a list
 * of change positions in tableA. processRow has fillRowBits paint those runs into outBuffer, and
 * flushOutput moves each filled buffer into the image. All state lives in instance fields, so
 * calls on one instance share and overwrite the same state.
 */
package com.quanelix.afp;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

class ImageDecompressor {
    private final short codeLimit = 256;
    private final short windowSize = 4096;
    private final short maxCodeTableSize = 8208;
    /**
     * Byte threshold for outBuffer; run copies it into outLimit, and processRow flushes before a
     * row would pass it.
     */
    private final short maxDataLength = 10000;
    private final short maxFrameLength = 10000;
    private final short pageLength = 4096;
    private final byte eofMarker = -1;
    private final short opZero = 0;
    private final short opOne = 1;
    private final short opTwo = 2;
    private final short opThree = 3;
    private final short opFour = 4;
    private final short opFive = 5;
    private final short opSix = 6;
    private final short opSeven = 7;
    private final short opEight = 8;
    private final short opNine = 9;
    private final short opTen = 10;
    private final short opEleven = 11;
    private final short opTwelve = 12;
    private final short opThirteen = 13;
    private final short opFourteen = 14;
    private final short opFifteen = 15;
    private final short opSixteen = 16;
    /**
     * Last failure code: 7 bad arguments, 6 zero width or rows, 1 width over 4096 or a write
     * failure, 3 unexpected flagZ, 4 a flush in progress (cleared at the end of run), 8 output
     * overrun or wrong total, and 9 to 11 and 13 to 14 row geometry checks.
     */
    private int errorCode = 0;
    private int flags = 0;
    /**
     * Per-row control bits: bit 7 is stripped and becomes skipFlag -1, bit 3 clears fillFlag and
     * bit 1 requests a skip; run sets it to 1 so the first row passes through checkRowState.
     */
    private short controlByte = 0;
    /**
     * Only the low two bits are read, as modeValue; 0 selects the bit-packing path of processRow,
     * and nonzero values add even-byte checks in checkRowState.
     */
    private short modeBits = 0;
    private byte[] inputBuffer;
    /**
     * inputPos and inputLen bound the part of the input not yet copied; fillReadBuffer advances
     * inputPos by each chunk it copies.
     */
    private long inputPos = 0;
    private long inputLen = 0;
    private byte[] outBuffer;
    /**
     * Bytes of outBuffer holding finished rows not yet flushed; it is also the byte offset at
     * which the next row is drawn.
     */
    private long pendingBytes = 0;
    private long outLimit = maxDataLength;
    private int inputLimit = 0;
    /**
     * width and columns both receive the image width in pixels; bytesPerRow is that rounded up to
     * whole bytes, e.g. 100 pixels give 13.
     */
    private int width = 0;
    private int columns = 0;
    private int bytesPerRow = 0;
    /**
     * Run table being filled for the current row. Slot 0 holds twice the number of slots used,
     * slots 1 to 3 are zero and change positions start at slot 4.
     */
    private short[] tableA;
    private int tableAOffset;
    private int runCount = 0;
    /**
     * Rows still to skip; processRow counts it down and stops with error 9 if it is still nonzero
     * when a row must be drawn.
     */
    private int skipCount = 0;
    private int extraCount = 0;
    /**
     * Bit offset in the row at which drawing starts; whole bytes of it are passed over as
     * untouched output bytes.
     */
    private int pendingBits = 0;
    /**
     * Copies of each decoded row that processRow draws; 0 is treated as 1.
     */
    private int repeatCount = 0;
    private int tempA = 0;
    private int tempB = 0;
    /**
     * offsetA and offsetB are pixel counts at the start and end of each row kept apart from the
     * decoded data; checkRowState requires their sum to be at most columns.
     */
    private short offsetA = 0;
    private short offsetB = 0;
    /**
     * The XOR of flagX and flagY becomes colorPhase in fillRowBits.
     */
    private short flagX = 0;
    private short flagY = 0;
    private short flagZ = 0;
    private int tableBIndex = 0;
    /**
     * Reference run table holding the previous row, in the same layout as tableA.
     */
    private short[] tableB;
    private int tableBOffset;
    /**
     * Rows drawn by processRow since run started, repeats included.
     */
    private int blockCount = 0;
    private int lineLength = 0;
    private int pendingSkip = 0;
    private int baseCount = 0;
    private short[] initTable;
    private byte[] leftMask;
    private byte[] rightMask;
    private short[] transitionTable;
    private short[] symbolMap;
    private long dataSize = 0;
    private byte[] readBuffer;
    private int readLength;
    private short readPos;
    private int repeatLeft = 0;
    /**
     * fillFlag enables drawing in processRow; continueFlag is 1 while a row split across flushes
     * has pieces left; skipFlag, set by checkRowState, is -1 to drop a row and 1 to use up a
     * pending skip.
     */
    private short fillFlag = 0;
    private short continueFlag = 0;
    private short modeValue = 0;
    private short skipFlag = 0;
    /**
     * Skip bytes still owed after a flush emptied outBuffer.
     */
    private int pendingRun = 0;
    /**
     * runA is the data pixel count per row computed by checkRowState; runB to runO are the row
     * geometry registers that processRow fills and fillRowBits reads, as described in processRow.
     */
    private int runA = 0;
    private int runB = 0;
    private int runC = 0;
    private int runD = 0;
    private int runE = 0;
    private int runF = 0;
    private int runG = 0;
    private int runH = 0;
    private int runI = 0;
    private int runJ = 0;
    private int runK = 0;
    private int runL = 0;
    private int runM = 0;
    private int runN = 0;
    private int runO = 0;
    /**
     * Table and index of the three entries fillRowBits patched, so it can put savedEntries back
     * before returning.
     */
    private short[] lineTable;
    private int lineTableIndex;
    private short[] savedEntries;
    private short colorPhase;
    /**
     * Low bits of the segment's last byte that lie outside the segment; they are ORed back into
     * the final byte written.
     */
    private byte maskByte = 0;
    /**
     * Code register and interval width carried between rows: decodeLine loads them into rangeCode
     * and rangeLow and stores them back only after a whole row decodes; run primes them to the
     * first 12 code bits and 4096.
     */
    private int bitWindow = 0;
    private int bitWindowLow = 0;
    /**
     * Adaptation step of each of the 128 contexts, an index into probTable from 0 to 29.
     */
    private byte[] contextState;
    /**
     * Context number carried between rows, saved and restored like bitWindow.
     */
    private short contextIndex = 0;
    /**
     * Mask of the next input bit of readBuffer[readPos]; testBit takes its magnitude, so -128
     * reads bit 7 and halving walks down to bit 0 before reaching 0.
     */
    private byte shiftReg = 0;
    /**
     * probState packs, per context, the probability estimate in its upper bits and the predicted
     * bit in bit 0; half of it is the sub-interval tested against rangeCode.
     */
    private short[] probTable;
    private short[] probState;
    /**
     * Set when the byte just entered is 0xFF, so the top bit of the following byte is added into
     * the code register instead of being shifted in as a new bit.
     */
    private byte carryFlag = 0;
    private short[] planeTableA;
    private short[] planeTableB;
    private FileOutputStream debugStream;
    /**
     * Destination of flushed bytes: destBuffer itself for 8-bit requests, otherwise a plane buffer
     * that unpackPlanes reads; outputPos is its next free index.
     */
    private byte[] outputImage = null;
    private int outputPos = 0;
    /**
     * blockRows is the number of bytes in a packed row; planeCount is the count given to decode,
     * used by unpackPlanes as the number of rows in each plane.
     */
    private int blockRows;
    private int planeCount;
    private byte[] srcData;
    private int srcLength;
    private int imageWidth;
    private int bitsPerPixel;
    private byte[] destBuffer;
    private long totalWritten;
    /**
     * Output bytes per packed input byte: 8 for 20-bit, 4 for 10-bit and 1 otherwise; it scales
     * the size check in decode and the expected total in run.
     */
    private int bytesPerPixel;
    /**
     * Trace file that logState writes and run opens when debugEnabled is set.
     */
    private FileOutputStream debugWriter;
    private boolean debugEnabled;
    private long debugSeq;

    /**
     * Becomes transitionTable: the next context is read at (stateIndex << 2) + column, where
     * column 1 or 3 marks a bit that differs from bit 0 of stateIndex and 2 or 3 a pixel at a
     * reference-row change.
     */
    private short[] runLengthTable = {0, 1, 4, 5, 3, 2, 7, 6, 0, 1, 4, 5, 3, 2, 7, 6, 12, 13, 8, 9, 15, 14, 11, 10, 12, 13, 8, 9, 15, 14, 11, 10, 16, 17, 20, 21, 19, 18, 23, 22, 16, 17, 20, 21, 19, 18, 23, 22, 28, 29, 24, 25, 31, 30, 27, 26, 28, 29, 24, 25, 31, 30, 27, 26, 32, 33, 36, 37, 35, 34, 39, 38, 32, 33, 36, 37, 35, 34, 39, 38, 44, 45, 40, 41, 47, 46, 43, 42, 44, 45, 40, 41, 47, 46, 43, 42, 48, 49, 52, 53, 51, 50, 55, 54, 48, 49, 52, 53, 51, 50, 55, 54, 60, 61, 56, 57, 63, 62, 59, 58, 60, 61, 56, 57, 63, 62, 59, 58, 64, 65, 68, 69, 67, 66, 71, 70, 64, 65, 68, 69, 67, 66, 71, 70, 76, 77, 72, 73, 79, 78, 75, 74, 76, 77, 72, 73, 79, 78, 75, 74, 80, 81, 84, 85, 83, 82, 87, 86, 80, 81, 84, 85, 83, 82, 87, 86, 92, 93, 88, 89, 95, 94, 91, 90, 92, 93, 88, 89, 95, 94, 91, 90, 96, 97, 100, 101, 99, 98, 103, 102, 96, 97, 100, 101, 99, 98, 103, 102, 108, 109, 104, 105, 111, 110, 107, 106, 108, 109, 104, 105, 111, 110, 107, 106, 112, 113, 116, 117, 115, 114, 119, 118, 112, 113, 116, 117, 115, 114, 119, 118, 124, 125, 120, 121, 127, 126, 123, 122, 124, 125, 120, 121, 127, 126, 123, 122, 0, 1, 4, 5, 3, 2, 7, 6, 0, 1, 4, 5, 3, 2, 7, 6, 12, 13, 8, 9, 15, 14, 11, 10, 12, 13, 8, 9, 15, 14, 11, 10, 16, 17, 20, 21, 19, 18, 23, 22, 16, 17, 20, 21, 19, 18, 23, 22, 28, 29, 24, 25, 31, 30, 27, 26, 28, 29, 24, 25, 31, 30, 27, 26, 32, 33, 36, 37, 35, 34, 39, 38, 32, 33, 36, 37, 35, 34, 39, 38, 44, 45, 40, 41, 47, 46, 43, 42, 44, 45, 40, 41, 47, 46, 43, 42, 48, 49, 52, 53, 51, 50, 55, 54, 48, 49, 52, 53, 51, 50, 55, 54, 60, 61, 56, 57, 63, 62, 59, 58, 60, 61, 56, 57, 63, 62, 59, 58, 64, 65, 68, 69, 67, 66, 71, 70, 64, 65, 68, 69, 67, 66, 71, 70, 76, 77, 72, 73, 79, 78, 75, 74, 76, 77, 72, 73, 79, 78, 75, 74, 80, 81, 84, 85, 83, 82, 87, 86, 80, 81, 84, 85, 83, 82, 87, 86, 92, 93, 88, 89, 95, 94, 91, 90, 92, 93, 88, 89, 95, 94, 91, 90, 96, 97, 100, 101, 99, 98, 103, 102, 96, 97, 100, 101, 99, 98, 103, 102, 108, 109, 104, 105, 111, 110, 107, 106, 108, 109, 104, 105, 111, 110, 107, 106, 112, 113, 116, 117, 115, 114, 119, 118, 112, 113, 116, 117, 115, 114, 119, 118, 124, 125, 120, 121, 127, 126, 123, 122, 124, 125, 120, 121, 127, 126, 123, 122};
    /**
     * Becomes probTable, indexed by contextState; each entry is combined with the predicted bit
     * kept in bit 0 of probState.
     */
    private short[] weightTable = {5506, 5378, 5122, 4610, 3586, 3330, 3074, 2562, 2306, 2178, 1794, 1538, 1410, 1282, 1154, 770, 578, 450, 322, 226, 178, 166, 78, 46, 38, 22, 14, 10, 6, 2};
    /**
     * Becomes symbolMap, giving the contextState a context falls back to after an unpredicted bit.
     */
    private short[] extraBitsTable = {0, 0, 1, 2, 3, 4, 5, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 21, 23, 23, 25, 25, 27};
    /**
     * Translates each 4-bit value gathered from four planes into the value unpackPlanes writes for
     * that pixel.
     */
    private byte[] nibbleMap = {0, 1, 3, 2, 7, 6, 4, 5, 15, 14, 12, 13, 8, 9, 11, 10};
    /**
     * Column of transitionTable for the next symbol: 0 normally, 2 at a reference-row change, plus
     * 1 when the decoded bit differs from bit 0 of stateIndex.
     */
    private byte ctxType;
    /**
     * Next pixel position in the row while decodeLine runs.
     */
    private short codeWidth;
    private short[] curTable;
    private int curTableIndex;
    /**
     * decodeLine counts: X is the gap to the next reference change, Y the pixels handed to
     * decodeRuns, Z the pixels left for the batch path, and P and Q the batch limits.
     */
    private short runLengthX;
    private short runLengthY;
    private short runLengthZ;
    private short runLengthP;
    private short runLengthQ;
    /**
     * Alias of tableA into which decodeSymbol and decodeRuns write change positions.
     */
    private short[] lineRuns;
    /**
     * rangeLow is the interval width, kept at 4096 or more by renormalising; a rangeCode below
     * half the estimate selects the unpredicted bit; rangeHalf and rangeBit hold the sub-interval
     * and decoded bit of the current symbol.
     */
    private long rangeLow;
    private short stateIndex;
    private long rangeCode;
    private long rangeHalf;
    private long rangeProbA;
    private long rangeProbB;
    private long rangeBit;
    /**
     * Slot of lineRuns being counted; a colour change opens the next slot, starting one past the
     * previous entry.
     */
    private int runIndex;

    ImageDecompressor() {
    }

    /**
     * Prints bytes as hex pairs with a space after every second byte and 16 bytes per line, then
     * the size and the given width; returns outputsize unchanged and is called only when
     * debugEnabled is set.
     */
    int dumpImageBytes(byte[] outputImage, int outputsize, int trows) {
        int col = 0;

        for (int index = 0; index < outputsize; ++index) {
            byte leftNibble = (byte) (((byte) (outputImage[index] & 240)) >>> 4);
            byte rightNibble = (byte) (outputImage[index] & 15);
            System.out.print(Integer.toHexString(leftNibble & 15));
            System.out.print(Integer.toHexString(rightNibble & 15));
            // col counts bytes on the current line, so odd values close a two-byte group.
            if (col % 2 != 0) {
                System.out.print(" ");
            }

            if (col == 15) {
                System.out.print("\n");
                col = 0;
            } else {
                ++col;
            }
        }

        System.out.println("\nImage size: " + outputsize);
        System.out.println("Image Width: " + trows);
        return outputsize;
    }

    /**
     * Reports whether b's unsigned value shares a bit with the magnitude of n; taking the
     * magnitude lets a negative mask such as -128 stand for bit 7, so testBit(-64, 0x40) is true.
     */
    private boolean testBit(byte n, byte b) {
        short lb = (short) n;
        if (lb < 0) {
            lb = (short) (lb * -1);
        }

        return (lb & (short) ((short) b & 0xff)) != 0;
    }

    /**
     * Copies the next chunk of at most 256 bytes, from inputPos, into readBuffer and sets readPos
     * to 0 and readLength to the chunk size. Once inputPos reaches inputLen it returns -1 and
     * changes nothing, which is how decoding stops at the end of input. Example: inputLen 600 and
     * inputPos 512 copy 88 bytes.
     */
    private int fillReadBuffer(byte[] inputBuffer) {
        if (inputPos >= inputLen) {
            return -1;
        } else {
            long toRead;
            if (inputLen - inputPos >= 256) {
                toRead = 256L;
            } else {
                toRead = inputLen - inputPos;
            }

            for (int i = 0; i < toRead; ++i) {
                readBuffer[i] = inputBuffer[(int) inputPos + i];
            }

            if (debugEnabled) {
                System.out.println("Read dcbuff: " + toRead + ", dinused: " + inputPos);
            }

            inputPos += toRead;
            readLength = (int) toRead;
            readPos = 0;
            return 0;
        }
    }

    /**
     * Decodes one row into tableA as a list of change positions, with the previous row in tableB
     * as reference. The main loop decodes from position 3 up to width, three more symbols follow,
     * and the row is closed with entries equal to width. It returns 0 after saving the coder state
     * into bitWindow, bitWindowLow and contextIndex, or -1 on failure, in which case those fields
     * keep the values from the previous row.
     */
    private int decodeLine(byte[] source) {
        // Swap the current and reference line run tables
        curTable = tableB;
        curTableIndex = tableBOffset;
        tableB = tableA;
        tableBOffset = tableAOffset;
        tableA = curTable;
        tableAOffset = curTableIndex;
        // Slots 1 to 5 of the new current table are cleared; slots 4 and 5 serve as the first
        // change counters, which the decoding methods increment rather than assign.
        tableA[tableAOffset + 1] = 0;
        tableA[tableAOffset + 2] = 0;
        tableA[tableAOffset + 3] = 0;
        tableA[tableAOffset + 4] = 0;
        tableA[tableAOffset + 5] = 0;
        lineRuns = tableA;
        // runIndex starts at slot 4, the first change slot, and curTableIndex walks the reference
        // row from its own slot 4.
        runIndex = tableAOffset + 4;
        curTable = tableB;
        curTableIndex = tableBOffset + 4;
        ctxType = 0;

        // Reference changes before position 3 are passed over because the main loop starts at
        // position 3; a change exactly at 3 gives the first symbol column 2 of transitionTable.
        while (curTable[curTableIndex] < 3) {
            ++curTableIndex;
        }

        if (curTable[curTableIndex] == 3) {
            ctxType = 2;
            ++curTableIndex;
        }

        codeWidth = 3;
        // Work on local copies of the coder registers; they are written back only once the whole
        // row has decoded.
        rangeLow = bitWindowLow;
        rangeCode = bitWindow;
        stateIndex = contextIndex;

        // Each pass decodes the pixel at codeWidth, then the pixels up to the next reference
        // change, so codeWidth ends each pass on that change. Example: at codeWidth 3 with the
        // next reference change at 10, one symbol is decoded, codeWidth becomes 4, runLengthX is 6
        // and six more pixels bring codeWidth to 10.
        while (codeWidth < width) {
            if (decodeSymbol(source) != 0) {
                return -1;
            }

            ++codeWidth;
            runLengthX = (short) (curTable[curTableIndex] - codeWidth);
            ctxType = 2;
            // Gaps longer than four pixels decode their first four pixels one at a time and send
            // the remainder, runLengthZ, through the batch path below.
            if (runLengthX > 4) {
                runLengthY = 4;
                if (decodeRuns(source) != 0) {
                    return -1;
                }

                runLengthZ = (short) (runLengthX - 4);
                rangeProbA = probState[stateIndex];

                while (runLengthZ > 0) {
                    // Single pixels are decoded until bits 0 and 1 of stateIndex both equal the
                    // predicted bit in probState and rangeCode is at least the predicted
                    // sub-interval; only then can several predicted pixels be taken at once.
                    while (runLengthZ > 0 && ((stateIndex & 3) != (long) 3 * (rangeProbA & 1L) || rangeCode < rangeProbA / 2L)) {
                        runLengthY = 1;
                        if (decodeRuns(source) != 0) {
                            return -1;
                        }

                        rangeProbA = probState[stateIndex];
                        --runLengthZ;
                    }

                    if (runLengthZ == 0) {
                        break;
                    }

                    // Size removed from rangeCode and rangeLow by each predicted pixel.
                    rangeProbB = rangeProbA / 2L;

                    do {
                        // P counts the predicted pixels that fit before rangeLow falls under 4096
                        // (rangeLow lies in 4096 to 8191 here, so its low 12 bits are its excess
                        // over 4096); Q counts those that keep rangeCode at or above rangeProbB.
                        // Example: rangeLow 6000, rangeCode 3000, rangeProbB 500 give P = 1904 /
                        // 500 = 3 and Q = 6.
                        runLengthP = (short) ((int) ((rangeLow & 4095L) / rangeProbB));
                        runLengthQ = (short) ((int) (rangeCode / rangeProbB));
                        if (runLengthQ == 0) {
                            return -1;
                        }

                        if (runLengthQ > runLengthZ) {
                            runLengthQ = runLengthZ;
                        }

                        // If all Q pixels fit they are added to the current run in one step
                        // without renormalising; otherwise P + 1 are taken, which drops rangeLow
                        // under 4096. In the example 4 pixels are taken and rangeLow becomes 4000.
                        if (runLengthQ <= runLengthP) {
                            rangeLow -= (long) runLengthQ * rangeProbB;
                            rangeCode -= (long) runLengthQ * rangeProbB;
                            lineRuns[runIndex] = (short) (lineRuns[runIndex] + runLengthQ);
                            runLengthZ = (short) (runLengthZ - runLengthQ);
                        } else {
                            rangeLow -= (long) (runLengthP + 1) * rangeProbB;
                            rangeCode -= (long) (runLengthP + 1) * rangeProbB;
                            lineRuns[runIndex] = (short) (lineRuns[runIndex] + runLengthP + 1);
                            runLengthZ = (short) (runLengthZ - (runLengthP + 1));

                            do {
                                if (debugEnabled && debugSeq >= 134L) {
                                    if (debugSeq == 134L) {
                                        ++debugSeq;
                                        --debugSeq;
                                    }

                                    this.logState(3);
                                }

                                // Renormalise: double the interval and shift one input bit into
                                // rangeCode until rangeLow is 4096 or more.
                                rangeLow <<= 1;
                                rangeCode <<= 1;
                                // shiftReg 0 means the byte is used up: move to the next byte,
                                // refilling readBuffer past its end, and note whether that byte is
                                // 0xFF.
                                if (shiftReg == 0) {
                                    shiftReg = -128;
                                    ++readPos;
                                    if (readPos >= readLength) {
                                        if (debugEnabled) {
                                            System.out.println("Current dcbuffer index 1: " + readPos);
                                        }

                                        if (fillReadBuffer(source) != 0) {
                                            return -1;
                                        }
                                    }

                                    if (readBuffer[readPos] == -1) {
                                        carryFlag = 1;
                                    } else {
                                        carryFlag = 0;
                                    }
                                }

                                if (testBit(shiftReg, readBuffer[readPos])) {
                                    ++rangeCode;
                                }

                                shiftReg /= 2;
                                // After the last bit of a 0xFF byte, the next byte's top bit is
                                // added into the bit just shifted in, and reading continues at its
                                // bit 6.
                                if (shiftReg == 0 && carryFlag != 0) {
                                    shiftReg = -128;
                                    ++readPos;
                                    if (readPos >= readLength) {
                                        if (debugEnabled) {
                                            System.out.println("Current dcbuffer index 2: " + readPos);
                                        }

                                        if (fillReadBuffer(source) != 0) {
                                            return -1;
                                        }
                                    }

                                    if (testBit(shiftReg, readBuffer[readPos])) {
                                        ++rangeCode;
                                    }

                                    shiftReg /= 2;
                                    carryFlag = 0;
                                }

                                if (debugEnabled) {
                                    this.logState(1);
                                }
                            } while (rangeLow < 4096L);

                            // A predicted run that forced renormalisation moves the context one
                            // step along probTable, up to 29, keeping the predicted bit in bit 0;
                            // rangeProbB is refreshed because the loop continues with the new
                            // estimate.
                            if (contextState[stateIndex] < 29) {
                                ++contextState[stateIndex];
                                probState[stateIndex] = (short) (probState[stateIndex] & 1);
                                probState[stateIndex] = (short) (probState[stateIndex] | probTable[contextState[stateIndex]]);
                                rangeProbB = probState[stateIndex];
                                rangeProbB /= 2L;
                            }
                        }

                        if (debugEnabled) {
                            if (debugSeq == 134L) {
                                ++debugSeq;
                                --debugSeq;
                            }

                            this.logState(2);
                        }
                    } while (rangeCode >= rangeProbB && runLengthZ > 0);
                }
            } else {
                // Gaps of up to four pixels are decoded one at a time.
                runLengthY = runLengthX;
                if (decodeRuns(source) != 0) {
                    return -1;
                }
            }

            // Move to the reference change just reached; its pixel is decoded with column 2 on the
            // next pass.
            codeWidth = (short) (codeWidth + runLengthX);
            ++curTableIndex;
            ctxType = 2;
        }

        // After the main loop three more symbols are decoded, with columns taken from the current
        // row's own first entries: whether slot 4 is 0 (combined with bit 2 of stateIndex), and
        // whether the next entries equal 1 and 2.
        curTable = tableA;
        curTableIndex = tableAOffset + 4;
        if (curTable[curTableIndex] == 0) {
            if ((stateIndex & 4) != 0) {
                ctxType = 0;
                if (decodeSymbol(source) != 0) {
                    return -1;
                }
            } else {
                ctxType = 2;
                if (decodeSymbol(source) != 0) {
                    return -1;
                }
            }

            curTableIndex++;
        } else {
            if ((stateIndex & 4) == 0) {
                ctxType = 0;
                if (decodeSymbol(source) != 0) {
                    return -1;
                }
            } else {
                ctxType = 2;
                if (decodeSymbol(source) != 0) {
                    return -1;
                }
            }
        }

        if (curTable[curTableIndex] == 1) {
            ctxType = 2;
            if (decodeSymbol(source) != 0) {
                return -1;
            }

            curTableIndex++;
        } else {
            ctxType = 0;
            if (decodeSymbol(source) != 0) {
                return -1;
            }
        }

        if (curTable[curTableIndex] == 2) {
            ctxType = 2;
            if (decodeSymbol(source) != 0) {
                return -1;
            }
        } else {
            ctxType = 0;
            if (decodeSymbol(source) != 0) {
                return -1;
            }
        }

        // Close the row: step past the last counter, add one width entry when bit 0 of stateIndex
        // is 0, then two more, so the list ends in entries at width that the next decodeLine reads
        // as its final reference changes.
        ++runIndex;
        if ((stateIndex & 1) == 0) {
            lineRuns[runIndex++] = (short) width;
        }

        lineRuns[runIndex++] = (short) width;
        lineRuns[runIndex++] = (short) width;
        // Header: twice the slots used, e.g. entries up to slot 11 leave runIndex at 12 and a
        // header of 24; fillRowBits halves it to find the end of the list.
        tableA[tableAOffset] = (short) (runIndex - tableAOffset << 1);
        // Commit the coder state for the next row.
        bitWindowLow = (int) rangeLow;
        bitWindow = (int) rangeCode;
        contextIndex = stateIndex;
        errorCode = 0;
        return 0;
    }

    /**
     * Decodes one pixel in the context stateIndex, records it in lineRuns and moves stateIndex on
     * through transitionTable; returns -1 only if input runs out while renormalising. A code at or
     * above half the estimate yields the predicted bit; otherwise the other bit is decoded and the
     * interval becomes that half. Example: probState 5506 gives rangeHalf 2753 and predicted bit
     * 0; rangeCode 291 is below it, so the bit is 1 and rangeLow 2753 doubles once to 5506.
     */
    private int decodeSymbol(byte[] source) {
        rangeHalf = probState[stateIndex];
        rangeBit = rangeHalf & 1L;
        rangeHalf /= 2L;
        // Predicted bit: remove the lower sub-interval from both registers; renormalise and adapt
        // only if the interval falls under 4096.
        if (rangeCode >= rangeHalf) {
            rangeCode -= rangeHalf;
            rangeLow -= rangeHalf;
            if (rangeLow < 4096L) {
                do {
                    rangeLow <<= 1;
                    rangeCode <<= 1;
                    if (shiftReg == 0) {
                        shiftReg = -128;
                        ++readPos;
                        if (readPos >= readLength) {
                            if (debugEnabled) {
                                System.out.println("Current dcbuffer index 3: " + readPos);
                            }

                            if (fillReadBuffer(source) != 0) {
                                return -1;
                            }
                        }

                        if (readBuffer[readPos] == -1) {
                            carryFlag = 1;
                        } else {
                            carryFlag = 0;
                        }
                    }

                    if (testBit(shiftReg, readBuffer[readPos])) {
                        ++rangeCode;
                    }

                    shiftReg /= 2;
                    if (shiftReg == 0 && carryFlag != 0) {
                        shiftReg = -128;
                        ++readPos;
                        if (readPos >= readLength) {
                            if (debugEnabled) {
                                System.out.println("Current dcbuffer index 4: " + readPos);
                            }

                            if (fillReadBuffer(source) != 0) {
                                return -1;
                            }
                        }

                        if (testBit(shiftReg, readBuffer[readPos])) {
                            ++rangeCode;
                        }

                        shiftReg /= 2;
                        carryFlag = 0;
                    }
                } while (rangeLow < 4096L);

                // A predicted bit that forced renormalisation moves the context one step along
                // probTable, up to 29.
                if (contextState[stateIndex] < 29) {
                    ++contextState[stateIndex];
                    probState[stateIndex] = (short) (probState[stateIndex] & 1);
                    probState[stateIndex] = (short) (probState[stateIndex] + probTable[contextState[stateIndex]]);
                }
            }
        } else {
            // Unpredicted bit: the interval shrinks to the lower sub-interval and the decoded bit
            // is the opposite of the prediction.
            rangeLow = rangeHalf;
            rangeBit ^= 1L;

            while (rangeLow < 4096L) {
                rangeLow <<= 1;
                rangeCode <<= 1;
                if (shiftReg == 0) {
                    shiftReg = -128;
                    ++readPos;
                    if (readPos >= readLength) {
                        if (debugEnabled) {
                            System.out.println("Current dcbuffer index 5: " + readPos);
                        }

                        if (fillReadBuffer(source) != 0) {
                            return -1;
                        }
                    }

                    if (readBuffer[readPos] == -1) {
                        carryFlag = 1;
                    } else {
                        carryFlag = 0;
                    }
                }

                if (testBit(shiftReg, readBuffer[readPos])) {
                    ++rangeCode;
                }

                shiftReg /= 2;
                if (shiftReg == 0 && carryFlag != 0) {
                    shiftReg = -128;
                    ++readPos;
                    if (readPos >= readLength) {
                        if (debugEnabled) {
                            System.out.println("Current dcbuffer index 6: " + readPos);
                        }

                        if (fillReadBuffer(source) != 0) {
                            return -1;
                        }
                    }

                    if (testBit(shiftReg, readBuffer[readPos])) {
                        ++rangeCode;
                    }

                    shiftReg /= 2;
                    carryFlag = 0;
                }
            }

            // From step 0 an unpredicted bit flips the predicted bit, e.g. 5506 becomes 5507; from
            // other steps contextState falls back through symbolMap and the estimate is reloaded,
            // keeping bit 0.
            if (contextState[stateIndex] == 0) {
                probState[stateIndex] = (short) (probState[stateIndex] ^ 1);
            } else {
                contextState[stateIndex] = (byte) symbolMap[contextState[stateIndex]];
                probState[stateIndex] = (short) (probState[stateIndex] & 1);
                probState[stateIndex] = (short) (probState[stateIndex] + probTable[contextState[stateIndex]]);
            }
        }

        // A bit that differs from bit 0 of stateIndex is a colour change: open a new slot one past
        // the previous entry and add 1 to ctxType to select a change column; otherwise the current
        // slot grows by one.
        if (rangeBit != (long) (stateIndex & 1)) {
            ++ctxType;
            ++runIndex;
            // At the first slots the index is adjusted: a change to 0 right after slot 4 rewrites
            // slot 4 instead of opening slot 5, and a 1 without a change while still at slot 4 is
            // counted in slot 5.
            if (runIndex == tableAOffset + 5 && rangeBit == 0L) {
                --runIndex;
            }

            lineRuns[runIndex] = (short) (lineRuns[runIndex - 1] + 1);
        } else {
            if (runIndex == tableAOffset + 4 && rangeBit == 1L) {
                ++runIndex;
            }

            ++lineRuns[runIndex];
        }

        // Next context, e.g. stateIndex 5 with ctxType 3 reads entry 23.
        stateIndex = transitionTable[(stateIndex << 2) + ctxType];
        return 0;
    }

    /**
     * Decodes runLengthY pixels in turn with the same arithmetic and adaptation as decodeSymbol,
     * but always with column 0 or 1 of transitionTable and without the first-slot adjustments; it
     * counts runLengthY down to 0 and returns -1 if input runs out.
     */
    private int decodeRuns(byte[] source) {
        while (runLengthY > 0) {
            rangeHalf = probState[stateIndex];
            rangeBit = rangeHalf & 1L;
            rangeHalf /= 2L;
            if (rangeCode >= rangeHalf) {
                rangeCode -= rangeHalf;
                rangeLow -= rangeHalf;
                if (rangeLow < 4096L) {
                    do {
                        rangeLow <<= 1;
                        rangeCode <<= 1;
                        if (shiftReg == 0) {
                            shiftReg = -128;
                            ++readPos;
                            if (readPos >= readLength) {
                                if (debugEnabled) {
                                    System.out.println("Current dcbuffer index 7: " + readPos);
                                }

                                if (fillReadBuffer(source) != 0) {
                                    return -1;
                                }
                            }

                            if (readBuffer[readPos] == -1) {
                                carryFlag = 1;
                            } else {
                                carryFlag = 0;
                            }
                        }

                        if (testBit(shiftReg, readBuffer[readPos])) {
                            ++rangeCode;
                        }

                        shiftReg /= 2;
                        if (shiftReg == 0 && carryFlag != 0) {
                            shiftReg = -128;
                            ++readPos;
                            if (readPos >= readLength) {
                                if (debugEnabled) {
                                    System.out.println("Current dcbuffer index 8: " + readPos);
                                }

                                if (fillReadBuffer(source) != 0) {
                                    return -1;
                                }
                            }

                            if (testBit(shiftReg, readBuffer[readPos])) {
                                ++rangeCode;
                            }

                            shiftReg /= 2;
                            carryFlag = 0;
                        }
                    } while (rangeLow < 4096L);

                    if (contextState[stateIndex] < 29) {
                        ++contextState[stateIndex];
                        probState[stateIndex] = (short) (probState[stateIndex] & 1);
                        probState[stateIndex] = (short) (probState[stateIndex] + probTable[contextState[stateIndex]]);
                    }
                }
            } else {
                rangeLow = rangeHalf;
                rangeBit ^= 1L;

                while (rangeLow < 4096L) {
                    rangeLow <<= 1;
                    rangeCode <<= 1;
                    if (shiftReg == 0) {
                        shiftReg = -128;
                        ++readPos;
                        if (readPos >= readLength) {
                            if (debugEnabled) {
                                System.out.println("Current dcbuffer index 9: " + readPos);
                            }

                            if (fillReadBuffer(source) != 0) {
                                return -1;
                            }
                        }

                        if (readBuffer[readPos] == -1) {
                            carryFlag = 1;
                        } else {
                            carryFlag = 0;
                        }
                    }

                    if (testBit(shiftReg, readBuffer[readPos])) {
                        ++rangeCode;
                    }

                    shiftReg /= 2;
                    if (shiftReg == 0 && carryFlag != 0) {
                        shiftReg = -128;
                        ++readPos;
                        if (readPos >= readLength) {
                            if (debugEnabled) {
                                System.out.println("Current dcbuffer index 10: " + readPos);
                            }

                            if (fillReadBuffer(source) != 0) {
                                return -1;
                            }
                        }

                        if (testBit(shiftReg, readBuffer[readPos])) {
                            ++rangeCode;
                        }

                        shiftReg /= 2;
                        carryFlag = 0;
                    }
                }

                if (contextState[stateIndex] == 0) {
                    probState[stateIndex] = (short) (probState[stateIndex] ^ 1);
                } else {
                    contextState[stateIndex] = (byte) symbolMap[contextState[stateIndex]];
                    probState[stateIndex] = (short) (probState[stateIndex] & 1);
                    probState[stateIndex] = (short) (probState[stateIndex] + probTable[contextState[stateIndex]]);
                }
            }

            // Column 1 follows a colour change, which opens the next slot; column 0 follows a
            // repeat, which lengthens the current run.
            if (rangeBit != (long) (stateIndex & 1)) {
                ++runIndex;
                lineRuns[runIndex] = (short) (lineRuns[runIndex - 1] + 1);
                stateIndex = transitionTable[(stateIndex << 2) + 1];
            } else {
                ++lineRuns[runIndex];
                stateIndex = transitionTable[stateIndex << 2];
            }

            --runLengthY;
        }

        return 0;
    }

    /**
     * Draws the row just decoded into outBuffer as packed bits, repeatCount times and at least
     * once, after checking the control and geometry state; returns 0 to go on, or -1 with
     * errorCode set. In mode 0 a row that fits below outLimit is drawn whole; otherwise it is
     * drawn in pieces with a flush between them, pendingBytes advancing by bytesPerRow in total.
     */
    private int processRow() {
        modeValue = (short) (modeBits & 3);
        if (controlByte != 0) {
            if (modeValue == 2) {
                if (controlByte != 0) {
                    // In mode 2 a control byte with bit 7 set only loses that bit and the row is
                    // dropped; bit 1 uses up one pending skip instead of drawing.
                    if (controlByte >= 128) {
                        controlByte &= 0x7f;
                        return 0;
                    }

                    if ((controlByte & 8) != 0) {
                        fillFlag = 0;
                    }

                    if ((controlByte & 2) != 0) {
                        controlByte = 0;
                        if (skipCount != 0) {
                            skipCount--;
                            return 0;
                        }
                    }

                    controlByte = 0;
                }
            } else {
                // Other modes validate through checkRowState, which turns bits 7 and 1 of
                // controlByte into skipFlag: -1 drops the row, 1 uses up a pending skip.
                if (checkRowState() != 0) {
                    return -1;
                }

                if (skipFlag != 0) {
                    if (skipFlag < 0) {
                        return 0;
                    }

                    if (skipCount != 0) {
                        skipCount--;
                        return 0;
                    }
                }
            }
        }

        // A remaining skipCount or pendingSkip stops decoding with error 9, and a nonzero tempB
        // with error 10.
        fillFlag = 1;
        if (skipCount != 0) {
            errorCode = 9;
            return -1;
        }

        if (pendingSkip != 0) {
            errorCode = 9;
            return -1;
        }

        if (tempB != 0) {
            errorCode = 10;
            return -1;
        }

        if (fillFlag != 0) {
            if (repeatCount != 0) {
                repeatLeft = repeatCount;
            } else {
                repeatLeft = 1;
            }

            do {
                if (modeValue == 0) {
                    // Work copies of the row geometry: runD data pixels, runE total columns, runH
                    // and runI the two offsets, runF the first decoded column, runG the starting
                    // bit and runC the bytes to advance.
                    runD = runA;
                    runE = columns;
                    runH = offsetA;
                    runI = offsetB;
                    runF = runCount;
                    runG = pendingBits;
                    runC = bytesPerRow;
                    long available;
                    // A starting bit of 8 or more is taken partly as whole bytes left untouched;
                    // e.g. runG 19 passes over 2 bytes, starts at bit 3 and leaves runC =
                    // bytesPerRow - 2.
                    if (runG >= 8) {
                        long skipBytes = runG >> 3;
                        runC = (int) (runC - skipBytes);
                        runG &= 7;
                        // Room left before outLimit, capped at 65535.
                        if (outLimit - pendingBytes > 65535L) {
                            available = 65535L;
                        } else {
                            available = outLimit - pendingBytes;
                        }

                        if (available >= skipBytes) {
                            pendingBytes += skipBytes;
                            available -= skipBytes;
                        } else {
                            // If the skipped bytes do not fit, the buffer is filled to outLimit
                            // and flushed, and the rest of the skip, kept in pendingRun, is
                            // retried against the emptied buffer; errorCode 4 marks the flush so
                            // checkRowState applies its stricter limit test.
                            do {
                                long remaining = skipBytes - available;
                                pendingBytes = outLimit;
                                pendingRun = (int) remaining;
                                errorCode = 4;
                                if (flushOutput() != 0) {
                                    return -1;
                                }

                                if (checkRowState() != 0) {
                                    return -1;
                                }

                                if (outLimit - pendingBytes > 65535L) {
                                    available = 65535L;
                                } else {
                                    available = outLimit - pendingBytes;
                                }

                                skipBytes = pendingRun;
                                if (available >= skipBytes) {
                                    pendingBytes += skipBytes;
                                    available -= skipBytes;
                                }
                            } while (available < skipBytes);
                        }
                    } else if (outLimit - pendingBytes > 65535L) {
                        available = 65535L;
                    } else {
                        available = outLimit - pendingBytes;
                    }

                    // Whole row fits: draw it at pendingBytes, then advance by runC.
                    if (available >= runC) {
                        fillRowBits();
                        pendingBytes += (long) runC;
                    } else {
                        // The row does not fit in the output buffer: emit it in pieces
                        runB = 0;
                        do {
                            long space;
                            // The first piece saves the geometry into runJ to runO, flushing first
                            // if the buffer is already full; later pieces flush the previous
                            // piece, shrink runC by the bytes it covered and restore the updated
                            // saved geometry with bit offset 0.
                            if (runB == 0) {
                                continueFlag = 1;
                                runJ = runD;
                                runK = runE;
                                runL = runF;
                                runM = 0;
                                runN = runH;
                                runO = runI;
                                if (outLimit - pendingBytes > 65535L) {
                                    space = 65535L;
                                } else {
                                    space = outLimit - pendingBytes;
                                }

                                if (space == 0L) {
                                    errorCode = 4;
                                    if (flushOutput() != 0) {
                                        return -1;
                                    }

                                    if (checkRowState() != 0) {
                                        return -1;
                                    }

                                    if (outLimit - pendingBytes > 65535L) {
                                        space = 65535L;
                                    } else {
                                        space = outLimit - pendingBytes;
                                    }
                                }
                            } else {
                                errorCode = 4;
                                if (flushOutput() != 0) {
                                    return -1;
                                }

                                if (checkRowState() != 0) {
                                    return -1;
                                }

                                runC -= (runB + runG) >> 3;
                                runD = runJ;
                                runE = runK;
                                runF = runL;
                                runG = runM;
                                runH = runN;
                                runI = runO;
                                if (outLimit - pendingBytes > 65535L) {
                                    space = 65535L;
                                } else {
                                    space = outLimit - pendingBytes;
                                }
                            }

                            // Convert the room to bits, capped at 65535, minus the starting bit.
                            // If the remaining columns runK do not fit, this piece takes as many
                            // left-offset pixels as fit, or the rest of them plus as many data
                            // pixels as fit. Example: 272 free bytes at bit 0 give 2176 bits, so
                            // 2176 of 4096 data pixels are drawn now, runL moves to 2176 and 1920
                            // wait.
                            long bitSpace;
                            if (space > 8191L) {
                                bitSpace = 65535L;
                            } else {
                                bitSpace = space << 3;
                            }

                            long bitsLeft = bitSpace - runG;
                            if (bitsLeft < runK) {
                                if (runN != 0) {
                                    if (runN >= bitsLeft) {
                                        runN = (int) (runN - bitsLeft);
                                        runH = (int) bitsLeft;
                                        runD = 0;
                                        runI = 0;
                                        runE = runH + runD + runI;
                                        runK -= runE;
                                        fillRowBits();
                                        // The piece covered runE bits from runG, so pendingBytes
                                        // advances by (runB + runG) >> 3 bytes, e.g. 2176 bits
                                        // from bit 0 give 272 bytes.
                                        if (continueFlag != 0) {
                                            runB = runE;
                                            pendingBytes += (long) ((runB + runG) >> 3);
                                        }
                                        continue;
                                    }

                                    bitsLeft -= (long) runN;
                                    runN = 0;
                                }

                                if (runJ != 0) {
                                    if (runJ >= bitsLeft) {
                                        runJ = (int) (runJ - bitsLeft);
                                        runL = (int) (runL + bitsLeft);
                                        runD = (int) bitsLeft;
                                        runI = 0;
                                        runE = runH + runD + runI;
                                        runK -= runE;
                                        fillRowBits();
                                        if (continueFlag != 0) {
                                            runB = runE;
                                            pendingBytes += (long) ((runB + runG) >> 3);
                                        }
                                        continue;
                                    }

                                    bitsLeft -= (long) runJ;
                                    runJ = 0;
                                }

                                if (runO != 0) {
                                    if (runO > bitsLeft) {
                                        runO = (int) (runO - bitsLeft);
                                        runI = (int) bitsLeft;
                                    } else {
                                        continueFlag = 0;
                                    }
                                }

                                return 0;
                            }

                            // The remaining columns fit: this is the last piece, drawn with
                            // continueFlag cleared so the loop ends.
                            continueFlag = 0;
                            fillRowBits();
                            if (continueFlag != 0) {
                                runB = runE;
                                pendingBytes += (long) ((runB + runG) >> 3);
                            }
                        } while (continueFlag != 0);

                        // After the last piece, advance pendingBytes past the remaining runC
                        // bytes, flushing and carrying the rest over as for the leading skip when
                        // they do not fit.
                        long space;
                        if (outLimit - pendingBytes > 65535L) {
                            space = 65535L;
                        } else {
                            space = outLimit - pendingBytes;
                        }

                        if (space < runC) {
                            long skipBytes = runC;
                            long remainingSpace;
                            if (outLimit - pendingBytes > 65535L) {
                                remainingSpace = 65535L;
                            } else {
                                remainingSpace = outLimit - pendingBytes;
                            }

                            if (remainingSpace >= skipBytes) {
                                pendingBytes += skipBytes;
                                remainingSpace -= skipBytes;
                            } else {
                                do {
                                    long remaining = skipBytes - remainingSpace;
                                    pendingBytes = outLimit;
                                    pendingRun = (int) remaining;
                                    errorCode = 4;
                                    if (flushOutput() != 0) {
                                        return -1;
                                    }

                                    if (checkRowState() != 0) {
                                        return -1;
                                    }

                                    if (outLimit - pendingBytes > 65535L) {
                                        remainingSpace = 65535L;
                                    } else {
                                        remainingSpace = outLimit - pendingBytes;
                                    }

                                    skipBytes = pendingRun;
                                    if (remainingSpace >= skipBytes) {
                                        pendingBytes += skipBytes;
                                        remainingSpace -= skipBytes;
                                    }
                                } while (remainingSpace < skipBytes);
                            }
                        } else {
                            pendingBytes += (long) runC;
                        }
                    }
                }

                // repeatLeft counts the copies still to draw; blockCount counts every row drawn.
                repeatLeft--;
                blockCount++;
            } while (repeatLeft != 0 && fillFlag != 0);
        }

        // An extraCount above 1 sets up extraCount - 1 skips for the rows that follow.
        if (extraCount > 1) {
            skipCount = extraCount - 1;
        }

        return 0;
    }

    /**
     * Checks the output level and the row geometry and consumes controlByte; returns 0, or -1 with
     * errorCode set. Bit 7 of controlByte becomes skipFlag -1 and is cleared. The geometry checks
     * run only while controlByte is nonzero, after which runA holds the data pixels per row and
     * controlByte is 0.
     */
    private int checkRowState() {
        skipFlag = 0;
        if (controlByte >= 128) {
            controlByte &= 0x7f;
            skipFlag = -1;
        }

        // While a flush is in progress (errorCode 4) a full buffer is already an error; otherwise
        // only going past outLimit is.
        if (errorCode == 4) {
            if (pendingBytes >= outLimit) {
                errorCode = 8;
                return -1;
            }
        } else if (pendingBytes > outLimit) {
            errorCode = 8;
            return -1;
        }

        // Nonzero modes need both the used and the remaining byte counts to be even, e.g.
        // pendingBytes 9998 with outLimit 10000 passes and 9999 fails with 13.
        if (modeValue != 0) {
            if (pendingBytes % 2L != 0L) {
                errorCode = 13;
                return -1;
            }

            if ((outLimit - pendingBytes & 1L) != 0L) {
                errorCode = 14;
                return -1;
            }
        }

        // With no control bits pending the geometry checks are skipped.
        if (controlByte == 0) {
            return 0;
        } else {
            // In mode 0 the starting bit plus the columns must fit in bytesPerRow bytes; e.g. 100
            // columns from bit 4 need 104 bits, which 13 bytes hold.
            if (modeValue == 0 && pendingBits + columns > bytesPerRow << 3) {
                errorCode = 9;
                return -1;
            }

            if (offsetA + offsetB > columns) {
                errorCode = 10;
                return -1;
            } else {
                // runA is what is left of the row once both offsets are removed, e.g. 100 columns
                // with offsets 10 and 6 give 84; it may not exceed the pixels left after runCount.
                runA = columns - (offsetA + offsetB);
                if (runA > width - runCount) {
                    errorCode = 11;
                    return -1;
                } else {
                    if ((controlByte & 8) != 0) {
                        fillFlag = 0;
                    }

                    if ((controlByte & 2) != 0) {
                        skipFlag = 1;
                    }

                    controlByte = 0;
                    return 0;
                }
            }
        }
    }

    /**
     * Sends the first pendingBytes bytes of outBuffer to debugStream when there is no outputImage,
     * or otherwise appends them to outputImage at outputPos; then adds them to totalWritten and
     * resets pendingBytes to 0. An append past either buffer is refused with error 8 and a write
     * failure gives error 1; both return -1 with pendingBytes unchanged.
     */
    private int flushOutput() {
        if (outputImage == null) {
            try {
                debugStream.write(outBuffer, 0, (int) pendingBytes);
                totalWritten += pendingBytes;
            } catch (IOException ex) {
                errorCode = 1;
                if (debugEnabled) {
                    ex.printStackTrace();
                }

                return -1;
            }
        } else {
            // e.g. outputPos 2600 plus 20 pending bytes into a 2616-byte image is refused.
            if (pendingBytes < 0L || pendingBytes > (long) outBuffer.length
                    || (long) outputPos + pendingBytes > (long) outputImage.length) {
                errorCode = 8;
                return -1;
            }

            for (int i = 0; (long) i < pendingBytes; ++i) {
                outputImage[outputPos++] = outBuffer[i];
            }

            totalWritten += pendingBytes;
        }

        if (debugEnabled) {
            System.out.print("\nWrite to file: " + pendingBytes + "\n");
        }

        pendingBytes = 0L;
        return 0;
    }

    /**
     * Appends one comma-separated line of decoder registers, tagged with id and a running sequence
     * number, to debugWriter; its callers use it only when debugEnabled is set, and write failures
     * are printed and then ignored.
     */
    private int logState(int id) {
        try {
            String idString = (new Integer(id)).toString();
            String debugSeqString = (new Integer((int) debugSeq++)).toString();
            int readBufVal = readBuffer[readPos] & 255;
            String readBufString = (new Integer(readBufVal)).toString();
            String curTableVal = (new Integer(curTable[curTableIndex])).toString();
            String ctxTypeVal = (new Integer(ctxType)).toString();
            String codeWidthVal = (new Integer(codeWidth)).toString();
            String runLengthXVal = (new Integer(runLengthX)).toString();
            String runLengthYVal = (new Integer(runLengthY)).toString();
            String runLengthZVal = (new Integer(runLengthZ)).toString();
            String runLengthPVal = (new Integer(runLengthP)).toString();
            String runLengthQVal = (new Integer(runLengthQ)).toString();
            String rangeLowVal = (new Integer((int) rangeLow)).toString();
            String stateIndexVal = (new Integer(stateIndex)).toString();
            String rangeCodeVal = (new Integer((int) rangeCode)).toString();
            String rangeHalfVal = (new Integer((int) rangeHalf)).toString();
            String rangeProbAVal = (new Integer((int) rangeProbA)).toString();
            String rangeProbBVal = (new Integer((int) rangeProbB)).toString();
            String rangeBitVal = (new Integer((int) rangeBit)).toString();
            String pendingBytesVal = (new Integer((int) pendingBytes)).toString();
            String inputPosVal = (new Integer((int) inputPos)).toString();
            String tableBEntryVal = (new Integer(tableB[tableBOffset])).toString();
            String tableAEntryVal = (new Integer(tableA[tableAOffset])).toString();
            // shiftReg is logged as a magnitude, as testBit reads it.
            int shiftValue = shiftReg;
            if (shiftValue < 0) {
                shiftValue *= -1;
            }

            String shiftRegVal = (new Integer(shiftValue)).toString();
            String carryFlagVal = (new Integer(carryFlag)).toString();
            String bitWindowVal = (new Integer(bitWindow)).toString();
            String bitWindowLowVal = (new Integer(bitWindowLow)).toString();
            String contextIndexVal = (new Integer(contextIndex)).toString();
            String line = idString + "," + debugSeqString + "," + readBufString + "," + curTableVal + "," + ctxTypeVal + "," + codeWidthVal + "," + runLengthXVal + "," + runLengthYVal + "," + runLengthZVal + "," + runLengthPVal + "," + runLengthQVal + "," + rangeLowVal + "," + stateIndexVal + "," + rangeCodeVal + "," + rangeHalfVal + "," + rangeProbAVal + "," + rangeProbBVal + "," + rangeBitVal + "," + pendingBytesVal + "," + inputPosVal + "," + tableBEntryVal + "," + tableAEntryVal + "," + shiftRegVal + "," + carryFlagVal + "," + bitWindowVal + "," + bitWindowLowVal + "," + contextIndexVal + "\n";
            byte[] lineBuffer = new byte[line.length()];
            byte[] lineBytes = line.getBytes();
            debugWriter.write(lineBytes);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return 0;
    }

    /**
     * Paints the current row's runs from tableA into outBuffer at pendingBytes, most significant
     * bit first: the runE bits from bit runG are cleared, then runs from column runF up to lineEnd
     * are set, and the last byte's bits outside the segment are kept through maskByte. Three
     * run-table entries are patched so that some run ends at lineEnd, the only way the drawing
     * loop exits, and they are restored before returning.
     */
    private int fillRowBits() {
        boolean scanning = true;
        // colorPhase is flagX XOR flagY; 1 starts the segment already set and changes how the
        // right offset is patched in.
        if (flagX == 0) {
            if (flagY == 0) {
                colorPhase = 0;
            } else {
                colorPhase = 1;
            }
        } else if (flagY == 0) {
            colorPhase = 1;
        } else {
            colorPhase = 0;
        }

        byte[] out = outBuffer;
        int pos = (int) pendingBytes;
        int rowStart = pos;
        short[] runs = tableA;
        int runPos = tableAOffset;
        // Column at which drawing stops: the data columns (runE minus both offsets) counted from
        // runF. Example: runE 100 with no offsets and runF 0 gives 100; a second piece with runE
        // 1920 and runF 2176 gives 4096.
        long lineEnd = (long) runE - runH - runI + runF;
        long span = runE;
        long bitOffset = runG;
        long endBit = span + bitOffset;
        // Clear the bits of the output row that this segment covers
        if (endBit >= 8L) {
            long remainingBits = endBit - 8L;
            // rightMask[k] keeps the top k bits and leftMask[k] the low 8 - k bits. Example: runG
            // 3 and runE 10 end at bit 13, so byte 0 keeps its top 3 bits and byte 1 keeps its low
            // 3 bits, which go into maskByte.
            byte mask = rightMask[(int) bitOffset];
            out[pos] &= mask;
            pos++;
            long tailBits = remainingBits;
            long fullBytes;
            if ((fullBytes = remainingBits >> 3) != 0L) {
                do {
                    out[pos] = 0;
                    pos++;
                } while ((fullBytes -= 1L) > 0L);
            }

            byte tailMask = leftMask[(int) (tailBits & 7L)];
            // A tail mask of 0xFF means the segment ended on a byte boundary, so nothing of the
            // next byte is kept.
            if ((short) ((short) tailMask & 0xff) == (short) (~0 & 0xff)) {
                maskByte = 0;
            } else {
                byte masked = (byte) (tailMask & out[pos]);
                maskByte = masked;
                out[pos] = masked;
            }
        } else {
            // Segment inside one byte: clear only bits runG up to runG + runE, e.g. runG 2 and
            // runE 3 clear bits 2 to 4 counted from the top (mask 0x38).
            byte mask = leftMask[(int) bitOffset];
            long endOffset = bitOffset + runE;
            byte masked = (byte) ((byte) ~(byte) (rightMask[(int) endOffset] & mask) & out[pos]);
            maskByte = masked;
            out[pos] = masked;
        }

        int bytePos = rowStart;
        short[] refRuns = runs;
        // refPos is placed from the header in slot 0 near the end of the list, then stepped back
        // two slots at a time until the entry after it lies before lineEnd; the three slots after
        // that are patched.
        int refPos = runPos + runs[runPos] / 2;
        runPos += 4;
        refPos -= 4;
        // With flagY set both positions shift by one slot, depending on whether the first entry is
        // 0 and on the order of the two entries ahead of refPos.
        if (flagY != 0) {
            if (runs[runPos] == 0) {
                runPos++;
            } else {
                runPos--;
            }

            if (refRuns[refPos + 2] < refRuns[refPos + 3]) {
                refPos++;
            } else {
                refPos--;
            }
        }

        refPos += 2;
        if (lineEnd != 0L) {
            do {
                refPos -= 2;
            } while (refRuns[refPos + 1] >= lineEnd);
        } else {
            // With lineEnd 0 the patch is placed just before the first run.
            refPos = runPos;
            refPos -= 2;
        }

        // Temporarily patch the run table; the saved entries are restored before returning
        if (runI == 0) {
            // Without a right offset the run after refPos is made to end at lineEnd and not start
            // past it; with one, the end moves to lineEnd + runI and the entries are rewritten
            // according to colorPhase.
            savedEntries[0] = refRuns[refPos + 2];
            savedEntries[1] = refRuns[refPos + 3];
            savedEntries[2] = refRuns[refPos + 4];
            refRuns[refPos + 3] = (short) (int) lineEnd;
            if (refRuns[refPos + 2] > lineEnd) {
                refRuns[refPos + 2] = (short) (int) lineEnd;
            }
        } else if (colorPhase == 0) {
            if (refRuns[refPos + 2] >= lineEnd) {
                savedEntries[0] = refRuns[refPos + 2];
                savedEntries[1] = refRuns[refPos + 3];
                savedEntries[2] = refRuns[refPos + 4];
                lineEnd += (long) runI;
                refRuns[refPos + 2] = (short) (int) lineEnd;
                refRuns[refPos + 3] = (short) (int) lineEnd;
            } else {
                refPos++;
                savedEntries[0] = refRuns[refPos + 2];
                savedEntries[1] = refRuns[refPos + 3];
                savedEntries[2] = refRuns[refPos + 4];
                refRuns[refPos + 2] = (short) (int) lineEnd;
                lineEnd += (long) runI;
                refRuns[refPos + 3] = (short) (int) lineEnd;
                refRuns[refPos + 4] = (short) (int) lineEnd;
            }
        } else {
            savedEntries[0] = refRuns[refPos + 2];
            savedEntries[1] = refRuns[refPos + 3];
            savedEntries[2] = refRuns[refPos + 4];
            if (refRuns[refPos + 2] > lineEnd) {
                refRuns[refPos + 2] = (short) (int) lineEnd;
            }

            lineEnd += (long) runI;
            refRuns[refPos + 3] = (short) (int) lineEnd;
        }

        // Remember where the patch is, for the restore at each exit.
        this.lineTable = refRuns;
        this.lineTableIndex = refPos;
        // Pass over run pairs that end before the first column runF.
        long startBit = runF;
        if (runs[runPos + 1] < startBit) {
            do {
                runPos += 2;
            } while (runs[runPos + 1] < startBit);
        }

        int rowBase = bytePos;
        // bitShift turns a column into a bit position from rowBase, e.g. runG 3, runF 0 and runH 0
        // put column 10 at bit 13, in byte 1.
        int bitShift = runG - runF + runH;
        long firstBit = runG;
        // With colorPhase 0 the left offset is passed over, starting runH bits further on.
        if (runH != 0 && colorPhase == 0) {
            long shifted = firstBit + runH;
            bytePos += (int) (shifted >> 3);
            firstBit = shifted & 7L;
        }

        byte startMask = leftMask[(int) firstBit];
        long runEnd = 0L;
        boolean skipLoad = false;
        byte current = out[bytePos];
        // If the segment starts inside a run, or colorPhase is 1, the first byte is set from the
        // start bit and that run's end is used without loading a new pair.
        if (runs[runPos] <= startBit) {
            current |= startMask;
            runEnd = runs[runPos + 1];
            runPos += 2;
            skipLoad = true;
        } else if (colorPhase != 0) {
            current |= startMask;
            runEnd = startBit;
            skipLoad = true;
        }

        // Set the bits of each black run
        do {
            if (!skipLoad) {
                out[bytePos] = current;
                // Store the byte in progress, then load the next pair: its start selects the byte
                // and sets the bits from there to the byte's end.
                long runStart = runs[runPos];
                runPos++;
                int startPix = (int) runStart + bitShift;
                bytePos = (startPix >> 3) + rowBase;
                current = (byte) (out[bytePos] | leftMask[(int) (runStart & 7L)]);
                runEnd = runs[runPos++];
            } else {
                skipLoad = false;
            }

            // The run reaching lineEnd finishes the segment: fill the bytes between with 0xFF,
            // merge maskByte into the last byte, restore the patched entries and return.
            if (runEnd >= lineEnd) {
                int endPix = (int) runEnd + bitShift;
                int endByte = (endPix >> 3) + rowBase;
                long endBitIndex = runEnd & 7L;
                // The run ends in the byte it started in: keep the bits before its end and add the
                // preserved tail bits.
                if (endByte == bytePos) {
                    byte last = (byte) ((byte) (current & rightMask[(int) endBitIndex]) | maskByte);
                    if (last != 0) {
                        out[bytePos++] = last;
                    }

                    short[] table = this.lineTable;
                    table[refPos + 2] = savedEntries[0];
                    table[refPos + 3] = savedEntries[1];
                    table[refPos + 4] = savedEntries[2];
                    return 0;
                }

                out[bytePos++] = current;
                long gap;
                if ((gap = endByte - bytePos) == 0L) {
                    byte last = (byte) (rightMask[(int) endBitIndex] | maskByte);
                    if (last != 0) {
                        out[bytePos++] = last;
                    }

                    int savedIndex = this.lineTableIndex;
                    refRuns[savedIndex + 2] = savedEntries[0];
                    refRuns[savedIndex + 3] = savedEntries[1];
                    refRuns[savedIndex + 4] = savedEntries[2];
                    return 0;
                }

                do {
                    out[bytePos++] = (byte) -1;
                } while ((gap -= 1L) > 0L);

                byte last = (byte) (rightMask[(int) endBitIndex] | maskByte);
                if (last != 0) {
                    out[bytePos++] = last;
                }

                int savedIndex = this.lineTableIndex;
                refRuns[savedIndex + 2] = savedEntries[0];
                refRuns[savedIndex + 3] = savedEntries[1];
                refRuns[savedIndex + 4] = savedEntries[2];
                return 0;
            }

            int endPix = (int) runEnd + bitShift;
            int endByte = (endPix >> 3) + rowBase;
            long endBitIndex = runEnd & 7L;
            // A run ending in the current byte only trims it; otherwise the byte is stored, the
            // bytes in between become 0xFF and the end byte starts with the bits before the run's
            // end set.
            if (endByte == bytePos) {
                current &= rightMask[(int) endBitIndex];
            } else {
                out[bytePos++] = current;
                current = rightMask[(int) endBitIndex];
                if ((runEnd = endByte - bytePos) != 0L) {
                    do {
                        out[bytePos++] = (byte) -1;
                    } while ((runEnd -= 1L) > 0L);
                }
            }
        } while (scanning);

        return 0;
    }

    /**
     * Rebuilds multi-bit pixels from the bit planes in outputImage and writes them to dstBuffer;
     * returns -1 when nothing was written or a size is zero, else 0. Each plane is planeCount rows
     * of blockRows bytes, and outputPos / planeSize gives the planes present: 2 to 4 give two
     * 4-bit pixels per output byte, more than 5 give one byte per pixel in rows padded to 4 bytes,
     * and other counts write nothing.
     */
    private int unpackPlanes(byte[] dstBuffer) {
        if (outputImage != null && outputPos != 0 && this.planeCount > 0 && this.blockRows > 0) {
            // Example: 100 rows of 13 bytes give planeSize 1300, so 5200 bytes written means 4
            // planes.
            int planeSize = this.blockRows * this.planeCount;
            int planes = outputPos / planeSize;
            if (planes >= 2 && planes <= 4) {
                int dstPos = 0;
                for (int row = 0; row < planeCount; row++) {
                    int srcPos = row * this.blockRows;
                    // Planes A to D lie planeSize bytes apart; the same byte position in each
                    // supplies one bit of each pixel.
                    int srcA = planeSize + srcPos;
                    int srcB = 2 * planeSize + srcPos;
                    int srcC = 3 * planeSize + srcPos;

                    for (int col = 0; col < this.blockRows; col++) {
                        short byteA = (short) ((short) outputImage[srcPos + col] & 0xff);
                        short byteB = (short) ((short) outputImage[srcA + col] & 0xff);
                        short byteC = (short) ((short) outputImage[srcB + col] & 0xff);
                        short byteD = (short) ((short) outputImage[srcC + col] & 0xff);

                        // Each source byte yields 8 pixels, two per output byte: for pixel k, bit
                        // 7 - k of A, B, C and D form a value 0 to 15 with A as its top bit, which
                        // nibbleMap translates; e.g. bit 7 set in A and D only gives index 9.
                        dstBuffer[dstPos++] =
                                (byte) (
                                        (this.nibbleMap[
                                                (short) (((((byteA & 0x80) >>> 4)
                                                        | ((byteB & 0x80) >>> 5))
                                                        | ((byteC & 0x80) >>> 6))
                                                        | ((byteD & 0x80) >>> 7))
                                                ] << 4) |
                                                this.nibbleMap[
                                                        (short) (
                                                                (((byteA & 0x40) >>> 3)
                                                                        | ((byteB & 0x40) >>> 4)
                                                                        | ((byteC & 0x40) >>> 5)
                                                                        | ((byteD & 0x40) >>> 6))
                                                        )
                                                        ]
                                );

                        dstBuffer[dstPos++] =
                                (byte) (
                                        (this.nibbleMap[
                                                (short) (
                                                        (((byteA & 0x20) >>> 2)
                                                        | ((byteB & 0x20) >>> 3)
                                                        | ((byteC & 0x20) >>> 4)
                                                        | ((byteD & 0x20) >>> 5))
                                                )
                                        ] << 4) |
                                        this.nibbleMap[
                                                (short) (
                                                        (((byteA & 0x10) >>> 1)
                                                        | ((byteB & 0x10) >>> 2)
                                                        | ((byteC & 0x10) >>> 3)
                                                        | ((byteD & 0x10) >>> 4))
                                                )
                                         ]
                                );

                        dstBuffer[dstPos++] =
                                (byte) (
                                        (this.nibbleMap[
                                                (short) (
                                                        (byteA & 8)
                                                                | ((byteB & 8) >>> 1)
                                                                | ((byteC & 8) >>> 2)
                                                                | ((byteD & 8) >>> 3)
                                                )
                                        ] << 4) |

                                        this.nibbleMap[
                                                (short) (
                                                        (byteA & 4) << 1
                                                        | (byteB & 4)
                                                        | ((byteC & 4) >>> 1)
                                                        | ((byteD & 4) >>> 2)
                                                )
                                         ]

                                );

                        dstBuffer[dstPos++] =
                                (byte) (
                                        this.nibbleMap[
                                                (short) (
                                                        (byteA & 2) << 2
                                                                | (byteB & 2) << 1
                                                                | (byteC & 2)
                                                                | ((byteD & 2) >>> 1)
                                                )
                                        ] << 4 |
                                                this.nibbleMap[
                                                        (short) (
                                                                ((byteA & 1) << 3)
                                                                        | ((byteB & 1) << 2)
                                                                        | ((byteC & 1) << 1)
                                                                        | (byteD & 1)
                                                        )
                                                ]
                                );
                    }
                }
            } else if (planes > 5) {
                // Planes are combined by XOR: each set bit in plane p flips the pixel's byte by
                // 255 >> p, so a pixel set in planes 0 and 1 only ends as 255 ^ 127 = 128; pixels
                // start from whatever destBuffer holds.
                int planeMask = 128;
                // Destination rows are padded to a multiple of 4 bytes
                int rowStride;
                // e.g. a width of 101 gives a stride of 104.
                for (rowStride = this.imageWidth; (rowStride & 3) != 0; ++rowStride) {
                }

                int rowBytes = this.blockRows;

                for (int plane = 0; plane < 8; ++plane) {
                    // srcRow starts at plane p's first row and moves on by one row per scan line.
                    int srcRow = this.planeCount * rowBytes * plane;
                    if (plane == 7) {
                        planeMask = 1;
                    } else if (plane == 6) {
                        planeMask = 3;
                    } else if (plane == 5) {
                        planeMask = 7;
                    } else if (plane == 4) {
                        planeMask = 15;
                    } else if (plane == 3) {
                        planeMask = 31;
                    } else if (plane == 2) {
                        planeMask = 63;
                    } else if (plane == 1) {
                        planeMask = 127;
                    } else if (plane == 0) {
                        planeMask = 255;
                    }

                    for (int scanLine = 0; scanLine < this.planeCount; ++scanLine) {
                        int dstPos = scanLine * rowStride;

                        for (int col = 0; col < this.blockRows; ++col) {
                            // Bits are taken from the top down, one destination byte per pixel.
                            for (int bit = 128; bit > 0; bit >>= 1) {
                                if ((outputImage[srcRow + col] & bit) != 0) {
                                    dstBuffer[dstPos] = (byte) (dstBuffer[dstPos] ^ planeMask);
                                }
                                dstPos++;
                            }
                        }

                        srcRow += rowBytes;
                    }
                }
            }

            return 0;

        } else {
            return -1;
        }
    }

    /**
     * Records the image geometry, checks the arguments and chooses where decoded bytes go, then
     * runs the decoder and returns its errorCode, or 7 when the arguments are rejected.
     * bitsPerPixel must be 8, 10 or 20 and destBuffer must hold blockRows * planeCount *
     * bytesPerPixel + 16 bytes; e.g. width 100, 50 rows and 10 bits need 13 * 50 * 4 + 16 = 2616.
     * 8-bit output decodes straight into destBuffer; 10 and 20 use a new plane buffer that
     * unpackPlanes reads.
     */
    int decode(byte[] srcData, int srcLength, int imageWidth, int planeCount, int bitsPerPixel, byte[] destBuffer) {
        new Date();
        this.errorCode = 0;
        this.planeCount = planeCount;
        // Bytes per packed row, rounding up: width 8 gives 1 and 9 gives 2.
        this.blockRows = imageWidth + 7 >>> 3;
        this.outputPos = 0;
        this.destBuffer = destBuffer;
        this.bitsPerPixel = bitsPerPixel;
        this.srcData = srcData;
        this.imageWidth = imageWidth;
        this.srcLength = srcLength;
        if (bitsPerPixel == 20) {
            this.bytesPerPixel = 8;
        } else if (bitsPerPixel == 10) {
            this.bytesPerPixel = 4;
        } else {
            this.bytesPerPixel = 1;
        }

        if (this.blockRows > 0 && this.planeCount > 0 && srcLength > 0
                && srcData != null && destBuffer != null
                && (bitsPerPixel == 10 || bitsPerPixel == 8 || bitsPerPixel == 20)
                && destBuffer.length >= this.blockRows * this.planeCount * this.bytesPerPixel + 16) {
            if (bitsPerPixel == 20) {
                this.outputImage = new byte[this.blockRows * 8 * this.planeCount + 16];
            } else if (bitsPerPixel == 10) {
                this.outputImage = new byte[this.blockRows * 4 * this.planeCount + 16];
            } else {
                this.outputImage = destBuffer;
            }

            this.errorCode = this.run();
            new Date();
            return this.errorCode;
        } else {
            this.errorCode = 7;
            return this.errorCode;
        }
    }

    /**
     * Allocates the tables and buffers, checks the width, sets the masks, the first run tables and
     * the 128 contexts, primes the code register, then decodes rows until decodeLine or processRow
     * fails, the normal stop being decodeLine's -1 at the end of input. Afterwards it flushes,
     * unpacks planes for 10- and 20-bit output, and sets error 8 unless exactly bytesPerPixel *
     * blockRows * planeCount bytes were written. It returns errorCode limited to 16 bits.
     */
    int run() {
        this.errorCode = 0;
        boolean decoding = true;
        initTable = new short[10];
        leftMask = new byte[8];
        rightMask = new byte[8];
        readBuffer = new byte[256];
        savedEntries = new short[3];
        contextState = new byte[128];
        probState = new short[128];
        planeTableA = new short[8208];
        planeTableB = new short[8208];
        outBuffer = new byte[10015];
        // debugEnabled is set to false here, so the dump file and trace output below stay off.
        debugEnabled = false;
        if (debugEnabled) {
            debugSeq = 1L;

            try {
                debugWriter = new FileOutputStream("javadec.dmp");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        if (this.planeCount > 0 && this.blockRows > 0) {
            if (debugEnabled) {
                this.dumpImageBytes(this.srcData, this.srcLength, this.blockRows);
            }

            int correctWidth = this.imageWidth;
            int result;
            // The width is capped at 4096 pixels; the run tables hold 8208 entries, 2 * 4096 + 16.
            if (correctWidth > 4096) {
                this.errorCode = 1;
                System.out.println("Image width too large");
                result = this.errorCode & 0xffff;
                return result;
            } else {
                this.inputBuffer = this.srcData;
                this.inputLen = (long) this.srcLength;
                this.inputPos = 0L;
                this.flags = 20735;
                this.width = correctWidth;
                this.columns = this.width;
                this.bytesPerRow = this.width + 7 >>> 3;
                this.flagZ = -1;
                this.outLimit = this.maxDataLength;
                this.totalWritten = 0L;
                int initialize;
                // With flags just set to a nonzero value, initialize is 1 here.
                if (this.flags == 0 && this.errorCode == 5) {
                    initialize = 0;
                } else {
                    initialize = 1;
                }

                if (initialize == 1) {
                    // leftMask[k] is 0xFF >> k, the bits from position k to the end of a byte
                    // counted from the top, and rightMask[k] is its complement, the top k bits.
                    this.leftMask[0] = -1;
                    this.leftMask[1] = 127;
                    this.leftMask[2] = 63;
                    this.leftMask[3] = 31;
                    this.leftMask[4] = 15;
                    this.leftMask[5] = 7;
                    this.leftMask[6] = 3;
                    this.leftMask[7] = 1;
                    this.rightMask[0] = 0;
                    this.rightMask[1] = -128;
                    this.rightMask[2] = -64;
                    this.rightMask[3] = -32;
                    this.rightMask[4] = -16;
                    this.rightMask[5] = -8;
                    this.rightMask[6] = -4;
                    this.rightMask[7] = -2;
                    this.initTable[0] = 16;
                    this.initTable[1] = 16;
                    this.initTable[2] = 0;
                    this.initTable[3] = 0;
                    this.initTable[4] = 0;
                    int maxLine;
                    // A nonzero inputLimit bounds the width to (inputLimit - 16) / 2; with 0 the
                    // bound is 65535, and a nonzero width then replaces it as lineLength.
                    if (this.inputLimit != 0) {
                        maxLine = this.inputLimit - 16 >>> 1;
                        if (this.width > maxLine || this.inputLimit <= 16) {
                            this.errorCode = 1;
                            System.out.println("Input buffer overflow");
                            result = this.errorCode & 0xffff;
                            return result;
                        }
                    } else {
                        maxLine = 65535;
                    }

                    if (this.width != 0) {
                        maxLine = this.width;
                    }

                    this.lineLength = maxLine;
                    this.initTable[5] = (short) maxLine;
                    this.initTable[6] = (short) maxLine;
                    this.initTable[7] = (short) maxLine;
                    this.initTable[8] = (short) maxLine;
                    this.tableB = this.initTable;
                    this.flags &= 0x1000;
                    this.blockCount = 0;
                    this.baseCount = this.extraCount;
                    this.controlByte = 1;
                }

                this.blockCount = 0;
                if (this.flagZ != -1) {
                    this.errorCode = 3;
                    result = this.errorCode & 0xffff;
                    return result;
                } else {
                    if (initialize == 1) {
                        // Attach the coder tables and build the first run table: header 16 (eight
                        // slots) and every change entry at width, so after decodeLine swaps it
                        // into tableB the first row is predicted from a row without changes.
                        this.transitionTable = this.runLengthTable;
                        this.probTable = this.weightTable;
                        this.symbolMap = this.extraBitsTable;
                        this.tableA = this.planeTableA;
                        this.tableAOffset = 0;
                        this.tableB = this.planeTableB;
                        this.tableBOffset = 0;
                        this.tableA[0] = 16;
                        this.tableA[1] = 0;
                        this.tableA[2] = 0;
                        this.tableA[3] = 0;
                        this.tableA[4] = (short) this.width;
                        this.tableA[5] = (short) this.width;
                        this.tableA[6] = (short) this.width;
                        this.tableA[7] = (short) this.width;

                        // Every context starts at contextState 0 with probState 5506, which is
                        // probTable[0] with predicted bit 0.
                        for (int index1 = 0; index1 < 128; ++index1) {
                            this.contextState[index1] = 0;
                            this.probState[index1] = 5506;
                        }

                        // Load the first chunk; later chunks are loaded by the decoding methods as
                        // readPos runs past readLength.
                        if (this.inputPos < (long) this.srcData.length) {
                            if (debugEnabled) {
                                System.out.println("Current dcbuffer index 11: " + this.readPos);
                            }

                            if (this.fillReadBuffer(this.srcData) != 0) {
                                result = this.errorCode & 0xffff;
                                return result;
                            }
                        }

                        // Prime the decoder window with the first input bytes; 0xFF bytes are bit-stuffed
                        this.bitWindow = this.readBuffer[this.readPos];
                        this.bitWindow &= 0xff;
                        // Normal case: the window takes the first byte and the top half of the
                        // second, and reading continues at bit 3 of the second byte; e.g. 0x12
                        // 0x34 give 0x123 = 291. After a leading 0xFF the second byte's top bit is
                        // added as a carry, its bits 6 to 3 are appended and reading continues at
                        // bit 2.
                        if (this.bitWindow == 255) {
                            if (this.testBit(this.readBuffer[this.readPos + 1], (byte) -128)) {
                                ++this.bitWindow;
                            }

                            this.bitWindow <<= 4;
                            this.bitWindow |= (this.readBuffer[this.readPos + 1] & 0x78) >>> 3;
                            this.shiftReg = 4;
                            this.carryFlag = 0;
                        } else {
                            this.bitWindow <<= 8;
                            int byteRead = this.readBuffer[this.readPos + 1] & 0xff;
                            this.bitWindow |= byteRead;
                            this.bitWindow >>>= 4;
                            this.shiftReg = 8;
                            this.carryFlag = this.readBuffer[this.readPos + 1];
                            if (this.readBuffer[this.readPos + 1] == -1) {
                                this.carryFlag = 1;
                            } else {
                                this.carryFlag = 0;
                            }
                        }

                        // readPos moves to the second byte, whose remaining bits shiftReg points
                        // at.
                        ++this.readPos;
                        this.contextIndex = 0;
                        // The interval starts at 4096, the lowest width renormalisation allows.
                        this.bitWindowLow = 4096;
                        this.flags = 0;
                        int lineNumber = 1;

                        // Rows are decoded until either step fails; the error code a failing
                        // processRow sets is kept.
                        do {
                            if (this.decodeLine(srcData) != 0) {
                                break;
                            }

                            if (debugEnabled) {
                                System.out.print("dlineabic: " + lineNumber);
                            }

                            if (debugEnabled && lineNumber == 840) {
                                ++lineNumber;
                                --lineNumber;
                            }

                            if (this.processRow() != 0) {
                                break;
                            }

                            if (debugEnabled) {
                                System.out.print(", write a line: " + lineNumber++ + "\n");
                            }
                        } while (decoding);
                    }

                    // Write out what is left in outBuffer; its result is not checked here, but a
                    // failure sets errorCode, which the steps below may replace.
                    this.flushOutput();
                    if (this.bitsPerPixel == 10 || this.bitsPerPixel == 20) {
                        this.errorCode = this.unpackPlanes(this.destBuffer);
                    }

                    if (debugEnabled) {
                        try {
                            this.debugWriter.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }

                    // The total must equal the full image size, e.g. 13 * 50 * 1 = 650 bytes for
                    // 8-bit output of 50 rows of width 100.
                    if (this.totalWritten != (long) (this.bytesPerPixel * this.blockRows * this.planeCount)) {
                        this.errorCode = 8;
                    }

                    // Error 4 only marks a flush, so it does not count as a failure.
                    if (this.errorCode == 4) {
                        this.errorCode = 0;
                    }

                    result = this.errorCode & 0xffff;
                    return result;
                }
            }
        } else {
            this.errorCode = 6;
            System.out.println("Incorrect image width or height");
            int result = this.errorCode & 0xffff;
            return result;
        }
    }
}
