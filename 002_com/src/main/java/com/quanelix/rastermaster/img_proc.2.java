package com.quanelix.rastermaster;

import Snow.Dib;
import Snow.Dib_Head;
import Snow.Snowbnd;

public final class img_proc
{
  public static int flip_bitmapy(Snowbnd doc)
  {
    byte[] dp1 = null;
    byte[] dp2 = null;

    int rast_size = SnbdUtil.size_for_long(doc.dis_dib.header.biWidth, doc.dis_dib.header.biBitCount);

    byte[] buff = new byte[rast_size+10];
    byte[] buffToprun = buff;

    byte[] dis_imageptr = doc.dis_dib.dib_ptr;

    if (!doc.isDis_runs_buff())
    {
      // Rows i and bi are swapped through a temporary copy, so neither row is overwritten before
      // it is read. With an odd height the middle row stays put. A height of 5 swaps (0,4) and
      // (1,3).
      int bi = doc.dis_dib.header.biHeight-1;
      for (int i=0; i < doc.dis_dib.header.biHeight/2; i++,bi--)
      {
        // swap a pair of rasters.
        System.arraycopy(dis_imageptr, i*rast_size, buffToprun, 0, rast_size);
        System.arraycopy(dis_imageptr, bi*rast_size, dis_imageptr, i*rast_size, rast_size);
        System.arraycopy(buffToprun, 0, dis_imageptr, bi*rast_size, rast_size);
      }
    }
    else
    {
      int bi = doc.dis_dib.header.biHeight-1;
      for (int i=0; i < doc.dis_dib.header.biHeight/2; i++,bi--)
      {
        // swap a pair of rasters.
        int temp[] = doc.dis_runs_ptrs[i];
        // Run rows swap by reference only, and no run data is copied.
        doc.dis_runs_ptrs[i] = doc.dis_runs_ptrs[bi];
        doc.dis_runs_ptrs[bi] = temp;
      }
    }

    // Always Calc the Crop
    doc.dis_crop_ys = doc.dis_height - (doc.dis_crop_ys + doc.dis_crop_ye);
    // The crop start is remapped from the bottom edge. A height of 100 with ys 10 and ye 30 gives
    // 60.
    return 0;
  }

  private static void flip_1raster(byte[] out, byte[] in, int wid)
  {
    int mask8 =  0x80;
    // Reading starts at the bit position given by the width modulo 8, inside the last input byte.
    int mask9 =  0x80 >> (wid & 7);
    int outi = 0;

    int stride = (wid + 3) >> 3;

    // first blank out the output raster
    for(int i = 0; i <stride; i++)
      out[i] = (byte)0;

    // read the input bits backwards; the input byte changes once its bits are used up
    int i = stride;
    while(i >= 0)
    {
      if( (in[i] & mask9) != 0) out[outi] |= mask8;
      mask9 <<= 1;
      mask8 >>= 1;
      if( mask8 == 0 )
      {
        mask8 = 0x80;
        ++outi;
      }
      if( mask9 == 0x100)
      {
        mask9 = 1;
        i--;
      }
    }
  }

  private static void flip_4raster(byte[] out, byte[] in, int wid)
  {
    for(int x = 0 ; x < (wid + 1) >> 1; x++){
      out[x] = 0 ;
    }
    if ((wid & 0x1) == 0)
    {
      int stride = wid;
      stride = stride >> 1;
      int outi = 0;

      for(int i = stride-1; i >= 0; i--)
      {
        byte v = in[i];
        // Reversing an even-width row reverses the bytes and swaps the two nibbles of each, so
        // 0x12 becomes 0x21. The masks drop the sign bits that byte shifts carry.
        out[outi] = (byte)( ((v << 4) & 0xF0) | ((v >> 4) &0xF));
        outi++;
      }
    }
    else
    {
      int stride = (wid+1);
      stride = stride >> 1;
      int outi = 0;
      // For odd widths the last pixel sits in a high nibble, so each output byte takes a high
      // nibble from in[i] and a low nibble from in[i-1]. With a width of 3, bytes p0p1 and p2_
      // become p2p1 and p0_.
      for(int i = stride-1; i > 0; i--)
      {
        out[outi] = (byte)( (in[i] & 0xF0) | (in[i-1] & 0xF));
        outi++;
      }
      out[stride-1] = (byte)(in[0] & 0xF0);
    }
  }

