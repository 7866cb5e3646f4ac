package com.quanelix.rastermaster;

import Snow.Dib;
import Snow.Dib_Head;
import Snow.Rgbquad;
import Snow.Snowbnd;

/*******************************************************************/
/***                                                             ***/
/*** CLASS NAME: img_proc                                          ***/
/*** -----------------------------------------------               ***/
/*** Image Processing Functions                                    ***/
/***                                                             ***/
/*******************************************************************/
final public class img_proc {

     //============================================
     //===                                                              ===
     //==                    FUNCTION  resize_to_gray()                   ==
     //===                                                             ===
     //===      RESIZES THE BITONAL IMAGE TO GRAYSCALE(8 BITS/PLANE)   ===
     //==============================================================
     public static int resize_to_gray(Snowbnd snowbnd, int width, int height) 
     {
          // Only bitonal input is accepted; any other depth returns -21 with the image unchanged.
          // Width and height must be nonzero, or the ratios below divide by zero.
          if (snowbnd.dis_dib.header.biBitCount != 1)
               return(-21);

          // This is the integer ratio per axis, multiplied. Going from 5000x5000 to 100x100 gives
          // 50 * 50 = 2500, and a target wider than the source makes its ratio 0.
          int scale_factor = ((snowbnd.dis_dib.header.biWidth / width) * (snowbnd.dis_dib.header.biHeight / height));
          if (scale_factor >= 500) {  // shrink large reductions first with the bitonal resize
               // For 2500 the divisor is 2500 / 500 = 5, so the bitonal image is first cut to
               // 1000x1000.
               img_proc.resize_bitmap(snowbnd, snowbnd.dis_dib.header.biWidth / (scale_factor/500),
                                    snowbnd.dis_dib.header.biHeight / (scale_factor/500));
          }
          // enlarging is done by the bitonal resize
          if ((width > snowbnd.dis_dib.header.biWidth) || (height > snowbnd.dis_dib.header.biHeight))
               return(img_proc.resize_bitmap(snowbnd, width, height));

          SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth, snowbnd.dis_dib.header.biBitCount);
          // This is the row stride of the 8-bit output at the target width; it sizes the buffer
          // and becomes the raster size.
          int bpl = SnbdUtil.size_for_long(width, 8);
          Snowbnd tmp_img = new Snowbnd();
          tmp_img.dis_dib = new Dib();
          tmp_img.dis_dib.header = new Dib_Head();
          tmp_img.dis_dib.header.biWidth = width;
          tmp_img.dis_dib.header.biHeight = height;
          tmp_img.dis_dib.header.biSizeImage = bpl * tmp_img.dis_dib.header.biHeight;
          tmp_img.dis_dib.dib_ptr = new byte[tmp_img.dis_dib.header.biSizeImage + 1000];
          tmp_img.dis_dib.header.biBitCount = 8;

          // resize the image
          snowbnd.getDisplay().resizeToGray(snowbnd, tmp_img.dis_dib, height, 0);
          // The run lists describe the bitonal pixels, so they are dropped once the data turns
          // 8-bit.
          snowbnd.dis_runs_ptrs = null;
          snowbnd.setDis_runs_buff(false);  

          // Every entry is allocated so that none is null when the palette is built.
          snowbnd.dis_dib.pRgb = new Rgbquad[256];
          for(int i=0; i < 256; i++)
              snowbnd.dis_dib.pRgb[i] = new Rgbquad();

          // The depth is switched to 8 before the palette is built from this header.
          snowbnd.dis_dib.header.biBitCount = 8;
          SnbdUtil.create_dib_palette(snowbnd.dis_dib, "tiff");

          // From here the gray buffer is the image, and every size field below must agree with it.
          snowbnd.dis_dib.dib_ptr = tmp_img.dis_dib.dib_ptr;

          // reset the variable
          snowbnd.setDis_rast_size(bpl);
          snowbnd.dis_width = width;
          snowbnd.dis_height = height;
          snowbnd.dis_xsize = width;
          snowbnd.dis_ysize = height;

