package com.quanelix.rastermaster;

import Snow.Defines;
import Snow.Dib;
import Snow.Dib_Head;
import Snow.Rgbquad;
import Snow.SnbdFileio;
import Snow.Snowbnd;

public final class gif
{
  /**
   * Determines if the GIF image represented in the SnbdFileio has more than
   * one graphic control extension, i.e. is an animated GIF.  The whole file
   * is read into memory and the stream is then rewound.
   */
  public final static boolean isInterlaced(SnbdFileio in)
  {
    // The buffer is as long as the whole file; the stream is rewound to offset 0 afterwards so the
    // file can be read again from its start.
    byte data[] = new byte[in.filelength()];

    // pull the file in
    in.readFully(data, 0, data.length);

    // return to the top
    in.seek(0, SnbdFileio.STREAM_SEEK_SET);

    return isInterlaced(data);
  }

  /**
   * after we've read the file into a byte array, test to see if it's
   * animated or not
   *
   */
  public final static boolean isInterlaced(byte data[])
  {
    boolean retval = false;
    int offset = 0;
    int cntrImages = 0;

    // Data that does not start with the GIF signature bytes returns false.
    if( data[ 0] == 0x47 && data[ 1] == 0x49 && data[2] == 0x46 )
    {
      // start the offset at the end of the global header and descriptor,
      // and add the global color table size
      offset = 13;
      // 13 is the 6 signature bytes plus the 7-byte screen descriptor; byte 10 flags a global
      // table of 2^(n+1) 3-byte entries, e.g. n=7 adds 768.
      if( ( data[ 10 ] & 0x80) != 0) offset += (1 << ((data[ 10 ] & 7) + 1)) * 3;

      do
      {
        // Masking with 0xff lets bytes such as 0xf9 match their int case labels.
        switch (data[offset] & 0xff)
        {
          case 0X21:  // extension
          {
            offset++;
            switch (data[offset] & 0xff)
            {
            	case 0xf9:
            	{
              // graphic control extension
              offset += 1;                            // point to sub-block size
              // Skips the data sub-block; the offset++ after the switch then steps over its zero
              // terminator.
              offset += (data[ offset ] & 0xff) + 1; // point to next field
              ++cntrImages;
              break;
            	}

            	case 0XFF:
            {
            	// application extension
              offset += 1;
              // Walks sub-blocks until a zero size byte or the end of data.
              do
              {
                offset += (data[offset] & 0xff) + 1;
              }
              while ((offset < data.length) && ((data[offset] & 0xff) != 0));
              break;
            	}
            }                                  // end switch
            // For labels other than 0xf9 and 0xFF only the label is passed here; the default case
            // then moves on one byte at a time.
            offset++;
            break;
          }

          // Byte 9 after the separator is the descriptor's packed field; the LZW code size byte
          // sits at offset+10, so offset+11 is the first sub-block size.
          case 0X2C:  // image descriptor
          {
            // skip the local color table, if any, which follows the descriptor
            if ((data[offset + 9] & 0x80) != 0) offset += (1 << ((data[offset + 9] & 7) + 1)) * 3;
            // 10 is the last byte of the descriptor
            offset += 11;
            // read to the end of the sub-blocks
            do
            {
              // read the sub-blocks
              offset += (data[offset] & 0xff) + 1;
            }
            while ((offset < data.length) && ((data[offset] & 0xff) != 0));
            // Steps over the zero terminator of the image data.
            offset += 1;
            break;
          }

          default:
          {
            offset += 1;
            break;
          }
        }                                             // end switch
      }
      // Scanning ends at the second graphic control extension, since a count of two already
      // decides the result.
      while ((2 > cntrImages) &&
             (offset < data.length)
            );
      if (1 < cntrImages) retval = true;
    }

    return retval;
  }

