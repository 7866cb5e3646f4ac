/*
 * Writes a 1-, 8- or 24-bit DIB as a PCL raster job to an SnbdFileio, appending when the file
 * already starts with PCL. save_pcl_file first emits the reset, unit, raster-resolution, cursor
 * and raster-size escapes. It then sends an image configuration for 24-bit data, a configuration
 * and full palette for 8-bit data, or compression mode 2 for 1-bit data, and starts raster
 * graphics. Rows are fetched one at a time through get_save_raster and written raw after a
 * transfer escape or, for 1-bit rows, through writeRleRow. The job ends with end-raster and reset
 * escapes.
 */
package com.quanelix.rastermaster;

import Snow.Dib;
import Snow.SnbdFileio;
import Snow.Snowbnd;

public final class pcl_save
{

   /*
    * Function to write the page information and then the raster
    * to the pcl fd.
    *   Uses back_buff from get_save_raster.
    */
   public static int save_pcl_file(SnbdFileio fd, Dib dib, Snowbnd snow)
   {
      int i = 0, j = 0, cbytes, s, bytesPerRow;
      int ret_val;


      // Any bit depth other than 1, 8 or 24 returns -21 before anything is written.
      if(dib.header.biBitCount != 1 && dib.header.biBitCount != 24 && dib.header.biBitCount != 8)
      {
         return -21;
      }

      // cbytes is the row size asked of get_save_raster, while bytesPerRow is the unpadded count
      // written per row; e.g. width 100 gives 13 bytes at 1 bit and 300 at 24 bits.
      cbytes = SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount);

      bytesPerRow = ((dib.header.biWidth * dib.header.biBitCount + 7) / 8);

      byte back_buff[] = new byte[cbytes + 100];
      byte ch_buff[] = new byte[20];
      byte temp_buff[] = new byte[100];

      fd.seek(0, 0);
      // Only these first 8 bytes are given to Snowbnd.is_pcl to choose between appending and
      // writing from the start.
      fd.readFully(ch_buff,0, 8);
      if(Snowbnd.is_pcl(ch_buff))
      {
         /* already a PCL file: append at the end */
         fd.seek(0, 2);
      }
      else
      {
         fd.seek(0, 0);
      }

      String buf = null;
      // biXPelsPerMeter is compared directly against the steps 75, 100, 150, 200 and 300 and
      // rounded up to the next one; e.g. 240 becomes 300, and anything above 300 becomes 600.
      if(dib.header.biXPelsPerMeter <= 75)
      {
         j = 75;
      }
      else if(dib.header.biXPelsPerMeter <= 100)
      {
         j = 100;
      }
      else if(dib.header.biXPelsPerMeter <= 150)
      {
         j = 150;
      }
      else if(dib.header.biXPelsPerMeter <= 200)
      {
         j = 200;
      }
      else if(dib.header.biXPelsPerMeter <= 300)
      {
         j = 300;
      }
      else
      {
         j = 600;
      }
      // After the reset, the chosen step goes into both the unit-of-measure and the
      // raster-resolution escapes.
      buf = new String("\033E\033&u" + j + "D\033*t" + j + "R");
      buf.getBytes(0, buf.length(), temp_buff,0);
      fd.writeFully(temp_buff, 0, buf.length());
      j = 0;
      // j is reused as 0 so the cursor is placed at x 0, y 0.
      buf = new String("\033*p" + j + "x" + j + "Y");
      buf.getBytes(0, buf.length(), temp_buff, 0);
      fd.writeFully(temp_buff, 0, buf.length());
      buf = new String("\033*r" + dib.header.biHeight
                             + "t" + dib.header.biWidth + "S");
      buf.getBytes(0, buf.length(), temp_buff,0);
      fd.writeFully(temp_buff, 0, buf.length());

      // Six configuration bytes follow the \033*v6W escape, whose 6 is that byte count.
      if(dib.header.biBitCount == 24)
      {
         buf = new String("\033*v6W" );
         buf.getBytes(0, buf.length(), temp_buff,0);
         fd.writeFully(temp_buff, 0, buf.length());
         temp_buff[0] = 0;
         temp_buff[1] = 3;
         temp_buff[2] = 0;
         temp_buff[3] = 8;
         temp_buff[4] = 8;
         temp_buff[5] = 8;

         fd.writeFully(temp_buff, 0, 6);
         buf = new String("\033*r1A" );
         buf.getBytes(0, buf.length(), temp_buff, 0);
         fd.writeFully(temp_buff, 0, buf.length());
      }
      else if(dib.header.biBitCount == 8)
      {
         buf = new String("\033*v6W" );
         buf.getBytes(0, buf.length(), temp_buff, 0);
         fd.writeFully(temp_buff, 0, buf.length());
         temp_buff[0] = 0;
         temp_buff[1] = 1;
         temp_buff[2] = 8;
         temp_buff[3] = 8;
         temp_buff[4] = 8;
         temp_buff[5] = 8;
         fd.writeFully(temp_buff, 0, 6);
         // All 256 palette entries are sent as red, green and blue values, each masked to 0..255,
         // and then assigned to index i, so dib.pRgb is read at indexes 0 to 255.
         for(i = 0; i < 256; i++)
         {
            buf = new String("\033*v" + (dib.pRgb[i].rgbRed & 0xff) + "A");
            buf.getBytes(0,buf.length(),temp_buff, 0);
            fd.writeFully(temp_buff, 0, buf.length());
            buf = new String("\033*v" + (dib.pRgb[i].rgbGreen & 0xff) + "B");
            buf.getBytes(0,buf.length(),temp_buff,0);
            fd.writeFully(temp_buff, 0, buf.length());
            buf = new String("\033*v" + (dib.pRgb[i].rgbBlue & 0xff) + "C");
            buf.getBytes(0,buf.length(),temp_buff,0);
            fd.writeFully(temp_buff, 0, buf.length());
            buf = new String("\033*v" + i + "I");
            buf.getBytes(0,buf.length(),temp_buff,0);
            fd.writeFully(temp_buff, 0, buf.length());
         }
         buf = new String("\033*r1A");
         buf.getBytes(0,buf.length(),temp_buff,0);
         fd.writeFully(temp_buff, 0, buf.length());
      }
      else
      {
         // Compression mode 2 is selected here because 1-bit rows go through writeRleRow.
         buf = new String("\033*r1A\033*b2M" );
         buf.getBytes(0, buf.length(), temp_buff,0);
         fd.writeFully(temp_buff, 0, buf.length());
      }

