package com.quanelix.licensing.v4.common.tools;

import java.util.Base64;

public class Obfuscator {
  private Obfuscator() {
		throw new IllegalStateException("Utility class");
	}

  private static final String obfuscatorPrefix = "slic"; // marks data as obfuscated


  public static String obfuscate(String input) {
    if (input.startsWith(obfuscatorPrefix)) {
      return input; // already obfuscated
    }

    final byte [] inputCompressed = Compressor.compress(input);
    return obfuscatorPrefix + Base64.getEncoder().encodeToString(inputCompressed);
  }

  public static String deobfuscate(String input) {
    if (input.startsWith(obfuscatorPrefix)) {
      final byte [] inputDecoded = Base64.getMimeDecoder().decode(input.substring(obfuscatorPrefix.length()));
      return Compressor.decompressToString(inputDecoded);
    }

    // Input without the prefix returns an empty string, not the input unchanged.
    return "";
  }
}
