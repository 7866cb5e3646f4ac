/*
 * Holds a decoded image's width, height, row stride and interleaved RGB bytes as returned by the
 * native decoder.
 */
package com.quanelix.rastermaster.heic;

public class LibHeifImage {
  private int width;
  private int height;
  private int stride;
  private byte[] interleavedRgb;

  public LibHeifImage(int width, int height, int stride, byte[] interleavedRgb) {
    this.width = width;
    this.height = height;
    this.stride = stride;
    this.interleavedRgb = interleavedRgb;
  }

  /**
   * Returns the array itself, not a copy, so changes made by the caller show through.
   */
  public byte[] getInterleavedRGB() {
    return interleavedRgb;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public int getStride() {
    return stride;
  }
}
