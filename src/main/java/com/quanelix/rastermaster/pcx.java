/*
 * Decodes a PCX image, or one page of a multi-page DCX container, from a SnbdFileio into a Dib
 * that is handed to Snowbnd. open_pcx reads the 128-byte header at the start offset.
 * fillBitmapHeader turns that header into DIB header fields. loadPalette fills the palette from
 * the header color map or from the 768 bytes at the image's end. readPcxScanlines then run-length
 * decodes each row and passes it to put_raster. All steps share the file position, so the palette
 * read must come before the seek back to 128 bytes past start; errors come back as negative codes,
 * -3 for bad data and -11 for a missing DCX page.
 */
package com.quanelix.rastermaster;

import Snow.Defines;
import Snow.Dib;
import Snow.Dib_Head;
import Snow.Rgbquad;
import Snow.SnbdFileio;
import Snow.Snowbnd;

public final class pcx
{
  // open_pcx():-- opens a pcx image file. return 0 on success and set the handle.

public static final int open_pcx( int start, Snowbnd snowbnd, SnbdFileio fileio )
{
  // With end 0, a 256-color palette is taken from the last 768 bytes of the whole file.
  return pcx.open_pcx( start, 0, snowbnd, fileio );
}

  // end is the file offset just past this image's data, or 0 for the end of the file.

private static final int open_pcx( int start, int end, Snowbnd snowbnd, SnbdFileio fileio )
{
  // invert is set by loadPalette and later flips the bits of 1-bit rows; buffer holds a 256-entry
  // palette of three bytes per color.
  int                 retval, invert = 0;
  byte[]     buffer = new byte[768];
  PcxHeader header;
  Dib                 dib;
  int                 bits_per_pixel;

  fileio.seek( start, 0 );
  header = new PcxHeader();
  header.padding  = new byte[58];
  header.colorMap = new byte[48];

  // Fields are read in header order: 4 bytes, six words, a 48-byte color map, two bytes, two words
  // and 58 pad bytes. That is 128 bytes in all, which is why scan lines are read from start + 128.
  header.manufacturer = fileio.readByte();
  header.version = fileio.readByte();
  header.encoding = fileio.readByte();
  header.bitsPerPixel = fileio.readByte();
  header.xMin = fileio.readShort();
  header.yMin = fileio.readShort();
  header.xMax = fileio.readShort();
  header.yMax = fileio.readShort();
  header.xResolution = fileio.readShort();
  header.yResolution = fileio.readShort();
  
  // The 48-byte map holds 16 three-byte colors and serves as the palette for images of up to 4
  // bits per pixel.
  fileio.readFully(header.colorMap, 0, 48);            

  header.reserved = fileio.readByte();  
  header.numPlanes = fileio.readByte();
  header.bytesPerLine = fileio.readShort();
  header.paletteInfo = fileio.readShort();

  fileio.readFully(header.padding, 0, 58);  

  // PCX stores these words little-endian, so each one is passed through img_byteswap after
  // reading.
  header.xMin = SnbdUtil.img_byteswap( header.xMin );
  header.yMin = SnbdUtil.img_byteswap( header.yMin );
  header.xMax = SnbdUtil.img_byteswap( header.xMax );
  header.yMax = SnbdUtil.img_byteswap( header.yMax );
  header.xResolution = SnbdUtil.img_byteswap( header.xResolution );
  header.yResolution = SnbdUtil.img_byteswap( header.yResolution );
  header.bytesPerLine = SnbdUtil.img_byteswap( header.bytesPerLine );
  header.paletteInfo = SnbdUtil.img_byteswap( header.paletteInfo );


  // build generic dib header

  dib = new Dib();
  dib.header = new Dib_Head();
  if( dib.header == null )
    return -1;

  // fillBitmapHeader also rewrites header.bitsPerPixel (4 planes of 4 bits become 1, and 16
  // becomes 4), so bits_per_pixel below is computed from the adjusted value; 4 bits x 4 planes
  // ends up as 1 x 4 = 4.
  fillBitmapHeader( header, dib );

  // alloc palette. pcx supports up to 256 colors

  {
    // One palette entry per pixel value: 2 for 1-bit, 16 for 4-bit and 256 for 8-bit, while 24-bit
    // images get no palette.
    int num_colors = 1 << dib.header.biBitCount;
    if( dib.header.biBitCount != 24 )
    {
      dib.pRgb = new Rgbquad[num_colors];
      for( int i = 0; i < num_colors; i++ )
        dib.pRgb[i] = new Rgbquad();
    }
  }

  // determine the number of bits per pixel

  if(( header.numPlanes == 3 ) && ( header.bitsPerPixel == 1 ))
    bits_per_pixel = 4*header.bitsPerPixel;
  else
    bits_per_pixel = header.bitsPerPixel*header.numPlanes;


  // load the palette for <=16 color images, otherwise if 256 color image, read it at end of the image data

  if(( bits_per_pixel <= 4 ))
    invert = pcx.loadPalette( header, header.colorMap, dib );
  else if(( dib.header.biBitCount != 24 ))
  {
    // For a DCX page, end marks where the page stops, so its palette is the 768 bytes just before
    // that point; otherwise the last 768 bytes of the file are used.
    if( end > 0 )
      fileio.seek( end - 768, 0 );
    else
      fileio.seek( -768, 2 );
    fileio.readFully(buffer, 0, 768);
    // Clearing paletteInfo keeps loadPalette off its paletteInfo 2 branch, so the 256 read colors
    // are copied unless the version is 0 or 3.
    header.paletteInfo = 0;
    invert = pcx.loadPalette( header, buffer, dib );
  }

  // move to the first scan line location.

  fileio.seek( 128 + start, 0 );

  // load the dib header into the handle.

  if(( retval = snowbnd.set_header( dib )) < 0 )
  {
    dib = null;
    return retval;
  }

  // read the scan lines.

  if(( retval = pcx.readPcxScanlines( fileio, header.bytesPerLine, header.numPlanes, bits_per_pixel, dib, snowbnd, invert )) < 0 )
    return retval;

  return 0;
}
/**
 * Example: start 0x80000002 opens page 2 with the container read from offset 0, while a start
 * without the high bit opens page 0 of a container located at start.
 */
public static final int open_dcx( int start, Snowbnd snowbnd, SnbdFileio fileio )
{
  int  page;
  int  offset;

  // the high bit of start flags a page number in the low 16 bits
  if(( start & 0x80000000 ) != 0 )
  {
    page = start & 0xffff;
    start = 0;
  }
  else
    page = 0;

  fileio.seek( start, 0 );
  // The first 32-bit word, read through img_byteswap, must equal this value or -3 is returned; the
  // directory of 32-bit page offsets follows it.
  if( SnbdUtil.img_byteswap( fileio.readInt()) != 987654321 )
    return -3;

  // The lookup leaves the file just past the page's directory entry, so the next read below gets
  // the following entry.
  if(( offset = pcx.getDcxPageOffset( page, fileio )) < 0 )
    return -11;

  // the next directory entry, if any, marks the end of this page
  int end = SnbdUtil.img_byteswap( fileio.readInt());
  // A failed read, a zero terminator or an offset not past this page leaves end at 0, so open_pcx
  // takes the palette from the end of the file.
  if(( fileio.getStat() == -1 ) || ( end <= offset ))
    end = 0;

  return pcx.open_pcx( offset, end, snowbnd, fileio );
}
/**
 * Expects the file to be positioned at the first directory entry and reads entries in order. The
 * do-while reads page + 1 entries, so page 2 returns the third entry; a zero entry or a failed
 * read before that gives -11.
 */
static final int getDcxPageOffset( int page, SnbdFileio fileio )
{
  int                 offset;
  int                 pcount = -1;

  // get page offset.

  do
  {
    offset = SnbdUtil.img_byteswap( fileio.readInt());
    if(( offset == 0 ) || ( fileio.getStat() == -1 ))
      return -11;
  }
  while( ++pcount < page );

  return offset;
}
/**
 * Expects the file at the container start. It skips the first word and counts entries up to the
 * zero terminator or a failed read, and that final read is not counted because pcount starts at
 * -1, so entries A, B, 0 give 2. No byte swap is needed since only zero is tested.
 */
public static final int get_dcx_pages( SnbdFileio fileio )
{
  int   offset;
  int   pcount = -1;

  fileio.readInt();
  do
  {
    offset = fileio.readInt();
    pcount++;
  }
  while( offset != 0 && fileio.getStat() != -1 );

  return pcount;
}

