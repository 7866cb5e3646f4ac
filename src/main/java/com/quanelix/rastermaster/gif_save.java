package com.quanelix.rastermaster;

import Snow.Dib;
import Snow.SnbdFileio;
import Snow.Snowbnd;

public final class gif_save
{
  public static int save_gif_file(SnbdFileio fileio, Dib dib,
          Snowbnd doc)
  {
    int status = 0;
    ScanlineBuffer gif_header = null;
    byte[] gif_color_table = null;
    ImageInfo image_info = null;
    RectBounds rect_bounds = null;

    /*** Write the gif header ***/
    if (dib.header.biBitCount == 24)
    { /*** 24-bit gif not supported ***/
      return -21;
    }

    /* Create a GifScr struct */
    gif_header = new ScanlineBuffer();
    gif_header.signature = new byte[8];

    gif_header.signature[0] = 'G';
    gif_header.signature[1] = 'I';
    gif_header.signature[2] = 'F';
    gif_header.signature[3] = '8';
    if ((dib.header.biClrUsed & 4096) != 0)
    {
      gif_header.signature[4] = '9';
    }
    else
    {
      gif_header.signature[4] = '7';
    }
    gif_header.signature[5] = 'a';
    gif_header.width = (short) dib.header.biWidth;
    gif_header.height = (short) dib.header.biHeight;
    if (dib.header.biBitCount == 1)
    {
      gif_header.packedFields = (byte) 0x87;
    }
    else
    {
      gif_header.packedFields = (byte) (0x80 | (dib.header.biBitCount - 1));
    }
    gif_header.backgroundIndex = (byte) 0;
    gif_header.aspectRatio = (byte) 0;

    /* Write the GIF header */
    gif_header.width = SnbdUtil.img_byteswap(gif_header.width);
    gif_header.height = SnbdUtil.img_byteswap(gif_header.height);
    if ((fileio.writeFully(gif_header.signature, 0, 6)
        + fileio.writeShort(gif_header.width)
        + fileio.writeShort(gif_header.height)
        + fileio.writeByte(gif_header.packedFields)
        + fileio.writeByte(gif_header.backgroundIndex) + fileio
        .writeByte(gif_header.aspectRatio)) != 13)
    {
      return -9;
    }

    /*** Create the gif color table ***/
    int gif_color_table_size = 0;
    gif_color_table = new byte[256 * 3];
    if (dib.header.biBitCount == 1)
    {
      /* Color 0 (BLACK)*/
      gif_color_table_size = 1 << 8;
      gif_color_table[0] = (byte) 0;
      gif_color_table[1] = (byte) 0;
      gif_color_table[2] = (byte) 0;
      /* Color 1 (WHITE)*/
      gif_color_table[3] = (byte) 0xFF;
      gif_color_table[4] = (byte) 0xFF;
      gif_color_table[5] = (byte) 0xFF;
    }
    else
    {
      gif_color_table_size = 1 << dib.header.biBitCount;
      int rgb_index = 0;
      for (int index = 0; index != gif_color_table_size; index++)
      {
        gif_color_table[rgb_index++] = dib.pRgb[index].rgbRed;
        gif_color_table[rgb_index++] = dib.pRgb[index].rgbGreen;
        gif_color_table[rgb_index++] = dib.pRgb[index].rgbBlue;
      }
    }

    /*** Write the gif color table ***/
    if (fileio.writeFully(gif_color_table, 0, gif_color_table_size * 3) != (gif_color_table_size * 3))
    {
      return -9;
    }

    if ((dib.header.biClrUsed & 4096) != 0)
    {
      /*** Write the graphics extension block ***/
      image_info = new ImageInfo();
      image_info.packedFields = 0;
      image_info.transparentIndex = 0;

      /* Write an extension introducer*/
      fileio.writeByte((byte) 33);

      /* Write a graphics control label*/
      fileio.writeByte((byte) 249);

      image_info.blockSize = 4;
      image_info.packedFields = 1;
      image_info.delayTime = 0;
      image_info.transparentIndex = (byte) (dib.header.biClrUsed & 255);

      /* Write the graphics extension block size */
      fileio.writeByte(image_info.blockSize);

      /* Write the disposal type (bYte) and user input
       flags (Byte)*/
      fileio.writeByte(image_info.packedFields);

      /* Write the delay time */
      fileio.writeShort(image_info.delayTime);

      /* Write the transparent index */
      fileio.writeByte(image_info.transparentIndex);

      /* Write the block terminator */
      fileio.writeByte((byte) 0);
    }
    /*** Write an image separator ***/
    if (fileio.writeByte((byte) 44) != 1)
    {
      return -9;
    }

    /*** Write the local Image descriptor ***/
    rect_bounds = new RectBounds();
    rect_bounds.left = 0;
    rect_bounds.top = 0;
    rect_bounds.width = (short) dib.header.biWidth;
    rect_bounds.height = (short) dib.header.biHeight;
    if (dib.header.biBitCount == 1)
    {
      rect_bounds.packedFields = 2055;
    }
    else
    {
      rect_bounds.packedFields = (short) ((dib.header.biBitCount - 1) | (dib.header.biBitCount << 8));
    }

    short nCodeSize = rect_bounds.packedFields;
    if ((fileio.writeShort(SnbdUtil.img_byteswap(rect_bounds.left))
        + fileio.writeShort(SnbdUtil.img_byteswap(rect_bounds.top))
        + fileio.writeShort(SnbdUtil.img_byteswap(rect_bounds.width))
        + fileio.writeShort(SnbdUtil.img_byteswap(rect_bounds.height)) + fileio
        .writeShort(SnbdUtil.img_byteswap(rect_bounds.packedFields))) != 10)
    {
      return -9;
    }
    status = encodeLzw(doc, dib, fileio, dib.header.biWidth,
        dib.header.biHeight, nCodeSize);

    if (status < 0)
    {
      return -9;
    }
    return 0;
  }

