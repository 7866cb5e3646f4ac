/*
 * Reads an image header at a given byte position, builds a DIB header and palette, passes it to
 * pf.set_header and then streams rows to pf.put_raster. open_ap parses the fixed header, can pull
 * resolution from a resource section through findTagEntry, and picks readUncompressedStrips or
 * readPackBitsStrips from a stored short. For three- and four-channel modes those readers fill
 * color_buf with whole planes one after another, and open_ap then interleaves them row by row,
 * converting code 4 and code 9 data on the way. A negative start position selects one channel to
 * be written as 8-bit rows.
 */
package com.quanelix.rastermaster;

import Snow.Dib;
import Snow.Dib_Head;
import Snow.Rgbquad;
import Snow.SnbdFileio;
import Snow.Snowbnd;

public final class RasterOpener
{
  /**
   * Returns 0 on success, -3 for bad dimensions or data, -1 when a buffer size overflows, or a
   * negative status from pf.
   */
  public static final int open_ap(int cnt,Snowbnd pf,SnbdFileio raf)
   {
	int decode_st,line_len,loop,loop_cnt;
	int status;
	byte [] color = new byte[768];
	int comp_cnt,bcnt,rows,offset;
	FileInfo ap = new FileInfo();
	
	byte [] color_buf;
	TagValues tag_values = new TagValues();
	Dib dib;

	offset = 0;
	// A negative cnt becomes a channel index: cnt = -2 gives decode_st 2 and reading from position
	// 0, and later loops then keep one byte per pixel starting at that index.
	if((cnt & 0x80000000) != 0)
	  {
		decode_st = cnt * -1;
		cnt = 0;
	  }
	else	
	decode_st = 0;

	ap.signature = new byte[4];
	ap.reserved = new byte[6];
	
	raf.seek(cnt,0);
	offset = raf.readFully(ap.signature,0,4);
	ap.version = raf.readShort();
	bcnt = raf.readFully(ap.reserved,0,6);
	ap.planes =  raf.readShort();
	ap.height = raf.readInt();
	ap.width = raf.readInt();
	ap.bitsPerPixel = raf.readShort();
	ap.compression = raf.readShort();
	ap.colorMapOffset = raf.readInt();
	if(ap.width <= 0 || ap.height <= 0)
	  return -3;
	comp_cnt = 1;
	dib = new Dib();

	dib.header = new Dib_Head();
	if(dib.header == null)
	  return(-1);

	dib.header.biCompression = 0;
	// The stored code sets output depth: 0 gives 1 bit, 1 and 2 give 8 bits, 3, 4 and 9 give 24
	// bits with three planes (four when at least four are stored), anything else keeps
	// bitsPerPixel.
	if(ap.compression == 0)
	  {
		dib.header.biBitCount = 1;
	  }
	else if(ap.compression == 1 || ap.compression == 2)
	  dib.header.biBitCount = 8;
	else if(ap.compression == 3 || ap.compression == 9 ||ap.compression == 4)
	  {
		dib.header.biBitCount = 24;
		comp_cnt = 3;
		if(ap.planes >= 4)
		  comp_cnt = 4;
	  }
	
	else  dib.header.biBitCount = ap.bitsPerPixel;
	  
	dib.header.biWidth = ap.width;
	dib.header.biHeight = ap.height;
	dib.header.biSize = 40;
	dib.header.biPlanes = 1;
	dib.header.biSizeImage = dib.header.biHeight  * 
	  SnbdUtil.size_for_long(dib.header.biWidth,dib.header.biBitCount);
	dib.header.biXPelsPerMeter = 72;
	dib.header.biYPelsPerMeter = 72;
	dib.header.biClrUsed = 0;
	dib.header.biClrImportant = 0;

	// Code 2 stores a 768-byte palette as 256 reds, then 256 greens, then 256 blues; a short read
	// returns -3.
	if(ap.compression == 2)
	  {
		bcnt = raf.readFully(color,0,768);
		if (bcnt != 768)
		  {
			color = null;
			return -3;
		  }
	if(dib.header.biBitCount != 24)
		  {
	dib.pRgb = new Rgbquad[768];
		for(loop=0;loop<768;loop++)
		  dib.pRgb[loop] = new Rgbquad();
		  }
		for(loop=0;loop<256;loop++)
		  {
			dib.pRgb[loop].rgbRed = color[loop];
			dib.pRgb[loop].rgbGreen = color[loop+256];
			dib.pRgb[loop].rgbBlue = color[loop+512];
			dib.pRgb[loop].rgbReserved = 0;
		  }
	  }
	else
        {
	  if(ap.colorMapOffset != 0)
	    {
	      offset = raf.seek(ap.colorMapOffset,1);
	      if(ap.compression == 8)
		SnbdUtil.create_dib_palette(dib,"tiff");
	    }
	  else
	    if(dib.header.biBitCount < 24)
	      {
	// Palette size is 2 to the bitsPerPixel, so 1 bit gives 2 entries; 16-bit data gets 256
	// because samples are later cut to one byte.
	if(ap.bitsPerPixel != 16)
		  loop = 1 << ap.bitsPerPixel;
		else
		  loop = 256;
		if(ap.compression != 2)
		  {
	dib.pRgb = new Rgbquad[loop];
		for(;loop > 0;loop--)    
		  dib.pRgb[loop-1] = new Rgbquad();
		  }
			SnbdUtil.create_dib_palette(dib,"tiff");
	      }
	}

	// A nonzero section length makes offset the position just past that section, so reading
	// resumes there after findTagEntry rescans the header from cnt.
	loop = raf.readInt();
	if(loop != 0)
	  {
	    offset = loop + raf.seek(0,1);
	    raf.seek(cnt,0);
	    rows = findTagEntry(raf,0x3ed,tag_values,16);
	    if(rows >= 0)
	      {
		// Resolution is kept in the upper 16 bits: 0x00480000 shifted right by 16 gives 72.
		tag_values.xValue >>= 16;
		tag_values.yValue >>= 16;
		dib.header.biXPelsPerMeter = tag_values.xValue;
		dib.header.biYPelsPerMeter = tag_values.yValue;
	      }
	    raf.seek(offset,0);
	  }
	// For one-channel output pf gets an 8-bit header with a palette, and the real bit count is
	// restored because the interleave below still reads biBitCount.
	if(decode_st != 0)
	  {
	    loop = dib.header.biBitCount;
	    dib.header.biBitCount = 8;
	    SnbdUtil.create_dib_palette(dib,"tiff");
	    status = pf.set_header(dib);
	    dib.header.biBitCount = (short) loop;
	  }
	else
	  status = pf.set_header(dib);
	if(status < 0)
	  {
	    color_buf = null;
	    return status;
	  }

	if(dib.header.biBitCount < 24)
	  {
	    line_len = 
	      SnbdUtil.size_for_long(dib.header.biWidth,dib.header.biBitCount);
	  }
	else
	  {
	    line_len = 
	      SnbdUtil.size_for_long(dib.header.biWidth,8);
	    if(ap.planes == 3)
	      line_len = line_len * dib.header.biBitCount / 8;
	    else
	      line_len = line_len * 4;
	  }
	color_buf = null;
		byte [] dib_buff = null;
	if(ap.compression == 3 || ap.compression == 4 || ap.compression == 9)
	  {
	    // Computed as long so a huge width times height returns -1 instead of wrapping.
	    long buf_len = (long) line_len * dib.header.biHeight + 1000;
	    if(buf_len > Integer.MAX_VALUE)
	      return -1;
	    loop_cnt = (int) buf_len;
	    color_buf = new byte[loop_cnt];
	    if(color_buf == null)
	      {
		return -1;
	      }
	  }
	// Skips the next length-prefixed section; the short that follows chooses 0 raw or 1 PackBits,
	// and any other value reads no rows and keeps status from set_header.
	raf.seek(raf.readInt(),1);
	loop_cnt = raf.readShort();
	if(loop_cnt == 0)
	  {
	    status = readUncompressedStrips(dib, pf, raf,
					    color_buf,
					    comp_cnt,
					    decode_st,
					    ap.bitsPerPixel);
	  }
	else if(loop_cnt == 1)
	  {
	    status = readPackBitsStrips(dib, pf, raf,
					color_buf,
					ap.planes,
					decode_st,
					ap.bitsPerPixel);
	  }
	
	// Planes sit back to back in color_buf, so plane p of row r starts at p * plane_len + r *
	// line_len.
	if(ap.compression == 3 || ap.compression == 4 || ap.compression == 9)
	  {
	    line_len = 
	      SnbdUtil.size_for_long(dib.header.biWidth,8);
	    int plane_len = line_len * dib.header.biHeight;
	    if(status < 0)
	      return status;
	    if(color_buf == null ||
	       (long) plane_len * (ap.compression == 4 ? 4 : 3) > color_buf.length)
	      return -3;
	    loop_cnt = 
	      SnbdUtil.size_for_long(dib.header.biWidth,dib.header.biBitCount);
	    dib_buff = new byte[loop_cnt + 100];
	    if(dib_buff == null)
	      return -1;
	    int loop1;
	    for(loop1=0;loop1 < dib.header.biHeight;loop1++)
	      {
		// Code 4 inverts all four bytes and subtracts the fourth from the others, clamping at 0:
		// stored 0, 255, 255, 200 give cyan 255, blk 55, so red 200, green 200, blue 0.
		if(ap.compression == 4)
		  {
		    int loop2 = 0;
		    for(loop=0;loop < dib.header.biWidth;loop++)
		      {
			int cyan = 255-(color_buf[loop+loop1 *
						  line_len] & 0xff);
			int mag  = 255-(color_buf[loop+(loop1 * line_len +
							     plane_len)] & 0xff);
			int yel  = 255-(color_buf[loop+(loop1 * line_len +
							     (plane_len * 2))] & 0xff);
			int blk  = 255-(color_buf[loop+(loop1 * line_len +
							     (plane_len * 3))] & 0xff);
			int blu = 255-cyan-blk;
			int grn = 255-mag-blk;
			int red = 255-yel-blk;
			if(blu < 0)
			  blu = 0;
			if(grn < 0)
			  grn = 0;
			if(red < 0)
			  red = 0;
			dib_buff[loop2++] = (byte) red;
			dib_buff[loop2++] = (byte) grn;
			dib_buff[loop2++] = (byte) blu;
		      }
		  }
		else if(dib.header.biBitCount == 32)
		  {
		    loop_cnt = 0;
		    for(loop=0;loop < dib.header.biWidth;loop++)
		      {
			dib_buff[loop_cnt++] =
			  color_buf[loop+(loop1 * line_len +
					       (plane_len * 2))];
			dib_buff[loop_cnt++] =
			  color_buf[loop+(loop1 * line_len + plane_len)];
			dib_buff[loop_cnt++] =
			  color_buf[loop+(loop1 * line_len)];
			dib_buff[loop_cnt++] =
			  color_buf[loop+(loop1 * line_len + (plane_len * 3))];
		      }
		  }
		else
		  {
		    // Three planes are written in reverse, so each output triple is plane 2, plane 1,
		    // plane 0.
		    loop_cnt = 0;
		    for(loop=0;loop < dib.header.biWidth;loop++)
		      {
			dib_buff[loop_cnt++] =
			  color_buf[loop+(loop1 * line_len +
					       (plane_len * 2))];
			dib_buff[loop_cnt++] =
			  color_buf[loop+(loop1 * line_len + plane_len)];
			dib_buff[loop_cnt++] =
			  color_buf[loop+(loop1 * line_len)];
		      }
		  }
		if(ap.compression == 9)
		  convertYccToRgb(dib_buff,
				  dib.header.biWidth,
				  3);
		if(decode_st == 0)
		  status = pf.put_raster(dib_buff,loop1,
					 (SnbdUtil.size_for_long
					  (dib.header.biWidth,dib.header.biBitCount)));
		else
		  {
		    // Keeps every third byte from decode_st onward, packed to the row start: decode_st 1
		    // keeps bytes 1, 4, 7 and so on.
		    loop_cnt = 0;
		    loop = decode_st;
		    for(;loop_cnt < dib.header.biWidth;loop_cnt++,loop += 3)
		      {
			dib_buff[loop_cnt] = dib_buff[loop];
		      }
		    status = pf.put_raster(dib_buff,loop1,
					   SnbdUtil.size_for_long(dib.header.biWidth,8));    
		  }
		if(status < 0)
		  {
		    color_buf = null;
		    color = null;
		    dib_buff = null;
		    return status;
		  }
	      }
	    color_buf = null;
	    color = null;
	  }
	
	if(status < 0)
	  return(status);
	else 
	  return 0;
  }

