/*
 * Turns a string into GZIP bytes of its UTF-8 form and back again, and the two methods invert each
 * other. I/O failures surface as UncheckedIOException.
 */
package com.quanelix.licensing.v4.common.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP packing of the licence text that Obfuscator wraps.
 */
public class Compressor {
  private Compressor() {
		throw new IllegalStateException("Utility class");
	}

  public static byte[] compress(String input) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
      gz.write(input.getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    // The bytes are read only after the try block has closed gz, because closing it writes the
    // remaining compressed data and the GZIP trailer.
    return out.toByteArray();
  }

  /**
   * Input that is not GZIP data raises an IOException, which is rethrown unchecked.
   */
  public static String decompressToString(byte[] input) {
    try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(input))) {
      return new String(gz.readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
