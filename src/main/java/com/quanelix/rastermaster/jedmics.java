/*
 * Reads a tiled 1-bit raster and decodes it into the Snowbnd target. open_jed takes the image size
 * and a resolution code from a header located relative to the current stream position. It then
 * reads a table of four-byte tile entries at absolute offset 128 and sets a 1-bit DIB header on
 * the target. Next it seeks to each 512 by 512 tile in turn and hands it to the G4 decoder through
 * one shared TIFFSTRUCT whose tileIndex advances per tile. It returns 0 on success, -3 for a
 * non-positive size, or the first negative code from set_header or the decoder.
 */
package com.quanelix.rastermaster;

import Snow.Defines;
import Snow.Dib;
import Snow.Dib_Head;
import Snow.Rgbquad;
import Snow.SnbdFileio;
import Snow.Snowbnd;

public final class jedmics {
    public static final int open_jed(int filesize, Snowbnd data, SnbdFileio in)  {
        int tiffindex = 0;
        int tileh = 512;
        int tilew = 512;
        
        // seek(0, 1) moves by zero from the current position, so pos is where the header starts;
        // the size and resolution fields are read at offsets from it.
        int pos = in.seek(0, 1);
        in.seek(pos + 4, 0);
        short i1 = in.readShort();
        // Stored fields are byte-swapped on read. The second value counts bytes per row, so
        // multiplying by 8 gives pixels; the short cast can wrap to a negative value for very wide
        // images, which the check below rejects.
        short length = SnbdUtil.img_byteswap(i1);
        i1 = in.readShort();
        short width = SnbdUtil.img_byteswap(i1);
        width = (short) (width * 8);
        if (width <= 0 || length <= 0) {
            return -3;
        }
        // Tile count is tiles per row times tiles per column, each rounded up; for example, 1700
        // by 2200 pixels gives 4 * 5 = 20 tiles.
        tiffindex = ((width + (tilew - 1)) / tilew) * ((length + (tileh - 1)) / tileh);
        in.seek(pos + 38, 0);
        i1 = in.readShort();
        i1 = SnbdUtil.img_byteswap(i1);
        // Known resolution codes map to dots per inch and 0 defaults to 200; any other value
        // passes through unchanged into both resolution fields.
        if (i1 == 0) {
           i1 = 200;
        } else if (i1 == (short)0x6400) {
            i1 = 100;
        } else if (i1 == (short)0xC800) {
            i1 = 200;
        } else if (i1 == (short)0xF000) {
            i1 = 240;
        } else if (i1 == (short)0x2c01) {
            i1 = 300;
        } else if (i1 == (short)0x9001) {
            i1 = 400;
        } else if (i1 == (short)0x5802) {
            i1 = 600;
        } else if (i1 == (short)0xb004) {
            i1 = 1200;
        }
        FileHeader first = null;
        FileHeader otherheaders[] = null;
        FileHeader[] tiffindex_head = new FileHeader[tiffindex + 5];
        in.seek(128, 0);
        // Each index entry is four bytes: a lead byte naming the tile, a flags byte and the tile's
        // compressed length.
        for (int counter = 0; counter < tiffindex; ++counter) {
            tiffindex_head[counter] = new FileHeader();
            tiffindex_head[counter].lead = in.readByte();
            tiffindex_head[counter].flags = in.readByte();
            tiffindex_head[counter].length = in.readShort();
            
        }
        first = null;
        otherheaders = tiffindex_head;

        for (int counter = 0; counter < tiffindex; ++counter) {
            first = tiffindex_head[counter];
            first.length = SnbdUtil.img_byteswap(first.length);
        }
        Dib tiff_im = new Dib();
        tiff_im.header = new Dib_Head();
        tiff_im.pRgb = new Rgbquad[2];
        tiff_im.pRgb[0] = new Rgbquad();
        tiff_im.pRgb[1] = new Rgbquad();
         tiff_im.header.biSize = 40; /* DIB header size */
         tiff_im.header.biWidth = width; /* Width and height of image */
         tiff_im.header.biHeight = length;
         tiff_im.header.biPlanes = 1;
         tiff_im.header.biBitCount = (short) 1;
         tiff_im.header.biCompression = 0;/* compression type */
         tiff_im.header.biXPelsPerMeter = i1;/* used to hold x resolution */
         tiff_im.header.biYPelsPerMeter = i1;/* used to hold y resolution */
         tiff_im.header.biClrUsed = 0;
         tiff_im.header.biClrImportant = 0;
         tiff_im.header.biSizeImage = SnbdUtil.size_for_long(tiff_im.header.biWidth, tiff_im.header.biBitCount)* tiff_im.header.biHeight;
        SnbdUtil.create_dib_palette(tiff_im, "tiff");

        int err=data.set_header(tiff_im);
        if (err < 0) 
            return err;
         

        byte[] tiffInDataBuffer = new byte[Defines.IBUFFSZ + 100];
        TIFFSTRUCT tiffstruct = new TIFFSTRUCT();
        // The decoder is set up as a single column of tiles, 512 wide and tiffindex * 512 long,
        // while tilesPerRow records the real number of tile columns.
        tiffstruct.tilesPerRow = (width + tilew - 1) / tilew;
        tiffstruct.setImage_width(tilew);
        tiffstruct.setImage_length(tiffindex * tileh);
        tiffstruct.setFill_order((short) 1);
        tiffstruct.setCompression((short) 4); // Always G4 (MMR) Compression
        tiffstruct.setPhotometric_interpretation((short) 1);
        tiffstruct.setTiled_image((short) 1);
        tiffstruct.tileWidth = tilew;
        tiffstruct.tileHeight = tileh;
        tiffstruct.tileIndex = 0;
         for (int counter = 0; counter < tiffindex; counter++) {
            // Tile data follows the index in index order. The offset for a tile is the sum of the
            // lengths of all entries before the one whose lead equals counter; for example, with
            // leads 0, 2, 1, tile 2 starts right after entry 0's data.
            int offset = 128 + tiffindex * 4, k;
            for (k = 0; k < tiffindex && (otherheaders[k].lead & 0xFF) != counter; k++)
                offset += otherheaders[k].length & 0xFFFF;
            // If no entry names this tile, entry position is taken as the tile number, and the
            // first counter lengths are summed instead.
            if (k >= tiffindex) {
                offset = 128 + tiffindex * 4;
                for (k = 0; k < counter; k++) offset += otherheaders[k].length & 0xFFFF;
            }
            in.seek(offset, 0);
            // Any negative decoder result ends the load and is returned as is.
            err = ccitt.decode_g4_huff_strip(tiffInDataBuffer, tileh, counter * tilew, tiffstruct, in, data);

            if (err < 0) {
                return err;
            }

           tiffstruct.tileIndex += 1;


        }
         tiffInDataBuffer = null;

        otherheaders = null;
        tiffstruct = null;
        return 0;


    }





}// end of class
