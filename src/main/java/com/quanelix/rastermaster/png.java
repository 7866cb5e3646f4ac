package com.quanelix.rastermaster;

import Snow.Defines;
import Snow.Dib;
import Snow.Dib_Head;
import Snow.Rgbquad;
import Snow.SnbdFileio;
import Snow.Snowbnd;

public final class png
{
   public png()
   {
   }

   /**
    * Reads a PNG at offset, hands the header to snb_doc through set_header and every row through
    * put_raster. Returns 0 on success, -12 for bad or truncated data, or a negative status from
    * snb_doc.
    */
   public static final int open_png(int offset, Snowbnd snb_doc, SnbdFileio stream)
   {
      byte[] bit_image = null;
      int colorsize = 0;
      int swap_bw = 0;

      stream.seek(offset, 0);
      byte[] buffer = new byte[12];
      int i = stream.readFully(buffer, 0, 8);
      if (i != 8)
      {
         return -12;
      }
      Dib bitmap_header = new Dib();
      bitmap_header.header = new Dib_Head();
      if (bitmap_header.header == null)
      {
         return -1;
      }
      ChunkHeader2 chunk = new ChunkHeader2();
      chunk.type = new byte[4];
      PngHeader hdr = new PngHeader();
      bitmap_header.pRgb = null;
      do
      {
         // reading .png file chunk header
         chunk.length = stream.readInt();
         // Every branch below consumes the chunk data and its 4-byte CRC, so the next pass starts
         // at a chunk header.
         i = stream.readFully(chunk.type, 0, 4);
         if ((chunk.type[0] == 'I') && (chunk.type[1] == 'H') && (chunk.type[2] == 'D') && (chunk.type[3] == 'R'))
         {
            // this is IHDR chunk (image header chunk - first chunk must be this)
            hdr.width = stream.readInt();
            hdr.height = stream.readInt();
            hdr.bitDepth = stream.readByte();
            hdr.colorType = stream.readByte();
            hdr.compression = stream.readByte();
            hdr.filter = stream.readByte();
            hdr.interlace = stream.readByte();
            hdr.crc = stream.readInt();
            if (stream.getStat() < 0)
               return -12;
            if ((hdr.width <= 0) || (hdr.height <= 0))
               return -12;
         }
         else if ((chunk.type[0] == 'P') && (chunk.type[1] == 'L') && (chunk.type[2] == 'T') && (chunk.type[3] == 'E'))
         {
            // palette found
            colorsize = chunk.length / 3;
            // colorsize is the number of three-byte entries, and more than 256 is rejected.
            if ((chunk.length < 0) || (colorsize > 256))
               return -12;
            bitmap_header.pRgb = new Rgbquad[256];
            if (bitmap_header.pRgb == null)
               return -1;
            for (int idx = 0; idx < 256; ++ idx)
            {
               bitmap_header.pRgb[idx] = new Rgbquad();
            }
            // 778 bytes hold the largest palette with its CRC: 256 times 3 plus 4 is 772.
            bit_image = new byte[776 + 2];
            // read color values
            i = stream.readFully(bit_image, 0, (colorsize * 3) + 4);
            // A two-entry palette whose first red byte is 0xff and second is 0x00 is stored as
            // black then white instead, and swap_bw makes the pixel bits be inverted when rows are
            // written.
            if (i != colorsize * 3 + 4)
            {
               return -12;
            }
            else if (((colorsize == 2) && (bit_image[0] == (byte)0xff)) && (bit_image[3] == (byte)0x00))
            {
               bitmap_header.pRgb[0].rgbRed = 0;
               bitmap_header.pRgb[0].rgbGreen = 0;
               bitmap_header.pRgb[0].rgbBlue = 0;
               bitmap_header.pRgb[0].rgbReserved = 0;
               bitmap_header.pRgb[1].rgbRed = (byte)0xff;
               bitmap_header.pRgb[1].rgbGreen = (byte)0xff;
               bitmap_header.pRgb[1].rgbBlue = (byte)0xff;
               bitmap_header.pRgb[1].rgbReserved = 0;
               swap_bw = 1;
            }
            else
            {
               int byte_pos = 0;
               for (int idx = 0; idx < colorsize; idx++)
               {
                  bitmap_header.pRgb[idx].rgbRed = bit_image[byte_pos++];
                  bitmap_header.pRgb[idx].rgbGreen = bit_image[byte_pos++];
                  bitmap_header.pRgb[idx].rgbBlue = bit_image[byte_pos++];
                  bitmap_header.pRgb[idx].rgbReserved = 0;
               }
            }
         }
         else if ((chunk.type[0] == 'p') && (chunk.type[1] == 'H') && (chunk.type[2] == 'Y') && (chunk.type[3] == 's'))
         {
            // found pHYS - physical dimensions of pixel
            PhysicalDimensions dimensions = new PhysicalDimensions();
            dimensions.x = stream.readInt();
            dimensions.y = stream.readInt();
            dimensions.unit = stream.readByte();
            // extra receives the chunk CRC.
            dimensions.extra = stream.readInt();
            if (stream.getStat() < 0)
               return -12;
            bitmap_header.header.biXPelsPerMeter = dimensions.x;
            bitmap_header.header.biYPelsPerMeter = dimensions.y;
            // Unit 1 means per metre. Multiplying by 0.0254 stores dots per inch in the
            // PelsPerMeter fields, so 2835 becomes 72.
            if (dimensions.unit == 1)
            {
               bitmap_header.header.biXPelsPerMeter = (int)(((bitmap_header.header.biXPelsPerMeter * 0.0254) + 0.5));
               bitmap_header.header.biYPelsPerMeter = (int)(((bitmap_header.header.biYPelsPerMeter * 0.0254) + 0.5));
            }
         }
         else if ((chunk.type[0] == 'I') && (chunk.type[1] == 'D') && (chunk.type[2] == 'A') && (chunk.type[3] == 'T'))
         {
            // rewind to the begin of chunk
            stream.seek(-8, 1);
            // The IDAT header is read again after the DIB header has been set.
            break;
         }
         else if ((chunk.type[0] == 't') && (chunk.type[1] == 'R') && (chunk.type[2] == 'N') && (chunk.type[3] == 'S') && (colorsize <= 256))
         {
            // Entries whose transparency byte is 0 are painted white, and other entries keep their
            // colour. The CRC after the data is skipped.
            if ((chunk.length < 0) || (chunk.length > 256))
               return -12;
            if (null == bit_image)
            {
               bit_image = new byte[776 + 2];
               bitmap_header.pRgb = new Rgbquad[256];
               if (bitmap_header.pRgb == null)
                  return -1;
               for (int idx = 0; idx < 256; ++ idx)
               {
                  bitmap_header.pRgb[idx] = new Rgbquad();
               }
            }
            stream.readFully(bit_image, 0, chunk.length);
            stream.seek(4, 1);
            for (int idx = 0; idx < chunk.length; ++ idx)
            {
               if (bit_image[idx] == 0)
               {
                  bitmap_header.pRgb[idx].rgbRed = (byte)0xFF;
                  bitmap_header.pRgb[idx].rgbGreen = (byte)0xFF;
                  bitmap_header.pRgb[idx].rgbBlue = (byte)0xFF;
               }
            }
         }
         else
         {
            // for other headers skip length of data + crc (4 bytes)
            stream.seek(chunk.length + 4, 1);
         }
      }
      while (i > 0);
      // The IDAT branch leaves by break with i still 4. A read returning 0 means the file ended
      // before any IDAT.
      if (i == 0)
         return -12;
      // filling dib header
      bitmap_header.header.biSize = 40;
      bitmap_header.header.biWidth = hdr.width;
      bitmap_header.header.biHeight = hdr.height;
      bitmap_header.header.biPlanes = 1;
      // Two-bit samples are widened to a byte each during row conversion, so the DIB uses 8 bits.
      if (hdr.bitDepth == 2)
      {
         bitmap_header.header.biBitCount = 8;
      }
      else
         bitmap_header.header.biBitCount = (short)hdr.bitDepth;
      bitmap_header.header.biCompression = 0;
      // Colour and colour-with-alpha rows are written at 24 bits, with alpha dropped or blended
      // away during conversion.
      if (hdr.colorType == 2)
         bitmap_header.header.biBitCount = 24;
      else if (hdr.colorType == 6)
         bitmap_header.header.biBitCount = 24;
      bitmap_header.header.biClrUsed = 0;
      bitmap_header.header.biClrImportant = 0;
      bitmap_header.header.biSizeImage = com.quanelix.rastermaster.SnbdUtil.size_for_long(bitmap_header.header.biWidth, bitmap_header.header.biBitCount) * bitmap_header.header.biHeight;
      // A palette still missing for 8 bits or fewer gets 2 to the bit count entries, so 256 for 8
      // bits.
      if ((bitmap_header.pRgb == null) && (bitmap_header.header.biBitCount <= 8))
      {
        int tmp_rgb = 1 <<  bitmap_header.header.biBitCount;
        bitmap_header.pRgb = new Rgbquad[tmp_rgb];
        if (bitmap_header.pRgb == null)
        {
           return -1;
        }
        for (int idx = 0; idx < tmp_rgb; ++ idx)
        {
           bitmap_header.pRgb[idx] = new Rgbquad();
        }
      }
      if ((hdr.colorType == 0) || ((hdr.bitDepth == 16) && (hdr.colorType != 2) && (hdr.colorType != 6)))
      {
         com.quanelix.rastermaster.SnbdUtil.create_dib_palette(bitmap_header,"tiff");
      }
      if (hdr.colorType == 4)
      {
         com.quanelix.rastermaster.SnbdUtil.create_dib_palette(bitmap_header,"tiff");
      }
      i = snb_doc.set_header(bitmap_header);
      if (i < 0)
         return i;
      InflateState state = new InflateState();
      state.litLenLimits = new int[19];
      state.distLimits = new int[19];
      state.bitDepth = hdr.bitDepth;
      state.stream = stream;
      state.width = bitmap_header.header.biWidth;
      state.height = bitmap_header.header.biHeight;
      state.interlaced = hdr.interlace;
      state.strideBytes = com.quanelix.rastermaster.SnbdUtil.size_for_long(bitmap_header.header.biWidth, bitmap_header.header.biBitCount);
      // scanlineBytes is the PNG row length including its filter byte, while strideBytes is the
      // DIB row length, and the two differ.
      state.scanlineBytes = scanlineBytes(hdr);
      state.colorType = hdr.colorType;
      state.filterMethod = hdr.filter;
      i = initDecoder(state);
      if (i < 0)
         return i;
      state.invertPalette = swap_bw;
      // The window keeps at least the last 32768 decoded bytes for back references.
      // readDynamicHeaderEnd slides it down before it fills.
      state.window = new byte[200000];
      if (state.window == null)
         return -1;
      chunk.length = stream.readInt();
      i = stream.readFully(chunk.type,0, 4);
      if (i != 4)
         return -12;
      if ((chunk.type[0] == 'I') && (chunk.type[1] == 'D') && (chunk.type[2] == 'A') && (chunk.type[3] == 'T'))
      {
         ZlibHeader header = new ZlibHeader();
         header.cmf = stream.readByte();
         header.flg = stream.readByte();
         // This IDAT holds only the two zlib bytes. Its CRC is skipped and the next chunk header
         // is read, and 2 is added so the subtraction below still gives that chunk's data length.
         if (chunk.length == 2)
         {
            stream.seek(4, 1);
            chunk.length = stream.readInt();
            stream.readFully(chunk.type,0, 4);
            chunk.length += 2;
         }
         // The upper bound keeps chunk.length * 2 from overflowing.
         if ((chunk.length < 2) || (chunk.length > Integer.MAX_VALUE / 2))
            return -12;
         if (chunk.length < Defines.IBUFFSZ)
            state.input = new byte[Defines.IBUFFSZ * 10];
         else
            state.input = new byte[chunk.length * 2];
         if (state.input == null)
            return -1;
         state.inputIndex = 0;
         state.windowPos = 0;
         state.chunkEnd = 0;
         // inputLimit counts this chunk's deflate bytes, and readInputBytes bit-reverses them as
         // they arrive.
         state.inputLimit = chunk.length - 2;

         i = readInputBytes(state,state.input,0, state.inputLimit);
         if (i != state.inputLimit)
            return -12;
         do
         {
            // As in pdf_decomp_flate_stream, the type bits arrive reversed, so 2 is the fixed-code
            // block and 1 the block with its own tables. Type 3 ends the image.
            int type = (peekBits(state) >> 13);
            state.bitsLeft -= 2;
            type &= 3;
            if (type == 0)
               i = inflateStoredBlock(state, snb_doc);
            else if (type == 2)
               i = inflateFixedBlock(state, snb_doc);
            else if (type == 1)
               i = inflateDynamicBlock(state, snb_doc);
            else
               state.rowsDone = state.height;
            // stop decoding once the last interlace pass has run past the image height
            if ((state.interlaced != 0) && ((state.currentRow >= state.height) && (state.pass >= 6)))
               state.rowsDone = state.height;
         }
         while ((state.rowsDone < state.height) && (i >= 0));
         // Interlaced images are built whole in imageBuffer and written only once decoding stops.
         if (state.interlaced != 0)
         {
            for (int row = 0; row < state.height; ++ row)
            {
               System.arraycopy(state.imageBuffer, state.strideBytes * row, state.scanline, 0, state.strideBytes);
               i = snb_doc.put_raster(state.scanline, row, state.strideBytes);
               if (i < 0)
                  break;
            }
         }
         if (i < 0)
            return i;
         return 0;
      }
      else
         return -12;
   }