      // The transfer escape is built once into temp_buff and rewritten before each uncompressed
      // row, which relies on nothing in the loop overwriting temp_buff; 1-bit rows carry their own
      // escape with the encoded length.
      buf = new String("\033*b" + bytesPerRow + "W");
      buf.getBytes(0, buf.length(), temp_buff, 0);

      for(i = 0; i < dib.header.biHeight; i++)
      {
         ret_val = snow.get_save_raster(back_buff, i, cbytes);
         if(ret_val < 0)
         {
            // The negative result is returned as it is, ending the output without the closing
            // escapes.
            return ret_val;
         }
         if(dib.header.biBitCount == 1)
         {
            if((s = writeRleRow(fd, back_buff, bytesPerRow)) < 0)
            {
               return -9;
            }
         }
         else
         {
            if(dib.header.biBitCount == 24)
            {
               // Swaps the first and third byte of every 3-byte pixel in place, reversing each
               // pixel's byte order before it is written.
               for(j = 0; j < bytesPerRow; j += 3)
               {
                  byte tmp = back_buff[j];
                  back_buff[j] = back_buff[j + 2];
                  back_buff[j + 2] = tmp;
               }
            }
            fd.writeFully(temp_buff, 0, buf.length());
            if((s = fd.writeFully(back_buff, 0, bytesPerRow)) < 0)
            {
               return -9;
            }
         }
      }

      // Ends raster graphics and resets the printer.
      buf = new String("\033*rB\033E" );
      buf.getBytes(0,buf.length(),temp_buff,0);
      fd.writeFully(temp_buff, 0, buf.length());

      return 0;
   }

   /**
    * Encodes one row of width bytes in the packed form of compression mode 2, with every data byte
    * inverted by XOR 0xff. It writes a transfer escape giving the encoded length, then the data.
    * Returns -9 if fewer than bufflen bytes are written, else 0.
    */
   private static final int writeRleRow(SnbdFileio pclfile, byte[] rowBuff, int width)
   {
      byte   ba, pcl_buffer[] = new byte[100];
      int    i, aa, q = 0, bufflen;
      byte   outtemp[] = new byte[width*6];

      q = 0;
      bufflen = 0;

      while (q < width)
      {
         if (rowBuff[q] == rowBuff[q+1])              /* repeating run if true */
         {
            // Three or more equal bytes become a count byte and one data byte. i counts the run up
            // to 127, and 0xff ^ (i - 2) equals 1 - i as a signed byte; e.g. a run of 5 gives
            // 0xfc, that is -4, meaning five copies.
            if ((rowBuff[q] == rowBuff[q+2])&&(q < (width-3)))
            {
               q++;
               ba = rowBuff[q];
               i = 1;
               while ((ba == rowBuff[q]) && (q < width) && (i < 127))
               {
                  i++;
                  q++;
               }
               outtemp[bufflen++] = (byte)(0xff ^ (i-2));
               outtemp[bufflen++] = (byte)(0xff ^ ba);
            }
            else                                /* case of 2 repeating-1 spot run */
            {
               // Two equal bytes without a third, or a run too near the row end, start a literal
               // run instead; aa reserves its count byte.
               i = 1;
               ba = rowBuff[q];
               aa = bufflen;
               bufflen++;
               outtemp[bufflen++] = (byte)(0xff ^ ba);
               q++;
               while ((rowBuff[q] != rowBuff[q+1]) && (q < width) && (i < 127))
               {
                  i++;
                  outtemp[bufflen++] = (byte)(0xff ^ rowBuff[q]);
                  q++;
               }

               outtemp[aa] = (byte)(i-1);
            }
         }

         else                                    /* non-repeating run */
         {
            // A literal run takes bytes until one equals the byte after it, up to 127, and the
            // reserved count byte gets i - 1; e.g. three bytes before a pair give 2.
            i = 1;
            ba = rowBuff[q];
            aa = bufflen;
            bufflen++;
            outtemp[bufflen++] = (byte)(0xff ^ ba);
            q++;
            while ((rowBuff[q] != rowBuff[q+1]) && (q<width) && (i<127))
            {
               i++;
               outtemp[bufflen++] = (byte)(0xff ^ rowBuff[q]);
               q++;
            }
            outtemp[aa] = (byte)(i-1);

         }
      }

      // The escape carries the encoded byte count, so it can only be written once the whole row is
      // encoded.
      String snprintf = new String("\033*b" + bufflen + "W");
      snprintf.getBytes(0, snprintf.length(), pcl_buffer, 0);
      pclfile.writeFully(pcl_buffer, 0, snprintf.length());

      if (pclfile.writeFully(outtemp, 0, bufflen) != bufflen)
      {
         return -9;
      }
      return 0;

   }

};