  static int encodeLzw(Snowbnd doc, Dib dib, SnbdFileio fileio,
          int nWidth, int nHeight, int nCodeSize)
  {
    short nNewCode = 0;
    short nOldCode = 0;
    int nMaxCode = 0;
    int nLastBitsin = 0;
    int nRawWidth = 0;
    int nCurrentRow = 0;
    PaletteEntry[] pPalette = null;
    byte[] acReverseLookup = null;
    byte[] acPixelData = null;
    int nPixelDataSize = 0;
    int nCurrentCol = 0;
    int nParseColor = 0;
    int nEntry = 0;
    int nClearCode = 0;
    int nEofCode = 0;
    int rasterStatus = 0;
    int status = 0;
    short c_color = 0;
    DECOMPSTRUCT encode = null;
    byte[] outbuf = null;
    byte[] inbuf;

    pPalette = new PaletteEntry[4096];
    for (int index = 0; index < 4096; index++)
    {
      pPalette[index] = new PaletteEntry();
      pPalette[index].red = -1; /* -1 is flag to indicate */
      pPalette[index].green = -1; /* an unused array entry  */
      pPalette[index].blue = -1;
    }

    /*** Build the reverse lookup table ***/
    acReverseLookup = new byte[256];
    for (int index = 0; index != 256; index++)
    {
      acReverseLookup[index] = reverseBitsByte(index);
    }

    nClearCode = 1 << ((nCodeSize & 7) + 1);
    nEofCode = nClearCode + 1;
    nOldCode = (short) (nClearCode + 2);
    nCodeSize = nCodeSize & 7;
    nCodeSize += 1;
    nRawWidth = dib.header.biWidth;
    nWidth = SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount);
    nCurrentRow = 0;
    encode = new DECOMPSTRUCT();
    encode.setBitsin(0);
    encode.setCodesize((short) (nCodeSize + 1));
    nMaxCode = 1 << encode.getCodesize();