  /**
   * flags is the file offset of the GIF data. Returns 0, -11 for an offset with the high bit set,
   * -3 on a read failure, -12 when the image descriptor cannot be read, or a negative set_header
   * or put_raster status.
   */
  public final static int open_gif(int flags, Snowbnd cx, SnbdFileio in)
  {
    // a value with the high bit set is not supported
    if ((flags & 0x80000000) != 0) return -11;

    int num_images = 0;
    int err_stat;

    in.seek(flags, SnbdFileio.STREAM_SEEK_SET);

    // Read in the gif header
    ScanlineBuffer gif_descr = new ScanlineBuffer();
    gif_descr.signature = new byte[6];

    in.readFully(gif_descr.signature, 0, 6);
    if (in.getStat() < 0) return -3;

    // GIF stores 16-bit values little-endian, so each readShort result is byte-swapped below.
    gif_descr.width = in.readShort();
    gif_descr.height = in.readShort();
    gif_descr.packedFields = in.readByte();
    gif_descr.backgroundIndex = in.readByte();
    gif_descr.aspectRatio = in.readByte();

    gif_descr.width = SnbdUtil.img_byteswap(gif_descr.width);
    gif_descr.height = SnbdUtil.img_byteswap(gif_descr.height);

    // The default palette is a gray ramp, index i giving gray i, so entries past a shorter color
    // table stay gray.
    byte[] palette = new byte[768];
    int tcnt = 0;
    for (int i = 0; i < 768; i += 3)
    {
      palette[i] = (byte)tcnt;
      palette[i + 1] = (byte)tcnt;
      palette[i + 2] = (byte)tcnt;
      tcnt++;
    }

    // if the image is colormapped then get the colormap info.
    if ((gif_descr.packedFields & 0x80) != 0)
    {
      // Overwrites only the first 3*2^(n+1) palette bytes.
      readColorTable(gif_descr.packedFields & 7, palette, in);
    }

    // See if there is an extension block
    byte code = in.readByte();

    ImageInfo graphicControl = new ImageInfo();
    graphicControl.packedFields = 0;
    graphicControl.transparentIndex = 0;

    // Only the last graphic control extension before the image is kept; every extension's
    // sub-blocks are skipped by seeking past each size byte until a zero one.
    if (code == 0X21)
    {
      while (code == 0X21)
      {
        byte funccode = in.readByte();
        if (funccode == (byte)0XF9)
        {
          graphicControl.blockSize = in.readByte();
          graphicControl.packedFields = in.readByte();
          graphicControl.delayTime = in.readShort();
          graphicControl.transparentIndex = in.readByte();
        }
        do
        {
          code = in.readByte();
          in.seek(code & 0xFF, SnbdFileio.STREAM_SEEK_CUR);
        }
        while ((code != 0) && (in.getStat() >= 0));

        if (in.getStat() < 0) return -3;

        // The byte after each terminator decides whether another extension follows; the one that
        // ends the loop is taken as the image separator.
        code = in.readByte();
      }
    }
    else if (code != 0X2C)
    {
      // Any other byte starts a scan for the image separator.
      do
      {
        code = in.readByte();
      }
      while ((code != 0X2C) && (in.getStat() >= 0));
      if (in.getStat() < 0) return -3;
    }

    // Read in all records until the last image descriptor is found
    RectBounds gif_i_descr = new RectBounds();
    for (int i = num_images; i != 0; --i)
    {
      gif_i_descr.left = in.readShort();
      gif_i_descr.top = in.readShort();
      gif_i_descr.width = in.readShort();
      gif_i_descr.height = in.readShort();
      gif_i_descr.packedFields = (short)(in.readByte() & 0XFF);

      if (in.getStat() < 0) return -11;

      if ((gif_i_descr.packedFields & 0x80) != 0)
      {
        // local color table follows
        in.seek((1 << ((gif_i_descr.packedFields & 7) + 1)) * 3, SnbdFileio.STREAM_SEEK_CUR);
      }

      // read and forget starting size of code table
      code = in.readByte();

      // read until we hit the terminating byte (zero)
      int bytestoread = in.readByte();
      while (bytestoread != 0)
      {
        in.seek(bytestoread & 0xff, SnbdFileio.STREAM_SEEK_CUR);
        bytestoread = in.readByte();
        if (in.getStat() < 0) return -3;
      }

      code = in.readByte();

      if (code == 0X21)  // another extension
      {
        do
        {
          byte funccode = in.readByte();
          if (funccode == (byte)0XF9)
          {
            graphicControl.blockSize = in.readByte();
            graphicControl.packedFields = in.readByte();
            graphicControl.delayTime = in.readShort();
            graphicControl.transparentIndex = in.readByte();
          }
          do
          {
            // read the sub-blocks until the block size is zero
            code = in.readByte();
            in.seek(code & 0xFF, SnbdFileio.STREAM_SEEK_CUR);
          }
          while ((code != 0) && (in.getStat() >= 0));
          if (in.getStat() < 0) return -11;

          code = in.readByte();
        }
        while (code == 0X21);
      }
    }
    // The stream is now past the image separator, at the left, top, width and height fields.
    gif_i_descr.left = in.readShort();
    gif_i_descr.top = in.readShort();
    gif_i_descr.width = in.readShort();
    gif_i_descr.height = in.readShort();
    gif_i_descr.packedFields = (short)(in.readByte() & 0XFF);
    if (in.getStat() < 0)
    {
      if (num_images != 0) return -11;
      return -12;
    }

    gif_i_descr.left = SnbdUtil.img_byteswap(gif_i_descr.left);
    gif_i_descr.top = SnbdUtil.img_byteswap(gif_i_descr.top);
    gif_i_descr.width = SnbdUtil.img_byteswap(gif_i_descr.width);
    gif_i_descr.height = SnbdUtil.img_byteswap(gif_i_descr.height);

    // Build the dib header for the image
    Dib dib = new Dib();
    dib.header = new Dib_Head();

    // Mark the transparent color index, if any
    if ((graphicControl.packedFields & 0X1) != 0)
    {
      // The low byte holds the transparent index and 0x1000 marks it, e.g. index 5 gives 0x1005;
      // gif_save reads the same flag to write GIF89a with a graphic control block.
      dib.header.biClrUsed = 0x1000 | (graphicControl.transparentIndex & 0XFF);
    }
    else
    {
      dib.header.biClrUsed = 0;
    }

    // A local color table overwrites the global one in palette before the Dib palette is built
    // from it.
    if ((gif_i_descr.packedFields & 0x80) != 0)
    {
      readColorTable(gif_i_descr.packedFields & 7, palette, in);
    }

    // now store the initial size of the code table
    code = in.readByte();
    // The LZW minimum code size goes into bits 8 and up, above the descriptor flags, e.g. size 8
    // with flags 0x87 gives 0x887.
    gif_i_descr.packedFields |= (code & 0XFF) << 8;

    setDibHeader(gif_i_descr, dib);

    // The Dib palette takes 2^biBitCount entries of 3 palette bytes each; 8 bits uses all 768.
    int ptsz = 1 << dib.header.biBitCount;
    dib.pRgb = new Rgbquad[ptsz];
    for (int i = 0; i < ptsz; ++i)
    {
      dib.pRgb[i] = new Rgbquad();
    }

    int rptr = 0;
    for (int i = 0; (i != ptsz); ++i)
    {
      dib.pRgb[i].rgbRed = palette[rptr++];
      dib.pRgb[i].rgbGreen = palette[rptr++];
      dib.pRgb[i].rgbBlue = palette[rptr++];
    }


    // Set up the created output image
    err_stat = cx.set_header(dib);

    if (err_stat < 0)
    {
      dib = null;
      return err_stat;
    }

    // Get the Image data to the user
    byte[] buffer = new byte[Defines.IBUFFSZ + 300];

    return decodeLzwImage(in, buffer, dib, gif_i_descr.packedFields, cx);
  }