  private static void flip_8raster(byte[] out, byte[] in, int wid)
  {
    int outi = 0;
    for(int i = wid-1; i >= 0; i--)
    {
      out[outi] = in[i];
      outi++;
    }
  }

  private static void flip_16raster(byte[] out, byte[] in, int wid)
  {
    int stride = wid *2 ;
    int outi = 0;
    for(int i = (stride-2); i >= 0; i -= 2)
    {
      out[outi] = in[i];
      out[outi+1] = in[i+1];
      outi += 2 ;
    }
  }

  private static void flip_24raster(byte[] out, byte[] in, int wid)
  {
    // Reading starts at the last pixel and copies whole pixels backwards, keeping byte order
    // within each pixel.
    int stride = (wid-1)*3 ;
    int outi = 0;
    for(int i = stride; i >= 0; i -= 3)
    {
      out[outi] = in[i];
      out[outi+1] = in[i+1];
      out[outi+2] = in[i+2];
      outi += 3 ;
    }
  }

  private static void flip_32raster(byte[] out, byte[] in, int wid)
  {
    int stride = (wid-1)*4;
    int outi = 0;
    for(int i = stride; i >= 0; i -= 4)
    {
      out[outi] = in[i];
      out[outi+1] = in[i+1];
      out[outi+2] = in[i+2];
      out[outi+3] = in[i+3];
      outi += 4 ;
    }
  }

  private static void rotate_1raster(final byte[] data, byte[] bigdata, int width, int biSizeImage, int height)
  {
    // Bits are only ever ORed in, so the output must start cleared.
    SnbdUtil.Fmemset(bigdata, 0, height * width);
    int visibit = 0x80;

    for (int row = 0; row < height; row++)
    {
      int i = width * row;
      // Each input row supplies one bit column. visibit picks the bit, and the byte index advances
      // every eight rows.
      int k = row >> 3;
      for (int j = 0; j < width; j++)
      {
        int val;
        byte vbyte = data[i++];
        val = vbyte & 0x80;
        if (val != 0)
          bigdata[k] = (byte)(bigdata[k] | (byte)visibit);
        // biSizeImage is the output row stride here, so each of the eight bits lands one output
        // row further down.
        k += biSizeImage;
        val = vbyte & 0x40;
        if (val != 0)
          bigdata[k] = (byte)(bigdata[k] | visibit);
        k += biSizeImage;
        val = vbyte & 0x20;
        if (val != 0)
          bigdata[k] = (byte)(bigdata[k] | visibit);
        k += biSizeImage;
        val = vbyte & 0x10;
        if (val != 0)
          bigdata[k] = (byte)(bigdata[k] | visibit);
        k += biSizeImage;
        val = vbyte & 8;
        if ((vbyte & 8) != 0)
          bigdata[k] = (byte)(bigdata[k] | visibit);
        k += biSizeImage;
        val = vbyte & 4;
        if ((vbyte & 4) != 0)
          bigdata[k] = (byte)(bigdata[k] | visibit);
        k += biSizeImage;
        val = vbyte & 2;
        if ((vbyte & 2) != 0)
          bigdata[k] = (byte)(bigdata[k] | visibit);
        k += biSizeImage;
        val = vbyte & 1;
        if ((vbyte & 1) != 0)
          bigdata[k] = (byte)(bigdata[k] | visibit);
        k += biSizeImage;

      }
      visibit = visibit >> 1;
      if (visibit == 0)
        visibit = 0x80;
    }
  }

  private static void rotate_4raster(final byte[] data, byte[] bigdata, int width, int biSizeImage, int height)
  {
    for (int row = 0; row < height; row++)
    {
      int i = width * row;
      int k = row >> 1;
      for (int j = 0; j < width; j++)
      {
        byte vbyte = data[i++];
        // Even rows assign the high nibble and odd rows OR in the low nibble. Rows must therefore
        // come in this order, and no clearing is needed beforehand.
        if((row & 1) == 0) /* first raster of pair */
        {
          bigdata[k] = (byte)(vbyte & 0xF0);
          k += biSizeImage;
          bigdata[k] = (byte)((vbyte << 4) & 0xF0);
          k += biSizeImage;
        }
        else
        {
          bigdata[k] |= (byte)((vbyte >> 4) & 0x0F);
          k += biSizeImage;
          bigdata[k] |= (byte)(vbyte & 0x0F);
          k += biSizeImage;
        }
      }
    }
  }