    /*** Calculate the size of the pixel data buffer ***/
    nPixelDataSize = dib.header.biWidth + (nWidth * 4);

    /*** Create the pixel data buffer ***/
    acPixelData = new byte[nPixelDataSize];

    /*** Create an input buffer large enough for the scan line ***/
    inbuf = new byte[nWidth * 4];
    outbuf = new byte[300];
    SnbdUtil.Fmemset(outbuf, 0, 300);

    /* The code buffer is written out once it holds 253 bytes, so it
     * never needs more than 300 bytes.
     */

    nCurrentRow = 0;
    /*** Call the device driver to get the scan line ***/
    rasterStatus = doc.get_save_raster(inbuf, nCurrentRow, nWidth);
    if (rasterStatus < 0)
    {
      return rasterStatus;
    }

    if (dib.header.biBitCount == 4)
    {
      nEntry = 0;
      for (nCurrentCol = 0; nCurrentCol != nRawWidth; nCurrentCol++)
      {
        if ((nCurrentCol & 1) != 0)
        {
          acPixelData[nCurrentCol] = (byte) ((inbuf[(nEntry)
              + (nCurrentCol >> 1)]) & 15);
        }
        else
        {
          acPixelData[nCurrentCol] = (byte) ((inbuf[(nEntry)
              + (nCurrentCol >> 1)] >> 4) & 15);
        }
      }
    }
    else if (dib.header.biBitCount == 1)
    {
      nEntry = 0;
      nParseColor = 128;
      for (nCurrentCol = 0; nCurrentCol != nRawWidth; nCurrentCol++)
      {
        if ((inbuf[nEntry] & nParseColor) != 0)
        {
          acPixelData[nCurrentCol] = 1;
        }
        else
        {
          acPixelData[nCurrentCol] = 0;
        }
        nParseColor = nParseColor >> 1;
        if (nParseColor == 0)
        {
          nParseColor = 128;
          nEntry++;
        }
      }
    }
    else
    {
      System.arraycopy(inbuf, 0, acPixelData, 0, nRawWidth);
    }
    nCurrentCol = 0;

    /*** Encode and flush the clear code ***/
    status = flushCodeBuffer(outbuf, nClearCode, encode, fileio, acReverseLookup);
    if (status < 0)
    {
      return -9;
    }

    /*** Initialize and process 1st pixel in the array ***/
    c_color = (short) (acPixelData[nCurrentCol++] & 255);