   private static int inflateFixedBlock(InflateState state, Snowbnd snb_doc)
   {
      int duplicate_length;
      int distance;
      int i = 0;
      do
      {
         distance = decodeFixedSymbol(state);
         if (distance < 256)
         {
            state.window[state.windowPos ++] = (byte)distance;
         }
         else if (distance == 256)
         {
            break;
         }
         else
         {
            int length_extra = png.lengthExtraBits[distance - 257];
            if (length_extra != 0)
            {
               duplicate_length = png.lengthBase[distance - 257] + state.bitReverse[(peekBits(state) >> (16 - length_extra)) << (8 - length_extra)];
               state.bitsLeft -= (length_extra - 1);
            }
            else
            {
               duplicate_length = png.lengthBase[distance - 257];
            }
            distance = peekBits(state) >> 11;
            state.bitsLeft -= 4;
            int extra = png.distanceExtraBits[distance];
            if (extra != 0)
            {
               if (extra <= 8)
               {
                  distance = png.distanceBase[distance] + state.bitReverse[(peekBits(state) >> (16 - extra)) << (8 - extra)];
               }
               else
               {
                  int bits = ((peekBits(state) >> (16 - extra)) << (16 - extra));
                  distance = png.distanceBase[distance] + state.bitReverse[bits >> 8] + (state.bitReverse[bits & 0xff] << 8);
               }
               state.bitsLeft -= (extra - 1);
            }
            else
            {
               distance = distance + 1;
            }
            // Matches reaching before the window start, or 32767 or more back, are dropped.
            if (((state.windowPos - distance) < 0) || (distance >= 32767))
            {
               duplicate_length = 0;
            }
            else
            {
               for (i = 0; i < duplicate_length; ++ i)
               {
                  state.window[state.windowPos] = state.window[state.windowPos - distance];
                  state.windowPos += 1;
               }
            }
         }
         i = readDynamicHeaderEnd(state, snb_doc);
         if ((state.interlaced != 0) && ((state.currentRow >= state.height) && (state.pass >= 6)))
            state.rowsDone = state.height;
      }
      while ((state.rowsDone < state.height) && (i >= 0));
      // A block ended by its end code leaves before the drain inside the loop, so the rows it
      // completed are written here.
      if (i >= 0)
         readDynamicHeaderEnd(state, snb_doc);
      return (i < 0) ? i : 0;
   }