  private static void rotate_8raster(final byte[] data, byte[] bigdata, int width, int biSizeImage, int height)
  {
    for (int row = 0; row < height; row++)
    {
      int i = width * row;
      int k = row;
      for (int j = 0; j < width; j++)
      {
        bigdata[k] = data[i++];
        k += biSizeImage;
      }
    }
  }

  private static void rotate_24raster(final byte[] data, byte[] bigdata, int width, int biSizeImage, int height)
  {
    int band_off = biSizeImage;

    // After the three increments, adding rowinc moves k exactly one output row (band_off) forward.
    int rowinc = band_off- 3;
    for (int row = 0; row < height; row++)
    {
      int i = width * row;
      int k = row * 3;

      // width counts bytes, not pixels, so j steps one three-byte pixel at a time.
      for (int j = 0; j < width; j += 3)
      {
        bigdata[k++] = data[i++];
        bigdata[k++] = data[i++];
        bigdata[k++] = data[i++];
        k += rowinc;
      }
    }
  }

  private static void rotate_32raster(final byte[] data, byte[] bigdata, int width, int biSizeImage, int height)
  {
    int band_off = biSizeImage;

    int rowinc = band_off - 4;
    for (int row = 0; row < height; row++)
    {
      int i = width * row;
      int k = row * 4;

      for (int j = 0; j < width; j += 4)
      {
        bigdata[k++] = data[i++];
        bigdata[k++] = data[i++];
        bigdata[k++] = data[i++];
        bigdata[k++] = data[i++];
        k += rowinc;
      }
    }
  }

  private static void rotate_16raster(final byte[] data, byte[] bigdata, int width, int biSizeImage, int height)
  {
    int band_off = biSizeImage;

    int rowinc = band_off - 2;
    for (int row = 0; row < height; row++)
    {
      int i = width * row;
      int k = row * 2;

      for (int j = 0; j < width; j += 2)
      {
        bigdata[k++] = data[i++];
        bigdata[k++] = data[i++];
        k += rowinc;
      }
    }
  }

  public static int invert_bitmap(Snowbnd doc)
  {
    int i, k;

    int dis_rast_size = doc.getDis_rast_size();

    if (!doc.isDis_runs_buff())  // No Vector Buffer
    {
      byte[] buff = new byte[dis_rast_size+10];
      byte[] dis_imageptr = doc.dis_dib.dib_ptr;

      for (i = 0; i < doc.dis_dib.header.biHeight; i++)
      {
        doc.get_dib_raster(dis_imageptr, buff, i, dis_rast_size);

        // XOR with 0xFF flips every bit of the raster, padding bytes included.
        for (k = 0; k != dis_rast_size; k++)
          buff[k] ^= 0xFF;
        int rc = doc.put_dib_raster_mes(buff, dis_imageptr, i, dis_rast_size, doc.dis_dib.header.biHeight);
        if (rc < 0)
          return rc;
      }
    }
    else
    {
      for (i = 0; i < doc.dis_dib.header.biHeight; i++)
      {
        int mdel = doc.dis_runs_ptrs[i][0];
        int mst = doc.dis_runs_ptrs[i][1];

        // mdel is a byte count, so mdel/4 ints plus slack for the inserted zero and the three
        // terminators.
        int[] tempruns = new int[(mdel/4 + 15)];
        int nrun;
        int ndelrun;
        if(mst != 0) /* run starts with black */
        {
          nrun = 2;
          tempruns[1] = 0;
          ndelrun = 1;
        }
        else
        {
          nrun = 1;
          ndelrun = 2;
          // Starting the copy at element 2 drops the leading zero, which also swaps the colours.
          // The byte count shrinks by one int.
          mdel  = mdel - 4;
        }

        // The copy stops at the first value of at least biWidth, and three biWidth entries then
        // end the new list. With mst nonzero, [len, 5, 9, W] becomes [len', 0, 5, 9, W, W, W]. The
        // extra leading 0 flips which colour every run has.
        for(int l = ndelrun; doc.dis_runs_ptrs[i][l] < doc.dis_dib.header.biWidth; l++)
          tempruns[nrun++] = doc.dis_runs_ptrs[i][l];
        tempruns[nrun++] = doc.dis_dib.header.biWidth;
        tempruns[nrun++] = doc.dis_dib.header.biWidth;
        tempruns[nrun++] = doc.dis_dib.header.biWidth;
        // Element 0 holds the list length in bytes, at four per int.
        tempruns[0] = nrun * 4;
        doc.dis_runs_ptrs[i] = tempruns;
      }
    }
    return 0;
  }

