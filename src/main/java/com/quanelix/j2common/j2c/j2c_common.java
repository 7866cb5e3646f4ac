/*
 * Static helpers that manage a VoidVector and wrap array copying, allocation and byte filling. The
 * Vector inside a VoidVector is created on the first add and dropped by clear, while size is kept
 * in step by hand. Reads check size and the Vector before touching it, so bad indexes give null or
 * zero instead of an exception.
 */
package com.quanelix.j2common.j2c;

import java.util.Vector;

public class j2c_common
{
  private static boolean debug = false;
  
  public static VoidVector newVoidVector()
  {
    VoidVector vv = new VoidVector();
    vv.items = null;
    vv.size = 0;
    
    return vv;
  }
  
  public static void voidVectorAdd(VoidVector vv, Object obj)
  {
    if(null != vv)
    {
        // The Vector is created only when the container is empty and has none, so the first add
        // after construction or after voidVectorClear allocates a fresh one.
        if(0 == vv.size && null==vv.items)
        {
            vv.items = new Vector();
        }
      vv.items.add(obj);
      vv.size++;      
    }
  }
  
  public static void voidVectorClear(VoidVector vv)
  {
    if(null != vv)
    {
      vv.items = null;
      vv.size = 0;
    }
  }
  
  public static Object voidVectorGet(VoidVector vv, int index)
  {
    if(null == vv || 0>index || vv.size<=index || null==vv.items)
      return null;
    
    return vv.items.get(index);
  }
  
  public static int voidVectorSize(VoidVector vv)
  {
    if(null != vv)
    {
      return vv.size;
    }
    
    return 0;
  }
  
  public static int voidVectorBytesItemLength(VoidVector vv, int index)
  {
      try
      {
        if(null == vv || 0>index || vv.size<=index || null==vv.items)
          return 0;
        
        // A null item, or one that is not a byte[], throws inside the try and yields 0, the same
        // as an out-of-range index.
        byte[] arr = ((byte[])vv.items.get(index));
        
        return arr.length;
      }
      catch(Exception e)
      {
          if(debug)
              e.printStackTrace();
      }
      return 0;
  }

  public static void System_arraycopy1(byte[] src, int srcPos, byte[] dest,
      int destPos, int length)
  {
      System.arraycopy(src,srcPos,dest,destPos,length);
  }

  public static void System_arraycopy4(int[] src, int srcPos, int[] dest,
      int destPos, int length)
  {
      System.arraycopy(src,srcPos,dest,destPos,length);
  }

  public static void freeObject(Object obj)
  {
  }

  public static byte[] newBytes(int size)
  {
      return new byte[size];
  }

  public static int[] newInts(int size)
  {
      return new int[size];
  }
  
  public static void memset_Bytes(byte[] returned, int offs, byte val, int res_len)
  {
      try
      {
          for (int j=0; j<res_len; j++)
          {
              // Writes start at offs; an index past the array end throws and is caught, leaving
              // the bytes before it already set.
              returned[j+offs]=val;
          }
      }
      catch(Exception e)
      {
          if(debug)
            e.printStackTrace();
      }
  }

}