  /**
   * Read in the color table if there is one
   */
  private static int readColorTable(int packedFields, byte[] cmap, SnbdFileio in)
  {
    // The read length is 3*2^(n+1), at most 768 for n=7, so it fits the 768-byte palette.
    in.readFully(cmap, 0, (1 << ((packedFields & 7) + 1)) * 3);
    return 0;
  }

  /**
   * Function to set up the Dib header based on the current image.  Only the
   * relevent info for the current image is set and the packedFields stored
   * with the image will contain the color map size which was not set here.
   */
  private static void setDibHeader(RectBounds gif_i_descr, Dib dib)
  {
    // Two colors and 32 to 256 colors give 8 bits per pixel, 4 to 16 give 4, e.g. n=2 means 8
    // entries and 4 bits.
    int ct_size = 1 << ((gif_i_descr.packedFields & 7) + 1);
    int bpp = 0;

    // Set the correct number of bitsPerPixel
    if (ct_size <= 256 && ct_size > 16)
    {
      bpp = 8;
    }
    else if (ct_size == 2)
    {
      bpp = 8;
    }
    else
    {
      bpp = 4;
    }

    short w = gif_i_descr.width;
    short h = gif_i_descr.height;

    int img_size = SnbdUtil.size_for_long(w, bpp) * h;

    // Fill in the dib header
    dib.header.biSize = 40;
    dib.header.biWidth = gif_i_descr.width;
    dib.header.biHeight = gif_i_descr.height;
    dib.header.biPlanes = 1;
    dib.header.biBitCount = (short)bpp;
    dib.header.biCompression = 0;
    dib.header.biSizeImage = img_size;
    dib.header.biXPelsPerMeter = 0;
    dib.header.biYPelsPerMeter = 0;
    dib.header.biClrImportant = 0;
  }

