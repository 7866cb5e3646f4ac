package com.quanelix.rastermaster;

import Snow.Defines;
import Snow.Dib;
import Snow.Dib_Head;
import Snow.Rgbquad;
import Snow.SnbdFileio;
import Snow.Snowbnd;

/*
  gif.java

    This file contains routines to handle GIF decoding.
*/

public final class gif
{
    // Exit status codes
    static final int NOERROR = 0;  		// Successful completion
    static final int CORRUPT = -3;		// Corrupt file
    static final int FILESTAT = -11;		// Bad offset or error while skipping images
    static final int NOGIF = -12; 		// No image descriptor could be read

    public static final int open_gif(int offset, Snowbnd pStore, SnbdFileio pFile)
    {
        /* Set when the data stream starts with an extension block (gif 89a). */
        int gif_89a = 0;

        int pagecount = 0;  /* Number of images to skip before the one decoded */

        /*************************************************************************/

        byte[] header =  new byte[6];  /*  Used to get the file header */

        byte[] color_table;   /* Used to read in the color table */

        byte global_color_table_flag;

        byte ch;

        Dib dib;
        int status;

        int i;

        ScanlineBuffer header_buf = new ScanlineBuffer();
        ImageInfo image = new ImageInfo();
        RectBounds localrect = new RectBounds();

        /*************************************************************************/

        /*
           We do not support files beyond 2gb.
        */
        if ( (offset & 0x80000000) != 0)
        {
            // An offset with the top bit set is negative as an int and is refused.
            return(FILESTAT);
        }

        /* Go to the given offset and get the file header */
        pFile.seek(offset, 0);

        header_buf.signature = header;
        pFile.readFully(header_buf.signature, 0, 6);

        if ( pFile.getStat() < 0 )
        {
            return(CORRUPT);
        }

        header_buf.screenWidth = pFile.readShort();
        header_buf.screenHeight = pFile.readShort();
        header_buf.flags = pFile.readByte();
        header_buf.background = pFile.readByte();
        header_buf.aspectRatio = pFile.readByte();

        // GIF stores these fields little-endian, so they are swapped after reading.
        header_buf.screenWidth = SnbdUtil.img_byteswap(header_buf.screenWidth);
        header_buf.screenHeight = SnbdUtil.img_byteswap(header_buf.screenHeight);

        /* Store the header data */
        global_color_table_flag = header_buf.flags;

		/* Go ahead and initialize the image color table with a gray ramp */
        color_table = new byte[768];

        // Entry n is (n, n, n). ch wraps from 127 to -128, but the stored bytes still run 0 to
        // 255.
        ch = 0;
        for ( i = 0; i < 768;)
        {
            color_table[i++] = ch;
            color_table[i++] = ch;
            color_table[i++] = ch; /* red, green, blue */
            ch++;
        }

        /* If the color table flag is set, then a global color table exists */
        if ( (global_color_table_flag & 0x80) != 0)
        {
            // Packed bits N mean 2^(N+1) entries, e.g. 7 gives 256 entries, all 768 bytes of the
            // table.
            status = read_color_table( global_color_table_flag & 7, color_table, pFile);
        }

        /* Check for a start of an extension block (gif 89a) */
        ch = pFile.readByte();
        // '!' introduces an extension block and ',' an image descriptor.
        if ( ch == '!')
        {
            gif_89a = 1;
        }

        /* Initialize the graphic control extension info */
        image.flags = 0;
        image.transparentIndex = 0;

        /* If a gif 89a file loop through all the extension blocks */
        if ( gif_89a != 0	 )
        {
            /* For each extension block currently in this initial gif stream,
               only the graphic control extension is read */
            while ( ch == '!' )
            {
                /* Get the extension block label */
                ch = pFile.readByte();
                if ( ch == (byte)0xf9 )
                {
                    image.blockSize = pFile.readByte();  	// Block size
                    image.flags = pFile.readByte();  	// Packed fields
                    image.delay = pFile.readShort(); 	// Delay time
                    image.transparentIndex = pFile.readByte();   // Transparent idx
                }

                /* Skip over the data sub-blocks of this extension block */
                do
                {
                    // For a graphic control extension the fields are already read, so this first
                    // byte is the block terminator and the loop ends at once. For other labels it
                    // is the first sub-block size.
                    ch = pFile.readByte() ;
                    // Seek mode 1 moves relative to the current position, past the sub-block data.
                    pFile.seek(0xff&ch, 1);
                }
                while ( ch != 0 && pFile.getStat() >= 0 );

                if ( pFile.getStat() < 0 )
                {
                    return(CORRUPT);
                }
                /* Get the next extension block */
                ch = pFile.readByte();

            } /* End while (an extension block is found) */
        }
        else if (ch != ',')
        {
            /* Try to set the file pointer right for broken gif files.  This loop merely
               continues to read the gif data block until an image comma is found */
            while ( ch != ',' && pFile.getStat() >= 0 )
            {
                ch = pFile.readByte();
            }

            if ( pFile.getStat() < 0 )
            {
                return(CORRUPT);
            }
        }

		/* Skip over the images preceding the requested one */
        for ( i = pagecount; i  != 0;i-- )
        {
            localrect.left = pFile.readShort();
            localrect.top = pFile.readShort();
            localrect.width = pFile.readShort();
            localrect.height = pFile.readShort();
            localrect.flags = (short) (pFile.readByte() & 0xff);

            if ( pFile.getStat() < 0 )
            {
                return(FILESTAT);
            }

            /* Skip over the local color table */
            if ( (localrect.flags & 0x80) != 0 )
            {
                // The local table has 2^(N+1) three-byte entries, which are skipped unread.
                pFile.seek( (1 << ( (localrect.flags & 7)+1)) * 3, 1);
            }

            /* Skip the data stream */
            pFile.readByte();			/* Ignore LZW Minimum Code size */

            // The image data ends at the first zero-length sub-block.
            ch = pFile.readByte();
            while ( ch != 0 )
            {
                pFile.seek( 0xff&ch, 1);   /* Skip data sub block */
                ch = pFile.readByte(); /* Get next sub block size */

                if ( pFile.getStat() < 0 )
                {
                    return(CORRUPT);
                }
            }

            /* Find the next image by finding the next image comma */
            ch = pFile.readByte();

            /* Get any extension blocks (gif 89a) */
            if ( ch == '!' )
            {
                while ( ch == '!' )
                {
                    /* If a graphic control extension then get the image information */
                    if ( pFile.readByte() == (byte)0xf9 )
                    {
                        image.blockSize = pFile.readByte();	/* Block size */
                        image.flags = pFile.readByte(); /* Packed fields */
                        image.delay = pFile.readShort();
                        image.transparentIndex = pFile.readByte();
                    }

                    /* Skip over the data sub-blocks of this extension block */
                    do
                    {
                        ch = pFile.readByte();
                        pFile.seek(0xff&ch, 1); /* Skip data sub block */
                    }
                    while ( ch != 0 && pFile.getStat() >= 0);

                    if ( pFile.getStat() < 0 )
                    {
                        return(FILESTAT);
                    }

                    /* Get the next extension block */
                    ch = pFile.readByte() ;

                } /* End while (this was an extension block) */
            }

        } /* End for (each skipped image) */

        /*
           Read in the local image screen.
        */

        localrect.left = pFile.readShort();
        localrect.top = pFile.readShort();
        localrect.width = pFile.readShort();
        localrect.height = pFile.readShort();
        localrect.flags = (short) (pFile.readByte() & 0xff);
        if ( pFile.getStat() < 0 )
        {
            // If the first image's descriptor cannot be read there is no image; failing while
            // skipping images is a position error.
            return(pagecount != 0 ? FILESTAT : NOGIF);
        }

        /* Do byte swapping here. */

        localrect.left = (short) SnbdUtil.img_byteswap(localrect.left);
        localrect.top = (short) SnbdUtil.img_byteswap(localrect.top);
        localrect.width = (short) SnbdUtil.img_byteswap(localrect.width);
        localrect.height = (short) SnbdUtil.img_byteswap(localrect.height);

        dib = new Dib();

        dib.header = new Dib_Head();
        if ( (image.flags & 1) != 0 )
        {
            // Bit 1 of the graphic control packed field is the transparency flag. The index is
            // stored with bit 0x1000 as a marker, e.g. index 5 gives 0x1005.
            dib.header.biClrUsed = (image.transparentIndex&0xff) | 0x1000; /* Mark the transparent color index */
        }
        else
        {
            dib.header.biClrUsed = 0;
        }

        /* If the local color table flag is set, previous global color table is ignored */
        if ( (localrect.flags & 0x80) != 0 )
        {
            status = read_color_table( localrect.flags & 7, color_table, pFile);
        }

        /* Read the first byte that is the LZW minimum code size */
        status = pFile.readByte();
        // The minimum code size goes in the high byte next to the packed fields, e.g. size 8 with
        // flags 0x87 gives 0x0887.
        localrect.flags |= (short)(status & 0xff) << 8;

        setHeaderFields(localrect,dib);

        // The palette has 256 entries at 8 bits and 16 at 4 bits, both within the 768-byte table.
        i = 1 << dib.header.biBitCount;
        dib.pRgb = new Rgbquad[i];
        for(int n=0; n<i; n++){
            dib.pRgb[n] = new Rgbquad();
        }
        int x=0;
        for ( int f = 0; f != i; f++ )
        {
            dib.pRgb[f].rgbRed = color_table[x++];
            dib.pRgb[f].rgbGreen = color_table[x++];
            dib.pRgb[f].rgbBlue = color_table[x++];
        }

        status = pStore.set_header(dib);
        if ( status < 0 )
        {
            dib = null;
            return(status);
        }

        byte[] input_buf = new byte[Defines.IBUFFSZ+300];

        status = decodeImage(pFile, input_buf , dib, localrect.flags,pStore);

        dib=null;
        return(status);
    }

