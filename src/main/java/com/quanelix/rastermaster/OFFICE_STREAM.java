package com.quanelix.rastermaster;

import Snow.SnbdFileio;

/**
 * One 128-byte directory entry of an OLE compound file, read at the current position of the
 * file. All values are little endian; directory ids are -1 where there is none.
 */
public class OFFICE_STREAM
{
   /* the UTF-16LE name, 64 bytes */
   private byte[] ab = new byte[64];
   private int sidLeftSib;
   private int sidRightSib;
   private int sidChild;
   private int sectStart;
   private int ulSize;

   public OFFICE_STREAM(SnbdFileio fd)
   {
      byte[] b = new byte[128];
      fd.readFully(b, 0, b.length);
      // Only the 64 name bytes are kept; the name length and the type and colour bytes before
      // offset 68 are dropped.
      System.arraycopy(b, 0, ab, 0, ab.length);
      sidLeftSib = le32(b, 68);
      sidRightSib = le32(b, 72);
      sidChild = le32(b, 76);
      sectStart = le32(b, 116);
      ulSize = le32(b, 120);
   }

   private static int le32(byte[] b, int p)
   {
      // Assembles four little-endian bytes, each masked so it does not sign-extend; bytes 10 00 00
      // 00 give 16.
      return (b[p] & 0xff) | ((b[p + 1] & 0xff) << 8) | ((b[p + 2] & 0xff) << 16) | ((b[p + 3] & 0xff) << 24);
   }

   public byte[] getAb()
   {
      return ab;
   }

   public int getSidLeftSib()
   {
      return sidLeftSib;
   }

   public int getSidRightSib()
   {
      return sidRightSib;
   }

   public int getSidChild()
   {
      return sidChild;
   }

   public int getSectStart()
   {
      return sectStart;
   }

   public int getUlSize()
   {
      return ulSize;
   }
}
