/*
 * Decodes one page at a given file offset into the decoder passed in, choosing by a 2-byte type
 * read after a 4-byte field. A type 2 page is text: its layout fields and font name become page
 * size, margins and spacing. These are handed to the decoder's ASCII attributes, and
 * ascii.openAscii renders the page at the static dpi. Any other type is read as a bilevel image
 * header that sets a 1-bit DIB header, and only type 1 pages are then decoded as CCITT G3 or G4
 * strips. set_page_size stores a size that the text branch uses in place of its computed one.
 */
package com.quanelix.rastermaster;

import Snow.Defines;
import Snow.Dib;
import Snow.Dib_Head;
import Snow.Rgbquad;
import Snow.SnbdFileio;
import Snow.Snowbnd;

/**
 * Reads IMNET files.
 */
public final class imnet {
    static int dpi = 200; // The resolution used for text pages
    /**
     * Read only by the text-page branch of open_imt, and only when both are non-zero.
     */
    static int pageWidth = 0;      // The width the user wants this page to be
    static int pageHeight = 0;     // The height the user wants this page to be


    private imnet() {

    }

    /**
     * Sets the page size used for text pages.
     *
     * @param xSize  page width
     * @param ySize  page height
     * @param unused not used
     * @return 0
     */
    public static final int set_page_size(int xSize, int ySize, int unused) {
        // No checks are made; a zero in either value turns the override off in open_imt.
        pageHeight = ySize;
        pageWidth = xSize;
        return 0;
    }

