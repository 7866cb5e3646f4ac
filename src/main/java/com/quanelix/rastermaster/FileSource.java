/*
 * Plain holder pairing a length and byte array with an SnbdFileio handle.
 */
package com.quanelix.rastermaster;

import Snow.SnbdFileio;

class FileSource
  {
    int length;
    byte[] data;
    SnbdFileio fileIo;
  }
