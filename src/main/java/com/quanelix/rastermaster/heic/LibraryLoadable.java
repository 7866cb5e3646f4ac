/*
 * Single-method contract for anything that can load a native library.
 */
package com.quanelix.rastermaster.heic;

public interface LibraryLoadable {
  void load() throws LibraryLoadException;
}