    /*** While not end of input pixel array ***/
    while (nCurrentRow < nHeight)
    {
      short nNewPixel = 0;

      /*** Get the next pixel from the array ***/
      nNewPixel = (short) ((acPixelData[nCurrentCol++]) & 255);

      /*** If end of width ***/
      if (nCurrentCol == nRawWidth)
      {
        /*** Increment the row ***/
        nCurrentRow++;

        /*** If still less than height ***/
        if (nCurrentRow < nHeight)
        {
          /*** Call the device driver for data ***/
          rasterStatus = doc.get_save_raster(inbuf, nCurrentRow, nWidth);

          if (rasterStatus < 0)
          {
            return rasterStatus;
          }
        }
        else
        {
          nCurrentRow++;
        }

        /*** Expand the input buffer (1 or 4 bits per pixel, else
         copied as is) to 8 bit format ***/
        if (dib.header.biBitCount == 4)
        {
          nEntry = 0;

          for (nCurrentCol = 0; nCurrentCol != nRawWidth; nCurrentCol++)
          {
            if ((nCurrentCol & 1) != 0)
            {
              acPixelData[nCurrentCol] = (byte) (inbuf[(nEntry)
                  + (nCurrentCol >> 1)] & 15);
            }
            else
            {
              acPixelData[nCurrentCol] = (byte) ((inbuf[(nEntry)
                  + (nCurrentCol >> 1)] >> 4) & 15);
            }
          }
        }
        else if (dib.header.biBitCount == 1)
        {
          nEntry = 0;
          nParseColor = 128;
          for (nCurrentCol = 0; nCurrentCol != nRawWidth; nCurrentCol++)
          {
            if ((inbuf[nEntry] & nParseColor) != 0)
            {
              acPixelData[nCurrentCol] = 1;
            }
            else
            {
              acPixelData[nCurrentCol] = 0;
            }

            nParseColor = nParseColor >> 1;
            if (nParseColor == 0)
            {
              nParseColor = 128;
              nEntry++;
            }
          }
        }
        else
        {
          System.arraycopy(inbuf, 0, acPixelData, 0, nRawWidth);
        }
        nCurrentCol = 0;
      }

      /*** Find next block of characters ***/
      nNewCode = findTableEntry(c_color, nNewPixel, pPalette);
      if (nNewCode < 0)
      {
        status = flushCodeBuffer(outbuf, c_color, encode, fileio,
            acReverseLookup);
        if (status < 0)
        {
          return -9;
        }

        /*** Add entry to table ***/
        nOldCode = addTableEntry(nNewCode, c_color, nNewPixel, nOldCode,
            pPalette);

        /*** If table is full ***/
        if (nOldCode == (nMaxCode + 1))
        {
          /*** If code size is not at its maximum ***/
          if (encode.getCodesize() != 12)
          {
            /*** Increment it ***/
            encode.setCodesize((short) (encode.getCodesize() + 1));
          }
          /*** Else send Clear code ***/
          else
          {
            /*** Flush code buffer ***/
            status = flushCodeBuffer(outbuf, nClearCode, encode, fileio,
                acReverseLookup);
            if (status < 0)
            {
              return -9;
            }

            /*** Reset the code size ***/
            encode.setCodesize((short) (nCodeSize + 1));

            /*** Reset the old code ***/
            nOldCode = (short) (nClearCode + 2);

            /*** Clear the color list ***/
            for (int index = 0; index < 4096; index++)
            {
              pPalette[index].red = -1;
              pPalette[index].green = -1;
              pPalette[index].blue = -1;
            }
          }

          /*** Recompute the max ***/
          nMaxCode = 1 << encode.getCodesize();

          if (nMaxCode == 4096)
          {
            nMaxCode = 4080;
          }
        }

        /*** Set the code to the last pixel ***/
        c_color = nNewPixel;
      }
      else
      {
        /*** Set the code to the new codes ***/
        c_color = nNewCode;
      }
    }

    /*** At the end, flush the code still pending (a string found in the
     table, or the last pixel after a new entry) ***/
    status = flushCodeBuffer(outbuf, c_color, encode, fileio, acReverseLookup);
    if (status < 0)
    {
      return -9;
    }

    /*** Write the EOF code ***/
    status = flushCodeBuffer(outbuf, nEofCode, encode, fileio, acReverseLookup);
    if (status < 0)
    {
      return -9;
    }

    nLastBitsin = encode.getBitsin() >> 3;
    if ((encode.getBitsin() & 7) != 0)
    {
      nLastBitsin += 1;
    }

    for (int index = 0; index != nLastBitsin; index++)
    {
      outbuf[index] = acReverseLookup[outbuf[index] & 255];
    }

    if ((fileio.writeByte((byte) nLastBitsin) != 1))
    {
      return -9;
    }

    if (fileio.writeFully(outbuf, 0, nLastBitsin) != nLastBitsin)
    {
      return -9;
    }

    if ((fileio.writeByte((byte) 0)) != 1)
    {
      return -9;
    }