    /**
     * The 3-bit field N means 2^(N+1) colors, three bytes each, so ptlate must hold up to 768
     * bytes. Always returns 0.
     */
    private static int read_color_table(int ncolors, byte[] ptlate,SnbdFileio pFile)
    {
        /* ncolors is encoded for the field in the gif file.  3 bits for a value
            equal to the power of 2 for the actual number of colors. */
        ncolors = 1 << ( (ncolors&7)+1);
        /* Read the colors into ptlate, red,green,blue in a 3 byte format */
        pFile.readFully(ptlate, 0, 3*ncolors);
        return(0);
    }

    private static void setHeaderFields(RectBounds localrect, Dib dib)
    {

        //				Set the number of bits just for the size calculation
        int bits_field, width_field, height_field, color_field;

        //				Used to calculate the number of colors
        int ncolors = 1 << ( (localrect.flags&7)+1);
        //				Used to calculate the number of bits per pixel
        //				Most gif files are 8 bits per pixel but handle 4 bits (16 colors) here.

        if ( ncolors <= 256 && ncolors > 16 )
        {
            bits_field = 8;
        }
        else if ( ncolors == 2 )
        { /* two-color images are also stored with 8 bits per pixel */
            bits_field = 8;
        }
        else
        {
            bits_field = 4;
        }

        width_field = localrect.width;
        height_field = localrect.height;
        // biSizeImage is the row size from size_for_long times the height.
        color_field = SnbdUtil.size_for_long(width_field, bits_field) * height_field;

        /*Fill the header data for the file.
        */

        dib.header.biSize = 40;
        dib.header.biWidth = localrect.width;
        dib.header.biHeight = localrect.height;
        dib.header.biPlanes = 1;
        dib.header.biBitCount = (short) bits_field;
        dib.header.biCompression = 0;
        dib.header.biSizeImage = color_field;
        dib.header.biXPelsPerMeter = 0;
        dib.header.biYPelsPerMeter = 0;
        dib.header.biClrImportant = 0;

    }

