/*
 * Holds one process-wide handle that loads the native HEIF libraries from a directory set
 * beforehand, then decodes HEIF bytes through HeicWrapper. Callers set the path with
 * setLibraryPath or SetLibraryPath. getInstance then runs init, which builds an OS-specific loader
 * and loads it once. A shared static lock guards both loading and each decode, so these native
 * calls run one at a time.
 */
package com.quanelix.rastermaster.heic;

import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LibHeif {
  private static LibHeif instance = new LibHeif();
  /**
   * Static, so one lock serializes library loading and every decode across all LibHeif objects,
   * since the wrapper keeps decode state between its calls.
   */
  private static final Lock loadLock = new ReentrantLock();
  private Path libraryPath = null;
  private boolean loaded = false;
  private LibHeifLoaderFactory loaderFactory;

  /**
   * Runs init on every call; after the first success init returns at once.
   */
  public static LibHeif getInstance() throws LibraryLoadException {
    instance.init();
    return instance;
  }

  private LibHeif() {
    this(new LibHeifLoaderFactory());
  }

  protected LibHeif(LibHeifLoaderFactory loaderFactory) {
    this.loaderFactory = loaderFactory;
  }

  protected void init() throws LibraryLoadException {
    if (loaded) return;
    if (libraryPath == null) {
      throw new LibraryLoadException("Library path was not specified. Please use setHeicLibPath to set the path to the heif libraries.");
    }
    LibHeifLoader loader = loaderFactory.create(libraryPath);
    try {
      loadLock.lock();
      loader.load();
    } finally {
      loadLock.unlock();
    }
    // Set only after load returns, so a failed load leaves loaded false and a later call tries
    // again.
    loaded = true;
  }

  public void setLibraryPath(String path) throws IllegalStateException, FileNotFoundException {
    // The path is frozen once a load has succeeded.
    if (loaded) {
      throw new IllegalStateException("Libraries already loaded! Can not change path.");
    }
    libraryPath = validatePath(path);
  }

  protected Path validatePath(String path) throws FileNotFoundException {
    if (path == null) {
      throw new FileNotFoundException("Path cannot be null");
    }
    Path libDirectoryPath = Paths.get(path);
    if (!libDirectoryPath.isAbsolute()) {
      // A relative path such as libs becomes absolute against the current working directory.
      libDirectoryPath = libDirectoryPath.toAbsolutePath();
    }
    if (!libDirectoryPath.toFile().exists()) {
      throw new FileNotFoundException(
          String.format("Specified library directory '%s' does not exist!",
              libDirectoryPath.toString()));
    }
    return libDirectoryPath;
  }

  public static void SetLibraryPath(String libDirectory) throws IllegalStateException, FileNotFoundException {
    instance.setLibraryPath(libDirectory);
  }

  public LibHeifImage decodeImage(byte[] fileBytes) throws LibHeifException {
    try {
      loadLock.lock();
      HeicWrapper wrapper = new HeicWrapper();
      int status = wrapper.decodeHeif(fileBytes);
      if (status != 0) {
        throw new LibHeifException(status);
      }

      // The info array is read as width, height and stride in that order, before free is called.
      int[] imageInfo = wrapper.getImageInfoFromC();
      byte[] rgbBytes = wrapper.getDecodedHeifFromC();
      wrapper.free();
      return new LibHeifImage(imageInfo[0], imageInfo[1], imageInfo[2], rgbBytes);
    } finally {
      loadLock.unlock();
    }
  }
}