    /**
     * Width and height come from inclusive bounds, so xMin 0 and xMax 639 give 640 pixels.
     * biSizeImage is the row size from size_for_long times the height, and the resolution words
     * are copied as they stand.
     */
    static final void fillBitmapHeader( PcxHeader header, Dib dib )
    {
          int size_img;
          // Only this local count becomes 4 for three 1-bit planes, giving biBitCount 4 while
          // header.numPlanes stays 3.
          byte num_planes = header.numPlanes;

          if(( num_planes == 3 ) && ( header.bitsPerPixel == 1 ))
            num_planes = 4;

          if(( header.numPlanes == 4 ) && ( header.bitsPerPixel == 4 ))
            header.bitsPerPixel = 1;

          if( header.bitsPerPixel == 16 )
            header.bitsPerPixel = 4;

          size_img = SnbdUtil.size_for_long( (header.xMax - header.xMin + 1), header.bitsPerPixel*num_planes )*(header.yMax - header.yMin + 1);

          dib.header.biSize = 40;
          dib.header.biWidth = header.xMax - header.xMin + 1;
          dib.header.biHeight = header.yMax - header.yMin + 1;
          dib.header.biPlanes = 1;
          dib.header.biBitCount = (short)( header.bitsPerPixel*num_planes );
          dib.header.biCompression = 0;
          dib.header.biSizeImage = size_img;
          dib.header.biXPelsPerMeter = header.xResolution;
          dib.header.biYPelsPerMeter = header.yResolution;
          dib.header.biClrUsed = 0;
          dib.header.biClrImportant = 0;
    }
    /**
     * Fills ibuffer in blocks and run-length decodes it: a byte with both top bits set gives a
     * repeat count, in its low six bits, for the byte that follows, and any other byte is a single
     * literal, so C3 7F decodes to three 0x7F bytes. Decoded bytes gather in plane_data until
     * bytes_per_line * num_planes have arrived. The line is then converted for its format and sent
     * to put_raster, one row per line, until biHeight rows are written.
     */
    static final int readPcxScanlines( SnbdFileio fileio,
                                       int bytes_per_line,
                                       int num_planes,
                                       int bits_per_pixel,
                                       Dib dib,
                                       Snowbnd snowbnd,
                                       int invert )