  /**
   * The main decompression routine.  This will build the dictionary uncompressed
   * the data and read the data out to the final image.
   */
  private static int decodeLzwImage(SnbdFileio in, byte[] buffer, Dib dib, int packedFields, Snowbnd cx)
  {
    // Returns 0 at the end code, after the last row of a non-interlaced image, or on a code the
    // table cannot hold; -3 when the data does not begin with a clear code; or a negative
    // put_raster status.
    int laststring = 0;
    int curstring = 0;

    // Tab constants
    final int GIF_BITS = 12; // maximum code width in bits
    final int GIF_TBSZ = (1 << GIF_BITS); // number of codes for that width

    // Internal variables
    int free, max;
    // 4097 entries; the checks before each new entry keep free below tab.length.
    TABLEELEMENT[] tab = new TABLEELEMENT[GIF_TBSZ + 1];
    for (int i = 0; i < GIF_TBSZ + 1; i++)
    {
      tab[i] = new TABLEELEMENT();
    }

    // When no code size was stored, it is taken from the table-size bits, e.g. bits 7 give 8.
    if ((packedFields >> 8) == 0) packedFields = (short)(((packedFields & 7) + 1) << 8);

    short minCodeSize = (short)(packedFields >> 8);
    int clear = 1 << (minCodeSize);
    int eoi = clear + 1;

    // TabSize is 1 more than the max bit range allowed by LZW spec
    if (minCodeSize > 8)
    {
      // A size above 8 is replaced the same way, keeping clear at 256 or below, within the 256
      // root entries reset below.
      packedFields = ((packedFields & 7) + 1) << 8;
      minCodeSize = (short)(packedFields >> 8);
      clear = 1 << (minCodeSize);
      eoi = clear + 1;
    }

    // 0x40 is the descriptor's interlace flag.
    boolean interlaced = (packedFields & 0X40) != 0;

    // igif holds one row plus the decoded string that completed it; the checks before each string
    // keep writes inside it.
    byte[] igif = new byte[dib.header.biWidth * 10 + 500];
    int index = 0;

    // Get the size of one iteration of our bitmap
    int rowBytes = SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount);