   private static int inflateStoredBlock(InflateState state, Snowbnd snb_doc)
   {
      int i;

      // Aligns to a byte boundary, reads LEN low then high byte and passes over NLEN, each byte
      // costing one peeked bit plus seven.
      if (state.bitsLeft <= 0)
      {
         state.bitsLeft += 16;
         state.inputBytePos += 2;
         state.inputIndex += 2;
      }
      if ((state.bitsLeft == 16) || (state.bitsLeft == 8))
      {
      }
      else if (state.bitsLeft < 8)
         state.bitsLeft = 0;
      else
         state.bitsLeft = 8;
      i = state.bitReverse[peekBits(state) >> 8] & 0xFFFF;
      state.bitsLeft -= 7;
      int j = state.bitReverse[peekBits(state) >> 8] & 0xFFFF;
      state.bitsLeft -= 7;
      peekBits(state);
      state.bitsLeft -= 7;
      peekBits(state);
      state.bitsLeft -= 7;
      j <<= 8;
      // LEN is masked to 16 bits, so at most 65535 bytes enter the window before rows are drained.
      int length = (i | j) &0xFFFF;
      for (i = 0; i < length; i++)
      {
         state.window[state.windowPos ++] = (byte)(state.bitReverse[(peekBits(state) >> 8) & 0xFF]);
         state.bitsLeft -= 7;
      }
      i = readDynamicHeaderEnd(state, snb_doc);
      return (i < 0) ? i : 0;
   }

   private static int inflateDynamicBlock(InflateState state, Snowbnd snb_doc)
   {
      int i;
      int j;
      int k;
      int l;
      int duplicate_length;
      int distance;

      i = readDynamicHeader(state);
      // The header ran out of input, so its status is returned without decoding.
      if (state.inputBytePos >= state.inputLimit)
         return i;
      do
      {
         k = decodeHuffmanSymbol(state, state.litLenLimits, state.litLenCodes, state.litLenCount, state.litCache);
         if (k < 256)
         {
            state.window[state.windowPos ++] = (byte)k;
         }
         else if (k == 256)
         {
            break;
         }
         else
         {
            int length_extra = png.lengthExtraBits[k - 257];
            if (length_extra != 0)
            {
               duplicate_length = png.lengthBase[k - 257] + state.bitReverse[(peekBits(state) >> (16 - length_extra)) << (8 - length_extra)];
               state.bitsLeft -= (length_extra - 1);
            }
            else
            {
               duplicate_length = png.lengthBase[k - 257];
            }
            k = decodeHuffmanSymbol(state, state.distLimits, state.distCodes, state.distCount, state.distCache);
            l = png.distanceExtraBits[k];
            if (l <= 8)
            {
               distance = png.distanceBase[k] + state.bitReverse[(peekBits(state) >> (16 - l)) << (8 - l)];
            }
            else
            {
               j = ((peekBits(state) >> (16 - l)) << (16 - l));
               distance = png.distanceBase[k] + state.bitReverse[j >> 8] + (state.bitReverse[j & 0xff] << 8);
            }
            // With no extra bits l is 0, and subtracting -1 gives back the bit peekBits took, so
            // no bits are consumed.
            state.bitsLeft -= (l - 1);
            for (i = 0; i < duplicate_length; i++)
            {
               // Bytes before the window start are written as 0.
               if ((state.windowPos - distance) >= 0)
                  state.window[state.windowPos] = state.window[state.windowPos - distance];
               else
                  state.window[state.windowPos] = 0;
               state.windowPos ++;
            }
         }
         i = readDynamicHeaderEnd(state, snb_doc);
         // stop decoding once the last interlace pass has run past the image height
         if ((state.interlaced != 0) && (state.currentRow >= state.height) && (state.pass >= 6))
            state.rowsDone = state.height;
      }
      while ((state.rowsDone < state.height) && (i >= 0));
      if (i >= 0)
         readDynamicHeaderEnd(state, snb_doc);
      return (i < 0) ? i : 0;
   }