    {
      // img_width is the byte length of one output row as passed to put_raster.
      int img_width = SnbdUtil.size_for_long( (dib.header.biWidth), dib.header.biBitCount );

      if(( bytes_per_line <= 0 ) || ( num_planes <= 0 ) || ( img_width < 0 ))
        return -3;

      // Each plane byte unpacks to four output bytes, hence bytes_per_line * 4; plane_data gets
      // extra slack because a run of up to 63 bytes may pass the end of a line.
      byte[] img_buffer = new byte[(Math.max( img_width, bytes_per_line*4 ) + 100)];
      byte[] plane_data = new byte[(Math.max( Math.max( bytes_per_line*4, bytes_per_line*num_planes ), img_width ) + 300)];

      int spot_plane_0_offset = 0;
      int spot_plane_1_offset = 0;
      int spot_plane_2_offset = 0;
      int spot_plane_3_offset = 0;

      // Planes are stored one after another in plane_data, each bytes_per_line long, so with 80
      // bytes per line they start at 0, 80, 160 and 240.
      if(( num_planes == 1 ))
        spot_plane_0_offset = spot_plane_1_offset = spot_plane_2_offset = spot_plane_3_offset = 0;
      else
      {
        spot_plane_0_offset = 0;
        spot_plane_1_offset = 1*bytes_per_line;
        spot_plane_2_offset = 2*bytes_per_line;
        spot_plane_3_offset = 3*bytes_per_line;
      }
      int plane_data_offset = 0;
      int size_plane = bytes_per_line;
      int remaining_bytes = bytes_per_line*num_planes;

      int buffer_size;
      // A line longer than IBUFFSZ makes the block four lines long, so 3 planes of 2000 bytes give
      // a 24000-byte block.
      if(remaining_bytes > Defines.IBUFFSZ)
          buffer_size = remaining_bytes*4;
      else
          buffer_size = Defines.IBUFFSZ;

    
      int im_height = dib.header.biHeight;
      int count = 0;
      int i = 0;
      byte[] ibuffer = new byte[buffer_size + 200];
      int j = fileio.readFully(ibuffer, 0, buffer_size);
      if(0 == j)
      {
        return -3;
      }
      for(int row = 0; row < im_height; )
      {                  /* while there is stuff to read... */
        // Two bytes must remain in the array for a possible count/value pair; running past its end
        // means the data is truncated or corrupt.
        if( i + 2 > ibuffer.length )
        {
          // data file corrupted

          return -3;
        }
    	byte data_byte = ibuffer[i++];
        if ( 0xC0 == ( data_byte & 0xC0 ))
        {
	        count = data_byte & 0x3f;
            data_byte = ibuffer[i++];
        }
        else
          count = 1;
        for(int k = 0; k != count; k++)
    
          plane_data[plane_data_offset++] = data_byte;

        // A full line has been decoded; overshoot from a final run is tolerated only up to twice
        // the line length.
        if( plane_data_offset >= remaining_bytes )
        {
          if ( plane_data_offset > (remaining_bytes*2))
          {
            // data file corrupted

            return  -3;
          }
          // Planar 4-bit data (3 or 4 planes) is merged into packed nibbles, two pixels per byte.
          // Plane 0 must go first because only it clears the output bytes before the others OR in
          // their bits.
          if(( bits_per_pixel == 4 ) && ( num_planes != 1 ))
          {
            pcx.unpackPlane0( plane_data, spot_plane_0_offset, img_buffer, size_plane );
            pcx.unpackPlane1( plane_data, spot_plane_1_offset, img_buffer, size_plane );
            pcx.unpackPlane2( plane_data, spot_plane_2_offset, img_buffer, size_plane );
            if( num_planes == 4 )
              pcx.unpackPlane3( plane_data, spot_plane_3_offset, img_buffer, size_plane );

            j = snowbnd.put_raster( img_buffer, row, img_width );
          }
          else
          if((bits_per_pixel == 4 ) && (num_planes == 1))
            j = snowbnd.put_raster( plane_data, row, img_width );
          else
          if( bits_per_pixel == 1 )
          {
            // loadPalette set invert when palette entry 1 is black and entry 0 is not, so every
            // bit is flipped to suit the palette that replaced those two colors.
            if( invert == 1 )
            {
              for(int k = 0; k < remaining_bytes; k++)
                plane_data[k] =(byte)( plane_data[k]^ 0xff);
            }
            j = snowbnd.put_raster( plane_data, row, img_width );
          }
          else
          if(( bits_per_pixel == 8 ))
            j = snowbnd.put_raster( plane_data, row, img_width );
          else
          if(( bits_per_pixel == 24 ))
          {
            int l = 0;
            for( int k = 0; k != size_plane; k++,l += 3)
           {
              img_buffer[l] = plane_data[spot_plane_2_offset+k];
              img_buffer[l+1] = plane_data[spot_plane_1_offset+k];
              img_buffer[l+2] = plane_data[spot_plane_0_offset+k];
            }
            j = snowbnd.put_raster( img_buffer, row, img_width );
          }

          if ( j < 0 )
          {
            return j;
          }
          row++;

          // Refill when fewer than two lines' worth of bytes remain before buffer_size. Example:
          // buffer_size 8192, a 100-byte line and i at 8000 give 8200 > 8192, so the last 192
          // bytes move to the front and up to 8000 more are read behind them.
          if(( i + remaining_bytes*2 ) > buffer_size )
          {
            // move the unread bytes to the front and refill the rest
            j = buffer_size-i;
            System.arraycopy(ibuffer, i, ibuffer, 0, ( j));
            j = fileio.readFully(ibuffer, j, buffer_size-j);
            i =0;

          }
          // The next line is decoded from the start of plane_data again.
          plane_data_offset = 0;
        }
      }
      return 0;
    
    }