    if ((fileio.writeByte((byte) 59) != 1))
    {
      return -9;
    }
    return 0;
  }

  static int flushCodeBuffer(byte[] outbuf, int nCode,
          DECOMPSTRUCT encode, SnbdFileio fileio, byte[] acReverseLookup)
  {
    short nNewCode = 0;
    int nTemp = 0;
    int nBitsMoved = 0;
    int nBitsPlaced = 0;
    int write_count = 0;
    if (((encode.getBitsin() >> 3) >= 253))
    {
      write_count = encode.getBitsin() >> 3;
      for (int index = 0; index != write_count; index++)
      {
        outbuf[index] = acReverseLookup[outbuf[index] & 255];
      }

      if (fileio.writeByte((byte) write_count) != 1)
      {
        return -9;
      }

      if (fileio.writeFully(outbuf, 0, write_count) != write_count)
      {
        return -9;
      }

      SnbdUtil.Fmemset(outbuf, 0, write_count);
      outbuf[0] = (byte) (outbuf[write_count] & (65280 >> (encode.getBitsin() & 7)));
      encode.setBitsin(encode.getBitsin() & 7);
    }

    nBitsMoved = encode.getBitsin() >> 3;
    nNewCode = reverseCodeBits((short) nCode, encode.getCodesize(),
        acReverseLookup);

    nTemp = nNewCode << ((16 - encode.getCodesize()));
    nTemp = nTemp >> ((encode.getBitsin() & 7) + 8);
    outbuf[nBitsMoved] = (byte) (outbuf[nBitsMoved] | nTemp);
    nBitsMoved++;

    nBitsPlaced = 8 - (encode.getBitsin() & 7);
    nTemp = nNewCode << ((16 - encode.getCodesize()) + nBitsPlaced);
    nTemp = nTemp >> 8;
    outbuf[nBitsMoved] = (byte) (nTemp);
    nBitsPlaced += 8;

    if (nBitsPlaced < encode.getCodesize())
    {
      nBitsMoved++;
      nTemp = nNewCode << ((16 - encode.getCodesize()) + nBitsPlaced);
      nTemp = nTemp >> 8;
      outbuf[nBitsMoved] = (byte) (nTemp);
    }

    encode.setBitsin((short) (encode.getBitsin() + encode.getCodesize()));
    return 0;
  }

  static short reverseCodeBits(short nCode, int nCodeSize,
          byte[] acReverseLookup)
  {
    short nTemp = nCode;

    if (nCodeSize == 4)
    {
      nTemp = (short) ((((nTemp << 3) & 8) | ((nTemp << 1) & 4)
          | ((nTemp >> 3) & 1) | ((nTemp >> 1) & 2)));
    }
    else if (nCodeSize == 5)
    {
      nTemp = (short) ((((nTemp << 4) & 16) | ((nTemp << 2) & 8)
          | ((nTemp >> 4) & 1) | ((nTemp >> 2) & 2) | (nTemp & 4)));
    }
    else if (nCodeSize == 6)
    {
      nTemp = (short) ((((nTemp << 5) & 32) | ((nTemp << 3) & 16)
          | ((nTemp << 1) & 8) | ((nTemp >> 5) & 1) | ((nTemp >> 3) & 2) | ((nTemp >> 1) & 4)));
    }
    else if (nCodeSize == 7)
    {
      nTemp = (short) ((((nTemp << 6) & 64) | ((nTemp << 4) & 32)
          | ((nTemp << 2) & 16) | ((nTemp >> 6) & 1) | ((nTemp >> 4) & 2)
          | ((nTemp >> 2) & 4) | (nTemp & 8)));
    }
    else if (nCodeSize == 8)
    {
      nTemp = (short) (acReverseLookup[nTemp & 255] & 255);
    }
    else if (nCodeSize == 9)
    {
      nTemp = (short) ((((nTemp << 8) & 256) | ((nTemp << 6) & 128)
          | ((nTemp << 4) & 64) | ((nTemp << 2) & 32) | ((nTemp >> 8) & 1)
          | ((nTemp >> 6) & 2) | ((nTemp >> 4) & 4) | ((nTemp >> 2) & 8) | (nTemp & 16)));
    }
    else if (nCodeSize == 10)
    {
      nTemp = (short) ((((nTemp << 9) & 512) | ((nTemp << 7) & 256)
          | ((nTemp << 5) & 128) | ((nTemp << 3) & 64) | ((nTemp << 1) & 32)
          | ((nTemp >> 9) & 1) | ((nTemp >> 7) & 2) | ((nTemp >> 5) & 4)
          | ((nTemp >> 3) & 8) | ((nTemp >> 1) & 16)));
    }
    else if (nCodeSize == 11)
    {
      nTemp = (short) ((((nTemp << 10) & 1024) | ((nTemp << 8) & 512)
          | ((nTemp << 6) & 256) | ((nTemp << 4) & 128) | ((nTemp << 2) & 64)
          | ((nTemp >> 10) & 1) | ((nTemp >> 8) & 2) | ((nTemp >> 6) & 4)
          | ((nTemp >> 4) & 8) | ((nTemp >> 2) & 16) | (nTemp & 32)));
    }
    else if (nCodeSize == 12)
    {
      nTemp = (short) ((((nTemp << 11) & 2048) | ((nTemp << 9) & 1024)
          | ((nTemp << 7) & 512) | ((nTemp << 5) & 256)
          | ((nTemp << 3) & 128) | ((nTemp << 1) & 64) | ((nTemp >> 11) & 1)
          | ((nTemp >> 9) & 2) | ((nTemp >> 7) & 4) | ((nTemp >> 5) & 8)
          | ((nTemp >> 3) & 16) | ((nTemp >> 1) & 32)));
    }

    return (nTemp);
  }

  static short addTableEntry(short nOldCode, short c_color,
          short c_newcolor, short nNewCode, PaletteEntry[] pPalette)
  {
    /*** If there was no old code ***/
    if (nOldCode == -1)
    {
      /*** Add current color as old code ***/
      pPalette[c_color].red = nNewCode;
    }
    else
    {
      /*** Add current color as the old code's ptr ***/
      pPalette[-nOldCode].green = nNewCode;
    }

    /*** As long as new code is less than max ***/
    if (nNewCode < 4096)
    {
      pPalette[nNewCode].blue = (byte) c_newcolor;
    }

    /*** Return the incremented new code ***/
    return (short) (nNewCode + 1);
  }

  static short findTableEntry(short c_color, short c_newcolor,
          PaletteEntry[] pPalette)
  {
    short nOldCode = 0;
    short nNewCode = 0;

    nNewCode = pPalette[c_color].red;
    /*** If there was no old code ***/
    if (nNewCode < 0)
    {
      /*** Return flag to indicate end ***/
      return -1;
    }

    /*** Follow the chain of codes ***/
    for (;;)
    {
      /*** Test for a matching color ***/
      if (pPalette[nNewCode].blue == (byte) c_newcolor)
      {
        /*** End of string found, return ***/
        return nNewCode;
      }

      /*** Set current to old ***/
      nOldCode = nNewCode;

      /*** Find next new code ***/
      nNewCode = pPalette[nNewCode].green;

      /*** If there is no next code ***/
      if (nNewCode < 0)
      {
        /*** Return the negated last code, no more found ***/
        return (short) (-nOldCode);
      }
    }
  }

  static byte reverseBitsByte(int bits_to_reverse)
  {
    byte bits_reversed = (byte) (((bits_to_reverse << 7) & 128)
        | ((bits_to_reverse << 5) & 64) | ((bits_to_reverse << 3) & 32)
        | ((bits_to_reverse << 1) & 16) | ((bits_to_reverse >> 7) & 1)
        | ((bits_to_reverse >> 5) & 2) | ((bits_to_reverse >> 3) & 4) | ((bits_to_reverse >> 1) & 8));

    return bits_reversed;
  }
}