   /**
    * Resets the bit reader and decoding position and allocates row, image and code tables. width,
    * height, strideBytes, scanlineBytes, interlaced and colorType must already be set.
    */
   static int initDecoder(InflateState state)
   {
      int i;
      int status;
      int image_size;

      state.passCol = passStartColumn[0];
      state.currentRow = passStartRow[0];
      state.rowsDone = 0;
      state.windowPos = 0;
      state.pass = 0;
      state.inputBytePos = 0;
      state.scanlineStart = 0;
      state.bitsLeft = 16;
      state.invertPalette = 0;
      state.scanline = new byte[state.scanlineBytes * 8];
      if (state.scanline == null)
         return -1;
      state.prevScanline = new byte[state.scanlineBytes * 8];
      if (state.prevScanline == null)
         return -1;
      com.quanelix.rastermaster.SnbdUtil.Fmemset(state.prevScanline, 0, state.scanlineBytes * 8);
      // Eight spare rows are needed because writePixelSample fills blocks up to eight rows below
      // the pass row.
      image_size = (state.strideBytes * (state.height + 8)) + 2000;
      if (state.interlaced != 0)
      {
         state.imageBuffer = new byte[image_size];
         if (state.imageBuffer == null)
            return -1;
         com.quanelix.rastermaster.SnbdUtil.Fmemset(state.imageBuffer, 0, image_size);
      }
      state.huffman = new HuffmanTables();
      if (state.huffman == null)
         return -1;
      state.huffman.code7 = new int[128];
      state.huffman.code8 = new int[256];
      state.huffman.code9 = new int[600];
      state.bitReverse = new int[256];
      if (state.bitReverse == null)
         return -1;
      for(i = 0; i != 256; ++ i)
      {
         state.bitReverse[i] = reverseBits((byte)i);
      }
      for(i = 0; i < 128; i++)
      {
         state.huffman.code7[i] = 0;
      }
      for(i = 0; i < 256; i++)
      {
         state.huffman.code8[i] = 0;
      }
      for(i = 0; i < 600; i++)
      {
         state.huffman.code9[i] = 0;
      }
      // Fixed codes are indexed by their bits read from the top. Literals 0 to 143 are the 8-bit
      // codes 48 to 191, 144 to 255 the 9-bit codes 400 to 511, 256 to 279 the 7-bit codes 0 to
      // 23, and 280 to 287 the 8-bit codes 192 to 199.
      status = 48;
      for (i = 0; i < 144; i++)
      {
         state.huffman.code8[status] = i;
         status += 1;
      }
      // Zero marks an empty slot, so literal 0 is stored as 4096, and the 0xFFF mask in
      // decodeFixedSymbol turns it back to 0.
      state.huffman.code8[48] = 4096;
      status = 400;
      for (i = 144; i < 256; i++)
      {
         state.huffman.code9[status] = i;
         status += 1;
      }
      status = 0;
      for (i = 256; i < 280; i++)
      {
         state.huffman.code7[status] = i;
         status += 1;
      }
      status = 192;
      for (i = 280; i < 288; i++)
      {
         state.huffman.code8[status] = i;
         status += 1;
      }
      computePassRowBytes(state);
      return 0;
   }

   /**
    * Reverses the bit order of a byte: 0x06 gives 0x60 and 0x01 gives 0x80.
    */
   static int reverseBits(byte value)
   {
      byte tmp = (byte)(((((((value << 7) & 0x80) | ((value << 5) & 0x40)) | ((value << 3) & 0x20)) | ((value << 1) & 0x10)) | ((value >> 7) & 0x01)) | ((value >> 5) & 0x02) | ((value >> 3) & 0x04) | ((value >> 1) & 0x08));
      return (tmp & 0xFF);
   }

   /**
    * Tries the top 7, 8 and 9 bits in turn, and the subtractions plus peekBits' own bit consume
    * exactly that many. An unknown pattern yields 0 and consumes one bit.
    */
   static int decodeFixedSymbol(InflateState state)
   {
      int tmp;
      int bits = peekBits(state);
      if (state.huffman.code7[bits >> 9] != 0)
      {
         tmp = state.huffman.code7[bits >> 9];
         state.bitsLeft -= 6;
      }
      else if (state.huffman.code8[bits >> 8] != 0)
      {
         tmp = state.huffman.code8[bits >> 8];
         state.bitsLeft -= 7;
      }
      else if (state.huffman.code9[bits >> 7] != 0)
      {
         tmp = state.huffman.code9[bits >> 7];
         state.bitsLeft -= 8;
      }
      else
      {
         tmp = 0;
      }
      return ((tmp & 0xFFF));
   }

   /**
    * The code grows one bit at a time until it is no greater than the largest code of that length.
    * On exit bits is the length plus one, so subtracting bits-2 plus peekBits' own bit consumes
    * exactly the code length.
    */
   static int decodeHuffmanSymbol(InflateState state, int[] limits, short[] codes, int count, int[] cache)
   {
      int symbol_bits;
      int bits = 1;
      int j = peekBits(state);
      do
      {
         symbol_bits = (j >> (16 - bits)) & 0xFFFF;
      }
      while (symbol_bits > limits[bits ++]);
      state.bitsLeft -= (bits - 2);
      // cache maps a code value to its symbol, and 0 means not yet looked up, so symbol 0 is
      // always searched. A code absent from codes yields count.
      if (cache[symbol_bits] != 0)
         j = cache[symbol_bits];
      else
      {
         j = 0;
         while (symbol_bits != codes[j])
         {
            j ++;
            if (j == count)
               break;
         }
         cache[symbol_bits] = j;
      }
      return j;
   }

   /**
    * Returns the next 16 bits of the bit-reversed input with the next unread bit on top, and
    * consumes one bit, leaving callers to subtract the rest. bitsLeft counts unread bits in the
    * word at inputIndex: with 5 left, the result is word 0 shifted left 11 joined with word 1
    * shifted right 5.
    */
   static int peekBits(InflateState state)
   {
      int bits;
      try
      {
         if (state.bitsLeft <= 0)
         {
            state.bitsLeft += 16;
            state.inputBytePos += 2;
            state.inputIndex += 2;
            // Past the input limit, 0 is returned without consuming a bit.
            if (state.inputBytePos >= state.inputLimit)
            {
               return 0;
            }
         }
         bits = (((((int)state.input[state.inputIndex] & 0xFF) << 8) | ((int)state.input[state.inputIndex+1]) & 0xFF) << (16 - state.bitsLeft));
         bits |= ((((((int)state.input[state.inputIndex + 2]) & 0xFF) << 8) | ((int)state.input[state.inputIndex + 3]) & 0xFF) >> (state.bitsLeft));
      }
      catch(Throwable e)
      {
         // Reading past the array yields -38 and consumes nothing.
         return -38;
      }
      state.bitsLeft -= 1;
      return bits&0xFFFF;
   }