  public static int resize_bitmap(Snowbnd doc, int nx, int ny)
  {
    int i, xstep = 0, ystep = 0;

    // Clamping nx and ny to at least 1 keeps both divisions by nonzero values and leaves at least
    // one row and one column.
    if (nx < 1) nx = 1 ;
    if (ny < 1) ny = 1 ;

    if (doc.dis_dib == null && doc.dis_runs_ptrs == null)return (-13);

    // xstep is a 16.16 fixed-point source advance per output pixel. For a width of 100 and nx of
    // 50 it is 0x20000, so each output pixel moves two source pixels on, and acc >> 16 gives the
    // source index. The product fits in an int only for widths below 32768.
    if(nx != 0)
      xstep = (0x10000 * doc.dis_dib.header.biWidth)/ nx;
    if(ny != 0)
      ystep = (0x10000 * doc.dis_dib.header.biHeight)/ ny;

    int oldx = doc.dis_dib.header.biWidth;
    int oldy = doc.dis_dib.header.biHeight;
    int src_rast_size = SnbdUtil.size_for_long(doc.dis_dib.header.biWidth, doc.dis_dib.header.biBitCount);
    byte buff[] = new byte[src_rast_size+10];

    int dst_rast_size = SnbdUtil.size_for_long(nx, doc.dis_dib.header.biBitCount);
    byte newrast[] = new byte[dst_rast_size+10];

    byte[] newptr = null;
    if (doc.dis_dib.header.biBitCount != 1)
    {
      int newsize = dst_rast_size * ny;

      newptr = new byte[newsize+2000];
    }
    byte[] old_dis_imageptr = doc.dis_dib.dib_ptr;

    Snowbnd tdc = new Snowbnd();
    tdc.dis_dib = new Dib();
    tdc.dis_dib.header = new Dib_Head();
    // Just allocate temp dib and set values to match other BMP
    tdc.dis_dib.header.biWidth = nx;
    tdc.dis_dib.header.biHeight = ny;
    tdc.dis_dib.header.biSizeImage = dst_rast_size * tdc.dis_dib.header.biHeight;

    int oxs = doc.dis_crop_xs;
    int oys = doc.dis_crop_ys;
    int oxe = doc.dis_crop_xe;
    int oye = doc.dis_crop_ye;

    // The crop is widened to the full display so the copy loop reads the whole image.
    doc.dis_crop_xs = 0;
    doc.dis_crop_ys = 0;

    // Full Size for the Outter BMP Copy Loop
    doc.dis_crop_xe = doc.dis_width;
    doc.dis_crop_ye = doc.dis_height;

    if (doc.dis_dib.header.biBitCount == 1 && doc.isDis_runs_buff())  // If 1-Bit Vector Image Do Special Resize Here
    {
      dst_rast_size = SnbdUtil.size_for_long(nx, 8);
      int new_band = dst_rast_size;
      // Rows per band is 80000 divided by the 8-bit row size, so 1000-byte rows give 80 rows per
      // band.
      int rows_in_morem = 80000 / new_band;
      tdc.dis_dib.dib_ptr = new byte[dst_rast_size * rows_in_morem + 1000];
      tdc.dis_dib.header.biBitCount = 8;  // For Down-Loop a 8-Bit Buffer.
      tdc.dis_dib.header.biSizeImage = dst_rast_size * rows_in_morem;

      int[][] newRuns =  new int[(200 + ny + (ny/2))*4][];
      buff = new byte[dst_rast_size+100];
      int[][] ps = doc.dis_runs_ptrs;  // source runs

      int[] vruns = new int[nx * 6];

      // render the resized image band by band into the 8-bit buffer
      for (int oi = 0; oi < ny; oi += rows_in_morem)
      {
        // The last band is cut to the rows that remain. With ny of 200 and 80-row bands, bands
        // start at 0, 80 and 160, and the last one holds 40 rows.
        if (oi+rows_in_morem > ny)
          rows_in_morem = ny - oi; // Reset Loop Count

        // The reduce path runs only when the image shrinks in both directions. Any enlargement on
        // either axis goes through scaleRows.
        if ((ny < doc.dis_dib.header.biHeight) && (nx < doc.dis_dib.header.biWidth)){
          doc.getDisplay().reduceRows(doc, tdc.dis_dib, rows_in_morem, oi, 0); // shrinking in both directions
        }
        else{
          doc.getDisplay().scaleRows(doc, tdc.dis_dib, rows_in_morem, oi, (byte[]) null, (int[]) null, 0, null);
        }

        // the band is stored bottom-up, so start with its last row
        i = dst_rast_size * (rows_in_morem - 1) ;

        // rasterToRuns is given doc, so the new run table is put in place while this band is
        // converted. It is swapped back after the band so the next band is scaled from the source
        // runs.
        doc.dis_runs_ptrs = newRuns;

        // convert each 8-bit row of the band into runs
        for (int k = 0; k < rows_in_morem ; k++)
        {
          System.arraycopy(tdc.dis_dib.dib_ptr,i, buff, 0,dst_rast_size);
          SnbdUtil.rasterToRuns(buff, doc, oi+k, nx, vruns);
          i -= dst_rast_size ;
        }

        // restore the source runs for the next band
        doc.dis_runs_ptrs = ps;
      }

      doc.dis_runs_ptrs = newRuns;

      for (i = 0; i < ny; i ++){
        doc.dis_runs_ptrs[i] = newRuns[i];
      }
    }
    else // Else <if (doc.dis_dib.header.biBit... > for non 1-Bit Vector.
    {
      int yacc = 0;
      for (i = 0; i < ny; i++)
      {
        int row = yacc;
        yacc += ystep;
        row = row >> 16;

        // The row index is clamped to the display height so rounding in the accumulator never
        // reads past the last raster.
        if(row <0){
          row = 0 ;
        }
        else if (row >= (doc.dis_height)){
          row = doc.dis_height - 1 ;
        }
        doc.get_dib_raster(doc.dis_dib.dib_ptr, buff, row, src_rast_size);
        if (doc.dis_dib.header.biBitCount == 1){
          scale_1raster(buff, newrast, xstep, nx);
        }
        else if (doc.dis_dib.header.biBitCount == 4){
          scale_4raster(buff, newrast, xstep, nx);
        }
        else if (doc.dis_dib.header.biBitCount == 8){
          scale_8raster( buff, 0,newrast, xstep, nx);
        }
        else if (doc.dis_dib.header.biBitCount == 16){
          scale_16raster(buff,newrast, xstep, nx);
        }
        else if (doc.dis_dib.header.biBitCount == 24){
          scale_24raster(buff,0,newrast, xstep, nx);
        }
        else if (doc.dis_dib.header.biBitCount == 32){
          scale_32raster(buff,newrast, xstep, nx);
        }

        int rc = doc.put_dib_raster_mes(newrast, newptr, i, dst_rast_size, nx);
        if (rc < 0)
          return rc;
      }
    }

    doc.dis_dib.dib_ptr = newptr ;

    doc.setDis_rast_size(dst_rast_size);
    doc.dis_width = nx;
    doc.dis_height = ny;

    doc.dis_xsize = nx;
    doc.dis_ysize = ny;

    doc.dis_dib.header.biWidth = nx;
    doc.dis_dib.header.biHeight = ny;
    doc.dis_dib.header.biSizeImage = dst_rast_size * doc.dis_dib.header.biHeight;

    // Reset Crop to Display Size
    if ((doc.dis_crop_xe == oldx) && (doc.dis_crop_ye == oldy))
    {
      doc.dis_crop_xs = 0;
      doc.dis_crop_ys = 0;
      doc.dis_crop_xe = nx;
      doc.dis_crop_ye = ny;
    }
    else  // Keep Same Crop Relative to New Image Size.
    {
      // Integer scaling truncates. A start of 50 with oldx 200 and nx 100 becomes 25.
      doc.dis_crop_xs = (doc.dis_crop_xs * nx) / oldx;
      doc.dis_crop_ys = (doc.dis_crop_ys * ny) / oldy;
      doc.dis_crop_xe = (doc.dis_crop_xe * nx) / oldx;
      doc.dis_crop_ye = (doc.dis_crop_ye * ny) / oldy;
    }
    return 0;
  }

