/*
 * Builds small JBIG2 files byte by byte with an in-test MQ arithmetic encoder and checks the pages
 * Snowbnd decodes from them. Jb2Enc keeps the coder state (interval, code register, output buffer
 * and per-context probability states), so a test can mix generic-region pixels, IAx integers and
 * symbol IDs in one arithmetic stream and then call flush once. Its static helpers wrap such
 * streams in region, page-information, segment and file headers. Each test assembles a file,
 * decodes a page through load, and compares the rows that black unpacks with the pixels it
 * encoded.
 */
package com.quanelix.rastermaster;

import Snow.Snowbnd;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Jbig2Test {

    /** Builds JBIG2 files: MQ encoder (T.88 Annex E) and generic regions (template 0, nominal AT pixels). */
    static class Jb2Enc {
        /**
         * Probability estimates indexed by coder state. NMPS and NLPS give the next state after
         * coding the more or less probable symbol, and SWITCH marks the states where a less
         * probable symbol flips the context's MPS sense. All four tables are read with the same
         * state index taken from index[].
         */
        static final int[] QE = {0x5601,0x3401,0x1801,0x0AC1,0x0521,0x0221,0x5601,0x5401,0x4801,0x3801,0x3001,0x2401,0x1C01,0x1601,
            0x5601,0x5401,0x5101,0x4801,0x3801,0x3401,0x3001,0x2801,0x2401,0x2201,0x1C01,0x1801,0x1601,0x1401,0x1201,0x1101,
            0x0AC1,0x09C1,0x08A1,0x0521,0x0441,0x02A1,0x0221,0x0141,0x0111,0x0085,0x0049,0x0025,0x0015,0x0009,0x0005,0x0001,0x5601};
        static final int[] NMPS = {1,2,3,4,5,38,7,8,9,10,11,12,13,29,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,45,46};
        static final int[] NLPS = {1,6,9,12,29,33,6,14,14,14,17,18,20,21,14,14,15,16,17,18,19,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,46};
        static final int[] SWITCH = {1,0,0,0,0,0,1,0,0,0,0,0,0,0,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

        /**
         * a is the interval register and must keep its top bit (0x8000) set between calls. c is
         * the code register. ct counts the shifts left before the next byte goes out, so the first
         * byte leaves after 12 shifts. bp indexes the last byte written.
         */
        int a = 0x8000, c = 0, ct = 12, bp = 0;
        /**
         * byteOut writes at ++bp, so output starts at buf[1] and buf[0] is a scratch byte that can
         * take a carry before any real byte exists. The buffer holds at most 65535 output bytes.
         */
        byte[] buf = new byte[1 << 16];
        /**
         * State index and MPS sense for each generic-region context. 1 << 16 entries cover every
         * 16-bit context that generic() forms, and zero-filled entries mean state 0 with MPS 0.
         */
        int[] index = new int[1 << 16], mps = new int[1 << 16];

        /**
         * Each named integer family gets its own index/mps pair on first use, so for example IADW
         * decisions never share states with IADH ones.
         */
        java.util.Map<String, int[][]> families = new java.util.HashMap<>();

        /**
         * Codes one decision in the generic-region context arrays shared by every generic() call
         * on this encoder.
         */
        void encode(int cx, int d) {
            encode(index, mps, cx, d);
        }

        /**
         * Shrinks the interval by the state's qe, picks the more or less probable path with
         * conditional exchange, advances the context's state, then renormalises. The caller's
         * arrays let integer families and symbol IDs keep separate context states while writing
         * into the same code stream.
         */
        void encode(int[] index, int[] mps, int cx, int d) {
            int i = index[cx], qe = QE[i];
            a -= qe;
            if (d == mps[cx]) {
                // MPS with the interval still normalised: only c moves, and the state and interval
                // are left as they are with no renormalisation.
                if ((a & 0x8000) != 0) { c += qe; return; }
                // Conditional exchange: when the remaining interval is smaller than qe, the MPS
                // takes the qe-sized part instead.
                if (a < qe) a = qe; else c += qe;
                index[cx] = NMPS[i];
            } else {
                // The LPS gets the larger part when a has dropped below qe, otherwise the qe-sized
                // part.
                if (a < qe) c += qe; else a = qe;
                // In states marked by SWITCH, a less probable symbol swaps which value this
                // context treats as more probable.
                if (SWITCH[i] == 1) mps[cx] = 1 - mps[cx];
                index[cx] = NLPS[i];
            }
            // Doubles a and c until a's top bit is set again, emitting a byte each time ct reaches
            // zero.
            do { a <<= 1; c <<= 1; if (--ct == 0) byteOut(); } while ((a & 0x8000) == 0);
        }

        /**
         * Moves the top bits of c into buf. A carry out of c is added to the byte already written.
         * After an 0xFF byte only 7 bits are taken, so a later carry lands in the spare top bit of
         * the new byte and never in the 0xFF.
         */
        void byteOut() {
            // The previous byte is 0xFF: take c's bits 20 and up into a byte that cannot hold a
            // carry, and count 7 shifts to the next byte.
            if ((buf[bp] & 0xFF) == 0xFF) { buf[++bp] = (byte) (c >> 20); c &= 0xFFFFF; ct = 7; }
            else if (c < 0x8000000) { buf[++bp] = (byte) (c >> 19); c &= 0x7FFFF; ct = 8; }
            else {
                // c holds a carry (bit 27 set), so it is added into the byte already written.
                buf[bp]++;
                // The carry turned that byte into 0xFF: clear the carry bit already added, then
                // take 7 bits as in the 0xFF case above.
                if ((buf[bp] & 0xFF) == 0xFF) { c &= 0x7FFFFFF; buf[++bp] = (byte) (c >> 20); c &= 0xFFFFF; ct = 7; }
                else { buf[++bp] = (byte) (c >> 19); c &= 0x7FFFF; ct = 8; }
            }
        }

        /**
         * Ends the stream and returns buf[1..bp], dropping the scratch byte buf[0]. The result is
         * the arithmetic data that region and dictionary segments embed.
         */
        byte[] flush() {
            // Sets as many low bits of c as possible while staying below c + a, so the final bytes
            // still decode inside the interval.
            int t = c + a; c |= 0xFFFF; if (c >= t) c -= 0x8000;
            // Two shift-and-output rounds push the rest of the code register into buf.
            c <<= ct; byteOut(); c <<= ct; byteOut();
            // Appends the two-byte end marker, reusing a trailing 0xFF when the last byte already
            // is one.
            if ((buf[bp] & 0xFF) != 0xFF) buf[++bp] = (byte) 0xFF;
            buf[++bp] = (byte) 0xAC;
            return java.util.Arrays.copyOfRange(buf, 1, bp + 1);
        }

        /**
         * Pixels above the top, left of column 0 or right of the width read as 0. No bottom check
         * is made because the contexts only look at rows y, y-1 and y-2, apart from the hand-built
         * refinement context, which guards its own row below.
         */
        static int px(int[][] img, int x, int y) {
            return (y < 0 || x < 0 || x >= img[0].length) ? 0 : img[y][x];
        }

        /** Integer coded with the IAx procedure (T.88 Annex A.2) in the context family name; null is OOB. */
        void integer(String name, Integer value) {
            // Two arrays of 512 states per family: the 9-bit context prev below never reaches 512.
            int[][] f = families.computeIfAbsent(name, k -> new int[2][512]);
            // A null value is coded as sign 1 with magnitude 0, the negative-zero code that stands
            // for OOB.
            int v = value == null ? 0 : Math.abs(value), sign = value == null || value < 0 ? 1 : 0;
            // limits[n] is where range n + 1 starts, and widths[n] is how many offset bits range n
            // carries.
            int[] limits = {4, 20, 84, 340, 4436};
            int[] widths = {2, 4, 6, 8, 12, 32};
            int n = 0;
            // n is the first range that holds v. For example, v = 3 gives n = 0 and v = 4 gives n
            // = 1; values of 4436 and up give n = 5.
            while (n < 5 && v >= limits[n])
                n++;
            // Prefix: the sign bit, then n ones, then a terminating 0 unless n is 5; count is the
            // prefix length.
            int bits = sign;
            int count = 1;
            for (int k = 0; k < n; k++) {
                bits = bits << 1 | 1;
                count++;
            }
            if (n < 5) {
                bits <<= 1;
                count++;
            }
            // Prefix followed by the offset within the range. For example, 4 gives prefix 010 and
            // offset 0000, i.e. the bits 0100000; OOB gives 1000 and -1 gives 1001. A long is used
            // because range 5 adds 32 offset bits.
            long all = ((long) bits << widths[n]) | (v - (n == 0 ? 0 : limits[n - 1]));
            int prev = 1;
            // Sends the bits from the most significant down, each in the context of the bits sent
            // before it.
            for (int k = count + widths[n] - 1; k >= 0; k--) {
                int d = (int) (all >> k) & 1;
                encode(f[0], f[1], prev, d);
                // prev starts at 1 and gains one bit per decision. Once it reaches 256, only the
                // last 8 bits are kept and bit 8 stays set, so every context stays between 1 and
                // 511.
                prev = prev < 256 ? prev << 1 | d : ((prev << 1 | d) & 511) | 256;
            }
        }

        /** Symbol ID of codeLength bits (IAID). */
        void symbolId(int id, int codeLength) {
            // The array is sized on the family's first use as 1 << (codeLength + 1), which holds
            // every prefix that prev can reach for that code length.
            int[][] f = families.computeIfAbsent("IAID", k -> new int[2][1 << (codeLength + 1)]);
            int prev = 1;
            // Bits go out most significant first, and prev collects them so that each bit has its
            // own context. With codeLength 1, the single bit is coded in context 1.
            for (int k = codeLength - 1; k >= 0; k--) {
                int d = id >> k & 1;
                encode(f[0], f[1], prev, d);
                prev = prev << 1 | d;
            }
        }

        /** Arithmetic data of a generic region, template 0 with the nominal AT pixels; img[y][x] 1 = black. */
        static byte[] genericRegion(int[][] img) {
            // A fresh encoder, so the region's contexts start from state 0 and its data ends with
            // its own flush.
            Jb2Enc e = new Jb2Enc();
            e.generic(img);
            return e.flush();
        }

        void generic(int[][] img) {
            // Pixels are coded row by row, left to right, which is the order the decoder reads
            // them back.
            for (int y = 0; y < img.length; y++)
                for (int x = 0; x < img[0].length; x++) {
                    // Sixteen-bit context made of four pixels to the left, seven from the row
                    // above (x+3 down to x-3) and five from two rows up (x+2 down to x-2). The AT
                    // pixels sit at their nominal places: (x+3, y-1), (x-3, y-1), (x+2, y-2) and
                    // (x-2, y-2).
                    int cx = px(img, x - 1, y) | px(img, x - 2, y) << 1 | px(img, x - 3, y) << 2 | px(img, x - 4, y) << 3
                        | px(img, x + 3, y - 1) << 4 | px(img, x + 2, y - 1) << 5 | px(img, x + 1, y - 1) << 6 | px(img, x, y - 1) << 7
                        | px(img, x - 1, y - 1) << 8 | px(img, x - 2, y - 1) << 9 | px(img, x - 3, y - 1) << 10 | px(img, x + 2, y - 2) << 11
                        | px(img, x + 1, y - 2) << 12 | px(img, x, y - 2) << 13 | px(img, x - 1, y - 2) << 14 | px(img, x - 2, y - 2) << 15;
                    // The pixel itself is the decision: 1 for black, 0 for white.
                    encode(cx, img[y][x]);
                }
        }

        /**
         * Big-endian 32-bit write. ByteArrayOutputStream.write(int) keeps only the low 8 bits of
         * each shifted value.
         */
        static void int32(ByteArrayOutputStream o, int v) { o.write(v >>> 24); o.write(v >>> 16); o.write(v >>> 8); o.write(v); }

        /**
         * Segment header, then data: 4-byte number, type byte, a byte with the referred-to count
         * in its top three bits, one byte per referred segment, a page byte and the 4-byte data
         * length. Because of the single bytes, referred numbers and pages must fit in a byte.
         */
        static void segment(ByteArrayOutputStream o, int number, int type, int page, byte[] data, int... referred) {
            int32(o, number); o.write(type); o.write(referred.length << 5);
            for (int r : referred) o.write(r);
            o.write(page); int32(o, data.length); o.write(data, 0, data.length);
        }

        /**
         * Page-information data: width and height, then zeros for the two following 4-byte fields
         * and for three more bytes.
         */
        static byte[] pageInfo(int w, int h) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            int32(o, w); int32(o, h); int32(o, 0); int32(o, 0); o.write(0); o.write(0); o.write(0);
            return o.toByteArray();
        }

        /**
         * Region data for a generic region placed at x, y: width, height, x, y and a zero flag
         * byte, then the generic-region flags, the AT offsets and the arithmetic data.
         */
        static byte[] genericSegment(int[][] img, int x, int y) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            int32(o, img[0].length); int32(o, img.length); int32(o, x); int32(o, y); o.write(0);
            o.write(0); // arithmetic, template 0, no typical prediction
            // The (dx, dy) pairs (3,-1), (-3,-1), (2,-2) and (-2,-2) are the same nominal AT
            // positions that generic() builds into its context.
            o.write(new byte[] {3, -1, -3, -1, 2, -2, -2, -2}, 0, 8);
            byte[] d = genericRegion(img); o.write(d, 0, d.length);
            return o.toByteArray();
        }

        /** File header: id, flags (sequential; bit 1 = page count unknown), page count when known. */
        static void fileHeader(ByteArrayOutputStream o, boolean pageCountKnown, int pages) {
            // Eight-byte file id, then the flag byte; the 4-byte page count follows only when
            // pageCountKnown is true.
            o.write(new byte[] {(byte) 0x97, 'J', 'B', '2', 0x0D, 0x0A, 0x1A, 0x0A}, 0, 8);
            o.write(pageCountKnown ? 1 : 3);
            if (pageCountKnown) int32(o, pages);
        }
    }

    /**
     * Decodes the given zero-based page. It pins the decoder's return value at 77 and checks that
     * the page comes back 1 bit deep at w x h.
     */
    static Snowbnd load(byte[] data, int page, int w, int h) {
        Snowbnd s = new Snowbnd();
        // A fresh Snowbnd is used for each decode.
        assertEquals(77, s.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(data)), page));
        assertEquals(w, s.getWidth());
        assertEquals(h, s.getHeight());
        assertEquals(1, s.getBitsPerPixel());
        return s;
    }

    /** Row y of a 1-bit page as 0/1 per pixel, 1 = black (the page palette has 0 = black). */
    static int[] black(Snowbnd s, int y, int w) {
        // Row buffer sized from getDis_rast_size; IMGLOW_get_raster must report a positive result
        // for row y.
        byte[] buf = new byte[s.getDis_rast_size()];
        assertTrue(s.IMGLOW_get_raster(y, buf) > 0);
        int[] r = new int[w];
        for (int x = 0; x < w; x++)
            r[x] = (buf[x >> 3] >> (7 - (x & 7)) & 1) ^ 1;
        return r;
    }

    /**
     * Turns a digit string into pixels, e.g. "101" becomes {1, 0, 1}.
     */
    static int[] line(String s) {
        return s.chars().map(c -> c - '0').toArray();
    }

    @Test
    void arithmeticGenericRegionIsPlacedOnThePage() {
        // 16 x 5 pattern: every third diagonal is black, plus a solid block from column 10 on in
        // rows 2 to 4, so both sparse and dense contexts occur.
        int[][] img = new int[5][16];
        for (int y = 0; y < 5; y++)
            for (int x = 0; x < 16; x++)
                img[y][x] = (x + y) % 3 == 0 || (x >= 10 && y >= 2) ? 1 : 0;
        // A 20 x 6 page holding the 16 x 5 region at (2, 1); the segments are numbered 0 to 3 in
        // order.
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        Jb2Enc.fileHeader(o, true, 1);
        Jb2Enc.segment(o, 0, 48, 1, Jb2Enc.pageInfo(20, 6));
        Jb2Enc.segment(o, 1, 38, 1, Jb2Enc.genericSegment(img, 2, 1));
        Jb2Enc.segment(o, 2, 49, 1, new byte[0]);
        Jb2Enc.segment(o, 3, 51, 0, new byte[0]);
        Snowbnd s = load(o.toByteArray(), 0, 20, 6);
        // Row 0 lies above the region and must stay white.
        assertArrayEquals(new int[20], black(s, 0, 20));
        for (int y = 0; y < 5; y++) {
            int[] expected = new int[20];
            // Region row y appears on page row y + 1, shifted right by 2. For example, img[0][0] =
            // 1 becomes page pixel (2, 1).
            System.arraycopy(img[y], 0, expected, 2, 16);
            assertArrayEquals(expected, black(s, y + 1, 20), "row " + (y + 1));
        }
    }

    @Test
    void overlappingRegionsStayBlackAndAnUnknownPageCountIsNotSkipped() {
        // Two 8-wide black bars at x = 0 and x = 4 cover columns 0 to 11 and overlap on 4 to 7.
        int[][] bar = {{1, 1, 1, 1, 1, 1, 1, 1}};
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // The page count is unknown and no segment follows the fourth, yet page 0 must still be
        // found and decoded.
        Jb2Enc.fileHeader(o, false, 0);
        Jb2Enc.segment(o, 0, 48, 1, Jb2Enc.pageInfo(16, 2));
        Jb2Enc.segment(o, 1, 38, 1, Jb2Enc.genericSegment(bar, 0, 0));
        Jb2Enc.segment(o, 2, 38, 1, Jb2Enc.genericSegment(bar, 4, 0));
        Jb2Enc.segment(o, 3, 49, 1, new byte[0]);
        Snowbnd s = load(o.toByteArray(), 0, 16, 2);
        // The overlap stays black, and columns 12 to 15 were never painted.
        assertArrayEquals(line("1111111111110000"), black(s, 0, 16));
        assertArrayEquals(new int[16], black(s, 1, 16));
    }

    @Test
    void theAskedPageIsDecoded() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // Two pages: page 1 is 8 x 1 and solid black; page 2 is 16 x 3 with an alternating 8-pixel
        // row at (8, 2).
        Jb2Enc.fileHeader(o, true, 2);
        Jb2Enc.segment(o, 0, 48, 1, Jb2Enc.pageInfo(8, 1));
        Jb2Enc.segment(o, 1, 38, 1, Jb2Enc.genericSegment(new int[][] {line("11111111")}, 0, 0));
        Jb2Enc.segment(o, 2, 49, 1, new byte[0]);
        Jb2Enc.segment(o, 3, 48, 2, Jb2Enc.pageInfo(16, 3));
        Jb2Enc.segment(o, 4, 38, 2, Jb2Enc.genericSegment(new int[][] {line("10101010")}, 8, 2));
        Jb2Enc.segment(o, 5, 49, 2, new byte[0]);
        // The page argument is zero-based, so 1 selects the second page in the file.
        Snowbnd s = load(o.toByteArray(), 1, 16, 3);
        assertArrayEquals(new int[16], black(s, 0, 16));
        // The region's 8 pixels land on columns 8 to 15 of row 2; rows 0 and 1 stay white.
        assertArrayEquals(line("0000000010101010"), black(s, 2, 16));
        // The first page, decoded from the same bytes, comes back on its own at 8 x 1.
        s = load(o.toByteArray(), 0, 8, 1);
        assertArrayEquals(line("11111111"), black(s, 0, 8));
    }

    @Test
    void pagesAreCountedAndAPagePastTheLastGivesMinus11() {
        // Both header forms are checked: with the page count written and with it left unknown.
        for (boolean countInHeader : new boolean[] {true, false}) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            Jb2Enc.fileHeader(o, countInHeader, 2);
            Jb2Enc.segment(o, 0, 48, 1, Jb2Enc.pageInfo(8, 1));
            Jb2Enc.segment(o, 1, 49, 1, new byte[0]);
            Jb2Enc.segment(o, 2, 48, 2, Jb2Enc.pageInfo(16, 3));
            Jb2Enc.segment(o, 3, 49, 2, new byte[0]);
            byte[] data = o.toByteArray();
            // Two pages are counted by walking their segments, including when the header gives no
            // count.
            assertEquals(2, new Snowbnd().IMGLOW_get_pages(new DataInputStream(new ByteArrayInputStream(data))));
            // Index 2 would be a third page, one past the last, which the decoder answers with
            // -11.
            assertEquals(-11, new Snowbnd().IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(data)), 2));
        }
    }

    @Test
    void truncatedFileGivesAnErrorCode() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        Jb2Enc.fileHeader(o, true, 1);
        Jb2Enc.segment(o, 0, 48, 1, Jb2Enc.pageInfo(20, 6));
        // The first 20 bytes are the 13-byte header and page count plus 7 of the page-information
        // segment's 11-byte header, so the file ends inside a segment header.
        byte[] cut = Arrays.copyOf(o.toByteArray(), 20);
        assertTrue(new Snowbnd().IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(cut)), 0) < 0);
    }

    @Test
    void textRegionPlacesSymbolsOfAnArithmeticSymbolDictionary() {
        // Symbol A is 3 wide and B is 2 wide, both 4 high, matching the widths and height coded
        // below.
        int[][] a = {line("111"), line("101"), line("111"), line("100")};
        int[][] b = {line("10"), line("11"), line("01"), line("11")};
        // symbol dictionary: one height class of 4, widths 3 and 2, both exported
        Jb2Enc e = new Jb2Enc();
        // Height-class delta 4 opens the single height class. The same encoder then codes both
        // bitmaps with generic(), so the generic contexts carry over from A to B.
        e.integer("IADH", 4);
        e.integer("IADW", 3);
        e.generic(a);
        // A width delta of -1 turns 3 into 2 for symbol B.
        e.integer("IADW", -1);
        e.generic(b);
        // OOB ends the height class.
        e.integer("IADW", null);
        // Export run lengths: first 0 symbols are skipped, then 2 are exported.
        e.integer("IAEX", 0);
        e.integer("IAEX", 2);
        ByteArrayOutputStream dict = new ByteArrayOutputStream();
        // Two zero flag bytes, then the nominal AT offsets as in genericSegment.
        dict.write(0);
        dict.write(0);
        dict.write(new byte[] {3, -1, -3, -1, 2, -2, -2, -2}, 0, 8);
        // Both symbol counts are 2, so they can be written in either order.
        Jb2Enc.int32(dict, 2);
        Jb2Enc.int32(dict, 2);
        byte[] d = e.flush();
        dict.write(d, 0, d.length);
        // text region: top-left reference corner, one strip; A at s=1, B after a gap of 0, A after a gap of 1
        e = new Jb2Enc();
        // The first IADT value 0 gives the starting strip position, and the delta 2 moves the
        // strip to row 2, where the expected rows begin.
        e.integer("IADT", 0);
        e.integer("IADT", 2);
        // First symbol at s = 1, where column 1 of the expected rows turns black.
        e.integer("IAFS", 1);
        // Two symbols in the dictionary need one ID bit; ID 0 is A.
        e.symbolId(0, 1);
        // The cursor sits on the last column of the previous symbol, so an IADS value is one more
        // than the gap. A ends on column 3, and 1 puts B on column 4.
        e.integer("IADS", 1);
        e.symbolId(1, 1);
        // B ends on column 5, and 2 starts the next A at column 7, leaving column 6 white.
        e.integer("IADS", 2);
        e.symbolId(0, 1);
        // OOB ends the strip after three symbols.
        e.integer("IADS", null);
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        Jb2Enc.int32(text, 16);
        Jb2Enc.int32(text, 8);
        Jb2Enc.int32(text, 0);
        Jb2Enc.int32(text, 0);
        text.write(0);
        text.write(0);
        text.write(0x10);
        // Three symbol instances, the number coded above.
        Jb2Enc.int32(text, 3);
        d = e.flush();
        text.write(d, 0, d.length);

        ByteArrayOutputStream o = new ByteArrayOutputStream();
        Jb2Enc.fileHeader(o, true, 1);
        Jb2Enc.segment(o, 0, 48, 1, Jb2Enc.pageInfo(16, 8));
        Jb2Enc.segment(o, 1, 0, 1, dict.toByteArray());
        // The text region refers to segment 1, the dictionary it takes its symbols from.
        Jb2Enc.segment(o, 2, 6, 1, text.toByteArray(), 1);
        Jb2Enc.segment(o, 3, 49, 1, new byte[0]);
        Snowbnd s = load(o.toByteArray(), 0, 16, 8);
        assertArrayEquals(new int[16], black(s, 1, 16));
        // A's first row on columns 1 to 3, B's "10" on 4 and 5, then A again on 7 to 9.
        assertArrayEquals(line("0111100111000000"), black(s, 2, 16));
        assertArrayEquals(line("0101110101000000"), black(s, 3, 16));
        assertArrayEquals(line("0111010111000000"), black(s, 4, 16));
        assertArrayEquals(line("0100110100000000"), black(s, 5, 16));
        assertArrayEquals(new int[16], black(s, 6, 16));
    }

    @Test
    void refinementRegionIsNotReadAsATextRegion() {
        // An 8 x 2 bar whose rows are each other's mirror, so every refinement context below
        // occurs.
        int[][] bar = {line("11110000"), line("00001111")};
        // immediate refinement of the bar (template 1, no typical prediction) that leaves it as it is
        Jb2Enc e = new Jb2Enc();
        // Refinement context built by hand. Bits 0 to 3 are already-refined neighbours (above and
        // left); bits 4 to 9 are reference pixels around (x, y), including the row below, which
        // reads 0 on the last row. The bar serves as both bitmaps because the refinement leaves it
        // unchanged.
        for (int y = 0; y < 2; y++)
            for (int x = 0; x < 8; x++)
                e.encode(Jb2Enc.px(bar, x - 1, y - 1) | Jb2Enc.px(bar, x, y - 1) << 1 | Jb2Enc.px(bar, x + 1, y - 1) << 2
                    | Jb2Enc.px(bar, x - 1, y) << 3 | Jb2Enc.px(bar, x, y - 1) << 4 | Jb2Enc.px(bar, x - 1, y) << 5
                    | bar[y][x] << 6 | Jb2Enc.px(bar, x + 1, y) << 7 | (y < 1 ? bar[y + 1][x] : 0) << 8
                    | (y < 1 ? Jb2Enc.px(bar, x + 1, y + 1) : 0) << 9, bar[y][x]);
        ByteArrayOutputStream refine = new ByteArrayOutputStream();
        Jb2Enc.int32(refine, 8);
        Jb2Enc.int32(refine, 2);
        Jb2Enc.int32(refine, 0);
        Jb2Enc.int32(refine, 0);
        refine.write(0);
        // Second flag byte 1: template 1, as the comment above says.
        refine.write(1);
        byte[] d = e.flush();
        refine.write(d, 0, d.length);

        ByteArrayOutputStream o = new ByteArrayOutputStream();
        Jb2Enc.fileHeader(o, true, 1);
        Jb2Enc.segment(o, 0, 48, 1, Jb2Enc.pageInfo(16, 3));
        Jb2Enc.segment(o, 1, 38, 1, Jb2Enc.genericSegment(bar, 0, 0));
        // The refinement segment refers to no segment; the generic region after it must still be
        // decoded.
        Jb2Enc.segment(o, 2, 42, 1, refine.toByteArray());
        // A region at (8, 2) after the refinement, which is only decoded right if the refinement
        // data is skipped by its own length.
        Jb2Enc.segment(o, 3, 38, 1, Jb2Enc.genericSegment(new int[][] {line("11001100")}, 8, 2));
        Jb2Enc.segment(o, 4, 49, 1, new byte[0]);
        Snowbnd s = load(o.toByteArray(), 0, 16, 3);
        // The first two rows show the bar unchanged, and row 2 shows the region decoded after it.
        assertArrayEquals(line("1111000000000000"), black(s, 0, 16));
        assertArrayEquals(line("0000111100000000"), black(s, 1, 16));
        assertArrayEquals(line("0000000011001100"), black(s, 2, 16));
    }
}