   /**
    * The PNG row length in bytes plus its filter byte: 10 pixels of 8-bit RGB give 31.
    */
   static int scanlineBytes(PngHeader hdr)
   {
      int byte_count = 0;
      if ((hdr.colorType == 0) || (hdr.colorType == 3))
      {
         byte_count = (((hdr.width * hdr.bitDepth) + 7)/8);
      }
      else if (hdr.colorType == 2)
            byte_count = (((hdr.width * hdr.bitDepth) * 3 + 7)/8);
      else if (hdr.colorType == 4)
            byte_count = (((hdr.width * hdr.bitDepth) * 2 + 7)/8);
      else if (hdr.colorType == 6)
         byte_count = (((hdr.width * hdr.bitDepth) * 4 + 7)/8);
      return byte_count + 1;
   }

   /**
    * For interlaced images, sets scanlineBytes for the current pass. The pixel count is the
    * columns from the pass start, rounded up to the step, divided by the step: width 10 in pass 1
    * (start 4, step 8) gives 1 pixel.
    */
   private static int computePassRowBytes(InflateState state)
   {
      if (state.interlaced == 0) return 0;
      int width = state.width - passStartColumn[state.pass];
      while ((width % passColumnStep[state.pass]) != 0)
         width += 1;
      width = (width / passColumnStep[state.pass]);
      if ((state.colorType == 0) || (state.colorType == 3))
            state.scanlineBytes = (((width * state.bitDepth) + 7) / 8);
      else if (state.colorType == 2)
            state.scanlineBytes = ((width * state.bitDepth) * 3) / 8;
      else if (state.colorType == 4)
            state.scanlineBytes = ((width * state.bitDepth) * 2) / 8;
      else if (state.colorType == 6)
         state.scanlineBytes = ((width * state.bitDepth) * 4) / 8;
      state.scanlineBytes += 1;
      return state.scanlineBytes;
   }

   /**
    * Reads HLIT, HDIST, HCLEN and the code lengths, then builds the literal/length and distance
    * codes in state. Returns -3 for HDIST 30 or 31, and a negative value or 0 when input ends
    * early.
    */
   static int readDynamicHeader(InflateState state)
   {
      int i;
      int litLenCount;
      int codeCount;
      int symbol_count;
      int possible_count;
      int j = 0x00;
      int length = 0x00;
      int hclen = 0x00;
      int hdist = 0x00;
      int hlit = 0x00;
      int k = -1;
      int[] limits = new int[19];
      short[] codes = new short[19];
      short[] code_lengths = new short[8192];
      // reading counts of code length alphabet, distance alphabet and literal/length alphabet
      int l = peekBits(state);
      if (state.inputBytePos >= state.inputLimit)
         return k;
      // The three counts take 14 bits, one through peekBits plus 13. HLIT is the top five, HDIST
      // the next five and HCLEN the next four.
      state.bitsLeft -= 13;
      hclen = state.bitReverse[(l << 2) & 0xF0];
      hdist = state.bitReverse[(l >> 3) & 0xF8];
      hlit = state.bitReverse[(l >> 8) & 0xF8];
      if ((hclen > 29) || hdist > 29)
         return -3;
      litLenCount = 257 + hlit;
      codeCount = 1 + hdist;
      symbol_count = litLenCount + codeCount;
      possible_count = 19;
      if (symbol_count < possible_count)
         symbol_count = possible_count;
      // reading lengths of code length alphabet values
      for (i = 0; i < 4 + hclen; i++)
      {
         int bits = peekBits(state);
         if (state.inputBytePos >= state.inputLimit)
            return k;
         // Each length is 3 bits and is stored at the slot codeLengthOrder gives.
         code_lengths[codeLengthOrder[i]] = (byte)state.bitReverse[(bits >> 8) & 0xE0];
         state.bitsLeft -= 2;
      }
      while (i < 19)
      {
         code_lengths[codeLengthOrder[i]] = 0;
         i ++;
      }
      k = buildHuffmanCodes(code_lengths,0, limits,codes, 19);
      i = 0;
      // reading lengths of literal/length alphabet and distance alphabet values using prepared code length alphabet
      while (i < symbol_count)
      {
         int j1;
         int bits;
         short code;

         bits = peekBits(state);
         if (state.inputBytePos >= state.inputLimit)
            return 0;
         j1 = 1;
         do
         {
            code = (short)(bits >> (16 - j1));
         }
         while (code > limits[j1 ++]);
         state.bitsLeft -= (j1 - 2);
         j = 0;
         while (code != codes[j])
         {
            j++;
            if (j == 19)
               break;
         }
         // Symbols 0 to 15 are lengths. 16 repeats the previous length 3 to 6 times (2 extra
         // bits), 17 writes 3 to 10 zeros (3 bits) and 18 writes 11 to 138 zeros (7 bits).
         if (j < 16)
            code_lengths[i ++] = (byte)j;
         else if (j == 16)
         {
            short previous;
            // A repeat at the first position copies entry 0.
            if (i != 0)
            {
               previous = code_lengths[i - 1];
            }
            else
               previous = code_lengths[0];
            int repeat = state.bitReverse[((peekBits(state) >> 8) & 0xC0)] + 3;
            state.bitsLeft -= 1;
            length = 0;
            while (length < repeat)
            {
               code_lengths[i ++] = (byte)previous;
               length ++;
            }
         }
         else if (j == 17)
         {
            int repeat = state.bitReverse[((peekBits(state) >> 8) & 0xE0)] + 3;
            state.bitsLeft -= 2;
            length = 0;
            while (length < repeat)
            {
               code_lengths[i ++] = 0;
               length ++;
            }
         }
         else if (j == 18)
         {
            int repeat = state.bitReverse[((peekBits(state) >> 8) & 0xFE)] + 11;
            state.bitsLeft -= 6;
            length = 0;
            while (length < repeat)
            {
               code_lengths[i ++] = 0;
               length ++;
            }
         }
      }
      // Distance lengths follow the literal/length ones in code_lengths, so the second build
      // starts at offset litLenCount.
      state.litLenCount = litLenCount;
      state.distCount = codeCount;
      state.litLenCodes = new short[8192 + state.litLenCount * 2];
      if (state.litLenCodes == null)
         return -1;
      state.distCodes = new short[8192 + state.litLenCount * 2];
      if (state.distCodes == null)
         return -1;
      k = buildHuffmanCodes(code_lengths,0, state.litLenLimits,state.litLenCodes,litLenCount);
      k = buildHuffmanCodes(code_lengths, litLenCount, state.distLimits,state.distCodes,codeCount);
      // The caches are fresh for every block because codes change between blocks, and 65736
      // entries cover any 16-bit code value.
      state.litCache = new int[65736];
      state.distCache = new int[65736];
      return 0;
   }