    /**
     * Handles three cases: paletteInfo 2 gets a generated "tiff" palette, versions 0 and 3 get a
     * generated "pcx" palette, and any other version copies 1 << biBitCount RGB triples from
     * buffer. That copy is 6 bytes for 1-bit, 48 (the whole header map) for 4-bit and 768 for
     * 8-bit. Returns 1 only in the inverted 2-color case below, otherwise 0.
     */
    static final int loadPalette( PcxHeader header, byte[] buffer, Dib dib )
    {
          int   size_palette;
          int   pal_index = 0;
          int   invert = 0;

          if( header.paletteInfo == 2 )
            SnbdUtil.create_dib_palette( dib, "tiff" );
          else if(( header.version != 3 ) && ( header.version != 0 ))
          {
            size_palette = 1 << dib.header.biBitCount;
            pal_index  = 0;

            for( int i = 0; i != size_palette; i++ )
            {
              dib.pRgb[i].rgbRed      = buffer[pal_index++];
              dib.pRgb[i].rgbGreen    = buffer[pal_index++];
              dib.pRgb[i].rgbBlue     = buffer[pal_index++];
              dib.pRgb[i].rgbReserved = 0;
            }

            if( size_palette == 2 )
            {
              // if the pcx image is binary with 1-bit palette entries as black & white
              // and the image is setup currently so 0 = white and 1 = black, then invert

              if(( dib.pRgb[1].rgbRed == 0 ) && ( dib.pRgb[1].rgbGreen == 0 ) &&
                 ( dib.pRgb[1].rgbBlue == 0 ) && ( dib.pRgb[0].rgbRed   != 0 ) &&
                 ( dib.pRgb[0].rgbGreen  != 0 ) && ( dib.pRgb[0].rgbBlue  != 0 ))
              {
                invert = 1;
              }
              // Once any inversion has been noted, the two copied colors are replaced by the
              // generated "tiff" palette.
              SnbdUtil.create_dib_palette( dib, "tiff" );
            }
          }
          else
            SnbdUtil.create_dib_palette( dib,  "pcx");
          return invert;

    }