    /**
     * Reads an IMNET file starting at the given offset.
     * Text pages (type 2) are rendered through the ASCII reader,
     * image pages (type 1) are decoded as CCITT G3 or G4.
     *
     * @param fileStart offset of the file data
     * @param indexInfo the decoder that receives the image
     * @param fio       the file to read
     * @return a negative error code, or the reader's result
     * when no error occurs.
     */
    public static final int open_imt(int fileStart, Snowbnd indexInfo, SnbdFileio fio) {
        int rows;
        int columns;
        int Top;
        int Bottom;
        int Left = 0;
        int Right = 0;
        byte sbit_order;    // For image pages these hold the
        byte comp_type;     // compression information.
        short hor_res;
        byte fill_order;
        int orig_width;
        int orig_height;

        fio.seek(fileStart, 0);

        // Each multi-byte header field goes through img_byteswap after it is read; single bytes
        // need no swap.
        int magic = SnbdUtil.img_byteswap(fio.readInt());
        short type = SnbdUtil.img_byteswap(fio.readShort());
        short Rshift;
        short Cshift;
        byte size[];
        short flush_bottom_left;
        double fixed_line_spacing;
        double fixed_character_spacing;
        short line_spacing;
        String FontName;
        short orientation;


        if (type == 2) {

            size = new byte[13];


            // Text header: seven swapped shorts, then a 10-byte font name, then 48 bytes skipped.
            columns = SnbdUtil.img_byteswap(fio.readShort());
            rows = SnbdUtil.img_byteswap(fio.readShort());
            line_spacing = SnbdUtil.img_byteswap(fio.readShort());
            flush_bottom_left = SnbdUtil.img_byteswap(fio.readShort());
            Top = SnbdUtil.img_byteswap(fio.readShort());
            Bottom = SnbdUtil.img_byteswap(fio.readShort());
            orientation = SnbdUtil.img_byteswap(fio.readShort());
            byte x = 0x00;
            // Only 10 bytes are read; the name ends at the first zero byte among them.
            fio.readFully(size, 0, 10);
            size[10] = x;
            fio.seek(48, 1);
            orig_height = 0;
            orig_width = 0;

            int nameLen = 0;
            while (nameLen < 10 && size[nameLen] != 0)
                nameLen++;
            FontName = new String(size, 0, nameLen);
            // Defaults for unlisted fonts; the final else only resets res_width, so res_height
            // stays 120.
            int res_width = 200;
            int res_height = 120;

            // Names compare exactly and case-sensitively; for example, GPR90.200 gives 100 by 60.
            if (FontName.compareTo("GPR180.200") == 0) {
                res_width = 133;
                res_height = 80;
            } else if (FontName.compareTo("GPFONT.200") == 0) {
                res_width = 133;
                res_height = 80;
            } else if (FontName.compareTo("GPR90.200") == 0) {
                res_width = 100;
                res_height = 60;
            } else if (FontName.compareTo("GPR90.300") == 0) {
                res_width = 100;
                res_height = 60;
            } else if (FontName.compareTo("GPR090.300") == 0) {
                res_width = 100;
                res_height = 60;
            } else if (FontName.compareTo("GPR270.200") == 0) {
                res_width = 100;
                res_height = 60;
            } else if (FontName.compareTo("GPR270.300") == 0) {
                res_width = 100;
                res_height = 60;
            } else if (FontName.compareTo("GPR180.300") == 0) {
                res_width = 200;
                res_height = 120;
            } else if (FontName.compareTo("GPFONT.300") == 0) {
                res_width = 200;
                res_height = 120;
            } else
                res_width = 200;

            // check the orientation to rotate the page.
            if ((orientation == 90) || (orientation == 270)) {
                // Landscape uses 11000 by 8500, with margins taken from the opposite edges. With
                // Bottom 1200, Left = (13200 - 1200) / 1.2 = 10000, and Top 600 gives Right = 500.
                orig_width = 11 * 1000;
                orig_height = (int) (8.5 * 1000);

                if (Bottom != 0) {
                    Left = (int) ((13200 - Bottom) / 1.2);
                }

                if (Top != 0) {
                    Right = (int) (Top / 1.2);
                }
            } else {
                // A value above 1 sizes the page from the character grid. res_height 120, spacing
                // 24 and 80 columns give (144 × 80 / 1.2) + 500 = 10100 wide. res_width 200,
                // line_spacing 40 and 66 rows give (240 × 66 / 1.2) + 1000 = 14200 tall.
                if (flush_bottom_left > 1) {
                    orig_width = (((int) ((res_height + flush_bottom_left) * columns / 1.2)) + 500);
                    orig_height = (((int) ((res_width + line_spacing) * rows / 1.2)) + 1000);
                } else {
                    orig_width = (int) (8.5 * 1000);
                    orig_height = 11 * 1000;
                }

                if (Top != 0) {
                    Left = (int) (Top / 1.2);
                }

                if (Bottom != 0) {
                    Right = (int) (Bottom / 1.2);
                }
            }

            Cshift = 0;
            Rshift = 1000;
            // Divided by 1.2, then rounded by adding .5 before truncating: 60 becomes 50.5, stored
            // as 50. A zero spacing becomes 5000.
            if (line_spacing != 0) {
                fixed_line_spacing = line_spacing;
                fixed_line_spacing = (fixed_line_spacing / 1.2) + .5;
                line_spacing = (short) (fixed_line_spacing);
            } else {
                line_spacing = 5000;
            }
            if (flush_bottom_left != 0) {
                fixed_character_spacing = (double) flush_bottom_left / 1.2;
            } else {
                fixed_character_spacing = 0.0;
            }

            // Integer division: res_width 200 at dpi 200 gives 40000 / 1200 = 33.
            int scaled_res_width = (res_width * dpi) / 1200;

            // if either value is zero....use the defaults
            if ((pageWidth != 0) && (pageHeight != 0)) {
                // Replaces only the size, not the margins: 1700 by 2200 at dpi 200 gives 8500 by
                // 11000.
                orig_width = (pageWidth * 1000) / dpi;
                orig_height = (pageHeight * 1000) / dpi;
            }

            indexInfo.IMGLOW_set_ascii_attributes(dpi, dpi, Left,
                    Rshift, Right, (int) Cshift, 8,
                    orig_width, orig_height, scaled_res_width, 80,
                    rows, true, false, "Courier", line_spacing,
                    fixed_character_spacing);

            // Renders the text with the attributes just set. The display DIB's resolution is then
            // set to dpi on both axes, and the reader's result is returned.
            int rtn = ascii.openAscii(75, indexInfo, fio);
            indexInfo.dis_dib.header.biXPelsPerMeter = dpi;
            indexInfo.dis_dib.header.biYPelsPerMeter = dpi;

            return rtn;


        } else {
            // Image header: compression byte, bit-order byte, height then width as ints, a short
            // resolution, a fill-order byte and three ignored bytes.
            comp_type = fio.readByte();
            sbit_order = fio.readByte();
            orig_height = fio.readInt();
            orig_width = fio.readInt();
            hor_res = fio.readShort();
            fill_order = fio.readByte();
            fio.readByte();
            fio.readByte();
            fio.readByte();

            orig_height = SnbdUtil.img_byteswap(orig_height);
            orig_width = SnbdUtil.img_byteswap(orig_width);
            hor_res = SnbdUtil.img_byteswap(hor_res);

            // A read past the end leaves the status at -1, reported as -12 before any field is
            // used.
            if (fio.getStat() == -1)
                return -12;

            // Width is a byte count that becomes pixels when multiplied by 8 (216 bytes give 1728
            // pixels), so it is bounded to keep that product in range. The padded row size times
            // the height must also fit in an int.
            if (orig_width <= 0 || orig_height <= 0 || orig_width > Integer.MAX_VALUE / 8)
                return -12;
            if ((long) SnbdUtil.size_for_long(orig_width * 8, 1) * orig_height > Integer.MAX_VALUE)
                return -12;

            // These locals hide the static page size fields, which this branch leaves unchanged.
            int pageWidth = (orig_width * 8) * 1;
            int pageHeight = orig_height * 1;
            orig_width = orig_width * 8;

            // Header of the 1-bit output image
            Dib dib = new Dib();
            dib.header = new Dib_Head();
            dib.pRgb = new Rgbquad[2];
            dib.pRgb[0] = new Rgbquad();
            dib.pRgb[1] = new Rgbquad();

            orig_width = pageWidth;
            orig_height = pageHeight;
            dib.header.biSize = 40;
            dib.header.biWidth = orig_width;
            dib.header.biHeight = orig_height;
            dib.header.biPlanes = 1;
            dib.header.biBitCount = 1;
            dib.header.biCompression = 0;
            dib.header.biXPelsPerMeter = hor_res;
            dib.header.biYPelsPerMeter = hor_res;
            dib.header.biClrUsed = 0;
            dib.header.biClrImportant = 0;
            // Row stride from size_for_long times height, for one bit per pixel.
            dib.header.biSizeImage =
                    SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount) * dib.header.biHeight;
            SnbdUtil.create_dib_palette(dib, "tiff");
            int rv = indexInfo.set_header(dib);
            // A negative code from set_header is returned before any image data is read.
            if (rv < 0)
                return rv;


            TIFFSTRUCT tif_vars = new TIFFSTRUCT();


            tif_vars.setImage_width(orig_width);
            tif_vars.setImage_length(orig_height);
            tif_vars.setPhotometric_interpretation(1);
            tif_vars.setTiled_image(0);

            // The stored flag is inverted: 1 maps to TIFF fill order 2, and anything else maps to
            // 1.
            if (fill_order == 1)
                tif_vars.setFill_order(2);
            else
                tif_vars.setFill_order(1);

            //set an inbuff buffer to decompress the group file with

            byte inbuff[] = new byte[Defines.IBUFFSZ + 100];

            rv = 0;
            // Decodes all rows as one strip, using G4 for comp_type 3 and G3 for comp_type 1;
            // other compression bytes give -7. Any type other than 1 or 2 returns 0 after only the
            // header has been set.
            if (type == 1) {
                if (comp_type == 3) {
                    tif_vars.setCompression(4);
                    rv = ccitt.decode_g4_huff_strip(inbuff, orig_height, 0, tif_vars, fio, indexInfo);
                } else if (comp_type == 1) {
                    tif_vars.setCompression(2);
                    rv = ccitt.decode_g3_huff_strip(inbuff, orig_height, 0, tif_vars, fio, indexInfo);
                } else {
                    rv = -7;
                }
            }
            return rv;
        }

    }
}
