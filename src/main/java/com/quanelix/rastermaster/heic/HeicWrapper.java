/*
 * Native methods that decode HEIF bytes, expose the result and release it.
 */
package com.quanelix.rastermaster.heic;

public class HeicWrapper {

  public native int decodeHeif(byte[] fileBytes);

  public native byte[] getDecodedHeifFromC();

  public native int[] getImageInfoFromC();

  public native void free();
}
