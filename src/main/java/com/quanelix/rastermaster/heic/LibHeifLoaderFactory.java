/*
 * Picks the loader by the os.name system property: any name containing Windows gets the Windows
 * loader, which also receives the directory, and all other names get the Linux loader.
 */
package com.quanelix.rastermaster.heic;

import java.nio.file.Path;

public class LibHeifLoaderFactory {
  public LibHeifLoader create(Path libDirectory) {
    ResourceExtractor resourceExtractor = new ResourceExtractor();
    String osName = System.getProperty("os.name");
    LibraryFactory libFactory = new LibraryFactory();
    FileDataStore fileStore = new FileDataStore(libDirectory);

    if (osName.contains("Windows")) {
      return new LibHeifWindowsLoader(resourceExtractor, libFactory, fileStore, libDirectory);
    } else {
      return new LibHeifLinuxLoader(resourceExtractor, libFactory, fileStore);
    }
  }
}