  /**
   * Reads raw rows in chunks that hold only whole rows; with several channels each row is appended
   * to color_buf, otherwise it is adjusted and written to pf. Returns 1 on success.
   */
  static final int readUncompressedStrips(Dib dib,
					  Snowbnd pf,
					  SnbdFileio raf,
					  byte [] color_buf,
					  int comp_cnt,int decode_st,
					  int bits_pixel)
    {
      int line_len,diff_len,pixels_per_line,loop_cnt;

      int bytes_to_write = 0;
      int status = 0;
      int loop1,loop2,loop,pos,src;
      // diff_len is the unpadded row size in the file, line_len the padded output row from
      // size_for_long.
      if(dib.header.biBitCount < 24)
	{
	  if(bits_pixel != 16)
	      diff_len = 
		((dib.header.biWidth * dib.header.biBitCount + 7) / 8);
	  else
	    diff_len = 
	      ((dib.header.biWidth * 16 + 7) / 8);
	  
	  line_len = 
	    SnbdUtil.size_for_long(dib.header.biWidth,dib.header.biBitCount);
	}
      else
	{
	  diff_len = 
	    ((dib.header.biWidth * bits_pixel + 7) / 8);
	  line_len = 
	    SnbdUtil.size_for_long(dib.header.biWidth,8);
	}
      
      // A row must fit in one 30000-byte chunk, and line_len may exceed diff_len by at most the
      // 100 spare bytes past 30000 in color.
      if(diff_len <= 0 || diff_len > 30000 || line_len > diff_len + 100)
	return -3;
      byte [] dib_buff = new byte[line_len + 100];
      // diff_len 700 gives 42 rows per chunk and a 29400-byte read.
      pixels_per_line = 30000 / diff_len * diff_len;
      loop_cnt = 30000 / diff_len;
      byte [] color = new byte[30100];
      if(color == null)
	return -1;

      loop1 = 0;
      // Row count is height times comp_cnt because channels are stored as successive planes of
      // height rows each.
      while(loop1 < dib.header.biHeight * comp_cnt)
	{
	  raf.readFully(color,0,pixels_per_line);
	  loop2 = 0;
	  loop = 0;
	  while(loop != loop_cnt)
	    {
	      if(loop1 >= dib.header.biHeight * comp_cnt)
		break;
	      if(comp_cnt > 1)
		{
		  // 16-bit samples keep the first byte of each pair, packed to the row start.
		  if(bits_pixel == 16)
		    {
		      pos = 0;
		      for(;pos < diff_len / 2;pos++)
			color[loop2 + pos] =
			  color[loop2+(pos * 2)];
		      
		    }
		  // Appending at bytes_to_write builds the back-to-back planes open_ap indexes with
		  // plane_len.
		  if(color_buf == null || bytes_to_write + line_len > color_buf.length)
		    return -3;
		  System.arraycopy(color,loop2,color_buf,bytes_to_write,line_len);
		  bytes_to_write += line_len;
		}
	      else
		{
		  // 1-bit rows are inverted with XOR 0xFF over the padded length.
		  if(dib.header.biBitCount == 1)
		    {
		      pos = 0;
		      for(;pos < line_len;pos++)
			color[loop2 + pos] ^= 0xFF;
		    }
		  if(bits_pixel == 16)
		    {
		      pos = 0;
		      for(;pos < dib.header.biWidth * 2;pos += 2)
			color[(pos >> 1) + loop2] = (byte) (color[pos + loop2] & 0xff);
		    }
		  if(decode_st == 0)
		    {
		      System.arraycopy(color,loop2,dib_buff,0,line_len);
		      status = pf.put_raster(dib_buff,loop1,line_len);
		    }
		  else
		    {
		      pos = 0;
		      src = decode_st;
		      for(;pos < dib.header.biWidth;pos++,src += comp_cnt)
			{
			  color[pos + loop2] = color[src + loop2];
			}
		      System.arraycopy(color,loop2,dib_buff,0,
				       SnbdUtil.size_for_long(dib.header.biWidth,8));
		      status = pf.put_raster(dib_buff,loop1,
					     SnbdUtil.size_for_long(dib.header.biWidth,8));
		    }
		  if(status < 0)
		    {
		      dib_buff = null;
		      color = null;
		      return(status);
		    }
		}
	      loop++;
	      loop2 += diff_len;
	      loop1++;
	    }
	}
      dib_buff = null;
      color = null;
	
      return 1;
    }
  
