/*
 * Wraps native loading failures and prefixes every message with a fixed sentence; the cause-only
 * form reuses the cause's own message.
 */
package com.quanelix.rastermaster.heic;

public class LibraryLoadException extends Exception {
  public LibraryLoadException(String message) {
    super("There was an error attempting to load a native library. " + message);
  }

  public LibraryLoadException(Throwable rootCause) {
    this(rootCause.getMessage(), rootCause);
  }

  public LibraryLoadException(String message, Throwable rootCause) {
    super("There was an error attempting to load a native library. " + message, rootCause);
  }
}
