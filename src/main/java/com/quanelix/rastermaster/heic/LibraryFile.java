/*
 * One native library file on disk that is hashed and then loaded into the JVM. Construction fails
 * if the file is absent. load reads the whole file, verifies it against the supplied
 * IntegrityCheck, and calls System.load only on a match.
 */
package com.quanelix.rastermaster.heic;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

public class LibraryFile implements LibraryLoadable {
  private Path path;
  private IntegrityCheck integrityCheck;

  public LibraryFile(Path libPath, IntegrityCheck integrityCheck) throws FileNotFoundException {
    // Existence is checked only here, so a file removed later shows up as an IOException during
    // verification.
    if (!libPath.toFile().exists()) {
      throw new FileNotFoundException(String.format("The library file '%s' does not exist!",
          libPath.toString()));
    }
    this.path = libPath;
    this.integrityCheck = integrityCheck;
  }

  @Override
  public void load() throws LibraryLoadException {
    // Verification comes first, so a file whose bytes do not match is never loaded.
    verifyIntegrity();
    loadNative();
  }

  private void loadNative() throws LibraryLoadException {
    try {
      // System.load needs an absolute path, which holds because LibHeif.validatePath makes the
      // directory absolute.
      System.load(path.toString());
    } catch (SecurityException se) {
      throw new LibraryLoadException(se);
    } catch (UnsatisfiedLinkError ule) {
      throw new LibraryLoadException(ule);
    }
  }

  private void verifyIntegrity() throws LibraryLoadException {
    InputStream stream = null;
    try {
      stream = new FileInputStream(path.toFile());
      integrityCheck.verify(readAll(stream));
    } catch (IOException e) {
      throw new LibraryLoadException(e);
    } catch (IntegrityException e) {
      throw new LibraryLoadException(e);
    } finally {
      // The stream is closed only if it was opened.
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException e) {
          // A failure to close the stream is ignored.
        }
      }
    }
  }

  /**
   * Reads in 1024-byte chunks until read returns -1; an empty file yields an empty array.
   */
  private static byte[] readAll(InputStream stream) throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    int n;
    while ((n = stream.read(buffer)) != -1)
      bos.write(buffer, 0, n);
    return bos.toByteArray();
  }
}