  public static void scale_1raster(final byte src[], byte dst[], int xstep, int nx)
  {
    int j;
    int acc,i;

    acc = 0;
    int vbit = 0x80;
    int  dsti =0;
    for(j=0;j<nx;j++){
      i = acc >> 16;
      // Each destination bit is either set or cleared, so dst needs no clearing first.
      if(((src[i>>3]) & (0x80 >> (i&0x007))) != 0){
        dst[dsti] |= vbit;
      }
      else{
        dst[dsti] &= ~vbit;
      }
      vbit >>= 1;
      if((vbit) == 0){
        vbit = 0x80;
        dsti ++;
      }
      acc += xstep;
    }
  }

  static void scale_4raster(final byte[] src, byte[] dst, int xstep, int nx)
  {
    int j;
    int acc, i;

    acc = 0;
    int nbit = 0x80;

    for (j = 0; j < nx; j++)
    {
      i = acc >> 16;
      byte v = src[i >> 1];
      // Even j assigns a whole byte and odd j ORs into it, so pixels must be written in order.
      if ((i & 1) != 0)
      {
        if ((j & 1) != 0)
        {
          dst[j >> 1] = (byte)(dst[j >> 1] | (byte)(v & 0xF));
        }
        else
        {
          dst[j >> 1] = (byte)((v << 4) & 0xF0);
        }
      }
      else
      {
        if ((j & 1) != 0)
        {
          dst[j >> 1] = (byte)(dst[j >> 1] | (byte)((v >> 4) & 0xF));
        }
        else
        {
          dst[j >> 1] = (byte)(v & 0xF0);
        }
      }
      acc += xstep;
    }
  }