    // Now run through all of the rows
    int j = 0;
    int linenum = 0;
    int pass = 0;

    DECOMPSTRUCT ds = new DECOMPSTRUCT();
    ds.setBitsin(0);
    ds.setBitsleft(0);

    // Load the code size for the image - tiff always inits to 8 which GIF
    // does not necessarily do
    ds.setCodesize((short)(minCodeSize + 1));
    ds.setCsmask((1 << ds.getCodesize()) - 1);

    free = eoi + 1;
    int old = readLzwCode(in, ds, buffer);

    if (old == clear) // check for leading clear codes
    {
      // Init the table - clear entries and set the ptr to -1
      for (int i = 0; i < 256; ++i)
      {
        // Only the 256 roots are reset; entries from clear+2 up are rewritten as codes are added.
        tab[i].setCh((byte)i);
        tab[i].setCount(1);
        tab[i].setPrev(-1);
      }

      free = clear + 2;
      max = 1 << ds.getCodesize();
      old = readLzwCode(in, ds, buffer);
      // The first code after a clear is a root and is written as a pixel directly.
      igif[index++] = (byte)old;

       /*******************
        *	READ IN THE SIZED CODES
        *******************/

      int last = old;
      int code;
      while ((code = readLzwCode(in, ds, buffer)) != eoi)
      {
        if (code == clear) // re-init our table
        {
          for (int i = 0; i < 256; ++i)
          {
            tab[i].setCh((byte)i);
            tab[i].setCount(1);
            tab[i].setPrev(-1);
          }

          ds.setCodesize((short)(minCodeSize + 1));
          ds.setCsmask((1 << ds.getCodesize()) - 1);
          free = clear + 2;
          max = 1 << ds.getCodesize();
          old = readLzwCode(in, ds, buffer);
          igif[index++] = (byte)(old);
          last = old;
        }
        else if (code < free) // if it is already in our table
        {
          // the string has to fit in the dictionary and in the line buffer
          if (free >= tab.length || last >= tab.length ||
              index + tab[code].getCount() > igif.length)
          {
            dib = null;
            igif = null;
            return 0;
          }

          // since we are adding the byte we just read in, add 1
          tab[free].setCount(tab[last].getCount() + 1);
          // The index moves past the string first, then the chain fills it backward from its last
          // byte, e.g. length 3 fills index-1, index-2, index-3.
          index += tab[code].getCount();
          laststring = index - 1;
          int cp;

          // character will be read off the stack in reverse order to
          // accomodate the string reversal characteristic of LZW
          for (cp = code; cp >= 0; cp = tab[cp].getPrev())
          {
            // The chain ends at a root, whose prev is -1.
            if (laststring < 0)
            {
              dib = null;
              igif = null;
              return 0;
            }
            igif[laststring--] = tab[cp].getCh();
          }

          curstring = laststring + 1;

          // Store the new entry in the dictionary
          tab[free].setCh(igif[curstring]);
          // The new entry is the previous string followed by the first byte of this one.
          tab[free].setPrev(last);

          last = code;
          ++free;

          // When free reaches max the code widens by one bit; at 12 bits the width stays and max
          // still doubles, so no further widening happens before a clear.
          if (free == max) // time to widen code
          {
            if (ds.getCodesize() != GIF_BITS)
            {
              ds.setCodesize(ds.getCodesize() + 1); // add 1 to current
            }
            ds.setCsmask((1 << ds.getCodesize()) - 1);
            // double the code limit for the new width
            max <<= 1;
          }
        }
        else if (code == free)
        {
          // the string has to fit in the dictionary and in the line buffer
          if (free >= tab.length || last >= tab.length ||
              index + tab[last].getCount() + 1 > igif.length)
          {
            dib = null;
            igif = null;
            return 0;
          }

          // A code equal to free is the previous string plus its own first byte.
          tab[free].setCount(tab[last].getCount() + 1);
          index += tab[free].getCount();
          // The previous string fills from index-2 backward; index-1 then gets the first byte.
          laststring = index - 2;

          for (int i = last; i >= 0; i = tab[i].getPrev())
          {
            if (laststring < 0)
            {
              dib = null;
              igif = null;
              return 0;
            }
            igif[laststring--] = tab[i].getCh();
          }

          curstring = laststring + 1;

          // Store the new entry in the dictionary and repeat its first
          // character at the end of the output
          tab[free].setCh(igif[curstring]);

          tab[free].setPrev(last);
          igif[index - 1] = igif[curstring];
          last = code;
          ++free;

          if (free == max) // time to widen code
          {
            if (ds.getCodesize() != GIF_BITS)
            {
              ds.setCodesize(ds.getCodesize() + 1); // add 1 to current
            }
            ds.setCsmask((1 << ds.getCodesize()) - 1);
            // double the code limit for the new width
            max <<= 1;
          }
        }
        else  // something is not right, let's get out of here
        {
          // A code above free cannot be decoded; decoding stops with 0.
          dib = null;
          igif = null;
          return 0;
        }

        // Every full row is written; bytes already decoded for the next row move to the front.
        while (index >= dib.header.biWidth)
        {
          // Pixels of 4 bits or less are packed in place before the row is written.
          if (dib.header.biBitCount <= 4)
            packPixels(igif, dib.header.biWidth, dib.header.biBitCount);
          if (!interlaced)
          {
            // Non-interlaced rows are written in order.
            j = linenum;
          }
          int err_stat = cx.put_raster(igif, j, rowBytes);
          if (err_stat < 0)
          {
            igif = null;
            dib = null;
            return err_stat;
          }

          if (index > dib.header.biWidth)
          {
            System.arraycopy(igif, dib.header.biWidth, igif, 0, index - dib.header.biWidth);
          }
          index -= dib.header.biWidth;
          linenum++;

          if (interlaced)
          {
            // interlaced rows come in 4 passes, "pass" is the pass we are on
            if (pass == 0)
            {
              // Interlaced rows arrive as rows 0,8,16..., then 4,12..., then 2,6..., then 1,3,5...
              j += 8;
              if (j >= dib.header.biHeight)
              {
                j = 4;
                pass++;
              }
            }
            else if (pass == 1)
            {
              j += 8;
              if (j >= dib.header.biHeight)
              {
                j = 2;
                pass++;
              }
            }
            else if (pass == 2)
            {
              j += 4;
              if (j >= dib.header.biHeight)
              {
                j = 1;
                pass++;
              }
            }
            else if (pass == 3)
            {
              j += 2;
            }
            // a pass that starts below the last row is skipped (images under 8 rows)
            while (pass < 3 && j >= dib.header.biHeight)
            {
              // E.g. 3 rows: after row 0, pass 1 would start at 4 and is skipped, so row 2 and
              // then row 1 follow.
              pass++;
              j = pass == 1 ? 4 : (pass == 2 ? 2 : 1);
            }
          }
          else if (linenum >= dib.header.biHeight)
          {
            // A non-interlaced image stops after its last row, ignoring codes left before the end
            // code.
            buffer = null;
            igif = null;
            dib = null;
            return 0;
          }
        }
      }
      buffer = null;
      igif = null;
      dib = null;

      return 0;
    }

