/*
 * Declares three static native methods, reached through JNI, that take names, paths, page numbers
 * or byte buffers.
 */
package com.quanelix.jni;

public class JNI 
{

  
  public native static int IMG_decompress_bitmap_page(String page_name, int currentPageNumber);
  public native static int IMG_vector_to_svg(String page_name, String outputPath);
  public native static byte[] IMG_vector_to_svg_mem(byte[] DIBFile,int dibRetLength[], int width[], int height);
}