    /**
     * Runs size_pad * 4 times, each pass taking two bits of a plane byte, most significant first.
     * The first bit lands in the high nibble (0x10) and the second in the low nibble (0x01), so 80
     * plane bytes fill 320 output bytes holding 640 pixels. Each output byte is zeroed first.
     */
    static final void unpackPlane0( byte[] pbuff, int pbuff_offset, byte[] ibuff, int size_pad )
    {
          int   bit_mask = 0x80;
          int   byte_counter = 0;
          int   i;
          int   offset = size_pad << 2;

          for( i = 0; i < offset; i++ )
          {
            ibuff[byte_counter] = 0;
            if(( bit_mask & pbuff[pbuff_offset] ) != 0 )
              ibuff[byte_counter] |= 0x10;

            bit_mask >>= 1;
            if(( bit_mask & pbuff[pbuff_offset] ) != 0 )
              ibuff[byte_counter] |= 0x01;

            bit_mask >>= 1;
            byte_counter++;

            if( bit_mask == 0 )
            {
              bit_mask = 0x80;
              pbuff_offset++;
            }
          }
    }

    /**
     * Same walk as unpackPlane0, but it ORs bit 1 of each nibble (0x20, 0x02) into bytes that
     * unpackPlane0 has already cleared.
     */
    static final void unpackPlane1( byte[] pbuff, int pbuff_offset, byte[] ibuff, int size_pad )
    {
          int   bit_mask = 0x80;
          int   byte_counter = 0;
          int   i;
          int   offset = size_pad << 2;

          for( i = 0; i < offset; i++ )
          {
            if(( bit_mask & pbuff[pbuff_offset] ) != 0 )
              ibuff[byte_counter] |= 0x20;

            bit_mask >>= 1;
            if(( bit_mask & pbuff[pbuff_offset] ) != 0 )
              ibuff[byte_counter] |= 0x02;

            bit_mask >>= 1;
            byte_counter++;

            if( bit_mask == 0 )
            {
              bit_mask = 0x80;
              pbuff_offset++;
            }
          }
    }

    /**
     * Adds bit 2 of each nibble (0x40, 0x04) in the same way.
     */
    static final void unpackPlane2( byte[] pbuff, int pbuff_offset, byte[] ibuff, int size_pad )
    {
          int  bit_mask = 0x80;
          int  byte_counter = 0;
          int  i;
          int  offset = size_pad << 2;

          for( i = 0; i < offset; i++ )
          {
            if(( bit_mask & pbuff[pbuff_offset] ) != 0 )
              ibuff[byte_counter] |= 0x40;

            bit_mask >>= 1;
            if(( bit_mask & pbuff[pbuff_offset] ) != 0 )
              ibuff[byte_counter] |= 0x04;

            bit_mask >>= 1;
            byte_counter++;

            if( bit_mask == 0 )
            {
              bit_mask = 0x80;
              pbuff_offset++;
            }
          }
     }

    /**
     * Adds bit 3 (0x80, 0x08) and is called only for 4-plane images, so with 3 planes the top bit
     * of each nibble stays 0. Example: bits 1, 0, 1, 0 from planes 0 to 3 give nibble 0x5.
     */
    static final void unpackPlane3( byte[] pbuff, int pbuff_offset, byte[] ibuff, int size_pad )
    {
          int  bit_mask = 0x80;
          int  byte_counter = 0;
          int  i;
          int  offset = size_pad << 2;

          for( i = 0; i < offset; i++ )
          {
            if(( bit_mask & pbuff[pbuff_offset] ) != 0 )
              ibuff[byte_counter] |= 0x80;

            bit_mask >>= 1;
            if(( bit_mask & pbuff[pbuff_offset] ) != 0 )
              ibuff[byte_counter] |= 0x08;

            bit_mask >>= 1;
            byte_counter++;

            if( bit_mask == 0 )
            {
              bit_mask = 0x80;
              pbuff_offset++;
            }
          }
     }
}