    /* LZW-decode the image data and hand each finished line to the store.
       flags holds the image descriptor packed byte in the low byte and the
       LZW minimum code size in the high byte. */
    private static int decodeImage(SnbdFileio pFile, byte[] input_buf, Dib dib, int flags, Snowbnd pStore)
    {
        TABLEELEMENT[] table = new TABLEELEMENT[4097];
        for ( int n = 0; n < 4097; n++ )
        {
            table[n] = new TABLEELEMENT();
        }

        /* Fall back to a code size derived from the color count */
        if ( (flags >> 8) == 0 )
        {
            // A zero code size is replaced by the size implied by the color count, e.g. packed
            // bits 7 give 8.
            flags = (short) (((flags & 7) + 1) << 8);
        }
        int init_bits = flags >> 8;
        // With a minimum code size of 8 the clear code is 256, end of information is 257, the
        // first free code is 258, and codes start 9 bits wide.
        int clear_code = 1 << (flags >> 8);
        int eoi_code = clear_code + 1;
        // Code sizes above 8 are also replaced by the color-count size.
        if ( init_bits > 8 )
        {
            flags = ((flags & 7) + 1) << 8;
            init_bits = flags >> 8;
            clear_code = 1 << (flags >> 8);
            eoi_code = clear_code + 1;
        }

        int interlaced;
        if ( (flags & 0x40) != 0 )
        {
            interlaced = 1;
        }
        else
        {
            interlaced = 0;
        }

        // The line buffer must hold one full line plus the longest string, which can be 4096
        // bytes.
        byte[] line = new byte[Math.max(dib.header.biWidth * 10 + 500, dib.header.biWidth + table.length)];
        int bytes_per_line = SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount);
        int pass = 0;
        int row = 0;
        int lines_done = 0;
        int fill = 0;