   /**
    * Assigns canonical codes. Lengths {2, 1, 3, 3} give next codes 0, 2 and 6, so symbol 1 gets 0,
    * symbol 0 gets 2 (binary 10), and symbols 2 and 3 get 6 and 7, with limits 0, 2 and 7. Unused
    * lengths get limit -1 and unused symbols code -1.
    */
   private static int buildHuffmanCodes(short[] code_length, int offs, int[] limit, short[] codes, int count)
   {
      short[] count_in = new short[19];
      int[] next_code = new int[19];

      int code = 0x00;
      for (int index = 0; index <= 16; index++)
         count_in[index] = 0;
      for (int index = 0; index < count; index++)
         count_in[(code_length[index + offs])]++;
      // Zero-length symbols do not shift the first code.
      count_in[0] = 0;
      for (int index = 1; index <= 16; index++)
         next_code[index] = code = (code + count_in[index - 1]) << 1;
      for (int index = 1; index <= 16; index++)
      {
         if (count_in[index] != 0)
            limit[index] = next_code[index] + count_in[index] - 1;
         else
            limit[index] = -1;
      }
      for (int index = 0; index < count; index++)
      {
         int len = (code_length[(index + offs)]);
         if (len != 0)
            codes[index] = (short)(next_code[len] ++);
         else
            codes[index] = -1;
      }
      return 0;
   }

   /**
    * Paeth prediction on unsigned bytes, with ties preferring a, then b. For a 10, b 20 and c 15,
    * p is 15 and c is returned.
    */
   private static int paethPredictor(int a,int b,int c)
   {
      a = a & 255;
      b = b & 255;
      c = c & 255;
      int p = a + b - c;
      int pa = ((p >= a) ? p - a : a - p);
      int pb = ((p >= b) ? p - b : b - p);
      int pc = ((p >= c) ? p - c : c - p);
      if ((pa <= pb) && (pa <= pc))
         return a;
      else if (pb <= pc)
         return b;
      else
         return c;
   }