          snowbnd.dis_crop_xs = 0;
          snowbnd.dis_crop_ys = 0;
          // The crop box is reset to cover the whole new image, 0 to width and 0 to height.
          snowbnd.dis_crop_xe = snowbnd.dis_crop_xs + snowbnd.dis_width;
          snowbnd.dis_crop_ye = snowbnd.dis_crop_ys + snowbnd.dis_height;

          snowbnd.dis_dib.header.biWidth = width;
          snowbnd.dis_dib.header.biHeight = height;
          snowbnd.dis_dib.header.biSizeImage = bpl * height;

          return(0);
     }

    //==========================================================================
     //==                                                                      ==
     //==            FUNCTION  resize_bitmap_bicubic()                         ==
     //==                                                                      ==
     //==   Reductions of 8 bit gray, 16, 24 and 32 bit images; enlargements   ==
     //==   go to RESIZE_BITMAP                                                ==
     //==========================================================================================
     public static int resize_bitmap_bicubic(Snowbnd snowbnd, int width, int height) {
          // Depths below 8 return -21 and 8-bit colour returns -22, both before anything is
          // changed.
          Snowbnd tmp_img;
          int    new_bpl;

          if (snowbnd.dis_dib.header.biBitCount < 8)
               return (-21);

          // if this is a COLOR image and it is 8-bits, we cannot
          //   handle it yet in the ZOOM or RESIZE functions
          if ((SnbdUtil.is_color(snowbnd.dis_dib) != 0) && (snowbnd.dis_dib.header.biBitCount == 8))
               return (-22);

          // Growing either axis hands the whole call to resize_bitmap, so the bicubic path runs
          // only when both sides shrink or stay the same.
          if ((width > snowbnd.dis_dib.header.biWidth) || (height > snowbnd.dis_dib.header.biHeight)) {
               return (img_proc.resize_bitmap(snowbnd, width, height));
          }

          // set the new DIB parms
          tmp_img = new Snowbnd();
          // The stride is taken at the source depth, since the depth does not change.
          new_bpl = SnbdUtil.size_for_long(width, snowbnd.dis_dib.header.biBitCount);
          tmp_img.dis_dib = new Dib();
          tmp_img.dis_dib.header = new Dib_Head();
          tmp_img.dis_dib.dib_ptr = new byte[new_bpl * height + 2000];
          tmp_img.dis_dib.header.biWidth = (int)width;
          tmp_img.dis_dib.header.biHeight = (int)height;
          tmp_img.dis_dib.header.biSizeImage = new_bpl * tmp_img.dis_dib.header.biHeight;

          // 40 is the byte size of the standard BITMAPINFOHEADER.
          tmp_img.dis_dib.header.biSize = 40;
          tmp_img.dis_dib.header.biPlanes = 1;
          tmp_img.dis_dib.header.biBitCount = snowbnd.dis_dib.header.biBitCount;
          tmp_img.dis_dib.header.biCompression = snowbnd.dis_dib.header.biCompression;
          tmp_img.dis_dib.header.biXPelsPerMeter = snowbnd.dis_dib.header.biXPelsPerMeter;
          tmp_img.dis_dib.header.biYPelsPerMeter = snowbnd.dis_dib.header.biYPelsPerMeter;
          tmp_img.dis_dib.header.biClrUsed = snowbnd.dis_dib.header.biClrUsed;
          tmp_img.dis_dib.header.biClrImportant = snowbnd.dis_dib.header.biClrImportant;

          // create the colortable
          if (snowbnd.dis_dib.header.biBitCount == 8) {

               // Only 8-bit gray gets this far, so its 256 entries are copied into new objects;
               // the source palette must hold 256 entries.
               tmp_img.dis_dib.pRgb = new Rgbquad[256];
               for(int i=0; i < 256; i++) {
                   tmp_img.dis_dib.pRgb[i] = new Rgbquad();
                   tmp_img.dis_dib.pRgb[i].rgbRed = snowbnd.dis_dib.pRgb[i].rgbRed;
                   tmp_img.dis_dib.pRgb[i].rgbGreen = snowbnd.dis_dib.pRgb[i].rgbGreen;
                   tmp_img.dis_dib.pRgb[i].rgbBlue = snowbnd.dis_dib.pRgb[i].rgbBlue;
               }
          }

          // resize without rotation, then restore the rotation angle
          int dis_angle = snowbnd.dis_rotate;
          // The resize runs with the display angle at 0. Afterwards only the stored dis_rotate
          // value is put back; display_angle is not called again.
          snowbnd.display_angle(0);

          snowbnd.getDisplay().resizeBicubic(snowbnd, tmp_img.dis_dib, height, 0, 0);

          snowbnd.dis_rotate = dis_angle;

          // update image parms
          snowbnd.dis_dib.dib_ptr = tmp_img.dis_dib.dib_ptr;
          // The stride, size fields and crop box below all switch to the reduced image.
          snowbnd.setDis_rast_size(new_bpl);
          snowbnd.dis_width = width;
          snowbnd.dis_height = height;
          snowbnd.dis_xsize = width;
          snowbnd.dis_ysize = height;

          snowbnd.dis_crop_xs = 0;
          snowbnd.dis_crop_ys = 0;
          snowbnd.dis_crop_xe = snowbnd.dis_crop_xs + snowbnd.dis_width;
          snowbnd.dis_crop_ye = snowbnd.dis_crop_ys + snowbnd.dis_height;

          snowbnd.dis_dib.header.biWidth = width;
          snowbnd.dis_dib.header.biHeight = height;
          snowbnd.dis_dib.header.biSizeImage = new_bpl * height;

          return (0);
    }

     //==========================================================================================
     //==                                                                                      ==
     //==            FUNCTION  promote_24()                                                      ==
     //==                                                                                      ==
     //==      Convert a 1, 4, 8, 24 or 32 bit DIB in memory to 24 bit.                        ==
     //==                                                                                      ==
     //==========================================================================================
     public static int promote_24(Snowbnd snowbnd) {
          // Rows are converted one at a time through a scratch line and written bottom row first.
          int                   w1, w2;
          int               source_ptr;
          byte                  line_ptr[];
          byte                  dst_line[];
          byte                  ptr[];

          // calculate size for output file
          w1 = SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth, 24);
          w2 = SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth, snowbnd.dis_dib.header.biBitCount);

          // SETUP FOR 24 BIT CONVERSION

          ptr = new byte[w1 * snowbnd.dis_dib.header.biHeight + 2000 + 2000];
          line_ptr = new byte[w2 + 100];
          dst_line = new byte[w1 + 100];

          source_ptr = 0;
          for (int loop = 0; loop < snowbnd.dis_dib.header.biHeight; loop++) {
              // Loop 0 fetches raster height-1, so with height 3 the rows are read 2, 1, 0 and
              // stored in that order.
              snowbnd.IMGLOW_get_raster(snowbnd.dis_dib.header.biHeight - loop - 1, line_ptr);

              // The pixel count passed is the image width, even though the parameter is named
              // nbytes.
              img_proc.rasterToBgr(line_ptr, dst_line, snowbnd.dis_dib, snowbnd.dis_dib.header.biWidth);

              // Exactly one stride of w1 bytes goes out per row, so rows stay aligned in the new
              // buffer.
              System.arraycopy(dst_line, 0, ptr, source_ptr, w1);
              source_ptr += w1;
          }

          // rasterToBgr picks its conversion from this header's depth, so the depth changes only
          // after the last row.
          snowbnd.dis_dib.header.biBitCount = 24;
          snowbnd.dis_dib.header.biSizeImage = snowbnd.dis_dib.header.biHeight * w1;
          snowbnd.dis_dib.dib_ptr = ptr;
          snowbnd.setDis_rast_size(w1);
          // The run data no longer matches the 24-bit pixels.
          snowbnd.setDis_runs_buff(false);

          return 0;
     }

     //==========================================================================================
     //==                                                                                      ==
     //==            FUNCTION  promote_32()                                                      ==
     //==                                                                                      ==
     //==      Convert a 1, 4, 8 or 24 bit DIB in memory to 32 bit.                            ==
     //==                                                                                      ==
     //==========================================================================================
     public static int promote_32(Snowbnd snowbnd) {
          int                   w1, w2;
          int               source_ptr;
          byte                  line_ptr[];
          byte                  dst_line[];
          byte                  ptr[];

          // calculate size for output file
          w1 = SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth, 32);
          w2 = SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth, snowbnd.dis_dib.header.biBitCount);

          // SETUP FOR 32 BIT CONVERSION!!!

          ptr = new byte[w1 * snowbnd.dis_dib.header.biHeight + 2000 + 2000];
          line_ptr = new byte[w2 + 100];
          dst_line = new byte[w1 + 100];

          source_ptr = 0;
          for (int loop = 0; loop < snowbnd.dis_dib.header.biHeight; loop++) {

              snowbnd.IMGLOW_get_raster(snowbnd.dis_dib.header.biHeight - loop - 1, line_ptr);

              img_proc.rasterToBgra(line_ptr, dst_line, snowbnd.dis_dib, snowbnd.dis_dib.header.biWidth);

              System.arraycopy(dst_line, 0, ptr, source_ptr, w1);
              source_ptr += w1;
          }

          // rasterToBgra reads the depth from this header for every line, so it changes only after
          // the loop.
          snowbnd.dis_dib.header.biBitCount = 32;
          snowbnd.dis_dib.header.biSizeImage = snowbnd.dis_dib.header.biHeight * w1;
          snowbnd.dis_dib.header.biCompression = 200;
          snowbnd.dis_dib.dib_ptr = ptr;
          snowbnd.setDis_rast_size(w1);
          snowbnd.setDis_runs_buff(false);

          return 0;
     }

     //==========================================================================================
     //==                                                                                      ==
     //==            FUNCTION  rasterToBgr()                                                   ==
     //==                                                                                      ==
     //==      Converts one raster line to 24 bit BGR                                          ==
     //==                                                                                      ==
     //==========================================================================================
     static int rasterToBgr(byte line_ptr[], byte dst_line[], Dib dimi, int nbytes) {
          // nbytes is a pixel count. The output is three bytes per pixel in blue, green, red
          // order, so dst_line needs at least nbytes * 3 bytes. Depths other than 1, 4, 8, 24 and
          // 32 leave dst_line unwritten, and the result is always 0.
          int                  mask;
          int                   j;
          int               source_ptr;
          int              table_index;

          // LOOP THROUGH DATA and process
          mask = 128;
          source_ptr = 0;
          int dest_ptr = 0;

          if (dimi.header.biBitCount == 1) {
               for (int loop = 0; loop < nbytes; loop++) {
                   // Bits are read most significant first, and the palette needs at least two
                   // entries.
                   table_index = (((line_ptr[source_ptr] & mask) != 0) ? 1 : 0);

                   dst_line[dest_ptr++] = dimi.pRgb[table_index].rgbBlue;
                   dst_line[dest_ptr++] = dimi.pRgb[table_index].rgbGreen;
                   dst_line[dest_ptr++] = dimi.pRgb[table_index].rgbRed;


                   // After eight pixels the mask wraps to 128 and the next byte starts, so pixel 9
                   // is bit 0x40 of byte 1.
                   mask >>= 1;
                   if (mask == 0) {
                         mask = 128;
                         source_ptr++;
                   }
               }
          } else if (dimi.header.biBitCount == 4) {
               // Even pixels use the high nibble and odd ones the low nibble; pixel 5 is the low
               // nibble of byte 2. The mask after the shift clears the sign bits a byte carries.
               for (int loop = 0; loop < nbytes; loop++) {
                  // pick out 4 bits at a time
                  if ((loop & 0x01) != 0)
                         table_index = (line_ptr[loop >> 1] & 0x0f);
                  else
                         table_index = ((line_ptr[loop >> 1] >> 4) & 0x0f);

                  dst_line[dest_ptr++] = dimi.pRgb[table_index].rgbBlue;
                  dst_line[dest_ptr++] = dimi.pRgb[table_index].rgbGreen;
                  dst_line[dest_ptr++] = dimi.pRgb[table_index].rgbRed;

               }
          } else if (dimi.header.biBitCount == 8) {
               for (int loop = 0; loop < nbytes; loop++) {

                    // Masking with 0xff keeps bytes 128 to 255 from becoming negative indexes.
                    j = line_ptr[loop] & 0xff;
                    dst_line[dest_ptr++] = dimi.pRgb[j].rgbBlue;
                    dst_line[dest_ptr++] = dimi.pRgb[j].rgbGreen;
                    dst_line[dest_ptr++] = dimi.pRgb[j].rgbRed;

               }
          } else if (dimi.header.biBitCount == 24) {
               source_ptr = 0;
               for (int loop = 0; loop < (nbytes * 3); loop += 3) {
                        dst_line[dest_ptr++] = line_ptr[source_ptr++];
                        dst_line[dest_ptr++] = line_ptr[source_ptr++];
                        dst_line[dest_ptr++] = line_ptr[source_ptr++];
               }
          } else if (dimi.header.biBitCount == 32) {
              // The byte count is four per pixel, and the compression field is passed on to the
              // converter.
              SnbdUtil.convert_32_to_24(line_ptr, dst_line, nbytes * 4, dimi.header.biCompression);
          }

          return(0);
}

     /////////////////////////////////////////////////////////////////////////////
     //  FUNCTION    rasterToBgra()
     //
     //  PURPOSE     Convert one 1, 4, 8 or 24 bit raster line to 32 bit BGRA.  
     //
     //  RETURNS     0 
     /////////////////////////////////////////////////////////////////////////////
     static int rasterToBgra(byte line_ptr[], byte dst_line[], Dib dimi, int nbytes) {
          // The layout matches rasterToBgr with a fourth byte of 0xff after each pixel, so
          // dst_line needs nbytes * 4 bytes.
          int                  mask;
          int                   j;
          int               source_ptr;
          int              table_index;

          // LOOP THROUGH DATA and process

          mask = 128;
          source_ptr = 0;
          int dest_ptr = 0;

          if (dimi.header.biBitCount == 1) {
               for (int loop = 0; loop < nbytes; loop++) {
                   table_index = (((line_ptr[source_ptr] & mask) != 0) ? 1 : 0);

                   dst_line[dest_ptr++] = dimi.pRgb[table_index].rgbBlue;
                   dst_line[dest_ptr++] = dimi.pRgb[table_index].rgbGreen;
                   dst_line[dest_ptr++] = dimi.pRgb[table_index].rgbRed;
                   dst_line[dest_ptr++] = (byte)0xff;


                   mask >>= 1;
                   if (mask == 0) {
                         mask = 128;
                         source_ptr++;
                   }
               }
          } else if (dimi.header.biBitCount == 4) {
               for (int loop = 0; loop < nbytes; loop++) {
                  if ((loop & 0x01) != 0)
                         table_index = (line_ptr[loop >> 1] & 0x0f);
                  else
                         table_index = ((line_ptr[loop >> 1] >> 4) & 0x0f);

                  dst_line[dest_ptr++] = dimi.pRgb[table_index].rgbBlue;
                  dst_line[dest_ptr++] = dimi.pRgb[table_index].rgbGreen;
                  dst_line[dest_ptr++] = dimi.pRgb[table_index].rgbRed;
                  dst_line[dest_ptr++] = (byte)0xff;
               }
          } else if (dimi.header.biBitCount == 8) {
               for (int loop = 0; loop < nbytes; loop++) {
                    j = line_ptr[loop] & 0xff;
                    dst_line[dest_ptr++] = dimi.pRgb[j].rgbBlue;
                    dst_line[dest_ptr++] = dimi.pRgb[j].rgbGreen;
                    dst_line[dest_ptr++] = dimi.pRgb[j].rgbRed;
                    dst_line[dest_ptr++] = (byte)0xff;
               }
          } else if (dimi.header.biBitCount == 24) {
               source_ptr = 0;
               for (int loop = 0; loop < (nbytes * 3); loop += 3) {
                        dst_line[dest_ptr++] = line_ptr[source_ptr++];
                        dst_line[dest_ptr++] = line_ptr[source_ptr++];
                        dst_line[dest_ptr++] = line_ptr[source_ptr++];
                        dst_line[dest_ptr++] = (byte)0xff;
               }
          }

          return(0);
     }

     //==========================================================================================
     //==                                                                                      ==
     //==            FUNCTION  promote_8()                                                     ==
     //==                                                                                      ==
     //==      Convert a 1, 4, 16, 24 bit DIB in memory to 8 bit gray.                         ==
     //==                                                                                      ==
     //==========================================================================================
     public static int promote_8(Snowbnd snowbnd) {
          // Returns -21 when the depth is already 8, before anything is allocated.
          int                   w1, w2;
          int               source_ptr;
          byte                  line_ptr[];
          byte                  dst_line[];
          byte                  ptr[];

          // if already 8 bits, return
          if (snowbnd.dis_dib.header.biBitCount == 8)
               return(-21);

          // calculate size for output file
          w1 = SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth, 8);
          w2 = SnbdUtil.size_for_long(snowbnd.dis_dib.header.biWidth, snowbnd.dis_dib.header.biBitCount);

          // SETUP FOR 8 BIT CONVERSION!!!
          ptr = new byte[w1 * snowbnd.dis_dib.header.biHeight + 2000 + 2000];
          line_ptr = new byte[w2 + 100];
          dst_line = new byte[w1 + 100];

          // The 16-bit window/level LUT must stay set until every line is converted, because
          // rasterToGray reads it, so it is cleared only after this loop.
          source_ptr = 0;
          for (int loop = 0; loop < snowbnd.dis_dib.header.biHeight; loop++) {

              snowbnd.IMGLOW_get_raster(snowbnd.dis_dib.header.biHeight - loop - 1, line_ptr);

              rasterToGray(line_ptr, dst_line, snowbnd.dis_dib, snowbnd.dis_dib.header.biWidth, snowbnd);

              System.arraycopy(dst_line, 0, ptr, source_ptr, w1);
              source_ptr += w1;
          }

          // window/level no longer valid
          snowbnd.setWl_lut16(null);
          snowbnd.setWl_lut8(null);
          snowbnd.setWindow_level(false);

          snowbnd.dis_dib.pRgb = new Rgbquad[256];
          for(int i=0; i < 256; i++)
               snowbnd.dis_dib.pRgb[i] = new Rgbquad();

          // create LUT AND PALETTE for 8 bit display
          snowbnd.dis_dib.header.biBitCount = 8;
          SnbdUtil.create_dib_palette(snowbnd.dis_dib, "tiff");
          snowbnd.dis_dib.header.biBitCount = 8;

          snowbnd.dis_dib.header.biSizeImage = w1 * snowbnd.dis_dib.header.biHeight;
          snowbnd.dis_dib.dib_ptr = ptr;
          snowbnd.setDis_rast_size(w1);
          snowbnd.setDis_runs_buff(false);

          return 0;
     }

     //==========================================================================================
     //==                                                                                      ==
     //==            FUNCTION  rasterToGray()                                                  ==
     //==                                                                                      ==
     //==      Converts one raster line to 8 bit gray; 16 bit data uses the window/level LUT   ==
     //==========================================================================================
     static int rasterToGray(byte line_ptr[], byte dst_line[], Dib dimi, int nbytes, Snowbnd snowbnd) {
          // At 1, 4 and 24 bits each pixel becomes the plain average of blue, green and red with
          // the remainder dropped, so (30 + 60 + 90) / 3 = 60. At 16 bits each pixel takes two
          // bytes, the first one high. Other depths leave dst_line unwritten.
          int                   mask;
          int                   j, x, b_num, g_num, r_num;
          int               source_ptr, dest_ptr;
          int              table_index;
          byte                  data;

          // LOOP THROUGH DATA and process
          mask = 128;
          source_ptr = 0;
          dest_ptr = 0;

          if (dimi.header.biBitCount == 1) {
               for (int loop = 0; loop < nbytes; loop++) {
                   table_index = (((line_ptr[source_ptr] & mask) != 0) ? 1 : 0);

                   data = dimi.pRgb[table_index].rgbBlue;
                   j = (data & 0x0ff);
                   b_num = j;
                   data = dimi.pRgb[table_index].rgbGreen;
                   j = (data & 0x0ff);
                   g_num = j;
                   data = dimi.pRgb[table_index].rgbRed;
                   j = (data & 0x0ff);
                   r_num = j;

                   j = (b_num + g_num + r_num) / 3;

                   dst_line[dest_ptr++] = (byte)j;

                   mask >>= 1;
                   if (mask == 0) {
                         mask = 128;
                         source_ptr++;
                   }
               }
          } else if (dimi.header.biBitCount == 4) {
               for (x = 0; x < nbytes; x++) {
                  // pick out 4 bits at a time
                  if ((x & 0x01) != 0)
                  table_index = line_ptr[x >> 1] & 0x0f;
                  else
                       table_index = (line_ptr[x >> 1] >> 4) & 0x0f;

                  data = dimi.pRgb[table_index].rgbBlue;
                  j = (data & 0x0ff);
                  b_num = j;
                  data = dimi.pRgb[table_index].rgbGreen;
                  j = (data & 0x0ff);
                  g_num = j;
                  data = dimi.pRgb[table_index].rgbRed;
                  j = (data & 0x0ff);
                  r_num = j;

                  j = (b_num + g_num + r_num) / 3;

                  dst_line[dest_ptr++] = (byte)j;
               }
          } else if (dimi.header.biBitCount == 16) {

               // The 16-bit value indexes the LUT directly, so it must hold 65536 entries; bytes
               // 0x12 and 0x34 read entry 0x1234.
               if (snowbnd.getWl_lut16() != null) {
                    for (x = 0; x < (nbytes*2); x += 2) {
                           j = (line_ptr[x] & 0xff) << 8;
                           j |= (line_ptr[x + 1] & 0xff);
                           dst_line[dest_ptr++] = (byte)(snowbnd.getWl_lut16()[j]);
                     }
               }
               else 
               {
                    // Without a LUT only the first, high byte of each pixel is kept.
                    for (x = 0; x < (nbytes*2); x += 2)
                           dst_line[dest_ptr++] = line_ptr[x];
               }

          } else if (dimi.header.biBitCount == 24) {
               source_ptr = 0;
               for (int loop = 0; loop < nbytes; loop++) {

                        b_num = (int) (line_ptr[source_ptr++] & 0xff);
                        g_num = (int) (line_ptr[source_ptr++] & 0xff);
                        r_num = (int) (line_ptr[source_ptr++] & 0xff);

                        j = (b_num + g_num + r_num) / 3;
                        dst_line[loop] = (byte)j;

               }
          }

          return(0);
     }

 //=======================================================================================================
     //==                                                                                                 ====
     //==    Deskews a 1 bit image: shears the runs, rotates 270 degrees, shears again                    ====
     //==    and rotates 90 degrees back.                                                                 ====
     //==                                                                                                 ====
     //=======================================================================================================
     public static int deskew_bitmap(Snowbnd snowbnd, int angle) {
          // The angle is in degrees, and 0 returns at once with nothing changed. Each pass moves
          // every run edge of a row sideways by an offset that grows evenly from top to bottom,
          // and the turn in between makes the second pass work on the other axis.
          int    result;
          int    i, skew_step, skew_amount;
          double radian_angle;
          int[]  ptr;
          if (angle == 0)
               return(0);

          if (snowbnd.dis_dib.header.biBitCount != 1)
               return(-21);

          // The sign is flipped before the shear; 2 degrees becomes about -0.0349 radians.
          radian_angle = -(angle * 3.14159265358979312 / 180);

          // shear step per line in 16.16 fixed point, centred on the middle line
          skew_step = ((int) (Math.sin(radian_angle) * (double)snowbnd.dis_dib.header.biWidth) << 16) / snowbnd.dis_dib.header.biWidth;
          // The step is the whole-pixel drift across the full width, moved into 16.16 fixed point
          // and divided back by the width. For 2 degrees and width 1000, sin gives -34.9, which
          // truncates to -34, and -34 * 65536 / 1000 is -2228, about -0.034 pixels per row.
          // Starting at minus half the height makes the middle row shift by zero. With height 1000
          // the top row starts at +16 and the last row ends near -17. Width must not be zero.
          skew_amount = skew_step * -(snowbnd.dis_dib.header.biHeight / 2);

          for (int j = 0; j < snowbnd.dis_dib.header.biHeight; j++) {
               // The arithmetic shift floors, so negative offsets round down; -1111772 >> 16 is
               // -17.
               i = skew_amount >> 16;
               skew_amount += skew_step;

               // dis_runs_ptrs holds one int array per row; entry 0 is left as is and edges start
               // at entry 1.
               ptr = snowbnd.dis_runs_ptrs[j];

               // The scan stops at the first entry not below the width, so every row must hold
               // such an entry or the index runs past the array.
               for (int k = 1; ptr[k] < snowbnd.dis_dib.header.biWidth; k++) {
                    // An edge that a left shift would push below zero is pinned at 0.
                    if (i >= 0)
                         ptr[k] += i;
                    else if (ptr[k] >= -i)
                         ptr[k] += i;
                    else
                         ptr[k] = 0;

                    // Edges are also held to at most the width.
                    if (ptr[k] > snowbnd.dis_dib.header.biWidth)
                         ptr[k] = snowbnd.dis_dib.header.biWidth;
               }
          }

          // rotate 270 degrees
          result = img_proc.rotate_bitmap(snowbnd, 27000);
          // A failed rotation is returned as is, with the first shear already applied to the runs.
          if (result < 0)
               return(result);

          // second pass
          skew_step = ((int) (Math.sin(radian_angle) * (double)snowbnd.dis_dib.header.biWidth) << 16) / snowbnd.dis_dib.header.biWidth;
          // The step and start are taken again from the header as it stands after the 270-degree
          // turn, with the same angle sign as the first pass.
          skew_amount = skew_step * -(snowbnd.dis_dib.header.biHeight / 2);

          for (int j = 0; j < snowbnd.dis_dib.header.biHeight; j++) {
               i = skew_amount >> 16;
               skew_amount += skew_step;

               ptr = snowbnd.dis_runs_ptrs[j];

               for (int k = 1; ptr[k] < snowbnd.dis_dib.header.biWidth; k++) {
                    if (i >= 0)
                         ptr[k] += i;
                    else if (ptr[k] >= -i)
                         ptr[k] += i;
                    else
                         ptr[k] = 0;

                    if (ptr[k] > snowbnd.dis_dib.header.biWidth)
                         ptr[k] = snowbnd.dis_dib.header.biWidth;
               }
          }

          // Turning back 90 degrees after the earlier 270 restores the original orientation;
          // rotate_bitmap takes hundredths of a degree here.
          result = rotate_bitmap(snowbnd, 9000);
          if (result < 0)
               return(result);

          return(0);
     }

}