  /**
   * Decodes PackBits rows from a 30000-byte window that is refilled as it drains, writing rows to
   * pf or, with three or more channels, appending them to color_buf as planes. Returns 0 on
   * success and -3 on empty input or any count that would overrun the window or Aline.
   */
  static final int readPackBitsStrips(Dib dib, Snowbnd pf,SnbdFileio raf,
				      byte [] color_buf,int comp_cnt,
				      int decode_st,int bits_pixel)
    {
      int line_len,diff_len,pixels_per_line,loop_cnt;
      int loop1,x,run_cnt,buf_cnt,code,value,remain;
      int status;
      int bytes_to_write = 0;
      if(dib.header.biBitCount < 24)
	{
	  line_len = 
	    SnbdUtil.size_for_long(dib.header.biWidth,dib.header.biBitCount);
	  diff_len = (dib.header.biWidth *
		      dib.header.biBitCount + 7) / 8;
	}
      else
	{
	  line_len = 
	    SnbdUtil.size_for_long(dib.header.biWidth,8);
	  diff_len = (dib.header.biWidth * 8 + 7) / 8;
	}
      
      byte [] dib_buff = new byte[line_len + 100];
      if(dib_buff == null)
	return -1;
      byte [] Aline = new byte[line_len + 1000];
      if(Aline == null)
	return -1;
      byte [] decomp_buf = new byte[30200];
      if(decomp_buf == null)
	return -1;

      // The skipped table holds two bytes per row for every stored channel, so it uses comp_cnt
      // before the cap to 4; 8-bit output then decodes a single plane.
      raf.seek(comp_cnt * 2 * dib.header.biHeight, 1);
      if(comp_cnt >= 5)
	comp_cnt = 4;
      if(dib.header.biBitCount == 8)
	comp_cnt = 1;
      pixels_per_line = 30000;
      status = raf.readFully(decomp_buf,0,pixels_per_line);
      if(status == 0)
	{
	  Aline = null;
	  dib_buff = null;
	  decomp_buf = null;
	  return -3;
	}

      loop1 = 0;
      buf_cnt = 0;
      for(;loop1 < dib.header.biHeight * comp_cnt;loop1++)
	{
	  // Each row restarts at x 0 and ends once at least diff_len bytes are produced, so a run
	  // crossing the row end leaves its extra bytes in Aline only.
	  x = 0;
	  pixels_per_line = 0;
	  // PackBits: a count below 128 copies count+1 literal bytes, above 128 repeats the next byte
	  while(pixels_per_line < diff_len)
	    {
	      if(buf_cnt >= 30000)
		return -3;
	      code = decomp_buf[buf_cnt++] & 0xff;
	      if(code < 128)
		{
		  code++;
		  if(buf_cnt + code > 30000 || x + code > Aline.length)
		    return -3;
		  System.arraycopy(decomp_buf,buf_cnt,
				   Aline,x,code);
		  pixels_per_line += code;
		  x += code;
		  buf_cnt += code;
		}
	      else if(code > 128)
		{
		  if(buf_cnt >= 30000)
		    return -3;
		  value = decomp_buf[buf_cnt++] & 0xff;
		  // Repeat count is (code XOR 0xFF) + 2: 0xFE gives 3, 0x81 gives 128; code 128 matches
		  // neither branch and produces nothing.
		  run_cnt = (code ^ 0xFF) + 2;
		  if(x + run_cnt > Aline.length)
		    return -3;
		  for(loop_cnt=0;loop_cnt < run_cnt;loop_cnt++)
		    Aline[loop_cnt + x] = (byte) value;
		  
		  pixels_per_line += run_cnt;
		  x += run_cnt;
		}
	    }
	  if(comp_cnt >= 3)
	    {
	      if(color_buf == null || bytes_to_write + line_len > color_buf.length)
		return -3;
	      System.arraycopy(Aline,0,color_buf,bytes_to_write,line_len);
	      
	      bytes_to_write += line_len;
	    }
	  else
	    {
	      loop_cnt = 0;
	      if(dib.header.biBitCount == 1)
		{
		  loop_cnt = 0;
		  for(;loop_cnt < line_len;loop_cnt++)
		    Aline[loop_cnt] ^= 0xFF;
		}
	      
	      if(decode_st == 0)
		{
		  status = pf.put_raster(Aline,loop1,line_len);
		}
	      else
		{
		  loop_cnt = 0;
		  pixels_per_line = decode_st;
		  for(;loop_cnt < dib.header.biWidth;loop_cnt++,pixels_per_line += comp_cnt)
		    {
		      Aline[loop_cnt] = Aline[pixels_per_line];
		    }
		  status = pf.put_raster(Aline,loop1,
					 SnbdUtil.size_for_long(dib.header.biWidth,8));
		}
	    }
	  if(status < 0)
	    {
	      Aline = null;
	      dib_buff = null;
	      decomp_buf = null;
	      return(status);
	    }
	  
	  // When fewer than two padded rows of input remain, the unread tail moves to the front and
	  // the window is refilled behind it: buf_cnt 29000 with line_len 600 moves 1000 bytes and
	  // reads 29000 more.
	  if(buf_cnt + (line_len * 2) > 30000)
	    {
	      remain = 30000 - buf_cnt;
	      System.arraycopy(decomp_buf,buf_cnt,decomp_buf,0,remain);
	      status = raf.readFully(decomp_buf,remain,30000 - remain);
	      buf_cnt = 0;
	    }
	  // With exactly two channels the loop exits once the row index reaches the height.
	  if(comp_cnt == 2)
	    if(loop1 >= dib.header.biHeight)
	      break;
	}
      Aline = null;
      dib_buff = null;
      decomp_buf = null;

      return 0;
    }