    // the data did not start with a clear code
    buffer = null;
    igif = null;
    dib = null;

    return -3;
  }

  /**
   * Read in one code from the gif file
   */
  private static int readLzwCode(SnbdFileio in, DECOMPSTRUCT ds, byte[] buffer)
  {
    // Refill the buffer when fewer bits remain than one code needs

    if (ds.getBitsleft() < (ds.getCodesize() & 0XFFFF))
    {
      // Bytes still holding unread bits move to the front; bitsin keeps only its offset inside the
      // first of them.
      int realStart = 0;
      if (ds.getBitsleft() != 0)
      {
        // transfer the left over bytes to the beginning of the buffer
        realStart = ds.getBitsin() >> 3;
        int count = ds.getBitsleft() / 8;
        if (ds.getBitsleft() % 8 != 0) ++count;
        for (int i = 0; i != (count & 0XFF); ++i)
        {
          buffer[i] = buffer[realStart++];
        }
        ds.setBitsin(ds.getBitsin() & 07);
        realStart = count;
      }
      else
      {
        realStart = 0;
        ds.setBitsin(0);
      }
      // number of 255 byte sub-blocks that fit into the buffer, at most 30
      int iter = Defines.IBUFFSZ / 255;
      // iter*255 stays within Defines.IBUFFSZ, and open_gif allocates 300 bytes more for carried
      // bytes and the 3-byte read below.
      if (iter > 30) iter = 30;
      int index = 0;
      int stream_buf_ptr = 1;   // definetly != 0

      // A zero size byte ends the image data, so no more blocks are read.
      while (index != iter && stream_buf_ptr != 0)
      {
        stream_buf_ptr = in.readByte() & 0XFF;   // get the next block_buf length
        if (stream_buf_ptr != 0)  // if we have a valid amount to be read in, read in the specified number of bytes
        {
          // A short read returns 32767, larger than any table code, so decodeLzwImage stops with
          // 0.
          int err_read = in.readFully(buffer, realStart, stream_buf_ptr);
          if (err_read != stream_buf_ptr)
            return 32767;  // short read, return now
          realStart += err_read;
          ds.setBitsleft(ds.getBitsleft() + (stream_buf_ptr * 8));
          ++index;
        }
      }
    }

    int realStart = ds.getBitsin() >> 3;
    // Codes are packed low bit first; three bytes cover a 12-bit code at bit offset 7, bits 7 to
    // 18.
    int ret = buffer[realStart + 2] & 0XFF;
    ret <<= 8;
    ret |= buffer[realStart + 1] & 0XFF;
    ret <<= 8;
    ret |= buffer[realStart] & 0XFF;
    ret >>= ds.getBitsin() & 07;
    ret &= ds.getCsmask();

    // adjust our bit pointers with the next code length
    ds.setBitsin(ds.getBitsin() + ds.getCodesize());
    ds.setBitsleft(ds.getBitsleft() - ds.getCodesize());

    return ret;
  }

  /**
   * The decompressed image will be in an unpacked array.
   * i.e. 2 4-bit values in an array of 8 bit values
   */
  private static void packPixels(byte[] igif, int numpixels, int bpp)
  {
    // Packing runs front to back in the same array; the write position never passes the read
    // position.
    if (bpp == 1)
    {
    	int index = 0;
      int tmpVal = 0;
      int outIndex = 0;
      int newVal = 0x80;

      for (index = 0; index < numpixels; ++index)
      {
        // Only the low bit of each value is used, the first pixel going to the top bit.
        if ((igif[index] & 01) != 0) tmpVal |= newVal;

        newVal >>= 1;
        if (newVal == 0)
        {
          newVal = 0X80;
          igif[outIndex] = (byte)tmpVal;
          tmpVal = 0;
          ++outIndex;
        }
      }
      // The last partial byte is always written, 0 when numpixels is a multiple of 8.
      igif[outIndex] = (byte)tmpVal;   // insert our value on all exits
    }
    else
    {
      int inOffs = 0;
      int outOffs = 0;
 
      // rearrange so bitdepth is 4 bits instead of 8
      while (inOffs < numpixels)
      {
        // E.g. values 0x03 and 0x0A become 0x3A.
        igif[outOffs] = (byte)(igif[inOffs] << 4);
        igif[outOffs] |= igif[inOffs + 1] & 0X0F;
        inOffs += 2;
        ++outOffs;
      }
    }
  }

}
