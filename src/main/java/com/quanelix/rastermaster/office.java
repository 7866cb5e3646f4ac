/*
 * Identifies the kind of office document held in a compound file from its directory entry names,
 * and reads stream bytes by following a sector chain. get_office_type reads the header and loads
 * the whole FAT into memory. The FAT sectors come from the header list and, past 109 of them, from
 * the chain of DIF sectors. It then counts the directory sectors by following FAT links from the
 * directory start, and scans 128-byte directory entries until a known name turns up. office_read
 * works separately on a sector table supplied by the caller and assumes 512-byte sectors. Most
 * seeks place sector n at byte (n + 1) times the sector size, past the header sector.
 */
package com.quanelix.rastermaster;

import Snow.SnbdFileio;

public final class office
{

   /**
    * reads an OFFICE document and finds out what type it is.
    * Returns the file extension for the type, or an empty string.
    */
   public static String get_office_type(SnbdFileio fd)
   {
      int i, j, k, p, s;
      int offsect;
      int dirSectCount;
      byte[] buf;
      int[] sect_fat;
      String ext;

      int uSectorShift;
      int csectFat;
      int sectDirStart;
      int csectDif;

      /* Read intel bytes into memory */
      fd.seek(0, 0);

      OFFICE_HEADER hdr = new OFFICE_HEADER(fd);

      /* sector size in bytes */
      uSectorShift = (1 << hdr.getuSectorShift());
      csectFat = hdr.getCsectFat();
      sectDirStart = hdr.getSectDirStart();
      csectDif = hdr.getCsectDif();

      /* sector offsets are int byte positions, which bounds the sector and FAT counts */
      if(uSectorShift <= 0 || csectFat < 0 || csectDif < 0
         || (long) csectFat + csectDif > (Integer.MAX_VALUE / uSectorShift) / 128 + 2)
      {
         // The header counts are unusable, so no type is reported; with 512-byte sectors the limit
         // works out to (2147483647 / 512) / 128 + 2 = 32769 FAT plus DIF sectors.
         return "";
      }

      /* number of FAT sectors listed in the header itself */
      int headerFatSects = (csectFat > 109) ? 109 : csectFat;

      // Each FAT sector gives 128 four-byte entries, so FAT sector i fills indexes i*128 to
      // i*128+127, and the table is sized for csectFat + csectDif sectors of 128 entries each.
      int[] i_sect_fat = new int[128 * (csectFat + csectDif)];
      // Past 109 FAT sectors only the first 109 are taken from the header array; the rest are
      // named inside DIF sectors.
      if(109 < hdr.getCsectFat())
      {
         for(i = 0; i < 109; i++)
         {
            fd.seek((hdr.getSectFat()[i] + 1) * uSectorShift, 0);
            for(j = (i * 128); j < (i * 128 + 128); j++)
            {
               i_sect_fat[j] = SnbdUtil.img_byteswap(fd.readInt());
            }
         }
         /* follow sectDifStart pointer */
         fd.seek(hdr.getSectDifStart() * uSectorShift, 0);
         for(j = (i * 128); j < (i * 128 + 128); j++)
         {
            i_sect_fat[j] = SnbdUtil.img_byteswap(fd.readInt());
         }
         int[] i_sect_dif = new int[512];
         s = 0;
         p = i * 128;
         // Each DIF sector is read as 128 entries. The first 127 name FAT sectors, which are
         // loaded in turn into the next 128 slots at p, and entry 127 links to the next DIF
         // sector.
         int sectDifnext = hdr.getSectDifStart();
         do {
            fd.seek((sectDifnext + 1)*uSectorShift, 0);
            for(k = 0;k < 128; k++)
            {
               i_sect_dif[k] = SnbdUtil.img_byteswap(fd.readInt());
            }
            for(k = 0; k < 127; k++)
            {
               // Loading stops once i reaches the header's FAT sector count, so the unused tail of
               // the last DIF sector is passed over.
               if(i < hdr.getCsectFat())
               {
                  fd.seek((i_sect_dif[k] + 1) * uSectorShift, 0);
                  for(j=(p);j<(p+128);j++)
                  {
                     i_sect_fat[j] = SnbdUtil.img_byteswap(fd.readInt());
                  }
                  p+=128;i++;
               }

            }
            sectDifnext = i_sect_dif[127];
            // s counts DIF sectors visited; the do loop always reads at least one and stops after
            // csectDif of them.
            s++;
         } while(s < hdr.getCsectDif());
      }
      else
      {
         for(i=0; i < hdr.getCsectFat(); i++)
         {
            fd.seek((hdr.getSectFat()[i] + 1) * uSectorShift, 0);
            for (j = (i * 128); j < (i * 128 + 128); j++)
            {
               i_sect_fat[j] = SnbdUtil.img_byteswap(fd.readInt());
            }
         }
      }
      /* Find how many sectors in the directory. */
      i = 1;
      // i starts at 1 to count the directory start sector itself, and each step follows one FAT
      // link. The bounds checks stop at a link outside the table, and i < sect_fat.length caps the
      // count if links loop. Example: start 5, fat[5] = 9, fat[9] = -2 gives 2 sectors.
      sect_fat = i_sect_fat;
      offsect = sectDirStart;
      // A -2 entry ends the count in both loops; with more than one FAT sector a 0 entry ends it
      // as well.
      if (csectFat > 1)
      {
         while ((i < sect_fat.length) && (offsect >= 0) && (offsect < sect_fat.length)
                && (sect_fat[offsect] != -2) && (sect_fat[offsect] != 0))
         {
            offsect = sect_fat[offsect];
            i++;
         }
      }
      else
      {
         while ((i < sect_fat.length) && (offsect >= 0) && (offsect < sect_fat.length)
                && (sect_fat[offsect] != -2))
         {
            offsect = sect_fat[offsect];
            i++;
         }
      }
      dirSectCount = i;
      /* Now read through all directory entries. */
      buf = new byte[64];
      boolean found;
      found=false;
      ext = new String("");
      j = (sectDirStart);
      // j is the current directory sector, used for the FAT lookup, and s is its byte offset; e.g.
      // start sector 3 with 512-byte sectors gives s = 2048.
      s = (sectDirStart+1)*uSectorShift;
      for(i = 0; i < dirSectCount; i++)
      {
         /* the 128-byte entries of one directory sector */
         for(k = 0; k < uSectorShift / 128;)
         {
            // Only the first 64 bytes of each entry are read, and the name tests use bytes 0 to 19
            // of them.
            fd.seek(s, 0);
            if(fd.readFully(buf,0,64) != 64)
            {
               // A short read ends the whole scan, and the result is empty because any earlier
               // match would already have ended it.
               found = true;
               break;
            }
            // Names are compared at even offsets only, because each character takes two bytes with
            // its code first; buf[0], buf[2] and buf[4] hold the first three letters.
            if(buf[0] == 'W' && buf[2] == 'o' && buf[4] == 'r' && buf[6] == 'k' && (buf[8] == 'B' || buf[8] == 'b') && buf[10] == 'o' && buf[12] == 'o' && buf[14] == 'k')
            {
               found = true;ext = ".xls";
               break;
            }
            else if(buf[0] == 'W' && buf[2] == 'O' && buf[4] == 'R' && buf[6] == 'K' && buf[8] == 'B' && buf[10] == 'O' && buf[12] == 'O' && buf[14] == 'K')
            {
               found = true;ext = ".xls";
               break;
            }
            else if(buf[0] == 'B' && buf[2] == 'o' && buf[4] == 'o' && buf[6] == 'k')
            {
               found = true;ext = ".xls";
               break;
            }
            else if(buf[0] == 'P' && buf[2] == 'o' && buf[4] == 'w' && buf[6] == 'e' && buf[8] == 'r' && buf[10] == 'P' && buf[12] == 'o' && buf[14] == 'i' && buf[16] == 'n' && buf[18] == 't')
            {
               found = true;ext = ".ppt";
               break;
            }
            else if(buf[0] == 'W' && buf[2] == 'o' && buf[4] == 'r' && buf[6] == 'd' && buf[8] == 'D' && buf[10] == 'o' && buf[12] == 'c' && buf[14] == 'u' && buf[16] == 'm' && buf[18] == 'e')
            {
               found = true;ext = ".doc";
               break;
            }
            else if(buf[2] == 'T' && buf[4] == 'a' && buf[6] == 'b' && buf[8] == 'l' && buf[10] == 'e')
            {
               // Branches without their own break still reach the break after the chain, so every
               // match ends the entry loop and then the sector loop, and the first matching entry
               // decides the result.
               found = true;ext = ".doc";
            }
            else if(buf[4] == 'n' && buf[6] == 'a' && buf[8] == 'm' && buf[10] == 'e' && buf[12] == 'i' && buf[14] == 'd')
            {
               found = true;ext = ".msg";
            }
            else if(buf[0] == '_' && buf[2] == '_' && buf[4] == 's' && buf[6] == 'u' && buf[8] == 'b' && buf[10] == 's')
            {
               found = true;ext = ".msg";
            }
            else if(buf[0] == 'E' && buf[2] == 'n' && buf[4] == 'c' && buf[6] == 'r' && buf[8] == 'y' && buf[10] == 'p' && buf[12] == 't' && buf[14] == 'e' && buf[16] == 'd' && buf[18] == 'P')
            {
               // These names report no extension but still stop the scan.
               found = true;ext = "";
            }
            else if(buf[0] == 'R' && buf[2] == 'e' && buf[4] == 's' && buf[6] == 'o' && buf[8] == 'l' && buf[10] == 'u' && buf[12] == 't' && buf[14] == 'i' && buf[16] == 'o' && buf[18] == 'n')
            {
               found = true;ext = "";
            }
            else
            {
               /* no known name: try the next directory entry */
               s += 128;
               // Only the no-match branch advances s and k; after a match k stays put and the loop
               // is left.
               k++;
               continue;
            }
            break;
         } //for(k = 0; k < uSectorShift / 128; )

         if(found)
         {
            break;
         }

         /* Follow sector chain. */
         if(j < 0 || j >= i_sect_fat.length)
         {
            // A directory sector number outside the FAT ends the scan with no match.
            break;
         }
         // The next directory sector is the FAT entry of the current one, and its offset adds 1 to
         // skip the header sector.
         j = i_sect_fat[j];

         /* offset to next DIR sector */
         s = (j + 1) * uSectorShift;

      }
      return ext;
   }