   // unfilters every complete scanline in the window, converts it and writes it out; refills the input when it runs low
   private static int readDynamicHeaderEnd(InflateState state, Snowbnd snb_doc)
   {
      int status=0;
      // A row is taken only once it is whole in the window, filter byte included.
      while ((state.windowPos - state.scanlineStart) >= state.scanlineBytes)
      {
         if (state.window[state.scanlineStart] == 1)
         {
            // The left neighbour is one whole pixel back in bytes, or 1 for samples under a byte,
            // and 16-bit samples double it.
            int bpp;
            if(state.colorType==2)
               bpp=3;
            else if(state.colorType==6)
               bpp=4;
            else if(state.colorType==4)
               bpp=2;
            else
               bpp=1;
            if(state.bitDepth==16)
               bpp *= 2;

            for( int temp = state.scanlineStart + 1,i=0; i< state.scanlineBytes-1;i++,temp++)
            {
               if(i<bpp)
                  state.scanline[i]=state.window[temp];
               else
                  state.scanline[i]=(byte)((byte)(state.window[temp] & 0xff) + (byte)(state.scanline[i-bpp] & 0xff));
            }
         }
         else if (state.window[state.scanlineStart] == 2)
         {
            for( int temp = state.scanlineStart + 1,i=0; i< state.scanlineBytes-1;i++,temp++)
            {
               state.scanline[i]=(byte)(((state.window[temp]&0xff)+(state.prevScanline[i]))&0xff);
            }
         }
         else if (state.window[state.scanlineStart] == 3)
         {
            int i=0,bpp=0;
            if(state.colorType==2)
               bpp=3;
            else if(state.colorType==6)
               bpp=4;
            else if(state.colorType==4)
               bpp=2;
            else
               bpp=1;
            if(state.bitDepth==16)
               bpp *= 2;
            int temp = state.scanlineStart + 1;
            for( ; i< bpp;i++,temp++)
            {
               state.scanline[i]=(byte)((state.window[temp]&0xff)+((state.prevScanline[i]&0xff)/2));
            }
            for( ;i< state.scanlineBytes-1;i++,temp++)
            {
               state.scanline[i]=(byte)((state.window[temp]&0xff)+(((state.scanline[i-bpp]&0xff)+(state.prevScanline[i]&0xff))/2));
            }
         }
         else if (state.window[state.scanlineStart] == 4)
         {
            int i=0,bpp;
            if(state.colorType==2)
               bpp=3;
            else if(state.colorType==6)
               bpp=4;
            else if(state.colorType==4)
               bpp=2;
            else
               bpp=1;
            if(state.bitDepth==16)
               bpp *= 2;
            for( int temp = state.scanlineStart + 1; i< state.scanlineBytes-1;i++,temp++)
            {
               if(i<bpp)
               {
                  // In the first pixel the left and upper-left bytes count as 0, so the prediction
                  // is the byte above.
                  state.scanline[i]=(byte)((state.window[temp]&0xff)+(paethPredictor(0,state.prevScanline[i],0)));
               }
               else
               {
                  state.scanline[i]=(byte)((state.window[temp]&0xff)+(paethPredictor(state.scanline[i-bpp],state.prevScanline[i],state.prevScanline[i-bpp]&0xff)));
               }
            }
         }
         else
                System.arraycopy(state.window,state.scanlineStart + 1,state.scanline,0,state.scanlineBytes);
         // The row is saved here, unfiltered but before the conversions below rewrite scanline,
         // because the next row's filters need these values.
         System.arraycopy(state.scanline,0,state.prevScanline,0, state.scanlineBytes);
         // Each 2-bit sample becomes one byte. Four are written per source byte, so up to three
         // past width land in the 100 spare bytes.
         if (state.bitDepth == 2)
         {
            byte[] scanline2 = new byte[state.strideBytes + 100];
            int k = 0;
            int l = 0;
            while (k < state.width)
            {
               scanline2[k ++] = (byte)((state.scanline[l] >> 6) & 0x03);
               scanline2[k ++] = (byte)((state.scanline[l] >> 4) & 0x03);
               scanline2[k ++] = (byte)((state.scanline[l] >> 2) & 0x03);
               scanline2[k ++] = (byte)(((state.scanline[l]) & 0x03));
               l ++;
            }
            System.arraycopy(scanline2, 0, state.scanline, 0, state.strideBytes);
         }
         // Gray with alpha keeps the gray byte, and a fully transparent pixel becomes white.
         if (state.colorType == 4)
         {
            byte[] scanline2 = new byte[state.strideBytes + 100];
            int k=0;
            int l = 0;
            while (k < state.width)
            {
               if((state.scanline[l + 1] & 0xff) == 0)
                  scanline2[k ++]=(byte)0xFF;
               else
                  scanline2[k ++] = state.scanline[l];
               l += 2;
            }
            System.arraycopy(scanline2, 0, state.scanline, 0, state.strideBytes);
         }
         // Red and blue swap to give blue, green, red order, and 16-bit samples keep only their
         // high byte.
         if (state.colorType == 2)
         {
            int k = 0, l = 0;
            while (k < state.width)
            {
               if (state.bitDepth == 16)
               {
                  // the high bytes are taken before the first pixel's are overwritten
                  byte red = state.scanline[l];
                  byte green = state.scanline[l + 2];
                  state.scanline[k * 3] = state.scanline[l + 4];
                  state.scanline[(k * 3) + 1] = green;
                  state.scanline[(k * 3) + 2] = red;
                  // Together with the step below, l moves six bytes per pixel while k writes
                  // three, so writes never pass unread input.
                  l += 3;
               }
               else
               {
                  byte b = state.scanline[l+2];

                  state.scanline[l+2] = state.scanline[l];
                  state.scanline[l] = b;
               }
               k += 1;
               l += 3;
            }
         }
         else if (state.colorType == 6)
         {
            // Keeps the high byte of each colour and drops alpha: eight bytes in, three out.
            int k = 0, l = 0;
            if (state.bitDepth == 16)
            {
               while (k < (state.width * 8))
               {
                  byte red = state.scanline[k];
                  byte green = state.scanline[k + 2];
                  byte blue = state.scanline[k + 4];
                  byte alpha = state.scanline[k + 6];
                  state.scanline[l] = blue;
                  state.scanline[l + 1] = green;
                  state.scanline[l + 2] = red;
                  k += 8;
                  l += 3;
               }
            }
            else
            {
               while (k < (state.width * 3))
               {
                  int red = state.scanline[l] & 0xff;
                  int green = state.scanline[l + 1] & 0xff;
                  int blue = state.scanline[l + 2] & 0xff;
                  byte alpha = state.scanline[l + 3];
                  // Blends over white: each value becomes value times alpha/255 plus 255-alpha,
                  // clamped to 255. Alpha 128 turns 0 into 127 and 255 into 255, and alpha 0 gives
                  // white.
                  double d = ((double)(alpha & 0xff) / 255.0);
                  double d1 = ((double)(255 - (alpha & 0xff)));
                  if (alpha != 0x00)
                  {
                     int new_red = (int)(((double)blue * d) + d1);
                     int new_green = (int)(((double)green * d) + d1);
                     // Red and blue swap here too. k trails l, so each pixel is read before it is
                     // overwritten.
                     int new_blue = (int)(((double)red * d) + d1);
                     if (new_red > 255)
                        new_red = 255;
                     if (new_green > 255)
                        new_green = 255;
                     if (new_blue > 255)
                        new_blue = 255;
                     state.scanline[k] = (byte)new_red;
                     state.scanline[k + 1] = (byte)new_green;
                     state.scanline[k + 2] = (byte)new_blue;
                  }
                  else
                  {
                     state.scanline[k] = -1;
                     state.scanline[k + 1] = -1;
                     state.scanline[k + 2] = -1;
                  }
                  k += 3;
                  l += 4;
               }
            }
         }
         if (state.interlaced != 0)
         {
           distributePixels(state, state.scanline);
         }
         else
         {
            int unused = 0;
            // Inverts the pixel bits when open_png swapped a two-entry palette.
            if (state.invertPalette == 1)
            {
               for (int k = 0; k < state.strideBytes; ++ k)
                  state.scanline[k] ^= 0xFF;
            }
            status = snb_doc.put_raster(state.scanline, state.rowsDone++, state.strideBytes);
            if (status < 0)
               return status;
         }
         // rowsDone advances only for non-interlaced rows. For interlaced ones it is set once the
         // last pass ends.
         state.scanlineStart += state.scanlineBytes;
         if (state.rowsDone >= state.height)
            return 0;
         if (state.interlaced != 0)
         {
            computePassRowBytes(state);
            if ((state.currentRow >= state.height) && (state.pass >= 6))
            {
               state.rowsDone = state.height;
               return 0;
            }
         }
      }
      // Once over 53248 bytes are in the window and every unprocessed byte lies in the last 32768,
      // those 32768 bytes move to the front, keeping the full back-reference range. windowPos
      // 60000 with scanlineStart 40000 moves bytes 27232 onward, leaving scanlineStart 12768 and
      // windowPos 32768.
      while ((state.windowPos > 53248) && (state.scanlineStart > (state.windowPos - 32768)))
      {
         System.arraycopy(state.window,state.windowPos-32768,state.window,0,32768);
         state.scanlineStart -= (state.windowPos - 32768);
         state.windowPos -= (state.windowPos - 32768);
      }
      // With under 2000 unread bytes left, the remaining k bytes move to the front and the next
      // IDAT data is appended after them. bitsLeft stays valid because the current word moves to
      // index 0 together with the position.
      if (state.inputBytePos >= (state.inputLimit - 2000))
      {
         int k = state.inputLimit - state.inputBytePos;
         if ((k < 0) || (state.inputBytePos == 0))
            return 0;
         System.arraycopy(state.input,state.inputBytePos,state.input,0,k);
         if (state.chunkEnd == 0)
         {
            ChunkHeader2 chunkHeader2 = new ChunkHeader2();
            chunkHeader2.type = new byte[4];
            // The first int is the CRC of the chunk just used, and the second is the next chunk's
            // length.
            chunkHeader2.length = state.stream.readInt();
            chunkHeader2.type[0] = 0;
            chunkHeader2.length = state.stream.readInt();
            status = state.stream.readFully(chunkHeader2.type,0, 4);
            // The bound keeps k + length + 4 from overflowing.
            if ((chunkHeader2.type[0] == 'I') && (chunkHeader2.type[1] == 'D') && (chunkHeader2.type[2] == 'A') && (chunkHeader2.type[3] == 'T')
                && (chunkHeader2.length >= 0) && (chunkHeader2.length <= Integer.MAX_VALUE - k - 4))
            {
               if (k + chunkHeader2.length + 4 > state.input.length)
               {
                  byte[] grown = new byte[k + chunkHeader2.length + 4];
                  System.arraycopy(state.input, 0, grown, 0, k);
                  state.input = grown;
               }
               readInputBytes(state, state.input,k,chunkHeader2.length);
               state.inputLimit = chunkHeader2.length + k;
            }
            else
            {
               // no IDAT follows: only the bytes moved to the front are left
               state.inputLimit = k;
               state.chunkEnd = 1;
               state.inputBytePos = 0;
               state.inputIndex = 0;
               return 0;
            }
         }
         else
            state.inputLimit = k;
         state.inputBytePos = 0;
         state.inputIndex = 0;
      }
      return status;
   }

