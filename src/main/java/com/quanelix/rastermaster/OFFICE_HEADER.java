package com.quanelix.rastermaster;

import Snow.SnbdFileio;

/**
 * Header of an OLE compound file, read from the first 512 bytes of the file. All values are
 * little endian; sector numbers are counted from the sector that follows the header.
 */
public class OFFICE_HEADER
{
   private int uSectorShift;
   private int uMiniSectorShift;
   private int csectFat;
   private int sectDirStart;
   private int sectMiniFatStart;
   private int sectDifStart;
   private int csectDif;
   /* the first 109 FAT sector numbers, kept in the header itself */
   private int[] sectFat = new int[109];
   /* streams smaller than this live in the mini stream */
   public int ulMiniSectorCutoff;

   /**
    * An empty header, until the file is read.
    */
   public OFFICE_HEADER()
   {
   }

   /**
    * Reads the header from the current position of the file, which callers set to 0.
    */
   public OFFICE_HEADER(SnbdFileio fd)
   {
      byte[] b = new byte[512];
      fd.readFully(b, 0, b.length);
      // Sector size is 1 << uSectorShift, so a shift of 9 gives 512 bytes; mini sectors use
      // uMiniSectorShift the same way.
      uSectorShift = le16(b, 30);
      uMiniSectorShift = le16(b, 32);
      csectFat = le32(b, 44);
      sectDirStart = le32(b, 48);
      ulMiniSectorCutoff = le32(b, 56);
      sectMiniFatStart = le32(b, 60);
      sectDifStart = le32(b, 68);
      csectDif = le32(b, 72);
      // The header holds 109 FAT sector numbers from offset 76; 76 + 4 * 109 = 512 ends exactly at
      // the end of the header.
      for (int i = 0; i < sectFat.length; i++)
      {
         sectFat[i] = le32(b, 76 + 4 * i);
      }
   }

   private static int le16(byte[] b, int p)
   {
      // Each byte is masked with 0xff so values above 127 do not sign-extend; bytes 00 02 give
      // 512.
      return (b[p] & 0xff) | ((b[p + 1] & 0xff) << 8);
   }

   private static int le32(byte[] b, int p)
   {
      // The upper half is shifted by 16, so any field at or above 2^31 comes out negative.
      return le16(b, p) | (le16(b, p + 2) << 16);
   }

   public int getuSectorShift()
   {
      return uSectorShift;
   }

   public int getuMiniSectorShift()
   {
      return uMiniSectorShift;
   }

   public int getCsectFat()
   {
      return csectFat;
   }

   public int getSectDirStart()
   {
      return sectDirStart;
   }

   public int getSectMiniFatStart()
   {
      return sectMiniFatStart;
   }

   public int getSectDifStart()
   {
      return sectDifStart;
   }

   public int getCsectDif()
   {
      return csectDif;
   }

   public int[] getSectFat()
   {
      return sectFat;
   }
}
