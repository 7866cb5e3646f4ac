/*
 * Creates a LibraryFile for a path and a hash check, failing at once when the file is missing.
 */
package com.quanelix.rastermaster.heic;

import java.io.FileNotFoundException;
import java.nio.file.Path;

public class LibraryFactory {
  public LibraryLoadable create(Path filePath, IntegrityCheck integrityCheck) throws FileNotFoundException {
    return new LibraryFile(filePath, integrityCheck);
  }
}