   /**
    * Spreads one row of the current interlace pass over imageBuffer, stepping by the pass's column
    * step. It then moves to the pass's next row, or to the next non-empty pass once the rows run
    * out.
    */
   private static void distributePixels(InflateState state, byte[] scanlineData)
   {
      int k;
      int l = 128;
      int index = 0;
      int i = 0;
      while (state.passCol < state.width)
      {
         if ((state.colorType == 2) || (state.colorType == 6))
         {
            writePixelSample(scanlineData[index++], state, state.passCol * 3, state.currentRow);
            writePixelSample(scanlineData[index++], state, (state.passCol * 3) + 1, state.currentRow);
            writePixelSample(scanlineData[index++], state, (state.passCol * 3) + 2, state.currentRow);
         }
         else
         {
            // 1-bit samples are taken from the top bit down, and 4-bit ones high nibble first.
            if (state.bitDepth == 1)
            {
               k = scanlineData[index] & l;
               writePixelSample(k, state, state.passCol, state.currentRow);
               l >>= 1;
               if (l == 0)
               {
                  index += 1;
                  l = 128;
               }
            }
            else if (state.bitDepth == 4)
            {
               if ((i & 0x01) != 0)
               {
                  k = scanlineData[index++] & 0xf;
                  writePixelSample(k, state, state.passCol, state.currentRow);
               }
               else
               {
                  k = scanlineData[index];
                  k >>= 4;
                  writePixelSample(k, state, state.passCol, state.currentRow);
               }
            }
            else
            {
               k = scanlineData[index++];
               writePixelSample(k, state, state.passCol, state.currentRow);
            }
         }
         i ++;
         state.passCol += passColumnStep[state.pass];
      }
      state.passCol = passStartColumn[state.pass];
      state.currentRow += passRowStep[state.pass];
      if (state.currentRow >= state.height)
      {
         if ((state.currentRow >= state.height) && (state.pass >= 6))
         {
            state.rowsDone = state.height;
            return;
         }
         state.pass++;
         // passes without pixels (images under 8 rows or columns) have no scanlines
         while ((state.pass < 6) && ((passStartRow[state.pass] >= state.height) || (passStartColumn[state.pass] >= state.width)))
            state.pass++;
         // Each pass starts with an all-zero previous row for its filters.
         com.quanelix.rastermaster.SnbdUtil.Fmemset(state.prevScanline, 0, state.scanlineBytes);
         state.passCol = passStartColumn[state.pass];
         state.currentRow = passStartRow[state.pass];
      }
   }

   /**
    * Writes one sample at col and row. Palette and gray samples fill a block of passBlockRows by
    * passBlockColumns, so early passes paint a coarse image that later passes refine. Colour
    * samples write a single byte.
    */
   private static void writePixelSample(int pixel, InflateState state, int col, int row)
   {
      int k;
      if (state.colorType == 2)
      {
         state.imageBuffer[(row * state.strideBytes) + col] = (byte)pixel;
      }
      else if (state.colorType == 6)
      {
         state.imageBuffer[(row * state.strideBytes) + col] = (byte)pixel;
      }
      else if (state.bitDepth == 4)
      {
         byte[] is = state.imageBuffer;
         for (k = 0; k < png.passBlockRows[state.pass]; ++ k)
         {
            int offset = row * state.strideBytes + col / 2;
            for (int l = 0; l < png.passBlockColumns[state.pass]; ++ l)
            {
               byte b = is[offset];
               if (((l + col) & 0x01) != 0)
                  is[offset ++] = (byte)(pixel | (b & 0xF0));
               else
                  is[offset] = (byte)((pixel << 4) | (b & 0x0F));
            }
            offset += state.strideBytes;
         }
      }
      else if (state.bitDepth == 1)
      {
         byte[] ai = state.imageBuffer;
         int offset = row * state.strideBytes + col / 8;
         for (int i = 0; i < png.passBlockRows[state.pass]; ++ i)
         {
            int l = offset;
            byte[] abyte1 = ai;
            int mask = 128 >> (col & 0x07);
            for (int j2 = 0; j2 < png.passBlockColumns[state.pass]; ++ j2)
            {
               // A nonzero sample sets its bit, unless the palette was swapped, in which case it
               // clears it.
               if ((pixel != 0) == (state.invertPalette == 1))
                  abyte1[l] &= (byte)(~mask);
               else
                  abyte1[l] |= (byte)mask;
               mask >>= 1;
               if (mask == 0)
               {
                  mask = 128;
                  l ++;
               }
            }
            offset += state.strideBytes;
         }
      }
      else
      {
         byte[] abyte2 = state.imageBuffer;
         int offset = row * state.strideBytes + col;
         for (int i = 0; i < png.passBlockRows[state.pass]; ++ i)
         {
            byte[] abyte3 = abyte2;
            int l = offset;
            for(int dd = 0;dd<png.passBlockColumns[state.pass];dd ++)
               abyte3[l] = (byte)pixel;
            offset += state.strideBytes;
         }
      }
   }

   /**
    * Reads len bytes into bytes at index and bit-reverses them. Returns the count read, but
    * reverses all len bytes regardless.
    */
   private static int readInputBytes(InflateState state,byte[] bytes, int index, int len)
   {
      int counter = state.stream.readFully(bytes,index, len);
      for (int i = index; i < len + index;i++)
      {
         bytes[i] = (byte)state.bitReverse[(bytes[i] & 0xFF)];
      }
      return counter;
   }

   /**
    * For each of the seven interlace passes: row and column steps, and the block size painted per
    * sample.
    */
   static int[] passRowStep = { 8, 8, 8, 4, 4, 2, 2 };
   static int[] passColumnStep = { 8, 8, 4, 4, 2, 2, 1 };
   static int[] passBlockRows = { 8, 8, 4, 4, 2, 2, 1 };
   static int[] passBlockColumns = { 8, 4, 4, 2, 2, 1, 1 };
   /**
    * Indexed by length symbol minus 257. Symbol 285 has no extra bits and length 258.
    */
   static int[] lengthExtraBits = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0, 0, 0 };
   /**
    * Indexed by distance symbol, where 30 and 31 carry no extra bits.
    */
   static int[] distanceExtraBits = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 0, 0, 0 };
   static int[] lengthBase = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258, 0, 0, 0 };
   static int[] distanceBase = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
   static int[] passStartRow = { 0, 0, 4, 0, 2, 0, 1 };
   static int[] passStartColumn = { 0, 4, 0, 2, 0, 1, 0 };
   /**
    * The order in which the 19 code length code lengths appear in a block header.
    */
   static byte[] codeLengthOrder = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };
}