  public static void scale_24raster(final byte src[], int srci, byte dst[], int xstep, int nx)
  {
    int j;
    int acc;

    // srci is a 16.16 start value, not a byte index.
    acc = srci;
    int  dsti =0;

    for(j=0;j<nx;j++){
      dst[dsti++] = src[(acc>>16) * 3];
      dst[dsti++] = src[((acc>>16) * 3) + 1];
      dst[dsti++] = src[((acc>>16) * 3) + 2];
      acc += xstep;
    }
  }

  static void scale_32raster(final byte[] src, byte[] dst, int xstep, int nx)
  {
    int j;
    int acc;

    acc = 0;
    int  dsti =0;

    for (j = 0; j < nx; j++)
    {
      dst[dsti++] = src[(acc >> 16) * 4];
      dst[dsti++] = src[((acc >> 16) * 4) + 1];
      dst[dsti++] = src[((acc >> 16) * 4) + 2];
      dst[dsti++] = src[((acc >> 16) * 4) + 3];

      acc += xstep;
    }
  }

  public static void scale_16raster(final byte src[], byte dst[], int xstep, int nx)
  {
    int j;
    int acc;

    acc = 0;
    int  dsti =0;

    for(j=0;j<nx;j++){
      dst[dsti++] = src[(acc>>16) * 2];
      dst[dsti++] = src[((acc>>16) * 2) + 1];
      acc += xstep;
    }
  }

  public static void scale_8raster(final byte src[], int srci, byte out[], int xstep, int nx)
  {
    int j;
    int acc;

    acc = srci;
    int  dsti =0;

    for(j=0;j<nx;j++){
      out[dsti++] = src[acc>>16];
      acc += xstep;
    }
  }

}