        DECOMPSTRUCT decomp_struct = new DECOMPSTRUCT();
        decomp_struct.setBitsin(0);
        decomp_struct.setBitsleft(0);
        decomp_struct.setCodesize((short) (init_bits + 1));
        // A 9-bit code size gives the mask 0x1FF.
        decomp_struct.setCsmask((1 << decomp_struct.getCodesize()) - 1);

        /* The data stream has to start with a clear code */
        if ( readCode(pFile, decomp_struct, input_buf) != clear_code )
        {
            return(CORRUPT);
        }

        // Only the 256 literal entries are set; every longer code is rebuilt from these.
        for ( int n = 0; n < 256; n++ )
        {
            table[n].setCh((byte) n);
            table[n].setCount(1);
            table[n].setPrev(-1);
        }
        int next_code = clear_code + 2;
        int max_code = 1 << decomp_struct.getCodesize();
        int code = readCode(pFile, decomp_struct, input_buf);
        // The first code after a clear is a literal and is output directly. An out-of-range code
        // ends decoding with NOERROR, keeping the lines already written.
        if ( code < 0 || code >= 4096 )
        {
            return(NOERROR);
        }
        line[fill++] = (byte) code;
        int old_code = code;
        int cur_code;
        while ( (cur_code = readCode(pFile, decomp_struct, input_buf)) != eoi_code )
        {
            // A clear code resets the code width and the next free code; old entries above 255 are
            // then overwritten.
            if ( cur_code == clear_code )
            {
                /* Reset the string table */
                for ( int n = 0; n < 256; n++ )
                {
                    table[n].setCh((byte) n);
                    table[n].setCount(1);
                    table[n].setPrev(-1);
                }
                decomp_struct.setCodesize((short) (init_bits + 1));
                decomp_struct.setCsmask((1 << decomp_struct.getCodesize()) - 1);
                next_code = clear_code + 2;
                max_code = 1 << decomp_struct.getCodesize();
                code = readCode(pFile, decomp_struct, input_buf);
                if ( code < 0 || code >= 4096 )
                {
                    return(NOERROR);
                }
                line[fill++] = (byte) code;
                old_code = code;
            }
            else if ( cur_code < next_code )
            {
                /* Code is in the table: output its string */
                int count = table[cur_code].getCount();
                if ( count < 0 || fill + count > line.length )
                {
                    return(CORRUPT);
                }
                int k = cur_code;
                fill += count;
                // Strings are stored as prev chains from last character to first, so they are
                // written back from the end of their slot.
                int pos = fill - 1;
                for ( ; k >= 0 && pos >= 0; k = table[k].getPrev() )
                {
                    line[pos--] = table[k].getCh();
                }
                pos++;
                if ( next_code < 4096 )
                {
                    // The new entry is the previous string followed by the first character of the
                    // string just output.
                    table[next_code].setCount(table[old_code].getCount() + 1);
                    table[next_code].setCh(line[pos]);
                    table[next_code].setPrev(old_code);
                    // When next_code reaches 1 << codesize the code width grows by one, up to 12
                    // bits. At 12 bits max_code keeps doubling, but entries stop being added once
                    // next_code reaches 4096.
                    if ( ++next_code == max_code )
                    {
                        if ( decomp_struct.getCodesize() != 12 )
                        {
                            decomp_struct.setCodesize(decomp_struct.getCodesize() + 1);
                        }
                        decomp_struct.setCsmask((1 << decomp_struct.getCodesize()) - 1);
                        max_code <<= 1;
                    }
                }
                old_code = cur_code;
            }
            else
            {
                // A code beyond next_code cannot be decoded, so decoding stops with NOERROR.
                if ( cur_code != next_code )
                {
                    return(NOERROR);
                }
                /* Code not yet in the table: previous string plus its first character */
                int count = table[old_code].getCount() + 1;
                if ( count < 1 || fill + count > line.length )
                {
                    return(CORRUPT);
                }
                table[next_code].setCount(count);
                int k = old_code;
                fill += count;
                // The chain of old_code fills all but the last slot, which is then set to the
                // string's first character.
                int pos = fill - 2;
                for ( ; k >= 0 && pos >= 0; k = table[k].getPrev() )
                {
                    line[pos--] = table[k].getCh();
                }
                pos++;
                table[next_code].setCh(line[pos]);
                table[next_code].setPrev(old_code);
                line[fill - 1] = line[pos];
                old_code = cur_code;
                if ( ++next_code == max_code )
                {
                    if ( decomp_struct.getCodesize() != 12 )
                    {
                        decomp_struct.setCodesize(decomp_struct.getCodesize() + 1);
                    }
                    decomp_struct.setCsmask((1 << decomp_struct.getCodesize()) - 1);
                    max_code <<= 1;
                }
            }

            /* Write out every complete line */
            while ( fill >= dib.header.biWidth )
            {
                if ( dib.header.biBitCount <= 4 )
                {
                    packPixels(line, dib.header.biWidth, dib.header.biBitCount);
                }
                // Images shorter than 8 rows are written in sequence even when interlaced.
                if ( interlaced == 0 || dib.header.biHeight < 8 )
                {
                    row = lines_done;
                }
                int put_status = pStore.put_raster(line, row, bytes_per_line);
                if ( put_status < 0 )
                {
                    return(put_status);
                }
                // Pixels past the end of the line begin the next line and are moved to the front.
                if ( fill > dib.header.biWidth )
                {
                    System.arraycopy(line, dib.header.biWidth, line, 0, fill - dib.header.biWidth);
                }
                fill -= dib.header.biWidth;
                lines_done++;
                if ( interlaced != 0 )
                {
                    /* Interlaced rows: every 8th from 0, every 8th from 4, every 4th from 2, every 2nd from 1 */
                    if ( pass == 0 )
                    {
                        row += 8;
                        if ( row >= dib.header.biHeight )
                        {
                            row = 4;
                            pass++;
                        }
                        continue;
                    }
                    if ( pass == 1 )
                    {
                        row += 8;
                        if ( row >= dib.header.biHeight )
                        {
                            row = 2;
                            pass++;
                        }
                        continue;
                    }
                    if ( pass == 2 )
                    {
                        row += 4;
                        if ( row >= dib.header.biHeight )
                        {
                            row = 1;
                            pass++;
                        }
                        continue;
                    }
                    if ( pass == 3 )
                    {
                        row += 2;
                    }
                    continue;
                }
                // Only the sequential path stops after biHeight lines; interlaced images run to
                // the end-of-information code.
                if ( lines_done >= dib.header.biHeight )
                {
                    return(NOERROR);
                }
            }
        }
        return(NOERROR);
    }

    /* Get the next LZW code, refilling the buffer from the data sub-blocks when needed */
    private static int readCode(SnbdFileio pFile, DECOMPSTRUCT decomp_struct, byte[] buf)
    {
        // Refill only when fewer bits remain than the current code size; unread bits of a partial
        // byte are kept.
        if ( decomp_struct.getBitsleft() < (decomp_struct.getCodesize() & 0xffff) )
        {
            int count;
            if ( decomp_struct.getBitsleft() != 0 )
            {
                /* Move the unused bytes to the start of the buffer */
                int src = decomp_struct.getBitsin() >> 3;
                count = decomp_struct.getBitsleft() / 8;
                if ( decomp_struct.getBitsleft() % 8 != 0 )
                {
                    count++;
                }
                for ( int n = 0; n != (count & 0xff); n++ )
                {
                    buf[n] = buf[src++];
                }
                // Only the bit offset inside the first moved byte is kept, since those bytes now
                // start at index 0.
                decomp_struct.setBitsin(decomp_struct.getBitsin() & 7);
            }
            else
            {
                count = 0;
                decomp_struct.setBitsin(0);
            }
            int blocks = 0;
            int block_size = 1;
            // One fill reads at most IBUFFSZ / 255 sub-blocks, capped at 30, each adding up to 255
            // bytes.
            int max_blocks = Defines.IBUFFSZ / 255;
            if ( max_blocks > 30 )
            {
                max_blocks = 30;
            }
            while ( blocks != max_blocks && block_size != 0 )
            {
                block_size = pFile.readByte() & 0xff;
                if ( block_size != 0 )
                {
                    if ( pFile.readFully(buf, count, block_size) != block_size )
                    {
                        // 32767 is above every valid code (at most 4095), so the caller leaves its
                        // loop at the bounds checks.
                        return(32767);
                    }
                    count += block_size;
                    decomp_struct.setBitsleft(decomp_struct.getBitsleft() + block_size * 8);
                    blocks++;
                }
            }
        }
        int pos = decomp_struct.getBitsin() >> 3;
        // A code starts at bit (bitsin & 7) of byte bitsin >> 3 and is at most 12 bits wide, so it
        // spans at most 7 + 12 = 19 bits and three bytes always hold it.
        int code = (((buf[pos + 2] & 0xff) << 8 | buf[pos + 1] & 0xff) << 8 | buf[pos] & 0xff) >> (decomp_struct.getBitsin() & 7)
                & decomp_struct.getCsmask();
        decomp_struct.setBitsin(decomp_struct.getBitsin() + decomp_struct.getCodesize());
        decomp_struct.setBitsleft(decomp_struct.getBitsleft() - decomp_struct.getCodesize());
        return(code);
    }

    /* Pack one byte per pixel into 1 or 4 bits per pixel, in place */
    private static void packPixels(byte[] line, int width, int bits)
    {
        // In 1-bit mode the low bit of each pixel is packed, most significant bit first.
        if ( bits == 1 )
        {
            int value = 0;
            int out = 0;
            int mask = 128;
            for ( int n = 0; n < width; n++ )
            {
                if ( (line[n] & 1) != 0 )
                {
                    value |= mask;
                }
                mask >>= 1;
                if ( mask == 0 )
                {
                    mask = 128;
                    line[out] = (byte) value;
                    value = 0;
                    out++;
                }
            }
            // The final partial byte is stored even if fewer than 8 pixels filled it.
            line[out] = (byte) value;
        }
        else
        {
            int in = 0;
            int out = 0;
            while ( in < width )
            {
                // Two pixels go in each byte, the first in the high nibble.
                line[out] = (byte) (line[in] << 4);
                line[out] |= line[in + 1] & 0xf;
                in += 2;
                out++;
            }
        }
    }
}