   /**
    * Copies cfe_len bytes of a stream, starting at byte cfe_start within it, into pb_app_buf at
    * off. It follows the links in sectors from sector offdir with a fixed 512-byte sector size.
    * Returns 0, -3 for a negative link while skipping or a failed read, or -38 on any exception.
    * Being static synchronized, calls from all threads run one at a time.
    */
   public static synchronized int office_read(SnbdFileio fd, int offdir, int cfe_start,
                                              int cfe_len, int[] sectors, byte [ ] pb_app_buf, int off)
   {
      int k, p, s, bytes_read = 0, ret_val = 0;
      int len_left, off_sect, num_skip_sects;

      len_left = cfe_len;
      /* Find the sector where the read starts. */
      num_skip_sects = cfe_start / 512;
      /* calculate the offset within that sector to start the read */
      off_sect = cfe_start % 512;

      try
      {
         s = offdir;
         // One chain link is followed per whole sector before cfe_start; e.g. cfe_start 1300 skips
         // 2 sectors and starts 276 bytes into the third.
         for(k = 0; k < num_skip_sects; k++)
         {
            if(sectors[s] < 0)
            {
               return -3;
            }
            else if(sectors[s] != -1
                    && sectors[s] != -2)
            {/* skip to next chained sector */
               s = sectors[s];
               continue;
            }
            s++;
         }
         do
         {
            // Each pass reads up to the end of the current sector or the remaining length; e.g.
            // cfe_len 1000 from offset 276 reads 236, then 512, then 252 bytes.
            if((len_left + off_sect) > 512)
            {
               if(0 > off_sect)
               {
                  p = 512 + off_sect;
               }
               else
               {
                  p = 512 - off_sect;
               }
               len_left -= p;
            }
            else
            {
               p = len_left;
            }
            fd.seek((s + 1) * 512 + off_sect, 0);
            // p becomes the count actually read, so bytes_read advances by what arrived.
            p = fd.readFully(pb_app_buf, bytes_read + off, p);
            if(p < 0)
            {/* the chained sector lies past the end of the file */
               return -3;
            }
            bytes_read += p;

            /* later sectors are read from their start */
            off_sect = 0;
            // A negative link ends the loop even if fewer than cfe_len bytes were copied, and 0 is
            // still returned.
            s = sectors[s];
         }
         while(bytes_read < cfe_len && s >= 0);
         for(k = 0; k < pb_app_buf.length; k++)
         {
            pb_app_buf[k] = (byte) (pb_app_buf[k] & 255);
         }
         return ret_val;

      } /* try */
      catch (Exception e)
      {
         // Any exception, such as an index outside sectors or pb_app_buf, gives -38.
         ret_val = -38;
      }
      return ret_val;
   }
}