  /**
   * Converts lenb pixels spaced stride bytes apart in place: byte 2 and bytes 1 and 0 minus 128 go
   * to tiff.convertLabToRgb, and its result is written back in order 0, 1, 2. Pixel bytes 128,
   * 138, 100 give input 100, 10, 0.
   */
  static final int convertYccToRgb(byte [] buffer, int lenb,int stride)
    {
      byte [] tImageData = new byte[3];

      for (int i=0;i<(lenb*stride);i+=stride)
	{
	  tImageData[0] = buffer[i+2];
	  tImageData[1] = (byte) (buffer[i+1] -128);
	  tImageData[2] = (byte) (buffer[i+0] -128);

	  tiff.convertLabToRgb(tImageData,0);
	  
	  buffer[i+0] = tImageData[0];
	  buffer[i+1] = tImageData[1];
	  buffer[i+2] = tImageData[2];
	}
      return(0);
    }

  /**
   * Rereads the header from the current position, skips palette data, then walks the next
   * section's entries; a match on desired_tag fills tag_values with two int/short/short groups and
   * returns 1, otherwise returns -1, or -3 when the reserved read yields 0.
   */
  static final int findTagEntry(SnbdFileio raf, int desired_tag,
				TagValues tag_values,int ycc_flag)
    {
      int seq,offset;
      int rows,read_cnt,loop_cnt;
      byte [] nameLen = new byte[4];
      FileInfo ap = new FileInfo();
      IfdEntry resource = new IfdEntry();
      resource.label = new byte[4];
      resource.reserved = new byte[2];
      ap.signature = new byte[4];
      ap.reserved = new byte[6];
      offset = raf.readFully(ap.signature,0,4);
      ap.version = raf.readShort();
      rows = raf.readFully(ap.reserved,0,6);
      ap.planes =  raf.readShort();
      ap.height = raf.readInt();
      ap.width = raf.readInt();
      ap.bitsPerPixel = raf.readShort();
      ap.compression = raf.readShort();
      ap.colorMapOffset = raf.readInt();

      if(rows==0) return -3;
      if(ap.compression == 2)
	raf.seek(768,1);
      else
	if(ap.colorMapOffset != 0)
	  raf.seek(ap.colorMapOffset,1);	    
      // read_cnt is the section length; seq counts consumed bytes so the walk stops at the section
      // end.
      read_cnt = raf.readInt();
      seq = 0;
      do
	{
	  rows = raf.readFully(resource.label,0,4);
	  resource.id = raf.readShort();
	  rows = raf.readFully(nameLen,0,1);
	  seq += 7;
	  // Name and length byte are padded to even size: bit 0 makes a 4-byte name skip 5, and an
	  // empty name skips one pad byte.
	  if(nameLen[0] != 0)
	    {
	      nameLen[0] |= 1;
	      loop_cnt = raf.seek(nameLen[0] & 0xff, 1);
	      seq += (nameLen[0] & 0xff);
	    }
	  else
	    {
	      rows = raf.readFully(nameLen,0,1);
	      seq++;
	    }
	  
	  resource.size = raf.readInt();
	  seq += 4;
	  // Data size is rounded up to even, so 5 becomes 6, and that size is skipped when the id
	  // differs.
	  resource.size += (resource.size & 1);
	  seq += resource.size;
	  if(resource.id == (short) desired_tag)
	    {
	      tag_values.xValue = raf.readInt();
	      tag_values.xType = raf.readShort();
	      tag_values.xCount = raf.readShort();
	      tag_values.yValue = raf.readInt();
	      tag_values.yType = raf.readShort();
	      tag_values.yCount = raf.readShort();
	      loop_cnt = 1;
	      nameLen = null;
	      resource = null;
	      ap = null;
	      return(loop_cnt);
	    }
	  loop_cnt = raf.seek(resource.size, 1);
	}
      while(seq < read_cnt);
      return(-1);
    }
  
}
